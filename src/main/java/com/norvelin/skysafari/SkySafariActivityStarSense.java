/*
 * Switches the app in and out of a camera-driven scope mode and keeps the toolbar button in step
 * with it. installSkyBoxCamera and uninstallSkyBoxCamera act as a pair: one opens the camera,
 * keeps the screen on, selects the button and stops its pulse, and the other reverses those steps.
 * toggleSkyBoxTracking is the user entry point. It either disconnects an open telescope or asks,
 * in a dialog, whether to reconnect or realign first. Static flags and a timestamp are shared by
 * all instances, so startup prompts and list highlighting outlast any single activity.
 */
package com.norvelin.skysafari;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * onCreate must run before the instance methods, because most of them use the stored activity
 * without a null check.
 */
public class SkySafariActivityStarSense implements SkySafariActivityExtension
{
    private static final String TAG = "SkySafariActivityStarSense";
    private SkySafariActivity skySafariActivity;
    /**
     * Static, so each prompt guarded by one of these flags shows at most once while the process
     * lives.
     */
    private static boolean brightMoonAlertShown = false;
    private static double lastSkyBoxHighlightedListSeconds = 0.0;
    private SSButton starSenseBtn;
    ObjectAnimator starSenseBtnAnim;

    /**
     * Keeps looking the button up until the toolbar supplies one, then styles and caches it. It
     * returns null while the activity or toolbar is not ready, so every caller checks the result.
     */
    private SSButton getStarSenseButton() {
        if (starSenseBtn == null &&
            skySafariActivity != null &&
            skySafariActivity.toolbar != null) {
            starSenseBtn = skySafariActivity.toolbar.buttonForTag(
                    SkySafariActivityToolbar.kToolbarStarSense);
            if (starSenseBtn != null) {
                starSenseBtn.setIconTintResource(
                        Utility.colorResFromAttr(R.attr.colorCustomIconBrand));
                int iconSize = skySafariActivity.getResources().getDimensionPixelSize(
                        R.dimen.sse_btn_size);
                // A zero size from resources leaves the button's own icon size in place.
                if (iconSize > 0) {
                    starSenseBtn.setIconSize(iconSize);
                }
            }
        }
        return starSenseBtn;
    }

    private static boolean quickStartShown = false;
    private static boolean unlockShown = false;

    @Override
    public void onCreate(SkySafariActivity activity) {
        skySafariActivity = activity;
        // When the mode is already active at creation, the camera is closed first if it is open,
        // then initialized, so it is opened again for the new activity.
        if (SkySafariActivityStarSense.isStarSenseModeActive()) {
            // Close and reopen the camera if we're in StarSense mode.
            if (SkyBox.getInstance().isCameraInitialized())
                SkyBox.getInstance().closeCamera();
            SkyBox.getInstance().initializeCamera();
        }
    }

    /**
     * Returns true only when the current activity reports a StarSense scope and a telescope
     * connection is open; it returns false when there is no current activity.
     */
    static boolean isStarSenseModeActive() {
        if (SkySafariActivity.currentInstance == null)
            return false;
        return (SkySafariActivity.currentInstance.isStarSenseScope() &&
                Telescope.isTelescopeOpen());
    }

    static void showSkyBoxMenu() {
        SkyBoxMenuFragment menuFrag = new SkyBoxMenuFragment();
        CommonFragment.addFragment(menuFrag, R.id.mainContentView);
    }

    /**
     * Throttles highlighting to at most once per 60 seconds and passes true once more than an hour
     * has gone by. For example, after highlighting at t=1000, a call at 1030 (30 s) is skipped,
     * 1100 (100 s) passes false, and 5000 (4000 s) passes true.
     */
    void highlightSkyBoxObjectListIfNecessary() {
        if (SkySafariApp.SKY_BOX)
        {
            double nowSeconds = Utility.currentTimeInSeconds();
            double skyBoxHighlightDur = nowSeconds - lastSkyBoxHighlightedListSeconds;
            if (skyBoxHighlightDur > 60.0)
            {
                final boolean SKY_BOX_INITIALIZED = skyBoxHighlightDur > 3600.0;
                skySafariActivity.highlightSkyBoxObjectList(SKY_BOX_INITIALIZED);
                lastSkyBoxHighlightedListSeconds = nowSeconds;
            }
        }
    }

    void installSkyBoxCamera() {
        SkyBox.getInstance().initializeCamera();

        Window window = skySafariActivity.getWindow();
        if ( window != null )
        {
            // With the flag as both value and mask, setFlags turns keep-screen-on on.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Writes back the stored value so the setter's effects apply again under the new window
        // flags.
        skySafariActivity.settings.setPreventAutoLock(skySafariActivity.settings.isPreventAutoLock());
        skySafariActivity.setupAllowRotation();
        SkyBox.getInstance().openLogFile();
        skySafariActivity.chartView.setNeedsDisplay();

        // A missing telescope model is only logged, and the rest of the install still runs.
        if (SkyBoxUnlockFragment.getSkyBoxTelescopeModel() != null)
        {
            SkyBox.setSkyBoxTelescopeFields(SkyBoxUnlockFragment.getSkyBoxTelescopeModel());
        }
        else
        {
            Log.e(TAG, "No telescope model selected");
        }

        if ( SkySafariApp.SKY_BOX )
        {
            skySafariActivity.showOnScreenStatus( skySafariActivity.getString(R.string.SkyBoxCameraUtilityFindingPositionMessage) );
            stopSkyBoxScopeButtonAnimation();
            if (getStarSenseButton() != null)
                getStarSenseButton().setSelected( true );
        }

        SharedPreferences settings = PreferenceManager.
                getDefaultSharedPreferences(skySafariActivity);
        // The preference defaults to true when it was never stored. uninstallSkyBoxCamera checks
        // the same key, so auto zoom is switched off only when it was switched on here.
        if (settings.getBoolean(SkyBoxMenuFragment.SKYBOX_AUTO_ZOOM_KEY, true))
            // Enable auto zoom for StarSense mode.
            SkyChart.setSkyBoxAutoZoom(true);

        // Listeners are registered again after every mode switch, in both install and uninstall.
        skySafariActivity.registerSensorListeners();
    }

    /**
     * If no camera fragment is showing, a new one is added. Repeated calls never stack fragments,
     * but a call in active mode still closes the camera.
     */
    void showSkyBoxCameraFragment(boolean SHOULD_CONNECT) {
        if (SkySafariActivityStarSense.isStarSenseModeActive()) {
            // Close the camera before showing the camera fragment.
            uninstallSkyBoxCamera();
        }
        if (SkyBoxCameraFragment.currentInstance == null)
        {
            SkyBoxCameraFragment skyBoxCameraFrag = new SkyBoxCameraFragment();
            skyBoxCameraFrag.setNeedsConnect(SHOULD_CONNECT);
            CommonFragment.addFragment(skyBoxCameraFrag, R.id.mainContentView);
        }
    }

    void showSkyBoxUnlockViewController()
    {
        SkyBoxUnlockFragment unlock = new SkyBoxUnlockFragment();
        unlock.equipmentSettings = skySafariActivity.getSelectedScopeSettings();
        CommonFragment.addFragment(unlock, R.id.mainContentView);
    }

    /**
     * Shows at most one prompt per call, in this priority: the quick start during the first three
     * launches, then the unlock screen, then the bright-moon alert. Each sets its flag, so later
     * calls fall through to the next prompt.
     */
    void showStarSenseExplorerQuickStart()
    {
        if (skySafariActivity.currentLaunchCount() < 3 &&
                !quickStartShown)
        {
            quickStartShown = true;
            SkyBoxQuickStartFragment quickStart = new SkyBoxQuickStartFragment();
            quickStart.inStartupMode = true;
            CommonFragment.addFragment(quickStart, R.id.mainContentView);
        }
        else if (!unlockShown && !SkyBoxUnlockFragment.isUnlocked())
        {
            unlockShown = true;
            showSkyBoxUnlockViewController();
        }
        else if (!brightMoonAlertShown && SkyChart.isTheMoonBright())
        {
            brightMoonAlertShown = true;
            Utility.showAlert( skySafariActivity,
                               skySafariActivity.getString( R.string.skyBox_brightMoonTitle ),
                               skySafariActivity.getString( R.string.skyBox_brightMoonMsg ),
                               null );
        }
    }

    public void startSkyBoxScopeButtonAnimation()
    {
        if (getStarSenseButton() != null)
        {
            if ( starSenseBtnAnim == null )
            {
                // Fades the button between 35% and full opacity every second, reversing forever so
                // it pulses.
                starSenseBtnAnim = ObjectAnimator.ofFloat(getStarSenseButton(), "alpha", 0.35f, 1f);
                starSenseBtnAnim.setDuration(1000);
                starSenseBtnAnim.setRepeatCount(ObjectAnimator.INFINITE);
                starSenseBtnAnim.setRepeatMode(ObjectAnimator.REVERSE);
            }
        }
        // A cached animator is restarted even if the button lookup now returns null.
        if ( starSenseBtnAnim != null )
        {
            starSenseBtnAnim.start();
        }
    }

    public void stopSkyBoxScopeButtonAnimation()
    {
        if ( starSenseBtnAnim != null )
        {
            // end() jumps the alpha to its final value of 1, so the button is left fully opaque.
            starSenseBtnAnim.end();
        }
    }

    void toggleSkyBoxTracking() {
        // While locked, the unlock screen replaces the toggle action entirely.
        if ( !SkyBoxUnlockFragment.isUnlocked() )
        {
            showSkyBoxUnlockViewController();
            return;
        }

        if ( Telescope.isTelescopeOpen() )
        {
            SkySafariActivity.scopeControl.disconnectScope();
        }
        else
        {
            // The dialog appears only when no camera fragment is on screen; otherwise the toggle
            // does nothing.
            if (SkyBoxCameraFragment.currentInstance == null) {
                if (SkySafariApp.SKY_BOX &&
                        getStarSenseButton() != null) {
                    stopSkyBoxScopeButtonAnimation();
                    // The button stays disabled until the dialog is answered.
                    getStarSenseButton().setEnabled(false);
                }

                DialogInterface.OnClickListener dialogListener =
                        (dialog, buttonIndex) -> {
                    // Time flow is stopped before connecting. The camera is then installed through
                    // the connect path.
                    if ( buttonIndex == DialogInterface.BUTTON_POSITIVE ) //-- alignment still good
                    {
                        if ( skySafariActivity.timeFlow != null )
                        {
                            skySafariActivity.timeFlow.stopTimeFlowTimer();
                        }
                        SkySafariActivity.scopeControl.connectScope();
                        skySafariActivity.showOnScreenStatus( skySafariActivity.getString( R.string.SkyBoxStatusConfiguringCamera ) );
                    }
                    else if (SkySafariApp.SKY_BOX &&
                            getStarSenseButton() != null) {
                        getStarSenseButton().setEnabled(true);
                        startSkyBoxScopeButtonAnimation();
                    }

                    // After the branch above has restored the button, the negative choice also
                    // opens the camera fragment with connect requested.
                    if ( buttonIndex == DialogInterface.BUTTON_NEGATIVE ) //-- need to realign
                    {
                        showSkyBoxCameraFragment( true );
                    }
                };
                SSAlertDialogBuilder stillAlignedAlert =
                        new SSAlertDialogBuilder( skySafariActivity );
                stillAlignedAlert.setTitle( "StarSense" );
                stillAlignedAlert.setMessage( skySafariActivity.getString( R.string.skyBox_needsAlignmentMsg ) );
                stillAlignedAlert.setPositiveButton( skySafariActivity.getString( R.string.skyBox_stillAlignedButton ),
                                                     dialogListener );
                stillAlignedAlert.setNegativeButton( skySafariActivity.getString( R.string.skyBox_needsAlignmentButton ),
                                                     dialogListener );
                stillAlignedAlert.setNeutralButton( skySafariActivity.getString( R.string.generic_app_cancel ),
                                                    dialogListener );
                // The shown dialog cannot be cancelled, because dismissing it without a button
                // would leave the toolbar button disabled.
                stillAlignedAlert.show().setCancelable( false );
            }
        }
    }

    void uninstallSkyBoxCamera()
    {
        SkyBox.getInstance().closeCamera();

        Window window = skySafariActivity.getWindow();
        if ( window != null )
        {
            // A value of 0 under this mask clears keep-screen-on, undoing the flag set in
            // installSkyBoxCamera.
            window.setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }
        if ( SkySafariApp.SKY_BOX )
        {
            skySafariActivity.showOnScreenStatus( skySafariActivity.getString( R.string.SkyBoxStatusReadyToObserve ) );
            // The pulse restarts here, where install stopped it, to invite reconnecting.
            startSkyBoxScopeButtonAnimation();
            if (getStarSenseButton() != null)
                getStarSenseButton().setSelected( false );
        }

        skySafariActivity.settings.setPreventAutoLock(skySafariActivity.settings.isPreventAutoLock());
        skySafariActivity.setupAllowRotation();

        SharedPreferences settings = PreferenceManager.
                getDefaultSharedPreferences(skySafariActivity);
        if (settings.getBoolean(SkyBoxMenuFragment.SKYBOX_AUTO_ZOOM_KEY, true))
            // Turn auto zoom off again.
            SkyChart.setSkyBoxAutoZoom(false);

        skySafariActivity.registerSensorListeners();

        // Apply current FOVs after Star Sense uninstall.
        skySafariActivity.settings.applyFOVs();
    }
}
