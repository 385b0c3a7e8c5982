/*
 * Drives the deep-sky settings screen. Its switches write drawing flags straight into SkyChart,
 * and its rows open a LiveAdjustFragment to edit a named numeric property. onCreateView inflates
 * the layout, binds each control to a field and registers this fragment as the single click
 * listener. onResume then copies the current SkyChart state into the switches and the rows' detail
 * texts. Each click goes through onClick, which updates SkyChart or opens an editor, recomputes
 * enabled states when a master switch changed, and then notifies SettingsMainFragment. Lite and
 * portal builds hide the per-type switches and several advanced controls.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

// SettingsDeepSkyFragment is the fragment associated with settings_deepsky.xml.

public class SettingsDeepSkyFragment extends CustomTitleFragment
implements View.OnClickListener
{   
	/**
	 * These fields are bound in onCreateView and stay null until then, so enableButtons, onClick
	 * and onResume all depend on the view already being created.
	 */
	private MaterialSwitch showObjectsSwitch;
	private MaterialSwitch showImagesSwitch;
	private MaterialSwitch showUserImagesSwitch;
	private MaterialSwitch showBestKnownOnlySwitch;
	private MaterialSwitch showInWideFieldsSwitch;
	private SSViewHolder magLimitVH;
	private SSViewHolder magLimitMaxVH;
	private SSViewHolder intensityVH;
	private MaterialSwitch showNamesSwitch;
	private MaterialSwitch properNamesSwitch;
	private SSViewHolder nameDensityVH;
	private MaterialSwitch openClustersSwitch;
	private MaterialSwitch globularClustersSwitch;
	private MaterialSwitch brightNebulaeSwitch;
	private MaterialSwitch darkNebulaeSwitch;
	private MaterialSwitch planetaryNebulaeSwitch;
	private MaterialSwitch galaxiesSwitch;
	

	/**
	 * Two independent master switches decide what can be edited. Show objects gates the filtering
	 * rows and the type switches, and show names gates proper names and name density. The image
	 * switches are never disabled.
	 */
	private void enableButtons() {
		boolean enabled = showObjectsSwitch.isChecked();
		
		showBestKnownOnlySwitch.setEnabled(enabled);
		showInWideFieldsSwitch.setEnabled(enabled);
		magLimitVH.setEnabled(enabled);
		magLimitMaxVH.setEnabled(enabled);
		intensityVH.setEnabled(enabled);
		openClustersSwitch.setEnabled(enabled);
		globularClustersSwitch.setEnabled(enabled);	
		brightNebulaeSwitch.setEnabled(enabled);
		darkNebulaeSwitch.setEnabled(enabled);
		planetaryNebulaeSwitch.setEnabled(enabled);
		galaxiesSwitch.setEnabled(enabled);
		
		enabled = showNamesSwitch.isChecked();
		properNamesSwitch.setEnabled(enabled);
		nameDensityVH.setEnabled(enabled);
	}
	
	/**
	 * Views are matched by identity. View-holder rows are compared by itemView because that is
	 * where the listener is registered. A MaterialSwitch toggles before its click listener fires,
	 * so isChecked already returns the new state here.
	 */
	@Override public void onClick(View v) {
		if (v == showObjectsSwitch) {
			SkyChart.setDrawDeepSkyObjects(showObjectsSwitch.isChecked());
			// Changing a master switch must refresh the dependent controls at once, or they would
			// keep their old enabled state until the next onResume.
			enableButtons();
		} else if (v == showImagesSwitch) {
			SkyChart.setDrawDeepSkyImages(showImagesSwitch.isChecked());
		} else if (v == showUserImagesSwitch) {
			SkyChart.setDrawUserImages(showUserImagesSwitch.isChecked());
		} else if (v == showBestKnownOnlySwitch) {
			SkyChart.setDrawMessierDeepSkyObjectsOnly(showBestKnownOnlySwitch.isChecked());
		} else if (v== showInWideFieldsSwitch) {
			SkyChart.setDrawDeepSkyObjectsInWideFields(showInWideFieldsSwitch.isChecked());
		} else if (v == magLimitVH.itemView) {
			// The property is named by a plain string, so a misspelled name compiles but edits
			// nothing useful. The editor is pushed into this fragment's own container.
			LiveAdjustFragment f = new LiveAdjustFragment();
			f.propertyName = "deepSkyMagnitudeLimit";
			f.title = getString(R.string.setdeep_magnitudelimit);
			CommonFragment.addFragment(f, containerResourceID);
		} else if (v == magLimitMaxVH.itemView) {
			LiveAdjustFragment f = new LiveAdjustFragment();
			f.propertyName = "deepSkyMagnitudeLimitMaximum";
			f.title = getString(R.string.generic_neverShowFainterThan);
			CommonFragment.addFragment(f, containerResourceID);
		} else if (v == intensityVH.itemView) {
			LiveAdjustFragment f = new LiveAdjustFragment();
			f.propertyName = "deepSkyIntensity";
			f.title = getString(R.string.setdeep_skyintensity);
			CommonFragment.addFragment(f, containerResourceID);
		} else if (v == showNamesSwitch) {
			SkyChart.setDrawDeepSkyLabels(showNamesSwitch.isChecked());
			enableButtons();
		} else if (v == properNamesSwitch) {
			SkyChart.setDrawDeepSkyProperNames(properNamesSwitch.isChecked());
		} else if (v == nameDensityVH.itemView) {
			LiveAdjustFragment f = new LiveAdjustFragment();
			f.propertyName = "deepSkyNameDensity";
			f.title = getString(R.string.setdeep_namedensity);
			CommonFragment.addFragment(f, containerResourceID);
		} else if (v == openClustersSwitch) {
			SkyChart.setDrawOpenClusters(openClustersSwitch.isChecked());
		} else if (v == globularClustersSwitch) {
			SkyChart.setDrawGlobularClusters(globularClustersSwitch.isChecked());
		} else if (v == brightNebulaeSwitch) {
			SkyChart.setDrawBrightNebulae(brightNebulaeSwitch.isChecked());
		} else if (v == darkNebulaeSwitch) {
			SkyChart.setDrawDarkNebulae(darkNebulaeSwitch.isChecked());
		} else if (v == planetaryNebulaeSwitch) {
			SkyChart.setDrawPlanetaryNebulae(planetaryNebulaeSwitch.isChecked());
		} else if (v == galaxiesSwitch) {
			// One switch drives all three galaxy flags. onResume reads back only the spiral flag,
			// so if the flags are changed separately elsewhere, this switch reflects the spiral
			// setting alone.
			SkyChart.setDrawSpiralGalaxies(galaxiesSwitch.isChecked());
			SkyChart.setDrawEllipticalGalaxies(galaxiesSwitch.isChecked());
			SkyChart.setDrawIrregularGalaxies(galaxiesSwitch.isChecked());
		} 
		
		// This runs after every click, including rows that only open an editor and clicks that
		// match no branch.
		SettingsMainFragment.updateIfNeeded();
	}
		

    /**
     * mainView must be inflated before any findViewById call and before installCustomTitle, which
     * runs after it is assigned. helpFilename is set first so the help page is known as soon as
     * the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	helpFilename = "Deep Sky.html";
    	
    	mainView = inflater.inflate(R.layout.settings_deepsky, container, false);
		installCustomTitle(getString(R.string.setdeep_deepskytitle));
		
		showObjectsSwitch = mainView.findViewById(R.id.settingsDeepSky_showObjects);
		showImagesSwitch = mainView.findViewById(R.id.settingsDeepSky_showImages);
		showUserImagesSwitch = mainView.findViewById(R.id.settingsDeepSky_showUserImages);
		showBestKnownOnlySwitch = mainView.findViewById(R.id.settingsDeepSky_showBestKnownOnly);
		showInWideFieldsSwitch = mainView.findViewById(R.id.settingsDeepSky_showInWideFields);
		// Each holder wraps a row layout. Its label is set just below, while its detail text is
		// filled only in onResume.
		magLimitVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setMagLimitVH));
		magLimitMaxVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setMagLimitMaxVH));
		intensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setIntensityVH));
		showNamesSwitch = mainView.findViewById(R.id.settingsDeepSky_showNames);
		properNamesSwitch = mainView.findViewById(R.id.settingsDeepSky_showProperNames);
		nameDensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setNameDensityVH));
		openClustersSwitch = mainView.findViewById(R.id.settingsDeepSky_showOpenClusters);
		globularClustersSwitch = mainView.findViewById(R.id.settingsDeepSky_showGlobularClusters);
		brightNebulaeSwitch = mainView.findViewById(R.id.settingsDeepSky_showBrightNebulae);
		darkNebulaeSwitch = mainView.findViewById(R.id.settingsDeepSky_showDarkNebulae);
		planetaryNebulaeSwitch = mainView.findViewById(R.id.settingsDeepSky_showPlanetaryNebulae);
		galaxiesSwitch = mainView.findViewById(R.id.settingsDeepSky_showGalaxies);
	
    	magLimitVH.text.setText(getString(R.string.setdeep_magnitudelimit));
    	magLimitMaxVH.text.setText(getString(R.string.generic_neverShowFainterThan));
    	// setText with a resource id shows the same string as the getString calls used for the two
    	// rows above.
    	nameDensityVH.text.setText(R.string.setdeep_namedensity);
    	intensityVH.text.setText(R.string.setdeep_skyintensity);
    	
    	showObjectsSwitch.setOnClickListener(this);
    	showImagesSwitch.setOnClickListener(this);
    	showUserImagesSwitch.setOnClickListener(this);
    	showBestKnownOnlySwitch.setOnClickListener(this);
    	showInWideFieldsSwitch.setOnClickListener(this);
    	magLimitVH.itemView.setOnClickListener(this);
    	magLimitMaxVH.itemView.setOnClickListener(this);
    	intensityVH.itemView.setOnClickListener(this);
    	showNamesSwitch.setOnClickListener(this);
    	properNamesSwitch.setOnClickListener(this);
    	nameDensityVH.itemView.setOnClickListener(this);
    	openClustersSwitch.setOnClickListener(this);
    	globularClustersSwitch.setOnClickListener(this);
    	brightNebulaeSwitch.setOnClickListener(this);
    	darkNebulaeSwitch.setOnClickListener(this);
    	planetaryNebulaeSwitch.setOnClickListener(this);
    	galaxiesSwitch.setOnClickListener(this);

    	// Hidden controls still get listeners and are still refreshed in onResume and
    	// enableButtons. Their SkyChart values stay as they were but cannot be changed from this
    	// screen.
    	if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
    		mainView.findViewById(R.id.settingsDeepSky_objectTypeSelectionHeader).setVisibility(View.GONE);
        	openClustersSwitch.setVisibility(View.GONE);
        	globularClustersSwitch.setVisibility(View.GONE);
        	brightNebulaeSwitch.setVisibility(View.GONE);
        	darkNebulaeSwitch.setVisibility(View.GONE);
        	planetaryNebulaeSwitch.setVisibility(View.GONE);
        	galaxiesSwitch.setVisibility(View.GONE);
        	
        	showUserImagesSwitch.setVisibility(View.GONE);
        	showBestKnownOnlySwitch.setVisibility(View.GONE);
        	showInWideFieldsSwitch.setVisibility(View.GONE);
        	magLimitMaxVH.itemView.setVisibility(View.GONE);
    	}
    	
    	return mainView;
    }
    
    
    /**
     * Nothing needs saving on pause, because onClick writes each change to SkyChart immediately.
     */
    public void onPause() {
    	super.onPause();
    }
    
    
    public void onResume() {
    	super.onResume();
    	
    	// setChecked does not fire an OnClickListener, so restoring the switches here writes
    	// nothing back to SkyChart.
    	showObjectsSwitch.setChecked(SkyChart.getDrawDeepSkyObjects());
    	showImagesSwitch.setChecked(SkyChart.getDrawDeepSkyImages());
    	showUserImagesSwitch.setChecked(SkyChart.getDrawUserImages());
    	showBestKnownOnlySwitch.setChecked(SkyChart.getDrawMessierDeepSkyObjectsOnly());
    	showInWideFieldsSwitch.setChecked(SkyChart.getDrawDeepSkyObjectsInWideFields());
    	showNamesSwitch.setChecked(SkyChart.getDrawDeepSkyLabels());
    	properNamesSwitch.setChecked(SkyChart.getDrawDeepSkyProperNames());
    	openClustersSwitch.setChecked(SkyChart.getDrawOpenClusters());
    	globularClustersSwitch.setChecked(SkyChart.getDrawGlobularClusters());
    	brightNebulaeSwitch.setChecked(SkyChart.getDrawBrightNebulae());
    	darkNebulaeSwitch.setChecked(SkyChart.getDrawDarkNebulae());
    	planetaryNebulaeSwitch.setChecked(SkyChart.getDrawPlanetaryNebulae());
    	galaxiesSwitch.setChecked(SkyChart.getDrawSpiralGalaxies());
    	
    	float limit = SkyChart.getDeepSkyMagnitudeLimit();
    	// HUGE_VAL is the value meaning no limit and is matched by exact equality. Any other value
    	// is formatted instead: a stored limit of 12.5 goes through the "never show fainter than"
    	// format string.
    	if (limit == AstroLib.HUGE_VAL())
    		magLimitVH.detailText.setText(getString(R.string.generic_unlimited));
    	else
    		magLimitVH.detailText.setText(String.format(getString(R.string.generic_neverShowFainterThanFormat), limit));
    	
    	limit = SkyChart.getDeepSkyMagnitudeLimitMaximum();
    	// Unlike the limit above, any value at or beyond the activity's maximum deep-sky magnitude
    	// counts as unlimited, so this test uses >= rather than equality.
    	if (limit >= SkySafariActivity.getMaxDeepSkyMagnitude())
    		magLimitMaxVH.detailText.setText(getString(R.string.generic_unlimited));
    	else
    		magLimitMaxVH.detailText.setText(String.format(getString(R.string.generic_neverShowFainterThanFormat), limit));
    	
    	// Intensity and name density are stored as fractions and shown as percentages. For
    	// example, 0.75 is passed to the format string as 75.
    	intensityVH.detailText.setText(String.format(getString(R.string.generic_intensityformat), 100f * SkyChart.getDeepSkyIntensity()));
    	nameDensityVH.detailText.setText(String.format(getString(R.string.generic_namedensityformat), 100f * SkyChart.getDeepSkyNameDensity()));
    	
    	// This must come after the switches are restored, so that enabled states follow the
    	// restored master settings rather than whatever the views showed before.
    	enableButtons();
    }
}
