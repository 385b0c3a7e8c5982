/*
 * Builds the settings menu screen. onCreateView inflates the layout, caches its rows and switches,
 * wires listeners, and seeds the switches from the night-vision state, the setup-assistant flag
 * and the default SharedPreferences. Three switches (save images, advanced camera, fake plate
 * solve) persist every change at once through onCheckedChanged. The other rows go through onClick,
 * which pushes a sub-screen into mainContentView, stores the setup-assistant flag, schedules a
 * night-vision toggle, or logs camera capabilities and emails the log. When SKY_BOX is false,
 * several rows and the version text are hidden.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SkyBoxMenuFragment extends CustomTitleFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Rows that open another screen or run an action; onClick tells them apart by reference, so
     * each must be the instance found in onCreateView.
     */
    private SecondarySettingsView scopeTypeL;
    private SecondarySettingsView locationL;
    private SecondarySettingsView tutorialSSV;
    private TextView emailLogFileL;

    /**
     * The first two are handled in onClick; the last three are handled in onCheckedChanged, which
     * saves their state.
     */
    private MaterialSwitch setupAssistantSwitch;
    private MaterialSwitch nightVisionSwitch;
    private MaterialSwitch saveImagesSwitch;
    private MaterialSwitch fakePlateSolveSwitch;
    private MaterialSwitch advancedCameraSwitch;


    /**
     * Keys into the default SharedPreferences, public so other classes can read the same settings;
     * this class writes only the save-images, advanced-camera and fake-plate-solve keys.
     */
    public static final String SKYBOX_SHOW_STATUS_MESSAGES_KEY = "SkyBoxShowStatusMessagesKey";
    public static final String SKYBOX_CONTINUAL_PLATE_SOLVE_KEY = "SkyBoxContinualPlateSolveKey";
    public static final String SKYBOX_SAVE_IMAGES_KEY = "SkyBoxSaveImagesKey";
    public static final String SKYBOX_ADVANCED_CAMERA_KEY = "SkyBoxAdvancedCamera";
    public static final String SKYBOX_AUTO_ZOOM_KEY = "SkyBoxAutoZoomKey";
    public static final String SKYBOX_FAKE_PLATE_SOLVE_KEY = "SkyBoxFakePlateSolveKey";

    @Override
    public void onCheckedChanged(CompoundButton aview, boolean isChecked)
    {
        // Each branch stores the switch's new state under its key with commit, which writes
        // synchronously before returning; changes from any other view are ignored.
        if (aview == saveImagesSwitch)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(SKYBOX_SAVE_IMAGES_KEY, isChecked);
            prefsEditor.commit();
        }
        else if (aview == advancedCameraSwitch)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(SKYBOX_ADVANCED_CAMERA_KEY, isChecked);
            prefsEditor.commit();
        }
        else if (aview == fakePlateSolveSwitch)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(SKYBOX_FAKE_PLATE_SOLVE_KEY, isChecked);
            prefsEditor.commit();

        }
    }

    @Override
    public void onClick(View v)
    {
        // A switch's click listener runs after the switch has toggled, so isChecked is the
        // requested state; acting only when it differs from the current night-vision state avoids
        // a redundant toggle.
        if (v == nightVisionSwitch)
        {
            boolean nvSwitchOn = SkySafariActivity.isNightVision();
            if (nvSwitchOn != nightVisionSwitch.isChecked())
            {
                // pop the menu first, then toggle night vision, each after a short delay
                Runnable popRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommonFragment.popFragment();

                        Runnable runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                SkySafariActivity.currentInstance.toggleNightVision();
                            }
                        };
                        // Scheduled inside the pop runnable, so this delay starts only after the
                        // menu is popped, about 1000 ms after the click.
                        Utility.runAfterDelay(runnable, 500);
                    }
                };
                Utility.runAfterDelay(popRunnable, 500);

             }
        }
        else if (v == scopeTypeL)
        {
            CommonFragment.addFragment(new SkyBoxUnlockFragment(), R.id.mainContentView);
        }
        else if (v == setupAssistantSwitch)
        {
            // Writes the stored flag only when the switch and the stored value disagree.
            if (SkyBoxCameraFragment.getAlwaysShowSetupAssistant() != setupAssistantSwitch.isChecked())
            {
                SkyBoxCameraFragment.setAlwaysShowSetupAssistant(setupAssistantSwitch.isChecked());
            }
        }
        else if (v == locationL)
        {
            CommonFragment.addFragment(new SettingsLocationFragment(), R.id.mainContentView);
        }
        else if (v == tutorialSSV)
        {
            CommonFragment.addFragment(new SkyBoxQuickStartFragment(), R.id.mainContentView);
        }
        else if (v == emailLogFileL)
        {
            // write the camera capabilities to the log before emailing it
            SkyBoxDeviceCompatibility.CameraFeatures.logCapabilities(getContext(), SkyBoxDeviceCompatibility.getUseableCameraId());

            Utility.emailLogFile(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle savedInstanceState)
    {
        mainView = layoutInflater.inflate(R.layout.skybox_menu, group, false);
        if (SkySafariApp.SKY_BOX)
            installCustomTitle(getString(R.string.skyBoxMenu_title));
        else
            installCustomTitle("StarSense Explorer");

        // The version row may be absent from the layout, so it is null-checked here and again when
        // it is hidden.
        TextView versionText = (TextView)mainView.findViewById(R.id.skyBoxMenu_VersionTextView);
        if (versionText != null)
        {
            versionText.setText(String.format(getString(R.string.skyBoxMenu_version),
                    SkySafariApp.appName(), "8.0.2.0"));
        }

        scopeTypeL = (SecondarySettingsView)mainView.findViewById(R.id.skyBoxMenu_scopeTypeL);
        setupAssistantSwitch = (MaterialSwitch)mainView.findViewById(R.id.skyBoxMenu_showSetupAssistantSwitch);
        locationL = (SecondarySettingsView)mainView.findViewById(R.id.skyBoxMenu_locationL);
        tutorialSSV = (SecondarySettingsView)mainView.findViewById(R.id.skyBoxMenu_tutorialSSV);

        nightVisionSwitch = mainView.findViewById(R.id.skyBoxMenu_nightVisionSwitch);

        saveImagesSwitch = mainView.findViewById(R.id.skyBoxMenu_saveImagesSwitch);
        fakePlateSolveSwitch = mainView.findViewById(R.id.skyBoxMenu_fakePlateSolveSwitch);
        advancedCameraSwitch = mainView.findViewById(R.id.skyBoxMenu_advancedCameraSwitch);

        emailLogFileL = (TextView)mainView.findViewById(R.id.skyBoxMenu_emailLogFile);

        // Click listeners go on the rows and on the two switches whose action is more than a plain
        // preference write.
        scopeTypeL.setOnClickListener(this);
        setupAssistantSwitch.setOnClickListener(this);
        locationL.setOnClickListener(this);
        tutorialSSV.setOnClickListener(this);
        nightVisionSwitch.setOnClickListener(this);

        emailLogFileL.setOnClickListener(this);

        // setChecked does not fire an OnClickListener, so seeding these two switches from the
        // current state triggers no action.
        setupAssistantSwitch.setChecked(SkyBoxCameraFragment.getAlwaysShowSetupAssistant());
        nightVisionSwitch.setChecked(SkySafariActivity.isNightVision());

        // These listeners are attached before the stored values are applied below, so restoring a
        // stored true value fires onCheckedChanged and commits the same value back.
        saveImagesSwitch.setOnCheckedChangeListener(this);
        fakePlateSolveSwitch.setOnCheckedChangeListener(this);
        advancedCameraSwitch.setOnCheckedChangeListener(this);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean showStatus = prefs.getBoolean(SKYBOX_SHOW_STATUS_MESSAGES_KEY, true);
        boolean continualPlateSolve = prefs.getBoolean(SKYBOX_CONTINUAL_PLATE_SOLVE_KEY, false);
        boolean saveImages = prefs.getBoolean(SKYBOX_SAVE_IMAGES_KEY, false);
        boolean fakePlateSolve = prefs.getBoolean(SKYBOX_FAKE_PLATE_SOLVE_KEY, false);
        boolean autoZoom = prefs.getBoolean(SKYBOX_AUTO_ZOOM_KEY, true);
        boolean useAdvanced = prefs.getBoolean(SKYBOX_ADVANCED_CAMERA_KEY, false);

        // While StarSense mode is active, these two switches are disabled but still show their
        // stored values.
        saveImagesSwitch.setEnabled(!SkySafariActivityStarSense.isStarSenseModeActive());
        fakePlateSolveSwitch.setEnabled(!SkySafariActivityStarSense.isStarSenseModeActive());

        saveImagesSwitch.setChecked(saveImages);
        fakePlateSolveSwitch.setChecked(fakePlateSolve);
        advancedCameraSwitch.setChecked(useAdvanced);

        // With SKY_BOX off, the version, night-vision, scope-type, location and email-log rows are
        // hidden, and a view that is gone cannot be clicked.
        if (!SkySafariApp.SKY_BOX)
        {
            // StarSense Explorer
            if (versionText != null)
                versionText.setVisibility(View.GONE);

            nightVisionSwitch.setVisibility(View.GONE);
            scopeTypeL.setVisibility(View.GONE);
            locationL.setVisibility(View.GONE);
            emailLogFileL.setVisibility(View.GONE);
        }

        return mainView;
    }

}
