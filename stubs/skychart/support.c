/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the helpers the natives share - Java strings and fields, the made-up
 * object handles, calendar and Julian-date arithmetic, angle formatting.
 */
#include "skychart.h"

#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

/* ---- Strings ------------------------------------------------------------------------------- */

jstring jstr(JNIEnv *env, const char *text)
{
    return text ? (*env)->NewStringUTF(env, text) : NULL;
}

jstring jstrf(JNIEnv *env, const char *format, ...)
{
    char buf[512];
    va_list ap;
    va_start(ap, format);
    vsnprintf(buf, sizeof buf, format, ap);
    va_end(ap);
    return jstr(env, buf);
}

char *cstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = 0;
    if (s) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        if (chars) {
            snprintf(buf, size, "%s", chars);
            (*env)->ReleaseStringUTFChars(env, s, chars);
        }
    }
    return buf;
}

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

void stub_lock(void) { pthread_mutex_lock(&lock); }
void stub_unlock(void) { pthread_mutex_unlock(&lock); }

void slot_set(JNIEnv *env, str_slot *slot, jstring value)
{
    jstring fresh = value ? (*env)->NewGlobalRef(env, value) : NULL, old;
    pthread_mutex_lock(&lock);
    old = slot->ref;
    slot->ref = fresh;
    pthread_mutex_unlock(&lock);
    if (old)
        (*env)->DeleteGlobalRef(env, old);
}

jstring slot_get(JNIEnv *env, str_slot *slot)
{
    jstring value = NULL;
    pthread_mutex_lock(&lock);
    if (slot->ref)
        value = (*env)->NewLocalRef(env, slot->ref);
    pthread_mutex_unlock(&lock);
    return value ? value : jstr(env, slot->init ? slot->init : "");
}

/* ---- Flags --------------------------------------------------------------------------------- */

void flags_put(flag_set *set, jint i, jboolean v)
{
    if (i >= 0 && i < MAX_FLAGS)
        set->on[i] = v ? JNI_TRUE : JNI_FALSE;
}

jboolean flags_get(const flag_set *set, jint i)
{
    return (i >= 0 && i < MAX_FLAGS) ? set->on[i] : JNI_FALSE;
}

/* ---- Java fields and objects --------------------------------------------------------------- */

static jfieldID field_of(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass c;
    jfieldID f = NULL;
    if (!obj)
        return NULL;
    c = (*env)->GetObjectClass(env, obj);
    if (c) {
        f = (*env)->GetFieldID(env, c, name, sig);
        (*env)->DeleteLocalRef(env, c);
    }
    if (!f)
        (*env)->ExceptionClear(env);
    return f;
}

#define SETTER(fn, T, sig, Jni)                                                                 \
    void fn(JNIEnv *env, jobject obj, const char *field, T v)                                   \
    {                                                                                           \
        jfieldID f = field_of(env, obj, field, sig);                                            \
        if (f)                                                                                  \
            (*env)->Set##Jni##Field(env, obj, f, v);                                            \
    }
SETTER(set_double, double, "D", Double)
SETTER(set_float, float, "F", Float)
SETTER(set_int, int, "I", Int)
SETTER(set_long, jlong, "J", Long)
SETTER(set_short, jshort, "S", Short)
SETTER(set_bool, int, "Z", Boolean)

#define GETTER(fn, T, sig, Jni)                                                                 \
    T fn(JNIEnv *env, jobject obj, const char *field, T fallback)                               \
    {                                                                                           \
        jfieldID f = field_of(env, obj, field, sig);                                            \
        return f ? (*env)->Get##Jni##Field(env, obj, f) : fallback;                             \
    }
GETTER(get_double, double, "D", Double)
GETTER(get_long, jlong, "J", Long)
GETTER(get_char, jchar, "C", Char)

void set_xyz(JNIEnv *env, jobject xyz, double x, double y, double z)
{
    set_double(env, xyz, "x", x);
    set_double(env, xyz, "y", y);
    set_double(env, xyz, "z", z);
}

int get_xyz(JNIEnv *env, jobject xyz, double v[3])
{
    v[0] = get_double(env, xyz, "x", 0);
    v[1] = get_double(env, xyz, "y", 0);
    v[2] = get_double(env, xyz, "z", 0);
    return xyz != NULL;
}

jobject new_object(JNIEnv *env, const char *name, const char *ctor_sig, ...)
{
    jobject obj = NULL;
    jclass c = (*env)->FindClass(env, name);
    jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", ctor_sig) : NULL;
    if (ctor) {
        va_list ap;
        va_start(ap, ctor_sig);
        obj = (*env)->NewObjectV(env, c, ctor, ap);
        va_end(ap);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        obj = NULL;
    }
    if (c)
        (*env)->DeleteLocalRef(env, c);
    return obj;
}

jintArray empty_int_array(JNIEnv *env)
{
    return (*env)->NewIntArray(env, 0);
}

/* ---- Sky objects --------------------------------------------------------------------------- */

#define HANDLE_TAG  ((jlong)0x5C5C000000000000LL)
#define HANDLE_MASK ((jlong)0xFFFF000000000000LL)

jlong obj_handle(int type, jlong number)
{
    return HANDLE_TAG | ((jlong)(type & 0xFFFF) << 32) | (number & 0xFFFFFFFFLL);
}

int handle_type(jlong handle)
{
    return (handle & HANDLE_MASK) == HANDLE_TAG ? (int)((handle >> 32) & 0xFFFF) : TYPE_UNKNOWN;
}

jlong handle_number(jlong handle)
{
    return (handle & HANDLE_MASK) == HANDLE_TAG ? (jlong)(jint)(handle & 0xFFFFFFFFLL) : 0;
}

int handle_is_planet(jlong handle)
{
    int type = handle_type(handle);
    return type >= TYPE_PLANET && type <= TYPE_SATELLITE;
}

jobject new_sky_object(JNIEnv *env, jlong handle, int planet)
{
    jobject obj = new_object(env, planet ? "com/norvelin/skysafari/Planet"
                                         : "com/norvelin/skysafari/SkyObject", "()V");
    set_long(env, obj, "cSkyObjectPtr", handle);
    set_bool(env, obj, "buffered", 1);
    return obj;
}

void id_read(JNIEnv *env, jobject id, sky_id *out)
{
    jstring name;
    memset(out, 0, sizeof *out);
    if (!id)
        return;
    out->file = get_long(env, id, "file", -1);
    out->region = get_long(env, id, "region", -1);
    out->index = get_long(env, id, "index", -1);
    out->catnum = get_long(env, id, "catnum", 0);
    out->type = get_char(env, id, "type", 0);
    out->set = out->file != -1 && out->region != -1 && out->index != -1;
    name = NULL;
    {
        jclass c = (*env)->GetObjectClass(env, id);
        jfieldID f = c ? (*env)->GetFieldID(env, c, "name", "Ljava/lang/String;") : NULL;
        if (f)
            name = (*env)->GetObjectField(env, id, f);
        else
            (*env)->ExceptionClear(env);
        if (c)
            (*env)->DeleteLocalRef(env, c);
    }
    cstr(env, name, out->name, sizeof out->name);
}

jobject id_new(JNIEnv *env, const sky_id *id)
{
    static const char *cls = "com/norvelin/skysafari/SkyObjectID";
    if (!id->set)
        return new_object(env, cls, "()V");
    return new_object(env, cls, "(JJJJLjava/lang/String;C)V", id->file, id->region, id->index,
                      id->catnum, jstr(env, id->name), id->type);
}

jlong id_handle(const sky_id *id)
{
    return id->set ? obj_handle(id->type, id->catnum) : 0;
}

jlong next_handle(void)
{
    static jlong count;
    return 0x10000000LL + 0x1000LL * __atomic_add_fetch(&count, 1, __ATOMIC_RELAXED);
}

/* ---- Time ---------------------------------------------------------------------------------- */

double jd_now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return 2440587.5 + (ts.tv_sec + ts.tv_nsec / 1e9) / 86400.0;
}

/* Meeus, Astronomical Algorithms, ch. 7: Gregorian from 1582-10-15, Julian before. */
void jd_to_calendar(double jd, long *year, int *month, double *day)
{
    double z, f, a, b, c, d, e;
    jd += 0.5;
    z = floor(jd);
    f = jd - z;
    if (z < 2299161)
        a = z;
    else {
        double alpha = floor((z - 1867216.25) / 36524.25);
        a = z + 1 + alpha - floor(alpha / 4);
    }
    b = a + 1524;
    c = floor((b - 122.1) / 365.25);
    d = floor(365.25 * c);
    e = floor((b - d) / 30.6001);
    *day = b - d - floor(30.6001 * e) + f;
    *month = (int)(e < 14 ? e - 1 : e - 13);
    *year = (long)(*month > 2 ? c - 4716 : c - 4715);
}

double calendar_to_jd(long year, int month, double day)
{
    int gregorian = year > 1582 || (year == 1582 && (month > 10 || (month == 10 && day >= 15)));
    double y = (double)year, b = 0;
    if (month <= 2) {
        y -= 1;
        month += 12;
    }
    if (gregorian) {
        double a = floor(y / 100);
        b = 2 - a + floor(a / 4);
    }
    return floor(365.25 * (y + 4716)) + floor(30.6001 * (month + 1)) + day + b - 1524.5;
}

jstring format_jd(JNIEnv *env, const char *format, double jd)
{
    struct tm tm;
    char buf[256];
    long year;
    int month;
    double day, secs;
    if (!isfinite(jd))
        return jstr(env, "");
    jd_to_calendar(jd, &year, &month, &day);
    secs = (day - floor(day)) * 86400.0 + 1e-3;
    memset(&tm, 0, sizeof tm);
    tm.tm_year = (int)(year - 1900);
    tm.tm_mon = month - 1;
    tm.tm_mday = (int)floor(day);
    tm.tm_hour = (int)(secs / 3600);
    tm.tm_min = (int)((secs - tm.tm_hour * 3600) / 60);
    tm.tm_sec = (int)(secs - tm.tm_hour * 3600 - tm.tm_min * 60);
    tm.tm_wday = (int)mod_range(floor(jd + 1.5), 7);                    /* 0 = Sunday */
    tm.tm_yday = (int)(floor(jd + 0.5) - floor(calendar_to_jd(year, 1, 1) + 0.5));
    tm.tm_zone = "";
    if (!format || !*format || strftime(buf, sizeof buf, format, &tm) == 0)
        buf[0] = 0;
    return jstr(env, buf);
}

double parse_date_time(const char *text)
{
    char s[128], *t;
    long y;
    int mo, h = 0, mi = 0, n;
    double d, sec = 0;
    snprintf(s, sizeof s, "%s", text);
    if ((t = strchr(s, 'T')))
        *t = ' ';
    n = sscanf(s, " %ld-%d-%lf %d:%d:%lf", &y, &mo, &d, &h, &mi, &sec);
    if (n < 3)
        n = sscanf(s, " %ld/%d/%lf %d:%d:%lf", &y, &mo, &d, &h, &mi, &sec);
    if (n < 3 || mo < 1 || mo > 12)
        return HUGE_VAL;
    return calendar_to_jd(y, mo, d + (h + mi / 60.0 + sec / 3600.0) / 24.0);
}

/* ---- Angles -------------------------------------------------------------------------------- */

double mod_range(double x, double range)
{
    return x - range * floor(x / range);
}

void format_sexagesimal(char *buf, size_t size, double value, const char *sign, int width0,
                        const char *u1, const char *u2, const char *u3, int decimals)
{
    double scale, total, s;
    long d;
    int m;
    if (!isfinite(value)) {
        snprintf(buf, size, "%s", "");
        return;
    }
    if (decimals < 0)
        decimals = 0;
    if (decimals > 3)
        decimals = 3;
    scale = pow(10, decimals);
    total = round(fabs(value) * 3600 * scale) / scale;            /* in seconds, rounded */
    d = (long)(total / 3600);
    total -= d * 3600.0;
    m = (int)(total / 60);
    s = total - m * 60.0;
    if (s < 0)
        s = 0;
    snprintf(buf, size, "%s%0*ld%s %02d%s %0*.*f%s", sign, width0, d, u1, m, u2,
             decimals ? decimals + 3 : 2, decimals, s, u3);
}

void xyz_to_spherical(double x, double y, double z, double *lon, double *lat, double *radius)
{
    *radius = sqrt(x * x + y * y + z * z);
    *lon = (x == 0 && y == 0) ? 0 : mod_range(atan2(y, x), 2 * PI);
    *lat = (*radius == 0) ? 0 : atan2(z, sqrt(x * x + y * y));
}

void spherical_to_xyz(double lon, double lat, double radius, double *x, double *y, double *z)
{
    *x = radius * cos(lat) * cos(lon);
    *y = radius * cos(lat) * sin(lon);
    *z = radius * sin(lat);
}

double separation(double lon1, double lat1, double lon2, double lat2)
{
    double s = sin((lat2 - lat1) / 2), t = sin((lon2 - lon1) / 2);
    double h = s * s + cos(lat1) * cos(lat2) * t * t;
    return 2 * asin(sqrt(h < 1 ? h : 1));
}

double horizon_altitude(double ha, double dec, double lat, double *azm)
{
    *azm = mod_range(atan2(-cos(dec) * sin(ha), sin(dec) * cos(lat) - cos(dec) * cos(ha) * sin(lat)), 2 * PI);
    return asin(sin(lat) * sin(dec) + cos(lat) * cos(dec) * cos(ha));
}
