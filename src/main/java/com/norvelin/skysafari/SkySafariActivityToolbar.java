/*
 * Builds and runs the main toolbar of SkySafariActivity, a row of SSButton views each keyed by a
 * tag string read from string resources. The order and visibility of the buttons come from a
 * ';'-separated string in the default SharedPreferences, merged with a default list for each
 * build. The constructor fills the tags and loads that configuration; initialize() then binds the
 * container view and lays out the buttons, creating any that are missing. layoutToolbarIcons()
 * reorders the buttons to match the list, caps how many show and decides whether the menu and
 * subscription buttons appear, while layoutToolbar() sizes the container to the screen. Every
 * button sends its clicks back through onClick() to handleTapForToolbarItem(), which picks an
 * activity action by the button's tag.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance is the click listener for every button it creates, so the view's tag, not the view
 * itself, decides which action a click runs.
 */
public class SkySafariActivityToolbar implements View.OnClickListener {
    /**
     * Same 64 scaled units that layoutToolbar() subtracts from the display width, written there as
     * a literal.
     */
    private static final int TOOLBARMENU_BTN_WIDTH = 64;
    /**
     * Same 54 scaled units that layoutToolbar() budgets for each visible button.
     */
    private static final int TOOLBAR_BTN_WIDTH = 54;
    /**
     * SharedPreferences key for the flag-and-tag string: saveToolbarConfiguration() writes it,
     * loadToolbarConfiguration() reads it and resetToolbarConfigurationToDefaults() removes it.
     */
    static final String TOOLBAR_CONFIGURATION_KEY = "ToolbarConfiguration";
    private final SkySafariActivity activity;
    /**
     * Filled from the default display in the constructor; only scaledDensity is read, to turn
     * scaled units into pixels in layoutToolbar().
     */
    DisplayMetrics metrics;

    /**
     * The tag strings are static, so all instances share them; they stay null until the first
     * constructor call runs initializeToolbarTags(), and each later construction sets them again
     * from the same resources. Every tag check in this class calls equals on the incoming tag
     * against these fields.
     */
    public static String kCenterTelescope;
    public static String kToolbarCalendar;
    public static String kToolbarCamera;
    public static String kToolbarCenter;
    public static String kToolbarCompass;
    public static String kToolbarFocuser;
    public static String kToolbarFullScreen;
    public static String kToolbarHelp;
    public static String kToolbarInfo;
    public static String kToolbarMenu;
    public static String kToolbarNightVision;
    public static String kToolbarObserving;
    public static String kToolbarObservingLists;
    public static String kToolbarOneSky;
    public static String kToolbarOriginCamera;
    public static String kToolbarOrbitMode;
    public static String kToolbarPhotoGallery;
    public static String kToolbarSavedSettings;
    public static String kToolbarScope;
    public static String kToolbarSearch;
    public static String kToolbarSelection;
    public static String kToolbarSettings;
    public static String kToolbarShare;
    public static String kToolbarSkyCast;
    public static String kToolbarSpecialEvents;
    public static String kToolbarStarSense;
    public static String kToolbarSubscription;
    public static String kToolbarTimeFlow;
    public static String kToolbarTonightAtAGlance;
    public static String kToolbarTonightsList;
    /**
     * Set only by initialize(); until then layoutToolbar() and layoutToolbarIcons() do nothing,
     * and buttonForTag() would throw on the null container.
     */
    private LinearLayout toolbarButtonsContainer;
    /**
     * Ordered entries matching the toolbar from left to right; hidden entries and those past the
     * cap stay in the list, and getOverflowToolbarItems() takes its result from them. Non-null
     * once the constructor has run.
     */
    private ArrayList<ToolbarIconVisibility> toolbarIconOrderAndVisibility;

    public SkySafariActivityToolbar(SkySafariActivity activity) {
        this.metrics = new DisplayMetrics();
        this.activity = activity;
        // getMetrics fills the object passed in, which is why metrics is allocated first.
        activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // Tags must be filled before loading, because the default configuration string is built
        // from them.
        initializeToolbarTags();
        loadToolbarConfiguration();
    }

    /**
     * Inflates against the container so the button gets LinearLayout child params, but with
     * attachToRoot false, so the caller chooses where to add it. The label is always the short
     * title.
     */
    private SSButton createButtonForTag(String tag) {
        SSButton button = (SSButton) LayoutInflater.from(this.activity).inflate(R.layout.toolbar_button, this.toolbarButtonsContainer, false);
        button.setTag(tag);
        button.setIconResource(getIconForToolbarItem(tag));
        button.setText(getTitleForToolbarItem(tag, false));
        button.setOnClickListener(this);
        return button;
    }

    /**
     * The resolved tag values are what get stored in preferences. If a resource string changes,
     * saved entries with the old value no longer match any default tag, so
     * loadToolbarConfiguration() drops them and appends the default entry in their place.
     */
    private void initializeToolbarTags() {
        kToolbarSubscription = this.activity.getString(R.string.toolbar_subscription_id);
        kToolbarMenu = this.activity.getString(R.string.toolbar_menu_id);
        kToolbarSearch = this.activity.getString(R.string.toolbar_search_id);
        kToolbarInfo = this.activity.getString(R.string.toolbar_info_id);
        kToolbarSettings = this.activity.getString(R.string.toolbar_settings_id);
        kToolbarTimeFlow = this.activity.getString(R.string.toolbar_timeflow_id);
        kToolbarScope = this.activity.getString(R.string.toolbar_scope_id);
        kToolbarHelp = this.activity.getString(R.string.toolbar_help_id);
        kToolbarSavedSettings = this.activity.getString(R.string.toolbar_saved_settings_id);
        kToolbarObservingLists = this.activity.getString(R.string.toolbar_observing_lists_id);
        kToolbarCompass = this.activity.getString(R.string.toolbar_compass_id);
        kToolbarNightVision = this.activity.getString(R.string.toolbar_night_vision_id);
        kToolbarFullScreen = this.activity.getString(R.string.toolbar_fullscreen_id);
        kToolbarCalendar = this.activity.getString(R.string.toolbar_calendar_id);
        kToolbarCenter = this.activity.getString(R.string.toolbar_center_id);
        kToolbarOrbitMode = this.activity.getString(R.string.toolbar_orbit_mode_id);
        kToolbarShare = this.activity.getString(R.string.toolbar_share_id);
        kToolbarTonightAtAGlance = this.activity.getString(R.string.toolbar_tonight_at_a_glance_id);
        kToolbarObserving = this.activity.getString(R.string.toolbar_observing_id);
        kToolbarSelection = this.activity.getString(R.string.toolbar_selection_id);
        kToolbarFocuser = this.activity.getString(R.string.toolbar_focuser_id);
        kToolbarOriginCamera = this.activity.getString(R.string.toolbar_origin_camera_id);
        kToolbarPhotoGallery = this.activity.getString(R.string.toolbar_photo_gallery_id);
        kToolbarStarSense = this.activity.getString(R.string.toolbar_starsense_id);
        kToolbarCamera = this.activity.getString(R.string.toolbar_camera_id);
        kToolbarOneSky = this.activity.getString(R.string.toolbar_onesky_id);
        kToolbarSkyCast = this.activity.getString(R.string.toolbar_skycast_id);
        kToolbarTonightsList = this.activity.getString(R.string.toolbar_tonights_list_id);
        kCenterTelescope = this.activity.getString(R.string.toolbar_center_telescope_id);
        kToolbarSpecialEvents = this.activity.getString(R.string.toolbar_special_events_id);
    }

    /**
     * findViewWithTag compares with equals against the container and its descendants. Returns null
     * both when no view has the tag and when the match is not an SSButton. Needs initialize() to
     * have run.
     */
    public SSButton buttonForTag(String tag) {
        View findViewWithTag = this.toolbarButtonsContainer.findViewWithTag(tag);
        if (findViewWithTag instanceof SSButton) {
            return (SSButton) findViewWithTag;
        }
        return null;
    }

    /**
     * Builds the default layout for this build in the format the parser reads: each entry is '1'
     * plus a tag, with entries separated by ';'. The first matching build flag, checked in the
     * order Portal, SkyBox, Origin, Lite, Plus/Pro, decides the list, and if none is set the
     * result is empty. Some branches end with a trailing ';' and some don't; String.split drops
     * trailing empty strings, so both parse the same.
     */
    public String getDefaultToolbarPrefs() {
        StringBuilder sb = new StringBuilder();
        if (SkySafariApp.SKY_PORTAL) {
            // The ';1' appended after each tag ends that entry and starts the next with a visible
            // flag, so every default entry is visible.
            sb.append("1").append(kToolbarMenu).append(";1");
            sb.append(kToolbarScope).append(";1");
            sb.append(kToolbarSearch).append(";1");
            sb.append(kToolbarFocuser).append(";1");
            sb.append(kToolbarHelp).append(";1");
            sb.append(kToolbarNightVision).append(";1");
            sb.append(kToolbarShare).append(";1");
            sb.append(kToolbarSettings);
        } else if (SkySafariApp.SKY_BOX) {
            sb.append("1").append(kToolbarMenu).append(";1");
            sb.append(kToolbarTonightAtAGlance).append(";1");
            sb.append(kToolbarStarSense).append(";1");
            sb.append(kToolbarSearch).append(";1");
            sb.append(kToolbarHelp).append(";");
        } else if (SkySafariApp.CELESTRON_ORIGIN) {
            sb.append("1").append(kToolbarMenu).append(";1");
            sb.append(kToolbarPhotoGallery).append(";1");
            sb.append(kToolbarOriginCamera).append(";1");
            sb.append(kToolbarTonightAtAGlance).append(";1");
            sb.append(kToolbarSearch).append(";1");
            sb.append(kToolbarNightVision).append(";1");
            sb.append(kToolbarOneSky).append(";1");
            sb.append(kToolbarObservingLists).append(";1");
            sb.append(kToolbarTonightsList).append(";1");
            sb.append(kToolbarScope).append(";1");
            sb.append(kCenterTelescope).append(";1");
            sb.append(kToolbarSettings);
        } else if (SkySafariApp.SKY_SAFARI_LITE) {
            sb.append("1").append(kToolbarMenu).append(";1");
            sb.append(kToolbarTonightAtAGlance).append(";1");
            sb.append(kToolbarCalendar).append(";1");
            sb.append(kToolbarPhotoGallery).append(";1");
            sb.append(kToolbarSearch).append(";1");
            sb.append(kToolbarOneSky).append(";1");
            sb.append(kToolbarSkyCast).append(";1");
            sb.append(kToolbarFullScreen).append(";1");
            sb.append(kToolbarInfo).append(";1");
            sb.append(kToolbarCenter).append(";1");
            sb.append(kToolbarNightVision).append(";1");
            sb.append(kToolbarSelection).append(";1");
            sb.append(kToolbarSettings).append(";1");
            sb.append(kToolbarTimeFlow).append(";1");
            sb.append(kToolbarHelp).append(";1");
            sb.append(kToolbarSpecialEvents);
        } else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            // Tablets put the menu entry first, while phones start with Tonight and Observing and
            // put the menu third. The order matters because layoutToolbarIcons() caps visible
            // buttons by position.
            if (SkySafariActivity.isRunningOnTablet()) {
                sb.append("1").append(kToolbarMenu).append(";1");
                sb.append(kToolbarTonightAtAGlance).append(";1");
                sb.append(kToolbarObserving).append(";1");
                sb.append(kToolbarScope).append(";1");
                sb.append(kToolbarSearch).append(";1");
                sb.append(kToolbarFullScreen).append(";1");
                sb.append(kToolbarOneSky).append(";1");
                sb.append(kToolbarSkyCast).append(";1");
                sb.append(kToolbarTimeFlow).append(";1");
                sb.append(kToolbarCalendar).append(";");
                // The calendar entry above ends with a bare ';' so this optional camera entry can
                // supply its own '1' flag. Without camera control, the '1' on the next line starts
                // the gallery entry directly.
                if (SkySafariApp.DOES_CAMERA_CONTROL) {
                    sb.append("1").append(kToolbarCamera).append(";");
                }
                sb.append("1").append(kToolbarPhotoGallery).append(";1");
                sb.append(kToolbarNightVision).append(";1");
                sb.append(kToolbarSettings).append(";1");
                sb.append(kToolbarHelp).append(";1");
                sb.append(kToolbarSelection).append(";1");
                sb.append(kToolbarFocuser).append(";1");
                sb.append(kToolbarCenter).append(";");
            } else {
                sb.append("1").append(kToolbarTonightAtAGlance).append(";1");
                sb.append(kToolbarObserving).append(";1");
                sb.append(kToolbarMenu).append(";1");
                sb.append(kToolbarScope).append(";1");
                sb.append(kToolbarSearch).append(";1");
                sb.append(kToolbarFullScreen).append(";1");
                sb.append(kToolbarOneSky).append(";1");
                sb.append(kToolbarSkyCast).append(";1");
                sb.append(kToolbarTimeFlow).append(";1");
                sb.append(kToolbarCalendar).append(";");
                if (SkySafariApp.DOES_CAMERA_CONTROL) {
                    sb.append("1").append(kToolbarCamera).append(";");
                }
                sb.append("1").append(kToolbarPhotoGallery).append(";1");
                sb.append(kToolbarNightVision).append(";1");
                sb.append(kToolbarSettings).append(";1");
                sb.append(kToolbarHelp).append(";1");
                sb.append(kToolbarSelection).append(";1");
                sb.append(kToolbarFocuser).append(";1");
                sb.append(kToolbarCenter).append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Maps a tag to a drawable through a chain of equals checks in a fixed order; the first
     * matching branch wins and any unknown tag gets the question-mark icon. tag must be non-null.
     */
    public int getIconForToolbarItem(String tag) {
        if (tag.equals(kToolbarSubscription)) {
            return R.drawable.crown_plus_20;
        }
        if (tag.equals(kToolbarMenu)) {
            // Shows a close icon while the main menu fragment is on top, so the same button reads
            // as close while the menu is open. This class applies the icon only when it creates
            // the button.
            return CommonFragment.topFragment() instanceof MainMenuFragment ? R.drawable.close_circle : R.drawable.menu_01_default;
        }
        if (tag.equals(kToolbarSearch)) {
            return R.drawable.search_defaultoutline;
        }
        if (tag.equals(kToolbarInfo)) {
            return R.drawable.information_square_outline;
        }
        if (tag.equals(kToolbarCenter)) {
            return R.drawable.center_outline;
        }
        if (tag.equals(kToolbarSelection)) {
            return R.drawable.selection_outline;
        }
        if (tag.equals(kToolbarSettings)) {
            return R.drawable.settings;
        }
        if (tag.equals(kToolbarTimeFlow)) {
            return R.drawable.time_flow_outline;
        }
        if (tag.equals(kToolbarScope)) {
            return R.drawable.scope_control_outline;
        }
        if (tag.equals(kToolbarFocuser)) {
            return R.drawable.focus_point_default;
        }
        if (tag.equals(kToolbarHelp)) {
            return R.drawable.help_square_outline;
        }
        if (tag.equals(kToolbarSavedSettings)) {
            return R.drawable.saved_settings;
        }
        if (tag.equals(kToolbarObservingLists)) {
            return R.drawable.observation_list_outline;
        }
        if (tag.equals(kToolbarObserving)) {
            return R.drawable.observe_outline;
        }
        if (tag.equals(kToolbarCompass)) {
            // Uses the gyroscope icon when the activity reports no compass; the title method makes
            // the same choice.
            return this.activity.hasCompass() ? R.drawable.compass : R.drawable.menu_icon_gyroscope;
        }
        if (tag.equals(kToolbarNightVision)) {
            return R.drawable.vision_defaultoutline;
        }
        if (tag.equals(kToolbarFullScreen)) {
            return R.drawable.v7_fullscreen_expand;
        }
        if (tag.equals(kToolbarCalendar)) {
            return R.drawable.calendar_outline;
        }
        if (tag.equals(kToolbarOrbitMode)) {
            return R.drawable.orbit_rocket_default;
        }
        if (tag.equals(kToolbarShare)) {
            return R.drawable.share_03_default;
        }
        if (tag.equals(kToolbarSpecialEvents)) {
            return R.drawable.eclipse;
        }
        if (tag.equals(kToolbarTonightAtAGlance)) {
            return R.drawable.tonight_outline;
        }
        if (tag.equals(kToolbarPhotoGallery)) {
            return R.drawable.album_02_default;
        }
        if (tag.equals(kToolbarOriginCamera)) {
            return R.drawable.camera_viewfinder;
        }
        if (tag.equals(kToolbarStarSense)) {
            return R.drawable.skybox_scope;
        }
        if (tag.equals(kToolbarCamera)) {
            return R.drawable.camera_control_outline;
        }
        if (tag.equals(kToolbarOneSky)) {
            return R.drawable.one_sky_default;
        }
        if (tag.equals(kToolbarSkyCast)) {
            UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();
            if (userObservingStatus != null) {
                userObservingStatus.isSkyCasting();
            }
            return R.drawable.sky_cast_default;
        } else if (tag.equals(kToolbarTonightsList)) {
            return R.drawable.observation_list_outline;
        } else {
            if (tag.equals(kCenterTelescope)) {
                return R.drawable.center_outline;
            }
            return R.drawable.questionmark;
        }
    }

    /**
     * Returns the orientation limit from SettingsConfigureToolbarFragment, lowered to the number
     * of configured entries. Example: a limit of 8 with 5 entries gives 5, and with no list yet
     * the limit comes back unchanged.
     */
    public int getMaxToolbarIconsForCurrentOrientationAndSKU() {
        int maxToolbarIconsForCurrentOrientation = SettingsConfigureToolbarFragment.getMaxToolbarIconsForCurrentOrientation();
        return this.toolbarIconOrderAndVisibility != null ? Math.min(maxToolbarIconsForCurrentOrientation, this.toolbarIconOrderAndVisibility.size()) : maxToolbarIconsForCurrentOrientation;
    }

    /**
     * Collects the entries that don't fit. Once the running count of visible entries passes the
     * cap, that entry and every later one, visible or hidden, is added. Example with cap 3 and
     * entries V,V,H,V,V,H: the count runs 1,2,2,3,4,4, so only the fifth and sixth entries are
     * returned.
     */
    public ArrayList<ToolbarIconVisibility> getOverflowToolbarItems() {
        ArrayList<ToolbarIconVisibility> items = new ArrayList<>();
        int maxToolbarIconsForCurrentOrientationAndSKU = getMaxToolbarIconsForCurrentOrientationAndSKU();
        int visibleCount = 0;
        for (ToolbarIconVisibility item : this.toolbarIconOrderAndVisibility) {
            if (item.visible) {
                visibleCount++;
            }
            if (visibleCount > maxToolbarIconsForCurrentOrientationAndSKU) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the short button label or, with longTitle, a fuller one. Several long labels reflect
     * the current state (scope controls, night vision, OneSky, SkyCast), so they name what a tap
     * will do. Unknown tags get an empty string.
     */
    public String getTitleForToolbarItem(String tag, boolean longTitle) {
        if (tag.equals(kToolbarMenu)) {
            return longTitle ? this.activity.getString(R.string.skysafari_menuLong) : this.activity.getString(R.string.skysafari_menu);
        } else if (tag.equals(kToolbarSubscription)) {
            return longTitle ? this.activity.getString(R.string.skysafari_premiumLong) : this.activity.getString(R.string.skysafari_premium);
        } else {
            if (tag.equals(kToolbarSearch)) {
                return this.activity.getString(R.string.skysafari_search);
            }
            if (tag.equals(kToolbarInfo)) {
                return longTitle ? this.activity.getString(R.string.skysafari_objectInfo) : this.activity.getString(R.string.skysafari_info);
            }
            if (tag.equals(kToolbarCenter)) {
                // While the compass is on, the Center item is labelled Locate instead; this reads
                // compassOn at the moment of the call.
                return this.activity.compassOn ? this.activity.getString(R.string.generic_locate) : this.activity.getString(R.string.skysafari_center);
            }
            if (tag.equals(kToolbarSelection)) {
                return this.activity.getString(R.string.skysafari_selection);
            }
            if (tag.equals(kToolbarSettings)) {
                return this.activity.getString(R.string.skysafari_settings);
            }
            if (tag.equals(kToolbarTimeFlow)) {
                return longTitle ? this.activity.getString(R.string.skysafari_time_flow) : this.activity.getString(R.string.skysafari_time);
            }
            if (tag.equals(kToolbarScope)) {
                if (longTitle) {
                    // The long label flips between hide and show depending on whether the scope
                    // controls are visible right now.
                    return this.activity.scopeControlsVisible() ? this.activity.getString(R.string.origin_hideScopeControls) : this.activity.getString(R.string.origin_showScopeControls);
                }
                return this.activity.getString(R.string.skysafari_scope);
            } else if (tag.equals(kToolbarFocuser)) {
                return longTitle ? this.activity.getString(R.string.skysafari_focuser) : this.activity.getString(R.string.skysafari_focus);
            } else {
                if (tag.equals(kToolbarHelp)) {
                    return this.activity.getString(R.string.skysafari_help);
                }
                if (tag.equals(kToolbarSavedSettings)) {
                    return longTitle ? this.activity.getString(R.string.skysafari_saved_settingsLong) : this.activity.getString(R.string.skysafari_saved_settings);
                }
                if (tag.equals(kToolbarObservingLists)) {
                    if (longTitle) {
                        return SkySafariApp.CELESTRON_ORIGIN ? this.activity.getString(R.string.imaging_schedules) : this.activity.getString(R.string.skysafari_observingLists);
                    }
                    return this.activity.getString(R.string.skysafari_lists);
                } else if (tag.equals(kToolbarObserving)) {
                    return longTitle ? this.activity.getString(R.string.skysafari_observeLong) : this.activity.getString(R.string.skysafari_observe);
                } else {
                    if (tag.equals(kToolbarCompass)) {
                        boolean hasCompass = this.activity.hasCompass();
                        if (longTitle) {
                            return hasCompass ? this.activity.getString(R.string.skysafari_compass) : this.activity.getString(R.string.skysafari_gyroscope);
                        } else if (hasCompass) {
                            return this.activity.getString(R.string.skysafari_compass);
                        } else {
                            return this.activity.getString(R.string.skysafari_gyro);
                        }
                    } else if (tag.equals(kToolbarNightVision)) {
                        if (longTitle) {
                            return SkySafariActivity.isNightVision() ? this.activity.getString(R.string.skysafari_nighvision_disable) : this.activity.getString(R.string.skysafari_nighvision);
                        }
                        return this.activity.getString(R.string.skysafari_night);
                    } else if (tag.equals(kToolbarFullScreen)) {
                        return this.activity.getString(R.string.skysafari_fullscreen);
                    } else {
                        if (tag.equals(kToolbarCalendar)) {
                            return this.activity.getString(R.string.skysafari_calendar);
                        }
                        if (tag.equals(kToolbarOrbitMode)) {
                            return longTitle ? this.activity.getString(R.string.skysafari_orbitObject) : this.activity.getString(R.string.skysafari_orbit);
                        } else if (tag.equals(kToolbarShare)) {
                            return this.activity.getString(R.string.skysafari_share);
                        } else {
                            if (tag.equals(kToolbarSpecialEvents)) {
                                return longTitle ? this.activity.getString(R.string.skysafari_special_events) : this.activity.getString(R.string.skysafari_events);
                            } else if (tag.equals(kToolbarTonightAtAGlance)) {
                                return longTitle ? this.activity.getString(R.string.skysafari_tonightlong) : this.activity.getString(R.string.skysafari_tonight);
                            } else {
                                if (tag.equals(kToolbarPhotoGallery)) {
                                    return longTitle ? this.activity.getString(R.string.skysafari_galleryLong) : this.activity.getString(R.string.skysafari_gallery);
                                } else if (tag.equals(kToolbarOriginCamera)) {
                                    // The Origin camera and StarSense items have an empty short
                                    // label, so their toolbar buttons show only an icon.
                                    return longTitle ? this.activity.getString(R.string.skysafari_origin_camera) : "";
                                } else if (tag.equals(kToolbarStarSense)) {
                                    return longTitle ? this.activity.getString(R.string.skysafari_starsenseLong) : "";
                                } else {
                                    if (tag.equals(kToolbarCamera)) {
                                        return longTitle ? this.activity.getString(R.string.skysafari_cameraLong) : this.activity.getString(R.string.skysafari_camera);
                                    } else if (tag.equals(kToolbarOneSky)) {
                                        if (longTitle) {
                                            UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
                                            // The long OneSky label offers turning it off only
                                            // while a statistics object exists and is querying; a
                                            // null statistics object counts as off.
                                            if (userObservingStatusStatistics != null && userObservingStatusStatistics.queryingForObservingStatusStatistics()) {
                                                return this.activity.getString(R.string.skysafari_onesky_turn_off);
                                            }
                                            return this.activity.getString(R.string.skysafari_onesky);
                                        }
                                        return this.activity.getString(R.string.skysafari_onesky);
                                    } else if (tag.equals(kToolbarSkyCast)) {
                                        if (longTitle) {
                                            UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();
                                            // A null observing status counts as not casting, so
                                            // the label offers to start SkyCast.
                                            return (userObservingStatus == null || !userObservingStatus.isSkyCasting()) ? this.activity.getString(R.string.skysafari_skycast) : this.activity.getString(R.string.skysafari_skycast_stop);
                                        }
                                        return this.activity.getString(R.string.skysafari_skycast);
                                    } else if (tag.equals(kToolbarTonightsList)) {
                                        return longTitle ? this.activity.getString(R.string.skysafari_tonightListLong) : this.activity.getString(R.string.skysafari_tonight);
                                    } else {
                                        if (tag.equals(kCenterTelescope)) {
                                            return longTitle ? this.activity.getString(R.string.origin_recenter_telescope) : this.activity.getString(R.string.skysafari_center);
                                        }
                                        return "";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect the next layout and the
     * next save.
     */
    public ArrayList<ToolbarIconVisibility> getToolbarIconOrderAndVisibility() {
        return this.toolbarIconOrderAndVisibility;
    }

    // Each ";"-separated entry is a "1"/"0" visibility flag followed by the item tag.
    ArrayList<ToolbarIconVisibility> getToolbarIconOrderAndVisibilityFromConfigString(String config) {
        ArrayList<ToolbarIconVisibility> items = new ArrayList<>();
        // String.split drops trailing empty strings, so the trailing ';' that
        // saveToolbarConfiguration() writes adds no entry. Any flag other than '1', such as '0',
        // marks the entry hidden. Example: '1A;0B;' gives A visible and B hidden. Each entry must
        // be non-empty, because substring(1) needs the flag character.
        for (String entry : config.split(";")) {
            items.add(new ToolbarIconVisibility(entry.substring(1), entry.startsWith("1")));
        }
        return items;
    }

    /**
     * Sends a tapped tag to the activity. Most branches first close the main menu, either at once
     * or with animation, then open a screen or toggle a mode. The menu item toggles the menu
     * instead, and an unknown tag does nothing.
     */
    public void handleTapForToolbarItem(String tag) {
        if (tag.equals(kToolbarSubscription)) {
            this.activity.hideMainMenu();
            // A user who already holds a premium subscription gets a warning instead of the
            // subscriptions screen, and nothing else happens.
            if (SubscriptionsFragment.hasPremiumSubscription()) {
                SubscriptionsFragment.warnAlreadySubscribed(this.activity);
                return;
            }
            CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
        } else if (tag.equals(kToolbarMenu)) {
            this.activity.toggleMainMenu();
        } else if (tag.equals(kToolbarSearch)) {
            this.activity.hideMainMenu();
            this.activity.showSearch();
        } else if (tag.equals(kToolbarInfo)) {
            // In Origin builds, Info toggles the selection menu instead of opening object info,
            // and returns before the non-Origin path runs.
            if (SkySafariApp.CELESTRON_ORIGIN) {
                this.activity.hideMainMenuWithAnimation();
                this.activity.selection.toggleSelectionMenu();
                return;
            }
            this.activity.hideMainMenu();
            this.activity.showObjectInfo();
        } else if (tag.equals(kToolbarCenter)) {
            this.activity.hideMainMenuWithAnimation();
            this.activity.centerSelectedObject();
        } else if (tag.equals(kToolbarSelection)) {
            this.activity.hideMainMenu();
            // If the Selection button is absent or not shown, the object is
            // centred and the on-screen selection menu opens. A shown button opens the extended
            // menu instead.
            SSButton selectionButton = buttonForTag(kToolbarSelection);
            if (selectionButton == null || selectionButton.getVisibility() != View.VISIBLE) {
                this.activity.centerSelectedObject();
                this.activity.selection.showOnScreenSelectionMenu();
                return;
            }
            this.activity.selection.showSelectionMenuMore();
        } else if (tag.equals(kToolbarSettings)) {
            this.activity.hideMainMenu();
            this.activity.showSettings();
        } else if (tag.equals(kToolbarTimeFlow)) {
            this.activity.hideMainMenuWithAnimation();
            this.activity.toggleTimeFlow(true);
        } else if (tag.equals(kToolbarScope)) {
            this.activity.hideMainMenuWithAnimation();
            this.activity.toggleScopeControl(true);
        } else if (tag.equals(kToolbarFocuser)) {
            this.activity.hideMainMenu();
            this.activity.showFocuserControl();
        } else if (tag.equals(kToolbarHelp)) {
            this.activity.hideMainMenu();
            if (SkySafariApp.SKY_BOX) {
                CommonFragment.addFragment(new SkyBoxQuickStartFragment(), R.id.mainContentView);
            } else {
                this.activity.showHelp();
            }
        } else if (tag.equals(kToolbarSavedSettings)) {
            this.activity.hideMainMenu();
        } else if (tag.equals(kToolbarObservingLists)) {
            this.activity.hideMainMenu();
            if (SkySafariApp.CELESTRON_ORIGIN) {
                SkySafariActivity.originController.showImagingSchedules();
            } else {
                this.activity.showObserveMenu();
            }
        } else if (tag.equals(kToolbarObserving)) {
            this.activity.hideMainMenu();
            this.activity.showObserveMenu();
        } else if (tag.equals(kToolbarCompass)) {
            this.activity.hideMainMenuWithAnimation();
            // compassOnFromButton is set only when this tap turns the compass on, marking the
            // button as the source; this code never clears it when the compass turns off.
            if (!this.activity.compassOn) {
                this.activity.compassOnFromButton = true;
            }
            this.activity.toggleCompass(true);
        } else if (tag.equals(kToolbarNightVision)) {
            this.activity.hideMainMenu();
            this.activity.toggleNightVision();
        } else if (tag.equals(kToolbarFullScreen)) {
            this.activity.hideMainMenu();
            this.activity.toggleFullScreen();
        } else if (tag.equals(kToolbarCalendar)) {
            this.activity.hideMainMenu();
            this.activity.showCalendar();
        } else if (tag.equals(kToolbarOrbitMode)) {
            this.activity.hideMainMenuWithAnimation();
            this.activity.orbitModeTapped();
        } else if (tag.equals(kToolbarShare)) {
            this.activity.hideMainMenu();
            // Lite builds reuse the Share item to open special events instead of sharing.
            if (SkySafariApp.SKY_SAFARI_LITE) {
                this.activity.showSpecialEvents();
            } else {
                this.activity.shareAction();
            }
        } else if (tag.equals(kToolbarSpecialEvents)) {
            this.activity.hideMainMenu();
            this.activity.showSpecialEvents();
        } else if (tag.equals(kToolbarTonightAtAGlance)) {
            this.activity.hideMainMenu();
            this.activity.showTonightAtAGlance();
        } else if (tag.equals(kToolbarPhotoGallery)) {
            this.activity.hideMainMenu();
            CommonFragment.addFragment(new PhotoGalleryFragment(), R.id.mainContentView);
        } else if (tag.equals(kToolbarOriginCamera)) {
            this.activity.hideMainMenu();
            // The Origin controller is static on the activity and may be null; when it is, this
            // action does nothing.
            if (SkySafariActivity.originController != null) {
                SkySafariActivity.originController.showImaging();
            }
        } else if (tag.equals(kToolbarStarSense)) {
            this.activity.hideMainMenu();
            if (this.activity.starSenseController != null) {
                this.activity.starSenseController.toggleSkyBoxTracking();
            }
        } else if (tag.equals(kToolbarCamera)) {
            this.activity.hideMainMenu();
            // Outside Origin the activity's own imaging screen opens; in Origin builds the Origin
            // controller shows imaging, and nothing happens when there is no controller.
            if (!SkySafariApp.CELESTRON_ORIGIN) {
                this.activity.showImaging();
                return;
            }
            if (SkySafariActivity.originController != null) {
                SkySafariActivity.originController.showImaging();
            }
        } else if (tag.equals(kToolbarOneSky)) {
            this.activity.hideMainMenuWithAnimation();
            this.activity.toggleOneSkyMode();
        } else if (tag.equals(kToolbarSkyCast)) {
            this.activity.hideMainMenuWithAnimation();
            this.activity.toggleSkyCastMode();
        } else if (tag.equals(kToolbarTonightsList)) {
            this.activity.hideMainMenu();
            if (SkySafariActivity.originController != null) {
                SkySafariActivity.originController.showTonightsImagingSchedule();
            }
        } else if (tag.equals(kCenterTelescope)) {
            this.activity.hideMainMenu();
            if (SkySafariActivity.originController != null) {
                SkySafariActivity.originController.reCenterOnScopeButtonTapped();
            }
        }
    }

    /**
     * Must run before any layout or tag lookup: it binds the container view, then creates, orders
     * and shows the buttons for the loaded configuration.
     */
    public void initialize() {
        this.toolbarButtonsContainer = (LinearLayout) this.activity.findViewById(R.id.main_toolbar_content);
        layoutToolbarIcons();
    }

    /**
     * SkyCast counts as premium unless one of the Pro, Plus, SkyBox or Portal flags is set.
     * Special events count as premium in Lite, SkyBox and Portal builds. Every other tag returns
     * false.
     */
    public boolean isPremiumFeature(String tag) {
        if (tag.equals(kToolbarSkyCast)) {
            return (SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_BOX || SkySafariApp.SKY_PORTAL) ? false : true;
        } else if (tag.equals(kToolbarSpecialEvents)) {
            return SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_BOX || SkySafariApp.SKY_PORTAL;
        } else {
            return false;
        }
    }

    /**
     * Sizes the button container to the screen. It takes a fixed width when every visible button
     * fits in the space left after reserving 64 scaled units, and otherwise wraps its content.
     * Does nothing until initialize() has set the container.
     */
    void layoutToolbar() {
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // Example: a display 1080 px wide with scaledDensity 3 leaves 1080 − 64 × 3 = 888 px; the
        // cast drops any fraction.
        point.x = (int) (point.x - (metrics.scaledDensity * 64));
        if (this.toolbarButtonsContainer != null) {
            // Counts the buttons as they are currently shown, so the result follows the
            // visibilities set by the last layoutToolbarIcons() pass.
            int childCount = this.toolbarButtonsContainer.getChildCount();
            int visibleCount = 0;
            for (int index = 0; index < childCount; index++) {
                View child = this.toolbarButtonsContainer.getChildAt(index);
                // Only Button children that are VISIBLE count.
                if ((child instanceof Button) && child.getVisibility() == View.VISIBLE) {
                    visibleCount++;
                }
            }
            ViewGroup.LayoutParams layoutParams = this.toolbarButtonsContainer.getLayoutParams();
            // Each visible button is budgeted 54 scaled units (162 px at scaledDensity 3). Five
            // buttons need 810 px, which is at most 888, so the container is fixed at 888 px. Six
            // need 972 px, so it falls back to WRAP_CONTENT.
            if (visibleCount * 54.0f * metrics.scaledDensity > point.x) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = point.x;
            }
            this.toolbarButtonsContainer.setLayoutParams(layoutParams);
            // Portal builds look up the same view id that initialize() bound, so the width chosen
            // above is replaced by WRAP_CONTENT, with margins and a background added. That view's
            // parent must use LinearLayout params for the cast to hold.
            if (SkySafariApp.SKY_PORTAL) {
                LinearLayout toolbarContent = (LinearLayout) this.activity.findViewById(R.id.main_toolbar_content);
                if (toolbarContent != null) {
                    LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) toolbarContent.getLayoutParams();
                    contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    int toolbarMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.toolbar_margin);
                    contentParams.setMargins(toolbarMargin, 0, toolbarMargin, toolbarMargin);
                    toolbarContent.setBackgroundResource(R.drawable.iconbar_bg_primary);
                }
            }
        }
    }

    /**
     * Brings the container's buttons in line with the configuration list in three passes. It
     * creates any missing buttons, decides whether the menu and subscription buttons are needed,
     * then reorders every configured button and applies the visibility cap. Existing buttons are
     * reused, so it can be called repeatedly.
     */
    public void layoutToolbarIcons() {
        if (this.toolbarButtonsContainer != null) {
            int maxToolbarIconsForCurrentOrientationAndSKU = getMaxToolbarIconsForCurrentOrientationAndSKU();
            Iterator<ToolbarIconVisibility> it = this.toolbarIconOrderAndVisibility.iterator();
            while (true) {
                // hidden is reset for each entry. It affects only buttons created in this pass,
                // whose first visibility follows the saved flag until the reorder pass sets the
                // final state.
                boolean hidden = true;
                if (!it.hasNext()) {
                    break;
                }
                ToolbarIconVisibility item = it.next();
                String itemTag = item.toolbarIconTag;
                SSButton button = buttonForTag(itemTag);
                if (button == null) {
                    button = createButtonForTag(itemTag);
                    if (item.visible) {
                        hidden = false;
                    }
                    button.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    // New buttons go at the end; the reorder pass below moves them into place.
                    this.toolbarButtonsContainer.addView(button);
                }
                // Haptics and the click listener are applied again to every configured button, new
                // or existing.
                button.setHapticFeedbackEnabled(true);
                button.setOnClickListener(this);
            }
            int visibleCount = 0;
            for (ToolbarIconVisibility item : this.toolbarIconOrderAndVisibility) {
                if (item.visible) {
                    visibleCount++;
                }
            }
            boolean showMenuButton = false;
            boolean showSubscriptionButton = false;
            // With subscriptions, overflow forces the menu button; when everything fits and the
            // subscription button is wanted, that button shows instead. Without subscriptions,
            // SkyBox always shows the menu button and other builds show it only on overflow.
            // Example: cap 6 with 8 visible entries shows the menu button.
            if (SkySafariApp.DOES_SUBSCRIPTIONS) {
                if (visibleCount > maxToolbarIconsForCurrentOrientationAndSKU) {
                    showMenuButton = true;
                } else if (MainMenuFragment.shouldShowSubscriptionButton()) {
                    if (visibleCount > maxToolbarIconsForCurrentOrientationAndSKU + 1) {
                        showMenuButton = true;
                    } else {
                        showSubscriptionButton = true;
                    }
                }
            } else if (SkySafariApp.SKY_BOX || visibleCount > maxToolbarIconsForCurrentOrientationAndSKU) {
                showMenuButton = true;
            }
            // position counts the buttons made visible so far and is where the next button is
            // inserted. Visible buttons therefore collect at the front in list order, and hidden
            // ones are pushed behind them.
            int position = 0;
            for (ToolbarIconVisibility item : this.toolbarIconOrderAndVisibility) {
                String itemTag = item.toolbarIconTag;
                SSButton button = buttonForTag(itemTag);
                if (itemTag.equals(kToolbarSettings)) {
                    // Settings is forced visible in the list entry itself, so the change stays in
                    // memory and is written by the next save.
                    item.visible = true;
                }
                if (button != null) {
                    button.setVisibility(View.GONE);
                    // Removing a button and re-adding it at position moves it without creating a
                    // new one. Example with cap 3, the menu button shown, and entries A visible, B
                    // hidden, Menu, C, D visible: A goes to 0, B to 1 hidden, Menu to 1 ahead of
                    // B, C to 2, and D is hidden because position has reached 3.
                    this.toolbarButtonsContainer.removeView(button);
                    this.toolbarButtonsContainer.addView(button, position);
                    // The cap is checked against position, which counts only buttons already
                    // shown, not the item's index in the list.
                    if (!item.visible || position >= maxToolbarIconsForCurrentOrientationAndSKU) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                    // A menu entry hidden here doesn't advance position, so the next entry takes
                    // its slot.
                    if (itemTag.equals(kToolbarMenu) && !showMenuButton) {
                        button.setVisibility(View.GONE);
                    }
                    if (button.getVisibility() == View.VISIBLE) {
                        position++;
                    }
                }
            }
            // The subscription button is not in the configuration list. It is created once,
            // appended after all configured buttons, and afterwards only has its visibility
            // toggled.
            SSButton subscriptionButton = buttonForTag(kToolbarSubscription);
            if (showSubscriptionButton && subscriptionButton == null) {
                subscriptionButton = createButtonForTag(kToolbarSubscription);
                this.toolbarButtonsContainer.addView(subscriptionButton);
            }
            if (subscriptionButton != null) {
                subscriptionButton.setVisibility(showSubscriptionButton ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Merges the saved and default lists. Saved entries are kept in saved order only if their tag
     * is among this build's defaults; default entries missing from the result are then appended
     * with their default visibility. Example: defaults A,B,C and saved '0C;1A;1X;' give C hidden,
     * A visible, then B, and X is dropped.
     */
    void loadToolbarConfiguration() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        ArrayList<ToolbarIconVisibility> defaultItems = getToolbarIconOrderAndVisibilityFromConfigString(getDefaultToolbarPrefs());
        // The default string is getString's fallback, so with nothing saved both lists parse from
        // the same string and the result equals the defaults.
        ArrayList<ToolbarIconVisibility> savedItems = getToolbarIconOrderAndVisibilityFromConfigString(defaultSharedPreferences.getString(TOOLBAR_CONFIGURATION_KEY, getDefaultToolbarPrefs()));
        this.toolbarIconOrderAndVisibility = new ArrayList<>();
        for (ToolbarIconVisibility item : savedItems) {
            // The filter checks against the defaults, not the result being built, so a tag saved
            // twice is kept twice.
            if (toolbarIconVisibilityForTag(defaultItems, item.toolbarIconTag) != null) {
                this.toolbarIconOrderAndVisibility.add(item);
            }
        }
        for (ToolbarIconVisibility item : defaultItems) {
            if (toolbarIconVisibilityForTag(this.toolbarIconOrderAndVisibility, item.toolbarIconTag) == null) {
                this.toolbarIconOrderAndVisibility.add(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only String tags lead to an action; views without a String tag are ignored.
        Object tag = view.getTag();
        if (tag instanceof String) {
            handleTapForToolbarItem((String) tag);
        }
    }

    /**
     * Removes the saved string and reloads, so the list becomes the build defaults. apply()
     * updates the in-memory preferences at once, so the reload already sees the removal. Buttons
     * are not laid out again here.
     */
    void resetToolbarConfigurationToDefaults() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        editor.remove(TOOLBAR_CONFIGURATION_KEY);
        editor.apply();
        loadToolbarConfiguration();
    }

    /**
     * Writes each entry as its flag ('1' visible, '0' hidden), then its tag and a ';', the format
     * getToolbarIconOrderAndVisibilityFromConfigString() parses. Example: A visible and B hidden
     * give '1A;0B;'. apply() writes to disk in the background.
     */
    public void saveToolbarConfiguration() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        StringBuilder sb = new StringBuilder();
        Iterator<ToolbarIconVisibility> it = this.toolbarIconOrderAndVisibility.iterator();
        while (it.hasNext()) {
            ToolbarIconVisibility item = it.next();
            sb.append(item.visible ? "1" : "0");
            sb.append(item.toolbarIconTag);
            sb.append(";");
        }
        editor.putString(TOOLBAR_CONFIGURATION_KEY, sb.toString());
        editor.apply();
    }

    /**
     * The copy means later adds or removals in the caller's list don't change the toolbar, but the
     * entry objects are shared. Saving runs before layout, so a Settings entry that
     * layoutToolbarIcons() forces visible reaches preferences only on a later save.
     */
    public void setToolbarIconOrderAndVisibility(ArrayList<ToolbarIconVisibility> items) {
        this.toolbarIconOrderAndVisibility = new ArrayList<>(items);
        saveToolbarConfiguration();
        layoutToolbarIcons();
    }

    /**
     * Linear search returning the first entry whose tag equals tag, or null when there is none;
     * every entry must have a non-null tag.
     */
    ToolbarIconVisibility toolbarIconVisibilityForTag(ArrayList<ToolbarIconVisibility> items, String tag) {
        Iterator<ToolbarIconVisibility> it = items.iterator();
        while (it.hasNext()) {
            ToolbarIconVisibility item = it.next();
            if (item.toolbarIconTag.equals(tag)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Mutable pair of a tag and a visibility flag. layoutToolbarIcons() writes visible directly,
     * and after setToolbarIconOrderAndVisibility() the same objects are also held in the caller's
     * list.
     */
    public static class ToolbarIconVisibility {
        String toolbarIconTag;
        boolean visible;

        public ToolbarIconVisibility(String toolbarIconTag, boolean visible) {
            this.toolbarIconTag = toolbarIconTag;
            this.visible = visible;
        }
    }
}
