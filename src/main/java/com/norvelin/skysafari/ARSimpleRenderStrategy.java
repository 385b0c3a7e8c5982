/*
 * Shows a live camera preview in a TextureView and fades the chart view to a chosen opacity while
 * the camera runs. start makes the preview visible and applies the opacity. It then creates a
 * camera controller, forwards its ready and error callbacks to the listener, and opens the camera.
 * stop closes and drops the controller, hides the preview, restores the chart to full alpha and
 * reports onStopped. onPause and onResume close and reopen the camera through the same controller,
 * using wasActive to remember that it was running.
 */
package com.norvelin.skysafari;

import android.hardware.camera2.CameraManager;
import android.view.TextureView;
import android.view.View;

public class ARSimpleRenderStrategy implements ARRenderStrategy {

    private final CameraManager cameraManager;
    private final TextureView previewView;
    private ARCameraController cameraController;
    private Listener listener;
    private ChartView chartView;
    /**
     * Alpha given to the chart view while active; setOpacity keeps it within 0 to 1.
     */
    private float opacity = 0.5f;
    private boolean isActive = false;
    /**
     * onResume reopens the camera only while this is true, and only stop clears it.
     */
    private boolean wasActive = false;  // true when stopped due to app pause

    public ARSimpleRenderStrategy(CameraManager cameraManager, TextureView previewView) {
        this.cameraManager = cameraManager;
        this.previewView = previewView;
    }

    private void applyOpacity() {
        if (chartView != null) {
            chartView.setAlpha(opacity);
        }
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public void onPause() {
        if (isActive) {
            wasActive = true;
            if (cameraController != null) {
                cameraController.closeCamera();
            }
        }
    }

    @Override
    public void onResume() {
        if (wasActive && cameraController != null) {
            cameraController.openCamera(previewView);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setOpacity(float opacity) {
        // Clamps the value, so 1.4 becomes 1 and -0.2 becomes 0, before it reaches the chart view.
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        applyOpacity();
    }

    @Override
    public void start(ChartView chartView) {
        // Prevents a second controller and camera open while one is already running.
        if (isActive) return;

        this.chartView = chartView;

        previewView.setVisibility(View.VISIBLE);
        applyOpacity();

        cameraController = new ARCameraController(previewView.getContext());
        cameraController.setListener(new ARCameraController.Listener() {
            @Override
            public void onCameraReady() {
                if (listener != null) {
                    listener.onStarted();
                }
            }

            @Override
            public void onCameraError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onCameraClosed() {
            }
        });
        // The camera opens asynchronously, so onStarted reaches the listener later through
        // onCameraReady, not here.
        cameraController.openCamera(previewView);
        isActive = true;
    }

    @Override
    public void stop() {
        if (!isActive) return;

        if (cameraController != null) {
            cameraController.closeCamera();
            // Cleared so a later onResume finds no controller and does not reopen the camera after
            // stop.
            cameraController = null;
        }

        previewView.setVisibility(View.GONE);
        if (chartView != null) {
            // The chosen opacity applies only during AR, so the chart returns to fully opaque.
            chartView.setAlpha(1f);
        }

        isActive = false;
        wasActive = false;
        if (listener != null) {
            listener.onStopped();
        }
    }
}
