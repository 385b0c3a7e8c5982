/*
 * Lets the user change the telescope's direct-connect Wi-Fi password in two stages: first they
 * re-enter the current password, then they type and confirm a new one. When the fragment resumes
 * it registers for module 17 messages and for connection events, then asks the scope for its
 * password. The current-password check compares what the user typed against a cached copy of the
 * scope's password. A match sets passwordConfirmed, which unlocks the new-password fields. Setting
 * the password sends a set command followed by a read-back. onOriginMessage handles the replies,
 * updates the cache and the password stored for the current SSID, and then calls refreshUI.
 * refreshUI rebuilds every enabled and visible state from the connection, passwordConfirmed and
 * the field contents.
 */
package com.norvelin.skysafari;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.regex.Pattern;

public class OriginWiFiPasswordResetFragment extends CommonFragment implements TelescopeConnectionListener, Origin.OnMessageListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private static final String TAG = "OriginWiFiPasswordResetFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.origin_wifi_password_reset, container, false);

        errorLabel = mainView.findViewById(R.id.originwifipasswordreset_errorTV);
        errorLabel.setText("");

        confirmCurrentPasswordButton = mainView.findViewById(R.id.originwifipasswordreset_confirmPasswordBtn);
        confirmCurrentPasswordButton.setOnClickListener(this);

        currentPasswordTextField = mainView.findViewById(R.id.originwifipasswordreset_confirmPasswordET);
        // The same watcher is attached to all three password fields, so onTextChanged runs for
        // edits in any of them and can only tell them apart by checking focus.
        currentPasswordTextField.addTextChangedListener(this);

        confirmLabel = mainView.findViewById(R.id.originwifipasswordconfirm_messageTV);

        newPasswordContainer = mainView.findViewById(R.id.originwifipasswordreset_newPasswordLL);

        resetLabel = mainView.findViewById(R.id.originwifipasswordreset_messageTV);

        setNewPasswordButton = mainView.findViewById(R.id.originwifipasswordreset_setPasswordBtn);
        setNewPasswordButton.setOnClickListener(this);

        newPasswordTextField = mainView.findViewById(R.id.originwifipasswordreset_newPasswordET);
        newPasswordTextField.setText("");
        newPasswordTextField.addTextChangedListener(this);

        confirmNewPasswordTextField = mainView.findViewById(R.id.originwifipasswordreset_confirmNewPasswordET);
        confirmNewPasswordTextField.setText("");
        confirmNewPasswordTextField.addTextChangedListener(this);

        confirmNewPasswordFeedbackImage = mainView.findViewById(R.id.originwifipasswordreset_newPasswordMatchFeedbackIV);
        // Starts hidden; refreshUI shows it only once the new-password field has text and the
        // current password is confirmed. INVISIBLE keeps its layout space.
        confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);

        // The cached value is read here so the confirm button can enable before any reply arrives.
        // While the value is null, refreshUI keeps that button disabled and the confirm check
        // fails.
        currentPasswordFromScope = OriginApi.NetworkGetDirectConnectPasswordResponsePayload.getPasswordFromCache();

        // Pressing Done or Next on any field acts like the matching button, so the form can be
        // finished from the keyboard.
        currentPasswordTextField.setOnEditorActionListener(this);
        newPasswordTextField.setOnEditorActionListener(this);
        confirmNewPasswordTextField.setOnEditorActionListener(this);

        return mainView;
    }

    /**
     * For the new-password field, focus moves on to the confirm field only when the entry is
     * valid. validateNewPassword has already shown an alert and cleared the field when it is not.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            if(v == currentPasswordTextField) {
                confirmExistingPasswordButtonTapped();
            } else if(v == newPasswordTextField) {
                if(validateNewPassword()) {
                    confirmNewPasswordTextField.requestFocus();
                }
            }else if(v == confirmNewPasswordTextField) {
                setNewPasswordButtonTapped();
            }
            // Returning true consumes the action so the keyboard's default focus move does not
            // fight the focus handling above. Other action IDs return false and keep their default
            // behaviour.
            return true;
        }

        return false;
    }

    // Lifecycle
    @Override
    public void onResume() {
        // Listeners are registered before the request is sent, so a reply delivered to
        // onOriginMessage finds this fragment already listening.
        resumeOriginMessageListening();

        // The reply, handled as command 17006 in onOriginMessage, refreshes
        // currentPasswordFromScope.
        OriginApi.send_NetworkGetDirectConnectPassword();

        refreshUI();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes exactly the two registrations made in resumeOriginMessageListening, so no
        // messages reach a paused fragment.
        pauseOriginMessageListening();

        super.onPause();
    }

    // Event handling
    void confirmExistingPasswordButtonTapped() {
        String currentPassword = String.valueOf(currentPasswordTextField.getText());

        // A match needs both strings non-empty and equal. An empty entry or a scope password that
        // is missing or empty therefore always falls to the failure branch.
        if (currentPassword.length() > 0 && currentPasswordFromScope != null && currentPasswordFromScope.length() > 0 && currentPassword.equals(currentPasswordFromScope)) {
            errorLabel.setText("");
            passwordConfirmed = true;
            // The field is locked once confirmed. Typing into it again would clear
            // passwordConfirmed through onTextChanged.
            currentPasswordTextField.setEnabled(false);
            refreshUI();
            newPasswordTextField.requestFocus();
        } else {
            errorLabel.setText(getString(R.string.origin_wifi_password_reset_incorrect_password));
            String title = getString(R.string.origin_wifi_password_reset_incorrect_password);
            String message = getString(R.string.origin_wifi_password_reset_incorrect_password_message);

            Utility.showAlert(getActivity(), title, message, null);

            // Clearing the entry fires onTextChanged, and the refreshUI call then disables the
            // confirm button until something is typed again.
            currentPasswordTextField.setText("");
            refreshUI();
        }
    }

    // Passwords are 8 to 63 letters or digits
    protected boolean isPasswordValid(String password) {
        // For example, "abc12345" matches, while "abc1234" (7 characters) and "abc 1234" (contains
        // a space) do not.
        return Pattern.compile("^[a-zA-Z0-9]{8,63}$").matcher(password).matches();
    }

    /**
     * On failure it shows an alert, empties the new-password field and refocuses it, so callers
     * only need to stop on false.
     */
    protected boolean validateNewPassword(){
        if(!isPasswordValid(String.valueOf(newPasswordTextField.getText()))){
            String title = getString(R.string.origin_wifi_password_reset_invalid_password);
            String message = getString(R.string.origin_wifi_password_reset_invalid_password_message);

            Utility.showAlert(getActivity(), title, message, null);

            newPasswordTextField.setText("");
            newPasswordTextField.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Same check and recovery as validateNewPassword, applied to the confirm field.
     */
    protected boolean validateConfirmNewPassword(){
        if(!isPasswordValid(String.valueOf(confirmNewPasswordTextField.getText()))){
            String title = getString(R.string.origin_wifi_password_reset_invalid_password);
            String message = getString(R.string.origin_wifi_password_reset_invalid_password_message);

            Utility.showAlert(getActivity(), title, message, null);

            confirmNewPasswordTextField.setText("");
            confirmNewPasswordTextField.requestFocus();

            return false;
        }

        return true;
    }

    void setNewPasswordButtonTapped() {
        // The && order matters: nothing is validated or alerted when not on direct Wi-Fi, and the
        // confirm field is checked only after the new password passes.
        if(connectedToDirectWiFi() && validateNewPassword() && validateConfirmNewPassword()) {
            String newPassword = String.valueOf(newPasswordTextField.getText());
            String confirmNewPassword = String.valueOf(confirmNewPasswordTextField.getText());

            if (newPassword.equals(confirmNewPassword)) {
                // If the two entries differ, nothing is sent. refreshUI normally keeps the button
                // disabled in that case anyway.
                OriginApi.send_NetworkSetDirectConnectPassword(confirmNewPassword);

                // Read the password back from the scope
                OriginApi.send_NetworkGetDirectConnectPassword();
            }
        }
    }

    // Origin.OnMessageListener methods
    @Override
    public void onOriginMessage(int messageKind, int module, int command,
                                int errorCode, String errorMessage, String payload)
    {
        // Command 17006 reloads the cached scope password and saves it under the SSID of the
        // current network.
        if (command == 17006) {
            currentPasswordFromScope = OriginApi.NetworkGetDirectConnectPasswordResponsePayload.getPasswordFromCache();

            String ssid = Utility.currentNetworkSSID();
            OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(ssid, currentPasswordFromScope);
        } else if (command == 17014) {
            // A nonzero errorCode is treated as failure, and errorMessage is shown as the error.
            if (errorCode != 0) {
                errorLabel.setText(errorMessage);

            } else {
                String ssid = Utility.currentNetworkSSID();
                // The new password is stored from the text field here, before the field is cleared
                // a few lines below. Reversing that order would store an empty string.
                OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(ssid, String.valueOf(newPasswordTextField.getText()));

                String title = getString(R.string.origin_wifi_password_changed_message);
                Utility.showAlert(getActivity(), title, null);

                // A successful change resets the form to its first stage: confirmation is cleared,
                // all fields are emptied and the current-password field is unlocked.
                passwordConfirmed = false;

                currentPasswordTextField.setText("");
                errorLabel.setText("");
                newPasswordTextField.setText("");
                confirmNewPasswordTextField.setText("");

                currentPasswordTextField.setEnabled(true);
            }
        }

        // Runs for every module 17 message, including commands not handled above.
        refreshUI();
    }

    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin currentApp = SkySafariAppOrigin.getInstance();

        // 17 is the module number passed to both the add and remove calls; both must use the same
        // value.
        currentApp.addOriginModuleResponseListener(this, 17);

        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
    }

    @Override
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin currentApp = SkySafariAppOrigin.getInstance();

        currentApp.removeOriginModuleResponseListener(this, 17);
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
    }

    // TelescopeConnectionListener methods
    @Override
    public void telescopeConnectionOpened() {
        // Each connection callback only refreshes the UI, because connectedToDirectWiFi depends on
        // Telescope.isTelescopeOpen.
        refreshUI();
    }

    @Override
    public void telescopeConnectionFailedWithError(int error) {
        refreshUI();
    }

    @Override
    public void telescopeConnectionClosed(boolean clean) {
        refreshUI();
    }

    @Override
    public void telescopeConnectionOpening() {
        refreshUI();
    }

    // View.OnClickListener methods
    public void onClick(View v) {
        if (v == confirmCurrentPasswordButton) {
            confirmExistingPasswordButtonTapped();
        } else if (v == setNewPasswordButton) {
            setNewPasswordButtonTapped();
        }
    }

    // TextWatcher methods
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Focus identifies which field changed: editing the current password always revokes an
        // earlier confirmation.
        if (currentPasswordTextField.isFocused()) {
            passwordConfirmed = false;

            // Below 8 characters the error label is cleared, so a stale "incorrect password"
            // message disappears while the user retypes.
            if (String.valueOf(currentPasswordTextField.getText()).length() < 8) {
                errorLabel.setText("");
            }
        }

        // Refreshing on every keystroke keeps the match icon and button states in step with the
        // fields.
        refreshUI();
    }
    public void afterTextChanged(Editable s) {
        // ignore
    }

    // Interface control
    boolean connectedToDirectWiFi() {
        // Both conditions are required: joined to the scope's ad-hoc network and with the
        // telescope connection open.
        return OriginDirectConnectFragment.isConnectedToAdHocWiFi() && Telescope.isTelescopeOpen();
    }

    void refreshUI() {
        // When connected, the states follow from passwordConfirmed and the field texts. Otherwise
        // every control is disabled and the direct-connect message is shown.
        if (connectedToDirectWiFi()) {
            String currentPassword = String.valueOf(currentPasswordTextField.getText());

            // Password reset controls
            if (passwordConfirmed) {
                confirmCurrentPasswordButton.setEnabled(false);
                currentPasswordTextField.setEnabled(false);
            } else {
                currentPasswordTextField.setEnabled(true);
                // The confirm button needs typed text and a known scope password. It does not need
                // them to match; confirmExistingPasswordButtonTapped checks that.
                if (currentPassword.length() > 0 && currentPasswordFromScope != null) {
                    confirmCurrentPasswordButton.setEnabled(true);
                } else {
                    confirmCurrentPasswordButton.setEnabled(false);
                }
            }

            // New password controls
            newPasswordContainer.setVisibility(passwordConfirmed ? View.VISIBLE : View.GONE);
            // Before confirmation the new-password container is GONE, taking no space, and its
            // fields are disabled.
            newPasswordTextField.setEnabled(passwordConfirmed);
            confirmNewPasswordTextField.setEnabled(passwordConfirmed);

            String newPassword = String.valueOf(newPasswordTextField.getText());
            String confirmNewPassword = String.valueOf(confirmNewPasswordTextField.getText());

            // Example: new "abcd1234" with confirm "abcd12" shows the cross and disables Set.
            // Confirm "abcd1234" shows the check and enables Set. An empty confirm hides the icon.
            if (newPassword.length() > 0 && passwordConfirmed) {
                if (newPassword.equals(confirmNewPassword)) {
                    setNewPasswordButton.setEnabled(true);
                    confirmNewPasswordFeedbackImage.setVisibility(View.VISIBLE);
                    confirmNewPasswordFeedbackImage.setImageDrawable(getActivity().getDrawable(R.drawable.check_20));
                    confirmNewPasswordFeedbackImage.setImageTintList(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorSkyButtonSkyCasting)));
                } else {
                    if (confirmNewPassword.length() > 0) {
                        setNewPasswordButton.setEnabled(false);
                        confirmNewPasswordFeedbackImage.setVisibility(View.VISIBLE);
                        confirmNewPasswordFeedbackImage.setImageDrawable(getActivity().getDrawable(R.drawable.close_20));
                        confirmNewPasswordFeedbackImage.setImageTintList(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorSkyButtonError)));
                    } else {
                        confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);
                        setNewPasswordButton.setEnabled(false);
                    }
                }
            } else {
                setNewPasswordButton.setEnabled(false);
                confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);
            }
        } else {
            currentPasswordTextField.setEnabled(false);
            confirmCurrentPasswordButton.setEnabled(false);
            // INVISIBLE here, unlike GONE in the connected case, so the container keeps its space
            // while disconnected.
            newPasswordContainer.setVisibility(View.INVISIBLE);
            newPasswordTextField.setEnabled(false);
            confirmNewPasswordTextField.setEnabled(false);
            setNewPasswordButton.setEnabled(false);
            confirmNewPasswordFeedbackImage.setVisibility(View.INVISIBLE);

            // This replaces any earlier error text while not on direct Wi-Fi.
            errorLabel.setText(R.string.origin_wifi_must_be_in_direct_connect_msg);
        }
    }

    // Views
    LinearLayout newPasswordContainer;
    SSTextView confirmLabel;
    SSEditText currentPasswordTextField;
    SSButton confirmCurrentPasswordButton;
    SSTextView resetLabel;
    SSEditText newPasswordTextField;
    SSEditText confirmNewPasswordTextField;
    SSButton setNewPasswordButton;
    SSTextView errorLabel;
    SSImageView confirmNewPasswordFeedbackImage;

    // State
    private String currentPasswordFromScope;
    /**
     * Starts false. It becomes true only after a matching current password, and false again when
     * the current-password field is edited or a change succeeds.
     */
    private boolean passwordConfirmed;

}
