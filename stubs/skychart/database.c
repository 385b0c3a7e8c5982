/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the catalogue side - SkyDatabase, SkyData, SkyObject, Planet and
 * SkyEvents (package com.norvelin.skysafari).
 *
 * There is no catalogue: searches find nothing, names are "". Objects are handed out only where
 * the callers need one: a Planet for a planet number, a SkyObject for a (non-null) SkyObjectID.
 * Their cSkyObjectPtr is a made-up handle that gives back the type and number they were made
 * from (support.c). Kept: the search filters' ranges, the sky language.
 * Sky events: the event search finds lunar phases (plain arithmetic), no other kind.
 */
#include "skychart.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

/* ==== SkyDatabase (all static) ============================================================== */
#define JNI_CLASS Java_com_norvelin_skysafari_SkyDatabase_

NATIVE(jobject, getSkyObject, jobject objectID)
{
    sky_id id;
    id_read(env, objectID, &id);
    return id.set ? new_sky_object(env, id_handle(&id), 0) : NULL;
}
/* The second argument (the chart, as the callers pass it) is not needed. */
NATIVE(jobject, getPlanet, jint planetIdx, jlong chart)
{
    return new_sky_object(env, obj_handle(TYPE_PLANET, planetIdx), 1);
}
NONE(jobject, getFeaturePlanet, jlong planetNumber)    /* there are no planet features */
/* The Moon (301) is the one planet number known here: SkyObjectID.setMoonSkyObjectID's ID. */
NATIVE(jboolean, getPlanetIDFromNumber, jint planetNumber, jobject objectID)
{
    jclass c = (*env)->FindClass(env, "com/norvelin/skysafari/SkyObjectID");
    jmethodID set = c ? (*env)->GetStaticMethodID(env, c, "setMoonSkyObjectID",
                                                  "(Lcom/norvelin/skysafari/SkyObjectID;)V") : NULL;
    if (planetNumber != 301 || !objectID || !set) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    (*env)->CallStaticVoidMethod(env, c, set, objectID);
    return JNI_TRUE;
}
EMPTY(getConstellationName, jint conNum)
EMPTY(getConstellationNameAt, jobject xyz)
/*
 * A SkyObjectID in the app's settings store (CSettings, a Java class whose public static methods
 * are called here): its file, region, index, catalogue number, type and name as key=value
 * entries, under the keys SkyObjectID names.
 */
static jclass csettings_class(JNIEnv *env)
{
    return (*env)->FindClass(env, "com/norvelin/skysafari/CSettings");
}
static void csettings_add(JNIEnv *env, jclass c, jlong settings, const char *key, jstring value)
{
    jmethodID add = (*env)->GetStaticMethodID(env, c, "addValue", "(JLjava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, c, add, settings, jstr(env, key), value);
}
/* The value's text, or 0 when the key is missing. */
static int csettings_get(JNIEnv *env, jclass c, jlong settings, const char *key, char *buf, size_t size)
{
    jmethodID get = (*env)->GetStaticMethodID(env, c, "getValue", "(JLjava/lang/String;I)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, c, get, settings, jstr(env, key), 0);
    if (!value)
        return 0;
    cstr(env, value, buf, size);
    return 1;
}
NATIVE(jlong, writeSkyObjectIDToCSettings, jobject objectID)
{
    sky_id id;
    jclass c = csettings_class(env);
    jmethodID create;
    jlong settings;
    id_read(env, objectID, &id);
    if (!objectID || !c)
        return 0;
    create = (*env)->GetStaticMethodID(env, c, "createCSettings", "(Ljava/lang/String;Ljava/lang/String;)J");
    settings = (*env)->CallStaticLongMethod(env, c, create, jstr(env, ""), jstr(env, ""));
    if (!settings)
        return 0;
    csettings_add(env, c, settings, "file", jstrf(env, "%lld", (long long)id.file));
    csettings_add(env, c, settings, "region", jstrf(env, "%lld", (long long)id.region));
    csettings_add(env, c, settings, "index", jstrf(env, "%lld", (long long)id.index));
    csettings_add(env, c, settings, "catnum", jstrf(env, "%lld", (long long)id.catnum));
    csettings_add(env, c, settings, "type", jstrf(env, "%d", (int)id.type));
    csettings_add(env, c, settings, "name", jstr(env, id.name));
    return settings;
}
/* True when the entries name an object (file, region and index); the ID then takes them all. */
NATIVE(jboolean, readSkyObjectIDFromCSettings, jobject objectID, jlong settings)
{
    char file[32], region[32], index[32], catnum[32] = "0", type[16] = "0", name[128] = "";
    jclass c = csettings_class(env);
    jclass idClass;
    jfieldID f;
    if (!objectID || !settings || !c)
        return JNI_FALSE;
    if (!csettings_get(env, c, settings, "file", file, sizeof file)
        || !csettings_get(env, c, settings, "region", region, sizeof region)
        || !csettings_get(env, c, settings, "index", index, sizeof index))
        return JNI_FALSE;
    csettings_get(env, c, settings, "catnum", catnum, sizeof catnum);
    csettings_get(env, c, settings, "type", type, sizeof type);
    csettings_get(env, c, settings, "name", name, sizeof name);
    set_long(env, objectID, "file", atoll(file));
    set_long(env, objectID, "region", atoll(region));
    set_long(env, objectID, "index", atoll(index));
    set_long(env, objectID, "catnum", atoll(catnum));
    idClass = (*env)->GetObjectClass(env, objectID);
    f = (*env)->GetFieldID(env, idClass, "type", "C");
    if (f)
        (*env)->SetCharField(env, objectID, f, (jchar)atoi(type));
    f = (*env)->GetFieldID(env, idClass, "name", "Ljava/lang/String;");
    if (f)
        (*env)->SetObjectField(env, objectID, f, jstr(env, name));
    return JNI_TRUE;
}
NOP(closeSkyDataFile, jint fileNum)
NOP(setLocalSkyDataDir, jstring dirPath)
NOP(invalidateCachedSpacecraftTrajectory, jstring spacecraftName)
/* Nothing to decode without the catalogue's tables: the text comes back as it is. */
NATIVE(jstring, decodeBayerString, jstring greekString)
{
    return greekString ? greekString : jstr(env, "");
}

ZERO(jint, findSkyObjects, jstring filterString, jobjectArray objIDFound, jint maxObjectsToFind)
ZERO(jint, findSkyObjectsWithProperName, jstring properName, jint filterFlags,
     jobjectArray objIDFound, jint maxObjectsToFind)
ZERO(jint, findSkyObjectsWithCatalogNumber, jlong catalogNumber, jint filterFlags,
     jobjectArray objIDFound, jint maxObjectsToFind)
ZERO(jint, findSkyObjectsInFile, jint fileNum, jobjectArray objIDFound, jint maxObjectsToFind)

/* Search filters. Each range filter stores its two bounds, read back by getFind<X>Min/Maximum. */
enum { RA, DEC, MAGNITUDE, ALTITUDE, AZIMUTH, SIZE, DISTANCE, SEPARATION, RANGES };
static jfloat ranges[RANGES][2];
#define RANGE(T, What, i)                                                                       \
    NATIVE(void, set##What##Filter, T from, T to)                                               \
    {                                                                                           \
        ranges[i][0] = (jfloat)from;                                                            \
        ranges[i][1] = (jfloat)to;                                                              \
    }                                                                                           \
    NATIVE(jfloat, getFind##What##Minimum) { return ranges[i][0]; }                             \
    NATIVE(jfloat, getFind##What##Maximum) { return ranges[i][1]; }
RANGE(jdouble, RA, RA)
RANGE(jdouble, Dec, DEC)
RANGE(jfloat, Magnitude, MAGNITUDE)
RANGE(jdouble, Altitude, ALTITUDE)
RANGE(jdouble, Azimuth, AZIMUTH)
RANGE(jdouble, Size, SIZE)
RANGE(jdouble, Distance, DISTANCE)
RANGE(jdouble, Separation, SEPARATION)
NATIVE(void, clearAllFilters) { memset(ranges, 0, sizeof ranges); }
NOP(setConstellationFilter, jint selectedConstellation)
NOP(setRegionFilter, jint region1, jint region2)
NOP(setTypeFilter, jint type, jint subType)
NOP(setRiseSetFilter, jdouble jd1, jdouble jd2)
NOP(setFindProperName, jstring properName)
NOP(setFindCatalogNumber, jlong catalogNum)
NOP(setFindCatalogs, jstring catalogFilter)
NOP(setFindDuplicates, jboolean duplicates)
NOP(setFindSatelliteCategory__I, jint index)

/* ==== SkyData (all static) ================================================================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_SkyData_

ZERO(jboolean, updateSkyObjectID, jobject objectID)
ZERO(jboolean, updateSkyObjectIDWithNames, jobject objectID, jobjectArray names, jint numNames,
     jobjectArray shortNames, jint numShortNames)
EMPTY(catalogNumberToString, jlong catalogNumber, jboolean withSpace)
ZERO(jchar, getDataTypeCode, jstring dataType)
EMPTY(getDataTypeString, jchar dataTypeCode)
PAIR(jint, setSkyLanguage, getSkyLanguage)
ZERO(jboolean, getDoubleStar, jint starID, jobject star)
ZERO(jboolean, getVariableStar, jint varableStarID, jobject variableStar)

/* ==== SkyObject (static and instance) ======================================================= */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_SkyObject_

ZERO(jint, GetSkyObjectCatalogNumbers, jlong vNewSkyObject, jlongArray cNumberArray, jint arrayLength)
ZERO(jint, GetSkyObjectNames, jlong vNewSkyObject, jobjectArray objectNames, jint arrayLength)
NONE(jobject, GetDeepSkyPtr, jlong skyObjectPtr)
NONE(jobject, GetPlanetFeaturePtr, jlong skyObjectPtr)
/* The Planet view of an object made as a planet (TYPE_PLANET..TYPE_SATELLITE), else null. */
NATIVE(jobject, GetPlanetPtr, jlong skyObjectPtr)
{
    return handle_is_planet(skyObjectPtr) ? new_sky_object(env, skyObjectPtr, 1) : NULL;
}
/* The name the SkyObjectID carries, if any. */
NATIVE(jstring, nameForObject, jlong skyObjectPtr, jobject skyObjectID, jint objectNameStyle)
{
    sky_id id;
    id_read(env, skyObjectID, &id);
    return jstr(env, id.name);
}

METHOD(jchar, getType, jlong skyObjectPtr) { return (jchar)handle_type(skyObjectPtr); }
METHOD(void, getDirection, jlong skyObjectPtr, jobject x, jobject y, jobject z) { }
METHOD(jdouble, getDistance, jlong skyObjectPtr) { return 0; }
METHOD(jdouble, getMagnitude, jlong skyObjectPtr) { return 0; }
METHOD(jstring, getName, jlong skyObjectPtr) { return jstr(env, ""); }
METHOD(jstring, getTypeName, jlong skyObjectPtr) { return jstr(env, ""); }
METHOD(void, getObjectImagingCenterOverride, jlong skyObjectPtr, jlong imagingPtr,
       jobject gotoRAOut, jobject gotoDecOut) { }
METHOD(void, nativeDone, jlong skyObjectPtr) { }

/* ==== Planet (instance) ===================================================================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_Planet_

METHOD(jlong, getNumber, jlong skyObjectPtr) { return handle_number(skyObjectPtr); }
METHOD(jlong, getPrimaryPlanet, jlong skyObjectPtr) { return 0; }
METHOD(jstring, getName, jlong skyObjectPtr) { return jstr(env, ""); }
METHOD(jdouble, getDistance, jlong skyObjectPtr) { return 0; }
/* The Moon's, at the chart's moment (skychart.c); 0 for the others. */
METHOD(jdouble, getIlluminatedFraction, jlong skyObjectPtr)
{
    return sun_or_moon(skyObjectPtr) == 1 ? moon_illuminated_fraction() : 0;
}

/* ==== SkyEvents (all static): lunar phases only ============================================ */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_SkyEvents_

/* The chart's zone and local formats (skychart.c) date the events. */
JNIEXPORT jdouble JNICALL Java_com_norvelin_skysafari_SkyChart_getTimeZone(JNIEnv *, jclass);
JNIEXPORT jstring JNICALL Java_com_norvelin_skysafari_SkyChart_getLocalDateFormat(JNIEnv *, jclass);
JNIEXPORT jstring JNICALL Java_com_norvelin_skysafari_SkyChart_getLocalTimeFormat(JNIEnv *, jclass);

static void set_string(JNIEnv *env, jobject obj, const char *field, jstring value)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, field, "Ljava/lang/String;");
    if (f)
        (*env)->SetObjectField(env, obj, f, value);
    (*env)->ExceptionClear(env);
}

/* A one-element SkyObjectID[] holding the Moon (SkyObjectID.setMoonSkyObjectID), or NULL. */
static jobjectArray moon_ids(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "com/norvelin/skysafari/SkyObjectID");
    jmethodID set = c ? (*env)->GetStaticMethodID(env, c, "setMoonSkyObjectID",
                                                  "(Lcom/norvelin/skysafari/SkyObjectID;)V") : NULL;
    jobject id = set ? new_object(env, "com/norvelin/skysafari/SkyObjectID", "()V") : NULL;
    jobjectArray ids = NULL;
    if (id) {
        (*env)->CallStaticVoidMethod(env, c, set, id);
        ids = (*env)->NewObjectArray(env, 1, c, id);
    }
    (*env)->ExceptionClear(env);
    return ids;
}

static jstring local_text(JNIEnv *env, jstring format, double jd)
{
    char fmt[128];
    return format_jd(env, cstr(env, format, fmt, sizeof fmt),
                     jd + Java_com_norvelin_skysafari_SkyChart_getTimeZone(env, NULL));
}

/*
 * Lunar phases (SKYEVENT_LUNAR_PHASE 2, sub types new 1, first quarter 2, full 4, last quarter 8)
 * from the mean lunation with the two largest periodic terms (Meeus, Astronomical Algorithms,
 * ch. 49): within about an hour. Each involves the Moon. Events are added in time order, at most
 * maxEvents. moon_phase_jd(k) is the moment of phase k (new at whole k, first quarter at k + 0.25, ...).
 */
double moon_phase_jd(double k)
{
    static const double msin[4] = { -0.40720, -0.62801, -0.40614, -0.62801 };
    int phase = (int)lround((k - floor(k)) * 4) % 4;
    double m = (2.5534 + 29.10535670 * k) * PI / 180, mp = (201.5643 + 385.81693528 * k) * PI / 180;
    return 2451550.09766 + 29.530588861 * k + msin[phase] * sin(mp) + 0.172 * sin(m);
}
NATIVE(jint, findSkyEvents, jobject eventConfig, jdouble jdStart, jdouble jdEnd, jobject skyEvents,
       jint maxEvents)
{
    static const char *names[4] = { "New Moon", "First Quarter Moon", "Full Moon", "Last Quarter Moon" };
    jclass cfg, list;
    jfieldID ff, lf;
    jmethodID add;
    jstring dateFmt, timeFmt;
    int found = 0, filter, phases;
    double k;
    if (!eventConfig || !skyEvents)
        return 0;
    cfg = (*env)->GetObjectClass(env, eventConfig);
    ff = (*env)->GetFieldID(env, cfg, "filter", "I");
    lf = (*env)->GetFieldID(env, cfg, "lunarPhaseConfigFilter", "I");
    list = (*env)->GetObjectClass(env, skyEvents);
    add = (*env)->GetMethodID(env, list, "add", "(Ljava/lang/Object;)Z");
    if (!ff || !lf || !add) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    filter = (*env)->GetIntField(env, eventConfig, ff);
    phases = (*env)->GetIntField(env, eventConfig, lf);
    if (!(filter & 2) || !phases)
        return 0;
    dateFmt = Java_com_norvelin_skysafari_SkyChart_getLocalDateFormat(env, NULL);
    timeFmt = Java_com_norvelin_skysafari_SkyChart_getLocalTimeFormat(env, NULL);
    for (k = floor((jdStart - 2451550.09766) / 29.530588861) - 1; found < maxEvents; k += 0.25) {
        int phase = (int)lround((k - floor(k)) * 4) % 4;
        double jd = moon_phase_jd(k);
        jobject event;
        jobjectArray ids;
        if (jd > jdEnd + 1)
            break;
        if (jd < jdStart || jd > jdEnd || !(phases & (1 << phase)))
            continue;
        if ((*env)->PushLocalFrame(env, 16) != 0)
            break;
        event = new_object(env, "com/norvelin/skysafari/SkyEventJ", "()V");
        if (!event) {
            (*env)->PopLocalFrame(env, NULL);
            break;
        }
        set_int(env, event, "type", 2);
        set_int(env, event, "subType", 1 << phase);
        set_string(env, event, "title", jstr(env, names[phase]));
        set_string(env, event, "description", jstr(env, names[phase]));
        set_string(env, event, "dateStr", local_text(env, dateFmt, jd));
        set_string(env, event, "timeStr", local_text(env, timeFmt, jd));
        set_double(env, event, "jdStart", jd);
        set_double(env, event, "jdMax", jd);
        ids = moon_ids(env);
        if (ids) {
            jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, event), "skyObjectIds",
                                            "[Lcom/norvelin/skysafari/SkyObjectID;");
            if (f)
                (*env)->SetObjectField(env, event, f, ids);
            (*env)->ExceptionClear(env);
            set_int(env, event, "numSkyObjectIds", 1);
        }
        (*env)->CallBooleanMethod(env, skyEvents, add, event);
        (*env)->PopLocalFrame(env, NULL);
        found++;
    }
    return found;
}
/* The configuration that finds events of the event's type and sub type only. */
NATIVE(void, configurationMatchingTypesForEvent, jobject event, jobject config)
{
    static const struct { int type; const char *field; } subs[] = {
        { 1, "eclipseConfigFilter" }, { 2, "lunarPhaseConfigFilter" }, { 4, "planetaryConfigFilter" },
        { 8, "planetaryMoonConfigFilter" }, { 0x20, "meteorShowerConfigFilter" },
        { 0x40, "solsticeEquinoxConfigFilter" }, { 0x100, "satelliteConfigFilter" },
        { 0x200, "appulseConfigFilter" } };
    jclass c;
    jfieldID tf, sf;
    int type, sub;
    size_t i;
    if (!event || !config)
        return;
    c = (*env)->GetObjectClass(env, event);
    tf = (*env)->GetFieldID(env, c, "type", "I");
    sf = (*env)->GetFieldID(env, c, "subType", "I");
    if (!tf || !sf) {
        (*env)->ExceptionClear(env);
        return;
    }
    type = (*env)->GetIntField(env, event, tf);
    sub = (*env)->GetIntField(env, event, sf);
    set_int(env, config, "filter", type);
    for (i = 0; i < sizeof subs / sizeof subs[0]; i++)
        if (subs[i].type == type)
            set_int(env, config, subs[i].field, sub);
}

/* ---- DeepSky and PlanetFeature (views of a native sky object) ------------------------------- */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_DeepSky_
METHOD(jint, getSize1, jlong skyObjectPtr) { return 0; }
METHOD(jint, getSize2, jlong skyObjectPtr) { return 0; }
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_PlanetFeature_
METHOD(void, getFeatureLonLat, jlong featurePtr, jlong planetPtr, jobject lon, jobject lat) { }
