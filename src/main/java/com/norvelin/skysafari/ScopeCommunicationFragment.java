/*
 * Edits how the app reaches a telescope, holding the choice as connection type 1 for Bluetooth or
 * 2 for Wi-Fi in the inherited equipmentSettings. onCreateView finds the views, loads the stored
 * values and ends with setConnectionType, which syncs radio buttons, fields, value labels and the
 * check button. Tapping the Bluetooth section goes through a permission check, sometimes via a
 * system request answered in onRequestPermissionsResult, before the system device picker opens
 * with btReceiver listening for the choice. Wi-Fi fields are written back to settings when they
 * lose focus. btReceiver is the one shared piece of state; it is dropped before each new picker
 * and in onDestroy.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvelin.skysafari.scope.BluetoothConnectActivityReceiver;

import java.util.ArrayList;
import java.util.List;

public class ScopeCommunicationFragment
 extends EquipmentSettingsEditFragmentBase
 implements View.OnClickListener, View.OnFocusChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, TextWatcher {

    private final static String TAG = "WiFiDeviceConfigurationFragment";

    private View bluetoothConfigSection;
    private SSRadioButton useWiFiRB;
    private View wifiConfigSection;
    private SSRadioButton useBluetoothRB;
    private EditText ipAddressTF;
    private EditText portNumTF;

    /**
     * Only 1 selects Bluetooth in setConnectionType; any other value, including the 2 used for
     * Wi-Fi, is handled as Wi-Fi.
     */
    private int connectionType;
    @SuppressWarnings("unused")
    private boolean successfullyConnected;
    /**
     * Non-null from the start of pickBTDevice until unregisterBTReceiver; it may already have
     * unregistered itself.
     */
    private BluetoothConnectActivityReceiver btReceiver;

    /**
     * The receiver is registered for DEVICE_SELECTED before the picker starts so the selection
     * broadcast can reach it, and it gets equipmentSettings so the chosen device is stored there.
     */
    private void pickBTDevice() {
        // A picker closed without a choice leaves its receiver registered.
        unregisterBTReceiver();
        btReceiver = new BluetoothConnectActivityReceiver();
        btReceiver.setEquipmentSettings(equipmentSettings);
        getActivity().registerReceiver(btReceiver, new IntentFilter("android.bluetooth.devicepicker.action.DEVICE_SELECTED"));
        Intent intent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");

        intent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false);
        // 0: show all device types
        intent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0);

        // Keeps the picker out of the recent tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Returns without doing anything when no activity instance exists. With BLUETOOTH_CONNECT
     * granted it opens the picker at once; otherwise the picker opens only from
     * onRequestPermissionsResult.
     */
    private void pickBTDeviceCheckPermissions() {
        if(SkySafariActivity.currentInstance == null) return;

        String[] berms = {Manifest.permission.BLUETOOTH_CONNECT};
        List<String> neededPerms = new ArrayList<>();

        for (String s : berms) {
            if (ContextCompat.checkSelfPermission(SkySafariActivity.currentInstance, s) == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "Need bluetooth permissions." + s);
                neededPerms.add(s);
            }
        }
        if (neededPerms.size() > 0) {
            // The activity forwards the result to this fragment; onRequestPermissionsResult clears
            // this registration again.
            SkySafariActivity.currentInstance.setOnRequestPermissionsResultCallback(this);
            Log.d(TAG, "Requesting bluetooth permissions." + neededPerms);
            // The request code must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(SkySafariActivity.currentInstance, neededPerms.toArray(new String[0]), SkySafariApp.PERMISSIONS_REQUEST_BLUETOOTH);
        } else pickBTDevice();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onClick(View view) {
        // setupUIForConnectionCheck clears focus on both fields, so onFocusChange stores their
        // current text in equipmentSettings before the delayed test runs.
        if (view == checkNowButton) {
            setupUIForConnectionCheck();

            // Test the connection after a 100 ms delay
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {

                    // A status of 0 means verified; any other value shows the error text prefixed
                    // with the app name.
                    int connectionStatus = testNetworkConnection();
                    if (connectionStatus == 0)
                        descriptiveTextLabel.setText(R.string.scopecomm_connectionverifiedmsg);
                    else
                        descriptiveTextLabel.setText(SkySafariApp.appName() + getString(R.string.skysafari_wirelessconnperscopeerror));

                    setupUIForConnectionCheckFinished();
                }
            }, 100);

            return;
        }

        if (view == useBluetoothRB) {
            setConnectionType(1);
            return;
        }

        if (view == useWiFiRB) {
            setConnectionType(2);
            return;
        }

        // The next step is added to the same container, and initializeAsNextStep gives it this
        // fragment as its previous step.
        if (view == nextBtn) {
            Utility.hideKeyboard(this);

            ScopeOptionsFragment nextFragment = new ScopeOptionsFragment();
            nextFragment.initializeAsNextStep(this);
            CommonFragment.addFragment(nextFragment, this.containerResourceID);
            return;
        }

        // The whole section row acts as the button that starts device selection.
        if (view == bluetoothConfigSection) {
            pickBTDeviceCheckPermissions();
            return;
        }
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        successfullyConnected = false;

        mainView = inflater.inflate(R.layout.scope_communication, container, false);

        // setConnectionType at the end writes to checkNowButton, descriptiveTextLabel and the
        // value labels, none of which this class assigns.
        initializeBaseUIElements(savedInstanceState);

        useBluetoothRB = mainView.findViewById(R.id.scopecomm_useBluetoothRB);
        useBluetoothRB.setOnClickListener(this);

        bluetoothConfigSection = mainView.findViewById(R.id.scopecomm_bluetoothSection);
        SSViewHolder bluetoothSection = new SSViewHolder(bluetoothConfigSection);
        bluetoothSection.text.setText(R.string.scopecomm_selectdevice);
        bluetoothSection.detailText.setText(equipmentSettings.getDeviceNameAlpacaINDI());
        bluetoothConfigSection.setOnClickListener(this);

        useWiFiRB = mainView.findViewById(R.id.scopecomm_useWiFiRB);
        useWiFiRB.setOnClickListener(this);

        wifiConfigSection = mainView.findViewById(R.id.scopecomm_wifiConnectSection);

        ipAddressTF = mainView.findViewById(R.id.scopecomm_ipAddress);
        ipAddressTF.setOnFocusChangeListener(this);
        ipAddressTF.addTextChangedListener(this);
        ipAddressTF.setText(equipmentSettings.getDeviceCommIPAddress());

        portNumTF = mainView.findViewById(R.id.scopecomm_portNum);
        portNumTF.setOnFocusChangeListener(this);
        portNumTF.addTextChangedListener(this);
        portNumTF.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));

        checkNowButtonTitle = this.getString(R.string.equipsetbase_checkconnection);

        // Also rewrites both fields from settings, so in Bluetooth mode the values loaded above
        // are replaced by an empty address and port 0.
        setConnectionType(equipmentSettings.getDeviceConnectionType());

        return mainView;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus loss saves; typing alone changes nothing, as the TextWatcher methods are
        // empty.
        if ((v == ipAddressTF) && !hasFocus) {
            equipmentSettings.setDeviceCommIPAddress(ipAddressTF.getText().toString());
            ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
            return;
        }

        // Empty, non-numeric or out-of-range text such as "abc" or "99999999999" throws, so 0 is
        // stored, yet the label still shows the raw text.
        if ((v == portNumTF) && !hasFocus) {
            String value = portNumTF.getText().toString();
            try {
                equipmentSettings.setDeviceCommPortNum(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                equipmentSettings.setDeviceCommPortNum(0);
            }
            portNumValue.setText(value);
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The callback is cleared for every request code, so a later request must register again.
        if(SkySafariActivity.currentInstance != null ) {
            SkySafariActivity.currentInstance.setOnRequestPermissionsResultCallback(null);
        }
        // Any denied entry fails the request, while an empty grantResults array leaves success
        // true and opens the picker. On failure the screen falls back to Wi-Fi (2).
        if (requestCode == SkySafariApp.PERMISSIONS_REQUEST_BLUETOOTH) {
            boolean success = true;
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    success = false;
                }
            }
            if (success) pickBTDevice();
            else setConnectionType(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the device name, which the receiver may have changed while the picker was in
        // front.
        SSViewHolder bluetoothSection = new SSViewHolder(bluetoothConfigSection);
        bluetoothSection.detailText.setText(equipmentSettings.getDeviceNameAlpacaINDI());
    }

    /**
     * The receiver unregisters itself when a device is chosen, so it may no longer be registered.
     */
    private void unregisterBTReceiver() {
        // Without an activity nothing is done and btReceiver stays set.
        if (btReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(btReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            btReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterBTReceiver();
        super.onDestroy();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Saves the type first, then updates the views. Choosing Bluetooth erases the stored Wi-Fi
     * values, so a port of 4030 becomes 0 and switching back to Wi-Fi shows 0.
     */
    void setConnectionType(int newConnectionType) {
        connectionType = newConnectionType;
        equipmentSettings.setDeviceConnectionType(connectionType);

        boolean useBluetooth = false;
        if (connectionType == 1)
            useBluetooth = true;

        useBluetoothRB.setChecked(useBluetooth);

        useWiFiRB.setChecked(!useBluetooth);

        // This call does not reach the text fields, so they are enabled or disabled separately
        // below.
        wifiConfigSection.setEnabled(!useBluetooth);

        if (useBluetooth) {
            ipAddressValue.setText("-");
            portNumValue.setText("-");
            equipmentSettings.setDeviceCommIPAddress("");
            equipmentSettings.setDeviceCommPortNum(0);
        } else {
            ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
            portNumValue.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
            descriptiveTextLabel.setText(String.format(this.getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));
        }

        // Runs after the Bluetooth branch has cleared settings, so the fields show an empty
        // address and "0" while the labels show "-".
        ipAddressTF.setText(equipmentSettings.getDeviceCommIPAddress());
        ipAddressTF.setEnabled(!useBluetooth);

        portNumTF.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
        portNumTF.setEnabled(!useBluetooth);

        updateCheckConnectionButton();
    }

    void setupUIForConnectionCheck() {
        ipAddressTF.clearFocus();
        portNumTF.clearFocus();
        // Re-enabled in setupUIForConnectionCheckFinished once the test result is shown.
        checkNowButton.setEnabled(false);
        SkySafariActivity.currentInstance.showActivity(true);
        descriptiveTextLabel.setText(R.string.scopecomm_checkingconnectionmsg);
    }

    void setupUIForConnectionCheckFinished() {
        SkySafariActivity.currentInstance.showActivity(false);
        checkNowButton.setEnabled(true);
    }

    void updateCheckConnectionButton() {
        // Checking is offered only outside Bluetooth mode.
        boolean enabled = (connectionType != 1);
        checkNowButton.setEnabled(enabled);
    }
}
