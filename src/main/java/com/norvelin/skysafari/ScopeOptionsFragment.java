/*
 * Edits the last options of a scope or imager preset (name, timeout, time-and-location sending,
 * readout rate and encoder resolution) and saves it to the user's data. Every edit in the four
 * text fields sets textChanged. parseText copies the text into the settings only on a field focus
 * change, on pause, or before a save, and onResume writes the settings back into the controls. The
 * save button adds the preset if it is not yet among the loaded objects, persists it otherwise,
 * and then returns to the equipment settings list.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.UserData;

public class ScopeOptionsFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private EditText decAltResolutionTF;
    private View encoderResolutionView;
    private CheckBox getAutomaticallyCB;
    private EditText presetNameTF;
    private EditText raAzmResolutionTF;
    private SSButton savePresetBtn;
    private SSViewHolder setReadoutRateVH;
    private SSCheckBox setTimeAndLocationCB;
    /**
     * Set by onTextChanged and cleared by parseText; it marks field text not yet copied into
     * equipmentSettings.
     */
    private boolean textChanged;
    private EditText timeoutSecsTF;

    /**
     * Copies the fields into equipmentSettings; a number that fails to parse is skipped silently,
     * leaving the stored value unchanged.
     */
    private void parseText() {
        this.equipmentSettings.setName(this.presetNameTF.getText().toString().trim());
        try {
            this.equipmentSettings.setScopeTimeoutSecs(Double.parseDouble(this.timeoutSecsTF.getText().toString().trim()));
        } catch (NumberFormatException e) {
        }
        try {
            String raTicksText = this.raAzmResolutionTF.getText().toString().trim();
            // setText shows the tick fields with an explicit sign, such as "+4096", so a leading
            // '+' is removed before parsing to 4096.
            if (raTicksText.startsWith("+")) {
                raTicksText = raTicksText.substring(1);
            }
            this.equipmentSettings.setScopeRAEncoderTicksPerRev(Integer.parseInt(raTicksText));
        } catch (NumberFormatException e) {
        }
        try {
            String decTicksText = this.decAltResolutionTF.getText().toString().trim();
            if (decTicksText.startsWith("+")) {
                decTicksText = decTicksText.substring(1);
            }
            this.equipmentSettings.setScopeDecEncoderTicksPerRev(Integer.parseInt(decTicksText));
        } catch (NumberFormatException e) {
        }
        // Rewriting the fields shows the values actually stored, so rejected input such as a
        // timeout of "abc" reverts to the previous number. Clearing textChanged must come after
        // this call, because setText fires onTextChanged and sets the flag again.
        setText();
        this.textChanged = false;
    }

    private void setText() {
        this.presetNameTF.setText(this.equipmentSettings.getName());
        this.timeoutSecsTF.setText(String.valueOf(this.equipmentSettings.getScopeTimeoutSecs()));
        // %+d always prints a sign: 4096 becomes "+4096" and -2048 stays "-2048".
        this.raAzmResolutionTF.setText(String.format("%+d", this.equipmentSettings.getScopeRAEncoderTicksPerRev()));
        this.decAltResolutionTF.setText(String.format("%+d", this.equipmentSettings.getScopeDecEncoderTicksPerRev()));
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Handles the save button, the time-and-location checkbox, the readout-rate row and the
     * automatic encoder checkbox; the save branch does not return, so the later tests still run
     * but match nothing.
     */
    public void onClick(View view) {
        if (view == this.savePresetBtn) {
            // Pending edits are committed first so the saved object holds the latest text.
            if (this.textChanged) {
                parseText();
            }
            SkySafariActivity.currentInstance.showActivity(true);
            // Runs when the save finishes and first hides the activity indicator. On success it
            // selects this preset as the camera settings if no camera is connected, or as the
            // scope settings if no telescope is open; a failure shows an alert with the error
            // text. Either way it pops back to the equipment settings list.
            SaveCallback callback = new SaveCallback() {
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (e == null) {
                        if (ScopeOptionsFragment.this.equipmentSettings.isImagerSettings()) {
                            if (!SkySafariActivity.getCameraControl().isConnected()) {
                                SkySafariActivity.currentInstance.setSelectedCameraSettings(ScopeOptionsFragment.this.equipmentSettings);
                            }
                        } else if (!Telescope.isTelescopeOpen()) {
                            SkySafariActivity.currentInstance.setSelectedScopeSettings(ScopeOptionsFragment.this.equipmentSettings);
                        }
                    } else {
                        Utility.showAlert(ScopeOptionsFragment.this.getActivity(), ScopeOptionsFragment.this.getString(R.string.equipsettingslist_savePresetsTitle), String.format(ScopeOptionsFragment.this.getString(R.string.equipsettingslist_savePresetsFailMessage), ScopeOptionsFragment.this.equipmentSettings.titleString()) + "\n\n" + e.getLocalizedMessage(), null);
                    }
                    CommonFragment.popToFragmentNamed(EquipmentSettingsListFragment.class.getName());
                }
            };
            // A preset whose unique id is not among the loaded objects is added as new and an
            // existing one is persisted in place; both report through the same callback.
            if (UserData.currentUserData().getEquipmentSettingsArrayMgr().findWithIdentifierInLoadedobjects(this.equipmentSettings.getUniqueId()) == null) {
                UserData.currentUserData().addObject(this.equipmentSettings, callback);
            } else {
                this.equipmentSettings.persistForUserData(callback);
            }
        }
        if (view == this.setTimeAndLocationCB) {
            this.equipmentSettings.setScopeSendTimeAndLocation(this.setTimeAndLocationCB.isChecked());
        } else if (view == this.setReadoutRateVH.itemView) {
            // Opens the readout rate picker on the same settings; onResume refreshes the row's
            // detail text when this fragment shows again.
            SettingsScopeReadoutRateFragment readoutRateFragment = new SettingsScopeReadoutRateFragment();
            readoutRateFragment.initializeWithEquipmentSettings(this.equipmentSettings, this.creatingNewSettings);
            CommonFragment.addFragment(readoutRateFragment, this.containerResourceID);
        }
        // While encoder ticks are queried automatically, the manual resolution fields are
        // disabled; clearing the box enables them again.
        if (view == this.getAutomaticallyCB) {
            boolean queryEncoder = this.getAutomaticallyCB.isChecked();
            this.equipmentSettings.setScopeQueryEncoderTicks(queryEncoder);
            this.raAzmResolutionTF.setEnabled(!queryEncoder);
            this.decAltResolutionTF.setEnabled(!queryEncoder);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mainView = inflater.inflate(R.layout.scope_options, container, false);
        initializeBaseUIElements(savedInstanceState);
        if (this.headerView != null) {
            this.deviceTitleLabel.setText(R.string.scopeoptions_title);
            this.descriptiveTextLabel.setText(R.string.scopeoption_descriptivemessage);
        }
        this.savePresetBtn = (SSButton) this.mainView.findViewById(R.id.scopeoptions_savePreset);
        this.savePresetBtn.setOnClickListener(this);
        this.presetNameTF = (EditText) this.mainView.findViewById(R.id.scopeoptions_nameTF);
        this.presetNameTF.setOnFocusChangeListener(this);
        this.presetNameTF.addTextChangedListener(this);
        this.setTimeAndLocationCB = (SSCheckBox) this.mainView.findViewById(R.id.scopeoptions_timeAndLocationCB);
        this.setTimeAndLocationCB.setOnClickListener(this);
        this.setReadoutRateVH = new SSViewHolder(this.mainView.findViewById(R.id.scopeoptions_readoutRateRow));
        this.setReadoutRateVH.text.setText(R.string.set_redoutrate);
        this.setReadoutRateVH.detailText.setText(ScopeData.getReadoutRateName(this.equipmentSettings.getScopeReadoutRate()));
        this.setReadoutRateVH.itemView.setOnClickListener(this);
        this.timeoutSecsTF = (EditText) this.mainView.findViewById(R.id.scopeoptions_timeoutSecsTF);
        this.timeoutSecsTF.setOnFocusChangeListener(this);
        this.timeoutSecsTF.addTextChangedListener(this);
        this.encoderResolutionView = this.mainView.findViewById(R.id.scopeoptions_encoderResolutionView);
        this.raAzmResolutionTF = (EditText) this.mainView.findViewById(R.id.scopeoptions_raAzmResolutionTF);
        this.decAltResolutionTF = (EditText) this.mainView.findViewById(R.id.scopeoptions_decAltResolutionTF);
        this.getAutomaticallyCB = (CheckBox) this.mainView.findViewById(R.id.scopeoptions_getAutomaticallyCB);
        this.raAzmResolutionTF.setOnFocusChangeListener(this);
        this.raAzmResolutionTF.addTextChangedListener(this);
        this.decAltResolutionTF.setOnFocusChangeListener(this);
        this.decAltResolutionTF.addTextChangedListener(this);
        this.getAutomaticallyCB.setOnClickListener(this);
        // Imager presets hide the time-and-location option.
        if (this.equipmentSettings.isImagerSettings()) {
            this.setTimeAndLocationCB.setVisibility(View.GONE);
        }
        return this.mainView;
    }

    /**
     * A focus change on a watched field, gained or lost, commits pending text.
     */
    public void onFocusChange(View view, boolean focus) {
        if (this.textChanged) {
            parseText();
        }
    }

    /**
     * Pausing commits pending text, so edits reach the settings when the screen is left.
     */
    public void onPause() {
        super.onPause();
        if (this.textChanged) {
            parseText();
        }
    }

    public void onResume() {
        super.onResume();
        if (this.setReadoutRateVH != null) {
            this.setReadoutRateVH.detailText.setText(ScopeData.getReadoutRateName(this.equipmentSettings.getScopeReadoutRate()));
        }
        int deviceType = this.equipmentSettings.getDeviceProtocolType();
        // The resolution row is visible only for protocol types 50..59 and 80. For other types it
        // is made View.INVISIBLE, which keeps its space.
        boolean isEncoderType = (deviceType >= ScopeType.TANGENT_BBOX && deviceType <= ScopeType.REGINATO_ENCODER_SYSTEM) || deviceType == ScopeType.SITECH_CONTROLLER;
        this.encoderResolutionView.setVisibility(isEncoderType ? View.VISIBLE : View.INVISIBLE);
        // The checkbox and field enablement are synced only for encoder-type protocols, while
        // setText runs for every type.
        if (isEncoderType) {
            boolean queryEncoderTicks = this.equipmentSettings.isScopeQueryEncoderTicks();
            this.raAzmResolutionTF.setEnabled(!queryEncoderTicks);
            this.decAltResolutionTF.setEnabled(!queryEncoderTicks);
            this.getAutomaticallyCB.setChecked(queryEncoderTicks);
        }
        setText();
        this.setTimeAndLocationCB.setChecked(this.equipmentSettings.isScopeSendTimeAndLocation());
    }

    /**
     * Fires for edits in any of the four watched text fields, including the ones setText makes.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.textChanged = true;
    }
}
