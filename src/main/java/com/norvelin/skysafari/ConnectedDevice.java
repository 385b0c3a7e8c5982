/*
 * Finds and connects to a networked device over HTTP, then tracks the device state shown in the
 * UI. In automatic mode, connecting tries a chain of steps in a fixed order: the saved address,
 * the device's ad-hoc network if it is already joined, mDNS discovery, UDP discovery, and finally
 * a Wi-Fi scan that can switch the phone onto the device's access point. Each step reports through
 * a ConnectionValidationCompletionHandler, where a null address means "not found" and the next
 * step is tried. Blocking network work runs on a cached thread pool, and validation results are
 * posted back to the main looper. The instance keeps shared mutable flags for connecting,
 * connected, Wi-Fi switching and password prompts, plus an expected next state that expires after
 * 10 seconds.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectedDevice {
    private static final String TAG = "ConnectedDevice";

    /**
     * States consumed by stateForUI and statusStringForDeviceState; UNKNOWN also serves as the "no
     * expected state" value for nextDeviceState.
     */
    public enum DeviceState {
        CONNECTING,
        INITIALIZING,
        IDLE,
        IMAGE_STACKING,
        CALIBRATING,
        SOLVING,
        BUSY,
        BUSY_INTERRUPTIBLE,
        UNKNOWN
    }

    /**
     * Success is signalled by a non-null ipAddr; every failure path passes a null address and port
     * 0, sometimes with an error.
     */
    public interface ConnectionValidationCompletionHandler {
        void onComplete(String ipAddr, int port, String uuid, String name, Exception error);
    }

    /**
     * An empty list means no device was found; callers test isEmpty() rather than null.
     */
    public interface AvailableDevicesCompletionHandler {
        void onComplete(List<DeviceConfig> devices);
    }

    protected final EquipmentSettings equipmentSettings;
    /**
     * Set from the outcome of the wrapped handler in connectWithCompletionHandler and cleared by
     * disconnect.
     */
    private boolean isConnected;
    /**
     * True from the start of connectWithCompletionHandler until its completion runs, so that a
     * second connect attempt is refused in the meantime.
     */
    private boolean isConnecting;
    /**
     * Last device state seen by stateForUI, used to detect a change that ends the wait for an
     * expected state.
     */
    private DeviceState prevDeviceState = DeviceState.UNKNOWN;
    public DeviceState nextDeviceState = DeviceState.UNKNOWN;
    /**
     * Absolute deadline in epoch milliseconds; 0 means no expected state is pending.
     */
    private double waitForNextDeviceStateTimeout = 0;
    protected Activity activity;

    /**
     * Cached pool, so each blocking HTTP or mDNS job can get its own thread instead of queuing
     * behind another.
     */
    private final ExecutorService executor;
    private final Handler mainHandler;

    /**
     * Decided once in the constructor from the CHANGE_WIFI_STATE permission; when false, the Wi-Fi
     * scan step reports "not found" immediately.
     */
    private boolean DOES_NETWORK_DISCOVERY = false;
    /**
     * Only ever incremented, so after one password dialog, later unavailable results go straight
     * to the manual Wi-Fi prompt and every later successful join stores the passphrase.
     */
    private int numTimesAskedForPassword;
    /**
     * Non-null only while a scan is pending; wifiScanProcessResults unregisters it and sets it
     * back to null so the next attempt registers a fresh one.
     */
    BroadcastReceiver wifiScanReceiver;
    private boolean searchingForAdHocConnection;
    /**
     * Set when a network request is made and cleared by any of its callbacks; onAvailable reports
     * success only while it is still true.
     */
    private boolean switchingToSSID;
    /**
     * Converted to milliseconds for the requestNetwork timeout; 15 gives 15000 ms.
     */
    public static int WIFI_SWITCH_TIMEOUT_SECS = 15;

    /**
     * The activity is needed to load strings in deviceErrorFromDvcErr and
     * statusStringForDeviceState; the other constructor leaves it null.
     */
    public ConnectedDevice(Activity this_activity, EquipmentSettings equipmentSettings) {
        this(equipmentSettings);
        activity = this_activity;
    }

    public ConnectedDevice(EquipmentSettings equipmentSettings) {
        this.equipmentSettings = equipmentSettings;
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
        // If no current activity instance exists at construction, discovery stays disabled for
        // this object's lifetime.
        DOES_NETWORK_DISCOVERY = SkySafariActivity.currentInstance != null && ContextCompat.checkSelfPermission(SkySafariActivity.currentInstance, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each step hands its result to the next only when its address is null, and the first non-null
     * address goes straight to the caller. For example, if the saved address fails and the ad-hoc
     * network is not joined but mDNS validates a host, then UDP and the Wi-Fi scan never run. The
     * last step's result, found or not, is passed through unchanged.
     */
    private void autoDetectMatchingDevice(ConnectionValidationCompletionHandler whenCompleted) {
        if (equipmentSettings != null && equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
            checkPreviousConnection((ipAddr, port, uuid, name, error) -> {
                if (ipAddr != null) {
                    whenCompleted.onComplete(ipAddr, port, uuid, name, error);
                } else {
                    checkIfConnectedToDeviceAdHocNetwork((ipAddr2, port2, uuid2, name2, error2) -> {
                        if (ipAddr2 != null) {
                            whenCompleted.onComplete(ipAddr2, port2, uuid2, name2, error2);
                        } else {
                            checkForMDNSHost((ipAddr3, port3, uuid3, name3, error3) -> {
                                if (ipAddr3 != null) {
                                    whenCompleted.onComplete(ipAddr3, port3, uuid3, name3, error3);
                                } else {
                                    checkForUDPMatch((ipAddr4, port4, uuid4, name4, error4) -> {
                                        if (ipAddr4 != null) {
                                            whenCompleted.onComplete(ipAddr4, port4, uuid4, name4, error4);
                                        } else {
                                            checkForDeviceAdhocSSID(whenCompleted);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Manual modes never auto-detect, so the caller hears "not found" synchronously on its
            // own thread.
            whenCompleted.onComplete(null, 0, null, null, null);
        }
    }

    private URL buildUrlWithHostOrIPAddress(String hostOrIPAddress, int port) throws Exception {
        String urlString = "http://" + hostOrIPAddress;

        if (port > 0) {
            urlString += ":" + port;
        }
        return new URL(urlString);
    }

    /**
     * Only changed values are written back, and a null or empty address leaves the settings
     * untouched, port included.
     */
    private void cacheSuccessfulConnectionForHost(String ipAddr, int port) {
        if (ipAddr != null && !ipAddr.isEmpty()) {
            if (!ipAddr.equals(equipmentSettings.getDeviceCommIPAddress())) {
                equipmentSettings.setDeviceCommIPAddress(ipAddr);
            }
            if (port != equipmentSettings.getDeviceCommPortNum()) {
                equipmentSettings.setDeviceCommPortNum(port);
            }
        }
    }

    /**
     * Last step of the automatic chain. It needs the discovery permission and either a configured
     * ad-hoc SSID or an auto-detect prefix, and it validates the ad-hoc IP address only after a
     * Wi-Fi switch succeeds. A null ad-hoc address makes validateConnection report "not found".
     */
    private void checkForDeviceAdhocSSID(ConnectionValidationCompletionHandler whenCompleted) {
        if (!DOES_NETWORK_DISCOVERY) {
            whenCompleted.onComplete(null, 0, null, null, null);
        } else if (equipmentSettings.getDeviceAdHocSSID() != null && !equipmentSettings.getDeviceAdHocSSID().isEmpty()  ||
                autoDetectAdHocSSIDPrefix() != null && !autoDetectAdHocSSIDPrefix().isEmpty()) {
            // Completion arrives later, from a dialog button or a network callback, so this step
            // can wait on user input.
            attemptDirectConnectToAdHocWifiWithCompletionHandler(new CompletionHandler() {
                @Override
                public void done(boolean succeeded) {
                    if (succeeded) {
                        validateConnection(ConnectedDevice.this.autoDetectAdHocIPAddress(), equipmentSettings.getDeviceCommPortNum(), whenCompleted);
                    } else {
                        whenCompleted.onComplete(null, 0, null, null, null);
                    }
                }
            });
        } else {
            whenCompleted.onComplete(null, 0, null, null, null);
        }
    }

    /**
     * Stops at the first validated host and reports it. The name comes from mDNS, or from the
     * prefix, because validateConnection never supplies one.
     */
    private void checkForMDNSHost(ConnectionValidationCompletionHandler whenCompleted) {
        scanForMDNSHosts(true, matches -> {
            if (matches.isEmpty()) {
                whenCompleted.onComplete(null, 0, null, null, null);
            } else {
                DeviceConfig config = matches.get(0);
                whenCompleted.onComplete(config.getIpAddr(), config.getPort(), config.getUuid(), config.getName(), null);
            }
        });
    }

    private void checkForUDPMatch(ConnectionValidationCompletionHandler whenCompleted) {
        // The base class returns false here, so UDP discovery is skipped unless an override
        // enables it.
        if (!autoDetectDeviceSupportsUDPDetection()) {
            whenCompleted.onComplete(null, 0, null, null, null);
        } else {
            scanForUDPMatch(true, matches -> {
                if (matches.isEmpty()) {
                    whenCompleted.onComplete(null, 0, null, null, null);
                } else {
                    DeviceConfig config = matches.get(0);
                    whenCompleted.onComplete(config.getIpAddr(), config.getPort(), config.getUuid(), config.getName(), null);
                }
            });
        }
    }

    /**
     * A configured SSID needs an exact match and takes precedence; the prefix is used only when no
     * SSID is configured. For example, with no configured SSID, prefix "ABC" and current network
     * "ABC_12", the phone counts as connected, and the ad-hoc address is then validated at the
     * configured port.
     */
    private void checkIfConnectedToDeviceAdHocNetwork(ConnectionValidationCompletionHandler whenCompleted) {
        String currentSSID = Utility.currentNetworkSSID();
        boolean connected = false;
        if (currentSSID != null) {
            if (equipmentSettings.getDeviceAdHocSSID() != null && !equipmentSettings.getDeviceAdHocSSID().isEmpty()) {
                connected = equipmentSettings.getDeviceAdHocSSID().equals(currentSSID);
            } else if (autoDetectAdHocSSIDPrefix() != null && !autoDetectAdHocSSIDPrefix().isEmpty()) {
                connected = currentSSID.startsWith(autoDetectAdHocSSIDPrefix());
            }
        }

        if (connected && autoDetectAdHocIPAddress() != null) {
            validateConnection(autoDetectAdHocIPAddress(), equipmentSettings.getDeviceCommPortNum(), whenCompleted);
        } else {
            whenCompleted.onComplete(null, 0, null, null, null);
        }
    }

    /**
     * Reuses the address and port cached by cacheSuccessfulConnectionForHost; if no address is
     * saved, validateConnection answers "not found" at once.
     */
    private void checkPreviousConnection(ConnectionValidationCompletionHandler whenCompleted) {
        String savedIpAddr = equipmentSettings.getDeviceCommIPAddress();
        int savedPort = equipmentSettings.getDeviceCommPortNum();
        validateConnection(savedIpAddr, savedPort, whenCompleted);
    }

    /**
     * Passwords are stored in the private "ConnectedDevice" preferences under the key ssid +
     * "_SSIDPassword". A null result makes switchToSSID request an open network.
     */
    private String getStoredPassword(String ssid) {
        String password = SkySafariActivity.currentInstance.getSharedPreferences("ConnectedDevice", Context.MODE_PRIVATE).getString(ssid + "_SSIDPassword", null);
        if (password == null) {
            // SmartEye cameras fall back to "PW" followed by the last six characters of the SSID
            if (equipmentSettings.isSmartEyeCameraSettings()) {
                String trimmedSSID = ssid.substring(ssid.length() - 6);
                password = "PW" + trimmedSSID;
            }
        }
        return password;
    }

    /**
     * On the executor, mDNS detection fills two parallel lists of names and addresses. Each
     * address becomes a candidate at the configured port, and the candidates are then checked over
     * HTTP one at a time. With no prefix, the handler gets an empty list synchronously; an
     * exception during the scan also yields an empty list, posted to the main thread.
     */
    private void scanForMDNSHosts(boolean stopAtFirstMatch, AvailableDevicesCompletionHandler whenCompleted) {
        String mdnsPrefix = autoDetectMDNSPrefix();
        if (mdnsPrefix != null && !mdnsPrefix.isEmpty()) {
            executor.execute(() -> {
                try {
                    ArrayList<String> ipAddrList = new ArrayList<>();
                    ArrayList<String> nameList = new ArrayList<>();

                    DeviceDiscovery.DetectDevicesUsingMDNS(mdnsPrefix, nameList, ipAddrList, 3);
                    ArrayList<DeviceConfig> matchingDevices = new ArrayList<>();
                    for (int i = 0; i < ipAddrList.size(); i++) {
                        String ipAddr = ipAddrList.get(i);
                        // If fewer names than addresses come back, the prefix stands in as the
                        // device name.
                        String name = nameList.size() > i ? nameList.get(i) : mdnsPrefix;
                        DeviceConfig config = new DeviceConfig(ipAddr, equipmentSettings.getDeviceCommPortNum(), equipmentSettings.getDeviceType(), equipmentSettings.getDeviceProtocolType(), name, DeviceConnectionDiscovery.Automatic);
                        matchingDevices.add(config);
                    }

                    // Validation callbacks already arrive on the main thread; the final list is
                    // posted there again, so the caller always receives it on the main looper.
                    validateMatchingDevices(matchingDevices, new ArrayList<>(), stopAtFirstMatch, matches -> mainHandler.post(() -> whenCompleted.onComplete(matches)));
                } catch (Exception e) {
                    Log.e(TAG, "Error scanning for MDNS hosts", e);
                    mainHandler.post(() -> whenCompleted.onComplete(new ArrayList<>()));
                }
            });
        } else {
            whenCompleted.onComplete(new ArrayList<>());
        }
    }

    private void storePassword(String ssid, String password) {
        // Uses the same key format that getStoredPassword reads; apply() writes in the background
        // without blocking.
        SkySafariActivity.currentInstance.getSharedPreferences("ConnectedDevice", Context.MODE_PRIVATE).edit().putString(ssid+ "_SSIDPassword", password).apply();
    }

    /**
     * Validates one device per call and recurses on the remainder. Each step copies both lists, so
     * the caller's lists are never modified. Each device is checked at the configured port, not
     * its own. For example, with A, B and C and stopAtFirstMatch set, if A fails and B passes, the
     * result is [B] and C is never contacted; with the flag clear, all three are checked.
     */
    private void validateMatchingDevices(List<DeviceConfig> devices, List<DeviceConfig> matchingDevices, boolean stopAtFirstMatch, AvailableDevicesCompletionHandler whenCompleted) {
        if (devices.isEmpty()) {
            whenCompleted.onComplete(matchingDevices);
        } else {
            DeviceConfig device = devices.get(0);
            List<DeviceConfig> remaining = new ArrayList<>(devices.subList(1, devices.size()));
            validateConnection(device.getIpAddr(), equipmentSettings.getDeviceCommPortNum(), (ipAddr, port, uuid, name, error) -> {
                List<DeviceConfig> newMatches = new ArrayList<>(matchingDevices);
                if (ipAddr != null) {
                    // Works on a copy so the input config is unchanged; the uuid and name are
                    // overwritten only when validation supplies them.
                    DeviceConfig matchingDevice = new DeviceConfig(device);
                    if (uuid != null) {
                        matchingDevice.setUuid(uuid);
                    }
                    if (name != null) {
                        matchingDevice.setName(name);
                    }
                    newMatches.add(matchingDevice);
                }
                // The recursion ends when no devices remain, or at the first match if
                // stopAtFirstMatch is set.
                if (remaining.isEmpty() || (stopAtFirstMatch && !newMatches.isEmpty())) { // Stopping here without processing remaining devices
                    whenCompleted.onComplete(newMatches);
                } else {
                    validateMatchingDevices(remaining, newMatches, stopAtFirstMatch, whenCompleted);
                }
            });
        }
    }

    /**
     * Unregistering first, while tolerating an unregistered receiver, ensures one scan result is
     * processed only once. Clearing the search flag before branching means the UI sees the search
     * as over whichever path follows.
     */
    private void wifiScanProcessResults(boolean updateSuccess, CompletionHandler completionHandler) {
        try {
            SkySafariActivity.currentInstance.unregisterReceiver(wifiScanReceiver);
        } catch (IllegalArgumentException ignored) {
            // receiver was not registered
        }
        wifiScanReceiver = null;
        searchingForAdHocConnection = false;
        if (updateSuccess) {
            wifiScanSuccess(completionHandler);
        } else if (completionHandler != null) {
            completionHandler.done(false);
        }
    }

    /**
     * Reading scan results needs fine location permission, and without it the result is failure. A
     * configured SSID replaces the auto prefix, and the network already joined is excluded. Two or
     * more candidates open a picker, one opens a join confirmation, and none reports failure.
     */
    private void wifiScanSuccess(CompletionHandler completionHandler) {
        if (ContextCompat.checkSelfPermission(SkySafariActivity.currentInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            ArrayList<String> foundScopes = new ArrayList<>();
            String currentSSID = Utility.currentNetworkSSID();
            String ssidPrefix = autoDetectAdHocSSIDPrefix();
            if (equipmentSettings.getDeviceAdHocSSID() != null && !equipmentSettings.getDeviceAdHocSSID().isEmpty()) {
                ssidPrefix = equipmentSettings.getDeviceAdHocSSID();
            }
            for (ScanResult scanResult : scanResults) {
                // This is a prefix test even for a configured SSID, so longer names that start
                // with it also match.
                if (scanResult.SSID.startsWith(ssidPrefix) && !scanResult.SSID.equals(currentSSID)) {
                    foundScopes.add(scanResult.SSID);
                }
            }
            if (foundScopes.size() > 1) {
                // The progress indicator is hidden while the picker is up and restored after a
                // pick only if it had been showing.
                boolean tmpProgressDialog = (SkySafariActivity.currentInstance.progressDialog != null);
                if (tmpProgressDialog) {
                    SkySafariActivity.currentInstance.showActivity(false);
                }

                SkySafariAppScopeControl.OriginScopeSelectionMenu alert = new SkySafariAppScopeControl.OriginScopeSelectionMenu();
                alert.setTitle(SkySafariActivity.currentInstance.getString(R.string.select_device_wifi));
                SkySafariAppScopeControl.OriginIDListAdapter adapter = new SkySafariAppScopeControl.OriginIDListAdapter();
                adapter.setOriginScopeIDs(foundScopes);
                adapter.setOriginScopePickedListener(ssid -> {
                    // Clearing the listener first means a second tap cannot start a second network
                    // switch.
                    adapter.setOriginScopePickedListener(null); // stop any listening
                    alert.dismiss();
                    if (ssid != null) {
                        String password = getStoredPassword(ssid);
                        if (tmpProgressDialog) {
                            SkySafariActivity.currentInstance.showActivity(true);
                        }
                        switchToSSID(ssid, password, completionHandler);
                    } else {
                        if (completionHandler != null) {
                            completionHandler.done(false);
                        }
                    }
                });
                alert.setOriginIdListAdapter(adapter);
                alert.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), "OriginScopeSelectionMenu");
                // The completion handler is called later from the picker, so the shared failure
                // report below must be skipped.
                return;
            } else if (foundScopes.size() == 1 ) {
                String ssidToConnect = foundScopes.get(0);
                String title = "";
                // The message is built from the app name and the single matching SSID.
                String message = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_allow_s_to_join_wi_fi_network_s), SkySafariApp.appName(), ssidToConnect);
                SkySafariActivity.currentInstance.updateUIForOriginState();
                Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, SkySafariActivity.currentInstance.getString(R.string.origin_connect_join_button), SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // user chose to join the network
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            String password = getStoredPassword(ssidToConnect);
                            ConnectedDevice.this.switchToSSID(ssidToConnect, password, completionHandler);
                        } else {
                            if (completionHandler != null) {
                                completionHandler.done(false);
                            }
                        }
                    }
                }).setCancelable(false);
                // The dialog's button decides the outcome, so the shared failure report must not
                // run here either.
                return;
            }
        }
        // no permission or no matching network found
        if (completionHandler != null) {
            completionHandler.done(false);
        }
    }

    /**
     * Marks the search as started and refreshes the UI on the calling thread before the background
     * work begins. The receiver is registered only if none is pending, so repeated calls share
     * one. If the scan request is refused, failure is reported at once from the executor thread;
     * otherwise the broadcast's results-updated extra decides success.
     */
    void attemptDirectConnectToAdHocWifiWithCompletionHandler(CompletionHandler completion) {
        searchingForAdHocConnection = true;
        SkySafariActivity.currentInstance.updateUIForOriginState();
        executor.execute(() -> {
            if (SkySafariActivity.currentInstance != null) {
                WifiManager wifiManager = (WifiManager) SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
                if (wifiScanReceiver == null) {
                    wifiScanReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                            ConnectedDevice.this.wifiScanProcessResults(success, completion);
                        }
                    };

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    SkySafariActivity.currentInstance.registerReceiver(wifiScanReceiver, intentFilter);
                }
                if (!wifiManager.startScan()) {
                    wifiScanProcessResults(false, completion);
                }
            }
        });
    }

    /**
     * Returns null here, so the ad-hoc checks report "not found" unless an override supplies an
     * address.
     */
    protected String autoDetectAdHocIPAddress() {
        return null;
    }

    /**
     * Returns null here, so the ad-hoc SSID matching relies only on a configured SSID unless an
     * override supplies a prefix.
     */
    protected String autoDetectAdHocSSIDPrefix() {
        return null;
    }

    protected boolean autoDetectDeviceSupportsUDPDetection() {
        return false;
    }

    /**
     * Returns null here, so mDNS scanning yields an empty list unless an override supplies a
     * prefix.
     */
    protected String autoDetectMDNSPrefix() {
        return null;
    }

    /**
     * A call made while another is in progress gets "not found" at once, and the state is left
     * alone. Otherwise the caller's handler is wrapped so that the connecting flag is cleared, the
     * connected flag follows the result, and a success is cached in the settings.
     */
    public void connectWithCompletionHandler(ConnectionValidationCompletionHandler whenCompleted) {
        if (isConnecting) {
            whenCompleted.onComplete(null, 0, null, null, null);
            return;
        }
        isConnecting = true;
        ConnectionValidationCompletionHandler completeConnectionHandler = (ipAddr, port, uuid, name, error) -> {
            isConnecting = false;
            isConnected = ipAddr != null;
            if (isConnected) {
                cacheSuccessfulConnectionForHost(ipAddr, port);
            }
            whenCompleted.onComplete(ipAddr, port, uuid, name, error);
        };

        if (equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
            autoDetectMatchingDevice(completeConnectionHandler);
        } else if (equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualIPAndPort) {
            validateConnection(equipmentSettings.getDeviceCommIPAddress(), equipmentSettings.getDeviceCommPortNum(), completeConnectionHandler);
        } else if (equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualURL) {
            validateConnection(equipmentSettings.getDeviceCommURL(), equipmentSettings.getDeviceCommPortNum(), completeConnectionHandler);
        } else {
            // An unrecognized discovery type resets both flags and calls the caller's handler
            // directly, bypassing the wrapper.
            isConnecting = false;
            isConnected = false;
            whenCompleted.onComplete(null, 0, null, null, null);
        }
    }

    /**
     * 0 maps to no error, -10 and -13 map to a SocketTimeoutException, and any other value maps to
     * a generic exception. The messages need a non-null activity.
     */
    protected Exception deviceErrorFromDvcErr(int dvcErr) {
        if (dvcErr == 0)
            return null;
        else if (dvcErr == -10 || dvcErr == -13)
            return new SocketTimeoutException(activity.getString(R.string.connected_device_request_timed_out));
        else
            return new Exception(activity.getString(R.string.connected_device_unable_to_communicate_with_device));
    }

    /**
     * Returns the error unchanged; it can be overridden to translate errors.
     */
    protected Exception deviceErrorFromError(Exception error) {
        return error;
    }

    /**
     * Only clears the flag; any network binding made by switchToSSID stays in place.
     */
    public void disconnect() {
        isConnected = false;
    }

    public int getDevicePort() {
        return equipmentSettings.getDeviceCommPortNum();
    }

    public String getDeviceType() {
        return equipmentSettings.getDeviceType();
    }

    public EquipmentSettings getEquipmentSettings() {
        return equipmentSettings;
    }

    public DeviceState getNextDeviceState() {
        return nextDeviceState;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Any non-zero deadline counts as waiting, even one already past; stateForUI is what clears an
     * expired deadline.
     */
    public boolean isWaitingForNextDeviceState() {
        return waitForNextDeviceStateTimeout > 0;
    }

    /**
     * Mirrors the automatic chain but skips the saved address, and it collects every validated
     * mDNS or UDP match instead of stopping at the first. An ad-hoc result is wrapped as a single
     * config with an empty name unless validation supplies one. Manual modes get an empty list.
     */
    public void scanForMatchingDevices(AvailableDevicesCompletionHandler whenCompleted) {
        if (equipmentSettings != null && equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
            checkIfConnectedToDeviceAdHocNetwork((ipAddr, port, uuid, name, error) -> {
                if (ipAddr != null) {
                    DeviceConfig config = new DeviceConfig(ipAddr, getDevicePort(), getDeviceType(), equipmentSettings.getDeviceProtocolType(), "", DeviceConnectionDiscovery.Automatic);
                    if (uuid != null) {
                        config.setUuid(uuid);
                    }
                    if (name != null && !name.isEmpty()) {
                        config.setName(name);
                    }
                    // List.of returns an immutable list, unlike the ArrayList results from the
                    // other branches, so callers must not add to it.
                    whenCompleted.onComplete(List.of(config));
                } else {
                    scanForMDNSHosts(false, matches -> {
                        if (!matches.isEmpty()) {
                            whenCompleted.onComplete(matches);
                        } else {
                            scanForUDPMatch(false, matches2 -> {
                                if (!matches2.isEmpty()) {
                                    whenCompleted.onComplete(matches2);
                                } else {
                                    checkForDeviceAdhocSSID(new ConnectionValidationCompletionHandler() {
                                        @Override
                                        public void onComplete(String ipAddr, int port, String uuid, String name, Exception error) {
                                            if (ipAddr != null) {
                                                DeviceConfig config = new DeviceConfig(ipAddr, getDevicePort(), getDeviceType(), equipmentSettings.getDeviceProtocolType(), "", DeviceConnectionDiscovery.Automatic);
                                                if (uuid != null) {
                                                    config.setUuid(uuid);
                                                }
                                                if (name != null && !name.isEmpty()) {
                                                    config.setName(name);
                                                }
                                                whenCompleted.onComplete(List.of(config));
                                            } else {
                                                whenCompleted.onComplete(new ArrayList<>());
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else {
            whenCompleted.onComplete(new ArrayList<>());
        }
    }

    protected void scanForUDPMatch(boolean stopAtFirstMatch, AvailableDevicesCompletionHandler whenCompleted) {
        // The default finds nothing and answers synchronously; an override provides real UDP
        // discovery.
        whenCompleted.onComplete(new ArrayList<>());
    }

    /**
     * The deadline is 10 seconds from now; for example, a call at 1,000,000 ms sets it to
     * 1,010,000 ms.
     */
    public void startWaitingForNextDeviceState(DeviceState nextDeviceState) {
        this.nextDeviceState = nextDeviceState;
        waitForNextDeviceStateTimeout = System.currentTimeMillis() + 10_000;
    }

    /**
     * Only a CameraProtocol instance reports a real state; otherwise the state is UNKNOWN. A
     * change from the last seen state, or an expired deadline, drops the expected state and
     * returns the actual one. Otherwise the expected state is returned if set. For example, if
     * IMAGE_STACKING is expected while the device still reports IDLE, IMAGE_STACKING is shown for
     * up to 10 s, or until the device reports a different state.
     */
    public DeviceState stateForUI() {
        DeviceState deviceState = DeviceState.UNKNOWN;
        if (this instanceof CameraProtocol) {
            deviceState = ((CameraProtocol) this).getState();
        }
        if (deviceState != prevDeviceState) {
            // state changed, clear the expected next state
            stopWaitingForNextDeviceState();
            prevDeviceState = deviceState;
        } else if (waitForNextDeviceStateTimeout < System.currentTimeMillis()) {
            // timeout has expired, clear the expected next state
            stopWaitingForNextDeviceState();
        } else if (nextDeviceState != DeviceState.UNKNOWN) {
            // state unchanged, but we have a state we can assume
            return nextDeviceState;
        }
        return deviceState;
    }

    /**
     * The checks run in priority order: connecting in either state beats "not connected", which
     * beats the rest. The expected state is checked before the actual one for INITIALIZING,
     * IMAGE_STACKING and CALIBRATING. UNKNOWN, and BUSY on a non-camera object, give an empty
     * string. A non-null activity is required.
     */
    public String statusStringForDeviceState(DeviceState deviceState) {
        String status = "";
        if (deviceState ==  DeviceState.CONNECTING || nextDeviceState == DeviceState.CONNECTING) {
            status = activity.getString(R.string.camerafragment_connecting);
        } else if (!isConnected()) {
            status = activity.getString(R.string.camerafragment_not_connected);
        } else if (deviceState == DeviceState.INITIALIZING || nextDeviceState == DeviceState.INITIALIZING) {
            status = activity.getString(R.string.camerafragment_initializing);
        } else if (nextDeviceState == DeviceState.IMAGE_STACKING) {
            status = activity.getString(R.string.camerafragment_starting_imaging);
        }else if (nextDeviceState == DeviceState.CALIBRATING) {
            status = activity.getString(R.string.camerafragment_starting_calibration);
        } else if (deviceState == DeviceState.IDLE) {
            // An idle camera that can resume capture is shown as paused, not ready.
            if (this instanceof CameraProtocol && ((CameraProtocol) this).cameraCanResumeCapture()) {
                status = activity.getString(R.string.camerafragment_image_stacking_paused);
            } else {
                status = activity.getString(R.string.camerafragment_ready_to_start);
            }
        } else if (deviceState == DeviceState.IMAGE_STACKING) {
            status = activity.getString(R.string.camerafragment_imaging);
        } else if (deviceState == DeviceState.SOLVING) {
            status = activity.getString(R.string.solving_star_field_this_may_take_a_few_seconds);
        } else if (deviceState == DeviceState.CALIBRATING) {
            status = activity.getString(R.string.camerafragment_calibrating);
        } else if (deviceState == DeviceState.BUSY || deviceState == DeviceState.BUSY_INTERRUPTIBLE) {
            if (this instanceof CameraProtocol) {
                status = ((CameraProtocol) this).busyStatusForUI();
            }
        }
        return status;
    }

    public void stopWaitingForNextDeviceState() {
        waitForNextDeviceStateTimeout = 0;
        nextDeviceState = DeviceState.UNKNOWN;
    }

    /**
     * The title and message are built from the equipment name and the SSID, and the decision is
     * left to the generic Wi-Fi prompt.
     */
    void promptManualDirectConnect(String ssid, CompletionHandler completionHandler) {
        String title = String.format(SkySafariActivity.currentInstance.getString(R.string.connect_to_wifi_title), equipmentSettings.getName());
        String message = String.format(SkySafariActivity.currentInstance.getString(R.string.connect_to_wifi_message), ssid, equipmentSettings.getName());
        promptManualSsidConnect(title, message, completionHandler);
    }

    /**
     * Confirming opens the system Wi-Fi settings and reports true, which means the settings screen
     * was opened, not that a network was joined. The dialog can be dismissed with back or an
     * outside tap only when there is no handler, so a handler always hears a button result.
     */
    void promptManualSsidConnect(String title, String message, CompletionHandler completionHandler) {
        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, SkySafariActivity.currentInstance.getString(R.string.origin_select_wi_fi), SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent wifiSettingsWIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    SkySafariActivity.currentInstance.startActivity(wifiSettingsWIntent);
                    if (completionHandler != null) {
                        completionHandler.done(true);
                    }
                } else {
                    if (completionHandler != null) {
                        completionHandler.done(false);
                    }
                }
            }
        }).setCancelable(completionHandler == null);
    }

    /**
     * Asks the system for a WPA2 Wi-Fi network with this SSID, or an open one when no passphrase
     * is given. INTERNET is removed from the
     * request so that a device access point with no internet access can still satisfy it. If
     * nothing matches within WIFI_SWITCH_TIMEOUT_SECS * 1000 ms (15 * 1000 = 15000 ms by default),
     * onUnavailable runs.
     */
    void switchToSSID(String ssid, String passPhrase, CompletionHandler completionHandler) {
        WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid);
        // Without a passphrase, the specifier describes an open network.
        if (passPhrase != null) {
            specifierBuilder.setWpa2Passphrase(passPhrase);
        }
        WifiNetworkSpecifier specifier = specifierBuilder.build();
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();
        ConnectivityManager connectivityManager = (ConnectivityManager) SkySafariActivity.currentInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        switchingToSSID = true;
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                // Because the counter is never reset, any later successful join is stored too, not
                // only the first one after a prompt.
                if (numTimesAskedForPassword > 0) {
                    // the password entered by the user worked, so remember it
                    ConnectedDevice.this.storePassword(ssid, passPhrase);
                }

                Log.d(TAG, "requestNetwork.onAvailable: " + ssid);
                // Binding routes this process's sockets over the device network, so the HTTP
                // validation that follows can reach the device even though the network has no
                // internet access.
                connectivityManager.bindProcessToNetwork(network);
                if (completionHandler != null) {
                    // Checking the flag and then clearing it stops a repeated onAvailable from
                    // reporting success twice.
                    if (switchingToSSID) {
                        completionHandler.done(true);
                    }
                }
                switchingToSSID = false;
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                switchingToSSID = false;
                // Unbinding returns the process to the default network once the device network
                // drops.
                connectivityManager.bindProcessToNetwork(null);
                Log.d(TAG, "requestNetwork.onLost " + ssid);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                switchingToSSID = false;
                Log.d(TAG, "requestNetwork.onUnavailable: " + ssid);
                // The first failure shows a password dialog pre-filled with the passphrase that
                // was tried, and accepting it retries with a new network request. A cancelled
                // dialog, or any later failure, falls back to the manual Wi-Fi prompt.
                if (numTimesAskedForPassword < 1) {
                    numTimesAskedForPassword++;
                    // ask the user for the network password
                    String title = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_password_for_wi_fi_network_with_ssid_title), ssid);
                    String message = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_password_for_wi_fi_network_with_ssid_message), ssid);

                    WiFiPasswordDialog.show(title, message, passPhrase, new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                        @Override
                        public void done(boolean succeeded, String newPassword) {
                            if (succeeded) {
                                // retry with the new password
                                ConnectedDevice.this.switchToSSID(ssid, newPassword, completionHandler);
                            } else {
                                ConnectedDevice.this.promptManualDirectConnect(ssid, completionHandler);
                            }
                        }
                    });
                } else {
                    ConnectedDevice.this.promptManualDirectConnect(ssid, completionHandler);
                }
            }
        }, new Handler(Looper.getMainLooper()), WIFI_SWITCH_TIMEOUT_SECS * 1000);
    }

    /**
     * A null or empty address is answered synchronously on the caller's thread. Otherwise a HEAD
     * request runs on the executor, and the result is posted to the main thread. This method never
     * supplies a uuid or name.
     */
    protected void validateConnection(String ipAddr, int port, ConnectionValidationCompletionHandler whenComplete) {
        if (ipAddr == null || ipAddr.isEmpty()) {
            whenComplete.onComplete(null, 0, null, null, null);
            return;
        }

        executor.execute(() -> {
            try {
                URL url = buildUrlWithHostOrIPAddress(ipAddr, port);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("HEAD");  // HEAD method is sufficient to check connectivity
                // This limits the connection attempt and the wait for a response, each to 5000 ms.
                connection.setConnectTimeout(5000);  // Timeout in milliseconds
                connection.setReadTimeout(5000);  // Timeout in milliseconds

                // getResponseCode sends the request and blocks. Only 200 counts as reachable, so a
                // 404 or even a 204 is reported as, for example, "HTTP Error: 404".
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> whenComplete.onComplete(ipAddr, port, null, null, null));
                } else {
                    mainHandler.post(() -> whenComplete.onComplete(null, 0, null, null, new Exception("HTTP Error: " + responseCode)));
                }
            } catch (Exception e) {
                // Timeouts, unreachable hosts and malformed URLs all end up here and are reported
                // as failure with the exception attached.
                mainHandler.post(() -> whenComplete.onComplete(null, 0, null, null, e));
            }
        });
    }
}
