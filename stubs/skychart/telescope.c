/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the device side - Telescope, DeviceDiscovery and, in package
 * com.norvelin.skysafari.scope, Origin, OriginApiBase, DeviceConnection and DeviceConfig.
 *
 * No device is driven or looked for. Status codes are 0 (the neutral value; note that several
 * callers read 0 as "done"), readings are 0, discovery finds nothing (null where the callers
 * take null as "not found"). Kept: the setter/getter pairs, the telescope handle between
 * nativeTelescopeInit and nativeTelescopeDone, and the place and time the telescope was given.
 */
#include "skychart.h"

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

ZERO(jint, sendCommand__ILjava_lang_String_2, jint type, jstring jsonString)
ZERO(jint, sendCommand__I, jint type)
NONE(jstring, getCachedStateForCommand, jint type)     /* no cached state (callers parse JSON) */

/* ==== com.norvelin.skysafari.scope.DeviceConnection (all static) ============================ */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_scope_DeviceConnection_

ZERO(jint, TestDeviceTCPSocket, jint addr, jstring ipAddr, jint timeout)
ZERO(jint, GetDevices, jint fdType, jstring ipAddress, jint addr, jstring url, jobject deviceConfigs)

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
