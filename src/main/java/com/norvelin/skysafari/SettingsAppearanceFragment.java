/*
 * Runs the appearance-and-behaviour settings screen, where each control saves its value as soon as
 * it is clicked. onCreateView inflates the layout, binds the widgets, hides the rows that the
 * current edition does not offer, and routes every clickable row to onClick. onResume copies the
 * current values into the widgets. Those values come from the main activity's Settings object and
 * from the default SharedPreferences. onClick then writes each change back to one of those two
 * stores, or opens a sub-screen. The theme dropdown has its own item listener, which defers the
 * change while night vision is active. onClick depends on the settings field, which only onResume
 * assigns.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Locale;

public class SettingsAppearanceFragment extends CustomTitleFragment implements View.OnClickListener, Constants {
    // State
    private Settings settings;
    /**
     * Holds the English-language switch state as loaded by onResume. The restart alert compares
     * against it, so turning the switch on and then off again shows no alert the second time.
     */
    private boolean initialUseEnglishState;

    // UI Components
    private AutoCompleteTextView applicationThemeDropDown;
    /**
     * Chart radio buttons map to colour styles 0, 1 and 2; font radio buttons map to scales 1, 2
     * and 3, in both onClick and onResume.
     */
    private RadioButton colorChartRB, monochromeChartRB, inverseMonochromeRB, fontRegularRB, fontLargeRB, fontLargerRB;
    private MaterialSwitch useEnglishSwitch;
    private SecondarySettingsView nightVisBrightnessSV;
    private SSTextView interfaceElementsTV;
    private MaterialSwitch showHUDAlwaysSwitch, displayLocationAndDateSwitch, displayZoomButtonsSwitch, displayCompassARButtonSwitch, displayOnscreenInfoButtonSwitch, centerSelectionOnLongPressSwitch, useVoiceControlSwitch;
    private SecondarySettingsView customizeToolbarSV;
    private SecondarySettingsView ambientSoundSV;
    private MaterialSwitch soundEffectsSwitch, chartAnimationsSwitch, allowAutoRotationSwitch, showFPSCB, preventSleepSwitch, tiltForCompassSwitch, showRedKeyboardOverlaySwitch;
    private Button currentDoNotDisturbBtn;

    /**
     * Fills the theme dropdown with the helper's theme names and shows the theme that is in
     * effect. Picking an entry changes the theme through the item listener. This must run after
     * applicationThemeDropDown has been bound, as onCreateView does.
     */
    private void setupApplicationThemeDropDown() {
        ThemeHelper helper = new ThemeHelper(this.getContext());
        String[] names = helper.getAvailableThemeNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line,
                names);

        applicationThemeDropDown.setAdapter(adapter);
        // A threshold of 100 typed characters before filtering starts means typing practically
        // never narrows the list, so the dropdown behaves as a fixed menu.
        applicationThemeDropDown.setThreshold(100);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        int theme = -1;
        // While night vision is on, the theme that matters is the one to return to afterwards, so
        // it is read from "AppThemeRestore". If nothing is stored there, the default theme is
        // used.
        if (SkySafariActivity.isNightVision()) {
            theme = prefs.getInt("AppThemeRestore", AppActivity.defaultTheme());
        } else {
            theme = AppActivity.getAppTheme();
        }
        // Passing false as the filter argument sets the label without triggering list filtering.
        applicationThemeDropDown.setText(helper.getLocalizedNameForTheme(theme), false);

        int index = helper.getIndexForTheme(theme);
        applicationThemeDropDown.setListSelection(index);
        applicationThemeDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                int appTheme = helper.getThemeAtIndex(position);
                // Ignores a pick that equals the currently installed theme, or one that is
                // kUndefinedAppTheme.
                if (appTheme != AppActivity.getAppTheme() && appTheme != kUndefinedAppTheme) {

                    // In night vision the choice is only stored for later restoration. Otherwise
                    // the main activity installs it at once.
                    if (SkySafariActivity.isNightVision()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("AppThemeRestore", appTheme);
                        editor.apply();
                    } else {
                        SkySafariActivity.currentInstance.installThemeFromAppearanceSettings(appTheme);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The branches up to the brightness row write to the
        // Settings object, and the final else writes to SharedPreferences.
        if (v == ambientSoundSV) {
            SettingsAmbientSoundFragment newFragment = new SettingsAmbientSoundFragment();
            CommonFragment.addFragment(newFragment, containerResourceID);
        } else if (v == soundEffectsSwitch) {
            MaterialSwitch soundEffects = (MaterialSwitch) v;
            settings.setSoundEffects(soundEffects.isChecked());
        } else if (v == chartAnimationsSwitch){
            MaterialSwitch chartAnimations = (MaterialSwitch) v;
            settings.setShowAnimation(chartAnimations.isChecked());
        } else if (v == colorChartRB){
            // Colour-style changes also call SettingsMainFragment.updateIfNeeded; the font-scale
            // branches below do not.
            settings.setColorStyle(0);
            SettingsMainFragment.updateIfNeeded();
        } else if (v == monochromeChartRB){
            settings.setColorStyle(1);
            SettingsMainFragment.updateIfNeeded();
        } else if (v == fontRegularRB){
            settings.setFontScale(1);
        } else if (v == fontLargeRB){
            settings.setFontScale(2);
        } else if (v == fontLargerRB){
            settings.setFontScale(3);
        } else if (v == inverseMonochromeRB){
            settings.setColorStyle(2);
            SettingsMainFragment.updateIfNeeded();
        } else if (v == allowAutoRotationSwitch){
            MaterialSwitch allowAutoRotation = (MaterialSwitch) v;
            settings.setAllowRotation(allowAutoRotation.isChecked());
        } else if (v == showFPSCB){
            MaterialSwitch showFPS = (MaterialSwitch) v;
            settings.setShowFPS(showFPS.isChecked());
        } else if (v == preventSleepSwitch){
            MaterialSwitch preventSleep = (MaterialSwitch) v;
            settings.setPreventAutoLock(preventSleep.isChecked());
        } else if (v == showHUDAlwaysSwitch){
            settings.setShowHUDAlways(showHUDAlwaysSwitch.isChecked());
        } else if (v == tiltForCompassSwitch){
            settings.setTiltForCompass(tiltForCompassSwitch.isChecked());
        } else if (v == nightVisBrightnessSV) {
            // Opens a live-adjust screen for the "nightVisionBrightness" property in the same
            // container, titled with the localized brightness string.
            LiveAdjustFragment livePropertyFrag = new LiveAdjustFragment();
            livePropertyFrag.propertyName = "nightVisionBrightness";
            livePropertyFrag.title = getString(R.string.setappear_nightvisionbrightness);
            CommonFragment.addFragment(livePropertyFrag, containerResourceID);
        } else {
            // These all are actually in the prefs, not settings on the app!
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The editor is opened for every remaining view. The toolbar row writes no key, but it
            // still commits and still triggers the UI refresh below.
            SharedPreferences.Editor editor = prefs.edit();
            if (v == showRedKeyboardOverlaySwitch) {
                editor.putBoolean("showRedKeyboardOverlay", showRedKeyboardOverlaySwitch.isChecked());
            } else if (v == useEnglishSwitch) {
                editor.putBoolean("UseEnglishLanguage", useEnglishSwitch.isChecked());
            } else if (v == customizeToolbarSV) {
                SettingsConfigureToolbarFragment newFragment = new SettingsConfigureToolbarFragment();
                CommonFragment.addFragment(newFragment, containerResourceID);
            } else if (v == displayLocationAndDateSwitch) {
                editor.putBoolean("DisplayLocationAndDate", displayLocationAndDateSwitch.isChecked());
            } else if (v == displayZoomButtonsSwitch) {
                editor.putBoolean("DisplayZoomButtons", displayZoomButtonsSwitch.isChecked());
            } else if (v == displayCompassARButtonSwitch) {
                editor.putBoolean("DisplayCompassAndARButtons", displayCompassARButtonSwitch.isChecked());
            } else if (v == displayOnscreenInfoButtonSwitch) {
                editor.putBoolean("DisplayOnscreenInfoButton", displayOnscreenInfoButtonSwitch.isChecked());
            } else if (v == centerSelectionOnLongPressSwitch) {
                editor.putBoolean("CenterSelectionOnLongPress", centerSelectionOnLongPressSwitch.isChecked());
            } else if (v == useVoiceControlSwitch) {
                editor.putBoolean("VoiceControlEnabled", useVoiceControlSwitch.isChecked());
            }

            // commit writes synchronously, so the values are on disk before the main activity
            // adjusts its UI on the next line.
            editor.commit();

            // Update the appearance of the main Activity to reflect the new state:
            SkySafariActivity.currentInstance.adjustUIForAppThemeAndColorStyle();

            // The alert appears only when the switch now differs from its state at onResume.
            if (v == useEnglishSwitch && (useEnglishSwitch.isChecked() != initialUseEnglishState)) {
                // Display alert to tell user to restart the app:
                Locale language = SkySafariApp.getSystemLocale();
                // With the switch off and a system locale available, the message names the system
                // language. Otherwise it names English: for example, turning the switch on gives
                // Locale "en", whose display language in an English default locale is "English".
                if (!useEnglishSwitch.isChecked() && (language != null)) {
                    language = SkySafariApp.getSystemLocale();
                } else {
                    // Use english
                    language = new Locale("en");
                }
                // Inserts the app name and the chosen language name into the localized restart
                // message.
                String msg = String.format(getString(R.string.settingsAppear_msgRestartToSwitchLanguage), getString(R.string.app_name), language.getDisplayLanguage());
                Utility.showAlert(getActivity(), msg, null);
            }
        }
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Sets the help page and the root view before any child lookups, since every findViewById
        // below runs on mainView.
        helpFilename = "Appearance.html";
        mainView = inflater.inflate(R.layout.settings_appearance, container, false);
        installCustomTitle(getString(R.string.setappear_appearancebehaviourtitle));

        applicationThemeDropDown = (AutoCompleteTextView) mainView.findViewById(R.id.settingsAppearance_applicationThemeDropdown);
        // The dropdown must be bound before setup, because setupApplicationThemeDropDown uses the
        // field directly.
        setupApplicationThemeDropDown();

        colorChartRB = (RadioButton) mainView.findViewById(R.id.settingsAppearance_colorChart);
        monochromeChartRB = (RadioButton) mainView.findViewById(R.id.settingsAppearance_monochromeChart);
        inverseMonochromeRB = (RadioButton) mainView.findViewById(R.id.settingsAppearance_inverseMonochromeChart);
        fontRegularRB = (RadioButton) mainView.findViewById(R.id.settingsAppearance_fontRegular);
        fontLargeRB = (RadioButton) mainView.findViewById(R.id.settingsAppearance_fontLarge);
        fontLargerRB = (RadioButton) mainView.findViewById(R.id.settingsAppearance_fontLarger);
        useEnglishSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_useEnglish);

        nightVisBrightnessSV = (SecondarySettingsView) mainView.findViewById(R.id.settingsAppearance_nightVisBrightness);

        interfaceElementsTV = (SSTextView) mainView.findViewById(R.id.settingsAppearance_interfaceElementsHeader);
        showHUDAlwaysSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_showHUDAlways);
        displayLocationAndDateSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_displayLocationAndDate);
        displayZoomButtonsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_displayZoomButtons);
        displayCompassARButtonSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_displayCompassARButton);
        displayOnscreenInfoButtonSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_displayOnscreenInfoButton);
        customizeToolbarSV = (SecondarySettingsView) mainView.findViewById(R.id.settingsAppearance_customizeToolbarBtn);
        ambientSoundSV = (SecondarySettingsView) mainView.findViewById(R.id.settingsAppearance_ambientSound);
        centerSelectionOnLongPressSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_centerSelectionOnLongPress);
        useVoiceControlSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_useVoiceControl);
        soundEffectsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_soundEffects);
        chartAnimationsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_chartAnimations);
        allowAutoRotationSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_allowAutoRotation);
        showFPSCB = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_showFPS);
        preventSleepSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_preventSleep);
        tiltForCompassSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_tiltForCompass);
        showRedKeyboardOverlaySwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsAppearance_showRedKeyboardOverlay);

        // Toolbar customization and the red keyboard overlay are shown only in the Plus and Pro
        // editions.
        if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO) {
            customizeToolbarSV.setVisibility(View.GONE);
            showRedKeyboardOverlaySwitch.setVisibility(View.GONE);
        }

        // The English-language switch is pointless when the system locale is already English, so
        // it is hidden.
        if (LocaleHelper.isSystemLocaleEnglish()) {
            useEnglishSwitch.setVisibility(View.GONE);
        }

        // Every switch, radio button and sub-screen row shares this fragment's onClick. The theme
        // dropdown is excluded because it uses its own item listener.
        colorChartRB.setOnClickListener(this);
        monochromeChartRB.setOnClickListener(this);
        inverseMonochromeRB.setOnClickListener(this);
        fontRegularRB.setOnClickListener(this);
        fontLargeRB.setOnClickListener(this);
        fontLargerRB.setOnClickListener(this);
        useEnglishSwitch.setOnClickListener(this);
        showHUDAlwaysSwitch.setOnClickListener(this);
        displayLocationAndDateSwitch.setOnClickListener(this);
        displayZoomButtonsSwitch.setOnClickListener(this);
        displayCompassARButtonSwitch.setOnClickListener(this);
        displayOnscreenInfoButtonSwitch.setOnClickListener(this);
        customizeToolbarSV.setOnClickListener(this);
        nightVisBrightnessSV.setOnClickListener(this);
        ambientSoundSV.setOnClickListener(this);
        centerSelectionOnLongPressSwitch.setOnClickListener(this);
        useVoiceControlSwitch.setOnClickListener(this);
        soundEffectsSwitch.setOnClickListener(this);
        chartAnimationsSwitch.setOnClickListener(this);
        allowAutoRotationSwitch.setOnClickListener(this);
        showFPSCB.setOnClickListener(this);
        preventSleepSwitch.setOnClickListener(this);
        tiltForCompassSwitch.setOnClickListener(this);
        showRedKeyboardOverlaySwitch.setOnClickListener(this);

        if (SkySafariApp.SKY_SAFARI_LITE ) {
            displayOnscreenInfoButtonSwitch.setVisibility(View.GONE);
        }

        // The compass button label omits AR in the SKY_PORTAL build and includes it otherwise.
        if (displayCompassARButtonSwitch != null) {
            if (SkySafariApp.SKY_PORTAL) {
                displayCompassARButtonSwitch.setText(R.string.setappear_displaycompassbutton);
            } else {
                displayCompassARButtonSwitch.setText(R.string.setappear_displaycompassarbutton);
            }
        }
        // The FPS switch is hidden in both branches. Lite and Portal additionally hide chart
        // animations and prevent-sleep.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            chartAnimationsSwitch.setVisibility(View.GONE);
            preventSleepSwitch.setVisibility(View.GONE);
            showFPSCB.setVisibility(View.GONE);
        } else {
            showFPSCB.setVisibility(View.GONE);
        }

        // Ambient sound is offered only in the Lite, Plus and Pro editions.
        if (!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO){
            ambientSoundSV.setVisibility(View.GONE);
        }

        // The Celestron Origin build hides the interface-elements header, most of its switches,
        // sound effects, tilt-for-compass and chart animations.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            interfaceElementsTV.setVisibility(View.GONE);
            showHUDAlwaysSwitch.setVisibility(View.GONE);
            displayLocationAndDateSwitch.setVisibility(View.GONE);
            displayZoomButtonsSwitch.setVisibility(View.GONE);
            displayOnscreenInfoButtonSwitch.setVisibility(View.GONE);
            centerSelectionOnLongPressSwitch.setVisibility(View.GONE);
            soundEffectsSwitch.setVisibility(View.GONE);
            tiltForCompassSwitch.setVisibility(View.GONE);
            chartAnimationsSwitch.setVisibility(View.GONE);
        }

        // Tilt-for-compass needs a magnetometer.
        SensorManager manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no magnetometer. In that case the tilt
        // switch stays visible but cannot be toggled.
        Sensor magneticField = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticField == null) {
            tiltForCompassSwitch.setEnabled(false);
        }

        return mainView;
    }

    @Override
    public void onPause() {
        // Nothing is saved here, because every control already stores its value when clicked.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings is re-read from the current main activity on every resume. onClick uses it, so
        // clicks are handled only after this point.
        settings = SkySafariActivity.currentInstance.settings;
        // Each radio button is checked only for its own value, so a stored value outside the
        // expected range leaves that group with nothing checked.
        colorChartRB.setChecked(settings.getColorStyle() == 0);
        monochromeChartRB.setChecked(settings.getColorStyle() == 1);
        inverseMonochromeRB.setChecked(settings.getColorStyle() == 2);
        fontRegularRB.setChecked(settings.getFontScale() == 1);
        fontLargeRB.setChecked(settings.getFontScale() == 2);
        fontLargerRB.setChecked(settings.getFontScale() == 3);
        soundEffectsSwitch.setChecked(settings.isSoundEffects());
        chartAnimationsSwitch.setChecked(settings.isShowAnimation());
        allowAutoRotationSwitch.setChecked(settings.isAllowRotation());
        showFPSCB.setChecked(settings.isShowFPS());
        preventSleepSwitch.setChecked(settings.isPreventAutoLock());
        tiltForCompassSwitch.setChecked(settings.isTiltForCompass());
        showHUDAlwaysSwitch.setChecked(settings.isShowHUDAlways());
        // After the extension is removed, an empty name shows the localized "none" string. A path
        // under "${Documents}/" shows only the part after that prefix.
        String ambient = Utility.removeExtention(settings.getAmbientSound());
        if (ambient.length() == 0) {
            ambient = getString(R.string.generic_none);
        } else if (ambient.startsWith("${Documents}/")) {
            ambient = ambient.substring("${Documents}/".length());
        }
        ambientSoundSV.detailTv.setText(ambient);

        // The red keyboard overlay defaults to off on devices whose manufacturer plus model
        // contains "Google Pixel" (for example "Google" + " " + "Pixel 7"), and to on elsewhere,
        // until a value is stored.
        boolean isPixelPhone = (Build.MANUFACTURER + " " + Build.MODEL).contains("Google Pixel");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean useKeybOverlay = prefs.getBoolean("showRedKeyboardOverlay", !isPixelPhone);
        showRedKeyboardOverlaySwitch.setChecked(useKeybOverlay);
        boolean useEnglish = prefs.getBoolean("UseEnglishLanguage", false);
        useEnglishSwitch.setChecked(useEnglish);
        // Captured after the switch is set, so it matches exactly what the user sees when the
        // screen opens.
        initialUseEnglishState = useEnglishSwitch.isChecked(); // Save the initial state of the setting.
        // These display preferences default to true when they have never been stored.
        displayLocationAndDateSwitch.setChecked(prefs.getBoolean("DisplayLocationAndDate", true));
        displayZoomButtonsSwitch.setChecked(prefs.getBoolean("DisplayZoomButtons", true));
        centerSelectionOnLongPressSwitch.setChecked(prefs.getBoolean("CenterSelectionOnLongPress", true));
        displayCompassARButtonSwitch.setChecked(prefs.getBoolean("DisplayCompassAndARButtons", true));
        displayOnscreenInfoButtonSwitch.setChecked(prefs.getBoolean("DisplayOnscreenInfoButton", true));
        useVoiceControlSwitch.setChecked(prefs.getBoolean("VoiceControlEnabled", true));
        // Brightness defaults to 100, and "%%" prints a literal percent sign, giving "100%".
        int brightness = prefs.getInt("NightVisionBrightness", 100);
        nightVisBrightnessSV.detailTv.setText(String.format("%d%%", brightness));
        // The brightness row can be opened only while night vision is active.
        nightVisBrightnessSV.setEnabled(SkySafariActivity.isNightVision());
    }
}
