/*
 * Gathers the constants for a networked imaging device (field size, imaging altitude, focuser and
 * backlash limits, exposure defaults, Wi-Fi naming and password rules) along with native calls
 * into its message and cache layer. Each cached-object helper rebuilds a status payload from the
 * cache through getCachedImagingObject and then searches that payload's object list, so every call
 * reads the cache at that moment. Listener interfaces let callers receive messages, downloaded
 * files and network choices.
 */
package com.norvelin.skysafari.scope;

public class Origin {
    /**
     * Angular field of view in radians.
     */
    public final static double ORIGIN_FIELD_RADS_HEIGHT = 0.014672238805970147;
    public final static double ORIGIN_FIELD_RADS_WIDTH = 0.021893731343283578;
    public final static String PREFERRED_NETWORK_SSID_PREFIX = "Origin-";
    public final static String PREFERRED_NETWORK_PASSPHRASE = "YOUR_WIFI_PASSPHRASE";
    /**
     * Each MIN/MAX pair below gives the lower and upper limit of the same setting.
     */
    public final static int ORIGIN_MAX_ALTITUDE_FOR_IMAGING = 85;
    public final static int ORIGIN_MIN_ALTITUDE_FOR_IMAGING = 0;
    public final static String ORIGIN_LOCAL_IP = "1.2.3.4";
    public final static int ORIGIN_HTTP_PORT = 80;
    public final static int ORIGIN_MAX_BACKLASH = 100;
    public final static int ORIGIN_MIN_BACKLASH = 0;
    public final static int ORIGIN_MAX_FOCUSER_POSITION = 60000;
    public final static int ORIGIN_MIN_FOCUSER_POSITION = 0;
    public static final int ORIGIN_WLAN_NETWORK_RESTART_DELAY = 50;
    public static final int ORIGIN_AD_HOC_NETWORK_RESTART_DELAY = 10;
    public static final int ORIGIN_UPDATE_AND_RESTART_DELAY = 180;
    public final static double ORIGIN_MAX_MANUAL_EXPOSURE_NO_WEDGE = 30.0;
    public static final double ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME = 10.0;
    public static final double ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME_FOR_NEBULA_FILTER = 15.0;
    /**
     * Despite the MS suffix, this is stored as a double like the other exposure times.
     */
    public static final double ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME_SNAP_SHOT_MS = 100;
    public static final int ORIGIN_DEFAULT_ISO = 200;
    public static final String ORIGIN_FILTER_NEBULA = "Nebula";
    public static final String ORIGIN_FILTER_CLEAR = "Clear";

    public static final int ORIGIN_WIFI_PASSWORD_MIN_LENGTH = 8;

    public static final int ORIGIN_WIFI_PASSWORD_MAX_LENGTH = 63;

    public static final String ORIGIN_PRODUCT_NAME = "Origin";
    /**
     * Together these give the Wi-Fi name pattern "Origin-NNN", whose prefix matches
     * PREFERRED_NETWORK_SSID_PREFIX.
     */
    public static final String ORIGIN_WIFI_FORMAT_PREFIX = ORIGIN_PRODUCT_NAME + "-";
    public static final String ORIGIN_WIFI_FORMAT_SUFFIX = "NNN";

    public static final String ORIGIN_UDP_NAME = ORIGIN_PRODUCT_NAME;
    public static final String ORIGIN_TIME_FORMAT = "HH:mm:ss";
    public static final String ORIGIN_DATE_FORMAT = "dd MM yyyy";
    public static final String ORIGIN_DATE_TIME_FORMAT = "MM-dd-yy HH_mm_ss";
    public static final String ORIGIN_TECH_SUPPORT_EMAIL = "support@scope-vendor.example";
    /**
     * Builds ^[a-zA-Z0-9]{8,63}$, which allows only ASCII letters and digits, 8 to 63 of them.
     * "abcd1234" matches, but "abcd-123" fails on the hyphen and "abc1234" fails with only 7
     * characters.
     */
    public static final String ORIGIN_WIFI_PASSWORD_REGEX = "^[a-zA-Z0-9]{" + ORIGIN_WIFI_PASSWORD_MIN_LENGTH + "," + ORIGIN_WIFI_PASSWORD_MAX_LENGTH + "}$";

    public static final String ORIGIN_DEFAULT_UPDATE_CHANNEL = "stable";
    public static final String ORIGIN_UPDATE_SERVER_URL = "https://scope-updates.example";
    public static final double ORIGIN_MIN_BANDWIDTH_TO_WARN_MBPS = 0.2;
    public static final String ORIGIN_SIMULATOR_HOSTNAME = "scope-simulator.example";

    /**
     * Empty subclasses that expose OriginApi's nested enum types under shorter names here.
     */
    public static class StateEnum extends OriginApi.TaskControllerGetStatusResponseNotificationPayload.StateEnum { }
    public static class ImageTypeEnum extends OriginApi.ImageServerNewImageReadyNotificationPayload.ImageTypeEnum {}

    public static class StageEnum extends OriginApi.TaskControllerGetStatusResponseNotificationPayload.StageEnum {}

    public static native int[] getSupportedScopeISOs();

   public interface OnFileDownloadedListener {
        void onOriginFileDownloaded(String pathToFile, OriginApi.ImageServerNewImageReadyNotificationPayload imageResponse);
    }

    /**
     * Carries each message's kind, module, command and error details together with its raw payload
     * string.
     */
    public interface OnMessageListener {
        void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload);

        void pauseOriginMessageListening();

        void resumeOriginMessageListening();
    }

    /**
     * Reports a chosen network, with separate callbacks for enabled and visible network
     * descriptors.
     */
    public interface NetworkSelectListener {
        void enabledNetworkSelected(OriginApi.EnabledNetworkDescriptor network);

        void visibleNetworkSelected(OriginApi.VisibleNetworkDescriptor descriptor);
    }

    public static native void listenForMessages(boolean pause);

    public static native boolean clearCachedState(int command);

    public static native boolean clearCachedState();

    public static native String getWebSocketURL();

    public static native String getImageURLWithPath(String pathName);

    public static native String getLogFilesURLWithPath(String pathName);

    public static native String getCachedOriginVersion();

    public static native String getCachedOriginFullVersionString();

    public static native boolean getCachedOriginIsReady();

    public static native boolean getCachedOriginIsFakeInitialized();

    public static native String originIPAddressName();

    public static native void setFieldSizeAndRotation(double width, double height, double rotation);

    public static native void setTelescopeFields();

    /**
     * Reads the state number from the cache through OriginApi.
     */
    public static int stateEnumFromCache() {
        return OriginApi.TaskControllerGetStatusResponseNotificationPayload.getStateFromCache();
    }

    /**
     * A new payload is built and filled from the cache on every call, so repeated calls each read
     * the cache anew.
     */
    public static OriginApi.ImagingInfoType getCachedImagingObject() {
        OriginApi.TaskControllerGetStatusResponseNotificationPayload payload = new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
        payload.initializeFromCache();

        return payload.getImagingInfo();
    }

    /**
     * Finds the object whose uuid equals the imaging info's current image uuid, and the first
     * match wins. Null comes back when there is no cached info, no object list or no match.
     */
    public static OriginApi.ObjectImagingInfoType getCachedObjectInfoForCurrentTarget() {
        OriginApi.ObjectImagingInfoType returnedObj = null;

        OriginApi.ImagingInfoType cachedImagingObjectInfo = getCachedImagingObject();
        if (cachedImagingObjectInfo != null) {
            String currentUUID = cachedImagingObjectInfo.getImageUuid();
            OriginApi.ObjectImagingInfoType[] objs = cachedImagingObjectInfo.getObjectInfoList();

            if (objs != null) {
                for (OriginApi.ObjectImagingInfoType obj : objs) {
                    // isUuidSet is checked first, so objects without a uuid are skipped rather
                    // than compared.
                    if (obj.isUuidSet() && obj.getUuid().equals(currentUUID)) {
                        returnedObj = obj;
                        break;
                    }
                }
            }
        }

        return returnedObj;
    }

    /**
     * Same search as above, but matching the caller's targetUUID instead of the current image's
     * uuid.
     */
    public static OriginApi.ObjectImagingInfoType getCachedObjectInfoForTarget(String targetUUID) {
        OriginApi.ObjectImagingInfoType returnedObj = null;

        OriginApi.ImagingInfoType cachedImagingObjectInfo = getCachedImagingObject();
        if (cachedImagingObjectInfo != null) {
            OriginApi.ObjectImagingInfoType[] objs = cachedImagingObjectInfo.getObjectInfoList();

            if (objs != null) {
                for (OriginApi.ObjectImagingInfoType obj : objs) {
                    if (obj.isUuidSet() && obj.getUuid().equals(targetUUID)) {
                        returnedObj = obj;
                        break;
                    }
                }
            }
        }

        return returnedObj;
    }

    public static OriginApi.ObjectImagingInfoType getCachedObjectInfoForTargetAtIndex(int index) {
        OriginApi.ObjectImagingInfoType returnedObj = null;

        OriginApi.ImagingInfoType cachedImagingObjectInfo = getCachedImagingObject();
        if (cachedImagingObjectInfo != null) {
            OriginApi.ObjectImagingInfoType[] objs = cachedImagingObjectInfo.getObjectInfoList();

            // An index at or past the end gives null instead of an exception.
            if (objs != null && index < objs.length) {
                returnedObj = objs[index];
            }
        }

        return returnedObj;
    }
}
