/*
 * A wizard step that lets the user pick a telescope protocol type from radio buttons built when
 * the view is created, and writes the choice into the shared equipmentSettings. The choices are
 * filtered by the device's connection type. The chosen protocol decides whether the wizard has 4
 * or 5 steps, and the title reflects that. onResume checks the button that matches the stored
 * protocol, and Next stores the checked type and then adds ScopeMountTypeFragment as the following
 * step.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;

public class ScopeTypeFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener {
	private RadioGroup radioGroup;
	/**
	 * Holds the types in the same order as the radio buttons, so a button's child index in
	 * radioGroup is its index into this array.
	 */
	private ScopeType[] scopeTypes;
	private int connectionTypesToInclude;
	
	/*********************************************************************
	 * Subroutines
	 *********************************************************************/
	private void setWizardMaxForProtocol() {
		// Maximum number of steps depends on the device protocol type
		if (equipmentSettings == null) { return; }
		
		// The demo and SynScan Link protocols get a 4-step wizard; every other protocol gets 5.
		// The title is rebuilt each time so it shows the new maximum.
		if ((equipmentSettings.getDeviceProtocolType() == ScopeType.DEMO_TELESCOPE) ||
			(equipmentSettings.getDeviceProtocolType() == ScopeType.SKYWATCHER_SYNSCANLINK)) 
		{
			wizardStepNumberMax = 4;
		} else {
			wizardStepNumberMax = 5;
		}
		setTitle(String.format(getString(R.string.equipsetbase_title), wizardStepNumber, wizardStepNumberMax));
	}
	
	/*********************************************************************
	 * Overrides and interfaces
	 *********************************************************************/
	/*
	 * View.OnClickListener
	 */	
	@Override
	public void onClick(View v) {
		if (v == nextBtn) {
			// Set the selected scope type
			int selectedId = radioGroup.getCheckedRadioButtonId();
			View selectedRadioBtn = radioGroup.findViewById(selectedId);
			int index = radioGroup.indexOfChild(selectedRadioBtn);
			// The bounds check also covers the case of no selection: getCheckedRadioButtonId
			// returns -1, findViewById returns null, and indexOfChild gives -1. The protocol is
			// then left unchanged.
			if ((index >= 0) && (index < scopeTypes.length)) {
				equipmentSettings.setDeviceProtocolType(scopeTypes[index].type);
			}
			
			// Continue to the mount type step
			setWizardMaxForProtocol();
			EquipmentSettingsEditFragmentBase nextFragment = new ScopeMountTypeFragment();
			nextFragment.initializeAsNextStep(this);
			CommonFragment.addFragment(nextFragment, containerResourceID);
		} else {
			// Scope type selection change
			int index = radioGroup.indexOfChild(v);
			if ((index >= 0) && (index < scopeTypes.length)) {
				int newScopeType = scopeTypes[index].type;
				equipmentSettings.setDeviceProtocolType(scopeTypes[index].type);
				scopeTypeValue.setText(scopeTypes[index].name);
				
				// Change step numbers
				// Protocol types 100 and 90 use one step less
				if ((newScopeType == 100) ||
					(newScopeType == 90)) 
				{
					// The maximum changes here; the title is refreshed below.
					wizardStepNumberMax = 4;
				} else {
					wizardStepNumberMax = 5;
				}
				setTitle(String.format(getString(R.string.equipsetbase_title), wizardStepNumber, wizardStepNumberMax));
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.scope_type, container, false);
		
		initializeBaseUIElements(savedInstanceState);
		
		if (headerView != null) {
			// Set header text fields and visibilities
			ipAddressLabel.setVisibility(View.GONE);
			ipAddressValue.setVisibility(View.GONE);
			portNumLabel.setVisibility(View.GONE);
			portNumValue.setVisibility(View.GONE);
			mountTypeLabel.setVisibility(View.GONE);
			mountTypeValue.setVisibility(View.GONE);	
			descriptiveTextLabel.setText(R.string.scopetype_selectmessage);
		}
		
		radioGroup = (RadioGroup)mainView.findViewById(R.id.scopeType_scopeTypeGroup);
		
		// Connection types 1 and 2 list the scope types of connection type 3
		connectionTypesToInclude = equipmentSettings.getDeviceConnectionType();
		if ((connectionTypesToInclude == 1) || (connectionTypesToInclude == 2)) {
			connectionTypesToInclude = 3;
		}
		
		scopeTypes = ScopeData.getScopeTypesSortedByNameForConnectionType(connectionTypesToInclude);
		for (int i = 0; i < scopeTypes.length; i++) {
			// Buttons are added in array order, so child i matches scopeTypes[i]; onClick and
			// onResume both rely on that.
			RadioButton s = new SSRadioButton(getActivity());
			
			radioGroup.addView(s);
			s.setText(scopeTypes[i].name);
			s.setOnClickListener(this);
		}
		
		setWizardMaxForProtocol();
		
		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// If no listed type equals the stored protocol, no button is checked, and Next then keeps
		// the protocol as it was.
		for (int i = 0; i < scopeTypes.length; i++) {
			if (equipmentSettings.getDeviceProtocolType() == scopeTypes[i].type) {
				RadioButton s = (RadioButton)radioGroup.getChildAt(i);
				s.setChecked(true);
				break;
			}
		}
		setWizardMaxForProtocol();
	}
}
