/*
 * Plain stand-in for the app's native sky engine library "skychart" (libskychart.so).
 * It is NOT the engine: it draws nothing, holds no catalogue and talks to no device. It binds
 * the JNI natives of the engine classes that the app's code calls so that it can run (under
 * Robolectric in the tests), and answers each one plainly:
 *   - neutral results: 0, false, "", empty arrays, nothing done for void; null only where the
 *     callers take null as "none" (nothing selected, no device found, file not readable);
 *   - the plain arithmetic a name defines: angle and Julian-date conversions and formatting;
 *   - the little state the Java code reads back: each setter/getter pair keeps its value in a
 *     static variable, the chart pointer and the handles nativeInit and friends hand out.
 *
 * This header holds the shared macros and the helpers of support.c.
 * Built by tools/prepare-android.sh with gcc from all the .c files of this directory, against
 * the JDK's JNI headers, into target/native/libskychart.so (linked with -lm).
 */
#ifndef SKYCHART_STUB_H
#define SKYCHART_STUB_H

#include <jni.h>
#include <stddef.h>

/* Most natives ignore their arguments on purpose. */
#pragma GCC diagnostic ignored "-Wunused-parameter"
/* Only the natives (JNIEXPORT) are exported; the helpers below stay inside the library. */
#pragma GCC visibility push(hidden)

/* ---- Naming ------------------------------------------------------------------------------ */
/* Each file sets JNI_CLASS to the JNI prefix of the class it is binding, for example
 *   #define JNI_CLASS Java_com_norvelin_skysafari_SkyChart_
 * and FN(name) is then that class's symbol for native `name`. Names follow the JNI mangling:
 * '_' in a Java name is "_1"; an overloaded native uses the long form "name__<argument types>"
 * (D double, I int, J long, Z boolean, F float, Ljava_lang_String_2 String, _3 array). */
#define CAT_(a, b) a##b
#define CAT(a, b) CAT_(a, b)
#define FN(name) CAT(JNI_CLASS, name)

/* A static native (second argument: the class). */
#define NATIVE(T, name, ...) JNIEXPORT T JNICALL FN(name)(JNIEnv *env, jclass cls, ##__VA_ARGS__)
/* An instance native (second argument: the object). */
#define METHOD(T, name, ...) JNIEXPORT T JNICALL FN(name)(JNIEnv *env, jobject self, ##__VA_ARGS__)

/* ---- Shapes shared by many natives --------------------------------------------------------- */
#define NOP(name, ...)      NATIVE(void, name, ##__VA_ARGS__) { }
#define ZERO(T, name, ...)  NATIVE(T, name, ##__VA_ARGS__) { return (T)0; }
#define EMPTY(name, ...)    NATIVE(jstring, name, ##__VA_ARGS__) { return jstr(env, ""); }
#define NONE(T, name, ...)  NATIVE(T, name, ##__VA_ARGS__) { return NULL; }

/* A setter/getter pair: the setter stores, the getter reads back (initially `init`). The value
 * lives in <getter>_v, which other natives of the same file may also read or write. */
#define PAIR_INIT(T, init, setter, getter)                                                      \
    static T getter##_v = init;                                                                 \
    NATIVE(void, setter, T value) { getter##_v = value; }                                       \
    NATIVE(T, getter) { return getter##_v; }
#define PAIR(T, setter, getter) PAIR_INIT(T, 0, setter, getter)
/* The same with the setter taking another numeric type (setFoo(int) / float getFoo()). */
#define PAIR_AS(T, ST, setter, getter)                                                          \
    static T getter##_v;                                                                        \
    NATIVE(void, setter, ST value) { getter##_v = (T)value; }                                   \
    NATIVE(T, getter) { return getter##_v; }
/* A boolean kept by an overloaded pair: name(boolean) stores, name() reads. */
#define FLAG(name)                                                                              \
    static jboolean name##_v;                                                                   \
    NATIVE(void, name##__Z, jboolean value) { name##_v = value; }                               \
    NATIVE(jboolean, name##__) { return name##_v; }
/* A String kept by a pair (see str_slot below). */
#define STRING_PAIR(init, setter, getter)                                                       \
    static str_slot getter##_v = { NULL, init };                                                \
    NATIVE(void, setter, jstring value) { slot_set(env, &getter##_v, value); }                  \
    NATIVE(jstring, getter) { return slot_get(env, &getter##_v); }

/* ---- Helpers (support.c) ------------------------------------------------------------------- */
#define PI 3.14159265358979323846
#define JD_J2000 2451545.0

/* Strings. jstr never returns NULL for a non-NULL text; jstrf formats like printf. */
jstring jstr(JNIEnv *env, const char *text);
jstring jstrf(JNIEnv *env, const char *format, ...) __attribute__((format(printf, 2, 3)));
/* Copies a Java string into buf (UTF-8, truncated); "" for null. Returns buf. */
char *cstr(JNIEnv *env, jstring s, char *buf, size_t size);
/* The Java system property name in text ("" when it is not set). */
char *property(JNIEnv *env, const char *name, char *text, size_t size);

/* One lock for the values below that are more than one word (strings, object IDs). */
void stub_lock(void);
void stub_unlock(void);

/* A String value kept across calls (a global reference), guarded by a lock. */
typedef struct { jstring ref; const char *init; } str_slot;
void slot_set(JNIEnv *env, str_slot *slot, jstring value);
jstring slot_get(JNIEnv *env, str_slot *slot);

/* Numbered boolean flags (the Moon outline's features); indexes out of range are ignored. */
#define MAX_FLAGS 64
typedef struct { jboolean on[MAX_FLAGS]; } flag_set;
void flags_put(flag_set *set, jint i, jboolean v);
jboolean flags_get(const flag_set *set, jint i);

/* Fields of Java objects looked up by name at run time. Every one tolerates a null object and a
 * missing class or field (nothing is written, the fallback is read) and leaves no exception. */
void set_double(JNIEnv *env, jobject obj, const char *field, double v);
void set_float(JNIEnv *env, jobject obj, const char *field, float v);
void set_int(JNIEnv *env, jobject obj, const char *field, int v);
void set_long(JNIEnv *env, jobject obj, const char *field, jlong v);
void set_short(JNIEnv *env, jobject obj, const char *field, jshort v);
void set_bool(JNIEnv *env, jobject obj, const char *field, int v);
double get_double(JNIEnv *env, jobject obj, const char *field, double fallback);
jlong get_long(JNIEnv *env, jobject obj, const char *field, jlong fallback);
jchar get_char(JNIEnv *env, jobject obj, const char *field, jchar fallback);
/* Out-parameters: MutableDouble/MutableFloat/MutableInt/MutableBoolean.value, XYZ.x/y/z. */
#define OUT_D(obj, v) set_double(env, obj, "value", v)
#define OUT_F(obj, v) set_float(env, obj, "value", v)
#define OUT_I(obj, v) set_int(env, obj, "value", v)
void set_xyz(JNIEnv *env, jobject xyz, double x, double y, double z);
int get_xyz(JNIEnv *env, jobject xyz, double v[3]);     /* 0 when xyz is null */

/* new_object("com/norvelin/skysafari/DateTime", "()V"): NULL (no exception) on any failure. */
jobject new_object(JNIEnv *env, const char *cls, const char *ctor_sig, ...);
jintArray empty_int_array(JNIEnv *env);

/* Sky objects. The stand-in has no object store: a SkyObject it hands out carries a made-up
 * non-zero handle (its cSkyObjectPtr) that encodes the object's type code and number, so that
 * getType / Planet.getNumber give back what the object was made from (the Sun is planet 0, the
 * Earth 3, the Moon 301). Type codes are those of SkyObject.TYPE_*. */
enum { TYPE_UNKNOWN = 0, TYPE_PLANET = 30, TYPE_MOON = 31, TYPE_SATELLITE = 35 };
jlong obj_handle(int type, jlong number);
int handle_type(jlong handle);
jlong handle_number(jlong handle);
int handle_is_planet(jlong handle);             /* a type Planet wraps: TYPE_PLANET..TYPE_SATELLITE */
/* A SkyObject (or Planet when planet is set) wrapping handle, marked buffered. */
jobject new_sky_object(JNIEnv *env, jlong handle, int planet);

/* SkyObjectID values kept by the stand-in (home, selection). */
typedef struct { int set; jlong file, region, index, catnum; jchar type; char name[128]; } sky_id;
void id_read(JNIEnv *env, jobject id, sky_id *out);     /* a null or null ID gives set = 0 */
jobject id_new(JNIEnv *env, const sky_id *id);           /* the null ID when !id->set */
jlong id_handle(const sky_id *id);

/* Time. Julian dates are UT; time zones are in days east of Greenwich, as the app keeps them. */
double jd_now(void);
void jd_to_calendar(double jd, long *year, int *month, double *day);
double calendar_to_jd(long year, int month, double day);
/* strftime of the calendar moment jd (already shifted to the wanted zone) into a Java string. */
jstring format_jd(JNIEnv *env, const char *format, double jd);
/* Parses "Y-M-D h:m:s" (or Y/M/D, time optional); HUGE_VAL when it does not parse. */
double parse_date_time(const char *text);

/* Angles. */
double mod_range(double x, double range);
/* Formats |value| as degrees (or hours) minutes seconds, "%s%02d<u1> %02d<u2> %0*.*f<u3>". */
void format_sexagesimal(char *buf, size_t size, double value, const char *sign, int width0,
                        const char *u1, const char *u2, const char *u3, int decimals);
void xyz_to_spherical(double x, double y, double z, double *lon, double *lat, double *radius);
void spherical_to_xyz(double lon, double lat, double radius, double *x, double *y, double *z);
double separation(double lon1, double lat1, double lon2, double lat2);
/* Altitude of hour angle ha and declination dec at latitude lat; the azimuth (from north through
 * east) into azm. Radians. */
double horizon_altitude(double ha, double dec, double lat, double *azm);

/* Handles for chart/database objects: distinct and non-zero. */
jlong next_handle(void);

/* database.c: the Julian date of lunar phase k (new Moon at whole k, first quarter at k + 0.25...). */
double moon_phase_jd(double k);
/* skychart.c: 0 for the Sun, 1 for the Moon (planet index 10 or the Moon 301), -1 for others;
 * the Moon's illuminated fraction at the chart's moment. */
int sun_or_moon(jlong handle);
/* The chart's local sidereal time (radians) at its moment and longitude. */
double chart_sidereal_time(void);
double moon_illuminated_fraction(void);

/* telescope.c: sends the open demo telescope to a position (radians); 0. */
int demo_scope_slew(double ra, double dec);

#pragma GCC visibility pop
#endif
