/*
 * Handles the device picker's DEVICE_SELECTED broadcast by unregistering itself, then copying the
 * chosen Bluetooth device's name and address into the EquipmentSettings passed in earlier through
 * setEquipmentSettings. Without that call nothing is stored, though the receiver still
 * unregisters.
 */
package com.norvelin.skysafari.scope;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvelin.skysafari.scparse.EquipmentSettings;

/**
 * Receives the device picker's selection, unregisters itself and stores the
 * selected device's name and address in the equipment settings.
 */

public class BluetoothConnectActivityReceiver extends BroadcastReceiver {
    private EquipmentSettings equipmentSettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.bluetooth.devicepicker.action.DEVICE_SELECTED".equals(intent.getAction())) {
            // Because the receiver unregisters on the first selection, a later pick needs it
            // registered again.
            context.unregisterReceiver(this);

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null && equipmentSettings != null) {
                String deviceName = device.getName();
                String deviceUUID = device.getAddress();

                // A device with no name is stored under its address, so the name is set whenever
                // either value is known.
                if (deviceName != null)
                {
                    equipmentSettings.setDeviceNameAlpacaINDI(deviceName);
                }
                else if (deviceUUID != null)
                {
                    equipmentSettings.setDeviceNameAlpacaINDI(deviceUUID);
                }

                if (deviceUUID != null)
                    equipmentSettings.setDeviceUUIDAlpacaINDI(deviceUUID.trim());
            }
        }
    }

    public void setEquipmentSettings(EquipmentSettings settings){ equipmentSettings = settings; }
}
