/*
 * Decides whether this device can run the SkyBox camera features, and reports its hardware to a
 * remote compatibility service. deviceCompatibilityCheckStart stores a one-shot callback. Once
 * permissions are granted, updateCompatibilityLevel picks a camera through determineCamera and
 * CameraFeatures, checks the motion sensors and posts the results with PostDeviceCapabilities.
 * That AsyncTask copies the server's level and suggested gain, exposure and focus into static
 * fields and preferences, then schedules deviceCompatibilityCheckInformUser, which alerts the
 * user, stores the level and fires the callback. All state is static, so only one check runs at a
 * time and the chosen camera stays cached until refreshCameraId.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Used to determine if this device and camera should be compatible with the SkyBox
 */
public class SkyBoxDeviceCompatibility {
    static final String TAG = "SkyBoxDeviceCompatibility";

    /**
     * Current support level, one of the k*Support values. It starts at -1 (unknown), is seeded
     * from preferences by updateCompatibilityLevel and is overwritten by the response's
     * compatibility field in PostDeviceCapabilities.
     */
    public static int compatibilityLevel = -1;

    /**
     * Suggested capture settings taken from the server response; they stay 0 until a response
     * carries them, which keeps hasIdealSettings false.
     */
    public static float idealExposure;
    public static float idealFocus;
    public static int idealISO;

    /**
     * Set the first time the unsupported alert is shown, so later checks in the same process do
     * not show it again.
     */
    private static boolean userInformedDeviceIsIncompatible = false;

    /**
     * Cached result of determineCamera; null when no camera qualified or the camera list could not
     * be read.
     */
    private static String useableCameraId = null;
    /**
     * Guards the cache: once true, determineCamera returns useableCameraId without scanning again,
     * even when that value is null.
     */
    private static boolean hasDeterminedCamera = false;

    /**
     * Non-null while a check is in progress; deviceCompatibilityCheckStart refuses a second check
     * until runDeviceCapabilityCallback clears it.
     */
    private static SkyBoxDeviceCompatibilityCallback compatibilityCallback = null;

    /**
     * Added to every request body under SKYBOX_COMPATIBILITY_SECRETKEY_PARAM and removed from the
     * logged copy of the request.
     */
    static final String SKYBOX_COMPATIBILITY_SECRETKEY = "YOUR_SECRET_KEY";
    static final String SKYBOX_COMPATIBILITY_URL = "https://compat.example/dev/createorupdatedeviceV2";
    static final String SKYBOX_COMPATIBILITY_MANUFACTURER_PARAM = "manufacturer";
    static final String SKYBOX_COMPATIBILITY_MODEL_PARAM = "model_number";
    static final String SKYBOX_COMPATIBILITY_MODELNAME_PARAM = "model_name";
    static final String SKYBOX_COMPATIBILITY_SECRETKEY_PARAM = "secretKey";


    /**
     * Request keys for the hardware post; each value is sent as 1 or 0.
     */
    static final String SKYBOX_COMPATIBILITY_GYRO_PARAM = "gyro";
    static final String SKYBOX_COMPATIBILITY_ACCELEROMETER_PARAM = "accelerometer";
    static final String SKYBOX_COMPATIBILITY_CAMERA2API_PARAM = "camera2api";
    /**
     * Preference key counting hardware posts; PostDeviceCapabilities.onPostExecute increments the
     * int stored under the key it was given.
     */
    static final String SKYBOX_COMPATIBILITY_HARDWARE_PREFKEY = "SkyBoxCompatibilityHardware";

    /**
     * The gain, exposure and focus keys name fields both in the plate-solve post and in the server
     * response read by PostDeviceCapabilities.
     */
    static final String SKYBOX_COMPATIBILITY_GAIN_PARAM = "gain";
    static final String SKYBOX_COMPATIBILITY_EXPOSURE_PARAM = "exposure";
    static final String SKYBOX_COMPATIBILITY_FOCUS_PARAM = "focus";
    static final String SKYBOX_COMPATIBILITY_COMPATIBLE_PARAM = "compatibility";
    static final String SKYBOX_COMPATIBILITY_SOLVED_PARAM = "number_successful_solves";
    static final String SKYBOX_COMPATIBILITY_ATTEMPTED_PARAM = "number_attempted_solves";
    static final String SKYBOX_COMPATIBILITY_SOLVED_PREFKEY = "SkyBoxCompatibilitySolved";

    /**
     * Preference holding the last support level seen; the next run compares against it to decide
     * whether to alert the user.
     */
    static final String SKYBOX_SUPPORT_LEVEL_KEY = "SkyBoxSupportLevelKey";
    /**
     * compatibilityLevel is compared against these values, and only kTestedSupport and
     * kUntestedSupport count as compatible anywhere in this class.
     */
    static final int kUnknownSupport = -1;
    static final int kUnsupported = 0;
    static final int kTestedSupport = 1;
    static final int kUntestedSupport = 2;


    /**
     * Receives true only when the final level is tested or untested support.
     */
    public interface SkyBoxDeviceCompatibilityCallback {
        void done(boolean success);
    }


    /**
     * Snapshot of one camera's Camera2 characteristics, read once in the constructor; any value
     * the camera does not report keeps its default of false or 0.
     */
    static class CameraFeatures {
        private boolean infinityFocusSupported = false;
        private float largestViewAngleDeg = 0;
        private float minFocusDistance = 0;

        private boolean manualExposureSupported = false;
        private int minISO = 0;
        private int maxISO = 0;
        private boolean manualISOSupported = false;
        private boolean backFacing = false;

        private boolean camera2ApiSupported = false;

        /**
         * Reads each characteristic in turn; if one throws, the fields not yet read keep their
         * defaults, so a partly read camera simply looks less capable.
         */
        public CameraFeatures(Context context, String cameraId) {
            CameraManager manager = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
            try {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                // If minimum focus distance is null, that's OK, it may be that infinity focus is still possible
                Float fMinFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                if (fMinFocusDistance != null) minFocusDistance = fMinFocusDistance;

                float focalLength = 0;
                float focalLengths[] = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                if (focalLengths != null && focalLengths.length > 0) {
                    // Assume the first one is the one we should use (it's generally the only one)
                    focalLength = focalLengths[0];
                }
                SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                // With no physical size or a zero focal length the view angle stays 0, which
                // determineCamera treats as outside its 50 to 75 degree band.
                if (physicalSize != null && focalLength != 0.0) {
                    float physicalWidth = physicalSize.getWidth();
                    float physicalHeight = physicalSize.getHeight();
                    // Correct for active area of that physical sensor
                    Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    Size pixelArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    // Scales the physical size down to the active pixels only. For example, a 5.0
                    // mm wide sensor with 4000 of 4032 pixel columns active becomes 5.0 × 4000 /
                    // 4032 ≈ 4.96 mm.
                    if (activeArraySize != null && pixelArraySize != null) {
                        physicalWidth *= activeArraySize.width();
                        physicalWidth /= pixelArraySize.getWidth();
                        physicalHeight *= activeArraySize.height();
                        physicalHeight /= pixelArraySize.getHeight();
                    }

                    // Angular viewangle on the sky of the sensor (thanks to pinhole camera geometry)
                    float hViewAngleDeg = (float) Math.toDegrees(2.0 * Math.atan(physicalWidth / (2.0f * focalLength)));
                    float vViewAngleDeg = (float) Math.toDegrees(2.0 * Math.atan(physicalHeight / (2.0f * focalLength)));
                    largestViewAngleDeg = Math.max(hViewAngleDeg, vViewAngleDeg);
                }


                // Check if manual (auto) exposure is supported
                manualExposureSupported = false;
                int[] aeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (aeModes != null) {
                    for (int mode : aeModes) {
                        // Manual exposure counts as supported as soon as AE_MODE_OFF appears
                        // anywhere in the list.
                        if (mode == CameraMetadata.CONTROL_AE_MODE_OFF)
                            manualExposureSupported = true;
                    }
                }

                // Check if manual ISO can be set(and, if so, what range is available)
                manualISOSupported = false;
                Range<Integer> isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (isoRange != null) {
                    int maxRange = isoRange.getUpper() - isoRange.getLower();
                    // android.util.Range requires lower ≤ upper, so this holds whenever the key is
                    // present, and the limits are then copied; for example, a 100 to 3200 range
                    // gives minISO 100 and maxISO 3200.
                    if (maxRange >= 0) {
                        manualISOSupported = true;
                        minISO = isoRange.getLower();
                        maxISO = isoRange.getUpper();
                    }
                }

                // Check if manual focus (and, possibly, "infinity focus") can be set
                infinityFocusSupported = false;
                int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (afModes != null) {
                    for (int mode : afModes) {
                        // Only AF_MODE_OFF sets the flag; the minimum focus distance is not
                        // consulted here.
                        if (mode == CameraMetadata.CONTROL_AF_MODE_OFF) {
                            // Assume that if AF is turned off, that it should be infinity focus
                            infinityFocusSupported = true;
                        }
                    }
                }

                // Check if back-facing camera.  Front-facing would be for selfies
                Integer lensDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A missing LENS_FACING value counts as not back-facing.
                backFacing = lensDirection != null && lensDirection == CameraMetadata.LENS_FACING_BACK;

                // LIMITED is the lowest level accepted, so LEGACY cameras are rejected and all
                // other levels pass (see isHardwareLevelSupported).
                camera2ApiSupported = isHardwareLevelSupported(
                        characteristics,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        cameraId);
            }
            catch (NullPointerException ne) {
                // A NullPointerException, such as one from unboxing a missing hardware level, is
                // only logged; fields read before it keep their values.
                Log.d(TAG, ne.getMessage());
            }
            catch (CameraAccessException cae) {
                Log.e(TAG, "CameraAccessException exception trying to get camera characteristics");
                cae.printStackTrace();
            }
            catch (Throwable te) {
                Log.e(TAG, "exception trying to get camera characteristics");
                te.printStackTrace();
            }
        }

        public float getLargestViewAngleDeg() {
            return largestViewAngleDeg;
        }

        /**
         * Maps the hardware level to a log string, then compares it with requiredLevel;
         * cameraIdlogTag is used only in the log line.
         */
        private static boolean isHardwareLevelSupported(CameraCharacteristics c, int requiredLevel, String cameraIdlogTag) {

            int deviceLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            String deviceLevelStr = "";
            switch (deviceLevel) {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    deviceLevelStr = "has FULL Camera2 support";
                    break;

                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    deviceLevelStr = "LIMITED Camera2 support";
                    break;

                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    deviceLevelStr = "has LEGACY Camera2 support";
                    break;

                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                    deviceLevelStr = "has Level 3 Camera2 support";
                    break;

                default:
                    deviceLevelStr = "has unknown Camera2 support: " + deviceLevel;
            }

            Log.d(TAG, "Camera " + cameraIdlogTag + " " + deviceLevelStr);

            // LEGACY's constant (2) sits numerically between FULL (1) and LEVEL_3 (3) even though
            // it is the least capable level, so it needs an exact match. Other levels compare
            // numerically; for example, FULL (1) satisfies LIMITED (0).
            if (deviceLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                return requiredLevel == deviceLevel;
            }

            // deviceLevel is not LEGACY, can use numerical sort
            return requiredLevel <= deviceLevel;
        }

        // Logs all the camera characteristics of the given camera
        public static void logCapabilities(Context context, String cameraId) {
            // A null or empty id logs nothing.
            if (cameraId == null || cameraId.length() == 0) {
                return;
            }

            try {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE) ;
                CameraCharacteristics characteristics =  cameraManager.getCameraCharacteristics(cameraId) ;
                // Dumps every key the camera reports to the debug log and changes no state.
                for (CameraCharacteristics.Key key : characteristics.getKeys()) {
                    Object value = characteristics.get(key);
                    String valueStr;
                    // Arrays, including primitive ones such as int[], are read through
                    // java.lang.reflect.Array. The text keeps a trailing separator, so {0, 1} logs
                    // as "[0, 1, ]".
                    if (value.getClass().isArray()) {
                        valueStr = "[";
                        for (int i = 0; i < Array.getLength(value); i++) {
                            valueStr += Array.get(value, i).toString() + ", " ;
                        }
                        valueStr += "]";
                    }
                    else {
                        valueStr = value.toString() ;
                    }
                    Log.d(TAG, "camera " + cameraId + ": key " + key.toString() + " -> " + valueStr);
                }
            } catch (Exception ex) {
                // Any failure, including a key whose value is null, ends the dump and is only
                // logged.
                Log.d(TAG, "logCapabilities: " + ex.getMessage());
            }
        }

        public boolean isManualExposureSupported() {
            return manualExposureSupported;
        }

        public int getMinISO() {
            return minISO;
        }

        public int getMaxISO() {
            return maxISO;
        }

        public boolean isManualISOSupported() {
            return manualISOSupported;
        }

        public float getMinFocusDistance() {
            return minFocusDistance;
        }

        public boolean isBackFacing() {
            return backFacing;
        }

        public boolean isCamera2ApiSupported() {
            return camera2ApiSupported;
        }

        public boolean isInfinityFocusSupported() {
            return infinityFocusSupported;
        }
    }

    /**
     * Chooses a back-facing Camera2 camera suited to sky imaging and caches the choice. Cameras
     * failing the Camera2 or back-facing test are dropped, and the rest are split by field of view
     * into good (50 to 75 degrees) and imperfect. Good cameras are ranked by highest maximum ISO
     * and imperfect ones by closeness to 62.5 degrees. The first good camera wins, falling back to
     * the first imperfect one.
     */
    private static String determineCamera(final Activity activity) {
        if (hasDeterminedCamera) return useableCameraId;
        // Set before scanning, so an exception still leaves the cache marked, and later calls
        // return null until refreshCameraId resets it.
        hasDeterminedCamera = true;

        try {
            final CameraManager cameraManager = (CameraManager) activity.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            ArrayList<String> goodCameras = new ArrayList<String>();
            ArrayList<String> imperfectCameras = new ArrayList<String>();
            for (String id : cameraIds) {
                Log.d(TAG, "determineCamera: investigating " + id);

                // CameraFeatures catches its own errors, so an unreadable camera fails the Camera2
                // check below and is skipped.
                CameraFeatures features = new CameraFeatures(activity, id);

                if (!features.isCamera2ApiSupported()) {
                    Log.d(TAG, "determineCamera: camera " + id + " does NOT have camera2 support");
                    continue;
                }
                else Log.d(TAG, "determineCamera: camera " + id + " has camera2 support");

                if (!features.isBackFacing()) {
                    Log.d(TAG, "determineCamera: camera " + id + " is NOT back facing");
                    continue;
                }
                else Log.d(TAG, "determineCamera: camera " + id + " is back facing");

                // Read only for the log line; the ISO ranking below reads it again. A
                // CameraAccessException here aborts the whole scan, and no camera is chosen.
                Range<Integer> isoRange = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                int maxISO = isoRange != null ? isoRange.getUpper() : 0;
                Log.d(TAG, "determineCamera " + id + " has iso " + maxISO);


                float viewAngle = features.getLargestViewAngleDeg();
                Log.d(TAG, "determineCamera: camera " + id + " has fov on longest side: " + features.getLargestViewAngleDeg());
                // Both bounds are inclusive for good cameras: 50.0 and 75.0 pass, while 49.9, or a
                // 0 from unread optics, goes to the imperfect list.
                if (viewAngle < 50 || viewAngle > 75) {
                    Log.d(TAG, "determineCamera: camera " + id + " does not have useful FOV: " + viewAngle);
                    imperfectCameras.add(id);
                    continue;
                }
                Log.d(TAG, "determineCamera: camera " + id + " has adequate FOV: " + viewAngle);

                goodCameras.add(id);
            }

            // Order imperfect cameras by nearness to a 62.5 degree fov
            imperfectCameras.sort(new Comparator<String>() {
                @Override
                public int compare(String camera0, String camera1) {
                    // Each comparison rebuilds CameraFeatures for both cameras. For example, 45
                    // and 78 degrees give errors of 17.5 and 15.5, so the 78 degree camera sorts
                    // first.
                    float error0 = Math.abs(new CameraFeatures(activity, camera0).getLargestViewAngleDeg() - 62.5f);
                    float error1 = Math.abs(new CameraFeatures(activity, camera1).getLargestViewAngleDeg() - 62.5f);
                    Log.d(TAG, "determineCamera: camera " + camera0 + " has dist " + error0 +
                            ", camera " + camera1 + " has dist " + error1);
                    return Float.compare(error0, error1);
                }
            });

            // Order good cameras by highest maximum ISO
            goodCameras.sort(new Comparator<String>() {
                @Override
                public int compare(String camera0, String camera1) {
                    try {
                        Range<Integer> isoRange = cameraManager.getCameraCharacteristics(camera0).get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                        int maxISO0 = isoRange != null ? isoRange.getUpper() : 0;
                        isoRange = cameraManager.getCameraCharacteristics(camera1).get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                        int maxISO1 = isoRange != null ? isoRange.getUpper() : 0;
                        Log.d(TAG, "determineCamera: camera " + camera0 + " has iso " + maxISO0 +
                                ", camera " + camera1 + " has iso " + maxISO1);
                        // Subtracting in reverse order sorts descending, so 6400 against 3200 puts
                        // the 6400 camera first. A camera with no ISO range counts as 0 and sorts
                        // last, and an access failure treats the pair as equal.
                        return maxISO1 - maxISO0;
                    }
                    catch (CameraAccessException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });

            // Imperfect cameras are used only when no camera fell inside the band; with both lists
            // empty, useableCameraId stays null.
            if (goodCameras.size() <= 0) goodCameras = imperfectCameras;
            if (goodCameras.size() > 0) useableCameraId = goodCameras.get(0);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }

        if (useableCameraId != null)
            Log.d(TAG, "Selected camera "+ useableCameraId);
        else
            Log.d(TAG, "No camera selected!");

        return useableCameraId;
    }

    // If the user decides to allow permissions, continue with the update compatibility functionality
    public static boolean deviceCompatibilityCheckContinue(final Activity activity) {
        // On denial the stored callback stays set, so calling this again after permission is
        // granted resumes the same check.
        if (SkyBoxCameraUtility.checkPermissions(activity)) {
            // showActivity(true) here is paired with showActivity(false) in
            // deviceCompatibilityCheckInformUser, which runs once the post completes.
            if (!SkySafariApp.SKY_BOX) SkySafariActivity.currentInstance.showActivity(true);
            // The returned value reflects the level known before the server replies, because the
            // reply arrives asynchronously.
            return updateCompatibilityLevel(activity, new StringBuilder());
        }
        // The user denied a permission
        return false;
    }

    // Stores the callback and starts the compatibility check
    public static boolean deviceCompatibilityCheckStart(final Activity activity, final SkyBoxDeviceCompatibilityCallback callback) {
        if (SkyBoxDeviceCompatibility.compatibilityCallback != null) {
            // Only allow one to be active at a time.
            return false ;
        }
        // Stored before the permission check so that a resumed check can still deliver its result
        // to it.
        SkyBoxDeviceCompatibility.compatibilityCallback = callback;
        return deviceCompatibilityCheckContinue(activity);
    }

    // Informs the user if the support level has changed, then runs the stored compatibility callback
    // (after the alert is dismissed, if one was shown)
    static void deviceCompatibilityCheckInformUser(final Activity activity) {
        // Get the old compatibility level (from previous runs of the app)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // -1 when no level has been stored yet.
        int curSupportLevel = prefs.getInt(SKYBOX_SUPPORT_LEVEL_KEY, -1); // -1, 1, 2

        AlertDialog alert = null;

        // Compare the old compatibility level with the new one
        Log.d(TAG, "skyBoxDeviceCompatibilityCheckInformUser: curSupportLevel = " + curSupportLevel + ", newSupportLevel = " + compatibilityLevel);

        // Unsupported is announced at most once per process, whatever the stored level. For
        // example, stored 1 and new 0 shows the alert, and a second check that again returns 0
        // stays silent.
        if (compatibilityLevel == 0) {
            if(! userInformedDeviceIsIncompatible) {
                userInformedDeviceIsIncompatible = true;
                Log.w(TAG, "SkyBox Support Level: Unsupported");
                alert = Utility.showAlert(activity, activity.getString(R.string.skyBox_notCompatibleTitle),
                        activity.getString(R.string.skyBox_notCompatibleMsg), null);
            }
        }
        else if (compatibilityLevel != curSupportLevel) {
            // Supported levels alert only on a change: stored 2 and new 1 shows the tested alert,
            // while stored 1 and new 1 shows none. A new level of -1 matches neither branch and
            // shows nothing.
            if (compatibilityLevel == kUntestedSupport) {
                Log.d(TAG, "SkyBox Support Level: Untested Support");
                alert = Utility.showAlert(activity, activity.getString(R.string.skyBox_untestedTitle),
                        activity.getString(R.string.skyBox_untestedMsg), null);
            } else if (compatibilityLevel == kTestedSupport) {
                Log.d(TAG, "SkyBox Support Level: Tested Support");
                alert = Utility.showAlert(activity, activity.getString(R.string.skyBox_testedTitle),
                        activity.getString(R.string.skyBox_testedMsg), null);
            }
        }

        if (!SkySafariApp.SKY_BOX) SkySafariActivity.currentInstance.showActivity(false);

        // Store the last support level found, so that we can tell if the level has changed
        SharedPreferences.Editor editor = prefs.edit();
        // Written on every run, including -1 when the server gave no level and none had been
        // stored earlier.
        editor.putInt(SKYBOX_SUPPORT_LEVEL_KEY, compatibilityLevel);
        editor.apply();

        // Only the two supported levels count as compatible; 0 and -1 both yield false.
        final boolean compatible = compatibilityLevel == kUntestedSupport || compatibilityLevel == kTestedSupport;

        // With an alert on screen, the callback waits for the alert to be dismissed; otherwise it
        // is queued at once through the delayed runner.
        if (alert != null && compatibilityCallback != null) {
            alert.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    runDeviceCapabilityCallback(compatible);
                }
            });

        }
        else
            runDeviceCapabilityCallback(compatible);
    }

    public static int getCompatibilityLevel() {
        return compatibilityLevel;
    }

    public static String getUseableCameraId() {
        // Runs determineCamera on first use, so later calls return the cached id.
        return determineCamera(SkySafariActivity.currentActivity);
    }

    public static boolean hasIdealSettings() {
        // Both values are 0 until a server response supplies them; idealFocus is not required.
        return idealExposure > 0 && idealISO > 0;
    }

    public static boolean hasUseableCamera() {
        determineCamera(SkySafariActivity.currentActivity);
        // Triggers the cached camera selection and treats a null or empty id as no camera.
        return useableCameraId != null && !useableCameraId.isEmpty();
    }


    // Actually post an http request to the camera compatibility database
    private static void postCompatibilityAndReceiveIdealSettings(HashMap<String, Object> postData, final String prefKey, boolean receiveSettings) {
        try {
            // Null or empty maps are not sent; a non-empty map is filled in place with the device
            // fields below.
            if (postData != null && postData.size() > 0) {
                // Obtain manufacturer and model number from the Build static instance
                postData.put(SKYBOX_COMPATIBILITY_MANUFACTURER_PARAM, Build.MANUFACTURER);
                postData.put(SKYBOX_COMPATIBILITY_MODEL_PARAM, Build.MODEL);
                // The model name is always sent empty.
                postData.put(SKYBOX_COMPATIBILITY_MODELNAME_PARAM, "");

                postData.put(SKYBOX_COMPATIBILITY_SECRETKEY_PARAM, SKYBOX_COMPATIBILITY_SECRETKEY);

                // The request runs on a background thread; its response updates the static state
                // and preferences, and onPostExecute then triggers
                // deviceCompatibilityCheckInformUser on the main thread.
                PostDeviceCapabilities task = new PostDeviceCapabilities(SkySafariActivity.currentActivity, SKYBOX_COMPATIBILITY_URL, prefKey, receiveSettings);
                task.execute(postData);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void postHardwareInfoAndReceiveIdealSettings(boolean hasGyro, boolean hasAccel, boolean hasCamera2, boolean receiveSettings) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(SKYBOX_COMPATIBILITY_GYRO_PARAM, hasGyro ? 1 : 0);
        map.put(SKYBOX_COMPATIBILITY_ACCELEROMETER_PARAM, hasAccel ? 1 : 0);
        map.put(SKYBOX_COMPATIBILITY_CAMERA2API_PARAM, hasCamera2 ? 1 : 0);
        postCompatibilityAndReceiveIdealSettings(map, SKYBOX_COMPATIBILITY_HARDWARE_PREFKEY, receiveSettings);
    }

    public static void postPlateSolveInfo(int gain, long exposureNS, int successfulSolves, int attemptedSolves) {
        HashMap<String, Object> map = new HashMap<>();
        // Plate-solve counts go to the same endpoint but are tallied under their own preference
        // key. This post also leads to deviceCompatibilityCheckInformUser once it completes.
        map.put(SKYBOX_COMPATIBILITY_GAIN_PARAM, gain);
        map.put(SKYBOX_COMPATIBILITY_EXPOSURE_PARAM, exposureNS);
        map.put(SKYBOX_COMPATIBILITY_SOLVED_PARAM, successfulSolves);
        map.put(SKYBOX_COMPATIBILITY_ATTEMPTED_PARAM, attemptedSolves);
        postCompatibilityAndReceiveIdealSettings(map, SKYBOX_COMPATIBILITY_SOLVED_PREFKEY, false);
    }

    // Check if a previous run of the app found this device compatible with the SkyBox.
    static boolean previouslyFoundUsable() {
        // Get the old compatibility level (from previous runs of the app)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        // -1 when nothing has been stored, which counts as not usable.
        int curSupportLevel = prefs.getInt(SKYBOX_SUPPORT_LEVEL_KEY, -1); // -1, 1, 2

        return curSupportLevel == kTestedSupport || curSupportLevel == kUntestedSupport;
    }

    static void refreshCameraId() {
        // Clearing both makes the next getUseableCameraId or hasUseableCamera call rescan all
        // cameras.
        hasDeterminedCamera = false;
        useableCameraId = null;
    }

    // Call the skyboxDeviceCompatibilityCallback
    static void runDeviceCapabilityCallback(final boolean compatible) {
        if (compatibilityCallback != null) {
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    // The callback is read again inside the delayed runnable because it may have
                    // been cleared since scheduling. Clearing it after done lets a new check start
                    // and turns a second scheduled run into a no-op.
                    if (compatibilityCallback != null) {
                        compatibilityCallback.done(compatible);
                        compatibilityCallback = null;
                    }
                }
            }, 100);
        }
    }

    // Look through all of the information on this device, and determine if it is compatible
    // Also, set a message if there were any problems.
    static boolean updateCompatibilityLevel(Activity activity, StringBuilder resultText) {
        // Seeds from the stored level only while the level is still unknown, so a level received
        // earlier in this process is kept.
        if(compatibilityLevel == -1) {
            // If the compatibility is unknown start, probably the first startup of the app
            // Get back the last known compatibility level from previous runs of the app
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            compatibilityLevel = prefs.getInt(SKYBOX_SUPPORT_LEVEL_KEY, -1) ;
        }

        // Verify compatibility
        boolean hasGyroscope = false;
        boolean hasAccelerometer = false;
        // Without a usable camera, the sensor and camera checks are skipped and both sensor flags
        // stay false.
        boolean hasUseableCamera = hasUseableCamera();
        if(! hasUseableCamera) {
            resultText.append("Device does not support Camera2 API. ");
        }
        else
        {
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                resultText.append("sensorManager is null. ");
            }
            else {
                if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
                    resultText.append("No gyroscope found. ");
                }
                else {
                    hasGyroscope = true;
                }

                if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                    resultText.append("No accelerometer found. ");
                }
                else {
                    hasAccelerometer = true;
                }
            }

            // Re-reads the characteristics of the cached camera chosen above.
            CameraFeatures features = new CameraFeatures(activity, getUseableCameraId());

            // These checks only add text to resultText; they change neither the level nor the
            // return value.
            if (!features.isManualExposureSupported()) {
                resultText.append("Camera does not allow manual exposure control. ");
            }

            if (!features.isManualISOSupported()) {
                resultText.append("Camera does not allow manual ISO control. ");
            }

            // Check if the camera allows manual focus - if not, hopefully it is already in infinity focus
            if (!features.isInfinityFocusSupported()) {
                resultText.append("Camera does not support infinity focus. ");
            }
        }

        // hasUseableCamera is reported as the Camera2 flag. The last argument is true only while a
        // check started through deviceCompatibilityCheckStart is pending.
        postHardwareInfoAndReceiveIdealSettings(hasGyroscope, hasAccelerometer, hasUseableCamera, compatibilityCallback != null);

        // Evaluated before the post completes, so it reflects the stored or earlier level rather
        // than the server's new answer.
        return compatibilityLevel == kTestedSupport || compatibilityLevel == kUntestedSupport;
    }


    /**
     * Async task that will post device (hardware/software) capabilities to our database
     *
     */
    private static class PostDeviceCapabilities extends AsyncTask<HashMap<String, Object>, Void, String> {
        /**
         * Activity whose default preferences receive the suggested settings and the post counter.
         */
        private Activity activity;
        private String urlString;
        private String prefKey;
        private boolean finishStartupSequence;

        public PostDeviceCapabilities(Activity a, String url, String key, boolean startupSequence) {
            super();
            activity = a;
            urlString = url;
            prefKey = key;
            finishStartupSequence = startupSequence;
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            URL url;
            HttpURLConnection conn = null;
            StringBuilder sb;
            BufferedReader bufferedReader = null;
            InputStream responseStream;
            JSONObject json;

            try {
                url = new URL(urlString);
                Log.d(TAG, "PostDeviceCapabilities.doInBackground: url = " + urlString);

                conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Only the connect timeout is set, at 10000 ms.
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setRequestProperty("Accept", "application/json");

                // Only the first map passed to execute is sent; its entries become top-level JSON
                // fields.
                HashMap<String, Object> entry = params[0];
                JSONObject data = new JSONObject();
                for (String key: entry.keySet()) {
                    data.put(key, entry.get(key));
                } // end for

                String requestJson = data.toString(0);
                // Keep the secret key out of the log
                JSONObject logData = new JSONObject(requestJson);
                logData.remove(SKYBOX_COMPATIBILITY_SECRETKEY_PARAM);
                Log.d(TAG, "PostDeviceCapabilities.doInBackground: write stream = " + logData.toString(0));

                OutputStream outputStream = conn.getOutputStream();
                // The body is encoded as UTF-8 to match the Content-Type header.
                outputStream.write(requestJson.getBytes("UTF-8"));

                outputStream.close();

                int status = conn.getResponseCode();
                Log.d(TAG, "PostDeviceCapabilities.doInBackground: status = " + status);

                // HttpURLConnection throws from getInputStream for statuses of 400 and above, so
                // those responses land in the catch below and no settings change.
                responseStream = conn.getInputStream();
                if (responseStream != null) {
                    sb = new StringBuilder();
                    String line;

                    bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
                    while ((line = bufferedReader.readLine()) != null)
                        sb.append(line);

                    // The whole body must parse as one JSON object; anything else throws before
                    // any field is applied.
                    json = new JSONObject(sb.toString());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor prefsEditor = prefs.edit();

                    // When the user has chosen advanced camera settings, server values update only
                    // the static fields and leave the stored settings untouched.
                    boolean advancedCamera = prefs.getBoolean("SkyBoxAdvancedCamera", false);
                    // Each field is applied independently, only when present and non-null. For
                    // example, a response carrying only gain changes idealISO and leaves exposure,
                    // focus and level as they were.
                    if (!json.isNull(SKYBOX_COMPATIBILITY_GAIN_PARAM)) {
                        idealISO = json.getInt(SKYBOX_COMPATIBILITY_GAIN_PARAM);

                        if (!advancedCamera) {
                            prefsEditor.putInt("SkyBoxCameraGainISO", idealISO );
                            prefsEditor.commit();
                        }
                    }

                    if (!json.isNull(SKYBOX_COMPATIBILITY_EXPOSURE_PARAM)) {
                        idealExposure = (float) json.getDouble(SKYBOX_COMPATIBILITY_EXPOSURE_PARAM);

                        if (!advancedCamera) {
                            prefsEditor.putFloat("SkyBoxCameraExposureSec", idealExposure );
                            prefsEditor.commit();
                        }
                    }

                    if (!json.isNull(SKYBOX_COMPATIBILITY_FOCUS_PARAM)) {
                        idealFocus = (float) json.getDouble(SKYBOX_COMPATIBILITY_FOCUS_PARAM);

                        if (!advancedCamera) {
                            prefsEditor.putFloat("SkyBoxCameraFocusM", idealFocus );
                            prefsEditor.commit();
                        }
                    }

                    // Written from the background thread; deviceCompatibilityCheckInformUser reads
                    // it later on the main thread, after onPostExecute.
                    if (!json.isNull(SKYBOX_COMPATIBILITY_COMPATIBLE_PARAM)) {
                        compatibilityLevel = json.getInt(SKYBOX_COMPATIBILITY_COMPATIBLE_PARAM);
                    }

                    Log.d(TAG, "PostDeviceCapabilities.doInBackground: response = " + sb) ;
                    bufferedReader.close();
                }

                // A non-null result, the counter key, requires a 2xx or 3xx status and more than
                // one map passed to execute.
                if (((200 <= status && status < 400)) && (params.length > 1)) {
                    return prefKey;
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception posting to compatibility DB: " + e);
                e.printStackTrace();
            } finally {
                // Closes the reader on the exception path; on success it was already closed above,
                // and closing a BufferedReader again has no effect.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String successful) {
            super.onPostExecute(successful);

            // Increment the number of posts to the given key
            if (successful != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The counter starts from 0 when missing; for example, a stored 3 becomes 4.
                int posts = prefs.getInt(successful, 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(successful, posts + 1);
                editor.commit();
            }

            // After 10 ms, inform the user of the (possibly new) compatibility level
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    // The inform step runs whether or not the post succeeded, so after a network
                    // failure the callback still fires with the level known before the request.
                    if (SkySafariActivity.currentInstance != null) {
                        deviceCompatibilityCheckInformUser(SkySafariActivity.currentInstance);
                    }
                }
            }, 10);
        }

        @Override
        protected void onPreExecute(){}
    }
}
