/*
 * Shows how the phone and the telescope are connected, lists the Wi-Fi networks the scope has
 * configured and the ones it can see, and lets the user move both devices onto a chosen network.
 * When the pager selects this page, onViewPagerPageSelected either asks an open scope for its
 * network settings or starts a connection, then starts a 500 ms timer. Each tick redraws the
 * status text and, while the retry count is below three and seven seconds have passed since the
 * last request, asks again. Replies reach onOriginMessage and refresh the two shared adapters.
 * onResume registers the listeners; onPause removes them and stops the timer.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class OriginNetworkConnectFragment extends SSPagedFragment implements TelescopeConnectionListener, Origin.OnMessageListener, Origin.NetworkSelectListener {

    private static final String TAG = "OriginNetworkConnectFragment";
    /**
     * Time in milliseconds of the last settings request. It is only stamped when the scope is
     * open, and stays 0 until then, so the first timer check against now minus 7000 passes at
     * once.
     */
    long networkRefreshTimeout;
    /**
     * Counts timer-driven refreshes. It is reset to 0 by startUUIUpdateTimer and
     * onViewPagerPageSelected, and the timer stops asking once it reaches 3.
     */
    int networkRefreshRetryCnt;
    /**
     * Both adapters come from ScopeOriginWifiFragment, and this fragment registers itself with
     * them in onResume. Taps on their rows arrive in enabledNetworkSelected and
     * visibleNetworkSelected.
     */
    ScopeOriginWifiFragment.VisibleNetworksAdapter visibleNetworksAdapter;
    ScopeOriginWifiFragment.ConfiguredNetworksAdapter configuredNetworksAdapter;

    SSTextView connectionStatusLabel;
    SSTextView connectionStatusInstructions;

    RecyclerView configuredWifiNetworks;
    RecyclerView visibleNetworks;

    private Handler updateUITimer;
    private Runnable updateUITimerTask;
    /**
     * The tick re-posts itself only while this is true, and startUUIUpdateTimer checks it so that
     * a second start does not create a second posting loop.
     */
    boolean updateUITimerRunning;

    String mostRecentlyConfiguredSSID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.origin_network_connect, container, false);
        initializePageButtons(savedInstanceState);
        setPageLeftRightAvailability(true, true);

        connectionStatusLabel = (SSTextView) mainView.findViewById(R.id.originnetworkconnect_statusTV);
        connectionStatusInstructions = (SSTextView)mainView.findViewById(R.id.originnetworkconnect_instructionsTV);

        configuredWifiNetworks = (RecyclerView)mainView.findViewById(R.id.originnetworkconnect_configuredWifiRV);
        configuredNetworksAdapter = new ScopeOriginWifiFragment.ConfiguredNetworksAdapter();
        // Each adapter is filled before it is attached to its RecyclerView.
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.setAdapter(configuredNetworksAdapter);
        configuredWifiNetworks.setLayoutManager(new ScopeOriginWifiFragment.NonscrollingLinearLayoutManager(getActivity()));


        visibleNetworks = (RecyclerView)mainView.findViewById(R.id.originnetworkconnect_visibleWifiRV);
        visibleNetworksAdapter = new ScopeOriginWifiFragment.VisibleNetworksAdapter();
        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.setAdapter(visibleNetworksAdapter);
        visibleNetworks.setLayoutManager(new ScopeOriginWifiFragment.NonscrollingLinearLayoutManager(getActivity()));

        // A Handler built with no arguments uses the looper of the creating thread, here the main
        // thread, so each tick may touch views directly.
        updateUITimer = new Handler();
        updateUITimerTask = new Runnable() {
            public void run() {
                if (updateUITimerRunning) {
                    if (visibleNetworksAdapter != null) {
                        // the idea here is that when the page comes up, it will trigger a
                        // set of requests for network info
                        // to make things more robust, we will retry the fetches three times, then give up
                        // finally, we also reset the retry cnt when someone selects into the section

                        if ((networkRefreshTimeout < (System.currentTimeMillis() - 7000)) && networkRefreshRetryCnt < 3) {
                            // Trace: with a request stamped at t=10000 ms, the next retry fires on
                            // the first tick after t=17000. If the scope is closed,
                            // updateNetworkSettingsFromScope leaves the stamp alone, so the three
                            // retries are used up on three consecutive ticks, about 1.5 s in all.
                            networkRefreshRetryCnt++;
                            updateNetworkSettingsFromScope();
                        }
                    }
                    updateUIForConnectionState();
                    // Rescheduling happens only inside the running check, so clearing the flag
                    // together with removeCallbacks ends the loop.
                    updateUITimer.postDelayed(updateUITimerTask, 500/*every 500ms*/);
                }
            }

        };
        return mainView;
    }

    /**
     * Resets the retry budget even when the timer is already running. On a fresh start, the first
     * tick runs synchronously on this call rather than after 500 ms.
     */
    void startUUIUpdateTimer() {
        networkRefreshRetryCnt = 0;
        if (!updateUITimerRunning) {
            updateUITimerRunning = true;
            updateUITimerTask.run();
        }
    }

    void stopUIUpdateTimer() {
        if (updateUITimerRunning) {
            updateUITimer.removeCallbacks(updateUITimerTask);
            updateUITimerRunning = false;
        }
    }

    /**
     * Sends the three network queries as a batch and stamps the time used by the timer's
     * seven-second spacing. With the scope closed, nothing is sent.
     */
    void updateNetworkSettingsFromScope() {
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_NetworkGetForceDirectConnect();
            OriginApi.send_NetworkGetWiFiNetworks();
            OriginApi.send_NetworkGetVisibleWiFi();
            networkRefreshTimeout = System.currentTimeMillis();
        }
    }

    /**
     * Reloads both lists from their adapters. requestLayout makes each RecyclerView measure again
     * for its new item count.
     */
    void updateNetworkUI() {
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.requestLayout();

        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.requestLayout();
    }

    /**
     * Picks one of five status texts. Example: an open scope with phone SSID "Origin-ABC" gives
     * the direct-Wi-Fi text, and an open scope with SSID "HomeNet" gives the "via HomeNet" text.
     * With the scope closed, delayedOriginReconnect is checked before connectingScope, and the
     * label is the same in all three closed cases; only the instructions differ.
     */
    void updateUIForConnectionState() {
        boolean telescopeOpen = Telescope.isTelescopeOpen();
        String currentSSID = Utility.currentNetworkSSID();
        // A null SSID, as when the phone has no Wi-Fi network, counts as not direct.
        boolean connectedToOriginDirectWifi = currentSSID != null && currentSSID.startsWith("Origin-");

        if (telescopeOpen && connectedToOriginDirectWifi) {
            // state: we have connected to origin over the direct connection wifi
            connectionStatusLabel.setText(String.format(getString(R.string.settings_origin_wifi_connected_to_s_via_direct_wifi), "Origin"));
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_best_experience_instructions), "Origin", "Origin"));
        } else if (telescopeOpen) {
            connectionStatusLabel.setText(String.format(getString(R.string.settings_origin_wifi_connected_to_s_via_s_wifi), "Origin", currentSSID));
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_edit_connections_instructions), "Origin"));
        } else {
            if (SkySafariActivity.scopeControl.delayedOriginReconnect) {
                connectionStatusLabel.setText(SkySafariActivity.originController.statusStringForOriginStatus(Origin.StateEnum.UNKNOWN));
                connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_waiting_for_s_to_connect_to_a_configured_network), "Origin"));
            } else if (SkySafariActivity.scopeControl.connectingScope) {
                connectionStatusLabel.setText(SkySafariActivity.originController.statusStringForOriginStatus(Origin.StateEnum.UNKNOWN));
                connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_connecting), "Origin"));
            } else {
                connectionStatusLabel.setText(SkySafariActivity.originController.statusStringForOriginStatus(Origin.StateEnum.UNKNOWN));
                connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_must_connect_to_edit_settings), "Origin"));
            }
        }
    }

    @Override
    public void enabledNetworkSelected(OriginApi.EnabledNetworkDescriptor enabledNetwork) {
        attemptToConnectPhoneAndOriginToWiFiNetworkNamed(enabledNetwork.getSSID());
    }

    /**
     * setup is true when the phone is already on the target network; then only the scope is told
     * to move. Otherwise, after the connect request is sent, the user is prompted to switch the
     * phone manually. Because equals(null) is false, a phone with no SSID takes the manual-prompt
     * path.
     */
    void attemptToConnectPhoneAndOriginToWiFiNetworkNamed(final String wifiNetworkSSID) {

        String disconnectTitleString = String.format(getString(R.string.origin_network_connect_connect_s_to_s_title), "Origin", wifiNetworkSSID);
        String disconnectMsgString = String.format(getString(R.string.origin_network_connect_connect_to_s_msg), getString(R.string.generic_app_connect), "Origin", wifiNetworkSSID);
        boolean setup = wifiNetworkSSID.equals(Utility.currentNetworkSSID());
        if (!setup) {
            disconnectMsgString = String.format(getString(R.string.origin_network_connect_your_s_will_attempt_to_connect_to_the_network_named_s), "Origin", wifiNetworkSSID);
        }
        Utility.showAlertOKCancel(getContext(), disconnectTitleString, disconnectMsgString, getString(R.string.generic_app_connect), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The scope is sent to the network before any phone prompt is shown, so the
                    // prompt appears while the scope is already switching.
                    OriginApi.send_NetworkConnectToSpecificNetwork(wifiNetworkSSID);
                    updateUIForConnectionState();
                    if (!setup) {
                        String promptTitle = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title), wifiNetworkSSID);
                        String promptMessage = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_msg), "Origin", wifiNetworkSSID);
                        SkySafariActivity.scopeControl.promptManualSsidConnect(promptTitle, promptMessage, new CompletionHandler() {
                            @Override
                            public void done(boolean result) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void visibleNetworkSelected(OriginApi.VisibleNetworkDescriptor visibleNetwork) {
        // A network the scope has not configured, or one flagged with a wrong password, first goes
        // through the password dialog. The settings are re-requested whether or not that dialog
        // succeeds, but the connection is attempted only on success.
        final String wifiNetworkSSID = visibleNetwork.getSSID();
        final OriginApi.EnabledNetworkDescriptor enabledNetwork = ScopeOriginWifiFragment.getEnabledNetworkDescriptorWithSSID(wifiNetworkSSID);
        if (enabledNetwork == null || enabledNetwork.getWrongPassword()) {
            // if we don't already know the wifi network credentials, fetch them from the user
            ScopeOriginWifiFragment.addWifiNetwork(wifiNetworkSSID, new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                @Override
                public void done(boolean success, String password) {
                    updateNetworkSettingsFromScope();

                    if (success) {
                        attemptToConnectPhoneAndOriginToWiFiNetworkNamed(wifiNetworkSSID);
                    }
                }
            });
        } else {
            attemptToConnectPhoneAndOriginToWiFiNetworkNamed(wifiNetworkSSID);
        }
    }

    /**
     * Shows nothing unless the scope is open. The message is chosen in order: with no configured
     * networks, the scope will create its own "Origin-" network; with the phone on a network other
     * than deviceSSIDToUse, it will join that network; otherwise the generic restart text is used.
     * A null phone SSID is not treated as another network.
     */
    void restartScopeWifi(final String deviceSSIDToUse) {
        // give an alert to restart wifi
        if (Telescope.isTelescopeOpen()) {
            String alertTitle = getString(R.string.settings_origin_wifi_restart_scope_wifi_title);
            String alertMessage = String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_disconnect_and_attempt_to_reconnect_to_a_configured_wifi_network), "Origin");

            int wifiNetworksCnt = configuredNetworksAdapter.getNetworkCount();
            boolean connectedToOtherNetwork = false;
            String currentSSID = Utility.currentNetworkSSID();
            if (currentSSID != null) {
                if (!currentSSID.equals(deviceSSIDToUse)) {
                    connectedToOtherNetwork = true;
                }
            }
            if (wifiNetworksCnt == 0) {
                alertMessage = String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_to_create_its_own_wifi_network), "Origin", "Origin-");
            } else if (connectedToOtherNetwork) {
                alertMessage = String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_connect_to), "Origin", deviceSSIDToUse);
            }

            Utility.showAlertOKCancel(getContext(), alertTitle, alertMessage, getString(R.string.settings_origin_wifi_restart_button), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        restartScopeWiFiAndAttemptReconnect(deviceSSIDToUse);
                    }
                }
            });
        }
    }

    void restartScopeWiFiAndAttemptReconnect(final String deviceSSIDToUse) {
        // The classification is repeated here because it is read again at the moment the user
        // confirms. The status text uses the same three cases as restartScopeWifi.
        int wifiNetworksCnt = configuredNetworksAdapter.getNetworkCount();
        boolean connectedToOtherNetwork = false;
        String currentSSID = Utility.currentNetworkSSID();
        if (currentSSID != null) {
            if (!currentSSID.equals(deviceSSIDToUse)) {
                connectedToOtherNetwork = true;
            }
        }
        // make sure we have set up scope's direct connect wifi before we reset scope wifi
        OriginApi.send_NetworkForceDirectConnect(true, false);
        OriginApi.send_NetworkReconnectWiFi();

        updateNetworkUI();

        connectionStatusLabel.setText(getString(R.string.settings_origin_wifi_restarting_scope_wifi));

        if (wifiNetworksCnt == 0) {
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_to_create_its_own_wifi_network), "Origin", "Origin-"));
        } else if (connectedToOtherNetwork) {
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_connect_to_instructions), "Origin", "Origin-"));
        } else {
            // The 50 is only substituted into the displayed text; no timer in this method counts
            // it down.
            connectionStatusInstructions.setText(String.format(getString(R.string.settings_origin_wifi_waiting_d_seconds_for_s_wifi_to_restart), 50, "Origin"));
        }

        // set up stuff for reconnect
        if (connectedToOtherNetwork) {
            // ask the user to connect this device to the network
            String promptTitle = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title), deviceSSIDToUse);
            String promptMessage = String.format(getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_msg), "Origin", deviceSSIDToUse);
            // The user is asked to move the phone only when it is on a network other than
            // deviceSSIDToUse.
            SkySafariActivity.scopeControl.promptManualSsidConnect(promptTitle, promptMessage, new CompletionHandler() {
                @Override
                public void done(boolean result) {

                }
            });
        }
    }


    /**
     * Prefers mostRecentlyConfiguredSSID. When that is null, it falls back to the configured
     * network at index 0.
     */
    String networkSSIDToReConnectDeviceTo() {
        String wifiSSID = mostRecentlyConfiguredSSID;
        if (wifiSSID == null) {
            wifiSSID = ScopeOriginWifiFragment.configuredWiFiNetworkSSIDAtIndex(0);
        }
        return wifiSSID;
    }

    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        // Commands 17002 and 17012 schedule a reconnect after
        // Origin.ORIGIN_WLAN_NETWORK_RESTART_DELAY. Any module 0x11 message reloads the lists, and
        // every message redraws the status text.
        if (command == 17002 || command == 17012) {
            SkySafariActivity.scopeControl.connectOriginAfterDelay(Origin.ORIGIN_WLAN_NETWORK_RESTART_DELAY, true);
        }
        if (module == 0x11) {
            updateNetworkUI();
        }

        updateUIForConnectionState();
    }


    @Override
    public void onPause() {
        // Listeners and the timer are torn down before super.onPause, so no tick or callback
        // touches the views after the fragment pauses.
        pauseOriginMessageListening();
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
        configuredNetworksAdapter.removeListener(this);
        visibleNetworksAdapter.removeListener(this);
        stopUIUpdateTimer();
        removeOnViewPagerListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resuming registers listeners and reloads the lists but does not start the timer; only
        // onViewPagerPageSelected starts it.
        super.onResume();
        resumeOriginMessageListening();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
        configuredNetworksAdapter.addListener(this);
        visibleNetworksAdapter.addListener(this);
        addOnViewPagerListener();
        updateNetworkUI();

    }

    @Override
    public void onViewPagerPageSelected() {
        // The retry budget is reset each time the page is entered, so returning to the page allows
        // three fresh timer refreshes.
        networkRefreshRetryCnt = 0;

        if (Telescope.isTelescopeOpen()) {
            // we are connected -- just refresh
            updateNetworkSettingsFromScope();
        } else {
            SkySafariActivity.scopeControl.connectOrigin();
        }
        updateNetworkUI();
        startUUIUpdateTimer();
    }


    @Override
    public void pauseOriginMessageListening() {
        // These module ids must match those added in resumeOriginMessageListening, or a paused
        // fragment keeps receiving messages.
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 0x11);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 0x15);
    }

    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 0x11);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 0x15);
    }



    @Override
    public void telescopeConnectionOpening() {updateNetworkUI();}
    @Override
    public void telescopeConnectionOpened() {
        updateNetworkSettingsFromScope();
        updateNetworkUI();
    }
    @Override
    public void telescopeConnectionFailedWithError(int error) {
        updateNetworkUI();
    }
    @Override
    public void telescopeConnectionClosed(boolean clean) {
        updateNetworkUI();
    }
}
