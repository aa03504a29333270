/* Stand-in for the positioning SDK's native engine (libmultiplatform.so), which cannot be had here.
 * A plain JNI library reached through the SDK's own `native` declarations: it serves the one
 * made-up venue of venue.txt (built into the library), draws each level's map as a one-colour
 * image, takes Pointr through its states to RUNNING, hands each location it is given to the
 * position listeners and reports facility and trigger-POI geofence changes for it. No positioning
 * from radio signals. Built by app/pom.xml with the machine's gcc. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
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

static Venue venues[MAX];
static Facility facilities[MAX];
static Level levels[MAX];
static Poi pois[MAX];
static Beacon beacons[MAX];
static int n_venues, n_facilities, n_levels, n_pois, n_beacons;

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
        } else if (!strcmp(f[0], "facility") && n >= 11 && n_facilities < MAX) {
            Facility *fa = &facilities[n_facilities++];
            fa->id = atoi(f[1]); fa->venue = atoi(f[2]); copy(fa->ext, f[3]); copy(fa->title, f[4]);
            parse_corner(fa->tl, f[5]); parse_corner(fa->tr, f[6]); parse_corner(fa->bl, f[7]);
            fa->map_w = atoi(f[8]); fa->map_h = atoi(f[9]);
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

static jobject ptr_new(JNIEnv *e, const void *p) {
    if (!p) return NULL;
    jclass c = (*e)->FindClass(e, PKG "util/CppSharedPtr");
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(J)V"), (jlong)(intptr_t)p);
    (*e)->DeleteLocalRef(e, c);
    return o;
}

static void *ptr_get(JNIEnv *e, jobject o) {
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

static jobject list_new(JNIEnv *e) {
    jclass c = (*e)->FindClass(e, "java/util/ArrayList");
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    (*e)->DeleteLocalRef(e, c);
    return o;
}

static void list_add(JNIEnv *e, jobject list, jobject item) {
    jclass c = (*e)->GetObjectClass(e, list);
    (*e)->CallBooleanMethod(e, list, (*e)->GetMethodID(e, c, "add", "(Ljava/lang/Object;)Z"), item);
    (*e)->DeleteLocalRef(e, item);
    (*e)->DeleteLocalRef(e, c);
}

static jstring str(JNIEnv *e, const char *s) { return (*e)->NewStringUTF(e, s); }

/* ---- managers: each keeps the listeners Java added to it ---- */

typedef struct Listener { jobject ref; struct Listener *next; } Listener;
typedef struct { Listener *listeners; } Manager;

static pthread_mutex_t lock;
static Manager venue_manager, map_manager, position_manager, geofence_manager;

static jobject listener_add(JNIEnv *e, Manager *m, jobject listener) {
    Listener *l = calloc(1, sizeof *l);
    l->ref = (*e)->NewGlobalRef(e, listener);
    pthread_mutex_lock(&lock);
    l->next = m->listeners;
    m->listeners = l;
    pthread_mutex_unlock(&lock);
    return ptr_new(e, l);
}

static void listener_remove(JNIEnv *e, Manager *m, jobject token) {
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

/* calls method(arg) on every listener of m */
static void advertise(JNIEnv *e, Manager *m, const char *method, const char *sig, jobject arg) {
    jobject ls[64];
    int n = listeners_of(e, m, ls, 64);
    for (int i = 0; i < n; i++) {
        jclass c = (*e)->GetObjectClass(e, ls[i]);
        jmethodID id = (*e)->GetMethodID(e, c, method, sig);
        if (id) (*e)->CallVoidMethod(e, ls[i], id, arg);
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
VFM(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, &venue_manager, l); }
VFM(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, &venue_manager, token); }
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
MAP(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return listener_add(e, &map_manager, l); }
MAP(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { listener_remove(e, &map_manager, token); }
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

static int has_internet;
JNI(void, connectivity_PTRConnectivityCoordinator, setHasInternet0)(JNIEnv *e, jobject t, jobject p, jboolean on) {
    has_internet = on;
}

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
