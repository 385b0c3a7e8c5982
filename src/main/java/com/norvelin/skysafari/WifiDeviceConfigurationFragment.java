/*
 * Lets the user choose how the app reaches a Wi-Fi device, by automatic network discovery or a
 * typed IP address and port, and then test that choice. onCreateView inflates the layout, wires
 * the listeners and applies the stored discovery type through setConnectionDiscoveryType. Tapping
 * the check button calls setupUIForSearch and, after a 100 ms delay, runs
 * startAutoDiscoveryInternal or startManualDiscoveryInternal according to connectionDiscoveryType.
 * Their branches set successfullyConnected, fill discoveredDevices and the status label, then call
 * setupUIForSearchFinished, either directly or from a callback posted to the UI thread for imager
 * settings. That method rebuilds the device radio buttons, and selectDevice copies the chosen
 * DeviceConfig into equipmentSettings.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for the fixed controls and for every device radio
 * button built after a search, and as the focus listener for the two text fields.
 */
public class WifiDeviceConfigurationFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher
{
	private static final String TAG = "WiFiDeviceConfigurationFragment";
	// Controls & Objects
	private RadioGroup deviceRG;
	private EditText ipAddressTF, portNumTF;
	private SSRadioButton autoDetectRB, manualConfigRB;
	private View deviceSection, skySafariWebPageV, manualConfigSection;
	// State
	private ArrayList<DeviceConfig> discoveredDevices;
	/**
	 * Set by every search branch that completes; setupUIForSearchFinished rebuilds the device list
	 * only when this is true and discoveredDevices is not empty.
	 */
	private boolean successfullyConnected;
    /**
     * Holds DeviceConnectionDiscovery.Automatic or ManualIPAndPort; it picks the search routine in
     * onClick and the check button's title.
     */
    private int connectionDiscoveryType;


	@Override
	public void onClick(View view)
	{
		if ( view == checkNowButton )
		{
			setupUIForSearch();
			// The delay lets the disabled button and activity indicator appear before the search
			// starts, since the Alpaca and SkyFi branches return their results inline rather than
			// through a callback.
			Utility.runAfterDelay(new Runnable(){public void run()
			{
				// If the type matches neither value, no search runs and the check button stays
				// disabled.
				if ( connectionDiscoveryType == DeviceConnectionDiscovery.Automatic )
					startAutoDiscoveryInternal();
				else if ( connectionDiscoveryType == DeviceConnectionDiscovery.ManualIPAndPort )
					startManualDiscoveryInternal();
			}}, 100);
		}
		else if ( view == autoDetectRB )
		{
			setConnectionDiscoveryType(DeviceConnectionDiscovery.Automatic);
			updateConnectionDisplay(false);
		}
		else if ( view == manualConfigRB )
		{
			setConnectionDiscoveryType(DeviceConnectionDiscovery.ManualIPAndPort);
			updateConnectionDisplay(false);
		}
		else if ( view == nextBtn )
		{
			Utility.hideKeyboard(this);
			EquipmentSettingsEditFragmentBase nextFragment = new ScopeOptionsFragment();
			nextFragment.initializeAsNextStep(this);
			CommonFragment.addFragment(nextFragment, containerResourceID);
		}
		else if ( view == skySafariWebPageV )
		{
			Utility.hideKeyboard(this);
			CommonFragment.addFragment(new SettingsSkyFiWebViewFragment(), containerResourceID);
		}
		else // Radio Button for Devices
		{
			// A device button's position in deviceRG is its index in discoveredDevices, because
			// setupUIForSearchFinished adds one button per device in list order. Only a click that
			// leaves the button checked selects the device.
			for ( int i = 0, count = deviceRG.getChildCount(); i < count; ++i )
			{
				RadioButton rb = (RadioButton)deviceRG.getChildAt(i);
				if ( rb == view && rb.isChecked() )
					selectDevice(i);
			}
		}
	}

	/**
	 * The text watcher callbacks do nothing; typed values reach equipmentSettings only when a
	 * field loses focus, in onFocusChange.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}
	@Override
	public void afterTextChanged(Editable s)
	{}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Initialize
		discoveredDevices = new ArrayList<>();
		// Search state is reset whenever the view is created, so a recreated view starts with no
		// device list.
		successfullyConnected = false;

		mainView = inflater.inflate(R.layout.wifidevice_config, container, false);
		initializeBaseUIElements(savedInstanceState);
		
		deviceSection = mainView.findViewById(R.id.wifideviceconfig_deviceSection);
		deviceRG = mainView.findViewById(R.id.wifideviceconfig_deviceRG);
		
		RadioGroup connectionRG = mainView.findViewById(R.id.wifideviceconfig_connectionTypeSection);
		// INDI settings hide the discovery-type choice, so the stored type applies without a way
		// to change it here.
		connectionRG.setVisibility(equipmentSettings.isINDISettings() ? View.GONE : View.VISIBLE);
		autoDetectRB = mainView.findViewById(R.id.wifideviceconfig_autodetect);
		autoDetectRB.setOnClickListener(this);
		// Both radios are set from the stored type here, and setConnectionDiscoveryType at the end
		// of this method applies the same value to them again.
		autoDetectRB.setChecked(equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic);

		manualConfigRB = mainView.findViewById(R.id.wifideviceconfig_manual);
		manualConfigRB.setOnClickListener(this);
		manualConfigRB.setChecked(equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualIPAndPort);

		manualConfigSection = mainView.findViewById(R.id.wifideviceconfig_manualSection);
		manualConfigSection.setEnabled(manualConfigRB.isChecked());
		ipAddressTF = mainView.findViewById(R.id.wifideviceconfig_ipAddress);
		ipAddressTF.setOnFocusChangeListener(this);
		ipAddressTF.addTextChangedListener(this);
		portNumTF = mainView.findViewById(R.id.wifideviceconfig_portNum);
		portNumTF.setOnFocusChangeListener(this);
		portNumTF.addTextChangedListener(this);
		skySafariWebPageV = mainView.findViewById(R.id.wifideviceconfig_skyfiWebPage);
		// The SkyFi web page row is shown and made clickable only for SkyFi settings.
		if ( equipmentSettings.isSkyFiSettings() )
		{
			skySafariWebPageV.setVisibility(View.VISIBLE);
			skySafariWebPageV.setOnClickListener(this);
			SSViewHolder gvh = new SSViewHolder(skySafariWebPageV);
			gvh.text.setText(R.string.wifideviceconfig_skyFiWebPageText);
		}
		else
			skySafariWebPageV.setVisibility(View.GONE);

		// Prepare Check Connection Button
		setConnectionDiscoveryType(equipmentSettings.getDeviceAutoDetectType());

		return mainView;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// Edits are committed only on focus loss; setupUIForSearch clears focus first, so a
		// pending edit is saved before a manual search reads it.
		if ( view == ipAddressTF && !hasFocus )
		{
			equipmentSettings.setDeviceCommIPAddress(ipAddressTF.getText().toString());
			ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
		}
		else if ( view == portNumTF && !hasFocus )
		{
			String newPortStr = portNumTF.getText().toString();
			try
			{
				// Text that does not parse stores port 0 while the label below shows the raw text;
				// for example, "abc" stores 0 and shows "abc".
				equipmentSettings.setDeviceCommPortNum(Integer.parseInt(newPortStr));
			}
			catch (NumberFormatException E)
			{
				// If we can't parse as int, set a port of 0
				equipmentSettings.setDeviceCommPortNum(0);
			}
			portNumValue.setText(newPortStr);
		}
	}
	
	/**
	 * The button index and the list index are checked separately. For index 2 with only two
	 * devices, the button is checked if it exists, but equipmentSettings is left unchanged.
	 */
	void selectDevice(int index)
	{
		// Select the radio button at that index
		if ( index < deviceRG.getChildCount() )
		{
			RadioButton rb = (RadioButton)deviceRG.getChildAt(index);
			if ( !rb.isChecked() )
				rb.setChecked(true);
		}
		if ( index >= discoveredDevices.size() )
			return;

		// Update the UI to show the selected device
		DeviceConfig configDevice = discoveredDevices.get(index);
		// The device's configuration and display name both go into equipmentSettings, and that
		// name becomes the scope type label.
		equipmentSettings.setWithDeviceConfig(configDevice);
		equipmentSettings.setName(configDevice.getDisplayName());

		scopeTypeValue.setText(equipmentSettings.getName());
	}
	
	void setConnectionDiscoveryType(int newConnectionDiscoveryType)
	{
		// Both the field and the stored setting are updated, so the choice persists with the
		// equipment settings.
		connectionDiscoveryType = newConnectionDiscoveryType;
		equipmentSettings.setDeviceAutoDetectType(connectionDiscoveryType);
		boolean isAutoDiscovering = connectionDiscoveryType == DeviceConnectionDiscovery.Automatic;
		autoDetectRB.setChecked(isAutoDiscovering);
		boolean isManualConfiguration = connectionDiscoveryType == DeviceConnectionDiscovery.ManualIPAndPort;
		manualConfigRB.setChecked(isManualConfiguration);
		manualConfigSection.setEnabled(isManualConfiguration);
		// The address and port fields can be edited only in manual mode.
		ipAddressTF.setEnabled(isManualConfiguration);
		portNumTF.setEnabled(isManualConfiguration);
		
		// Prepare UI to show configuration
		if ( isAutoDiscovering )
		{
			// In automatic mode the address and port are not yet known, so the summary shows
			// dashes.
			ipAddressValue.setText("-");
			portNumValue.setText("-");
		}
		else if ( isManualConfiguration )
		{
			ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
			portNumValue.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
			// Clear the UUID
			equipmentSettings.setDeviceUUIDAlpacaINDI("");
		}
		// The fields are refilled from the settings in both modes, so switching back to manual
		// shows the last saved address and port.
		ipAddressTF.setText(equipmentSettings.getDeviceCommIPAddress());
		ipAddressTF.setEnabled(isManualConfiguration);
		portNumTF.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
		portNumTF.setEnabled(isManualConfiguration);
		// This must come before the label text below, which formats in the checkNowButtonTitle it
		// sets.
		updateCheckConnectionButton();
		if ( equipmentSettings.isAlpacaSettings() || equipmentSettings.isINDISettings() )
			descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_tapforserver), checkNowButtonTitle));
		else
			descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));
	}
	
	void setupUIForSearch()
	{
		// Clearing focus fires onFocusChange, which saves any pending IP or port edit before the
		// search reads it.
		ipAddressTF.clearFocus();
		portNumTF.clearFocus();
		checkNowButton.setEnabled(false);
		SkySafariActivity.currentInstance.showActivity(true);
		deviceSection.setVisibility(View.GONE);
		if ( equipmentSettings.isAlpacaSettings() )
		{
			descriptiveTextLabel.setText(R.string.searching_for_ascom_alpaca_server);
		}
		else if ( equipmentSettings.isINDISettings() )
		{
			descriptiveTextLabel.setText(R.string.searching_for_indi_server);
		}

		// This is a separate check after the Alpaca/INDI chain, so for SkyFi settings its text is
		// the one shown.
		if ( equipmentSettings.isSkyFiSettings() )
			descriptiveTextLabel.setText(R.string.searching_for_skyfi);
	}

	void setupUIForSearchFinished()
	{
		SkySafariActivity.currentInstance.showActivity(false);
		checkNowButton.setEnabled(true);
		if ( successfullyConnected && discoveredDevices.size() > 0 )
		{
			// Earlier buttons are removed so the group matches the new list index for index.
			deviceRG.removeAllViews();
			String key = equipmentSettings.getDeviceNameAlpacaINDI();
			// The default is the first device; a device whose display name equals the stored
			// device name is chosen instead, and if several match, the last wins. For example,
			// with stored "Mount B" and devices [Mount A, Mount B], index 1 is selected.
			int keyEntry = 0;
			for ( int i = 0; i < discoveredDevices.size(); ++i )
			{
				SSRadioButton rb = new SSRadioButton(getActivity());
				String name = discoveredDevices.get(i).getDisplayName();
				rb.setText(name);
				if ( key.equals(name))
				    keyEntry = i;
				rb.setOnClickListener(this);
				deviceRG.addView(rb);
			}
			selectDevice(keyEntry);
			deviceSection.setVisibility(View.VISIBLE);
		}
		// This runs whether or not the search succeeded.
		updateConnectionDisplay(false);
	}

	/**
	 * The imager branch is asynchronous; its results arrive in a callback that switches to the UI
	 * thread before touching views or state.
	 */
	void startAutoDiscoveryInternal() {
		if (equipmentSettings.isImagerSettings()) {
			discoveredDevices.clear();
			ConnectedDeviceFactory.scanForMatchingDevicesWithDeviceProtocolType(
					equipmentSettings.getDeviceProtocolType(), equipmentSettings.getDeviceType(), new ConnectedDevice.AvailableDevicesCompletionHandler() {
						@Override
						public void onComplete(List<DeviceConfig> validatedDevices) {
							SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!validatedDevices.isEmpty()) {
										successfullyConnected = true;
										// The message names only the first device; with several
										// devices it shows the count and the first name.
										String uuid = validatedDevices.get(0).getUuid();
										String displayName = validatedDevices.get(0).getDisplayName();
										if ( validatedDevices.size() == 1 )
											descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_found_one_template), displayName, uuid));
										else {
											int count = validatedDevices.size();
											descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_found_multiple_template), count, displayName));
									    }
										// The list was cleared before the scan, so it holds only
										// this scan's devices.
										discoveredDevices.addAll(validatedDevices);
									} else {
										String key = equipmentSettings.getDeviceNameAlpacaINDI();
										successfullyConnected = false;
										descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_found_none_template), key));
										discoveredDevices.clear();
									}
									setupUIForSearchFinished();
								}
							});
						}
					});
		} else if ( equipmentSettings.isAlpacaSettings() ) {
			// Clear the list of devices
			discoveredDevices.clear();
			// Scan on local network for Alpaca servers
            if ( DeviceDiscovery.AutoDetectAlpacaDevices(discoveredDevices, "telescope") ) {
				// We found one!
				if (discoveredDevices.size() > 0) {
					// A true result with an empty list means a server answered but offered no
					// telescope, which counts as not connected.
					successfullyConnected = true;
					descriptiveTextLabel.setText(R.string.found_ascom_alpaca_server_choose_a_device_below_then_tap_next_to_continue);
				} else {
					successfullyConnected = false;
					descriptiveTextLabel.setText(R.string.found_ascom_alpaca_server_but_no_connected_telescopes_please_check_your_server_setup);
				}
			} else {
				successfullyConnected = false;
				descriptiveTextLabel.setText(R.string.could_not_auto_discover_an_ascom_alpaca_server_try_a_manual_connection);
			}
			setupUIForSearchFinished();
        }
		else if ( equipmentSettings.isSkyFiSettings() )
		{
			// Search for SkyFi device on network
			String configDetail = DeviceDiscovery.autoDetectSkyFi("");
			// A null result means no SkyFi was found; otherwise the returned detail is shown in
			// the message.
			if ( configDetail != null )
			{
				successfullyConnected = true;
				descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_autodiscoverSkyFi), configDetail));
			}
			else
			{
				successfullyConnected = false;
				descriptiveTextLabel.setText(getString(R.string.wifideviceconfig_errorAutodiscoverSkyFi));
			}
			setupUIForSearchFinished();
		}
	}

	void startManualDiscoveryInternal()
	{
		if ( equipmentSettings.isAlpacaSettings() || equipmentSettings.isINDISettings() )
		{
			discoveredDevices.clear();
			// Get a list of all connected devices
			String deviceType = equipmentSettings.getDeviceType();
			// An empty or null device type falls back to "telescope".
			if (deviceType == null || deviceType.isEmpty()) {
				deviceType = "telescope";
			}
			int connectionError = DeviceConnection.GetDevices(equipmentSettings.getDeviceProtocolType(),
					equipmentSettings.getDeviceCommIPAddress(), equipmentSettings.getDeviceCommPortNum(),
					deviceType, discoveredDevices);
            String typeName = getString(equipmentSettingsConnectionTypeName());
            // A socket-open error means no server answered; any other nonzero code means a server
            // answered but the exchange failed; zero leads to checking the device list.
            if ( connectionError == DeviceConnection.DVC_SOCKET_OPEN_ERROR )
                // No server found
                descriptiveTextLabel.setText(String.format(getString(R.string.could_not_connect_to_s_server_please_check_your_ip_address_and_port_number), typeName));
            else if ( connectionError != 0 ) {
                descriptiveTextLabel.setText(String.format(getString(R.string.connected_to_s_server_but_could_not_communicate_please_check_your_server_setup), typeName));
            } else {
                if (discoveredDevices.size() > 0) {
                    // We found at least one device
                    descriptiveTextLabel.setText(String.format(getString(R.string.found_s_server_choose_a_device_below_then_tap_next_to_continue), typeName));
                } else {
					descriptiveTextLabel.setText(String.format(getString(R.string.connected_to_s_server_but_no_telescopes_are_available_please_check_your_server_setup), typeName));
                }
			}
			// Success depends only on whether any devices were returned, whatever connectionError
			// was.
			successfullyConnected = discoveredDevices.size() > 0;
		}
		else if ( equipmentSettings.isSkyFiSettings() )
		{
			int connectionError = testNetworkConnection();
			if ( connectionError == 0 )
			{
				successfullyConnected = true;
				descriptiveTextLabel.setText(getString(R.string.wifi_configuration_successfully_connected));
			}
			else
			{
				successfullyConnected = false;
				descriptiveTextLabel.setText(getString(R.string.can_t_connect_to_skyfi_make_sure_you_ve_joined_its_wi_fi_network_and_entered_its_ip_address_correctly));
			}
		}

		// This is a separate check rather than an else branch, so validation runs even after a
		// matching branch above. The return skips the synchronous finish so that
		// setupUIForSearchFinished runs once, from the callback.
		if (equipmentSettings.isImagerSettings()) {
			// The UI is finished from the validation callback
			ConnectedDeviceFactory.validateConnectionForEquipmentSettings(equipmentSettings, (host, port, deviceType, deviceName, error) -> {
				SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null error from validation means the connection is accepted.
							if (error == null) {
								successfullyConnected = true;
								descriptiveTextLabel.setText(R.string.wifideviceconfig_validated_connection);
							} else {
								successfullyConnected = false;
								descriptiveTextLabel.setText(R.string.wifideviceconfig_failed_connection);
							}
							setupUIForSearchFinished();
						}
				});
			});
			return;
		}

		setupUIForSearchFinished();
	}

	void updateCheckConnectionButton()
	{
		// The title is kept in checkNowButtonTitle because setConnectionDiscoveryType formats it
		// into the instruction text.
		if (connectionDiscoveryType == DeviceConnectionDiscovery.Automatic)
			checkNowButtonTitle = getString(R.string.wifideviceconfig_scannetwork);
		else
			checkNowButtonTitle = getString(R.string.wifideviceconfig_checkipandport);
		checkNowButton.setText(checkNowButtonTitle);
	}
}
