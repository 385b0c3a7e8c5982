/*
 * Settings screen for the Moon's surface features: a density row that opens a live-adjust screen,
 * an adaptive-display switch, and eight outline switches. Each outline switch is tied to one
 * power-of-two value, from 1 for craters up to 128 for catenae, used with both
 * SkyChart.setMoonOutlineEnabled and getMoonOutlineEnabled. Clicks write straight to SkyChart.
 * onResume reads every value back, so the controls reflect SkyChart's state, including changes
 * made in the density screen. The density row is enabled only while adaptive display is on.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsLunarSurfaceFeaturesFragment extends CustomTitleFragment
        implements View.OnClickListener {

    /**
     * Row that shows the current density and opens the live-adjust screen when tapped.
     */
    private SSViewHolder featureDensityVH;

    private MaterialSwitch lunarAdaptiveDisplaySwitch;
    private MaterialSwitch lunarCratersSwitch;
    private MaterialSwitch mariaSwitch;
    private MaterialSwitch montesSwitch;
    private MaterialSwitch rimaeSwitch;
    private MaterialSwitch rupesSwitch;
    private MaterialSwitch dorsaSwitch;
    private MaterialSwitch lacusSwitch;
    private MaterialSwitch catenaeSwitch;

    /**
     * Enables or disables the row, its title and its detail text together to follow the adaptive
     * setting, and does nothing before onCreateView has built the row.
     */
    private void updateFeatureDensityEnabledState() {
        if (featureDensityVH != null && featureDensityVH.itemView != null) {
            boolean adaptiveEnabled = SkyChart.getMoonFeatureAdaptiveEnabled();
            featureDensityVH.itemView.setEnabled(adaptiveEnabled);
            if (featureDensityVH.text != null) {
                featureDensityVH.text.setEnabled(adaptiveEnabled);
            }
            if (featureDensityVH.detailText != null) {
                featureDensityVH.detailText.setEnabled(adaptiveEnabled);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // featureDensityVH is assigned in onCreateView before any listener is attached, so this
        // comparison never sees null.
        if (v == featureDensityVH.itemView) {
            LiveAdjustFragment nextView = new LiveAdjustFragment();
            // The live-adjust screen edits whichever property this key names.
            nextView.propertyName = LiveAdjustFragment.LUNAR_SURFACE_FEATURE_DENSITY_KEY;
            nextView.title = getString(R.string.setlunar_featuredensity);
            CommonFragment.addFragment(nextView, containerResourceID);
        } else if (v == lunarAdaptiveDisplaySwitch) {
            // Writes the new state first, so the density row reads the updated value and greys out
            // immediately.
            SkyChart.setMoonFeatureAdaptiveEnabled(lunarAdaptiveDisplaySwitch.isChecked());
            updateFeatureDensityEnabledState();
        } else if (v == lunarCratersSwitch) {
            // Each category uses its own single-bit value. These values must match the ones read
            // back in onResume; for example, 8 is rimae in both places.
            SkyChart.setMoonOutlineEnabled(1, lunarCratersSwitch.isChecked());
        } else if (v == mariaSwitch) {
            SkyChart.setMoonOutlineEnabled(2, mariaSwitch.isChecked());
        } else if (v == montesSwitch) {
            SkyChart.setMoonOutlineEnabled(4, montesSwitch.isChecked());
        } else if (v == rimaeSwitch) {
            SkyChart.setMoonOutlineEnabled(8, rimaeSwitch.isChecked());
        } else if (v == rupesSwitch) {
            SkyChart.setMoonOutlineEnabled(16, rupesSwitch.isChecked());
        } else if (v == dorsaSwitch) {
            SkyChart.setMoonOutlineEnabled(32, dorsaSwitch.isChecked());
        } else if (v == lacusSwitch) {
            SkyChart.setMoonOutlineEnabled(64, lacusSwitch.isChecked());
        } else if (v == catenaeSwitch) {
            SkyChart.setMoonOutlineEnabled(128, catenaeSwitch.isChecked());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Help page shown for this screen.
        helpFilename = "Lunar Surface Features.html";
        mainView = inflater.inflate(R.layout.settings_lunar_surface_features, container, false);
        installCustomTitle(getString(R.string.setsolar_lunarfeatures));

        // The layout must contain this row, because its text and itemView are used without null
        // checks.
        featureDensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsLunarFeatures_featureDensity));
        featureDensityVH.text.setText(R.string.setlunar_featuredensity);
        featureDensityVH.itemView.setOnClickListener(this);

        lunarAdaptiveDisplaySwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_lunarAdaptiveDisplay);
        // Each switch is null-checked, so a layout that lacks one simply leaves it out, and
        // onClick never matches it.
        if (lunarAdaptiveDisplaySwitch != null) {
            lunarAdaptiveDisplaySwitch.setOnClickListener(this);
        }

        lunarCratersSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_lunarCraters);
        if (lunarCratersSwitch != null) {
            lunarCratersSwitch.setOnClickListener(this);
        }

        mariaSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_maria);
        if (mariaSwitch != null) {
            mariaSwitch.setOnClickListener(this);
        }

        montesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_montes);
        if (montesSwitch != null) {
            montesSwitch.setOnClickListener(this);
        }

        rimaeSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_rimae);
        if (rimaeSwitch != null) {
            rimaeSwitch.setOnClickListener(this);
        }

        rupesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_rupes);
        if (rupesSwitch != null) {
            rupesSwitch.setOnClickListener(this);
        }

        dorsaSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_dorsa);
        if (dorsaSwitch != null) {
            dorsaSwitch.setOnClickListener(this);
        }

        lacusSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_lacus);
        if (lacusSwitch != null) {
            lacusSwitch.setOnClickListener(this);
        }

        catenaeSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsLunarFeatures_catenae);
        if (catenaeSwitch != null) {
            catenaeSwitch.setOnClickListener(this);
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The density is shown scaled by 100 with no decimals, so 0.75 becomes "75% (" plus the
        // level name plus ")".
        if (featureDensityVH != null && featureDensityVH.detailText != null) {
            float densityValue = SkyChart.getLunarFeatureDensity();
            String levelName = LunarFeatureSettings.getCurrentDensityLevelName();
            featureDensityVH.detailText.setText(String.format("%.0f%% (%s)", densityValue * 100, levelName));
        }

        if (lunarAdaptiveDisplaySwitch != null) {
            // setChecked does not fire the click listener, so refreshing the switches here writes
            // nothing back to SkyChart.
            lunarAdaptiveDisplaySwitch.setChecked(SkyChart.getMoonFeatureAdaptiveEnabled());
        }
        // Runs after the adaptive switch is refreshed, so the row's enabled state follows
        // SkyChart's current value.
        updateFeatureDensityEnabledState();
        if (lunarCratersSwitch != null) {
            // The same bit values as in onClick, read back in the same order.
            lunarCratersSwitch.setChecked(SkyChart.getMoonOutlineEnabled(1));
        }
        if (mariaSwitch != null) {
            mariaSwitch.setChecked(SkyChart.getMoonOutlineEnabled(2));
        }
        if (montesSwitch != null) {
            montesSwitch.setChecked(SkyChart.getMoonOutlineEnabled(4));
        }
        if (rimaeSwitch != null) {
            rimaeSwitch.setChecked(SkyChart.getMoonOutlineEnabled(8));
        }
        if (rupesSwitch != null) {
            rupesSwitch.setChecked(SkyChart.getMoonOutlineEnabled(16));
        }
        if (dorsaSwitch != null) {
            dorsaSwitch.setChecked(SkyChart.getMoonOutlineEnabled(32));
        }
        if (lacusSwitch != null) {
            lacusSwitch.setChecked(SkyChart.getMoonOutlineEnabled(64));
        }
        if (catenaeSwitch != null) {
            catenaeSwitch.setChecked(SkyChart.getMoonOutlineEnabled(128));
        }
    }
}
