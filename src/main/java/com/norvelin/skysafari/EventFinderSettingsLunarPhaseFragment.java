package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings page for lunar phases: one checkbox per phase.
 */
public class EventFinderSettingsLunarPhaseFragment extends EventFinderSettingsSubFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_lunar_phase, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_lunarPhaseText));
        // 2 is the lunar phase bit from the main settings page. Only its sub-settings are listed.
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_LUNAR_PHASE, true);
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            // Sub types 1, 2, 4 and 8 are the new, first quarter, full and third quarter moon. The
            // whole-type entry (sub type 0) keeps a null cb.
            if (evs.eventSubType == SkyEvents.LUNARPHASEEVENT_NEW_MOON) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_lunarphase_new_moon);
            } else if (evs.eventSubType == SkyEvents.LUNARPHASEEVENT_FIRST_QUARTER) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_lunarphase_first_quarter);
            } else if (evs.eventSubType == SkyEvents.LUNARPHASEEVENT_FULL_MOON) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_lunarphase_full_moon);
            } else if (evs.eventSubType == SkyEvents.LUNARPHASEEVENT_LAST_QUARTER) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_lunarphase_third_quarter);
            }
        }
    }
}
