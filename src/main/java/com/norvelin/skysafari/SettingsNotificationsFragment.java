/*
 * Builds the notification settings screen. Its checkboxes and do-not-disturb times are saved to
 * the default SharedPreferences on every click or time choice. The start and end buttons open a
 * TimePickerFragment whose result comes back through onTimeSet, and currentDoNotDisturbBtn records
 * which end is being edited, also across a saved instance state. Event-type rows come from an
 * EventFinderSettingList; populateEventFinderSettingListWithViews binds them to views, and
 * enableEventFinderSettingListItems enables or disables them to follow the events checkbox. When
 * the fragment is destroyed, local notifications are set up again from the saved values.
 */
package com.norvelin.skysafari;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class SettingsNotificationsFragment extends EventFinderSettingsSubFragment
                                           implements View.OnClickListener,
                                                      Constants,
                                                      TimePickerDialog.OnTimeSetListener {

    private CheckBox planetNotificationsCB;
    private CheckBox satelliteNotificationsCB;
    private CheckBox eventsNotificationsCB;
    private CheckBox doNotDisturbCB;
    private Button doNotDisturbStartBtn;
    private Button doNotDisturbEndBtn;
    /**
     * Records which button opened the time picker. onTimeSet treats any value other than the start
     * button, including null, as the end time.
     */
    private Button currentDoNotDisturbBtn;
    /**
     * Hours hold 0 to 23 and minutes 0 to 59, as received from the picker or read from prefs; they
     * default to 22:00 for the start and 8:00 for the end.
     */
    private int doNotDisturbStartHour;
    private int doNotDisturbStartMinute;
    private int doNotDisturbEndHour;
    private int doNotDisturbEndMinute;

    private Settings settings;

    private LinearLayout notOptionsContainer;


    /**
     * The calendar's fixed day only carries the hour and minute, because the SHORT time format
     * prints the time part only. For example, hour 22 and minute 0 show as 10:00 PM in an en-US
     * locale and as 22:00 in de-DE.
     */
    private void updateDoNotDisturbBtns() {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

        GregorianCalendar cal = new GregorianCalendar(2016, 0, 1, doNotDisturbStartHour, doNotDisturbStartMinute);
        String fmt = df.format(cal.getTime());
        doNotDisturbStartBtn.setText(fmt);

        cal = new GregorianCalendar(2016, 0, 1, doNotDisturbEndHour, doNotDisturbEndMinute);
        fmt = df.format(cal.getTime());
        doNotDisturbEndBtn.setText(fmt);
    }

    /**
     * Does nothing when no list was obtained. Types 2, 1, 4 and 8 map to their own
     * SecondarySettingsView rows. Any other type falls back to the checkbox stored in setting.cb,
     * and a type with neither is skipped. Every item follows the events checkbox.
     */
    void enableEventFinderSettingListItems() {
        if (eventFinderSettingList == null)
            return;

        EventFinderSettingList.EventFinderSetting setting;
        SecondarySettingsView ssv;

        Iterator itr = java.util.Arrays.asList(eventFinderSettingList.eventFinderSettings).iterator();
        while (itr.hasNext()) {
            // ssv is reset on each pass, so a row found for an earlier setting is never applied to
            // a type that has no row.
            ssv = null;

            setting = (EventFinderSettingList.EventFinderSetting) itr.next();
            if (setting.eventType == 2) {
                ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_lunarphaseSSV);
            }

            if (setting.eventType == 1) {
                ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_eclipseSSV);
            }

            if (setting.eventType == 4) {
                ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_planetarySSV);
            }

            if (setting.eventType == 8) {
                ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_planetaryMoonSSV);
            }

            if (ssv != null) {
                ssv.setEnabled(eventsNotificationsCB.isChecked());
            } else if (setting.cb != null) {
                setting.cb.setEnabled(eventsNotificationsCB.isChecked());
            }
        }
    }

    @Override
    public void onClick(View view) {

        // An editor is opened for every click and committed at the end, even when the tapped view
        // stores nothing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        if (view == planetNotificationsCB) {

            editor.putBoolean("ShowPlanetNotifications", planetNotificationsCB.isChecked());

        } else if (view == satelliteNotificationsCB) {

            editor.putBoolean("ShowSatelliteNotifications", satelliteNotificationsCB.isChecked());

        } else if (view == eventsNotificationsCB) {

            editor.putBoolean("ShowEventsNotifications", eventsNotificationsCB.isChecked());
            // Storing the new value is not enough; the dependent event rows must also be
            // re-enabled or disabled to match.
            enableEventFinderSettingListItems();

        } else if (view == doNotDisturbCB) {

            editor.putBoolean("DoNotDisturb", doNotDisturbCB.isChecked());

            doNotDisturbStartBtn.setEnabled(doNotDisturbCB.isChecked());
            doNotDisturbEndBtn.setEnabled(doNotDisturbCB.isChecked());

        } else if (view == doNotDisturbStartBtn || view == doNotDisturbEndBtn) {

            // This must be set before the picker is shown, because onTimeSet uses it to decide
            // which pair of fields the chosen time updates.
            currentDoNotDisturbBtn = (Button)view;

            //     Create a time picker fragment initialized to the time of the
            // tapped button
            TimePickerFragment fragment = new TimePickerFragment();
            fragment.listener = this;
            fragment.setTargetFragment(this, 0);
            if (view == doNotDisturbStartBtn) {
                fragment.initialHour = doNotDisturbStartHour;
                fragment.initialMinute = doNotDisturbStartMinute;
            } else {
                fragment.initialHour = doNotDisturbEndHour;
                fragment.initialMinute = doNotDisturbEndMinute;
            }

            //     Show the Time picker
            fragment.show(getFragmentManager(), "timePicker");

        } else if(view.getTag() != null && view.getTag() instanceof String) {

            String id = (String) view.getTag();
            EventFinderSettingsSubFragment frag = null;

            if (id.equals(getPrefsKeyWithKey("ShowEventsLunarPhase"))) {
                frag = new EventFinderSettingsLunarPhaseFragment();
            } else if (id.equals(getPrefsKeyWithKey("ShowEventsLunarSolarEclipses"))) {
                frag = new EventFinderSettingsEclipseFragment();
            } else if (id.equals(getPrefsKeyWithKey("ShowEventsPlanetary"))) {
                frag = new EventFinderSettingsPlanetaryFragment();
            } else if (id.equals(getPrefsKeyWithKey("ShowEventsPlanetaryMoon"))) {
                frag = new EventFinderSettingsPlanetaryMoonFragment();
            }

            //     The fragments of this type share the same settings, so make sure
            // this is set right.
            if (frag != null) {
                frag.setPrefsSuffix(getPrefsSuffix());
                CommonFragment.addFragment(frag, containerResourceID);
            }

        }

        // commit writes synchronously, so the values are stored before onClick returns.
        editor.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        /* identify which HTML file corresponds to the help for this screen */
        helpFilename = "Notifications.html";
        // settings is fetched here, at view creation, and onResume dereferences it.
        settings = SkySafariActivity.currentInstance.settings;

        // This may be null; both list loops check for that and return early.
        eventFinderSettingList = SkySafariActivity.getEventsNotificationsSettings();

        mainView = inflater.inflate(R.layout.settings_notifications,
                                    container, false);

        // Add the custom title object to this screen
        installCustomTitle(getString(R.string.setnotifications_title));

        planetNotificationsCB = (CheckBox)mainView.findViewById(R.id.settingsNotifications_planetRisingsCB);
        satelliteNotificationsCB = (CheckBox)mainView.findViewById(R.id.settingsNotifications_satelliteNotificationsCB);
        eventsNotificationsCB = (CheckBox)mainView.findViewById(R.id.settingsNotifications_eventsNotificationsCB);
        doNotDisturbCB = (CheckBox)mainView.findViewById(R.id.settingsNotifications_doNotDisturbCB);
        doNotDisturbStartBtn = (Button)mainView.findViewById(R.id.settingsNotifications_doNotDisturbStartBtn);
        doNotDisturbEndBtn = (Button)mainView.findViewById(R.id.settingsNotifications_doNotDisturbEndBtn);
        // A time picker rebuilt after a restart sets the time of the button it was opened for.
        if (savedInstanceState != null && savedInstanceState.getBoolean("DoNotDisturbPickingStart"))
            currentDoNotDisturbBtn = doNotDisturbStartBtn;

        planetNotificationsCB.setOnClickListener(this);
        satelliteNotificationsCB.setOnClickListener(this);
        eventsNotificationsCB.setOnClickListener(this);
        doNotDisturbCB.setOnClickListener(this);
        doNotDisturbStartBtn.setOnClickListener(this);
        doNotDisturbEndBtn.setOnClickListener(this);

        // Prefs are read only when one of the three build flags is set. Otherwise the checkboxes
        // keep their layout defaults, the time fields stay at 0, and the time buttons keep their
        // layout text.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults when a key is missing: planet notifications off; satellite, event and
            // do-not-disturb on; quiet hours from 22:00 to 8:00.
            planetNotificationsCB.setChecked(prefs.getBoolean("ShowPlanetNotifications", false));
            satelliteNotificationsCB.setChecked(prefs.getBoolean("ShowSatelliteNotifications", true));
            eventsNotificationsCB.setChecked(prefs.getBoolean("ShowEventsNotifications", true));
            doNotDisturbCB.setChecked(prefs.getBoolean("DoNotDisturb", true));

            doNotDisturbStartBtn.setEnabled(doNotDisturbCB.isChecked());
            doNotDisturbEndBtn.setEnabled(doNotDisturbCB.isChecked());

            doNotDisturbStartHour = prefs.getInt("DoNotDisturbStartHour", 22);
            doNotDisturbStartMinute = prefs.getInt("DoNotDisturbStartMinute", 0);
            doNotDisturbEndHour = prefs.getInt("DoNotDisturbEndHour", 8);
            doNotDisturbEndMinute = prefs.getInt("DoNotDisturbEndMinute", 0);

            updateDoNotDisturbBtns();
        }

        // Without the event finder flag, the whole options container is hidden.
        if(!SkySafariApp.DOES_EVENT_FINDER) {
            notOptionsContainer = (LinearLayout)mainView.findViewById(R.id.settingsNotifications_optionsContainer);
            notOptionsContainer.setVisibility(View.GONE);
        }

        completeEventSettingsViewCreation(EventFinderSettingsFragment.getMajorEventTypes(), false);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This runs after super.onDestroy, by which point every change on this screen has already
        // been committed to prefs, so the rebuilt notifications use the final values.
        SkySafariActivity.NotificationMgr.setUpLocalNotifications();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only whether the start button was being edited is saved. On restore, onCreateView sets
        // currentDoNotDisturbBtn back to the start button only when this flag is true, and
        // otherwise leaves it null, which onTimeSet treats as the end time.
        outState.putBoolean("DoNotDisturbPickingStart", currentDoNotDisturbBtn == doNotDisturbStartBtn);
    }


    @Override
    public void onResume() {
        super.onResume();

        String trimmedAS = Utility.removeExtention(settings.getAmbientSound());

        if (trimmedAS.length() == 0)
            getString(R.string.generic_none);
        else {
            String folderName = "${Documents}";
            if (trimmedAS.startsWith(folderName + "/")) {
                trimmedAS.substring(folderName.length() + 1);
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Values come from the picker as 24-hour time; for example, choosing 23:30 after tapping
        // the start button sets the start fields to 23 and 30, relabels the button, and stores
        // both keys.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        if (currentDoNotDisturbBtn == doNotDisturbStartBtn) {

            doNotDisturbStartHour = hourOfDay;
            doNotDisturbStartMinute = minute;
            // The button labels are updated from the fields before the prefs are committed.
            updateDoNotDisturbBtns();

            editor.putInt("DoNotDisturbStartHour", hourOfDay);
            editor.putInt("DoNotDisturbStartMinute", minute);

        } else {

            doNotDisturbEndHour = hourOfDay;
            doNotDisturbEndMinute = minute;
            updateDoNotDisturbBtns();

            editor.putInt("DoNotDisturbEndHour", hourOfDay);
            editor.putInt("DoNotDisturbEndMinute", minute);

        }

        editor.commit();
    }

    @Override
    void populateEventFinderSettingListWithViews() {
        if (eventFinderSettingList == null)
            return;

        EventFinderSettingList.EventFinderSetting setting;
        Iterator itr = java.util.Arrays.asList(eventFinderSettingList.eventFinderSettings).iterator();
        while (itr.hasNext()) {
            setting = (EventFinderSettingList.EventFinderSetting) itr.next();

            if (setting.eventType == 2) {
                SecondarySettingsView ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_lunarphaseSSV);
                associateRowWithEventFinderSetting(ssv, this, setting);
            }

            if (setting.eventType == 1) {
                SecondarySettingsView ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_eclipseSSV);
                associateRowWithEventFinderSetting(ssv, this, setting);
            }

            if (setting.eventType == 4) {
                SecondarySettingsView ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_planetarySSV);
                associateRowWithEventFinderSetting(ssv, this, setting);
            }

            if (setting.eventType == 8) {
                SecondarySettingsView ssv = (SecondarySettingsView) mainView.findViewById(R.id.settingsNotifications_planetaryMoonSSV);
                associateRowWithEventFinderSetting(ssv, this, setting);
            }

            if (setting.eventType == 16) {
                // The view at this id is cast to SSCheckBox and kept on the setting, where
                // enableEventFinderSettingListItems later enables or disables it.
                setting.cb = (SSCheckBox)mainView.findViewById(R.id.settingsNotifications_jupitergrs);
            }

            if (setting.eventType == 32) {
                setting.cb = (SSCheckBox)mainView.findViewById(R.id.settingsNotifications_meteor);
            }
        }

        enableEventFinderSettingListItems();
    }


}
