/*
 * Shows the star display settings and applies each change directly to SkyChart. onCreateView
 * inflates the layout, wraps each adjustable row in an SSViewHolder, labels it, and routes clicks
 * from every switch and row to onClick. Switches write their new checked state to SkyChart at
 * once. Rows open a LiveAdjustFragment for one named property. onResume reads the current SkyChart
 * values back into the switches and row details, then calls enableButtons so dependent controls
 * match the switches.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsStarsFragment extends CustomTitleFragment implements View.OnClickListener {
    private MaterialSwitch doubleStarsSwitch;
    private SSViewHolder colorIntensityVH;
    private SSViewHolder magLimitMaxVH;
    private MaterialSwitch greekSymbolsSwitch;
    private SSViewHolder magLimitVH;
    private SSViewHolder nameDensityVH;
    private MaterialSwitch properNamesSwitch;
    private MaterialSwitch showNamesSwitch, showStarsSwitch;
    private SSViewHolder symbolSizeVH;
    private Settings settings;

    /**
     * Sets which controls are enabled from two switch states: every control below the show-stars
     * switch needs stars shown, and the name options also need names shown. For example, with
     * stars on and names off, the proper-name, Greek-symbol and name-density controls are disabled
     * while the magnitude, size, colour and double-star controls stay enabled. Disabling a control
     * does not change its checked state.
     */
    private void enableButtons() {
        boolean showStars = showStarsSwitch.isChecked();
        boolean showNames = showNamesSwitch.isChecked();

        magLimitVH.setEnabled(showStars);
        magLimitMaxVH.setEnabled(showStars);
        showNamesSwitch.setEnabled(showStars);
        symbolSizeVH.setEnabled(showStars);
        colorIntensityVH.setEnabled(showStars);
        properNamesSwitch.setEnabled(showStars && showNames);
        greekSymbolsSwitch.setEnabled(showStars && showNames);
        nameDensityVH.setEnabled(showStars && showNames);
        doubleStarsSwitch.setEnabled(showStars);
    }

    /**
     * Finds the source by comparing the view reference against each switch and each holder's
     * itemView, so every clickable view must have been registered in onCreateView.
     */
    public void onClick(View v) {
        if (v == showStarsSwitch) {
            SkyChart.setDrawStars(showStarsSwitch.isChecked());
            // Re-runs enableButtons so that controls depending on this switch follow the new state
            // at once.
            enableButtons();
            // Of all the clicks handled here, only the show-stars toggle also asks the main
            // settings screen to update.
            SettingsMainFragment.updateIfNeeded();
        } else if (v == showNamesSwitch) {
            SkyChart.setDrawStarLabels(showNamesSwitch.isChecked());
            enableButtons();
        } else if (v == properNamesSwitch) {
            SkyChart.setDrawStarProperNames(properNamesSwitch.isChecked());
        } else if (v == greekSymbolsSwitch) {
            SkyChart.setDrawStarGreekSymbols(greekSymbolsSwitch.isChecked());
        } else if (v == doubleStarsSwitch) {
            SkyChart.setDrawDoubleStarLabels(doubleStarsSwitch.isChecked());
        } else if (v == magLimitVH.itemView) {
            // Each row opens a LiveAdjustFragment; its propertyName and title must be set before
            // addFragment places it in containerResourceID.
            LiveAdjustFragment frag = new LiveAdjustFragment();
            frag.propertyName = "starMagnitudeLimit";
            frag.title = getString(R.string.setstars_magnitudelimit);
            addFragment(frag, containerResourceID);
        } else if (v == magLimitMaxVH.itemView) {
            LiveAdjustFragment frag = new LiveAdjustFragment();
            frag.propertyName = "starMagnitudeLimitMaximum";
            frag.title = getString(R.string.generic_neverShowFainterThan);
            addFragment(frag, containerResourceID);
        } else if (v == nameDensityVH.itemView) {
            LiveAdjustFragment frag = new LiveAdjustFragment();
            frag.propertyName = "starNameDensity";
            frag.title = getString(R.string.setstars_namedensity);
            addFragment(frag, containerResourceID);
        } else if (v == symbolSizeVH.itemView) {
            LiveAdjustFragment frag = new LiveAdjustFragment();
            frag.propertyName = "starScale";
            frag.title = getString(R.string.setstars_symbolsize);
            addFragment(frag, containerResourceID);
        } else if (v == colorIntensityVH.itemView) {
            LiveAdjustFragment frag = new LiveAdjustFragment();
            frag.propertyName = "starColorIntensity";
            frag.title = getString(R.string.setstars_colorintensity);
            addFragment(frag, containerResourceID);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // helpFilename is set before inflation.
        helpFilename = "Stars.html";
        mainView = inflater.inflate(R.layout.settings_stars, container, false);
        installCustomTitle(getString(R.string.setstars_starstitle));

        // Find references to widgets in the UI.
        showStarsSwitch = mainView.findViewById(R.id.settingsStars_showStarsSwitch);
        // These references are read in onResume and enableButtons. The fragment lifecycle runs
        // onCreateView first, so they are set by then.
        magLimitVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setMagnitudeLimitVH));
        magLimitMaxVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setMagnitudeLimitMaxVH));
        showNamesSwitch = mainView.findViewById(R.id.settingsStars_showNamesSwitch);
        properNamesSwitch = mainView.findViewById(R.id.settingsStars_showProperNamesSwitch);
        greekSymbolsSwitch = mainView.findViewById(R.id.settingsStars_showGreekSymbolsSwitch);
        nameDensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setNameDensityVH));
        doubleStarsSwitch = mainView.findViewById(R.id.settingsStars_showDoubleStarsSwitch);
        symbolSizeVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setSymbolSizeVH));
        colorIntensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setColorIntensityVH));

        // Set the row labels from string resources
        magLimitVH.text.setText(R.string.setstars_magnitudelimit);
        magLimitMaxVH.text.setText(R.string.generic_neverShowFainterThan);
        nameDensityVH.text.setText(R.string.setstars_namedensity);
        symbolSizeVH.text.setText(R.string.setstars_symbolsize);
        colorIntensityVH.text.setText(R.string.setstars_colorintensity);

        showStarsSwitch.setOnClickListener(this);
        magLimitVH.itemView.setOnClickListener(this);
        magLimitMaxVH.itemView.setOnClickListener(this);
        showNamesSwitch.setOnClickListener(this);
        properNamesSwitch.setOnClickListener(this);
        greekSymbolsSwitch.setOnClickListener(this);
        nameDensityVH.itemView.setOnClickListener(this);
        doubleStarsSwitch.setOnClickListener(this);
        symbolSizeVH.itemView.setOnClickListener(this);
        colorIntensityVH.itemView.setOnClickListener(this);

        // In these builds the double-star switch and the maximum-magnitude row are hidden but keep
        // their listeners. onResume still sets their values.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            doubleStarsSwitch.setVisibility(View.GONE);
            magLimitMaxVH.itemView.setVisibility(View.GONE);
        }

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings reference is taken again on each resume from the activity's current
        // instance.
        settings = SkySafariActivity.currentInstance.settings;
        showStarsSwitch.setChecked(SkyChart.getDrawStars());
        showNamesSwitch.setChecked(SkyChart.getDrawStarLabels());
        properNamesSwitch.setChecked(SkyChart.getDrawStarProperNames());
        greekSymbolsSwitch.setChecked(SkyChart.getDrawStarGreekSymbols());
        doubleStarsSwitch.setChecked(SkyChart.getDrawDoubleStarLabels());
        enableButtons();

        // Detail texts are refilled from SkyChart on every resume, so they show the current values
        // whenever this screen becomes active again.
        magLimitVH.detailText.setText(String.format(getString(R.string.generic_magnitudelimitformat),
            SkyChart.getStarMagnitudeLimit())
        );

        // A maximum at or above the app's largest star magnitude filters nothing, so the row shows
        // "unlimited". For example, if that largest magnitude is 8 and the maximum is also 8, the
        // row reads unlimited, while a maximum of 6.5 is shown through the format string.
        boolean isNeverShowFainterThanUnused = SkyChart.getStarMagnitudeLimitMaximum() >= SkySafariActivity.getMaxStarMagnitude();

        if (isNeverShowFainterThanUnused) {
            magLimitMaxVH.detailText.setText(getString(R.string.generic_unlimited));
        } else {
            magLimitMaxVH.detailText.setText(String.format(getString(R.string.generic_neverShowFainterThanFormat),
                SkyChart.getStarMagnitudeLimitMaximum())
            );
        }

        // Density, symbol scale and colour intensity are fractions that are multiplied by 100 for
        // display, so 0.75 is formatted as 75.
        nameDensityVH.detailText.setText(String.format(getString(R.string.generic_namedensityformat), SkyChart.getStarLabelDensity() * 100.0f));
        symbolSizeVH.detailText.setText(String.format(getString(R.string.generic_symbolsizeformat), SkyChart.getStarSymbolScale() * 100.0f));
        colorIntensityVH.detailText.setText(String.format(getString(R.string.setstars_colorintensityformat), SkyChart.getStarColorIntensity() * 100.0f));
    }
}
