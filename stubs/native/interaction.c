/* Stand-in for the positioning SDK's native engine (libmultiplatform.so), its interaction part:
 * built into the same library as multiplatform.c. The engine starts the Java interaction manager
 * (InteractionManagerImpl.start, and stop while its mode is ALWAYS_OFF) once it is RUNNING, hands a
 * mapped beacon's frame to positioning (multiplatform.c), keeps the other BLE detections it is fed
 * as interactions (one per device and sitting: sightings less than a minute apart; distance from a
 * plain log-distance model), tells the interaction listeners, and hands the interactions back by
 * time and by day. The AR controller only keeps its listeners: the AR module that would report to
 * them is not here.
 * The identity frame: the real engine turns the user's device id into the advertised major/minor
 * and looks up a TX power per phone model by means not given here. This stand-in decodes nothing:
 * it answers plainly with a mapping of its own, not a secret one: major = the short device id read
 * as a hexadecimal number (16 bits), minor = the measured power, which is -59 dBm for every model. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PKG "com/brabevel/core/"
#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_com_brabevel_core_##cls##_##name

#define MAX_SITTINGS 512
#define GAP_MS 60000LL        /* sightings further apart than this start a new interaction */
#define POWER_DBM (-59)       /* measured power (RSSI at one metre) when none is known */

typedef struct {
    char device[64];
    long long start_ms, last_ms;
    double distance_sum;
    int count, open;
} Sitting;

typedef struct Ref { jobject ref; struct Ref *next; } Ref;
typedef struct { Ref *listeners; } Listeners;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Sitting sittings[MAX_SITTINGS];
static int n_sittings;
static Listeners interaction_listeners, ar_listeners;
static jobject manager;            /* the Java InteractionManagerImpl */
static int mode, engine_running, started;

enum { AUTOMATIC = 0, ALWAYS_ON = 1, ALWAYS_OFF = 2 };

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return (long long)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* the local day a time falls on, counted from 1970-01-01 */
static long local_day(long long ms) {
    time_t s = (time_t)(ms / 1000);
    struct tm tm;
    localtime_r(&s, &tm);
    return (long)((s + tm.tm_gmtoff) / 86400);
}

/* the CppSharedPtr handle and list helpers of multiplatform.c */
jobject ptr_new(JNIEnv *e, const void *p);
void *ptr_get(JNIEnv *e, jobject o);
jobject list_new(JNIEnv *e);
void list_add(JNIEnv *e, jobject list, jobject item);

static jobject add_listener(JNIEnv *e, Listeners *ls, jobject listener) {
    Ref *r = calloc(1, sizeof *r);
    r->ref = (*e)->NewGlobalRef(e, listener);
    pthread_mutex_lock(&lock);
    r->next = ls->listeners;
    ls->listeners = r;
    pthread_mutex_unlock(&lock);
    return ptr_new(e, r);
}

static void remove_listener(JNIEnv *e, Listeners *ls, jobject token) {
    Ref *r = ptr_get(e, token), **at;
    int found = 0;
    pthread_mutex_lock(&lock);
    for (at = &ls->listeners; *at; at = &(*at)->next)
        if (*at == r) { *at = r->next; found = 1; break; }
    pthread_mutex_unlock(&lock);
    if (found) { (*e)->DeleteGlobalRef(e, r->ref); free(r); }
}

/* calls method(arg) on every listener that has it (the debug methods only debug listeners have) */
static void tell(JNIEnv *e, const char *method, const char *sig, jvalue *args) {
    jobject ls[64];
    int n = 0;
    pthread_mutex_lock(&lock);
    for (Ref *r = interaction_listeners.listeners; r && n < 64; r = r->next) ls[n++] = (*e)->NewLocalRef(e, r->ref);
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < n; i++) {
        jclass c = (*e)->GetObjectClass(e, ls[i]);
        jmethodID id = (*e)->GetMethodID(e, c, method, sig);
        if (id) (*e)->CallVoidMethodA(e, ls[i], id, args);
        if ((*e)->ExceptionCheck(e)) {
            if (id) (*e)->ExceptionDescribe(e);
            (*e)->ExceptionClear(e);
        }
        (*e)->DeleteLocalRef(e, c);
        (*e)->DeleteLocalRef(e, ls[i]);
    }
}

static void tell_device(JNIEnv *e, const char *method, const char *device) {
    jvalue a[1];
    a[0].l = (*e)->NewStringUTF(e, device);
    tell(e, method, "(Ljava/lang/String;)V", a);
    (*e)->DeleteLocalRef(e, a[0].l);
}

static jobject interaction(JNIEnv *e, Sitting *s) {
    jclass c = (*e)->FindClass(e, PKG "interaction/model/Interaction");
    jobject h = ptr_new(e, s);
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(L" PKG "util/CppSharedPtr;)V"), h);
    (*e)->DeleteLocalRef(e, h);
    (*e)->DeleteLocalRef(e, c);
    return o;
}

static jobject ongoing(JNIEnv *e) {
    jobject list = list_new(e);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_sittings; i++)
        if (sittings[i].open) list_add(e, list, (*e)->NewStringUTF(e, sittings[i].device));
    pthread_mutex_unlock(&lock);
    return list;
}

static void tell_ongoing(JNIEnv *e) {
    jvalue a[1];
    a[0].l = ongoing(e);
    tell(e, "onInteractionManagerUpdatedOngoingInteractions", "(Ljava/util/List;)V", a);
    (*e)->DeleteLocalRef(e, a[0].l);
}

/* ---- starting and stopping the Java interaction manager ---- */

static void call_manager(JNIEnv *e, const char *method) {
    pthread_mutex_lock(&lock);
    jobject m = manager ? (*e)->NewLocalRef(e, manager) : NULL;
    pthread_mutex_unlock(&lock);
    if (!m) return;
    jclass c = (*e)->GetObjectClass(e, m);
    (*e)->CallVoidMethod(e, m, (*e)->GetMethodID(e, c, method, "()V"));
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
    (*e)->DeleteLocalRef(e, c);
    (*e)->DeleteLocalRef(e, m);
}

/* the manager runs while the engine runs and the mode is not ALWAYS_OFF */
static void update_running(JNIEnv *e) {
    int run = engine_running && mode != ALWAYS_OFF && manager;
    if (run && !started) { started = 1; call_manager(e, "start"); }
    else if (!run && started) { started = 0; call_manager(e, "stop"); }
}

/* called by multiplatform.c when the engine reaches RUNNING */
void interaction_engine_running(JNIEnv *e) {
    engine_running = 1;
    update_running(e);
}

JNI(jobject, management_Pointr, getInteractionManager0)(JNIEnv *e, jobject t, jobject core) {
    return ptr_new(e, &interaction_listeners);
}

#define IM(type, name) JNI(type, interaction_impl_InteractionManagerImpl, name)

/* a new Java manager replaces the one before (a new Pointr) */
IM(jobject, setNativeInteractionManager0)(JNIEnv *e, jobject t, jobject p, jobject instance) {
    pthread_mutex_lock(&lock);
    if (manager) (*e)->DeleteGlobalRef(e, manager);
    manager = (*e)->NewGlobalRef(e, instance);
    started = 0;
    pthread_mutex_unlock(&lock);
    return ptr_new(e, &interaction_listeners);
}
IM(jobject, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) { return add_listener(e, &interaction_listeners, l); }
IM(void, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) { remove_listener(e, &interaction_listeners, token); }
IM(jint, getMode0)(JNIEnv *e, jobject t, jobject p) { return mode; }
IM(void, setMode0)(JNIEnv *e, jobject t, jobject p, jint m) {
    if (m < AUTOMATIC || m > ALWAYS_OFF || m == mode) return;
    mode = m;
    update_running(e);
    jvalue a[1];
    a[0].i = m;
    tell(e, "onInteractionManagerModeChanged", "(I)V", a);
}
IM(jboolean, isOnline0)(JNIEnv *e, jobject t, jobject p) { return started; }
IM(jobject, getInteractingDevices0)(JNIEnv *e, jobject t, jobject p) { return ongoing(e); }

/* one sighting: close the sittings that have gone quiet, then add to or open this device's */
static void feed(JNIEnv *e, const char *device, int rssi_at_1m, int rssi, long long ts) {
    if (rssi_at_1m >= 0 || rssi_at_1m < -127) rssi_at_1m = POWER_DBM;
    double distance = pow(10.0, (rssi_at_1m - rssi) / 20.0);
    char closed[MAX_SITTINGS][64];
    int n_closed = 0, opened = 0;
    Sitting *s = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_sittings; i++) {
        Sitting *o = &sittings[i];
        if (!o->open) continue;
        if (ts - o->last_ms > GAP_MS) { o->open = 0; memcpy(closed[n_closed++], o->device, sizeof o->device); }
        else if (!strcmp(o->device, device)) s = o;
    }
    if (!s && n_sittings < MAX_SITTINGS) {
        s = &sittings[n_sittings++];
        snprintf(s->device, sizeof s->device, "%s", device);
        s->start_ms = ts;
        s->open = 1;
        opened = 1;
    }
    if (s) { s->last_ms = ts; s->distance_sum += distance; s->count++; }
    pthread_mutex_unlock(&lock);
    if (!s) { fprintf(stderr, "multiplatform: interaction store full, %s dropped\n", device); return; }

    for (int i = 0; i < n_closed; i++) tell_device(e, "onInteractionManagerStoppedTrackingDevice", closed[i]);
    if (opened) tell_device(e, "onInteractionManagerStartedTrackingDevice", device);
    jvalue a[2];
    a[0].l = (*e)->NewStringUTF(e, device);
    a[1].d = distance;
    tell(e, "onInteractionManagerUpdatedDistanceToDevice", "(Ljava/lang/String;D)V", a);
    (*e)->DeleteLocalRef(e, a[0].l);
    if (n_closed) tell(e, "onInteractionManagerUpdatedCompletedInteractions", "()V", NULL);
    if (n_closed || opened) tell_ongoing(e);
}

int beacon_seen(JNIEnv *e, const char *uuid, int major, int minor); /* multiplatform.c: positions */

/* a beacon frame: a mapped beacon's goes to positioning; another phone's major is its short device
   id, its minor its measured power */
IM(void, feedInteractionDataWithMajorMinor0)(JNIEnv *e, jobject t, jobject p, jstring uuid, jshort major,
                                             jshort minor, jint rssi, jlong ts) {
    const char *u = (*e)->GetStringUTFChars(e, uuid, NULL);
    int mapped = beacon_seen(e, u, major, minor);
    (*e)->ReleaseStringUTFChars(e, uuid, u);
    if (mapped) return;
    char device[16];
    snprintf(device, sizeof device, "%04x", (unsigned)(uint16_t)major);
    feed(e, device, minor, rssi, ts);
}

IM(void, feedInteractionDataWithRssiAtOneMeterValue0)(JNIEnv *e, jobject t, jobject p, jstring uuid, jstring id,
                                                      jint rssi_at_1m, jint rssi, jlong ts) {
    if (!id) return;
    const char *device = (*e)->GetStringUTFChars(e, id, NULL);
    feed(e, device, rssi_at_1m, rssi, ts);
    (*e)->ReleaseStringUTFChars(e, id, device);
}

/* the interactions begun in [from, to], or on the day n days before today (n >= 0) */
static jobject interactions(JNIEnv *e, long long from, long long to, long day) {
    jobject list = list_new(e);
    long today = local_day(now_ms());
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_sittings; i++) {
        Sitting *s = &sittings[i];
        if (day >= 0 ? today - local_day(s->start_ms) == day : s->start_ms >= from && s->start_ms <= to)
            list_add(e, list, interaction(e, s));
    }
    pthread_mutex_unlock(&lock);
    return list;
}

IM(jobject, getInteractions0)(JNIEnv *e, jobject t, jobject p, jlong from, jlong to) {
    return interactions(e, from, to, -1);
}
IM(jobject, getInteractionsNthDayBefore0)(JNIEnv *e, jobject t, jobject p, jint n) {
    return n < 0 ? list_new(e) : interactions(e, 0, 0, n);
}
/* keyed by how many days before today they begun (0: today) */
IM(jobject, getInteractionsGroupedByDay0)(JNIEnv *e, jobject t, jobject p, jlong from, jlong to) {
    jclass mc = (*e)->FindClass(e, "java/util/HashMap");
    jobject map = (*e)->NewObject(e, mc, (*e)->GetMethodID(e, mc, "<init>", "()V"));
    jmethodID get = (*e)->GetMethodID(e, mc, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID put = (*e)->GetMethodID(e, mc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass ic = (*e)->FindClass(e, "java/lang/Integer");
    jmethodID box = (*e)->GetStaticMethodID(e, ic, "valueOf", "(I)Ljava/lang/Integer;");
    long today = local_day(now_ms());
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_sittings; i++) {
        Sitting *s = &sittings[i];
        if (s->start_ms < from || s->start_ms > to) continue;
        jobject key = (*e)->CallStaticObjectMethod(e, ic, box, (jint)(today - local_day(s->start_ms)));
        jobject list = (*e)->CallObjectMethod(e, map, get, key);
        if (!list) {
            list = list_new(e);
            jobject old = (*e)->CallObjectMethod(e, map, put, key, list);
            if (old) (*e)->DeleteLocalRef(e, old);
        }
        list_add(e, list, interaction(e, s));
        (*e)->DeleteLocalRef(e, list);
        (*e)->DeleteLocalRef(e, key);
    }
    pthread_mutex_unlock(&lock);
    (*e)->DeleteLocalRef(e, ic);
    (*e)->DeleteLocalRef(e, mc);
    return map;
}

/* ---- Interaction: a sitting ---- */

#define SITTING(e, p) ((Sitting *)ptr_get(e, p))
JNI(jdouble, interaction_model_Interaction, getAverageDistance0)(JNIEnv *e, jobject t, jobject p) {
    Sitting *s = SITTING(e, p);
    return s->count ? s->distance_sum / s->count : 0;
}
JNI(jstring, interaction_model_Interaction, getDeviceId0)(JNIEnv *e, jobject t, jobject p) {
    return (*e)->NewStringUTF(e, SITTING(e, p)->device);
}
JNI(jlong, interaction_model_Interaction, getDuration0)(JNIEnv *e, jobject t, jobject p) {
    Sitting *s = SITTING(e, p);
    return s->last_ms - s->start_ms;
}
/* no position is kept with an interaction here */
JNI(jobject, interaction_model_Interaction, getLocation0)(JNIEnv *e, jobject t, jobject p) { return NULL; }
JNI(jstring, interaction_model_Interaction, getPoiCode0)(JNIEnv *e, jobject t, jobject p) { return NULL; }
JNI(jlong, interaction_model_Interaction, getTimestamp0)(JNIEnv *e, jobject t, jobject p) {
    return SITTING(e, p)->start_ms;
}

/* ---- BleDeviceAdvertiser: the plain identity frame values (see the top of this file) ---- */

JNI(jint, interaction_ble_advertiser_BleDeviceAdvertiser, getMeasuredPower0)(JNIEnv *e, jobject t, jstring model) {
    return POWER_DBM;
}
JNI(jint, interaction_ble_advertiser_BleDeviceAdvertiser, getMajorMinorForDeviceIdAndRssiAtOneMeter0)(
        JNIEnv *e, jobject t, jstring id, jint power) {
    const char *s = id ? (*e)->GetStringUTFChars(e, id, NULL) : NULL;
    unsigned major = s ? (unsigned)(strtoul(s, NULL, 16) & 0xffff) : 0;
    if (s) (*e)->ReleaseStringUTFChars(e, id, s);
    return (jint)((major << 16) | ((unsigned)power & 0xffff));
}

/* ---- ARController: keeps its listeners; nothing reports to them without the AR module ---- */

JNI(jobject, management_Pointr, getARController0)(JNIEnv *e, jobject t, jobject core) {
    return ptr_new(e, &ar_listeners);
}
JNI(jobject, augmentedreality_ARController, addListener0)(JNIEnv *e, jobject t, jobject p, jobject l) {
    return add_listener(e, &ar_listeners, l);
}
JNI(void, augmentedreality_ARController, removeListener0)(JNIEnv *e, jobject t, jobject p, jobject token) {
    remove_listener(e, &ar_listeners, token);
}
