/*
 * Handles the backup reminder dialog: turning reminders off, opening the storage settings screen,
 * or postponing the reminder by storing a later alert time.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SkySafariActivityBackupReminderClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;
    final long now;

    SkySafariActivityBackupReminderClickListener(final SkySafariActivity activity, final long now) {
        this.activity = activity;
        this.now = now;
    }

    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            edit.putBoolean("DontCheckForDataBackup", true);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // Opens storage settings only while the activity is in the foreground and that screen
            // is not already on top, so a repeated tap does not stack a second copy.
            if (this.activity.isInForeground && !(CommonFragment.topFragment() instanceof SettingsStorageFragment)) {
                CommonFragment.addFragment(new SettingsStorageFragment(), R.id.mainContentView);
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // 259200000 ms is 72 hours, counted from the time captured when the listener was
            // built, not from the tap.
            edit.putLong("DataBackupReminderAlertTime", this.now + 259200000);
        }
        // apply saves asynchronously; the positive branch puts nothing, so its apply writes no
        // changes.
        edit.apply();
    }
}
