/*
 * Plays the default alarm sound and shows a dialog with the alarm message followed by its
 * formatted local date and time. This happens only when the launching intent's extras carry no
 * notification title. If a title is present, nothing is played or shown. Pressing OK finishes the
 * activity. The player is stopped in onStop and released in onDestroy.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class AlarmDisplayer extends AppCompatActivity implements DialogInterface.OnClickListener,
                                    Constants {

    /**
     * This stays null unless the alarm branch in onCreate ran, which is why onStop and onDestroy
     * test it first.
     */
    MediaPlayer player;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String notificationTitle = bundle.getString(NOTIFICATION_TITLE_KEY);
        if (notificationTitle == null) {   // check this is not a notification alarm
            player = MediaPlayer.create(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
            player.start();

            double jd = bundle.getDouble(ALARM_JD_KEY);
            String msg = bundle.getString(ALARM_MESSAGE_KEY);

            SSAlertDialogBuilder adb = new SSAlertDialogBuilder(this);
            String jdStr = SkyChart.formatLocalDateTime(jd);
            adb.setTitle(SkySafariApp.appName());
            // The message and the time string are joined by a single space to form the dialog
            // text.
            adb.setMessage(msg + " " + jdStr);
            adb.setNeutralButton(getString(R.string.generic_app_ok), this);
            AlertDialog ad = adb.create();
            ad.show();
        }
    }

    @Override
    protected void onStop() {
        // The sound is stopped as soon as the activity leaves the screen, not only when it is
        // destroyed.
        if (player != null) {
            player.stop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            // The player is set to null after release so that a later check skips it and the
            // released player is not used again.
            player = null;
        }

        super.onDestroy();
    }
}
