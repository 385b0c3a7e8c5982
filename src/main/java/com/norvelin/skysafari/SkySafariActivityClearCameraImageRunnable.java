/*
 * Runnable that asks SkyChart to clear the telescope camera image through
 * clearTelescopeCameraImageOnGLThread.
 */
package com.norvelin.skysafari;

class SkySafariActivityClearCameraImageRunnable implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityClearCameraImageRunnable(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SkyChart.clearTelescopeCameraImageOnGLThread();
    }
}
