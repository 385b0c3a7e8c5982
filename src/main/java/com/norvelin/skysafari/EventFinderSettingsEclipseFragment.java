package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings page for lunar and solar eclipses: one checkbox per kind of eclipse.
 */
public class EventFinderSettingsEclipseFragment extends EventFinderSettingsSubFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_eclipse, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_lunarSolarEclipseText));
        // 1 is the eclipse bit from the main settings page. Only its sub-settings are listed.
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_ECLIPSE, true);
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            // Lunar bits are penumbral 1, partial 2 and total 4; solar bits are partial 8, total
            // 16, annular 32 and hybrid 64. The whole-type entry (sub type 0) keeps a null cb.
            if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_LUNAR_PENUMBRAL) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_lunar_penumbral);
            } else if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_LUNAR_PARTIAL) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_lunar_partial);
            } else if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_LUNAR_TOTAL) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_lunar_total);
            } else if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_SOLAR_PARTIAL) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solar_partial);
            } else if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_SOLAR_TOTAL) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solar_total);
            } else if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_SOLAR_ANNULAR) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solar_annular);
            } else if (evs.eventSubType == SkyEvents.ECLIPSEEVENT_SOLAR_HYBRID) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_eclipse_solar_hybrid);
            }
        }
    }
}
