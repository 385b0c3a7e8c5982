/*
 * Exposes a static bridge from Java to the native telescope library. All but three methods are
 * declared native, so their behaviour lives outside this class. The class also holds shared
 * integer constants for directions, error codes, rates, connection types, focuser values and
 * alignment states. Holder objects such as MutableDouble, MutableInt and TelescopeField let one
 * native call read or fill several values at once. The three Java-bodied methods are thin
 * wrappers: one holds a Wi-Fi multicast lock around a native configuration query, one forwards
 * setter arguments unchanged, and one supplies a default flag to an overload.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.norvelin.skysafari.scope.CEVOScopeStatus;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;

/**
 * There are no instance fields, and every member is static; the non-final statics below are shared
 * mutable values visible to every caller.
 */
public class Telescope {

    /**
     * Direction values are distinct bits (1, 2, 4, 8), with 0 meaning none, so they can be OR-ed
     * together. For example, north plus east is 1 | 4 = 5, and (d & TEL_WEST_DIRECTION) != 0 tests
     * for one direction alone.
     */
    public static final int TEL_NO_DIRECTION = 0;
    public static final int TEL_NORTH_DIRECTION = 1;
    public static final int TEL_SOUTH_DIRECTION = 2;
    public static final int TEL_EAST_DIRECTION = 4;
    public static final int TEL_WEST_DIRECTION = 8;

    /**
     * Zero means success and every failure code is negative, so a caller can test result < 0 or
     * compare against one constant. The -205 code that fills the gap in this run is declared
     * separately below.
     */
    public static final int TEL_NO_ERROR = 0;
    public static final int TEL_BELOW_HORIZON_ERROR = -201;
    public static final int TEL_UNREACHABLE_ERROR = -202;
    public static final int MEADE_RA_ERROR = -203;
    public static final int MEADE_DEC_ERROR = -204;
    public static final int TEL_ALIGN_TOO_CLOSE_ERROR = -206;
    public static final int TEL_ALIGN_TOO_FAR_ERROR = -207;
    public static final int TEL_ALIGN_RMS_ERROR = -208;
    public static final int TEL_GETSETTINGS_ERROR = -209;
    public static final int TEL_SETSETTINGS_ERROR = -210;
    public static final int TEL_MEMORY_ALLOCATION_ERROR = -211;
    public static final int TEL_SYNSCANAPP_MISSING_ERROR = -212;
    public static final int TEL_SYNSCANAPP_CONNECTION_ERROR = -213;
    public static final int TEL_DATA_RESPONSE_PARSING_ERROR = -214;
    public static final int TEL_OUTSIDE_SLEW_LIMITS = -215;
    public static final int TEL_NOT_PERMITTED_ERROR = -216;
    public static final int TEL_SETTRACKING_ERROR = -217;
    public static final int TEL_INVALID_LOCATION_ERROR = -218;

    /**
     * Shares the -2xx range with the codes above, and its value -205 falls between MEADE_DEC_ERROR
     * and TEL_ALIGN_TOO_CLOSE_ERROR.
     */
    public static final int CELESTRON_TRACKRATE_ERROR = -205;

    /**
     * These rates are public and not final, so any code can reassign them. As declared they rise
     * from guide 1 through center 2 and find 3 to slew 4.
     */
    public static int TEL_SLEW_RATE = 4;
    public static int TEL_FIND_RATE = 3;
    public static int TEL_CENTER_RATE = 2;
    public static int TEL_GUIDE_RATE = 1;
    /**
     * Sits at -401, apart from the -2xx codes, so a range check such as result <= -201 && result
     * >= -218 does not catch it.
     */
    public static final int TEL_COMMUNICATION_ERROR = -401;

    /**
     * Also not final; it starts at 2.
     */
    public static int NUM_AXES = 2;
    /**
     * Evaluated once, during class initialisation, as 4 + 1 = 5, which gives one slot for each
     * rate index from 0 to 4. A later reassignment of TEL_SLEW_RATE does not change this value.
     */
    public static int NUM_RATES = TEL_SLEW_RATE + 1;

    /* Connection types */
    public static final int CONNECTION_TYPE_DIRECT = 0x1;
    /**
     * Connection types are single bits (1, 2, 4, 8, 16), like the direction values, so a mask can
     * hold several at once; for example, DIRECT | ALPACA = 1 | 4 = 5.
     */
    public static final int CONNECTION_TYPE_INDIRECT = 0x1 << 1;
    public static final int CONNECTION_TYPE_ALPACA = 0x1 << 2;
    public static final int CONNECTION_TYPE_INDI = 0x1 << 3;
    public static final int CONNECTION_TYPE_SKYFI = 0x1 << 4;

    /**
     * -1 lies outside the valid TCP port range of 0 to 65535, so it can never collide with a real
     * port number.
     */
    public static final int DIRECT_CONNECT_PORT = -1;
    /**
     * This is a compile-time constant false, so any branch that tests it is fixed when the code is
     * compiled.
     */
    public static final boolean DEGREE_SYMBOL_WORKAROUND = false;

    /**
     * The void return means both results can only come back through the az and alt holders, which
     * the caller must create beforehand.
     */
    public static native void fundamental2Horizon(double ra, double dec, MutableDouble az, MutableDouble alt);

    public static native int getModuleType();

    public static native void setModuleType(int moduleType);

    public static native int getTelescopeType();

    public static native void setTelescopeType(int telescopeType);

    protected static native int celestronWiFiModuleGetConfiguration(CelestronWiFiModuleConfig config);

    protected static native int celestronWiFiModuleSetConfiguration(String ssid, String password, String security);

    public static native int celestronModuleTypeFromSSID(String ssid);

    /**
     * Precondition: SkySafariActivity.currentInstance must be non-null, or the service lookup
     * throws before any lock is taken.
     */
    public static int getCelestronWiFiModuleConfiguration(CelestronWiFiModuleConfig config) {
        WifiManager wifi = (WifiManager) SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("SkySafariCelestronWiFiUDPLock");

        // With reference counting off, one release() undoes any number of acquire() calls, so the
        // single release in the finally block always frees the lock.
        multicastLock.setReferenceCounted(false);
        // Android drops incoming multicast packets unless such a lock is held, so the lock must
        // cover the entire native query.
        multicastLock.acquire();
        try {
            return celestronWiFiModuleGetConfiguration(config);
        } finally {
            multicastLock.release();
        }
    }

    /**
     * Passes all three strings straight through; unlike the getter above, it takes no multicast
     * lock.
     */
    public static int setCelestronWiFiModuleConfiguration(String ssid, String password, String security) {
        return celestronWiFiModuleSetConfiguration(ssid, password, security);
    }

    public static native long nativeTelescopeInit();

    public static native void nativeTelescopeDone();

    public static native long getCTelescopePtr();

    public static native void setDeviceName(String name);

    public static native void setDeviceUUID(String uuid);

    public static native void setDeviceURL(String url);

    public static native void setDeviceIPAddressAndPort(String ipAddressAndPort, int connectionType);

    public static native int setMeadeDateTimeZone(double jd, double timeZone);

    public static native int setMeadeHighPrecisionMode(boolean highPrecision);

    public static native int slewTelescope(double ra, double dec);

    public static native int alignTelescope(double ra, double dec);

    public static native int moveTelescope(int direction, boolean start);

    public static native int stopTelescope();

    public static native int testDeviceTCPSocket();

    public static native boolean isTelescopeOpen();

    public static native int openTelescope(String linkIdentifier);

    public static native int closeTelescope();

    /**
     * Returns a status code and delivers both coordinates through the holders. In contrast,
     * getTelescopeRA and getTelescopeDec each return a single double with no status.
     */
    public static native int readTelescope(MutableDouble ra, MutableDouble dec);

    public static native double getTelescopeRA();

    public static native double getTelescopeDec();

    /**
     * Field width and height are read one index at a time; the index matches the fieldNum given to
     * setTelescopeField.
     */
    public static native float getTelescopeFieldWidth(int fieldNum);

    public static native float getTelescopeFieldHeight(int fieldNum);

    public static native void setTelescopeReadRate(int readRate);

    /**
     * The TelescopeField passed here bundles size, offset, colour and rotation into one argument.
     */
    public static native void setTelescopeField(int fieldNum, TelescopeField field);

    public static native void getCEVOTelescopeStatus(CEVOScopeStatus scopeStatus);

    public static native boolean isTelescopeSlewing();

    public static native boolean doesMove();

    public static native boolean doesSlew();

    public static native boolean doesAlign();

    public static native boolean doesFocusMotor();

    public static native void setJulianDate(double jd);

    public static native void setLonLatZone(double lon, double lat, double zone);

    public static native int setTracking(boolean turnOn);

    public static native int getMotionDirection();

    public static native void hibernatePrepare(boolean prepare);

    public static native boolean hibernateCheckWakeUp();

    public static native void hibernateCancelWakeUp();

    public static native int initAstrophysicsGTOCP4(int manual);

    public static native int isAstroPhysicsGTOCP4Initialized();

    public static native int isAstroPhysicsGTOCPEncoder();

    public static native boolean isPushMount();

    public static native int unparkAndTrackAstrophysicsGTOCP4();

    public static native int homeAstroPhysicsGTOCP4();

    public static native int parkAstrophysicsGTOCP4(int parkPos);

    public static native void setDrawTargetMarker(boolean drawMarker);

    public static native boolean getDrawTargetMarker();

    public static native void setDrawCrosshairs(boolean drawCrosshairs);

    public static native boolean getDrawCrosshairs();

    public static native void setDrawCardinalDirections(boolean drawCardinalDirections);

    /**
     * Load the Celestron telescope user settings
     *
     * @param userSettings CEVO Scope settings
     * @return Error value
     */
    public static native int loadCelestronUserSettings(UserSettings userSettings);

    /**
     * Save the Celestron telescope user settings
     *
     * @param userSettings CEVO Scope settings
     * @return Error value
     */
    public static native int storeCelestronUserSettings(UserSettings userSettings);

    /**
     * Get the telescope configuration
     *
     * @param telescopeConfig The telescope configuration settings
     * @return Error value
     */
    public static native int getTelescopeConfiguration(TelescopeConfig telescopeConfig);

    /**
     * Test the Astro-Physics GTO CP link
     *
     * @return Error value
     */
    public static native int testAstroPhysicsGTOCP();

    public static native void setTelescopeMountType(int mountType);

    public static native void setTelescopeWebSocketURL(String websocketURL);

    public static native void keepAlive(boolean continuous);

    /**
     * Julian date, zone, daylight-saving flag, longitude and latitude are all passed in one call.
     * Compare setJulianDate and setLonLatZone, which take these values in separate calls.
     */
    public static native void setTimeAndLocation(double jd, double gmtZone,
                                                 boolean dls,
                                                 double lon, double lat);

    public static native void listenForWebSocketOpened(boolean listen);

    public static native void listenForWebSocketClosed(boolean listen);

    public static native void listenForWebSocketErrors(boolean listen);

    public static native void listenForWebSocketMessages(boolean listen);

    public static native void setAuxTelescopeFieldRaDec(TelescopeField field, double ra, double dec);

    public static native void Nxp_RotateToZeroPae();

    public static native void Nxp_GetTruePae(MutableDouble az, MutableDouble alt, MutableDouble rot);

    public static native int readCelestronAuxAlignment(String alignFile);

    public static native int writeCelestronAuxAlignment(String alignFile);

    public static native String getCelestronAuxMatchedStarNames();

    public static native boolean celestronAuxIsAligned();

    public static native void celestronAuxAlignInit();

    public static native void celestronAuxStarSenseAlignAdd();

    public static native void celestronAuxStarSenseAlignAddManual();

    public static native void celestronAuxStarSenseAlignComplete();

    public static native void celestronAuxStarSenseAlignContinue();

    public static native int getEncoderAlignmentStarCount();

    public static native int resetEncoderAlignment();

    public static native int getAzmEncoderStepsPerRev();

    public static native void setAzmEncoderStepsPerRev(long steps);

    public static native int getAltEncoderStepsPerRev();

    public static native void setAltEncoderStepsPerRev(long steps);

    public static native int celestronOriginOnConnect(int maxRetries);

    public static native int setMotionRate(int motionRate);

    /**
     * Convenience overload that calls the native version with force = false.
     */
    public static int celestronOriginRunInitialization() {
        return celestronOriginRunInitialization(false);
    }

    public static native int celestronOriginRunInitialization(boolean force);

    public static native void setCelestronOriginIANATimeZone(String timezone);

    public static native boolean celestronAuxEqInitStartPosition();

    public static native boolean celestronAuxStarSenseAlignReStart();

    public static native boolean celestronAuxStarSenseAutoGuiderHasCalibration();

    public static native boolean celestronAuxStarSenseAlignInit();

    public static native void celestronAuxStarSenseCalibrate(float x, float y);

    public static native void celestronAuxStarSenseCalibrateDone();

    public static native boolean celestronAuxStarSenseAlignManualInit();

    public static native void celestronAuxStarSensePreciseGotoEnable(boolean enable);

    public static native void celestronAuxStarSenseAutoGuiderSetGuidingScope(boolean enable);

    /**
     * Takes nine positional arguments, with several booleans and ints next to each other, so two
     * swapped arguments still compile; check each call site against this order.
     */
    public static native int celestronOnConnect(boolean isAutoDetect,
                                                int rate,
                                                int maxErrorCount,
                                                boolean isOnline,
                                                int pollRate,
                                                int maxPolls,
                                                boolean keepAlive,
                                                boolean enableLogging,
                                                boolean usesHandController);

    public static native boolean celestronAuxStarSenseIsSensing();

    /**
     * The outputs come back altitude first, then azimuth, and the int result carries the status.
     */
    public static native int celestronAuxAxisPositionGet(MutableDouble gotoAlt, MutableDouble gotoAz);

    /**
     * Takes float coordinates, whereas most other coordinate methods here use double, so values
     * lose precision on the way in.
     */
    public static native int celestronAuxAxisPositionGoto(float altOrRA, float azOrDec);

    public static native int celestronAuxMoveToSwitches();

    public static native void celestronAuxCancel();

    public static native boolean celestronAuxStarSenseAutoGuiderIsGuiding();

    public static native int getStarSenseLastError();

    public static native int getStarSenseCalibratedCentroid(MutableInt siteX, MutableInt siteY);

    /**
     * Takes five holders, filled in one native call and in this order, so the caller must allocate
     * all five.
     */
    public static native void getStarSenseAlignStatus(MutableInt status,
                                                      MutableInt numAlignStars,
                                                      MutableInt numAlignedStars,
                                                      MutableInt survey,
                                                      MutableInt error);

    public static native void setDeviceTimeout(int timeoutMillis);

    public static native boolean celestronAuxFocuserIsConnected();

    public static native boolean celestronAuxFocuserIsCalibrated();

    public static native boolean celestronAuxFocuserIsCalibrating();

    public static native int celestronAuxFocuserGetCalibrationPercentage(MutableInt percentage);

    public static native int celestronAuxFocuserStartCalibration();

    public static native int celestronAuxFocuserStopCalibration();

    public static native int celestronAuxFocuserGetPosition(MutableInt position);

    public static native boolean celestronAuxFocuserIsMoving(MutableInt startPosition);

    /**
     * rate is a short, so the int FOCUSER_RATE_* constants need an explicit cast when passed in.
     */
    public static native int celestronAuxFocuserMove(int direction, short rate);

    public static native boolean celestronAuxFocuserIsMoveToOver();

    public static native int celestronAuxFocuserGetMinMaxPositions(MutableInt minPos, MutableInt maxPos);

    public static native int celestronAuxFocuserMoveToPosition(int position);

    public static native int celestronAuxFocuserUpdate();

    /**
     * Takes six holders of mixed types (two floats, three ints, one boolean), filled in one call
     * alongside the int status.
     */
    public static native int celestronAuxStarSenseAutoGuiderGetGuidingStatus(MutableFloat raCorrection,
                                                                             MutableFloat decCorrection,
                                                                             MutableInt raDirection,
                                                                             MutableInt decDirection,
                                                                             MutableBoolean calibrated,
                                                                             MutableInt guiding);

    public static native void setDeviceAutoDetectType(int type);

    public static native int auxWiFiGetDCBand();

    public static native boolean auxWiFiSetDCBand(int band);

    public static native boolean auxWiFiReconfigure();

    public static native double getLatitude();

    public static native double getLongitude();

    /**
     * The three tracking modes are 0, 1 and 2.
     */
    public static final int kTrackingSidereal = 0;
    public static final int kTrackingSolar = 1;
    public static final int kTrackingLunar = 2;

    /**
     * 0 means stopped, and rates 1 to 3 are the moving speeds.
     */
    public static final int FOCUSER_RATE_STOPPED = 0;
    public static final int FOCUSER_RATE_1 = 1;
    public static final int FOCUSER_RATE_2 = 2;
    public static final int FOCUSER_RATE_3 = 3;

    /**
     * -1 lies below the default range of 0 to 60000, so it cannot be mistaken for a real focuser
     * position.
     */
    public static final int FOCUSER_POSITION_UNKNOWN = -1;
    public static final int FOCUSER_POSITION_DEFAULT_MIN = 0;
    public static final int FOCUSER_POSITION_DEFAULT_MAX = 60000;

    /* Direction of motion arguments */
    public static final int FOCUSER_MOVE_NONE = 0;
    /**
     * Together with FOCUSER_MOVE_NONE = 0, these give three distinct direction values.
     */
    public static final int FOCUSER_MOVE_OUT = 1;
    public static final int FOCUSER_MOVE_IN = 2;

    /* Align state */
    public static final int kAlignIdle = 0;
    /**
     * Align state values run from 0 and then 3 to 16; 1 and 2 are not used in this group.
     */
    public static final int kAlignInProgress = 3;
    public static final int kAlignDone = 4;
    public static final int kAlignFailed = 5;
    public static final int kAlignAddManualReference = 6;
    public static final int kAlignAddManualReferenceDone = 7;
    public static final int kAlignAddManualReferenceFailed = 8;
    public static final int kAlignAddReferenceInit = 9;
    public static final int kAlignAddReference = 10;
    public static final int kAlignAddReferenceDone = 11;
    public static final int kAlignAddReferenceFailed = 12;
    public static final int kAlignCalibrateInit = 13;
    public static final int kAlignCalibrate = 14;
    public static final int kAlignCalibrateDone = 15;
    public static final int kAlignError = 16;

    /* Align GOTO state */
    public static final int kAlignGotoIdle = 0;
    /**
     * Goto states share 0 and 3 with the align states above, so a value can only be read correctly
     * together with the variable it came from.
     */
    public static final int kAlignGotoError = 3;

    /**
     * Several groups below reuse small integers. For example, kStartAlignment and
     * kGotoAlignPosition are both 1, and kNoMoreGotos and kProcessImg are both 4. Compare a value
     * only against constants from its own group.
     */
    public static final int kStartAlignment = 1;
    public static final int kReStartAlignment = 2;
    public static final int kGotoAlignPosition = 1;
    public static final int kCheckGotoAlignPositionDone = 2;
    public static final int kWaitStartCapture = 1;
    public static final int kStartCapture = 2;
    public static final int kCheckCaptureDone = 3;
    public static final int kProcessImg = 4;
    public static final int kCheckProcessingDone = 5;
    public static final int kGetPlate = 6;
    public static final int kSolvePlate = 7;
    public static final int kSolved = 8;
    public static final int kNoMoreGotos = 4;
    /**
     * In this group, 9 sits past kSolved = 8 as the error step.
     */
    public static final int kAisError = 9;

    /**
     * kAisNoErr and kAisIdle below are both 0, so a zero status cannot tell "no error" apart from
     * "idle".
     */
    public static final int kAisNoErr = 0;
    public static final int kAisCommErr = 1;
    public static final int kAisTooFewStars = 2;
    public static final int kAisNoSolve = 3;
    public static final int kAisIdle = 0;

    /**
     * Fixed TCP port number, 2000.
     */
    public static final int PORT_NUM_CELESTRON_AUX = 2000;

    /**
     * -1 marks "not yet set", and the known module types run from 0 to 3.
     */
    public static final int MODULE_TYPE_UNINITIALIZED = -1;
    public static final int MODULE_TYPE_SKYQLINK = 0;
    public static final int MODULE_TYPE_TCELL_AMW006 = 1;
    public static final int MODULE_TYPE_AMW007 = 2;
    public static final int MODULE_TYPE_CELESTRON_TELIT = 3;

    /**
     * Fixed security code with the value 3.
     */
    public static final int SKYQLINK_WPA_SECURITY = 3;
    public static final String SKYQLINK_IPADDRESS = "1.2.3.4";

    public static native boolean doesTime();
}
