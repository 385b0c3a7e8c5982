/*
 * Keeps one camera connection and reports its lifecycle to registered listeners. A connect reads
 * the selected camera settings from SkySafariActivity.currentInstance. It reuses the current
 * connection when its unique id matches those settings; otherwise it disconnects that connection
 * and builds a new one through ConnectedDeviceFactory. It then fires opening, starts the device,
 * and fires opened or failed from the startup callback. A disconnect shuts the device down but
 * keeps the object, so a later connect with unchanged settings reuses it; backgrounding mode also
 * keeps the session's plate-solve focal length.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's camera connection and notifies registered listeners when it opens, fails or closes.
 */
public class SkySafariAppCamera {

    /**
     * Kept across a backgrounding disconnect; only a full disconnect resets it to -1 (none entered).
     */
    public double plateSolveFocalLengthForSession = -1;

    public boolean reconnectCamera;

    /**
     * Null until a connect, getOrCreateCameraConnection or setCameraConnection supplies a camera;
     * disconnecting shuts it down but does not clear it, so the unique-id check in
     * connectToCameraShowingFeedback can reuse it.
     */
    private CameraProtocol cameraConnection;
    /**
     * Holds no null and no duplicate (by equals), because addCameraConnectionListener checks both;
     * every notification walks it in registration order.
     */
    private List<CameraConnectionListener> cameraConnectionListeners = new ArrayList<CameraConnectionListener>();

    /**
     * For one connect attempt, opening comes before opened or failed. Failed can also arrive with
     * no opening, when the selected settings yield no camera device.
     */
    public interface CameraConnectionListener {
        void cameraConnectionOpening();
        void cameraConnectionOpened();
        void cameraConnectionFailed(Exception failureException);
        void cameraConnectionClosed(boolean isBackgroundingMode);
    }

    private void callCameraConnectionListenersConnectionClosed(boolean isBackgroundingMode) {
        for (SkySafariAppCamera.CameraConnectionListener listener : cameraConnectionListeners) {
            listener.cameraConnectionClosed(isBackgroundingMode);
        }
    }
    private void callCameraConnectionListenersConnectionFailed(Exception failureException) {
        for (SkySafariAppCamera.CameraConnectionListener listener : cameraConnectionListeners) {
            listener.cameraConnectionFailed(failureException);
        }
    }
    private void callCameraConnectionListenersConnectionOpened() {
        for (SkySafariAppCamera.CameraConnectionListener listener : cameraConnectionListeners) {
            listener.cameraConnectionOpened();
        }
    }
    private void callCameraConnectionListenersConnectionOpening() {
        for (SkySafariAppCamera.CameraConnectionListener listener : cameraConnectionListeners) {
            listener.cameraConnectionOpening();
        }
    }

    /**
     * A null listener, or one already registered, is ignored, so each listener hears each event
     * once.
     */
    public void addCameraConnectionListener(SkySafariAppCamera.CameraConnectionListener listener) {
        if (listener != null && !cameraConnectionListeners.contains(listener)) {
            cameraConnectionListeners.add(listener);
        }
    }

    /**
     * Quiet connect: startup failures show no dialog, but the no-settings alert still appears.
     */
    public void connectToCamera() {
        connectToCameraShowingFeedback(false);
    }

    public void connectToCameraShowingFeedback(final boolean showFeedback) {
        EquipmentSettings settings = SkySafariActivity.currentInstance.getSelectedCameraSettings();
        // With no camera configured the user gets an alert and the method returns without telling
        // any listener.
        if (settings == null) {
            Utility.showAlert(SkySafariActivity.currentInstance, SkySafariActivity.currentInstance.getString(R.string.no_cameras_or_imagers_configured), null);
            return;
        }
        // Same camera as before: if it is already connected there is nothing to do; if not, the
        // existing object is reused and goes straight on to startup.
        if (cameraConnection != null && cameraConnection.getEquipmentSettings().getUniqueId().equals(settings.getUniqueId())) {
            if (cameraConnection.isConnected()) {
                return;
            }
        } else {
            // A different camera is selected, or there is no connection yet, so any old device is
            // disconnected before it is replaced.
            if (cameraConnection != null) {
                cameraConnection.disconnect();
            }
            cameraConnection = null;

            ConnectedDevice connectedDevice = ConnectedDeviceFactory.createConnectedDeviceFromEquipmentSettings( settings);
            // The factory can return a device that is not a CameraProtocol; cameraConnection then
            // stays null and the failure branch below runs.
            if (connectedDevice instanceof CameraProtocol)
                cameraConnection = (CameraProtocol)connectedDevice;
        }

        final EquipmentSettings settingsOnlyForToastContext = settings;
        if (cameraConnection == null) {
            // The positive button opens camera configuration so the user can correct the settings
            // that produced no camera.
            if (showFeedback) {
                final String kErrTitle = SkySafariActivity.currentInstance.getString(R.string.connection_error_title);
                // Filled with the settings' name and the literal word "camera".
                final String kErrorMsg = String.format(SkySafariActivity.currentInstance.getString(R.string.connection_error_msg_unknown_device), settingsOnlyForToastContext.getName(), "camera");
                final String kTryAgainButton = SkySafariActivity.currentInstance.getString(R.string.connection_error_presets_btn);
                final String kCancelButton = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);

                Utility.showAlertOKCancel(SkySafariActivity.currentInstance, kErrTitle, kErrorMsg, kTryAgainButton, kCancelButton, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The activity may be gone by the time the user taps the button,
                                // hence the null check.
                                if (SkySafariActivity.currentInstance != null)
                                    SkySafariActivity.currentInstance.showCameraConfig();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE: // fallthrough
                            default:
                                // do nothing
                                break;
                        }
                    }
                });
            }
            // Listeners get this failure whether or not a dialog was shown.
            final String errMsg = SkySafariActivity.currentInstance.getString(R.string.camera_can_t_understand_camera_settings_for_s, settingsOnlyForToastContext.getName());
            callCameraConnectionListenersConnectionFailed(new Exception(errMsg));
            return;
        }

        // Marks that CONNECTING is the state expected next; both the failure path and disconnect
        // undo it with stopWaitingForNextDeviceState.
        cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.CONNECTING);

        // Fired before startup, so listeners see opening before any result, even if the callback
        // runs at once.
        callCameraConnectionListenersConnectionOpening();
        cameraConnection.startup(showFeedback, new CameraProtocol.CameraCallback() {
            @Override
            public void onComplete(Exception e) {
                if (e != null) {

                    if (showFeedback) {
                        final String kErrTitle = SkySafariActivity.currentInstance.getString(R.string.connection_error_title);
                        final String kErrorMsg = String.format(SkySafariActivity.currentInstance.getString(R.string.connection_error_msg_long), cameraConnection.getNameForUI());
                        final String kTryAgainButton = SkySafariActivity.currentInstance.getString(R.string.camerafragment_try_again);
                        final String kCancelButton = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);
                        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, kErrTitle, kErrorMsg, kTryAgainButton, kCancelButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Try again reruns the whole connect with feedback. The
                                        // ids still match and the device is not connected, so the
                                        // same object is started again.
                                        connectToCameraShowingFeedback(true);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: // fallthrough
                                    default:
                                        // do nothing
                                        break;
                                }
                            }
                        });
                    }

                    // The device is torn down before listeners hear of the failure, so a listener
                    // that checks isConnected sees false.
                    cameraConnection.stopWaitingForNextDeviceState();
                    cameraConnection.disconnect();
                    callCameraConnectionListenersConnectionFailed(e);
                } else {
                    callCameraConnectionListenersConnectionOpened();
                }
            }
        });
    }

    public void disconnectCamera() {
        disconnectCameraForBackgroundModeOnly(false);
    }

    /**
     * Closed is fired even when no connection exists. Example: a focal length of 500 entered this
     * session survives a backgrounding disconnect (true) but is reset to -1 by disconnectCamera.
     */
    public void disconnectCameraForBackgroundModeOnly(boolean isBackgroundingMode) {
        if (cameraConnection != null) {
            cameraConnection.stopWaitingForNextDeviceState();
            cameraConnection.shutdown();
        }
        if (!isBackgroundingMode) {
            plateSolveFocalLengthForSession = -1;
        }
        callCameraConnectionListenersConnectionClosed(isBackgroundingMode);
    }

    public CameraProtocol getCameraConnection() {
        return cameraConnection;
    }

    /**
     * Builds a connection lazily without starting it. It returns null when there is no activity or
     * when the factory yields a non-camera device. With no camera selected, it uses default
     * settings passed through initForSmartEye.
     */
    public CameraProtocol getOrCreateCameraConnection() {
        if (cameraConnection == null) {
            if (SkySafariActivity.currentInstance == null)
                return null;

            EquipmentSettings settings = SkySafariActivity.currentInstance.getSelectedCameraSettings();
            if (settings == null) {
                settings = EquipmentSettings.createDefaultEquipmentSettings().initForSmartEye();
            }

            ConnectedDevice connectedDevice = ConnectedDeviceFactory.createConnectedDeviceFromEquipmentSettings( settings);
            if (connectedDevice instanceof CameraProtocol)
                cameraConnection = (CameraProtocol) connectedDevice;
        }

        return cameraConnection;
    }

    /**
     * False both when no connection exists and when one exists but is not connected.
     */
    public boolean isConnected() {
        if (cameraConnection == null)
            return false;

        return cameraConnection.isConnected();
    }

    /**
     * Quiet reconnect: if the selected camera is unchanged, the connection kept by the
     * backgrounding disconnect is reused and started again.
     */
    public void reconnectCameraAfterBackgrounding() {
        connectToCameraShowingFeedback(false);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeCameraConnectionListener(SkySafariAppCamera.CameraConnectionListener listener) {
        if (listener == null) {
            return;
        }
        cameraConnectionListeners.remove(listener);
    }
    /**
     * Replaces the reference without disconnecting the previous connection and without notifying
     * listeners.
     */
    public void setCameraConnection(CameraProtocol cameraConnection) {
        this.cameraConnection = cameraConnection;
    }
}
