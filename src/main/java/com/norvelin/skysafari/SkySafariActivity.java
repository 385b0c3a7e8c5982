/*
 * Runs the app's main screen. It holds the sky chart view with its overlay buttons and labels, the
 * toolbar and the status bar, and it opens the other screens as fragments over the chart in
 * R.id.mainContentView. Most actions read or change the shared chart state through SkyChart's
 * static calls and then ask the ChartView to redraw; changes made while the chart may be drawing
 * take ChartView.skyDataLock first. onCreate must run before everything else, because it finds the
 * views, builds the Settings, the helper controllers and the timers that the other methods use,
 * and it stores this activity in currentInstance for the static helpers. The nested
 * NotificationMgr schedules local alarms through AlarmManager for planet rises, satellite flares
 * and sky events, and it counts its own request codes.
 */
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

    /**
     * Static, so it outlives a single activity instance. onCreate creates it only when
     * SkySafariApp.CELESTRON_ORIGIN is set, and the uses shown test it for null before calling it.
     */
    static SkySafariActivityOrigin originController;
    /**
     * Created in every onCreate, so AR mode calls normally find it set; arModeStart and arModeStop
     * still check it for null.
     */
    SkySafariActivityARMode skySafariActivityARMode;
    /**
     * Set only when SkySafariApp.SKY_BOX is on; the connection callbacks and
     * doPostDownloadSkyBoxTasks check it for null before use.
     */
    SkySafariActivityStarSense starSenseController;


    /**
     * The zoom and fly buttons repeat at twice this period while held: onCreate builds the
     * ZoomListener with 2 × 50 = 100 ms.
     */
    public static final int TIME_FLOW_MILLIS = 50;
    /**
     * startUpdateTimer posts the update task this many milliseconds after it is called.
     */
    public static final int UPDATE_MILLIS = 1000;

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The chart holder changed size: the chart buttons and status follow it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            // Only a change of width or height gets past the test above, so moving the holder
            // without resizing it repositions nothing. Clearing waitingForLayout records that a
            // real size is now known.
            waitingForLayout = false;
            positionChartButtons();
            positionStatusElements();
            // The fragment adjustment is queued with zero delay rather than run inline, so it
            // comes after this layout callback has returned.
            Utility.runAfterDelay(new SkySafariActivityAdjustFragmentsRunnable(this), 0);
        }
    }

    /**
     * showObserveMenu calls this with 0 and the dismiss handlers call it with 1. The same fraction
     * sets both alpha and the enabled flag, so any value above 0 enables the views: 0.5 would
     * leave them half faded but still tappable. Views missing from the layout are skipped.
     */
    void adjustViewVisibilityForMenu(float fraction) {
        // While a popup menu is open (0) the chart's own buttons fade out; they come back (1) when
        // it is dismissed.
        for (View v : new View[]{zoomButtons, flyButtons, homeBtn, onScreenInfoBtn, selectionNameInfoButton, fovCoordsLabels}) {
            if (v != null) {
                v.setAlpha(fraction);
                v.setEnabled(fraction > 0.0f);
            }
        }
    }

    public void installChartView(ChartView cv) {
        // The view takes the activity's Settings object itself. Changes made through settings
        // therefore reach the chart without a copy step, and installChartView must come after
        // settings is built in onCreate.
        chartView = cv;
        cv.settings = settings;
        // A view that already has a parent is not added again, since Android refuses to add a
        // child that has a parent. Index 0 puts the chart beneath the holder's other children, so
        // the black fade overlay added later by loadSettingsWithFade lies on top.
        if (chartViewHolder != null && cv.getParent() == null) {
            chartViewHolder.addView(cv, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The time flow is pointed at the new view so that its ticks redraw this chart.
        if (timeFlow != null) {
            timeFlow.setChartView(cv);
        }
    }

    /**
     * Detaches the chart view and returns it so the caller can hold it and later give it back with
     * installChartView. While it is out, chartView is null and the methods here skip their
     * redraws.
     */
    public ChartView uninstallChartView() {
        ChartView cv = chartView;
        if (cv != null && chartViewHolder != null) {
            chartViewHolder.removeView(cv);
        }
        chartView = null;
        return cv;
    }

    /**
     * The field angle is kept in radians and shown in degrees with one decimal in the default
     * locale: 0.0174533 rad shows as "1.0°". The centre coordinates are refreshed first because a
     * zoom can go with a recentring.
     */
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
        // readyToDraw is shared with the drawing code. onPause clears it through this method
        // before the view is paused, and onResume sets it again before the view resumes.
        readyToDraw = false;
        if (chartView != null) {
            chartView.onPause();
        }
    }

    public void skyChartRenderResume() {
        // setNeedsDisplay after onResume forces a fresh frame, so the chart is redrawn even when
        // nothing changed while it was paused.
        readyToDraw = true;
        if (chartView != null) {
            chartView.onResume();
            chartView.setNeedsDisplay();
        }
    }

    public void transitionOrbitMode(boolean enterOrbitMode) {
        // In orbit the fly and home buttons join the zoom buttons, and the status bar shows where
        // the viewer is; back on the Earth it shows the date and location again.
        if (flyButtons != null) {
            flyButtons.setVisibility(enterOrbitMode ? View.VISIBLE : View.GONE);
        }
        if (homeBtn != null) {
            homeBtn.setVisibility(enterOrbitMode ? View.VISIBLE : View.GONE);
        }
        // In orbit the status bar is switched to the position line. On the way back, the advance
        // runnable is run inline to restore the date and location view, and the HUD update is
        // queued after it.
        if (enterOrbitMode) {
            updateOrbitModePositionInfo();
        } else if (statusBar != null) {
            new SkySafariActivityStatusBarAdvanceRunnable(this).run();
            Utility.runAfterDelay(new SkySafariActivityUpdateHUDRunnable(this), 0);
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void stopTiltToSlew() {
        // Releasing the pressed state ends a tilt-to-slew that was started by holding this button.
        if (scopeTiltToSlewBtn != null) {
            scopeTiltToSlewBtn.setPressed(false);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The device's search key opens the app's own search screen instead of the system one.
        showSearch();
        // Returning true tells the platform the request was handled, so it shows no search UI of
        // its own.
        return true;
    }

    Rect getChartUseableInsets() {
        // Created lazily and then reused: every caller gets the same Rect, and
        // positionChartButtons writes into it, so a caller that keeps the reference sees later
        // updates.
        if (chartUseableInsets == null) {
            chartUseableInsets = new Rect();
        }
        return chartUseableInsets;
    }

    public void timeDateChanged() {
        // The same refresh runs for a new time from the time flow, from setJulianDate and from
        // real-time updates.
        updateTimeDateButtonText(timeDateButton);
        updateHUD();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }


    /**
     * Highlights tonight's best objects on the chart (the list is found anew when loaded) while
     * the user keeps "ShowHighlightedObjects" on (the default) and no other list is highlighted;
     * off only refreshes them when they are the highlighted list.
     */
    public void highlightSkyBoxObjectList(boolean on) {
        // The list titles must be loaded before kTonightsBestList is read, so the name compared
        // below is current.
        ObjectListMgr.loadIndividualListTitles();
        String best = ObjectListMgr.kTonightsBestList;
        String highlighted = getHighlightedList();
        boolean show = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SkySafariActivityOrigin.ORIGIN_SHOW_HIGHLIGHTED_OBJECTS, true);
        // With on true, the list is highlighted only when the preference is on and no list is
        // highlighted yet. With on false, it is set again only when it is already the highlighted
        // list, which reloads its objects. Example: on false while a list "X" is highlighted
        // leaves everything as it is.
        if (best != null && (on ? show && highlighted == null : best.equals(highlighted))) {
            setHighlightedList(best);
        }
    }

    public void adjustNavButtonsForTheme() {
        // The system bars take the theme's surface colour; in night vision they go black.
        int color = isNightVision() ? android.graphics.Color.BLACK : Utility.colorFromAttr(R.attr.colorCustomSurface);
        // Both bars get the same colour, so night vision leaves no bright strip at the top or
        // bottom of the screen.
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

    public void centerCoordsChanged() {
        if (centerCoordsLabel != null) {
            // Right ascension and declination of the chart centre, separated by two spaces;
            // fovChanged and centerObject both refresh this line.
            centerCoordsLabel.setText(SkyChart.formatRightAscension(SkyChart.getCenterLongitude()) + "  " + SkyChart.formatDeclination(SkyChart.getCenterLatitude()));
        }
    }

    public void centerObject(SkyObjectID soid, boolean navigate) {
        // The lock keeps the drawing code from reading the chart half recentred. The finally block
        // releases it even if SkyChart throws, so the chart can never stay locked.
        ChartView.skyDataLock.lock();
        try {
            SkyChart.centerObject(soid);
            // Centring only moves the view; the recompute flag makes the next frame recalculate
            // positions for the new centre.
            SkyChart.setNeedsComputation(true);
        } finally {
            ChartView.skyDataLock.unlock();
        }
        centerCoordsChanged();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void addToObservingList() {
        // The lists are shown as a picker, split into those that hold the selected object and
        // those that don't; observingListPicked adds the object to the list tapped.
        SkyObjectID soid = SkyChart.getSelectedObjectID();
        // With no selection, or the null object ID, there is nothing to add and no picker opens.
        if (soid == null || SkyObjectID.isNullSkyObjectID(soid)) {
            return;
        }
        ObservingListsFragment picker = new ObservingListsFragment();
        picker.listPickedListener = this;
        // The picker receives the selected object so it can tell, for each list, whether the list
        // already holds it.
        picker.requiredSkyObjectDict = SkyObjectHashMap.createWithSkyObjectID(soid);
        picker.showListsWithoutObject = true;
        // The picker goes on the back stack over the chart; its choice comes back through
        // observingListPicked on this activity.
        CommonFragment.addFragment(picker, R.id.mainContentView);
    }

    public void orbitModeTapped() {
        // Orbiting the selected object (or nothing selected) takes the viewer home; any other
        // selection is flown to and orbited.
        if (!SkySafariApp.DOES_ORBIT_MODE) {
            return;
        }
        SkyObjectID selected = SkyChart.getSelectedObjectID();
        boolean hasSelection = selected != null && !SkyObjectID.isNullSkyObjectID(selected);
        // The decision, traced: already in orbit with nothing selected, or with the orbited object
        // itself selected, leads home; any other selection, in or out of orbit, is orbited;
        // nothing selected outside orbit only shows the alert.
        if (SkyChart.inOrbitMode() && (!hasSelection || SkyObjectID.skyObjectIDsEqual(selected, SkyChart.getHomeObjectID()))) {
            exitOrbitGoHome(true);
        } else if (hasSelection) {
            enterOrbitAroundSelectedObject(true);
        } else {
            Utility.showAlert(this, getString(R.string.skysafari_orbit), getString(R.string.orbit_nothing_selected), null);
        }
    }

    public void goHomeToEarth() {
        // A pan with no target in orbit mode returns to the Earth's surface (ChartView).
        if (chartView != null) {
            // A fresh ID set to the null object is the pan's target; panning to no object is what
            // leads back to the surface.
            SkyObjectID none = new SkyObjectID();
            SkyObjectID.setNullSkyObjectID(none);
            chartView.startPanToSelectedObject(none, true);
        }
    }

    public void enterOrbitAroundSelectedObject(boolean centerFirst) {
        SkyObjectID selected = SkyChart.getSelectedObjectID();
        // Without a selection or a chart view there is nothing to fly to, so the call is a no-op.
        if (selected == null || SkyObjectID.isNullSkyObjectID(selected) || chartView == null) {
            return;
        }
        if (centerFirst) {
            // With centerFirst the chart is centred on the object before the flight begins, so the
            // pan starts with the target in the middle of the screen.
            centerObject(selected, false);
        }
        // The pan leaves the Earth's surface and calls transitionOrbitMode(true) on the way.
        chartView.startPanToSelectedObject(selected, true);
    }
    public void exitOrbitGoHome(boolean goHome) {
        // goHome takes the animated route through the pan. Otherwise the home object is cleared at
        // once and the UI is switched back; outside orbit mode neither branch does anything.
        if (goHome) {
            goHomeToEarth();
        } else if (SkyChart.inOrbitMode()) {
            // Straight back to the surface without the flight.
            SkyChart.setHomeObjectID(null);
            SkyChart.setNeedsComputation(true);
            transitionOrbitMode(false);
        }
    }

    private void surpriseMe() {
        // Picks a solar-system planet other than the Earth and the current home at random, selects
        // it and flies there in orbit mode, or centres it on the Earth.
        SkyObjectID home = SkyChart.getHomeObjectID();
        // nextInt(8) gives 0 to 7, so planet runs from 1 to 8. The loop draws again on 3, and on
        // the current home's catnum when the home is in file 1. Example: with the home at file 1,
        // catnum 5, both 3 and 5 are drawn again; at most two of the eight values are refused, so
        // the loop ends.
        int planet;
        do {
            planet = 1 + rand.nextInt(8);
        } while (planet == 3 || (home != null && home.file == 1 && home.catnum == planet));
        // File 1 with the planet number as both index and catnum, typed as a planet; the name is
        // left empty.
        SkyObjectID id = new SkyObjectID(1, 0, planet, planet, "", SkyObject.TYPE_PLANET);
        SkyChart.setSelectedObject(id);
        updateSelectedObject();
        // Inside orbit mode the viewer flies to the new planet without centring first; on the
        // surface the chart only turns to centre it.
        if (SkyChart.inOrbitMode()) {
            enterOrbitAroundSelectedObject(false);
        } else {
            centerObject(id, true);
        }
    }

    public void turnCompassOff() {
        // Does nothing when the compass is already off. Both flags are cleared, so a later
        // arModeStop sees no compass that is still on.
        if (compassOn) {
            compassOn = false;
            compassOnFromButton = false;
            unregisterSensorListeners();
            // The HUD stays visible only when the settings ask for it always; otherwise it is
            // hidden along with the compass.
            showHUDIndicator(settings != null && settings.isShowHUDAlways());
        }
    }

    public native void setAutoDST(boolean isOn);

    protected void toggleFullScreen() {
        // One flag drives both bars. The chart buttons are repositioned at once because the usable
        // insets depend on which bars are visible.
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
        // Without settings, rotation stays free (UNSPECIFIED). LOCKED keeps the orientation the
        // screen has at the time of the call.
        if (settings != null && !settings.isAllowRotation()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void updateTimeDateButtonText(TextView button) {
        if (button != null) {
            // The label always shows the chart's own time, which can differ from the clock while
            // time flows or a date is set by hand.
            double jd = SkyChart.getJulianDate();
            button.setText(SkyChart.formatLocalDateTime(jd));
        }
    }


    void hideMainMenuWithAnimation() {
        // Plain hide; no animation is played here.
        hideMainMenu();
    }
    public void toggleMainMenu() {
        // The Menu button opens the overflow menu over the chart, and closes it when it is open.
        if (CommonFragment.topFragment() instanceof MainMenuFragment) {
            ((MainMenuFragment) CommonFragment.topFragment()).close(true);
            mainMenuFragment = null;
            return;
        }
        // Every other fragment is popped first, so the menu opens alone over the chart.
        hideFragments();
        mainMenuFragment = new MainMenuFragment();
        CommonFragment.addFragment(mainMenuFragment, R.id.mainContentView);
    }
    public void adjustUIForAppThemeAndColorStyle() {
        // Bars, brightness, the selection menu colour and the toolbar icons all depend on the
        // theme, so all of them are redone together before the chart redraws.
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
    public void updateUIForSkyCastState(boolean isFollowing) {
        // The SkyCast button shows its state (casting, following) through the toolbar icons and
        // titles; a followed cast is drawn by the chart from UserObservingStatus.isFollowingAndGetFOV.
        if (toolbar != null) {
            // Relaying out the icons is what lets the toolbar pick up the new state, since their
            // titles and images are chosen during layout.
            toolbar.layoutToolbarIcons();
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    public void setZoomButtonsVisibility(boolean visible) {
        if (zoomButtons != null) {
            zoomButtons.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    public void setSkyBoxStatusVisible(boolean visible) {
        // The camera's status is shown in the on-screen status line (showOnScreenStatus).
        if (onScreenStatusLabel != null) {
            // The label is shown only when it is asked for and has text, so an empty status never
            // leaves a blank bar; an empty label stays hidden even when visible is true.
            onScreenStatusLabel.setVisibility(visible && onScreenStatusLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isHidePremium() {
        // The user may hide the premium features that no subscription unlocks.
        return !isPremium() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HidePremiumFeaturesIfNoSubscription", false);
    }
    public boolean isStarSenseScope() {
        return SkySafariApp.SKY_BOX;
    }
    private native void adjustFovCoordsSpacer();
    private native void adjustChartUseableInsetsForView(View toolbar);
    void checkForAnnouncement() {
        // The announcement file is read in the background; AnnouncementChecker shows a new one once.
        AnnouncementChecker checker = new AnnouncementChecker(this);
        // The app name is URL-encoded, so spaces or other reserved characters in it cannot break
        // the query string.
        checker.urlStr = AnnouncementChecker.ANNOUNCEMENT_URL + "?app=" + Uri.encode(SkySafariApp.appName());
        checker.execute();
    }



    void registerSensorListeners() {
        // Sensors run only while the compass or AR mode needs them. onResume calls this, so a
        // resumed screen with both off keeps the sensors stopped.
        if (sensorFusion != null && (compassOn || isARMode)) {
            sensorFusion.start();
        }
    }

    void unregisterSensorListeners() {
        // Stops the sensors whatever the flags say; onPause and onDestroy call it to save power in
        // the background.
        if (sensorFusion != null) {
            sensorFusion.stop();
        }
    }

    public void positionStatusElements() {
        if (statusBar != null && windowInsets != null) {
            // The status bar is padded by the system-bar insets on the left, top and right, so its
            // content clears a notch or status icons; its bottom padding is set to 0.
            androidx.core.graphics.Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            statusBar.setPadding(bars.left, bars.top, bars.right, 0);
        }
    }

    public void positionChartButtons() {
        // The usable part of the chart is what the status bar and the toolbar leave free.
        Rect insets = getChartUseableInsets();
        // Only visible bars count. Example: a 48 px status bar shown with the toolbar hidden gives
        // top 48, bottom 0. Left and right are always 0.
        insets.top = (statusBar != null && statusBar.getVisibility() == View.VISIBLE) ? statusBar.getHeight() : 0;
        insets.bottom = (mainToolbar != null && mainToolbar.getVisibility() == View.VISIBLE) ? mainToolbar.getHeight() : 0;
        insets.left = 0;
        insets.right = 0;
    }

    static public SkySafariActivity getPrimaryInstance() {
        // Returns null when the primary activity is some other AppActivity, so callers must check
        // the result.
        return (AppActivity.primaryActivity instanceof SkySafariActivity) ? (SkySafariActivity) AppActivity.primaryActivity : null;
    }

    public void loadSettingsWithFade(String filename, Runnable completion) {
        // One load at a time: a second one waits until the running fade has ended.
        if (loadingSettingsWithFade) {
            Utility.runAfterDelay(new SkySafariActivityLoadSettingsRetryRunnable(this, filename, completion), 100);
            return;
        }
        loadingSettingsWithFade = true;
        // The black overlay fades in over the chart, the file is read under it, and it fades
        // out and is taken away again.
        if (blackView.getParent() == null) {
            chartViewHolder.addView(blackView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The listeners are installed before the animation starts, so the fade-in's end, where the
        // file is read, is never missed. Each call replaces the previous listeners.
        fadeInAnim.setAnimationListener(new SkySafariActivitySettingsFadeInListener(this, filename));
        fadeOutAnim.setAnimationListener(new SkySafariActivitySettingsFadeOutListener(this, completion));
        blackView.setAlpha(1.0f);
        blackView.startAnimation(fadeInAnim);
    }

    static public SkySafariAppCamera getCameraControl() {
        // Created lazily and shared by all instances through the static field.
        if (cameraControl == null) {
            cameraControl = new SkySafariAppCamera();
        }
        return cameraControl;
    }
    void createScopeControlViewController() {
        // Built only in editions with scope control and only when the layout holds the control
        // container.
        if (SkySafariApp.DOES_SCOPE && findViewById(R.id.scopeControlUIContainer) != null) {
            scopeControlViewController = new ScopeControlViewController(this);
            // The main screen's slew pads and tilt button drive the scope through the controller.
            for (SplitSlewPad pad : new SplitSlewPad[]{scopeLeftSlewPad, scopeRightSlewPad, scopeTiltToSlewBtn}) {
                if (pad != null) {
                    pad.slewButtonsDelegate = scopeControlViewController;
                    pad.isLeftPad = pad == scopeLeftSlewPad;
                    pad.isTiltToSlew = pad == scopeTiltToSlewBtn;
                }
            }
        }
    }
    void setSelectedScopeSettings(EquipmentSettings settings) {
        // The preset is kept in memory, and its UUID goes to the preferences so the choice
        // survives a restart. A null preset stores null, which SharedPreferences treats as
        // removing the key.
        _selectedScopeSettings = settings;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(SELECTED_EQUIPMENTSETTINGS_KEY, settings != null ? settings.getUUID() : null).apply();
    }
    void setSelectedCameraSettings(EquipmentSettings settings) {
        // The camera preset is kept the same way as the scope preset, under its own key.
        _selectedCameraSettings = settings;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(SELECTED_CAMERA_EQUIPMENTSETTINGS_KEY, settings != null ? settings.getUUID() : null).apply();
    }
    public void adjustButtonVisibility() {
        boolean orbit = SkyChart.inOrbitMode();
        if (zoomButtons != null) {
            // The zoom buttons are always shown; only the fly and home buttons depend on orbit
            // mode.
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
    public SkyObjectObservation createNewObservationFor(SkyObjectHashMap db, ObservingList obsList) {
        // The observation is made at the chart's time, in the latest session when that session
        // ended less than half a day earlier (the same night); otherwise a new session is made,
        // and the observation joins it once the session is saved. The caller saves the observation.
        double jd = SkyChart.getJulianDate();
        ObservingSession session = mostRecentSession();
        // A session is reused only if the chart time lies within half a day of it. Example: a
        // session ending at end-JD E takes an observation at E + 0.3, but at E + 0.6 a new session
        // is made.
        if (session != null && (jd > session.getEndJD() + 0.5 || jd < session.getStartJD() - 0.5)) {
            session = null;
        }
        if (session != null) {
            // A reused session is stretched to include the observation's time, and the change is
            // saved. A time already inside the session leaves it unchanged.
            if (jd > session.getEndJD()) {
                session.setEndJD(jd);
                session.persistForUserData(null);
            } else if (jd < session.getStartJD()) {
                session.setStartJD(jd);
                session.persistForUserData(null);
            }
            return SkyObjectObservation.createObservation(db, session, obsList, jd);
        }
        // The observation is made without a session; the save callback links it to the new session
        // once that session has been saved.
        SkyObjectObservation newObservation = SkyObjectObservation.createObservation(db, null, obsList, jd);
        ObservingSession newSession = ObservingSession.createObservingSessionNamed(getString(R.string.generic_untitledSessionName));
        com.norvelin.skysafari.scparse.UserData.currentUserData().addObject(newSession, new SkySafariActivityNewSessionSaveCallback(this, newObservation, newSession));
        return newObservation;
    }
    public void createNewObservation() {
        // Logs an observation of the selected object; it goes to the highlighted list only when
        // that list holds the object. The observation opens once it is saved.
        SkyObjectID soid = SkyChart.getSelectedObjectID();
        if (soid == null || SkyObjectID.isNullSkyObjectID(soid)) {
            return;
        }
        SkyObjectHashMap skyObjectDict = SkyObjectHashMap.createWithSkyObjectID(soid);
        ObservingList list = ObservingListsMgr.getHighLightedList();
        // The list is attached only when it already contains the object, so logging never adds an
        // object to a list.
        if (list != null && !list.contains(skyObjectDict)) {
            list = null;
        }
        SkyObjectObservation observation = createNewObservationFor(skyObjectDict, list);
        // The busy indicator is shown here, while the observation is being saved.
        showActivity(true);
        com.norvelin.skysafari.scparse.UserData.currentUserData().addObject(observation, new SkySafariActivityNewObservationSaveCallback(this, observation, list, soid));
    }
    public void showOnScreenStatus(String pendingStatus) {
        // Also called from the StarSense camera's thread: the label is set on the UI thread.
        runOnUiThread(new SkySafariActivityOnScreenStatusRunnable(this, pendingStatus));
    }
    private native void createDocumentsDir();
    public void centerSelectedObject() {
        SkyObjectID id = SkyChart.getSelectedObjectID();
        // Does nothing with no selection; the navigate flag passed to centerObject is false.
        if (id != null && !SkyObjectID.isNullSkyObjectID(id)) {
            centerObject(id, false);
        }
    }
    public native void oneSkyButtonTapped();
    public boolean isOrbitalElementDownloadAllowedOverCurrentNetwork() {
        // Any connection will do, unless the user asked for Wi-Fi only.
        boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AUTO_UPDATE_ORBITAL_ELEMENTS_WIFI_ONLY_KEY, false);
        return Utility.hasNetworkConnection(this, wifiOnly);
    }
    public boolean isOrbitalElementFileOutOfDate() {
        // Out of date when there is no element file, no recorded update, or the last update (a
        // Julian date) is more than a week old.
        java.io.File file = ElementsDownloader.getTargetFile();
        String lastUpdate = PreferenceManager.getDefaultSharedPreferences(this).getString(LAST_ORBIT_UPDATE_TIME_KEY, null);
        // A missing file or timestamp means a download is due.
        if (file == null || !file.exists() || lastUpdate == null) {
            return true;
        }
        try {
            // Milliseconds since the Unix epoch divided by 86 400 000 gives days, and the epoch is
            // JD 2440587.5. Example: a stored value 7.5 days older than now is out of date, while
            // 6.9 days is not. A stored string that cannot be parsed also counts as out of date.
            double nowJD = System.currentTimeMillis() / 86400000.0 + 2440587.5;
            return nowJD - Double.parseDouble(lastUpdate) > 7.0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
    public void drawImageInSkyChart(Bitmap bmp, double imageWidthRadians,
                                           double imageHeightRadians, double imagePositionAngleRadians, boolean imageMirrored,
                                           double imageCenterRA, double imageCenterDec) {
        // The texture's aspect gives the height, so only the width is handed on.
        if (bmp == null || chartView == null) {
            return;
        }
        Bitmap image = bmp;
        // preScale(-1, 1) flips the image left to right; createBitmap returns a new bitmap, so the
        // caller's bitmap is not touched.
        if (imageMirrored) {
            android.graphics.Matrix mirror = new android.graphics.Matrix();
            mirror.preScale(-1, 1);
            image = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mirror, false);
        }
        // The chart's texture data is built from ARGB_8888 pixels, so any other format is copied
        // into that format first.
        if (image.getConfig() != Bitmap.Config.ARGB_8888) {
            image = image.copy(Bitmap.Config.ARGB_8888, false);
        }
        BitmapData bitmapData = BitmapData.createBitmapDataFromBitmap(image);
        // When the pixel data cannot be built, the image is dropped with no message.
        if (bitmapData == null) {
            return;
        }
        // The image is handed over through queueEvent, so it is applied in the chart's own event
        // queue, not on this thread.
        chartView.queueEvent(new SkySafariActivitySetCameraImageRunnable(this, bitmapData, imagePositionAngleRadians, imageWidthRadians, imageCenterRA, imageCenterDec));
        chartView.setNeedsDisplay();
    }
    public void enableOneSkyMode() {
        // Starts reading the OneSky statistics; the callback highlights them and selects the most popular.
        com.norvelin.skysafari.scparse.UserObservingStatusStatistics statistics = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatusStatistics();
        // Without a statistics object there is nothing to follow, and the call does nothing.
        if (statistics != null) {
            statistics.beginFollowingObservingStatusStatistics(new SkySafariActivityOneSkyOnCallback(this));
        }
    }
    public void disableOneSkyMode() {
        // Stops reading the OneSky statistics; the callback clears the highlight and the buttons.
        com.norvelin.skysafari.scparse.UserObservingStatusStatistics statistics = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatusStatistics();
        if (statistics != null) {
            // The callback object receives the stop; the clean-up happens there.
            statistics.stopFollowingObservingStatusStatistics(new SkySafariActivityOneSkyOffCallback(this));
        }
    }
    public native void updateOneSignalWithParseInfo();
    void hideMainMenu() {
        // Only a menu opened by this activity is handled; with none open, nothing happens.
        if (mainMenuFragment != null) {
            // The menu stands on the back stack (addFragment): popping it leaves no empty entry.
            if (CommonFragment.topFragment() == mainMenuFragment) {
                CommonFragment.popFragment();
            } else {
                // When another fragment is above the menu, the menu is removed directly.
                // commitAllowingStateLoss lets this work even after the state has been saved.
                getFragmentManager().beginTransaction().remove(mainMenuFragment).commitAllowingStateLoss();
            }
            mainMenuFragment = null;
        }
    }
    public void selectMostPopularOneSkyObject() {
        // The statistics list is ordered most observed first (sort order 0).
        com.norvelin.skysafari.scparse.UserObservingStatusStatistics statistics = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatusStatistics();
        if (statistics == null || statistics.observingStatusStatistics == null) {
            return;
        }
        // The list is copied before sorting, so the statistics' own list keeps its order.
        java.util.ArrayList<SkyObjectHashMap> objects = new java.util.ArrayList<>(statistics.observingStatusStatistics.getSkyObjectsList());
        com.norvelin.skysafari.scparse.SortedObjectArray.sortArrayToMatchObjectOrder(objects);
        // The first object with a valid ID is selected and centred; if none is valid, the
        // selection stays as it was.
        for (SkyObjectHashMap object : objects) {
            SkyObjectID soid = object.getSkyObjectID();
            if (soid != null && !SkyObjectID.isNullSkyObjectID(soid)) {
                SkyChart.setSelectedObject(soid);
                centerObject(soid, false);
                return;
            }
        }
    }
    public void updateUIForObservingStatusStatistics() {
        // While OneSky is highlighted, the chart highlights the objects others observe now.
        com.norvelin.skysafari.scparse.UserObservingStatusStatistics statistics = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatusStatistics();
        String oneSkyList = com.norvelin.skysafari.scparse.UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME;
        // The chart's highlighted set is replaced only while the OneSky list is the highlighted
        // list; otherwise only the button and the toolbar are refreshed.
        if (oneSkyList.equals(getHighlightedList())) {
            java.util.ArrayList<SkyObjectID> ids = new java.util.ArrayList<>();
            if (statistics != null && statistics.observingStatusStatistics != null) {
                for (SkyObjectHashMap object : statistics.observingStatusStatistics.getSkyObjectsList()) {
                    SkyObjectID soid = object.getSkyObjectID();
                    if (soid != null && !SkyObjectID.isNullSkyObjectID(soid)) {
                        ids.add(soid);
                    }
                }
            }
            // An empty statistics result highlights nothing, so the chart shows no OneSky objects.
            SkyChart.setHilitedObjects(ids.toArray(new SkyObjectID[0]), ids.size());
        }
        adjustCurrentListBtnVisibility();
        if (toolbar != null) {
            toolbar.layoutToolbarIcons();
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    public native boolean hasSDCard(boolean forWriting);
    public void restartTimers() {
        // The update timer always restarts; the time flow restarts only if it was flowing, so a
        // paused flow stays paused.
        startUpdateTimer();
        if (timeFlow != null && timeFlow.isFlowing()) {
            timeFlow.startTimeFlowTimer();
        }
    }
    public void updateDataDownloadProgress(long bytesWritten, long totalFileSize) {
        // The home screen's download button shows the start-up data download while it runs.
        boolean downloading = SkySafariData.getInstance().isDownloadingAssets() && totalFileSize > 0 && bytesWritten < totalFileSize;
        if (downloadProgressIndicator != null) {
            downloadProgressIndicator.setMax(1000);
            // Progress is counted in tenths of a percent: 25 of 100 bytes gives 250 of 1000. A
            // size of 0 shows 0 and avoids dividing by zero; the long arithmetic keeps the product
            // of large files from overflowing.
            downloadProgressIndicator.setProgress(totalFileSize > 0 ? (int) (1000 * bytesWritten / totalFileSize) : 0);
            downloadProgressIndicator.setVisibility(downloading ? View.VISIBLE : View.GONE);
        }
        if (downloadProgressBtn != null) {
            downloadProgressBtn.setVisibility(downloading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleDataEvent(String eventInfo) {
        if (settings != null) {
            // Data events are handed to the settings object; with no settings they are dropped.
            settings.handleDataEvent(eventInfo);
        }
    }

    public void showHUDIndicator(boolean show) {
        // The heads-up labels: field of view and chart centre coordinates.
        if (fovCoordsLabels != null) {
            // INVISIBLE rather than GONE, so the space the labels take stays and the chart's other
            // overlays do not move.
            fovCoordsLabels.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private native void setupSkyLanguage();
    public void shareAction() {
        // The chart is drawn into a bitmap and saved to the photo library; the callback shares it.
        if (chartView == null) {
            // Without a chart there is nothing to capture.
            return;
        }
        MaterialProgressDialog progress = new MaterialProgressDialog(this);
        progress.setMessage(getString(R.string.screenshot_preparing));
        progress.show();
        // The progress dialog goes to the callback so it can be closed when the bitmap is ready.
        chartView.buildBitmapCache(new SkySafariActivityScreenshotShareCallback(this, progress));
    }

    public EquipmentSettings getOriginSelectedScopeSettings() {
        // The selected preset when it is an Origin one; otherwise the Origin's own settings.
        EquipmentSettings selected = getSelectedScopeSettings();
        // Origin presets are detected through isCelestronOriginSettings. Any other selection gets
        // a new default preset set up for Origin, created again on each call.
        if (selected != null && selected.isCelestronOriginSettings()) {
            return selected;
        }
        return EquipmentSettings.createDefaultEquipmentSettings().initForCelestronOrigin();
    }

    public void makeOneSkyIntoObservingList() {
        // The OneSky objects, most observed first, become a new observing list; the callback adds it to
        // the user's data and tells the user.
        com.norvelin.skysafari.scparse.UserObservingStatusStatistics statistics = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatusStatistics();
        // Without statistics no list is made.
        if (statistics == null || statistics.observingStatusStatistics == null) {
            return;
        }
        ObservingList observingList = ObservingList.create();
        observingList.setTitle(getString(R.string.skysafari_onesky));
        for (SkyObjectHashMap skyObject : statistics.observingStatusStatistics.getSkyObjectsList()) {
            // Each object is copied, so the new list does not share entries with the statistics,
            // which keep changing.
            observingList.addSkyObject(skyObject.createCopy(), false);
        }
        // The busy indicator stays on until the save callback handles the result.
        showActivity(true);
        observingList.persistForUserData(new SkySafariActivityObservingListSaveCallback(this, observingList));
    }

    public float nightVisBrightnessFromProgress(int n) {
        // The slider runs 0..100 percent; the window brightness runs 0..1. Zero would turn the
        // screen off, so the dimmest setting keeps 1 percent.
        int percent = Math.max(1, Math.min(100, n));
        return percent / 100.0f;
    }

    public void markOrbitalElementsUpToDate() {
        // The update time is kept as a Julian date string (the solar system settings show it).
        double nowJD = System.currentTimeMillis() / 86400000.0 + 2440587.5;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(LAST_ORBIT_UPDATE_TIME_KEY, Double.toString(nowJD)).apply();
    }
    public boolean isLiveSkyObservingListHighlighted() {
        return ObservingListsMgr.getHighLightedList() != null;
    }
    public void toggleOneSkyObjectLabels() {
        // OneSky's menu shows or hides the labels of the highlighted objects; the choice is kept.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so the first toggle turns the labels off.
        boolean show = !prefs.getBoolean(ONE_SKY_SHOW_LABELS, true);
        prefs.edit().putBoolean(ONE_SKY_SHOW_LABELS, show).apply();
        // The chart is told at once, and the stored choice keeps it for the next start.
        SkyChart.setDrawHilitedObjectLabels(show);
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    private void showPlanner() {
        // The planner covers the chart; its results open over it in the same container.
        if (CommonFragment.topFragment() instanceof PlannerFragment) {
            return;
        }
        CommonFragment.addFragment(new PlannerFragment(), R.id.mainContentView);
    }
    public void toggleSkyCastMode() {
        // Following a cast: offer to stop. Casting: stop or share the link. Otherwise offer to start
        // casting. Each needs a signed-in account on a reachable server.
        com.norvelin.skysafari.scparse.SCParseUser user = com.norvelin.skysafari.scparse.SCParseUser.currentUser();
        com.norvelin.skysafari.scparse.UserObservingStatus status = user == null ? null : user.getUserObservingStatus();
        // Without a user or observing status the button does nothing.
        if (status == null) {
            return;
        }
        String title = getString(R.string.skysafari_skycast);
        // Following is checked before casting, so a user who is somehow both gets the offer to
        // stop following.
        if (status.isFollowingSkyCast()) {
            Utility.showAlertOKCancel(this, title, getString(R.string.skycast_following_msg),
                    getString(R.string.skycast_stop_following_btn), getString(R.string.generic_app_cancel),
                    new SkySafariActivityStopFollowingClickListener(this, status));
        } else if (status.isSkyCasting()) {
            Utility.showAlertOKCancelNeutral(this, title, getString(R.string.skycast_stop_msg),
                    getString(R.string.skysafari_skycast_stop), getString(R.string.generic_app_cancel),
                    getString(R.string.skycast_share_btn), new SkySafariActivityStopSkyCastClickListener(this, status));
        } else {
            Utility.showAlertOKCancel(this, title, getString(R.string.skycast_start_msg),
                    getString(R.string.skycast_start_btn), getString(R.string.generic_app_cancel),
                    new SkySafariActivityStartSkyCastClickListener(this, status));
        }
    }
    public void stopSkyBoxTracking(String message, String helpURL) {
        // Called from the camera thread: disconnect, then tell the user with a help link.
        runOnUiThread(new SkySafariActivityStopTrackingAlertRunnable(this, helpURL, message));
    }

    public void setJulianDate(double jd) {
        // With a time flow present, the date goes through it so its own state stays in step;
        // otherwise the chart is set directly. The labels refresh in either case.
        if (timeFlow != null) {
            timeFlow.setJulianDate(jd);
        } else {
            TimeFlow.setSkyChartToJulianDate(jd);
        }
        timeDateChanged();
    }

    @Override
    public void onJulianDateChanged(double jd) {
        // Time-flow ticks come here, so the date label follows the flow.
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
        // BRIGHTNESS_OVERRIDE_NONE gives the screen back to the system's brightness. In night
        // vision the stored level is read with a default of 100, which means full brightness.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Night vision dims the screen to the brightness chosen with LiveAdjust (0..100 percent).
        lp.screenBrightness = isNightVision()
                ? nightVisBrightnessFromProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("NightVisionBrightness", 100))
                : android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    private void checkForExpiration() {
        // A subscription may have lapsed since the last start: the entitlements are read again
        // and the premium features locked or unlocked from them ($47).
        if (SkySafariApp.DOES_SUBSCRIPTIONS && com.revenuecat.purchases.Purchases.isConfigured()) {
            com.revenuecat.purchases.Purchases.getSharedInstance().getCustomerInfo(new SkySafariActivity$47(this, false));
        }
    }
    private void doRatingAlert() {
        // Every LAUNCHES_BETWEEN_ASK_TO_RATE launches the user is asked to rate the app.
        if (!SkySafariApp.DOES_RATING || currentDialog != null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int launchCount = currentLaunchCount();
        // The next prompt's launch count is stored; it defaults to LAUNCHES_BETWEEN_ASK_TO_RATE.
        // Example: at launch 5 the user is asked and the next ask is set to 10; launches 6 to 9
        // return here.
        int askAt = prefs.getInt(ASK_TO_RATE_LAUNCH_COUNT_KEY, LAUNCHES_BETWEEN_ASK_TO_RATE);
        if (launchCount < askAt) {
            return;
        }
        // The next threshold is saved before the dialog shows, so leaving the dialog any way still
        // postpones the next ask.
        prefs.edit().putInt(ASK_TO_RATE_LAUNCH_COUNT_KEY, launchCount + LAUNCHES_BETWEEN_ASK_TO_RATE).apply();
        currentDialog = Utility.showAlertOKCancel(this, getString(R.string.help_rateongoogleplay),
                String.format(getString(R.string.rating_message), SkySafariApp.appName()),
                getString(R.string.rating_rate), getString(R.string.store_downloadLater),
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            // Opening the store may find no app to handle the link; that case is
                            // logged and nothing else happens.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getRatingURL())));
                        } catch (android.content.ActivityNotFoundException e) {
                            Log.w(TAG, "doRatingAlert: no store app");
                        }
                    }
                });
    }
    private void doObservingDataBackupAlert() {
        // Observing data kept only on this device: once a month the user is reminded to back it
        // up (the storage settings), unless they said not to. The first start only sets the clock.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A user who chose "don't remind", or an alert already showing, ends the check.
        if (prefs.getBoolean(DONT_CHECK_FOR_DATA_BACKUP_KEY, false) || currentDialog != null) {
            return;
        }
        com.norvelin.skysafari.scparse.SCParseUser user = com.norvelin.skysafari.scparse.SCParse.doesParse()
                ? com.norvelin.skysafari.scparse.SCParseUser.currentUser() : null;
        // Signed-up users are skipped, since the reminder is for data kept only on this device.
        if (user != null && user.isSignedUp()) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = prefs.getLong(DATA_BACKUP_REMINDER_ALERT_TIME_KEY, 0);
        // 30L × 24 × 60 × 60 × 1000 = 2 592 000 000 ms. The L keeps the product a long, because it
        // exceeds the int range of about 2 147 000 000. With no stored time, the clock is set and
        // the alert waits a month.
        if (last == 0 || now - last < 30L * 24 * 60 * 60 * 1000) {
            if (last == 0) {
                prefs.edit().putLong(DATA_BACKUP_REMINDER_ALERT_TIME_KEY, now).apply();
            }
            return;
        }
        // The time is saved before showing, so the reminder comes back only after another 30 days
        // whatever the user picks.
        prefs.edit().putLong(DATA_BACKUP_REMINDER_ALERT_TIME_KEY, now).apply();
        currentDialog = Utility.showAlertOKCancel(this, getString(R.string.backup_observing_data),
                getString(R.string.backup_reminder_message),
                getString(R.string.backup_observing_data), getString(R.string.backup_dont_remind),
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        CommonFragment.addFragment(new SettingsStorageFragment(), R.id.mainContentView);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        prefs.edit().putBoolean(DONT_CHECK_FOR_DATA_BACKUP_KEY, true).apply();
                    }
                });
    }
    public int currentLaunchCount() {
        // Counted up once in each onCreate; 0 before the first.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(LAUNCH_COUNT_KEY, 0);
    }
    public void doOrbitalElementCheck() {
        // With automatic updates on, out-of-date orbital elements are downloaded in the
        // background over an allowed network; one download at a time.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Cheap preference and flag checks come first. updatingOrbitData prevents a second
        // download while one is running.
        if (!prefs.getBoolean(AUTO_UPDATE_ORBITAL_ELEMENTS_KEY, true) || ElementsDownloader.updatingOrbitData) {
            return;
        }
        // The file's age is checked before the network, so an up-to-date file never probes the
        // connection.
        if (!isOrbitalElementFileOutOfDate() || !isOrbitalElementDownloadAllowedOverCurrentNetwork()) {
            return;
        }
        // The activity is set as the downloader's callback before the download starts, so it
        // receives elementsDownloadDone when the download completes.
        ElementsDownloader.setCallback(this);
        new ElementsDownloader(false).execute();
    }

    public void updateUIForOriginState() {
        // Only the Origin flavour has the Origin controls (status button, PIP, go-to).
        if (originController != null) {
            // Without an Origin controller there are no Origin controls to refresh.
            originController.updateUIForOriginState();
        }
    }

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
        // Only the magnetic field sensor counts; updateARModeButtonVisibility hides the AR button
        // without it.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
    public boolean isCompassOn() {
        return compassOn;
    }
    public void updateForGyros() {
        // Sensor updates only ask for a redraw; the chart reads the orientation when it draws.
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
    public void telescopeConnectionOpening() {
        // Connection callbacks may come from another thread, so every view change is posted to the
        // UI thread.
        runOnUiThread(() -> {
            if (scopeControlViewController != null) {
                scopeControlViewController.updateScopeController();
            }
        });
    }

    @Override
    public void telescopeConnectionOpened() {
        runOnUiThread(() -> {
            // The chart shows the scope's fields, and the controls switch to the connected state.
            if (settings != null) {
                // The fields of view are applied first, so the redraw at the end already shows
                // them.
                settings.applyFOVs();
            }
            if (isStarSenseScope() && starSenseController != null) {
                starSenseController.installSkyBoxCamera();
            }
            // The Origin and StarSense hooks run before the controls refresh, so the controls see
            // the connected state.
            if (originController != null) originController.handleOriginTelescopeConnectionOpened();
            adjustScopeConnectView();
            updateUIForOriginState();
            if (scopeControlViewController != null) {
                scopeControlViewController.updateScopeController();
            }
            if (chartView != null) {
                chartView.setNeedsDisplay();
            }
        });
    }

    @Override
    public void telescopeConnectionClosed(boolean error) {
        runOnUiThread(() -> {
            // The camera is removed before the controls are refreshed, so they no longer offer
            // camera actions.
            if (isStarSenseScope() && starSenseController != null) {
                starSenseController.uninstallSkyBoxCamera();
            }
            updateUIForOriginState();
            if (scopeControlViewController != null) {
                scopeControlViewController.connectionChanged();
                scopeControlViewController.enableButtons();
                scopeControlViewController.updateScopeController();
            }
            adjustScopeConnectView();
            if (chartView != null) {
                chartView.setNeedsDisplay();
            }
        });
    }

    @Override
    public void telescopeConnectionFailedWithError(int connectionError) {
        // The scope control has told the user why; the controls go back to the closed state.
        runOnUiThread(() -> {
            if (scopeControlViewController != null) {
                scopeControlViewController.enableButtons();
                scopeControlViewController.updateScopeController();
            }
            adjustScopeConnectView();
        });
    }

    public void showScopeControl(boolean animate) {
        // Calls toggleScopeControl only when the panel is hidden, so a panel that is already shown
        // stays open.
        if (!scopeControlsVisible()) {
            toggleScopeControl(animate);
        }
    }

    public boolean scopeControlsVisible() {
        // False when there is no controller or container, so callers may use it without null
        // checks.
        return scopeControlViewController != null && scopeControlViewController.getControlUIContainer() != null
                && scopeControlViewController.getControlUIContainer().getVisibility() == View.VISIBLE;
    }

    public void adjustScopeConnectView() {
        if (scopeControlViewController != null) {
            scopeControlViewController.adjustConnectView();
        }
    }

    void showImaging() {
        // Without a camera preset there is nothing to connect to: offer the camera configuration.
        if (getSelectedCameraSettings() == null) {
            Utility.showAlertOKCancel(this, getString(R.string.help_camera_configuration),
                    getString(R.string.no_cameras_or_imagers_configured), getString(R.string.camera_configure_button),
                    getString(R.string.generic_app_cancel), new SkySafariActivityCameraConfigClickListener(this));
            return;
        }
        // A second call while the camera screen is on top adds no copy.
        if (!(CommonFragment.topFragment() instanceof CameraFragment)) {
            CommonFragment.addFragment(new CameraFragment(), R.id.mainContentView);
        }
    }

    void showCameraConfig() {
        // The equipment presets list, showing the camera and imager presets only.
        EquipmentSettingsListFragment fragment = new EquipmentSettingsListFragment();
        // The flag limits the list to camera and imager presets; showScopeConfig uses the same
        // fragment without it.
        fragment.cameraAndImagerSettings = true;
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    void showSpecialEvents() {
        // The menu is closed first, so the events screen does not open beneath it.
        hideMainMenu();
        CommonFragment.addFragment(new SavedSkyEventsFragment(), R.id.mainContentView);
    }

    @Override
    public void toggleTimeFlow(boolean animated) {
        // The time-flow bar and the scope controls share the space above the toolbar.
        if (timeFlow == null) {
            return;
        }
        // INVISIBLE, not GONE, so the space above the toolbar is kept. Opening the time flow
        // closes the scope controls, and the choice is saved in the settings.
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
        // The panel is flipped whatever the argument says: shown becomes gone and gone becomes
        // shown. Opening it hides the time flow, the reverse of toggleTimeFlow.
        View container = scopeControlViewController.getControlUIContainer();
        boolean visible = container.getVisibility() == View.VISIBLE;
        container.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible && timeFlow != null && timeFlow.getVisibility() == View.VISIBLE) {
            timeFlow.setVisibility(View.INVISIBLE);
        }
        if (settings != null) {
            // The new state is saved, so the panel comes back the same way next time.
            settings.setScopeControlVisible(!visible);
        }
    }

    public void toggleCompass(boolean update) {
        // The compass (or, without one, the gyroscopes) points the chart where the device points.
        if (compassOn) {
            // turnCompassOff also hides the HUD unless the settings keep it always on.
            turnCompassOff();
        } else {
            // Turning on sets only compassOn; the compassOnFromButton flag is left as it is.
            compassOn = true;
            registerSensorListeners();
            showHUDIndicator(true);
        }
        if (update) {
            // The Center button reads "Locate" while the compass is on.
            if (toolbar != null) {
                // The Center button's title depends on the compass state, so it is fetched again
                // after every change.
                SSButton center = toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarCenter);
                if (center != null) {
                    center.setText(toolbar.getTitleForToolbarItem(SkySafariActivityToolbar.kToolbarCenter, false));
                }
            }
            if (chartView != null) {
                chartView.setNeedsDisplay();
            }
        }
    }
    public void arModeToggled() {
        // The button's selected state is set after the mode changes, so it always matches
        // isARMode.
        if (isARMode) {
            arModeStop();
        } else {
            arModeStart();
        }
        updateARModeButton();
    }
    public void handlePendingImportedImage() {
        // A file or AstroBin share that started the app is imported once the main screen is up.
        if (pendingDeepLinkImportUri != null) {
            // The pending value is cleared before the import starts, so a second call cannot
            // import the same file twice. A deep link takes priority over a share hash; the other
            // waits for the next call.
            Uri uri = Uri.parse(pendingDeepLinkImportUri);
            pendingDeepLinkImportUri = null;
            pushImportImageFragmentForDeepLink(uri);
        } else if (pendingAstroBinShareHash != null) {
            String hash = pendingAstroBinShareHash;
            pendingAstroBinShareHash = null;
            pushImportFromAstroBinHelperFragment(hash);
        }
    }
    public void displaySkyCastLinkShare() {
        // The link opens SkySafariLiveSkyLauncher (scheme of the manifest) on the follower's side,
        // naming this user's observing status.
        com.norvelin.skysafari.scparse.UserObservingStatus status = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatus();
        // Without a saved status object with an ID there is nothing to link to, and no share sheet
        // opens.
        if (status == null || status.observingStatus == null || status.observingStatus.getObjectId() == null) {
            return;
        }
        // The link consists of the app's scheme, SKYCAST_API and the status object's ID, joined by
        // slashes.
        String link = "skysafari://" + com.norvelin.skysafari.scparse.UserObservingStatus.SKYCAST_API + "/" + status.observingStatus.getObjectId();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.skycast_share_subject));
        share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.skycast_share_text), link));
        // A chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(share, getString(R.string.skycast_share_subject)));
    }

    static int descriptionSoundFileNameForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type) {
        // No spoken descriptions ship with the app.
        return -1;
    }
    static int notificationSoundFileNameForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type) {
        // Always -1 for every event.
        return -1;
    }
    static int notificationSoundForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type) {
        // The time of the event rings the notification tone; the countdown has its own audio.
        return type == NotificationMgr.EventNotificationType.EventNotificationType_TimeOfEvent ? R.raw.local_notification : -1;
    }
    static String notificationTitleForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type) {
        // The event's own title is used, or the generic eclipse string when it has none. Needs
        // currentInstance for the string resources.
        return event.title != null ? event.title : currentInstance.getString(R.string.skysafari_eclipse);
    }
    static String notificationBodyForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type) {
        String eclipse = event.title != null ? event.title : currentInstance.getString(R.string.skysafari_eclipse);
        // One text per stage. EventStage_END falls to the default text, as would any stage added
        // later.
        switch (stage) {
            case EventStage_START:
                return currentInstance.getString(R.string.start_of_partial_eclipse);
            case EventStage_MAX_BEGINS:
                return String.format(currentInstance.getString(R.string.start_of_eclipse_type_template), eclipse);
            case EventStage_MAX:
                return currentInstance.getString(R.string.maximum_eclipse);
            case EventStage_MAX_FINISHES:
                return String.format(currentInstance.getString(R.string.end_of_eclipse_type_template), eclipse);
            default:
                return currentInstance.getString(R.string.end_of_partial_eclipse);
        }
    }
    static int notificationIconForEvent(SkyEventJ event, NotificationMgr.EventStage stage, NotificationMgr.EventNotificationType type) {
        // Always -1, so no icon goes into the bundle.
        return -1;
    }


    public native static boolean hasEquipmentAndFOVs();

    public static boolean isRunningOnTablet() {
        // Reads the cached flag only; it stays 0 until the other overload has run.
        return isTablet > 0;
    }
    public static boolean isRunningOnTablet(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // 600 dp or more on the shortest side counts as a tablet: 600 gives 1 and 599 gives 0.
        // onCreate and onConfigurationChanged refresh the cache.
        isTablet = config.smallestScreenWidthDp >= 600 ? 1 : 0;
        return isTablet > 0;
    }

    private void updateARModeButton() {
        if (arModeButton != null) {
            // Selected while AR mode runs, so the button shows the mode's state.
            arModeButton.setSelected(isARMode);
        }
    }
    public void updateARModeButtonVisibility() {
        // AR mode needs the device's orientation, so it is offered only with a compass.
        if (arModeButton != null) {
            arModeButton.setVisibility(hasCompass() ? View.VISIBLE : View.GONE);
        }
    }
    private void showLiveSky() {
        // The LiveSky account screen, on top of the chart (the LiveSky settings link opens it).
        if (!com.norvelin.skysafari.scparse.SCParse.doesParse() || CommonFragment.topFragment() instanceof LiveSkyAccountFragment) {
            return;
        }
        // The back stack is cleared first, so the account screen opens directly over the chart.
        CommonFragment.popToFragmentNamed(null);
        CommonFragment.addFragment(new LiveSkyAccountFragment(), R.id.mainContentView);
    }

    public ObservingSession mostRecentSession() {
        // The session that ends last; on a tie the first one found.
        ObservingSession latest = null;
        for (ObservingSession session : com.norvelin.skysafari.scparse.UserData.currentUserData().getObservingSessions()) {
            // Strictly later end times win, so on a tie the first session found stays. With no
            // sessions the result is null, and createNewObservationFor then makes a new session.
            if (latest == null || session.getEndJD() > latest.getEndJD()) {
                latest = session;
            }
        }
        return latest;
    }

    public static float getMaxStarMagnitude() {
        // Fixed limits for star and deep-sky magnitudes; the same 20.0 for both.
        return 20.0f;
    }
    public static float getMaxDeepSkyMagnitude() {
        return 20.0f;
    }

    private void arModeStop() {
        // The AR views are stopped before the flag is cleared.
        if (skySafariActivityARMode != null) {
            skySafariActivityARMode.stopARMode();
        }
        isARMode = false;
        // A compass turned on by AR mode goes off with it.
        if (compassOn && !compassOnFromButton) {
            turnCompassOff();
        }
    }

    private void arModeStart() {
        if (skySafariActivityARMode == null) {
            return;
        }
        // Without camera permission the mode asks for it; the answer comes back through
        // onARModePermissionResult.
        setOnRequestPermissionsResultCallback(this::onARModePermissionResult);
        // Without the preview and processed views in the layout, AR cannot start and isARMode
        // stays false.
        if (arCameraPreview == null || arCameraProcessed == null) {
            return;
        }
        if (skySafariActivityARMode.startARMode(arCameraPreview, arCameraProcessed, chartView)) {
            // isARMode is set only when the start succeeds. The compass is turned on if it was
            // off, and the sensors are started for AR.
            isARMode = true;
            if (!compassOn) {
                toggleCompass(true);
            }
            registerSensorListeners();
        }
    }

    public void showNotification(Bundle bundle) {
        // A notification about an object selects and centres it once the chart is up.
        if (bundle != null && bundle.getString(NOTIFICATION_NAME_KEY) != null) {
            lastShowNotificationTime = System.currentTimeMillis();
            Utility.runAfterDelay(new SkySafariActivityNotificationObjectRunnable(this, bundle), 500);
        }
    }

    /**
     * Static helpers for local notifications. Every method reads currentInstance for context and
     * preferences, so they work only while an activity instance is set. Request codes are counted
     * in static fields and shared by every caller.
     */
    static class NotificationMgr {

        /**
         * The next request code for object notifications. Codes count from 0 and return to 0 after
         * setUpLocalNotifications has cancelled the earlier ones.
         */
        private static int notificationRequestCode = 0;
        /**
         * Eclipse notifications use their own code range, from 1000 up to but not including
         * ECLIPSE_NOTIFICATION_END, 1010. Ten codes cover five stages times two notification
         * types.
         */
        private static int eclipseNotificationRequestCode = 1000;
        private static int ECLIPSE_NOTIFICATION_START = eclipseNotificationRequestCode;
        private static int ECLIPSE_NOTIFICATION_END = ECLIPSE_NOTIFICATION_START+10;
        /**
         * The countdown notification fires this many seconds before its stage.
         */
        public static int COUNT_DOWN_SECONDS_IN_AUDIO = 10;
        public static int TONE_AUDIO_DURATION = 2;
        private static boolean permissionsRationaleShowing = false;
        private static boolean alarmsRequestShowing = false;
        /**
         * The alarm and notification permissions are asked for only after this many launches,
         * counted by LAUNCH_COUNT_KEY.
         */
        public static final int NUM_LAUNCHES_BEFORE_NOTIFICATION_PERM_ASK = 4;

        /**
         * The size of the array passed to getBasicPlanetInfo for the first 24 hours.
         */
        private static int MAX_PLANET_INFOS = 16;

        /**
         * Entries below this index are planets and those from it on are satellites. The second
         * 24-hour pass asks for only this many entries.
         */
        private static int EXCLUDE_SATS_INFOS = 10;
        private static boolean TESTING = false;

        /**
         * The eclipse scheduler walks values() in this order, so the order here is the order in
         * which the stages are scheduled.
         */
        public enum EventStage {
            EventStage_START,
            EventStage_MAX_BEGINS,
            EventStage_MAX,
            EventStage_MAX_FINISHES,
            EventStage_END
        }

        /**
         * The scheduler builds one notification of each type for every stage, countdown first.
         */
        public enum EventNotificationType {
            EventNotificationType_Countdown,
            EventNotificationType_TimeOfEvent,
        }

        static boolean canScheduleAlarms() {
            // Without an activity there is no context for the system service, so the answer is
            // false.
            if (currentInstance == null) { return false; }
            AlarmManager alarmManager = (AlarmManager) currentInstance.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) { return true; }
            return false;
        }

        static boolean canSendNotifications() {
            // On Android 13 (API 33) and later the POST_NOTIFICATIONS grant decides; earlier
            // versions need no grant.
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

            // FLAG_NO_CREATE returns null for codes with no pending alarm, so only alarms that
            // exist are cancelled. The Intent carries no extras; PendingIntent matching ignores
            // extras, so it still finds the scheduled ones.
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
            // The next eclipse schedule starts again at the first code of the range.
            eclipseNotificationRequestCode = ECLIPSE_NOTIFICATION_START;
        }

        static boolean checkForAlarmAndNotificationPermissionAndRequestIfNecessary() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);

            // Planet notifications default to off; satellite and event notifications default to
            // on. Event notifications count only in editions with the event finder.
            boolean planetNotificationsEnabled = prefs.getBoolean("ShowPlanetNotifications", false);
            boolean satNotificationsEnabled = prefs.getBoolean("ShowSatelliteNotifications", true);
            boolean eventsNotificationsEnabled = false;
            if (SkySafariApp.DOES_EVENT_FINDER) {
                eventsNotificationsEnabled = prefs.getBoolean("ShowEventsNotifications", true);
            }

            // With every kind switched off there is nothing to schedule and no prompt is shown.
            if (! (planetNotificationsEnabled || satNotificationsEnabled || eventsNotificationsEnabled)) {
                return false;
            }

            if (currentInstance == null) { return false; }

            // The answer is fixed here. A prompt started below does not change what this call
            // returns; the grant takes effect on a later call or through onActivityResult.
            boolean result = canScheduleAlarms();

            int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0);
            // Before the fourth launch no prompt appears, and the result still reflects the
            // current alarm permission.
            if (launchCount >= NUM_LAUNCHES_BEFORE_NOTIFICATION_PERM_ASK) {
                if (!canScheduleAlarms()) {

                    // Only one alarm request at a time. onActivityResult clears the flag when the
                    // settings screen returns.
                    if (alarmsRequestShowing) {return false;}
                    alarmsRequestShowing = true;

                    String title = currentInstance.getString(R.string.enable_alarm_scheduling_title);
                    String message = String.format(currentInstance.getString(R.string.enabled_alarm_scheduling_msg), SkySafariApp.appName(), SkySafariApp.appName());
                    String confirmText = currentInstance.getString(R.string.open_android_settings_btn);
                    String negativeText = currentInstance.getString(R.string.generic_app_cancel);

                    // The dialog cannot be cancelled, so one of its two buttons always runs:
                    // either the settings screen opens, or notifications are turned off.
                    Utility.showAlertOKCancel(currentInstance, title, message, confirmText, negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                Uri packageUri = Uri.parse("package:" + currentInstance.getPackageName());
                                Intent scheduleAlarmIntent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri);
                                // The result comes back to onActivityResult with
                                // SCHEDULE_EXACT_ALARM_REQUEST, which schedules again or handles
                                // the refusal.
                                currentInstance.startActivityForResult(scheduleAlarmIntent, SCHEDULE_EXACT_ALARM_REQUEST);
                            } else {
                                handleAlarmPermissionDenied();
                            }
                        }
                    }).setCancelable(false);
                } else {
                    // The notification prompt is reached only once alarms are allowed.
                    if (!canSendNotifications()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // While the rationale is on screen, no second request is made; the
                            // call reports true because alarms are allowed.
                            if (permissionsRationaleShowing) { return true; }

                            if (ContextCompat.checkSelfPermission(currentInstance,
                                    android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                // When Android asks for an explanation first, the rationale dialog
                                // leads to the request; otherwise the system request is made
                                // directly. Both use request code 204.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(currentInstance,
                                        android.Manifest.permission.POST_NOTIFICATIONS)) {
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
                                                    // Dismissing the rationale allows it to be shown
                                                    // again later.
                                                    permissionsRationaleShowing = false;
                                                }
                                            });
                                        } });

                                } else {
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
            // True only if alarms could be scheduled when the check began.
            return result;
        }

        private static boolean fireDateIsOK(double jdFireDate) {
            double currentTimeJD = AstroLib.AACurrentUTC();

            // Times already past are refused; the -1 and 0 that callers pass for missing times are
            // refused here too.
            if (jdFireDate < currentTimeJD) { return false; }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);

            // The quiet hours are on by default, from 22:00 to 08:00, and are stored as hours and
            // minutes.
            boolean doNotDisturb = prefs.getBoolean("DoNotDisturb", true);
            int doNotDisturbStartHour = prefs.getInt("DoNotDisturbStartHour", 22);
            int doNotDisturbStartMinute = prefs.getInt("DoNotDisturbStartMinute", 0);
            int doNotDisturbEndHour = prefs.getInt("DoNotDisturbEndHour", 8);
            int doNotDisturbEndMinute = prefs.getInt("DoNotDisturbEndMinute", 0);

            // Times are compared in minutes after midnight: 22:00 is 1320 and 08:00 is 480.
            int doNotDisturbStartTime = doNotDisturbStartHour * 60 + doNotDisturbStartMinute;
            int doNotDisturbEndTime = doNotDisturbEndHour * 60 + doNotDisturbEndMinute;

            if (doNotDisturb && jdFireDate != 0) {
                 DateTime dateTime = AstroLib.AAJDToDateTime(jdFireDate, Utility.getAdjustedTimeZone());

                int currentTime = dateTime.hour * 60 + dateTime.minute;

                // A window within one day, such as 09:00–21:00 (540–1260): 12:00 (720) is refused,
                // and 08:00 or 22:00 are allowed.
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

        static void handleAlarmPermissionDenied() {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Every kind is switched off, so
                // checkForAlarmAndNotificationPermissionAndRequestIfNecessary returns false from
                // then on without prompting.
                editor.putBoolean("ShowPlanetNotifications", false);
                editor.putBoolean("ShowSatelliteNotifications", false);
                if (SkySafariApp.DOES_EVENT_FINDER) {
                    editor.putBoolean("ShowEventsNotifications", false);
                }
                editor.apply();
            }
            AlertDialog alert;
            // The message depends on the edition.
            if (SkySafariApp.ONE_ECLIPSE) {
                alert = Utility.showAlert(currentInstance, currentInstance.getString(R.string.alarms_disabled_oneeclipse_msg), null);
            } else {
                alert = Utility.showAlert(currentInstance, currentInstance.getString(R.string.alarms_disabled_msg), null);
            }
            if (alert != null) {
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears the rationale flag as well, so a later rationale can show.
                        permissionsRationaleShowing = false;
                    }
                });
            }
        }


        public static boolean hasPendingLocalNotificationsForSolarEclipses() {
            // Get the AlarmManager instance and create an Intent to reference the BroadcastReceiver

            AlarmManager alarmMgr = (AlarmManager)currentInstance.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(currentInstance, AlarmHandler.class);

            // Probes the whole eclipse range with FLAG_NO_CREATE, which creates nothing; the first
            // code found means an eclipse alarm is pending.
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

        private static void setUpLocalNotificationForObject(SkyObjectID objID, double jdFireDate, String title, String msg, boolean showNotificationEvenIfInForeground) {

            Intent intent = new Intent(currentInstance, AlarmHandler.class);
            Bundle bundle = new Bundle();
            bundle.putString(NOTIFICATION_TITLE_KEY, title);
            bundle.putString(NOTIFICATION_BODY_KEY, msg);
            // The object's ID parts travel in the extras, so the receiver gets them with the
            // alarm.
            bundle.putLong(NOTIFICATION_FILE_KEY, objID.file);
            bundle.putLong(NOTIFICATION_REGION_KEY, objID.region);
            bundle.putLong(NOTIFICATION_INDEX_KEY, objID.index);
            bundle.putLong(NOTIFICATION_CATNUM_KEY, objID.catnum);
            bundle.putString(NOTIFICATION_NAME_KEY, objID.name);
            bundle.putBoolean(SHOW_NOTIFICATION_EVEN_IF_APP_IS_ACTIVE, showNotificationEvenIfInForeground);

            intent.putExtras(bundle);

            Log.i("NotificationMgr", "Creating pending intent with requestcode: " + notificationRequestCode);
            // Each alarm takes the next code, which is post-incremented, so no two scheduled
            // alarms share one. A code is used even when scheduling is not allowed below.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(currentInstance, notificationRequestCode++, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );


            DateTime dateTime = AstroLib.AAJDToDateTime(jdFireDate, Utility.getAdjustedTimeZone());

            Calendar calendar = Calendar.getInstance();
            if (TESTING) {
                calendar.add(Calendar.SECOND, 5);
            } else {
                // The date is set in the adjusted time zone. Calendar months start at 0, hence
                // month - 1, and fractional seconds are dropped.
                calendar.set((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, dateTime.hour, dateTime.minute, (int) dateTime.second);
            }

            // Without the exact-alarm permission the PendingIntent is created but no alarm is set.
            if (canScheduleAlarms()) {
                AlarmManager alarmManager = (AlarmManager) currentInstance.getSystemService(Context.ALARM_SERVICE);

                // fires at the exact time, even while the device is idle
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                Log.i("NotificationMgr", "Posting notification with title:" + title + " Body: " + msg + ", and Fire time: " + SkyChart.formatLocalDateTime(jdFireDate));
            }
        }

        private static void setUpLocalNotificationForSimpleObjectEvent(SkyEventJ skyEvent) {

            SkyObjectID objID = skyEvent.skyObjectIds[0];
            // Stays -1 when no time is known, and fireDateIsOK then refuses it as past.
            double fireJulianDate = -1;

            AstroLib.AACurrentUTC();

            // POSITIVE_INFINITY marks a missing time. The maximum is preferred, then the start,
            // then the end.
            if (skyEvent.jdMax != Double.POSITIVE_INFINITY) {
                fireJulianDate = skyEvent.jdMax;
            } else if (skyEvent.jdStart != Double.POSITIVE_INFINITY) {
                fireJulianDate = skyEvent.jdStart;
            } else if (skyEvent.jdEnd != Double.POSITIVE_INFINITY) {
                fireJulianDate = skyEvent.jdEnd;
            }

            if (fireDateIsOK(fireJulianDate)) {
                // The event's description becomes the title and its time string the body.
                setUpLocalNotificationForObject(objID, fireJulianDate, skyEvent.description, skyEvent.timeStr, false);
            }
        }

        private static ArrayList<Integer> setUpLocalNotificationForSolarEclipseEvent(SkyEventJ skyEvent, boolean createTestNotifications) {

            ArrayList<Integer> result = new ArrayList<>();

            SkyObjectID objID = new SkyObjectID();

            // Eclipse notifications always name the Sun as their object.
            SkyObjectID.setSunSkyObjectID(objID);

            double jdTimeOfEventNotification = 0;

            int testScheduleIndex = 0;

            for (NotificationMgr.EventStage eventStage : NotificationMgr.EventStage.values()) {
                // Each stage takes its own time from the event; a stage whose time is infinite is
                // skipped, so a partial eclipse has no MAX_BEGINS or MAX_FINISHES alarms.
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
                    // Read before the post-increment below, so the code recorded in result is the
                    // one the PendingIntent uses.
                    int notificationIDToUse = eclipseNotificationRequestCode;

                    int audioDuration = 0;
                    // the countdown notification fires early so its audio ends at the time of the event
                    if (eventNotificationType.ordinal() == EventNotificationType.EventNotificationType_Countdown.ordinal()) {
                        audioDuration = -COUNT_DOWN_SECONDS_IN_AUDIO;
                    } else {
                        audioDuration = 0;
                    }

                    // Seconds are converted to days: the countdown moves the time back by 10 /
                    // 86400 ≈ 0.000116 days, so it fires 10 seconds early.
                    double finalJD = jdTimeOfEventNotification + (audioDuration / 86400.0);

                    DateTime dateTime = Utility.convertJDToDateTime(finalJD);

                    Calendar calendar = Calendar.getInstance();
                    // Test notifications fire 20 s from now, plus the countdown shift, plus 30 s
                    // for each earlier test. The first pair fires at +10 s and +50 s.
                    if (createTestNotifications) {
                        calendar.add(Calendar.SECOND, 20 + audioDuration + 30 * testScheduleIndex++);
                    } else {
                        calendar.set((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, dateTime.hour, dateTime.minute, (int) dateTime.second);
                    }

                    // The fire check comes after the calendar is built but before any code is
                    // taken, so a refused time leaves the counter unchanged.
                    if (!fireDateIsOK(finalJD)) { continue; }

                    Intent intent = new Intent(currentInstance, AlarmHandler.class);
                    Bundle bundle = new Bundle();

                    String title = SkySafariActivity.notificationTitleForEvent(skyEvent, eventStage, eventNotificationType);
                    bundle.putString(NOTIFICATION_TITLE_KEY, title);

                    String body = SkySafariActivity.notificationBodyForEvent(skyEvent, eventStage, eventNotificationType);
                    bundle.putString(NOTIFICATION_BODY_KEY, body);

                    // Test runs mark both title and body, overwriting the values stored above.
                    if (createTestNotifications) {
                        bundle.putString(NOTIFICATION_TITLE_KEY, "TEST " + title);
                        bundle.putString(NOTIFICATION_BODY_KEY, "TEST " + body);
                    }

                    int iconFileName = SkySafariActivity.notificationIconForEvent(skyEvent, eventStage, eventNotificationType);
                    if (iconFileName != -1) {
                        bundle.putInt(NOTIFICATION_ICON, iconFileName);
                    }

                    bundle.putLong(NOTIFICATION_FILE_KEY, objID.file);
                    bundle.putLong(NOTIFICATION_REGION_KEY, objID.region);
                    bundle.putLong(NOTIFICATION_INDEX_KEY, objID.index);
                    bundle.putLong(NOTIFICATION_CATNUM_KEY, objID.catnum);
                    bundle.putString(NOTIFICATION_NAME_KEY, objID.name);
                    bundle.putBoolean(SHOW_NOTIFICATION_EVEN_IF_APP_IS_ACTIVE, true);
                    // Eclipse notifications are shown even while the app is open, and they carry a
                    // flag of their own.
                    bundle.putBoolean(SOLAR_ECLIPSE_NOTIFICATION, true);

                    int audioFileName = SkySafariActivity.descriptionSoundFileNameForEvent(skyEvent, eventStage, eventNotificationType);
                    if (audioFileName != -1) {
                        bundle.putInt(NOTIFICATION_CUSTOM_AUDIO, audioFileName);
                    }

                    int soundFileName = SkySafariActivity.notificationSoundForEvent(skyEvent, eventStage, eventNotificationType);
                    if (soundFileName != -1) {
                        bundle.putInt(NOTIFICATION_SOUND, soundFileName);
                    }

                    intent.putExtras(bundle);

                    PendingIntent pendingIntent;


                    // The code is recorded even if no alarm is set below.
                    result.add(notificationIDToUse);
                    pendingIntent = PendingIntent.getBroadcast(
                            currentInstance, eclipseNotificationRequestCode++, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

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
            static void setUpLocalNotifications() {

            // Runs only in the primary instance of editions with local notifications, and not in
            // the ONE_ECLIPSE edition.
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
                notificationRequestCode = 0;

                if (checkForAlarmAndNotificationPermissionAndRequestIfNecessary()) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);

                    boolean planetNotificationsEnabled = prefs.getBoolean("ShowPlanetNotifications", false);
                    boolean satNotificationsEnabled = prefs.getBoolean("ShowSatelliteNotifications", true);
                    boolean eventsNotificationsEnabled = false;
                    if (SkySafariApp.DOES_EVENT_FINDER) {
                        eventsNotificationsEnabled = prefs.getBoolean("ShowEventsNotifications", true);
                    }

                    // The chart's time is saved here, because computing the next two days moves
                    // the shared chart; it is restored below.
                    double currentTimeJD = SkyChart.getJulianDate();
                    double startJD = AstroLib.AACurrentUTC();
                    double endJD = startJD + 1.0;

                    if (planetNotificationsEnabled || satNotificationsEnabled) {
                        BasicObjectInfo basicPlanetInfos[] = new BasicObjectInfo[MAX_PLANET_INFOS];
                        SkyChart.setNeedsComputation(true);
                        SkyChart.setJulianDate(startJD);
                        // The first pass covers the next 24 hours with all entries, up to 16.
                        int planetInfos = SkyChart.getBasicPlanetInfo(basicPlanetInfos, MAX_PLANET_INFOS);
                        setUpLocalNotificationsFor(basicPlanetInfos, planetInfos);

                        if (!TESTING) {
                            Log.i("NotificationMgr", "Second 24 hours");
                            SkyChart.setJulianDate(endJD);
                            SkyChart.setNeedsComputation(true);
                            // The second pass, one day later, asks for only the first
                            // EXCLUDE_SATS_INFOS entries, so it covers the planets.
                            planetInfos = SkyChart.getBasicPlanetInfo(basicPlanetInfos, EXCLUDE_SATS_INFOS);
                            setUpLocalNotificationsFor(basicPlanetInfos, planetInfos);
                        }
                        // The chart goes back to the saved time and is marked for recomputation,
                        // so the user's view is unchanged.
                        SkyChart.setJulianDate(currentTimeJD);
                        SkyChart.setNeedsComputation(true);
                    }

                    if (eventsNotificationsEnabled) {
                        // A list of its own, with every type and sub type: the settings screen refills the shared one with its rows alone.
                        SkyEventConfigurationJ config = new EventFinderSettingList(EVENTS_NOTIFICATIONS_KEY_SUFFIX).getSkyEventConfigurationFromPrefs(PreferenceManager.getDefaultSharedPreferences(currentInstance));
                        ArrayList<SkyEventJ> events = new ArrayList<>();
                        int maxEvents = 500;
                        // Events are searched from now to one day ahead, at most 500, under the
                        // chart lock.
                        SkyEvents.findSkyEventsUsingLock(config, startJD, endJD, events, maxEvents);
                        setUpLocalNotificationsForEvents(events);
                    }
                    double totalTime = Utility.currentTimeInSeconds() - startTime;
                    Log.i("SkySafariActivity", String.format("setUpLocalNotifications took %2.2f seconds", totalTime));
                }
            }
            }

        static void setUpLocalNotificationsAfterDelay() {
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    // Runs 10 seconds after the call, so start-up work is not slowed by the
                    // scheduling.
                    setUpLocalNotifications();
                }
            }, 10 * 1000L);
        }

        private static void setUpLocalNotificationsFor(BasicObjectInfo[] basicPlanetInfos, int planets) {

            boolean showPlanetNotifications = PreferenceManager.getDefaultSharedPreferences(currentInstance).getBoolean("ShowPlanetNotifications", false);
            boolean showSatelliteNotifications = PreferenceManager.getDefaultSharedPreferences(currentInstance).getBoolean("ShowSatelliteNotifications", true);

            // The range is trimmed by EXCLUDE_SATS_INFOS. Example with 14 entries: planets off
            // gives 10–14, satellites off gives 0–10, and both off gives 10–10, so nothing is
            // scheduled.
            int from = 0, to = planets;

            // planets come first, satellites after EXCLUDE_SATS_INFOS
            if (!showPlanetNotifications) {
                // With fewer entries than the boundary, such as 6, from becomes 6 and the loop
                // runs zero times.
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

                // Names starting with "IRIDIUM" get a flare alarm three minutes early: 3 / 1440 ≈
                // 0.00208 days before flareJD.
                if (basicObjectInfo.objectID.name.startsWith("IRIDIUM")) {
                    fireJulianDate = basicPlanetInfos[infoIndex].flareJD - (3.0 / 1440.0);
                    body = String.format(SkySafariApp.retrieveString(R.string.skysafari_abouttoflare), basicPlanetInfos[infoIndex].objectID.name);
                    title = String.format(SkySafariApp.retrieveString(R.string.skysafari_willflarelocation), basicPlanetInfos[infoIndex].objectID.name, 3.0f, basicPlanetInfos[infoIndex].flareazm, basicPlanetInfos[infoIndex].flarealt);
                    showNotificationEvenIfInForeground = true;
                } else {
                    // An empty rise string means there is no rise; the fire time 0 is then refused
                    // by fireDateIsOK.
                    if (basicPlanetInfos[infoIndex].rise.length() > 0) {
                        fireJulianDate = basicPlanetInfos[infoIndex].riseJD;
                        body = String.format(SkySafariApp.retrieveString(R.string.skysafari_rising), basicPlanetInfos[infoIndex].objectID.name);
                        title = String.format(SkySafariApp.retrieveString(R.string.skysafari_iscurrentlyrising), basicPlanetInfos[infoIndex].objectID.name);
                        // Only satellites, from the boundary index on, show their rise while the
                        // app is open.
                        showNotificationEvenIfInForeground = (infoIndex >= EXCLUDE_SATS_INFOS);
                    } else {
                        fireJulianDate = 0; title = ""; body = ""; showNotificationEvenIfInForeground = false;
                    }
                }

                if (!TESTING || showNotificationEvenIfInForeground) {

                    // The fire time must pass the past and quiet-hours checks.
                    if (!(TESTING || fireDateIsOK(fireJulianDate))) { continue; }

                    setUpLocalNotificationForObject(basicPlanetInfos[infoIndex].objectID, fireJulianDate, body, title, showNotificationEvenIfInForeground);
                }
            }
        }

        private static void setUpLocalNotificationsForEvent(@NonNull SkyEventJ skyEvent) {
            setUpLocalNotificationsForEvent(skyEvent, false);
        }

        public static boolean setUpLocalNotificationsForEvent(@NonNull SkyEventJ skyEvent, boolean isTestEvent) {

            // Returns false without scheduling when the permission check fails. Otherwise it
            // returns true, even if every fire time was refused later.
            if (!checkForAlarmAndNotificationPermissionAndRequestIfNecessary()) { return false; }

            // Events that pass this bit test on type and subtype take the eclipse path, and any
            // eclipse alarms already pending are cancelled first.
            if (((skyEvent.type & 1) != 0) && ((skyEvent.subType & 0x78) != 0)) {
                // replace any previously scheduled eclipse notifications
                cancelLocalNotificationsForSolarEclipses();
                setUpLocalNotificationForSolarEclipseEvent(skyEvent, isTestEvent);
            } else {
                setUpLocalNotificationForSimpleObjectEvent(skyEvent);
            }
            return true;
        }

        private static void setUpLocalNotificationsForEvents(ArrayList<SkyEventJ> events) {

            if (events != null) {
                // A null list is ignored. Each event repeats the permission check.
                for (SkyEventJ skyEvent : events) {
                    setUpLocalNotificationsForEvent(skyEvent);
                }
            }
        }
    }

    /**
     * 1 on a tablet and 0 otherwise; written only by isRunningOnTablet(Activity).
     */
    public static int isTablet;

    /**
     * The instance the static helpers use. onCreate and onResume set it, and onDestroy clears it
     * only if it still points at this activity.
     */
    public static SkySafariActivity currentInstance;

    private static final String LAUNCH_COUNT_KEY = "LaunchCount";
    static private final String ASK_TO_RATE_LAUNCH_COUNT_KEY = "AskToRateLaunchCount";
    private static final String QUICK_CE_HELP_SHOWN = "QuickCEHelpShown";
    private static final String DATA_BACKUP_REMINDER_ALERT_TIME_KEY = "DataBackupReminderAlertTime";
    private static final String DONT_CHECK_FOR_DATA_BACKUP_KEY = "DontCheckForDataBackup";
    /**
     * The rating prompt comes every five launches.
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
     * Item IDs for the current-list popup; handleListBtn adds them and onMenuItemClick dispatches
     * on them. Each must be distinct.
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
     * One sixtieth.
     */
    private static final double FRACTION_OF_FOV_PER_SCROLL = 0.016666666666666666;

    /**
     * Request codes for activity results and permissions; onActivityResult tells them apart.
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

    /**
     * The prompt shown at start-up, if any. doRatingAlert and doObservingDataBackupAlert refuse to
     * show while it is set, and onDismiss clears it for that dialog.
     */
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
    /**
     * arModeStop leaves the compass running only while this is true.
     */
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

    private final int SKY_BUTTON_STATE_SKYCASTING = 100;
    private final int SKY_BUTTON_STATE_FOLLOWING = 200;
    private final int SKY_BUTTON_STATE_ERROR = 300;
    private boolean isFullscreen = false;
    private HashMap<Integer, Integer> fullScreenViewMap = new HashMap<>();
    private String pendingDeepLinkImportUri = null;
    private String pendingAstroBinShareHash = null;
    /**
     * Used by surpriseMe to draw a planet.
     */
    Random rand = new Random();

    public static final String PANORAMAS_DIR = "Horizon Panoramas";
    public static final String DOCUMENTS_PREFIX = "${Documents}/";

    public native View getStatusView();

    String audioTourFilePath;

    String pronounceFilePath;

    /**
     * Zooms or flies while a button is held: the first step runs on press, and the handler repeats
     * the step every period until release.
     */
    private class ZoomListener implements View.OnTouchListener, Runnable {

        private Handler handler;
        private int period;
        private View viewTouched;
        long lastUpdate;

        public ZoomListener(int period) {
            this.period = period;
            // The handler is created on the thread that builds the listener, here the UI thread in
            // onCreate, so the repeats run there too.
            this.handler = new Handler();
        }

        private void doZoomAction() {

            // The whole step, including the re-posting, runs under the chart lock, so the drawing
            // code never sees a half-changed field angle.
            ChartView.skyDataLock.lock();
            try {
                final float factorLarge = 1.07f;
                // 0.9345794 is 1 / 1.07, so one step in and one step out return to about the same
                // angle. Example: 10° zooms in to 9.35° and out to 10.7°, clamped to the chart's
                // minimum and maximum.
                final float factorSmall = 0.9345794f;
                if (viewTouched == zoomInBtn || viewTouched == zoomOutBtn) {
                    float factor = (viewTouched == zoomInBtn ? factorSmall : factorLarge);
                    SkyChart.setFieldAngle(
                            Utility.CLIP(SkyChart.getFieldAngle() * factor, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()),
                                    AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));

                    fovChanged();
                } else if (SkyChart.inOrbitMode()) {
                    float factor = (viewTouched == flyInBtn ? factorSmall : factorLarge);
                    // With Alt held the fly buttons zoom; otherwise they change the distance from
                    // the orbited object. Example: 2.0 × 0.9345794 gives 1.869 when flying in.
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

                // Any pending repeat is removed first, so at most one repeat is queued at a time.
                handler.removeCallbacks(this);

                // A step whose lastUpdate is 0 waits a full period. Otherwise the wait is the
                // period minus the time since the last step, but never less than 0.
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
            // Alt is read on every touch event, so pressing or releasing it while holding the
            // button changes the action from the next step on.
            altPressed = ((motionEvent.getMetaState() & KeyEvent.META_ALT_MASK) != 0);
            viewTouched = view;
            final int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {

                // The in buttons play the zoom-in sound and the others play zoom-out, using the
                // primary instance's sound settings when there is one.
                int soundId = (viewTouched == zoomInBtn || viewTouched == flyInBtn) ? R.raw.zoom_in: R.raw.zoom_out;
                Settings soundSettings = (SkySafariActivity.getPrimaryInstance() != null) ? SkySafariActivity.getPrimaryInstance().getSettings() : settings;
                SkySafariAudio.getInstance().playInterfaceSound(SkySafariActivity.this, soundId, 1.0f, soundSettings);

                // The update timer and the time flow are stopped during the hold so they do not
                // redraw in between. Release or cancel restarts them, the time flow only if it was
                // flowing.
                stopTimers(true);
                lastUpdate = 0;
                doZoomAction();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(this);

                restartTimers();
            }

            // Returning false leaves the touch unconsumed, so the button's own pressed state and
            // click handling still work.
            return false;
        }

        @Override
        public void run() {
            doZoomAction();
        }
    }

    protected void notImplemented() {
        // Shows the shared "not implemented" message.
        Utility.showNotImplemented(this);
    }

    public void showCalendar() {
        // The calendar of sky events is the events finder.
        showEventsFinder();
    }
    private void showEclipsePageAnimated(boolean animate) {
        // The animate flag is not used; the fragment is simply added.
        CommonFragment.addFragment(new EclipseFragment(), R.id.mainContentView);
    }

    void showFeaturedEventInItsOwnView() {
        // Does nothing until a featured event has been set through setFeaturedSkyEvent.
        if (featuredSkyEvent != null) {
            addSavedSkyEventFragment(featuredSkyEvent);
        }
    }

     void showHelp() {
        // The menu is closed first, so help does not open beneath it.
        hideMainMenu();
        CommonFragment.addFragment(new HelpMainFragment(), R.id.mainContentView);
    }

     void showObserveMenu() {
        // The Observe button's popup: one button a screen, each shown where the edition has it.
        View menuView = getLayoutInflater().inflate(R.layout.observe_menu, null);
        android.widget.Button eventsFinderBtn = menuView.findViewById(R.id.observeMenu_eventsFinderBtn);
        android.widget.Button plannerBtn = menuView.findViewById(R.id.observeMenu_plannerBtn);
        android.widget.Button observingListsBtn = menuView.findViewById(R.id.observeMenu_observingListsBtn);
        android.widget.Button observationsBtn = menuView.findViewById(R.id.observeMenu_observationsBtn);
        android.widget.Button sessionsBtn = menuView.findViewById(R.id.observeMenu_sessionsBtn);
        android.widget.Button sitesBtn = menuView.findViewById(R.id.observeMenu_sitesBtn);
        android.widget.Button scopeDisplayBtn = menuView.findViewById(R.id.observeMenu_scopeDisplayBtn);
        android.widget.Button scopeConfigBtn = menuView.findViewById(R.id.observeMenu_scopeConfigBtn);
        android.widget.Button cameraConfigBtn = menuView.findViewById(R.id.observeMenu_cameraConfigBtn);
        android.widget.Button imageGalleryBtn = menuView.findViewById(R.id.observeMenu_imageGalleryBtn);
        android.widget.Button equipmentBtn = menuView.findViewById(R.id.observeMenu_equipmentBtn);
        android.widget.Button specialEventsBtn = menuView.findViewById(R.id.observeMenu_specialEventsBtn);
        android.widget.Button observingConditionsBtn = menuView.findViewById(R.id.observeMenu_observingConditionsBtn);
        // Each button is shown only where the edition has its screen; the special-events button
        // shows in the three named editions.
        eventsFinderBtn.setVisibility(SkySafariApp.DOES_EVENT_FINDER ? View.VISIBLE : View.GONE);
        observingListsBtn.setVisibility(SkySafariApp.DOES_OBSERVING_LISTS ? View.VISIBLE : View.GONE);
        observationsBtn.setVisibility(SkySafariApp.DOES_OBSERVING_LISTS ? View.VISIBLE : View.GONE);
        sessionsBtn.setVisibility(SkySafariApp.DOES_OBSERVING_LISTS ? View.VISIBLE : View.GONE);
        scopeDisplayBtn.setVisibility(SkySafariApp.DOES_SCOPE ? View.VISIBLE : View.GONE);
        scopeConfigBtn.setVisibility(SkySafariApp.DOES_SCOPE ? View.VISIBLE : View.GONE);
        cameraConfigBtn.setVisibility(SkySafariApp.DOES_CAMERA_CONTROL ? View.VISIBLE : View.GONE);
        imageGalleryBtn.setVisibility(SkySafariApp.DOES_IMAGE_IMPORT ? View.VISIBLE : View.GONE);
        equipmentBtn.setVisibility(SkySafariApp.DOES_EQUIPMENT ? View.VISIBLE : View.GONE);
        specialEventsBtn.setVisibility(SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO ? View.VISIBLE : View.GONE);

        PopupWindow observeMenu = new SSPopupWindow(this);
        // The dismiss listener is this activity, whose onDismiss brings the chart buttons back.
        observeMenu.setOnDismissListener(this);
        // One listener serves all the buttons and tells them apart by identity; it also receives
        // the popup so it can close it.
        View.OnClickListener listener = new SkySafariActivityObserveMenuClickListener(this, eventsFinderBtn, plannerBtn, observingListsBtn,
                observationsBtn, sessionsBtn, sitesBtn, scopeDisplayBtn, scopeConfigBtn, cameraConfigBtn, imageGalleryBtn,
                equipmentBtn, specialEventsBtn, observingConditionsBtn, observeMenu);
        for (android.widget.Button b : new android.widget.Button[]{eventsFinderBtn, plannerBtn, observingListsBtn, observationsBtn, sessionsBtn, sitesBtn,
                scopeDisplayBtn, scopeConfigBtn, cameraConfigBtn, imageGalleryBtn, equipmentBtn, specialEventsBtn, observingConditionsBtn}) {
            b.setOnClickListener(listener);
        }
        observeMenu.setContentView(menuView);
        observeMenu.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        observeMenu.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        observeMenu.setFocusable(true);
        observeMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.v7_observe_bg, getTheme()));
        // The chart buttons fade out while the menu is open.
        adjustViewVisibilityForMenu(0.0f);
        // measure(0, 0) measures with no size limit, so the menu's height is known before it is
        // shown.
        menuView.measure(0, 0);
        // Above the button that opened it, or above the toolbar.
        View anchor = toolbar != null ? toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarObserving) : null;
        if (anchor == null || anchor.getVisibility() != View.VISIBLE) {
            anchor = mainToolbar;
        }
        // The negative offset puts the menu above its anchor. Example: a 400 px menu over a 56 px
        // button is placed 456 px up.
        observeMenu.showAsDropDown(anchor, 0, -(menuView.getMeasuredHeight() + anchor.getHeight()), android.view.Gravity.TOP);
    }

    public void showActivity(boolean animate) {
        // The busy indicator: a spinner dialog while something runs in the background.
        if (progressDialog == null) {
            // Without a dialog, which onCreate builds, the call does nothing.
            return;
        }
        if (animate) {
            // Not shown while the activity is finishing, because a dialog on a closing window
            // cannot be displayed.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void showSettings() {
        // The settings list goes over the chart once; a second tap leaves the one shown.
        hideMainMenu();
        // A second tap finds the settings already on the stack and adds none.
        if (CommonFragment.getFragmentInStackNamed(SettingsMainFragment.class.getName()) == null) {
            CommonFragment.addFragment(new SettingsMainFragment(), R.id.mainContentView);
        }
    }

     void showSearch() {
        // The search screen covers the chart. A second tap while it is on top adds no copy.
        if (CommonFragment.topFragment() instanceof SearchFragment) {
            return;
        }
        CommonFragment.addFragment(new SearchFragment(), R.id.mainContentView);
    }

    private void showEquipment() {
        // The user's equipment list: add from the catalogue, edit and delete.
        CommonFragment.addFragment(new ScopeEquipmentFragment(), R.id.mainContentView);
    }

    private void showSessions() {
        CommonFragment.addFragment(new ObservingSessionsFragment(), R.id.mainContentView);
    }

    private void showObservations() {
        ObservationsFragment observationsFragment = new ObservationsFragment();
        // Lists every observation, not one object's.
        observationsFragment.initializeWithShowAll(true);
        CommonFragment.addFragment(observationsFragment, R.id.mainContentView);
    }

    private void showObservingSites() {
        // From the observe menu the sites are managed: created, edited and deleted.
        ObservingSitesFragment sitesFragment = new ObservingSitesFragment();
        // Location group 0 and stand-alone mode let the list manage sites without returning a
        // choice.
        sitesFragment.locationGroup = 0;
        sitesFragment.standAlone = true;
        CommonFragment.addFragment(sitesFragment, R.id.mainContentView);
    }

    private void showScopeConfig() {
        // The saved telescope configurations; each one is set up with the step-by-step wizard.
        CommonFragment.addFragment(new EquipmentSettingsListFragment(), R.id.mainContentView);
    }

    public native void showCEQuickHelp();

    public void showEventsFinder() {
        hideMainMenu();
        // The menu is closed first, as with the other menu entries.
        CommonFragment.addFragment(new EventsFinderFragment(), R.id.mainContentView);
    }

    private void showScopeDisplay() {
        // The FOV indicators drawn on the chart.
        CommonFragment.addFragment(new ScopeDisplayFragment(), R.id.mainContentView);
    }

    private void showObservingConditions() {
        // The menu is closed whether or not the gate lets the screen open.
        hideMainMenu();
        // The hourly forecast is premium, as from Tonight's astro-weather row.
        if (TonightAtAGlanceFragment.passesPremiumGate())
            CommonFragment.addFragment(new AstroWeatherMultiDayFragment(), R.id.mainContentView);
    }

    public void showInGalaxyView() {
        // As the info screen's galaxy button: there is no galaxy view from an orbiting viewpoint.
        if (SkyChart.inOrbitMode()) {
            Utility.showAlert(this, getString(R.string.galaxyview_title),
                    getString(R.string.generic_noGalaxyViewInOrbitMode), null);
            return;
        }
        CommonFragment.addFragment(new GalaxyViewFragment(), R.id.mainContentView);
    }

    public void showObjectInfo() {
        // The info screen of the chart's selection; with nothing selected there is nothing to show.
        SkyObjectID selectedID = SkyChart.getSelectedObjectID();
        // A null ID, the no-selection marker, ends the call.
        if (SkyObjectID.isNullSkyObjectID(selectedID)) {
            return;
        }
        ObjectInfoFragment objectInfoFragment = new ObjectInfoFragment();
        // The info screen opens for that ID, added over the chart.
        objectInfoFragment.initializeWithSkyObjectID(selectedID);
        CommonFragment.addFragment(objectInfoFragment, R.id.mainContentView);
    }

    private void showCurrentList() {
        // Opens the highlighted list: an observing list in its editor, a built-in list as an
        // object list.
        String listName = getHighlightedList();
        // Without a highlighted list the call does nothing.
        if (listName == null) {
            return;
        }
        ObservingList observingList = ObservingListsMgr.getHighLightedList();
        // A user observing list is checked first; a built-in list is opened only when its name is
        // among the known titles, otherwise nothing opens.
        if (observingList != null) {
            ObservingListFragment observingListFragment = new ObservingListFragment();
            observingListFragment.initializeWithObservingList(observingList);
            CommonFragment.addFragment(observingListFragment, R.id.mainContentView);
            return;
        }
        String[] titles = ObjectListMgr.getTitlesOfLists();
        if (titles != null && java.util.Arrays.asList(titles).contains(listName)) {
            ObjectListFragment objectListFragment = new ObjectListFragment();
            // The list is built for the current settings and opened with its settings shown.
            objectListFragment.objectList = ObjectListMgr.getList(listName, settings);
            objectListFragment.showSettings = true;
            CommonFragment.addFragment(objectListFragment, R.id.mainContentView);
        }
    }

    public void showGraph() {
        // The altitude graph borrows the chart view while it is shown.
        hideFragments();
        CommonFragment.addFragment(new GraphFragment(), R.id.mainContentView);
    }

    public void startMeteorShowerTimer() {
        // The flag keeps a second start from posting the task twice; the first run comes after 100
        // ms.
        if (!meteorShowerTimerRunning) {
            meteorShowerTimerRunning = true;
            meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
        }
    }

    public void stopMeteorShowerTimer() {
        // Clearing the flag and removing the posted task together lets a later start post it
        // again.
        meteorShowerTimerRunning = false;
        meteorShowerTimer.removeCallbacks(meteorShowerTimerTask);
    }

    public void startUpdateTimer() {
        // Same guard as the meteor timer: one pending post at a time.
        if (!updateTimerRunning) {
            updateTimerRunning = true;
            updateTimer.postDelayed(updateTimerTask, UPDATE_MILLIS);
        }
    }

    public void stopUpdateTimer() {
        // The flag is cleared so startUpdateTimer can post again.
        updateTimerRunning = false;
        updateTimer.removeCallbacks(updateTimerTask);
    }

    public void stopTimers(boolean stopTimeFlow) {
        stopUpdateTimer();
        // stopTimeFlow is false from onPause, so the flow keeps its state across a pause; the zoom
        // buttons pass true.
        if (stopTimeFlow && timeFlow != null) {
            timeFlow.stopTimeFlowTimer();
        }
    }

    public void playAudioTour() {
        // The same button plays, pauses and resumes the selected object's audio tour.
        SkySafariAudio audio = SkySafariAudio.getInstance();
        // Playing pauses. A paused tour of the same object resumes; anything else stops the
        // current audio and starts afresh, or reports that no tour exists.
        if (audio.isAudioTourPlaying()) {
            audio.pauseAudioTour();
        } else if (audio.isAudioTourPaused() && audio.isCurrentAudioForObject(SkyChart.getSelectedObjectID())) {
            audio.resumePlayingAudioTour();
        } else {
            audio.stopAudio();
            if (audio.hasAudioTourForCurrentObject()) {
                // This activity is the completion listener, so onCompletion runs when the tour
                // ends.
                audio.playAudioTourWithCompletionListener(this);
            } else {
                Utility.showAlert(this, getString(R.string.audiotour_none), null);
            }
        }
    }

    public void pronounceObject() {
        SkySafariAudio audio = SkySafariAudio.getInstance();
        // The selected object's sound files are looked up first, so the check below is for the
        // current selection.
        audio.getSoundFilesForSelectedObject();
        // Without a pronunciation only the alert appears.
        if (audio.hasPronunciationForCurrentObject()) {
            audio.playPronunciationForCurrentObject();
        } else {
            Utility.showAlert(this, getString(R.string.pronunciation_none), null);
        }
    }

    void getSoundFilesForSelectedObject() {
        // The first of the selected object's names that has a tour (SkyAudio/*.mp4) or a
        // pronunciation (Pronunciations/*.mp3) gives the file; null where there is none.
        audioTourFilePath = null;
        pronounceFilePath = null;
        SkySafariAudio.getInstance().getSoundFilesForSelectedObject();
        SkyObject selected = SkyChart.getSelectedObject();
        if (selected == null) {
            return;
        }
        String[] names = new String[16];
        // At most 16 names are read. The loop stops early once both files are found; for example,
        // the first name may give the tour and the third the pronunciation.
        int numNames = SkyChart.getSkyObjectNameArray(selected.cSkyObjectPtr, names, 16);
        for (int i = 0; i < numNames && (audioTourFilePath == null || pronounceFilePath == null); i++) {
            // Null name slots are skipped.
            if (names[i] == null) {
                continue;
            }
            if (audioTourFilePath == null) {
                String f = ObjectInfoFragment.findFilenameForObjectInDirectory(names[i], 0L, "SkyAudio", "", ".mp4");
                if (f != null) {
                    audioTourFilePath = "SkyAudio" + java.io.File.separator + f;
                }
            }
            if (pronounceFilePath == null) {
                String f = ObjectInfoFragment.findFilenameForObjectInDirectory(names[i], 0L, "Pronunciations", "", ".mp3");
                if (f != null) {
                    pronounceFilePath = "Pronunciations" + java.io.File.separator + f;
                }
            }
        }
    }

    public void updateSelectedObject() {
        SkyObject selected = SkyChart.getSelectedObject();
        if (selectionNameInfoButton != null) {
            // No selection hides the name button and closes the selection menu.
            selectionNameInfoButton.setText(selected != null ? selected.getName(selected.getcSkyObjectPtr()) : "");
            selectionNameInfoButton.setVisibility(selected != null ? View.VISIBLE : View.GONE);
        }
        if (selection != null && selected == null) {
            selection.hideOnScreenSelectionMenu();
        }
        if (chartView != null) {
            // The chart redraws the selection mark.
            chartView.setNeedsDisplay();
        }
    }

    public void updateOrbitModePositionInfo() {
        // In orbit the status bar names the object orbited and the distance from it.
        if (statusInfoLabel == null || statusBar == null) {
            return;
        }
        SkyObject home = SkyChart.getHomeObject();
        String name = home != null ? home.getName(home.getcSkyObjectPtr()) : "";
        // The template gets the home object's name, empty without a home, and the offset distance.
        statusInfoLabel.setText(getString(R.string.orbit_position_template, name, SkyChart.getHomeOffsetDistance()));
        // Switches the status bar to the position label only if it is not already showing, so the
        // animator does not run needlessly.
        if (statusBar.getCurrentView() != statusInfoLabel) {
            statusBar.setDisplayedChild(statusBar.indexOfChild(statusInfoLabel));
        }
    }

    public void showStatusObjectInfo(boolean animate) {
        // A tap in the middle of the status bar opens the selected object's information.
        SkyObjectID selected = SkyChart.getSelectedObjectID();
        if (selected != null && !SkyObjectID.isNullSkyObjectID(selected)) {
            showObjectInfo();
        }
    }

    public void showObservationsForSelectedObject() {
        SkyObjectID soid = SkyChart.getSelectedObjectID();
        // Without a valid selection the call does nothing.
        if (soid == null || SkyObjectID.isNullSkyObjectID(soid)) {
            return;
        }
        ObservationsFragment observationsFragment = new ObservationsFragment();
        // The observations screen is limited to that object.
        observationsFragment.initializeWithSkyObjectID(soid);
        CommonFragment.addFragment(observationsFragment, R.id.mainContentView);
    }

    @Override
    public void elementsDownloadDone() {
        // New orbital elements: the chart computes and draws the solar system again.
        SkyChart.setNeedsComputation(true);
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void toggleNightVision() {
        // Night vision remembers the theme it replaces under "AppThemeRestore" and puts it back.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (isNightVision()) {
            // Leaving night vision restores the stored theme, or the default theme when none was
            // stored.
            installThemeFromAppearanceSettings(prefs.getInt("AppThemeRestore", AppActivity.defaultTheme()));
        } else {
            // The current theme is saved before night vision replaces it;
            // installThemeFromAppearanceSettings recreates the activity.
            prefs.edit().putInt("AppThemeRestore", AppActivity.getAppTheme()).apply();
            installThemeFromAppearanceSettings(THEME_NIGHT_VISION);
        }
    }

    public void toggleMeasureFrom() {
        // Measuring starts from the selected object towards the chart's centre; a second tap
        // cancels it.
        boolean on = !SkyChart.measureFromSelectedObject();
        if (on) {
            SkyObjectID selected = SkyChart.getSelectedObjectID();
            if (selected == null || SkyObjectID.isNullSkyObjectID(selected)) {
                return;
            }
            if (chartView != null) {
                // The target is the centre of the chart in pixels: a 1080 × 1920 view gives 540,
                // 960.
                SkyChart.setMeasurementTarget(chartView.getWidth() / 2.0, chartView.getHeight() / 2.0);
            }
        }
        // Turning off skips the target and only clears the mode.
        SkyChart.measureFromSelectedObject(on);
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void toggleOneSkyMode() {
        // On: turn off at once. Off: ask first.
        com.norvelin.skysafari.scparse.UserObservingStatusStatistics statistics = com.norvelin.skysafari.scparse.SCParseUser.currentUser().getUserObservingStatusStatistics();
        // While statistics are being queried, OneSky is treated as on and is turned off without
        // asking.
        if (statistics != null && statistics.queryingForObservingStatusStatistics()) {
            disableOneSkyMode();
        } else {
            Utility.showAlertOKCancel(this, getString(R.string.skysafari_onesky), getString(R.string.onesky_turn_on_msg),
                    getString(R.string.onesky_turn_on_btn), getString(R.string.generic_app_cancel), new SkySafariActivityOneSkyTurnOnClickListener(this));
        }
    }

    public void updateHUDAfterDraw() {
        // The labels and the field-of-view line refresh together after each frame.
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
    public void showFocuserControl() {
        // One focuser panel at a time; it clears the reference when it is destroyed.
        if (focuserControlFragment != null) {
            return;
        }
        focuserControlFragment = new FocuserControlFragment();
        CommonFragment.addFragment(focuserControlFragment, R.id.mainContentView);
    }

    public static boolean isPremium() {
        // Paid features unlock only through an active entitlement (lockOrUnlockFeaturesForRevenueCatEntitlements).
        return premium;
    }

    private void showObservingLists() {
        CommonFragment.addFragment(new ObservingListsFragment(), R.id.mainContentView);
    }

    public static boolean isNightVision() {
        // Read from the current activity's theme; false when there is no current activity.
        return AppActivity.currentActivity != null && AppActivity.currentActivity.getAppTheme() == THEME_NIGHT_VISION;
    }

    public static boolean isMonochrome() {
        // Night vision is the only monochrome theme.
        return isNightVision();
    }
    public void installThemeFromAppearanceSettings(int themeToInstall) {
        // A theme applies when an activity is created: store it and make the main screen again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(APP_THEME_KEY, themeToInstall).apply();
        AppActivity.setTintColor();
        if (settings != null) {
            // The settings are saved before recreate, so the new instance starts from the same
            // chart state.
            settings.saveToDefaults();
        }
        recreate();
    }

    private void selectNextObjectInHighlightedList() {
        // Selects the object after the selected one in the highlighted list, from the first
        // again after the last (or when the selection is not in the list).
        SkyObjectID[] ids = ObservingListsMgr.objectIDsOfListNamed(getHighlightedList(), settings);
        // An empty or unknown list does nothing.
        if (ids == null || ids.length == 0) {
            return;
        }
        SkyObjectID selected = SkyChart.getSelectedObjectID();
        int next = 0;
        if (selected != null) {
            for (int i = 0; i < ids.length; i++) {
                if (SkyObjectID.skyObjectIDsEqual(ids[i], selected)) {
                    // The selection moves to the next entry and wraps: with 4 objects and the
                    // selection at index 3 the next is 0. A selection missing from the list leaves
                    // next at 0, the first object.
                    next = (i + 1) % ids.length;
                    break;
                }
            }
        }
        SkyChart.setSelectedObject(ids[next]);
        updateSelectedObject();
    }

    public static boolean isListHighlighted(String listName) {
        return listName != null && listName.equals(getHighlightedList());
    }
    public static boolean isOneSkyListHighlighted() {
        return isListHighlighted(com.norvelin.skysafari.scparse.UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME);
    }

    public static String getHighlightedList() {
        // The name is kept in the preferences, so the highlight outlives the activity.
        if (currentInstance == null) {
            // Without an instance there are no preferences to read, so the answer is null.
            return null;
        }
        String listName = PreferenceManager.getDefaultSharedPreferences(currentInstance).getString(HIGHLIGHTED_LIST_NAME_KEY, "");
        // A stored empty string means no highlighted list.
        return listName.length() == 0 ? null : listName;
    }
    public void setHighlightedList(String listName) {
        // No callback is passed.
        setHighlightedListWithBlock(listName, null);
    }

    public void setHighlightedListWithBlock(String listName, Consumer<Boolean> onLoad) {
        // A null name clears the highlight. A name no list has is not kept, and onLoad hears
        // false, so the caller's switch goes back off.
        SkyObjectID[] ids = ObservingListsMgr.objectIDsOfListNamed(listName, settings);
        // The OneSky list counts as highlighted even without IDs, because its objects come from
        // the statistics, not from ObservingListsMgr.
        boolean highlighted = listName != null && (ids != null || listName.equals(com.norvelin.skysafari.scparse.UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (highlighted) {
            editor.putString(HIGHLIGHTED_LIST_NAME_KEY, listName);
        } else {
            editor.remove(HIGHLIGHTED_LIST_NAME_KEY);
        }
        // commit, unlike apply, writes before returning, so getHighlightedList in
        // adjustCurrentListBtnVisibility below already sees the new name.
        editor.commit();
        if (ids == null) {
            // A list with no IDs clears the chart's highlights instead of passing null.
            ids = new SkyObjectID[0];
        }
        SkyChart.setHilitedObjects(ids, ids.length);
        adjustCurrentListBtnVisibility();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
        if (onLoad != null) {
            // True when clearing (null) or when the name was kept; false only for an unknown name.
            onLoad.accept(listName == null || highlighted);
        }
    }

    void refreshHighlightedList() {
        // Reads the highlighted list's objects again after an edit.
        String listName = getHighlightedList();
        // With nothing highlighted there is nothing to reload.
        if (listName != null) {
            setHighlightedList(listName);
        }
    }

    private void handleListBtn() {
        // The current-list button opens a menu of what can be done with the highlighted list;
        // onMenuItemClick carries the choice out. OneSky's list has its own items.
        if (currentListBtn == null || getHighlightedList() == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(this, currentListBtn);
        // The OneSky list gets its own five items; any other list gets the standard five.
        if (isOneSkyListHighlighted()) {
            menu.getMenu().add(0, CENTER_MOST_POPULAR, 0, R.string.currentlist_menu_centermostpopular);
            menu.getMenu().add(0, CENTER_NEXT_OBJECT, 1, R.string.currentlist_menu_centernext);
            menu.getMenu().add(0, SHOW_HIDE_OBJECT_LABELS, 2, R.string.currentlist_menu_labels);
            menu.getMenu().add(0, MAKE_INTO_LIST, 3, R.string.currentlist_menu_makeintolist);
            menu.getMenu().add(0, TURN_OFF_ONESKY, 4, R.string.skysafari_onesky_turn_off);
        } else {
            menu.getMenu().add(0, SHOW_CURRENT_LIST, 0, R.string.currentlist_menu_show);
            menu.getMenu().add(0, UNHIGHLIGHT_LIST, 1, R.string.currentlist_menu_unhighlight);
            menu.getMenu().add(0, SELECT_NEXT_OBJECT, 2, R.string.currentlist_menu_selectnext);
            menu.getMenu().add(0, SURPRISE_ME, 3, R.string.currentlist_menu_surpriseme);
            menu.getMenu().add(0, SHOW_LIST_IN_GALAXY_VIEW, 4, R.string.currentlist_menu_galaxyview);
        }
        // Choices go to onMenuItemClick on this activity.
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    private void adjustCurrentListBtnVisibility() {
        // The current-list button is shown while a list is highlighted.
        if (currentListBtn != null) {
            // Shown only while a list is highlighted.
            currentListBtn.setVisibility(getHighlightedList() != null ? View.VISIBLE : View.GONE);
        }
    }

    public void locationChanged() {
        // The location is marked valid, the HUD shows the new name and the chart redraws.
        validLocation = true;
        updateHUD();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    boolean hideFragments() {
        // Each pop is done at once, so the loop sees the count drop, and it ends with an empty
        // stack. Returns whether anything was on the stack.
        boolean hadFragments = getFragmentManager().getBackStackEntryCount() > 0;
        while (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
        return hadFragments;
    }

    public void applyNightVisionBrightness(int level) {
        // Only night vision dims the screen; the other themes leave the system brightness.
        if (!isNightVision()) {
            return;
        }
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Same conversion as adjustScreenBrightnessForTheme, applied at once while the slider
        // moves.
        lp.screenBrightness = nightVisBrightnessFromProgress(level);
        getWindow().setAttributes(lp);
    }

    public void launchFilePicker() {
        // Any document may be a FITS file, whose type providers report in many ways; the confirm
        // screen checks the type of what was picked.
        filePickerLauncher.launch(new String[]{"image/*", "application/fits", "image/fits", "application/octet-stream"});
    }
    public void launchPhotoPicker() {
        // Limited to images; the picked photo is copied before import.
        photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }
    public void launchSAFRecoveryPicker(@Nullable Uri uriToReplace, @NonNull Consumer<Uri> onUriSelectedConsumer) {
        // The folder picker opens at uriToReplace; its answer goes to the consumer (null when
        // the user cancels).
        safRecoveryCallback = onUriSelectedConsumer;
        safRecoveryLauncher.launch(uriToReplace);
    }
    public void pushImportImageFragmentForDeepLink(@NonNull Uri imageUri) {
        // A file opened from another app is imported like a local file; the app's import screens
        // need the user's data, so the main screen's fragments are cleared first.
        hideFragments();
        // Only content URIs can have a persisted grant; a refused grant is logged and the import
        // goes on.
        if ("content".equals(imageUri.getScheme())) {
            try {
                getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                Log.d("SkySafariActivity", "No persistable permission for " + imageUri);
            }
        }
        pushImportImageFragment(imageUri, ImportSourceType.LOCAL_FILE);
    }

    private void registerImageImportLaunchers() {
        // These must be registered while the activity is being created, before it starts, as
        // AndroidX requires; onCreate calls this.
        filePickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.OpenDocument(),
                new SkySafariActivityFilePickedCallback(this));
        photoPickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(),
                new SkySafariActivityPhotoPickedCallback(this));
        safRecoveryLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree(),
                new SkySafariActivitySafRecoveryFolderPickedCallback(this));
    }
    private void handleFilePickerResult(Uri uri) {
        if (uri == null) {
            // A null URI returns without doing anything.
            return; // the user cancelled the picker
        }
        // The saved image keeps pointing at the picked document, so read access must outlive
        // this run; the confirm screen releases it when the import is abandoned.
        try {
            // A refused grant is only logged; the import still proceeds with the access granted
            // for now.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            Log.d("SkySafariActivity", "No persistable permission for " + uri);
        }
        pushImportImageFragment(uri, ImportSourceType.LOCAL_FILE);
    }
    private void copyPickerImageAndPushConfirmFragment(Uri uri) {
        // Photo picker grants are temporary, so the picked image is copied into the cache
        // (image_import/import_*, deleted by the confirm screen when it closes) before it is read.
        showActivity(true);
        // Copying runs on a background thread; every result comes back through runOnUiThread.
        java.util.concurrent.Executors.newSingleThreadExecutor().execute(() -> {
            java.io.File dir = new java.io.File(getCacheDir(), "image_import");
            // The copy is named by the current millisecond.
            java.io.File copy = new java.io.File(dir, "import_" + System.currentTimeMillis());
            try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
                // A provider that returns no stream is reported as unreadable.
                if (in == null) {
                    runOnUiThread(new SkySafariActivityPickerImageUnreadableRunnable(this));
                    return;
                }
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new java.io.IOException("Cannot create " + dir);
                }
                try (java.io.OutputStream out = new java.io.FileOutputStream(copy)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    // read returns -1 at the end, so the loop stops there; the 64 KiB buffer
                    // bounds memory for any size of image.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                runOnUiThread(new SkySafariActivityPickerImageCopiedRunnable(this, Uri.fromFile(copy)));
            } catch (java.io.FileNotFoundException | SecurityException e) {
                // The picked image cannot be read at all.
                Log.w("SkySafariActivity", "Cannot open picked image " + uri + ": " + e);
                runOnUiThread(new SkySafariActivityPickerImageUnreadableRunnable(this));
            } catch (java.io.IOException e) {
                // It can be read but not copied: the confirm screen reads it where it is.
                Log.w("SkySafariActivity", "Cannot copy picked image " + uri + ": " + e);
                // The partial copy is deleted and the confirm screen reads the original URI.
                copy.delete();
                runOnUiThread(new SkySafariActivityPickerImageNotCopiedRunnable(this, uri));
            }
        });
    }
    private void pushImportImageFragment(Uri uri, ImportSourceType sourceType) {
        ImportImageFragment fragment = new ImportImageFragment();
        fragment.initializeWithImageUriAndSourceType(uri, sourceType);
        // After the import the app returns to the gallery when it was open, else to the chart.
        android.app.Fragment top = CommonFragment.topFragment();
        // The import returns to the gallery only when the gallery is on top now; otherwise it
        // returns to the chart.
        fragment.initializeWithRootFragmentName(top instanceof PhotoGalleryFragment ? PhotoGalleryFragment.class.getName() : null);
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }
    private void pushImportFromAstroBinHelperFragment(String shareHash) {
        // The back stack is cleared first, so the helper opens directly over the chart.
        hideFragments();
        ImportFromAstroBinHelperFragment fragment = new ImportFromAstroBinHelperFragment();
        fragment.initializeWithPrefilledHash(shareHash);
        fragment.initializeWithRootFragmentName(null);
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    void onFilePicked(Uri uri) {
        // Both pickers funnel into the same handlers; a cancelled pick passes null.
        handleFilePickerResult(uri);
    }
    void onPhotoPicked(Uri uri) {
        // A cancelled photo pick does nothing.
        if (uri != null) {
            copyPickerImageAndPushConfirmFragment(uri);
        }
    }
    void onSafRecoveryFolderPicked(Uri uri) {
        // The recovery reads (and may rewrite) the chosen folder in later runs too.
        if (uri != null) {
            try {
                // Read and write are both asked for; a refused grant is logged.
                getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException e) {
                Log.d("SkySafariActivity", "No persistable permission for " + uri);
            }
        }
        Consumer<Uri> callback = safRecoveryCallback;
        // The consumer is cleared before it runs, so it is called once even if it starts another
        // recovery.
        safRecoveryCallback = null;
        if (callback != null) {
            callback.accept(uri);
        }
    }
    void onPickerImageCopied(Uri uri) {
        // Each result first closes the busy indicator opened when the copy began.
        showActivity(false);
        pushImportImageFragment(uri, ImportSourceType.PHOTO_LIBRARY);
    }
    void onPickerImageUnreadable() {
        showActivity(false);
        android.widget.Toast.makeText(this, R.string.error_loading_image, android.widget.Toast.LENGTH_SHORT).show();
    }
    void onPickerImageNotCopied(Uri uri) {
        showActivity(false);
        // The import still goes ahead, reading the original URI.
        pushImportImageFragment(uri, ImportSourceType.PHOTO_LIBRARY);
    }

    public void onARModePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera starts AR mode at once.
        if (skySafariActivityARMode != null && skySafariActivityARMode.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            arModeStart();
            updateARModeButton();
        }
    }

     public void showApolloMissions() {
        // The installed missions are spacecraft of the sky database: the search lists them.
        hideMainMenu();
        showSearch();
    }

     public static EventFinderSettingList getEventsNotificationsSettings() {
        // The event types the user wants notifications for, kept under the "Notifications" suffix.
        if (currentInstance.eventsNotificationsSettingsList == null) {
            currentInstance.eventsNotificationsSettingsList = new EventFinderSettingList(EVENTS_NOTIFICATIONS_KEY_SUFFIX);
        }
        return currentInstance.eventsNotificationsSettingsList;
    }

    public native void cleanUpTempFiles();

    public void readExtensionDatabases() {
        // The optional catalogues (on-demand stars and deep-sky packs) are read again, except the
        // ones the user made inactive in the store.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A pack loads only when it is downloaded and not marked inactive; the inactive flag
        // defaults to false.
        boolean loadStars = OnDemandDataManager.isDownloaded("GAIAStars")
                && !prefs.getBoolean(OnDemandDataManager.getInactivePreferenceKey("GAIAStars"), false);
        boolean loadDeepSky = OnDemandDataManager.isDownloaded("PGCGalaxies")
                && !prefs.getBoolean(OnDemandDataManager.getInactivePreferenceKey("PGCGalaxies"), false);
        SkyChart.readOptionalCatalogs(loadStars, loadDeepSky);
        // The chart recomputes with the catalogues that were just read.
        SkyChart.setNeedsComputation(true);
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void showTonightAtAGlance() {
        hideMainMenu();
        CommonFragment.addFragment(new TonightAtAGlanceFragment(), R.id.mainContentView);
    }

    public void updateHUD() {
        if (dateLabel != null) {
            // The date label uses the same text as the date button.
            updateTimeDateButtonText(dateLabel);
        }
        if (locationLabel != null && settings != null) {
            // Without settings the location label keeps its old text.
            locationLabel.setText(settings.getLocationName());
        }
    }

    public void setOnRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionResultCallback) {
        // One callback at a time; a later call replaces it.
        onRequestPermissionsResultCallback = onRequestPermissionResultCallback;
    }

    void doPostLicenseTasks() {
        // After the licence (and device) check: subscriptions are checked, then the start-up
        // data packs are downloaded if any is missing; the tasks after the download follow
        // (SkySafariData calls doPostDownloadTasks when its download ends or is declined).
        checkForExpiration();
        SkySafariData data = SkySafariData.getInstance();
        // The download path hands over to doPostDownloadTasks when it ends; when the data is
        // present or not initialised, the tasks run at once.
        if (data.isInitialized() && !data.assetsDownloaded()) {
            data.assetDownloadStartIfNecessary();
        } else {
            doPostDownloadTasks();
        }
    }
    void doPostDownloadTasks() {
        // With the data in place: extension catalogues, on-demand packs, orbital elements,
        // spacecraft trajectories and the announcement, then the reminders.
        readExtensionDatabases();
        if (SkySafariApp.DOES_ON_DEMAND_DATA) {
            OnDemandDataManager.initialize();
        }
        // Orbital elements are checked here, and the download starts only when the file is out of
        // date.
        doOrbitalElementCheck();
        if (SkySafariApp.DOES_PARSE) {
            SpacecraftDataDownloader.checkForUpdates();
        }
        if (SkySafariApp.DOES_SUBSCRIPTIONS) {
            loginToRevenueCatWithCurrentParseUserAndRestoreSubscriptions(false);
        }
        checkForAnnouncement();
        // The two alerts run in this order, and each refuses while currentDialog is set, so at
        // most one appears.
        doRatingAlert();
        doObservingDataBackupAlert();
        if (SkySafariApp.SKY_BOX) doPostDownloadSkyBoxTasks(); // the StarSense start-up prompts
    }
    void doPostDownloadSkyBoxTasks() {
        // After the StarSense quick start or unlock: the chart shows the unlocked model's fields,
        // and the start-up prompts go on.
        if (settings != null) {
            // The fields of view are applied before the quick start, so the chart shows them.
            settings.applyFOVs();
        }
        if (SkySafariApp.SKY_BOX && starSenseController != null) {
            starSenseController.showStarSenseExplorerQuickStart();
        }
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }
    private void addSavedSkyEventFragment(@NonNull StaticSavedSkyEvent skyEvent) {
        SavedSkyEventFragment fragment = new SavedSkyEventFragment();
        // The event screen always shows its countdown timer.
        fragment.geocentricSkyEvent = skyEvent;
        fragment.showCountDownTimer = true;
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    public FOVIndicator displayedRectangularFOVIndicator() {
        // The first rectangular indicator among those drawn on the chart (the slots that
        // Settings.applyFOVs fills), or null when none is drawn; only such a one can be rotated.
        if (!com.norvelin.skysafari.scparse.SCParse.doesParse() || SkySafariApp.SKY_BOX || SkySafariApp.SKY_PORTAL || SkySafariApp.CELESTRON_ORIGIN
                || SkySafariActivityStarSense.isStarSenseModeActive()) {
            return null;
        }
        com.norvelin.skysafari.scparse.UserData user = com.norvelin.skysafari.scparse.UserData.currentUserData();
        ArrayList<FOVIndicator> fovIndicators = user != null ? user.getFOVIndicators() : null;
        if (fovIndicators == null) {
            return null;
        }
        int slot = 0;
        for (FOVIndicator fovIndicator : fovIndicators) {
            // Walks the indicators as they fill the chart's slots and stops when the slots run
            // out. Only an indicator that is on, has data and a valid combination counts; one with
            // a guide chip takes two slots.
            if (slot >= Settings.TEL_MAX_FOVS) {
                break;
            }
            if (!fovIndicator.isDataAvailable() || !fovIndicator.hasValidEquipmentCombination() || !fovIndicator.getFOVOn()) {
                continue;
            }
            // The first rectangular one is returned. Example: a circular indicator with a guide
            // chip takes slots 0 and 1, and a rectangle after it is then found at slot 2.
            if (fovIndicator.isRectangular()) {
                return fovIndicator;
            }
            slot += fovIndicator.getGuideChip() != null ? 2 : 1;
        }
        return null;
    }

    public void clearTelescopeCameraImage() {
        if (chartView == null) {
            return;
        }
        // Cleared through the chart's queue, like drawImageInSkyChart.
        chartView.queueEvent(new SkySafariActivityClearCameraImageRunnable(this));
        chartView.setNeedsDisplay();
    }

    public void removeImageInChart(boolean animate) {
        // Only a visible image is removed.
        if (imageView == null || imageView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            // The fade plays and the view is hidden at once; the drawable is released.
            imageView.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
    }

    public void removeMovieInChart(boolean animate) {
        if (videoView == null || videoView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Playback stops before the view is hidden.
        videoView.stopPlayback();
        if (animate) {
            videoView.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        videoView.setVisibility(View.GONE);
    }

    public void updateUIAfterPurchase() {
        // A purchase or a change of entitlement: the toolbar's premium badges, the store's rows
        // and the account summary other installs read are brought up to date.
        if (toolbar != null) {
            toolbar.layoutToolbarIcons();
        }
        if (StoreFragment.currentInstance != null) {
            // The store screen is refreshed only while it is open.
            StoreFragment.currentInstance.onStateChanged(null, null);
        }
        // The summary is written after the premium flag has changed.
        writeSCParseUserSummaryToSharedPrefs();
        if (chartView != null) {
            chartView.setNeedsDisplay();
        }
    }

    public void writeSCParseUserSummaryToSharedPrefs() {
        // The account summary other installs read through SharedParseUserInfoProvider: e-mail,
        // verified, premium and the number of objects of each kind of cloud data.
        if (!com.norvelin.skysafari.scparse.SCParse.doesParse()) {
            // Editions without the server write nothing.
            return;
        }
        com.norvelin.skysafari.scparse.SCParseUser user = com.norvelin.skysafari.scparse.SCParseUser.currentUser();
        if (user == null) {
            return;
        }
        SharedParseUserInfo info = new SharedParseUserInfo();
        // The e-mail is written only for signed-up users.
        info.setParseUserEmail(user.isSignedUp() ? user.getEmail() : null);
        info.setParseUserIsVerified(user.isVerified());
        info.setParseUserHasPremium(isPremium());
        com.norvelin.skysafari.scparse.UserData data = com.norvelin.skysafari.scparse.UserData.currentUserData();
        // Counts are written only once the user data has loaded; before that the summary has no
        // counts.
        if (data != null && data.isLoaded()) {
            for (Class<? extends com.norvelin.skysafari.scparse.SCParseObject> kind : java.util.Arrays.asList(
                    ObservingList.class, SkyObjectObservation.class, ObservingSession.class,
                    com.norvelin.skysafari.scparse.ObservingSite.class, com.norvelin.skysafari.scparse.Equipment.class,
                    FOVIndicator.class, EquipmentSettings.class, com.norvelin.skysafari.scparse.SavedSettings.class,
                    com.norvelin.skysafari.scparse.SkyObjectImage.class, com.norvelin.skysafari.scparse.ImagingSchedule.class)) {
                com.norvelin.skysafari.scparse.SCParseObjectArrayMgr mgr = data.getObjectMgr(kind);
                // Each loaded kind adds its class name and the number of objects.
                if (mgr != null && mgr.getLoadedObjects() != null) {
                    info.addParseUserDataItem(mgr.getParseClassName(), mgr.getLoadedObjects().size());
                }
            }
        }
        info.saveToSharedPreferences(this);
    }

    public void lockOrUnlockFeaturesForRevenueCatEntitlements(EntitlementInfos entitlements, boolean showAlert) {
        // Premium is open only while the premium entitlement is active.
        com.revenuecat.purchases.EntitlementInfo entitlement = entitlements != null
                ? entitlements.get(SubscriptionsFragment.kENTITLEMENT_SkySafariPremium) : null;
        // Premium needs the entitlement to be present and active; a null set locks it.
        premium = entitlement != null && entitlement.isActive();
        if (premium) {
            // The period type is used only for logging; premium is decided above.
            switch (SkySafariActivity$50.$SwitchMap$com$revenuecat$purchases$PeriodType[entitlement.getPeriodType().ordinal()]) {
                case 2:
                    Log.d(TAG, "premium: introductory period");
                    break;
                case 3:
                    Log.d(TAG, "premium: trial period");
                    break;
                default:
                    Log.d(TAG, "premium: normal period");
                    break;
            }
        }
        // The UI refreshes before any alert.
        updateUIAfterPurchase();
        // The alert reports the outcome: unlocked, or nothing found.
        if (showAlert) {
            if (premium) {
                Utility.showAlert(this, getString(R.string.subscription_premiumunlockedtitle), getString(R.string.subscription_premiumunlockedmessage), null);
            } else {
                Utility.showAlert(this, getString(R.string.subscription_restore_title), getString(R.string.subscription_none_found), null);
            }
        }
    }

    public void loginToRevenueCatWithCurrentParseUserAndCompletionBlock(LogInCallback callback) {
        // The subscriber is the Parse user; without one (or without subscriptions) the login fails.
        com.norvelin.skysafari.scparse.SCParseUser user = com.norvelin.skysafari.scparse.SCParse.doesParse()
                ? com.norvelin.skysafari.scparse.SCParseUser.currentUser() : null;
        // A missing, anonymous or unsaved user fails at once with InvalidAppUserIdError, so the
        // callback always runs.
        if (!SkySafariApp.DOES_SUBSCRIPTIONS || !com.revenuecat.purchases.Purchases.isConfigured() || user == null || user.isAnonymous() || user.getObjectId() == null) {
            if (callback != null) {
                callback.onError(new com.revenuecat.purchases.PurchasesError(com.revenuecat.purchases.PurchasesErrorCode.InvalidAppUserIdError, "no signed-in user"));
            }
            return;
        }
        loginToRevenueCatWithUserIDAndCompletionBlock(user.getObjectId(), callback);
    }

    public void loginToRevenueCatWithCurrentParseUserAndRestoreSubscriptions(boolean showAlert) {
        // The callback object receives the login result along with the alert flag.
        loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new SkySafariActivity$43(this, showAlert));
    }

    public void loginToRevenueCatWithUserIDAndCompletionBlock(String userID, LogInCallback callback) {
        // The purchases library logs in with the given ID.
        com.revenuecat.purchases.Purchases.getSharedInstance().logIn(userID, new SkySafariActivity$44(this, callback));
    }

    public void restoreSubscriptionsForCurrentParseUser(boolean showAlert) {
        // The store's purchases of this user are restored and their entitlements applied ($47).
        com.norvelin.skysafari.scparse.SCParseUser user = com.norvelin.skysafari.scparse.SCParse.doesParse()
                ? com.norvelin.skysafari.scparse.SCParseUser.currentUser() : null;
        // Without a usable user the features are locked, and the alert says none was found.
        if (!SkySafariApp.DOES_SUBSCRIPTIONS || !com.revenuecat.purchases.Purchases.isConfigured() || user == null || user.isAnonymous() || user.getObjectId() == null) {
            lockOrUnlockFeaturesForRevenueCatEntitlements(null, showAlert);
            return;
        }
        // The login and the restore are both started here; the restore's result applies the
        // entitlements.
        loginToRevenueCatWithUserIDAndCompletionBlock(user.getObjectId(), null);
        com.revenuecat.purchases.Purchases.getSharedInstance().restorePurchases(new SkySafariActivity$47(this, showAlert));
    }

    private void handleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        // The flag is read from every intent and defaults to false.
        viewSettingsMode = intent.getBooleanExtra(VIEW_SETTINGS_MODE, false);
        if (intent.getExtras() != null && intent.getExtras().containsKey(NOTIFICATION_TITLE_KEY)) {
            // A notification's extras are kept for onResume, which shows the object.
            onResumeBundle = intent.getExtras();
        }
        Uri data = intent.getData();
        // Only local file URIs ending in ".skyset" opened with VIEW load settings.
        if (data != null && Intent.ACTION_VIEW.equals(intent.getAction()) && "file".equals(data.getScheme())
                && data.getPath() != null && data.getPath().endsWith(".skyset")) {
            // A settings file opened from outside is loaded into the chart.
            settingsFileFromIntent = data.getPath();
            loadSettingsWithFade(settingsFileFromIntent, null);
        }
        String deepLinkImportUri = intent.getStringExtra("deep_link_import_uri");
        if (deepLinkImportUri != null) {
            // A file opened from another app (LocalFileConfirmActivity) is imported once the main screen is up.
            intent.removeExtra("deep_link_import_uri");
            pendingDeepLinkImportUri = deepLinkImportUri;
            new Handler(android.os.Looper.getMainLooper()).post(new SkySafariActivityPendingImportedImageRunnable(this));
        }
        // The server may take a link; if it does, the data is removed from the intent.
        if (data != null && com.norvelin.skysafari.scparse.SCParse.doesParse() && com.norvelin.skysafari.scparse.SCParse.inst().handleURL(data)) {
            intent.setData(null);
        }
        if (intent.getBooleanExtra(LIVESKY_SETTINGS_MODE, false)) {
            // The extra is removed and the account screen is posted to open once the main screen
            // is up.
            intent.removeExtra(LIVESKY_SETTINGS_MODE);
            new Handler(android.os.Looper.getMainLooper()).post(this::showLiveSky);
        }
    }

    @Override
    public void observingListPicked(ObservingList list) {
        // Adds the selected object to the picked list, unless the list holds it already.
        SkyObjectID soid = SkyChart.getSelectedObjectID();
        // Without a list or a valid selection the call does nothing.
        if (list == null || soid == null || SkyObjectID.isNullSkyObjectID(soid)) {
            return;
        }
        SkyObjectHashMap skyObjectDict = SkyObjectHashMap.createWithSkyObjectID(soid);
        // A list that already holds the object gets no duplicate.
        if (list.contains(skyObjectDict)) {
            return;
        }
        showActivity(true);
        list.addSkyObject(skyObjectDict, true, e -> {
            // The busy indicator closes first in either outcome.
            showActivity(false);
            if (e == null) {
                // Success refreshes the highlighted list only if it is this list.
                if (isListHighlighted(list.getListName())) {
                    refreshHighlightedList();
                }
                return;
            }
            // The failure message names the object, catalogue name first, and adds the error's
            // text.
            String message = String.format(getString(R.string.scparse_observingList_cantaddobject_format),
                    SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), soid, SkyObject.kObjectNameStyleCatalogThenCommon)) + "\n\n" + e.getLocalizedMessage();
            Utility.showAlert(this, getString(R.string.skysafari_addToListTitleFail), message, null);
        });
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are forwarded to the sensor fusion.
        if (sensorFusion != null) {
            sensorFusion.onAccuracyChanged(sensor, accuracy);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A document created by the user is written with the user's data, and the export's message
        // is shown.
        if (requestCode == RQS_CREATE_DOCUMENT && resultCode == RESULT_OK && data != null) {
            Utility.showAlert(this, com.norvelin.skysafari.scparse.UserData.currentUserData().export(data.getData()), null);
        } else if (requestCode == SCHEDULE_EXACT_ALARM_REQUEST) {
            // The alarm request is over, so a new one may be shown later.
            NotificationMgr.alarmsRequestShowing = false;
            // Scheduling runs as soon as the permission is granted; otherwise notifications are
            // switched off.
            if (NotificationMgr.canScheduleAlarms()) {
                NotificationMgr.setUpLocalNotifications();
            } else {
                NotificationMgr.handleAlarmPermissionDenied();
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The insets are stored for the fragments, and the bars and buttons are repositioned.
        windowInsets = insets;
        positionStatusElements();
        positionChartButtons();
        // Returned unchanged, so the insets still reach the child views.
        return insets;
    }

    @Override
    public void onClick(View view) {
        // The chart's own buttons.
        if (view == homeBtn) {
            // Home always takes the animated route.
            exitOrbitGoHome(true);
        } else if (view == arModeButton) {
            arModeToggled();
        } else if (view == onScreenInfoBtn) {
            showObjectInfo();
        } else if (view == selectionNameInfoButton) {
            // The name button centres the selection and opens its menu.
            centerSelectedObject();
            if (selection != null) {
                selection.showOnScreenSelectionMenu();
            }
        } else if (view == toggleSpecialEventButton) {
            showSpecialEvents();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // An audio tour ended: the selection menus show the play button again when next opened.
        if (selection != null) {
            // The menu closes so it rebuilds with the play button when opened again.
            selection.hideOnScreenSelectionMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar holds as many buttons as the new orientation allows; the rest overflow
        // into the main menu.
        isRunningOnTablet(this);
        if (toolbar != null) {
            toolbar.layoutToolbar();
            toolbar.layoutToolbarIcons();
        }
        if (mainMenuFragment != null) {
            mainMenuFragment.refreshMenu();
        }
        if (mainContentView != null) {
            // The layout is redone after the new configuration has been laid out.
            mainContentView.post(new SkySafariActivityConfigChangeLayoutRunnable(this, mainContentView));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentInstance is set first, so the static helpers called during creation find the
        // activity.
        currentInstance = this;
        context = this;
        justCreated = true;
        // No insets are known until the window dispatches them; fragments read the last known ones.
        windowInsets = new WindowInsetsCompat.Builder().build();
        isRunningOnTablet(this);
        // The sky chart is created before the settings and the chart view that read it.
        SkySafariApp.getInstance().createSkyChart();

        // The settings must exist before installChartView, which gives them to the view.
        settings = new Settings(this, true);
        ObjectListMgr.loadHistory();
        setContentView(R.layout.main);
        mainContentView = findViewById(R.id.mainContentView);
        chartViewHolder = findViewById(R.id.chartViewHolder);
        mainToolbar = findViewById(R.id.main_toolbar);
        statusBar = findViewById(R.id.statusBar);
        if (statusBar != null) {
            // A tap in the middle of the status bar opens the selected object's information.
            statusBar.setOnTouchListener(new SkySafariActivityStatusBarTouchListener(this));
        }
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
        currentListBtn = findViewById(R.id.currentListBtn);
        // The button is found here and used at once; the layout must contain it.
        currentListBtn.setOnClickListener(v -> handleListBtn());
        arModeButton = findViewById(R.id.arModeButton);
        arCameraPreview = findViewById(R.id.arCameraPreview);
        arCameraProcessed = findViewById(R.id.arCameraProcessed);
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
        // One listener serves all four buttons and tells them apart by the view touched.
        ZoomListener zoomListener = new ZoomListener(TIME_FLOW_MILLIS * 2);
        for (View v : new View[]{zoomInBtn, zoomOutBtn, flyInBtn, flyOutBtn}) {
            if (v != null) {
                v.setOnTouchListener(zoomListener);
            }
        }
        for (View v : new View[]{homeBtn, arModeButton, onScreenInfoBtn, selectionNameInfoButton, toggleSpecialEventButton}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        // The fade animations used by loadSettingsWithFade.
        fadeInAnim = android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnim = android.view.animation.AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        progressDialog = new MaterialProgressDialog(this);

        // The chart view goes into the holder found above and is linked to the time flow.
        installChartView(new ChartView(this));
        if (timeFlow != null) {
            timeFlow.setOnJulianDateChangedListener(this);
            timeFlow.setOnTimeFlowChangedListener(this);
        }
        // Size changes of the holder reposition the buttons through onLayoutChange.
        chartViewHolder.addOnLayoutChangeListener(this);
        // In night vision another maker's keyboard gets a red overlay as it opens.
        keyboardLayoutListener = new KeyboardLayoutListener();
        mainContentView.addOnLayoutChangeListener(keyboardLayoutListener);
        // Window insets are delivered to onApplyWindowInsets on this activity.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);

        // The toolbar and the helper objects are built after the views they look up.
        toolbar = new SkySafariActivityToolbar(this);
        toolbar.initialize();
        selection = new SkySafariActivitySelection();
        selection.onCreate(this);
        events = new SkySafariActivityEvents(this);
        sensorFusion = new SensorFusion(this);
        updateARModeButtonVisibility();
        if (SkySafariApp.DOES_SCOPE) {
            scopeControl = new SkySafariAppScopeControl();
            // Scope control exists only in editions with a scope.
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

        // Both timers post on the main looper, so their tasks run on the UI thread.
        updateTimer = new Handler(android.os.Looper.getMainLooper());
        updateTimerTask = new SkySafariActivityUpdateTimerTask(this);
        meteorShowerTimer = new Handler(android.os.Looper.getMainLooper());
        meteorShowerTimerTask = new SkySafariActivityMeteorShowerTimerTask(this);
        // Back presses go to the callback, registered for this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new SkySafariActivityBackPressedCallback(this, true));
        // Registered during onCreate, as registerForActivityResult requires.
        registerImageImportLaunchers();

        // Each start counts towards the rating and notification prompts.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The launch count rises on every create, including a recreate for a new theme.
        prefs.edit().putInt(LAUNCH_COUNT_KEY, prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1).apply();

        // Drawing is allowed from the start, with the location treated as valid.
        validLocation = true;
        readyToDraw = true;
        setupAllowRotation();
        adjustNavButtonsForTheme();
        SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkySafariActivitySkyDatabaseCompleteListener(this));
        if (SkySafariApp.DOES_IAP) {
            // In-app billing is set up in editions that have it.
            com.norvelin.skysafari.gpbl.GPBLManager.setOnGPBLManagerListener(new SkySafariActivity$24(this));
            com.norvelin.skysafari.gpbl.GPBLManager.initGPBLService(this);
        }
        licenseChecker = new LicenseChecker_LVL(this, new SkySafariActivity$22(this));
        // The licence check starts here; its callback object continues the start-up.
        licenseChecker.checkAccess();
        // The launching intent is handled last, once everything it may open exists.
        handleIntent(getIntent());
        adjustCurrentListBtnVisibility();
    }

    @Override
    protected void onDestroy() {
        // Timers and sensors stop before the activity goes.
        stopTimers(true);
        stopMeteorShowerTimer();
        unregisterSensorListeners();
        // Cleared only if still this activity, since a newer instance may have set it already.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // A popup menu closed: the chart's buttons come back.
        adjustViewVisibilityForMenu(1.0f);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the tracked dialog clears currentDialog; the buttons return for every dialog.
        if (dialog == currentDialog) {
            currentDialog = null;
        }
        adjustViewVisibilityForMenu(1.0f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys: Menu toggles the main menu, Search opens the search, +/- zoom the chart.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMainMenu();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            hideMainMenu();
            showSearch();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_PLUS || keyCode == KeyEvent.KEYCODE_EQUALS || keyCode == KeyEvent.KEYCODE_MINUS
                || keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) && chartView != null) {
            // Plus, equals and zoom-in zoom in; minus and zoom-out zoom out. The factors match the
            // zoom buttons, are clamped the same way and are applied under the chart lock.
            boolean in = keyCode != KeyEvent.KEYCODE_MINUS && keyCode != KeyEvent.KEYCODE_ZOOM_OUT;
            ChartView.skyDataLock.lock();
            try {
                SkyChart.setFieldAngle(Utility.CLIP(SkyChart.getFieldAngle() * (in ? 0.9345794f : 1.07f),
                        AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()), AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));
            } finally {
                ChartView.skyDataLock.unlock();
            }
            fovChanged();
            return true;
        }
        // Other keys go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The chart is told to reload its textures.
        SkyChart.setReloadTextures(true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The current-list button's popup menu.
        switch (item.getItemId()) {
            case SHOW_CURRENT_LIST:
                showCurrentList();
                return true;
            case UNHIGHLIGHT_LIST:
                setHighlightedList(null);
                return true;
            case SELECT_NEXT_OBJECT:
                selectNextObjectInHighlightedList();
                return true;
            case SURPRISE_ME:
                surpriseMe();
                return true;
            case SHOW_LIST_IN_GALAXY_VIEW:
                showInGalaxyView();
                return true;
            case CENTER_MOST_POPULAR:
                selectMostPopularOneSkyObject();
                return true;
            case CENTER_NEXT_OBJECT:
                // Next selects the following object, then centres it.
                selectNextObjectInHighlightedList();
                centerSelectedObject();
                return true;
            case SHOW_HIDE_OBJECT_LABELS:
                toggleOneSkyObjectLabels();
                return true;
            case MAKE_INTO_LIST:
                makeOneSkyIntoObservingList();
                return true;
            case TURN_OFF_ONESKY:
                toggleOneSkyMode();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        isInForeground = false;
        // The time flow keeps its state; only the update timer stops.
        stopTimers(false);
        unregisterSensorListeners();
        skyChartRenderPause();
        if (settings != null) {
            // Settings and history are saved on every pause, so a process killed in the background
            // loses nothing.
            settings.saveToDefaults();
        }
        ObjectListMgr.saveHistory();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the single callback when one is set.
        if (onRequestPermissionsResultCallback != null) {
            onRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resumed instance becomes current again.
        currentInstance = this;
        isInForeground = true;
        skyChartRenderResume();
        registerSensorListeners();
        startUpdateTimer();
        // Pending notification extras are shown once and cleared.
        if (onResumeBundle != null) {
            showNotification(onResumeBundle);
            onResumeBundle = null;
        }
        // A previous user is checked for migration on each resume in editions with the server.
        if (com.norvelin.skysafari.scparse.SCParse.doesParse()) SkySafariAppSharedParseUser.checkForPreviousParseUserToMigrate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creation is over once the activity starts.
        justCreated = false;
        if (SkySafariApp.CELESTRON_ORIGIN && originController != null) originController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The chart takes focus after the window gains it, posted with no delay.
        if (hasFocus && chartView != null) {
            Utility.runAfterDelay(new SkySafariActivityFocusChartRunnable(this), 0);
        }
    }

    /**
     * Gives helper classes of the package access to private members; the value is returned for
     * chaining.
     */
    static boolean setLoadingSettingsWithFade(SkySafariActivity activity, boolean value) {
        activity.loadingSettingsWithFade = value;
        return value;
    }

    static KeyboardLayoutListener getKeyboardLayoutListener(SkySafariActivity activity) {
        return activity.keyboardLayoutListener;
    }

    static void showPlanner(SkySafariActivity activity) {
        // Package access to the private show methods, used by the menu listeners.
        activity.showPlanner();
    }

    static void showObservingLists(SkySafariActivity activity) {
        activity.showObservingLists();
    }

    static void showObservations(SkySafariActivity activity) {
        activity.showObservations();
    }

    static void showSessions(SkySafariActivity activity) {
        activity.showSessions();
    }

    static void showObservingSites(SkySafariActivity activity) {
        activity.showObservingSites();
    }

    static void showScopeDisplay(SkySafariActivity activity) {
        activity.showScopeDisplay();
    }

    static void showScopeConfig(SkySafariActivity activity) {
        activity.showScopeConfig();
    }

    static void showEquipment(SkySafariActivity activity) {
        activity.showEquipment();
    }

    static void showObservingConditions(SkySafariActivity activity) {
        activity.showObservingConditions();
    }

    static StaticSavedSkyEvent getFeaturedSkyEvent(SkySafariActivity activity) {
        return activity.featuredSkyEvent;
    }

    static StaticSavedSkyEvent setFeaturedSkyEvent(SkySafariActivity activity, StaticSavedSkyEvent skyEvent) {
        // Stores the event and returns it.
        activity.featuredSkyEvent = skyEvent;
        return skyEvent;
    }

    static void addSavedSkyEventFragment(SkySafariActivity activity, StaticSavedSkyEvent skyEvent) {
        // Package access to the private fragment helper.
        activity.addSavedSkyEventFragment(skyEvent);
    }
}
