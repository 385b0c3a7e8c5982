/*
 * Builds the top-level settings menu as a flat list of section headings and rows, using the app's
 * build flags to choose which rows appear and in what order. Each row holds an integer tag;
 * getSubtextForTag turns that tag into the row's detail text, and onItemClick turns it into the
 * child fragment to open. The screen is either a single pane or a master-child layout with a list
 * beside a child pane, and adjustLayout re-checks which one the activity wants on creation, on
 * resume and on configuration changes. The selected row is kept in a field, in the saved instance
 * state and in default SharedPreferences. A static instance lets other code refresh the row texts
 * through updateIfNeeded.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

public class SettingsMainFragment extends CustomTitleFragment implements Constants,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set in onCreateView and cleared in onDestroy, so updateIfNeeded does nothing while no view
     * of this fragment exists.
     */
    static private SettingsMainFragment instance;

    private static final String LAYOUT_INITIALIZED_KEY = "layoutInitialized";
    /**
     * Used as a key both in the saved-instance Bundle and in default SharedPreferences; both
     * places store a list position, not a tag.
     */
    private static final String SELECTED_SETTINGS_ROW_KEY = "SelectedSettingsRowKey";
    private static final String MASTER_CHILD_LAYOUT_KEY = "masterChildLayout";

    /**
     * Row tags are only compared for equality, so their numeric order does not set the row order;
     * onCreateView does that. Each value must stay distinct and non-negative, because -1 marks a
     * section heading and the adapter enables only rows whose tag is 0 or more.
     */
    private static int kDateTimeSettings = 1;
    private static int kLocationSettings = 2;
    private static int kCoordinatesSettings = 3;
    private static int kPrecessionSettings = 4;
    private static int kFormatsSettings = 5;
    private static int kAppearanceSettings = 6;
    private static int kNotificationsSettings = 7;
    private static int kHorizonSkySettings = 8;
    private static int kSolarSystemSettings = 9;
    private static int kStarsSettings = 10;
    private static int kDeepSkySettings = 11;
    private static int kMilkyWaySettings = 12;
    private static int kConstellationSettings = 13;
    private static int kGridsAndReferenceSettings = 14;
    private static int kHRDiagramSettings = 15;

    private static int kScopePresetsSettings = 27;
    private static int kScopeSettings = 28;

    private static int kSavedSettingsSettings = 18;

    private static int kStorageSettings = 19;
    private static int kScopeCESetupAndControlSettings = 17;
    private static int kScopeCEVOCommunicationSettings = 20;
    private static int kLiveskyAccountSettings = 22;
    private static int kRevertToDefaults = 21;
    private static int kStoreSettings = 23;
    private static int kAmbientSoundSettings = 26;
    private static int kSubscriptionsSettings = 31;
    private static int kPrivacySettings = 30;
    private static int kOriginWifiSettings = 32;
    private static int kOriginVersionAndUpdates = 33;
    private static int kOriginAdvancedSettings = 34;
    private static int kOriginManageFiles = 35;
    private static int kOriginHighlightedObjects = 36;
    private static int kAccountInformationSettings = 37;

    private ListView mainList;
    private ArrayList<SettingsInfo> settingsList;
    private SettingsListAdapter listAdapter;
    private Settings settings;
    private CheckBox ambientSoundCB;
    /**
     * Index into settingsList with headings counted, so the same row can sit at different indexes
     * in different builds. For example, index 1 is the Wi-Fi row in the Origin branch and the
     * date/time row in the Sky Portal branch.
     */
    private int selectedRow;  // when master child layout
    private boolean masterChildLayout;
    private int selectedTintColor;

    /**
     * Rebuilds the visible rows only in master-child layout. notifyDataSetChanged alone does not
     * reach the ListView, because the adapter drops observer registration, so invalidateViews is
     * also needed to redraw the rows.
     */
    public static void updateIfNeeded() {
        if (instance != null && instance.isMasterChildLayout()) {
            instance.listAdapter.notifyDataSetChanged();
            instance.mainList.invalidateViews();
        }
    }

    public boolean isMasterChildLayout() { return masterChildLayout; }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayout(false);
    }

    /**
     * Returns true, meaning no switch is needed, when the view or either pane view is missing, so
     * adjustLayout never switches layouts on a partial view. The layout counts as master-child if
     * either the separator or the child pane is visible. For example, with the separator GONE and
     * the child pane VISIBLE, a request for false returns false and a switch follows.
     */
    private boolean doesLayoutMatchMasterChild(boolean doMasterChild) {
        if (mainView == null) return true;
        View sep = mainView.findViewById(R.id.mainSettings_childSeparator);
        View child = mainView.findViewById(R.id.mainSettings_childContentView);
        if (sep == null || child == null) return true;
        boolean isMasterChild = sep.getVisibility() == View.VISIBLE || child.getVisibility() == View.VISIBLE;
        return isMasterChild == doMasterChild;
    }

    /**
     * Asks the activity which layout it wants and compares that with what is visible. On a switch
     * into master-child it reopens the row stored in preferences in the child pane. On a switch
     * out of it, it pops back to this fragment so no child stays in the now-hidden pane.
     * Visibility is applied on every call, including when nothing changed.
     */
    private void adjustLayout(boolean layoutIsInitialized) {
        if (mainView == null) {
            return;
        }

        boolean newMasterChild = AppActivity.currentActivity.wantMasterChildLayout();
        if (!doesLayoutMatchMasterChild(newMasterChild)) {
            boolean oldMasterChild = masterChildLayout;
            masterChildLayout = newMasterChild;
            if (masterChildLayout) {
                // going from no master-child to master-child layout: reselect the last row
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The default of 1 is a list position, so in builds where index 1 is a heading no
                // child opens. The stored value must be below settingsList.size(), or
                // settingsList.get in onItemClick throws.
                selectedRow = sharedPref.getInt(SELECTED_SETTINGS_ROW_KEY, 1);
                // The list view and item view are passed as null because onItemClick reads only
                // the position. masterChildLayout is already true here, so the fragment goes to
                // the child pane and the position is saved again.
                this.onItemClick(null, null, selectedRow, 0);
                mainList.smoothScrollToPosition(selectedRow);
            } else {
                if (oldMasterChild) {
                    // going from master-child layout to non-master-child layout
                    if (isResumed()) {
                         // Only called while resumed. onItemClick makes the same call inside a
                         // catch of IllegalStateException instead.
                         CommonFragment.popToFragmentNamed(SettingsMainFragment.this.getClass().getName());
                    }
                }
            }
            // Regular rows use a different layout in each mode and are highlighted only in
            // master-child mode, so every row is rebuilt after a switch.
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
        }
        // Assigned even when the visible layout already matched, so a value restored from the
        // Bundle still ends up following the activity's current wish.
        masterChildLayout = newMasterChild;
        setLayoutToMasterChild(masterChildLayout);
    }

    /**
     * The separator and child pane are shown only in master-child mode. In that mode the done
     * button is hidden, since the child pane stays beside the list rather than covering it.
     */
    private void setLayoutToMasterChild(boolean isMasterChild) {
        if (mainView == null) {
            return;
        }

        View separator = mainView.findViewById(R.id.mainSettings_childSeparator);
        if (separator != null) {
            separator.setVisibility(isMasterChild ? View.VISIBLE : View.GONE);
        }

        View childView = mainView.findViewById(R.id.mainSettings_childContentView);
        if (childView != null) {
            childView.setVisibility(isMasterChild ? View.VISIBLE : View.GONE);
        }

        if (doneBtn != null) {
            doneBtn.setVisibility(isMasterChild ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        mainView = inflater.inflate(R.layout.main_settings, container, false);
        installCustomTitle(getString(R.string.settings_title));
        SavedSettingsMgr.scanForSavedSettings();

        // Without a saved state the fields keep their defaults of 0 and false. adjustLayout then
        // reads the row from preferences if it switches into master-child.
        if (savedInstanceState != null) {
            selectedRow = savedInstanceState.getInt(SELECTED_SETTINGS_ROW_KEY, 1);
            masterChildLayout = savedInstanceState.getBoolean(MASTER_CHILD_LAYOUT_KEY, false);
        }

        // The insertion order is the on-screen order. Entries made with the one-argument
        // constructor get tag -1 and become non-clickable headings. The four branches are tested
        // in order and only the first true flag applies.
        settingsList = new ArrayList<>();

        // The Lite branch also creates a checkbox for the ambient sound option with this fragment
        // as its click listener.
        if (SkySafariApp.SKY_SAFARI_LITE) {
            ambientSoundCB = new CheckBox(getActivity());
            ambientSoundCB.setText(getString(R.string.SettingsAmbientSoundFragmentTitle));
            ambientSoundCB.setOnClickListener(this);

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_subscriptions), kSubscriptionsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_ondemand_data), kStoreSettings));
                    settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timeloc)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_notifications), kNotificationsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_saverestoresettings), kSavedSettingsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_storage), kStorageSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_livesky), kLiveskyAccountSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_privacy), kPrivacySettings));
            settingsList.add(new SettingsInfo(getString(R.string.setsaved_revertcharttofactory), kRevertToDefaults));
        } else if (SkySafariApp.SKY_PORTAL) {
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timeloc)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_notifications), kNotificationsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telescope)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_setupcontrol), kScopeCESetupAndControlSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_communication), kScopeCEVOCommunicationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_saverestoresettings), kSavedSettingsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_storage), kStorageSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_livesky), kLiveskyAccountSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_privacy), kPrivacySettings));
            settingsList.add(new SettingsInfo(getString(R.string.setsaved_revertcharttofactory), kRevertToDefaults));
        }
        else if (SkySafariApp.CELESTRON_ORIGIN) {
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telescope)));
            settingsList.add(new SettingsInfo(getString(R.string.origin_settings_wifi), kOriginWifiSettings));
            settingsList.add(new SettingsInfo(getString(R.string.origin_settings_version_updates), kOriginVersionAndUpdates));
            settingsList.add(new SettingsInfo(getString(R.string.origin_settings_advanced), kOriginAdvancedSettings));
            settingsList.add(new SettingsInfo(getString(R.string.origin_settings_managefiles), kOriginManageFiles));

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account_information), kAccountInformationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_privacy), kPrivacySettings));
            settingsList.add(new SettingsInfo(getString(R.string.setsaved_revertcharttofactory), kRevertToDefaults));

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_gridreference), kGridsAndReferenceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.origin_settings_highlightedobjects), kOriginHighlightedObjects));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_notifications), kNotificationsSettings));

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_storage), kStorageSettings));

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timeloc)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_precession), kPrecessionSettings));
        }
        else {
            // In the default branch the subscriptions and on-demand rows depend on flags, so later
            // rows shift. With both rows present, the first heading is at index 2 and date/time at
            // 3. With neither present, they are at 0 and 1.
            if (SkySafariApp.DOES_SUBSCRIPTIONS)
                settingsList.add(new SettingsInfo(getString(R.string.settings_opt_subscriptions), kSubscriptionsSettings));
            if (SkySafariApp.DOES_ON_DEMAND_DATA)
                settingsList.add(new SettingsInfo(getString(R.string.settings_opt_ondemand_data), kStoreSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timecoordinates)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_coordinates), kCoordinatesSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_precession), kPrecessionSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_formats), kFormatsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_notifications), kNotificationsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_gridreference), kGridsAndReferenceSettings));
            // The HR diagram row exists only in the Plus and Pro builds.
            if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
                settingsList.add(new SettingsInfo(getString(R.string.settings_opt_hrdiagram), kHRDiagramSettings));
            }
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telescope)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_presets), kScopePresetsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telsettings), kScopeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_saverestoresettings), kSavedSettingsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_storage), kStorageSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account)));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_livesky), kLiveskyAccountSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_privacy), kPrivacySettings));
            settingsList.add(new SettingsInfo(getString(R.string.setsaved_revertcharttofactory), kRevertToDefaults));
        }

        // Dividers are removed, and the fragment handles clicks itself through onItemClick.
        mainList = mainView.findViewById(R.id.mainSettings_mainList);
        mainList.setDivider(null);
        mainList.setOnItemClickListener(this);
        listAdapter = new SettingsListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        // Darkens the app tint while keeping its hue and saturation: the color is converted to
        // HSV, the value channel is scaled by 0.7, and the result is converted back. For example,
        // a tint with value 1.0 ends up at 0.7.
        float[] hsv = new float[3];
        selectedTintColor = AppActivity.getTintColor();
        Color.colorToHSV(selectedTintColor, hsv);
        hsv[2] *= 0.7f;
        selectedTintColor = Color.HSVToColor(hsv);
        // Runs after the adapter is attached, because adjustLayout may call onItemClick,
        // notifyDataSetChanged and smoothScrollToPosition on the list.
        adjustLayout(true);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // settings is first assigned in onResume, so it can still be null here.
        if (settings != null)
            settings.saveToDefaults();
    }

    /**
     * Returns the detail line for a row tag. It returns an empty string when settings has not yet
     * been set by onResume, for headings and unknown tags, and for any branch below that matches
     * none of its cases and falls through to the final return.
     */
    private String getSubtextForTag(int tag) {
        if (settings == null) {
            return "";
        } else if (tag == kAmbientSoundSettings) {
            // For example, if the name with its extension removed is "${Documents}/rain", the row
            // shows "rain". If the name is empty, the row shows the localized "none".
            String sound = Utility.removeExtention(settings.getAmbientSound());
            if (sound.length() == 0) return getString(R.string.generic_none);
            if (sound.startsWith("${Documents}/")) return sound.substring("${Documents}/".length());
            return sound;
        } else if (tag == kDateTimeSettings) {
            String sText = getString(R.string.settings_main_currenttime);
            // In real-time mode the row shows a fixed "current time" label; otherwise it shows the
            // chart's Julian date formatted as local date and time.
            if (!settings.isRealTime())
                sText = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
            return sText;
        } else if (tag == kLocationSettings) {
            return settings.getLocationName();
        } else if (tag == kCoordinatesSettings) {
            // Outside Lite, coordinate types 1 to 4 map to equatorial, horizon, ecliptic and
            // galactic, and any other value falls through to an empty string. Lite instead shows
            // the field angle in degrees, padded to width 4 with one decimal. For example, about
            // 0.0873 rad gives " 5.0" followed by U+00BA.
            if (!SkySafariApp.SKY_SAFARI_LITE) {
                int type = SkyChart.getCoordinates();
                if (type == 2)
                    return getString(R.string.generic_horizon);
                else if (type == 1)
                    return getString(R.string.generic_equatorial);
                else if (type == 3)
                    return getString(R.string.generic_ecliptic);
                else if (type == 4)
                    return getString(R.string.generic_galactic);
            } else {
                return String.format("%4.1f\u00ba", AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()));
            }
        } else if (tag == kPrecessionSettings) {
            // When precession is off, the epoch's Julian date is converted to a year and shown
            // with one decimal, for example "1950.0".
            if (SkyChart.getDoPrecession())
                return getString(R.string.settings_currentepoch);
            else
                return String.format("%.1f", AstroLib.AAJDToJulianYear(SkyChart.getPrecessionEpoch()));
        } else if (tag == kFormatsSettings) {
            String sTimeFormat = SkyChart.getLocalTimeFormat();
            boolean is24HourTime = true;
            // A format with no "%p" gives the settings_hourformat24 string, and a format
            // containing "%p" gives the settings_hourformatampm string.
            if (!sTimeFormat.contains("%p")) is24HourTime = false;

            if (!is24HourTime)
                return getString(R.string.settings_hourformat24);
            else
                return getString(R.string.settings_hourformatampm);
        } else if (tag == kAppearanceSettings) {
            // Pro and Plus builds, or any build whose current theme differs from the default
            // theme, show the theme name. Other builds show color style 0, 1 or 2, and any other
            // style value falls through to an empty string.
            if (SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_SAFARI_PLUS || SkySafariActivity.getAppTheme() != AppActivity.defaultTheme()) {
                int theme = SkySafariActivity.getAppTheme();
                return getString(ThemeHelper.getStringResForTheme(theme));
            } else {
                if (settings.getColorStyle() == 0)
                    return getString(R.string.settings_colorchart);
                else if (settings.getColorStyle() == 1)
                    return getString(R.string.settings_monochromechart);
                else if (settings.getColorStyle() == 2)
                    return getString(R.string.settings_inversemonochrome);
            }
        } else if (tag == kNotificationsSettings) {
            return "";
        } else if (tag == kHorizonSkySettings) {
            // Off is checked before the style. A style that matches none of the four constants
            // gives an empty string.
            if (!SkyChart.getDrawHorizon())
                return getString(R.string.generic_app_off);
            else if (SkyChart.getHorizonStyle() == kHorizonTransparent)
                return getString(R.string.generic_app_transparent);
            else if (SkyChart.getHorizonStyle() == kHorizonTranslucent)
                return getString(R.string.generic_app_translucent);
            else if (SkyChart.getHorizonStyle() == kHorizonOpaque)
                return getString(R.string.generic_app_opaque);
            else if (SkyChart.getHorizonStyle() == kHorizonTextured)
                return getString(R.string.generic_app_realistic);
        } else if (tag == kSolarSystemSettings) {
            // The checks run in priority order and the first enabled feature names the row. For
            // example, with textures and grids both on, the row shows the surfaces text.
            if (!SkyChart.getDrawPlanets()) {
                return getString(R.string.generic_app_off);
            } else if (SkyChart.getDrawPlanetTextures()) {
                return getString(R.string.settings_solar_surfaces);
            } else if (SkyChart.getDrawPlanetGrids()) {
                return getString(R.string.settings_solar_grids);
            } else if (SkyChart.getPlanetShading() > 0.0f) {
                return getString(R.string.settings_solar_phases);
            } else if (SkyChart.getDrawPlanetLabels()) {
                return getString(R.string.settings_solar_names);
            } else {
                return getString(R.string.generic_app_on_uppercase);
            }
        } else if (tag == kStarsSettings) {
            if (!SkyChart.getDrawStars()) {
                return getString(R.string.generic_app_off);
            } else {
                return String.format(getString(R.string.settings_magnitude_format), SkyChart.getStarMagnitudeLimit());
            }
        } else if (tag == kDeepSkySettings) {
            if (!SkyChart.getDrawDeepSkyObjects()) {
                return getString(R.string.generic_app_off);
            } else if (SkyChart.getDeepSkyMagnitudeLimit() == AstroLib.HUGE_VAL()) {
                return getString(R.string.generic_unlimited);
            } else {
                return String.format(getString(R.string.settings_magnitude_format), SkyChart.getDeepSkyMagnitudeLimit());
            }
        } else if (tag == kMilkyWaySettings) {
            // Each known Milky Way style maps to one string. A style outside this list falls
            // through to an empty string.
            if (!SkyChart.getDrawMilkyWay()) {
                return getString(R.string.generic_app_off);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayFramed) {
                return getString(R.string.settings_milky_framed);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayFilled) {
                return getString(R.string.ettings_milky_filled);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayRealistic) {
                return getString(R.string.ettings_milky_realistic);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayHAlphaFinkbeiner) {
                return getString(R.string.ettings_milky_haplha);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayInfrared2MASS) {
                return getString(R.string.ettings_milky_2massir);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayInfraredIRAS) {
                return getString(R.string.ettings_milky_irasir);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayInfraredWISE) {
                return getString(R.string.ettings_milky_wiseir);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayMicrowaveCMBPlanck) {
                return getString(R.string.ettings_milky_microwave);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayRadioHaslam) {
                return getString(R.string.ettings_milky_haslamradio);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayRadioLAB) {
                return getString(R.string.ettings_milky_labradio);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayXRayROSAT) {
                return getString(R.string.ettings_milky_xray);
            } else if (SkyChart.getMilkyWayStyle() == kMilkyWayGammaRayFermi) {
                return getString(R.string.settings_milky_gammaray);
            }
        } else if (tag == kConstellationSettings) {
            if (!SkyChart.getDrawConstellations()) {
                return getString(R.string.generic_app_off);
            } else {
                // Joins the enabled parts with "+" in a fixed order. For example, traditional
                // lines plus boundaries gives the traditional text, then "+", then the boundaries
                // text. If drawing is on but no part is enabled, the row shows the localized
                // "none".
                String s = "";
                if (SkyChart.getDrawConstellationTraditionalLines())
                    s += getString(R.string.settings_constallations_traditional);
                if (SkyChart.getDrawConstellationModernLines()) {
                    if (s.length() != 0) s += "+";
                    s += getString(R.string.settings_constallations_modern);
                }
                if (SkyChart.getDrawConstellationImages()) {
                    if (s.length() != 0) s += "+";
                    s += getString(R.string.settings_constallations_mythical);
                }
                if (SkyChart.getDrawConstellationBoundaries()) {
                    if (s.length() != 0) s += "+";
                    s += getString(R.string.settings_constallations_boundaries);
                }
                if (s.length() == 0) {
                    return getString(R.string.generic_app_none);
                } else {
                    return s;
                }
            }
        } else if (tag == kGridsAndReferenceSettings) {
            // Only the first enabled grid in the order horizon, equatorial, ecliptic, galactic is
            // named. If grids are on but none is enabled, the text is empty.
            if (!SkyChart.getDrawGrids()) {
                return getString(R.string.generic_app_off);
            } else if (SkyChart.getDrawHorizonGrid()) {
                return getString(R.string.settings_grid_horizon);
            } else if (SkyChart.getDrawEquatorialGrid()) {
                return getString(R.string.settings_grid_equatorial);
            } else if (SkyChart.getDrawEclipticGrid()) {
                return getString(R.string.settings_grid_ecliptic);
            } else if (SkyChart.getDrawGalacticGrid()) {
                return getString(R.string.settings_grid_galactic);
            } else {
                return "";
            }
        } else if (tag == kHRDiagramSettings) {
            // SkyChart fills both MutableInt values as out-parameters. The result reads axis, then
            // " / ", then coloring. A value outside 0 to 2 leaves its half empty; for example,
            // axis 2 with coloring 5 gives the luminosity text followed by " / ".
            MutableInt coloring = new MutableInt(), axis = new MutableInt();
            SkyChart.getHRDiagramProperties(coloring, axis);
            String sColor = "";
            if (coloring.value == 0)
                sColor = getString(R.string.setHRDiagram_color);
            else if (coloring.value == 1)
                sColor = getString(R.string.setHRDiagram_temperature);
            else if (coloring.value == 2)
                sColor = getString(R.string.setHRDiagram_spectrum);

            String sAxis = "";
            if (axis.value == 0)
                sAxis = getString(R.string.setHRDiagram_absoluteMagnitude);
            else if (axis.value == 1)
                sAxis = getString(R.string.setHRDiagram_visualMagnitude);
            else if (axis.value == 2)
                sAxis = getString(R.string.setHRDiagram_luminosity);

            return String.format("%s / %s", sAxis, sColor);
        } else if (tag == kRevertToDefaults) {
            return "";
        } else if (tag == kStorageSettings) {
            // The flag is negative, so false means the backing-up text is shown.
            if (!SCParse.inst().getUserNotBackingUp())
                return getString(R.string.setstorage_backingUp);
            else
                return getString(R.string.setstorage_notBackingUp);
        } else if (tag == kSubscriptionsSettings) {
            return "";
        } else if (tag == kLiveskyAccountSettings) {
            // When parsing is disabled, this falls through to an empty string. A signed-up user
            // sees their email, and anyone else sees a sign-up prompt.
            if (SCParse.doesParse()) {
                SCParseUser currentUser = SCParseUser.currentUser();
                if (currentUser.isSignedUp())
                    return currentUser.getEmail();
                else
                    return getString(R.string.settings_mess_signUpForLiveSky);
            }
        } else if (tag == kSavedSettingsSettings) {
            if (SCParse.doesParse())
                return String.format(getString(R.string.settings_mess_savedsettings), UserData.currentUserData().getSavedSettings().size());
        } else if (tag == kStoreSettings) {
            return "";
        } else if (tag == kPrivacySettings) {
            return "";
        } else if (tag == kScopePresetsSettings) {
            // The text is the name of the equipment settings currently selected in the activity.
            return SkySafariActivity.currentInstance.getSelectedScopeSettings().getName();
        } else if (tag == kScopeSettings) {
            // StarSense scopes show nothing. Otherwise tilt-to-slew is checked before log saving,
            // and if neither is set the text is empty. This reads the settings field, which the
            // first check has already found non-null.
            if (SkySafariActivity.currentInstance.isStarSenseScope()) {
                return "";
            }
            else if (settings.isScopeTiltToSlew()) {
                return getString(R.string.setscope_tiltToSlew);
            }
            else if (settings.isScopeSaveLogFile()) {
                return getString(R.string.setscope_savelogfile);
            }
        } else if (tag == kScopeCEVOCommunicationSettings) {
            // This local variable hides the settings field and holds the selected scope's
            // equipment settings.
            EquipmentSettings settings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            if (settings.isScopeSkyQUseAccessPoint())
                return getString(R.string.generic_accesspoint);
            else
                return getString(R.string.generic_directconnect);
        } else if (tag == kScopeCESetupAndControlSettings) {
            EquipmentSettings settings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            return settings.labelForCETrackingRate();
        } else if (tag == kOriginWifiSettings) {
            // Shows the current network SSID, or an empty string when there is none.
            String ssid = Utility.currentNetworkSSID();
            if (ssid != null)
                return ssid;
        } else if (tag == kOriginVersionAndUpdates) {
            // Reads only a cached version number, so the row stays empty until a version is in the
            // cache.
            String v = OriginApi.SystemGetVersionResponsePayload.getNumberFromCache();
            if (v != null)
                return v;
        }
        return "";
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called both by the ListView and by adjustLayout, which passes null views, so only position
     * is used. Some tags show an alert and return, some act directly, and the rest create a
     * fragment. A heading position creates nothing, because no tag matches -1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        SettingsInfo si = settingsList.get(position);
        CustomTitleFragment fragment = null;

        int tag = si.tag;
        if (tag == kAmbientSoundSettings) {
            fragment = new SettingsAmbientSoundFragment();
        } else if (tag == kDateTimeSettings) {
            fragment = new SettingsTimeDateFragment();
        } else if (tag == kLocationSettings) {
            // The location screen is blocked in orbit mode, and an alert is shown instead of
            // opening it.
            if (SkyChart.inOrbitMode()) {
                Utility.showAlert(getActivity(), getString(R.string.settings_err_locationinOrbit), null);
                return;
            } else {
                fragment = new SettingsLocationFragment();
            }
        } else if (tag == kCoordinatesSettings) {
            fragment = new SettingsCoordinatesFragment();
        } else if (tag == kPrecessionSettings) {
            fragment = new SettingsPrecessionFragment();
        } else if (tag == kFormatsSettings) {
            fragment = new SettingsFormatsFragment();
        } else if (tag == kAppearanceSettings) {
            fragment = new SettingsAppearanceFragment();
        } else if (tag == kNotificationsSettings) {
            fragment = new SettingsNotificationsFragment();
        } else if (tag == kHorizonSkySettings) {
            // The horizon screen is blocked in orbit mode in the same way.
            if (SkyChart.inOrbitMode()) {
                Utility.showAlert(getActivity(), getString(R.string.settings_err_horizoninorbit), null);
                return;
            } else {
                fragment = new SettingsHorizonAndSkyFragment();
            }
        } else if (tag == kSolarSystemSettings) {
            fragment = new SettingsSolarSystemFragment();
        } else if (tag == kStarsSettings) {
            fragment = new SettingsStarsFragment();
        } else if (tag == kDeepSkySettings) {
            fragment = new SettingsDeepSkyFragment();
        } else if (tag == kMilkyWaySettings) {
            fragment = new SettingsMilkyWayFragment();
        } else if (tag == kConstellationSettings) {
            fragment = new SettingsConstellationsFragment();
        } else if (tag == kGridsAndReferenceSettings) {
            fragment = new SettingsGridsAndRefFragment();
        } else if (tag == kHRDiagramSettings) {
            fragment = new SettingsHRDiagramFragment();
        } else if (tag == kStoreSettings) {
            fragment = new StoreFragment();
        } else if (tag == kLiveskyAccountSettings) {
            fragment = new LiveSkyAccountFragment();
        } else if (tag == kSubscriptionsSettings) {
            // A user who already has a premium subscription gets a warning, and no fragment opens.
            if (!SubscriptionsFragment.hasPremiumSubscription())
                fragment = new SubscriptionsFragment();
            else
                SubscriptionsFragment.warnAlreadySubscribed(getContext());
        } else if (tag == kSavedSettingsSettings) {
            fragment = new SavedSettingsFragment();
        } else if (tag == kStorageSettings) {
            fragment = new SettingsStorageFragment();
        } else if (tag == kPrivacySettings) {
            fragment = new PrivacySettingsFragment();
        } else if (tag == kRevertToDefaults) {
            // Reverting happens at once. fragment stays null, so nothing opens and selectedRow
            // keeps its previous value.
            Utility.revertToDefaults(this);
        } else if (tag == kOriginWifiSettings) {
            fragment = new ScopeOriginWifiFragment();
        } else if (tag == kOriginVersionAndUpdates) {
            fragment = new ScopeOriginVersionFragment();
        } else if (tag == kOriginAdvancedSettings) {
            fragment = new SettingsOriginAdvancedFragment();
        } else if (tag == kOriginManageFiles) {
            fragment = new RemoteFilesManagerFragment();
        } else if (tag == kOriginHighlightedObjects) {
            fragment = new SettingsOriginHighlightedObjectsFragment();
        } else if ((tag == kScopePresetsSettings) || (tag == kScopeSettings)) {
            if (tag == kScopePresetsSettings) {
                fragment = new EquipmentSettingsListFragment();
            }
            else if (tag == kScopeSettings && SkySafariActivity.currentInstance.isStarSenseScope()) {
                fragment = new SkyBoxMenuFragment();
            }
            else if (tag == kScopeSettings) {
                fragment = new SettingsScopeSetupFragment();
            }
        } else if (tag == kScopeCEVOCommunicationSettings) {
            // Communication settings cannot be changed while a telescope connection is open, so an
            // alert is shown instead.
            if (Telescope.isTelescopeOpen()) {
                Utility.showAlert(getActivity(), getString(R.string.settings_err_connectedtoscope), null);
                return;
            }

            // The fragment is set up with the selected equipment settings as a one-step wizard in
            // non-editing mode before it is added.
            fragment = new ScopeSkyPortalCommunicationFragment();
            ((ScopeSkyPortalCommunicationFragment) fragment).initializeWithEquipmentSettings(SkySafariActivity.currentInstance.getSelectedScopeSettings(), false);
            ((ScopeSkyPortalCommunicationFragment) fragment).initializeWithWizardStepNumberAndMax(1, 1);
            ((ScopeSkyPortalCommunicationFragment) fragment).initializeWithEditing(false);
        } else if (tag == kScopeCESetupAndControlSettings) {
            // This row opens only while a Celestron AUX telescope is connected; otherwise the user
            // gets an alert.
            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen()) {
                fragment = new SettingsSkyPortalScopeSetupAndControlFragment();
            } else {
                Utility.showAlert(getActivity(), getString(R.string.settings_err_notconnectedtoscope), null);
            }
        } else if (tag == kAccountInformationSettings) {
            fragment = new AccountInformationSettingsFragment();
        }

        if (fragment != null) {
            // In master-child mode, anything above this fragment is popped first so only one child
            // sits in the pane. The position is then stored with apply, which writes
            // asynchronously. If the add throws IllegalStateException, the stored row and
            // selectedRow keep their old values.
            if (masterChildLayout) {
                try {
                    CommonFragment.popToFragmentNamed(SettingsMainFragment.this.getClass().getName());
                    CommonFragment.addFragment(fragment, R.id.mainSettings_childContentView);
                    selectedRow = position;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(SELECTED_SETTINGS_ROW_KEY, selectedRow);
                    editor.apply();
                } catch (IllegalStateException e) {
                    // ignore
                }
                // Rebuilds the rows so the highlight moves to the new selectedRow.
                listAdapter.notifyDataSetChanged();
                mainList.invalidateViews();
            } else {
                // In single-pane mode the child goes into the main content view instead of the
                // child pane.
                CommonFragment.addFragment(fragment, R.id.mainSettings_mainContentView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is re-checked first because the activity's wish may have changed while this
        // fragment was paused. The settings reference is then refreshed, and the rows are rebuilt
        // so their detail text reflects any values changed by child screens.
        adjustLayout(false);
        settings = SkySafariActivity.currentInstance.settings;

        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    @Override
    public void onDestroy() {
        // Clearing instance turns updateIfNeeded into a no-op. The activity's settings are then
        // asked to update the UI, with false passed as the argument.
        super.onDestroy();
        instance = null;
        if (SkySafariActivity.currentInstance.settings != null) {
            SkySafariActivity.currentInstance.settings.updateUIAfterReadingSettings(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the selected row and layout mode so that onCreateView can restore them when the
        // fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_SETTINGS_ROW_KEY, selectedRow);
        outState.putBoolean(MASTER_CHILD_LAYOUT_KEY, masterChildLayout);
    }

    /**
     * One list entry. The one-argument constructor makes a heading with tag -1, and the
     * two-argument constructor makes a clickable row.
     */
    private class SettingsInfo {
        String title;
        int tag;

        public SettingsInfo(String t) {
            title = t;
            tag = -1;
        }

        public SettingsInfo(String t, int i) {
            title = t;
            tag = i;
        }
    }

    /**
     * Serves rows straight from settingsList; item objects are not used and each id is the row's
     * position.
     */
    private class SettingsListAdapter extends BaseAdapter {
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (settingsList.get(position).tag >= 0)
                return true;
            else
                return false;
        }

        /**
         * Registration is dropped, so the ListView is never told when the data changes. Every
         * refresh in this class therefore pairs notifyDataSetChanged with invalidateViews.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // nothing
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // nothing
        }

        @Override
        public int getCount() {
            return settingsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle these
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        /**
         * Ignores convertView and inflates a new row on every call. Headings, the revert row and
         * regular rows each use a different layout, while getViewTypeCount reports only 1.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            SettingsInfo vi = settingsList.get(position);
            if (vi.tag < 0) {    // section header
                v = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView tv = v.findViewById(R.id.listSection_mainText);
                tv.setText(vi.title);
            } else if (vi.tag == kRevertToDefaults) {
                v = inflater.inflate(R.layout.revert_to_default_row, null, true);
                SSButton revertButton = v.findViewById(R.id.mainSettings_revertToDefaults);
                // The button reverts settings directly, in the same way a tap on the row does
                // through onItemClick.
                revertButton.setOnClickListener(button -> Utility.revertToDefaults(SettingsMainFragment.this));
            } else {    // regular row
                // The row layout depends on the current mode, which is one reason a layout switch
                // rebuilds every row.
                if (masterChildLayout) {
                    v = inflater.inflate(R.layout.main_settings_row_tablet, null, true);
                } else {
                    v = inflater.inflate(R.layout.main_settings_row, null, true);
                }
                TextView nameView = v.findViewById(R.id.ssviewholder_item_text);
                TextView detailView = v.findViewById(R.id.ssviewholder_item_detail_text);
                ImageView checkView = v.findViewById(R.id.ssviewholder_item_icon);
                nameView.setText(vi.title);
                detailView.setText(getSubtextForTag(vi.tag));
                // Only master-child mode highlights a row, using themed colors for its background
                // and text.
                if (masterChildLayout && (position == selectedRow)) {
                    v.setBackgroundColor(Utility.colorFromAttr(R.attr.colorCustomOutlineDark));
                    nameView.setTextColor(getResources().getColor(R.color.color_onprimary_csl, getActivity().getTheme()));
                    detailView.setTextColor(getResources().getColor(R.color.color_onprimary_alpha87_csl, getActivity().getTheme()));
                }

                // The icon is always hidden on regular rows.
                checkView.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports the list as non-empty even when settingsList has no entries.
            return false;
        }
    }
}
