/*
 * Handles the ask-to-rate dialog buttons by storing a new AskToRateLaunchCount threshold in the
 * default shared preferences.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SkySafariActivityAskToRateClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;

    SkySafariActivityAskToRateClickListener(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Integer.MAX_VALUE is the largest int, so no launch count can exceed it; declining
            // and rating both store it.
            edit.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            edit.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
            Utility.rateApp(this.activity);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // "Later" sets the threshold five past the stored LaunchCount. For example, a
            // LaunchCount of 12 gives 17, and a missing count reads as 0, giving 5.
            edit.putInt("AskToRateLaunchCount", defaultSharedPreferences.getInt("LaunchCount", 0) + 5);
        }
        // commit writes synchronously; its boolean result is not checked.
        edit.commit();
    }
}
