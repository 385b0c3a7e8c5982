/*
 * Builds the appulse settings screen, where the user turns appulse sub-types and target groups on
 * or off and sets a separation limit and a star magnitude limit, each saved to the default shared
 * preferences as soon as it changes. onCreateView inflates the layout and lets the base class fill
 * eventFinderSettingList and call populateEventFinderSettingListWithViews to bind the checkboxes.
 * It then wires the two numeric fields. Every preference key goes through getPrefsKeyWithKey, so
 * the list must exist before any setup method runs, and completeEventSettingsViewCreation creates
 * it when it is absent.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class EventFinderSettingsAppulsesFragment extends EventFinderSettingsSubFragment {

    private EditText separationEdit;
    private EditText starMagEdit;
    private SSCheckBox withStarsCB;

    /**
     * Loads the stored separation (default 2.0) into the field and saves each later edit. A parsed
     * value is clamped to 0–4 before it is stored, so typing 7.5 stores 4.0 while the field still
     * shows 7.5. Text that Float.parseFloat rejects, such as an empty field or a lone "-", leaves
     * the stored value unchanged.
     */
    private void setupSeparationEdit() {
        separationEdit = (EditText) mainView.findViewById(R.id.eventfindersettings_appulses_separation_edit);
        float deg = getPrefs().getFloat(getPrefsKeyWithKey("ShowAppulsesDegSep"), 2.0f);

        separationEdit.setText(String.valueOf(deg));

        // Add a listener so that when the EditText is updated
        // we make sure it's within the valid range and then
        // update preferences
        separationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    float val = Float.parseFloat(s.toString());
                    val = Math.max(0.f, Math.min(4.f, val));

                    SharedPreferences.Editor edit = getPrefs().edit();

                    edit.putFloat(getPrefsKeyWithKey("ShowAppulsesDegSep"), val);
                    edit.apply();
                } catch(NumberFormatException e) {
                    // Exception can be safely ignored
                }
            }
        });
    }

    /**
     * Binds the "with stars" checkbox and the star magnitude field, which start from the stored
     * values (defaults true and 1.4). The field is enabled only while the checkbox is checked,
     * both on load and after each click. Typed magnitudes are clamped to −20..6, so 8 stores 6.0,
     * and unparseable text keeps the previously stored value.
     */
    private void setupStarMagnitudeEdit() {
        withStarsCB = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_appulses_with_stars);
        withStarsCB.setChecked(getPrefs().getBoolean(getPrefsKeyWithKey("ShowAppulsesWithStars"), true));

        // This listener reads starMagEdit, which is only assigned further down; that works because
        // no click can arrive before this method has returned.
        withStarsCB.setOnClickListener((e) -> {
            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putBoolean(getPrefsKeyWithKey("ShowAppulsesWithStars"), withStarsCB.isChecked());
            edit.apply();
            starMagEdit.setEnabled(withStarsCB.isChecked());
        });

        starMagEdit = (EditText) mainView.findViewById(R.id.eventfindersettings_appulses_star_mag_edit);
        float mag = getPrefs().getFloat(getPrefsKeyWithKey("ShowAppulsesStarMag"), 1.4f);

        starMagEdit.setText(String.valueOf(mag));
        starMagEdit.setEnabled(withStarsCB.isChecked());

        // Add a listener so that when the EditText is updated
        // we make sure it's within the valid range and then
        // update prefs
        starMagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    float val = Float.parseFloat(s.toString());
                    val = Math.max(-20.f, Math.min(6.f, val));

                    SharedPreferences.Editor edit = getPrefs().edit();
                    edit.putFloat(getPrefsKeyWithKey("ShowAppulsesStarMag"), val);
                    edit.apply();
                } catch(NumberFormatException e) {
                    // Exception can be safely ignored
                }
            }
        });
    }

    /**
     * Binds a checkbox straight to a boolean preference under the suffixed key, with the box
     * checked when nothing is stored yet, and writes the new state on every click.
     */
    private void setupTargetCheckbox(int viewID, String key) {
        SSCheckBox cb;

        cb = (SSCheckBox) mainView.findViewById(viewID);
        cb.setChecked(getPrefs().getBoolean(getPrefsKeyWithKey(key), true));

        cb.setOnClickListener((e) -> {
            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putBoolean(
                    getPrefsKeyWithKey(key),
                    cb.isChecked());
            edit.apply();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_appulses, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_appulsesText));
        // Must run before the setup calls below, because it creates eventFinderSettingList, which
        // getPrefsKeyWithKey dereferences; it also calls populateEventFinderSettingListWithViews,
        // which binds the target checkboxes.
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_APPULSE, true);
        setupSeparationEdit();
        setupStarMagnitudeEdit();
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        if (eventFinderSettingList != null)
        {
            for (EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
            {
                // Specific to appulses
                if (evs.eventSubType == 1) {
                    evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_appulses_appulses);
                } else if (evs.eventSubType == 2) {
                    evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_appulses_transits);
                } else if (evs.eventSubType == 4) {
                    evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_appulses_occultations);
                } else if (evs.planetNum == 301) {
                    evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_appulses_moon);
                }

                // Runs after the chain above and replaces any checkbox it chose, so a setting
                // whose key contains this text always ends up on the planets checkbox. The base
                // class initialises only the settings whose cb is non-null.
                if (evs.prefsKey.contains("ShowAppulsesPlanets")) {
                    evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_appulses_planets);
                }
            }
        }

        // These two target checkboxes are bound by preference key rather than through entries of
        // eventFinderSettingList.
        setupTargetCheckbox(R.id.eventfindersettings_appulses_with_pleiades, "ShowAppulsesWithPleiades");
        setupTargetCheckbox(R.id.eventfindersettings_appulses_with_planets, "ShowAppulsesWithPlanets");
    }
}
