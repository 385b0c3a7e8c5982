/*
 * Combines the device camera with the chart through one of two render strategies. onCreate binds
 * the activity and turns processed rendering on. startARMode then checks the camera permission,
 * picks a strategy from the static flag, attaches an error listener and starts the strategy.
 * stopARMode stops the strategy and restores chart opacity. Pause, resume and opacity calls are
 * forwarded only while a strategy exists.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SkySafariActivityARMode implements SkySafariActivityExtension {
    private static final String TAG = "SkySafariActivityARMode";
    /**
     * The flag is static, so every instance shares it and reads it at the next startARMode.
     * Changing it while AR mode is active leaves the running strategy as it is.
     */
    private static boolean useProcessedRendering = false;
    private SkySafariActivity activity;
    private boolean isActive = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureView cameraPreviewView;
    private ImageView processedCameraView;
    private ChartView chartView;
    private ARRenderStrategy renderStrategy;

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isUsingProcessedRendering() {
        return useProcessedRendering;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.CAMERA},
                205);
    }

    public static void setUseProcessedRendering(boolean enabled) {
        useProcessedRendering = enabled;
    }

    public float getOpacity() {
        // Reports 0.5 when no strategy exists, such as before startARMode or after stopARMode.
        return renderStrategy != null ? renderStrategy.getOpacity() : 0.5f;
    }

    public boolean isARModeActive() {
        return isActive;
    }

    public void onCreate(SkySafariActivity activity) {
        // The permission check, the permission request and the alerts all use this reference, so
        // onCreate runs before any of them.
        this.activity = activity;
        setUseProcessedRendering(true); // Use processed rendering by default for AR mode
    }

    public void onPause() {
        if (renderStrategy != null) {
            renderStrategy.onPause();
        }
    }

    public boolean onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // The code 205 is the same request code that requestCameraPermission sends; any other code
        // returns false. An empty grantResults array, which comes back when the request is
        // interrupted, counts as a denial and shows the alert.
        if (code == 205) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Utility.showAlert(activity,
                        activity.getString(R.string.camera_permission_required_title),
                        activity.getString(R.string.camera_permission_required_message),
                        null
                );
                return false;
            }

            // Returning true only reports the grant; this method does not call startARMode.
            return true;
        }

        return false;
    }

    public void onResume() {
        if (renderStrategy != null) {
            renderStrategy.onResume();
        }
    }

    public void setOpacity(float opacity) {
        if (renderStrategy != null) {
            renderStrategy.setOpacity(opacity);
        }
    }

    public boolean startARMode(TextureView cameraPreviewView, ImageView processedCameraView, ChartView chartView) {
        // Starting again while active does nothing and reports success, keeping the existing
        // strategy and views.
        if (isActive) {
            return true;
        }

        // Without permission, the request is sent and false is returned. Nothing is stored, so the
        // views passed in are not kept and isActive stays false.
        if (!hasCameraPermission()) {
            requestCameraPermission();
            return false;
        }

        this.cameraPreviewView = cameraPreviewView;
        this.processedCameraView = processedCameraView;
        this.chartView = chartView;

        CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        // The strategy type is fixed here for this session. Processed rendering draws into
        // processedCameraView using the main-thread handler; simple rendering draws into the
        // TextureView.
        if (useProcessedRendering) {
            renderStrategy = new ARProcessedRenderStrategy(cameraManager, mainHandler, processedCameraView);
        } else {
            renderStrategy = new ARSimpleRenderStrategy(cameraManager, cameraPreviewView);
        }

        renderStrategy.setListener(new ARRenderStrategy.Listener() {
            public void onStarted() {
            }

            public void onStopped() {
            }

            public void onError(String message) {
                // runOnUiThread makes the toggle and the alert run on the UI thread, whatever
                // thread reported the error.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checking isARMode first keeps arModeToggled from switching AR mode back
                        // on when it is already off.
                        if (activity.isARMode) {
                            activity.arModeToggled();
                        }

                        Utility.showAlert(activity, activity.getString(R.string.ar_mode_error), message, null);
                    }
                });
            }
        });

        renderStrategy.start(chartView);
        // isActive is set only after start(chartView) returns without throwing.
        isActive = true;
        return true;
    }

    public void stopARMode() {
        if (!isActive) {
            return;
        }

        // The strategy is stopped before the reference is cleared, so later pause, resume and
        // opacity calls take their null branches.
        if (renderStrategy != null) {
            renderStrategy.stop();
            renderStrategy = null;
        }

        // Restores full opacity on the chart view kept from the last successful start.
        if (chartView != null) {
            chartView.setAlpha(1.0f);
        }

        isActive = false;
    }
}
