/*
 * Builds ConnectedDevice objects and uses them to scan for devices or to test a connection.
 * Devices come either from a protocol type code plus a device type string, or from ready
 * EquipmentSettings. The protocol-code entry point first turns the code into EquipmentSettings.
 * Every path then goes through createConnectedDeviceFromEquipmentSettings, which picks the
 * concrete class. Scan and validation results reach the caller through completion handlers, not
 * return values.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scope.CameraType;
import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.util.ArrayList;

public class ConnectedDeviceFactory {
    public static ConnectedDevice createConnectedDeviceFromDeviceProtocolType(int deviceProtocolType, String deviceType){
        EquipmentSettings equipmentSettings = EquipmentSettings.createDefaultEquipmentSettings();
        // Each recognized protocol code gets its own initializer. The deviceType string is used
        // only by the INDI, Alpaca and default branches; the Celestron and SmartEye branches
        // ignore it.
        switch (deviceProtocolType){
            //Setup to connect to Celestron Origin device
            case ScopeType.CELESTRON_ORIGIN_SCOPE: {
                // The initializer's return value replaces the default settings, so that returned
                // object is the one handed to the device.
                equipmentSettings = equipmentSettings.initForCelestronOrigin();
                return createConnectedDeviceFromEquipmentSettings(equipmentSettings);
            }

            // Setup for Celestron AUX
            case ScopeType.CELESTRON_AUX: {
                equipmentSettings = equipmentSettings.initForCelestronAux();
                return createConnectedDeviceFromEquipmentSettings(equipmentSettings);

            }


            // Setup for INDI
            case DeviceConfig.kDeviceProtocolINDI: {
                equipmentSettings = equipmentSettings.initForINDIWithDeviceType(deviceType);
                return createConnectedDeviceFromEquipmentSettings(equipmentSettings);
            }

            //Setup to connect to the Alpaca protocol
            case DeviceConfig.kDeviceProtocolAlpaca:
            {
                equipmentSettings = equipmentSettings.initForAlpacaWithDeviceType(deviceType);
                return createConnectedDeviceFromEquipmentSettings(equipmentSettings);
            }

            // Setup for the SmartEye camera
            case CameraType.SMARTEYE_CAMERA: {
                equipmentSettings = equipmentSettings.initForSmartEye();
                return createConnectedDeviceFromEquipmentSettings(equipmentSettings);
            }

            //Setup to connect to any other kind of device
            default:
                // Unrecognized codes keep the default settings and only override the protocol and
                // device type. The code is passed through unchanged rather than rejected.
                equipmentSettings.setDeviceProtocolType(deviceProtocolType);
                equipmentSettings.setDeviceType(deviceType);
                return createConnectedDeviceFromEquipmentSettings(equipmentSettings);
        }
    }

    public static ConnectedDevice createConnectedDeviceFromEquipmentSettings(EquipmentSettings equipmentSettings){
        // The checks run in order: the SmartEye protocol wins first, then Alpaca settings whose
        // device type is exactly "camera". Anything else becomes a plain ConnectedDevice. For
        // example, Alpaca settings with device type "telescope" fall through to ConnectedDevice.
        // Putting the literal first keeps a null device type from throwing.
        if(equipmentSettings.getDeviceProtocolType() == CameraType.SMARTEYE_CAMERA) {
            // Both camera classes also receive the static SkySafariActivity.currentInstance
            // alongside the settings.
            return new SmartEyeCamera(SkySafariActivity.currentInstance, equipmentSettings);
        } else if(equipmentSettings.isAlpacaSettings() && "camera".equals(equipmentSettings.getDeviceType())) {
            return new AlpacaCamera(SkySafariActivity.currentInstance, equipmentSettings);
        } else {
            return new ConnectedDevice(equipmentSettings);
        }
    }

    public static void scanForMatchingDevicesWithDeviceProtocolType(int deviceProtocolType, String deviceType, ConnectedDevice.AvailableDevicesCompletionHandler completion){
        ConnectedDevice connectedDevice = createConnectedDeviceFromDeviceProtocolType(deviceProtocolType, deviceType);
        if(connectedDevice != null){
            connectedDevice.scanForMatchingDevices(completion);
        }
        else{
            // Passing an empty list means the caller's handler still runs even when no device
            // object exists.
            completion.onComplete(new ArrayList<>());
        }
    }

    public static void scanForMatchingDevicesWithEquipmentSettings(EquipmentSettings equipmentSettings, ConnectedDevice.AvailableDevicesCompletionHandler completion){
        ConnectedDevice connectedDevice = createConnectedDeviceFromEquipmentSettings(equipmentSettings);
        if(connectedDevice != null){
            connectedDevice.scanForMatchingDevices(completion);
        }
        else{
            completion.onComplete(new ArrayList<>());
        }
    }

    public static void validateConnectionForEquipmentSettings(EquipmentSettings equipmentSettings, ConnectedDevice.ConnectionValidationCompletionHandler completion){
        ConnectedDevice connectedDevice = createConnectedDeviceFromEquipmentSettings(equipmentSettings);
        if(connectedDevice != null){
            // The connection serves only as a probe. It is closed inside the callback, whether or
            // not an error came back, before the result is forwarded.
            connectedDevice.connectWithCompletionHandler(new ConnectedDevice.ConnectionValidationCompletionHandler() {
                @Override
                public void onComplete(String deviceName, int deviceType, String deviceTypeString, String response, Exception error) {
                    connectedDevice.disconnect();
                    completion.onComplete(deviceName, deviceType, deviceTypeString, response, error);
                }
            });
        }
        else{
            // With no device, the handler gets null strings, a device type of 0, and an error.
            completion.onComplete(null, 0, null, null, new Exception("Could not create device instance"));
        }
    }
}
