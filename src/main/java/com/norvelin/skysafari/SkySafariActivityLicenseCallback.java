package com.norvelin.skysafari;

import android.util.Log;

class SkySafariActivityLicenseCallback implements Runnable, LicenseChecker_LVL.Callback {
    final SkySafariActivity activity;

    SkySafariActivityLicenseCallback(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the post-license tasks with no condition.
     */
    public void run() {
        this.activity.doPostLicenseTasks();
    }

    /**
     * The licence check at start allowed this install: the StarSense build checks the device
     * next, the others go on to the post-license tasks.
     */
    public void allow(int reason) {
        if (SkySafariApp.SKY_BOX) {
            SkyBoxDeviceCompatibility.deviceCompatibilityCheckStart(this.activity, new SkySafariActivityDeviceCompatibilityCallback(this.activity));
        } else {
            this.activity.runOnUiThread(this);
        }
    }

    /**
     * A refusal, like a failed device check, runs none of the post-license tasks.
     */
    public void dontAllow(int reason) {
        Log.w(SkySafariActivity.TAG, "licence check refused: " + reason);
    }

    public void applicationError(int errorCode) {
        Log.w(SkySafariActivity.TAG, "licence check error: " + errorCode);
    }
}
