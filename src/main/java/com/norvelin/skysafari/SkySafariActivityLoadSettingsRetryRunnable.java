package com.norvelin.skysafari;

class SkySafariActivityLoadSettingsRetryRunnable implements Runnable {
    final SkySafariActivity val$activity;
    final Runnable val$runnable;
    final String val$settingsPath;

    SkySafariActivityLoadSettingsRetryRunnable(final SkySafariActivity activity, final String settingsPath, final Runnable runnable) {
        this.val$activity = activity;
        this.val$settingsPath = settingsPath;
        this.val$runnable = runnable;
    }

    /**
     * Runnable wrapper so loadSettingsWithFade can be run later with the same path and completion.
     */
    public void run() {
        this.val$activity.loadSettingsWithFade(this.val$settingsPath, this.val$runnable);
    }
}
