/*
 * Shows the telescope's WiFi state and lets the user manage the networks the scope has stored. Two
 * RecyclerView adapters read their lists from OriginApi caches, bind one row per network or a
 * single placeholder row, and pass row taps to registered listeners; the fragment is registered
 * with them from onResume to onPause. Taps lead to confirmation dialogs built by static helpers,
 * which send add, delete or connect commands to the scope. Module 17 responses arrive through
 * onOriginMessage, which redraws lists and controls from the cache and can start a reconnect.
 * Switch changes are compared with cached scope values before any command is sent, and the manual
 * IP address is kept in default SharedPreferences.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.ArrayList;

/**
 * The class listens in several roles at once: for button clicks, focus and text changes on the IP
 * field, module responses, network row taps and telescope connection events. The deprecation
 * suppression covers android.preference.PreferenceManager, which the manual IP settings use.
 */
@SuppressWarnings("deprecation")
public class ScopeOriginWifiFragment extends CustomTitleFragment implements Constants, View.OnClickListener, TelescopeConnectionListener, Origin.OnMessageListener, Origin.NetworkSelectListener, TextWatcher, View.OnFocusChangeListener {
    /**
     * Layout manager whose only change from LinearLayoutManager is that it refuses vertical
     * scrolling, so each network list never scrolls by itself. Every constructor passes its
     * arguments straight through.
     */
    public static class NonscrollingLinearLayoutManager extends  LinearLayoutManager {

        public NonscrollingLinearLayoutManager(Context context) {
            super(context);
        }

        public NonscrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public NonscrollingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Returning false keeps the RecyclerView from taking vertical drags, so the list never
         * scrolls within its own bounds.
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Shared base for the two network lists. It holds the listener list, fills the single row
     * shown when there is no network to list, and hands a tapped descriptor to each registered
     * listener.
     */
    public static abstract class NetworksAdapter extends  RecyclerView.Adapter<SSViewHolder> {
        /**
         * Plain list with no synchronization, touched from lifecycle callbacks and click handlers;
         * addListener keeps it free of duplicates.
         */
        ArrayList<Origin.NetworkSelectListener> listeners = new ArrayList<>();

        public void addListener(Origin.NetworkSelectListener listener) {
            // The contains check makes repeated registration harmless: two onResume calls without
            // an onPause between them still leave one entry, so each tap is delivered once.
            if (listeners.contains((listener)) == false) {
                listeners.add(listener);
            }
        }

        /**
         * Fills the one row shown when a list has nothing to display. notLoadedYet is true when
         * the adapter's array is null; the text then reports connection state, checked in order:
         * waiting to reconnect, connecting, no connection. Otherwise the array loaded but is
         * empty, and the text says there are no visible networks or no stored networks, picked by
         * forVisibleNetworks.
         */
        protected void initializeViewHolderForNoNetworks(SSViewHolder holder, boolean notLoadedYet, boolean forVisibleNetworks) {
            if (notLoadedYet) {
                if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.delayedOriginReconnect) {
                    holder.text.setText(R.string.originstatus_waiting_to_reconnect);
                }
                else {
                    if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.connectingScope) {
                        // SkySafariActivity.currentInstance must be non-null when this row is
                        // bound. The literal "Origin" fills the format string's placeholder.
                        String connectingStr = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_status_connecting), "Origin");
                        holder.text.setText(connectingStr);
                    }
                    else {
                        holder.text.setText(R.string.settings_origin_no_connection);
                    }
                }
            }
            else {
                if (forVisibleNetworks) {
                    holder.text.setText(R.string.settings_origin_wifi_no_visible_networks_rowtext);
                }
                else {
                    holder.text.setText(R.string.settings_origin_wifi_none_rowtext);
                }
            }
            // The row keeps the icon's space but hides it, removes the detail line, and is
            // disabled so it looks inactive.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.detailText.setVisibility(View.GONE);
            holder.setEnabled(false);
        }

        /**
         * Called from the row click handlers. Listeners run in the order they were added, on the
         * thread that delivered the click.
         */
        protected void notifyListenersOfEnabledNetworkSelection(OriginApi.EnabledNetworkDescriptor networkDescriptor) {
            for (Origin.NetworkSelectListener listener : listeners) {
                listener.enabledNetworkSelected(networkDescriptor);
            }
        }

        protected void notifyListenersOfVisibleNetworkSelection(OriginApi.VisibleNetworkDescriptor networkDescriptor) {
            for (Origin.NetworkSelectListener listener : listeners) {
                listener.visibleNetworkSelected(networkDescriptor);
            }
        }

        /**
         * Removing a listener that was never added leaves the list unchanged.
         */
        public void removeListener(Origin.NetworkSelectListener listener) {
            if (listeners.contains((listener))) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Lists the networks stored on the scope, as read from the NetworkGetWiFiNetworks cache. A
     * null array means the list has not been loaded or the telescope is closed; an empty array
     * means nothing is stored.
     */
    public static class ConfiguredNetworksAdapter extends  NetworksAdapter {
        /**
         * Replaced as a whole by refreshNetworks. Click handlers read it again at tap time, so a
         * tap always uses the array that is current then.
         */
        OriginApi.EnabledNetworkDescriptor[] configuredNetworks = null;

        /**
         * Never returns 0, so there is always a row for the placeholder text. A null or empty
         * array gives 1, and three stored networks give 3.
         */
        @Override
        public int getItemCount() {
            if (configuredNetworks == null || configuredNetworks.length <= 0) {
                return 1;
            }
            return configuredNetworks.length;
        }

        /**
         * Unlike getItemCount, this counts only real networks, so an unloaded or empty list gives
         * 0.
         */
        public int getNetworkCount() {
            if (configuredNetworks != null) {
                return configuredNetworks.length;
            }
            return 0;
        }

        /**
         * Positions inside the array get a real network row; any other position gets the
         * placeholder row. The icon and detail line are set in several steps, and each later step
         * overrides what an earlier one set.
         */
        @Override
        public void onBindViewHolder(SSViewHolder holder, int position) {
            if (configuredNetworks != null && position < configuredNetworks.length) {
                OriginApi.EnabledNetworkDescriptor networkDescriptor = configuredNetworks[position];
                String ssid = networkDescriptor.getSSID();
                holder.icon.setVisibility(View.VISIBLE);

                /*
                 * See if visible to Origin now. If not (or if not known yet), show wifi off image.
                 * Otherwise show appropriate image for signal strength.
                 */
                OriginApi.VisibleNetworkDescriptor visibleDescriptor = VisibleNetworksAdapter.getVisibleNetworkDescriptorWithSSID(ssid);
                // A visible match supplies the signal-strength icon. If that match also has an
                // authType of 1, the icon is replaced by the off icon and a bracketed detail line
                // is shown.
                if (visibleDescriptor != null) {
                    int rssi = visibleDescriptor.getSignalStrength();
                    holder.icon.setImageResource(VisibleNetworksAdapter.getIconForSignalStrength(rssi));

                    int authType = visibleDescriptor.getAuthType();
                    if (authType == 1) {
                        holder.icon.setImageResource(R.drawable.wifi_off);
                        holder.detailText.setVisibility(View.VISIBLE);
                        String bulletedTitle = String.format("[%s]", R.string.settings_origin_wifi_bad_network_rowtext);
                        holder.detailText.setText(bulletedTitle);
                    }
                }
                else {
                    holder.icon.setImageResource(R.drawable.wifi_off);
                }

                // A wrong-password flag on the stored entry replaces any icon chosen above with
                // the exclamation icon.
                if (networkDescriptor.getWrongPassword()) {
                    holder.icon.setImageResource(R.drawable.wifi_exclamationmark);
                    holder.detailText.setVisibility(View.VISIBLE);
                    String bulletedTitle = String.format("[%s]", R.string.settings_origin_wifi_bad_password_rowtext);
                    holder.detailText.setText(bulletedTitle);
                }

                // Text visibility is set again here because a holder may be reused from another
                // row.
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(ssid);

                /*
                 * If it's the network that SkySafari is currently connected to and the
                 * IP address is known, then show it on the second line.
                 */
                if (ssid.equals(Utility.currentNetworkSSID()) && SkySafariAppOrigin.getInstance().originIPAddressString() != null) {
                    holder.detailText.setVisibility(View.VISIBLE);
                    holder.detailText.setText(SkySafariAppOrigin.getInstance().originIPAddressString());
                }
                else {
                    // The detail line set earlier for a bad network or bad password is hidden
                    // again here, unless this row is the current network and the scope's IP is
                    // known, in which case it shows that IP.
                    holder.detailText.setVisibility(View.GONE);
                }

                // Rows are re-enabled here because a reused holder may have been disabled as a
                // placeholder row.
                holder.setEnabled(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time because rows may have moved or the
                        // array may have been replaced since binding. RecyclerView.NO_POSITION
                        // (-1), or an index past the current array, is ignored.
                        int index = holder.getBindingAdapterPosition();
                        if (configuredNetworks != null && index >= 0 && index < configuredNetworks.length) {
                            notifyListenersOfEnabledNetworkSelection(configuredNetworks[index]);
                        }
                    }
                });
            }
            else {
                boolean notLoadedYet = (configuredNetworks == null);
                initializeViewHolderForNoNetworks(holder, notLoadedYet, false);
            }
            // The right-hand icon is hidden in every row of both lists, placeholder rows included.
            holder.rightIcon.setVisibility(View.GONE);
        }

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both adapters inflate the same settings row layout. viewType is not used, since
            // every row has one type.
            SSViewHolder holder = SSViewHolder.create(parent, R.layout.secondary_settings_row);
            return holder;
        }

        /**
         * The cache is read only while the telescope connection is open. When it is closed the
         * array becomes null, so the placeholder reports connection state instead of a stale list.
         * notifyDataSetChanged then rebinds every row.
         */
        public void refreshNetworks() {
            if (Telescope.isTelescopeOpen()) {
                configuredNetworks = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
            }
            else {
                configuredNetworks = null;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Lists the networks the scope reports seeing, keeping only entries whose visible flag is set.
     * Its static helpers are also used by ConfiguredNetworksAdapter for icons and lookups.
     */
    public static class VisibleNetworksAdapter extends  NetworksAdapter {
        OriginApi.VisibleNetworkDescriptor[] visibleNetworks = null;

        /**
         * Maps an RSSI reading to an icon in four bands. 0 gives the off icon. For example, -85
         * gives one bar, -75 gives two bars and -60 gives the full icon. The boundary values -80
         * and -70 fall into the lower band.
         */
        static int getIconForSignalStrength(int rssi) {
            if (rssi == 0) {
                return R.drawable.wifi_off;
            }
            else if (rssi <= -80) {
                return R.drawable.wifi_1_bar_24px;
            }
            else if (rssi <= -70) {
                return R.drawable.wifi_2_bar_24px;
            }
            return R.drawable.wifi;
        }

        /**
         * Linear search of the unfiltered visible-network cache by exact, case-sensitive SSID; it
         * returns the first match or null. Entries with a null SSID are skipped, so a null
         * argument never matches. Because the cache is unfiltered, an entry whose visible flag is
         * off can still be returned.
         */
        public static OriginApi.VisibleNetworkDescriptor getVisibleNetworkDescriptorWithSSID(String ssid) {
            OriginApi.VisibleNetworkDescriptor[] visibleNetworks = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
            if (visibleNetworks == null || visibleNetworks.length == 0) {
                return null;
            }
            for (OriginApi.VisibleNetworkDescriptor networkDescriptor : visibleNetworks) {
                String netSSID = networkDescriptor.getSSID();
                if (netSSID != null && netSSID.equals(ssid)) {
                    return networkDescriptor;
                }
            }
            return null;
        }

        /**
         * Same placeholder rule as the stored-network list: null or empty gives one row.
         */
        @Override
        public int getItemCount() {
            if (visibleNetworks == null || visibleNetworks.length <= 0) {
                return 1;
            }
            return visibleNetworks.length;
        }

        /**
         * Counts the filtered array only, so it can be smaller than the raw cache.
         */
        public int getNetworkCount() {
            if (visibleNetworks != null) {
                return visibleNetworks.length;
            }
            return 0;
        }

        /**
         * A wrong-password entry takes the exclamation icon instead of a signal icon. The detail
         * line is hidden at the end for every row, so this list never shows it.
         */
        @Override
        public void onBindViewHolder(SSViewHolder holder, int position) {
            if (visibleNetworks != null && position < visibleNetworks.length) {
                holder.icon.setVisibility(View.VISIBLE);
                if (visibleNetworks[position].getHasWrongPassword()) {
                    holder.icon.setImageResource(R.drawable.wifi_exclamationmark);
                }
                else {
                    int rssi = visibleNetworks[position].getSignalStrength();
                    holder.icon.setImageResource(getIconForSignalStrength(rssi));
                }
                holder.text.setText(visibleNetworks[position].getSSID());
                holder.setEnabled(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same tap-time position check as the stored-network list: a row that has
                        // left the adapter, or an index past a replaced array, is ignored.
                        int index = holder.getBindingAdapterPosition();
                        if (visibleNetworks != null && index >= 0 && index < visibleNetworks.length) {
                            notifyListenersOfVisibleNetworkSelection(visibleNetworks[index]);
                        }
                    }
                });
            }
            else {
                boolean notLoadedYet = (visibleNetworks == null);
                initializeViewHolderForNoNetworks(holder, notLoadedYet, true);
            }
            holder.rightIcon.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
        }

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SSViewHolder holder = SSViewHolder.create(parent, R.layout.secondary_settings_row);
            return holder;
        }

        /**
         * Copies only entries with the visible flag into a new array, so the list can be shorter
         * than the cache. For example, a cache of four with one entry not visible gives three
         * rows. If every entry is filtered out the array is empty, not null, so the placeholder
         * says there are no visible networks instead of reporting connection state.
         */
        public void refreshNetworks() {
            if (Telescope.isTelescopeOpen()) {
                OriginApi.VisibleNetworkDescriptor[] rawVisibleNetworks = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
                if (rawVisibleNetworks != null) {
                    ArrayList<OriginApi.VisibleNetworkDescriptor> visibles = new ArrayList<>();
                    for (OriginApi.VisibleNetworkDescriptor networkDescriptor : rawVisibleNetworks) {
                        if (networkDescriptor.getIsVisible()) {
                            visibles.add(networkDescriptor);
                        }
                    }
                    visibleNetworks = visibles.toArray(new OriginApi.VisibleNetworkDescriptor[0]);
                }
                else {
                    visibleNetworks = null;
                }
            }
            else {
                visibleNetworks = null;
            }
            notifyDataSetChanged();
        }
    }

    public interface AddWifiWithPasswordCompletionHandler {
        void done(boolean added, String networkPassword);
    }

    /**
     * Preference keys for the manual IP text and for the switch that enables it. This fragment
     * writes both and reads them when the view is built.
     */
    public static final String ORIGIN_MANUAL_IP_ADDRESS_KEY = "KeyOriginManualIPAddress";
    public static final String ORIGIN_USE_MANUAL_IP_ADDRESS_KEY = "KeyOriginUseManualIPAddress";

    MaterialSwitch forceDirectWifiConnectionSwitch;
    MaterialSwitch use5GHzWiFiConnectionSwitch;
    MaterialSwitch forceManualIPAddressSwitch;
    SSButton setPasswordButton;
    SSButton reconnectWifiButton;
    ConfiguredNetworksAdapter configuredNetworksAdapter;
    RecyclerView configuredWifiNetworks; // RecyclerView for displaying the list of configured networks
    RecyclerView visibleNetworks; // RecyclerView for displaying the list of visible networks configured or not
    VisibleNetworksAdapter visibleNetworksAdapter;
    SwipeRefreshLayout swipeRefresh;
    SSTextView currentNetworkTV;
    SSTextView ipAddressTV;
    SSEditText manualIPAddressEditText;
    SSButton runNetworkSetupQuickStartButton;
    /**
     * Set when a change to a scope setting will drop the current direct connection.
     * onOriginMessage reads it on the matching response and starts the search for the scope's own
     * network.
     */
    private boolean pendingReconnect = false;
    private static final String TAG = "ScopeOriginWifiFragment";

    /**
     * Asks the user to add an SSID to the scope. The auth type comes from the visible-network
     * cache and stays 0 when the SSID is not cached or its auth type is unset. With 0, the
     * password dialog opens and the typed password is sent; with 2, a plain OK/Cancel confirms and
     * a null password is sent. Any other value shows nothing and never calls the handler, and a
     * null ssid does nothing at all.
     */
    public static void addWifiNetwork(final String ssid, final WiFiPasswordDialog.WiFiPasswordCompletionHandler completionHandler) {
        if (ssid != null) {
            OriginApi.VisibleNetworkDescriptor visibleDescriptor = getVisibleNetworkDescriptorWithSSID(ssid);
            int authType = 0;
            if (visibleDescriptor != null) {
                if (visibleDescriptor.isAuthTypeSet() == true) {
                    authType = visibleDescriptor.getAuthType();
                }
            }
            String title = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_add_network_ssid_title), ssid);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_add_network_ssid_msg), ssid);
            if (authType == 0) {
                // The empty string is the dialog's initial password text.
                WiFiPasswordDialog.show(title, msg, "", new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                    @Override
                    public void done(boolean addNetwork, String networkPassword) {
                        if (addNetwork) {
                            // send_NetworkAddWiFiNetwork takes the password before the SSID. The
                            // caller's handler then gets the dialog's result whether or not
                            // anything was sent.
                            OriginApi.send_NetworkAddWiFiNetwork(networkPassword, ssid);
                        }
                        if (completionHandler != null) {
                            completionHandler.done(addNetwork, networkPassword);
                        }
                    }
                });
            }
            else if (authType == 2) {
                Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, msg, SkySafariActivity.currentInstance.getString(R.string.generic_app_ok), SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            // No password is sent for this auth type, and the handler receives
                            // null as the password.
                            OriginApi.send_NetworkAddWiFiNetwork(null, ssid);
                            if (completionHandler != null) {
                                completionHandler.done(true, null);
                            }
                        }
                        else if (completionHandler != null) {
                            completionHandler.done(false, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null when the cache is not loaded or the index is past the end. The index is
     * expected to be zero or more.
     */
    public static String configuredWiFiNetworkSSIDAtIndex(int index) {
        OriginApi.EnabledNetworkDescriptor ssids[] = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
        if (ssids == null || index >= ssids.length) {
            return null;
        }
        OriginApi.EnabledNetworkDescriptor entry = ssids[index];
        return entry.getSSID();
    }

    /**
     * Confirms and asks the scope to join a stored SSID. If the scope does not see it, an alert
     * explains this and the handler gets false. If it does, a three-button dialog follows: Connect
     * sends the connect command and reports true; the neutral button deletes the stored entry and
     * reports whether it was the device's current network; Cancel reports false. A null ssid
     * reports false at once with no dialog.
     */
    public static void connectOriginToSpecificNetwork(final String ssid, final CompletionHandler completionHandler) {
        if (ssid == null) {
            if (completionHandler != null) {
                completionHandler.done(false);
            }
            return;
        }

        // See whether this is an SSID that is known to Origin vs. to SkySafari, and whether it is
        // the current SSID
        boolean visibleToOrigin = isNetworkSSIDVisibleToOrigin(ssid);
        // The check uses the raw visible cache, so an SSID that the scope has never reported
        // seeing, or a cache not yet loaded, ends in the cannot-connect alert.
        if (visibleToOrigin == false) {
            String title = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_cannot_connect_to_ssid_title), ssid);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_cannot_connect_to_ssid_not_visible_msg), ssid, "Origin");
            Utility.showAlert(SkySafariActivity.currentInstance, title, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (completionHandler != null) {
                        completionHandler.done(false);
                    }
                }
            }).setCancelable(false);
        }
        else {
            String title = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_to_ssid_title), "Origin", ssid);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_to_ssid_message), SkySafariActivity.currentInstance.getString(R.string.generic_app_connect), "Origin", ssid);
            // A null current SSID counts as not current. In that case the message warns that the
            // device may have to be joined to the network through the system WiFi settings.
            boolean isCurrentSSID = (Utility.currentNetworkSSID() != null && ssid.equals(Utility.currentNetworkSSID()));

            /*
             * If the network is not currently the SkySafari's connected network, then tell the user
             * that Origin will try to join the network, but if that doesn't work they will need
             * to manually join the network using device wifi settings.
             */
            if (isCurrentSSID == false) {
                msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_attempt_to_connect_to_the_network_named_ssid_message), "Origin", ssid);
            }
            Utility.showAlertOKCancelNeutral(SkySafariActivity.currentInstance, title, msg, SkySafariActivity.currentInstance.getString(R.string.generic_app_connect), SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel), SkySafariActivity.currentInstance.getString(R.string.origin_wifi_remove_configuration_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        // Tell Origin what network to connect to
                        OriginApi.send_NetworkConnectToSpecificNetwork(ssid);

                        // If this is not currently the SkySafari connected network, then inform the user that they need
                        // to manually connect the SkySafari device to this network.
                        if (isCurrentSSID == false) {
                            String title = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title), ssid);
                            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_msg), "Origin", ssid);
                            // scopeControl must be non-null here. This prompt appears only when
                            // the device is on a different network from the one the scope was told
                            // to join.
                            SkySafariActivity.scopeControl.promptManualSsidConnect(title, msg, null);
                        }
                        if (completionHandler != null) {
                            completionHandler.done(true);
                        }
                    }
                    else if (button == DialogInterface.BUTTON_NEUTRAL) {
                        OriginApi.send_NetworkDeleteWiFiNetwork(ssid);
                        if (completionHandler != null) {
                            // After a delete, success is reported only when the deleted network
                            // was the device's current one. For a network the device is not on,
                            // the handler gets false.
                            completionHandler.done(isCurrentSSID);
                        }
                    }
                    else if (completionHandler != null) {
                        completionHandler.done(false);
                    }
                }
            }).setCancelable(false);
        }
    }

    /**
     * Exact SSID lookup in the stored-network cache. It returns null when the cache is missing or
     * empty, or when no entry matches.
     */
    public static OriginApi.EnabledNetworkDescriptor getEnabledNetworkDescriptorWithSSID(String ssid) {
        OriginApi.EnabledNetworkDescriptor[] configuredNetworks = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
        if (configuredNetworks == null || configuredNetworks.length == 0) {
            return null;
        }
        for (OriginApi.EnabledNetworkDescriptor networkDescriptor : configuredNetworks) {
            String netSSID = networkDescriptor.getSSID();
            if (netSSID != null && netSSID.equals(ssid)) {
                return networkDescriptor;
            }
        }
        return null;
    }

    public static OriginApi.VisibleNetworkDescriptor getVisibleNetworkDescriptorWithSSID(String ssid) {
        OriginApi.VisibleNetworkDescriptor[] visibleNetworks = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
        if (visibleNetworks == null || visibleNetworks.length == 0) {
            return null;
        }
        for (OriginApi.VisibleNetworkDescriptor networkDescriptor : visibleNetworks) {
            String netSSID = networkDescriptor.getSSID();
            if (netSSID != null && netSSID.equals(ssid)) {
                return networkDescriptor;
            }
        }
        return null;
    }

    /**
     * True whenever the SSID has a stored entry, whatever that entry's password state.
     */
    public static boolean isNetworkSSIDConfiguredForOrigin(String ssid) {
        // See if this is already a known network on Origin
        OriginApi.EnabledNetworkDescriptor enabledNetwork = getEnabledNetworkDescriptorWithSSID(ssid);
        if (enabledNetwork == null) {
            return false;
        }
        return true;
    }

    /**
     * An SSID with no stored entry gives false, the same answer as a stored entry with a correct
     * password.
     */
    public static boolean isNetworkSSIDConfiguredForOriginWithIncorrectPassword(String ssid) {
        // See if this is already a known network on Origin and has the wrong password configured for it
        OriginApi.EnabledNetworkDescriptor enabledNetwork = getEnabledNetworkDescriptorWithSSID(ssid);
        if (enabledNetwork != null) {
            return enabledNetwork.getWrongPassword();
        }
        return false;
    }

    /**
     * Checks the raw cache, so an entry whose visible flag is off still counts as visible here,
     * unlike the filtered list the visible adapter shows.
     */
    public static boolean isNetworkSSIDVisibleToOrigin(String ssid) {
        // See if this network is visible to Origin
        OriginApi.VisibleNetworkDescriptor[] visibleNetworks = OriginApi.NetworkGetVisibleWiFiResponsePayload.getNetworksFromCache();
        if (visibleNetworks == null || visibleNetworks.length == 0) {
            return false;
        }
        for (OriginApi.VisibleNetworkDescriptor visibleNetwork : visibleNetworks) {
            String netSSID = visibleNetwork.getSSID();
            if (netSSID != null && netSSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Confirms, then sends a delete for the descriptor's SSID. The handler gets true only for the
     * Remove button and false for Cancel. When there is no current activity instance nothing is
     * shown and the handler is never called.
     */
    public static void removeWifiNetwork(OriginApi.EnabledNetworkDescriptor networkDescriptor, final CompletionHandler completionHandler) {
        if (SkySafariActivity.currentInstance != null) {
            final String ssid = networkDescriptor.getSSID();
            String title = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_remove_network_s_title), ssid);
            String message = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_would_you_like_to_remove_the_wifi_network_msg), ssid);

            Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message,
                    SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_remove_btn),
                    SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                OriginApi.send_NetworkDeleteWiFiNetwork(ssid);
                                if (completionHandler != null) {
                                    completionHandler.done(true);
                                }
                            } else if (completionHandler != null) {
                                completionHandler.done(false);
                            }
                        }
                    }).setCancelable(false);
        }
    }

    /**
     * The manual IP is checked and saved when the field loses focus, so these TextWatcher
     * callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * A tap on a stored network offers to connect the scope to it when the scope sees it and it is
     * not the device's current network; every other case offers to remove it. A successful connect
     * request starts the spinner and redraws from the cache. A failed or cancelled one asks the
     * scope for fresh lists.
     */
    @Override
    public void enabledNetworkSelected(OriginApi.EnabledNetworkDescriptor networkDescriptor) {
        String ssid = networkDescriptor.getSSID();
        // A null current SSID makes this false, so any visible stored network then takes the
        // connect branch.
        final boolean isCurrentSSID = (ssid.equals(Utility.currentNetworkSSID()));
        if (isNetworkSSIDVisibleToOrigin(ssid) && isCurrentSSID == false) {
            // Choosing the remove button inside this connect dialog reports false here, because
            // this branch only runs for a network the device is not on. That leads to a fresh list
            // request, not to the success path.
            connectOriginToSpecificNetwork(ssid, new CompletionHandler() {
                public void done(boolean success) {
                    if (success) {
                        swipeRefresh.setRefreshing(true);
                        updateNetworkUI();
                        updateButtons();
                    }
                    else {
                        updateNetworkSettingsFromScope();
                    }
                }
            });
        }
        else {
            removeWifiNetwork(networkDescriptor, new CompletionHandler() {
                @Override
                public void done(boolean success) {
                    if (success) {
                        updateNetworkSettingsFromScope();
                        if (isCurrentSSID) {
                            swipeRefresh.setRefreshing(true);
                            // Removing the network the device is on also makes the scope reconnect
                            // its WiFi, with the spinner shown while it does.
                            OriginApi.send_NetworkReconnectWiFi();
                        }
                    }
                    // The lists are redrawn from the cache whether or not the removal went ahead.
                    updateNetworkUI();
                }
            });
        }
    }

    /**
     * Marks the scope controller as searching for the scope's own network, schedules a reconnect
     * after the ad hoc restart delay, and then presses the inherited done button. scopeControl
     * must be non-null.
     */
    void findAdHocNetworkAndConnect() {
        SkySafariActivity.scopeControl.searchingForOriginNetworksForAdHocConnection = true;
        SkySafariActivity.scopeControl.connectOriginAfterDelay(Origin.ORIGIN_AD_HOC_NETWORK_RESTART_DELAY, true);
        doneBtn.callOnClick();
    }

    void forceDirectWifiConnectionChanged() {
        // Turning the setting on asks for confirmation first; turning it off is sent right away.
        boolean settingOn = forceDirectWifiConnectionSwitch.isChecked();
        Boolean cacheSettingOn = OriginApi.NetworkGetForceDirectConnectResponsePayload.getValueFromCache();
        // A command goes out only when connected, when the cached scope value is known, and when
        // the switch differs from it. That is also why the setChecked call in updateButtons sends
        // nothing: it sets the switch to the cached value, or to off when the cache is unknown.
        if (Telescope.isTelescopeOpen() && cacheSettingOn != null && settingOn != cacheSettingOn) {
            if (settingOn) {
                String title = getString(R.string.settings_origin_wifi_force_direct_connection_title);
                String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_force_direct_connection_msg), "Origin", "Origin-");
                Utility.showAlertOKCancel(getContext(), title, msg, SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_force_direct_connection_button), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            new OriginApi.NetworkForceDirectConnectCommandPayload().setValue(true).send();

                            /*
                             * Set this flag so that when we get the response that network forceDirect setting
                             * was changed, we will reconnect to Origin's own network.
                             */
                            pendingReconnect = true;
                            swipeRefresh.setRefreshing(true);
                        }
                        else {
                            // Cancelling turns the switch back off. The change callback this fires
                            // finds it equal to the cached false and sends nothing.
                            forceDirectWifiConnectionSwitch.setChecked(false);
                        }
                    }
                });
            }
            else {
                // Turning the setting off sends at once, and pendingReconnect is left as it was.
                new OriginApi.NetworkForceDirectConnectCommandPayload().setValue(false).send();
                swipeRefresh.setRefreshing(true);
            }
        }
    }

    /**
     * One handler serves all three buttons; they are told apart by identity.
     */
    public void onClick(View view) {
        if (view == setPasswordButton) {
            resetDirectConnectPasswordTapped();
        }
        else if (view == reconnectWifiButton) {
            restartScopeWiFiButtonTapped();
        }
        else if (view == runNetworkSetupQuickStartButton) {
            runNetworkSetupQuickStartButtonTapped();
        }
    }

    /**
     * Builds the view, wires each control and creates both adapters with data already read from
     * the cache. Listener registration and the first scope requests wait for onResume.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.settings_origin_wifi, container, false);

        installCustomTitle(getString(R.string.origin_settings_wifi));

        swipeRefresh = mainView.findViewById(R.id.swipeRefresh);
        // A pull-down requests fresh data from the scope and redraws from the current cache at
        // once. The spinner is stopped later by onOriginMessage, or at once by
        // updateNetworkSettingsFromScope when disconnected.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                updateNetworkSettingsFromScope();
                updateNetworkUI();
                updateButtons();
            }
        });

        currentNetworkTV = mainView.findViewById(R.id.settingsOriginWifi_SSIDTV);
        ipAddressTV = mainView.findViewById(R.id.settingsOriginWifi_IPTV);

        // Set up force direct connection switch
        forceDirectWifiConnectionSwitch = mainView.findViewById(R.id.settingsOriginWifi_forceDirectConnSwitch);
        forceDirectWifiConnectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                forceDirectWifiConnectionChanged();
            }
        });

        use5GHzWiFiConnectionSwitch = mainView.findViewById(R.id.settingsOriginWifi_use5GHzAccessSwitch);
        use5GHzWiFiConnectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                use5GHzWiFiConnectionChanged();
            }
        });

        // The null checks let a layout without the manual IP controls still work.
        forceManualIPAddressSwitch = mainView.findViewById(R.id.settingsOriginWifi_forceManualIPAddressSwitch);
        if (forceManualIPAddressSwitch != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            boolean originUseManualIPAddress = prefs.getBoolean(ORIGIN_USE_MANUAL_IP_ADDRESS_KEY, false);
            // The initial setChecked runs before the listener is attached, so it does not write
            // the stored value back.
            forceManualIPAddressSwitch.setChecked(originUseManualIPAddress);
            forceManualIPAddressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean(ORIGIN_USE_MANUAL_IP_ADDRESS_KEY, isChecked);
                    edit.apply();

                    // The edit field is looked up after this listener is installed, but the
                    // listener only runs on a later user change, by which point the field has been
                    // assigned.
                    if (manualIPAddressEditText != null) {
                        manualIPAddressEditText.setEnabled(isChecked);
                    }
                }
            });
        }

        manualIPAddressEditText = mainView.findViewById(R.id.settingsOriginWifi_manualIPAddress_edit);
        if (manualIPAddressEditText != null) {
            manualIPAddressEditText.addTextChangedListener(this);
            manualIPAddressEditText.setOnFocusChangeListener(this);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            String ipAddress = prefs.getString(ORIGIN_MANUAL_IP_ADDRESS_KEY, "1.2.3.4");
            if (Utility.isValidIPAddress(ipAddress) == false) {
                ipAddress = "1.2.3.4";
            }
            manualIPAddressEditText.setText(ipAddress);
            boolean originUseManualIPAddress = prefs.getBoolean(ORIGIN_USE_MANUAL_IP_ADDRESS_KEY, false);
            // The field can be edited only while the manual IP switch is on, matching what the
            // switch listener does.
            manualIPAddressEditText.setEnabled(originUseManualIPAddress);
        }

        setPasswordButton = mainView.findViewById(R.id.settingsOriginWifi_setPasswordButton);
        setPasswordButton.setOnClickListener(this);

        reconnectWifiButton = mainView.findViewById(R.id.settingsOriginWifi_restartWifiButton);
        reconnectWifiButton.setOnClickListener(this);

        configuredWifiNetworks = mainView.findViewById(R.id.settingsOriginWifi_configuredWifiRV);
        // refreshNetworks runs before the adapter is attached, so the first layout already shows
        // cached data or the placeholder row.
        configuredNetworksAdapter = new ConfiguredNetworksAdapter();
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.setAdapter(configuredNetworksAdapter);
        configuredWifiNetworks.setLayoutManager(new NonscrollingLinearLayoutManager(getActivity()));

        visibleNetworks = mainView.findViewById(R.id.settingsOriginWifi_visibleWifiRV);
        visibleNetworksAdapter = new VisibleNetworksAdapter();
        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.setAdapter(visibleNetworksAdapter);
        visibleNetworks.setLayoutManager(new NonscrollingLinearLayoutManager(getActivity()));

        runNetworkSetupQuickStartButton = mainView.findViewById(R.id.settingsOriginWifi_setupQuickStartButton);
        runNetworkSetupQuickStartButton.setOnClickListener(this);

        return mainView;
    }

    public void onFocusChange(View view, boolean focused) {
        if (view == manualIPAddressEditText && focused == false) {
            String ipAddress = manualIPAddressEditText.getText().toString();
            boolean validated = Utility.isValidIPAddress(ipAddress);
            if (validated) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(ORIGIN_MANUAL_IP_ADDRESS_KEY, ipAddress);
                edit.apply();
            }
            else {
                manualIPAddressEditText.setText("1.2.3.4");
            }
        }
    }

    /**
     * Only message kind 2 with module 17 is handled; all else is ignored. Command 17000 clears
     * pendingReconnect before reconnecting, while command 17004 reconnects without clearing it. Any
     * command not listed falls through to the last branch, which redraws from the cache and stops the
     * refresh spinner.
     */
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_RESPONSE && module == 17) {
            if (command == 17004) {
                if (pendingReconnect) {
                    findAdHocNetworkAndConnect();
                }
                else {
                    // Without a pending reconnect, this response asks for the force-direct value
                    // again and updates the controls from the cache as it stands.
                    OriginApi.send_NetworkGetForceDirectConnect();
                    updateButtons();
                }
            }
            else if (command == 17007) {
                // This response stops the spinner after updating the controls, without redrawing
                // the lists.
                updateButtons();
                swipeRefresh.setRefreshing(false);
            } else if (command == 17000) {
                // The 5GHz setting is requested again on each such response, whether or not a
                // reconnect follows.
                OriginApi.send_NetworkGet5GHzAccessPoint();
                if (pendingReconnect) {
                    pendingReconnect = false;
                    findAdHocNetworkAndConnect();
                }
            }
            else if (command == 17012 || command == 17002) {
                swipeRefresh.setRefreshing(false);
                // These responses schedule a reconnect after the WLAN restart delay and then press
                // the done button. scopeControl must be non-null.
                SkySafariActivity.scopeControl.connectOriginAfterDelay(Origin.ORIGIN_WLAN_NETWORK_RESTART_DELAY, true);
                doneBtn.callOnClick();
            } else if (command == 17003 || command == 17001) {
                // These responses only request new lists from the scope; they redraw nothing by
                // themselves.
                updateNetworkSettingsFromScope();
            }
            else {
                updateNetworkUI();
                updateButtons();
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onPause() {
        // Undoes each registration made in onResume, so no module response, connection event or
        // row tap reaches the paused fragment. scopeControl must be non-null.
        super.onPause();
        
        pauseOriginMessageListening();
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
        if (configuredNetworksAdapter != null) {
            configuredNetworksAdapter.removeListener(this);
        }
        if (visibleNetworksAdapter != null) {
            visibleNetworksAdapter.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before the requests below, so their responses reach onOriginMessage.
        // The lists and controls are then drawn from the cache at once, before any answer arrives.
        resumeOriginMessageListening();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
        if (configuredNetworksAdapter != null) {
            configuredNetworksAdapter.addListener(this);
        }
        if (visibleNetworksAdapter != null) {
            visibleNetworksAdapter.addListener(this);
        }

        OriginApi.send_NetworkGetForceDirectConnect();
        updateNetworkSettingsFromScope();
        updateNetworkUI();
        updateButtons();
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * 17 matches the module that onOriginMessage accepts.
     */
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 17);
    }

    /**
     * Opens the password reset screen only when the device's current SSID starts with "Origin-".
     * The check is a prefix test only, and any other network, or none, gets an alert. Nothing
     * happens while disconnected.
     */
    void resetDirectConnectPasswordTapped() {
        if (Telescope.isTelescopeOpen()) {
            boolean isConnectedToOriginDirectConnection = false;
            String currentSSID = Utility.currentNetworkSSID();
            if (currentSSID != null && currentSSID.startsWith("Origin-")) {
                isConnectedToOriginDirectConnection = true;
            }
            if (isConnectedToOriginDirectConnection) {
                CommonFragment.addFragment(new OriginWiFiPasswordResetFragment(), containerResourceID);
            } else {
                String title = getString(R.string.origin_wifi_must_be_in_direct_connect);
                String msg = getString(R.string.origin_wifi_must_be_in_direct_connect_msg);
                Utility.showAlert(SkySafariActivity.currentInstance, title, msg, null);
            }
        }
    }

    void restartScopeWiFiButtonTapped() {
        if (Telescope.isTelescopeOpen()) {
            String title = getString(R.string.settings_origin_wifi_restart_scope_wifi_title);
            String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_it_to_disconnect_and_attempt_to_reconnect_to_a_configured_wifi_network), "Origin");
            // With no stored networks, because the cache is missing or empty, the message changes
            // to say the scope will create its own network.
            OriginApi.EnabledNetworkDescriptor ssids[] = OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache();
            int count = 0;
            if (ssids != null) {
                count = ssids.length;
            }
            if (count == 0) {
                msg = String.format(SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_restarting_scope_wifi_will_cause_to_create_its_own_wifi_network), "Origin", "Origin-");
            }
            Utility.showAlertOKCancel(getContext(), title, msg, getString(R.string.settings_origin_wifi_restart_button), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    // Only the restart button sends the reconnect command; Cancel does nothing.
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        OriginApi.send_NetworkReconnectWiFi();
                    }
                }
            });
        }
    }

    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 17);
    }

    /**
     * Presses the done button first, then adds the quick start screen to the main content view,
     * not to this fragment's container.
     */
    void runNetworkSetupQuickStartButtonTapped() {
        doneBtn.callOnClick();
        SkyBoxQuickStartFragment fragment = new SkyBoxQuickStartFragment();
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    @Override
    public void telescopeConnectionClosed(boolean telescopeWillReopen) {
        // Each connection state change redraws lists, labels and controls from the cache. None of
        // these callbacks asks the scope for new data.
        updateNetworkUI();
        updateButtons();
    }

    @Override
    public void telescopeConnectionFailedWithError(int err) {
        updateNetworkUI();
        updateButtons();
    }

    @Override
    public void telescopeConnectionOpened() {
        updateNetworkUI();
        updateButtons();
    }

    @Override
    public void telescopeConnectionOpening() {
        updateNetworkUI();
        updateButtons();
    }

    /**
     * The reconnect button is enabled only while connected and the cached scope state is known.
     * The force-direct switch also stays enabled when its cached value is unknown, and shows off
     * in that case.
     */
    void updateButtons() {
        boolean enabled = (Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() != Origin.StateEnum.UNKNOWN);
        reconnectWifiButton.setEnabled(enabled);

        Boolean forceDirectWifi = OriginApi.NetworkGetForceDirectConnectResponsePayload.getValueFromCache();
        forceDirectWifiConnectionSwitch.setEnabled(enabled || forceDirectWifi == null);
        forceDirectWifiConnectionSwitch.setChecked(forceDirectWifi != null && forceDirectWifi);

        OriginApi.NetworkGet5GHzAccessPointResponsePayload responsePayload = new OriginApi.NetworkGet5GHzAccessPointResponsePayload();
        responsePayload.initializeFromCache();
        // The 5GHz switch can be used only when the cache reports 5GHz allowed; then it shows the
        // cached requested value, otherwise it is off and disabled. Each setChecked here fires
        // use5GHzWiFiConnectionChanged, which sends nothing as long as the switch matches the
        // cached requested value.
        boolean originAllow5GAccessPoint5 = (responsePayload.is5GHzAllowedSet() && responsePayload.get5GHzAllowed());

        if (originAllow5GAccessPoint5) {
            boolean originAlwaysUse5GHzAccessPoint = responsePayload.get5GHzRequested();
            use5GHzWiFiConnectionSwitch.setChecked(originAlwaysUse5GHzAccessPoint);
            use5GHzWiFiConnectionSwitch.setEnabled(true);
        }
        else {
            use5GHzWiFiConnectionSwitch.setChecked(false);
            use5GHzWiFiConnectionSwitch.setEnabled(false);
        }
    }

    /**
     * Queues requests for the stored networks, the visible networks and the 5GHz setting; their
     * results come back later through onOriginMessage. When disconnected it only stops the
     * spinner.
     */
    void updateNetworkSettingsFromScope() {
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_NetworkGetWiFiNetworks();
            OriginApi.send_NetworkGetVisibleWiFi();
            OriginApi.send_NetworkGet5GHzAccessPoint();
        }
        else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Reads only caches and local state and sends nothing to the scope. requestLayout follows each
     * refresh so each list is measured again for its new row count.
     */
    void updateNetworkUI() {
        configuredNetworksAdapter.refreshNetworks();
        configuredWifiNetworks.requestLayout();

        visibleNetworksAdapter.refreshNetworks();
        visibleNetworks.requestLayout();

        if (Telescope.isTelescopeOpen()) {
            // Shows the device's current network and the scope's IP, or an empty IP label when the
            // address is not known.
            currentNetworkTV.setText(Utility.currentNetworkSSID());
            String ipAddress = SkySafariAppOrigin.getInstance().originIPAddressString();
            if (ipAddress != null) {
                ipAddressTV.setText(ipAddress);
            }
            else {
                ipAddressTV.setText("");
            }
        }
        else {
            // When disconnected, both labels show the same status text, chosen in the same order
            // as the placeholder rows.
            if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.delayedOriginReconnect) {
                currentNetworkTV.setText(R.string.originstatus_waiting_to_reconnect);
                ipAddressTV.setText(R.string.originstatus_waiting_to_reconnect);
            }
            else {
                if (SkySafariActivity.scopeControl != null && SkySafariActivity.scopeControl.connectingScope) {
                    String connectingStr = getString(R.string.origin_status_connecting);
                    connectingStr = String.format(connectingStr, "Origin");
                    currentNetworkTV.setText(connectingStr);
                    ipAddressTV.setText(connectingStr);
                }
                else {
                    currentNetworkTV.setText(R.string.settings_origin_no_connection);
                    ipAddressTV.setText(R.string.settings_origin_no_connection);
                }
            }
        }
    }

    /**
     * Sends the 5GHz command only when connected and the switch differs from the cached requested
     * value; an unset requested value counts as false. The value sent is true only if the switch
     * is on and the cache reports 5GHz allowed, so a switch turned on while not allowed sends
     * false.
     */
    void use5GHzWiFiConnectionChanged() {
        OriginApi.NetworkGet5GHzAccessPointResponsePayload responsePayload = new OriginApi.NetworkGet5GHzAccessPointResponsePayload();
        responsePayload.initializeFromCache();
        boolean originCurrent5GAccessPoint = (responsePayload.is5GHzRequestedSet() && responsePayload.get5GHzRequested());
        boolean settingOn = use5GHzWiFiConnectionSwitch.isChecked();
        if (Telescope.isTelescopeOpen() && settingOn != originCurrent5GAccessPoint) {
            boolean use5GHzSwitchOn = use5GHzWiFiConnectionSwitch.isChecked();
            boolean originAllow5GAccessPoint = (responsePayload.is5GHzAllowedSet() && responsePayload.get5GHzAllowed());
            boolean created5GHzNetwork = (use5GHzSwitchOn && originAllow5GAccessPoint);
            String ssid = Utility.currentNetworkSSID();
            // The prefix test on the device's SSID decides whether a reconnect will be needed
            // after the scope answers.
            boolean wasConnectedToOriginDirectConnection = (ssid != null && ssid.startsWith("Origin-"));
            if (wasConnectedToOriginDirectConnection) {
                /*
                 * SkySafari needs to reconnect to direct connection after Origin enables or disables
                 * 5GHz access point.
                 */
                pendingReconnect = true;
            }
            new OriginApi.Network5GHzAccessPointCommandPayload(created5GHzNetwork).setValue(created5GHzNetwork).send();
        }
    }

    /*
     * Called when a visible wifi network is selected.
     */
    @Override
    public void visibleNetworkSelected(OriginApi.VisibleNetworkDescriptor networkDescriptor) {
        String ssid = networkDescriptor.getSSID();
        if (networkDescriptor.getHasConfiguredPassword() == true) {
            return; // Already configured
        }
        // An authType of 1 only gets an explanation and nothing is sent. Any other value goes to
        // addWifiNetwork, which acts only for 0 and 2, so other values end with no dialog.
        if (networkDescriptor.getAuthType() == 1) {
            String title = SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_bad_network_rowtext);
            String message = SkySafariActivity.currentInstance.getString(R.string.settings_origin_wifi_bad_network_msg);
            Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
        }
        else {
            ScopeOriginWifiFragment.addWifiNetwork(ssid, new WiFiPasswordDialog.WiFiPasswordCompletionHandler() {
                @Override
                public void done(boolean addNetwork, String networkPassword) {
                    // Only a confirmed add refreshes the lists from the scope; a cancelled dialog
                    // leaves them as they are.
                    if (addNetwork) {
                        updateNetworkSettingsFromScope();
                    }
                }
            });
        }
    }
}
