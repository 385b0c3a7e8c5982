/*
 * Stores one saved telescope or camera connection profile as fields on a Parse object, each read
 * with a typed getter and written with put under a fixed string key. A new profile gets its
 * defaults from initialize, either through createDefaultEquipmentSettings or through an initFor…
 * preset that calls it and then overrides the fields for one kind of device. The is…/can…
 * predicates classify a profile by its stored protocol type, connection type and device type.
 * getDeviceConfig and setWithDeviceConfig convert the connection fields to and from a
 * DeviceConfig. getName falls back to a name derived from those fields when no name is stored.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.norvelin.skysafari.AppActivity;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Telescope;
import com.norvelin.skysafari.scope.CameraType;
import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;

import java.util.Objects;

/**
 * The Parse SDK uses this class name to map stored "EquipmentSettings" objects to this subclass.
 */
@ParseClassName("EquipmentSettings")
public class EquipmentSettings extends SCParseObject {
    private static final String TAG = EquipmentSettings.class.getSimpleName();

    /**
     * Stored field names read by the getters and written by the setters below. Renaming a value
     * changes which stored column is used, so profiles already saved under the old name would read
     * back as unset.
     */
    static final String KEY_SCOPE_PARKED = "scopeParked";
    static final String KEY_SCOPE_PARK_AZM = "scopeParkAzm";
    static final String KEY_SCOPE_PARK_ALT = "scopeParkAlt";
    static final String KEY_SCOPE_DEC_ENCODER_TICKS_PER_REV = "scopeDecEncoderTicksPerRev";
    static final String KEY_SCOPE_RAENCODER_TICKS_PER_REV = "scopeRAEncoderTicksPerRev";
    static final String KEY_SCOPE_QUERY_ENCODER_TICKS = "scopeQueryEncoderTicks";
    static final String KEY_SCOPE_AUTOMATIC_POST_PROCESS_IMAGES = "scopeAutomaticPostProcessImages";
    static final String KEY_SCOPE_CECORD_WRAP_ENABLED = "scopeCECordWrapEnabled";
    static final String KEY_SCOPE_CEWEDGE_ALIGNMENT = "scopeCEWedgeAlignment";
    static final String KEY_SCOPE_FOCUS_MOTOR_POSITION_MAX = "scopeFocusMotorPositionMax";
    static final String KEY_SCOPE_FOCUS_MOTOR_POSITION_MIN = "scopeFocusMotorPositionMin";
    static final String KEY_SCOPE_FOCUS_MOTOR_POSITION = "scopeFocusMotorPosition";
    static final String KEY_SCOPE_FOCUS_MOTOR_RATE = "scopeFocusMotorRate";
    static final String KEY_SCOPE_CETRACK_RAONLY = "scopeCETrackRAOnly";
    static final String KEY_DEVICE_TYPE = "deviceType";
    static final String KEY_SCOPE_TIMEOUT_SECS = "scopeTimeoutSecs";
    static final String KEY_SCOPE_CETELESCOPE_MODEL = "scopeCETelescopeModel";
    static final String KEY_SCOPE_CEALIGNMENT_TYPE = "scopeCEAlignmentType";
    static final String KEY_SCOPE_CESLEW_LIMIT_MIN = "scopeCESlewLimitMin";
    static final String KEY_SCOPE_CESLEW_LIMIT_MAX = "scopeCESlewLimitMax";
    static final String KEY_DEVICE_PROTOCOL_TYPE = "deviceProtocolType";
    static final String KEY_DEVICE_AUTO_DETECT_TYPE = "deviceAutoDetectType";
    static final String KEY_DEVICE_COMM_IPADDRESS = "deviceCommIPAddress";
    static final String KEY_DEVICE_COMM_PORT_NUM = "deviceCommPortNum";
    static final String KEY_DEVICE_COMM_URL = "deviceCommURL";
    static final String KEY_DEVICE_NAME_ALPACA_INDI = "deviceNameAlpacaINDI";
    static final String KEY_DEVICE_UUID_ALPACA_INDI = "deviceUUIDAlpacaINDI";
    static final String KEY_DEVICE_CONNECTION_TYPE = "deviceConnectionType";
    static final String KEY_DEVICE_ADHOC_SSID = "deviceAdHocSSID";
    static final String KEY_SCOPE_SKY_FI_NAME = "scopeSkyFiName";
    static final String KEY_SCOPE_CEHOME_POSITION_RA = "scopeCEHomePositionRA";
    static final String KEY_SCOPE_CEHOME_POSITION_DEC = "scopeCEHomePositionDec";
    static final String KEY_SCOPE_CETRACKING_RATE = "scopeCETrackingRate";
    static final String KEY_SCOPE_MOTION_RATE = "scopeMotionRate";
    static final String KEY_SCOPE_REVERSE_NS = "scopeReverseNS";
    static final String KEY_SCOPE_REVERSE_EW = "scopeReverseEW";
    static final String KEY_SCOPE_SEND_TIME_AND_LOCATION = "scopeSendTimeAndLocation";
    static final String KEY_SCOPE_MOUNT_TYPE = "scopeMountType";
    static final String KEY_SCOPE_CEHIBERNATE_ENABLED = "scopeCEHibernateEnabled";
    static final String KEY_SCOPE_READOUT_RATE = "scopeReadoutRate";
    static final String KEY_SCOPE_SKY_QUSE_ACCESS_POINT = "scopeSkyQUseAccessPoint";
    static final String KEY_SCOPE_CESTAR_SENSE_WEDGE_ENABLED = "scopeCEStarSenseWedgeEnabled";
    static final String KEY_SCOPE_CESTAR_SENSE_CAL_REQUIRED = "scopeCEStarSenseCalRequired";
    /**
     * Private: only isScopeCEStarSenseUsePreciseGoto and setScopeCEStarSenseUsePreciseGoto use
     * this key. adjustSettingsForCelestronAuxConfig writes it when the telescope model changes.
     */
    private static final String KEY_SCOPE_CESTAR_SENSE_USE_PRECISE_GOTO = "ScopeCEStarSenseUsePreciseGoto";

    /**
     * Default connection values used by initialize and the initFor… presets. The ZWO address is
     * shared by the AM3/AM5 and Seestar presets.
     */
    static final String kDefaultSkyFiName = "SkyFi";
    static final int kDefaultSkyFiPortNum = 4030;
    static final String kDefaultIP = "10.0.0.1";
    static final String kDefaultIPZWO = "192.168.4.1";
    static final int kDefaultINDIPortNum = 7624;
    static final int kDefaultAlpacaPortNum = 11111;
    static final float kDefaultTimeoutSecs = 3.0f;
    /**
     * initialize writes this readout rate, except that the Celestron Origin build uses
     * kDefaultReadoutRateOrigin (2) instead of 4.
     */
    static final int kDefaultReadoutRate = 4;
    static final int kDefaultReadoutRateOrigin = 2;
    /**
     * Codes stored under the tracking-rate key. labelForCETrackingRate maps each of these four to
     * a display string, and any other value gets "".
     */
    public static final int kSettingsTrackingRateSidereal = 1;
    public static final int kSettingsTrackingRateSolar = 2;
    public static final int kSettingsTrackingRateLunar = 3;
    public static final int kSettingsTrackingRateOff = 0;
    public static final int kCEChargePortModeAuto = 0;
    public static final int kCEChargePortModeOn = 1;


    public boolean editing;


    /**
     * Codes stored under the alignment-type key. adjustSettingsForCelestronAuxConfig treats 3, 4
     * and 5 together as the StarSense modes that need StarSense hardware.
     */
    public static final int kCEAlignmentSkyAlign = 0;
    public static final int kCEAlignmentManual = 1;
    public static final int kCEAlignmentEQ = 2;
    public static final int kCEAlignmentStarSense = 3;
    public static final int kCEAlignmentStarSenseManual = 4;
    public static final int kCEAlignmentStarSenseQuick = 5;


    /**
     * Does nothing but call super(), so the fields stay unset until initialize runs. Use
     * createDefaultEquipmentSettings or an initFor… preset to get a filled-in profile.
     */
    public EquipmentSettings() {
        super();
    }


    /**
     * Derives a display name when none is stored, and getName calls it as its fallback. Alpaca and
     * INDI profiles take the display name of the DeviceConfig built from the stored connection
     * fields. Other profiles are named only when their device type is exactly "telescope", and
     * then from the protocol type. Every other case returns null, which getName turns into "".
     */
    public String defaultNameString() {
        String name = null;

        if (isAlpacaSettings() || isINDISettings()) {
            DeviceConfig config = getDeviceConfig();
            name = config.getDisplayName();
        } else {
            String deviceType = getDeviceType();
            // Checking for null first keeps a profile with no stored device type from throwing
            // here.
            if (deviceType != null && deviceType.equals("telescope")) {

                name = ScopeData.getScopeName(getDeviceProtocolType());
            }
        }

        return name;
    }


    /**
     * Writes a complete default value for every field, which every initFor… preset except
     * initForSmartEye and initForCelestronOrigin builds on. Each field is written unconditionally,
     * so calling it on an existing profile overwrites all earlier edits. The name and the ad-hoc
     * SSID are not written here.
     */
    @Override
    protected void initialize() {
        super.initialize();

        setDeviceType("telescope");
        // The demo protocol is written first and then replaced by at most one build flag, checked
        // in this order. If more than one flag were set, SKY_PORTAL would win, giving
        // CELESTRON_AUX.
        setDeviceProtocolType(ScopeType.DEMO_TELESCOPE);
        if (SkySafariApp.SKY_PORTAL) {
            setDeviceProtocolType(ScopeType.CELESTRON_AUX);
        } else if (SkySafariApp.CELESTRON_ORIGIN) {
            setDeviceProtocolType(ScopeType.CELESTRON_ORIGIN_SCOPE);
        } else if (SkySafariApp.SKY_BOX) {
            setDeviceProtocolType(ScopeType.CELESTRON_STARSENSE_EXPLORER);
        }

        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);
        setDeviceCommIPAddress(kDefaultIP);
        setDeviceCommPortNum(kDefaultSkyFiPortNum);
        setDeviceCommURL("");

        setDeviceNameAlpacaINDI("");
        setDeviceUUIDAlpacaINDI("");

        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
        setScopeMountType(MountType.ALTAZ_GOTO_MOUNT);
        setScopeMotionRate(Telescope.TEL_SLEW_RATE);
        // Example: in the Celestron Origin build the readout rate becomes 2, and in every other
        // build it stays 4.
        int readoutRate = kDefaultReadoutRate;
        if (SkySafariApp.CELESTRON_ORIGIN)
            readoutRate = kDefaultReadoutRateOrigin;
        setScopeReadoutRate(readoutRate);
        setScopeFocusMotorRate(3);
        setScopeFocusMotorPosition(-1);
        setScopeFocusMotorPositionMin(0);
        setScopeFocusMotorPositionMax(60000);
        setScopeReverseNS(false);
        setScopeReverseEW(false);
        setScopeRAEncoderTicksPerRev(8192);
        setScopeDecEncoderTicksPerRev(8192);
        setScopeQueryEncoderTicks(true);
        setScopeSendTimeAndLocation(false);
        setScopeParked(false);
        setScopeParkAzm(0.0);
        setScopeParkAlt(0.0);
        setScopeTimeoutSecs(kDefaultTimeoutSecs);
        setScopeSkyFiName(kDefaultSkyFiName);
        setScopeSkyQUseAccessPoint(false);
        setScopeCETrackingRate(kSettingsTrackingRateSidereal);
        setScopeCETrackRAOnly(true);
        setScopeCESlewLimitMin(10);
        setScopeCESlewLimitMax(90);
        setScopeCETelescopeModel(-1);
        setScopeCEAlignmentType(kCEAlignmentSkyAlign);
        setScopeCEWedgeAlignment(false);
        setScopeCECordWrapEnabled(true);
        setScopeCEHibernateEnabled(false);
        // Both home positions start at π/2 stored as a float. adjustSettingsForCelestronAuxConfig
        // resets them to the same value when the telescope model changes.
        setScopeCEHomePositionRA((float) (Math.PI / 2.0));
        setScopeCEHomePositionDec((float) (Math.PI / 2.0));
        setScopeCEStarSenseCalRequired(true);
        setScopeCEStarSenseWedgeEnabled(false);
        setScopeAutomaticPostProcessImages(true);
    }



    /**
     * Creates a profile and fills it with initialize, because the constructor alone leaves every
     * field unset.
     */
    public static EquipmentSettings createDefaultEquipmentSettings() {
        EquipmentSettings equipment = new EquipmentSettings();
        equipment.initialize();

        return equipment;
    }


    /**
     * Brings the Celestron AUX fields in line with the connected hardware. The reset block runs
     * first and only when the stored model differs from userSettings.telescopeModel. The alignment
     * check always runs after it, so it sees the freshly reset alignment. Example: the model
     * changes on a GEM without StarSense. The reset first picks Manual with slew limits 10 to 90.
     * The check then finds no StarSense and telIsGemB true, so the stored alignment ends up EQ.
     */
    public void adjustSettingsForCelestronAuxConfig(TelescopeConfig auxConfig, UserSettings userSettings) {
        // if the telescope model changes, reset the aux settings to their defaults
        if ( getScopeCETelescopeModel() != userSettings.telescopeModel) {
            setScopeCETelescopeModel(userSettings.telescopeModel);
            setScopeCETrackingRate(kSettingsTrackingRateSidereal);
            // This reset sets RA-only tracking to false, while initialize sets it to true.
            setScopeCETrackRAOnly(false);
            setScopeCEAlignmentType(auxConfig.telIsGemB ? kCEAlignmentManual : kCEAlignmentSkyAlign);
            setScopeCEWedgeAlignment(false);
            setScopeCEHibernateEnabled(false);
            // A GEM gets slew limits 10 to 90 and any other mount gets 0 to 70.
            setScopeCESlewLimitMin(auxConfig.telIsGemB ? 10 : 0);
            setScopeCESlewLimitMax(auxConfig.telIsGemB ? 90 : 70);
            // Cord wrap is turned off only when the config reports telIsCevoB.
            setScopeCECordWrapEnabled(!auxConfig.telIsCevoB);
            setScopeCEHomePositionRA((float)(Math.PI / 2.0));
            setScopeCEHomePositionDec((float)(Math.PI / 2.0));
            setScopeCEStarSenseCalRequired(true);
            setScopeCEStarSenseWedgeEnabled(false);
            setScopeFocusMotorRate(3);
            setScopeFocusMotorPosition(-1);
            setScopeFocusMotorPositionMin(0);
            setScopeFocusMotorPositionMax(60000);
            // Precise goto is on exactly when the hardware reports StarSense autoguider support,
            // and this is written only during a model-change reset.
            setScopeCEStarSenseUsePreciseGoto(auxConfig.telCanDoStarSenseAutoGuiderB);
        }

        // Make sure alignment type is valid for installed equipment.
        // (We do not allow modes that require additional hardware, unless that hardware is present.)
        int currentAlignmentMode = getScopeCEAlignmentType();
        // Alignment codes 3, 4 and 5 count as StarSense modes, and no other code does.
        boolean isStarSenseMode = currentAlignmentMode == kCEAlignmentStarSense ||
                currentAlignmentMode == kCEAlignmentStarSenseManual ||
                currentAlignmentMode == kCEAlignmentStarSenseQuick;
        // With StarSense hardware, any non-StarSense alignment is forced to plain StarSense, and
        // an existing StarSense variant (for example StarSenseQuick) is kept. Without it, a
        // StarSense mode falls back to EQ on a GEM or SkyAlign elsewhere, and any GEM is forced to
        // EQ.
        if (auxConfig.telCanDoStarSenseB || auxConfig.telCanDoStarSenseAutoGuiderB) {
            if (!isStarSenseMode)
                setScopeCEAlignmentType(kCEAlignmentStarSense);
        } else if (isStarSenseMode) {      // doesn't have starsense, but is set to use it. switch to something else.
            setScopeCEAlignmentType(auxConfig.telIsGemB ? kCEAlignmentEQ : kCEAlignmentSkyAlign);
        } else if (auxConfig.telIsGemB) {
            setScopeCEAlignmentType(kCEAlignmentEQ);
        }
    }

    /**
     * Tests the stored connection type against the mask 0x1e. Example: initForOther stores 3, and
     * 3 & 0x1e = 2, which is non-zero, so that profile can be network.
     */
    public boolean canBeNetwork() {
        // any of the network connection type bits
        return (getDeviceConnectionType() & 0x1e) != 0;
    }

    /**
     * True whenever the CONNECTION_TYPE_DIRECT bits overlap the stored connection type, so one
     * profile can report both serial and network.
     */
    public boolean canBeSerial() {
        return (getDeviceConnectionType() & Telescope.CONNECTION_TYPE_DIRECT) != 0;
    }


    /**
     * Builds the short connection description shown for a profile, and the branches are checked in
     * order with the first match winning. Celestron AUX shows the access-point or direct-connect
     * label, and SynScan Link and StarSense Explorer show "". A manual-URL profile shows its URL
     * and an automatic one shows the auto-detect label. Any other discovery mode shows the IP when
     * it is non-empty and a network bit is set. Failing that it shows the Bluetooth label if a
     * serial bit is set, and "" otherwise.
     */
    public String commDescriptionString() {
        String result = "";
        if (isCelestronAuxSettings()) {
            result = SCParse.inst().getStringFromOwner(isScopeSkyQUseAccessPoint() ? R.string.setcevo_accesspoint : R.string.setcevo_directconnect);
        } else if (getDeviceProtocolType() == ScopeType.SKYWATCHER_SYNSCANLINK) {
            result = "";
        } else if (isStarSenseExplorerSettings()) {
            result = "";    // hide IP for starsense explorer
        } else if (getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualURL) {
            result = getDeviceCommURL();
        } else if (getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
            result = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsettigns_autodetect);
        } else {
            // Reached only for discovery modes other than ManualURL and Automatic, such as
            // ManualIPAndPort.
            String ipAddr = getDeviceCommIPAddress();
            if (ipAddr != null && ipAddr.length() > 0 && canBeNetwork())
                result = ipAddr;
            else if (canBeSerial())
                result = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsettigns_bluetooth);
        }
        return result;
    }

    public boolean isAlpacaCameraSettings() {
        return isAlpacaSettings() &&
                "camera".equals(getDeviceType());
    }


    /**
     * A missing or empty device type counts as a telescope here, so an Alpaca profile with no
     * device type is treated as a mount rather than a camera.
     */
    public boolean isAlpacaTelescopeSettings() {
        String deviceType = getDeviceType();
        return  isAlpacaSettings() &&
                (deviceType == null || deviceType.isEmpty() || deviceType.equals("telescope"));

    }


    /**
     * Either the connection type or the protocol type marking Alpaca is enough, so a profile needs
     * only one of these fields set for this to be true. isINDISettings follows the same rule for
     * INDI.
     */
    public boolean isAlpacaSettings() {
        return getDeviceConnectionType() == Telescope.CONNECTION_TYPE_ALPACA ||
                getDeviceProtocolType() == DeviceConfig.kDeviceProtocolAlpaca;
    }


    /**
     * True only for a connection type equal to CONNECTION_TYPE_DIRECT, not just overlapping it,
     * and only when the protocol is not the demo telescope.
     */
    public boolean isBlueToothConnectionType() {
        if (getDeviceConnectionType() != Telescope.CONNECTION_TYPE_DIRECT) {
            return false;
        }

        return (getDeviceProtocolType() != ScopeType.DEMO_TELESCOPE);

    }


    public boolean isCelestronAuxSettings() {
        return getDeviceProtocolType() == ScopeType.CELESTRON_AUX;
    }


    public boolean isCelestronOriginSettings() {
        return getDeviceProtocolType() == ScopeType.CELESTRON_ORIGIN_SCOPE;
    }

    public boolean isINDISettings() {
        return getDeviceConnectionType() == Telescope.CONNECTION_TYPE_INDI ||
                getDeviceProtocolType() == DeviceConfig.kDeviceProtocolINDI;
    }

    /**
     * The Celestron Origin protocol counts as an imager here, even though initForCelestronOrigin
     * stores the device type "telescope".
     */
    public boolean isImagerSettings() {
        return getDeviceProtocolType() == ScopeType.CELESTRON_ORIGIN_SCOPE ||
               getDeviceProtocolType() == CameraType.SMARTEYE_CAMERA ||
                Objects.equals(getDeviceType(), "camera");
    }


    public boolean isSkyFiSettings() {
        return getDeviceConnectionType() == Telescope.CONNECTION_TYPE_SKYFI;
    }


    public boolean isSmartEyeCameraSettings() {
        return getDeviceProtocolType() == CameraType.SMARTEYE_CAMERA;
    }


    public boolean isStarSenseExplorerSettings() {
        return getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER;
    }

    public boolean isZWOSettings() {
        return getDeviceProtocolType() == ScopeType.ZWO_AM3_AM5 ||
                isZWOSeestarSettings();
    }

    /**
     * Matches on the case-sensitive substring "Seestar" in getName, so the default-name fallback
     * counts too. Both Seestar presets set names that match. Renaming such a profile without
     * "Seestar" makes it no longer count as ZWO.
     */
    public boolean isZWOSeestarSettings() {
        String name = getName();
        return isAlpacaSettings() && name != null && name.contains("Seestar");
    }


    /**
     * Example: a protocol type of 0 with device type "camera" gives false, while any protocol from
     * 1 to 999 gives true whatever the device type.
     */
    public boolean isScopeSettings() {
        int protocolType = getDeviceProtocolType();
        return (protocolType >= 1 && protocolType <= 999) || "telescope".equals(getDeviceType());
    }


    public String titleString() {
        return getName();
    }


    /**
     * Delegates to UserData with this class, so every EquipmentSettings instance shares one update
     * key.
     */
    public static String getDataUpdateKey(){
        return UserData.getDataUpdateKeyForClass(EquipmentSettings.class);
    }



    public String getDeviceAdHocSSID() {
        return getString(KEY_DEVICE_ADHOC_SSID);
    }

    public int getDeviceAutoDetectType() {
        return getInt(KEY_DEVICE_AUTO_DETECT_TYPE);
    }

    public String getDeviceCommIPAddress() {
        return getString(KEY_DEVICE_COMM_IPADDRESS);
    }

    public int getDeviceCommPortNum() {
        return getInt(KEY_DEVICE_COMM_PORT_NUM);
    }

    public String getDeviceCommURL() {
        return getString(KEY_DEVICE_COMM_URL);
    }

    /**
     * Packs the stored connection fields into a new DeviceConfig. For a manual-URL profile the IP
     * is cleared to "" and the port to 0, so only the URL describes the endpoint. The UUID is
     * copied in every mode. setWithDeviceConfig performs the reverse mapping.
     */
    public DeviceConfig getDeviceConfig() {
        DeviceConfig deviceConfig = new DeviceConfig(getDeviceCommIPAddress(), getDeviceCommPortNum(), getDeviceType(),
                getDeviceProtocolType(),
                getDeviceNameAlpacaINDI(), getDeviceAutoDetectType());
        if (getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualURL) {
            deviceConfig.setIpAddr("");
            deviceConfig.setPort(0);
            deviceConfig.setUrl(getDeviceCommURL());
        }
        deviceConfig.setUuid(getDeviceUUIDAlpacaINDI());
        return deviceConfig;
    }

    public int getDeviceConnectionType() {
        return getInt(KEY_DEVICE_CONNECTION_TYPE);
    }

    /**
     * getDeviceId and getDeviceModelName, and their setters, are aliases that share storage with
     * the Alpaca/INDI UUID and name fields.
     */
    public String getDeviceId() {
        return getDeviceUUIDAlpacaINDI();
    }

    public String getDeviceModelName() {
        return getDeviceNameAlpacaINDI();
    }

    public String getDeviceNameAlpacaINDI() {
        return getString(KEY_DEVICE_NAME_ALPACA_INDI);
    }

    public int getDeviceProtocolType() {
        return getInt(KEY_DEVICE_PROTOCOL_TYPE);
    }

    public String getDeviceType() {
        return getString(KEY_DEVICE_TYPE);
    }

    public String getDeviceUUIDAlpacaINDI() {
        return getString(KEY_DEVICE_UUID_ALPACA_INDI);
    }

    /**
     * Never returns null. A stored name that is null or empty is replaced by defaultNameString,
     * and by "" when that also yields nothing. The fallback is computed on each call and not
     * stored.
     */
    @Override
    public String getName() {
        String name = super.getName();
        if (name == null || name.length() <= 0) {
            String temp = defaultNameString();
            name = temp != null ? temp : "";
        }

        return name;
    }

    public int getScopeCEAlignmentType() {
        return getInt(KEY_SCOPE_CEALIGNMENT_TYPE);
    }

    /**
     * The home positions are read back as double and narrowed to float.
     */
    public float getScopeCEHomePositionDec() {
        return (float) getDouble(KEY_SCOPE_CEHOME_POSITION_DEC);
    }

    public float getScopeCEHomePositionRA() {
        return (float) getDouble(KEY_SCOPE_CEHOME_POSITION_RA);
    }

    public int getScopeCESlewLimitMax() {
        return getInt(KEY_SCOPE_CESLEW_LIMIT_MAX);
    }


    public int getScopeCESlewLimitMin() {
        return getInt(KEY_SCOPE_CESLEW_LIMIT_MIN);
    }

    public int getScopeCETelescopeModel() {
        return getInt(KEY_SCOPE_CETELESCOPE_MODEL);
    }

    public int getScopeCETrackingRate() {
        return getInt(KEY_SCOPE_CETRACKING_RATE);
    }

    public int getScopeDecEncoderTicksPerRev() {
        return getInt(KEY_SCOPE_DEC_ENCODER_TICKS_PER_REV);
    }

    public int getScopeFocusMotorPosition() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_POSITION);
    }

    public int getScopeFocusMotorPositionMax() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_POSITION_MAX);
    }

    public int getScopeFocusMotorPositionMin() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_POSITION_MIN);
    }

    public int getScopeFocusMotorRate() {
        return getInt(KEY_SCOPE_FOCUS_MOTOR_RATE);
    }

    public int getScopeMotionRate() {
        return getInt(KEY_SCOPE_MOTION_RATE);
    }

    public int getScopeMountType() {
        return getInt(KEY_SCOPE_MOUNT_TYPE);
    }

    public double getScopeParkAlt() {
        return getDouble(KEY_SCOPE_PARK_ALT);
    }

    public double getScopeParkAzm() {
        return getDouble(KEY_SCOPE_PARK_AZM);
    }

    public int getScopeRAEncoderTicksPerRev() {
        return getInt(KEY_SCOPE_RAENCODER_TICKS_PER_REV);
    }


    public int getScopeReadoutRate() {
        return getInt(KEY_SCOPE_READOUT_RATE);
    }

    public String getScopeSkyFiName() {
        return getString(KEY_SCOPE_SKY_FI_NAME);
    }

    public double getScopeTimeoutSecs() {
        return getDouble(KEY_SCOPE_TIMEOUT_SECS);
    }


    public boolean isScopeAutomaticPostProcessImages() {
        return getBoolean(KEY_SCOPE_AUTOMATIC_POST_PROCESS_IMAGES);
    }

    public boolean isScopeCECordWrapEnabled() {
        return getBoolean(KEY_SCOPE_CECORD_WRAP_ENABLED);
    }


    public boolean isScopeCEHibernateEnabled() {
        return getBoolean(KEY_SCOPE_CEHIBERNATE_ENABLED);
    }


    public boolean isScopeCEStarSenseCalRequired() {
        return getBoolean(KEY_SCOPE_CESTAR_SENSE_CAL_REQUIRED);
    }


    public boolean isScopeCEStarSenseUsePreciseGoto() {
        return getBoolean(KEY_SCOPE_CESTAR_SENSE_USE_PRECISE_GOTO);
    }

    public boolean isScopeCEStarSenseWedgeEnabled() {
        return getBoolean(KEY_SCOPE_CESTAR_SENSE_WEDGE_ENABLED);
    }

    public boolean isScopeCETrackRAOnly() {
        return getBoolean(KEY_SCOPE_CETRACK_RAONLY);
    }


    public boolean isScopeCEWedgeAlignment() {
        return getBoolean(KEY_SCOPE_CEWEDGE_ALIGNMENT);
    }


    public boolean isScopeParked() {
        return getBoolean(KEY_SCOPE_PARKED);
    }

    public boolean isScopeQueryEncoderTicks() {
        return getBoolean(KEY_SCOPE_QUERY_ENCODER_TICKS);
    }

    public boolean isScopeReverseEW() {
        return getBoolean(KEY_SCOPE_REVERSE_EW);
    }

    public boolean isScopeReverseNS() {
        return getBoolean(KEY_SCOPE_REVERSE_NS);
    }

    public boolean isScopeSendTimeAndLocation() {
        return getBoolean(KEY_SCOPE_SEND_TIME_AND_LOCATION);
    }

    public boolean isScopeSkyQUseAccessPoint() {
        return getBoolean(KEY_SCOPE_SKY_QUSE_ACCESS_POINT);
    }



    public void setDeviceAdHocSSID(String value) {
        put(KEY_DEVICE_ADHOC_SSID, value);
    }

    public void setDeviceAutoDetectType(int value) {
        put(KEY_DEVICE_AUTO_DETECT_TYPE, value);
    }

    public void setDeviceCommIPAddress(String value) {
        put(KEY_DEVICE_COMM_IPADDRESS, value);
    }

    public void setDeviceCommPortNum(int value) {
        put(KEY_DEVICE_COMM_PORT_NUM, value);
    }

    public void setDeviceCommURL(String value) {
        put(KEY_DEVICE_COMM_URL, value);
    }

    public void setDeviceConnectionType(int value) {
        put(KEY_DEVICE_CONNECTION_TYPE, value);
    }

    public void setDeviceId(String id) {
        setDeviceUUIDAlpacaINDI(id);
    }

    public void setDeviceModelName(String name) {
        setDeviceNameAlpacaINDI(name);
    }

    public void setDeviceNameAlpacaINDI(String value) {
        put(KEY_DEVICE_NAME_ALPACA_INDI, value);
    }

    public void setDeviceProtocolType(int value) {
        put(KEY_DEVICE_PROTOCOL_TYPE, value);
    }

    public void setDeviceType(String value) {
        put(KEY_DEVICE_TYPE, value);
    }

    public void setDeviceUUIDAlpacaINDI(String value) {
        put(KEY_DEVICE_UUID_ALPACA_INDI, value);
    }

    public void setScopeAutomaticPostProcessImages(boolean value) {
        put(KEY_SCOPE_AUTOMATIC_POST_PROCESS_IMAGES, value);
    }

    public void setScopeCEAlignmentType(int value) {
        put(KEY_SCOPE_CEALIGNMENT_TYPE, value);
    }

    public void setScopeCECordWrapEnabled(boolean value) {
        put(KEY_SCOPE_CECORD_WRAP_ENABLED, value);
    }


    public void setScopeCEHibernateEnabled(boolean value) {
        put(KEY_SCOPE_CEHIBERNATE_ENABLED, value);
    }

    public void setScopeCEHomePositionDec(double value) {
        put(KEY_SCOPE_CEHOME_POSITION_DEC, value);
    }

    public void setScopeCEHomePositionRA(float value) {
        put(KEY_SCOPE_CEHOME_POSITION_RA, value);
    }

    public void setScopeCESlewLimitMax(int value) {
        put(KEY_SCOPE_CESLEW_LIMIT_MAX, value);
    }

    public void setScopeCESlewLimitMin(int value) {
        put(KEY_SCOPE_CESLEW_LIMIT_MIN, value);
    }

    public void setScopeCEStarSenseCalRequired(boolean value) {
        put(KEY_SCOPE_CESTAR_SENSE_CAL_REQUIRED, value);
    }

    public void setScopeCEStarSenseUsePreciseGoto(boolean value) {
        put(KEY_SCOPE_CESTAR_SENSE_USE_PRECISE_GOTO, value);
    }

    public void setScopeCEStarSenseWedgeEnabled(boolean value) {
        put(KEY_SCOPE_CESTAR_SENSE_WEDGE_ENABLED, value);
    }

    public void setScopeCETelescopeModel(int value) {
        put(KEY_SCOPE_CETELESCOPE_MODEL, value);
    }

    public void setScopeCETrackRAOnly(boolean value) {
        put(KEY_SCOPE_CETRACK_RAONLY, value);
    }

    public void setScopeCETrackingRate(int value) {
        put(KEY_SCOPE_CETRACKING_RATE, value);
    }


    public void setScopeCEWedgeAlignment(boolean value) {
        put(KEY_SCOPE_CEWEDGE_ALIGNMENT, value);
    }


    public void setScopeDecEncoderTicksPerRev(int value) {
        put(KEY_SCOPE_DEC_ENCODER_TICKS_PER_REV, value);
    }

    public void setScopeFocusMotorPosition(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_POSITION, value);
    }

    public void setScopeFocusMotorPositionMax(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_POSITION_MAX, value);
    }

    public void setScopeFocusMotorPositionMin(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_POSITION_MIN, value);
    }

    public void setScopeFocusMotorRate(int value) {
        put(KEY_SCOPE_FOCUS_MOTOR_RATE, value);
    }

    public void setScopeMotionRate(int value) {
        put(KEY_SCOPE_MOTION_RATE, value);
    }

    public void setScopeMountType(int value) {
        put(KEY_SCOPE_MOUNT_TYPE, value);
    }

    public void setScopeParkAlt(double value) {
        put(KEY_SCOPE_PARK_ALT, value);
    }

    public void setScopeParkAzm(double value) {
        put(KEY_SCOPE_PARK_AZM, value);
    }

    public void setScopeParked(boolean value) {
        put(KEY_SCOPE_PARKED, value);
    }

    public void setScopeQueryEncoderTicks(boolean value) {
        put(KEY_SCOPE_QUERY_ENCODER_TICKS, value);
    }

    public void setScopeRAEncoderTicksPerRev(int value) {
        put(KEY_SCOPE_RAENCODER_TICKS_PER_REV, value);
    }

    public void setScopeReadoutRate(int value) {
        put(KEY_SCOPE_READOUT_RATE, value);
    }

    public void setScopeReverseEW(boolean value) {
        put(KEY_SCOPE_REVERSE_EW, value);
    }

    public void setScopeReverseNS(boolean value) {
        put(KEY_SCOPE_REVERSE_NS, value);
    }

    public void setScopeSendTimeAndLocation(boolean value) {
        put(KEY_SCOPE_SEND_TIME_AND_LOCATION, value);
    }

    public void setScopeSkyFiName(String value) {
        put(KEY_SCOPE_SKY_FI_NAME, value);
    }

    public void setScopeSkyQUseAccessPoint(boolean value) {
        put(KEY_SCOPE_SKY_QUSE_ACCESS_POINT, value);
    }

    public void setScopeTimeoutSecs(double value) {
        put(KEY_SCOPE_TIMEOUT_SECS, value);
    }


    /**
     * Reads its labels through AppActivity.currentActivity. Codes other than the four
     * tracking-rate constants return "".
     */
    public String labelForCETrackingRate(int rate) {
        String name = "";

        if (rate == kSettingsTrackingRateSidereal) {
            name = AppActivity.currentActivity.getString(R.string.equipset_cetrackrate_sidereal);
        } else if (rate == kSettingsTrackingRateSolar) {
            name = AppActivity.currentActivity.getString(R.string.equipset_cetrackrate_solar);
        } else if (rate == kSettingsTrackingRateLunar) {
            name = AppActivity.currentActivity.getString(R.string.equipset_cetrackrate_lunar);
        } else if (rate == kSettingsTrackingRateOff) {
            name = AppActivity.currentActivity.getString(R.string.setscope_trackingoff);
        }
        return name;
    }

    public String labelForCETrackingRate() {
        return labelForCETrackingRate(getScopeCETrackingRate());
    }

    public String labelForGivenCETrackingRate(int index) {
        return "";
    }

    /**
     * Starts from the full defaults and then switches to a ZWO AM3/AM5 mount at the ZWO address
     * with manual IP and port 4030. Returns this so the call can be chained after construction.
     */
    public EquipmentSettings initForZWOAM5() {
        initialize();

        setDeviceProtocolType(ScopeType.ZWO_AM3_AM5);
        setScopeMountType(MountType.ALTAZ_GOTO_MOUNT);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        setDeviceCommIPAddress(kDefaultIPZWO);
        setDeviceCommPortNum(4030);
        setScopeTimeoutSecs(3.0);

        setName("ZWO AM3/AM5");

        return this;
    }

    /**
     * Builds on the Alpaca camera preset, which clears the name and SSID, and then overrides the
     * address and port to 32323. The resulting name contains "Seestar", so isZWOSeestarSettings is
     * true.
     */
    public EquipmentSettings initForZWOSeeStarCamera() {
        initForAlpacaWithDeviceType("camera");

        setDeviceCommIPAddress(kDefaultIPZWO);
        setDeviceCommPortNum(32323);

        setDeviceNameAlpacaINDI("Seestar Camera");
        setName("Seestar Camera");
        setDeviceAdHocSSID("S50_");

        return this;
    }

    /**
     * Keeps the Alpaca default port 11111 and changes only the address, names and SSID prefix.
     */
    public EquipmentSettings initForZWOSeeStarMount() {
        initForAlpacaWithDeviceType("telescope");

        setDeviceCommIPAddress(kDefaultIPZWO);

        setDeviceNameAlpacaINDI("Seestar Mount");
        setName("Seestar Mount");
        setDeviceAdHocSSID("S50_");

        return this;
    }

    /**
     * Does not call initialize, so fields other than those written here keep their current values.
     * On a freshly constructed object they stay unset.
     */
    public EquipmentSettings initForSmartEye() {
        setDeviceProtocolType(CameraType.SMARTEYE_CAMERA);
        setDeviceType("camera");
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);
        setDeviceCommIPAddress("smarteye.local");
        setDeviceCommPortNum(80);
        setScopeTimeoutSecs(5.0);

        setDeviceNameAlpacaINDI("SmartEye");
        setName("SmartEye");

        return this;
    }



    /**
     * Overrides the defaults for a push-to encoder system: 10000 ticks per revolution on both axes
     * and no encoder-tick querying.
     */
    public EquipmentSettings initForReginatoEncoder() {
        initialize();

        setDeviceProtocolType(ScopeType.REGINATO_ENCODER_SYSTEM);
        setScopeMountType(MountType.ALTAZ_PUSH_MOUNT);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        setDeviceCommIPAddress("192.168.4.1");
        setDeviceCommPortNum(4030);
        setScopeTimeoutSecs(3.0);

        setName("Reginato Encoder System");

        setScopeRAEncoderTicksPerRev(10000);
        setScopeDecEncoderTicksPerRev(10000);
        setScopeQueryEncoderTicks(false);

        return this;
    }


    /**
     * Keeps all other defaults and switches only the connection type to SkyFi with automatic
     * discovery.
     */
    public EquipmentSettings initForSkyFi() {
        initialize();
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_SKYFI);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);
        setDeviceCommPortNum(kDefaultSkyFiPortNum);
        setDeviceCommIPAddress(kDefaultIP);
        return this;
    }


    /**
     * Like initForSmartEye, this leaves every field it does not write unchanged because it skips
     * initialize.
     */
    public EquipmentSettings initForCelestronOrigin() {
        setDeviceType("telescope");
        setDeviceProtocolType(ScopeType.CELESTRON_ORIGIN_SCOPE);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
        setScopeMountType(MountType.ALTAZ_GOTO_MOUNT);
        return this;
    }


    /**
     * The connection type stays INDIRECT from initialize, so only the protocol, address, port and
     * SSID prefix change.
     */
    public EquipmentSettings initForCelestronAux() {
        initialize();
        setDeviceProtocolType(ScopeType.CELESTRON_AUX);
        setDeviceCommIPAddress("1.2.3.4");
        setDeviceCommPortNum(Telescope.PORT_NUM_CELESTRON_AUX);
        setDeviceAdHocSSID("Celestron-");
        return this;
    }

    public EquipmentSettings initForStarSenseExplorer() {
        initialize();
        setDeviceProtocolType(ScopeType.CELESTRON_STARSENSE_EXPLORER);
        setScopeMountType(MountType.ALTAZ_PUSH_MOUNT);
        return this;
    }


    public EquipmentSettings initForAlpacaMount() {
        return initForAlpacaWithDeviceType("telescope");
    }


    /**
     * The name is cleared so that getName falls back to the display name of this profile's
     * DeviceConfig. Readout rate 1 and sending time and location replace the defaults from
     * initialize.
     */
    public EquipmentSettings initForAlpacaWithDeviceType(String deviceType) {
        initialize();
        setDeviceProtocolType(DeviceConfig.kDeviceProtocolAlpaca);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_ALPACA);
        setDeviceType(deviceType);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.Automatic);
        setDeviceCommPortNum(kDefaultAlpacaPortNum);
        setScopeReadoutRate(1);
        setScopeSendTimeAndLocation(true);
        setDeviceNameAlpacaINDI("");
        setName("");
        setDeviceAdHocSSID("");
        return this;
    }



    /**
     * Stores the raw connection type 3, whose network bit makes canBeNetwork true, and uses manual
     * IP and port discovery.
     */
    public  EquipmentSettings initForOther() {
        initialize();
        setDeviceConnectionType(3);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        setDeviceCommPortNum(kDefaultSkyFiPortNum);
        setDeviceCommIPAddress(kDefaultIP);
        return this;
    }


    public EquipmentSettings initForINDIMount() {
        return initForINDIWithDeviceType("telescope");
    }



    /**
     * Uses manual IP and port discovery on port 7624. The INDI connection and protocol types both
     * make isINDISettings true.
     */
    public EquipmentSettings initForINDIWithDeviceType(String deviceType) {
        initialize();
        setDeviceType(deviceType);
        setDeviceProtocolType(DeviceConfig.kDeviceProtocolINDI);
        setDeviceConnectionType(Telescope.CONNECTION_TYPE_INDI);
        setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        setDeviceCommPortNum(kDefaultINDIPortNum);
        setDeviceCommIPAddress(kDefaultIP);
        return this;
    }

    /**
     * Copies the connection fields from a DeviceConfig, the reverse of getDeviceConfig. In
     * manual-URL mode only the URL is written and the stored IP and port keep their old values.
     * Otherwise the IP and port are written and the stored URL is kept. The name and UUID are
     * copied in every mode.
     */
    public void setWithDeviceConfig(DeviceConfig devConfig) {
        setDeviceType(devConfig.getType());
        setDeviceProtocolType(devConfig.getProtocolType());
        setDeviceAutoDetectType(devConfig.getAutoDetectType());
        if (devConfig.getAutoDetectType() == DeviceConnectionDiscovery.ManualURL) {
            setDeviceCommURL(devConfig.getUrl());
        } else {
            setDeviceCommIPAddress(devConfig.getIpAddr());
            setDeviceCommPortNum(devConfig.getPort());
        }
        setDeviceNameAlpacaINDI(devConfig.getName());
        setDeviceUUIDAlpacaINDI(devConfig.getUuid());
    }

}
