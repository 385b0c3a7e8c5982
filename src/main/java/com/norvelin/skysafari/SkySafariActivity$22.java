package com.norvelin.skysafari;

import android.util.Log;

class SkySafariActivity$22 implements Runnable, LicenseChecker_LVL.Callback {
    final SkySafariActivity this$0;

    SkySafariActivity$22(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Runs the post-license tasks with no condition.
     */
    public void run() {
        this.this$0.doPostLicenseTasks();
    }

    /**
     * The licence check at start allowed this install: the StarSense build checks the device
     * next ($21), the others go on to the post-license tasks.
     */
    public void allow(int reason) {
        if (SkySafariApp.SKY_BOX) {
            SkyBoxDeviceCompatibility.deviceCompatibilityCheckStart(this.this$0, new SkySafariActivity$21(this.this$0));
        } else {
            this.this$0.runOnUiThread(this);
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
