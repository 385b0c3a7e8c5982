package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings page for events of planetary moons: one checkbox per kind of event and one per moon
 * system.
 */
public class EventFinderSettingsPlanetaryMoonFragment extends EventFinderSettingsSubFragment {

    /** Every checkbox of the page; those with no setting in this build stay hidden. */
    private static final int[] CHECKBOX_IDS = {
            R.id.eventfindersettings_planetarymoon_shadow_transits,
            R.id.eventfindersettings_planetarymoon_transits,
            R.id.eventfindersettings_planetarymoon_occultations,
            R.id.eventfindersettings_planetarymoon_eclipses,
            R.id.eventfindersettings_planetarymoon_martian,
            R.id.eventfindersettings_planetarymoon_jovian,
            R.id.eventfindersettings_planetarymoon_saturnian,
            R.id.eventfindersettings_planetarymoon_uranian,
            R.id.eventfindersettings_planetarymoon_neptunian
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings_planetary_moon, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_planetaryMoonText));
        // 8 is the planetary moon bit from the main settings page. Only its sub-settings are
        // listed.
        completeEventSettingsViewCreation(SkyEvents.SKYEVENT_PLANETARY_MOON, true);
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    void populateEventFinderSettingListWithViews()
    {
        // The lite build offers only shadow transits and the Jovian moons, so a box is shown only
        // when the list holds a setting for it.
        for (int id : CHECKBOX_IDS) {
            mainView.findViewById(id).setVisibility(View.GONE);
        }

        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            int id = 0;
            // Sub types select the kind of event. Moon systems have sub type 0 and their planet's
            // number (Mars 4 ... Neptune 8); the whole-type entry has neither and keeps a null cb.
            if (evs.eventSubType == SkyEvents.PLANETARYMOONEVENT_SHADOW) {
                id = R.id.eventfindersettings_planetarymoon_shadow_transits;
            } else if (evs.eventSubType == SkyEvents.PLANETARYMOONEVENT_TRANSIT) {
                id = R.id.eventfindersettings_planetarymoon_transits;
            } else if (evs.eventSubType == SkyEvents.PLANETARYMOONEVENT_OCCULT) {
                id = R.id.eventfindersettings_planetarymoon_occultations;
            } else if (evs.eventSubType == SkyEvents.PLANETARYMOONEVENT_ECLIPSE) {
                id = R.id.eventfindersettings_planetarymoon_eclipses;
            } else if (evs.planetNum == 4) {
                id = R.id.eventfindersettings_planetarymoon_martian;
            } else if (evs.planetNum == 5) {
                id = R.id.eventfindersettings_planetarymoon_jovian;
            } else if (evs.planetNum == 6) {
                id = R.id.eventfindersettings_planetarymoon_saturnian;
            } else if (evs.planetNum == 7) {
                id = R.id.eventfindersettings_planetarymoon_uranian;
            } else if (evs.planetNum == 8) {
                id = R.id.eventfindersettings_planetarymoon_neptunian;
            }

            if (id != 0) {
                evs.cb = (SSCheckBox) mainView.findViewById(id);
                evs.cb.setVisibility(View.VISIBLE);
            }
        }
    }
}
