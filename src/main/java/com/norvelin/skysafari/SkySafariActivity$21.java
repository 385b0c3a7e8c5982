/*
 * Callback for the device compatibility check: the activity's post-license tasks run only when it
 * reports success, and a failed check does nothing.
 */
package com.norvelin.skysafari;

class SkySafariActivity$21 implements SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback {
    final SkySafariActivity val$skyActivity;

    SkySafariActivity$21(final SkySafariActivity activity) {
        this.val$skyActivity = activity;
    }

    public void done(boolean success) {
        if (success) {
            this.val$skyActivity.doPostLicenseTasks();
        }
    }
}
