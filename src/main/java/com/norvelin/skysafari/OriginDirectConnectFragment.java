package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvelin.skysafari.scope.Origin;

/**
 * Page for connecting to the scope's own WiFi network. It listens for connection changes and
 * module 21 messages only between onResume and onPause.
 */
public class OriginDirectConnectFragment extends SSPagedFragment implements TelescopeConnectionListener, View.OnClickListener, Origin.OnMessageListener {

    final private String TAG = "OriginDirectConnectFragment";

    SSTextView advancedConnectionInstructions;
    LinearLayout advancedInstructionsLayout;
    SSButton directConnectButton;
    SSTextView connectionStatusLabel;
    SSTextView connectionStatusTitle;
    SSTextView connectionStatusInstructions;
    /**
     * Preference key prefix; the SSID is appended. Key + "Origin-" holds the most recently stored
     * password, shared across networks.
     */
    final static public String ORIGIN_DIRECT_CONNECT_PASSWORD_KEY = "OriginDirectConnectPasswordKey";
    private Handler updateUITimer;
    boolean updateUITimerRunning;
    private Runnable updateUITimerTask;

    public OriginDirectConnectFragment() {
        super();
    }

    // *************************************
    // Returns a localized string with the connection status info
    // *************************************
    static String connectionStatusString(boolean isConnected) {

        // Shown when the telescope is not open and the current network does not match.
        String connectText = SkySafariActivity.currentInstance.getString(R.string.directconnectfragment_status_not_connected);
        String currentSsid = Utility.currentNetworkSSID();
        // The network is recognised only by the "Origin-" SSID prefix. A null SSID means not on
        // it.
        boolean connectedToOriginNetwork = (currentSsid != null) && currentSsid.startsWith("Origin-");



        if (isConnected) {
            // Update the status field
            connectText = String.format(SkySafariActivity.currentInstance.getString(R.string.origindirectconnectfragment_successfully_connected_to_s), "Origin");

            // Display more specifics to the state of the Origin scope connection, if available from the
            // cache.
            int originStatus = Origin.stateEnumFromCache();
            // -1 means no cached state, so the generic "connected" text stays.
            if (originStatus == Origin.StateEnum.UNKNOWN) {
                // do nothing,  We won't have a set to display
            } else {
                connectText = SkySafariActivity.originController.statusStringForOriginStatus(originStatus);
            }

        } else {
            // Display message for connection to a network, but not the Origin instrument
            if (connectedToOriginNetwork) {
                // Joined the scope's network, but the telescope connection is not open.
                connectText = String.format(SkySafariActivity.currentInstance.getString(R.string.origindirectconnectfragment_connected_to_network_s), currentSsid);
            } // End of if (connectedToOriginNetwork)
        } // End of if (isConnected)

        return connectText;
    }

    // *************************************
    // Returns the last network password used, or the default password for this network
    // *************************************
    public static String getDirectConnectWiFiPasswordForSSID(String SSID) {
        // Requires SkySafariActivity.currentInstance to be set.
        Context context = SkySafariActivity.currentInstance;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // The lookup uses the exact SSID only. It does not fall back to the value stored under the
        // bare prefix; the fixed default applies when this SSID has nothing stored.
        String result = settings.getString(ORIGIN_DIRECT_CONNECT_PASSWORD_KEY +SSID, "12345555");
        return result;
    }

    public static boolean isConnectedToAdHocWiFi() {
        String currentWiFiSSID = Utility.currentNetworkSSID();

        if(currentWiFiSSID == null) {
            return false;
        }

        // Same prefix test as connectionStatusString and updateStatus; keep the three consistent.
        boolean result = currentWiFiSSID.startsWith("Origin-");
        return result;
    }

    // *************************************
    // Stores the last used WiFi password for an SSID in the preferences, so we
    // can reuse it next time
    // *************************************
    public static void storeDirectConnectWiFiPasswordForSSID(String SSID, String password) {
        Context context = SkySafariActivity.currentInstance;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ORIGIN_DIRECT_CONNECT_PASSWORD_KEY + SSID, password);

        // SSID must be non-null here. Storing under a specific SSID also overwrites the
        // bare-prefix entry.
        if (!SSID.equals("Origin-")) {
            // Also set the password for the general SSID (user can change it later should they need to)
            editor.putString(ORIGIN_DIRECT_CONNECT_PASSWORD_KEY + "Origin-", password);
        }

        // apply() makes the values visible to later reads at once and writes them to disk in the
        // background.
        editor.apply();
    }

    // *************************************
    // Tries to connect directly to the Origin's ad-hoc WiFi network.
    // *************************************
    void attemptDirectConnectNow() {
        // Status text is set before the asynchronous attempt starts.
        connectionStatusLabel.setText(String.format(getString(R.string.origindirectconnect_status_searching),"Origin"));
        SkySafariActivity.currentInstance.showActivity(true);

        // Attempt to connect to the Origin telescope's WiFi network. If this doesn't work, we display
        // an Alert with more info for the user.
        SkySafariActivity.scopeControl.attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler(new CompletionHandler() {
            @Override
            public void done(boolean success) {
                // The completion may run off the UI thread after the activity is gone. The check
                // is repeated inside the runnable because the activity can be lost in between.
                if (SkySafariActivity.currentInstance == null) {
                    // We seem to have lost the SkySafariActivity
                    return;
                }

                // Dispatch on the main thread to handle the UI update
                SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SkySafariActivity.currentInstance == null) {
                            // We seem to have lost the SkySafariActivity
                            return;
                        }

                        SkySafariActivity.currentInstance.showActivity(false);
                        // Cleared before updateStatus, otherwise the status would still show the
                        // "connecting" branch.
                        SkySafariActivity.scopeControl.connectingScope = false;
                        updateStatus();
                        String currentSsid = Utility.currentNetworkSSID();
                        // Success alone is not enough; the device must now also be on a matching
                        // network.
                        boolean connectedToOriginNetwork = (currentSsid != null) && currentSsid.startsWith("Origin-");

                        if(success && connectedToOriginNetwork) {
                            SkySafariActivity.scopeControl.handleOriginAdHocWiFiConnectionSuccess();
                            directConnectionSuccess();
                        } else {
                            String failedButton = SkySafariActivity.currentInstance.getString(R.string.origin_automatic_telescope_wifi_connection_failed);
                            String instructions = String.format(SkySafariActivity.currentInstance.getString(R.string.origindirectconnect_cant_connect_message), SkySafariApp.appName());


                            Utility.showAlert(SkySafariActivity.currentInstance, failedButton, instructions, null);
                            SkySafariActivity.currentInstance.updateUIForOriginState();
                            // After a failure, a regular connection is started and the status is
                            // polled every 500 ms until onPause stops it; a page already paused
                            // does not start polling.
                            SkySafariActivity.scopeControl.connectOrigin();
                            if (isResumed())
                                startUUIUpdateTimer();  // Automatically check the status until we have connected
                        } // End of if(success)
                    } // End of run()
                }); // End of runOnUiThread()
            } // End of done()
        });
    }

    void directConnectButtonTapped() {
        // If we're already open, we expect this to not be enabled. So skip the UI tests
        boolean open = Telescope.isTelescopeOpen();
        // The button should already be disabled when the telescope is open, but a tap can still
        // arrive.
        if(!open) {

            attemptDirectConnectNow();
        }
    }

    void directConnectionSuccess() {
        updateStatus();
    }

    @Override
    public void onClick(View view) {
        if(view == directConnectButton) {
            directConnectButtonTapped();
        }
    }

    // ***********************************************************
    // Called to have us create the view from scratch
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.origin_direct_connect, container, false);
        initializePageButtons(savedInstanceState);
        setPageLeftRightAvailability(true, true);


        directConnectButton = (SSButton) mainView.findViewById(R.id.origindirectconnect_directconnectnowButton);
        directConnectButton.setOnClickListener(this);

        connectionStatusLabel = (SSTextView) mainView.findViewById(R.id.origindirectconnect_statusTV);
        connectionStatusTitle = (SSTextView) mainView.findViewById(R.id.origindirectconnect_titleTV);
        connectionStatusTitle.setText(R.string.origindirectconnectfragment_title);
        connectionStatusInstructions = (SSTextView) mainView.findViewById(R.id.origindirectconnect_instructionsTV);
        connectionStatusInstructions.setText(R.string.origindirectconnectfragment_instructions);

        advancedConnectionInstructions = (SSTextView) mainView.findViewById(R.id.origindirectconnect_advancedinstructionsTV);
        advancedInstructionsLayout = (LinearLayout) mainView.findViewById(R.id.origindirectoconnect_advancedinstructionsLL);


        // The Handler binds to the thread creating the view, so every tick and updateStatus run on
        // the UI thread.
        updateUITimer = new Handler();
        updateUITimerTask = new Runnable() {
            @Override
            public void run() {
                // The flag is checked on each tick so that stopUIUpdateTimer ends the chain even
                // if a tick is already queued.
                if (updateUITimerRunning) {
                    updateStatus();
                    updateUITimer.postDelayed(updateUITimerTask, 500);
                }
            }
        };


        return mainView;
    }

    // *****************************************************
    // * Origin.OnMessageListener method
    // *****************************************************
    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        // Only this exact combination refreshes the status; all other messages are ignored.
        if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION && module == 21 && command == 21011) {
            updateStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes everything onResume registers and also stops the timer. The timer is not
        // restarted on resume, only after a failed attempt.
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
        pauseOriginMessageListening();
        stopUIUpdateTimer();
        removeOnViewPagerListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
        resumeOriginMessageListening();
        addOnViewPagerListener();
    }

    // ********** Paged Fragment overrides ***********
    @Override
    public void onViewPagerPageSelected() {
        updateStatus();
    }

    @Override
    public void pauseOriginMessageListening() {
        // Stop listening to Origin notifications and responses for module 21
        SkySafariAppOrigin app = SkySafariAppOrigin.getInstance();
        // The module number must match the one used in resumeOriginMessageListening, or the
        // listeners stay registered.
        app.removeOriginModuleNotificationListener(this, 21);
        app.removeOriginModuleResponseListener(this, 21);
    }

    @Override
    public void resumeOriginMessageListening() {
        // Listen to Origin notifications and responses for module 21
        SkySafariAppOrigin app = SkySafariAppOrigin.getInstance();
        app.addOriginModuleNotificationListener(this, 21);
        app.addOriginModuleResponseListener(this, 21);
    }

    void startUUIUpdateTimer() {
        // The guard prevents two self-reposting chains. The first tick runs immediately on the
        // calling thread.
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

    // *****************************************
    // *  Telescope Connectionlistener
    // *****************************************
    @Override
    public void telescopeConnectionClosed(boolean attemptReconnect) {
        updateStatus();
    }

    @Override
    public void telescopeConnectionFailedWithError(int errorCode) {
        updateStatus();
    }

    @Override
    public void telescopeConnectionOpened() {
        updateStatus();
    }

    @Override
    public void telescopeConnectionOpening() {
        updateStatus();
    }

    void updateStatus() {
        // Callbacks can arrive after the fragment is detached, where getString would throw.
        if (getActivity() == null) {
            // We are no longer valid!
            return;
        }

        String directConnectNow = getString(R.string.origindirectconnectfragment_directconnectnowBtn);
        directConnectButton.setText(directConnectNow);
        String currentWiFiSSID = Utility.currentNetworkSSID();
        boolean connectedToOriginNetwork = (currentWiFiSSID != null) && currentWiFiSSID.startsWith("Origin-");

        // Default to hiding some UI elements, to show them later as needed
        advancedInstructionsLayout.setVisibility(View.INVISIBLE);
        advancedConnectionInstructions.setVisibility(View.GONE);
        directConnectButton.setVisibility(View.VISIBLE);
        directConnectButton.setEnabled(false);
        connectionStatusLabel.setText(connectionStatusString(Telescope.isTelescopeOpen()));

        // Being on the scope's network takes precedence over an open telescope connection.
        if (connectedToOriginNetwork) {
            // The "succeeded connect" case has lots of extra instructions for the user, and no button.
            directConnectButton.setEnabled(false); // You can't reconnect.
            directConnectButton.setVisibility(View.INVISIBLE);

            // Display message saying what to do next.
            connectionStatusTitle.setText(getString(R.string.origindirectconnect_success_title));
            connectionStatusInstructions.setText(String.format(getString(R.string.origindirectconnect_success_instructions),"Origin"));
            advancedConnectionInstructions.setText(String.format(getString(R.string.origindirectconnect_advanced_instructions),"Origin"));
            advancedConnectionInstructions.setVisibility(View.VISIBLE);
            advancedInstructionsLayout.setVisibility(View.VISIBLE);
        } else if (Telescope.isTelescopeOpen()) {
            // Connected, but not through the Origin's own network
            directConnectButton.setEnabled(false);
            directConnectButton.setVisibility(View.VISIBLE); // Keep, but disabled

            connectionStatusTitle.setText(getString(R.string.origindirectconnect_success_title));
            connectionStatusInstructions.setText(String.format(getString(R.string.origindirectconnect_successlocal_instructions),"Origin", currentWiFiSSID));
        } else if (SkySafariActivity.scopeControl.connectingScope && !SkySafariActivity.scopeControl.searchingForOriginNetworksForAdHocConnection) {
            // We're busy connecting to the scope, but not searching for Origin ad-hoc networks.
            // Show the current Origin connection state.
            directConnectButton.setEnabled(false);
            int originStatus = Origin.stateEnumFromCache();

            connectionStatusTitle.setText(getString(R.string.searchfrag_searching));
            String stageStatusString = SkySafariActivity.originController.statusStringForOriginStatus(originStatus);
            connectionStatusInstructions.setText(stageStatusString);
        } else { // Normal, unopened state
            connectionStatusTitle.setText(getString(R.string.origindirectconnectfragment_title));
            // Argument order must match the placeholders in the string resource: button label,
            // name, then the SSID prefix twice.
            connectionStatusInstructions.setText(String.format(getString(R.string.origindirectconnect_unconnected_instructions),directConnectNow, "Origin", "Origin-", "Origin-"));
            // The only state in which the button is enabled.
            directConnectButton.setEnabled(true);
        }
    }
}
