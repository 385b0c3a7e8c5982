/*
 * Shows and edits the WiFi module's network name, passphrase and direct-connect password, reading
 * them from Telescope on every resume and writing all three back in one call when the user sends.
 * After a successful read, onResume fills the fields, copies the three strings into initialConfig
 * as the baseline for hasUnsavedChanges, and, for the module type that has one, selects the
 * direct-connect band radio. A band change goes to the module as soon as the user picks it, while
 * the text fields are only sent by the send button or the Apply choice in the leave dialog. The
 * back-press callback is registered in onCreateView, re-registered on each resume and removed on
 * pause, so it only intercepts back presses while this screen is resumed. configSentSuccessfully
 * and suppressBandChange are flags shared across these paths: the first ends change detection
 * after a successful send, and the second stops radio changes made by the code from reaching the
 * module.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.norvelin.skysafari.scparse.EquipmentSettings;

/**
 * Fragment for configuring Celestron WiFi module settings.
 * Handles SSID, passphrase, and direct connect password configuration.
 */
public class SettingsConfigureAccessFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher, Constants {

    /**
     * Band codes exchanged with Telescope.auxWiFiGetDCBand and auxWiFiSetDCBand; dcBandChanged
     * maps any radio other than the 5 GHz one to the 2.4 GHz code.
     */
    public static int kDCBand_2_4GHz = 0;
    public static int kDCBand_5GHz = 1;
    /**
     * Enforced twice, with its own message in sendConfigInfoToSkyQLink and again in
     * isValidDCPassword, and also formatted into the too-short message.
     */
    private static final int MIN_DC_PASSWORD_LENGTH = 8;

    // UI elements
    private EditText ssidTF;
    private EditText passphraseTF;
    private EditText dcpassphraseTF;
    private View dcPassphraseRow;
    private Switch dcPasswordProtectSwitch;
    private View telitSection;
    private RadioGroup dcBandGroup;
    private RadioButton dcBand24Radio;
    private RadioButton dcBand5Radio;
    private Button restartBtn;
    private Button sendConfigBtn;
    private TextView sendConfigMsg;
    private TextView direcConnectPWMsg;
    /**
     * Refreshed from the activity's selected scope settings on each resume.
     */
    public EquipmentSettings equipmentSettings;

    // State
    private String savedDCPassword = "";
    /**
     * Filled in place by getCelestronWiFiModuleConfiguration; initialConfig keeps copies of its
     * three strings as the baseline for change detection.
     */
    private CelestronWiFiModuleConfig config = new CelestronWiFiModuleConfig();
    private CelestronWiFiModuleConfig initialConfig = new CelestronWiFiModuleConfig();
    /**
     * Set only after a send succeeds; while true, hasUnsavedChanges reports nothing to save even
     * if fields are edited again, until the next resume clears it.
     */
    private boolean configSentSuccessfully = false;
    private boolean isTelitModule = false;

    private OnBackPressedCallback onBackPressedCallback;
    /**
     * Limits the restart-required alert to once per resume, however many times the band is
     * changed.
     */
    private boolean hasShownBandChangeAlert = false;
    /**
     * While true, dcBandChanged ignores radio changes made by this fragment itself.
     */
    private boolean suppressBandChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.settings_configure_access_point, container, false);
        installCustomTitle(getString(R.string.setaccess_acesspointconfig));

        ssidTF = mainView.findViewById(R.id.settingsConfigureAccess_ssid_TF);
        passphraseTF = mainView.findViewById(R.id.settingsConfigureAccess_passphraseTF);
        dcpassphraseTF = mainView.findViewById(R.id.settingsConfigureAccess_dcpassphraseTF);
        dcPassphraseRow = mainView.findViewById(R.id.settingsConfigureAccess_dcPassphraseRow);
        dcPasswordProtectSwitch = mainView.findViewById(R.id.settingsConfigureAccess_dcPasswordProtectSwitch);
        telitSection = mainView.findViewById(R.id.settingsConfigureAccess_telitSection);
        dcBandGroup = mainView.findViewById(R.id.settingsConfigureAccess_dcBandGroup);
        dcBand24Radio = mainView.findViewById(R.id.settingsConfigureAccess_dcBand24Radio);
        dcBand5Radio = mainView.findViewById(R.id.settingsConfigureAccess_dcBand5Radio);
        restartBtn = mainView.findViewById(R.id.settingsConfigureAccess_restartBtn);
        sendConfigBtn = mainView.findViewById(R.id.settingsConfigureAccess_sendConfigBtn);
        sendConfigMsg = mainView.findViewById(R.id.settingsConfigureAccess_sendConfigMsg);
        direcConnectPWMsg = mainView.findViewById(R.id.settingsConfigureAccess_directConnectMsg);

        ssidTF.addTextChangedListener(this);
        passphraseTF.addTextChangedListener(this);
        dcpassphraseTF.addTextChangedListener(this);

        sendConfigBtn.setOnClickListener(this);
        restartBtn.setOnClickListener(this);
        sendConfigMsg.setText(R.string.setaccess_enterconfigurationmessage);
        direcConnectPWMsg.setText(R.string.setaccess_directconnectpasswordmessage);

        // The listener also fires when onResume calls setChecked with a changed value;
        // savedDCPassword is assigned before that call, so the field receives the fetched
        // password.
        dcPasswordProtectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dcPasswordProtectChanged(isChecked);
            }
        });

        // Also fires when a radio is checked from code, which is why dcBandChanged first tests
        // suppressBandChange.
        dcBandGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dcBandChanged(checkedId);
            }
        });

        // Register back press callback to prompt about unsaved changes
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (hasUnsavedChanges()) {
                    // On Apply the pop only happens if the send succeeds; a validation failure or
                    // a failed send leaves the screen open.
                    confirmDiscardChanges(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressedCallback.setEnabled(false);
                            CommonFragment.popFragment();
                        }
                    });
                } else {
                    onBackPressedCallback.setEnabled(false);
                    CommonFragment.popFragment();
                }
            }
        };
        SkySafariActivity.currentInstance.getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        equipmentSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        configSentSuccessfully = false;
        hasShownBandChangeAlert = false;
        // Removing before adding avoids a second registration of the same callback, and re-adding
        // puts it ahead of callbacks added since, because the dispatcher tries the most recently
        // added enabled callback first.
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
            SkySafariActivity.currentInstance.getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        }

        // Fetch current configuration from the telescope
        if (Telescope.getCelestronWiFiModuleConfiguration(config) == 0) {
            // Populate UI with current configuration
            ssidTF.setText(config.ssid);
            passphraseTF.setText(config.pass);
            dcpassphraseTF.setText(config.dcpass);

            // Save initial values for change detection
            initialConfig.ssid = config.ssid;
            initialConfig.pass = config.pass;
            initialConfig.dcpass = config.dcpass;

            // Determine if DC password protection is enabled based on firmware response
            boolean hasDcPassword = (config.dcpass != null && config.dcpass.length() > 0);
            savedDCPassword = hasDcPassword ? config.dcpass : "";
            dcPasswordProtectSwitch.setChecked(hasDcPassword);
            dcPassphraseRow.setVisibility(hasDcPassword ? View.VISIBLE : View.GONE);
            dcpassphraseTF.setEnabled(hasDcPassword);

            // Telit section only for Telit WiFi modules (module type 3)
            isTelitModule = (Telescope.getModuleType() == Telescope.MODULE_TYPE_CELESTRON_TELIT);
            if (isTelitModule) {
                telitSection.setVisibility(View.VISIBLE);
                // Checking a radio fires dcBandGroup's listener when the selection changes.
                // suppressBandChange keeps dcBandChanged from sending the band back to the module.
                int currentBand = Telescope.auxWiFiGetDCBand();
                suppressBandChange = true;
                // Any band value other than the 5 GHz code selects the 2.4 GHz radio.
                if (currentBand == kDCBand_5GHz) {
                    dcBand5Radio.setChecked(true);
                } else {
                    dcBand24Radio.setChecked(true);
                }
                suppressBandChange = false;
            } else {
                telitSection.setVisibility(View.GONE);
            }
        } else {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifimodulerror), getString(R.string.setaccess_wifierrormessage), null);
        }
    }

    @Override
    public void onPause() {
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
        }
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View which) {
        if (which == sendConfigBtn) {
            sendConfigInfoToSkyQLink();
        } else if (which == restartBtn) {
            restartWiFiModule();
        }
    }

    /**
     * Apply sends the config and then runs onDiscard only if the send succeeds. Cancel leaves
     * the screen open.
     */
    private void confirmDiscardChanges(final Runnable onDiscard) {
        // Positive is Apply, negative is Cancel and neutral is Discard, in the same order as the
        // three button labels.
        Utility.showAlertOKCancelNeutral(getActivity(),
                getString(R.string.setaccess_unsavedChanges),
                getString(R.string.setaccess_unsavedChangesMsg),
                getString(R.string.setaccess_applyChanges),
                getString(android.R.string.cancel),
                getString(R.string.setaccess_discardChanges),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Apply changes then navigate back
                            sendConfigInfoToSkyQLink();
                            if (configSentSuccessfully && onDiscard != null) onDiscard.run();
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            // Discard changes and navigate back
                            if (onDiscard != null) onDiscard.run();
                        }
                        // BUTTON_NEGATIVE = Cancel, do nothing (stay on page)
                    }
                });
    }

    /**
     * Compares the current field values with the baseline from the last fetch; the direct-connect
     * password only counts while the switch is on.
     */
    private boolean hasUnsavedChanges() {
        if (configSentSuccessfully) return false;
        if (!ssidTF.getText().toString().equals(initialConfig.ssid)) return true;
        if (!passphraseTF.getText().toString().equals(initialConfig.pass)) return true;
        // With the switch off the password counts as empty, so switching protection off on a
        // module that reported "abcdefgh" is a change, because "" differs from the baseline.
        String currentDCPass = dcPasswordProtectSwitch.isChecked() ? dcpassphraseTF.getText().toString() : "";
        if (!currentDCPass.equals(initialConfig.dcpass)) return true;
        return false;
    }

    private void dcPasswordProtectChanged(boolean checked) {
        if (checked) {
            dcpassphraseTF.setText(savedDCPassword);
            dcpassphraseTF.setEnabled(true);
            dcPassphraseRow.setVisibility(View.VISIBLE);
            dcpassphraseTF.requestFocus();
        } else {
            // Text left in the field while the switch is off is ignored by both the send and the
            // change check.
            dcpassphraseTF.setEnabled(false);
            dcPassphraseRow.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts only strings of at least 8 characters whose codes all lie in 0x20 through 0x7F
     * inclusive; "abc defg" passes because a space is 0x20, while a tab (0x09) anywhere fails.
     */
    private boolean isValidDCPassword(String password) {
        if (password == null || password.length() < MIN_DC_PASSWORD_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x20 || c > 0x7F) {
                return false;
            }
        }
        return true;
    }

    private void dcBandChanged(int checkedId) {
        if (suppressBandChange) return;
        // Called after suppressBandChange is checked, so it only runs for selections the user
        // makes.
        int newBand = (checkedId == R.id.settingsConfigureAccess_dcBand5Radio) ? kDCBand_5GHz : kDCBand_2_4GHz;
        if (Telescope.auxWiFiSetDCBand(newBand)) {
            // A successful set only shows the restart-required alert; the radio keeps the user's
            // choice.
            if (!hasShownBandChangeAlert) {
                hasShownBandChangeAlert = true;
                Utility.showAlert(getActivity(), getString(R.string.setaccess_restartRequired), getString(R.string.setaccess_restartRequiredMsg), null);
            }
        } else {
            // Revert the radio selection
            suppressBandChange = true;
            if (newBand == kDCBand_5GHz) {
                // Reverting fires the group listener, which suppressBandChange makes a no-op.
                dcBand24Radio.setChecked(true);
            } else {
                dcBand5Radio.setChecked(true);
            }
            suppressBandChange = false;
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifimodulerror), getString(R.string.setaccess_bandSetError), null);
        }
    }

    /**
     * Shows a restarting message when auxWiFiReconfigure reports success and an error alert
     * otherwise.
     */
    private void restartWiFiModule() {
        if (Telescope.auxWiFiReconfigure()) {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifiRestarting), getString(R.string.setaccess_wifiRestartingMsg), null);
        } else {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifimodulerror), getString(R.string.setaccess_wifiRestartError), null);
        }
    }

    /**
     * Leaves dcpass empty when the switch is off, so the send disables direct-connect protection.
     */
    private void sendConfigInfoToSkyQLink() {
        String ssid = ssidTF.getText().toString();
        String pass = passphraseTF.getText().toString();
        String dcpass = "";

        if (dcPasswordProtectSwitch.isChecked()) {
            dcpass = dcpassphraseTF.getText().toString();

            // Length is checked before characters, so a short string gets the too-short message
            // even if it also contains characters out of range.
            if (dcpass.length() < MIN_DC_PASSWORD_LENGTH) {
                Utility.showAlert(getActivity(), getString(R.string.setaccess_passwordTooShort), String.format(getString(R.string.setaccess_passwordTooShortMsg), MIN_DC_PASSWORD_LENGTH), null);
                return;
            }

            if (!isValidDCPassword(dcpass)) {
                Utility.showAlert(getActivity(), getString(R.string.setaccess_invalidPassword), getString(R.string.setaccess_invalidPasswordMsg), null);
                return;
            }
        }

        // A result of 0 marks success, which ends change detection and lets the Apply path in
        // confirmDiscardChanges pop the screen.
        if (Telescope.setCelestronWiFiModuleConfiguration(ssid, pass, dcpass) == 0) {
            configSentSuccessfully = true;
            Utility.showAlert(getActivity(), getString(R.string.setaccess_successtitle), getString(R.string.setaccess_successswitchtocelestron), null);
        } else {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifinotconfigured), getString(R.string.setaccess_wifinotconfiguredmessage), null);
        }
    }
}
