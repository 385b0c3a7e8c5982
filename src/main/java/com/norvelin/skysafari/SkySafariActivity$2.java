package com.norvelin.skysafari;

class SkySafariActivity$2 implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivity$2(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Runnable so the clear can be posted rather than called directly.
     */
    public void run() {
        SkyChart.clearTelescopeCameraImageOnGLThread();
    }
}
