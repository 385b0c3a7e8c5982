/*
 * A screen with two switches for scope options, tilt-to-slew and saving a log file. onResume takes
 * the activity's Settings object and sets both switches from it. onClick writes a toggled switch
 * back to that same object.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsScopeSetupFragment extends CustomTitleFragment implements View.OnClickListener {
	
	private MaterialSwitch tiltToSlewSwitch;
	private MaterialSwitch saveLogFileSwitch;
	/**
	 * Null until onResume runs. onClick depends on it, which holds because the switches only take
	 * clicks once the fragment is resumed.
	 */
	private Settings settings;
	
	@Override
	public void onClick(View v) {
		if (v == tiltToSlewSwitch) {
			// Only the clicked switch is written, and the other setting is left as it was.
			settings.setScopeTiltToSlew(tiltToSlewSwitch.isChecked());
		} else if (v == saveLogFileSwitch) {
			settings.setScopeSaveLogFile(saveLogFileSwitch.isChecked());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "Scope Settings.html";
		
		mainView = inflater.inflate(R.layout.settings_scopesetup, container, false);
		installCustomTitle(getString(R.string.setscope_scopesetuptitle));
		
		tiltToSlewSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsScopeSetup_tiltToSlew);
		saveLogFileSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsScopeSetup_saveLogFile);
		
		tiltToSlewSwitch.setOnClickListener(this);
		saveLogFileSwitch.setOnClickListener(this);
		
		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		settings = SkySafariActivity.currentInstance.settings;
		
		tiltToSlewSwitch.setChecked(settings.isScopeTiltToSlew());
		saveLogFileSwitch.setChecked(settings.isScopeSaveLogFile());
	}
}
