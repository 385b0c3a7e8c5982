/*
 * Lists every known mount type as a radio button, stores the chosen one in the equipment settings
 * being edited, and then moves the setup flow to the next screen. onCreateView builds the buttons
 * in the same order as mountTypes, and onClick and onResume both rely on that match between radio
 * child index and array index. Tapping a button only updates the displayed mount name; the value
 * is written to the settings when Next is pressed.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;

public class ScopeMountTypeFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener {
    /**
     * Sorted by name; entry i belongs to the i-th child of radioGroup.
     */
    private MountType[] mountTypes;
    private RadioGroup radioGroup;

    /**
     * Refreshes the settings' name and runs protocol-specific setup for the Reginato encoder and
     * ZWO AM3/AM5 protocols. The mount type is read before that setup and written back after it,
     * so the type picked on this screen is what remains whatever those init calls set.
     */
    private void updateConfiguration() {
        this.equipmentSettings.setName(this.equipmentSettings.titleString());
        int mountType = this.equipmentSettings.getScopeMountType();
        if (this.equipmentSettings.getDeviceProtocolType() == ScopeType.REGINATO_ENCODER_SYSTEM) {
            this.equipmentSettings.initForReginatoEncoder();
        } else if (this.equipmentSettings.getDeviceProtocolType() == ScopeType.ZWO_AM3_AM5) {
            this.equipmentSettings.initForZWOAM5();
        }
        this.equipmentSettings.setScopeMountType(mountType);
    }

    public void onClick(View view) {
        int tappedIndex = -1;
        if (view == this.nextBtn) {
            // Maps the checked button back to its mount type by child index; an index outside the
            // array leaves the stored type as it was.
            int checkedIndex = this.radioGroup.indexOfChild(this.radioGroup.findViewById(this.radioGroup.getCheckedRadioButtonId()));
            if (checkedIndex >= 0 && checkedIndex < this.mountTypes.length) {
                this.equipmentSettings.setScopeMountType(this.mountTypes[checkedIndex].type);
            }
            updateConfiguration();
            EquipmentSettingsEditFragmentBase nextFragment = null;
            // The next screen depends on the protocol, tested in this order. Alpaca or INDI gets
            // none and the flow stops here, SkyFi goes to Wi-Fi setup and Celestron AUX to
            // SkyPortal communication. The demo telescope and SkyWatcher SynScan link go straight
            // to options, and every other protocol goes to the communication screen.
            if (this.equipmentSettings.isAlpacaSettings() || this.equipmentSettings.isINDISettings()) {
                nextFragment = null;
            } else if (this.equipmentSettings.isSkyFiSettings()) {
                nextFragment = new WifiDeviceConfigurationFragment();
            } else if (this.equipmentSettings.isCelestronAuxSettings()) {
                nextFragment = new ScopeSkyPortalCommunicationFragment();
            } else if (this.equipmentSettings.getDeviceProtocolType() != ScopeType.DEMO_TELESCOPE && this.equipmentSettings.getDeviceProtocolType() != ScopeType.SKYWATCHER_SYNSCANLINK) {
                nextFragment = new ScopeCommunicationFragment();
            } else {
                nextFragment = new ScopeOptionsFragment();
            }
            if (nextFragment != null) {
                nextFragment.initializeAsNextStep(this);
                CommonFragment.addFragment(nextFragment, this.containerResourceID);
                return;
            }
            return;
        }
        // Any other click is a radio tap; it only updates the visible mount name label.
        int childIndex = this.radioGroup.indexOfChild(view);
        if (childIndex >= 0 && childIndex < this.mountTypes.length) {
            tappedIndex = childIndex;
        }
        if (tappedIndex >= 0) {
            this.mountTypeValue.setText(this.mountTypes[tappedIndex].name);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mainView = inflater.inflate(R.layout.scope_mounttype, container, false);
        initializeBaseUIElements(savedInstanceState);
        if (this.headerView != null) {
            this.ipAddressLabel.setVisibility(View.GONE);
            this.ipAddressValue.setVisibility(View.GONE);
            this.portNumLabel.setVisibility(View.GONE);
            this.portNumValue.setVisibility(View.GONE);
            this.descriptiveTextLabel.setText(R.string.scopemounttype_selectmessage);
        }
        this.radioGroup = (RadioGroup) this.mainView.findViewById(R.id.scopeMountType_scopeMountTypeGroup);
        this.mountTypes = ScopeData.getMountTypesSortedByName();
        for (MountType mountType : this.mountTypes) {
            SSRadioButton newRadioBtn = new SSRadioButton(getActivity());
            this.radioGroup.addView(newRadioBtn);
            newRadioBtn.setText(mountType.name);
            newRadioBtn.setOnClickListener(this);
        }
        return this.mainView;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Checks the button whose mount type equals the stored one, stopping at the first match; if
     * none matches, this method checks no button.
     */
    public void onResume() {
        super.onResume();
        for (int i = 0; i < this.mountTypes.length; i++) {
            if (this.equipmentSettings.getScopeMountType() == this.mountTypes[i].type) {
                ((RadioButton) this.radioGroup.getChildAt(i)).setChecked(true);
                return;
            }
        }
    }
}
