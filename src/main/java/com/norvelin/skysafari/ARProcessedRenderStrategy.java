/*
 * Runs the processed AR render mode by wrapping an ARCameraFrameProcessor that draws into an
 * ImageView. start shows the view, reads the current opacity from SkyChart, creates a fresh
 * processor, forwards its started and error events to this strategy's listener and starts it; stop
 * clears and hides the view, stops and drops the processor, then fires onStopped itself. onPause
 * stops the processor but keeps it and records wasActive, so onResume can restart it into the same
 * view. Opacity is clamped and pushed to SkyChart rather than applied to the view.
 */
package com.norvelin.skysafari;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * Processed AR render strategy - camera frames processed through AR C++ code.
 * <p>
 * Displays the processed output in the ImageView.
 * <p>
 * Opacity is passed on to SkyChart.
 */
public class ARProcessedRenderStrategy implements ARRenderStrategy {

    private final CameraManager cameraManager;
    private final Handler uiHandler;
    private final ImageView processedView;

    private ARCameraFrameProcessor frameProcessor;
    private Listener listener;
    private ChartView chartView;

    /**
     * Stays 0.5 until start reads the value from SkyChart or setOpacity is called.
     */
    private float opacity = 0.5f;
    private boolean isActive = false;
    /**
     * Set by onPause when active and cleared by stop; onResume restarts the processor only while
     * it is set.
     */
    private boolean wasActive = false;

    public ARProcessedRenderStrategy(CameraManager cameraManager,
                                      Handler uiHandler,
                                      ImageView processedView) {
        this.cameraManager = cameraManager;
        this.uiHandler = uiHandler;
        this.processedView = processedView;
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
        // isActive stays true across a pause, so stop still tears down a paused strategy.
        if (isActive) {
            wasActive = true;
            processedView.setImageBitmap(null);
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
        }
    }

    @Override
    public void onResume() {
        if (wasActive && frameProcessor != null) {
            frameProcessor.start(processedView);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setOpacity(float opacity) {
        // Clamped to 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0, before being handed to
        // SkyChart.
        this.opacity = Math.max(0.0f, Math.min(1.0f, opacity));
        SkyChart.setCameraOpacity(this.opacity);
    }

    @Override
    public void start(ChartView chartView) {
        // A repeated start is ignored while active.
        if (isActive) {
            return;
        }

        this.chartView = chartView;

        // Must be visible to show the processed bitmaps
        processedView.setVisibility(View.VISIBLE);

        // Pick up the current camera opacity
        this.opacity = SkyChart.getCameraOpacity();

        // Each start builds a new processor, and the listener is set before start, so early errors
        // reach this strategy's listener.
        frameProcessor = new ARCameraFrameProcessor(cameraManager, uiHandler);
        frameProcessor.setListener(new ARCameraFrameProcessor.Listener() {
            @Override
            public void onStarted() {
                if (listener != null) {
                    listener.onStarted();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onStopped() {
                // Handled in stop()
            }
        });

        frameProcessor.start(processedView);
        // Set right after start returns, although the camera opens asynchronously and onStarted
        // arrives later.
        isActive = true;
    }

    @Override
    public void stop() {
        if (!isActive) {
            return;
        }

        // Clear the view
        processedView.setImageBitmap(null);
        // The view is cleared and hidden before the processor stops.
        processedView.setVisibility(View.GONE);

        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }

        isActive = false;
        wasActive = false;

        if (listener != null) {
            // onStopped is fired here because the processor's own onStopped is ignored.
            listener.onStopped();
        }
    }
}
