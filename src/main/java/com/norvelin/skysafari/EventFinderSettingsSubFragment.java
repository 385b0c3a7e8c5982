package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

/**
 * Base class for light customized Fragments that help deal with users toggling settings for event types
 */
public abstract class EventFinderSettingsSubFragment extends CustomTitleFragment implements EventFinderSettingKeys {

    private static final String TAG = "EventFinderSettingsSubFragment";

    /**
     * Null until setPrefsSuffix or completeEventSettingsViewCreation creates it.
     * getPrefsKeyWithKey throws NullPointerException before that.
     */
    protected EventFinderSettingList eventFinderSettingList;

    /**
     * A checkbox click stores the new state and then forwards to listener. The icon is tagged with
     * the setting's prefsKey, so one listener can tell rows apart.
     */
    void associateRowWithEventFinderSetting(SecondarySettingsView ssv, View.OnClickListener listener, EventFinderSettingList.EventFinderSetting output)
    {
        output.cb = ssv.cb;
        output.cb.setOnClickListener(v -> {
            output.setIsOn(output.cb.isChecked(), getPrefs());
            listener.onClick(v);
        });

        ssv.rightIconIv.setOnClickListener(listener);
        ssv.rightIconIv.setTag(output.prefsKey);
    }

    public View completeEventSettingsViewCreation(int majorEventTypes, boolean areSubSettings) {
        // A list made earlier by setPrefsSuffix is kept, so a suffix handed in before view
        // creation survives.
        if (eventFinderSettingList == null) {
            eventFinderSettingList = new EventFinderSettingList(""); // no prefsSuffix
        }

        // Fill the setting list with the requested event types
        eventFinderSettingList.populateWithEventTypes(majorEventTypes, areSubSettings);

        // Subclasses must set evs.cb here. Settings left with a null cb get no initial state and
        // no click handler in the loop below.
        populateEventFinderSettingListWithViews();

        // Init views based on local EventFinderSettings
        for (EventFinderSettingList.EventFinderSetting evs : eventFinderSettingList.eventFinderSettings) {
            if (evs.cb != null) {
                evs.cb.setChecked(evs.isOn(getPrefs()));

                evs.cb.setOnClickListener( (v) -> evs.setIsOn(evs.cb.isChecked(), getPrefs()));
                Log.d(TAG, "evs.cb.setOnClickListener() ");
            }
        }

        return mainView;
    }

    public SharedPreferences getPrefs()
    {
        // Falls back to the primary activity when this fragment has no activity
        if ( getActivity() != null ){
            return PreferenceManager.getDefaultSharedPreferences(getActivity());
        } else {
            return PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        }
    }


    /**
     * Convenience method to get our local event settings prefix
     * @param baseKey
     * @return
     */
    // This will create the settings preference name for the eventFinderSettings from a base key
    String getPrefsKeyWithKey(String baseKey)
    {
        return eventFinderSettingList.getPrefsKeyWithKey(baseKey);
    }


    /**
     * May run before onCreateView. Creating the list here is what carries the suffix into
     * completeEventSettingsViewCreation.
     */
    void setPrefsSuffix(String suffix)
    {
        if (eventFinderSettingList != null) {
            eventFinderSettingList.setPrefsSuffix(suffix);
        } else {
            eventFinderSettingList = new EventFinderSettingList(suffix);
        }
    }

    String getPrefsSuffix()
    {
        if (eventFinderSettingList!= null) {
            return eventFinderSettingList.getPrefsSuffix();
        }
        return "";
    }

    /**
     * Types other than 1, 2, 4 and 8 get an empty label.
     */
    private String getLabelForMajorEventType(int majorEventType)
    {
        String label = "";
        switch (majorEventType)
        {
            case SkyEvents.SKYEVENT_ECLIPSE:
                label = getString(R.string.eventfindersettings_lunarSolarEclipseText);
                break;
            case SkyEvents.SKYEVENT_LUNAR_PHASE:
                label = getString(R.string.eventfindersettings_lunarPhaseText);
                break;
            case SkyEvents.SKYEVENT_PLANETARY:
                label = getString(R.string.eventfindersettings_planetaryText);
                break;
            case SkyEvents.SKYEVENT_PLANETARY_MOON:
                label = getString(R.string.eventfindersettings_planetaryMoonText);
                break;

        }
        return label;

    }

    // Subclasses bind the entries of eventFinderSettingList to their views
    abstract void populateEventFinderSettingListWithViews();
}
