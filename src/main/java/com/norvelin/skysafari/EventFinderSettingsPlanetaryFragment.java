package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings page for planetary events: one checkbox per kind of event and one per planet.
 */
public class EventFinderSettingsPlanetaryFragment extends EventFinderSettingsSubFragment {

    /** Every checkbox of the page; those with no setting in this build stay hidden. */
    private static final int[] CHECKBOX_IDS = {
            R.id.eventfindersettings_planetary_greatest_elongations,
            R.id.eventfindersettings_planetary_solar_transits,
            R.id.eventfindersettings_planetary_oppositions,
            R.id.eventfindersettings_planetary_quadratures,
            R.id.eventfindersettings_planetary_solar_conjunctions,
            R.id.eventfindersettings_planetary_mercury,
            R.id.eventfindersettings_planetary_venus,
            R.id.eventfindersettings_planetary_mars,
            R.id.eventfindersettings_planetary_jupiter,
            R.id.eventfindersettings_planetary_saturn,
            R.id.eventfindersettings_planetary_uranus,
            R.id.eventfindersettings_planetary_neptune,
            R.id.eventfindersettings_planetary_pluto
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_planetary, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_planetaryText));
        // 4 is the planetary bit from the main settings page. Only its sub-settings are listed.
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_PLANETARY, true);
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        // The lite build has no oppositions, quadratures or solar conjunctions, so their boxes are
        // shown only when the list holds a setting for them.
        for (int id : CHECKBOX_IDS) {
            mainView.findViewById(id).setVisibility(View.GONE);
        }

        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            int id = 0;
            // Sub types select the kind of event. Target entries have sub type 0 and a planet
            // number (Mercury 1 ... Pluto 9); the whole-type entry has neither and keeps a null cb.
            if (evs.eventSubType == SkyEvents.PLANETARYEVENT_GREATEST_ELONGATION) {
                id = R.id.eventfindersettings_planetary_greatest_elongations;
            } else if (evs.eventSubType == SkyEvents.PLANETARYEVENT_SOLAR_TRANSIT) {
                id = R.id.eventfindersettings_planetary_solar_transits;
            } else if (evs.eventSubType == SkyEvents.PLANETARYEVENT_OPPOSITION) {
                id = R.id.eventfindersettings_planetary_oppositions;
            } else if (evs.eventSubType == SkyEvents.PLANETARYEVENT_QUADRATURE) {
                id = R.id.eventfindersettings_planetary_quadratures;
            } else if (evs.eventSubType == SkyEvents.PLANETARYEVENT_SOLAR_CONJUNCTION) {
                id = R.id.eventfindersettings_planetary_solar_conjunctions;
            } else if (evs.planetNum == 1) {
                id = R.id.eventfindersettings_planetary_mercury;
            } else if (evs.planetNum == 2) {
                id = R.id.eventfindersettings_planetary_venus;
            } else if (evs.planetNum == 4) {
                id = R.id.eventfindersettings_planetary_mars;
            } else if (evs.planetNum == 5) {
                id = R.id.eventfindersettings_planetary_jupiter;
            } else if (evs.planetNum == 6) {
                id = R.id.eventfindersettings_planetary_saturn;
            } else if (evs.planetNum == 7) {
                id = R.id.eventfindersettings_planetary_uranus;
            } else if (evs.planetNum == 8) {
                id = R.id.eventfindersettings_planetary_neptune;
            } else if (evs.planetNum == 9) {
                id = R.id.eventfindersettings_planetary_pluto;
            }

            if (id != 0) {
                evs.cb = (SSCheckBox) mainView.findViewById(id);
                evs.cb.setVisibility(View.VISIBLE);
            }
        }
    }
}
