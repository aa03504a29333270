/* Stand-in for the positioning SDK's native engine (libmultiplatform.so), which cannot be had here.
 * A plain JNI library reached through the SDK's own `native` declarations: it serves the one
 * made-up venue of venue.txt (built into the library), draws each level's map as a one-colour
 * image, takes Pointr through its states to RUNNING, hands each location it is given to the
 * position listeners, reports facility and trigger-POI geofence changes for it, and finds paths
 * over the venue's walking graph. Positions from no radio signal but a mapped beacon's seen frame
 * (from interaction.c's beacon feed), which places the device at that beacon. Built by app/pom.xml
 * with the machine's gcc. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

/* ---- the venue data: venue.txt, embedded at build time ---- */

__asm__(".section .rodata\n"
        ".hidden ptr_venue_data\n"
        ".global ptr_venue_data\n"
        "ptr_venue_data:\n"
        ".incbin \"" VENUE_FILE "\"\n"
        ".byte 0\n"
        ".previous\n");
extern const char ptr_venue_data[] __attribute__((visibility("hidden")));

#define MAX 32
#define TXT 160

typedef struct { int id; char ext[TXT], title[TXT]; } Venue;
typedef struct {
    int id, venue, map_w, map_h;
    char ext[TXT], title[TXT];
    double tl[2], tr[2], bl[2]; /* lat, lon of three corners */
} Facility;
typedef struct { int facility, index; unsigned colour; char title[TXT]; } Level;
typedef struct {
    int id, facility, level;
    float x, y;
    double radius; /* metres; > 0 makes it a geofence trigger POI */
    char identifier[TXT], name[TXT], description[TXT], url[TXT];
    long long entered_ms, left_ms; /* its geofence event's dates */
} Poi;
typedef struct { int facility, level, major, minor; float x, y; char uuid[TXT], title[TXT]; } Beacon;
/* the walking graph: nodes and (one-way) edges */
static const char *node_types[] = { "Unknown", "Regular", "Lift", "ServiceLift", "SkewedLift", "Escalator",
    "AngularStairs", "RotationalStairs", "Steps", "ServiceStairs", "SecurityControl", "BorderControl", "Ramp", "Train" };
#define N_TYPES 14
typedef struct { int facility, level, type; float x, y; char id[TXT]; } Node;
typedef struct { int from, to; } Edge;
/* a configuration value: scope 0 is the global configuration, > 0 a facility's, < 0 a runtime one */
typedef struct { int scope; char section[TXT], key[TXT], value[TXT]; } Entry;

static Venue venues[MAX];
static Facility facilities[MAX];
static Level levels[MAX];
static Poi pois[MAX];
static Beacon beacons[MAX];
static Entry entries[256];
static Node nodes[64];
static Edge edges[128];
static int n_nodes, n_edges;
static int n_venues, n_facilities, n_levels, n_pois, n_beacons, n_entries;

static Entry *entry(int scope, const char *section, const char *key, int add) {
    for (int i = 0; i < n_entries; i++)
        if (entries[i].scope == scope && !strcmp(entries[i].section, section) && !strcmp(entries[i].key, key))
            return &entries[i];
    if (!add || n_entries == 256) return NULL;
    Entry *n = &entries[n_entries++];
    n->scope = scope;
    snprintf(n->section, TXT, "%s", section);
    snprintf(n->key, TXT, "%s", key);
    return n;
}
static void set_value(int scope, const char *section, const char *key, const char *value) {
    Entry *n = entry(scope, section, key, 1);
    if (n) snprintf(n->value, TXT, "%s", value);
}
static void set_number(int scope, const char *section, const char *key, double v) {
    char s[64];
    snprintf(s, sizeof s, "%.7f", v);
    set_value(scope, section, key, s);
}
static double metres(const Facility *f, double x1, double y1, double x2, double y2);

static void copy(char *dst, const char *src) { snprintf(dst, TXT, "%s", src); }

static void parse_corner(double *c, const char *s) { sscanf(s, "%lf,%lf", &c[0], &c[1]); }

static void load_venue_data(void) {
    const char *p = ptr_venue_data;
    char line[1024], *f[16];
    while (*p) {
        size_t len = strcspn(p, "\n");
        int n = 0;
        snprintf(line, sizeof line, "%.*s", (int)len, p);
        p += len + (p[len] == '\n');
        if (line[0] == '#' || line[0] == 0) continue;
        for (char *s = line; n < 16; n++) { /* split on '|', keeping empty fields */
            f[n] = s;
            s = strchr(s, '|');
            if (!s) { n++; break; }
            *s++ = 0;
        }
        if (!strcmp(f[0], "venue") && n >= 4 && n_venues < MAX) {
            Venue *v = &venues[n_venues++];
            v->id = atoi(f[1]); copy(v->ext, f[2]); copy(v->title, f[3]);
        } else if (!strcmp(f[0], "facility") && n >= 10 && n_facilities < MAX) {
            Facility *fa = &facilities[n_facilities++];
            fa->id = atoi(f[1]); fa->venue = atoi(f[2]); copy(fa->ext, f[3]); copy(fa->title, f[4]);
            parse_corner(fa->tl, f[5]); parse_corner(fa->tr, f[6]); parse_corner(fa->bl, f[7]);
            fa->map_w = atoi(f[8]); fa->map_h = atoi(f[9]);
            set_number(fa->id, "facility", "latitudeTopLeft", fa->tl[0]);
            set_number(fa->id, "facility", "longitudeTopLeft", fa->tl[1]);
            set_number(fa->id, "facility", "latitudeTopRight", fa->tr[0]);
            set_number(fa->id, "facility", "longitudeTopRight", fa->tr[1]);
            set_number(fa->id, "facility", "latitudeBottomLeft", fa->bl[0]);
            set_number(fa->id, "facility", "longitudeBottomLeft", fa->bl[1]);
            set_number(fa->id, "facility", "mapWidthInMetres", metres(fa, 0, 0, 1, 0));
            set_number(fa->id, "facility", "mapHeightInMetres", metres(fa, 0, 0, 0, 1));
        } else if (!strcmp(f[0], "level") && n >= 5 && n_levels < MAX) {
            Level *l = &levels[n_levels++];
            l->facility = atoi(f[1]); l->index = atoi(f[2]); copy(l->title, f[3]);
            l->colour = (unsigned)strtoul(f[4], NULL, 16);
        } else if (!strcmp(f[0], "poi") && n >= 11 && n_pois < MAX) {
            Poi *o = &pois[n_pois++];
            o->id = atoi(f[1]); o->facility = atoi(f[2]); o->level = atoi(f[3]);
            o->x = strtof(f[4], NULL); o->y = strtof(f[5], NULL);
            copy(o->identifier, f[6]); copy(o->name, f[7]); copy(o->description, f[8]);
            o->radius = strtod(f[9], NULL); copy(o->url, f[10]);
        } else if (!strcmp(f[0], "node") && n >= 7 && n_nodes < 64) {
            Node *o = &nodes[n_nodes++];
            copy(o->id, f[1]); o->facility = atoi(f[2]); o->level = atoi(f[3]);
            o->x = strtof(f[4], NULL); o->y = strtof(f[5], NULL);
            for (int t = 0; t < N_TYPES; t++) if (!strcmp(node_types[t], f[6])) o->type = t;
        } else if (!strcmp(f[0], "edge") && n >= 4 && n_edges < 127) {
            int a = -1, b = -1;
            for (int i = 0; i < n_nodes; i++) {
                if (!strcmp(nodes[i].id, f[1])) a = i;
                if (!strcmp(nodes[i].id, f[2])) b = i;
            }
            if (a >= 0 && b >= 0) {
                edges[n_edges++] = (Edge){ a, b };
                if (!strcmp(f[3], "both")) edges[n_edges++] = (Edge){ b, a };
            }
        } else if (!strcmp(f[0], "config") && n >= 5) {
            set_value(strcmp(f[1], "global") ? atoi(f[1]) : 0, f[2], f[3], f[4]);
        } else if (!strcmp(f[0], "beacon") && n >= 9 && n_beacons < MAX) {
            Beacon *b = &beacons[n_beacons++];
            b->facility = atoi(f[1]); b->level = atoi(f[2]); copy(b->uuid, f[3]);
            b->major = atoi(f[4]); b->minor = atoi(f[5]);
            b->x = strtof(f[6], NULL); b->y = strtof(f[7], NULL); copy(b->title, f[8]);
        }
    }
}

static Venue *venue_by_id(int id) {
    for (int i = 0; i < n_venues; i++) if (venues[i].id == id) return &venues[i];
    return NULL;
}
static Facility *facility_by_id(int id) {
    for (int i = 0; i < n_facilities; i++) if (facilities[i].id == id) return &facilities[i];
    return NULL;
}
static Level *level_of(int facility, int index) {
    for (int i = 0; i < n_levels; i++)
        if (levels[i].facility == facility && levels[i].index == index) return &levels[i];
    return NULL;
}

/* x, y (0..1 over the facility map) <-> lat, lon, through the three corners */
static void xy_to_latlon(const Facility *f, double x, double y, double *lat, double *lon) {
    *lat = f->tl[0] + x * (f->tr[0] - f->tl[0]) + y * (f->bl[0] - f->tl[0]);
    *lon = f->tl[1] + x * (f->tr[1] - f->tl[1]) + y * (f->bl[1] - f->tl[1]);
}
static int latlon_to_xy(const double *tl, const double *tr, const double *bl, double lat, double lon,
                        double *x, double *y) {
    double a = tr[0] - tl[0], b = bl[0] - tl[0], c = tr[1] - tl[1], d = bl[1] - tl[1];
    double det = a * d - b * c, p = lat - tl[0], q = lon - tl[1];
    if (det == 0) return 0;
    *x = (p * d - b * q) / det;
    *y = (a * q - p * c) / det;
    return 1;
}
/* metres between two points of a facility's map */
static double metres(const Facility *f, double x1, double y1, double x2, double y2) {
    double la1, lo1, la2, lo2;
    xy_to_latlon(f, x1, y1, &la1, &lo1);
    xy_to_latlon(f, x2, y2, &la2, &lo2);
    double k = M_PI / 180, dn = (la2 - la1) * k, de = (lo2 - lo1) * k * cos((la1 + la2) / 2 * k);
    return 6371000.0 * sqrt(dn * dn + de * de);
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return (long long)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* ---- handles: a CppSharedPtr holds the address of the C object it stands for ---- */

#define PKG "com/brabevel/core/"
#define PTR_SIG "L" PKG "util/CppSharedPtr;"

/* shared with interaction.c */
jobject ptr_new(JNIEnv *e, const void *p) {
    if (!p) return NULL;
    jclass c = (*e)->FindClass(e, PKG "util/CppSharedPtr");
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(J)V"), (jlong)(intptr_t)p);
    (*e)->DeleteLocalRef(e, c);
    return o;
}

void *ptr_get(JNIEnv *e, jobject o) {
    if (!o) return NULL;
    jclass c = (*e)->GetObjectClass(e, o);
    jlong h = (*e)->GetLongField(e, o, (*e)->GetFieldID(e, c, "handle", "J"));
    (*e)->DeleteLocalRef(e, c);
    return (void *)(intptr_t)h;
}

/* a Java face (Venue, Facility, Level, ...) over the C object p */
static jobject wrap(JNIEnv *e, const char *cls, const void *p) {
    if (!p) return NULL;
    jclass c = (*e)->FindClass(e, cls);
    jobject h = ptr_new(e, p);
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(" PTR_SIG ")V"), h);
    (*e)->DeleteLocalRef(e, h);
    (*e)->DeleteLocalRef(e, c);
    return o;
}

jobject list_new(JNIEnv *e) {
    jclass c = (*e)->FindClass(e, "java/util/ArrayList");
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    (*e)->DeleteLocalRef(e, c);
    return o;
}

void list_add(JNIEnv *e, jobject list, jobject item) {
    jclass c = (*e)->GetObjectClass(e, list);
    (*e)->CallBooleanMethod(e, list, (*e)->GetMethodID(e, c, "add", "(Ljava/lang/Object;)Z"), item);
    (*e)->DeleteLocalRef(e, item);
    (*e)->DeleteLocalRef(e, c);
}

static jstring str(JNIEnv *e, const char *s) { return (*e)->NewStringUTF(e, s); }

/* ---- the engine (one per Pointr) and its managers; each manager keeps the listeners Java added ---- */

typedef struct Listener { jobject ref; struct Listener *next; } Listener;
typedef struct Engine Engine;
typedef struct { Engine *engine; Listener *listeners; } Manager;
enum { M_VENUE, M_MAP, M_WALL, M_GRAPH, M_POI, M_DATA, M_CONFIG, M_POSITION, M_GEOFENCE, M_USER, M_NETWORK, M_PATH, M_COUNT };
struct Engine {
    Manager managers[M_COUNT];
    int state;
    char session[16];
    jobject current, last_valid;   /* global references to the last locations handed out */
    const Level *level;            /* level of the last location */
    float x, y;                    /* the last location on its facility's map */
    struct Session *sessions[16];  /* path sessions still going */
    int n_sessions;
    const Facility *facility;      /* facility the last location lies in */
    char inside[MAX];              /* per POI: the last location lies in its trigger area */
};

static pthread_mutex_t lock;

static jobject listener_add(JNIEnv *e, jobject manager, jobject listener) {
    Manager *m = ptr_get(e, manager);
    Listener *l = calloc(1, sizeof *l);
    l->ref = (*e)->NewGlobalRef(e, listener);
    pthread_mutex_lock(&lock);
    l->next = m->listeners;
    m->listeners = l;
    pthread_mutex_unlock(&lock);
    return ptr_new(e, l);
}

static void listener_remove(JNIEnv *e, jobject manager, jobject token) {
    Manager *m = ptr_get(e, manager);
    Listener *l = ptr_get(e, token), **at;
    int found = 0;
    pthread_mutex_lock(&lock);
    for (at = &m->listeners; *at; at = &(*at)->next)
        if (*at == l) { *at = l->next; found = 1; break; }
    pthread_mutex_unlock(&lock);
    if (found) { (*e)->DeleteGlobalRef(e, l->ref); free(l); }
}

/* local references to the listeners of m (so a listener may add or remove listeners when called) */
static int listeners_of(JNIEnv *e, Manager *m, jobject *out, int max) {
    int n = 0;
    pthread_mutex_lock(&lock);
    for (Listener *l = m->listeners; l && n < max; l = l->next) out[n++] = (*e)->NewLocalRef(e, l->ref);
    pthread_mutex_unlock(&lock);
    return n;
}

/* calls method(args...) on every listener of m */
static void advertise(JNIEnv *e, Manager *m, const char *method, const char *sig, ...) {
    jobject ls[64];
    int n = listeners_of(e, m, ls, 64);
    for (int i = 0; i < n; i++) {
        jclass c = (*e)->GetObjectClass(e, ls[i]);
        jmethodID id = (*e)->GetMethodID(e, c, method, sig);
        va_list args;
        va_start(args, sig);
        if (id) (*e)->CallVoidMethodV(e, ls[i], id, args);
        va_end(args);
        if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
        (*e)->DeleteLocalRef(e, c);
        (*e)->DeleteLocalRef(e, ls[i]);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    pthread_mutexattr_t a;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &a);
    load_venue_data();
    return JNI_VERSION_1_6;
}

/* ---- Venue, Facility, Level ---- */

#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_com_brabevel_core_##cls##_##name

JNI(jint, management_models_Venue, getInternalIdentifier0)(JNIEnv *e, jobject t, jobject p) {
    return ((Venue *)ptr_get(e, p))->id;
}
JNI(jstring, management_models_Venue, getExternalIdentifier0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Venue *)ptr_get(e, p))->ext);
}
JNI(jstring, management_models_Venue, getTitle0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Venue *)ptr_get(e, p))->title);
}
JNI(jobject, management_models_Venue, getFacilities0)(JNIEnv *e, jobject t, jobject p) {
    Venue *v = ptr_get(e, p);
    jobject list = list_new(e);
    for (int i = 0; i < n_facilities; i++)
        if (facilities[i].venue == v->id) list_add(e, list, wrap(e, PKG "management/models/Facility", &facilities[i]));
    return list;
}

JNI(jint, management_models_Facility, getInternalIdentifier0)(JNIEnv *e, jobject t, jobject p) {
    return ((Facility *)ptr_get(e, p))->id;
}
JNI(jstring, management_models_Facility, getExternalIdentifier0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Facility *)ptr_get(e, p))->ext);
}
JNI(jstring, management_models_Facility, getTitle0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Facility *)ptr_get(e, p))->title);
}
JNI(jobject, management_models_Facility, getVenue0)(JNIEnv *e, jobject t, jobject p) {
    return ptr_new(e, venue_by_id(((Facility *)ptr_get(e, p))->venue));
}
JNI(jobject, management_models_Facility, getLevels0)(JNIEnv *e, jobject t, jobject p) {
    Facility *f = ptr_get(e, p);
    jobject list = list_new(e);
    for (int i = 0; i < n_levels; i++)
        if (levels[i].facility == f->id) list_add(e, list, wrap(e, PKG "management/models/Level", &levels[i]));
    return list;
}

JNI(jint, management_models_Level, getIndex0)(JNIEnv *e, jobject t, jobject p) {
    return ((Level *)ptr_get(e, p))->index;
}
JNI(jstring, management_models_Level, getTitle0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Level *)ptr_get(e, p))->title);
}
JNI(jobject, management_models_Level, getFacility0)(JNIEnv *e, jobject t, jobject p) {
    return ptr_new(e, facility_by_id(((Level *)ptr_get(e, p))->facility));
}

/* ---- VenueFacilityManagerImpl, MappedBeacon ---- */

static jobjectArray ptr_array(JNIEnv *e, void **items, int n) {
    jclass c = (*e)->FindClass(e, PKG "util/CppSharedPtr");
    jobjectArray a = (*e)->NewObjectArray(e, n, c, NULL);
    for (int i = 0; i < n; i++) {
        jobject h = ptr_new(e, items[i]);
        (*e)->SetObjectArrayElement(e, a, i, h);
        (*e)->DeleteLocalRef(e, h);
    }
    (*e)->DeleteLocalRef(e, c);
    return a;
}

#define VFM(type, name) JNI(type, venue_VenueFacilityManagerImpl, name)
VFM(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, p, l); }
VFM(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }
VFM(jobjectArray, getVenues0)(JNIEnv *e, jobject t, jobject p) {
    void *items[MAX];
    for (int i = 0; i < n_venues; i++) items[i] = &venues[i];
    return ptr_array(e, items, n_venues);
}
VFM(jobject, getVenueFromInternalIdentifier0)(JNIEnv *e, jobject t, jobject p, jint id) {
    return ptr_new(e, venue_by_id(id));
}
VFM(jobject, getVenueFromExternalIdentifier0)(JNIEnv *e, jobject t, jobject p, jstring ext) {
    const char *s = (*e)->GetStringUTFChars(e, ext, NULL);
    Venue *found = NULL;
    for (int i = 0; i < n_venues; i++) if (!strcmp(venues[i].ext, s)) found = &venues[i];
    (*e)->ReleaseStringUTFChars(e, ext, s);
    return ptr_new(e, found);
}
VFM(jobject, getFacilityFromInternalIdentifier0)(JNIEnv *e, jobject t, jobject p, jint id) {
    return ptr_new(e, facility_by_id(id));
}
VFM(jobject, getFacilityFromExternalIdentifier0)(JNIEnv *e, jobject t, jobject p, jstring ext) {
    const char *s = (*e)->GetStringUTFChars(e, ext, NULL);
    Facility *found = NULL;
    for (int i = 0; i < n_facilities; i++) if (!strcmp(facilities[i].ext, s)) found = &facilities[i];
    (*e)->ReleaseStringUTFChars(e, ext, s);
    return ptr_new(e, found);
}
/* the venue's beacons with this major and minor */
VFM(jobjectArray, getMappedBeacons0)(JNIEnv *e, jobject t, jobject p, jint venue, jint major, jint minor) {
    void *items[MAX];
    int n = 0;
    for (int i = 0; i < n_beacons; i++) {
        Facility *f = facility_by_id(beacons[i].facility);
        if (f && f->venue == venue && beacons[i].major == major && beacons[i].minor == minor) items[n++] = &beacons[i];
    }
    return ptr_array(e, items, n);
}

JNI(jstring, management_models_MappedBeacon, getUUID0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Beacon *)ptr_get(e, p))->uuid);
}
JNI(jstring, management_models_MappedBeacon, getTitle0)(JNIEnv *e, jobject t, jobject p) {
    return str(e, ((Beacon *)ptr_get(e, p))->title);
}
JNI(jint, management_models_MappedBeacon, getMajor0)(JNIEnv *e, jobject t, jobject p) {
    return ((Beacon *)ptr_get(e, p))->major;
}
JNI(jint, management_models_MappedBeacon, getMinor0)(JNIEnv *e, jobject t, jobject p) {
    return ((Beacon *)ptr_get(e, p))->minor;
}

/* ---- MapManagerImpl: each level's map is one colour, framed at the map's edges ---- */

#define TILE 256
#define FRAME 6

static void put32(unsigned char *b, unsigned v) { b[0] = v; b[1] = v >> 8; b[2] = v >> 16; b[3] = v >> 24; }

/* a w x h 24-bit BMP showing the part (ox, oy) of a level map drawn at map size mw x mh */
static jbyteArray map_bmp(JNIEnv *e, const Level *l, int w, int h, int ox, int oy, int mw, int mh) {
    int row = (w * 3 + 3) & ~3, size = 54 + row * h;
    unsigned char *b = calloc(size, 1);
    unsigned c = l ? l->colour : 0xFFFFFF;
    b[0] = 'B'; b[1] = 'M'; put32(b + 2, size); put32(b + 10, 54); put32(b + 14, 40);
    put32(b + 18, w); put32(b + 22, h); b[26] = 1; b[28] = 24; put32(b + 34, row * h);
    for (int y = 0; y < h; y++) {
        unsigned char *px = b + 54 + (h - 1 - y) * row; /* rows go bottom up */
        for (int x = 0; x < w; x++, px += 3) {
            int mx = ox + x, my = oy + y;
            unsigned v = (mx >= mw || my >= mh) ? 0xFFFFFF
                       : (mx < FRAME || my < FRAME || mx >= mw - FRAME || my >= mh - FRAME) ? 0x606060 : c;
            px[0] = v; px[1] = v >> 8; px[2] = v >> 16;
        }
    }
    jbyteArray a = (*e)->NewByteArray(e, size);
    (*e)->SetByteArrayRegion(e, a, 0, size, (jbyte *)b);
    free(b);
    return a;
}

static const int zooms[] = { 250, 500, 1000 }; /* map scale x 1000 */

#define MAP(type, name) JNI(type, management_MapManagerImpl, name)
MAP(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, p, l); }
MAP(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }
/* the callers pass (facility id, level index) where the declarations name (venue id, facility id) */
MAP(jboolean, hasContentForVenue0)(JNIEnv *e, jobject t, jobject p, jint venue, jboolean all) {
    return venue_by_id(venue) != NULL;
}
MAP(jboolean, hasTiles0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {
    return level_of(facility, level) != NULL;
}
MAP(jboolean, hasRasterImage0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {
    return level_of(facility, level) != NULL;
}
MAP(jintArray, getMapWidthHeight0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {
    Facility *f = facility_by_id(facility);
    jint wh[2] = { f ? f->map_w : 0, f ? f->map_h : 0 };
    jintArray a = (*e)->NewIntArray(e, 2);
    (*e)->SetIntArrayRegion(e, a, 0, 2, wh);
    return a;
}
MAP(jintArray, getZoomList0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {
    int n = level_of(facility, level) ? 3 : 0;
    jintArray a = (*e)->NewIntArray(e, n);
    (*e)->SetIntArrayRegion(e, a, 0, n, zooms);
    return a;
}
/* getMapImage0 is called with (level index, facility id) */
MAP(jbyteArray, getMapImage0)(JNIEnv *e, jobject t, jobject p, jint level, jint facility) {
    Facility *f = facility_by_id(facility);
    int w = f ? f->map_w / 4 : 1, h = f ? f->map_h / 4 : 1;
    return map_bmp(e, level_of(facility, level), w, h, 0, 0, w, h);
}
MAP(jbyteArray, getMapTileThumbnail0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {
    Facility *f = facility_by_id(facility);
    int w = f ? f->map_w / 16 : 1, h = f ? f->map_h / 16 : 1;
    return map_bmp(e, level_of(facility, level), w, h, 0, 0, w, h);
}
/* tile (x, y) of the map drawn at scale zoom / 1000 */
MAP(jbyteArray, getMapTileImageForLevel0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level,
                                          jint x, jint y, jint zoom) {
    Facility *f = facility_by_id(facility);
    int mw = f ? (int)((long)f->map_w * zoom / 1000) : 0, mh = f ? (int)((long)f->map_h * zoom / 1000) : 0;
    return map_bmp(e, level_of(facility, level), TILE, TILE, x * TILE, y * TILE, mw, mh);
}

/* ---- WallManagerImpl, PTRConnectivityCoordinator, GeometryUtils, CrashHandler ---- */

JNI(jboolean, wall_impl_WallManagerImpl, hasContentForVenue0)(JNIEnv *e, jobject t, jobject p, jint venue) {
    return venue_by_id(venue) != NULL;
}

/* all the data is on hand, nothing is downloaded: the network state changes nothing */
JNI(void, connectivity_PTRConnectivityCoordinator, setHasInternet0)(JNIEnv *e, jobject t, jobject p, jboolean on) {}

static void latlon_of(JNIEnv *e, jobject ll, double *out) {
    jclass c = (*e)->GetObjectClass(e, ll);
    out[0] = (*e)->CallDoubleMethod(e, ll, (*e)->GetMethodID(e, c, "getLatitude", "()D"));
    out[1] = (*e)->CallDoubleMethod(e, ll, (*e)->GetMethodID(e, c, "getLongitude", "()D"));
    (*e)->DeleteLocalRef(e, c);
}

JNI(jobject, util_GeometryUtils, getPointr2DCoordinatesFromLatLng0)(JNIEnv *e, jclass t, jobject at, jobject tl,
                                                                  jobject tr, jobject bl) {
    double p[2], a[2], b[2], c[2], x = -1, y = -1;
    latlon_of(e, at, p); latlon_of(e, tl, a); latlon_of(e, tr, b); latlon_of(e, bl, c);
    latlon_to_xy(a, b, c, p[0], p[1], &x, &y);
    jclass k = (*e)->FindClass(e, PKG "util/Point2D");
    jobject o = (*e)->NewObject(e, k, (*e)->GetMethodID(e, k, "<init>", "(FF)V"), (jfloat)x, (jfloat)y);
    (*e)->DeleteLocalRef(e, k);
    return o;
}

JNI(void, crashlogging_CrashHandler, handleUncaughtException0)(JNIEnv *e, jclass t, jdouble memory, jdouble cpu,
                                                               jstring network, jstring bluetooth, jstring name,
                                                               jstring message, jstring trace) {
    const char *n = name ? (*e)->GetStringUTFChars(e, name, NULL) : NULL;
    fprintf(stderr, "multiplatform: uncaught %s (memory %.1f, cpu %.1f)\n", n ? n : "exception", memory, cpu);
    if (n) (*e)->ReleaseStringUTFChars(e, name, n);
}

/* ---- Pointr: makes the engine and takes it through its states ---- */

enum { OFF, IDLE, ONLINE, CONFIG, VALIDATED, RUNNING };

void interaction_engine_running(JNIEnv *e); /* interaction.c: starts the interaction manager */

JNI(jobject, management_Pointr, create0)(JNIEnv *e, jclass t, jstring files) {
    Engine *g = calloc(1, sizeof *g);
    for (int i = 0; i < M_COUNT; i++) g->managers[i].engine = g;
    g->state = OFF;
    snprintf(g->session, sizeof g->session, "%04x", (unsigned)(now_ms() & 0xffff));
    return ptr_new(e, g);
}

static Engine *started; /* the engine started last: the one seen beacons position */

JNI(void, management_Pointr, start0)(JNIEnv *e, jobject pointr, jobject p) {
    Engine *g = ptr_get(e, p);
    started = g;
    jclass c = (*e)->GetObjectClass(e, pointr);
    jmethodID changed = (*e)->GetMethodID(e, c, "onStateChanged", "(I)V");
    (*e)->DeleteLocalRef(e, c);
    for (int s = g->state + 1; s <= RUNNING; s++) {
        g->state = s;
        (*e)->CallVoidMethod(e, pointr, changed, s);
        if ((*e)->ExceptionCheck(e)) return;
    }
    interaction_engine_running(e);
}

JNI(jint, management_Pointr, getState0)(JNIEnv *e, jobject t, jobject p) {
    return ((Engine *)ptr_get(e, p))->state;
}

#define MANAGER(name, which) \
    JNI(jobject, management_Pointr, name)(JNIEnv *e, jobject t, jobject p) { \
        return ptr_new(e, &((Engine *)ptr_get(e, p))->managers[which]); \
    }
MANAGER(getVenueFacilityManager0, M_VENUE)
MANAGER(getMapManager0, M_MAP)
MANAGER(getWallManager0, M_WALL)
MANAGER(getGraphManager0, M_GRAPH)
MANAGER(getPoiManager0, M_POI)
MANAGER(getDataManager0, M_DATA)
MANAGER(getConfigurationManager0, M_CONFIG)
MANAGER(getPositionManager0, M_POSITION)
MANAGER(getGeofenceManager0, M_GEOFENCE)
MANAGER(getUserManager0, M_USER)
MANAGER(getNetworkCoordinator0, M_NETWORK)
MANAGER(getPathManager0, M_PATH)

JNI(jboolean, graph_impl_GraphManagerImpl, hasContentForVenue0)(JNIEnv *e, jobject t, jobject p, jint venue) {
    return venue_by_id(venue) != NULL;
}

/* ---- configuration: a Configuration handle points at its scope, a section at (scope, name) ---- */

typedef struct { int scope; char name[TXT]; } Section;
static int scopes[64], n_scopes, runtime_scopes;
static Section sections[128];
static int n_sections;

static int *scope_handle(int scope) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < n_scopes && scopes[i] != scope) i++;
    if (i == n_scopes && n_scopes < 64) scopes[n_scopes++] = scope;
    pthread_mutex_unlock(&lock);
    return i < 64 ? &scopes[i] : NULL;
}

/* the value of key in a section; a facility's configuration falls back on the global one */
static const char *value_of(JNIEnv *e, jobject p, jstring key) {
    Section *s = ptr_get(e, p);
    const char *k = (*e)->GetStringUTFChars(e, key, NULL);
    Entry *n = entry(s->scope, s->name, k, 0);
    if (!n && s->scope > 0) n = entry(0, s->name, k, 0);
    (*e)->ReleaseStringUTFChars(e, key, k);
    return n ? n->value : NULL;
}

static void put_value(JNIEnv *e, jobject p, jstring key, const char *value) {
    Section *s = ptr_get(e, p);
    const char *k = (*e)->GetStringUTFChars(e, key, NULL);
    pthread_mutex_lock(&lock);
    set_value(s->scope, s->name, k, value);
    pthread_mutex_unlock(&lock);
    (*e)->ReleaseStringUTFChars(e, key, k);
}

JNI(jobject, configuration_Configuration, getSection0)(JNIEnv *e, jobject t, jobject p, jstring name) {
    int scope = *(int *)ptr_get(e, p);
    const char *n = (*e)->GetStringUTFChars(e, name, NULL);
    Section *found = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_sections && !found; i++)
        if (sections[i].scope == scope && !strcmp(sections[i].name, n)) found = &sections[i];
    if (!found && n_sections < 128) {
        found = &sections[n_sections++];
        found->scope = scope;
        snprintf(found->name, TXT, "%s", n);
    }
    pthread_mutex_unlock(&lock);
    (*e)->ReleaseStringUTFChars(e, name, n);
    return ptr_new(e, found);
}

JNI(jobject, configuration_MutableConfiguration, create0)(JNIEnv *e, jclass t) {
    pthread_mutex_lock(&lock);
    int scope = --runtime_scopes;
    pthread_mutex_unlock(&lock);
    return ptr_new(e, scope_handle(scope));
}

#define SECTION(type, name) JNI(type, configuration_ConfigurationSection, name)
SECTION(jint, getInteger0)(JNIEnv *e, jobject t, jobject p, jstring key) {
    const char *v = value_of(e, p, key);
    return v ? atoi(v) : 0;
}
SECTION(jfloat, getFloat0)(JNIEnv *e, jobject t, jobject p, jstring key) {
    const char *v = value_of(e, p, key);
    return v ? strtof(v, NULL) : 0;
}
SECTION(jboolean, getBoolean0)(JNIEnv *e, jobject t, jobject p, jstring key) {
    const char *v = value_of(e, p, key);
    return v && (!strcmp(v, "true") || !strcmp(v, "1"));
}
SECTION(jstring, getString0)(JNIEnv *e, jobject t, jobject p, jstring key) {
    const char *v = value_of(e, p, key);
    return v ? str(e, v) : NULL;
}
/* a list is stored as its items separated by commas */
SECTION(jobject, getStringList0)(JNIEnv *e, jobject t, jobject p, jstring key) {
    const char *v = value_of(e, p, key);
    jobject list = list_new(e);
    char item[TXT];
    while (v && *v) {
        size_t len = strcspn(v, ",");
        snprintf(item, sizeof item, "%.*s", (int)len, v);
        list_add(e, list, str(e, item));
        v += len + (v[len] == ',');
    }
    return list;
}
SECTION(void, setInteger0)(JNIEnv *e, jobject t, jobject p, jstring key, jint value) {
    char v[32];
    snprintf(v, sizeof v, "%d", value);
    put_value(e, p, key, v);
}
SECTION(void, setFloat0)(JNIEnv *e, jobject t, jobject p, jstring key, jfloat value) {
    char v[64];
    snprintf(v, sizeof v, "%.7g", value);
    put_value(e, p, key, v);
}
SECTION(void, setBoolean0)(JNIEnv *e, jobject t, jobject p, jstring key, jboolean value) {
    put_value(e, p, key, value ? "true" : "false");
}
SECTION(void, setString0)(JNIEnv *e, jobject t, jobject p, jstring key, jstring value) {
    const char *v = (*e)->GetStringUTFChars(e, value, NULL);
    put_value(e, p, key, v);
    (*e)->ReleaseStringUTFChars(e, value, v);
}

#define CFG(type, name) JNI(type, management_internal_ConfigurationManagerImpl, name)
CFG(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, p, l); }
CFG(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }
CFG(jobject, getGlobalConfiguration0)(JNIEnv *e, jobject t, jobject p) { return ptr_new(e, scope_handle(0)); }
CFG(jobject, getConfiguration0)(JNIEnv *e, jobject t, jobject p, jint facility) {
    return facility_by_id(facility) ? ptr_new(e, scope_handle(facility)) : NULL;
}
/* the runtime configuration's values replace the global ones */
CFG(void, updateRuntimeConfiguration0)(JNIEnv *e, jobject t, jobject p, jobject configuration) {
    int scope = *(int *)ptr_get(e, configuration);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_entries; i++)
        if (entries[i].scope == scope) set_value(0, entries[i].section, entries[i].key, entries[i].value);
    pthread_mutex_unlock(&lock);
    advertise(e, ptr_get(e, p), "onConfigurationUpdate", "()V");
}

/* ---- UserManagerImpl ---- */

JNI(jobject, management_internal_UserManagerImpl, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) {
    return listener_add(e, p, l);
}
JNI(void, management_internal_UserManagerImpl, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) {
    listener_remove(e, p, token);
}
JNI(jobject, management_internal_UserManagerImpl, getCurrentUserSession0)(JNIEnv *e, jobject t, jobject p) {
    jclass c = (*e)->FindClass(e, PKG "management/UserSession");
    jstring id = str(e, ((Manager *)ptr_get(e, p))->engine->session);
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(Ljava/lang/String;)V"), id);
    (*e)->DeleteLocalRef(e, id);
    (*e)->DeleteLocalRef(e, c);
    return o;
}

/* ---- DataManagerImpl: all the venue's data is on hand from the start, nothing is downloaded ---- */

#define VENUE_SIG "L" PKG "management/models/Venue;"
#define FACILITY_SIG "L" PKG "management/models/Facility;"
#define LEVEL_SIG "L" PKG "management/models/Level;"
#define POI_SIG "L" PKG "dataaccess/models/poi/Poi;"

#define DATA(type, name) JNI(type, management_internal_DataManagerImpl, name)
DATA(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, p, l); }
DATA(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }
DATA(void, loadDataForVenue0)(JNIEnv *e, jobject t, jobject p, jint venue) {
    Manager *m = ptr_get(e, p);
    jobject v = wrap(e, PKG "management/models/Venue", venue_by_id(venue));
    if (!v) return;
    advertise(e, m, "onDataManagerStartDataManagementForVenue", "(" VENUE_SIG "Z)V", v, JNI_FALSE);
    advertise(e, m, "onDataManagerReadyForVenue", "(" VENUE_SIG ")V", v);
    advertise(e, m, "onDataManagerCompleteAllForVenue", "(" VENUE_SIG "ZZLjava/util/List;)V", v, JNI_FALSE, JNI_TRUE, NULL);
    (*e)->DeleteLocalRef(e, v);
}
/* every map is ready, so there is nothing to put first */
DATA(void, prioritizeMap0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {}

/* ---- PoiManagerImpl ---- */

static jobject poi_obj(JNIEnv *e, const Poi *o) {
    Facility *f = facility_by_id(o->facility);
    double lat, lon;
    char id[16];
    xy_to_latlon(f, o->x, o->y, &lat, &lon);
    snprintf(id, sizeof id, "%d", o->id);
    jobject extra = NULL;
    if (o->url[0]) {
        jclass mc = (*e)->FindClass(e, "java/util/HashMap");
        extra = (*e)->NewObject(e, mc, (*e)->GetMethodID(e, mc, "<init>", "()V"));
        jstring k = str(e, "Url"), v = str(e, o->url);
        (*e)->CallObjectMethod(e, extra, (*e)->GetMethodID(e, mc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), k, v);
        (*e)->DeleteLocalRef(e, k); (*e)->DeleteLocalRef(e, v); (*e)->DeleteLocalRef(e, mc);
    }
    jobject vo = wrap(e, PKG "management/models/Venue", venue_by_id(f->venue));
    jobject fo = wrap(e, PKG "management/models/Facility", f);
    jobject lo = wrap(e, PKG "management/models/Level", level_of(o->facility, o->level));
    jstring s1 = str(e, id), s2 = str(e, o->identifier), s3 = str(e, o->name), s4 = str(e, o->description);
    jclass c = (*e)->FindClass(e, PKG "dataaccess/models/poi/Poi");
    jmethodID ctor = (*e)->GetMethodID(e, c, "<init>", "(FFDD" VENUE_SIG FACILITY_SIG LEVEL_SIG
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;II)V");
    /* shown at every zoom level: ZoomLevel out (0) to in (2) */
    jobject poi = (*e)->NewObject(e, c, ctor, o->x, o->y, lat, lon, vo, fo, lo, s1, s2, s3, s4, extra, 0, 2);
    jobject refs[] = { c, vo, fo, lo, s1, s2, s3, s4, extra };
    for (int i = 0; i < 9; i++) if (refs[i]) (*e)->DeleteLocalRef(e, refs[i]);
    return poi;
}

/* a PoiContainer of the POIs that match, each POI in a group of its own */
static jobject poi_container(JNIEnv *e, int (*match)(const Poi *, const void *), const void *arg) {
    jobject list = list_new(e), groups = list_new(e);
    jclass gc = (*e)->FindClass(e, PKG "poi/models/PoiGroup");
    jmethodID gctor = (*e)->GetMethodID(e, gc, "<init>", "(Ljava/util/List;Ljava/lang/String;)V");
    for (int i = 0; i < n_pois; i++) {
        if (!match(&pois[i], arg)) continue;
        jobject one = list_new(e);
        list_add(e, one, poi_obj(e, &pois[i]));
        list_add(e, list, poi_obj(e, &pois[i]));
        jstring d = str(e, pois[i].description);
        list_add(e, groups, (*e)->NewObject(e, gc, gctor, one, d));
        (*e)->DeleteLocalRef(e, d);
        (*e)->DeleteLocalRef(e, one);
    }
    jclass c = (*e)->FindClass(e, PKG "poi/models/PoiContainer");
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(Ljava/util/List;Ljava/util/List;)V"), list, groups);
    (*e)->DeleteLocalRef(e, c); (*e)->DeleteLocalRef(e, gc);
    (*e)->DeleteLocalRef(e, list); (*e)->DeleteLocalRef(e, groups);
    return o;
}

static int on_level(const Poi *o, const void *arg) {
    const int *fl = arg;
    return o->facility == fl[0] && o->level == fl[1];
}

typedef struct { int venue; const char *query; } Search;
static int contains_ci(const char *s, const char *q) {
    for (; *s; s++) {
        size_t i = 0;
        while (q[i] && s[i] && (s[i] | 32) == (q[i] | 32)) i++;
        if (!q[i]) return 1;
    }
    return !*q;
}
/* POIs of the venue whose name or description holds the query, case ignored */
static int found_by(const Poi *o, const void *arg) {
    const Search *s = arg;
    Facility *f = facility_by_id(o->facility);
    return f && f->venue == s->venue && (contains_ci(o->name, s->query) || contains_ci(o->description, s->query));
}

#define POIM(type, name) JNI(type, management_internal_PoiManagerImpl, name)
POIM(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, p, l); }
POIM(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }
POIM(jobject, getPois0)(JNIEnv *e, jobject t, jobject p, jint facility, jint level) {
    int fl[2] = { facility, level };
    return poi_container(e, on_level, fl);
}
POIM(jobject, searchPois0)(JNIEnv *e, jobject t, jobject p, jint venue, jstring query) {
    Search s = { venue, (*e)->GetStringUTFChars(e, query, NULL) };
    jobject o = poi_container(e, found_by, &s);
    (*e)->ReleaseStringUTFChars(e, query, s.query);
    return o;
}
POIM(jobject, getPoiByIdentifier0)(JNIEnv *e, jobject t, jobject p, jint venue, jstring identifier) {
    const char *id = (*e)->GetStringUTFChars(e, identifier, NULL);
    const Poi *found = NULL;
    for (int i = 0; i < n_pois && !found; i++) {
        Facility *f = facility_by_id(pois[i].facility);
        if (f && f->venue == venue && !strcmp(pois[i].identifier, id)) found = &pois[i];
    }
    (*e)->ReleaseStringUTFChars(e, identifier, id);
    return found ? poi_obj(e, found) : NULL;
}
POIM(jboolean, hasContentForVenue0)(JNIEnv *e, jobject t, jobject p, jint venue) {
    for (int i = 0; i < n_pois; i++) {
        Facility *f = facility_by_id(pois[i].facility);
        if (f && f->venue == venue) return JNI_TRUE;
    }
    return JNI_FALSE;
}

/* ---- PositionManagerImpl: each location it is given is the position; GeofenceManagerImpl ---- */

#define LOC_CLS PKG "positioning/model/CalculatedLocation"
#define LOC_SIG "L" LOC_CLS ";"

static jobject call_object(JNIEnv *e, jobject o, const char *name, const char *sig) {
    jclass c = (*e)->GetObjectClass(e, o);
    jobject r = (*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, c, name, sig));
    (*e)->DeleteLocalRef(e, c);
    return r;
}
static jfloat call_float(JNIEnv *e, jobject o, const char *name) {
    jclass c = (*e)->GetObjectClass(e, o);
    jfloat r = (*e)->CallFloatMethod(e, o, (*e)->GetMethodID(e, c, name, "()F"));
    (*e)->DeleteLocalRef(e, c);
    return r;
}
static jdouble call_double(JNIEnv *e, jobject o, const char *name) {
    jclass c = (*e)->GetObjectClass(e, o);
    jdouble r = (*e)->CallDoubleMethod(e, o, (*e)->GetMethodID(e, c, name, "()D"));
    (*e)->DeleteLocalRef(e, c);
    return r;
}

/* the C level behind a Level object */
static Level *level_in(JNIEnv *e, jobject level) {
    if (!level) return NULL;
    jclass c = (*e)->GetObjectClass(e, level);
    jobject p = (*e)->GetObjectField(e, level, (*e)->GetFieldID(e, c, "cppSharedPtr", PTR_SIG));
    Level *l = ptr_get(e, p);
    (*e)->DeleteLocalRef(e, p);
    (*e)->DeleteLocalRef(e, c);
    return l;
}

/* enter and exit events of the facility and the trigger POIs for a location */
static void geofence(JNIEnv *e, Engine *g, const Facility *f, const Level *l, float x, float y) {
    Manager *m = &g->managers[M_GEOFENCE];
    const Facility *in = (f && x >= 0 && x <= 1 && y >= 0 && y <= 1) ? f : NULL, *was;
    char now[MAX], before[MAX];
    for (int i = 0; i < n_pois; i++)
        now[i] = in && l && pois[i].radius > 0 && pois[i].facility == in->id && pois[i].level == l->index
                 && metres(in, x, y, pois[i].x, pois[i].y) <= pois[i].radius;
    pthread_mutex_lock(&lock);
    was = g->facility;
    g->facility = in;
    memcpy(before, g->inside, sizeof before);
    memcpy(g->inside, now, sizeof now);
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < n_pois; i++)
        if (before[i] && !now[i]) {
            jobject o = poi_obj(e, &pois[i]);
            advertise(e, m, "onGeofenceManagerExitTriggerPoi", "(" POI_SIG ")V", o);
            (*e)->DeleteLocalRef(e, o);
        }
    if (was && was != in) {
        jobject o = wrap(e, PKG "management/models/Facility", was);
        advertise(e, m, "onGeofenceManagerExitFacility", "(" FACILITY_SIG ")V", o);
        (*e)->DeleteLocalRef(e, o);
    }
    if (in && in != was) {
        jobject o = wrap(e, PKG "management/models/Facility", in);
        advertise(e, m, "onGeofenceManagerEnterFacility", "(" FACILITY_SIG ")V", o);
        (*e)->DeleteLocalRef(e, o);
    }
    for (int i = 0; i < n_pois; i++)
        if (!before[i] && now[i]) {
            jobject o = poi_obj(e, &pois[i]);
            advertise(e, m, "onGeofenceManagerEnterTriggerPoi", "(" POI_SIG ")V", o);
            (*e)->DeleteLocalRef(e, o);
        }
}

static void sessions_update(JNIEnv *e, Engine *g);

#define POS(type, name) JNI(type, management_internal_PositionManagerImpl, name)
POS(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, p, l); }
POS(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }

/* the location, with latitude, longitude, venue and facility taken from its level, goes to the
   listeners as the calculated location; then the geofences are checked for it */
POS(void, injectLocation0)(JNIEnv *e, jobject t, jobject p, jobject given) {
    Engine *g = ((Manager *)ptr_get(e, p))->engine;
    float x = call_float(e, given, "getX"), y = call_float(e, given, "getY");
    jobject lo = call_object(e, given, "getLevel", "()" LEVEL_SIG);
    Level *l = level_in(e, lo);
    Facility *f = l ? facility_by_id(l->facility) : NULL;
    double lat = call_double(e, given, "getLatitude"), lon = call_double(e, given, "getLongitude");
    jobject vo, fo;
    if (f) {
        xy_to_latlon(f, x, y, &lat, &lon);
        vo = wrap(e, PKG "management/models/Venue", venue_by_id(f->venue));
        fo = wrap(e, PKG "management/models/Facility", f);
    } else {
        vo = call_object(e, given, "getVenue", "()" VENUE_SIG);
        fo = call_object(e, given, "getFacility", "()" FACILITY_SIG);
    }
    jobject type = call_object(e, given, "getLocationType", "()L" LOC_CLS "$LocationType;");
    jobject state = call_object(e, given, "getState", "()L" LOC_CLS "$LocationState;");
    jobject oclass = call_object(e, given, "getOrientationAccuracyClass", "()L" LOC_CLS "$OrientationAccuracyClass;");
    jclass c = (*e)->FindClass(e, LOC_CLS);
    jmethodID ctor = (*e)->GetMethodID(e, c, "<init>", "(FFDD" VENUE_SIG FACILITY_SIG LEVEL_SIG "L" LOC_CLS "$LocationType;L"
        LOC_CLS "$LocationState;FFFL" LOC_CLS "$OrientationAccuracyClass;)V");
    jobject loc = (*e)->NewObject(e, c, ctor, x, y, lat, lon, vo, fo, lo, type, state,
        call_float(e, given, "getAccuracy"), call_float(e, given, "getOrientation"),
        call_float(e, given, "getOrientationAccuracy"), oclass);
    jboolean valid = (*e)->CallBooleanMethod(e, loc, (*e)->GetMethodID(e, c, "isValid", "()Z"));
    const Level *before;
    pthread_mutex_lock(&lock);
    if (g->current) (*e)->DeleteGlobalRef(e, g->current);
    g->current = (*e)->NewGlobalRef(e, loc);
    if (valid) {
        if (g->last_valid) (*e)->DeleteGlobalRef(e, g->last_valid);
        g->last_valid = (*e)->NewGlobalRef(e, loc);
    }
    before = g->level;
    g->level = l;
    g->x = x;
    g->y = y;
    pthread_mutex_unlock(&lock);
    Manager *m = &g->managers[M_POSITION];
    advertise(e, m, "onPositionManagerCalculatedLocation", "(" LOC_SIG ")V", loc);
    if (l && l != before) advertise(e, m, "onPositionManagerDetectedPositionLevelChange", "(" LEVEL_SIG ")V", lo);
    geofence(e, g, f, l, x, y);
    sessions_update(e, g);
    jobject refs[] = { lo, vo, fo, type, state, oclass, c, loc };
    for (int i = 0; i < 8; i++) if (refs[i]) (*e)->DeleteLocalRef(e, refs[i]);
}

/* shared with interaction.c: the seen frame of a mapped beacon places the device at that beacon;
   0 when the frame is no mapped beacon's */
int beacon_seen(JNIEnv *e, const char *uuid, int major, int minor) {
    for (int i = 0; i < n_beacons; i++) {
        Beacon *b = &beacons[i];
        if (strcasecmp(b->uuid, uuid) || (int16_t)b->major != major || (int16_t)b->minor != minor) continue;
        if (!started) return 1;
        jclass c = (*e)->FindClass(e, LOC_CLS);
        jobject lo = wrap(e, PKG "management/models/Level", level_of(b->facility, b->level));
        jobject loc = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(FFDD" VENUE_SIG FACILITY_SIG LEVEL_SIG ")V"),
                                      b->x, b->y, 0.0, 0.0, NULL, NULL, lo);
        jobject pm = ptr_new(e, &started->managers[M_POSITION]);
        Java_com_brabevel_core_management_internal_PositionManagerImpl_injectLocation0(e, NULL, pm, loc);
        jobject refs[] = { c, lo, loc, pm };
        for (int k = 0; k < 4; k++) (*e)->DeleteLocalRef(e, refs[k]);
        return 1;
    }
    return 0;
}

POS(jobject, getCurrentCalculatedLocation0)(JNIEnv *e, jobject t, jobject p) {
    Engine *g = ((Manager *)ptr_get(e, p))->engine;
    pthread_mutex_lock(&lock);
    jobject o = g->current ? (*e)->NewLocalRef(e, g->current) : NULL;
    pthread_mutex_unlock(&lock);
    return o;
}
POS(jobject, getLastValidCalculatedLocation0)(JNIEnv *e, jobject t, jobject p) {
    Engine *g = ((Manager *)ptr_get(e, p))->engine;
    pthread_mutex_lock(&lock);
    jobject o = g->last_valid ? (*e)->NewLocalRef(e, g->last_valid) : NULL;
    pthread_mutex_unlock(&lock);
    return o;
}

JNI(jobject, management_internal_GeofenceManagerImpl, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) {
    return listener_add(e, p, l);
}
JNI(void, management_internal_GeofenceManagerImpl, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) {
    listener_remove(e, p, token);
}

/* ---- paths: the shortest walk over the graph of venue.txt, with its turns and level changes ---- */

#define WALK_SPEED 1.2f   /* metres a second */
#define LEVEL_CHANGE 20.0f /* seconds (and metres of cost) to change level */
#define ARRIVED 3.0       /* metres */

typedef struct { float x, y; const Level *level; int type; char id[32]; } PathNode;
typedef struct { const PathNode *at; int type, node_type; float distance, duration; char message[200]; } Direction;
/* a path; one handed to Java lives as long as the process (its Java face has no release), so a
   session works out a new one only after the position moved two metres */
typedef struct { int n, nd; float distance, time; PathNode *node; Direction *dir; } Path;
enum { STRAIGHT, SLIGHT_LEFT, LEFT, SHARP_LEFT, SLIGHT_RIGHT, RIGHT, SHARP_RIGHT, LEVEL_CHANGE_DIR, INTER_FACILITY, DESTINATION };
static const char *direction_types[] = { "Straight", "SlightLeft", "Left", "SharpLeft", "SlightRight", "Right",
    "SharpRight", "LevelChange", "InterFacilityPortal", "Destination" };

static int is_portal(int type) { return (type >= 2 && type <= 9) || type == 13; }

static double node_metres(const PathNode *a, const PathNode *b) {
    Facility *f = facility_by_id(a->level->facility);
    return a->level == b->level && f ? metres(f, a->x, a->y, b->x, b->y) : 0;
}

/* a path's turns, level changes and arrival, with the metres and seconds before each */
static void directions(Path *p) {
    double since = 0;
    p->nd = 0; p->distance = 0; p->time = 0;
    for (int i = 1; i < p->n; i++) {
        PathNode *a = &p->node[i - 1], *b = &p->node[i];
        double d = node_metres(a, b);
        since += d;
        p->distance += d;
        p->time += a->level == b->level ? d / WALK_SPEED : LEVEL_CHANGE;
        Direction *dir = &p->dir[p->nd];
        dir->at = b; dir->node_type = b->type;
        if (i == p->n - 1) {
            dir->type = DESTINATION;
            snprintf(dir->message, sizeof dir->message, "Arrive at your destination");
        } else if (p->node[i + 1].level != b->level) {
            dir->type = LEVEL_CHANGE_DIR;
            snprintf(dir->message, sizeof dir->message, "Take the %s to %s",
                     b->type == 2 ? "lift" : b->type == 5 ? "escalator" : "stairs", p->node[i + 1].level->title);
        } else if (a->level == b->level) {
            Facility *f = facility_by_id(b->level->facility);
            double w = metres(f, 0, 0, 1, 0), h = metres(f, 0, 0, 0, 1);
            double ax = (b->x - a->x) * w, ay = (b->y - a->y) * h;
            double bx = (p->node[i + 1].x - b->x) * w, by = (p->node[i + 1].y - b->y) * h;
            double turn = atan2(ax * by - ay * bx, ax * bx + ay * by) * 180 / M_PI; /* > 0: right, y points down */
            double t = fabs(turn);
            if (t < 20) continue;
            dir->type = turn > 0 ? (t < 60 ? SLIGHT_RIGHT : t < 120 ? RIGHT : SHARP_RIGHT)
                                 : (t < 60 ? SLIGHT_LEFT : t < 120 ? LEFT : SHARP_LEFT);
            snprintf(dir->message, sizeof dir->message, "Turn %s%s", t < 60 ? "slightly " : t < 120 ? "" : "sharply ",
                     turn > 0 ? "right" : "left");
        } else {
            continue; /* arriving on the new level is the level change's end, not a turn */
        }
        dir->distance = since;
        dir->duration = since / WALK_SPEED + (dir->type == LEVEL_CHANGE_DIR ? LEVEL_CHANGE : 0);
        since = 0;
        p->nd++;
    }
}

static Path *path_new(int n) {
    Path *p = calloc(1, sizeof *p);
    p->n = n;
    p->node = calloc(n, sizeof *p->node);
    p->dir = calloc(n, sizeof *p->dir);
    return p;
}

/* only for paths no Java object was given */
static void path_free(Path *p) {
    if (!p) return;
    free(p->node);
    free(p->dir);
    free(p);
}

static int nearest_node(const Level *l, float x, float y) {
    int best = -1;
    double bd = 1e18;
    Facility *f = facility_by_id(l->facility);
    for (int i = 0; i < n_nodes; i++) {
        if (nodes[i].facility != l->facility || nodes[i].level != l->index) continue;
        double d = metres(f, x, y, nodes[i].x, nodes[i].y);
        if (d < bd) { bd = d; best = i; }
    }
    return best;
}

/* the shortest walk from one point to another (Dijkstra over the graph), or NULL if there is none */
static Path *route(const Level *la, float xa, float ya, const Level *lb, float xb, float yb, const char *dest_id) {
    if (!la || !lb) return NULL;
    int from = nearest_node(la, xa, ya), to = nearest_node(lb, xb, yb);
    if (from < 0 || to < 0) return NULL;
    double dist[64];
    int prev[64], done[64] = { 0 };
    for (int i = 0; i < n_nodes; i++) { dist[i] = 1e18; prev[i] = -1; }
    dist[from] = 0;
    for (;;) {
        int u = -1;
        for (int i = 0; i < n_nodes; i++) if (!done[i] && dist[i] < 1e17 && (u < 0 || dist[i] < dist[u])) u = i;
        if (u < 0 || u == to) break;
        done[u] = 1;
        for (int k = 0; k < n_edges; k++) {
            if (edges[k].from != u) continue;
            Node *a = &nodes[u], *b = &nodes[edges[k].to];
            double w = a->level == b->level ? metres(facility_by_id(a->facility), a->x, a->y, b->x, b->y) : LEVEL_CHANGE;
            if (dist[u] + w < dist[edges[k].to]) { dist[edges[k].to] = dist[u] + w; prev[edges[k].to] = u; }
        }
    }
    if (dist[to] > 1e17) return NULL;
    int hops = 0;
    for (int v = to; v >= 0; v = prev[v]) hops++;
    Path *p = path_new(hops + 2);
    p->node[0] = (PathNode){ xa, ya, la, 1, "location" };
    for (int v = to, i = hops; v >= 0; v = prev[v], i--) {
        PathNode *o = &p->node[i];
        o->x = nodes[v].x; o->y = nodes[v].y; o->type = nodes[v].type;
        o->level = level_of(nodes[v].facility, nodes[v].level);
        snprintf(o->id, sizeof o->id, "%s", nodes[v].id);
    }
    p->node[hops + 1] = (PathNode){ xb, yb, lb, 1, "" };
    snprintf(p->node[hops + 1].id, sizeof p->node[hops + 1].id, "%s", dest_id);
    directions(p);
    return p;
}

/* where a Location object points: its level, x and y */
static const Level *place_of(JNIEnv *e, jobject location, float *x, float *y) {
    *x = call_float(e, location, "getX");
    *y = call_float(e, location, "getY");
    jobject lo = call_object(e, location, "getLevel", "()" LEVEL_SIG);
    const Level *l = level_in(e, lo);
    if (lo) (*e)->DeleteLocalRef(e, lo);
    return l;
}

static jobject location_obj(JNIEnv *e, float x, float y, const Level *l) {
    Facility *f = l ? facility_by_id(l->facility) : NULL;
    double lat = -1, lon = -1;
    if (f) xy_to_latlon(f, x, y, &lat, &lon);
    jobject vo = f ? wrap(e, PKG "management/models/Venue", venue_by_id(f->venue)) : NULL;
    jobject fo = wrap(e, PKG "management/models/Facility", f), lo = wrap(e, PKG "management/models/Level", l);
    jclass c = (*e)->FindClass(e, PKG "positioning/model/Location");
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(FFDD" VENUE_SIG FACILITY_SIG LEVEL_SIG ")V"),
                                x, y, lat, lon, vo, fo, lo);
    jobject refs[] = { vo, fo, lo, c };
    for (int i = 0; i < 4; i++) if (refs[i]) (*e)->DeleteLocalRef(e, refs[i]);
    return o;
}

static jobject enum_value(JNIEnv *e, const char *cls, const char *name) {
    char sig[160];
    snprintf(sig, sizeof sig, "L%s;", cls);
    jclass c = (*e)->FindClass(e, cls);
    jobject o = (*e)->GetStaticObjectField(e, c, (*e)->GetStaticFieldID(e, c, name, sig));
    (*e)->DeleteLocalRef(e, c);
    return o;
}

static jstring node_text(JNIEnv *e, const PathNode *o) {
    char s[128];
    snprintf(s, sizeof s, "%.6f,%.6f,%d,%d,%d,%s", o->x, o->y, o->level->facility, o->level->index, o->type, o->id);
    return str(e, s);
}
static int node_read(const char *s, PathNode *o) {
    int facility, level;
    o->id[0] = 0;
    if (sscanf(s, "%f,%f,%d,%d,%d,%31[^;]", &o->x, &o->y, &facility, &level, &o->type, o->id) < 5) return 0;
    o->level = level_of(facility, level);
    return o->level != NULL;
}

/* ---- NodeBase, Path, PathDirection ---- */

#define NODE(type, name) JNI(type, pathfinding_model_NodeBase, name)
NODE(jstring, serializeNodeBase0)(JNIEnv *e, jobject t, jobject p) { return node_text(e, ptr_get(e, p)); }
JNI(jobject, pathfinding_model_NodeBase_00024Companion, deserializeNodeBase0)(JNIEnv *e, jobject t, jstring s) {
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    PathNode *o = calloc(1, sizeof *o);
    int ok = node_read(c, o);
    (*e)->ReleaseStringUTFChars(e, s, c);
    if (!ok) { free(o); return NULL; }
    return ptr_new(e, o);
}
NODE(jboolean, isEqual0)(JNIEnv *e, jobject t, jobject p, jobject q) {
    const PathNode *a = ptr_get(e, p), *b = ptr_get(e, q);
    return a && b && a->level == b->level && a->x == b->x && a->y == b->y && !strcmp(a->id, b->id);
}
NODE(jobject, getLocation0)(JNIEnv *e, jobject t, jobject p) {
    const PathNode *o = ptr_get(e, p);
    return location_obj(e, o->x, o->y, o->level);
}
NODE(jboolean, isPortalType0)(JNIEnv *e, jobject t, jobject p) { return is_portal(((PathNode *)ptr_get(e, p))->type); }
NODE(jobject, getNodeType0)(JNIEnv *e, jobject t, jobject p) {
    return enum_value(e, PKG "pathfinding/model/NodeType", node_types[((PathNode *)ptr_get(e, p))->type]);
}
NODE(jstring, getUniqueIdentifier0)(JNIEnv *e, jobject t, jobject p) { return str(e, ((PathNode *)ptr_get(e, p))->id); }

static jobject node_list(JNIEnv *e, Path *p, int directions_only) {
    jobject list = list_new(e);
    if (directions_only)
        for (int i = 0; i < p->nd; i++) list_add(e, list, wrap(e, PKG "pathfinding/model/NodeBase", p->dir[i].at));
    else
        for (int i = 0; i < p->n; i++) list_add(e, list, wrap(e, PKG "pathfinding/model/NodeBase", &p->node[i]));
    return list;
}

#define PATH(type, name) JNI(type, pathfinding_model_Path, name)
PATH(jobject, getNodes0)(JNIEnv *e, jobject t, jobject p) { return node_list(e, ptr_get(e, p), 0); }
PATH(jobject, getVisualNodes0)(JNIEnv *e, jobject t, jobject p) { return node_list(e, ptr_get(e, p), 0); }
PATH(jobject, getDirectionNodes0)(JNIEnv *e, jobject t, jobject p) { return node_list(e, ptr_get(e, p), 1); }
PATH(jobject, getDirections0)(JNIEnv *e, jobject t, jobject p) {
    Path *path = ptr_get(e, p);
    jobject list = list_new(e);
    for (int i = 0; i < path->nd; i++) list_add(e, list, wrap(e, PKG "pathfinding/model/PathDirection", &path->dir[i]));
    return list;
}
PATH(jfloat, getTravelTime0)(JNIEnv *e, jobject t, jobject p) { return ((Path *)ptr_get(e, p))->time; }
PATH(jfloat, getWalkingDistance0)(JNIEnv *e, jobject t, jobject p) { return ((Path *)ptr_get(e, p))->distance; }
/* the nodes, one after another, separated by ';' */
PATH(jstring, serializePath0)(JNIEnv *e, jobject t, jobject p) {
    Path *path = ptr_get(e, p);
    char *s = calloc(path->n, 130), *at = s;
    for (int i = 0; i < path->n; i++) {
        jstring one = node_text(e, &path->node[i]);
        const char *c = (*e)->GetStringUTFChars(e, one, NULL);
        at += sprintf(at, "%s%s", i ? ";" : "", c);
        (*e)->ReleaseStringUTFChars(e, one, c);
        (*e)->DeleteLocalRef(e, one);
    }
    jstring r = str(e, s);
    free(s);
    return r;
}
PATH(jobject, deserializePath0)(JNIEnv *e, jclass t, jstring text) {
    const char *c = (*e)->GetStringUTFChars(e, text, NULL);
    int n = 1;
    for (const char *q = c; *q; q++) n += *q == ';';
    Path *p = path_new(n);
    int ok = 1;
    const char *q = c;
    for (int i = 0; i < n && ok; i++) {
        ok = node_read(q, &p->node[i]);
        q += strcspn(q, ";") + 1;
    }
    (*e)->ReleaseStringUTFChars(e, text, c);
    if (!ok) return NULL;
    directions(p);
    return ptr_new(e, p);
}

#define DIR(type, name) JNI(type, pathfinding_model_PathDirection, name)
DIR(jstring, getMessage0)(JNIEnv *e, jobject t, jobject p) { return str(e, ((Direction *)ptr_get(e, p))->message); }
DIR(jfloat, getDistanceInMeters0)(JNIEnv *e, jobject t, jobject p) { return ((Direction *)ptr_get(e, p))->distance; }
DIR(jfloat, getDurationInSeconds0)(JNIEnv *e, jobject t, jobject p) { return ((Direction *)ptr_get(e, p))->duration; }
DIR(jobject, getDirectionType0)(JNIEnv *e, jobject t, jobject p) {
    return enum_value(e, PKG "pathfinding/model/PathDirectionType", direction_types[((Direction *)ptr_get(e, p))->type]);
}
DIR(jboolean, isPortalType0)(JNIEnv *e, jobject t, jobject p) { return ((Direction *)ptr_get(e, p))->type == LEVEL_CHANGE_DIR; }
DIR(jobject, getNodeType0)(JNIEnv *e, jobject t, jobject p) {
    return enum_value(e, PKG "pathfinding/model/NodeType", node_types[((Direction *)ptr_get(e, p))->node_type]);
}

/* ---- PathManagerImpl and PathSession: a session follows the position to the nearest destination ---- */

enum { S_INIT, S_ACTIVE, S_FADED, S_ARRIVED, S_ABORTED, S_FAILED };
static const char *session_states[] = { "Init", "Active", "Faded", "Arrived", "Aborted", "Failed" };

typedef struct Session {
    Manager m;                   /* its listeners; first, so a session's handle is also its Manager's */
    jobject self;                /* weak reference to the Java PathSession */
    int state, n;
    jobject dest[16];            /* global references to the destination Locations */
    const Level *dest_level[16];
    float dest_x[16], dest_y[16];
    int chosen;                  /* the destination the current path goes to */
    Path *path;
    const Level *from_level;     /* where the current path starts */
    float from_x, from_y;
    char failure[200];
} Session;

/* the shortest of the paths to the destinations */
static Path *best_route(const Level *l, float x, float y, const Level **dl, const float *dx, const float *dy,
                        jobject *dest, int n, int *chosen, JNIEnv *e) {
    Path *best = NULL;
    for (int i = 0; i < n; i++) {
        char id[32] = "destination";
        if (dest) {
            jclass pc = (*e)->FindClass(e, PKG "dataaccess/models/poi/Poi");
            if ((*e)->IsInstanceOf(e, dest[i], pc)) {
                jstring s = call_object(e, dest[i], "getIdentifier", "()Ljava/lang/String;");
                if (s) {
                    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
                    snprintf(id, sizeof id, "%s", c);
                    (*e)->ReleaseStringUTFChars(e, s, c);
                    (*e)->DeleteLocalRef(e, s);
                }
            }
            (*e)->DeleteLocalRef(e, pc);
        }
        Path *p = route(l, x, y, dl[i], dx[i], dy[i], id);
        if (p && (!best || p->time < best->time)) {
            path_free(best);
            best = p;
            if (chosen) *chosen = i;
        } else {
            path_free(p);
        }
    }
    return best;
}

static void session_state(JNIEnv *e, Session *s, int state) {
    if (s->state == state) return;
    s->state = state;
    jobject self = (*e)->NewLocalRef(e, s->self), st = enum_value(e, PKG "pathfinding/session/PathSessionState", session_states[state]);
    if (self) advertise(e, &s->m, "onPathSessionUpdatedState", "(L" PKG "pathfinding/session/PathSession;L" PKG
                        "pathfinding/session/PathSessionState;)V", self, st);
    if (self) (*e)->DeleteLocalRef(e, self);
    (*e)->DeleteLocalRef(e, st);
}

/* a new path from the engine's position, unless it moved less than two metres on the same level */
static void session_follow(JNIEnv *e, Session *s, Engine *g) {
    if (s->state != S_INIT && s->state != S_ACTIVE) return;
    const Level *l = g->level;
    if (!l) return;
    Facility *f = facility_by_id(l->facility);
    for (int i = 0; i < s->n; i++)
        if (s->dest_level[i] == l && metres(f, g->x, g->y, s->dest_x[i], s->dest_y[i]) <= ARRIVED) {
            s->chosen = i;
            session_state(e, s, S_ARRIVED);
            return;
        }
    if (s->path && s->from_level == l && metres(f, g->x, g->y, s->from_x, s->from_y) < 2) return;
    Path *p = best_route(l, g->x, g->y, s->dest_level, s->dest_x, s->dest_y, s->dest, s->n, &s->chosen, e);
    if (!p) {
        snprintf(s->failure, sizeof s->failure, "No route from %s to the destination", l->title);
        session_state(e, s, S_FAILED);
        return;
    }
    s->path = p; s->from_level = l; s->from_x = g->x; s->from_y = g->y;
    session_state(e, s, S_ACTIVE);
    jobject self = (*e)->NewLocalRef(e, s->self), po = wrap(e, PKG "pathfinding/model/Path", p);
    if (self) advertise(e, &s->m, "onPathSessionCalculatedPath", "(L" PKG "pathfinding/session/PathSession;L" PKG
                        "pathfinding/model/Path;)V", self, po);
    if (self) (*e)->DeleteLocalRef(e, self);
    (*e)->DeleteLocalRef(e, po);
}

static void sessions_update(JNIEnv *e, Engine *g) {
    Session *list[16];
    pthread_mutex_lock(&lock);
    int n = g->n_sessions;
    memcpy(list, g->sessions, sizeof list);
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < n; i++) session_follow(e, list[i], g);
    pthread_mutex_lock(&lock); /* ended sessions are followed no more */
    int k = 0;
    for (int i = 0; i < g->n_sessions; i++)
        if (g->sessions[i]->state == S_INIT || g->sessions[i]->state == S_ACTIVE) g->sessions[k++] = g->sessions[i];
    g->n_sessions = k;
    pthread_mutex_unlock(&lock);
}

#define PM(type, name) JNI(type, pathfinding_internal_PathManagerImpl, name)
PM(jobject, startPathSession0)(JNIEnv *e, jobject t, jobject p, jobject destinations) {
    Engine *g = ((Manager *)ptr_get(e, p))->engine;
    Session *s = calloc(1, sizeof *s);
    s->m.engine = g;
    jclass lc = (*e)->GetObjectClass(e, destinations);
    jmethodID size = (*e)->GetMethodID(e, lc, "size", "()I"), get = (*e)->GetMethodID(e, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*e)->CallIntMethod(e, destinations, size);
    for (int i = 0; i < n && s->n < 16; i++) {
        jobject d = (*e)->CallObjectMethod(e, destinations, get, i);
        s->dest_level[s->n] = place_of(e, d, &s->dest_x[s->n], &s->dest_y[s->n]);
        s->dest[s->n++] = (*e)->NewGlobalRef(e, d);
        (*e)->DeleteLocalRef(e, d);
    }
    (*e)->DeleteLocalRef(e, lc);
    if (!s->n) {
        s->state = S_FAILED;
        snprintf(s->failure, sizeof s->failure, "No destination");
    } else {
        session_follow(e, s, g); /* no listeners yet: addListener0 hands them this path */
    }
    pthread_mutex_lock(&lock);
    if ((s->state == S_INIT || s->state == S_ACTIVE) && g->n_sessions < 16) g->sessions[g->n_sessions++] = s;
    pthread_mutex_unlock(&lock);
    return ptr_new(e, s);
}
/* the path from the position to the nearest of the POIs, or null without a position or a route */
PM(jobject, calculatePath0)(JNIEnv *e, jobject t, jobject p, jobject pois) {
    Engine *g = ((Manager *)ptr_get(e, p))->engine;
    const Level *dl[16];
    float dx[16], dy[16];
    jobject d[16];
    jclass lc = (*e)->GetObjectClass(e, pois);
    int n = (*e)->CallIntMethod(e, pois, (*e)->GetMethodID(e, lc, "size", "()I"));
    jmethodID get = (*e)->GetMethodID(e, lc, "get", "(I)Ljava/lang/Object;");
    if (n > 16) n = 16;
    for (int i = 0; i < n; i++) {
        d[i] = (*e)->CallObjectMethod(e, pois, get, i);
        dl[i] = place_of(e, d[i], &dx[i], &dy[i]);
    }
    Path *path = g->level ? best_route(g->level, g->x, g->y, dl, dx, dy, d, n, NULL, e) : NULL;
    for (int i = 0; i < n; i++) (*e)->DeleteLocalRef(e, d[i]);
    (*e)->DeleteLocalRef(e, lc);
    return ptr_new(e, path);
}
/* metres in a straight line on the map (-1 when the two are not in one facility) */
PM(jfloat, getApproximateDistance0)(JNIEnv *e, jobject t, jobject p, jobject from, jobject to) {
    float xa, ya, xb, yb;
    const Level *a = place_of(e, from, &xa, &ya), *b = place_of(e, to, &xb, &yb);
    if (!a || !b || a->facility != b->facility) return -1;
    return metres(facility_by_id(a->facility), xa, ya, xb, yb);
}

#define SES(type, name) JNI(type, pathfinding_session_PathSession, name)
/* the first path is worked out as the session starts, before it has listeners: each listener added
   while the session is active is given the current path */
SES(jobject, addListener0)(JNIEnv *e, jobject self, jobject p, jobject l) {
    Session *s = ptr_get(e, p);
    if (!s->self) s->self = (*e)->NewWeakGlobalRef(e, self);
    jobject token = listener_add(e, p, l);
    if (s->path && s->state == S_ACTIVE) {
        jclass c = (*e)->GetObjectClass(e, l);
        jobject po = wrap(e, PKG "pathfinding/model/Path", s->path);
        (*e)->CallVoidMethod(e, l, (*e)->GetMethodID(e, c, "onPathSessionCalculatedPath", "(L" PKG
                             "pathfinding/session/PathSession;L" PKG "pathfinding/model/Path;)V"), self, po);
        if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
        (*e)->DeleteLocalRef(e, po);
        (*e)->DeleteLocalRef(e, c);
    }
    return token;
}
SES(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, p, token); }
SES(jobject, getDestination0)(JNIEnv *e, jobject t, jobject p) {
    Session *s = ptr_get(e, p);
    return s->n ? (*e)->NewLocalRef(e, s->dest[s->chosen]) : NULL;
}
SES(jobject, getCurrentPath0)(JNIEnv *e, jobject t, jobject p) { return ptr_new(e, ((Session *)ptr_get(e, p))->path); }
SES(jstring, getFailureMessage0)(JNIEnv *e, jobject t, jobject p) {
    Session *s = ptr_get(e, p);
    return s->failure[0] ? str(e, s->failure) : NULL;
}
SES(jobject, getState0)(JNIEnv *e, jobject t, jobject p) {
    return enum_value(e, PKG "pathfinding/session/PathSessionState", session_states[((Session *)ptr_get(e, p))->state]);
}
SES(void, abort0)(JNIEnv *e, jobject self, jobject p) {
    Session *s = ptr_get(e, p);
    if (!s->self) s->self = (*e)->NewWeakGlobalRef(e, self);
    if (s->state == S_INIT || s->state == S_ACTIVE) session_state(e, s, S_ABORTED);
}
