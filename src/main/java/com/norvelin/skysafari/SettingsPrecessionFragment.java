/*
 * A settings screen for the sky chart's corrections: precession epoch, nutation, aberration,
 * proper motion, light time, dynamic time and refraction. Each switch writes straight to a static
 * SkyChart setter when clicked, and onResume reads them all back. The epoch text field works
 * differently. Typing only sets a dirty flag, and the text is parsed and applied later, on a focus
 * change of the field or when the screen pauses.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.text.NumberFormat;
import java.text.ParseException;

public class SettingsPrecessionFragment extends CustomTitleFragment
								implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
	
	private MaterialSwitch useCurrentEpochSwitch;
	private TextView precessionEpochLabel;
	private EditText precessionEpochTF;
	private MaterialSwitch includeNutationSwitch;
	private MaterialSwitch aberrationSwitch;
	private MaterialSwitch properMotionSwitch;
	private MaterialSwitch lightTimeSwitch;
	private MaterialSwitch dynamicTimeSwitch;
	private MaterialSwitch refractionSwitch;
	private Settings settings;
	/**
	 * Set by any text change, including the program's own setText calls in setEpochText. After a
	 * resume it is therefore already true, so the next focus change or pause re-parses the shown
	 * value.
	 */
	private boolean epochTextChanged;
	
	private void parseEpochText() {
		String text = precessionEpochTF.getText().toString();
		// The default-locale NumberFormat accepts that locale's decimal separator. It parses a
		// leading number and ignores trailing text: "2000.5 AD" gives 2000.5. Text with no leading
		// number throws ParseException and leaves the epoch unchanged.
		NumberFormat format = NumberFormat.getInstance();
		try {
			double yearNum = format.parse(text).doubleValue();
			// Only the fixed epoch changes here. The year becomes a Julian date, and the current
			// precession and nutation flags are passed back unchanged.
			SkyChart.setPrecession(AstroLib.AAJulianYearToJD(yearNum), SkyChart.getDoPrecession(), SkyChart.getDoNutation());
			// Rewrites the field from the stored epoch to one decimal, so "2000.57" is shown as
			// "2000.6".
			setEpochText();
			SettingsMainFragment.updateIfNeeded();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Cleared even after a parse failure. The bad text stays visible but is not parsed again
		// until the user edits it.
		epochTextChanged = false;
	}
	
	private void setEpochText() {
		double epoch = AstroLib.AAJDToJulianYear(SkyChart.getFixedPrecessionEpoch());
		// Uses the default locale, so the separator written matches the one the parser expects.
		precessionEpochTF.setText(String.format("%.1f", epoch));
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onClick(View v) {
		if (v == useCurrentEpochSwitch) {
			// The switch state becomes the precession flag, and the stored fixed epoch is passed
			// through untouched.
			SkyChart.setPrecession(SkyChart.getFixedPrecessionEpoch(), useCurrentEpochSwitch.isChecked(), SkyChart.getDoNutation());
			// Refreshes the epoch field's enabled state to follow the switch.
			enableControls();
			SettingsMainFragment.updateIfNeeded();
		} else if (v == includeNutationSwitch) {
			SkyChart.setPrecession(SkyChart.getFixedPrecessionEpoch(), SkyChart.getDoPrecession(), includeNutationSwitch.isChecked());
		} else if (v == aberrationSwitch) {
			SkyChart.setAberration(aberrationSwitch.isChecked());
		} else if (v == properMotionSwitch) {
			SkyChart.setProperMotion(properMotionSwitch.isChecked());
		} else if (v == lightTimeSwitch) {
			SkyChart.setLightTime(lightTimeSwitch.isChecked());
		} else if (v == refractionSwitch) {
			SkyChart.setRefraction(refractionSwitch.isChecked());
		} else if (v == dynamicTimeSwitch) {
			SkyChart.setDynamicTimeCorrection(0.0, dynamicTimeSwitch.isChecked());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "Precession.html";
		
		mainView = inflater.inflate(R.layout.settings_precession, container, false);
		installCustomTitle(getString(R.string.setprecession_title));
		
		useCurrentEpochSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_useCurrentEpoch);
		precessionEpochLabel = (TextView)mainView.findViewById(R.id.settingsPrecession_epochLabel);
		precessionEpochTF = (EditText)mainView.findViewById(R.id.settingsPrecession_epochTF);
		includeNutationSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_includeNutation);
		aberrationSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_aberration);
		properMotionSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_properMotion);
		lightTimeSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_lightTime);
		dynamicTimeSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_dynamicTime);
		refractionSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsPrecession_refraction);
		
		useCurrentEpochSwitch.setOnClickListener(this);
		includeNutationSwitch.setOnClickListener(this);
		aberrationSwitch.setOnClickListener(this);
		properMotionSwitch.setOnClickListener(this);
		lightTimeSwitch.setOnClickListener(this);
		dynamicTimeSwitch.setOnClickListener(this);
		refractionSwitch.setOnClickListener(this);
		
		precessionEpochTF.setOnFocusChangeListener(this);
		precessionEpochTF.addTextChangedListener(this);
		
		return mainView;
	}
	
	/**
	 * Called on both gaining and losing focus, and applies any pending edit either way.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (epochTextChanged) {
			parseEpochText();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Applies an edit typed just before leaving the screen, when no focus change has happened.
		if (epochTextChanged) {
			parseEpochText();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		settings = SkySafariActivity.currentInstance.settings;
		
		useCurrentEpochSwitch.setChecked(SkyChart.getDoPrecession());
		setEpochText();
		includeNutationSwitch.setChecked(SkyChart.getDoNutation());
		aberrationSwitch.setChecked(SkyChart.getAberration());
		properMotionSwitch.setChecked(SkyChart.getProperMotion());
		lightTimeSwitch.setChecked(SkyChart.getLightTime());
		dynamicTimeSwitch.setChecked(SkyChart.isDynamicTimeCorrectionAutomatic());
		refractionSwitch.setChecked(SkyChart.getRefraction());
		
		// Runs after the switches are set, so the epoch field's enabled state matches the restored
		// value.
		enableControls();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		epochTextChanged = true;
	}


	private void enableControls() {
		// The label and field are editable only while the switch is off.
		precessionEpochLabel.setEnabled(!useCurrentEpochSwitch.isChecked());
		precessionEpochTF.setEnabled(!useCurrentEpochSwitch.isChecked());
	}
}
