package com.norvelin.skysafari;

class SkySafariActivityDeviceCompatibilityCallback implements SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback {
    final SkySafariActivity activity;

    SkySafariActivityDeviceCompatibilityCallback(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Post-license tasks run only on success. On failure nothing happens.
     */
    public void done(boolean success) {
        if (success) {
            this.activity.doPostLicenseTasks();
        }
    }
}
