/*
 * Lets the user view and set the PIN on the telescope's host controller, with the button and text
 * field enabled only while the scope is open. Each connection callback and each module 10 message
 * re-runs refreshUI. Command 10001 copies the cached PIN into the text field. Tapping the button
 * sends a set-PIN request tagged with the Android ID when no PIN is cached, and otherwise goes to
 * resetPinWithNewPin.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class OriginPinManagementFragment extends CommonFragment implements TelescopeConnectionListener, Origin.OnMessageListener {

    private static final String TAG = "OriginPinManagementFragment";

    SSTextView connectionStatusLabel;
    SSTextView connectionStatusInstructions;

    SSButton pinButton;
    SSEditText pinTextField;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.origin_pin_management, container, false);

        connectionStatusLabel = (SSTextView) mainView.findViewById(R.id.originpinmanagment_titleTV);
        connectionStatusInstructions = (SSTextView)mainView.findViewById(R.id.originpinmanagment_instructionsTV);

        pinButton = (SSButton)mainView.findViewById(R.id.originpinmanagemet_setPinButton);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPINButtonTapped();
            }
        });

        pinTextField = (SSEditText)mainView.findViewById(R.id.originpinmanagemet_pinEditText);
        return mainView;
    }

    @Override
    public void telescopeConnectionOpening() {
        refreshUI();
    }

    @Override
    public void telescopeConnectionOpened() {
        refreshUI();
    }

    @Override
    public void telescopeConnectionFailedWithError(int error) {
        refreshUI();
    }


    @Override
    public void telescopeConnectionClosed(boolean wasClean) {
        refreshUI();
    }

    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        // Only command 10001 reloads the field from the cache, but every message in module 10
        // re-applies the enabled state.
        if (command == 10001) {
            refreshPinFromCachedResponse();
        }
        refreshUI();
    }

    @Override
    public void onPause() {
        pauseOriginMessageListening();
        super.onPause();
    }

    @Override
    public void onResume() {
        resumeOriginMessageListening();
        super.onResume();
    }

    @Override
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 10);
    }

    @Override
    public void resumeOriginMessageListening() {
        // Registered before super.onResume and removed before super.onPause, so module 10 messages
        // are received only between those two points.
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 10);
    }

    /**
     * Enables both the button and the field together, so one is never editable without the other.
     */
    void refreshUI() {
        if (Telescope.isTelescopeOpen()) {
            pinButton.setEnabled(true);
            pinTextField.setEnabled(true);
        } else {
            pinButton.setEnabled(false);
            pinTextField.setEnabled(false);
        }
    }
    /**
     * A null cached PIN leaves whatever the user has typed untouched.
     */
    void refreshPinFromCachedResponse() {
        if (Telescope.isTelescopeOpen()) {
            String pinFromResponse = OriginApi.HostControllerGetPinResponsePayload.getPinFromCache();
            if (pinFromResponse != null) {
                pinTextField.setText(pinFromResponse);
            }
        }
    }

    void setPINButtonTapped() {
        if (Telescope.isTelescopeOpen()) {
            // A cached PIN is taken to mean a PIN already exists on the scope. That choice decides
            // between sending the set request and calling resetPinWithNewPin.
            boolean isPinnedToHomeController = OriginApi.HostControllerGetPinResponsePayload.getPinFromCache() != null;
            if (isPinnedToHomeController) {
                String newPin = pinTextField.getText().toString();
                resetPinWithNewPin(newPin);
            } else {
                OriginApi.send_HostControllerSetPin(Utility.getAndroidID(getContext()), pinTextField.getText().toString());
            }
        }
    }

    /**
     * Shows a not-implemented notice; newPin is not sent to the scope.
     */
    void resetPinWithNewPin(String newPin) {
        Utility.showNotImplemented(getContext());
    }
}
