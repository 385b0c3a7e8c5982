package com.norvelin.skysafari;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.android.material.snackbar.Snackbar;

/*
When a Broadcast from the AlarmManager is received, the onReceive() method below is invoked.
If the Broadcast Intent contains notification data in the NOTIFICATION_TITLE_KEY
property, then a local notification will be delivered. The following properties
are used in delivering and presenting the notification to the end user:

NOTIFICATION_TITLE_KEY. // title of the Notification
SHOW_NOTIFICATION_EVEN_IF_APP_IS_ACTIVE. // whether to show notification while the app is in use
NOTIFICATION_BODY_KEY. // body of the Notification
SOLAR_ECLIPSE_NOTIFICATION. // if the notification is for a Solar Eclipse Event,
                                    the eclipse channel and eclipse audio are used
NOTIFICATION_ICON. // large icon resource for Solar Eclipse notifications
NOTIFICATION_CUSTOM_AUDIO.  Default = -1 (fallback to next level)
                                Non-supported = 1 (don't play any audio)
                                Custom Audio = raw.resID OR local_notification
NOTIFICATION_SOUND.     Default = -1 (fallback to local_notification)
                            Selected raw.resID
NOTIFICATION_FILE_KEY, NOTIFICATION_REGION_KEY, NOTIFICATION_INDEX_KEY,
NOTIFICATION_CATNUM_KEY, NOTIFICATION_NAME_KEY. // SkyObjectID used to find the large icon

The AlarmHandler will react to an Intent that contains the following properties
if the Intent does NOT have a NOTIFICATION_TITLE_KEY property available:

ALARM_WARNING_AMT_KEY
ALARM_JD_KEY
ALARM_MESSAGE_KEY
 */

public class AlarmHandler extends BroadcastReceiver implements Constants {

    private NotificationCompat.Builder builder;

    Handler timer = new Handler();

    /**
     * Posts a system notification built from the broadcast bundle. It returns without posting when
     * the app's notification manager refuses or the user has disabled notifications for the app.
     */
    private void createAndroidNotification(Bundle bundle, Context context) {
        if (SkySafariActivity.NotificationMgr.canSendNotifications() == false)
            return;
        String notificationChannelId=NOTIFICATION_CHANNEL_ID;
        Bitmap bitmap;
        NotificationCompat.Builder builder;
        String textTitle,textBody,channelName = "SkySafari";
        NotificationManager mNotificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null || !mNotificationManager.areNotificationsEnabled()) {
            return;
        }

        // Eclipse events get their own channel id and name. Further down they also get high
        // importance and directly played audio.
        boolean bIsSolarEclipse = bundle.getBoolean(SOLAR_ECLIPSE_NOTIFICATION,false);
        if (bIsSolarEclipse) {
            notificationChannelId = NOTIFICATION_ONE_ECLIPSE_CHANNEL_ID;
            channelName="SkySafari - Eclipse";
        }

        textTitle=bundle.getString(NOTIFICATION_TITLE_KEY,null);
        textBody=bundle.getString(NOTIFICATION_BODY_KEY);

		 /* Create the Android Notification using content information in the broadcast bundle.
		  * Tapping the notification launches the app with the same bundle.
		  */

        Intent resultIntent = new Intent(context, SkySafariLauncher.class);
        resultIntent.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras are replaced by the latest bundle.
        PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        builder =
                new NotificationCompat.Builder(context, notificationChannelId);

        builder.setContentTitle(textTitle)
                .setContentText(textBody)
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.v7_notifications);
        SkyObjectID skyObjectID = new SkyObjectID();

        // Absent keys read as 0, and the name as null.
        skyObjectID.file = bundle.getLong(Constants.NOTIFICATION_FILE_KEY);
        skyObjectID.region = bundle.getLong(Constants.NOTIFICATION_REGION_KEY);
        skyObjectID.index = bundle.getLong(Constants.NOTIFICATION_INDEX_KEY);
        skyObjectID.catnum = bundle.getLong(Constants.NOTIFICATION_CATNUM_KEY);
        skyObjectID.name = bundle.getString(Constants.NOTIFICATION_NAME_KEY);
        bitmap = null;
        // Looking up the object's icon needs the native chart and loaded app data. When the
        // broadcast arrives before either is ready, the launcher icon is used instead.
        if(SkyChart.getCSkyChartPtr() != 0 && SkySafariData.getInstance().isInitialized()) {
            bitmap = Utility.findIconFor(skyObjectID, true);
        }

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        else {
            builder.setLargeIcon(Utility.decodeSampledBitmapFromResource(context.getResources(),
                    R.mipmap.ic_launcher, 96, 96));
        }

        // This runs after the icon choice above so that the eclipse icon always wins. A missing
        // NOTIFICATION_ICON reads as 0.
        if (bIsSolarEclipse) {
            int eclipseIcon = bundle.getInt(Constants.NOTIFICATION_ICON);
            builder.setLargeIcon(Utility.decodeSampledBitmapFromResource(context.getResources(),
                    eclipseIcon, 96, 96));
        }

        Notification notification = builder.build();
        // Tapping the notification also removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        {
			 /* Set up the notification channel */
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            if (bIsSolarEclipse)
                importance = NotificationManager.IMPORTANCE_HIGH;

            // The system keeps a channel's sound and importance from its first registration.
            // Registering the same id again does not change them.
            NotificationChannel channel = new NotificationChannel(notificationChannelId,
                    channelName, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // The eclipse channel is given no sound of its own, so the custom audio keys can
            // choose the clip that plays now.
            if (bIsSolarEclipse) {
                channel.setSound(null, null);
                playEclipseAudioImmediately(bundle);
            } else {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                Resources res = context.getResources();

                channel.setSound(Uri.parse
                                ( ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                                        + res.getResourcePackageName(R.raw.local_notification)
                                        + '/' + res.getResourceTypeName(R.raw.local_notification)
                                        + '/' + res.getResourceEntryName(R.raw.local_notification)),
                        audioAttributes);
            }
            // Register the channel with the system:
            mNotificationManager.createNotificationChannel(channel);
        }
        /*
        notificationId: An identifier of the notification that uniquely
        identifies the notification within the app.
         */
        mNotificationManager.notify(0, notification);
    }

    Runnable runnable;
    /**
     * A bundle with a title is a local notification. Without a title it is an alarm warning.
     * Intents without extras are ignored.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("AlarmHandler", "AlarmHandler started");
        if(intent == null) {
            Log.d("AlarmHandler", "onStartCommand called with null intent");
            return;
        }
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String notificationTitle = bundle.getString(Constants.NOTIFICATION_TITLE_KEY);
            if (notificationTitle != null) {

               /*
                Local notifications have a title, body, and relevant information in properties
                of the delivered Intent.
                If the notification arrives while the user is engaged with the app and
                SHOW_NOTIFICATION_EVEN_IF_APP_IS_ACTIVE is set, a Snackbar with audio is shown
                for eclipses, otherwise an AlertDialog with a "View" button that is dismissed after
                six seconds. In all other cases an Android notification is posted.
              */
                final String body = bundle.getString(Constants.NOTIFICATION_BODY_KEY);
                boolean showWhenInForeground = bundle.getBoolean(SHOW_NOTIFICATION_EVEN_IF_APP_IS_ACTIVE);
                // The in-app presentation is used only when the sender asked for it and the main
                // activity is currently visible. Every other case posts a system notification.
                if (showWhenInForeground &&
                        SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.isInForeground) {
                    boolean bIsEclipse = bundle.getBoolean(SOLAR_ECLIPSE_NOTIFICATION, false);
                    if (bIsEclipse) {
                        // Show the Event using a Snackbar
                        try {
                            // A missing top fragment, a wrong fragment type or a null view is
                            // swallowed, so the audio below still plays.
                            CommonFragment frag = (CommonFragment) CommonFragment.topFragment();
                            Snackbar.make(frag.mainView, body, Snackbar.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                        playEclipseAudioImmediately(bundle);
                    } else {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int btn) {
                                if (btn == AlertDialog.BUTTON_POSITIVE) {
                                    SkySafariActivity.currentInstance.showNotification(bundle);
                                }
                                // Answering the dialog cancels the pending auto-hide.
                                timer.removeCallbacks(runnable);
                            }
                        };

                        SSAlertDialogBuilder adb = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
                        final AlertDialog alertDialog;
                        adb.setTitle(notificationTitle);
                        adb.setMessage(body);
                        adb.setNeutralButton(SkySafariActivity.currentInstance.getString(R.string.generic_app_ok), listener);
                        adb.setPositiveButton(SkySafariActivity.currentInstance.getString(R.string.generic_app_view), listener);
                        alertDialog = adb.show();
                        // After 6000 ms the dialog is dismissed if the user has not
                        // answered.
                        runnable = new Runnable() {
                            public void run() {
                                alertDialog.dismiss();
                            }
                        };
                        timer.postDelayed(runnable, 6000);
                    }
                } else {
                    createAndroidNotification(bundle, context);
                }
            } else {
                // it is a warning.  Delete the alert and notify the user.
				/*
				The following is stored in the bundle:
				ALARM_WARNING_AMT_KEY
				ALARM_JD_KEY
				ALARM_MESSAGE_KEY
                */
                double jd = bundle.getDouble(Constants.ALARM_JD_KEY);
                // deleteAlert matches the alert by all three values, so they must be read back
                // exactly as they were stored.
                double warningAmt = bundle.getDouble(Constants.ALARM_WARNING_AMT_KEY);
                String message = bundle.getString(Constants.ALARM_MESSAGE_KEY);
                AlertMgr.deleteAlert(jd,warningAmt,message);

                // The warning is shown by AlarmDisplayer with the same bundle.
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
                Intent notificationIntent = new Intent(context, AlarmDisplayer.class);
                notificationIntent.putExtras(bundle);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                try {
                    // The intent is fired at once rather than attached to a notification.
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The system stores channels by id. Changing an id creates a new channel and leaves the old
     * one in the system settings.
     */
    public static String NOTIFICATION_CHANNEL_ID = "SkySafari_Notification";

    public static String NOTIFICATION_ONE_ECLIPSE_CHANNEL_ID = "OneEclipse_Notification";

    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Audio priority runs NOTIFICATION_CUSTOM_AUDIO, then NOTIFICATION_SOUND, then the
     * bundled local_notification. A stored -1 counts as unset. The value 1 plays nothing and stops
     * any audio already playing.
     */
    void playEclipseAudioImmediately(Bundle bundle) {
        {
            int audioToPlay = -1;
            if (bundle.getInt(NOTIFICATION_CUSTOM_AUDIO, -1) != -1)
                audioToPlay = bundle.getInt(NOTIFICATION_CUSTOM_AUDIO);
            else if (bundle.getInt(NOTIFICATION_SOUND , -1) != -1)
                audioToPlay = bundle.getInt(NOTIFICATION_SOUND);
            else
                audioToPlay = R.raw.local_notification;

            if (audioToPlay != 1)
                SkySafariAudio.getInstance().playOneEclipseAudio(audioToPlay);
            else
            {
                if (SkySafariAudio.getInstance().isPlaying() == true)
                    SkySafariAudio.getInstance().stopAudio();
            }
        }
    }

}
