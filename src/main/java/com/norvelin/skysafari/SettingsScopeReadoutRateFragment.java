/*
 * A screen for picking the telescope's readout rate from the list that ScopeData supplies.
 * onCreateView adds one radio button per rate, in array order. Child index i of the group
 * therefore stands for readoutRates[i], and both onClick and onResume rely on that match. A click
 * stores the chosen rate in the base class's equipmentSettings. onResume checks the button whose
 * rate equals the selected scope settings' rate.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.ReadoutRate;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scparse.EquipmentSettings;

public class SettingsScopeReadoutRateFragment extends EquipmentSettingsEditFragmentBase {

	private RadioGroup radioGroup;
	
	@Override
	public void onClick(View v) {
		int count = radioGroup.getChildCount();
		// Finds the clicked button's position: the third button maps to readoutRates[2].
		for (int i = 0; i < count; i++) {
			if (radioGroup.getChildAt(i) == v) {
				// Fetched again on each click, so it must come back in the same order used to
				// build the buttons.
				ReadoutRate[] readoutRates = ScopeData.getReadoutRates();
				equipmentSettings.setScopeReadoutRate(readoutRates[i].rate);
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.settings_scopereadoutrate, container, false);
		
		initializeBaseUIElements(savedInstanceState);
		
		setTitle(getString(R.string.set_redoutrate));
		radioGroup = (RadioGroup)mainView.findViewById(R.id.settingsScopeReadoutRate_scopeReadoutRateGroup);
		
		ReadoutRate[] readoutRates = ScopeData.getReadoutRates();
		for (int i = 0; i < readoutRates.length; i++) {
			RadioButton rb = new SSRadioButton(getActivity());
			radioGroup.addView(rb);
			rb.setText(readoutRates[i].name);
			rb.setOnClickListener(this);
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
		
		EquipmentSettings selectedSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
		
		ReadoutRate[] readoutRates = ScopeData.getReadoutRates();
		for (int i = 0; i < readoutRates.length; i++) {
			// If no rate matches, no button is checked. If several match, the radio group keeps
			// only the last one checked.
			if (selectedSettings.getScopeReadoutRate() == readoutRates[i].rate)
				((RadioButton)radioGroup.getChildAt(i)).setChecked(true);
		}
	}

}
