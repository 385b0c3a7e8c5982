package com.norvelin.skysafari;

import ApplicazioniCR0.ApplicazioniCR;
import ApplicazioniCR0.hidden.Hidden0;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Main sky chart activity. It implements many listener interfaces so that it can act directly as
 * the callback for views, dialogs, media, time flow, user data and telescope connections. Most
 * members are declared native, so their behaviour is not written in Java here; the Java bodies are
 * mainly the notification scheduler and the zoom repeat listener.
 */
public class SkySafariActivity extends AppActivity implements Constants,
        DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener,
        View.OnClickListener, View.OnLayoutChangeListener,
        OnApplyWindowInsetsListener, PopupMenu.OnMenuItemClickListener,
        PopupWindow.OnDismissListener, ObservingListPickedListener,
        UserDataListener, ElementsDownloaderCallback,
        TimeFlow.OnJulianDateChangedListener,
        TimeFlow.OnTimeFlowChangedListener,
        TelescopeConnectionListener {

    // Registers the native implementations of this class's methods.
    static {
        ApplicazioniCR.registerNativesForClass(6, SkySafariActivity.class);
        Hidden0.special_clinit_6_00(SkySafariActivity.class);
    }

    static SkySafariActivityOrigin originController;
    SkySafariActivityARMode skySafariActivityARMode;
    SkySafariActivityStarSense starSenseController;


    public static final int TIME_FLOW_MILLIS = 50;
    public static final int UPDATE_MILLIS = 1000;

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The chart holder changed size: the chart buttons and status follow it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            waitingForLayout = false;
            positionChartButtons();
            positionStatusElements();
            Utility.runAfterDelay(new SkySafariActivity$16(this), 0);
        }
    }

    native void adjustViewVisibilityForMenu(float fraction);

    public void installChartView(ChartView cv) {
        chartView = cv;
        cv.settings = settings;
        if (chartViewHolder != null && cv.getParent() == null) {
            chartViewHolder.addView(cv, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (timeFlow != null) {
            timeFlow.setChartView(cv);
        }
    }

    public ChartView uninstallChartView() {
        ChartView cv = chartView;
        if (cv != null && chartViewHolder != null) {
            chartViewHolder.removeView(cv);
        }
        chartView = null;
        return cv;
    }

    public void fovChanged() {
        centerCoordsChanged();
        if (fovLabel != null) {
            fovLabel.setText(String.format(java.util.Locale.getDefault(), "%.1f\u00B0", AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle())));
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void skyChartRenderPause() {
        readyToDraw = false;
        if (chartView != null) {
            chartView.onPause();
        }
    }

    public void skyChartRenderResume() {
        readyToDraw = true;
        if (chartView != null) {
            chartView.onResume();
            chartView.setNeedsDisplay();
        }
    }

    public native void transitionOrbitMode(boolean enterOrbitMode);

    public void stopTiltToSlew() {
        if (scopeTiltToSlewBtn != null) {
            scopeTiltToSlewBtn.setPressed(false);
        }
    }

    @Override
    public native boolean onSearchRequested();

    Rect getChartUseableInsets() {
        if (chartUseableInsets == null) {
            chartUseableInsets = new Rect();
        }
        return chartUseableInsets;
    }

    public void timeDateChanged() {
        updateTimeDateButtonText(timeDateButton);
        updateHUD();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }


    public native void highlightSkyBoxObjectList(boolean on);

    public void adjustNavButtonsForTheme() {
        // The system bars take the theme's surface colour; in night vision they go black.
        int color = isNightVision() ? android.graphics.Color.BLACK : Utility.colorFromAttr(R.attr.colorCustomSurface);
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

    public void centerCoordsChanged() {
        if (centerCoordsLabel != null) {
            centerCoordsLabel.setText(SkyChart.formatRightAscension(SkyChart.getCenterLongitude()) + "  " + SkyChart.formatDeclination(SkyChart.getCenterLatitude()));
        }
    }

    public void centerObject(SkyObjectID soid, boolean navigate) {
        ChartView.skyDataLock.lock();
        try {
            SkyChart.centerObject(soid);
            SkyChart.setNeedsComputation(true);
        } finally {
            ChartView.skyDataLock.unlock();
        }
        centerCoordsChanged();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public native void addToObservingList();

    public native void orbitModeTapped();

    public native void goHomeToEarth();

    public native void enterOrbitAroundSelectedObject(boolean centerFirst);
    public native void exitOrbitGoHome(boolean goHome);

    private native void surpriseMe();

    public void turnCompassOff() {
        if (compassOn) {
            compassOn = false;
            compassOnFromButton = false;
            unregisterSensorListeners();
            showHUDIndicator(settings != null && settings.isShowHUDAlways());
        }
    }

    public native void setAutoDST(boolean isOn);

    protected void toggleFullScreen() {
        isFullscreen = !isFullscreen;
        int visibility = isFullscreen ? View.GONE : View.VISIBLE;
        if (mainToolbar != null) {
            mainToolbar.setVisibility(visibility);
        }
        if (statusBar != null) {
            statusBar.setVisibility(visibility);
        }
        positionChartButtons();
    }

    WindowInsetsCompat getWindowInsets() {
        return windowInsets;
    }

    public static native String appExternalStorageName();

    public void setupAllowRotation() {
        if (settings != null && !settings.isAllowRotation()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void updateTimeDateButtonText(TextView button) {
        if (button != null) {
            double jd = SkyChart.getJulianDate();
            button.setText(SkyChart.formatLocalDateTime(jd));
        }
    }


    void hideMainMenuWithAnimation() {
        hideMainMenu();
    }
    public native void toggleMainMenu();
    public void adjustUIForAppThemeAndColorStyle() {
        adjustNavButtonsForTheme();
        adjustScreenBrightnessForTheme();
        if (selection != null) {
            selection.adjustOnScreenSelectionMenuColor();
        }
        if (toolbar != null) {
            toolbar.layoutToolbarIcons();
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    native boolean updateUIForSpecialEventButtonVisibility();
    public native void updateUIForSkyCastState(boolean isFollowing);
    public native void setZoomButtonsVisibility(boolean visible);
    public native void setSkyBoxStatusVisible(boolean visible);

    public boolean isHidePremium() {
        // The user may hide the premium features that no subscription unlocks.
        return !isPremium() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HidePremiumFeaturesIfNoSubscription", false);
    }
    public boolean isStarSenseScope() {
        return SkySafariApp.SKY_BOX;
    }
    private native void adjustFovCoordsSpacer();
    private native void adjustChartUseableInsetsForView(View toolbar);
    native void checkForAnnouncement();



    void registerSensorListeners() {
        if (sensorFusion != null && (compassOn || isARMode)) {
            sensorFusion.start();
        }
    }

    void unregisterSensorListeners() {
        if (sensorFusion != null) {
            sensorFusion.stop();
        }
    }

    public void positionStatusElements() {
        if (statusBar != null && windowInsets != null) {
            androidx.core.graphics.Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            statusBar.setPadding(bars.left, bars.top, bars.right, 0);
        }
    }

    public void positionChartButtons() {
        // The usable part of the chart is what the status bar and the toolbar leave free.
        Rect insets = getChartUseableInsets();
        insets.top = (statusBar != null && statusBar.getVisibility() == View.VISIBLE) ? statusBar.getHeight() : 0;
        insets.bottom = (mainToolbar != null && mainToolbar.getVisibility() == View.VISIBLE) ? mainToolbar.getHeight() : 0;
        insets.left = 0;
        insets.right = 0;
    }

    static public SkySafariActivity getPrimaryInstance() {
        return (AppActivity.primaryActivity instanceof SkySafariActivity) ? (SkySafariActivity) AppActivity.primaryActivity : null;
    }

    public native void loadSettingsWithFade(String filename, Runnable completion);

    static public SkySafariAppCamera getCameraControl() {
        if (cameraControl == null) {
            cameraControl = new SkySafariAppCamera();
        }
        return cameraControl;
    }
    void createScopeControlViewController() {
        if (SkySafariApp.DOES_SCOPE && findViewById(R.id.scopeControlUIContainer) != null) {
            scopeControlViewController = new ScopeControlViewController(this);
        }
    }
    void setSelectedScopeSettings(EquipmentSettings settings) {
        _selectedScopeSettings = settings;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(SELECTED_EQUIPMENTSETTINGS_KEY, settings != null ? settings.getUUID() : null).apply();
    }
    void setSelectedCameraSettings(EquipmentSettings settings) {
        _selectedCameraSettings = settings;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(SELECTED_CAMERA_EQUIPMENTSETTINGS_KEY, settings != null ? settings.getUUID() : null).apply();
    }
    public void adjustButtonVisibility() {
        boolean orbit = SkyChart.inOrbitMode();
        if (zoomButtons != null) {
            zoomButtons.setVisibility(View.VISIBLE);
        }
        if (flyButtons != null) {
            flyButtons.setVisibility(orbit ? View.VISIBLE : View.GONE);
        }
        if (homeBtn != null) {
            homeBtn.setVisibility(orbit ? View.VISIBLE : View.GONE);
        }
    }
    private native String getFileType(Uri uri);
    public native SkyObjectObservation createNewObservationFor(SkyObjectHashMap db, ObservingList obsList);
    public native void createNewObservation();
    public void showOnScreenStatus(String pendingStatus) {
        if (onScreenStatusLabel != null) {
            onScreenStatusLabel.setText(pendingStatus);
            onScreenStatusLabel.setVisibility(pendingStatus == null || pendingStatus.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
    private native void createDocumentsDir();
    public void centerSelectedObject() {
        SkyObjectID id = SkyChart.getSelectedObjectID();
        if (id != null && !SkyObjectID.isNullSkyObjectID(id)) {
            centerObject(id, false);
        }
    }
    public native void oneSkyButtonTapped();
    public native boolean isOrbitalElementDownloadAllowedOverCurrentNetwork();
    public native boolean isOrbitalElementFileOutOfDate();
    public native void drawImageInSkyChart(Bitmap bmp, double compassAngle,
                                           double bmpXOffset, double bmpYOffset, boolean bmpFlip,
                                           double msPerBmpFrame, double fieldAngle);
    public native void enableOneSkyMode();
    public native void disableOneSkyMode();
    public native void updateOneSignalWithParseInfo();
    void hideMainMenu() {
        if (mainMenuFragment != null) {
            getFragmentManager().beginTransaction().remove(mainMenuFragment).commitAllowingStateLoss();
            mainMenuFragment = null;
        }
    }
    public native void selectMostPopularOneSkyObject();
    public native void updateUIForObservingStatusStatistics();
    public native boolean hasSDCard(boolean forWriting);
    public void restartTimers() {
        startUpdateTimer();
        if (timeFlow != null && timeFlow.isFlowing()) {
            timeFlow.startTimeFlowTimer();
        }
    }
    public native void updateDataDownloadProgress(long bytesWritten, long totalFileSize);

    @Override
    public void handleDataEvent(String eventInfo) {
        if (settings != null) {
            settings.handleDataEvent(eventInfo);
        }
    }

    public void showHUDIndicator(boolean show) {
        // The heads-up labels: field of view and chart centre coordinates.
        if (fovCoordsLabels != null) {
            fovCoordsLabels.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private native void setupSkyLanguage();
    public native void shareAction();

    public native EquipmentSettings getOriginSelectedScopeSettings();

    public native void makeOneSkyIntoObservingList();

    public native float nightVisBrightnessFromProgress(int n);

    public native void markOrbitalElementsUpToDate();
    public native boolean isLiveSkyObservingListHighlighted();
    public native void toggleOneSkyObjectLabels();

    private native void showPlanner();
    public native void toggleSkyCastMode();
    public native void stopSkyBoxTracking(String token, String title);

    public void setJulianDate(double jd) {
        if (timeFlow != null) {
            timeFlow.setJulianDate(jd);
        } else {
            TimeFlow.setSkyChartToJulianDate(jd);
        }
        timeDateChanged();
    }

    @Override
    public void onJulianDateChanged(double jd) {
        timeDateChanged();
    }

    @Override
    public void onTimeFlowChanged(boolean isFlowing) {
        // While time flows the chart follows it; the real-time update timer runs only otherwise.
        if (isFlowing) {
            stopUpdateTimer();
        } else {
            startUpdateTimer();
        }
    }

    public void adjustScreenBrightnessForTheme() {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = (isNightVision() && settings != null) ? settings.getScreenBrightness() : android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    private native void checkForExpiration();
    private native void doRatingAlert();
    private native void doObservingDataBackupAlert();
    public int currentLaunchCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(LAUNCH_COUNT_KEY, 0);
    }
    public native void doOrbitalElementCheck();

    public native void updateUIForOriginState();

    public EquipmentSettings getSelectedCameraSettings() {
        return _selectedCameraSettings;
    }

    public native EquipmentSettings getCelestronAUXSettings();

    public Settings getSettings() {
        return settings;
    }

    public EquipmentSettings getSelectedScopeSettings() {
        // Never null: until a telescope is set up the callers read a blank configuration.
        if (_selectedScopeSettings == null) {
            _selectedScopeSettings = EquipmentSettings.createDefaultEquipmentSettings();
        }
        return _selectedScopeSettings;
    }

    public boolean hasCompass() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
    public boolean isCompassOn() {
        return compassOn;
    }
    public void updateForGyros() {
        if (sensorFusion != null && chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    public void updateForCompass() {
        if (sensorFusion != null && chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    public native void gravityChanged();

    @Override
    public native void telescopeConnectionOpening();

    @Override
    public native void telescopeConnectionOpened();

    @Override
    public native void telescopeConnectionClosed(boolean error);

    @Override
    public native void telescopeConnectionFailedWithError(int connectionError);

    public native void showScopeControl(boolean animate);

    public boolean scopeControlsVisible() {
        return scopeControlViewController != null && scopeControlViewController.getControlUIContainer() != null
                && scopeControlViewController.getControlUIContainer().getVisibility() == View.VISIBLE;
    }

    public native void adjustScopeConnectView();

    native void showImaging();

    native void showCameraConfig();

    native void showSpecialEvents();

    @Override
    public void toggleTimeFlow(boolean animated) {
        // The time-flow bar and the scope controls share the space above the toolbar.
        if (timeFlow == null) {
            return;
        }
        boolean show = timeFlow.getVisibility() != View.VISIBLE;
        timeFlow.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show && scopeControlsVisible()) {
            toggleScopeControl(false);
        }
        if (settings != null) {
            settings.setTimeFlowVisible(show);
        }
    }

    public void toggleScopeControl(boolean show) {
        if (scopeControlViewController == null || scopeControlViewController.getControlUIContainer() == null) {
            return;
        }
        View container = scopeControlViewController.getControlUIContainer();
        boolean visible = container.getVisibility() == View.VISIBLE;
        container.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible && timeFlow != null && timeFlow.getVisibility() == View.VISIBLE) {
            timeFlow.setVisibility(View.INVISIBLE);
        }
        if (settings != null) {
            settings.setScopeControlVisible(!visible);
        }
    }

    public native void toggleCompass(boolean update);
    public native void arModeToggled();
    public native void handlePendingImportedImage();
    public native void displaySkyCastLinkShare();

    /**
     * These return -1 when the event has no matching resource for the given stage and type. The
     * eclipse scheduler checks for -1 before adding the icon, audio or sound extra.
     */
    static native int descriptionSoundFileNameForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type);
    static native int notificationSoundFileNameForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type);
    static native int notificationSoundForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type);
    static native String notificationTitleForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type);
    static native String notificationBodyForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type);
    static native int notificationIconForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type);


    public native static boolean hasEquipmentAndFOVs();

    public static boolean isRunningOnTablet() {
        return isTablet > 0;
    }
    public static boolean isRunningOnTablet(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        isTablet = config.smallestScreenWidthDp >= 600 ? 1 : 0;
        return isTablet > 0;
    }

    private native void updateARModeButton();
    public native void updateARModeButtonVisibility();
    private native void showLiveSky();

    public native ObservingSession mostRecentSession();

    public static float getMaxStarMagnitude() {
        return 20.0f;
    }
    public static float getMaxDeepSkyMagnitude() {
        return 20.0f;
    }

    private native void arModeStop();

    private native void arModeStart();

    public void showNotification(Bundle bundle) {
        // A notification about an object selects and centres it once the chart is up.
        if (bundle != null && bundle.getString(NOTIFICATION_NAME_KEY) != null) {
            lastShowNotificationTime = System.currentTimeMillis();
            Utility.runAfterDelay(new SkySafariActivity$28(this, bundle), 500);
        }
    }

    /**
     * Schedules local notifications as exact alarms that broadcast to AlarmHandler. All state is
     * static and every method reads currentInstance, so an activity must be set before any of
     * these are called. Two pools of request codes are used: object notifications count up from 0,
     * and solar eclipse notifications use 1000 to 1009.
     */
    static class NotificationMgr {

        /**
         * Next request code for object notifications. It grows by one for each alarm and is reset
         * to 0 after the old ones are cancelled. The two pools stay apart only while fewer than
         * 1000 object notifications are pending.
         */
        private static int notificationRequestCode = 0;
        private static int eclipseNotificationRequestCode = 1000;
        private static int ECLIPSE_NOTIFICATION_START = eclipseNotificationRequestCode;
        /**
         * Exclusive bound: 1000 + 10 = 1010, so the eclipse codes are 1000 to 1009. That is
         * exactly enough for 5 stages × 2 notification types of one eclipse.
         */
        private static int ECLIPSE_NOTIFICATION_END = ECLIPSE_NOTIFICATION_START+10;
        /**
         * Seconds of countdown audio. The countdown notification is moved this many seconds
         * earlier than the event time.
         */
        public static int COUNT_DOWN_SECONDS_IN_AUDIO = 10;
        public static int TONE_AUDIO_DURATION = 2;
        private static boolean permissionsRationaleShowing = false;
        private static boolean alarmsRequestShowing = false;
        /**
         * The alarm and notification prompts are not shown until the app has been launched at
         * least this many times.
         */
        public static final int NUM_LAUNCHES_BEFORE_NOTIFICATION_PERM_ASK = 4;

        /**
         * Size of the info array passed to getBasicPlanetInfo.
         */
        private static int MAX_PLANET_INFOS = 16;

        /**
         * Entries below this index are treated as planets and entries from it upward as
         * satellites. The second-day pass requests only this many entries.
         */
        private static int EXCLUDE_SATS_INFOS = 10;
        private static boolean TESTING = false;

        /**
         * The declaration order is the scheduling order. The eclipse scheduler walks values() and
         * hands out request codes in this order.
         */
        public enum EventStage {
            EventStage_START,
            EventStage_MAX_BEGINS,
            EventStage_MAX,
            EventStage_MAX_FINISHES,
            EventStage_END
        }

        /**
         * Countdown comes first, so for each stage the countdown takes the lower request code.
         */
        public enum EventNotificationType {
            EventNotificationType_Countdown,
            EventNotificationType_TimeOfEvent,
        }

        /**
         * Returns false when there is no activity to get the AlarmManager from.
         */
        static boolean canScheduleAlarms() {
            if (currentInstance == null) { return false; }
            AlarmManager alarmManager = (AlarmManager) currentInstance.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) { return true; }
            return false;
        }

        static boolean canSendNotifications() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (currentInstance == null) { return false; }
                return ContextCompat.checkSelfPermission(currentInstance,
                                android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            } else {
                // before Android 13 (API 33) there is no runtime POST_NOTIFICATIONS permission
                return true;
            }
        }

        public static void cancelLocalNotificationsForSolarEclipses() {
            AlarmManager alarmMgr = (AlarmManager)currentInstance.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(currentInstance, AlarmHandler.class);

            for (int requestCode = ECLIPSE_NOTIFICATION_START; requestCode < ECLIPSE_NOTIFICATION_END; requestCode++) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        currentInstance, requestCode, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
                );
                if (pendingIntent != null) {
                    alarmMgr.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
            }
            eclipseNotificationRequestCode = ECLIPSE_NOTIFICATION_START;
        }

        /**
         * Returns whether exact alarms can be scheduled right now. As side effects it may put up
         * the exact-alarm dialog or the notification permission request. It returns false without
         * prompting when every notification kind is switched off.
         */
        static boolean checkForAlarmAndNotificationPermissionAndRequestIfNecessary() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);

            // Defaults: planets off, satellites on. Event notifications count only in builds with
            // the event finder, and default to on there.
            boolean planetNotificationsEnabled = prefs.getBoolean("ShowPlanetNotifications", false);
            boolean satNotificationsEnabled = prefs.getBoolean("ShowSatelliteNotifications", true);
            boolean eventsNotificationsEnabled = false;
            if (SkySafariApp.DOES_EVENT_FINDER) {
                eventsNotificationsEnabled = prefs.getBoolean("ShowEventsNotifications", true);
            }

            if (! (planetNotificationsEnabled || satNotificationsEnabled || eventsNotificationsEnabled)) {
                return false;
            }

            if (currentInstance == null) { return false; }

            // Captured before any dialog is shown. Permission granted from the dialogs only takes
            // effect on a later call.
            boolean result = canScheduleAlarms();

            int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0);
            // Below the launch threshold no prompt is shown at all, but the return value still
            // reflects alarm ability.
            if (launchCount >= NUM_LAUNCHES_BEFORE_NOTIFICATION_PERM_ASK) {
                if (!canScheduleAlarms()) {

                    // Keeps repeated calls from stacking several alarm dialogs.
                    if (alarmsRequestShowing) {return false;}
                    alarmsRequestShowing = true;

                    String title = currentInstance.getString(R.string.enable_alarm_scheduling_title);
                    String message = String.format(currentInstance.getString(R.string.enabled_alarm_scheduling_msg), SkySafariApp.appName(), SkySafariApp.appName());
                    String confirmText = currentInstance.getString(R.string.open_android_settings_btn);
                    String negativeText = currentInstance.getString(R.string.generic_app_cancel);

                    // The dialog is not cancelable, so the user must press a button. Positive
                    // opens the system exact-alarm screen; any other button turns the notification
                    // preferences off.
                    Utility.showAlertOKCancel(currentInstance, title, message, confirmText, negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                Uri packageUri = Uri.parse("package:" + currentInstance.getPackageName());
                                Intent scheduleAlarmIntent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri);
                                currentInstance.startActivityForResult(scheduleAlarmIntent, SCHEDULE_EXACT_ALARM_REQUEST);
                            } else {
                                handleAlarmPermissionDenied();
                            }
                        }
                    }).setCancelable(false);
                } else {
                    // Notification permission is requested only once exact alarms are already
                    // allowed.
                    if (!canSendNotifications()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // A rationale dialog is already on screen, so another is not queued.
                            if (permissionsRationaleShowing) { return true; }

                            if (ContextCompat.checkSelfPermission(currentInstance,
                                    android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(currentInstance,
                                        android.Manifest.permission.POST_NOTIFICATIONS)) {
                                    // Set before posting to the UI thread so that calls arriving
                                    // in between see it. The dismiss listener clears it.
                                    permissionsRationaleShowing = true;
                                    currentInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActivityCompat.requestPermissions(
                                                            currentInstance,
                                                            new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                                                            204);
                                                }
                                            };
                                            String message = String.format(currentInstance.getString(R.string.notifications_permissions_msg), SkySafariApp.appName(), SkySafariApp.appName());
                                            Utility.showAlert(currentInstance, currentInstance.getString(R.string.notifications_permissions_title), message, onClick).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    permissionsRationaleShowing = false;
                                                }
                                            });
                                        } });

                                } else {
                                    // No rationale is needed, so the system permission prompt is
                                    // shown directly.
                                    ActivityCompat.requestPermissions(
                                            currentInstance,
                                            new String[] { android.Manifest.permission.POST_NOTIFICATIONS },
                                            204);
                                }
                            }
                        }
                    }
                }
            }
            // Notification permission does not affect this value; only exact-alarm ability does.
            return result;
        }

        /**
         * Rejects fire times in the past and times inside the quiet hours. The sentinels 0 and -1
         * are always before now, so they are rejected.
         */
        private static boolean fireDateIsOK(double jdFireDate) {
            double currentTimeJD = AstroLib.AACurrentUTC();

            if (jdFireDate < currentTimeJD) { return false; }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);

            // By default quiet hours are on, from 22:00 to 08:00.
            boolean doNotDisturb = prefs.getBoolean("DoNotDisturb", true);
            int doNotDisturbStartHour = prefs.getInt("DoNotDisturbStartHour", 22);
            int doNotDisturbStartMinute = prefs.getInt("DoNotDisturbStartMinute", 0);
            int doNotDisturbEndHour = prefs.getInt("DoNotDisturbEndHour", 8);
            int doNotDisturbEndMinute = prefs.getInt("DoNotDisturbEndMinute", 0);

            // Minutes since midnight, for example 22:00 is 1320 and 08:00 is 480.
            int doNotDisturbStartTime = doNotDisturbStartHour * 60 + doNotDisturbStartMinute;
            int doNotDisturbEndTime = doNotDisturbEndHour * 60 + doNotDisturbEndMinute;

            if (doNotDisturb && jdFireDate != 0) {
                 // The hour and minute are taken in the app's adjusted time zone.
                 DateTime dateTime = AstroLib.AAJDToDateTime(jdFireDate, Utility.getAdjustedTimeZone());

                int currentTime = dateTime.hour * 60 + dateTime.minute;

                // Comparisons are strict, so a fire time exactly at the start or end minute is
                // allowed. With the defaults (1320 to 480) the else branch applies: 23:30 (1410)
                // and 07:59 (479) are blocked, while 08:00 (480) fires.
                if (doNotDisturbStartTime < doNotDisturbEndTime) {
                    /**
                     * a do not disturb time that starts at 9am and ends at 9pm should have notifications slot from the start of the day
                     * to 9 a.m. and then again from 9 p.m. to the close of the day.
                     * */

                    if (currentTime > doNotDisturbStartTime && currentTime < doNotDisturbEndTime) {
                        return false;
                    }
                }
                else {
                    /**
                     * a do not disturb time that starts at 9pm and ends at 9am should have notifications slot from 9 a.m. to 9 p.m
                     * */
                    if (currentTime > doNotDisturbStartTime || currentTime < doNotDisturbEndTime) {
                        return false;
                    }
                }
             }
              return true;
        }

        /**
         * Turns off every notification kind. After this, the permission check returns early
         * without prompting again. It then tells the user that alarms are disabled.
         */
        static void handleAlarmPermissionDenied() {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("ShowPlanetNotifications", false);
                editor.putBoolean("ShowSatelliteNotifications", false);
                if (SkySafariApp.DOES_EVENT_FINDER) {
                    editor.putBoolean("ShowEventsNotifications", false);
                }
                editor.apply();
            }
            AlertDialog alert;
            if (SkySafariApp.ONE_ECLIPSE) {
                alert = Utility.showAlert(currentInstance, currentInstance.getString(R.string.alarms_disabled_oneeclipse_msg), null);
            } else {
                alert = Utility.showAlert(currentInstance, currentInstance.getString(R.string.alarms_disabled_msg), null);
            }
            // Dismissing this alert also clears the rationale flag, so a later rationale can be
            // shown.
            if (alert != null) {
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        permissionsRationaleShowing = false;
                    }
                });
            }
        }


        /**
         * True if any eclipse request code still has a live PendingIntent. FLAG_NO_CREATE returns
         * null instead of creating one. Intent matching ignores extras, so a bare intent with the
         * same component finds the scheduled ones.
         */
        public static boolean hasPendingLocalNotificationsForSolarEclipses() {
            // Get the AlarmManager instance and create an Intent to reference the BroadcastReceiver

            AlarmManager alarmMgr = (AlarmManager)currentInstance.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(currentInstance, AlarmHandler.class);

            for (int requestCode = ECLIPSE_NOTIFICATION_START; requestCode < ECLIPSE_NOTIFICATION_END; requestCode++) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        currentInstance, requestCode, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
                );

                if (pendingIntent != null) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Schedules one exact alarm that broadcasts the object identity and texts in the extras.
         * Nothing is scheduled without exact-alarm ability, but the request code is used up
         * anyway.
         */
        private static void setUpLocalNotificationForObject(SkyObjectID objID, double jdFireDate, String title, String msg, boolean showNotificationEvenIfInForeground) {

            Intent intent = new Intent(currentInstance, AlarmHandler.class);
            Bundle bundle = new Bundle();
            bundle.putString("com.norvelin.skysafari.NotificationTitle", title);
            bundle.putString("com.norvelin.skysafari.NotificationBody", msg);
            bundle.putLong("com.norvelin.skysafari.NotificationFile", objID.file);
            bundle.putLong("com.norvelin.skysafari.NotificationRegion", objID.region);
            bundle.putLong("com.norvelin.skysafari.NotificationIndex", objID.index);
            bundle.putLong("com.norvelin.skysafari.NotificationCatNum", objID.catnum);
            bundle.putString("com.norvelin.skysafari.NotificationName", objID.name);
            bundle.putBoolean("com.norvelin.skysafari.NotificationShowWhenInForeground", showNotificationEvenIfInForeground);

            intent.putExtras(bundle);

            Log.i("NotificationMgr", "Creating pending intent with requestcode: " + notificationRequestCode);
            // Postfix increment: this alarm takes the current code and the next call gets a fresh
            // one. Because of that, earlier alarms are not replaced by matching PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(currentInstance, notificationRequestCode++, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );


            DateTime dateTime = AstroLib.AAJDToDateTime(jdFireDate, Utility.getAdjustedTimeZone());

            Calendar calendar = Calendar.getInstance();
            if (TESTING) {
                calendar.add(Calendar.SECOND, 5);
            } else {
                // Calendar months are zero-based, so month 3 becomes 2. Seconds are truncated to
                // whole values, and milliseconds are kept from the current time.
                calendar.set((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, dateTime.hour, dateTime.minute, (int) dateTime.second);
            }

            if (canScheduleAlarms()) {
                AlarmManager alarmManager = (AlarmManager) currentInstance.getSystemService(Context.ALARM_SERVICE);

                // fires at the exact time, even while the device is idle
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                Log.i("NotificationMgr", "Posting notification with title:" + title + " Body: " + msg + ", and Fire time: " + SkyChart.formatLocalDateTime(jdFireDate));
            }
        }

        /**
         * Needs at least one object id on the event. It fires at the maximum if known, else at the
         * start, else at the end; POSITIVE_INFINITY marks a missing time. If all three are
         * missing, -1 remains and fireDateIsOK rejects it.
         */
        private static void setUpLocalNotificationForSimpleObjectEvent(SkyEventJ skyEvent) {

            SkyObjectID objID = skyEvent.skyObjectIds[0];
            double fireJulianDate = -1;

            AstroLib.AACurrentUTC();

            if (skyEvent.jdMax != Double.POSITIVE_INFINITY) {
                fireJulianDate = skyEvent.jdMax;
            } else if (skyEvent.jdStart != Double.POSITIVE_INFINITY) {
                fireJulianDate = skyEvent.jdStart;
            } else if (skyEvent.jdEnd != Double.POSITIVE_INFINITY) {
                fireJulianDate = skyEvent.jdEnd;
            }

            if (fireDateIsOK(fireJulianDate)) {
                setUpLocalNotificationForObject(objID, fireJulianDate, skyEvent.description, skyEvent.timeStr, false);
            }
        }

        /**
         * Schedules up to 10 alarms for one solar eclipse, attached to the Sun: a countdown and a
         * time-of-event alarm for each stage whose time is known. Returns the request codes used,
         * in scheduling order.
         */
        private static ArrayList<Integer> setUpLocalNotificationForSolarEclipseEvent(SkyEventJ skyEvent, boolean createTestNotifications) {

            ArrayList<Integer> result = new ArrayList<>();

            SkyObjectID objID = new SkyObjectID();

            SkyObjectID.setSunSkyObjectID(objID);

            double jdTimeOfEventNotification = 0;

            int testScheduleIndex = 0;

            for (NotificationMgr.EventStage eventStage : NotificationMgr.EventStage.values()) {
                // A stage with an infinite time is skipped with no request code used.
                if (eventStage == NotificationMgr.EventStage.EventStage_START && Double.isInfinite(skyEvent.jdStart)) { continue; }
                if (eventStage == NotificationMgr.EventStage.EventStage_START) { jdTimeOfEventNotification = skyEvent.jdStart; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_MAX_BEGINS && Double.isInfinite(skyEvent.jdStartTotal)) { continue; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_MAX_BEGINS) { jdTimeOfEventNotification = skyEvent.jdStartTotal; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_MAX && Double.isInfinite(skyEvent.jdMax)) { continue; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_MAX) { jdTimeOfEventNotification = skyEvent.jdMax; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_MAX_FINISHES && Double.isInfinite(skyEvent.jdEndTotal)) { continue; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_MAX_FINISHES) { jdTimeOfEventNotification = skyEvent.jdEndTotal; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_END && Double.isInfinite(skyEvent.jdEnd * -1)) { continue; }
                else if (eventStage == NotificationMgr.EventStage.EventStage_END) { jdTimeOfEventNotification = skyEvent.jdEnd; }

                for (NotificationMgr.EventNotificationType eventNotificationType : NotificationMgr.EventNotificationType.values()) {
                    // Read before the postfix increment below, so it equals the code given to
                    // getBroadcast.
                    int notificationIDToUse = eclipseNotificationRequestCode;

                    int audioDuration = 0;
                    // the countdown notification fires early so its audio ends at the time of the event
                    if (eventNotificationType.ordinal() == EventNotificationType.EventNotificationType_Countdown.ordinal()) {
                        audioDuration = -COUNT_DOWN_SECONDS_IN_AUDIO;
                    } else {
                        audioDuration = 0;
                    }

                    // Days from seconds: a countdown of -10 s gives -10 / 86400 ≈ -0.0001157 days.
                    double finalJD = jdTimeOfEventNotification + (audioDuration / 86400.0);

                    DateTime dateTime = Utility.convertJDToDateTime(finalJD);

                    Calendar calendar = Calendar.getInstance();
                    if (createTestNotifications) {
                        // Test mode ignores the real time and schedules relative to now. The index
                        // grows only here: countdown at 20 − 10 + 0 = 10 s, then event at 20 + 0 +
                        // 30 = 50 s, then countdown at 20 − 10 + 60 = 70 s.
                        calendar.add(Calendar.SECOND, 20 + audioDuration + 30 * testScheduleIndex++);
                    } else {
                        calendar.set((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, dateTime.hour, dateTime.minute, (int) dateTime.second);
                    }

                    // Checked against the real event time even in test mode. A skipped
                    // notification uses no request code.
                    if (!fireDateIsOK(finalJD)) { continue; }

                    Intent intent = new Intent(currentInstance, AlarmHandler.class);
                    Bundle bundle = new Bundle();

                    String title = SkySafariActivity.notificationTitleForEvent(skyEvent, eventStage, eventNotificationType);
                    bundle.putString("com.norvelin.skysafari.NotificationTitle", title);

                    String body = SkySafariActivity.notificationBodyForEvent(skyEvent, eventStage, eventNotificationType);
                    bundle.putString("com.norvelin.skysafari.NotificationBody", body);

                    // Overwrites the title and body just stored with prefixed versions.
                    if (createTestNotifications) {
                        bundle.putString("com.norvelin.skysafari.NotificationTitle", "TEST " + title);
                        bundle.putString("com.norvelin.skysafari.NotificationBody", "TEST " + body);
                    }

                    int iconFileName = SkySafariActivity.notificationIconForEvent(skyEvent, eventStage, eventNotificationType);
                    if (iconFileName != -1) {
                        bundle.putInt("com.norvelin.skysafari.NotificationIcon", iconFileName);
                    }

                    bundle.putLong("com.norvelin.skysafari.NotificationFile", objID.file);
                    bundle.putLong("com.norvelin.skysafari.NotificationRegion", objID.region);
                    bundle.putLong("com.norvelin.skysafari.NotificationIndex", objID.index);
                    bundle.putLong("com.norvelin.skysafari.NotificationCatNum", objID.catnum);
                    bundle.putString("com.norvelin.skysafari.NotificationName", objID.name);
                    bundle.putBoolean("com.norvelin.skysafari.NotificationShowWhenInForeground", true);
                    bundle.putBoolean("com.norvelin.skysafari.NotificationIsSolarEclipse", true);

                    int audioFileName = SkySafariActivity.descriptionSoundFileNameForEvent(skyEvent, eventStage, eventNotificationType);
                    if (audioFileName != -1) {
                        bundle.putInt("com.norvelin.skysafari.NotificationCustomAudio", audioFileName);
                    }

                    int soundFileName = SkySafariActivity.notificationSoundForEvent(skyEvent, eventStage, eventNotificationType);
                    if (soundFileName != -1) {
                        bundle.putInt("com.norvelin.skysafari.NotificationSound", soundFileName);
                    }

                    intent.putExtras(bundle);

                    PendingIntent pendingIntent;


                    result.add(notificationIDToUse);
                    pendingIntent = PendingIntent.getBroadcast(
                            currentInstance, eclipseNotificationRequestCode++, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    // Without exact-alarm ability the request code is still used and recorded, but
                    // no alarm is set.
                    if (canScheduleAlarms()) {
                        AlarmManager alarmManager = (AlarmManager) currentInstance.getSystemService(Context.ALARM_SERVICE);

                        // an alarm clock fires at the exact time, even while the device is idle
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);

                        Log.i("NotificationMgr", "Posting eclipse notification with title:" + title + " Body: " + body + ", and Fire time: " + SkyChart.formatLocalDateTime(finalJD));

                    }
                }
            }
            return result;
        }
            /**
             * Runs only for the primary instance, in builds with local notifications and without
             * ONE_ECLIPSE. It cancels the previous object alarms, then schedules planet and
             * satellite alarms for the next two days and event alarms for the next day.
             */
            static void setUpLocalNotifications() {

            if (currentInstance != null && currentInstance.isPrimaryInstance() && SkySafariApp.DOES_LOCAL_NOTIFICATIONS && !SkySafariApp.ONE_ECLIPSE) {
                double startTime = Utility.currentTimeInSeconds();

                AlarmManager alarmMgr = (AlarmManager) currentInstance.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(currentInstance, AlarmHandler.class);

                // cancel the notifications scheduled last time
                for (int requestCode = 0; requestCode < notificationRequestCode; requestCode++) {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(currentInstance, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    alarmMgr.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
                // Codes start from 0 again after cancelling. Eclipse codes are not touched here.
                notificationRequestCode = 0;

                // Nothing is scheduled unless exact alarms are allowed.
                if (checkForAlarmAndNotificationPermissionAndRequestIfNecessary()) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);

                    boolean planetNotificationsEnabled = prefs.getBoolean("ShowPlanetNotifications", false);
                    boolean satNotificationsEnabled = prefs.getBoolean("ShowSatelliteNotifications", true);
                    boolean eventsNotificationsEnabled = false;
                    if (SkySafariApp.DOES_EVENT_FINDER) {
                        eventsNotificationsEnabled = prefs.getBoolean("ShowEventsNotifications", true);
                    }

                    // The chart's own date is saved here and restored below, because computing
                    // rise and flare times moves the shared chart to other dates.
                    double currentTimeJD = SkyChart.getJulianDate();
                    double startJD = AstroLib.AACurrentUTC();
                    // One day after now; Julian dates count in days.
                    double endJD = startJD + 1.0;

                    if (planetNotificationsEnabled || satNotificationsEnabled) {
                        BasicObjectInfo basicPlanetInfos[] = new BasicObjectInfo[MAX_PLANET_INFOS];
                        SkyChart.setNeedsComputation(true);
                        SkyChart.setJulianDate(startJD);
                        int planetInfos = SkyChart.getBasicPlanetInfo(basicPlanetInfos, MAX_PLANET_INFOS);
                        setUpLocalNotificationsFor(basicPlanetInfos, planetInfos);

                        if (!TESTING) {
                            Log.i("NotificationMgr", "Second 24 hours");
                            SkyChart.setJulianDate(endJD);
                            SkyChart.setNeedsComputation(true);
                            // The second day covers only the first 10 entries, so satellites get
                            // alarms only for the first 24 hours.
                            planetInfos = SkyChart.getBasicPlanetInfo(basicPlanetInfos, EXCLUDE_SATS_INFOS);
                            setUpLocalNotificationsFor(basicPlanetInfos, planetInfos);
                        }
                        SkyChart.setJulianDate(currentTimeJD);
                        SkyChart.setNeedsComputation(true);
                    }

                    if (eventsNotificationsEnabled) {
                        SkyEventConfigurationJ config = getEventsNotificationsSettings().getSkyEventConfigurationFromPrefs(PreferenceManager.getDefaultSharedPreferences(currentInstance));
                        ArrayList<SkyEventJ> events = new ArrayList<>();
                        // At most 500 events, searched between now and one day ahead.
                        int maxEvents = 500;
                        SkyEvents.findSkyEventsUsingLock(config, startJD, endJD, events, maxEvents);
                        setUpLocalNotificationsForEvents(events);
                    }
                    double totalTime = Utility.currentTimeInSeconds() - startTime;
                    Log.i("SkySafariActivity", String.format("setUpLocalNotifications took %2.2f seconds", totalTime));
                }
            }
            }

        /**
         * Runs the full setup 10 seconds (10 × 1000 ms) later.
         */
        static void setUpLocalNotificationsAfterDelay() {
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    setUpLocalNotifications();
                }
            }, 10 * 1000L);
        }

        /**
         * Schedules rise alarms for planets and flare alarms for Iridium satellites from the info
         * array. Null entries are skipped.
         */
        private static void setUpLocalNotificationsFor(BasicObjectInfo[] basicPlanetInfos, int planets) {

            boolean showPlanetNotifications = PreferenceManager.getDefaultSharedPreferences(currentInstance).getBoolean("ShowPlanetNotifications", false);
            boolean showSatelliteNotifications = PreferenceManager.getDefaultSharedPreferences(currentInstance).getBoolean("ShowSatelliteNotifications", true);

            int from = 0, to = planets;

            // planets come first, satellites after EXCLUDE_SATS_INFOS
            if (!showPlanetNotifications) {
                // Planets occupy the range 0 to 9 and satellites start at 10. For example, with 14
                // entries and planets off, the loop runs over 10 to 13; with satellites off it
                // runs over 0 to 9. With both off the range is empty.
                from = Math.min(EXCLUDE_SATS_INFOS, planets);
            }

            if (!showSatelliteNotifications) {
                to = Math.min(EXCLUDE_SATS_INFOS, planets);
            }

            for (int infoIndex = from; infoIndex < to; infoIndex++) {

                String title, body;
                boolean showNotificationEvenIfInForeground;
                double fireJulianDate;
                BasicObjectInfo basicObjectInfo = basicPlanetInfos[infoIndex];

                if (basicObjectInfo == null) { continue; }

                if (basicObjectInfo.objectID.name.startsWith("IRIDIUM")) {
                    // Fires 3 minutes before the flare: 3 / 1440 of a day.
                    fireJulianDate = basicPlanetInfos[infoIndex].flareJD - (3.0 / 1440.0);
                    body = String.format(SkySafariApp.retrieveString(R.string.skysafari_abouttoflare), basicPlanetInfos[infoIndex].objectID.name);
                    title = String.format(SkySafariApp.retrieveString(R.string.skysafari_willflarelocation), basicPlanetInfos[infoIndex].objectID.name, 3.0f, basicPlanetInfos[infoIndex].flareazm, basicPlanetInfos[infoIndex].flarealt);
                    showNotificationEvenIfInForeground = true;
                } else {
                    if (basicPlanetInfos[infoIndex].rise.length() > 0) {
                        fireJulianDate = basicPlanetInfos[infoIndex].riseJD;
                        body = String.format(SkySafariApp.retrieveString(R.string.skysafari_rising), basicPlanetInfos[infoIndex].objectID.name);
                        title = String.format(SkySafariApp.retrieveString(R.string.skysafari_iscurrentlyrising), basicPlanetInfos[infoIndex].objectID.name);
                        // Rise alarms show in the foreground only for satellite entries.
                        showNotificationEvenIfInForeground = (infoIndex >= EXCLUDE_SATS_INFOS);
                    } else {
                        // An empty rise string means no rise in the period. Fire date 0 is then
                        // rejected by fireDateIsOK.
                        fireJulianDate = 0; title = ""; body = ""; showNotificationEvenIfInForeground = false;
                    }
                }

                // With TESTING false this is always entered. In test mode only foreground alarms
                // are kept, and the date check is skipped.
                if (!TESTING || showNotificationEvenIfInForeground) {

                    if (!(TESTING || fireDateIsOK(fireJulianDate))) { continue; }

                    setUpLocalNotificationForObject(basicPlanetInfos[infoIndex].objectID, fireJulianDate, body, title, showNotificationEvenIfInForeground);
                }
            }
        }

        private static void setUpLocalNotificationsForEvent(@NonNull SkyEventJ skyEvent) {
            setUpLocalNotificationsForEvent(skyEvent, false);
        }

        /**
         * Returns false, scheduling nothing, when the permission check fails. Events with the
         * listed type and subtype bits get the multi-stage eclipse schedule; all others get a
         * single alarm.
         */
        public static boolean setUpLocalNotificationsForEvent(@NonNull SkyEventJ skyEvent, boolean isTestEvent) {

            if (!checkForAlarmAndNotificationPermissionAndRequestIfNecessary()) { return false; }

            if (((skyEvent.type & 1) != 0) && ((skyEvent.subType & 0x78) != 0)) {
                // replace any previously scheduled eclipse notifications
                cancelLocalNotificationsForSolarEclipses();
                setUpLocalNotificationForSolarEclipseEvent(skyEvent, isTestEvent);
            } else {
                setUpLocalNotificationForSimpleObjectEvent(skyEvent);
            }
            return true;
        }

        /**
         * A null list schedules nothing.
         */
        private static void setUpLocalNotificationsForEvents(ArrayList<SkyEventJ> events) {

            if (events != null) {
                for (SkyEventJ skyEvent : events) {
                    setUpLocalNotificationsForEvent(skyEvent);
                }
            }
        }
    }

    public static int isTablet;

    /**
     * The activity that NotificationMgr uses for context, preferences and system services.
     */
    public static SkySafariActivity currentInstance;

    private static final String LAUNCH_COUNT_KEY = "LaunchCount";
    static private final String ASK_TO_RATE_LAUNCH_COUNT_KEY = "AskToRateLaunchCount";
    private static final String QUICK_CE_HELP_SHOWN = "QuickCEHelpShown";
    private static final String DATA_BACKUP_REMINDER_ALERT_TIME_KEY = "DataBackupReminderAlertTime";
    private static final String DONT_CHECK_FOR_DATA_BACKUP_KEY = "DontCheckForDataBackup";
    /**
     * Number of launches between requests for a rating.
     */
    private static final int LAUNCHES_BETWEEN_ASK_TO_RATE = 5;
    public static final String LESSONS_HIDDEN_KEY = "LessonsHidden";
    public static final String GUIDE_SETTINGS_NAME = "[GuideSettings].skyset";
    public static final String CURRENT_SETTINGS_NAME = "[CurrentSettings].skyset";
    public static final String LIVESKY_SETTINGS_MODE = "LiveSkySettingsMode";
    public static final String VIEW_SETTINGS_MODE = "ViewSettingsMode";
    public static final String SUBSCRIPTION_MODE = "SubscriptionMode";
    public static final String ONE_SKY_SHOW_LABELS = "OneSkyShowLabels";
    private static final String SELECTED_EQUIPMENTSETTINGS_KEY = "SelectedEquipmentSettingsId";
    private static final String SELECTED_CAMERA_EQUIPMENTSETTINGS_KEY = "SelectedCameraEquipmentSettingsId";
    public static final String EVENTS_NOTIFICATIONS_KEY_SUFFIX = "Notifications";
    public static final String AUTO_UPDATE_ORBITAL_ELEMENTS_KEY = "AutoUpdateOrbitalElementsKey";
    public static final String AUTO_UPDATE_ORBITAL_ELEMENTS_WIFI_ONLY_KEY = "AutoUpdateOrbitalElementsWifiOnlyKey";
    public static final String LAST_ORBIT_UPDATE_TIME_KEY = null;
    public static final String TAG = "SkySafari";

    /**
     * Item ids for the current-list popup menu. They must stay distinct from each other.
     */
    private static final int SHOW_CURRENT_LIST = 0;
    private static final int UNHIGHLIGHT_LIST = 1;
    private static final int SELECT_NEXT_OBJECT = 2;
    private static final int SURPRISE_ME = 3;
    private static final int SHOW_LIST_IN_GALAXY_VIEW = 4;
    private static final int CENTER_MOST_POPULAR = 5;
    private static final int CENTER_NEXT_OBJECT = 6;
    private static final int SHOW_HIDE_OBJECT_LABELS = 7;
    private static final int MAKE_INTO_LIST = 8;
    private static final int TURN_OFF_ONESKY = 9;

    private static final int FOV_COORDS_SPACER_MAX_WIDTH_DP = 48;
    /**
     * 1/60 of the field of view per scroll step.
     */
    private static final double FRACTION_OF_FOV_PER_SCROLL = 0.016666666666666666;

    /**
     * Request codes for activity and permission results. They must stay distinct so the results
     * can be told apart.
     */
    public static final int REQUEST_CODE_READ_IMAGE_PERMISSION = 1001;
    public static final int SCHEDULE_EXACT_ALARM_REQUEST = 2002;
    public static final int RQS_CREATE_DOCUMENT = 2003;

    private static SkySafariAppCamera cameraControl;
    public static FocuserControlFragment focuserControlFragment;
    static SkySafariAppScopeControl scopeControl;
    static int themeSwitchCachedScrollX;

    boolean isInForeground;

    Context context;

    RelativeLayout mainContentView;
    View fovCoordsLabels;
    TextView centerCoordsLabel;
    boolean doingLiveAdjust;

    MaterialProgressDialog progressDialog;

    LinearLayout mainToolbar;

    BlurredBackgroundView mainToolbarBlur;

    public SkySafariActivityToolbar toolbar;

    RelativeLayout dateLocationContainer;

    public static final String HIGHLIGHTED_LIST_NAME_KEY = "HighlightedListName";

    private LicenseChecker_LVL licenseChecker;

    TextView fovLabel;
    View centerButtons;
    View edgeButtons;
    View fovCoordsSpacer;
    View leftButtons;
    LinearLayout zoomButtons, flyButtons;
    SSButton currentListBtn, compassBtn, recordBtn, downloadProgressBtn;
    CircularProgressIndicator downloadProgressIndicator;
    SSTextView oneSkyActiveUsersBadge, skyCastFollowersBadge, specialEventBadge;
    SSButton statusbarCompass;
    SSButton zoomInBtn, zoomOutBtn, flyInBtn, flyOutBtn;
    SSButton homeBtn, arModeButton, onScreenInfoBtn, oneSkyButton;
    SSButton toggleFullscreen, toggleSkyCastButton, toggleSpecialEventButton;
    FrameLayout toggleFullscreenFl;
    FrameLayout toggleOneSkyButtonContainer, toggleOneSkyButtonSubContainer;
    FrameLayout toggleSkyCastButtonContainer, toggleSkyCastButtonSubContainer;
    FrameLayout toggleSpecialEventButtonContainer, toggleSpecialEventButtonSubContainer;
    FrameLayout chartViewHolder;
    ChartView chartView;
    View blackView;
    ImageView imageView, arCameraProcessed;
    TextureView arCameraPreview;
    VideoView videoView;
    boolean oldSelectedObjLocked;
    SkyObjectID oldSelectedObjID;

    TextView dateLabel, locationLabel, timeDateButton, statusInfoLabel;
    TextView onScreenDemoLabel, onScreenStatusLabel, selectionNameInfoButton;
    ViewAnimator statusBar;
    BlurredBackgroundView statusBarBlur;

    SplitSlewPad scopeLeftSlewPad, scopeRightSlewPad, scopeTiltToSlewBtn;
    ScopeControlViewController scopeControlViewController;

    SkySafariActivitySelection selection;
    SkySafariActivityEvents events;
    TimeFlow timeFlow;

    Animation fadeInAnim;
    Animation fadeOutAnim;

    Handler updateTimer;
    boolean updateTimerRunning;
    Runnable updateTimerTask;
    Handler meteorShowerTimer;
    boolean meteorShowerTimerRunning;
    Runnable meteorShowerTimerTask;

    SensorFusion sensorFusion;

    public MainMenuFragment mainMenuFragment;

    private boolean loadingSettingsWithFade;

    /** Set by lockOrUnlockFeaturesForRevenueCatEntitlements from the user's active entitlements. */
    private static boolean premium;

    boolean hasSDCard;

    public static Bundle onResumeBundle;
    boolean ignoreBackButton;
    private Sensor magnetometer;

    public Dialog currentDialog; // we might have a current dialog we've "spawned"

    Settings settings;
    String settingsFileFromIntent;

    boolean isARMode;
    boolean justCreated;

    boolean validLocation;

    boolean readyToDraw;
    boolean waitingForLayout;
    boolean haveDrawnChart;
    boolean viewSettingsMode;

    private boolean hasCurrentList;

    private static long lastShowNotificationTime;

    boolean haveCheckedLocationPermission;

    boolean compassOn;
    boolean compassOnFromButton;
    boolean lastFacingDown;
    long startFacingUpMillis;

    FOVIndicator currentlyRotatingFOVIndicator;
    WindowInsetsCompat windowInsets;
    private Rect chartUseableInsets;
    private KeyboardLayoutListener keyboardLayoutListener;

    private EquipmentSettings _selectedCameraSettings;
    private EquipmentSettings _selectedScopeSettings;
    private EquipmentSettings _temporaryScopeSettings;

    private EventFinderSettingList eventsNotificationsSettingsList;
    private StaticSavedSkyEvent featuredSkyEvent;
    private boolean oneSignalUpdated;

    private ActivityResultLauncher<String[]> filePickerLauncher;
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;
    private ActivityResultLauncher<Uri> safRecoveryLauncher;
    private Consumer<Uri> safRecoveryCallback;
    private ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;

    /**
     * Sky button states; they must stay distinct from each other.
     */
    private final int SKY_BUTTON_STATE_SKYCASTING = 100;
    private final int SKY_BUTTON_STATE_FOLLOWING = 200;
    private final int SKY_BUTTON_STATE_ERROR = 300;
    private boolean isFullscreen = false;
    private HashMap<Integer, Integer> fullScreenViewMap = new HashMap<>();
    private String pendingDeepLinkImportUri = null;
    private String pendingAstroBinShareHash = null;
    Random rand = new Random();

    public static final String PANORAMAS_DIR = "Horizon Panoramas";
    public static final String DOCUMENTS_PREFIX = "${Documents}/";

    public native View getStatusView();

    String audioTourFilePath;

    String pronounceFilePath;

    /**
     * Repeats a zoom or fly step every period while a zoom or fly button is held. It stops the app
     * timers while pressed and restarts them on release.
     */
    private class ZoomListener implements View.OnTouchListener, Runnable {

        private Handler handler;
        private int period;
        private View viewTouched;
        long lastUpdate;

        /**
         * Repeat period in milliseconds.
         */
        public ZoomListener(int period) {
            this.period = period;
            this.handler = new Handler();
        }

        private void doZoomAction() {

            // The whole step runs under the chart data lock. The finally block releases it even if
            // a step throws.
            ChartView.skyDataLock.lock();
            try {
                // The two factors are reciprocals: 1.07 × 0.9345794 ≈ 1.0000. A 10° field zooms in
                // to about 9.35° and out to 10.7°, so in followed by out restores the field.
                final float factorLarge = 1.07f;
                final float factorSmall = 0.9345794f;
                if (viewTouched == zoomInBtn || viewTouched == zoomOutBtn) {
                    float factor = (viewTouched == zoomInBtn ? factorSmall : factorLarge);
                    // The field angle is clipped to the chart's zoom limits, which are converted
                    // from degrees to radians.
                    SkyChart.setFieldAngle(
                            Utility.CLIP(SkyChart.getFieldAngle() * factor, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()),
                                    AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));

                    fovChanged();
                } else if (SkyChart.inOrbitMode()) {
                    float factor = (viewTouched == flyInBtn ? factorSmall : factorLarge);
                    if (altPressed) {
                        SkyChart.setFieldAngle(
                                Utility.CLIP(SkyChart.getFieldAngle() * factor, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()),
                                        AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));

                        fovChanged();
                    } else {
                        SkyChart.setHomeOffsetDistance(factor * SkyChart.getHomeOffsetDistance());
                        SkyChart.setNeedsComputation(true);
                        updateOrbitModePositionInfo();
                    }
                }
                chartView.setNeedsDisplay();

                // Drops any pending repeat so that only one repeat chain exists.
                handler.removeCallbacks(this);

                // The first repeat after the press waits one full period.
                if (lastUpdate == 0) {
                    handler.postDelayed(this, period);
                } else {
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - lastUpdate;
                    long remainingTime = Math.max(period - elapsedTime,0);
                    handler.postDelayed(this, remainingTime);
                    lastUpdate = currentTime;
                }
            } finally {
                ChartView.skyDataLock.unlock();
            }
        }

        private boolean altPressed;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Alt is read on every event, so releasing Alt mid-press changes the action of the
            // next repeat.
            altPressed = ((motionEvent.getMetaState() & KeyEvent.META_ALT_MASK) != 0);
            viewTouched = view;
            final int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {

                int soundId = (viewTouched == zoomInBtn || viewTouched == flyInBtn) ? R.raw.zoom_in: R.raw.zoom_out;
                Settings soundSettings = (SkySafariActivity.getPrimaryInstance() != null) ? SkySafariActivity.getPrimaryInstance().getSettings() : settings;
                SkySafariAudio.getInstance().playInterfaceSound(SkySafariActivity.this, soundId, 1.0f, soundSettings);

                // The timers are stopped while the button is held, and the first step runs at once
                // without waiting a period.
                stopTimers(true);
                lastUpdate = 0;
                doZoomAction();
            } else if (action == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(this);

                restartTimers();
            }

            // The event is not consumed, so the button's own touch handling still runs.
            return false;
        }

        @Override
        public void run() {
            doZoomAction();
        }
    }

    protected native void notImplemented();

    public native void showCalendar();
    private native void showEclipsePageAnimated(boolean animate);

    native void showFeaturedEventInItsOwnView();

     native void showHelp();

     native void showObserveMenu();

    public void showActivity(boolean animate) {
        // The busy indicator: a spinner dialog while something runs in the background.
        if (progressDialog == null) {
            return;
        }
        if (animate) {
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    native void showSettings();

     native void showSearch();

    private native void showEquipment();

    private native void showSessions();

    private native void showObservations();

    private native void showObservingSites();

    private native void showScopeConfig();

    public native void showCEQuickHelp();

    public native void showEventsFinder();

    private native void showScopeDisplay();

    private native void showObservingConditions();

    public native void showInGalaxyView();

    public native void showObjectInfo();

    private native void showCurrentList();

    public native void showGraph();

    public void startMeteorShowerTimer() {
        if (!meteorShowerTimerRunning) {
            meteorShowerTimerRunning = true;
            meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
        }
    }

    public void stopMeteorShowerTimer() {
        meteorShowerTimerRunning = false;
        meteorShowerTimer.removeCallbacks(meteorShowerTimerTask);
    }

    public void startUpdateTimer() {
        if (!updateTimerRunning) {
            updateTimerRunning = true;
            updateTimer.postDelayed(updateTimerTask, UPDATE_MILLIS);
        }
    }

    public void stopUpdateTimer() {
        updateTimerRunning = false;
        updateTimer.removeCallbacks(updateTimerTask);
    }

    public void stopTimers(boolean stopTimeFlow) {
        stopUpdateTimer();
        if (stopTimeFlow && timeFlow != null) {
            timeFlow.stopTimeFlowTimer();
        }
    }

    public native void playAudioTour();

    public native void pronounceObject();

    native void getSoundFilesForSelectedObject();

    public void updateSelectedObject() {
        SkyObject selected = SkyChart.getSelectedObject();
        if (selectionNameInfoButton != null) {
            selectionNameInfoButton.setText(selected != null ? selected.getName(selected.getcSkyObjectPtr()) : "");
            selectionNameInfoButton.setVisibility(selected != null ? View.VISIBLE : View.GONE);
        }
        if (selection != null && selected == null) {
            selection.hideOnScreenSelectionMenu();
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public native void updateOrbitModePositionInfo();

    public native void showStatusObjectInfo(boolean animate);

    public native void showObservationsForSelectedObject();

    @Override
    public native void elementsDownloadDone();

    public native void toggleNightVision();

    public native void toggleMeasureFrom();

    public native void toggleOneSkyMode();

    public void updateHUDAfterDraw() {
        updateHUD();
        fovChanged();
    }
    public void updateChart() {
        // In real time the chart follows the clock.
        if (settings != null && settings.isRealTime() && (timeFlow == null || !timeFlow.isFlowing())) {
            TimeFlow.setSkyChartToJulianDate(AstroLib.AACurrentUTC());
            timeDateChanged();
        } else if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    public native void showFocuserControl();

    public static boolean isPremium() {
        // Paid features unlock only through an active entitlement (lockOrUnlockFeaturesForRevenueCatEntitlements).
        return premium;
    }

    private native void showObservingLists();

    public static boolean isNightVision() {
        return AppActivity.currentActivity != null && AppActivity.currentActivity.getAppTheme() == THEME_NIGHT_VISION;
    }

    public static boolean isMonochrome() {
        return isNightVision();
    }
    public native void installThemeFromAppearanceSettings(int themeToInstall);

    private native void selectNextObjectInHighlightedList();

    public native static boolean isListHighlighted(String listName);
    public native static boolean isOneSkyListHighlighted();

    public native static String getHighlightedList();
    public native void setHighlightedList(String listName);

    public native void setHighlightedListWithBlock(String listName, Consumer<Boolean> onLoad);

    native void refreshHighlightedList();

    private native void handleListBtn();

    private native void adjustCurrentListBtnVisibility();

    public void locationChanged() {
        validLocation = true;
        updateHUD();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    boolean hideFragments() {
        boolean hadFragments = getFragmentManager().getBackStackEntryCount() > 0;
        while (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
        return hadFragments;
    }

    public native void applyNightVisionBrightness(int level);

    public native void launchFilePicker();
    public native void launchPhotoPicker();
    public native void launchSAFRecoveryPicker(@Nullable Uri uriToReplace, @NonNull Consumer<Uri> onUriSelectedConsumer);
    public native void pushImportImageFragmentForDeepLink(@NonNull Uri imageUri);

    private void registerImageImportLaunchers() {
        filePickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.OpenDocument(),
                new SkySafariActivity$$ExternalSyntheticLambda3(this));
        photoPickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(),
                new SkySafariActivity$$ExternalSyntheticLambda4(this));
        safRecoveryLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree(),
                new SkySafariActivity$$ExternalSyntheticLambda5(this));
    }
    private native void handleFilePickerResult(Uri uri);
    private native void copyPickerImageAndPushConfirmFragment(Uri uri);
    private native void pushImportImageFragment(Uri uri, ImportSourceType sourceType);
    private native void pushImportFromAstroBinHelperFragment(String shareHash);

    native void _lambda$registerImageImportLaunchers$0$com_norvelin_skysafari_SkySafariActivity(Uri uri);
    native void _lambda$registerImageImportLaunchers$1$com_norvelin_skysafari_SkySafariActivity(Uri uri);
    native void _lambda$registerImageImportLaunchers$2$com_norvelin_skysafari_SkySafariActivity(Uri uri);
    native void _lambda$copyPickerImageAndPushConfirmFragment$3$com_norvelin_skysafari_SkySafariActivity(Uri uri);
    native void _lambda$copyPickerImageAndPushConfirmFragment$4$com_norvelin_skysafari_SkySafariActivity();
    native void _lambda$copyPickerImageAndPushConfirmFragment$5$com_norvelin_skysafari_SkySafariActivity(Uri uri);

    public native void onARModePermissionResult(int requestCode, String[] permissions, int[] grantResults);

     public native void showApolloMissions();

     public native static EventFinderSettingList getEventsNotificationsSettings();

    public native void cleanUpTempFiles();

    public native void readExtensionDatabases();

    public native void showTonightAtAGlance();

    public void updateHUD() {
        if (dateLabel != null) {
            updateTimeDateButtonText(dateLabel);
        }
        if (locationLabel != null && settings != null) {
            locationLabel.setText(settings.getLocationName());
        }
    }

    public void setOnRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionResultCallback) {
        onRequestPermissionsResultCallback = onRequestPermissionResultCallback;
    }

    native void doPostLicenseTasks();
    native void doPostDownloadTasks();
    native void doPostDownloadSkyBoxTasks();
    private native void addSavedSkyEventFragment(@NonNull StaticSavedSkyEvent skyEvent);

    public FOVIndicator displayedRectangularFOVIndicator() {
        return null;
    }

    public native void clearTelescopeCameraImage();

    public native void removeImageInChart(boolean animate);

    public native void removeMovieInChart(boolean animate);

    public native void updateUIAfterPurchase();

    public native void writeSCParseUserSummaryToSharedPrefs();

    public native void lockOrUnlockFeaturesForRevenueCatEntitlements(EntitlementInfos entitlements, boolean showAlert);

    public native void loginToRevenueCatWithCurrentParseUserAndCompletionBlock(LogInCallback callback);

    public native void loginToRevenueCatWithCurrentParseUserAndRestoreSubscriptions(boolean showAlert);

    public native void loginToRevenueCatWithUserIDAndCompletionBlock(String userID, LogInCallback callback);

    public native void restoreSubscriptionsForCurrentParseUser(boolean showAlert);

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        viewSettingsMode = intent.getBooleanExtra(VIEW_SETTINGS_MODE, false);
        if (intent.getExtras() != null && intent.getExtras().containsKey(NOTIFICATION_TITLE_KEY)) {
            onResumeBundle = intent.getExtras();
        }
        Uri data = intent.getData();
        if (data != null && Intent.ACTION_VIEW.equals(intent.getAction()) && "file".equals(data.getScheme())
                && data.getPath() != null && data.getPath().endsWith(".skyset")) {
            // A settings file opened from outside is loaded into the chart.
            settingsFileFromIntent = data.getPath();
            loadSettingsWithFade(settingsFileFromIntent, null);
        }
    }

    @Override
    public native void observingListPicked(ObservingList list);

    public native void onAccuracyChanged(Sensor sensor, int accuracy);

    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        windowInsets = insets;
        positionStatusElements();
        positionChartButtons();
        return insets;
    }

    @Override
    public native void onClick(View view);

    @Override
    public native void onCompletion(MediaPlayer mediaPlayer);

    @Override
    public native void onConfigurationChanged(Configuration newConfig);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        context = this;
        justCreated = true;
        isRunningOnTablet(this);
        SkySafariApp.getInstance().createSkyChart();

        settings = new Settings(this, true);
        setContentView(R.layout.main);
        mainContentView = findViewById(R.id.mainContentView);
        chartViewHolder = findViewById(R.id.chartViewHolder);
        mainToolbar = findViewById(R.id.main_toolbar);
        statusBar = findViewById(R.id.statusBar);
        dateLabel = findViewById(R.id.dateLabel);
        locationLabel = findViewById(R.id.locationLabel);
        statusInfoLabel = findViewById(R.id.statusInfoLabel);
        fovCoordsLabels = findViewById(R.id.fovCoordsLabels);
        fovLabel = findViewById(R.id.fovLabel);
        centerCoordsLabel = findViewById(R.id.centerCoordsLabel);
        onScreenStatusLabel = findViewById(R.id.onScreenStatusLabel);
        onScreenDemoLabel = findViewById(R.id.onScreenDemoLabel);
        selectionNameInfoButton = findViewById(R.id.selectionNameInfoButton);
        onScreenInfoBtn = findViewById(R.id.onScreenInfoBtn);
        zoomButtons = findViewById(R.id.zoomButtons);
        zoomInBtn = findViewById(R.id.zoomInBtn);
        zoomOutBtn = findViewById(R.id.zoomOutBtn);
        flyButtons = findViewById(R.id.flyButtons);
        flyInBtn = findViewById(R.id.flyInBtn);
        flyOutBtn = findViewById(R.id.flyOutBtn);
        homeBtn = findViewById(R.id.homeBtn);
        toggleSpecialEventButtonContainer = findViewById(R.id.toggleSpecialEventButtonContainer);
        toggleSpecialEventButton = findViewById(R.id.toggleSpecialEventButton);
        specialEventBadge = findViewById(R.id.specialEventBadge);
        blackView = findViewById(R.id.blackView);
        imageView = findViewById(R.id.imageView);
        videoView = findViewById(R.id.videoView);
        scopeLeftSlewPad = findViewById(R.id.scopeLeftSlewPad);
        scopeRightSlewPad = findViewById(R.id.scopeRightSlewPad);
        scopeTiltToSlewBtn = findViewById(R.id.scopeTiltToSlewBtn);
        timeFlow = findViewById(R.id.timeFlow);
        ZoomListener zoomListener = new ZoomListener(TIME_FLOW_MILLIS * 2);
        for (View v : new View[]{zoomInBtn, zoomOutBtn, flyInBtn, flyOutBtn}) {
            if (v != null) {
                v.setOnTouchListener(zoomListener);
            }
        }
        for (View v : new View[]{homeBtn, onScreenInfoBtn, selectionNameInfoButton, toggleSpecialEventButton}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        fadeInAnim = android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnim = android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        progressDialog = new MaterialProgressDialog(this);

        installChartView(new ChartView(this));
        if (timeFlow != null) {
            timeFlow.setOnJulianDateChangedListener(this);
            timeFlow.setOnTimeFlowChangedListener(this);
        }
        chartViewHolder.addOnLayoutChangeListener(this);
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);

        toolbar = new SkySafariActivityToolbar(this);
        toolbar.initialize();
        selection = new SkySafariActivitySelection();
        selection.onCreate(this);
        events = new SkySafariActivityEvents(this);
        sensorFusion = new SensorFusion(this);
        if (SkySafariApp.DOES_SCOPE) {
            scopeControl = new SkySafariAppScopeControl();
            createScopeControlViewController();
        }
        if (SkySafariApp.SKY_BOX) {
            starSenseController = new SkySafariActivityStarSense();
            starSenseController.onCreate(this);
        }
        if (SkySafariApp.CELESTRON_ORIGIN) {
            originController = new SkySafariActivityOrigin();
            originController.onCreate(this);
        }
        skySafariActivityARMode = new SkySafariActivityARMode();
        skySafariActivityARMode.onCreate(this);

        updateTimer = new Handler(android.os.Looper.getMainLooper());
        updateTimerTask = new SkySafariActivity$18(this);
        meteorShowerTimer = new Handler(android.os.Looper.getMainLooper());
        meteorShowerTimerTask = new SkySafariActivity$19(this);
        getOnBackPressedDispatcher().addCallback(this, new SkySafariActivity$17(this, true));
        registerImageImportLaunchers();

        // Each start counts towards the rating and notification prompts.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt(LAUNCH_COUNT_KEY, prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1).apply();

        validLocation = true;
        readyToDraw = true;
        setupAllowRotation();
        adjustNavButtonsForTheme();
        SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkySafariActivity$7(this));
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        stopTimers(true);
        stopMeteorShowerTimer();
        unregisterSensorListeners();
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public native void onDismiss();

    @Override
    public native void onDismiss(DialogInterface dialog);

    @Override
    public native boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SkyChart.setReloadTextures(true);
    }

    @Override
    public native boolean onMenuItemClick(MenuItem item);

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        isInForeground = false;
        stopTimers(false);
        unregisterSensorListeners();
        skyChartRenderPause();
        if (settings != null) {
            settings.saveToDefaults();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (onRequestPermissionsResultCallback != null) {
            onRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentInstance = this;
        isInForeground = true;
        skyChartRenderResume();
        registerSensorListeners();
        startUpdateTimer();
        if (onResumeBundle != null) {
            showNotification(onResumeBundle);
            onResumeBundle = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        justCreated = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && chartView != null) {
            Utility.runAfterDelay(new SkySafariActivity$23(this), 0);
        }
    }

    static boolean access$002(SkySafariActivity activity, boolean value) {
        activity.loadingSettingsWithFade = value;
        return value;
    }

    static KeyboardLayoutListener access$100(SkySafariActivity activity) {
        return activity.keyboardLayoutListener;
    }

    static void access$200(SkySafariActivity activity) {
        activity.showPlanner();
    }

    static void access$300(SkySafariActivity activity) {
        activity.showObservingLists();
    }

    static void access$400(SkySafariActivity activity) {
        activity.showObservations();
    }

    static void access$500(SkySafariActivity activity) {
        activity.showSessions();
    }

    static void access$600(SkySafariActivity activity) {
        activity.showObservingSites();
    }

    static void access$700(SkySafariActivity activity) {
        activity.showScopeDisplay();
    }

    static void access$800(SkySafariActivity activity) {
        activity.showScopeConfig();
    }

    static void access$900(SkySafariActivity activity) {
        activity.showEquipment();
    }

    static void access$1000(SkySafariActivity activity) {
        activity.showObservingConditions();
    }

    static StaticSavedSkyEvent access$1200(SkySafariActivity activity) {
        return activity.featuredSkyEvent;
    }

    static StaticSavedSkyEvent access$1202(SkySafariActivity activity, StaticSavedSkyEvent skyEvent) {
        activity.featuredSkyEvent = skyEvent;
        return skyEvent;
    }

    static void access$1300(SkySafariActivity activity, StaticSavedSkyEvent skyEvent) {
        activity.addSavedSkyEventFragment(skyEvent);
    }
}
