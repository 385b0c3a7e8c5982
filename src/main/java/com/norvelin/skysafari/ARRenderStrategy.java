package com.norvelin.skysafari;

/**
 * Strategy interface for different AR camera rendering modes.
 * Unifies the lifecycle management, opacity control, and state queries
 * of the render modes.
 */
public interface ARRenderStrategy {

    /**
     * Callback for camera lifecycle events.
     */
    interface Listener {
        /**
         * The processed strategy reports this once the capture session is repeating, not when
         * start() returns.
         */
        void onStarted();
        /**
         * In the processed strategy this comes only from stop(). A pause does not trigger it.
         */
        void onStopped();
        /**
         * In the processed strategy, isActive stays true after an error until stop() is called.
         */
        void onError(String message);
    }

    /**
     * Starts the camera rendering.
     * The strategy is responsible for any view visibility management needed.
     *
     * @param chartView The chart view
     */
    void start(ChartView chartView);

    /**
     * Stops the camera rendering.
     * The strategy is responsible for restoring any view state.
     */
    void stop();

    /**
     * Returns the current camera opacity value (0.0 to 1.0).
     */
    float getOpacity();

    /**
     * Sets the camera opacity value.
     *
     * @param opacity Value from 0.0 to 1.0
     */
    void setOpacity(float opacity);

    /**
     * Returns whether camera rendering is currently active.
     */
    boolean isActive();

    /**
     * Sets the listener for camera lifecycle events.
     *
     * @param listener The listener, or null to remove
     */
    void setListener(Listener listener);

    /**
     * Called when the activity is paused.
     * Strategy should release resources but preserve state for onResume.
     */
    void onPause();

    /**
     * Called when the activity is resumed.
     * Strategy should restore previous state if it was active before onPause.
     */
    void onResume();
}
