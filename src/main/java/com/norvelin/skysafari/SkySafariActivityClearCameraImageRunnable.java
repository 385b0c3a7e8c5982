package com.norvelin.skysafari;

class SkySafariActivityClearCameraImageRunnable implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivityClearCameraImageRunnable(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Runnable so the clear can be posted rather than called directly.
     */
    public void run() {
        SkyChart.clearTelescopeCameraImageOnGLThread();
    }
}
