package com.norvelin.skysafari.scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed layer over the Origin transport of OriginApiBase. Commands go out as a JSON payload under
 * their command number (module * 1000 + index, the numbers the screens listen for). Replies and
 * notifications come back as JSON messages whose fields stand beside the base message fields; the
 * engine keeps the last message of each command, which the *FromCache readers and
 * initializeFromCache() parse. A field that is absent or of the wrong type stays unset: numbers
 * read 0 (codes and states -1), the boxed *FromCache readers return null.
 */
public class OriginApi extends OriginApiBase {
    // command numbers
    static final int kAutoguiderGetStatus = 1000;
    static final int kCameraGetCameraInfo = 2000;
    static final int kCameraGetCaptureParameters = 2001;
    static final int kCameraSetCaptureParameters = 2002;
    static final int kCameraGetFilter = 2003;
    static final int kCameraSetFilter = 2004;
    static final int kDewHeaterEnableAuto = 3000;
    static final int kDewHeaterEnableManual = 3001;
    static final int kDewHeaterGetStatus = 3002;
    static final int kDiskGetStatus = 4000;
    static final int kDiskLowSpaceWarning = 4001;
    static final int kElPanelTurnOnLight = 5000;
    static final int kElPanelTurnOffLight = 5001;
    static final int kElPanelGetStatus = 5002;
    static final int kElPanelSetLightLevel = 5003;
    static final int kEnvironmentRecalibrateEnvironmentSensor = 6000;
    static final int kEnvironmentGetStatus = 6002;
    static final int kEnvironmentGetFans = 6003;
    static final int kEnvironmentSetFans = 6004;
    static final int kFactoryCalibrationControllerGetSerialNumber = 8005;
    static final int kFocuserMoveTo = 9001;
    static final int kFocuserGetPositionLimits = 9002;
    static final int kFocuserGetFocuserAdvancedSettings = 9003;
    static final int kFocuserAutoFocusOnTemperatureChange = 9004;
    static final int kFocuserAutoFocusAfterGoto = 9005;
    static final int kFocuserGetStatus = 9006;
    static final int kFocuserIsCalibrationComplete = 9007;
    static final int kHostControllerGetPin = 10001;
    static final int kHostControllerSetPin = 10002;
    static final int kImageServerGetAvailableStackedMasters = 11000;
    static final int kImageServerGetFinalStackedMaster = 11001;
    static final int kImageServerDeleteImageDirectory = 11002;
    static final int kImageServerGetStretch = 11003;
    static final int kImageServerSetStretch = 11004;
    static final int kImageServerGetStackedMasterFromDirectory = 11006;
    static final int kImageServerDeleteAllImageDirectories = 11007;
    static final int kImageServerGetListOfAvailableDirectories = 11008;
    static final int kLiveStreamGetEnableManual = 12000;
    static final int kLiveStreamSetEnableAuto = 12001;
    static final int kLiveStreamSetEnableManual = 12002;
    static final int kLampControllerGetBrightnessLevel = 13000;
    static final int kLampControllerSetBrightnessLevel = 13001;
    static final int kLedRingGetBrightnessLevel = 14000;
    static final int kLedRingSetBrightnessLevel = 14001;
    static final int kMountGetStatus = 16005;
    static final int kMountGetMountConfig = 16011;
    static final int kMountSetMountConfig = 16012;
    static final int kNetwork5GHzAccessPoint = 17000;
    static final int kNetworkAddWiFiNetwork = 17001;
    static final int kNetworkConnectToSpecificNetwork = 17002;
    static final int kNetworkDeleteWiFiNetwork = 17003;
    static final int kNetworkForceDirectConnect = 17004;
    static final int kNetworkGetWiFiNetworks = 17005;
    static final int kNetworkGetDirectConnectPassword = 17006;
    static final int kNetworkGetForceDirectConnect = 17007;
    static final int kNetworkGetVisibleWiFi = 17008;
    static final int kNetworkGet5GHzAccessPoint = 17009;
    static final int kNetworkHasInternetConnection = 17010;
    static final int kNetworkReconnectWiFi = 17012;
    static final int kNetworkSetDirectConnectPassword = 17014;
    static final int kSystemUpdate = 20001;
    static final int kSystemHasUpdateAvailable = 20002;
    static final int kSystemGetAutomaticUpdates = 20003;
    static final int kSystemGetLogs = 20004;
    static final int kSystemGetModel = 20005;
    static final int kSystemGetUpdateChannel = 20006;
    static final int kSystemGetVersion = 20007;
    static final int kSystemLogsReady = 20009;
    static final int kSystemPowerDownOrigin = 20010;
    static final int kSystemSetAutomaticUpdates = 20013;
    static final int kSystemSetUpdateChannel = 20014;
    static final int kSystemUpdateStatus = 20018;
    static final int kTaskControllerRunImaging = 21000;
    static final int kTaskControllerCancelImaging = 21001;
    static final int kTaskControllerRunSampleCapture = 21002;
    static final int kTaskControllerRunCenterTarget = 21003;
    static final int kTaskControllerRunInfinityAutoFocus = 21004;
    static final int kTaskControllerRunTerrestrialAutoFocus = 21005;
    static final int kTaskControllerRunObservingList = 21006;
    static final int kTaskControllerCopyAllDirectoriesToFlashDrive = 21007;
    static final int kTaskControllerCopyDirectoryToFlashDrive = 21008;
    static final int kTaskControllerFileTransferStatus = 21009;
    static final int kTaskControllerGetObservingListInfo = 21010;
    static final int kTaskControllerGetStatus = 21011;
    static final int kTaskControllerHaltTasks = 21012;
    static final int kTaskControllerImageNextTarget = 21013;
    static final int kTaskControllerPolarAlign = 21014;
    static final int kTaskControllerRunGenerateNewDarks = 21015;
    static final int kTaskControllerRunGenerateNewFlat = 21016;

    public static int send_AutoguiderGetStatus() {
        return sendCommand(kAutoguiderGetStatus);
    }

    public static int send_CameraGetCameraInfo() {
        return sendCommand(kCameraGetCameraInfo);
    }

    public static int send_CameraGetCaptureParameters() {
        return sendCommand(kCameraGetCaptureParameters);
    }

    public static int send_CameraGetFilter() {
        return sendCommand(kCameraGetFilter);
    }

    public static int send_CameraSetFilter(String filter) {
        JSONObject payload = new JSONObject();
        put(payload, "Filter", filter);
        return sendCommand(kCameraSetFilter, payload);
    }

    public static int send_DewHeaterEnableAuto(boolean enabled, int aggression) {
        JSONObject payload = new JSONObject();
        put(payload, "Enabled", enabled);
        put(payload, "Aggression", aggression);
        return sendCommand(kDewHeaterEnableAuto, payload);
    }

    public static int send_DewHeaterEnableManual(boolean enabled, double manualPowerLevel) {
        JSONObject payload = new JSONObject();
        put(payload, "Enabled", enabled);
        put(payload, "ManualPowerLevel", manualPowerLevel);
        return sendCommand(kDewHeaterEnableManual, payload);
    }

    public static int send_DewHeaterGetStatus() {
        return sendCommand(kDewHeaterGetStatus);
    }

    public static int send_DiskGetStatus() {
        return sendCommand(kDiskGetStatus);
    }

    public static int send_ElPanelGetStatus() {
        return sendCommand(kElPanelGetStatus);
    }

    public static int send_ElPanelSetLightLevel(int brightnessLevel) {
        JSONObject payload = new JSONObject();
        put(payload, "BrightnessLevel", brightnessLevel);
        return sendCommand(kElPanelSetLightLevel, payload);
    }

    public static int send_ElPanelTurnOffLight() {
        return sendCommand(kElPanelTurnOffLight);
    }

    public static int send_ElPanelTurnOnLight() {
        return sendCommand(kElPanelTurnOnLight);
    }

    public static int send_EnvironmentGetFans() {
        return sendCommand(kEnvironmentGetFans);
    }

    public static int send_EnvironmentRecalibrateEnvironmentSensor() {
        return sendCommand(kEnvironmentRecalibrateEnvironmentSensor);
    }

    public static int send_FactoryCalibrationControllerGetSerialNumber() {
        return sendCommand(kFactoryCalibrationControllerGetSerialNumber);
    }

    public static int send_FocuserAutoFocusAfterGoto(boolean enabled) {
        JSONObject payload = new JSONObject();
        put(payload, "AutoFocusAfterGotoIsEnabled", enabled);
        return sendCommand(kFocuserAutoFocusAfterGoto, payload);
    }

    public static int send_FocuserAutoFocusOnTemperatureChange(boolean enabled, boolean setThreshold, double thresholdTemperatureC) {
        JSONObject payload = new JSONObject();
        put(payload, "TemperatureShiftAutoFocusIsEnabled", enabled);
        // the threshold is sent only when it is meant to change
        if (setThreshold) {
            put(payload, "ThresholdTemperatureC", thresholdTemperatureC);
        }
        return sendCommand(kFocuserAutoFocusOnTemperatureChange, payload);
    }

    public static int send_FocuserGetFocuserAdvancedSettings() {
        return sendCommand(kFocuserGetFocuserAdvancedSettings);
    }

    public static int send_FocuserGetPositionLimits() {
        return sendCommand(kFocuserGetPositionLimits);
    }

    public static int send_FocuserIsCalibrationComplete() {
        return sendCommand(kFocuserIsCalibrationComplete);
    }

    public static int send_FocuserMoveTo(int position) {
        JSONObject payload = new JSONObject();
        put(payload, "Position", position);
        return sendCommand(kFocuserMoveTo, payload);
    }

    public static int send_HostControllerSetPin(String hostID, String pin) {
        JSONObject payload = new JSONObject();
        put(payload, "HostID", hostID);
        put(payload, "Pin", pin);
        return sendCommand(kHostControllerSetPin, payload);
    }

    public static int send_ImageServerDeleteAllImageDirectories() {
        return sendCommand(kImageServerDeleteAllImageDirectories);
    }

    public static int send_ImageServerDeleteImageDirectory(String directory) {
        JSONObject payload = new JSONObject();
        put(payload, "Directory", directory);
        return sendCommand(kImageServerDeleteImageDirectory, payload);
    }

    public static int send_ImageServerGetAvailableStackedMasters(String[] uuids) {
        JSONObject payload = new JSONObject();
        JSONArray uuidArray = new JSONArray();
        if (uuids != null) {
            for (String uuid : uuids) {
                uuidArray.put(uuid);
            }
        }
        put(payload, "Uuids", uuidArray);
        return sendCommand(kImageServerGetAvailableStackedMasters, payload);
    }

    public static int send_ImageServerGetFinalStackedMaster(String uuid) {
        JSONObject payload = new JSONObject();
        put(payload, "Uuid", uuid);
        return sendCommand(kImageServerGetFinalStackedMaster, payload);
    }

    public static int send_ImageServerGetListOfAvailableDirectories() {
        return sendCommand(kImageServerGetListOfAvailableDirectories);
    }

    public static int send_ImageServerGetStackedMasterFromDirectory(String directory) {
        JSONObject payload = new JSONObject();
        put(payload, "Directory", directory);
        return sendCommand(kImageServerGetStackedMasterFromDirectory, payload);
    }

    public static int send_ImageServerGetStretch() {
        return sendCommand(kImageServerGetStretch);
    }

    public static int send_ImageServerSetStretch(boolean setBackground, double background, boolean setStrength, double strength) {
        JSONObject payload = new JSONObject();
        // only the flagged values are sent; the scope keeps the other one
        if (setBackground) {
            put(payload, "Background", background);
        }
        if (setStrength) {
            put(payload, "Strength", strength);
        }
        return sendCommand(kImageServerSetStretch, payload);
    }

    public static int send_LampControllerGetBrightnessLevel() {
        return sendCommand(kLampControllerGetBrightnessLevel);
    }

    public static int send_LampControllerSetBrightnessLevel(double brightnessLevel) {
        JSONObject payload = new JSONObject();
        put(payload, "BrightnessLevel", brightnessLevel);
        return sendCommand(kLampControllerSetBrightnessLevel, payload);
    }

    public static int send_LedRingGetBrightnessLevel() {
        return sendCommand(kLedRingGetBrightnessLevel);
    }

    public static int send_LedRingSetBrightnessLevel(double brightnessLevel) {
        JSONObject payload = new JSONObject();
        put(payload, "BrightnessLevel", brightnessLevel);
        return sendCommand(kLedRingSetBrightnessLevel, payload);
    }

    public static int send_LiveStreamGetEnableManual() {
        return sendCommand(kLiveStreamGetEnableManual);
    }

    public static int send_LiveStreamSetEnableAuto() {
        return sendCommand(kLiveStreamSetEnableAuto);
    }

    public static int send_LiveStreamSetEnableManual() {
        return sendCommand(kLiveStreamSetEnableManual);
    }

    public static int send_MountGetMountConfig() {
        return sendCommand(kMountGetMountConfig);
    }

    public static int send_NetworkAddWiFiNetwork(String password, String ssid) {
        JSONObject payload = new JSONObject();
        put(payload, "SSID", ssid);
        // an open network is added without a password
        if (password != null) {
            put(payload, "Password", password);
        }
        return sendCommand(kNetworkAddWiFiNetwork, payload);
    }

    public static int send_NetworkConnectToSpecificNetwork(String ssid) {
        JSONObject payload = new JSONObject();
        put(payload, "SSID", ssid);
        return sendCommand(kNetworkConnectToSpecificNetwork, payload);
    }

    public static int send_NetworkDeleteWiFiNetwork(String ssid) {
        JSONObject payload = new JSONObject();
        put(payload, "SSID", ssid);
        return sendCommand(kNetworkDeleteWiFiNetwork, payload);
    }

    public static int send_NetworkForceDirectConnect(boolean value, boolean reconnect) {
        JSONObject payload = new JSONObject();
        put(payload, "Value", value);
        put(payload, "Reconnect", reconnect);
        return sendCommand(kNetworkForceDirectConnect, payload);
    }

    public static int send_NetworkGet5GHzAccessPoint() {
        return sendCommand(kNetworkGet5GHzAccessPoint);
    }

    public static int send_NetworkGetDirectConnectPassword() {
        return sendCommand(kNetworkGetDirectConnectPassword);
    }

    public static int send_NetworkGetForceDirectConnect() {
        return sendCommand(kNetworkGetForceDirectConnect);
    }

    public static int send_NetworkGetVisibleWiFi() {
        return sendCommand(kNetworkGetVisibleWiFi);
    }

    public static int send_NetworkGetWiFiNetworks() {
        return sendCommand(kNetworkGetWiFiNetworks);
    }

    public static int send_NetworkReconnectWiFi() {
        return sendCommand(kNetworkReconnectWiFi);
    }

    public static int send_NetworkSetDirectConnectPassword(String password) {
        JSONObject payload = new JSONObject();
        put(payload, "Password", password);
        return sendCommand(kNetworkSetDirectConnectPassword, payload);
    }

    public static int send_SystemGetAutomaticUpdates() {
        return sendCommand(kSystemGetAutomaticUpdates);
    }

    public static int send_SystemGetModel() {
        return sendCommand(kSystemGetModel);
    }

    public static int send_SystemGetUpdateChannel() {
        return sendCommand(kSystemGetUpdateChannel);
    }

    public static int send_SystemGetVersion() {
        return sendCommand(kSystemGetVersion);
    }

    public static int send_SystemHasUpdateAvailable(boolean force, boolean syncToScope) {
        JSONObject payload = new JSONObject();
        put(payload, "Force", force);
        put(payload, "SyncToScope", syncToScope);
        return sendCommand(kSystemHasUpdateAvailable, payload);
    }

    public static int send_SystemPowerDownOrigin() {
        return sendCommand(kSystemPowerDownOrigin);
    }

    public static int send_SystemSetAutomaticUpdates(boolean enabled) {
        JSONObject payload = new JSONObject();
        put(payload, "Enabled", enabled);
        return sendCommand(kSystemSetAutomaticUpdates, payload);
    }

    public static int send_SystemSetUpdateChannel(String channel) {
        JSONObject payload = new JSONObject();
        put(payload, "Value", channel);
        return sendCommand(kSystemSetUpdateChannel, payload);
    }

    public static int send_TaskControllerCancelImaging() {
        return sendCommand(kTaskControllerCancelImaging);
    }

    public static int send_TaskControllerCopyAllDirectoriesToFlashDrive() {
        return sendCommand(kTaskControllerCopyAllDirectoriesToFlashDrive);
    }

    public static int send_TaskControllerCopyDirectoryToFlashDrive(String directory) {
        JSONObject payload = new JSONObject();
        put(payload, "Directory", directory);
        return sendCommand(kTaskControllerCopyDirectoryToFlashDrive, payload);
    }

    public static int send_TaskControllerGetObservingListInfo(String listUuid) {
        JSONObject payload = new JSONObject();
        put(payload, "ListUuid", listUuid);
        return sendCommand(kTaskControllerGetObservingListInfo, payload);
    }

    public static int send_TaskControllerHaltTasks() {
        return sendCommand(kTaskControllerHaltTasks);
    }

    public static int send_TaskControllerImageNextTarget(boolean imageImmediately) {
        JSONObject payload = new JSONObject();
        put(payload, "ImageImmediately", imageImmediately);
        return sendCommand(kTaskControllerImageNextTarget, payload);
    }

    public static int send_TaskControllerPolarAlign() {
        return sendCommand(kTaskControllerPolarAlign);
    }

    public static int send_TaskControllerRunGenerateNewFlat() {
        return sendCommand(kTaskControllerRunGenerateNewFlat);
    }

    /**
     * The last message the engine keeps for a command, or null when there is none.
     */
    static JSONObject cachedState(int command) {
        String jsonString = getCachedStateForCommand(command);
        if (jsonString == null || jsonString.length() == 0) {
            return null;
        }
        return JSONObjectFromString(jsonString);
    }

    /**
     * JSONObject.put throws only for a NaN or infinite number, which is then left out.
     */
    static void put(JSONObject payload, String key, Object value) {
        try {
            payload.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A list element given as a bare string stands for an object holding it under keyForString.
     */
    static JSONObject elementAsObject(Object element, String keyForString) {
        if (element instanceof JSONObject) {
            return (JSONObject) element;
        }
        if (element != null && element != JSONObject.NULL && keyForString.length() > 0) {
            JSONObject jsonObject = new JSONObject();
            put(jsonObject, keyForString, element.toString());
            return jsonObject;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // field readers: null when the field is absent, null or of the wrong type
    // ---------------------------------------------------------------------------------------

    static Object jsonValue(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.get(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static String stringField(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.getString(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static Integer intField(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.getInt(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static Double doubleField(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.getDouble(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static Boolean booleanField(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.getBoolean(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static JSONObject objectField(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.getJSONObject(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static JSONArray arrayField(JSONObject jsonObject, String classDescription, String key) {
        try {
            if (jsonObject.isNull(key)) {
                throw new JSONException("No value for " + key);
            }
            return jsonObject.getJSONArray(key);
        } catch (JSONException ex) {
            reportFieldException(ex, jsonObject, classDescription, key, false);
            return null;
        }
    }

    static String[] stringArrayField(JSONObject jsonObject, String classDescription, String key) {
        JSONArray array = arrayField(jsonObject, classDescription, key);
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // a JSON null element stays a null entry
            strings[i] = array.isNull(i) ? null : array.optString(i);
        }
        return strings;
    }

    /**
     * A command with its payload; send() returns the transport's result, 0 when it went out.
     */
    static abstract class BaseCommandPayload {
        private final int command;
        final JSONObject payload = new JSONObject();

        BaseCommandPayload(int command) {
            this.command = command;
        }

        public int send() {
            return sendCommand(command, payload);
        }
    }

    /**
     * Alignment progress inside the task controller status.
     */
    public static class AlignmentInfoType {
        private static final String[] FIELDS = {"NumPoints"};

        private Integer numPoints;

        void initializeFromJson(JSONObject jsonObject) {
            numPoints = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "AlignmentInfoType", FIELDS);
            numPoints = intField(jsonObject, "AlignmentInfoType", "NumPoints");
        }

        public int getNumPoints() {
            return (numPoints != null) ? numPoints : 0;
        }
    }

    /**
     * Autoguider state, guiding errors, number of guide stars and guiding quality.
     */
    public static class AutoguiderGetStatusResponsePayload {
        private static final String[] FIELDS = {"State", "IsGuiding", "RaError", "DecError", "GuideStars", "Quality"};

        private String state;
        private Boolean isGuiding;
        private Double raError;
        private Double decError;
        private Integer guideStars;
        private Integer quality;

        private AutoguiderGetStatusResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            state = null;
            isGuiding = null;
            raError = null;
            decError = null;
            guideStars = null;
            quality = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "AutoguiderGetStatusResponsePayload", FIELDS);
            state = stringField(jsonObject, "AutoguiderGetStatusResponsePayload", "State");
            isGuiding = booleanField(jsonObject, "AutoguiderGetStatusResponsePayload", "IsGuiding");
            raError = doubleField(jsonObject, "AutoguiderGetStatusResponsePayload", "RaError");
            decError = doubleField(jsonObject, "AutoguiderGetStatusResponsePayload", "DecError");
            guideStars = intField(jsonObject, "AutoguiderGetStatusResponsePayload", "GuideStars");
            quality = intField(jsonObject, "AutoguiderGetStatusResponsePayload", "Quality");
        }

        public static String getStateFromCache() {
            AutoguiderGetStatusResponsePayload payload = new AutoguiderGetStatusResponsePayload();
            payload.initializeFromJson(cachedState(kAutoguiderGetStatus));
            return payload.state;
        }

        public static Boolean getIsGuidingFromCache() {
            AutoguiderGetStatusResponsePayload payload = new AutoguiderGetStatusResponsePayload();
            payload.initializeFromJson(cachedState(kAutoguiderGetStatus));
            return payload.isGuiding;
        }

        public static Double getRaErrorFromCache() {
            AutoguiderGetStatusResponsePayload payload = new AutoguiderGetStatusResponsePayload();
            payload.initializeFromJson(cachedState(kAutoguiderGetStatus));
            return payload.raError;
        }

        public static Double getDecErrorFromCache() {
            AutoguiderGetStatusResponsePayload payload = new AutoguiderGetStatusResponsePayload();
            payload.initializeFromJson(cachedState(kAutoguiderGetStatus));
            return payload.decError;
        }

        public static Integer getGuideStarsFromCache() {
            AutoguiderGetStatusResponsePayload payload = new AutoguiderGetStatusResponsePayload();
            payload.initializeFromJson(cachedState(kAutoguiderGetStatus));
            return payload.guideStars;
        }

        public static Integer getQualityFromCache() {
            AutoguiderGetStatusResponsePayload payload = new AutoguiderGetStatusResponsePayload();
            payload.initializeFromJson(cachedState(kAutoguiderGetStatus));
            return payload.quality;
        }
    }

    /**
     * Exposure (seconds) and ISO limits of the camera, and its default ISO.
     */
    public static class CameraGetCameraInfoResponsePayload {
        private static final String[] FIELDS = {"MinExposure", "MaxExposure", "MinIso", "MaxIso", "DefaultIso"};

        private Double minExposure;
        private Double maxExposure;
        private Integer minIso;
        private Integer maxIso;
        private Integer defaultIso;

        public CameraGetCameraInfoResponsePayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kCameraGetCameraInfo));
        }

        void initializeFromJson(JSONObject jsonObject) {
            minExposure = null;
            maxExposure = null;
            minIso = null;
            maxIso = null;
            defaultIso = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "CameraGetCameraInfoResponsePayload", FIELDS);
            minExposure = doubleField(jsonObject, "CameraGetCameraInfoResponsePayload", "MinExposure");
            maxExposure = doubleField(jsonObject, "CameraGetCameraInfoResponsePayload", "MaxExposure");
            minIso = intField(jsonObject, "CameraGetCameraInfoResponsePayload", "MinIso");
            maxIso = intField(jsonObject, "CameraGetCameraInfoResponsePayload", "MaxIso");
            defaultIso = intField(jsonObject, "CameraGetCameraInfoResponsePayload", "DefaultIso");
        }

        public double getMinExposure() {
            return (minExposure != null) ? minExposure : 0.0;
        }

        public boolean isMinExposureSet() {
            return minExposure != null;
        }

        public double getMaxExposure() {
            return (maxExposure != null) ? maxExposure : 0.0;
        }

        public boolean isMaxExposureSet() {
            return maxExposure != null;
        }

        public boolean isMinIsoSet() {
            return minIso != null;
        }

        public boolean isMaxIsoSet() {
            return maxIso != null;
        }

        public static Integer getDefaultIsoFromCache() {
            CameraGetCameraInfoResponsePayload payload = new CameraGetCameraInfoResponsePayload();
            payload.initializeFromJson(cachedState(kCameraGetCameraInfo));
            return payload.defaultIso;
        }
    }

    /**
     * Length of the running exposure and the time exposed so far, in seconds.
     */
    public static class CameraGetCaptureParametersResponseNotificationPayload {
        private static final String[] FIELDS = {"Exposure", "ExposedTime"};

        private Double exposure;
        private Double exposedTime;

        private CameraGetCaptureParametersResponseNotificationPayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            exposure = null;
            exposedTime = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "CameraGetCaptureParametersResponseNotificationPayload", FIELDS);
            exposure = doubleField(jsonObject, "CameraGetCaptureParametersResponseNotificationPayload", "Exposure");
            exposedTime = doubleField(jsonObject, "CameraGetCaptureParametersResponseNotificationPayload", "ExposedTime");
        }

        public static Double getExposureFromCache() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kCameraGetCaptureParameters));
            return payload.exposure;
        }

        public static Double getExposedTimeFromCache() {
            CameraGetCaptureParametersResponseNotificationPayload payload = new CameraGetCaptureParametersResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kCameraGetCaptureParameters));
            return payload.exposedTime;
        }
    }

    /**
     * Name of the filter in the light path ("Clear" or "Nebula").
     */
    public static class CameraGetFilterResponsePayload {
        private static final String[] FIELDS = {"Filter"};

        private String filter;

        private CameraGetFilterResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            filter = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "CameraGetFilterResponsePayload", FIELDS);
            filter = stringField(jsonObject, "CameraGetFilterResponsePayload", "Filter");
        }

        public static String getFilterFromCache() {
            CameraGetFilterResponsePayload payload = new CameraGetFilterResponsePayload();
            payload.initializeFromJson(cachedState(kCameraGetFilter));
            return payload.filter;
        }
    }

    /**
     * Sets the exposure (seconds) and ISO of the live stream.
     */
    public static class CameraSetCaptureParametersCommandPayload extends BaseCommandPayload {
        public CameraSetCaptureParametersCommandPayload() {
            super(kCameraSetCaptureParameters);
        }

        public CameraSetCaptureParametersCommandPayload setExposure(double exposure) {
            put(payload, "Exposure", exposure);
            return this;
        }

        public CameraSetCaptureParametersCommandPayload setISO(int iso) {
            put(payload, "ISO", iso);
            return this;
        }
    }

    /**
     * Centering step inside the task controller status: 0 slewing, 1 aligning, 2 focusing.
     */
    public static class CenteringInfoType {
        private static final String[] FIELDS = {"CenteringStatus"};

        private Integer centeringStatus;

        void initializeFromJson(JSONObject jsonObject) {
            centeringStatus = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "CenteringInfoType", FIELDS);
            centeringStatus = intField(jsonObject, "CenteringInfoType", "CenteringStatus");
        }

        public int getCenteringStatus() {
            return (centeringStatus != null) ? centeringStatus : -1;
        }
    }

    /**
     * Progress of dark frame generation inside the task controller status.
     */
    public static class DarkGenerationInfoType {
        private static final String[] FIELDS = {"PercentageComplete"};

        private Integer percentageComplete;

        void initializeFromJson(JSONObject jsonObject) {
            percentageComplete = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "DarkGenerationInfoType", FIELDS);
            percentageComplete = intField(jsonObject, "DarkGenerationInfoType", "PercentageComplete");
        }

        public int getPercentageComplete() {
            return (percentageComplete != null) ? percentageComplete : 0;
        }
    }

    /**
     * Dew heater mode ("Auto" or "Manual"), automatic aggression and manual power level (a fraction).
     */
    public static class DewHeaterGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"Mode", "Aggression", "ManualPowerLevel"};

        private String mode;
        private Integer aggression;
        private Double manualPowerLevel;

        public DewHeaterGetStatusResponseNotificationPayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kDewHeaterGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            mode = null;
            aggression = null;
            manualPowerLevel = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "DewHeaterGetStatusResponseNotificationPayload", FIELDS);
            mode = stringField(jsonObject, "DewHeaterGetStatusResponseNotificationPayload", "Mode");
            aggression = intField(jsonObject, "DewHeaterGetStatusResponseNotificationPayload", "Aggression");
            manualPowerLevel = doubleField(jsonObject, "DewHeaterGetStatusResponseNotificationPayload", "ManualPowerLevel");
        }

        public String getMode() {
            return mode;
        }

        public boolean isModeSet() {
            return mode != null;
        }

        public int getAggression() {
            return (aggression != null) ? aggression : 0;
        }

        public boolean isAggressionSet() {
            return aggression != null;
        }

        public double getManualPowerLevel() {
            return (manualPowerLevel != null) ? manualPowerLevel : 0.0;
        }

        public boolean isManualPowerLevelSet() {
            return manualPowerLevel != null;
        }

        public static Double getManualPowerLevelFromCache() {
            DewHeaterGetStatusResponseNotificationPayload payload = new DewHeaterGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kDewHeaterGetStatus));
            return payload.manualPowerLevel;
        }
    }

    /**
     * Free space on the scope's disk and its fullness level (1 when space is low).
     */
    public static class DiskGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"FreeBytes", "Level"};

        private Double freeBytes;
        private Integer level;

        public DiskGetStatusResponseNotificationPayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kDiskGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            freeBytes = null;
            level = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "DiskGetStatusResponseNotificationPayload", FIELDS);
            freeBytes = doubleField(jsonObject, "DiskGetStatusResponseNotificationPayload", "FreeBytes");
            level = intField(jsonObject, "DiskGetStatusResponseNotificationPayload", "Level");
        }

        public double getFreeBytes() {
            return (freeBytes != null) ? freeBytes : 0.0;
        }

        public boolean isFreeBytesSet() {
            return freeBytes != null;
        }

        public static Double getFreeBytesFromCache() {
            DiskGetStatusResponseNotificationPayload payload = new DiskGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kDiskGetStatus));
            return payload.freeBytes;
        }

        public static int getLevelFromCache() {
            DiskGetStatusResponseNotificationPayload payload = new DiskGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kDiskGetStatus));
            return (payload.level != null) ? payload.level : -1;
        }
    }

    /**
     * Sent when the scope's disk runs low on space.
     */
    public static class DiskLowSpaceWarningNotificationPayload {
        private static final String[] FIELDS = {"FreeBytes"};

        private Double freeBytes;

        private DiskLowSpaceWarningNotificationPayload() {
        }

        public DiskLowSpaceWarningNotificationPayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        void initializeFromJson(JSONObject jsonObject) {
            freeBytes = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "DiskLowSpaceWarningNotificationPayload", FIELDS);
            freeBytes = doubleField(jsonObject, "DiskLowSpaceWarningNotificationPayload", "FreeBytes");
        }

        public double getFreeBytes() {
            return (freeBytes != null) ? freeBytes : 0.0;
        }

        public static Double getFreeBytesFromCache() {
            DiskLowSpaceWarningNotificationPayload payload = new DiskLowSpaceWarningNotificationPayload();
            payload.initializeFromJson(cachedState(kDiskLowSpaceWarning));
            return payload.freeBytes;
        }
    }

    /**
     * State of the flat-frame light panel.
     */
    public static class ElPanelGetStatusResponsePayload {
        private static final String[] FIELDS = {"Connected", "LightOn", "BrightnessLevel"};

        private Boolean connected;
        private Boolean lightOn;
        private Integer brightnessLevel;

        public ElPanelGetStatusResponsePayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kElPanelGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            connected = null;
            lightOn = null;
            brightnessLevel = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ElPanelGetStatusResponsePayload", FIELDS);
            connected = booleanField(jsonObject, "ElPanelGetStatusResponsePayload", "Connected");
            lightOn = booleanField(jsonObject, "ElPanelGetStatusResponsePayload", "LightOn");
            brightnessLevel = intField(jsonObject, "ElPanelGetStatusResponsePayload", "BrightnessLevel");
        }

        public boolean getConnected() {
            return (connected != null) ? connected : false;
        }

        public boolean getLightOn() {
            return (lightOn != null) ? lightOn : false;
        }

        public int getBrightnessLevel() {
            return (brightnessLevel != null) ? brightnessLevel : 0;
        }

        public boolean isBrightnessLevelSet() {
            return brightnessLevel != null;
        }
    }

    /**
     * A Wi-Fi network configured on the scope.
     */
    public static class EnabledNetworkDescriptor {
        private static final String[] FIELDS = {"SSID", "WrongPassword"};

        private String ssid;
        private Boolean wrongPassword;

        void initializeFromJson(JSONObject jsonObject) {
            ssid = null;
            wrongPassword = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "EnabledNetworkDescriptor", FIELDS);
            ssid = stringField(jsonObject, "EnabledNetworkDescriptor", "SSID");
            wrongPassword = booleanField(jsonObject, "EnabledNetworkDescriptor", "WrongPassword");
        }

        public String getSSID() {
            return ssid;
        }

        public boolean getWrongPassword() {
            return (wrongPassword != null) ? wrongPassword : false;
        }
    }

    /**
     * Temperatures (degrees C), humidity (percent), fan states and sensor recalibration.
     */
    public static class EnvironmentGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"AmbientTemperature", "DewPoint", "Humidity", "CpuFanOn", "OtaFanOn", "Recalibrating"};

        private Double ambientTemperature;
        private Double dewPoint;
        private Double humidity;
        private Boolean cpuFanOn;
        private Boolean otaFanOn;
        private Boolean recalibrating;

        public EnvironmentGetStatusResponseNotificationPayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kEnvironmentGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            ambientTemperature = null;
            dewPoint = null;
            humidity = null;
            cpuFanOn = null;
            otaFanOn = null;
            recalibrating = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", FIELDS);
            ambientTemperature = doubleField(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", "AmbientTemperature");
            dewPoint = doubleField(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", "DewPoint");
            humidity = doubleField(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", "Humidity");
            cpuFanOn = booleanField(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", "CpuFanOn");
            otaFanOn = booleanField(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", "OtaFanOn");
            recalibrating = booleanField(jsonObject, "EnvironmentGetStatusResponseNotificationPayload", "Recalibrating");
        }

        public double getAmbientTemperature() {
            return (ambientTemperature != null) ? ambientTemperature : 0.0;
        }

        public boolean isAmbientTemperatureSet() {
            return ambientTemperature != null;
        }

        public double getDewPoint() {
            return (dewPoint != null) ? dewPoint : 0.0;
        }

        public boolean isDewPointSet() {
            return dewPoint != null;
        }

        public double getHumidity() {
            return (humidity != null) ? humidity : 0.0;
        }

        public boolean isHumiditySet() {
            return humidity != null;
        }

        // the two commands that carry the fan state, the one last heard from first
        private static int[] fanReports = {kEnvironmentGetFans, kEnvironmentGetStatus};

        /**
         * Called with each message of the scope (SkySafariAppOrigin.onOriginMessage): a fan query
         * reply or an environment status puts its command first in fanReports.
         */
        public static void messageReceived(int command) {
            if (command == kEnvironmentGetFans || command == kEnvironmentGetStatus) {
                fanReports = new int[]{command, (command == kEnvironmentGetFans) ? kEnvironmentGetStatus : kEnvironmentGetFans};
            }
        }

        public static Boolean getCpuFanOnFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            // the latest report of the two commands that carry the fan state
            for (int command : fanReports) {
                payload.initializeFromJson(cachedState(command));
                if (payload.cpuFanOn != null) {
                    break;
                }
            }
            return payload.cpuFanOn;
        }

        public static Boolean getOtaFanOnFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            // the latest report of the two commands that carry the fan state
            for (int command : fanReports) {
                payload.initializeFromJson(cachedState(command));
                if (payload.otaFanOn != null) {
                    break;
                }
            }
            return payload.otaFanOn;
        }

        public static Boolean getRecalibratingFromCache() {
            EnvironmentGetStatusResponseNotificationPayload payload = new EnvironmentGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kEnvironmentGetStatus));
            return payload.recalibrating;
        }
    }

    /**
     * Turns the fans on or off; a fan not set is left as it is.
     */
    public static class EnvironmentSetFansCommandPayload extends BaseCommandPayload {
        public EnvironmentSetFansCommandPayload() {
            super(kEnvironmentSetFans);
        }

        public EnvironmentSetFansCommandPayload setCpuFanOn(boolean cpuFanOn) {
            put(payload, "CpuFanOn", cpuFanOn);
            return this;
        }

        public EnvironmentSetFansCommandPayload setOtaFanOn(boolean otaFanOn) {
            put(payload, "OtaFanOn", otaFanOn);
            return this;
        }
    }

    /**
     * Serial number of the scope; the log upload names the scope by it.
     */
    public static class FactoryCalibrationControllerGetSerialNumberResponsePayload {
        private static final String[] FIELDS = {"SerialNumber"};

        private String serialNumber;

        private FactoryCalibrationControllerGetSerialNumberResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            serialNumber = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "FactoryCalibrationControllerGetSerialNumberResponsePayload", FIELDS);
            serialNumber = stringField(jsonObject, "FactoryCalibrationControllerGetSerialNumberResponsePayload", "SerialNumber");
        }

        public static String getSerialNumberFromCache() {
            FactoryCalibrationControllerGetSerialNumberResponsePayload payload = new FactoryCalibrationControllerGetSerialNumberResponsePayload();
            payload.initializeFromJson(cachedState(kFactoryCalibrationControllerGetSerialNumber));
            return payload.serialNumber;
        }
    }

    /**
     * Whether the scope was calibrated at the factory.
     */
    public static class FactoryCalibrationControllerGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"IsCalibrated"};

        private Boolean isCalibrated;

        private FactoryCalibrationControllerGetStatusResponseNotificationPayload() {
        }

        public FactoryCalibrationControllerGetStatusResponseNotificationPayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        void initializeFromJson(JSONObject jsonObject) {
            isCalibrated = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "FactoryCalibrationControllerGetStatusResponseNotificationPayload", FIELDS);
            isCalibrated = booleanField(jsonObject, "FactoryCalibrationControllerGetStatusResponseNotificationPayload", "IsCalibrated");
        }

        public boolean getIsCalibrated() {
            return (isCalibrated != null) ? isCalibrated : false;
        }

        public boolean isIsCalibratedSet() {
            return isCalibrated != null;
        }
    }

    /**
     * Automatic focusing after a goto and on a temperature change of the given threshold.
     */
    public static class FocuserGetFocuserAdvancedSettingsResponsePayload {
        private static final String[] FIELDS = {"AutoFocusAfterGotoIsEnabled", "TemperatureShiftAutoFocusIsEnabled", "ThresholdTemperatureC"};

        private Boolean autoFocusAfterGotoIsEnabled;
        private Boolean temperatureShiftAutoFocusIsEnabled;
        private Double thresholdTemperatureC;

        private FocuserGetFocuserAdvancedSettingsResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            autoFocusAfterGotoIsEnabled = null;
            temperatureShiftAutoFocusIsEnabled = null;
            thresholdTemperatureC = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "FocuserGetFocuserAdvancedSettingsResponsePayload", FIELDS);
            autoFocusAfterGotoIsEnabled = booleanField(jsonObject, "FocuserGetFocuserAdvancedSettingsResponsePayload", "AutoFocusAfterGotoIsEnabled");
            temperatureShiftAutoFocusIsEnabled = booleanField(jsonObject, "FocuserGetFocuserAdvancedSettingsResponsePayload", "TemperatureShiftAutoFocusIsEnabled");
            thresholdTemperatureC = doubleField(jsonObject, "FocuserGetFocuserAdvancedSettingsResponsePayload", "ThresholdTemperatureC");
        }

        public static Boolean getAutoFocusAfterGotoIsEnabledFromCache() {
            FocuserGetFocuserAdvancedSettingsResponsePayload payload = new FocuserGetFocuserAdvancedSettingsResponsePayload();
            payload.initializeFromJson(cachedState(kFocuserGetFocuserAdvancedSettings));
            return payload.autoFocusAfterGotoIsEnabled;
        }

        public static Boolean getTemperatureShiftAutoFocusIsEnabledFromCache() {
            FocuserGetFocuserAdvancedSettingsResponsePayload payload = new FocuserGetFocuserAdvancedSettingsResponsePayload();
            payload.initializeFromJson(cachedState(kFocuserGetFocuserAdvancedSettings));
            return payload.temperatureShiftAutoFocusIsEnabled;
        }

        public static Double getThresholdTemperatureCFromCache() {
            FocuserGetFocuserAdvancedSettingsResponsePayload payload = new FocuserGetFocuserAdvancedSettingsResponsePayload();
            payload.initializeFromJson(cachedState(kFocuserGetFocuserAdvancedSettings));
            return payload.thresholdTemperatureC;
        }
    }

    /**
     * Lowest and highest focuser position.
     */
    public static class FocuserGetPositionLimitsResponsePayload {
        private static final String[] FIELDS = {"Min", "Max"};

        private Integer min;
        private Integer max;

        private FocuserGetPositionLimitsResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            min = null;
            max = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "FocuserGetPositionLimitsResponsePayload", FIELDS);
            min = intField(jsonObject, "FocuserGetPositionLimitsResponsePayload", "Min");
            max = intField(jsonObject, "FocuserGetPositionLimitsResponsePayload", "Max");
        }

        public static Integer getMinFromCache() {
            FocuserGetPositionLimitsResponsePayload payload = new FocuserGetPositionLimitsResponsePayload();
            payload.initializeFromJson(cachedState(kFocuserGetPositionLimits));
            return payload.min;
        }

        public static Integer getMaxFromCache() {
            FocuserGetPositionLimitsResponsePayload payload = new FocuserGetPositionLimitsResponsePayload();
            payload.initializeFromJson(cachedState(kFocuserGetPositionLimits));
            return payload.max;
        }
    }

    /**
     * Current focuser position.
     */
    public static class FocuserGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"Position"};

        private Integer position;

        public FocuserGetStatusResponseNotificationPayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kFocuserGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            position = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "FocuserGetStatusResponseNotificationPayload", FIELDS);
            position = intField(jsonObject, "FocuserGetStatusResponseNotificationPayload", "Position");
        }

        public int getPosition() {
            return (position != null) ? position : 0;
        }

        public boolean isPositionSet() {
            return position != null;
        }

        public static Integer getPositionFromCache() {
            FocuserGetStatusResponseNotificationPayload payload = new FocuserGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kFocuserGetStatus));
            return payload.position;
        }
    }

    /**
     * The PIN this device is paired with, if any.
     */
    public static class HostControllerGetPinResponsePayload {
        private static final String[] FIELDS = {"Pin"};

        private String pin;

        private HostControllerGetPinResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            pin = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "HostControllerGetPinResponsePayload", FIELDS);
            pin = stringField(jsonObject, "HostControllerGetPinResponsePayload", "Pin");
        }

        public static String getPinFromCache() {
            HostControllerGetPinResponsePayload payload = new HostControllerGetPinResponsePayload();
            payload.initializeFromJson(cachedState(kHostControllerGetPin));
            return payload.pin;
        }
    }

    /**
     * Stacked master images still on the scope, keyed by image UUID.
     */
    public static class ImageServerGetAvailableStackedMastersResponsePayload {
        private static final String[] FIELDS = {"AvailableStackedMasters"};

        private JSONObject availableStackedMasters;

        private ImageServerGetAvailableStackedMastersResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            availableStackedMasters = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ImageServerGetAvailableStackedMastersResponsePayload", FIELDS);
            availableStackedMasters = objectField(jsonObject, "ImageServerGetAvailableStackedMastersResponsePayload", "AvailableStackedMasters");
        }

        public static JSONObject getAvailableStackedMastersFromCache() {
            ImageServerGetAvailableStackedMastersResponsePayload payload = new ImageServerGetAvailableStackedMastersResponsePayload();
            payload.initializeFromJson(cachedState(kImageServerGetAvailableStackedMasters));
            return payload.availableStackedMasters;
        }
    }

    /**
     * Names of the image directories on the scope.
     */
    public static class ImageServerGetListOfAvailableDirectoriesResponsePayload {
        private static final String[] FIELDS = {"DirectoryList"};

        private String[] directoryList;

        private ImageServerGetListOfAvailableDirectoriesResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            directoryList = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ImageServerGetListOfAvailableDirectoriesResponsePayload", FIELDS);
            directoryList = stringArrayField(jsonObject, "ImageServerGetListOfAvailableDirectoriesResponsePayload", "DirectoryList");
        }

        public static String[] getDirectoryListFromCache() {
            ImageServerGetListOfAvailableDirectoriesResponsePayload payload = new ImageServerGetListOfAvailableDirectoriesResponsePayload();
            payload.initializeFromJson(cachedState(kImageServerGetListOfAvailableDirectories));
            return payload.directoryList;
        }
    }

    /**
     * Whether a directory holds a final stacked master.
     */
    public static class ImageServerGetStackedMasterFromDirectoryResponsePayload {
        private static final String[] FIELDS = {"FileExists"};

        private Boolean fileExists;

        private ImageServerGetStackedMasterFromDirectoryResponsePayload() {
        }

        public ImageServerGetStackedMasterFromDirectoryResponsePayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        void initializeFromJson(JSONObject jsonObject) {
            fileExists = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ImageServerGetStackedMasterFromDirectoryResponsePayload", FIELDS);
            fileExists = booleanField(jsonObject, "ImageServerGetStackedMasterFromDirectoryResponsePayload", "FileExists");
        }

        public boolean getFileExists() {
            return (fileExists != null) ? fileExists : false;
        }
    }

    /**
     * Stretch applied to the images the scope sends.
     */
    public static class ImageServerGetStretchResponsePayload {
        private static final String[] FIELDS = {"Strength", "Background"};

        private Double strength;
        private Double background;

        private ImageServerGetStretchResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            strength = null;
            background = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ImageServerGetStretchResponsePayload", FIELDS);
            strength = doubleField(jsonObject, "ImageServerGetStretchResponsePayload", "Strength");
            background = doubleField(jsonObject, "ImageServerGetStretchResponsePayload", "Background");
        }

        public static Double getStrengthFromCache() {
            ImageServerGetStretchResponsePayload payload = new ImageServerGetStretchResponsePayload();
            payload.initializeFromJson(cachedState(kImageServerGetStretch));
            return payload.strength;
        }

        public static Double getBackgroundFromCache() {
            ImageServerGetStretchResponsePayload payload = new ImageServerGetStretchResponsePayload();
            payload.initializeFromJson(cachedState(kImageServerGetStretch));
            return payload.background;
        }
    }

    /**
     * A new image is ready on the scope's image server. Angles are radians; the date and time are the
     * mount's local "dd MM yyyy" and "HH:mm:ss".
     */
    public static class ImageServerNewImageReadyNotificationPayload {
        private static final String[] FIELDS = {"ImageType", "FileLocation", "Uuid", "ObjectName", "Date", "Time", "Ra", "Dec", "FovX", "FovY", "Orientation", "Latitude", "Longitude", "ExposureTime", "ISO", "StackDepth", "StretchStrength", "StretchBackground"};

        /**
         * Kinds of image the server announces; types 3 to 5 are live images.
         */
        public static class ImageTypeEnum {
            public static final int UNKNOWN = -1;
            public static final int STACKED_MASTER = 0;
            public static final int FINAL_STACKED_MASTER = 1;
            public static final int SNAPSHOT = 2;

            /**
             * A number is taken as it is and a name as its constant; anything else is UNKNOWN.
             */
            static int fromJson(Object value) {
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                if (value instanceof String) {
                    String name = ((String) value).trim();
                    try {
                        return Integer.parseInt(name);
                    } catch (NumberFormatException e) {
                        // not a number, look the name up
                    }
                    switch (name.toUpperCase(java.util.Locale.US)) {
                        case "STACKED_MASTER":
                            return STACKED_MASTER;
                        case "FINAL_STACKED_MASTER":
                            return FINAL_STACKED_MASTER;
                        case "SNAPSHOT":
                            return SNAPSHOT;
                        default:
                            break;
                    }
                }
                return UNKNOWN;
            }
        }

        private Integer imageType;
        private String fileLocation;
        private String uuid;
        private String objectName;
        private String date;
        private String time;
        private Double ra;
        private Double dec;
        private Double fovX;
        private Double fovY;
        private Double orientation;
        private Double latitude;
        private Double longitude;
        private Double exposureTime;
        private Integer iso;
        private Integer stackDepth;
        private Double stretchStrength;
        private Double stretchBackground;

        public ImageServerNewImageReadyNotificationPayload() {
        }

        public ImageServerNewImageReadyNotificationPayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        void initializeFromJson(JSONObject jsonObject) {
            imageType = null;
            fileLocation = null;
            uuid = null;
            objectName = null;
            date = null;
            time = null;
            ra = null;
            dec = null;
            fovX = null;
            fovY = null;
            orientation = null;
            latitude = null;
            longitude = null;
            exposureTime = null;
            iso = null;
            stackDepth = null;
            stretchStrength = null;
            stretchBackground = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ImageServerNewImageReadyNotificationPayload", FIELDS);
            Object imageTypeValue = jsonValue(jsonObject, "ImageServerNewImageReadyNotificationPayload", "ImageType");
            imageType = (imageTypeValue != null) ? ImageTypeEnum.fromJson(imageTypeValue) : null;
            fileLocation = stringField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "FileLocation");
            uuid = stringField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Uuid");
            objectName = stringField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "ObjectName");
            date = stringField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Date");
            time = stringField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Time");
            ra = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Ra");
            dec = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Dec");
            fovX = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "FovX");
            fovY = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "FovY");
            orientation = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Orientation");
            latitude = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Latitude");
            longitude = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "Longitude");
            exposureTime = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "ExposureTime");
            iso = intField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "ISO");
            stackDepth = intField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "StackDepth");
            stretchStrength = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "StretchStrength");
            stretchBackground = doubleField(jsonObject, "ImageServerNewImageReadyNotificationPayload", "StretchBackground");
        }

        public int getImageType() {
            return (imageType != null) ? imageType : ImageTypeEnum.UNKNOWN;
        }

        public String getFileLocation() {
            return fileLocation;
        }

        public String getUuid() {
            return uuid;
        }

        public String getObjectName() {
            return objectName;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public double getRa() {
            return (ra != null) ? ra : 0.0;
        }

        public double getDec() {
            return (dec != null) ? dec : 0.0;
        }

        public double getFovX() {
            return (fovX != null) ? fovX : 0.0;
        }

        public double getFovY() {
            return (fovY != null) ? fovY : 0.0;
        }

        public double getOrientation() {
            return (orientation != null) ? orientation : 0.0;
        }

        public double getLatitude() {
            return (latitude != null) ? latitude : 0.0;
        }

        public double getLongitude() {
            return (longitude != null) ? longitude : 0.0;
        }

        public double getExposureTime() {
            return (exposureTime != null) ? exposureTime : 0.0;
        }

        public int getISO() {
            return (iso != null) ? iso : 0;
        }

        public int getStackDepth() {
            return (stackDepth != null) ? stackDepth : 0;
        }

        public double getStretchStrength() {
            return (stretchStrength != null) ? stretchStrength : 0.0;
        }

        public double getStretchBackground() {
            return (stretchBackground != null) ? stretchBackground : 0.0;
        }
    }

    /**
     * Imaging state: the running list (status 0 while running), the image being taken and the
     * per-object states of the list.
     */
    public static class ImagingInfoType {
        private static final String[] FIELDS = {"ListUuid", "ListStatus", "ImageUuid", "TotalObjects", "NumObjectsRemaining", "ObjectInfoList"};

        private String listUuid;
        private Integer listStatus;
        private String imageUuid;
        private Integer totalObjects;
        private Integer numObjectsRemaining;
        private ObjectImagingInfoType[] objectInfoList;
        private boolean initialized;

        void initializeFromJson(JSONObject jsonObject) {
            initialized = (jsonObject != null);
            listUuid = null;
            listStatus = null;
            imageUuid = null;
            totalObjects = null;
            numObjectsRemaining = null;
            objectInfoList = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ImagingInfoType", FIELDS);
            listUuid = stringField(jsonObject, "ImagingInfoType", "ListUuid");
            listStatus = intField(jsonObject, "ImagingInfoType", "ListStatus");
            imageUuid = stringField(jsonObject, "ImagingInfoType", "ImageUuid");
            totalObjects = intField(jsonObject, "ImagingInfoType", "TotalObjects");
            numObjectsRemaining = intField(jsonObject, "ImagingInfoType", "NumObjectsRemaining");
            JSONArray objectInfoListArray = arrayField(jsonObject, "ImagingInfoType", "ObjectInfoList");
            if (objectInfoListArray != null) {
                objectInfoList = new ObjectImagingInfoType[objectInfoListArray.length()];
                for (int i = 0; i < objectInfoListArray.length(); i++) {
                    objectInfoList[i] = new ObjectImagingInfoType();
                    objectInfoList[i].initializeFromJson(elementAsObject(objectInfoListArray.opt(i), ""));
                }
            }
        }

        public boolean isInitialized() {
            return initialized;
        }

        public String getListUuid() {
            return listUuid;
        }

        public boolean isListUuidSet() {
            return listUuid != null;
        }

        public int getListStatus() {
            return (listStatus != null) ? listStatus : -1;
        }

        public boolean isListStatusSet() {
            return listStatus != null;
        }

        public String getImageUuid() {
            return imageUuid;
        }

        public int getTotalObjects() {
            return (totalObjects != null) ? totalObjects : 0;
        }

        public boolean isTotalObjectsSet() {
            return totalObjects != null;
        }

        public int getNumObjectsRemaining() {
            return (numObjectsRemaining != null) ? numObjectsRemaining : 0;
        }

        public boolean isNumObjectsRemainingSet() {
            return numObjectsRemaining != null;
        }

        public ObjectImagingInfoType[] getObjectInfoList() {
            return objectInfoList;
        }
    }

    /**
     * Initialization step (1 moving, 2 aligning, 3 focusing) and its progress.
     */
    public static class InitializationInfoType {
        private static final String[] FIELDS = {"CurrentStep", "PercentageComplete"};

        private Integer currentStep;
        private Integer percentageComplete;

        void initializeFromJson(JSONObject jsonObject) {
            currentStep = null;
            percentageComplete = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "InitializationInfoType", FIELDS);
            currentStep = intField(jsonObject, "InitializationInfoType", "CurrentStep");
            percentageComplete = intField(jsonObject, "InitializationInfoType", "PercentageComplete");
        }

        public int getCurrentStep() {
            return (currentStep != null) ? currentStep : -1;
        }

        public int getPercentageComplete() {
            return (percentageComplete != null) ? percentageComplete : 0;
        }
    }

    /**
     * Brightness of the mount lamp, a fraction.
     */
    public static class LampControllerGetBrightnessLevelResponsePayload {
        private static final String[] FIELDS = {"BrightnessLevel"};

        private Double brightnessLevel;

        private LampControllerGetBrightnessLevelResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            brightnessLevel = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "LampControllerGetBrightnessLevelResponsePayload", FIELDS);
            brightnessLevel = doubleField(jsonObject, "LampControllerGetBrightnessLevelResponsePayload", "BrightnessLevel");
        }

        public static Double getBrightnessLevelFromCache() {
            LampControllerGetBrightnessLevelResponsePayload payload = new LampControllerGetBrightnessLevelResponsePayload();
            payload.initializeFromJson(cachedState(kLampControllerGetBrightnessLevel));
            return payload.brightnessLevel;
        }
    }

    /**
     * Brightness of the LED ring, a fraction.
     */
    public static class LedRingGetBrightnessLevelResponsePayload {
        private static final String[] FIELDS = {"BrightnessLevel"};

        private Double brightnessLevel;

        private LedRingGetBrightnessLevelResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            brightnessLevel = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "LedRingGetBrightnessLevelResponsePayload", FIELDS);
            brightnessLevel = doubleField(jsonObject, "LedRingGetBrightnessLevelResponsePayload", "BrightnessLevel");
        }

        public static Double getBrightnessLevelFromCache() {
            LedRingGetBrightnessLevelResponsePayload payload = new LedRingGetBrightnessLevelResponsePayload();
            payload.initializeFromJson(cachedState(kLedRingGetBrightnessLevel));
            return payload.brightnessLevel;
        }
    }

    /**
     * One target of an observing list: where it is (radians), what it is, and how to image it.
     */
    public static class LocationType {
        final JSONObject payload = new JSONObject();

        public LocationType() {
        }

        public void setUuid(String uuid) {
            put(payload, "Uuid", uuid);
        }

        public void setName(String name) {
            put(payload, "Name", name);
        }

        public void setRa(double ra) {
            put(payload, "Ra", ra);
        }

        public void setDec(double dec) {
            put(payload, "Dec", dec);
        }

        public void setObjectSize(double objectSize) {
            put(payload, "ObjectSize", objectSize);
        }

        public void setObjectMagnitude(double objectMagnitude) {
            put(payload, "ObjectMagnitude", objectMagnitude);
        }

        public void setMinimumStartTime(String minimumStartTime) {
            put(payload, "MinimumStartTime", minimumStartTime);
        }

        public void setTotalDuration(int totalDuration) {
            put(payload, "TotalDuration", totalDuration);
        }

        public void setSaveRawImage(boolean saveRawImage) {
            put(payload, "SaveRawImage", saveRawImage);
        }

        public void setExposureTime(double exposureTime) {
            put(payload, "ExposureTime", exposureTime);
        }

        public void setISO(int iso) {
            put(payload, "ISO", iso);
        }

        public void setDitherInterval(int ditherInterval) {
            put(payload, "DitherInterval", ditherInterval);
        }

        public void setDitherDistance(int ditherDistance) {
            put(payload, "DitherDistance", ditherDistance);
        }
    }

    /**
     * Runs an observing list: its targets in order, under the list's UUID.
     */
    public static class TaskControllerRunObservingListCommandPayload extends BaseCommandPayload {
        public TaskControllerRunObservingListCommandPayload(LocationType[] targets, String listUuid) {
            super(kTaskControllerRunObservingList);
            JSONArray targetArray = new JSONArray();
            if (targets != null) {
                for (LocationType target : targets) {
                    targetArray.put(target.payload);
                }
            }
            put(payload, "ListUuid", listUuid);
            put(payload, "ObservingList", targetArray);
        }

        public TaskControllerRunObservingListCommandPayload setAutoFocusAfterSlew(boolean autoFocusAfterSlew) {
            put(payload, "AutoFocusAfterSlew", autoFocusAfterSlew);
            return this;
        }

        public TaskControllerRunObservingListCommandPayload setPowerDownOnCompletion(boolean powerDownOnCompletion) {
            put(payload, "PowerDownOnCompletion", powerDownOnCompletion);
            return this;
        }
    }

    /**
     * Whether the mount is equatorial and sits on a wedge.
     */
    public static class MountGetMountConfigResponsePayload {
        private static final String[] FIELDS = {"IsEquatorial", "OnWedge"};

        private Boolean isEquatorial;
        private Boolean onWedge;

        public MountGetMountConfigResponsePayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kMountGetMountConfig));
        }

        void initializeFromJson(JSONObject jsonObject) {
            isEquatorial = null;
            onWedge = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "MountGetMountConfigResponsePayload", FIELDS);
            isEquatorial = booleanField(jsonObject, "MountGetMountConfigResponsePayload", "IsEquatorial");
            onWedge = booleanField(jsonObject, "MountGetMountConfigResponsePayload", "OnWedge");
        }

        public static Boolean getIsEquatorialFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromJson(cachedState(kMountGetMountConfig));
            return payload.isEquatorial;
        }

        public static Boolean getOnWedgeFromCache() {
            MountGetMountConfigResponsePayload payload = new MountGetMountConfigResponsePayload();
            payload.initializeFromJson(cachedState(kMountGetMountConfig));
            return payload.onWedge;
        }
    }

    /**
     * Mount position (radians), site, clock, encoders, battery level (0 low, 1 medium, 2 high,
     * 3 critically low) and charger status (0 discharging, 1 charging, 2 full, 3 fault).
     */
    public static class MountGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"IsAligned", "Ra", "Dec", "Alt", "Azm", "Latitude", "Longitude", "Date", "Time", "TimeZone", "Enc0", "Enc1", "BatteryLevel", "ChargerStatus"};

        private Boolean isAligned;
        private Double ra;
        private Double dec;
        private Double alt;
        private Double azm;
        private Double latitude;
        private Double longitude;
        private String date;
        private String time;
        private String timeZone;
        private Double enc0;
        private Double enc1;
        private Integer batteryLevel;
        private Integer chargerStatus;

        public MountGetStatusResponseNotificationPayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kMountGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            isAligned = null;
            ra = null;
            dec = null;
            alt = null;
            azm = null;
            latitude = null;
            longitude = null;
            date = null;
            time = null;
            timeZone = null;
            enc0 = null;
            enc1 = null;
            batteryLevel = null;
            chargerStatus = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "MountGetStatusResponseNotificationPayload", FIELDS);
            isAligned = booleanField(jsonObject, "MountGetStatusResponseNotificationPayload", "IsAligned");
            ra = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Ra");
            dec = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Dec");
            alt = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Alt");
            azm = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Azm");
            latitude = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Latitude");
            longitude = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Longitude");
            date = stringField(jsonObject, "MountGetStatusResponseNotificationPayload", "Date");
            time = stringField(jsonObject, "MountGetStatusResponseNotificationPayload", "Time");
            timeZone = stringField(jsonObject, "MountGetStatusResponseNotificationPayload", "TimeZone");
            enc0 = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Enc0");
            enc1 = doubleField(jsonObject, "MountGetStatusResponseNotificationPayload", "Enc1");
            batteryLevel = intField(jsonObject, "MountGetStatusResponseNotificationPayload", "BatteryLevel");
            chargerStatus = intField(jsonObject, "MountGetStatusResponseNotificationPayload", "ChargerStatus");
        }

        public boolean getIsAligned() {
            return (isAligned != null) ? isAligned : false;
        }

        public boolean isIsAlignedSet() {
            return isAligned != null;
        }

        public double getRa() {
            return (ra != null) ? ra : 0.0;
        }

        public boolean isRaSet() {
            return ra != null;
        }

        public double getDec() {
            return (dec != null) ? dec : 0.0;
        }

        public boolean isDecSet() {
            return dec != null;
        }

        public double getAlt() {
            return (alt != null) ? alt : 0.0;
        }

        public boolean isAltSet() {
            return alt != null;
        }

        public double getAzm() {
            return (azm != null) ? azm : 0.0;
        }

        public boolean isAzmSet() {
            return azm != null;
        }

        public double getLatitude() {
            return (latitude != null) ? latitude : 0.0;
        }

        public boolean isLatitudeSet() {
            return latitude != null;
        }

        public double getLongitude() {
            return (longitude != null) ? longitude : 0.0;
        }

        public boolean isLongitudeSet() {
            return longitude != null;
        }

        public String getDate() {
            return date;
        }

        public boolean isDateSet() {
            return date != null;
        }

        public String getTime() {
            return time;
        }

        public boolean isTimeSet() {
            return time != null;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public boolean isTimeZoneSet() {
            return timeZone != null;
        }

        public double getEnc0() {
            return (enc0 != null) ? enc0 : 0.0;
        }

        public boolean isEnc0Set() {
            return enc0 != null;
        }

        public double getEnc1() {
            return (enc1 != null) ? enc1 : 0.0;
        }

        public boolean isEnc1Set() {
            return enc1 != null;
        }

        public static int getBatteryLevelFromCache() {
            MountGetStatusResponseNotificationPayload payload = new MountGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kMountGetStatus));
            return (payload.batteryLevel != null) ? payload.batteryLevel : -1;
        }

        public static int getChargerStatusFromCache() {
            MountGetStatusResponseNotificationPayload payload = new MountGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kMountGetStatus));
            return (payload.chargerStatus != null) ? payload.chargerStatus : -1;
        }
    }

    /**
     * Tells the scope how it is mounted.
     */
    public static class MountSetMountConfigCommandPayload extends BaseCommandPayload {
        public MountSetMountConfigCommandPayload() {
            super(kMountSetMountConfig);
        }

        public MountSetMountConfigCommandPayload setIsEquatorial(boolean isEquatorial) {
            put(payload, "IsEquatorial", isEquatorial);
            return this;
        }

        public MountSetMountConfigCommandPayload setOnWedge(boolean onWedge) {
            put(payload, "OnWedge", onWedge);
            return this;
        }
    }

    /**
     * Asks the scope to run its own access point at 5 GHz, or not.
     */
    public static class Network5GHzAccessPointCommandPayload extends BaseCommandPayload {
        public Network5GHzAccessPointCommandPayload(boolean value) {
            super(kNetwork5GHzAccessPoint);
            put(payload, "Value", value);
        }

        public Network5GHzAccessPointCommandPayload setValue(boolean value) {
            put(payload, "Value", value);
            return this;
        }
    }

    /**
     * Makes the scope always run its own Wi-Fi network, or not.
     */
    public static class NetworkForceDirectConnectCommandPayload extends BaseCommandPayload {
        public NetworkForceDirectConnectCommandPayload() {
            super(kNetworkForceDirectConnect);
        }

        public NetworkForceDirectConnectCommandPayload setValue(boolean value) {
            put(payload, "Value", value);
            return this;
        }
    }

    /**
     * Whether the scope may and should run its own access point at 5 GHz.
     */
    public static class NetworkGet5GHzAccessPointResponsePayload {
        private static final String[] FIELDS = {"5GHzAllowed", "5GHzRequested"};

        private Boolean value5GHzAllowed;
        private Boolean value5GHzRequested;

        public NetworkGet5GHzAccessPointResponsePayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kNetworkGet5GHzAccessPoint));
        }

        void initializeFromJson(JSONObject jsonObject) {
            value5GHzAllowed = null;
            value5GHzRequested = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "NetworkGet5GHzAccessPointResponsePayload", FIELDS);
            value5GHzAllowed = booleanField(jsonObject, "NetworkGet5GHzAccessPointResponsePayload", "5GHzAllowed");
            value5GHzRequested = booleanField(jsonObject, "NetworkGet5GHzAccessPointResponsePayload", "5GHzRequested");
        }

        public boolean get5GHzAllowed() {
            return (value5GHzAllowed != null) ? value5GHzAllowed : false;
        }

        public boolean is5GHzAllowedSet() {
            return value5GHzAllowed != null;
        }

        public boolean get5GHzRequested() {
            return (value5GHzRequested != null) ? value5GHzRequested : false;
        }

        public boolean is5GHzRequestedSet() {
            return value5GHzRequested != null;
        }
    }

    /**
     * Password of the scope's own (direct connect) Wi-Fi network.
     */
    public static class NetworkGetDirectConnectPasswordResponsePayload {
        private static final String[] FIELDS = {"Password"};

        private String password;

        private NetworkGetDirectConnectPasswordResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            password = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "NetworkGetDirectConnectPasswordResponsePayload", FIELDS);
            password = stringField(jsonObject, "NetworkGetDirectConnectPasswordResponsePayload", "Password");
        }

        public static String getPasswordFromCache() {
            NetworkGetDirectConnectPasswordResponsePayload payload = new NetworkGetDirectConnectPasswordResponsePayload();
            payload.initializeFromJson(cachedState(kNetworkGetDirectConnectPassword));
            return payload.password;
        }
    }

    /**
     * Whether the scope always runs its own Wi-Fi network.
     */
    public static class NetworkGetForceDirectConnectResponsePayload {
        private static final String[] FIELDS = {"Value"};

        private Boolean value;

        private NetworkGetForceDirectConnectResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            value = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "NetworkGetForceDirectConnectResponsePayload", FIELDS);
            value = booleanField(jsonObject, "NetworkGetForceDirectConnectResponsePayload", "Value");
        }

        public static Boolean getValueFromCache() {
            NetworkGetForceDirectConnectResponsePayload payload = new NetworkGetForceDirectConnectResponsePayload();
            payload.initializeFromJson(cachedState(kNetworkGetForceDirectConnect));
            return payload.value;
        }
    }

    /**
     * Wi-Fi networks the scope can see.
     */
    public static class NetworkGetVisibleWiFiResponsePayload {
        private static final String[] FIELDS = {"Networks"};

        private VisibleNetworkDescriptor[] networks;

        private NetworkGetVisibleWiFiResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            networks = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "NetworkGetVisibleWiFiResponsePayload", FIELDS);
            JSONArray networksArray = arrayField(jsonObject, "NetworkGetVisibleWiFiResponsePayload", "Networks");
            if (networksArray != null) {
                networks = new VisibleNetworkDescriptor[networksArray.length()];
                for (int i = 0; i < networksArray.length(); i++) {
                    networks[i] = new VisibleNetworkDescriptor();
                    networks[i].initializeFromJson(elementAsObject(networksArray.opt(i), "SSID"));
                }
            }
        }

        public static VisibleNetworkDescriptor[] getNetworksFromCache() {
            NetworkGetVisibleWiFiResponsePayload payload = new NetworkGetVisibleWiFiResponsePayload();
            payload.initializeFromJson(cachedState(kNetworkGetVisibleWiFi));
            return payload.networks;
        }
    }

    /**
     * Wi-Fi networks configured on the scope.
     */
    public static class NetworkGetWiFiNetworksResponsePayload {
        private static final String[] FIELDS = {"Ssids"};

        private EnabledNetworkDescriptor[] ssids;

        private NetworkGetWiFiNetworksResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            ssids = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "NetworkGetWiFiNetworksResponsePayload", FIELDS);
            JSONArray ssidsArray = arrayField(jsonObject, "NetworkGetWiFiNetworksResponsePayload", "Ssids");
            if (ssidsArray != null) {
                ssids = new EnabledNetworkDescriptor[ssidsArray.length()];
                for (int i = 0; i < ssidsArray.length(); i++) {
                    ssids[i] = new EnabledNetworkDescriptor();
                    ssids[i].initializeFromJson(elementAsObject(ssidsArray.opt(i), "SSID"));
                }
            }
        }

        public static EnabledNetworkDescriptor[] getSsidsFromCache() {
            NetworkGetWiFiNetworksResponsePayload payload = new NetworkGetWiFiNetworksResponsePayload();
            payload.initializeFromJson(cachedState(kNetworkGetWiFiNetworks));
            return payload.ssids;
        }
    }

    /**
     * Whether the scope reaches the internet.
     */
    public static class NetworkHasInternetConnectionResponsePayload {
        private static final String[] FIELDS = {"Value"};

        private Boolean value;

        private NetworkHasInternetConnectionResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            value = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "NetworkHasInternetConnectionResponsePayload", FIELDS);
            value = booleanField(jsonObject, "NetworkHasInternetConnectionResponsePayload", "Value");
        }

        public static Boolean getValueFromCache() {
            NetworkHasInternetConnectionResponsePayload payload = new NetworkHasInternetConnectionResponsePayload();
            payload.initializeFromJson(cachedState(kNetworkHasInternetConnection));
            return payload.value;
        }
    }

    /**
     * State of one object of an imaging list: stacking status (0 waiting, 1 moving, 2 focusing and
     * moving, 3 completed, 4 imaging, 5 failed), stack depth and times in seconds.
     */
    public static class ObjectImagingInfoType {
        private static final String[] FIELDS = {"Uuid", "ObjectName", "StackingStatus", "StackDepth", "TotalTime", "RemainingTime", "MinimumStartTime"};

        private String uuid;
        private String objectName;
        private Integer stackingStatus;
        private Integer stackDepth;
        private Double totalTime;
        private Double remainingTime;
        private String minimumStartTime;
        private boolean initialized;

        void initializeFromJson(JSONObject jsonObject) {
            initialized = (jsonObject != null);
            uuid = null;
            objectName = null;
            stackingStatus = null;
            stackDepth = null;
            totalTime = null;
            remainingTime = null;
            minimumStartTime = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "ObjectImagingInfoType", FIELDS);
            uuid = stringField(jsonObject, "ObjectImagingInfoType", "Uuid");
            objectName = stringField(jsonObject, "ObjectImagingInfoType", "ObjectName");
            stackingStatus = intField(jsonObject, "ObjectImagingInfoType", "StackingStatus");
            stackDepth = intField(jsonObject, "ObjectImagingInfoType", "StackDepth");
            totalTime = doubleField(jsonObject, "ObjectImagingInfoType", "TotalTime");
            remainingTime = doubleField(jsonObject, "ObjectImagingInfoType", "RemainingTime");
            minimumStartTime = stringField(jsonObject, "ObjectImagingInfoType", "MinimumStartTime");
        }

        public boolean isInitialized() {
            return initialized;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isUuidSet() {
            return uuid != null;
        }

        public String getObjectName() {
            return objectName;
        }

        public boolean isObjectNameSet() {
            return objectName != null;
        }

        public int getStackingStatus() {
            return (stackingStatus != null) ? stackingStatus : -1;
        }

        public int getStackDepth() {
            return (stackDepth != null) ? stackDepth : 0;
        }

        public boolean isStackDepthSet() {
            return stackDepth != null;
        }

        public double getTotalTime() {
            return (totalTime != null) ? totalTime : 0.0;
        }

        public boolean isTotalTimeSet() {
            return totalTime != null;
        }

        public double getRemainingTime() {
            return (remainingTime != null) ? remainingTime : 0.0;
        }

        public boolean isRemainingTimeSet() {
            return remainingTime != null;
        }

        public String getMinimumStartTime() {
            return minimumStartTime;
        }
    }

    /**
     * Polar alignment errors, in radians.
     */
    public static class PolarAlignInfoType {
        private static final String[] FIELDS = {"AltitudeError", "AzimuthError"};

        private Double altitudeError;
        private Double azimuthError;

        void initializeFromJson(JSONObject jsonObject) {
            altitudeError = null;
            azimuthError = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "PolarAlignInfoType", FIELDS);
            altitudeError = doubleField(jsonObject, "PolarAlignInfoType", "AltitudeError");
            azimuthError = doubleField(jsonObject, "PolarAlignInfoType", "AzimuthError");
        }

        public double getAltitudeError() {
            return (altitudeError != null) ? altitudeError : 0.0;
        }

        public double getAzimuthError() {
            return (azimuthError != null) ? azimuthError : 0.0;
        }
    }

    /**
     * A critical error on the scope.
     */
    public static class SystemCriticalErrorNotificationPayload {
        private static final String[] FIELDS = {"CriticalErrorMessage"};

        private String criticalErrorMessage;

        private SystemCriticalErrorNotificationPayload() {
        }

        public SystemCriticalErrorNotificationPayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        void initializeFromJson(JSONObject jsonObject) {
            criticalErrorMessage = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemCriticalErrorNotificationPayload", FIELDS);
            criticalErrorMessage = stringField(jsonObject, "SystemCriticalErrorNotificationPayload", "CriticalErrorMessage");
        }

        public String getCriticalErrorMessage() {
            return criticalErrorMessage;
        }

        public boolean isCriticalErrorMessageSet() {
            return criticalErrorMessage != null;
        }
    }

    /**
     * Whether the scope updates its software by itself.
     */
    public static class SystemGetAutomaticUpdatesResponsePayload {
        private static final String[] FIELDS = {"Enabled"};

        private Boolean enabled;

        private SystemGetAutomaticUpdatesResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            enabled = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemGetAutomaticUpdatesResponsePayload", FIELDS);
            enabled = booleanField(jsonObject, "SystemGetAutomaticUpdatesResponsePayload", "Enabled");
        }

        public static Boolean getEnabledFromCache() {
            SystemGetAutomaticUpdatesResponsePayload payload = new SystemGetAutomaticUpdatesResponsePayload();
            payload.initializeFromJson(cachedState(kSystemGetAutomaticUpdates));
            return payload.enabled;
        }
    }

    /**
     * Asks the scope to prepare its logs; SystemLogsReady follows.
     */
    public static class SystemGetLogsCommandPayload extends BaseCommandPayload {
        public SystemGetLogsCommandPayload() {
            super(kSystemGetLogs);
        }
    }

    /**
     * Model name of the scope.
     */
    public static class SystemGetModelResponsePayload {
        private static final String[] FIELDS = {"Value"};

        private String value;

        private SystemGetModelResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            value = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemGetModelResponsePayload", FIELDS);
            value = stringField(jsonObject, "SystemGetModelResponsePayload", "Value");
        }

        public static String getValueFromCache() {
            SystemGetModelResponsePayload payload = new SystemGetModelResponsePayload();
            payload.initializeFromJson(cachedState(kSystemGetModel));
            return payload.value;
        }
    }

    /**
     * Software update channel the scope follows.
     */
    public static class SystemGetUpdateChannelResponsePayload {
        private static final String[] FIELDS = {"Value"};

        private String value;

        private SystemGetUpdateChannelResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            value = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemGetUpdateChannelResponsePayload", FIELDS);
            value = stringField(jsonObject, "SystemGetUpdateChannelResponsePayload", "Value");
        }

        public static String getValueFromCache() {
            SystemGetUpdateChannelResponsePayload payload = new SystemGetUpdateChannelResponsePayload();
            payload.initializeFromJson(cachedState(kSystemGetUpdateChannel));
            return payload.value;
        }
    }

    /**
     * Software version of the scope.
     */
    public static class SystemGetVersionResponsePayload {
        private static final String[] FIELDS = {"Number"};

        private String number;

        private SystemGetVersionResponsePayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            number = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemGetVersionResponsePayload", FIELDS);
            number = stringField(jsonObject, "SystemGetVersionResponsePayload", "Number");
        }

        public static String getNumberFromCache() {
            SystemGetVersionResponsePayload payload = new SystemGetVersionResponsePayload();
            payload.initializeFromJson(cachedState(kSystemGetVersion));
            return payload.number;
        }
    }

    /**
     * Whether the scope found a newer software version.
     */
    public static class SystemHasUpdateAvailableResponsePayload {
        private static final String[] FIELDS = {"UpdateAvailable", "Version"};

        private Boolean updateAvailable;
        private String version;

        public SystemHasUpdateAvailableResponsePayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kSystemHasUpdateAvailable));
        }

        void initializeFromJson(JSONObject jsonObject) {
            updateAvailable = null;
            version = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemHasUpdateAvailableResponsePayload", FIELDS);
            updateAvailable = booleanField(jsonObject, "SystemHasUpdateAvailableResponsePayload", "UpdateAvailable");
            version = stringField(jsonObject, "SystemHasUpdateAvailableResponsePayload", "Version");
        }
    }

    /**
     * Sent when the logs asked for are ready; the link is a path on the scope's server.
     */
    public static class SystemLogsReadyNotificationPayload {
        private static final String[] FIELDS = {"DownloadLink"};

        private String downloadLink;

        private SystemLogsReadyNotificationPayload() {
        }

        void initializeFromJson(JSONObject jsonObject) {
            downloadLink = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemLogsReadyNotificationPayload", FIELDS);
            downloadLink = stringField(jsonObject, "SystemLogsReadyNotificationPayload", "DownloadLink");
        }

        public static String getDownloadLinkFromCache() {
            SystemLogsReadyNotificationPayload payload = new SystemLogsReadyNotificationPayload();
            payload.initializeFromJson(cachedState(kSystemLogsReady));
            return payload.downloadLink;
        }
    }

    /**
     * Starts a software update.
     */
    public static class SystemUpdateCommandPayload extends BaseCommandPayload {
        public SystemUpdateCommandPayload() {
            super(kSystemUpdate);
        }

        public SystemUpdateCommandPayload setReboot(boolean reboot) {
            put(payload, "Reboot", reboot);
            return this;
        }
    }

    /**
     * Software update progress: status 0 downloading, 1 installing.
     */
    public static class SystemUpdateStatusNotificationPayload {
        private static final String[] FIELDS = {"Status", "PercentComplete"};

        private Integer status;
        private Integer percentComplete;

        private SystemUpdateStatusNotificationPayload() {
        }

        public SystemUpdateStatusNotificationPayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        void initializeFromJson(JSONObject jsonObject) {
            status = null;
            percentComplete = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "SystemUpdateStatusNotificationPayload", FIELDS);
            status = intField(jsonObject, "SystemUpdateStatusNotificationPayload", "Status");
            percentComplete = intField(jsonObject, "SystemUpdateStatusNotificationPayload", "PercentComplete");
        }

        public int getStatus() {
            return (status != null) ? status : -1;
        }

        public int getPercentComplete() {
            return (percentComplete != null) ? percentComplete : 0;
        }

        public boolean isPercentCompleteSet() {
            return percentComplete != null;
        }

        public static int getStatusFromCache() {
            SystemUpdateStatusNotificationPayload payload = new SystemUpdateStatusNotificationPayload();
            payload.initializeFromJson(cachedState(kSystemUpdateStatus));
            return (payload.status != null) ? payload.status : -1;
        }

        public static Integer getPercentCompleteFromCache() {
            SystemUpdateStatusNotificationPayload payload = new SystemUpdateStatusNotificationPayload();
            payload.initializeFromJson(cachedState(kSystemUpdateStatus));
            return payload.percentComplete;
        }
    }

    /**
     * Progress of a file transfer (copies to the flash drive, log preparation).
     */
    public static class TaskControllerFileTransferStatusNotificationPayload {
        private static final String[] FIELDS = {"PercentageComplete"};

        private Integer percentageComplete;

        public TaskControllerFileTransferStatusNotificationPayload() {
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kTaskControllerFileTransferStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            percentageComplete = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "TaskControllerFileTransferStatusNotificationPayload", FIELDS);
            percentageComplete = intField(jsonObject, "TaskControllerFileTransferStatusNotificationPayload", "PercentageComplete");
        }

        public static Integer getPercentageCompleteFromCache() {
            TaskControllerFileTransferStatusNotificationPayload payload = new TaskControllerFileTransferStatusNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerFileTransferStatus));
            return payload.percentageComplete;
        }
    }

    /**
     * Imaging state of one observing list.
     */
    public static class TaskControllerGetObservingListInfoResponsePayload {
        private static final String[] FIELDS = {"ImagingInfo"};

        private ImagingInfoType imagingInfo;

        public TaskControllerGetObservingListInfoResponsePayload() {
        }

        public TaskControllerGetObservingListInfoResponsePayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kTaskControllerGetObservingListInfo));
        }

        void initializeFromJson(JSONObject jsonObject) {
            imagingInfo = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "TaskControllerGetObservingListInfoResponsePayload", FIELDS);
            JSONObject imagingInfoObject = objectField(jsonObject, "TaskControllerGetObservingListInfoResponsePayload", "ImagingInfo");
            if (imagingInfoObject != null) {
                imagingInfo = new ImagingInfoType();
                imagingInfo.initializeFromJson(imagingInfoObject);
            }
        }

        public ImagingInfoType getImagingInfo() {
            return imagingInfo;
        }
    }

    /**
     * What the scope is doing (StateEnum) and the stage of it, with the details of the running task.
     */
    public static class TaskControllerGetStatusResponseNotificationPayload {
        private static final String[] FIELDS = {"State", "Stage", "IsFakeInitialized", "ImagingInfo", "InitializationInfo", "PolarAlignInfo", "CenteringInfo", "AlignmentInfo", "DarkGenerationInfo"};

        /**
         * Task controller states; a state the app does not name passes as its number.
         */
        public static class StateEnum {
            public static final int UNKNOWN = -1;
            public static final int IDLE = 0;
            public static final int CENTERING_TARGET = 3;
            public static final int IMAGING_LIST = 4;
            public static final int IMAGING_OBJECT = 5;
            public static final int SAMPLE_CAPTURE = 6;
            public static final int INITIALIZING = 8;
            public static final int ALIGNING = 9;
            public static final int FOCUSING = 10;
            public static final int POLAR_ALIGNING = 12;
            public static final int GENERATING_DARKS = 13;
            public static final int GENERATING_FLATS = 14;
            public static final int UPDATING_SYSTEM = 19;

            /**
             * A number is taken as it is and a name as its constant; anything else is UNKNOWN.
             */
            static int fromJson(Object value) {
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                if (value instanceof String) {
                    String name = ((String) value).trim();
                    try {
                        return Integer.parseInt(name);
                    } catch (NumberFormatException e) {
                        // not a number, look the name up
                    }
                    switch (name.toUpperCase(java.util.Locale.US)) {
                        case "IDLE":
                            return IDLE;
                        case "CENTERING_TARGET":
                            return CENTERING_TARGET;
                        case "IMAGING_LIST":
                            return IMAGING_LIST;
                        case "IMAGING_OBJECT":
                            return IMAGING_OBJECT;
                        case "SAMPLE_CAPTURE":
                            return SAMPLE_CAPTURE;
                        case "INITIALIZING":
                            return INITIALIZING;
                        case "ALIGNING":
                            return ALIGNING;
                        case "FOCUSING":
                            return FOCUSING;
                        case "POLAR_ALIGNING":
                            return POLAR_ALIGNING;
                        case "GENERATING_DARKS":
                            return GENERATING_DARKS;
                        case "GENERATING_FLATS":
                            return GENERATING_FLATS;
                        case "UPDATING_SYSTEM":
                            return UPDATING_SYSTEM;
                        default:
                            break;
                    }
                }
                return UNKNOWN;
            }
        }

        /**
         * Stage of the current state; INITIALIZING at COMPLETE means the scope is ready.
         */
        public static class StageEnum {
            public static final int UNKNOWN = -1;
            public static final int COMPLETE = 2;

            /**
             * A number is taken as it is and a name as its constant; anything else is UNKNOWN.
             */
            static int fromJson(Object value) {
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                if (value instanceof String) {
                    String name = ((String) value).trim();
                    try {
                        return Integer.parseInt(name);
                    } catch (NumberFormatException e) {
                        // not a number, look the name up
                    }
                    switch (name.toUpperCase(java.util.Locale.US)) {
                        case "COMPLETE":
                            return COMPLETE;
                        default:
                            break;
                    }
                }
                return UNKNOWN;
            }
        }

        private Integer state;
        private Integer stage;
        private Boolean isFakeInitialized;
        private ImagingInfoType imagingInfo;
        private InitializationInfoType initializationInfo;
        private PolarAlignInfoType polarAlignInfo;
        private CenteringInfoType centeringInfo;
        private AlignmentInfoType alignmentInfo;
        private DarkGenerationInfoType darkGenerationInfo;

        public TaskControllerGetStatusResponseNotificationPayload() {
        }

        public TaskControllerGetStatusResponseNotificationPayload(String jsonString) {
            initializeFromJson(JSONObjectFromString(jsonString));
        }

        public void initializeFromCache() {
            initializeFromJson(cachedState(kTaskControllerGetStatus));
        }

        void initializeFromJson(JSONObject jsonObject) {
            state = null;
            stage = null;
            isFakeInitialized = null;
            imagingInfo = null;
            initializationInfo = null;
            polarAlignInfo = null;
            centeringInfo = null;
            alignmentInfo = null;
            darkGenerationInfo = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", FIELDS);
            Object stateValue = jsonValue(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "State");
            state = (stateValue != null) ? StateEnum.fromJson(stateValue) : null;
            Object stageValue = jsonValue(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "Stage");
            stage = (stageValue != null) ? StageEnum.fromJson(stageValue) : null;
            isFakeInitialized = booleanField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "IsFakeInitialized");
            JSONObject imagingInfoObject = objectField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "ImagingInfo");
            if (imagingInfoObject != null) {
                imagingInfo = new ImagingInfoType();
                imagingInfo.initializeFromJson(imagingInfoObject);
            }
            JSONObject initializationInfoObject = objectField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "InitializationInfo");
            if (initializationInfoObject != null) {
                initializationInfo = new InitializationInfoType();
                initializationInfo.initializeFromJson(initializationInfoObject);
            }
            JSONObject polarAlignInfoObject = objectField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "PolarAlignInfo");
            if (polarAlignInfoObject != null) {
                polarAlignInfo = new PolarAlignInfoType();
                polarAlignInfo.initializeFromJson(polarAlignInfoObject);
            }
            JSONObject centeringInfoObject = objectField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "CenteringInfo");
            if (centeringInfoObject != null) {
                centeringInfo = new CenteringInfoType();
                centeringInfo.initializeFromJson(centeringInfoObject);
            }
            JSONObject alignmentInfoObject = objectField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "AlignmentInfo");
            if (alignmentInfoObject != null) {
                alignmentInfo = new AlignmentInfoType();
                alignmentInfo.initializeFromJson(alignmentInfoObject);
            }
            JSONObject darkGenerationInfoObject = objectField(jsonObject, "TaskControllerGetStatusResponseNotificationPayload", "DarkGenerationInfo");
            if (darkGenerationInfoObject != null) {
                darkGenerationInfo = new DarkGenerationInfoType();
                darkGenerationInfo.initializeFromJson(darkGenerationInfoObject);
            }
        }

        public int getState() {
            return (state != null) ? state : -1;
        }

        public int getStage() {
            return (stage != null) ? stage : -1;
        }

        public ImagingInfoType getImagingInfo() {
            return imagingInfo;
        }

        public InitializationInfoType getInitializationInfo() {
            return initializationInfo;
        }

        public static int getStateFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return (payload.state != null) ? payload.state : -1;
        }

        public static Boolean getIsFakeInitializedFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return payload.isFakeInitialized;
        }

        public static ImagingInfoType getImagingInfoFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return payload.imagingInfo;
        }

        public static PolarAlignInfoType getPolarAlignInfoFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return payload.polarAlignInfo;
        }

        public static CenteringInfoType getCenteringInfoFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return payload.centeringInfo;
        }

        public static AlignmentInfoType getAlignmentInfoFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return payload.alignmentInfo;
        }

        public static DarkGenerationInfoType getDarkGenerationInfoFromCache() {
            TaskControllerGetStatusResponseNotificationPayload payload = new TaskControllerGetStatusResponseNotificationPayload();
            payload.initializeFromJson(cachedState(kTaskControllerGetStatus));
            return payload.darkGenerationInfo;
        }
    }

    /**
     * Moves the given point of the image (fractions of its width and height) to the center.
     */
    public static class TaskControllerRunCenterTargetCommandPayload extends BaseCommandPayload {
        public TaskControllerRunCenterTargetCommandPayload() {
            super(kTaskControllerRunCenterTarget);
        }

        public TaskControllerRunCenterTargetCommandPayload setOffsetX(double offsetX) {
            put(payload, "OffsetX", offsetX);
            return this;
        }

        public TaskControllerRunCenterTargetCommandPayload setOffsetY(double offsetY) {
            put(payload, "OffsetY", offsetY);
            return this;
        }
    }

    /**
     * Takes new dark frames; values not set are the scope's own.
     */
    public static class TaskControllerRunGenerateNewDarksCommandPayload extends BaseCommandPayload {
        public TaskControllerRunGenerateNewDarksCommandPayload() {
            super(kTaskControllerRunGenerateNewDarks);
        }

        public TaskControllerRunGenerateNewDarksCommandPayload setNbrSubs(int nbrSubs) {
            put(payload, "NbrSubs", nbrSubs);
            return this;
        }

        public TaskControllerRunGenerateNewDarksCommandPayload setExposureTime(double exposureTime) {
            put(payload, "ExposureTime", exposureTime);
            return this;
        }

        public TaskControllerRunGenerateNewDarksCommandPayload setISO(int iso) {
            put(payload, "ISO", iso);
            return this;
        }
    }

    /**
     * Images the object the scope points at, under the given image UUID.
     */
    public static class TaskControllerRunImagingCommandPayload extends BaseCommandPayload {
        public TaskControllerRunImagingCommandPayload(String uuid) {
            super(kTaskControllerRunImaging);
            put(payload, "Uuid", uuid);
        }

        public TaskControllerRunImagingCommandPayload setName(String name) {
            put(payload, "Name", name);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setExposureTime(double exposureTime) {
            put(payload, "ExposureTime", exposureTime);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setISO(int iso) {
            put(payload, "ISO", iso);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setSaveRawImage(boolean saveRawImage) {
            put(payload, "SaveRawImage", saveRawImage);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setDitherDistance(int ditherDistance) {
            put(payload, "DitherDistance", ditherDistance);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setDitherInterval(int ditherInterval) {
            put(payload, "DitherInterval", ditherInterval);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setObjectMagnitude(double objectMagnitude) {
            put(payload, "ObjectMagnitude", objectMagnitude);
            return this;
        }

        public TaskControllerRunImagingCommandPayload setObjectSize(double objectSize) {
            put(payload, "ObjectSize", objectSize);
            return this;
        }
    }

    /**
     * Focuses on stars, starting from the given focuser position if one is set.
     */
    public static class TaskControllerRunInfinityAutoFocusCommandPayload extends BaseCommandPayload {
        public TaskControllerRunInfinityAutoFocusCommandPayload() {
            super(kTaskControllerRunInfinityAutoFocus);
        }

        public TaskControllerRunInfinityAutoFocusCommandPayload setStartingPosition(int startingPosition) {
            put(payload, "StartingPosition", startingPosition);
            return this;
        }
    }

    /**
     * Takes one snapshot.
     */
    public static class TaskControllerRunSampleCaptureCommandPayload extends BaseCommandPayload {
        public TaskControllerRunSampleCaptureCommandPayload() {
            super(kTaskControllerRunSampleCapture);
        }

        public TaskControllerRunSampleCaptureCommandPayload setExposureTime(double exposureTime) {
            put(payload, "ExposureTime", exposureTime);
            return this;
        }

        public TaskControllerRunSampleCaptureCommandPayload setISO(int iso) {
            put(payload, "ISO", iso);
            return this;
        }
    }

    /**
     * Focuses on a terrestrial target.
     */
    public static class TaskControllerRunTerrestrialAutoFocusCommandPayload extends BaseCommandPayload {
        public TaskControllerRunTerrestrialAutoFocusCommandPayload() {
            super(kTaskControllerRunTerrestrialAutoFocus);
        }
    }

    /**
     * A Wi-Fi network the scope sees: signal strength (RSSI, dBm) and authentication (0 password,
     * 1 not supported, 2 open).
     */
    public static class VisibleNetworkDescriptor {
        private static final String[] FIELDS = {"SSID", "SignalStrength", "AuthType", "IsVisible", "HasConfiguredPassword", "HasWrongPassword"};

        private String ssid;
        private Integer signalStrength;
        private Integer authType;
        private Boolean isVisible;
        private Boolean hasConfiguredPassword;
        private Boolean hasWrongPassword;

        void initializeFromJson(JSONObject jsonObject) {
            ssid = null;
            signalStrength = null;
            authType = null;
            isVisible = null;
            hasConfiguredPassword = null;
            hasWrongPassword = null;
            if (jsonObject == null) {
                return;
            }
            reportExtraFields(jsonObject, "VisibleNetworkDescriptor", FIELDS);
            ssid = stringField(jsonObject, "VisibleNetworkDescriptor", "SSID");
            signalStrength = intField(jsonObject, "VisibleNetworkDescriptor", "SignalStrength");
            authType = intField(jsonObject, "VisibleNetworkDescriptor", "AuthType");
            isVisible = booleanField(jsonObject, "VisibleNetworkDescriptor", "IsVisible");
            hasConfiguredPassword = booleanField(jsonObject, "VisibleNetworkDescriptor", "HasConfiguredPassword");
            hasWrongPassword = booleanField(jsonObject, "VisibleNetworkDescriptor", "HasWrongPassword");
        }

        public String getSSID() {
            return ssid;
        }

        public int getSignalStrength() {
            return (signalStrength != null) ? signalStrength : 0;
        }

        public int getAuthType() {
            return (authType != null) ? authType : -1;
        }

        public boolean isAuthTypeSet() {
            return authType != null;
        }

        public boolean getIsVisible() {
            return (isVisible != null) ? isVisible : false;
        }

        public boolean getHasConfiguredPassword() {
            return (hasConfiguredPassword != null) ? hasConfiguredPassword : false;
        }

        public boolean getHasWrongPassword() {
            return (hasWrongPassword != null) ? hasWrongPassword : false;
        }
    }
}
