/*
 * Runs when the sky database completes: it re-reads settings from stored defaults, then schedules
 * local notifications after a delay.
 */
package com.norvelin.skysafari;

class SkySafariActivitySkyDatabaseCompleteListener implements SkyChart.OnSkyDatabaseCompleteListener {
    final SkySafariActivity activity;

    SkySafariActivitySkyDatabaseCompleteListener(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void onSkyDatabaseComplete() {
        this.activity.settings.readFromDefaults();
        // The calls run in this order, so settings are re-read before notification setup starts.
        SkySafariActivity.NotificationMgr.setUpLocalNotificationsAfterDelay();
    }
}
