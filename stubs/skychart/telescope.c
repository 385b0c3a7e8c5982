/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the device side - Telescope, DeviceDiscovery and, in package
 * com.norvelin.skysafari.scope, Origin, OriginApiBase, DeviceConnection and DeviceConfig.
 *
 * No device is driven or looked for. Status codes are 0 (the neutral value; note that several
 * callers read 0 as "done"), readings are 0, discovery finds nothing (null where the callers
 * take null as "not found"). Kept: the setter/getter pairs, the place the telescope was given
 * and the Wi-Fi module's settings. The demo telescope (type 100) and type 80 open and keep a
 * plain pointing position (see "Connection"); its horizon position follows from the chart's time.
 * Exceptions where a job needs the device side: DeviceConnection.TestDeviceTCPSocket tries a TCP
 * connection to the given address, DeviceConnection.GetDevices asks an Alpaca server there for
 * its devices, and OriginApiBase keeps the commands sent to the Origin and answers each one to
 * SkySafariAppOrigin (see there). The Origin (telescope type 92) is a network device: it is
 * tested, opened and sent its commands over HTTP on this machine (see "The Origin" below).
 */
#include "skychart.h"

#include <ctype.h>
#include <math.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* ---- The Origin (telescope type 92) -------------------------------------------------------
 * Reached over HTTP (not the scope's own websocket protocol) at the address the app gives
 * (setDeviceIPAddressAndPort, TestDeviceTCPSocket) when it is on this machine, else at the Java
 * system property skysafari.origin.host (default this machine, 127.0.0.1) in its place, as for
 * the fixed one that a direct connection tries; the port is the property skysafari.origin.port
 * when it is set (the device stand-in on this machine), else the app's.
 *   GET  /originscope/            the device answers when it is there (opening);
 *   POST /originscope/command/<n> command n with its JSON payload: the device's answer (JSON).
 * While it is open, each command sent goes to it, and its answer is cached and passed on. */
static char origin_host[256];
static int origin_app_port;
static int origin_is_open;
static void origin_send(JNIEnv *env, jint type, jstring payload, int kind);
static const char *json_value(const char *from, const char *end, const char *key);

/* The Java system property name in text ("" when it is not set). */
char *property(JNIEnv *env, const char *name, char *text, size_t size)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = system ? (*env)->GetStaticMethodID(env, system, "getProperty",
                                                       "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    jstring value = get ? (*env)->CallStaticObjectMethod(env, system, get, jstr(env, name)) : NULL;
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    text[0] = 0;
    return value ? cstr(env, value, text, size) : text;
}

static int origin_port(JNIEnv *env, int port)
{
    char text[16];
    if (atoi(property(env, "skysafari.origin.port", text, sizeof text)) > 0)
        return atoi(text);
    return port > 0 ? port : 80;
}

/* The address the app gives into host when it is on this machine (a socket binds to it), else
 * the property skysafari.origin.host (127.0.0.1 when it is not set) in its place. */
static void origin_address(JNIEnv *env, jstring given, char *host, size_t size)
{
    struct addrinfo hints = { 0 }, *found = NULL;
    int local = 0;
    hints.ai_family = AF_INET;
    if (getaddrinfo(cstr(env, given, host, size), NULL, &hints, &found) == 0 && found) {
        int fd = socket(AF_INET, SOCK_DGRAM, 0);
        local = fd >= 0 && bind(fd, found->ai_addr, found->ai_addrlen) == 0;
        if (fd >= 0)
            close(fd);
        freeaddrinfo(found);
    }
    if (!local && !property(env, "skysafari.origin.host", host, size)[0])
        snprintf(host, size, "127.0.0.1");
}

/* A TCP connection to host and port (reads and writes, and the connect itself, time out after
 * seconds): the socket, or -1 when it cannot be made. */
static int tcp_connect(const char *host, int port_number, int seconds)
{
    struct addrinfo hints = { 0 }, *found = NULL;
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    char port[16];
    snprintf(port, sizeof port, "%d", port_number);
    if (!host[0] || getaddrinfo(host, port, &hints, &found) != 0 || !found)
        return -1;
    int fd = socket(found->ai_family, found->ai_socktype, found->ai_protocol);
    struct timeval tv = { seconds, 0 };
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    }
    if (fd >= 0 && connect(fd, found->ai_addr, found->ai_addrlen) != 0) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(found);
    return fd;
}

/* One HTTP request to a device at host and port; its body (NUL-ended, "" for none) in answer.
 * The HTTP status, or -10 when the device cannot be reached. */
static int http_request(const char *host, int port_number, const char *method, const char *path,
                        const char *body, char *answer, size_t size)
{
    answer[0] = 0;
    int fd = tcp_connect(host, port_number, 5);
    if (fd < 0)
        return -10;
    size_t length = body ? strlen(body) : 0;
    char head[512];
    int n = snprintf(head, sizeof head, "%s %s HTTP/1.0\r\nHost: %s:%d\r\nContent-Type: application/json\r\n"
                     "Content-Length: %zu\r\n\r\n", method, path, host, port_number, length);
    if (write(fd, head, n) != n || (length && write(fd, body, length) != (ssize_t)length)) {
        close(fd);
        return -10;
    }
    size_t total = 0, room = size + 1024;
    char *reply = malloc(room);
    ssize_t got;
    while (reply && total + 1 < room && (got = read(fd, reply + total, room - 1 - total)) > 0)
        total += got;
    close(fd);
    if (!reply)
        return -10;
    reply[total] = 0;
    const char *start = strstr(reply, "\r\n\r\n");
    int status = strncmp(reply, "HTTP/", 5) == 0 && strchr(reply, ' ') ? atoi(strchr(reply, ' ') + 1) : -10;
    snprintf(answer, size, "%s", start ? start + 4 : "");
    free(reply);
    return status;
}

/* ==== com.norvelin.skysafari.Telescope (all static) ========================================= */
#define JNI_CLASS Java_com_norvelin_skysafari_Telescope_

ZERO(jlong, getCTelescopePtr)                          /* there is none */

PAIR(jint, setModuleType, getModuleType)
PAIR(jint, setTelescopeType, getTelescopeType)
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
ZERO(jint, setMeadeHighPrecisionMode, jboolean highPrecision)

/* Connection */
NOP(setDeviceName, jstring name)
NOP(setDeviceUUID, jstring uuid)
NOP(setDeviceURL, jstring url)
NATIVE(void, setDeviceIPAddressAndPort, jstring ipAddressAndPort, jint connectionType)
{
    origin_address(env, ipAddressAndPort, origin_host, sizeof origin_host);
    origin_app_port = connectionType;
}
NOP(setDeviceTimeout, jint timeoutMillis)
NOP(setDeviceAutoDetectType, jint type)
NOP(setTelescopeWebSocketURL, jstring websocketURL)
NOP(setTelescopeMountType, jint mountType)
NOP(setTelescopeReadRate, jint readRate)
/* The demo telescope (type 100, the one offered without hardware) opens at once and keeps a
 * plain pointing position (radians) that go-to, align and the slew pads set; it can move, slew
 * and align. Type 80 (whose disconnect offers to park) opens the same way and is the same plain
 * position. The Origin is opened over HTTP (-10 when it does not answer); the others, whose
 * drivers are not emulated, fail (-1) and none is open. */
static int demo_is_open, demo_direction;
static double demo_ra, demo_dec;
#define DEMO_TYPE (getTelescopeType_v == 100 || getTelescopeType_v == 80)
#define DEMO_OPEN (demo_is_open && DEMO_TYPE)
NATIVE(jint, openTelescope, jstring linkIdentifier)
{
    char answer[256];
    if (DEMO_TYPE)
        demo_is_open = 1;
    if (getTelescopeType_v != 92)
        return DEMO_TYPE ? 0 : -1;
    origin_is_open = http_request(origin_host, origin_port(env, origin_app_port), "GET", "/originscope/", NULL, answer, sizeof answer) == 200;
    return origin_is_open ? 0 : -10;
}
NATIVE(jint, closeTelescope) { origin_is_open = demo_is_open = demo_direction = 0; return 0; }
NATIVE(jboolean, isTelescopeOpen) { return origin_is_open || DEMO_OPEN ? JNI_TRUE : JNI_FALSE; }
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
/* On connecting, the Origin is asked for its model and version, and its status and internet
 * state are passed on as its notifications (all cached). */
NATIVE(jint, celestronOriginOnConnect, jint maxRetries)
{
    origin_send(env, 20005, NULL, 2);
    origin_send(env, 20007, NULL, 2);
    origin_send(env, 21011, NULL, 1);
    origin_send(env, 17010, NULL, 1);
    return 0;
}
ZERO(jint, celestronOriginRunInitialization, jboolean force)
ZERO(jint, getTelescopeConfiguration, jobject telescopeConfig)
ZERO(jint, loadCelestronUserSettings, jobject userSettings)
ZERO(jint, storeCelestronUserSettings, jobject userSettings)
/* The Wi-Fi module keeps the access-point settings it is sent (SSID, password, direct-connect
 * password) and answers them into the config's fields ssid, pass and dcpass. */
static str_slot wifi_module[3] = { { NULL, "" }, { NULL, "" }, { NULL, "" } };
NATIVE(jint, celestronWiFiModuleGetConfiguration, jobject config)
{
    static const char *fields[3] = { "ssid", "pass", "dcpass" };
    jclass type = (*env)->GetObjectClass(env, config);
    for (int i = 0; i < 3; i++)
        (*env)->SetObjectField(env, config, (*env)->GetFieldID(env, type, fields[i], "Ljava/lang/String;"),
                               slot_get(env, &wifi_module[i]));
    return 0;
}
NATIVE(jint, celestronWiFiModuleSetConfiguration, jstring ssid, jstring password, jstring security)
{
    slot_set(env, &wifi_module[0], ssid);
    slot_set(env, &wifi_module[1], password);
    slot_set(env, &wifi_module[2], security);
    return 0;
}
ZERO(jint, celestronModuleTypeFromSSID, jstring ssid)
ZERO(jint, auxWiFiGetDCBand)
ZERO(jboolean, auxWiFiSetDCBand, jint band)
ZERO(jboolean, auxWiFiReconfigure)

/* What the mount can do: the open demo telescope moves, slews and aligns; the others nothing. */
NATIVE(jboolean, doesMove) { return DEMO_OPEN ? JNI_TRUE : JNI_FALSE; }
NATIVE(jboolean, doesSlew) { return DEMO_OPEN ? JNI_TRUE : JNI_FALSE; }
NATIVE(jboolean, doesAlign) { return DEMO_OPEN ? JNI_TRUE : JNI_FALSE; }
ZERO(jboolean, doesFocusMotor)
ZERO(jboolean, isPushMount)

/* Motion and readings. The demo telescope is where it is sent (go-to and align), and each start
 * of a move steps it one degree in the direction given (north/south in Dec, east/west in RA);
 * the direction is kept until the move ends. The others read 0. */
static void demo_point(double ra, double dec)
{
    ra = fmod(ra, 2 * M_PI);
    demo_ra = ra < 0 ? ra + 2 * M_PI : ra;
    demo_dec = dec > M_PI / 2 ? M_PI / 2 : dec < -M_PI / 2 ? -M_PI / 2 : dec;
}
int demo_scope_slew(double ra, double dec)
{
    if (DEMO_OPEN)
        demo_point(ra, dec);
    return 0;
}
NATIVE(jint, slewTelescope, jdouble ra, jdouble dec) { return demo_scope_slew(ra, dec); }
NATIVE(jint, alignTelescope, jdouble ra, jdouble dec)
{
    if (DEMO_OPEN)
        demo_point(ra, dec);
    return 0;
}
NATIVE(jint, moveTelescope, jint direction, jboolean start)
{
    double step = M_PI / 180;
    if (!DEMO_OPEN)
        return 0;
    demo_direction = start ? direction : 0;
    if (start)
        demo_point(demo_ra + ((direction & 4) ? step : 0) - ((direction & 8) ? step : 0),
                   demo_dec + ((direction & 1) ? step : 0) - ((direction & 2) ? step : 0));
    return 0;
}
NATIVE(jint, stopTelescope) { demo_direction = 0; return 0; }
ZERO(jint, setTracking, jboolean turnOn)
ZERO(jint, setMotionRate, jint motionRate)
NATIVE(jint, getMotionDirection) { return DEMO_OPEN ? demo_direction : 0; }
ZERO(jboolean, isTelescopeSlewing)
NATIVE(jint, readTelescope, jobject ra, jobject dec)
{
    if (DEMO_OPEN) {
        OUT_D(ra, demo_ra);
        OUT_D(dec, demo_dec);
    }
    return 0;
}
NATIVE(jdouble, getTelescopeRA) { return DEMO_OPEN ? demo_ra : 0; }
NATIVE(jdouble, getTelescopeDec) { return DEMO_OPEN ? demo_dec : 0; }
/* Azimuth (from north through east) and altitude of ra, dec at the chart's sidereal time (its
 * time and longitude) and the latitude given to the telescope. */
NATIVE(void, fundamental2Horizon, jdouble ra, jdouble dec, jobject az, jobject alt)
{
    double azm;
    OUT_D(alt, horizon_altitude(chart_sidereal_time() - ra, dec, scope_lat, &azm));
    OUT_D(az, azm);
}
NOP(getCEVOTelescopeStatus, jobject scopeStatus)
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
ZERO(jboolean, celestronAuxFocuserIsCalibrated)
ZERO(jboolean, celestronAuxFocuserIsCalibrating)
ZERO(jint, celestronAuxFocuserGetCalibrationPercentage, jobject percentage)
ZERO(jint, celestronAuxFocuserStartCalibration)
ZERO(jint, celestronAuxFocuserStopCalibration)
ZERO(jint, celestronAuxFocuserGetPosition, jobject position)
ZERO(jboolean, celestronAuxFocuserIsMoving, jobject startPosition)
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
NATIVE(jstring, getWebSocketURL)
{
    return origin_host[0] ? jstrf(env, "ws://%s:%d/originscope/", origin_host, origin_port(env, origin_app_port)) : jstr(env, "");
}
NATIVE(jstring, getImageURLWithPath, jstring pathName)
{
    char path[1024];
    cstr(env, pathName, path, sizeof path);
    return origin_host[0] ? jstrf(env, "http://%s:%d/originscope/images/%s", origin_host,
                                  origin_port(env, origin_app_port), path[0] == '/' ? path + 1 : path) : jstr(env, "");
}
ZERO(jboolean, getCachedOriginIsFakeInitialized)
NATIVE(jstring, originIPAddressName) { return jstr(env, origin_host); }
NOP(setFieldSizeAndRotation, jdouble width, jdouble height, jdouble rotation)
NOP(setTelescopeFields)

/* ==== com.norvelin.skysafari.scope.OriginApiBase (all static) =============================== */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_OriginApiBase_

/* The scope itself is not there: the last payload sent per command number is kept as that
 * command's cached state, and each command sent is answered as a response (kind 2, module =
 * command / 1000, no error, its own payload) to SkySafariAppOrigin.getInstance().onOriginMessage;
 * an open Origin answers instead (origin_send). */
#define ORIGIN_MAX_COMMANDS 64
static struct { jint type; jstring payload; } origin_state[ORIGIN_MAX_COMMANDS];
static int origin_count;

static void origin_answer(JNIEnv *env, jint type, jstring payload, int kind)
{
    jclass app = (*env)->FindClass(env, "com/norvelin/skysafari/SkySafariAppOrigin");
    if (!app) { (*env)->ExceptionClear(env); return; }
    jmethodID get = (*env)->GetStaticMethodID(env, app, "getInstance", "()Lcom/norvelin/skysafari/SkySafariAppOrigin;");
    jmethodID on = (*env)->GetMethodID(env, app, "onOriginMessage", "(IIIILjava/lang/String;Ljava/lang/String;)V");
    if (!get || !on) { (*env)->ExceptionClear(env); return; }
    jobject hub = (*env)->CallStaticObjectMethod(env, app, get);
    if (hub)
        (*env)->CallVoidMethod(env, hub, on, kind, type / 1000, type, 0, jstr(env, ""), payload);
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

/* An open Origin answers the command itself: its answer is what is kept and passed on. */
static void origin_send(JNIEnv *env, jint type, jstring payload, int kind)
{
    enum { SIZE = 65536 };
    char *body = origin_is_open ? malloc(2 * SIZE) : NULL;
    if (body) {
        char path[64];
        cstr(env, payload, body, SIZE);
        snprintf(path, sizeof path, "/originscope/command/%d", (int)type);
        if (http_request(origin_host, origin_port(env, origin_app_port), "POST", path, body, body + SIZE, SIZE) == 200)
            payload = jstr(env, body + SIZE);
        free(body);
    }
    origin_keep(env, type, payload);
    origin_answer(env, type, payload, kind);
    /* After a task (module 21, not one of its queries 21009-21011) the scope reports its status. */
    if (origin_is_open && type / 1000 == 21 && (type < 21009 || type > 21011))
        origin_send(env, 21011, NULL, 1);
    /* After a sample capture it reports the new image (the image server's state), which ends
     * the task, and its status again; once its logs are asked for, that they are ready. */
    if (origin_is_open && type == 21002) {
        origin_send(env, 11012, NULL, 1);
        origin_send(env, 21011, NULL, 1);
    }
    if (origin_is_open && type == 20004)
        origin_send(env, 20009, NULL, 1);
}
NATIVE(jint, sendCommand__ILjava_lang_String_2, jint type, jstring jsonString)
{
    origin_send(env, type, jsonString, 2);
    return 0;
}
NATIVE(jint, sendCommand__I, jint type)
{
    origin_send(env, type, NULL, 2);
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

/* The Origin is ready while it is open and its last status (21011) has a known State other than
 * initializing (8). */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_Origin_
NATIVE(jboolean, getCachedOriginIsReady)
{
    char status[4096] = "";
    stub_lock();
    for (int i = 0; i < origin_count; i++)
        if (origin_state[i].type == 21011 && origin_state[i].payload)
            cstr(env, origin_state[i].payload, status, sizeof status);
    stub_unlock();
    const char *v = json_value(status, status + strlen(status), "State");
    int state = v && (isdigit((unsigned char)*v) || *v == '-') ? atoi(v) : -1;
    return origin_is_open && state >= 0 && state != 8;
}

/* ==== com.norvelin.skysafari.scope.DeviceConnection (all static) ============================ */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_DeviceConnection_

/* The Origin (92) is there when it answers (see http_request); other devices when a TCP
 * connection to ipAddr at port opens within 3 s. 0 when there, else -10. */
NATIVE(jint, TestDeviceTCPSocket, jint protocolType, jstring ipAddr, jint port)
{
    char host[256], answer[256];
    if (protocolType != 92) {
        int fd = tcp_connect(cstr(env, ipAddr, host, sizeof host), port, 3);
        if (fd >= 0)
            close(fd);
        return fd >= 0 ? 0 : -10;
    }
    origin_address(env, ipAddr, host, sizeof host);
    origin_app_port = port;
    return http_request(host, origin_port(env, origin_app_port), "GET", "/originscope/", NULL, answer, sizeof answer) == 200 ? 0 : -10;
}
/* Alpaca (protocol 1000): the devices a server lists at ipAddress:port under
 * GET /management/v1/configureddevices, those of the device type given in deviceType (any type when it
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

NATIVE(jint, GetDevices, jint protocolType, jstring ipAddress, jint port, jstring deviceType, jobject deviceConfigs)
{
    if (protocolType != 1000)
        return 0;
    char host[256], type[64];
    cstr(env, ipAddress, host, sizeof host);
    cstr(env, deviceType, type, sizeof type);
    static char answer[65536];
    if (http_request(host, port > 0 ? port : 80, "GET", "/management/v1/configureddevices", NULL, answer, sizeof answer) < 0)
        return -10;
    const char *body = answer;
    jclass listClass = (*env)->GetObjectClass(env, deviceConfigs);
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    const char *p = strchr(body, '[');
    while (p && (p = strchr(p, '{')) != NULL) {
        const char *end = strchr(p, '}');
        if (!end)
            break;
        char name[256], listedType[64], uuid[128];
        json_string(json_value(p, end, "DeviceName"), name, sizeof name);
        json_string(json_value(p, end, "DeviceType"), listedType, sizeof listedType);
        json_string(json_value(p, end, "UniqueID"), uuid, sizeof uuid);
        const char *number = json_value(p, end, "DeviceNumber");
        if (!type[0] || !strcasecmp(type, listedType)) {
            for (char *c = listedType; *c; c++)
                *c = (char)tolower((unsigned char)*c);
            jobject config = new_object(env, "com/norvelin/skysafari/scope/DeviceConfig",
                                        "(Ljava/lang/String;ILjava/lang/String;ILjava/lang/String;I)V",
                                        ipAddress, port, jstr(env, listedType), protocolType, jstr(env, name), 0);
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
/* The telescope models the camera alignment knows, listed by the unlock screen. */
static const char *const skybox_models[] = { "Refractor 80/900", "Reflector 114/1000", "Reflector 130/650" };
enum { NUM_SKYBOX_MODELS = sizeof skybox_models / sizeof *skybox_models };
NATIVE(jint, getNumSkyBoxModels) { return NUM_SKYBOX_MODELS; }
NATIVE(void, getSkyBoxModelInfoAtIndex, jint index, jobject info)
{
    if (index >= 0 && index < NUM_SKYBOX_MODELS)
        (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "model", "Ljava/lang/String;"),
                               jstr(env, skybox_models[index]));
}
NOP(setSkyBoxTelescopeFields, jstring model)
NOP(astrometryLog, jlong skyImage, jstring text)
ZERO(jdouble, getSkyImageLongitude, jlong skyImage)
ZERO(jdouble, getSkyImageLatitude, jlong skyImage)
ZERO(jdouble, getSkyImageScale, jlong skyImage)
ZERO(jdouble, convertSkyImageScaleToAngle, jlong skyImage, jdouble scale, jdouble diag)
ZERO(jfloat, getSkyImageCenterX, jlong skyImage)
ZERO(jfloat, getSkyImageCenterY, jlong skyImage)
