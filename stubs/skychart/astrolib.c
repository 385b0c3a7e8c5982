/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: com.norvelin.skysafari.AstroLib (all static) - the conversions its
 * names define, done with plain arithmetic: Julian dates and calendar dates (time zones in days
 * east), Julian years, spherical and rectangular coordinates, angular separations, degrees to
 * degrees/minutes/seconds. Physical models (Jupiter's Red Spot, daylight-saving rules) are not
 * modelled and give 0 / false.
 */
#include "skychart.h"

#include <math.h>
#include <stdlib.h>

#define JNI_CLASS Java_com_norvelin_skysafari_AstroLib_

NATIVE(jfloat, HUGE_1VAL) { return HUGE_VALF; }
/* Now, moved by the system property skysafari.clock.offsetDays when it is set (a test's chosen day). */
NATIVE(jdouble, AACurrentUTC)
{
    char text[32];
    return jd_now() + atof(property(env, "skysafari.clock.offsetDays", text, sizeof text));
}
NATIVE(jdouble, AAJulianYearToJD, jdouble year) { return JD_J2000 + (year - 2000.0) * 365.25; }
NATIVE(jdouble, AAJDToJulianYear, jdouble jd) { return 2000.0 + (jd - JD_J2000) / 365.25; }
ZERO(jdouble, AAJupiterGRSLongitude, jdouble jd)
ZERO(jboolean, AADaylightSavingsTime, jdouble jd, jdouble zone, jshort DSTIntervals)

/* Angular distance between two points given as (longitude, latitude) in radians. */
NATIVE(jdouble, Separation, jdouble ralhs, jdouble declhs, jdouble rarhs, jdouble decrhs)
{
    return separation(ralhs, declhs, rarhs, decrhs);
}
/* Angle between two XYZ vectors, in radians. */
NATIVE(jdouble, VectorSeparation, jobject loc1, jobject loc2)
{
    double a[3], b[3], c[3];
    if (!get_xyz(env, loc1, a) || !get_xyz(env, loc2, b))
        return 0;
    c[0] = a[1] * b[2] - a[2] * b[1];
    c[1] = a[2] * b[0] - a[0] * b[2];
    c[2] = a[0] * b[1] - a[1] * b[0];
    return atan2(sqrt(c[0] * c[0] + c[1] * c[1] + c[2] * c[2]),
                 a[0] * b[0] + a[1] * b[1] + a[2] * b[2]);
}

/* Rectangular <-> spherical (radians); any out-parameter may be null. */
NATIVE(void, AAXYZToSpherical, jdouble x, jdouble y, jdouble z, jobject lon, jobject lat,
       jobject radius)
{
    double l, b, r;
    xyz_to_spherical(x, y, z, &l, &b, &r);
    OUT_D(lon, l);
    OUT_D(lat, b);
    OUT_D(radius, r);
}
NATIVE(void, AASphericalToXYZ, jdouble lon, jdouble lat, jdouble radius, jobject x, jobject y,
       jobject z)
{
    double vx, vy, vz;
    spherical_to_xyz(lon, lat, radius, &vx, &vy, &vz);
    OUT_D(x, vx);
    OUT_D(y, vy);
    OUT_D(z, vz);
}

/* 12.5825 -> '+', 12, 34, 57.0 (the sign comes back, the parts are of the absolute value). */
NATIVE(jchar, AADecimalToDegMinSec, jdouble value, jobject deg, jobject min, jobject sec)
{
    double a = fabs(value), d = floor(a), m = floor((a - d) * 60);
    OUT_I(deg, (int)d);
    OUT_I(min, (int)m);
    OUT_D(sec, ((a - d) * 60 - m) * 60);
    return value < 0 ? '-' : '+';
}

/* A local calendar date and time in the zone `zone` (days east) -> UT Julian date. */
NATIVE(jdouble, AADateTimeToJD, jlong year, jshort month, jdouble day, jshort hour, jshort min,
       jdouble sec, jdouble zone)
{
    return calendar_to_jd((long)year, month, day + (hour + min / 60.0 + sec / 3600.0) / 24.0) - zone;
}

/* UT Julian date -> DateTime in the zone `zone` (days east). As the callers expect, day carries
 * the fraction of the day as well as hour, minute and second holding the time of day. */
NATIVE(jobject, AAJDToDateTime, jdouble jd, jdouble zone)
{
    long year;
    int month, hour, minute;
    double day, secs;
    jobject dt = new_object(env, "com/norvelin/skysafari/DateTime", "()V");
    jd_to_calendar(jd + zone, &year, &month, &day);
    secs = (day - floor(day)) * 86400.0;
    hour = (int)(secs / 3600);
    minute = (int)((secs - hour * 3600.0) / 60);
    set_long(env, dt, "year", year);
    set_short(env, dt, "month", (jshort)month);
    set_double(env, dt, "day", day);
    set_short(env, dt, "hour", (jshort)hour);
    set_short(env, dt, "minute", (jshort)minute);
    set_double(env, dt, "second", secs - hour * 3600.0 - minute * 60.0);
    return dt;
}
