/*
 * Supplies the seven pages of a swipeable advanced camera settings pager and builds a new fragment
 * for each position when the pager asks for it. The position constants name the pages, and getItem
 * maps each one to its fragment type. Any position that no branch matches gets the settings menu.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

public class AdvancedCameraSettingsPagerAdapter extends FragmentStatePagerAdapter {

    public static final int ADVANCED_CAMERA_SETTINGS_MENU_PAGE = 0;
    public static final int EXPOSURE_SETTINGS_PAGE = 1;
    public static final int EXPOSURE_UNITS_PAGE = 2;
    public static final int ISO_SETTINGS_PAGE = 3;
    public static final int IMAGE_PROCESSING_OPTIONS_PAGE = 4;
    public static final int FOCUS_OPTIONS_PAGE = 5;
    public static final int SNAPSHOT_MODE_PAGE = 6;

    /**
     * getCount returns this, so positions run from 0 to 6. Adding a page means raising this count
     * and adding a branch in getItem.
     */
    private static final int ADVANCED_CAMERA_SETTINGS_PAGE_COUNT = 7;

    private AdvancedCameraSettingsFragmentBase.Listener listener;

    AdvancedCameraSettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return ADVANCED_CAMERA_SETTINGS_PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == EXPOSURE_SETTINGS_PAGE) {
            return new ExposureSettingsFragment();
        }
        else if (position == EXPOSURE_UNITS_PAGE) {
            return new ExposureUnitSelectorFragment();
        }
        else if (position == ISO_SETTINGS_PAGE) {
            return new IsoSettingsFragment();
        }
        else if (position == IMAGE_PROCESSING_OPTIONS_PAGE) {
            return new ImageProcessingOptionsFragment();
        }
        else if (position == FOCUS_OPTIONS_PAGE) {
            return new FocusOptionsFragment();
        }
        else if (position == SNAPSHOT_MODE_PAGE) {
            return new SnapShotModeOptionsFragment();
        }
        else {
            // Position 0, the menu page, ends up here, as would any position outside 1 to 6.
            return new AdvancedCameraSettingsMenu();
        }
    }
}
