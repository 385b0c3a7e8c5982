/*
 * Shows the chart's constellation and asterism display options as switches and writes each change
 * straight back to SkyChart. onCreateView inflates the layout, binds every widget and registers
 * this fragment as their single click listener. onResume copies the chart's current values into
 * the widgets and then calls enableButtons, so dependent switches start in the right enabled
 * state. onClick finds the tapped widget by identity, updates the chart and re-runs enableButtons
 * when a parent option changed. The intensity row opens a LiveAdjustFragment instead of holding a
 * value itself.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsConstellationsFragment extends CustomTitleFragment
		implements View.OnClickListener
{
	
	private Settings settings;

	// widgets
	private MaterialSwitch showConstellationsSwitch;

	private MaterialSwitch asTraditionalOutlinesRB;
	private MaterialSwitch asModernOutlinesRB;
	private MaterialSwitch asMythicalFiguresRB;
	private MaterialSwitch asOfficialBoundriesRB;

	private SSViewHolder setIntensityVH;

	private MaterialSwitch showZodiacOnlySwitch;
	private MaterialSwitch tapToSelectSwitch;
	private MaterialSwitch showNamesSwitch;
	private MaterialSwitch useAbbreviationsSwitch;

	private MaterialSwitch showAsterismsSwitch;
	private MaterialSwitch showAsterismNamesSwitch;

	/**
	 * Greys out options that only matter when their parent is on: the four outline styles and the
	 * intensity row follow the show-constellations switch, abbreviations follow the names switch,
	 * and asterism names follow the asterism switch. Zodiac-only and tap-to-select stay enabled
	 * whatever the parent state.
	 */
	private void enableButtons()
	{
		boolean enableConstellationOptions = showConstellationsSwitch
				.isChecked();
		asTraditionalOutlinesRB.setEnabled(enableConstellationOptions);
		asModernOutlinesRB.setEnabled(enableConstellationOptions);
		asMythicalFiguresRB.setEnabled(enableConstellationOptions);
		asOfficialBoundriesRB.setEnabled(enableConstellationOptions);
		setIntensityVH.setEnabled(enableConstellationOptions);

		boolean enableNameOptions = showNamesSwitch.isChecked();

		useAbbreviationsSwitch.setEnabled(enableNameOptions);

		showAsterismNamesSwitch.setEnabled(showAsterismsSwitch.isChecked());
	}

	public void onClick(View v)
	{
		// Only the show-constellations branch and the four outline-style branches call
		// SettingsMainFragment.updateIfNeeded; the other switches update SkyChart alone.
		if (v == showConstellationsSwitch)
		{
			SkyChart.setDrawConstellations(showConstellationsSwitch.isChecked());
			enableButtons();
			SettingsMainFragment.updateIfNeeded();
		}
		else if (v == asTraditionalOutlinesRB)
		{
			// The new value is the inverse of the chart's current flag, not the switch's checked
			// state, so the switch and chart agree only if onResume left them in step.
			boolean flag = SkyChart.getDrawConstellationTraditionalLines();
			SkyChart.setDrawConstellationTraditionalLines(!flag);
			SettingsMainFragment.updateIfNeeded();
		}
		else if (v == asModernOutlinesRB)
		{
			boolean flag = SkyChart.getDrawConstellationModernLines();
			SkyChart.setDrawConstellationModernLines(!flag);
			SettingsMainFragment.updateIfNeeded();
		}
		else if (v == asMythicalFiguresRB)
		{
			boolean flag = SkyChart.getDrawConstellationImages();
			SkyChart.setDrawConstellationImages(!flag);
			SettingsMainFragment.updateIfNeeded();
		}
		else if (v == asOfficialBoundriesRB)
		{
			boolean flag = SkyChart.getDrawConstellationBoundaries();
			SkyChart.setDrawConstellationBoundaries(!flag);
			SettingsMainFragment.updateIfNeeded();
		}
		else if (v == setIntensityVH.itemView)
		{
			// The intensity value is edited in a LiveAdjustFragment keyed by the property name
			// "constellationIntensity" and added into this fragment's container. The row's value
			// text here is refreshed only in onResume.
			LiveAdjustFragment fragment = new LiveAdjustFragment();
			fragment.propertyName = "constellationIntensity";
			fragment.title = getString(R.string.setconst_instensitytitle);
			CommonFragment.addFragment(fragment, containerResourceID);
		}
		else if (v == showZodiacOnlySwitch)
		{
			SkyChart.setShowZodiacConstellationsOnly(showZodiacOnlySwitch.isChecked());
		}
		else if (v == tapToSelectSwitch)
		{
			SkyChart.setSelectConstellations(tapToSelectSwitch.isChecked());
		}
		else if (v == showNamesSwitch)
		{
			SkyChart.setDrawConstellationLabels(showNamesSwitch.isChecked());
			// Names control whether abbreviations can be chosen, so the enabled state is
			// recomputed.
			enableButtons();
		}
		else if (v == useAbbreviationsSwitch)
		{
			SkyChart.setDrawConstellationAbbreviations(useAbbreviationsSwitch.isChecked());
		}
		else if (v == showAsterismsSwitch)
		{
			SkyChart.setDrawAsterismLines(showAsterismsSwitch.isChecked());
			enableButtons();
		}
		else if (v == showAsterismNamesSwitch)
		{
			SkyChart.setDrawAsterismLabels(showAsterismNamesSwitch.isChecked());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// get the main view
		helpFilename = "Constellations.html";
		// The view is not attached to the container here; the framework attaches the returned
		// view.
		mainView = inflater.inflate(R.layout.settings_constellations, container,
				false);

		// fix the title
		String title = getString(R.string.setconst_title);
		installCustomTitle(title);

		showConstellationsSwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_showConstellations);
		showConstellationsSwitch.setOnClickListener(this);

		asTraditionalOutlinesRB = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_asTraditionalOutlines);
		asModernOutlinesRB = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_asModernOutlines);
		asMythicalFiguresRB = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_asMythicalFigures);
		asOfficialBoundriesRB = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_asOfficialBoundries);
		setIntensityVH = new SSViewHolder(
				mainView.findViewById(R.id.settingsConstellations_setIntensity));
		showZodiacOnlySwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_showZodiacOnly);
		tapToSelectSwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_tapToSelect);
		showNamesSwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_showNames);
		useAbbreviationsSwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_useAbbreviations);
		showAsterismsSwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_showAsterisms);
		showAsterismNamesSwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsConstellations_showAsterismNames);

		asTraditionalOutlinesRB.setOnClickListener(this);
		asModernOutlinesRB.setOnClickListener(this);
		asMythicalFiguresRB.setOnClickListener(this);
		asOfficialBoundriesRB.setOnClickListener(this);
		setIntensityVH.itemView.setOnClickListener(this);
		showZodiacOnlySwitch.setOnClickListener(this);
		tapToSelectSwitch.setOnClickListener(this);
		showNamesSwitch.setOnClickListener(this);
		useAbbreviationsSwitch.setOnClickListener(this);
		showAsterismsSwitch.setOnClickListener(this);
		showAsterismNamesSwitch.setOnClickListener(this);

		// The row's title is fixed once here, while its detail text is set in onResume.
		setIntensityVH.text.setText(R.string.setconst_instensitytitle);

		return mainView;
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		// The settings field is reloaded on each resume from the running activity instance.
		settings = SkySafariActivity.currentInstance.settings;

		showConstellationsSwitch
				.setChecked(SkyChart.getDrawConstellations());

		asTraditionalOutlinesRB.setChecked(SkyChart
				.getDrawConstellationTraditionalLines());
		asModernOutlinesRB.setChecked(SkyChart
				.getDrawConstellationModernLines());
		asMythicalFiguresRB.setChecked(SkyChart
				.getDrawConstellationImages());
		asOfficialBoundriesRB.setChecked(SkyChart
				.getDrawConstellationBoundaries());
		showZodiacOnlySwitch.setChecked(SkyChart
				.getShowZodiacConstellationsOnly());
		tapToSelectSwitch.setChecked(SkyChart.getSelectConstellations());
		showNamesSwitch.setChecked(SkyChart.getDrawConstellationLabels());
		useAbbreviationsSwitch.setChecked(SkyChart
				.getDrawConstellationAbbreviations());
		showAsterismsSwitch.setChecked(SkyChart.getDrawAsterismLines());
		showAsterismNamesSwitch.setChecked(SkyChart.getDrawAsterismLabels());
		// Intensity is shown as a percentage, so a chart value of 0.75 is passed to the format
		// string as 75.0.
		setIntensityVH.detailText.setText(String.format(
				getString(R.string.setconst_intensityvalue),
				SkyChart.getConstellationIntensity() * 100.0f));
		// Runs after all switches are set, so enabling reflects the freshly loaded checked states.
		enableButtons();
	}
    
}
