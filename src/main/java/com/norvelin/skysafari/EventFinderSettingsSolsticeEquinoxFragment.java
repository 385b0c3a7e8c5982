/*
 * Builds the solstice and equinox settings screen, where four checkboxes turn the individual
 * events on or off. The base class fills eventFinderSettingList for this major type and calls
 * populateEventFinderSettingListWithViews, then sets each bound checkbox from preferences and
 * saves its clicks.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EventFinderSettingsSolsticeEquinoxFragment extends EventFinderSettingsSubFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_solstice_equinox, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_solsticeEquinoxText));
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_SOLSTICE_EQUINOX, true);
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            // The tests are independent ifs, so sub-types 1, 2, 4 and 8 each map to exactly one
            // checkbox, and any other sub-type is assigned no checkbox here.
            if (evs.eventSubType == 1) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_solstice_march_equinox);
            }
            if (evs.eventSubType == 2 ) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_solstice_june_solstice);
            }
            if (evs.eventSubType == 4 ) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_solstice_september_equinox);
            }
            if (evs.eventSubType == 8   ) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_solstice_december_solstice);
            }
        }
    }
}
