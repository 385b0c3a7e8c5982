/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the device side - Telescope, DeviceDiscovery and, in package
 * com.norvelin.skysafari.scope, Origin, OriginApiBase, DeviceConnection and DeviceConfig.
 *
 * No device is driven or looked for. Status codes are 0 (the neutral value; note that several
 * callers read 0 as "done"), readings are 0, discovery finds nothing (null where the callers
 * take null as "not found"). Kept: the setter/getter pairs, the telescope handle between
 * nativeTelescopeInit and nativeTelescopeDone, and the place and time the telescope was given.
 * Two exceptions where a job needs the device side: DeviceConnection.GetDevices asks an Alpaca
 * server at the given address for its devices, and OriginApiBase keeps the commands sent to the
 * Origin and answers each one to SkySafariAppOrigin (see there).
 */
#include "skychart.h"

#include <ctype.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* ==== com.norvelin.skysafari.Telescope (all static) ========================================= */
#define JNI_CLASS Java_com_norvelin_skysafari_Telescope_

static jlong telescope;                                 /* 0 when there is none */
NATIVE(jlong, nativeTelescopeInit)
{
    if (!telescope)
        telescope = next_handle();
    return telescope;
}
NATIVE(void, nativeTelescopeDone) { telescope = 0; }
NATIVE(jlong, getCTelescopePtr) { return telescope; }

PAIR(jint, setModuleType, getModuleType)
PAIR(jint, setTelescopeType, getTelescopeType)
PAIR(jboolean, setDrawTargetMarker, getDrawTargetMarker)
PAIR(jboolean, setDrawCrosshairs, getDrawCrosshairs)
NOP(setDrawCardinalDirections, jboolean drawCardinalDirections)
PAIR_AS(jint, jlong, setAzmEncoderStepsPerRev, getAzmEncoderStepsPerRev)
PAIR_AS(jint, jlong, setAltEncoderStepsPerRev, getAltEncoderStepsPerRev)

/* Place and time given to the telescope (longitude and latitude as passed). */
static double scope_lon, scope_lat;
NATIVE(void, setLonLatZone, jdouble lon, jdouble lat, jdouble zone)
{
    scope_lon = lon;
    scope_lat = lat;
}
NATIVE(void, setTimeAndLocation, jdouble jd, jdouble gmtZone, jboolean dls, jdouble lon, jdouble lat)
{
    scope_lon = lon;
    scope_lat = lat;
}
NATIVE(jdouble, getLongitude) { return scope_lon; }
NATIVE(jdouble, getLatitude) { return scope_lat; }
NOP(setJulianDate, jdouble jd)
NOP(setCelestronOriginIANATimeZone, jstring timezone)
ZERO(jint, setMeadeDateTimeZone, jdouble jd, jdouble timeZone)
ZERO(jint, setMeadeHighPrecisionMode, jboolean highPrecision)

/* Connection */
NOP(setDeviceName, jstring name)
NOP(setDeviceUUID, jstring uuid)
NOP(setDeviceURL, jstring url)
NOP(setDeviceIPAddressAndPort, jstring ipAddressAndPort, jint connectionType)
NOP(setDeviceTimeout, jint timeoutMillis)
NOP(setDeviceAutoDetectType, jint type)
NOP(setTelescopeWebSocketURL, jstring websocketURL)
NOP(setTelescopeMountType, jint mountType)
NOP(setTelescopeReadRate, jint readRate)
ZERO(jint, testDeviceTCPSocket)
ZERO(jint, openTelescope, jstring linkIdentifier)
ZERO(jint, closeTelescope)
ZERO(jboolean, isTelescopeOpen)
NOP(keepAlive, jboolean continuous)
NOP(listenForWebSocketOpened, jboolean listen)
NOP(listenForWebSocketClosed, jboolean listen)
NOP(listenForWebSocketErrors, jboolean listen)
NOP(listenForWebSocketMessages, jboolean listen)
NOP(hibernatePrepare, jboolean prepare)
ZERO(jboolean, hibernateCheckWakeUp)
NOP(hibernateCancelWakeUp)
ZERO(jint, celestronOnConnect, jboolean isAutoDetect, jint rate, jint maxErrorCount,
     jboolean isOnline, jint pollRate, jint maxPolls, jboolean keepAlive, jboolean enableLogging,
     jboolean usesHandController)
ZERO(jint, celestronOriginOnConnect, jint maxRetries)
ZERO(jint, celestronOriginRunInitialization, jboolean force)
ZERO(jint, getTelescopeConfiguration, jobject telescopeConfig)
ZERO(jint, loadCelestronUserSettings, jobject userSettings)
ZERO(jint, storeCelestronUserSettings, jobject userSettings)
ZERO(jint, celestronWiFiModuleGetConfiguration, jobject config)
ZERO(jint, celestronWiFiModuleSetConfiguration, jstring ssid, jstring password, jstring security)
ZERO(jint, celestronModuleTypeFromSSID, jstring ssid)
ZERO(jint, auxWiFiGetDCBand)
ZERO(jboolean, auxWiFiSetDCBand, jint band)
ZERO(jboolean, auxWiFiReconfigure)

/* What the mount can do: nothing. */
ZERO(jboolean, doesMove)
ZERO(jboolean, doesSlew)
ZERO(jboolean, doesAlign)
ZERO(jboolean, doesFocusMotor)
ZERO(jboolean, doesTime)
ZERO(jboolean, isPushMount)

/* Motion and readings */
ZERO(jint, slewTelescope, jdouble ra, jdouble dec)
ZERO(jint, alignTelescope, jdouble ra, jdouble dec)
ZERO(jint, moveTelescope, jint direction, jboolean start)
ZERO(jint, stopTelescope)
ZERO(jint, setTracking, jboolean turnOn)
ZERO(jint, setMotionRate, jint motionRate)
ZERO(jint, getMotionDirection)
ZERO(jboolean, isTelescopeSlewing)
ZERO(jint, readTelescope, jobject ra, jobject dec)
ZERO(jdouble, getTelescopeRA)
ZERO(jdouble, getTelescopeDec)
NOP(fundamental2Horizon, jdouble ra, jdouble dec, jobject az, jobject alt)
NOP(getCEVOTelescopeStatus, jobject scopeStatus)
ZERO(jfloat, getTelescopeFieldWidth, jint fieldNum)
ZERO(jfloat, getTelescopeFieldHeight, jint fieldNum)
NOP(setTelescopeField, jint fieldNum, jobject field)
NOP(setAuxTelescopeFieldRaDec, jobject field, jdouble ra, jdouble dec)
NOP(Nxp_1RotateToZeroPae)
NOP(Nxp_1GetTruePae, jobject az, jobject alt, jobject rot)

/* Astro-Physics GTO */
ZERO(jint, initAstrophysicsGTOCP4, jint manual)
ZERO(jint, isAstroPhysicsGTOCP4Initialized)
ZERO(jint, isAstroPhysicsGTOCPEncoder)
ZERO(jint, unparkAndTrackAstrophysicsGTOCP4)
ZERO(jint, homeAstroPhysicsGTOCP4)
ZERO(jint, parkAstrophysicsGTOCP4, jint parkPos)
ZERO(jint, testAstroPhysicsGTOCP)

/* Encoders and alignment */
ZERO(jint, getEncoderAlignmentStarCount)
ZERO(jint, resetEncoderAlignment)
ZERO(jint, readCelestronAuxAlignment, jstring alignFile)
ZERO(jint, writeCelestronAuxAlignment, jstring alignFile)
EMPTY(getCelestronAuxMatchedStarNames)
ZERO(jboolean, celestronAuxIsAligned)
NOP(celestronAuxAlignInit)
ZERO(jboolean, celestronAuxEqInitStartPosition)
ZERO(jint, celestronAuxAxisPositionGet, jobject gotoAlt, jobject gotoAz)
ZERO(jint, celestronAuxAxisPositionGoto, jfloat altOrRA, jfloat azOrDec)
ZERO(jint, celestronAuxMoveToSwitches)
NOP(celestronAuxCancel)

/* StarSense */
ZERO(jboolean, celestronAuxStarSenseAlignInit)
ZERO(jboolean, celestronAuxStarSenseAlignManualInit)
ZERO(jboolean, celestronAuxStarSenseAlignReStart)
NOP(celestronAuxStarSenseAlignAdd)
NOP(celestronAuxStarSenseAlignAddManual)
NOP(celestronAuxStarSenseAlignComplete)
NOP(celestronAuxStarSenseAlignContinue)
ZERO(jboolean, celestronAuxStarSenseIsSensing)
NOP(celestronAuxStarSenseCalibrate, jfloat x, jfloat y)
NOP(celestronAuxStarSenseCalibrateDone)
NOP(celestronAuxStarSensePreciseGotoEnable, jboolean enable)
ZERO(jint, getStarSenseLastError)
ZERO(jint, getStarSenseCalibratedCentroid, jobject siteX, jobject siteY)
NOP(getStarSenseAlignStatus, jobject status, jobject numAlignStars, jobject numAlignedStars,
    jobject survey, jobject error)
ZERO(jboolean, celestronAuxStarSenseAutoGuiderHasCalibration)
ZERO(jboolean, celestronAuxStarSenseAutoGuiderIsGuiding)
NOP(celestronAuxStarSenseAutoGuiderSetGuidingScope, jboolean enable)
ZERO(jint, celestronAuxStarSenseAutoGuiderGetGuidingStatus, jobject raCorrection,
     jobject decCorrection, jobject raDirection, jobject decDirection, jobject calibrated,
     jobject guiding)

/* Focuser */
ZERO(jboolean, celestronAuxFocuserIsConnected)
ZERO(jboolean, celestronAuxFocuserIsCalibrated)
ZERO(jboolean, celestronAuxFocuserIsCalibrating)
ZERO(jint, celestronAuxFocuserGetCalibrationPercentage, jobject percentage)
ZERO(jint, celestronAuxFocuserStartCalibration)
ZERO(jint, celestronAuxFocuserStopCalibration)
ZERO(jint, celestronAuxFocuserGetPosition, jobject position)
ZERO(jboolean, celestronAuxFocuserIsMoving, jobject startPosition)
ZERO(jint, celestronAuxFocuserMove, jint direction, jshort rate)
ZERO(jboolean, celestronAuxFocuserIsMoveToOver)
ZERO(jint, celestronAuxFocuserGetMinMaxPositions, jobject minPos, jobject maxPos)
ZERO(jint, celestronAuxFocuserMoveToPosition, jint position)
ZERO(jint, celestronAuxFocuserUpdate)

/* ==== com.norvelin.skysafari.DeviceDiscovery (all static) =================================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_DeviceDiscovery_

ZERO(jint, AutoDetectOriginDevices, jobject subnetNames, jint timeout)
NONE(jstring, AutoDetectOriginDevice, jint timeout)
NONE(jstring, autoDetectSkyQLink)
NONE(jstring, autoDetectSkyFi, jstring url)
ZERO(jboolean, AutoDetectAlpacaDevices, jobject alpacaDevices, jstring url)
ZERO(jint, DetectDevicesUsingMDNS, jstring mdnsQuery, jobject keys, jobject names, jint timeout)

/* ==== com.norvelin.skysafari.scope.Origin (all static) ====================================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_Origin_

NATIVE(jintArray, getSupportedScopeISOs) { return empty_int_array(env); }
NOP(listenForMessages, jboolean pause)
ZERO(jboolean, clearCachedState__I, jint command)
ZERO(jboolean, clearCachedState__)
EMPTY(getWebSocketURL)
EMPTY(getImageURLWithPath, jstring pathName)
EMPTY(getLogFilesURLWithPath, jstring pathName)
EMPTY(getCachedOriginVersion)
EMPTY(getCachedOriginFullVersionString)
ZERO(jboolean, getCachedOriginIsReady)
ZERO(jboolean, getCachedOriginIsFakeInitialized)
EMPTY(originIPAddressName)
NOP(setFieldSizeAndRotation, jdouble width, jdouble height, jdouble rotation)
NOP(setTelescopeFields)

/* ==== com.norvelin.skysafari.scope.OriginApiBase (all static) =============================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_OriginApiBase_

/* The scope itself is not there: the last payload sent per command number is kept as that
 * command's cached state, and each command sent is answered as a response (kind 2, module =
 * command / 1000, no error, its own payload) to SkySafariAppOrigin.getInstance().onOriginMessage. */
#define ORIGIN_MAX_COMMANDS 64
static struct { jint type; jstring payload; } origin_state[ORIGIN_MAX_COMMANDS];
static int origin_count;

static void origin_answer(JNIEnv *env, jint type, jstring payload)
{
    jclass app = (*env)->FindClass(env, "com/norvelin/skysafari/SkySafariAppOrigin");
    if (!app) { (*env)->ExceptionClear(env); return; }
    jmethodID get = (*env)->GetStaticMethodID(env, app, "getInstance", "()Lcom/norvelin/skysafari/SkySafariAppOrigin;");
    jmethodID on = (*env)->GetMethodID(env, app, "onOriginMessage", "(IIIILjava/lang/String;Ljava/lang/String;)V");
    if (!get || !on) { (*env)->ExceptionClear(env); return; }
    jobject hub = (*env)->CallStaticObjectMethod(env, app, get);
    if (hub)
        (*env)->CallVoidMethod(env, hub, on, 2, type / 1000, type, 0, jstr(env, ""), payload);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

static void origin_keep(JNIEnv *env, jint type, jstring payload)
{
    stub_lock();
    int i;
    for (i = 0; i < origin_count && origin_state[i].type != type; i++)
        ;
    if (i < ORIGIN_MAX_COMMANDS) {
        if (i == origin_count)
            origin_count++;
        else if (origin_state[i].payload)
            (*env)->DeleteGlobalRef(env, origin_state[i].payload);
        origin_state[i].type = type;
        origin_state[i].payload = payload ? (*env)->NewGlobalRef(env, payload) : NULL;
    }
    stub_unlock();
}

NATIVE(jint, sendCommand__ILjava_lang_String_2, jint type, jstring jsonString)
{
    origin_keep(env, type, jsonString);
    origin_answer(env, type, jsonString);
    return 0;
}
NATIVE(jint, sendCommand__I, jint type)
{
    origin_keep(env, type, NULL);
    origin_answer(env, type, NULL);
    return 0;
}
NATIVE(jstring, getCachedStateForCommand, jint type)
{
    jstring result = NULL;
    stub_lock();
    for (int i = 0; i < origin_count; i++)
        if (origin_state[i].type == type && origin_state[i].payload)
            result = (*env)->NewLocalRef(env, origin_state[i].payload);
    stub_unlock();
    return result;
}

/* ==== com.norvelin.skysafari.scope.DeviceConnection (all static) ============================ */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_DeviceConnection_

ZERO(jint, TestDeviceTCPSocket, jint addr, jstring ipAddr, jint timeout)
/* Alpaca (protocol 1000): the devices a server lists at ipAddress:addr under
 * GET /management/v1/configureddevices, those of the device type given in "url" (any type when it
 * is empty), added to deviceConfigs. -10 when the server cannot be reached. Other protocols: none. */
static const char *json_value(const char *from, const char *end, const char *key)
{
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = strstr(from, pattern);
    if (!p || p >= end)
        return NULL;
    p = strchr(p + strlen(pattern), ':');
    if (!p || p >= end)
        return NULL;
    for (p++; *p == ' ' || *p == '\t'; p++)
        ;
    return p;
}

static void json_string(const char *v, char *buf, size_t size)
{
    size_t n = 0;
    if (v && *v == '"')
        for (v++; *v && *v != '"' && n + 1 < size; v++)
            buf[n++] = *v;
    buf[n] = 0;
}

NATIVE(jint, GetDevices, jint fdType, jstring ipAddress, jint addr, jstring url, jobject deviceConfigs)
{
    if (fdType != 1000)
        return 0;
    char host[256], type[64];
    cstr(env, ipAddress, host, sizeof host);
    cstr(env, url, type, sizeof type);
    struct addrinfo hints = { 0 }, *found = NULL;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    char port[16];
    snprintf(port, sizeof port, "%d", (int)(addr > 0 ? addr : 80));
    if (getaddrinfo(host, port, &hints, &found) != 0 || !found)
        return -10;
    int fd = socket(found->ai_family, found->ai_socktype, found->ai_protocol);
    struct timeval tv = { 5, 0 };
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    }
    if (fd < 0 || connect(fd, found->ai_addr, found->ai_addrlen) != 0) {
        freeaddrinfo(found);
        if (fd >= 0)
            close(fd);
        return -10;
    }
    freeaddrinfo(found);
    char request[512];
    int length = snprintf(request, sizeof request,
                          "GET /management/v1/configureddevices HTTP/1.0\r\nHost: %s:%s\r\n\r\n", host, port);
    if (write(fd, request, length) != length) {
        close(fd);
        return -12;
    }
    static char answer[65536];
    size_t total = 0;
    ssize_t n;
    while (total + 1 < sizeof answer && (n = read(fd, answer + total, sizeof answer - 1 - total)) > 0)
        total += n;
    close(fd);
    answer[total] = 0;
    const char *body = strstr(answer, "\r\n\r\n");
    if (!body)
        return -14;
    jclass listClass = (*env)->GetObjectClass(env, deviceConfigs);
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    const char *p = strchr(body, '[');
    while (p && (p = strchr(p, '{')) != NULL) {
        const char *end = strchr(p, '}');
        if (!end)
            break;
        char name[256], deviceType[64], uuid[128];
        json_string(json_value(p, end, "DeviceName"), name, sizeof name);
        json_string(json_value(p, end, "DeviceType"), deviceType, sizeof deviceType);
        json_string(json_value(p, end, "UniqueID"), uuid, sizeof uuid);
        const char *number = json_value(p, end, "DeviceNumber");
        if (!type[0] || !strcasecmp(type, deviceType)) {
            for (char *c = deviceType; *c; c++)
                *c = (char)tolower((unsigned char)*c);
            jobject config = new_object(env, "com/norvelin/skysafari/scope/DeviceConfig",
                                        "(Ljava/lang/String;ILjava/lang/String;ILjava/lang/String;I)V",
                                        ipAddress, addr, jstr(env, deviceType), fdType, jstr(env, name), 0);
            if (config) {
                jclass configClass = (*env)->GetObjectClass(env, config);
                jmethodID setNum = (*env)->GetMethodID(env, configClass, "setDeviceNum", "(I)V");
                jmethodID setUuid = (*env)->GetMethodID(env, configClass, "setUuid", "(Ljava/lang/String;)V");
                (*env)->CallVoidMethod(env, config, setNum, number ? atoi(number) : 0);
                (*env)->CallVoidMethod(env, config, setUuid, jstr(env, uuid));
                (*env)->CallBooleanMethod(env, deviceConfigs, add, config);
            }
        }
        p = end + 1;
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    return 0;
}

/* ==== com.norvelin.skysafari.scope.DeviceConfig (static) ==================================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_DeviceConfig_

EMPTY(getDisplayNameNative, jobject config)

/* ---- SkyBox (StarSense camera alignment: the engine's sky images and telescope models) ------- */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_SkyBox_
ZERO(jint, getNumSkyBoxModels)
NOP(getSkyBoxModelInfoAtIndex, jint index, jobject info)
NOP(setSkyBoxTelescopeFields, jstring model)
NOP(astrometryLog, jlong skyImage, jstring text)
ZERO(jdouble, getSkyImageLongitude, jlong skyImage)
ZERO(jdouble, getSkyImageLatitude, jlong skyImage)
ZERO(jdouble, getSkyImageScale, jlong skyImage)
ZERO(jdouble, convertSkyImageScaleToAngle, jlong skyImage, jdouble scale, jdouble diag)
ZERO(jfloat, getSkyImageCenterX, jlong skyImage)
ZERO(jfloat, getSkyImageCenterY, jlong skyImage)
