/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the natives of com.norvelin.skysafari.SkyChart that the app calls
 * (all static).
 *
 * State kept here: the chart pointer (setCSkyChartPtr/getCSkyChartPtr) and the handles
 * nativeInit / nativeCreateSkyDatabase hand out; the chart's clock, place and time zone; the
 * display formats; the setter/getter pairs; the home and selected object IDs. Nothing is drawn
 * and no object is ever found; of all bodies only the Sun and the Moon have a (low-precision)
 * position, rise and set, and the Moon a phase.
 */
#include "skychart.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI_CLASS Java_com_norvelin_skysafari_SkyChart_

/* ---- Life cycle and handles ---------------------------------------------------------------- */

PAIR(jlong, setCSkyChartPtr, getCSkyChartPtr)           /* 0 until the app stores a chart */

NATIVE(jlong, nativeInit, jlong skyChartPtr, jlong skyDataPtr, jstring localSkyDataDir,
       jint appType, jboolean singleThread, jobject context, jboolean gaiaCatalog,
       jboolean pgcCatalog)
{
    /* A chart passed in is re-initialised in place and keeps its pointer. */
    return skyChartPtr ? skyChartPtr : next_handle();
}
NATIVE(jlong, nativeCreateSkyDatabase, jstring localSkyDataDir, jboolean singleThread,
       jobject context, jboolean gaiaCatalog, jboolean pgcCatalog) { return next_handle(); }
NOP(nativeDone)
NOP(nativeResize, jint newX, jint newY)
NOP(readOptionalCatalogs, jboolean loadStars, jboolean loadDeepSky)
NOP(setLocalSkyImagesDir, jstring localSkyImagesDir)
NOP(freeHiddenSkyDataFileRegions__)
NOP(freeHiddenSkyDataFileRegions__I, jint fileIndex)
ZERO(jboolean, readFromSettings, jlong settings, jboolean chartSettings, jboolean skiesSettings)
ZERO(jboolean, writeToSettings, jlong settings, jboolean chartSettings, jboolean skiesSettings)
ZERO(jboolean, readUserLocationsFromSettings, jlong settings)
ZERO(jint, updateSolarSystemData, jint year, jobject status, jstring datafilesFolder)
ZERO(jboolean, importKML, jstring fileName)

/* ---- Clock, place and time zone ------------------------------------------------------------ */

static double julian_date;              /* the chart's moment; the real clock until one is set */
static int julian_date_set;
NATIVE(void, setJulianDate, jdouble jd) { julian_date = jd; julian_date_set = 1; }
static double chart_jd(void) { return julian_date_set ? julian_date : jd_now(); }
NATIVE(jdouble, getJulianDate) { return chart_jd(); }

/* The callers pass longitude first (radians, east positive), then latitude, then metres. */
static double longitude, latitude, elevation;
NATIVE(void, setLocation, jdouble lon, jdouble lat, jdouble elevInMeters)
{
    longitude = lon;
    latitude = lat;
    elevation = elevInMeters;
}
NATIVE(jdouble, getLongitude) { return longitude; }
NATIVE(jdouble, getLatitude) { return latitude; }
NATIVE(jdouble, getElevation) { return elevation; }

PAIR(jdouble, setTimeZone, getTimeZone)                 /* days east of Greenwich */
ZERO(jint, getDaylightTimeRule)
FLAG(doAutoDaylightTime)
ZERO(jboolean, isDaylightTime)                          /* no daylight-saving rules here */
NATIVE(jdouble, getAdjustedTimeZone, jdouble julianDate, jdouble lat, jdouble lon,
       jdouble timeZone) { return timeZone; }

static double zone(void) { return getTimeZone_v; }     /* no daylight time is ever in force */

/* Local mean sidereal time in radians (IAU 1982 GMST plus the east longitude). */
static double sidereal_time(double jd)
{
    double t = (jd - JD_J2000) / 36525.0;
    double gmst = 280.46061837 + 360.98564736629 * (jd - JD_J2000) + t * t * (0.000387933 - t / 38710000.0);
    return mod_range(gmst * PI / 180 + longitude, 2 * PI);
}
double chart_sidereal_time(void) { return sidereal_time(chart_jd()); }
NATIVE(jdouble, getSiderealTime) { return chart_sidereal_time(); }

static double precession_epoch = JD_J2000;
static jboolean do_precession, do_nutation;
NATIVE(void, setPrecession, jdouble fixedEquinox, jboolean doPrecession, jboolean doNutation)
{
    precession_epoch = fixedEquinox;
    do_precession = doPrecession;
    do_nutation = doNutation;
}
NATIVE(jboolean, getDoPrecession) { return do_precession; }
NATIVE(jboolean, getDoNutation) { return do_nutation; }
NATIVE(jdouble, getFixedPrecessionEpoch) { return precession_epoch; }
/* "Use current epoch" (doPrecession) precesses to the chart's moment. */
NATIVE(jdouble, getPrecessionEpoch) { return do_precession ? chart_jd() : precession_epoch; }

static jboolean delta_t_automatic;
NATIVE(void, setDynamicTimeCorrection, jdouble deltaT, jboolean automatic)
{
    delta_t_automatic = automatic;
}
NATIVE(jboolean, isDynamicTimeCorrectionAutomatic) { return delta_t_automatic; }

PAIR(jboolean, setAberration, getAberration)
PAIR(jboolean, setLightTime, getLightTime)
PAIR(jboolean, setRefraction, getRefraction)
PAIR(jboolean, setProperMotion, getProperMotion)
NOP(setAnimationTimeStep, jdouble animationTimeStep)
NOP(setGSunRA, jdouble sunRA)

/* The Sun and the Moon only, low-precision (Astronomical Almanac): the Sun from its mean anomaly and
 * longitude, the Moon from its main periodic terms; within a few arc minutes. Nothing else. */
#define SIND(d) sin((d) * PI / 180)
int sun_or_moon(jlong h)
{
    jlong n = handle_number(h);
    if (handle_type(h) == TYPE_PLANET && (n == 0 || n == 10))
        return n ? 1 : 0;
    return handle_type(h) == TYPE_MOON && n == 301 ? 1 : -1;
}
/* Ecliptic (of date) longitude and latitude, right ascension and declination, in radians. */
static void sun_moon_position(int moon, double jd, double *lon, double *lat, double *ra, double *dec)
{
    double t = (jd - JD_J2000) / 36525, g = 357.528 + 35999.050 * t, eps = (23.439 - 0.013 * t) * PI / 180;
    if (moon) {
        *lon = 218.32 + 481267.881 * t + 6.29 * SIND(135.0 + 477198.87 * t) - 1.27 * SIND(259.3 - 413335.36 * t)
               + 0.66 * SIND(235.7 + 890534.22 * t) + 0.21 * SIND(269.9 + 954397.74 * t)
               - 0.19 * SIND(357.5 + 35999.05 * t) - 0.11 * SIND(186.5 + 966404.03 * t);
        *lat = 5.13 * SIND(93.3 + 483202.02 * t) + 0.28 * SIND(228.2 + 960400.89 * t)
               - 0.28 * SIND(318.3 + 6003.15 * t) - 0.17 * SIND(217.6 - 407332.21 * t);
    } else {
        *lon = 280.460 + 36000.772 * t + 1.915 * SIND(g) + 0.020 * SIND(2 * g);
        *lat = 0;
    }
    *lon = mod_range(*lon * PI / 180, 2 * PI);
    *lat *= PI / 180;
    *ra = mod_range(atan2(sin(*lon) * cos(eps) - tan(*lat) * sin(eps), cos(*lon)), 2 * PI);
    *dec = asin(sin(*lat) * cos(eps) + cos(*lat) * sin(eps) * sin(*lon));
}
/* Altitude (radians) at the chart's place; the azimuth (from north through east) into azm. */
static double sun_moon_altitude(int moon, double jd, double *azm)
{
    double lon, lat, ra, dec;
    sun_moon_position(moon, jd, &lon, &lat, &ra, &dec);
    return horizon_altitude(sidereal_time(jd) - ra, dec, latitude, azm);
}
/* The Moon's phase at jd as a fraction of the lunation (0 new, 0.25 first quarter, ...), even
 * between the phases the events finder finds (database.c); *age: days since that new Moon. */
static double moon_phase(double jd, double *age)
{
    double k = floor((jd - 2451550.09766) / 29.530588861 * 4) / 4;
    while (moon_phase_jd(k) > jd)
        k -= 0.25;
    while (moon_phase_jd(k + 0.25) <= jd)
        k += 0.25;
    *age = jd - moon_phase_jd(floor(k));
    return k - floor(k) + 0.25 * (jd - moon_phase_jd(k)) / (moon_phase_jd(k + 0.25) - moon_phase_jd(k));
}
double moon_illuminated_fraction(void)
{
    double age;
    return (1 - cos(2 * PI * moon_phase(chart_jd(), &age))) / 2;
}

ZERO(jdouble, getSunAltitude)
ZERO(jdouble, computeSunDawnDusk, jobject dawn, jobject dusk, jobject transit, jdouble horizonRef)
ZERO(jboolean, isTheMoonBright)
NATIVE(jdouble, getMoonAgeOnJD, jdouble julianDate)
{
    double age;
    moon_phase(julianDate, &age);
    return age;
}
ZERO(jdouble, sunEclipsedByMoonFraction, jdouble utc)
ZERO(jdouble, getObjectAltitude, jlong objectPtr)
/* The Sun's or the Moon's rise (-1) or set (1) on the chart's local day: where its altitude crosses
 * the one given (radians; 0: the standard -0.833 degrees for the Sun, +0.125 for the Moon), found
 * in 10-minute steps and halved to a second. Infinite when there is none that day or for a body
 * whose position is not known here. */
NATIVE(jdouble, computeObjectRiseSetTime, jlong objectPtr, jshort riseOrSet, jdouble utcDate)
{
    int moon = sun_or_moon(objectPtr);
    double h0 = utcDate ? utcDate : (moon ? 0.125 : -0.833) * PI / 180, step = 1.0 / 144, azm, t;
    double day = floor(chart_jd() + zone() - 0.5) + 0.5 - zone();
    for (t = day; moon >= 0 && t < day + 1 - step / 2; t += step) {
        double lo = t, hi = t + step;
        if ((sun_moon_altitude(moon, lo, &azm) < h0) != (riseOrSet < 0) ||
            (sun_moon_altitude(moon, hi, &azm) < h0) != (riseOrSet > 0))
            continue;
        while (hi - lo > 1.0 / 86400) {
            double mid = (lo + hi) / 2;
            if ((sun_moon_altitude(moon, mid, &azm) < h0) == (riseOrSet < 0))
                lo = mid;
            else
                hi = mid;
        }
        return (lo + hi) / 2;
    }
    return HUGE_VAL;
}
ZERO(jboolean, calculateBestVisibilityForSkyObject, jobject skyObjectID, jdouble startJD,
     jdouble endJD, jdouble minAltitude, jobject bestJD, jobject bestAltitude, jobject duration)
ZERO(jboolean, skyObjectIsVisibleTonight, jobject skyObjectID, jdouble julianDate)
NOP(computePlanetEphemeris, jlong planetPtr)
NOP(computeObjectEphemeris, jlong skyObjectPtr)
ZERO(jboolean, computePlanetPointFromDirection, jobject directionXYZ, jlong planetPtr,
     jobject outPointXYZ)
NOP(getOffsetFromHomePlanet, jlong objectPtr, jobject entry, jobject exit)
PAIR(jfloat, setJupiterGRSLongitudeOverride, getJupiterGRSLongitudeOverride)

/* ---- Formats and formatting ---------------------------------------------------------------- */

PAIR(jint, setMoonOutlineTypes, getMoonOutlineTypes)
/* Angle formats, as the Formats settings code them: the low two bits are the style (3 with
 * seconds, 2 without seconds, 0 decimal); bit 4 puts '+' before a positive value (altitude, Dec
 * and the other latitudes); bit 8 writes the hemisphere letter after it in place of a sign
 * (latitude, longitude). Each starts as the app's "with seconds". */
PAIR_INIT(jint, 3, setRAFormat, getRAFormat)
static jint dec_format = 7;
NATIVE(void, setDecFormat, jint decFormat) { dec_format = decFormat; }
PAIR_INIT(jint, 11, setLatitudeFormat, getLatitudeFormat)
PAIR_INIT(jint, 11, setLongitudeFormat, getLongitudeFormat)
PAIR_INIT(jint, 7, setAltitudeFormat, getAltitudeFormat)
PAIR_INIT(jint, 3, setAzimuthFormat, getAzimuthFormat)
PAIR_INIT(jint, 3, setEclipticLongitudeFormat, getEclipticLongitudeFormat)
static jint ecliptic_latitude_format = 7;
NATIVE(void, setEclipticLatitudeFormat, jint latFormat) { ecliptic_latitude_format = latFormat; }
PAIR_INIT(jint, 3, setGalacticLongitudeFormat, getGalacticLongitudeFormat)
static jint galactic_latitude_format = 7;
NATIVE(void, setGalacticLatitudeFormat, jint latitudeFormat)
{
    galactic_latitude_format = latitudeFormat;
}
PAIR_INIT(jint, 2, setCoordinates, getCoordinates)  /* horizon, one the app offers */
/* strftime formats, as the callers use them ("%H:%M", "%I:%M %p", ...). */
STRING_PAIR("%H:%M:%S", setLocalTimeFormat, getLocalTimeFormat)
STRING_PAIR("%Y-%m-%d", setLocalDateFormat, getLocalDateFormat)

#define DEG "\xC2\xB0"                                   /* the degree sign, UTF-8 */
#define RAD_TO_DEG(r) ((r) * 180.0 / PI)

/* An angle in degrees (in hours when hours is set: RA) as format asks (see above), the first
 * field at least width0 digits: with seconds +12° 34' 56" (05h 16m 41.0s), without seconds
 * +12° 35' (05h 16.7m), decimal +12.5822° (5.2781h); with the hemisphere letter pos or neg
 * (bit 8): 40° 26' 46" N */
static jstring format_angle(JNIEnv *env, double value, int format, int width0, int hours,
                            const char *pos, const char *neg)
{
    static const char *deg[3] = { DEG, "'", "\"" }, *hms[3] = { "h", "m", "s" };
    const char **u = hours ? hms : deg, *sign = value < 0 ? "-" : format & 4 ? "+" : "";
    int decimals = hours ? 1 : 0;                        /* of the last field */
    char buf[64], out[80];
    if (!isfinite(value))
        return jstr(env, "");
    if (format & 8)
        sign = "";
    if ((format & 3) == 3) {
        format_sexagesimal(buf, sizeof buf, value, sign, width0, u[0], u[1], u[2], decimals);
    } else if (format & 2) {
        double scale = pow(10, decimals), minutes = round(fabs(value) * 60 * scale) / scale;
        long d = (long)(minutes / 60);
        snprintf(buf, sizeof buf, "%s%0*ld%s %0*.*f%s", sign, width0, d, u[0],
                 decimals ? decimals + 3 : 2, decimals, minutes - d * 60.0, u[1]);
    } else {
        snprintf(buf, sizeof buf, "%s%.4f%s", sign, fabs(value), u[0]);
    }
    snprintf(out, sizeof out, "%s %s", buf, value < 0 ? neg : pos);
    return jstr(env, format & 8 ? out : buf);
}
/* An angle in radians as a latitude (-90..90°), and on the circle (0..360°). */
static jstring latitude_angle(JNIEnv *env, double radians, int format)
{
    return format_angle(env, RAD_TO_DEG(radians), format, 2, 0, "N", "S");
}
static jstring circle_angle(JNIEnv *env, double radians, int format)
{
    return format_angle(env, mod_range(RAD_TO_DEG(radians), 360), format, 3, 0, "", "");
}

NATIVE(jstring, formatRightAscension, jdouble raRadians)
{
    return format_angle(env, mod_range(raRadians * 12 / PI, 24), getRAFormat_v, 2, 1, "", "");
}
NATIVE(jstring, formatDeclination, jdouble decRadians)
{
    return latitude_angle(env, decRadians, dec_format);
}
NATIVE(jstring, formatAltitude, jdouble altRadians)
{
    return latitude_angle(env, altRadians, getAltitudeFormat_v);
}
NATIVE(jstring, formatAzimuth, jdouble azmRadians)
{
    return circle_angle(env, azmRadians, getAzimuthFormat_v);
}
NATIVE(jstring, formatEclipticLatitude, jdouble lat)
{
    return latitude_angle(env, lat, ecliptic_latitude_format);
}
NATIVE(jstring, formatEclipticLongitude, jdouble lon)
{
    return circle_angle(env, lon, getEclipticLongitudeFormat_v);
}
NATIVE(jstring, formatGalacticLatitude, jdouble lat)
{
    return latitude_angle(env, lat, galactic_latitude_format);
}
NATIVE(jstring, formatGalacticLongitude, jdouble lon)
{
    return circle_angle(env, lon, getGalacticLongitudeFormat_v);
}
/* The int is the format (see above). */
NATIVE(jstring, formatLatitude__DI, jdouble radians, jint decPlaces)
{
    return latitude_angle(env, radians, decPlaces);
}
NATIVE(jstring, formatLongitude__DI, jdouble radians, jint decPlaces)
{
    return format_angle(env, RAD_TO_DEG(radians), decPlaces, 2, 0, "E", "W");
}
NATIVE(jstring, azimuthToCardinalDirection, jdouble azmInRadians, jboolean abbreviated)
{
    static const char *abbrev[16] = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                                      "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };
    static const char *full[16] = {
        "North", "North-northeast", "Northeast", "East-northeast", "East", "East-southeast",
        "Southeast", "South-southeast", "South", "South-southwest", "Southwest",
        "West-southwest", "West", "West-northwest", "Northwest", "North-northwest" };
    int i = (int)(mod_range(RAD_TO_DEG(azmInRadians) + 11.25, 360) / 22.5) & 15;
    return jstr(env, abbreviated ? abbrev[i] : full[i]);
}

/* "12 34 56.7", "-12:34:56", "12.5", "40 deg 26' 46\"", "05h 16.7m", "33 55' S" -> decimal;
 * units are the text's (degrees or hours); a '-', or the letter S or W, makes it negative. */
NATIVE(jdouble, parseAngle, jstring angle)
{
    char buf[128], *p;
    double part[3] = { 0, 0, 0 }, sign = 1;
    int n = 0;
    cstr(env, angle, buf, sizeof buf);
    for (p = buf; *p; p++) {
        if (*p == '-' || *p == 'S' || *p == 'W')
            sign = -1;
        if ((*p >= '0' && *p <= '9') || *p == '.') {
            char *end;
            double v = strtod(p, &end);
            if (n < 3)
                part[n++] = v;
            p = end - 1;
        }
    }
    return sign * (part[0] + part[1] / 60 + part[2] / 3600);
}

/* Date and time in the chart's zone (local) or in UT (universal); jd is UT. */
static jstring format_with(JNIEnv *env, jstring format, double jd, int local)
{
    char fmt[128];
    return format_jd(env, cstr(env, format, fmt, sizeof fmt), local ? jd + zone() : jd);
}
static jstring format_date_time(JNIEnv *env, double jd, int local)
{
    char date[128], clock[128], both[260];
    cstr(env, slot_get(env, &getLocalDateFormat_v), date, sizeof date);
    cstr(env, slot_get(env, &getLocalTimeFormat_v), clock, sizeof clock);
    snprintf(both, sizeof both, "%s %s", date, clock);
    return format_jd(env, both, local ? jd + zone() : jd);
}
NATIVE(jstring, formatLocalDateTime__D, jdouble JD) { return format_date_time(env, JD, 1); }
NATIVE(jstring, formatUniversalDateTime__) { return format_date_time(env, chart_jd(), 0); }
/* The String is a strftime format (the callers pass the local date/time formats); the double,
 * where there is one, is the Julian date to format. */
NATIVE(jstring, formatLocalDateTime__Ljava_lang_String_2, jstring format)
{
    return format_with(env, format, chart_jd(), 1);
}
NATIVE(jstring, formatLocalDateTime__Ljava_lang_String_2D, jstring format, jdouble jd)
{
    return format_with(env, format, jd, 1);
}
NATIVE(jstring, formatUniversalDateTime__Ljava_lang_String_2D, jstring format, jdouble jd)
{
    return format_with(env, format, jd, 0);
}
/* "Y-M-D h:m:s" in the chart's zone -> UT Julian date; infinity when it does not parse. */
NATIVE(jdouble, parseLocalDateTime, jstring localDateTime)
{
    char buf[128];
    return parse_date_time(cstr(env, localDateTime, buf, sizeof buf)) - zone();
}

/* ---- Coordinates --------------------------------------------------------------------------- */

/* Only the identity (same system on both sides) is known here; otherwise nothing is written. */
NATIVE(void, convertCoordinates, jint fromCoords, jint toCoords, jdouble fromH, jdouble fromV,
       jobject toH, jobject toV)
{
    if (fromCoords == toCoords) {
        OUT_D(toH, fromH);
        OUT_D(toV, fromV);
    }
}
NATIVE(void, convertCoordinatesXYZ, jint fromCoords, jint toCoords, jobject from, jobject to)
{
    double v[3];
    if (fromCoords == toCoords && get_xyz(env, from, v))
        set_xyz(env, to, v[0], v[1], v[2]);
}
NOP(fundamental2Horizon, jdouble x, jdouble y, jdouble z, jobject azm, jobject alt, jobject radius)
NOP(fundamental2Galactic, jdouble x, jdouble y, jdouble z, jobject lon, jobject lat, jobject radius)
NOP(fundamental2Equatorial__DDLcom_norvelin_skysafari_MutableDouble_2Lcom_norvelin_skysafari_MutableDouble_2,
    jdouble h, jdouble v, jobject ra, jobject dec)
ZERO(jboolean, fundamentalToChart, jobject xyz, jobject chartH, jobject chartV)
NOP(chartHVToFundamentalXYZ, jdouble h, jdouble v, jobject outXYZ)
ZERO(jboolean, chartHVToLonLat, jdouble h, jdouble v, jobject outLonLat)
NOP(findCameraGyroMatrix, jlong skyChartPtr, jfloat inputUtcSeconds, jfloat precisionNorthAngle,
    jdoubleArray xAxis, jdoubleArray yAxis, jdoubleArray zAxis, jobject outYaw, jobject outPitch)

/* ---- The chart's view ---------------------------------------------------------------------- */

/* The chart centre: setChartCenter(lon, lat) and setCenterLongitude/Latitude set the same. */
PAIR(jdouble, setCenterLongitude, getCenterLongitude)
PAIR(jdouble, setCenterLatitude, getCenterLatitude)
NATIVE(void, setChartCenter__DD, jdouble lon, jdouble lat)
{
    getCenterLongitude_v = lon;
    getCenterLatitude_v = lat;
}
NATIVE(void, getChartCenter__Lcom_norvelin_skysafari_MutableDouble_2Lcom_norvelin_skysafari_MutableDouble_2,
       jobject lon, jobject lat)
{
    OUT_D(lon, getCenterLongitude_v);
    OUT_D(lat, getCenterLatitude_v);
}
NATIVE(void, setChartCenter__Lcom_norvelin_skysafari_XYZ_2, jobject xyz)
{
    double v[3], r;
    if (get_xyz(env, xyz, v))
        xyz_to_spherical(v[0], v[1], v[2], &getCenterLongitude_v, &getCenterLatitude_v, &r);
}
NATIVE(void, getChartCenter__Lcom_norvelin_skysafari_XYZ_2, jobject xyz)
{
    double x, y, z;
    spherical_to_xyz(getCenterLongitude_v, getCenterLatitude_v, 1, &x, &y, &z);
    set_xyz(env, xyz, x, y, z);
}
/* A centre in another coordinate system would need the engine's transforms. */
NOP(setChartCenter__IDD, jint newCoordSys, jdouble chartH, jdouble chartV)

PAIR(jdouble, setFieldAngle, getFieldAngle)
NATIVE(void, setFieldAngleRespectingUseableInsets, jdouble angle) { getFieldAngle_v = angle; }
PAIR(jdouble, setRotationAngle, getRotationAngle)
NOP(setScale, jfloat scale)
PAIR(jint, setProjection, getProjection)
PAIR(jboolean, setVerticalFlip, getVerticalFlip)
PAIR(jboolean, setHorizontalFlip, getHorizontalFlip)
ZERO(jdouble, getWidthAngle)
ZERO(jdouble, getHeightAngle)
/* The radius in AU of the Sun, the Moon and the Earth (planet 3); 0 for others. */
NATIVE(jdouble, getMagnifiedRadiusAU, jlong objectPtr)
{
    if (handle_type(objectPtr) == TYPE_PLANET && handle_number(objectPtr) == 3)
        return 6378.14 / 149597870.7;
    return sun_or_moon(objectPtr) < 0 ? 0 : (sun_or_moon(objectPtr) ? 1737.4 : 696000.0) / 149597870.7;
}
ZERO(jdouble, radiansToPixels, jdouble radians)
ZERO(jfloat, getMagnitudeLimit, jfloat magLimit, jdouble fieldAngle, jfloat scale)
NOP(setGraphRect, jfloat left, jfloat top, jfloat right, jfloat bottom)
NOP(setChartBounds, jfloat left, jfloat top, jfloat centerH, jfloat centerV, jfloat hVertex,
    jfloat vVertex, jfloat insetH, jfloat insetV)
ZERO(jboolean, inGraphRect, jfloat h, jfloat v)
NOP(dragSkyGraph, jfloat deltaH, jfloat deltaV)
NOP(zoomSkyGraph, jfloat zoomFactor)
NOP(setDrawGraph, jboolean drawGraphFlag)
NOP(setGraphObjectID, jint index, jobject skyObjectID)
NOP(updateObjectPaths, jboolean flag)
NOP(setNeedsComputation, jboolean flag)
PAIR(jboolean, setSkyBoxAutoZoom, getSkyBoxAutoZoom)

/* Rendering: nothing is drawn. */
NOP(drawSkyChart)
ZERO(jint, initShaders)
NOP(setReloadTextures, jboolean f)
NOP(setDrawFast, jboolean drawFast)
NOP(setGridColor, jfloat red, jfloat green, jfloat blue)
NOP(setHilitedObjectColor, jfloat red, jfloat green, jfloat blue)
ZERO(jfloat, getSelectionMarkerH)
ZERO(jfloat, getSelectionMarkerV)
NOP(getCachedLabelRect, jobject outLeft, jobject outTop, jobject outRight, jobject outBottom)
NOP(processARCameraFrame, jobject yPlane, jobject uPlane, jobject vPlane, jint yRowStride,
    jint uvRowStride, jint uvPixelStride, jint width, jint height, jobject output, jint rotation)
NOP(setTelescopeCameraImage_1native, jdouble imagePositionAngle, jdouble imageRA, jdouble imageDec,
    jdouble imageScale, jint image_width, jint image_height, jint image_texture_ref)
NOP(clearTelescopeCameraImageOnGLThread)

/* ---- Display options: setter/getter pairs -------------------------------------------------- */

static flag_set moon_outline;
NATIVE(void, setMoonOutlineEnabled, jint feature, jboolean enabled)
{
    flags_put(&moon_outline, feature, enabled);
}
NATIVE(jboolean, getMoonOutlineEnabled, jint feature) { return flags_get(&moon_outline, feature); }

NOP(setColorTheme, jint theme)
PAIR(jfloat, setStarLabelDensity, getStarLabelDensity)
PAIR(jfloat, setDeepSkyNameDensity, getDeepSkyNameDensity)
NOP(setStarNameSize, jint starNameSize)
NOP(setDeepSkyNameSize, jint deepSkyNameSize)
NOP(setPlanetNameSize, jint planetNameSize)
NOP(setGridLabelSize, jint gridLabelSize)
NOP(setReferenceLabelSize, jint referenceLabelSize)
PAIR(jfloat, setSolarSystemMagnitudeLimit, getSolarSystemMagnitudeLimit)
PAIR(jfloat, setLunarFeatureDensity, getLunarFeatureDensity)
PAIR(jfloat, setDeepSkyIntensity, getDeepSkyIntensity)
PAIR(jfloat, setDeepSkyMagnitudeLimit, getDeepSkyMagnitudeLimit)
PAIR(jfloat, setDeepSkyMagnitudeLimitMaximum, getDeepSkyMagnitudeLimitMaximum)
PAIR(jfloat, setStarMagnitudeLimit, getStarMagnitudeLimit)
PAIR(jfloat, setStarMagnitudeLimitMaximum, getStarMagnitudeLimitMaximum)
PAIR(jfloat, setStarColorIntensity, getStarColorIntensity)
PAIR(jfloat, setStarSymbolScale, getStarSymbolScale)
PAIR(jfloat, setMilkyWayIntensity, getMilkyWayIntensity)
PAIR(jint, setMilkyWayStyle, getMilkyWayStyle)
PAIR(jboolean, setMilkyWayFadesInSmallFields, getMilkyWayFadesInSmallFields)
PAIR(jfloat, setConstellationIntensity, getConstellationIntensity)
PAIR(jfloat, setPlanetShading, getPlanetShading)
PAIR(jfloat, setMoonMagnification, getMoonMagnification)
PAIR(jboolean, setMoonFeatureAdaptiveEnabled, getMoonFeatureAdaptiveEnabled)
PAIR(jfloat, setPlanetMagnification, getPlanetMagnification)
PAIR(jfloat, setCameraOpacity, getCameraOpacity)
PAIR(jboolean, setUsePlanetShader, getUsePlanetShader)
PAIR(jboolean, setSelectConstellations, getSelectConstellations)
PAIR(jboolean, setShowZodiacConstellationsOnly, getShowZodiacConstellationsOnly)

NOP(setDrawTelrad, jboolean telrad)
PAIR(jboolean, setDrawStars, getDrawStars)
PAIR(jboolean, setDrawStarProperNames, getDrawStarProperNames)
PAIR(jboolean, setDrawDoubleStarLabels, getDrawDoubleStarLabels)
PAIR(jboolean, setDrawStarLabels, getDrawStarLabels)
PAIR(jboolean, setDrawStarGreekSymbols, getDrawStarGreekSymbols)
PAIR(jboolean, setDrawCelestialEquator, getDrawCelestialEquator)
PAIR(jboolean, setDrawCelestialPoles, getDrawCelestialPoles)
PAIR(jboolean, setDrawCelestialEquatorTicks, getDrawCelestialEquatorTicks)
PAIR(jboolean, setDrawEquatorialGrid, getDrawEquatorialGrid)
PAIR(jboolean, setDrawSolsticeMarkers, getDrawSolsticeMarkers)
PAIR(jboolean, setDrawEquinoxMarkers, getDrawEquinoxMarkers)
PAIR(jboolean, setDrawGlobularClusters, getDrawGlobularClusters)
NOP(setDrawEllipticalGalaxies, jboolean drawEllipticalGalaxies)
NOP(setDrawIrregularGalaxies, jboolean drawIrregularGalaxies)
PAIR(jboolean, setDrawOpenClusters, getDrawOpenClusters)
PAIR(jboolean, setDrawPlanetaryNebulae, getDrawPlanetaryNebulae)
PAIR(jboolean, setDrawBrightNebulae, getDrawBrightNebulae)
PAIR(jboolean, setDrawDarkNebulae, getDrawDarkNebulae)
PAIR(jboolean, setDrawSpiralGalaxies, getDrawSpiralGalaxies)
PAIR(jboolean, setDrawDeepSkyLabels, getDrawDeepSkyLabels)
PAIR(jboolean, setDrawDeepSkyObjects, getDrawDeepSkyObjects)
PAIR(jboolean, setDrawDeepSkyObjectsInWideFields, getDrawDeepSkyObjectsInWideFields)
PAIR(jboolean, setDrawDeepSkyProperNames, getDrawDeepSkyProperNames)
PAIR(jboolean, setDrawDeepSkyImages, getDrawDeepSkyImages)
PAIR(jboolean, setDrawMessierDeepSkyObjectsOnly, getDrawMessierDeepSkyObjectsOnly)
PAIR(jboolean, setDrawAsteroids, getDrawAsteroids)
PAIR(jboolean, setDrawComets, getDrawComets)
PAIR(jboolean, setDrawMinorBodyLabels, getDrawMinorBodyLabels)
PAIR(jboolean, setDrawPlanets, getDrawPlanets)
PAIR(jboolean, setDrawMinorMoons, getDrawMinorMoons)
PAIR(jboolean, setDrawPlanetLabels, getDrawPlanetLabels)
PAIR(jboolean, setDrawMoonOrbits, getDrawMoonOrbits)
PAIR(jboolean, setDrawPlanetOrbits, getDrawPlanetOrbits)
PAIR(jboolean, setDrawPlanetGrids, getDrawPlanetGrids)
PAIR(jboolean, setDrawPlanetTextures, getDrawPlanetTextures)
PAIR(jboolean, setDrawPlanetFeatures, getDrawPlanetFeatures)
PAIR(jboolean, setDrawPlanetAxes, getDrawPlanetAxes)
PAIR(jboolean, setDrawPlanetSphere3D, getDrawPlanetSphere3D)
PAIR(jboolean, setDrawPlanetOverlays, getDrawPlanetOverlays)
PAIR(jboolean, setDrawPlanetAtmospheres, getDrawPlanetAtmospheres)
NOP(setDrawNakedEyeObjectsOnly, jboolean drawNakedEyeObjectsOnly)
PAIR(jboolean, setDrawConstellations, getDrawConstellations)
PAIR(jboolean, setDrawConstellationLabels, getDrawConstellationLabels)
PAIR(jboolean, setDrawConstellationAbbreviations, getDrawConstellationAbbreviations)
PAIR(jboolean, setDrawConstellationImages, getDrawConstellationImages)
PAIR(jboolean, setDrawConstellationModernLines, getDrawConstellationModernLines)
PAIR(jboolean, setDrawConstellationTraditionalLines, getDrawConstellationTraditionalLines)
PAIR(jboolean, setDrawConstellationBoundaries, getDrawConstellationBoundaries)
PAIR(jboolean, setDrawAsterismLines, getDrawAsterismLines)
PAIR(jboolean, setDrawAsterismLabels, getDrawAsterismLabels)
PAIR(jboolean, setDrawHorizon, getDrawHorizon)
NOP(setDrawHorizonLine, jboolean drawHorizonLine)
PAIR(jboolean, setDrawHorizonGrid, getDrawHorizonGrid)
PAIR(jboolean, setDrawZenithNadir, getDrawZenithNadir)
PAIR(jboolean, setDrawGrids, getDrawGrids)
PAIR(jboolean, setDrawEclipticGrid, getDrawEclipticGrid)
PAIR(jboolean, setDrawEclipticLine, getDrawEclipticLine)
PAIR(jboolean, setDrawEclipticPoles, getDrawEclipticPoles)
PAIR(jboolean, setDrawEclipticTicks, getDrawEclipticTicks)
PAIR(jboolean, setDrawGalacticGrid, getDrawGalacticGrid)
PAIR(jboolean, setDrawGalacticPoles, getDrawGalacticPoles)
PAIR(jboolean, setDrawGalacticEquator, getDrawGalacticEquator)
PAIR(jboolean, setDrawMeridianLine, getDrawMeridianLine)
PAIR(jboolean, setDrawMeridianTicks, getDrawMeridianTicks)
PAIR(jboolean, setDrawMilkyWay, getDrawMilkyWay)
PAIR(jboolean, setDrawSelectedObjectPath, getDrawSelectedObjectPath)
PAIR(jboolean, setDrawSelectedObjectOrbit, getDrawSelectedObjectOrbit)
PAIR(jboolean, setDrawUserImages, getDrawUserImages)
PAIR(jboolean, setDrawDaylight, getDrawDaylight)
PAIR(jboolean, setDrawEarthMoonShadowCircles, getDrawEarthMoonShadowCircles)
NOP(setDrawTelescopeWhenDisconnected, jboolean drawTelescopeWhenDisconnected)
NOP(setDrawHilitedObjectLabels, jboolean drawHilitedObjectLabels)
NOP(setDrawHilitedObjectCircles, jboolean drawHilitedObjectCircles)

PAIR(jint, setHorizonStyle, getHorizonStyle)
PAIR(jboolean, setHorizonGlow, getHorizonGlow)
PAIR(jboolean, setHorizonCardinalPoints, getHorizonCardinalPoints)
PAIR_AS(jdouble, jfloat, setHorizonAltitude, getHorizonAltitude)
STRING_PAIR("", setHorizonTexture, getHorizonTexture)
ZERO(jboolean, isValidHorizonTexture, jstring horizonTextureName)

PAIR(jboolean, setDrawSatellites, getDrawSatellites)

/* The HR diagram. */
PAIR(jboolean, setHRDiagramVisible, getHRDiagramVisible)
NATIVE(jboolean, isHRDiagramVisible) { return getHRDiagramVisible_v; }
PAIR(jint, setHRDiagramLuminosityClass, getHRDiagramLuminosityClass)
PAIR(jboolean, setHRDiagramRegionLabels, getHRDiagramRegionLabels)
PAIR(jboolean, setHRDiagramGridlines, getHRDiagramGridlines)
NOP(setHRDiagramStarScale, jfloat hrDiagramStarScale)
ZERO(jboolean, isPointInHRDiagram, jfloat xInGraph, jfloat yInGraph)
static jint hr_properties[2];
NATIVE(void, setHRDiagramProperties, jint xProperty, jint yProperty)
{
    hr_properties[0] = xProperty;
    hr_properties[1] = yProperty;
}
NATIVE(void, getHRDiagramProperties, jobject xProperty, jobject yProperty)
{
    OUT_I(xProperty, hr_properties[0]);
    OUT_I(yProperty, hr_properties[1]);
}
static jfloat hr_rect[2][4];                            /* by the boolean flag */
NATIVE(void, setHRDiagramRect, jboolean flag, jfloat left, jfloat top, jfloat right, jfloat bottom)
{
    jfloat *r = hr_rect[flag ? 1 : 0];
    r[0] = left, r[1] = top, r[2] = right, r[3] = bottom;
}
NATIVE(void, getHRDiagramRect, jboolean flag, jobject left, jobject top, jobject right,
       jobject bottom)
{
    const jfloat *r = hr_rect[flag ? 1 : 0];
    OUT_F(left, r[0]);
    OUT_F(top, r[1]);
    OUT_F(right, r[2]);
    OUT_F(bottom, r[3]);
}

/* ---- Home, selected and highlighted objects ------------------------------------------------ */

/* The IDs the app set (null ID until then). With no home set, home is the Earth (planet 3). */
static sky_id home, selected;

static sky_id copy_of(const sky_id *id)
{
    sky_id v;
    stub_lock();
    v = *id;
    stub_unlock();
    return v;
}
static void store(JNIEnv *env, sky_id *to, jobject id)
{
    sky_id v;
    id_read(env, id, &v);
    stub_lock();
    *to = v;
    stub_unlock();
}

NATIVE(void, setHomeObjectID, jobject id) { store(env, &home, id); }
NATIVE(jobject, getHomeObjectID)
{
    sky_id v = copy_of(&home);
    return id_new(env, &v);
}
NATIVE(jobject, getHomeObject)
{
    sky_id v = copy_of(&home);
    return new_sky_object(env, v.set ? id_handle(&v) : obj_handle(TYPE_PLANET, 3), 0);
}
/* A home object set (the Earth's included) is orbit mode; none is the Earth's surface. */
NATIVE(jboolean, inOrbitMode) { return copy_of(&home).set ? JNI_TRUE : JNI_FALSE; }
NATIVE(jboolean, homeIsEarthsSurface) { return copy_of(&home).set ? JNI_FALSE : JNI_TRUE; }
ZERO(jboolean, canBeHomeObjectID, jobject objID)
NATIVE(void, newHomeObjectID, jobject id) { store(env, &home, id); }
PAIR(jboolean, setHomeObjectLocked, getHomeObjectLocked)
PAIR(jdouble, setHomeOffsetDistance, getHomeOffsetDistance)
PAIR(jdouble, setHomeOffsetLatitude, getHomeOffsetLatitude)
PAIR(jdouble, setHomeOffsetLongitude, getHomeOffsetLongitude)
NATIVE(void, setHomeOffset, jdouble lon, jdouble lat, jdouble distance)
{
    getHomeOffsetLongitude_v = lon;
    getHomeOffsetLatitude_v = lat;
    getHomeOffsetDistance_v = distance;
}

/* setSelectedObject stores the ID; getSelectedObject is null while nothing is selected. */
NATIVE(void, setSelectedObject, jobject id) { store(env, &selected, id); }
NATIVE(jobject, getSelectedObjectID)
{
    sky_id v = copy_of(&selected);
    return id_new(env, &v);
}
NATIVE(jobject, getSelectedObject)
{
    sky_id v = copy_of(&selected);
    return v.set ? new_sky_object(env, id_handle(&v), 0) : NULL;
}
PAIR(jboolean, setSelectedObjectLocked, getSelectedObjectLocked)
NOP(centerObject, jobject objectID)
ZERO(jboolean, selectObjectNearPoint, jfloat x, jfloat y)
ZERO(jboolean, pointInSelectedObject, jfloat x, jfloat y)
ZERO(jint, findObjectsNearPoint, jfloat x, jfloat y, jobjectArray outData, jint offset)
FLAG(showSelectedObjectLeader)
FLAG(measureFromSelectedObject)
static double measurement_target[2];
NATIVE(void, setMeasurementTarget, jdouble ra, jdouble dec)
{
    measurement_target[0] = ra;
    measurement_target[1] = dec;
}
NATIVE(void, getMeasurementTarget, jobject ra, jobject dec)
{
    OUT_D(ra, measurement_target[0]);
    OUT_D(dec, measurement_target[1]);
}

NOP(setHilitedObjects, jobjectArray hilitedObjectIDs, jint numItems)

/* ---- Object information and searches: no catalogue, nothing found ------------------------ */

/* No description: false, with "" in the out array, which the callers read either way. */
static jboolean no_description(JNIEnv *env, jobjectArray skyObjectDescription)
{
    if (skyObjectDescription && (*env)->GetArrayLength(env, skyObjectDescription) > 0)
        (*env)->SetObjectArrayElement(env, skyObjectDescription, 0, jstr(env, ""));
    return JNI_FALSE;
}
NATIVE(jboolean, getSkyObjectDescription__Lcom_norvelin_skysafari_SkyObjectID_2_3Ljava_lang_String_2,
       jobject skyObjectID, jobjectArray skyObjectDescription)
{
    return no_description(env, skyObjectDescription);
}
NATIVE(jboolean, getSkyObjectDescription__Lcom_norvelin_skysafari_SkyObjectID_2_3Ljava_lang_String_2ZZZ,
       jobject skyObjectID, jobjectArray skyObjectDescription, jboolean skipPositionAndVisibility,
       jboolean oneLine, jboolean noExtraInfoCase)
{
    return no_description(env, skyObjectDescription);
}
ZERO(jint, fillSkyObjectInfoStrings, jlong skyObjectPtr, jobjectArray infoStrings,
     jint maxNumStrings, jboolean oneLineOnly, jboolean extraOnly)
EMPTY(getSkyObjectName__Lcom_norvelin_skysafari_SkyObjectID_2Z, jobject skyObjectID,
      jboolean withHTMLRichText)
EMPTY(getSkyObjectName__JZ, jlong skyObjectPtr, jboolean withHTMLRichText)
ZERO(jint, getSkyObjectNameArray, jlong skyObjectPtr, jobjectArray skyObjectNames, jint maxNumNames)
EMPTY(makeGenericSkyObjectDescription, jlong skyObjectPtr, jstring typePrefix)
/* The Sun's and the Moon's only, at the chart's moment: equatorial (0, 1), horizon (2: azimuth,
 * altitude) or ecliptic (3), in radians. */
NATIVE(jboolean, getObjectCoordinates, jlong skyObjectPtr, jint coordSys, jobject lon, jobject lat)
{
    int moon = sun_or_moon(skyObjectPtr);
    double l, b, ra, dec;
    if (moon < 0 || coordSys < 0 || coordSys > 3)
        return JNI_FALSE;
    sun_moon_position(moon, chart_jd(), &l, &b, &ra, &dec);
    if (coordSys == 2)
        b = sun_moon_altitude(moon, chart_jd(), &l);
    else if (coordSys < 2)
        l = ra, b = dec;
    OUT_D(lon, l);
    OUT_D(lat, b);
    return JNI_TRUE;
}
ZERO(jdouble, getObjectIdealFOVDegrees, jlong skyObjectPtr)
ZERO(jdouble, getDefaultImagingDurationForSkyObject, jobject skyObjectID)
ZERO(jint, getBasicPlanetInfo, jobjectArray planetInfo1D, jint size)
NOP(sortSearchResults, jobjectArray skyObjectIDArray, jint numResults, jint offset)
ZERO(jint, findSkyObjects, jobjectArray skyObjectIDArray, jint offset, jint maxObjects)
ZERO(jint, findSkyObjectsInDataFile, jint fileIndex, jobjectArray skyObjectIDArray, jint maxObjects)
ZERO(jint, getSkyBoxBasicObjectInfo, jint slot, jobjectArray basicObjectInfo, jint selectedIndex)
ZERO(jint, findOriginBestObjects, jboolean flag, jobjectArray skyObjectID, jint selectedIndex)
ZERO(jint, findTonightsBestObjects, jint category, jdouble utcDate, jobjectArray skyObjectID,
     jint selectedIndex)
ZERO(jint, getTonightsBestDeepSkyObjectInfo, jint category, jobjectArray basicObjectInfo,
     jint selectedIndex)
ZERO(jint, getTonightsBestPlanetInfo, jint category, jobjectArray basicObjectInfo, jint selectedIndex)
ZERO(jint, getTonightsBestOriginObjectInfo, jobjectArray basicObjectInfo, jint selectedIndex,
     jint category)

/* ---- Sky images and user images ------------------------------------------------------------ */

ZERO(jlong, createSkyImage, jint width, jint height, jint depth, jdouble centerRA,
     jdouble centerDec, jdouble fieldWidth, jdouble fieldHeight, jintArray pixels, jboolean flipH,
     jboolean flipV, jboolean invert, jstring imagePath, jstring imageName, jfloat brightness,
     jfloat contrast)
NOP(destroySkyImage, jlong skyImage)
ZERO(jint, findSkyImageObjects, jlong skyImage, jdouble centerRA, jdouble centerDec,
     jdouble fieldAngle, jobject skyImageStats)
ZERO(jint, identifySkyImageObjects, jlong skyImage, jdouble tolerance)
NOP(guessSkyImageField, jlong skyImage, jdoubleArray pointsX, jdoubleArray pointsY,
    jdouble imageWidth, jdouble imageHeight, jdouble fieldHint, jobject centerRA,
    jobject centerDec, jobject field, jobject rotation)
ZERO(jboolean, addUserDeepSkyImage, jstring imageName, jobject userDeepSkyImageData)
ZERO(jboolean, clearUserDeepSkyImage)
ZERO(jboolean, removeUserDeepSkyImage, jstring imageName)
ZERO(jboolean, userImageDataLoadFinished, jstring imageName, jobject userDeepSkyImageData)
NOP(setLoadUserImageDataLoadHandler, jboolean f)

/* ---- The telescope as the chart shows it --------------------------------------------------- */

PAIR(jdouble, setTelescopeRA, getTelescopeRA)
PAIR(jdouble, setTelescopeDec, getTelescopeDec)
PAIR(jboolean, setTelescopeLocked, getTelescopeLocked)
NATIVE(void, getTelescopeColor, jobject red, jobject green, jobject blue)
{
    OUT_F(red, 0);
    OUT_F(green, 0);
    OUT_F(blue, 0);
}
NOP(centerTelescope)
/* Go-to a position: the open demo telescope is sent there (telescope.c). */
NATIVE(jint, slewTelescope__DD, jdouble targetRA, jdouble targetDec) { return demo_scope_slew(targetRA, targetDec); }
NATIVE(jint, slewTelescope__DDD, jdouble targetRA, jdouble targetDec, jdouble equinox) { return demo_scope_slew(targetRA, targetDec); }
ZERO(jint, slewTelescope__Lcom_norvelin_skysafari_SkyObjectID_2, jobject skyObjectID)
NOP(showAuxTelescopeArrows__Z, jboolean showAuxTelescopeArrows)
