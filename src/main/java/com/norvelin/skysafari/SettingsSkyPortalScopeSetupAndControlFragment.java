/*
 * Shows the mount setup-and-control screen, loads its current values, and sends the user's edits
 * back to the mount and to saved settings. In onCreateView, when an AUX-type scope is open, values
 * and capability flags are read from Telescope into userSettings and telescopeConfig, and
 * buildSections hides controls the mount lacks. onResume copies userSettings and scopeSettings
 * into the widgets and starts a 5-second battery refresh. Clicks and seek-bar moves write into the
 * two settings objects and set needsSave. onPause stops the refresh, persists scopeSettings and,
 * for an open AUX scope, pushes everything to the mount.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.skysafari.scope.CEVOScopeStatus;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;
import com.norvelin.skysafari.scparse.EquipmentSettings;

/**
 * Acts as the single click and seek-bar listener for every control it wires up, and tells the
 * controls apart by reference comparison against its fields.
 */
public class SettingsSkyPortalScopeSetupAndControlFragment extends CustomTitleFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Altitude backlash control; its progress is stored unscaled in userSettings.backlashAlt.
     */
    private SeekBar backlashAltSeekBar;
    private SeekBar backlashAzmSeekBar;
    private RadioButton raAzAxisApproachDefaultRB;
    private RadioButton raAzAxisApproachReversedRB;
    private RadioButton decAltAxisApproachDefaultRB;
    private RadioButton decAltAxisApproachReversedRB;
    private RadioButton trackingRateOffRB;
    private RadioButton trackingRateSiderealRB;
    private RadioButton trackingRateSolarRB;
    private RadioButton trackingRateLunarRB;
 	private RadioButton usbChargeModeAutoRB;
 	private RadioButton usbChargeModeOnRB;
 	private RadioButton alignWithSkyAlignRB;
 	private RadioButton alignWithManualAlignRB;
 	private RadioButton alignWithEquatorialAlignRB;
 	private RadioButton alignWithWedgeAlignRB;
 	private RadioButton alignWithStarSenseAutoRB;
 	private RadioButton alignWithStarSenseManualRB;
 	private RadioButton alignWithStarSenseSinglePointRB;
 	private CheckBox alignWithStarSenseWedgeCB;
 	private CheckBox alignStarSensePreciseCB;
 	private CheckBox hibernateEnabledCB;
 	private CheckBox trackRAOnlyCB;
 	private CheckBox tiltToSlewCB;
	private CheckBox cordWrapEnabledCB;
 	private CheckBox raSlewLimitEnabledCB;
 	private CheckBox fastSlewRateEnabledCB;
 	private Button moveToSwitchesBtn;
 	private Button goToHomeBtn;
 	private Button setHomeBtn;
    /**
     * Horizon slew limits in whole degrees; progress goes straight into scopeSettings with no
     * scaling.
     */
    private SeekBar slewLimitMinSeekBar;
    private SeekBar slewLimitMaxSeekBar;
    /**
     * RA limits are scaled through RA_SLEW_LIMIT_MIN..MAX and are only enabled while
     * raSlewLimitEnabledCB is checked.
     */
    private SeekBar raSlewLimitMinSeekBar;
    private SeekBar raSlewLimitMaxSeekBar;
 	/**
 	 * Scaled through EXT_POWER_MIN..MAX to a current in amps shown with an "A" suffix.
 	 */
 	private SeekBar externalPowerRatingSeekBar;
 	/**
 	 * Scaled through FAST_SLEW_RATE_MIN..MAX and enabled only while fastSlewRateEnabledCB is
 	 * checked.
 	 */
 	private SeekBar fastSlewRateSeekBar;
 	private SeekBar raGuideRateSeekBar;
 	private SeekBar decGuideRateSeekBar;
 	/**
 	 * Lighting values are pushed to the mount as soon as the user drags, unlike the other seek
 	 * bars.
 	 */
 	private SeekBar trayLightingSeekBar;
 	private SeekBar mountLightingSeekBar;
 	/**
 	 * Shown only for mounts with the first sensor capability flag; onResume fills it with the
 	 * calibrated centroid.
 	 */
 	private TextView calibrationInfoTV;
 	private TextView slewLimitMinValueTV;
 	private TextView slewLimitMaxValueTV;
    private TextView raSlewLimitMinValueTV;
    private TextView raSlewLimitMaxValueTV;
    private TextView externalPowerRatingValueTV;
    private TextView fastSlewRateValueTV;
    private TextView backlashAltValueTV;
    private TextView backlashAzmValueTV;
 	private TextView raGuideRateValueTV;
 	private TextView decGuideRateValueTV;
 	private TextView trayLightingValueTV;
 	private TextView mountLightingValueTV;
 	/**
 	 * Rewritten by updateScopeStatus on resume and then every 5 seconds while the timer runs.
 	 */
 	private TextView batteryStatusTV;

  	/**
  	 * Set by user edits and checked in onPause. It is cleared only after the push to an open AUX
  	 * mount, so it stays set through other pauses.
  	 */
  	private boolean needsSave;
  	/**
  	 * Values that live on the mount. They are loaded only when an AUX scope is open; otherwise
  	 * they keep the defaults of a fresh UserSettings.
  	 */
  	private UserSettings userSettings;
  	/**
  	 * Capability flags read from the mount that decide which controls buildSections hides; all
  	 * flags keep their defaults when no AUX scope is open.
  	 */
  	private TelescopeConfig telescopeConfig;
  	/**
  	 * Ranges for the linear 0..99 seek-bar scaling. They are static and not final, so
  	 * FAST_SLEW_RATE_MAX set in onCreateView stays in effect for later instances of this fragment.
  	 */
  	private static float EXT_POWER_MIN = 2.0f;
  	private static float EXT_POWER_MAX = 5.0f;
    private static float FAST_SLEW_RATE_MIN = 0.25f;
    private static float FAST_SLEW_RATE_MAX = 6.0f;
    private static float RA_SLEW_LIMIT_MIN = -20.0f;
    private static float RA_SLEW_LIMIT_MAX = 40.0f;

  	/**
  	 * True while a refresh is queued on updateTimer. The posted task checks it before rescheduling
  	 * itself.
  	 */
  	private boolean updateTimerRunning;
	private Handler updateTimer;
	private Runnable updateTimerTask;
	
    /**
     * App-side scope settings shared with the activity. They are written by the click and seek-bar
     * handlers, persisted in onPause, and reloaded in onResume unless skipSettings is set.
     */
    private EquipmentSettings scopeSettings;
    /**
     * Set when onCreateView has already taken and adjusted scopeSettings against the live mount,
     * so onResume keeps that object and does not fetch it again.
     */
    private boolean skipSettings;

	/**
	 * Hides layout sections and controls from the capability flags in telescopeConfig. It must run
	 * after every widget field is looked up, because it dereferences them.
	 */
	private void buildSections()
	{
		// The CEVO-only control group is hidden entirely for other mounts.
		boolean bShow = telescopeConfig.telIsCevoB;
		if (!bShow)
		{
			View cevoControlsSV = mainView.findViewById(R.id.settingsCESetupAndControl_cevoControls);
			cevoControlsSV.setVisibility(View.GONE);
		}
		// The utilities header stays visible if any one of the CEVO, switch or GEM features is
		// present. bShowHeader collects those three flags as an OR.
		boolean bShowHeader = bShow;

		bShow = telescopeConfig.telHasSwitchesB;
		if (!bShow)
			moveToSwitchesBtn.setVisibility(View.GONE);
		bShowHeader = bShowHeader || bShow;

		bShow = telescopeConfig.telIsGemB;
		if (!bShow)
		{
			goToHomeBtn.setVisibility(View.GONE);
			setHomeBtn.setVisibility(View.GONE);
		}

		// For example, a non-CEVO, non-GEM mount with switches keeps the header and the switch
		// button but loses both home buttons.
		bShowHeader = bShowHeader || bShow;
		if (!bShowHeader)
		{
			View utilitiesTV = mainView.findViewById(R.id.settingsCESetupAndControl_utilitiesHeader);
			utilitiesTV.setVisibility(View.GONE);
		}

		// Tracking RA only is offered only on GEM mounts.
		bShow = telescopeConfig.telIsGemB;
		if (!bShow)
			trackRAOnlyCB.setVisibility(View.GONE);

		// Alignment choices split into two mutually exclusive sets. Mounts with either sensor flag
		// get the three sensor modes, and the rest get sky, manual, equatorial and wedge
		// alignment.
		bShow = (telescopeConfig.telCanDoStarSenseB || telescopeConfig.telCanDoStarSenseAutoGuiderB);
		if (!bShow)
		{
			calibrationInfoTV.setVisibility(View.GONE);
			alignWithStarSenseAutoRB.setVisibility(View.GONE);
			alignWithStarSenseManualRB.setVisibility(View.GONE);
			alignWithStarSenseSinglePointRB.setVisibility(View.GONE);
			alignWithStarSenseWedgeCB.setVisibility(View.GONE);
			alignStarSensePreciseCB.setVisibility(View.GONE);

			// A GEM mount without sensors keeps equatorial alignment and drops sky and manual
			// alignment; a non-GEM mount drops equatorial instead.
			if (telescopeConfig.telIsGemB)
			{
				alignWithSkyAlignRB.setVisibility(View.GONE);
				alignWithManualAlignRB.setVisibility(View.GONE);
			} else
				alignWithEquatorialAlignRB.setVisibility(View.GONE);

			if (!telescopeConfig.telCanDoWedgeB)
				alignWithWedgeAlignRB.setVisibility(View.GONE);

			if (telescopeConfig.telCanDoStarSenseAutoGuiderB)
				alignStarSensePreciseCB.setVisibility(View.VISIBLE);

		} else
		{
			// With a sensor, every classic alignment button is hidden, and wedge use becomes a
			// checkbox beside the sensor modes rather than its own mode.
			alignWithSkyAlignRB.setVisibility(View.GONE);
			alignWithManualAlignRB.setVisibility(View.GONE);
			alignWithWedgeAlignRB.setVisibility(View.GONE);
			alignWithEquatorialAlignRB.setVisibility(View.GONE);
			if (!telescopeConfig.telCanDoWedgeB)
				alignWithStarSenseWedgeCB.setVisibility(View.GONE);

			// The calibration text depends only on the first sensor flag, so a mount with only the
			// autoguider flag keeps the sensor modes but hides this text.
			bShow = telescopeConfig.telCanDoStarSenseB;
			calibrationInfoTV.setVisibility(bShow ? View.VISIBLE : View.GONE);

			bShow = telescopeConfig.telCanDoStarSenseAutoGuiderB;
			if (!bShow)
				alignStarSensePreciseCB.setVisibility(View.GONE);
		}
		
		
		// Without RA limits, both the enabling checkbox and the two limit cells are hidden.
		bShow = telescopeConfig.telHasRaLimitsB;
		if (!bShow)
		{
			raSlewLimitEnabledCB.setVisibility(View.GONE);
			
			View limitsMinCell = mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitsMinCell);
			limitsMinCell.setVisibility(View.GONE);
			
			View limitsMaxCell = mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitsMaxCell);
			limitsMaxCell.setVisibility(View.GONE);
		}
		

		// External power and the USB charge mode exist only on CEVO mounts.
		bShow = telescopeConfig.telIsCevoB;
		if (!bShow)
		{
			View powerCell = mainView.findViewById(R.id.settingsCESetupAndControl_externalPowerCell);
			powerCell.setVisibility(View.GONE);
			
			View usbCell = mainView.findViewById(R.id.settingsCESetupAndControl_usbChargeCell);
			usbCell.setVisibility(View.GONE);
		}
		
		
		// Unlike the GEM-only controls above, cord wrap is hidden when the mount is a GEM.
		bShow = telescopeConfig.telIsGemB;
		if (bShow)
			cordWrapEnabledCB.setVisibility(View.GONE);
			
			
		// Guide-rate cells are shown only for GEM mounts.
		bShow = telescopeConfig.telIsGemB;
		if (!bShow)
		{
			View raGuideRateCell = mainView.findViewById(R.id.settingsCESetupAndControl_raGuideRateCell);
			raGuideRateCell.setVisibility(View.GONE);
			
			View decGuideRateCell = mainView.findViewById(R.id.settingsCESetupAndControl_decGuideRateCell);
			decGuideRateCell.setVisibility(View.GONE);
		}

		// Without custom rate 9, the fast slew checkbox and its seek bar cell are hidden.
		bShow = telescopeConfig.telHasCustomRate9B;
		if (!bShow)
		{
			fastSlewRateEnabledCB.setVisibility(View.GONE);
			
			View fastSlewRateCell = mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateCell);
			fastSlewRateCell.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a seek-bar position in 0..99 linearly onto min..max. For example, position 33 with 2..5
	 * gives 2 + 3 × 33/99 = 3.0.
	 */
	private float floatForSeekBarInt(int Value, float min, float max)
	{
		return min + (max - min) * (Value / 99.0f);
	}

	/**
	 * Inverse of floatForSeekBarInt, rounded to the nearest step. For example, 10 with -20..40
	 * gives round(99 × 30/60) = round(49.5) = 50. A value outside min..max gives a position
	 * outside 0..99.
	 */
	private int seekBarIntForFloat(float V, float min, float max)
	{
		return Math.round(99 * (V - min) / (max - min));
	}

	/**
	 * Reads a fresh status snapshot from the mount into a new CEVOScopeStatus and shows it in
	 * batteryStatusTV; it shows the not-connected text when no scope is open.
	 */
	private void updateScopeStatus()
	{
		if (Telescope.isTelescopeOpen())
		{
			CEVOScopeStatus cevoStatus = new CEVOScopeStatus();
					
			Telescope.getCEVOTelescopeStatus(cevoStatus);

		    // Level codes 0, 1 and 2 map to low, medium and high text. Any other code leaves the
		    // part in brackets empty.
		    String batteryLevelStr = "";
		    if (cevoStatus.batteryLevel == 0)
                batteryLevelStr = getString(R.string.cescope_battery_low);
		    else if (cevoStatus.batteryLevel == 1)
                batteryLevelStr = getString(R.string.cescope_battery_medium);
            else if (cevoStatus.batteryLevel == 2)
                batteryLevelStr = getString(R.string.cescope_battery_high);

		    // Status codes 0 to 3 map to discharging, charging, charged and fault text. An unknown
		    // code leaves the leading text empty.
		    String batteryStatusStr = "";
			if (cevoStatus.batteryStatus == 0)
                batteryStatusStr = getString(R.string.cescope_battery_discharging);
			else if (cevoStatus.batteryStatus == 1)
                batteryStatusStr = getString(R.string.cescope_battery_charging);
			else if (cevoStatus.batteryStatus == 2)
                batteryStatusStr = getString(R.string.cescope_battery_charged);
			else if (cevoStatus.batteryStatus == 3)
                batteryStatusStr = getString(R.string.cescope_battery_fault);

            // With status 1, 12.5 volts and level 2 this gives "<charging> - 12.50V (<high>)". The
            // default locale decides the decimal separator.
            String batText = String.format("%s - %.2fV (%s)", batteryStatusStr, cevoStatus.batteryVoltage, batteryLevelStr);

			batteryStatusTV.setText(batText);
		} else
		{
			batteryStatusTV.setText(R.string.generic_app_notconnected);
		}
	}

	/**
	 * Handles every click listener registered in onCreateView. Each control writes its value into
	 * scopeSettings or userSettings, and only the final needsSave line marks the screen dirty.
	 */
	public void onClick(View v) 
	{
		// The move-to-switches and go-home buttons command the mount at once, then pop the
		// fragment stack. They skip needsSave further down, so onPause saves nothing for them
		// alone.
		if (v == moveToSwitchesBtn)
		{
			Telescope.celestronAuxMoveToSwitches();
			CommonFragment.popToFragmentNamed(null);
		} else if (v == goToHomeBtn)
		{
			// Slews to the home position stored in scopeSettings by the set-home button.
			Telescope.celestronAuxAxisPositionGoto(scopeSettings.getScopeCEHomePositionRA(), scopeSettings.getScopeCEHomePositionDec());
			CommonFragment.popToFragmentNamed(null);
		} else if (v == setHomeBtn)
		{
			// Reads the mount's current axis positions into mutable holders and stores them,
			// narrowed to float, as the home position. It returns early, so needsSave is not set
			// for this click.
			MutableDouble raHomeD = new MutableDouble();
			MutableDouble decHomeD = new MutableDouble();
			Telescope.celestronAuxAxisPositionGet(raHomeD, decHomeD);
			float raHome = (float)raHomeD.value;
			float decHome = (float)decHomeD.value;
			scopeSettings.setScopeCEHomePositionRA(raHome);
			scopeSettings.setScopeCEHomePositionDec(decHome);
			return;
		}
  		else if (v == trackingRateSiderealRB)
  			scopeSettings.setScopeCETrackingRate(1);
  		else if (v == trackingRateSolarRB)
  			scopeSettings.setScopeCETrackingRate(2);
  		else if (v == trackingRateLunarRB)
  			scopeSettings.setScopeCETrackingRate(3);
  		else if (v == trackingRateOffRB)
  			scopeSettings.setScopeCETrackingRate(0);
  		else if (v == raAzAxisApproachDefaultRB)
  			userSettings.reverseApproachDirectionAzm = false;
  		else if (v == raAzAxisApproachReversedRB)
  			userSettings.reverseApproachDirectionAzm = true;
  		else if (v == decAltAxisApproachDefaultRB)
  			userSettings.reverseApproachDirectionAlt = false;
  		else if (v == decAltAxisApproachReversedRB)
  			userSettings.reverseApproachDirectionAlt = true;
   		else if (v == usbChargeModeAutoRB)
   			userSettings.cevoChargePortMode = 0;
   		else if (v == usbChargeModeOnRB)
   			userSettings.cevoChargePortMode = 1;
  		else if (v == alignWithSkyAlignRB)
  		{
  			// Alignment type codes: 0 sky, 1 manual, 2 equatorial (or wedge when the wedge flag is
  			// set), 3 sensor auto, 4 sensor manual, 5 sensor single point. Every mode also writes
  			// the wedge flag, so equatorial and wedge alignment share code 2.
  			scopeSettings.setScopeCEAlignmentType(0);
  			scopeSettings.setScopeCEWedgeAlignment(false);
  		}
  		else if (v == alignWithManualAlignRB)
  		{
  			scopeSettings.setScopeCEAlignmentType(1);
  			scopeSettings.setScopeCEWedgeAlignment(false);
		}
   		else if (v == alignWithEquatorialAlignRB)
   		{
   			scopeSettings.setScopeCEAlignmentType(2);
   			scopeSettings.setScopeCEWedgeAlignment(false);
   		}
   		else if (v == alignWithWedgeAlignRB)
   		{
   			// Wedge alignment is stored as type 2 plus the wedge flag. onResume uses that flag to
   			// tell it apart from equatorial alignment.
   			scopeSettings.setScopeCEAlignmentType(2);
   			scopeSettings.setScopeCEWedgeAlignment(true);
   		}
   		else if (v == alignWithStarSenseAutoRB)
   		{
   			scopeSettings.setScopeCEAlignmentType(3);
   	  		scopeSettings.setScopeCEWedgeAlignment(false);
		}
   		else if (v == alignWithStarSenseManualRB)
    	{
   			scopeSettings.setScopeCEAlignmentType(4);
   	  		scopeSettings.setScopeCEWedgeAlignment(false);
     	}
   		else if (v == alignWithStarSenseSinglePointRB)
    	{
   			scopeSettings.setScopeCEAlignmentType(5);
   	  		scopeSettings.setScopeCEWedgeAlignment(false);
     	}
   		else if (v == alignWithStarSenseWedgeCB)
   			scopeSettings.setScopeCEStarSenseWedgeEnabled(alignWithStarSenseWedgeCB.isChecked());
   		else if (v == alignStarSensePreciseCB)
   		{
   			// Besides being saved, the precise-goto choice is sent to an open mount right away
   			// instead of waiting for onPause.
   			scopeSettings.setScopeCEStarSenseUsePreciseGoto(alignStarSensePreciseCB.isChecked());
   			//	Update this immediately
   			if (Telescope.isTelescopeOpen())
   				Telescope.celestronAuxStarSensePreciseGotoEnable(scopeSettings.isScopeCEStarSenseUsePreciseGoto());
   		}
   		else if (v == hibernateEnabledCB)
   			scopeSettings.setScopeCEHibernateEnabled(hibernateEnabledCB.isChecked());
   		else if (v == fastSlewRateEnabledCB)
   		{
   			// Enabling fast slew also enables or disables its seek bar so that the bar matches the
   			// checkbox.
   			userSettings.fastSlewRateEnabled = fastSlewRateEnabledCB.isChecked();
   			fastSlewRateSeekBar.setEnabled(userSettings.fastSlewRateEnabled);
   		} else if (v == raSlewLimitEnabledCB)
   		{
   			// The RA limit seek bars are enabled only while the checkbox is checked, and onResume
   			// applies the same rule.
   			userSettings.raLimitsEnabled = raSlewLimitEnabledCB.isChecked(); 
   			raSlewLimitMinSeekBar.setEnabled(userSettings.raLimitsEnabled);
            raSlewLimitMaxSeekBar.setEnabled(userSettings.raLimitsEnabled);
   		} else if (v == trackRAOnlyCB)
   			scopeSettings.setScopeCETrackRAOnly(trackRAOnlyCB.isChecked());
		else if (v == cordWrapEnabledCB)
   			scopeSettings.setScopeCECordWrapEnabled(cordWrapEnabledCB.isChecked());

		// Only the two motion commands skip the dirty flag here; set-home has already returned.
		if (v == moveToSwitchesBtn || v == goToHomeBtn)
			return;
   			
    	needsSave = true;
	}
	
	//.........................................................................
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The help file name and the layout choice must be set before the view is used; the app
		// flag picks between two layouts that share these widget IDs.
		helpFilename = "Celestron Wi-Fi.html"; 
		
		if (SkySafariApp.CELESTRON_ORIGIN)
			mainView = inflater.inflate(R.layout.settings_scopecesetupandcontrolorigin, container, false);
		else
			mainView = inflater.inflate(R.layout.settings_scopecesetupandcontrol, container, false);
				
		installCustomTitle(getString(R.string.cescope_title_setupcontrol));
		
        // Fresh objects are created on each view creation. They hold defaults unless the mount is
        // open and can fill them.
        userSettings = new UserSettings();
        telescopeConfig = new TelescopeConfig();
        
        // Mount values are loaded only for an open AUX-type scope; otherwise the controls show
        // UserSettings defaults and every capability flag keeps its default.
        if ((Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && Telescope.isTelescopeOpen())
        {
        	Telescope.loadCelestronUserSettings(userSettings);
            Telescope.getTelescopeConfiguration(telescopeConfig);
            // Replaces the static upper bound for fast slew scaling with the mount's own maximum,
            // which changes the mapping for every later seek-bar conversion.
            FAST_SLEW_RATE_MAX = userSettings.fastSlewRateMax;

            //	Mark this to skip settings load
            //	We want the user to see the ones we've retrieved
            scopeSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            // Aligns the shared scope settings with what the mount reports, then sets skipSettings
            // so that onResume does not replace this adjusted object.
            scopeSettings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);
            skipSettings = true;
        }

		batteryStatusTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_batteryStatusTV);
		trayLightingSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_trayLightingSeekBar);
		trayLightingValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_trayLightingValueTV);
		mountLightingSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_mountLightingSeekBar);
		mountLightingValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_mountLightingValueTV);
		moveToSwitchesBtn = (Button)mainView.findViewById(R.id.settingsCESetupAndControl_moveToSwitchesBtn);
		goToHomeBtn = (Button)mainView.findViewById(R.id.settingsCESetupAndControl_goToHomeBtn);
		setHomeBtn = (Button)mainView.findViewById(R.id.settingsCESetupAndControl_setHomeBtn);
	
		// Lighting bars and the three utility buttons are looked up and wired first; buildSections
		// later hides the buttons the mount cannot use.
		trayLightingSeekBar.setOnSeekBarChangeListener(this);
		mountLightingSeekBar.setOnSeekBarChangeListener(this);
		
		moveToSwitchesBtn.setOnClickListener(this);
		goToHomeBtn.setOnClickListener(this);
		setHomeBtn.setOnClickListener(this);
		
		trackingRateSiderealRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateSiderealRB); 
		trackingRateSolarRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateSolarRB); 
		trackingRateLunarRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateLunarRB); 
		trackingRateOffRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateOffRB); 
		trackRAOnlyCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_trackRAOnlyCB);
		
		trackingRateSiderealRB.setOnClickListener(this);
		trackingRateSolarRB.setOnClickListener(this);
		trackingRateLunarRB.setOnClickListener(this);
		trackingRateOffRB.setOnClickListener(this);
		trackRAOnlyCB.setOnClickListener(this);
		
		alignWithSkyAlignRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithSkyAlignRB); 
		alignWithManualAlignRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithManualAlignRB); 
		alignWithEquatorialAlignRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithEquatorialAlignRB); 
		alignWithWedgeAlignRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithWedgeAlignRB);
		alignWithStarSenseAutoRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseAutoRB); 
		alignWithStarSenseManualRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseManualRB); 
		alignWithStarSenseSinglePointRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseSinglePointRB);
		alignWithStarSenseWedgeCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseWedgeCB);
		alignStarSensePreciseCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_alignStarSensePreciseCB);
		calibrationInfoTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_calibrationInfoTV);
		hibernateEnabledCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_hibernateEnabledCB);

		alignWithSkyAlignRB.setOnClickListener(this);
		alignWithManualAlignRB.setOnClickListener(this);
		alignWithEquatorialAlignRB.setOnClickListener(this);
		alignWithWedgeAlignRB.setOnClickListener(this);
		alignWithStarSenseAutoRB.setOnClickListener(this);
		alignWithStarSenseManualRB.setOnClickListener(this);
		alignWithStarSenseSinglePointRB.setOnClickListener(this);
		alignWithStarSenseWedgeCB.setOnClickListener(this);
		alignStarSensePreciseCB.setOnClickListener(this);
		hibernateEnabledCB.setOnClickListener(this);

		slewLimitMinSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMinSeekBar);
		slewLimitMaxSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMaxSeekBar);
		slewLimitMinValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMinValueTV);
		slewLimitMaxValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMaxValueTV);
		
		
		raSlewLimitEnabledCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitsEnabledCB);
		raSlewLimitMinSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMinSeekBar);
		raSlewLimitMinValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMinValueTV);
		raSlewLimitMaxSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMaxSeekBar);
		raSlewLimitMaxValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMaxValueTV);
		
		raSlewLimitEnabledCB.setOnClickListener(this);
		
		slewLimitMinSeekBar.setOnSeekBarChangeListener(this);
		slewLimitMaxSeekBar.setOnSeekBarChangeListener(this);
		raSlewLimitMinSeekBar.setOnSeekBarChangeListener(this);
		raSlewLimitMaxSeekBar.setOnSeekBarChangeListener(this);
		
		backlashAltSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_backlashAltSeekBar);
		backlashAzmSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_backlashAzmSeekBar);
		backlashAltValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_backlashAltValueTV);
		backlashAzmValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_backlashAzmValueTV);

		backlashAltSeekBar.setOnSeekBarChangeListener(this);
		backlashAzmSeekBar.setOnSeekBarChangeListener(this);
		
		raAzAxisApproachDefaultRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_raAzAxisApproachDirectionDefaultRB);
		raAzAxisApproachReversedRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_raAzAxisApproachDirectionReversedRB);
		
		raAzAxisApproachDefaultRB.setOnClickListener(this);
		raAzAxisApproachReversedRB.setOnClickListener(this);
		
		decAltAxisApproachDefaultRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_decAltApproachDirectionDefaultRB);
		decAltAxisApproachReversedRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_decAltApproachDirectionReversedRB);
		
		decAltAxisApproachDefaultRB.setOnClickListener(this);
		decAltAxisApproachReversedRB.setOnClickListener(this);
		
		externalPowerRatingSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_externalPowerSeekBar);
		externalPowerRatingValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_externalPowerValueTV);
		usbChargeModeAutoRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_usbChargeModeAutoRB);
		usbChargeModeOnRB = (RadioButton)mainView.findViewById(R.id.settingsCESetupAndControl_usbChargeModeOnRB);
		tiltToSlewCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_tiltToSlewCB);
		cordWrapEnabledCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_cordWrapEnabledCB);
		
		fastSlewRateEnabledCB = (CheckBox)mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateEnabledCB);
		fastSlewRateSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateSeekBar);
		fastSlewRateValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateValueTV);
		
		raGuideRateSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_raGuideRateSeekBar);
		raGuideRateValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_raGuideRateValueTV);
		decGuideRateSeekBar = (SeekBar)mainView.findViewById(R.id.settingsCESetupAndControl_decGuideRateSeekBar);
		decGuideRateValueTV = (TextView)mainView.findViewById(R.id.settingsCESetupAndControl_decGuideRateValueTV);
		
		externalPowerRatingSeekBar.setOnSeekBarChangeListener(this);
		
		usbChargeModeAutoRB.setOnClickListener(this);
		usbChargeModeOnRB.setOnClickListener(this);

		tiltToSlewCB.setOnClickListener(this);
		cordWrapEnabledCB.setOnClickListener(this);

		fastSlewRateEnabledCB.setOnClickListener(this);
		fastSlewRateSeekBar.setOnSeekBarChangeListener(this);
		
		raGuideRateSeekBar.setOnSeekBarChangeListener(this);
		decGuideRateSeekBar.setOnSeekBarChangeListener(this);
		
		// Runs after every findViewById above, because it touches most of the widget fields.
		buildSections();

		// The Handler is bound to the thread that creates the view, so the refresh task below runs
		// on the UI thread and may update views.
		updateTimer = new Handler();

		//...................................................................................
		updateTimerTask = new Runnable() 
		{ 
			// Refreshes the status and reposts itself 5000 ms later while updateTimerRunning is
			// true. After stopUpdateTimer clears the flag, a run that still fires does nothing and
			// ends the chain.
			public void run() 
			{
				if (updateTimerRunning)
				{
	            	// Every 5 seconds, refresh the scope status
	            	updateScopeStatus();
					updateTimer.postDelayed(updateTimerTask, 5000);
				}
		     }
		};

		return mainView;
	}

	/**
	 * Saves and pushes edits when the screen leaves the foreground. The timer is stopped first so
	 * that no status read overlaps the push.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();

		stopUpdateTimer();
		
		// Persists the app-side settings only if something was edited, whatever the scope type or
		// connection state.
		if ((needsSave == true))
			scopeSettings.persistForUserData(null);

		boolean showWarning = false;
		// The push to the mount needs all three conditions: there are edits, the scope type is
		// AUX, and the scope is open.
		if ((needsSave == true) && (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && Telescope.isTelescopeOpen())
		{
			// push the settings out to the cevo.
			if (0 != Telescope.storeCelestronUserSettings(userSettings))
				showWarning = true;
			else
			{
				//	Knowing this is CEVO, we should be able to just call this to set it nice and sure
				int trkMode = scopeSettings.getScopeCETrackingRate();
				// Converts the stored tracking mode into the mount's rate index: 1 (sidereal)
				// gives 0, 2 (solar) gives 1, 3 (lunar) gives 2. Mode 0 passes false as the first
				// argument below, which turns tracking off.
				int trackingRate = 0;
				if (trkMode == 2)
					trackingRate = 1;
				else if (trkMode == 3)
					trackingRate = 2;
				
				int alignType = scopeSettings.getScopeCEAlignmentType();
				// Capabilities are read again from the mount here instead of reusing
				// telescopeConfig.
				TelescopeConfig telCfg = new TelescopeConfig();
				Telescope.getTelescopeConfiguration(telCfg);
				// A mount with either sensor flag uses the sensor wedge checkbox; otherwise the
				// classic wedge-alignment flag is used. The inner test always holds when it is
				// reached, because it is the negation of the outer one.
				boolean	wedgeAlign = false;
				if (telCfg.telCanDoStarSenseB || telCfg.telCanDoStarSenseAutoGuiderB)
					wedgeAlign = scopeSettings.isScopeCEStarSenseWedgeEnabled();
				else
					if (!telCfg.telCanDoStarSenseB && !telCfg.telCanDoStarSenseAutoGuiderB)
						wedgeAlign = scopeSettings.isScopeCEWedgeAlignment();
					
				
				// Any non-zero return from the store call above or from this call counts as a
				// failure and raises the warning toast.
				if (0 != Telescope.celestronOnConnect(trkMode != 0, trackingRate, alignType, scopeSettings.isScopeCECordWrapEnabled(),
											scopeSettings.getScopeCESlewLimitMin(), 
											scopeSettings.getScopeCESlewLimitMax(), scopeSettings.isScopeCETrackRAOnly(),
											wedgeAlign,
											scopeSettings.isScopeCEStarSenseUsePreciseGoto()))
					showWarning = true;
			}

			if (showWarning)
			{
				Toast toast = Toast.makeText(this.getActivity(),
							getString(R.string.cescope_error_telescopesettings) +
								getString(R.string.cescope_error_checkpowerandconnection), Toast.LENGTH_LONG);
				// The toast is placed near the top left, 150 pixels down, and shows the settings
				// error followed by the power-and-connection hint.
				toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 150);
				toast.show();
			}
			
			// needsSave is cleared only in this branch, after the push, whether or not a warning
			// was shown.
			needsSave = false;
		} else if (Telescope.getTelescopeType() == ScopeType.CELESTRON_ORIGIN_SCOPE)
		{
		    // For the other scope type, only the minimum horizon slew limit is sent, whether or
		    // not anything was edited.
		    Telescope.celestronOriginOnConnect(scopeSettings.getScopeCESlewLimitMin());
		}

		// Runs on every pause, with or without edits, after any push above.
		scopeSettings.pinAndSave(null);
	}
	
	/**
	 * Writes the moved bar's value into its setting and updates its label. Bars that map to a
	 * float or to the RA range are scaled through floatForSeekBarInt.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
        // The value is read from the bar, not from the progress argument, so the explicit calls in
        // onResume always use the bar's current position.
        int seekbarProgress = seekBar.getProgress();
		if (seekBar == backlashAltSeekBar)
		{
			userSettings.backlashAlt = seekbarProgress;
			backlashAltValueTV.setText(String.valueOf(seekbarProgress));
		} else
		if (seekBar == backlashAzmSeekBar)
		{
			userSettings.backlashAzm = seekbarProgress;
			backlashAzmValueTV.setText(String.valueOf(seekbarProgress));
		} else
		if (seekBar == slewLimitMinSeekBar)
		{
			scopeSettings.setScopeCESlewLimitMin(seekbarProgress);
			// Slew limits are shown as whole degrees with a degree sign, straight from the bar
			// position.
			slewLimitMinValueTV.setText(String.valueOf(seekbarProgress) + "º");
		} else
		if (seekBar == slewLimitMaxSeekBar)
		{
			scopeSettings.setScopeCESlewLimitMax(seekbarProgress);
			slewLimitMaxValueTV.setText(String.valueOf(seekbarProgress) + "º");
		} else
		if (seekBar == trayLightingSeekBar)
		{
			userSettings.cevoTrayLighting = seekbarProgress;
			trayLightingValueTV.setText(String.valueOf(seekbarProgress));
			// The lighting value is stored on the mount immediately, but only for user drags on an
			// open AUX scope, so label refreshes with fromUser false do not send it.
			if (fromUser && (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && Telescope.isTelescopeOpen())
			{
				Telescope.storeCelestronUserSettings(userSettings);
			}
			
		} else
		if (seekBar == mountLightingSeekBar)
		{
			userSettings.cevoMountlighting = seekbarProgress;
			mountLightingValueTV.setText(String.valueOf(seekbarProgress));
			if (fromUser && (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && Telescope.isTelescopeOpen())
			{
				Telescope.storeCelestronUserSettings(userSettings);
			}
		} else if (seekBar == externalPowerRatingSeekBar)
		{
			// For example, position 99 gives 5.00A and position 0 gives 2.00A.
			userSettings.cevoMaxCurrent = floatForSeekBarInt(seekbarProgress, 
														EXT_POWER_MIN, EXT_POWER_MAX);
			externalPowerRatingValueTV.setText(String.format("%.2fA", userSettings.cevoMaxCurrent));
		}
		else if (seekBar == fastSlewRateSeekBar)
		{
			userSettings.fastSlewRate = floatForSeekBarInt(seekbarProgress, 
														FAST_SLEW_RATE_MIN, FAST_SLEW_RATE_MAX);
			fastSlewRateValueTV.setText(String.format("%.1f", userSettings.fastSlewRate));
		}
		else if (seekBar == raGuideRateSeekBar)
		{
			userSettings.guideRateRa = seekbarProgress;
			raGuideRateValueTV.setText(String.format("%d", seekbarProgress));
		}
		else if (seekBar == decGuideRateSeekBar)
		{
			userSettings.guideRateDec = seekbarProgress;
			decGuideRateValueTV.setText(String.format("%d", seekbarProgress));
		}
		else if (seekBar == raSlewLimitMinSeekBar)
		{
			// The RA limit is rounded to a whole number after scaling. For example, position 50
			// gives -20 + 60 × 50/99 ≈ 10.30, which rounds to 10.
			int raLimitMin = Math.round(floatForSeekBarInt(seekbarProgress, 
													RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX));
			userSettings.raLimitMin = raLimitMin;
			raSlewLimitMinValueTV.setText(String.format("%d", raLimitMin));
		} 
		else if (seekBar == raSlewLimitMaxSeekBar)
		{
			int raLimitMax = Math.round(floatForSeekBarInt(seekbarProgress, 
													RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX));
			userSettings.raLimitMax = raLimitMax;
			raSlewLimitMaxValueTV.setText(String.format("%d", raLimitMax));
		} 
		
		// Only user changes mark the screen dirty. Programmatic setProgress calls and onResume's
		// label refreshes pass false, so they never set needsSave.
		if (fromUser)
			needsSave = true;
	}

    /**
     * Copies stored settings into the widgets, refreshes labels and status, and starts the refresh
     * timer. scopeSettings must already be set before any getter below runs.
     */
    public void onResume()
    {
        super.onResume();

        // When onCreateView has not already provided adjusted settings, the shared scope settings
        // are fetched again from the activity.
        if (!skipSettings)
        {
            //	Reload our settings file
            scopeSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            skipSettings = false;
        }

        // Float settings are turned into seek-bar positions with the same min and max that
        // onProgressChanged uses to turn them back.
        int extPowerI = seekBarIntForFloat(userSettings.cevoMaxCurrent, EXT_POWER_MIN, EXT_POWER_MAX);
        int fastSlewRateI = seekBarIntForFloat(userSettings.fastSlewRate, FAST_SLEW_RATE_MIN, FAST_SLEW_RATE_MAX);

        trayLightingSeekBar.setProgress(userSettings.cevoTrayLighting);
        mountLightingSeekBar.setProgress(userSettings.cevoMountlighting);
        externalPowerRatingSeekBar.setProgress(extPowerI);

        // Each radio button is checked only when the stored code matches it. A code outside the
        // handled set leaves every button in its group unchecked.
        usbChargeModeAutoRB.setChecked(userSettings.cevoChargePortMode == 0);
        usbChargeModeOnRB.setChecked(userSettings.cevoChargePortMode == 1);
 		
   		// Equatorial and wedge alignment share type 2 and are told apart by the wedge flag, as
   		// onClick stores them.
   		alignWithSkyAlignRB.setChecked(scopeSettings.getScopeCEAlignmentType() == 0);
   		alignWithManualAlignRB.setChecked(scopeSettings.getScopeCEAlignmentType() == 1);
   		alignWithEquatorialAlignRB.setChecked((scopeSettings.getScopeCEAlignmentType() == 2) &&
   											(!scopeSettings.isScopeCEWedgeAlignment()));
   		alignWithWedgeAlignRB.setChecked((scopeSettings.getScopeCEAlignmentType() == 2) &&
  										(scopeSettings.isScopeCEWedgeAlignment()));
 		alignWithStarSenseAutoRB.setChecked(scopeSettings.getScopeCEAlignmentType() == 3);
 		alignWithStarSenseManualRB.setChecked(scopeSettings.getScopeCEAlignmentType() == 4);
		alignWithStarSenseWedgeCB.setChecked(scopeSettings.isScopeCEStarSenseWedgeEnabled());
		alignWithStarSenseSinglePointRB.setChecked(scopeSettings.getScopeCEAlignmentType() == 5);
		hibernateEnabledCB.setChecked(scopeSettings.isScopeCEHibernateEnabled());
		alignStarSensePreciseCB.setChecked(scopeSettings.isScopeCEStarSenseUsePreciseGoto());

		// The fast slew seek bar's enabled state follows the checkbox, as it does in onClick.
		fastSlewRateEnabledCB.setChecked(userSettings.fastSlewRateEnabled);
		fastSlewRateSeekBar.setEnabled(userSettings.fastSlewRateEnabled);
		fastSlewRateSeekBar.setProgress(fastSlewRateI);
		
		raAzAxisApproachDefaultRB.setChecked(!userSettings.reverseApproachDirectionAzm);
		raAzAxisApproachReversedRB.setChecked(userSettings.reverseApproachDirectionAzm);
		decAltAxisApproachDefaultRB.setChecked(!userSettings.reverseApproachDirectionAlt);
		decAltAxisApproachReversedRB.setChecked(userSettings.reverseApproachDirectionAlt);
		
		// Tracking codes 0 to 3 match the values written in onClick.
		int trkRate = scopeSettings.getScopeCETrackingRate();
		trackingRateSiderealRB.setChecked(trkRate == 1);
		trackingRateSolarRB.setChecked(trkRate == 2);
		trackingRateLunarRB.setChecked(trkRate == 3);
		trackingRateOffRB.setChecked(trkRate == 0);
		trackRAOnlyCB.setChecked(scopeSettings.isScopeCETrackRAOnly());
		
		// Stored RA limits are whole degrees mapped back onto 0..99. For example, 10 gives
		// position 50, which onProgressChanged turns back into 10.
		int raMinSlewI = seekBarIntForFloat(userSettings.raLimitMin, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX);
		int raMaxSlewI = seekBarIntForFloat(userSettings.raLimitMax, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX);
			
		// Backlash, horizon limits and guide rates go into the bars unscaled.
		backlashAltSeekBar.setProgress(userSettings.backlashAlt);
		backlashAzmSeekBar.setProgress(userSettings.backlashAzm);
		slewLimitMinSeekBar.setProgress(scopeSettings.getScopeCESlewLimitMin());
		slewLimitMaxSeekBar.setProgress(scopeSettings.getScopeCESlewLimitMax()); 
		
		// The RA limit bars are enabled only while the checkbox is checked, as onClick also
		// enforces.
		raSlewLimitEnabledCB.setChecked(userSettings.raLimitsEnabled);
		raSlewLimitMinSeekBar.setProgress(raMinSlewI);
		raSlewLimitMinSeekBar.setEnabled(userSettings.raLimitsEnabled);
		raSlewLimitMaxSeekBar.setProgress(raMaxSlewI);
		raSlewLimitMaxSeekBar.setEnabled(userSettings.raLimitsEnabled);
		
		cordWrapEnabledCB.setChecked(scopeSettings.isScopeCECordWrapEnabled());
		
		// Guide rates take the stored integers directly as bar positions.
		raGuideRateSeekBar.setProgress(userSettings.guideRateRa);
		decGuideRateSeekBar.setProgress(userSettings.guideRateDec);
		
		// After we've refreshed, call onChanged to update the labels for all the seekbars
		onProgressChanged(backlashAltSeekBar, backlashAltSeekBar.getProgress(), false);
		// setProgress notifies the listener only when the position actually changes, so these
		// explicit calls make sure every label is filled in. Passing false keeps needsSave clear.
		// The fast slew and lighting bars are not in this list.
		onProgressChanged(backlashAzmSeekBar, backlashAzmSeekBar.getProgress(), false);
		onProgressChanged(slewLimitMinSeekBar, slewLimitMinSeekBar.getProgress(), false);
		onProgressChanged(slewLimitMaxSeekBar, slewLimitMaxSeekBar.getProgress(), false);
		// The progress argument is ignored by onProgressChanged, which reads the bar's own
		// position instead.
		onProgressChanged(externalPowerRatingSeekBar, extPowerI, false);
		onProgressChanged(raSlewLimitMinSeekBar, raMinSlewI, false);
		onProgressChanged(raSlewLimitMaxSeekBar, raMaxSlewI, false);
		onProgressChanged(raGuideRateSeekBar, raGuideRateSeekBar.getProgress(), false);
		onProgressChanged(decGuideRateSeekBar, decGuideRateSeekBar.getProgress(), false);

		// The centroid is read only when buildSections left the calibration text visible, that is,
		// for mounts with the first sensor flag.
		int visible = calibrationInfoTV.getVisibility();
		if (visible == View.VISIBLE)		
		{
			MutableInt	xC = new MutableInt();
			MutableInt	yC = new MutableInt();
			
			// The calibrated x and y centroid come back through the two mutable holders and are
			// put into the localized format string.
			Telescope.getStarSenseCalibratedCentroid(xC, yC);
			
			calibrationInfoTV.setText(String.format(getString(R.string.cescope_calibrationinfo), xC.value, yC.value));
		}
		
		// The status is shown once right away, because the timer's first run comes only 5 seconds
		// later.
		updateScopeStatus();

		startUpdateTimer();
    }
	
	/**
	 * Touch start and stop need no handling; all seek-bar work happens in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{

	}

    /**
     * Has no effect and is called by nothing in this class.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        
    }
	
	//.........................................................................................
	public void startUpdateTimer()
	{
		if (!updateTimerRunning && (updateTimer != null))
		{
			// The flag is set before posting so that the task keeps rescheduling itself once it
			// runs.
			updateTimerRunning = true;
			updateTimer.postDelayed(updateTimerTask, 5000);
		}
	}
	
	//.........................................................................................
	public void stopUpdateTimer()
	{
		if (updateTimerRunning)
		{
			// The flag is cleared and pending posts are removed, so no refresh runs after a pause.
			updateTimerRunning = false;
			updateTimer.removeCallbacks(updateTimerTask);
		}
	}
}
