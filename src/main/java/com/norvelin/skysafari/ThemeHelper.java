package com.norvelin.skysafari;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps the theme constants 0 to 6 to display names, styles and prefixes, and lists the themes each
 * app edition offers.
 */
public class ThemeHelper {

    private final Context context;

    public ThemeHelper(Context context) {
        // Keeps the application context rather than the one passed in, so a long-lived helper does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the string resource holding the display name of the given theme.
     *
     * @param appTheme The theme constant.
     * @return The string resource id; unknown themes map to the Deep Space name.
     */
    public static int getStringResForTheme(int appTheme) {
        // The three switches in this class must stay in step, with each constant from 0 to 6
        // naming the same theme in all of them.
        switch (appTheme) {
            case Constants.kNightVisionAppTheme:
                return R.string.theme_name_night_vision;
            case Constants.kDeepSpaceAppTheme:
                return R.string.theme_name_deep_space;
            case Constants.kDesertNightAppTheme:
                return R.string.theme_name_desert_night;
            case Constants.kEmberNightAppTheme:
                return R.string.theme_name_ember_night;
            case Constants.kGreenNightAppTheme:
                return R.string.theme_name_green_night;
            case Constants.kPulsarAppTheme:
                return R.string.theme_name_pulsar;
            case Constants.kCelestronAppTheme:
                return R.string.theme_name_celestron;
            default:
                return R.string.theme_name_deep_space;
        }
    }

    public static int getStyleResForTheme(int appTheme) {
        switch (appTheme) {
            case Constants.kNightVisionAppTheme:
                return R.style.skySafariNightVisionTheme;
            case Constants.kDeepSpaceAppTheme:
                return R.style.skySafariTheme;
            case Constants.kDesertNightAppTheme:
                return R.style.skySafariDesertNightTheme;
            case Constants.kEmberNightAppTheme:
                return R.style.skySafariEmberNightTheme;
            case Constants.kGreenNightAppTheme:
                return R.style.skySafariGreenNightTheme;
            case Constants.kPulsarAppTheme:
                return R.style.skySafariPulsarTheme;
            case Constants.kCelestronAppTheme:
                return R.style.skySafariCelestronTheme;
            // Unlike the name and prefix lookups, the style fallback depends on the edition. An
            // unknown theme can therefore get the Deep Space name with the Celestron or Pulsar
            // style.
            default:
                return (SkySafariApp.CELESTRON_ORIGIN || SkySafariApp.SKY_PORTAL ||
                        SkySafariApp.SKY_BOX)
                        ? R.style.skySafariCelestronTheme : R.style.skySafariPulsarTheme;
        }
    }

    public static String themePrefixForCurrentTheme(Context context) {
        return themePrefixForTheme(context, AppActivity.getAppTheme());
    }

    static String themePrefixForTheme(int appTheme) {
        switch (appTheme) {
            case Constants.kNightVisionAppTheme:
                return "NightVision";
            case Constants.kDeepSpaceAppTheme:
                return "DeepSpace";
            case Constants.kDesertNightAppTheme:
                return "DesertNight";
            case Constants.kEmberNightAppTheme:
                return "EmberNight";
            case Constants.kGreenNightAppTheme:
                return "GreenNight";
            case Constants.kPulsarAppTheme:
                return "Pulsar";
            case Constants.kCelestronAppTheme:
                return "Celestron";
            default:
                return "DeepSpace";
        }
    }

    public static String themePrefixForTheme(Context context, int appTheme) {
        return themePrefixForTheme(appTheme);
    }

    /**
     * Returns the themes offered by this edition of the app, keyed by localized name.
     * A LinkedHashMap is used to preserve the insertion ordering.
     *
     * @return The localized theme names mapped to their theme constants.
     */
    public Map<String, Integer> getAvailableAppThemes() {
        // Keys are localized names. Two themes whose names translate to the same text would
        // collapse into one entry, and the list would shrink.
        Map<String, Integer> themeMap = new LinkedHashMap<>();

        if (SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_SAFARI_PLUS) {
            // Ascending order is important here. The ordering of the constants in themeConstants
            // needs to match up with the order of display in the List
            themeMap.put(getLocalizedNameForTheme(Constants.kDeepSpaceAppTheme), Constants.kDeepSpaceAppTheme);
            themeMap.put(getLocalizedNameForTheme(Constants.kDesertNightAppTheme), Constants.kDesertNightAppTheme);
            themeMap.put(getLocalizedNameForTheme(Constants.kEmberNightAppTheme), Constants.kEmberNightAppTheme);
            themeMap.put(getLocalizedNameForTheme(Constants.kGreenNightAppTheme), Constants.kGreenNightAppTheme);
            themeMap.put(getLocalizedNameForTheme(Constants.kPulsarAppTheme), Constants.kPulsarAppTheme);
        } else if (SkySafariApp.SKY_SAFARI_LITE) {
            // Editions without a theme choice offer only their default theme, as a single entry.
            themeMap.put(getLocalizedNameForTheme(AppActivity.defaultTheme()), AppActivity.defaultTheme());
        } else if (SkySafariApp.SKY_PORTAL || SkySafariApp.CELESTRON_ORIGIN) {
            themeMap.put(getLocalizedNameForTheme(Constants.kCelestronAppTheme), Constants.kCelestronAppTheme);
        } else {
            themeMap.put(getLocalizedNameForTheme(AppActivity.defaultTheme()), AppActivity.defaultTheme());
        }
        return themeMap;
    }

    /**
     * Returns the available theme constants in the order of {@link #getAvailableAppThemes()}.
     *
     * @return The theme constants.
     */
    public int[] getAvailableThemeConstants() {
        Map<String, Integer> themeMap = getAvailableAppThemes();
        int i = 0;

        // Filled in map order, so index i here matches index i of getAvailableThemeNames.
        int[] themeConstants = new int[themeMap.size()];

        for (int themeConstant: themeMap.values()) {
            themeConstants[i] = themeConstant;
            i++;
        }
        return themeConstants;
    }

    /**
     * Returns available theme names in the order of {@link #getAvailableAppThemes()}.
     *
     * The names match the available constants set via {@link #getAvailableThemeConstants()}.
     *
     * @return The localized theme names.
     */
    public String[] getAvailableThemeNames() {
        Map<String, Integer> themeMap = getAvailableAppThemes();
        return themeMap.keySet().toArray(new String[0]);
    }

    /**
     * Returns the index of the given theme, with respect to the available themes
     * provided in {@link #getAvailableAppThemes()}.
     *
     * @param appTheme The theme constant we wish to query.
     * @return The index, or -1 if the theme is not available.
     */
    public int getIndexForTheme(int appTheme) {
        // Rebuilds the theme map, and so reloads every localized name, on each call.
        int[] themeConstants = getAvailableThemeConstants();
        for (int i = 0; i < themeConstants.length; i++) {
            if (themeConstants[i] == appTheme) {
                return i;
            }
        }
        return -1;
    }

    public String getLocalizedNameForTheme(int appTheme) {
        return context.getString(getStringResForTheme(appTheme));
    }

    /**
     * Return the theme constant at this index taken with respect
     * to the set of available items provided by {@link #getAvailableThemeConstants()}.
     *
     * There are guard rails to prevent array index exceptions.
     *
     * @param themeIndex
     * @return The theme constant, or -1 if the index is out of range.
     */
    public int getThemeAtIndex(int themeIndex) {
        int[] themeConstants = getAvailableThemeConstants();
        // -1 is not a theme constant. Passing it to the static lookups falls through to their
        // default cases.
        return (themeIndex >= 0 && themeIndex < themeConstants.length) ? themeConstants[themeIndex] : -1;
    }

    /**
     * Returns the theme constant for the given localized name, trying an exact
     * match first and then a case-insensitive one.
     *
     * @param localizedName
     * @return The theme constant, or -1 if no available theme matches.
     */
    public int getThemeForLocalizedName(String localizedName) {
        Map<String, Integer> themeMap;
        // Null or empty input returns -1 without building the map.
        if (localizedName != null && !localizedName.isEmpty()) {
            themeMap = getAvailableAppThemes();
            Integer appTheme = themeMap.get(localizedName);

            if (appTheme != null) {
                return appTheme;
            }

            // Now check case-insensitive matching
            for (Map.Entry<String, Integer> entry : themeMap.entrySet()) {
                // When several names match case-insensitively, the first in insertion order wins.
                if (entry.getKey().equalsIgnoreCase(localizedName)) {
                    return entry.getValue();
                }
            }
        }
        return -1;
    }

}
