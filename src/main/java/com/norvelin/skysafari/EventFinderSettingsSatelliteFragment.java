/*
 * Builds the satellite event settings screen: checkboxes for satellite event sub-types and
 * targets, bound through eventFinderSettingList, plus a separation limit field saved straight to
 * shared preferences. completeEventSettingsViewCreation runs before setupSeparationEdit because it
 * creates the list that getPrefsKeyWithKey needs.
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

public class EventFinderSettingsSatelliteFragment extends EventFinderSettingsSubFragment {

    private EditText separationEdit;

    /**
     * Shows the stored separation (default 2.0) and saves each parseable edit clamped to 0–4, so
     * −1 stores 0.0 and 9 stores 4.0. Unparseable text, such as an empty field, keeps the
     * previously stored value.
     */
    private void setupSeparationEdit() {
        separationEdit = (EditText) mainView.findViewById(R.id.eventfindersettings_satellite_separation_edit);
        float deg = getPrefs().getFloat(getPrefsKeyWithKey("ShowEventSatelliteDegSep"), 2.0f);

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

                    edit.putFloat(getPrefsKeyWithKey("ShowEventSatelliteDegSep"), val);
                    edit.apply();
                } catch(NumberFormatException e) {
                    // Exception can be safely ignored
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_satellite, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_satelliteText));
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_SATELLITE, true);
        setupSeparationEdit();
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            // The else-if chain gives the sub-type priority: a setting with sub-type 1 or 2 binds
            // to the appulse or transit checkbox even if its planetNum is 0 or 301. planetNum
            // picks the sun or moon checkbox only for other sub-types, and a setting matching none
            // of these gets no checkbox here.
            if (evs.eventSubType == 2) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_satellite_transits);
            } else if (evs.eventSubType == 1) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_satellite_appulses);
            } else if (evs.planetNum == 0) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_satellite_sun);
            } else if (evs.planetNum == 301) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_satellite_moon);
            }
        }
    }
}
