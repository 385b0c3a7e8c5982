/*
 * Builds the top-level event finder settings screen: one row per major event type, a choice
 * between events visible anywhere and events visible from the current location, and a reset
 * button. The base class fills eventFinderSettingList for the edition's event mask and calls
 * populateEventFinderSettingListWithViews to attach the views. Rows with a right-hand icon carry
 * their setting's prefsKey as a tag. onClick dispatches on the clicked view: the reset button, one
 * of the two radio buttons, or a tagged icon. A tagged icon opens the matching sub-settings
 * fragment with the same prefs suffix, so both screens read and write the same preference keys.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EventFinderSettingsFragment extends EventFinderSettingsSubFragment implements View.OnClickListener {

    private SSRadioButton anywhereRB;
    private SSRadioButton currentLocationRB;

    // Bit mask of the major event types offered in this edition
    public static int getMajorEventTypes()
    {
        // Only the SKY_SAFARI_LITE flag chooses between the two masks. The result goes to
        // completeEventSettingsViewCreation both when the view is created and on reset.
        return SkySafariApp.SKY_SAFARI_LITE
                ?
                111
                :
                895;
    }

    @Override
    public void onClick(View v)
    {
        // Reset restores the defaults in preferences, then re-reads the anywhere choice. It reruns
        // completeEventSettingsViewCreation so that each checkbox bound in the list is set again
        // from the freshly reset values.
        if (v == resetBtn)
        {
            eventFinderSettingList.resetToDefaults( getPrefs() );
            anywhereRB.setChecked( getPrefs().getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false) );
            completeEventSettingsViewCreation(getMajorEventTypes(), false);
            return;
        }

        // Stores true when "anywhere" was clicked and false for the current-location button;
        // commit writes synchronously before returning, unlike the apply calls used elsewhere.
        if ( v == anywhereRB || v == currentLocationRB )
        {
            // locally set value for from where is stored in preferences
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit();
            edit.putBoolean( eventFinderSettingList.getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), v == anywhereRB);
            edit.commit();
            return;
        }


        // Tags are the prefsKey strings set by associateRowWithEventFinderSetting, so the
        // comparisons below build the same keys with the current suffix. A tag that matches none
        // of them opens nothing.
        if ( v.getTag() != null && v.getTag() instanceof String)
        {
            String tag = (String)v.getTag();
            EventFinderSettingsSubFragment fragmentToRemove = null;

            if ( tag.equals(getPrefsKeyWithKey("ShowEventsLunarPhase")))
            {
                fragmentToRemove = new EventFinderSettingsLunarPhaseFragment();
            }
            else
            if (tag.equals(getPrefsKeyWithKey("ShowEventsLunarSolarEclipses")))
            {
                fragmentToRemove = new EventFinderSettingsEclipseFragment();
            }
            else
            if (tag.equals(getPrefsKeyWithKey("ShowEventsPlanetary")))
            {
                fragmentToRemove = new EventFinderSettingsPlanetaryFragment();
            }
            else
            if (tag.equals(getPrefsKeyWithKey("ShowEventsPlanetaryMoon")))
            {
                fragmentToRemove = new EventFinderSettingsPlanetaryMoonFragment();
            }
            else
            if (tag.equals(getPrefsKeyWithKey("ShowEventsSolsticeEquinox")))
            {
                fragmentToRemove = new EventFinderSettingsSolsticeEquinoxFragment();
            }
            else
            if (tag.equals(getPrefsKeyWithKey("ShowEventsAppulses")))
            {
                fragmentToRemove = new EventFinderSettingsAppulsesFragment();
            }
            else
            if (tag.equals(getPrefsKeyWithKey("ShowEventsSatellite")))
            {
                fragmentToRemove = new EventFinderSettingsSatelliteFragment();
            }
            if ( fragmentToRemove != null )
            {
                // The suffix is copied before the fragment is added, so its getPrefsKeyWithKey
                // builds the same keys as this screen; setPrefsSuffix creates the list when the
                // new fragment has none yet.
                fragmentToRemove.setPrefsSuffix(getPrefsSuffix());
                CommonFragment.addFragment( fragmentToRemove, containerResourceID );
            }
            return;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.eventfinder_settings, container, false);
        installCustomTitle(getString(R.string.eventfindersettings_title));

        completeEventSettingsViewCreation(getMajorEventTypes(), false);

        // From anywhere
        SharedPreferences prefs = getPrefs();

        // Both radio buttons start from one stored boolean with default false, so current location
        // is selected when nothing is stored.
        anywhereRB = (SSRadioButton) mainView.findViewById(R.id.eventfindersettings_fromAnywhereRB);
        // grab initial from preferences
        anywhereRB.setChecked( prefs.getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false));
        anywhereRB.setOnClickListener(this);
        currentLocationRB = (SSRadioButton) mainView.findViewById(R.id.eventfindersettings_currentLocationRB);
        currentLocationRB.setChecked( !prefs.getBoolean(getPrefsKeyWithKey("ShowEventsVisibleAnywhere"), false));
        currentLocationRB.setOnClickListener(this);

        // Reset clicks go to onClick above, which reapplies the defaults to this screen.
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setOnClickListener(this);

        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    /**
     * Rows that have a sub-settings screen go through associateRowWithEventFinderSetting with this
     * fragment as the listener, so clicks on their icons reach onClick. Types 16 and 32 get only a
     * checkbox and have no sub-screen. Afterwards the base class sets each bound checkbox from
     * preferences and replaces its click listener with one that calls setIsOn.
     */
    @Override
    void populateEventFinderSettingListWithViews() {
        // Note: forward onClick calls to this object and we'll handle based on tag as appropriate
        if (eventFinderSettingList != null) for( EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings)
        {
            // Major event types
            if (evs.eventType == 2) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView) mainView.findViewById(R.id.eventfindersettings_lunarphaseSSV),
                        this,
                        evs);
            }
            if (evs.eventType == 1) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView) mainView.findViewById(R.id.eventfindersettings_eclipseSSV),
                        this,
                        evs);
            }
            if (evs.eventType == 4) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView)mainView.findViewById(R.id.eventfindersettings_planetarySSV),
                        this,
                        evs);
            }
            if (evs.eventType == 8) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView)mainView.findViewById(R.id.eventfindersettings_planetaryMoonSSV),
                        this,
                        evs);
            }
            if (evs.eventType == 16) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_jupitergrs);
            }
            if (evs.eventType == 32) {
                evs.cb = (SSCheckBox) mainView.findViewById(R.id.eventfindersettings_meteor);
            }
            if (evs.eventType == 64) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView) mainView.findViewById(R.id.eventfindersettings_solsticeEquinoxSSV),
                        this,
                        evs);
            }
            if (evs.eventType == 512) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView) mainView.findViewById(R.id.eventfindersettings_appulsesSSV),
                        this,
                        evs);
            }
            if (evs.eventType == 256) {
                associateRowWithEventFinderSetting(
                        (SecondarySettingsView) mainView.findViewById(R.id.eventfindersettings_satelliteSSV),
                        this,
                        evs);
            }


        }
    }


}
