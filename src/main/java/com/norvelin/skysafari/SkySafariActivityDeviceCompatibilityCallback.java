package com.norvelin.skysafari;

class SkySafariActivityDeviceCompatibilityCallback implements SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback {
    final SkySafariActivity val$skyActivity;

    SkySafariActivityDeviceCompatibilityCallback(final SkySafariActivity activity) {
        this.val$skyActivity = activity;
    }

    /**
     * Post-license tasks run only on success. On failure nothing happens.
     */
    public void done(boolean success) {
        if (success) {
            this.val$skyActivity.doPostLicenseTasks();
        }
    }
}
