/*
 * Lets the user change one chart or display property with a single seek bar and watch the chart
 * redraw as the slider moves. onResume borrows the activity's chart view and places it in this
 * screen. It snapshots chart state, then sets the slider range and position for the property named
 * by propertyName. onProgressChanged turns each user move into a real value, using the shared
 * minSeek and maxSeek range, and pushes it into SkyChart. onPause undoes the temporary changes
 * (brightness preview, scope field setup, cached settings file or chart snapshot) and hands the
 * chart view back to the activity.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.skysafari.scparse.FOVIndicator;

import java.io.File;
import java.io.IOException;

/**
 * Live adjustment of chart settings, such as magnitude limit, field width, etc.
 * 
 * In onResume we take over the chart view and re-parent it, and put it back in onPause.
 * 
 * The chart state is saved before anything is changed and restored in onPause.
 */
public class LiveAdjustFragment extends CustomTitleFragment implements Constants, SeekBar.OnSeekBarChangeListener 
{
	/**
	 * Property name for the Jupiter longitude slider; choosing it makes onResume write the whole
	 * settings state to a temporary file, which onPause reads back.
	 */
	public static String JUPITER_GRS_LONGITUDE_OVERRIDE_KEY = "JupiterGRSLongitudeOverride";
	/**
	 * Property name for the lunar feature density slider; like the Jupiter key, it uses the cached
	 * settings file rather than the chart snapshot for restoring.
	 */
	public static String LUNAR_SURFACE_FEATURE_DENSITY_KEY = "lunarFeatureDensity";
	private static final String TAG = "LiveAdjustFragment";
	/**
	 * Magnitude passed, with the current field angle, to SkyChart.getMagnitudeLimit when onResume
	 * computes the top of the star magnitude slider.
	 */
	public static Float kMaxMagNoFloodStar = 9.0F;
	/**
	 * The same input for the deep sky magnitude slider's upper end.
	 */
	public static Float kMaxMagNoFloodDeepSkyObject = 12.0F;

	/**
	 * Shown in the custom title when the view is created; null becomes an empty title.
	 */
	String title;
	/**
	 * Selects the branch taken in onResume, onProgressChanged and onStopTrackingTouch; when null,
	 * onResume shows an error toast and slider moves are ignored.
	 */
	String propertyName;
	/**
	 * Used only by the scopeFieldRotation property; when non-null, onPause writes back the scope
	 * values held in the was fields below.
	 */
	public FOVIndicator fovIndicator;
	
	/**
	 * True while a night vision brightness preview is on screen, so onPause resets brightness to
	 * the theme exactly once.
	 */
	private boolean wasPreviewingBrightness = false;
	
    /**
     * Snapshot of SkyChart state written by saveChartState and written back by restoreChartState.
     */
    private  boolean savedHorizonVisible;
    private boolean savedDrawPlanetOrbits;
    private boolean savedDrawMoonOrbits;
    private  float savedPlanetShading;
    private  boolean savedDrawPlanetOverlays;
    private int savedMoonOutlineTypes;
    private  boolean savedDrawStarLabels;
    private  boolean savedDrawPlanetLabels;
    private  double savedCenterLon;
    private  double savedCenterLat;
    private int savedCoordinates;
    private  int savedProjection;
    private  double savedRotation;
    private  boolean savedHoriFlip;
    private  boolean savedVertFlip;
    private  boolean savedDrawStarProperNames;
    private  double savedFOV;
    private boolean savedDrawDeepSkyLabels;
    private boolean savedDrawDeepSkyProperNames;
    private boolean savedDrawMinorBodyLabels;
    private boolean savedDrawConstellationLabels;
    private boolean savedDrawAsterismLabels;
    private boolean savedDrawDoubleStarLabels;
    private double  savedWidthAngle;
    private double  savedHeightAngle;
    private double  savedDiagonalAngle;
    /**
     * Makes saveChartState record only once and restoreChartState act only once per cycle;
     * restoreChartState clears it again.
     */
    private boolean stateWasSaved = false;
    
	/**
	 * Scope display values captured before the rotation preview forces the field indicator and its
	 * labels on.
	 */
	boolean wasFOVEnabled;
	boolean wasScopeLabelFOVs; 
	boolean wasScopeDrawWhenDisconnected;

	/**
	 * Chart field angle in radians before the scope rotation preview changed it; onPause sets it
	 * back.
	 */
	double oldDisplayFOV;
	/**
	 * Settings saved before adjustments that change the chart setup; restored in onPause
	 */
	private File cachedSettingsFile = null;
    
	/**
	 * The real value range of the property, mapped onto the seek bar's range.
	 * This is used both for getting values from the seekbar and setting values into the seekbar.
	 */
	private float minSeek, maxSeek;

	/**
	 * Number of steps on the seek bar
	 */
	private static int SEEK_BAR_MAX = 10000;
	
	/**
	 * Compute the actual value of this property (within min and max) from the seekbar position
	 */
	private float getSeekBarValue()
	{
        // Linear interpolation across the range. Example: progress 2500 of 10000 with range 0 to 1
        // gives 0.25; for fieldWidth (0.1 to 180), progress 5000 gives 0.1 + 0.5 × 179.9 = 90.05.
        float interpolant = (float)seekBar.getProgress() / seekBar.getMax();
        return minSeek + interpolant * (maxSeek - minSeek); 		
	}
	/**
	 * Set the position of the  seekbar based on the property value.
	 * Does not set any property value 
	 */
	private void setSeekBarValue(float value)
	{
		// Inverse of getSeekBarValue, truncated by the int cast. Example: 12 in range 0 to 25
		// gives 0.48, so progress 4800. An infinite value casts to Integer.MAX_VALUE and a
		// negative one goes below zero; SeekBar clamps both to its ends. A range where minSeek
		// equals maxSeek would divide by zero.
		float newSeek = (value - minSeek) / (maxSeek - minSeek); 
		seekBar.setProgress((int)(newSeek * seekBar.getMax()));
	}
	
	/**
	 * The seek bar for the property currently displayed.
	 */
    private SeekBar seekBar;
    private TextView propertyValueLabel;
    private TextView propertyNameLabel;
    private FrameLayout chartViewHolder;
    private Settings settings;
    private ChartView chartView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle state) {
		// The step count is set here so that the later calls in onResume, which divide by getMax,
		// use 10000 steps; this gives a resolution of range/10000, such as about 0.018 degrees for
		// fieldWidth.
		mainView = inflater.inflate(R.layout.liveadjust, container, false);
		installCustomTitle(title == null ? "" : title);
		chartViewHolder = (FrameLayout) mainView.findViewById(R.id.chartViewHolder);
		propertyNameLabel = (TextView) mainView.findViewById(R.id.liveAdjust_propertyNameLabel);
	    propertyValueLabel = (TextView) mainView.findViewById(R.id.liveAdjust_propertyValueLabel);
	    seekBar = (SeekBar) mainView.findViewById(R.id.liveAdjust_seekBar);
		propertyNameLabel.setTextColor(SkySafariActivity.getTintColor());
		propertyValueLabel.setTextColor(SkySafariActivity.getTintColor());
		seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(this);
		// Settings belong to the running activity and are shared with it, so the scope and
		// cached-file changes made here are visible to the rest of the app.
		settings = SkySafariActivity.currentInstance.settings;
		return mainView;
	}
	
	@Override
	public void onPause(){
		super.onPause();

		// Steps run in a fixed order: undo the brightness preview, restore the scope values,
		// restore chart settings, then give the chart view back.
		if(wasPreviewingBrightness){
			SkySafariActivity.currentInstance.adjustScreenBrightnessForTheme();
			wasPreviewingBrightness = false;
		}
		// The was fields and oldDisplayFOV are only filled in onResume's scopeFieldRotation
		// branch.
		if(fovIndicator != null){ // running a scope rotation
			fovIndicator.setFOVOn(wasFOVEnabled);
			settings.setScopeLabelFOVs(wasScopeLabelFOVs);
			settings.setScopeDrawWhenDisconnected(wasScopeDrawWhenDisconnected);
			SkyChart.setFieldAngle(oldDisplayFOV);
		}
		if(cachedSettingsFile != null){ // did Jupiter or lunar feature settings, restore cached settings state
			// Read before readFromFile, because reloading the settings file replaces the chart's
			// settings and would drop the slider's value.
			float chosenJupiterOverride = SkyChart.getJupiterGRSLongitudeOverride();
			settings.readFromFile(cachedSettingsFile);
			// The temporary file is removed and the field cleared so that a later pause does not
			// reload it.
			cachedSettingsFile.delete();
			cachedSettingsFile = null;
			if(propertyName != null && propertyName.equals(LUNAR_SURFACE_FEATURE_DENSITY_KEY)) {
				// The minSeek and maxSeek range from onResume still applies here, so the final
				// slider position sets the density again after the reload.
				SkyChart.setLunarFeatureDensity(getSeekBarValue());
			} else if(propertyName != null && propertyName.equals(JUPITER_GRS_LONGITUDE_OVERRIDE_KEY)) {
				// Reapplies the Jupiter override chosen on the slider, or the calculated mode if the
				// slider was not moved, after the cached settings are read back.
				SkyChart.setJupiterGRSLongitudeOverride(chosenJupiterOverride);
			}
			chartView.setNeedsDisplay();
		} else if(stateWasSaved) {
			 restoreChartState();
		}
		// The view is only handed back if it is still in this screen's holder; live-adjust mode is
		// switched off before the activity reinstalls it.
		if(chartView.getParent() == chartViewHolder) {
			chartView.setDoingLiveAdjust(false);
			chartViewHolder.removeView(chartView);
			SkySafariActivity.currentInstance.installChartView(chartView);
		}
	}
	
	/**
	 * Save all the state we will touch and want to restore
	 */
	private void saveChartState() {
		// A second call before the next restore keeps the first snapshot, so the values recorded
		// are those from before any property branch changed the chart.
		if(stateWasSaved) {
			return;
		}
		savedHorizonVisible = SkyChart.getDrawHorizon();
		savedCenterLon = SkyChart.getCenterLongitude();
		savedCenterLat = SkyChart.getCenterLatitude();
		savedFOV = SkyChart.getFieldAngle();
		savedCoordinates = SkyChart.getCoordinates(); 
		savedProjection = SkyChart.getProjection(); 
		savedRotation = SkyChart.getRotationAngle(); 
		savedHoriFlip = SkyChart.getHorizontalFlip(); 
		savedVertFlip = SkyChart.getVerticalFlip(); 
		savedDrawPlanetOrbits = SkyChart.getDrawPlanetOrbits();
		savedDrawMoonOrbits = SkyChart.getDrawMoonOrbits();
		savedPlanetShading = SkyChart.getPlanetShading();
	    savedDrawPlanetOverlays = SkyChart.getDrawPlanetOverlays();
	    savedMoonOutlineTypes = SkyChart.getMoonOutlineTypes();
		savedDrawStarLabels = SkyChart.getDrawStarLabels();
		savedDrawStarProperNames = SkyChart.getDrawStarProperNames();
	    savedDrawPlanetLabels = SkyChart.getDrawPlanetLabels();
        savedDrawDeepSkyLabels = SkyChart.getDrawDeepSkyLabels();
        savedDrawDeepSkyProperNames = SkyChart.getDrawDeepSkyProperNames();
        savedDrawMinorBodyLabels = SkyChart.getDrawMinorBodyLabels();
        savedDrawConstellationLabels = SkyChart.getDrawConstellationLabels();
        savedDrawAsterismLabels = SkyChart.getDrawAsterismLabels();
        savedDrawDoubleStarLabels = SkyChart.getDrawDoubleStarLabels();
        stateWasSaved = true;
	}
	
	/**
	 * Restore all the things we saved
	 */
	private void restoreChartState() {
		if(!stateWasSaved) {
			return;
		}
		// Coordinates and projection are written first; the center longitude and latitude were
		// read while these saved settings were active, and they are written back last.
		SkyChart.setCoordinates(savedCoordinates);
		SkyChart.setProjection(savedProjection);
		SkyChart.setFieldAngle(savedFOV);
		SkyChart.setRotationAngle(savedRotation);
		SkyChart.setHorizontalFlip(savedHoriFlip);
		SkyChart.setVerticalFlip(savedVertFlip);
		SkyChart.setDrawHorizon(savedHorizonVisible);
		SkyChart.setDrawPlanetOrbits(savedDrawPlanetOrbits);
		SkyChart.setDrawMoonOrbits(savedDrawMoonOrbits);
		SkyChart.setPlanetShading(savedPlanetShading);
		SkyChart.setDrawPlanetOverlays(savedDrawPlanetOverlays);
		SkyChart.setMoonOutlineTypes(savedMoonOutlineTypes);
		SkyChart.setDrawStarLabels(savedDrawStarLabels);
		SkyChart.setDrawStarProperNames(savedDrawStarProperNames);
		SkyChart.setDrawPlanetLabels(savedDrawPlanetLabels);
        SkyChart.setDrawDeepSkyLabels(savedDrawDeepSkyLabels);
        SkyChart.setDrawDeepSkyProperNames(savedDrawDeepSkyProperNames);
        SkyChart.setDrawMinorBodyLabels(savedDrawMinorBodyLabels);
        SkyChart.setDrawConstellationLabels(savedDrawConstellationLabels);
        SkyChart.setDrawAsterismLabels(savedDrawAsterismLabels);
        SkyChart.setDrawDoubleStarLabels(savedDrawDoubleStarLabels);
        SkyChart.setNeedsComputation(true);
        SkyChart.setCenterLongitude(savedCenterLon);
        SkyChart.setCenterLatitude(savedCenterLat);
        // chartView is only assigned in onResume, so it is checked before use.
        if(chartView != null){
        	chartView.setNeedsDisplay();
        }
        stateWasSaved = false;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
		// setSeekBarValue in onResume calls setProgress, which fires this callback with fromUser
		// false; returning here stops that truncated position from being written back into the
		// chart.
		if(!fromUser || propertyName == null) { // ignore programmatic changes
			return;
		}
		if (propertyName.equals("starMagnitudeLimit")) {
			SkyChart.setStarMagnitudeLimit(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.1f", 
							SkyChart.getStarMagnitudeLimit()));	
			SettingsMainFragment.updateIfNeeded(); // let the settings screen update itself
		} else if (propertyName.equals("starMagnitudeLimitMaximum")) {
			float newLimit = getSeekBarValue();
			// The slider's top equals the app's maximum star magnitude, so only the far right
			// position reaches it and stores HUGE_VAL as unlimited.
			if(newLimit >= SkySafariActivity.getMaxStarMagnitude()){
				newLimit = AstroLib.HUGE_VAL();
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
			} else {
				propertyValueLabel.setText(String.format("%.1f", newLimit));	
			}
			SkyChart.setStarMagnitudeLimitMaximum(newLimit);
		} else if (propertyName.equals("starNameDensity")) {
			SkyChart.setStarLabelDensity(getSeekBarValue());		
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getStarLabelDensity() * 100.0f));
		} else if (propertyName.equals("planetMagnitudeLimit")) {
			float newPlanetMagnitudeLimit = getSeekBarValue();
			// 25 is also maxSeek for this property, so only full progress (1.0 × 25 = 25) sets an
			// infinite, unlimited limit.
			if(newPlanetMagnitudeLimit >= 25){
				SkyChart.setSolarSystemMagnitudeLimit(Float.POSITIVE_INFINITY);
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
			} else {
				SkyChart.setSolarSystemMagnitudeLimit(newPlanetMagnitudeLimit);
				propertyValueLabel.setText(String.format("%.1f", newPlanetMagnitudeLimit));
			}
			
			SkyChart.setNeedsComputation(true);
		} else if (propertyName.equals("planetMagnification")) {
			// Logarithmic mapping: slider value s gives 10^(s/10), so 0 to 40 spans 1x to 10000x;
			// for example, 20 gives 100x.
			float newPlanetMagnification = (float)Math.pow(10.0, getSeekBarValue() / 10.0);
			SkyChart.setPlanetMagnification(newPlanetMagnification);		
			SkyChart.setNeedsComputation(true);
			propertyValueLabel.setText(String.format("%.0fx", newPlanetMagnification));
		} else if (propertyName.equals("moonMagnification")) {
			// The moon's slider ends at 20, so its range is 1x to 100x; 10 gives 10x.
			float newMoonMagnification = (float)Math.pow(10.0, getSeekBarValue() / 10.0);
			SkyChart.setMoonMagnification(newMoonMagnification);
			SkyChart.setNeedsComputation(true);
			propertyValueLabel.setText(String.format("%.0fx", newMoonMagnification));
		} else if (propertyName.equals("deepSkyMagnitudeLimit")) {
			float newDeepSkyMagnitudeLimit = getSeekBarValue();
			// Here maxSeek is the flooding cap and not the catalog maximum, so the far right
			// position is tested instead of the value; only that position means unlimited.
			if (seekBar.getProgress() >= seekBar.getMax()) {
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
				newDeepSkyMagnitudeLimit = AstroLib.HUGE_VAL();
			} else {
				propertyValueLabel.setText(String.format("%.1f", newDeepSkyMagnitudeLimit));
			}
			SkyChart.setDeepSkyMagnitudeLimit(newDeepSkyMagnitudeLimit);
			SettingsMainFragment.updateIfNeeded(); // let the settings screen update itself
		} else if (propertyName.equals("deepSkyMagnitudeLimitMaximum")) {
			float newDeepSkyMagnitudeLimitMaximum =  getSeekBarValue();
			// Same rule as the star maximum: the slider top equals the app's deep sky maximum,
			// which is stored as HUGE_VAL.
			if(newDeepSkyMagnitudeLimitMaximum >= SkySafariActivity.getMaxDeepSkyMagnitude()){
				newDeepSkyMagnitudeLimitMaximum = AstroLib.HUGE_VAL();
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
			} else {
				propertyValueLabel.setText(String.format("%.1f", newDeepSkyMagnitudeLimitMaximum));
			}
			SkyChart.setDeepSkyMagnitudeLimitMaximum(newDeepSkyMagnitudeLimitMaximum);
		} else if (propertyName.equals("deepSkyIntensity")) {
			SkyChart.setDeepSkyIntensity(getSeekBarValue());	
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getDeepSkyIntensity() * 100.0f));   		
		} else if (propertyName.equals("deepSkyNameDensity")) {
			SkyChart.setDeepSkyNameDensity(getSeekBarValue());	
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getDeepSkyNameDensity() * 100.0f));
		} else if (propertyName.equals("milkyWayIntensity")) {
			SkyChart.setMilkyWayIntensity(getSeekBarValue());		
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getMilkyWayIntensity() * 100.0f));
		} else if (propertyName.equals("constellationIntensity")) {
			SkyChart.setConstellationIntensity(getSeekBarValue());		
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getConstellationIntensity() * 100.0f));
		} else if (propertyName.equals("fieldWidth")) {
			// The slider works in degrees and the chart in radians. The label is read back from
			// settings instead of from the slider value. The chosen width is also the one onPause
			// restores, so it stays when the screen closes.
			savedFOV = AstroLib.DEG_TO_RAD(getSeekBarValue());
			SkyChart.setFieldAngle(savedFOV);		
			propertyValueLabel.setText(String.format("%.1fº", settings.getDisplayFOV()));
		} else if (propertyName.equals("starScale")) {
			SkyChart.setStarSymbolScale(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getStarSymbolScale() * 100.0f));
		} else if (propertyName.equals("starColorIntensity")) {
			SkyChart.setStarColorIntensity(getSeekBarValue()); 
			propertyValueLabel.setText(String.format("%.0f%%",
							SkyChart.getStarColorIntensity() * 100.0f));
		} else if (propertyName.equals("scopeFieldRotation")) {
			// Without a field indicator the slider changes nothing. applyFOVs pushes the new angle
			// into the displayed fields.
			if(fovIndicator != null){
				fovIndicator.setRotationAngle(getSeekBarValue());		
				propertyValueLabel.setText(String.format("%.0fº", fovIndicator.getRotationAngle()));
				settings.applyFOVs();
			}
		} else if (propertyName.equals("horizonAltitude")) {
			// The slider works in degrees and the chart stores radians; the label converts the
			// stored value back, so it shows what the chart actually kept.
			SkyChart.setHorizonAltitude(AstroLib.DEG_TO_RAD(getSeekBarValue()));
			double altDegrees = AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude());
			propertyValueLabel.setText(String.format("%.0fº",
							altDegrees));
		} else if (propertyName.equals(JUPITER_GRS_LONGITUDE_OVERRIDE_KEY)) {
			SkyChart.setJupiterGRSLongitudeOverride(getSeekBarValue()); 
			propertyValueLabel.setText(String.format("%.1fº", 
							SkyChart.getJupiterGRSLongitudeOverride()));
			SkyChart.setNeedsComputation(true);
		} else if (propertyName.equals(LUNAR_SURFACE_FEATURE_DENSITY_KEY)) {
			SkyChart.setLunarFeatureDensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%% (%s)", 
							SkyChart.getLunarFeatureDensity() * 100.0f,
							LunarFeatureSettings.getCurrentDensityLevelName()));
		} else if (propertyName.equals("nightVisionBrightness")) {
			// Rounded to a whole percent and previewed at once; it is only saved when the finger
			// lifts, in onStopTrackingTouch.
			int newNightVisionBrightness = Math.round(getSeekBarValue());
			propertyValueLabel.setText(String.format("%d%%", newNightVisionBrightness));
			SkySafariActivity.currentInstance.applyNightVisionBrightness(newNightVisionBrightness);
		}
		// Requests a redraw after every branch, including names that match none.
		chartView.setNeedsDisplay();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	/**
	 * Persist the night vision brightness once the user lets go of the seek bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only night vision brightness is saved on release; other properties live in SkyChart and
		// are not saved here.
		if (propertyName == null) {
			return;
		} else if (propertyName.equals("nightVisionBrightness")) {
			// Recomputed from the final slider position and stored under the same key onResume
			// reads, where 100 is the default; apply writes asynchronously.
			int newNightVisionBrightness = Math.round(getSeekBarValue());
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("NightVisionBrightness", newNightVisionBrightness).apply();
		}
		
	}

	/**
	 * Connect up the chart view to us and disconnect from the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Taken from the activity here and returned in onPause only if it is still in
		// chartViewHolder.
		chartView = SkySafariActivity.currentInstance.uninstallChartView(); // returned to the activity in onPause
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chartViewHolder.addView(chartView, lp);
		// Must run before any branch below changes the chart, so that onPause can return the chart
		// to how it was before this screen opened.
		saveChartState();
		
		if (propertyName == null) {
			// Sanity check. This is really an error.
			Toast.makeText(getActivity().getBaseContext(), 
						R.string.liveadjust_nopropertypassed,
						Toast.LENGTH_LONG).show();
		} else if (propertyName.equals("starMagnitudeLimit")) {
			float maxMag = SkySafariActivity.getMaxStarMagnitude();
			float curMag = SkyChart.getStarMagnitudeLimit();
			// The slider's top is the larger of the flooding cap, itself kept at or below the
			// catalog maximum, and the current limit. Example: with a cap of 8.5 and a current
			// limit of 10, the slider runs 0 to 10, so the current value is never past the right
			// end.
			float maxMagWithoutFlooding = SkyChart.getMagnitudeLimit(kMaxMagNoFloodStar.floatValue(), SkyChart.getFieldAngle(), 1.0f);
			maxMagWithoutFlooding = Math.min(maxMagWithoutFlooding, maxMag);
			propertyNameLabel.setText(R.string.liveadjust_starmagnitudelimit);
			propertyValueLabel.setText(String.format("%.1f",
							SkyChart.getStarMagnitudeLimit()));
			minSeek = 0;
			maxSeek = Math.max(maxMagWithoutFlooding, curMag);
			setSeekBarValue(SkyChart.getStarMagnitudeLimit());
		} else if (propertyName.equals("starMagnitudeLimitMaximum")) {
			propertyNameLabel.setText(R.string.liveadjust_starmagnitudelimitMax);
			float curMaximum = SkyChart.getStarMagnitudeLimitMaximum();
			// An unlimited value at or above maxSeek puts the slider at the far right, which
			// onProgressChanged reads as unlimited again.
			if(curMaximum >= SkySafariActivity.getMaxStarMagnitude()){
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
			} else {
				propertyValueLabel.setText(String.format("%.1f", curMaximum));
			}
			minSeek = 0;
			maxSeek = SkySafariActivity.getMaxStarMagnitude();
			setSeekBarValue(SkyChart.getStarMagnitudeLimitMaximum());
		} else if (propertyName.equals("starNameDensity")) {
			propertyNameLabel.setText(R.string.liveadjust_starnamedensity);
			propertyValueLabel.setText(String.format("%.0f%%",  
						SkyChart.getStarLabelDensity() * 100.0f));
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(SkyChart.getStarLabelDensity());
		} else if (propertyName.equals("planetMagnitudeLimit")) {
			propertyNameLabel.setText(R.string.liveadjust_planetmagnitudelimit);
			float curMag = SkyChart.getSolarSystemMagnitudeLimit(); // infinity means unlimited
			// An infinite limit maps to the far right of the 0 to 25 slider through
			// setSeekBarValue's clamping.
			if(curMag >= 25){ // user will read this as unlimited
				propertyValueLabel.setText(getString(R.string.setsolar_magnitudelimitunlimited));
			} else {
				propertyValueLabel.setText(String.format("%.1f", curMag));
			}
			minSeek = 0;
			maxSeek = 25;
			setSeekBarValue(curMag);
		} else if (propertyName.equals("planetMagnification")) {
			propertyNameLabel.setText(R.string.liveadjust_planetmagnification);
			// Inverse of the mapping in onProgressChanged: 100x gives 20. A magnification below 1
			// gives a negative position, which is clamped to the left end.
			float curMag = (float)(Math.log10(SkyChart.getPlanetMagnification()) * 10.0); // slider position on a log scale
			propertyValueLabel.setText(String.format("%.0fx",  SkyChart.getPlanetMagnification()));
			minSeek = 0;
			maxSeek = 40.0f;
			setSeekBarValue(curMag);
		} else if (propertyName.equals("moonMagnification")) {
			propertyNameLabel.setText(R.string.liveadjust_moonmagnification);
			float curMag = (float)(Math.log10(SkyChart.getMoonMagnification()) * 10.0); // slider position on a log scale
			propertyValueLabel.setText(String.format("%.0fx",  SkyChart.getMoonMagnification()));
			minSeek = 0;
			maxSeek = 20.0f;
			setSeekBarValue(curMag);
		} else if (propertyName.equals("deepSkyMagnitudeLimit")) {
			float maxMag = SkySafariActivity.getMaxDeepSkyMagnitude();
			float curMag = SkyChart.getDeepSkyMagnitudeLimit();
			float maxMagWithoutFlooding = SkyChart.getMagnitudeLimit(kMaxMagNoFloodDeepSkyObject.floatValue(), SkyChart.getFieldAngle(), 1.0f);
			maxMagWithoutFlooding = Math.min(maxMagWithoutFlooding, maxMag);
			propertyNameLabel.setText(R.string.liveadjust_deepskymagnitude);
			// Placing an unlimited value at the cap, which is maxSeek, puts the slider at the far
			// right, and that position is what onProgressChanged treats as unlimited.
			if (curMag == AstroLib.HUGE_VAL()) {
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
				curMag = maxMagWithoutFlooding; // snap back to a sane place
			} else {
				propertyValueLabel.setText(String.format("%.1f",   
						 	 curMag));
			}
			minSeek = 0;
			maxSeek = maxMagWithoutFlooding;
			setSeekBarValue(curMag);
		} else if (propertyName.equals("deepSkyMagnitudeLimitMaximum")) {
			propertyNameLabel.setText(R.string.liveadjust_deepskymagnitudelimitMax);
			float curMaximum = SkyChart.getDeepSkyMagnitudeLimitMaximum();
			if(curMaximum >= SkySafariActivity.getMaxDeepSkyMagnitude()){
				propertyValueLabel.setText(getString(R.string.generic_unlimited));
			} else {
				propertyValueLabel.setText(String.format("%.1f", curMaximum));
			}
			minSeek = 0;
			maxSeek = SkySafariActivity.getMaxDeepSkyMagnitude();
			setSeekBarValue(SkyChart.getDeepSkyMagnitudeLimitMaximum());
		} else if (propertyName.equals("deepSkyIntensity")) {
			propertyNameLabel.setText(R.string.liveadjust_deepskyintensity);
			propertyValueLabel.setText(String.format("%.0f%%",  
						SkyChart.getDeepSkyIntensity() * 100.0f));
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(SkyChart.getDeepSkyIntensity());
		} else if (propertyName.equals("deepSkyNameDensity")) {
			propertyNameLabel.setText(R.string.liveadjust_deepskynamedensity);
			propertyValueLabel.setText(String.format("%.0f%%",  
							SkyChart.getDeepSkyNameDensity() * 100.0f));
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(SkyChart.getDeepSkyNameDensity());
		} else if (propertyName.equals("milkyWayIntensity")) {
			propertyNameLabel.setText(R.string.liveadjust_milkywayintensity);
			propertyValueLabel.setText(String.format("%.0f%%",  
							SkyChart.getMilkyWayIntensity() * 100.0f));
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(SkyChart.getMilkyWayIntensity());
		} else if (propertyName.equals("constellationIntensity")) {
			propertyNameLabel.setText(R.string.liveadjust_constellationintensity);
			propertyValueLabel.setText(String.format("%.0f%%",  
						SkyChart.getConstellationIntensity() * 100.0f));
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(SkyChart.getConstellationIntensity());
		} else if (propertyName.equals("fieldWidth")) {
			propertyNameLabel.setText(R.string.liveadjust_fieldwidth);
			propertyValueLabel.setText(String.format("%.1fº", settings.getDisplayFOV()));
			// Range is 0.1 to 180 degrees. The slider is placed from the chart's field angle, but
			// the label comes from settings.getDisplayFOV.
			minSeek = 0.1f;
			maxSeek = 180.0f;
			setSeekBarValue((float)AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()));
		} else if (propertyName.equals("starScale")) {
			propertyNameLabel.setText(R.string.liveadjust_symbolsize);
			propertyValueLabel.setText(String.format("%.0f%%",  
						SkyChart.getStarSymbolScale() * 100.0f));
			minSeek = 0;
			maxSeek = 2.0f;
			setSeekBarValue(SkyChart.getStarSymbolScale());
		} else if (propertyName.equals("starColorIntensity")) {
			propertyNameLabel.setText(R.string.liveadjust_colorintensity);
			propertyValueLabel.setText(String.format("%.0f%%",  
						SkyChart.getStarColorIntensity() * 100.0f));
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(SkyChart.getStarColorIntensity());
		} else if (propertyName.equals("scopeFieldRotation")) {
			if(fovIndicator != null){
				propertyNameLabel.setText(R.string.liveadjust_fieldrotation);
				propertyValueLabel.setText(String.format("%.0fº",  
						fovIndicator.getRotationAngle()));
				minSeek = 0;
				maxSeek = 360.0f;
				setSeekBarValue(fovIndicator.getRotationAngle());
				// The current scope display state is recorded before it is forced on, so onPause
				// can put it back.
				wasFOVEnabled = fovIndicator.getFOVOn();
				wasScopeLabelFOVs = settings.isScopeLabelFOVs();
				wasScopeDrawWhenDisconnected = settings.isScopeDrawWhenDisconnected();
				oldDisplayFOV = SkyChart.getFieldAngle();
				fovIndicator.setFOVOn(true);
				settings.setScopeLabelFOVs(true);
				settings.setScopeDrawWhenDisconnected(true);
				// The chart shows twice the indicator's field, converted to radians. Example: a 1
				// degree field gives a 2 degree view, about 0.0349 radians.
				SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(fovIndicator.getFOV()) * 2.0); 
			}	
		} else if (propertyName.equals("horizonAltitude")) {
			double newSurveyorAltitude = AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude());
			propertyNameLabel.setText(R.string.liveadjust_horizonaltitude);
			propertyValueLabel.setText(String.format("%.0fº",
						newSurveyorAltitude));
			minSeek = 0;
			maxSeek = 45.0f;
			setSeekBarValue((float)newSurveyorAltitude);
		} else if (propertyName.equals(JUPITER_GRS_LONGITUDE_OVERRIDE_KEY)) {
			float curOverride = SkyChart.getJupiterGRSLongitudeOverride();
			// When the override is the use-calculated marker, the slider starts at the longitude
			// computed for the chart's Julian date. That value is only stored if the user moves
			// the slider.
			if(curOverride == SkyChart.kJupiterGRSLongitudeUseCalculated){
				double jd = SkyChart.getJulianDate();
				curOverride = (float)AstroLib.RAD_TO_DEG(AstroLib.AAJupiterGRSLongitude(jd));
			}
			propertyNameLabel.setText(R.string.liveadjust_jupitergrsoverride);
			propertyValueLabel.setText(String.format("%.1fº", curOverride));
			minSeek = 0;
			maxSeek = 360.0f;
			setSeekBarValue(curOverride);
			// cache current settings for restore, when done we will need to restore it
			// then rewrite Jupiter factor.
			try  {
				// The file goes in the app cache directory. If an IOException occurs, the field is
				// left null, and onPause falls back to the chart snapshot.
				cachedSettingsFile  = File.createTempFile("LiveAdjust", ".skyset", getActivity().getCacheDir());
				settings.saveToFile(cachedSettingsFile);
			} catch (IOException e) {
				cachedSettingsFile = null;
			}
			// Once the settings are cached, the chart is switched to a Jupiter view: overlays on,
			// Jupiter selected and centered, stereographic projection, ecliptic coordinates, and
			// no planet shading.
			SkyChart.setDrawPlanetOverlays(true);
			SkyObjectID jupiter = new SkyObjectID();
			SkyObjectID.setJupiterSkyObjectID(jupiter);
			SkyChart.setSelectedObject(jupiter);
			SkyChart.setProjection(kStereographic);
			SkyChart.setCoordinates(kEcliptic);
			SkySafariActivity.currentInstance.centerObject(jupiter, false);
			SkyObject jupiterSkyObject = SkyDatabase.getSkyObject(jupiter);
			// The field angle is only changed when the database returns Jupiter with a non-zero
			// native pointer; otherwise the current width stays.
			if(jupiterSkyObject != null && jupiterSkyObject.getcSkyObjectPtr() != 0L){
				 SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(SkyChart.getObjectIdealFOVDegrees(jupiterSkyObject.getcSkyObjectPtr()) * 2.0));
			}
			SkyChart.setPlanetShading(0);
			SkyChart.setNeedsComputation(true);
			chartView.setNeedsDisplay();
		} else if (propertyName.equals(LUNAR_SURFACE_FEATURE_DENSITY_KEY)) {
			float curDensity = SkyChart.getLunarFeatureDensity();
			String currentName = LunarFeatureSettings.getCurrentDensityLevelName();
			propertyNameLabel.setText(R.string.setlunar_featuredensity);
			propertyValueLabel.setText(String.format("%.0f%% (%s)", 
							curDensity * 100.0f, currentName)); 
			minSeek = 0;
			maxSeek = 1.0f;
			setSeekBarValue(curDensity);
			// cache current settings for restore
			try  {
				cachedSettingsFile  = File.createTempFile("LiveAdjust", ".skyset", getActivity().getCacheDir());
				settings.saveToFile(cachedSettingsFile);
			} catch (IOException e) {
				cachedSettingsFile = null;
			}
			// Sets up the same kind of view centered on the Moon, then turns off the horizon,
			// shading and every label category that saveChartState records; the cached settings
			// file restores them in onPause.
			SkyChart.setDrawPlanetOverlays(true);
			SkyObjectID theMoon = new SkyObjectID();
			SkyObjectID.setMoonSkyObjectID(theMoon);
			SkyChart.setProjection(kStereographic);
			SkyChart.setCoordinates(kEcliptic);
			SkySafariActivity.currentInstance.centerObject(theMoon, false);
			SkyObject moonSkyObject = SkyDatabase.getSkyObject(theMoon);
			if(moonSkyObject != null && moonSkyObject.getcSkyObjectPtr() != 0L){
				 SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(SkyChart.getObjectIdealFOVDegrees(moonSkyObject.getcSkyObjectPtr()) * 2.0));
			}
			SkyChart.setDrawHorizon(false);
			SkyChart.setPlanetShading(0);
			SkyChart.setDrawStarLabels(false);
			SkyChart.setDrawStarProperNames(false);
			SkyChart.setDrawPlanetLabels(false);
	        SkyChart.setDrawDeepSkyLabels(false);
	        SkyChart.setDrawDeepSkyProperNames(false);
	        SkyChart.setDrawMinorBodyLabels(false);
	        SkyChart.setDrawConstellationLabels(false);
	        SkyChart.setDrawAsterismLabels(false);
	        SkyChart.setDrawDoubleStarLabels(false);
			SkyChart.setNeedsComputation(true);
			chartView.setNeedsDisplay();
		}  else if (propertyName.equals("nightVisionBrightness")) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Defaults to 100 percent when no value has been stored yet.
			int curBrightness = prefs.getInt("NightVisionBrightness", 100);
			propertyNameLabel.setText(R.string.liveadjust_nightvisionbrightness);
			propertyValueLabel.setText(String.format("%d%%", curBrightness));
			minSeek = 0;
			maxSeek = 100.0f;
			setSeekBarValue(curBrightness);
			// The preview is applied at once; the flag makes onPause switch back to the theme's
			// brightness.
			wasPreviewingBrightness = true;
			SkySafariActivity.currentInstance.applyNightVisionBrightness(curBrightness);
		} 
		else { // unrecognized property
			Toast.makeText(getActivity().getBaseContext(), 
							getString(R.string.liveadjust_errornotrecognizingproperty)
						+ propertyName, 
						Toast.LENGTH_LONG).show();
		}
		// Runs for every property, including null and unknown names; onPause switches this mode
		// off before giving the view back.
		chartView.setDoingLiveAdjust(true);
	}
}
