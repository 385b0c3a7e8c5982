/*
 * Runnable that calls loadSettingsWithFade again with the settings path and follow-up runnable it
 * captured, so the same load can be posted and run later.
 */
package com.norvelin.skysafari;

class SkySafariActivityLoadSettingsRetryRunnable implements Runnable {
    final SkySafariActivity activity;
    final Runnable runnable;
    final String settingsPath;

    SkySafariActivityLoadSettingsRetryRunnable(final SkySafariActivity activity, final String settingsPath, final Runnable runnable) {
        this.activity = activity;
        this.settingsPath = settingsPath;
        this.runnable = runnable;
    }

    public void run() {
        this.activity.loadSettingsWithFade(this.settingsPath, this.runnable);
    }
}
