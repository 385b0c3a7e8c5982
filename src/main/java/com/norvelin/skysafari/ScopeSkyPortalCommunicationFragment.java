/*
 * Lets the user choose how the app reaches a telescope's Wi-Fi module: directly on the module's
 * own network, or through an access point. It also holds a switch for saving a scope log file. The
 * radio buttons write the choice into equipmentSettings, and updateUI reads it back into the
 * widgets on every resume. A tapped connection check first locks the UI, then takes the direct or
 * access-point branch. Both branches can end in checkConnectionInternalAsync, which tries a TCP
 * connection off the main thread and posts the outcome back; on a wrong network the direct branch
 * instead shows an alert. Every path started from checkConnectionTapped ends in
 * setupUIForConnectionCheckFinished.
 */
package com.norvelin.skysafari;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScopeSkyPortalCommunicationFragment extends EquipmentSettingsEditFragmentBase
{
    private RadioButton useDirectConnectRB, useAccessPointRB;
    private SecondarySettingsView configAccessPtLL;
    private MaterialSwitch saveLogFileSwitch;

    /**
     * Set in onResume from the current activity, so it is null until the first resume; the log
     * switch and updateUI read it.
     */
    private Settings settings;


    /**
     * A null SSID is ignored, and -1 means no module type was recognised from the SSID, so the
     * current module type is kept in both cases.
     */
    private void applyModuleTypeFromSSID(final String ssid)
    {
        if (ssid != null)
        {
            final int new_module_type = Telescope.celestronModuleTypeFromSSID(ssid);
            if (new_module_type != -1)
                {
                    Telescope.setModuleType(new_module_type);
                }
        }
    }

    @SuppressLint("StringFormatInvalid")
    protected void checkAccessPointConnection()
    {
        // Returns without unlocking the UI, so callers must reach this only in access-point mode,
        // as checkConnectionTapped does.
        if (!equipmentSettings.isScopeSkyQUseAccessPoint())
            return;
        checkConnectionInternalAsync();
    }

    // non-GUI portion of checkConnection
    @SuppressLint("StringFormatInvalid")
    protected void checkConnectionInternalAsync() {
        // A single delayed task on its own thread; shutdown right after scheduling still lets the
        // already scheduled task run by default, and then the thread ends.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            try {
                String ipAddress;
                // In access-point mode the module's address is auto-detected; a null result means
                // nothing was found, so result stays -1 and is shown as a failure.
                if (equipmentSettings.isScopeSkyQUseAccessPoint()) {
                    ipAddress = DeviceDiscovery.autoDetectSkyQLink();
                } else {
                    ipAddress = "1.2.3.4";
                }
                // Only 0 from the TCP test counts as verified; any other value, including this
                // default, gives the error message.
                int result = -1;
                if (ipAddress != null)
                    result = testTCPConnectionToIPAddrAndPort(ipAddress, Telescope.PORT_NUM_CELESTRON_AUX);
                // The lambda posted below needs an effectively final copy of result.
                int finalResult = result;
                // The result is posted to the main looper because this code runs on the scheduler
                // thread, and views must only be touched on the main thread. The screen may have
                // been left by then, so the strings come from the main activity.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (finalResult == 0) {
                        String msg = SkySafariActivity.currentInstance.getString(R.string.scopecomm_connectionverifiedmsg);
                        descriptiveTextLabel.setText(msg);
                    } else {
                        String msg = SkySafariApp.appName() + SkySafariActivity.currentInstance.getString(R.string.skysafari_wirelessconnperscopeerror);
                        descriptiveTextLabel.setText(msg);
                    }
                    setupUIForConnectionCheckFinished();
                });
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    String msg = SkySafariApp.appName() + SkySafariActivity.currentInstance.getString(R.string.skysafari_wirelessconnperscopeerror);
                    descriptiveTextLabel.setText(msg);
                    setupUIForConnectionCheckFinished();
                });
            }
        }, 500, java.util.concurrent.TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }



    /**
     * The UI is locked first; every branch below either posts or calls
     * setupUIForConnectionCheckFinished to undo it.
     */
    protected void checkConnectionTapped()
    {
        setupUIForConnectionCheck();
        if (equipmentSettings.isScopeSkyQUseAccessPoint())
        {
            checkAccessPointConnection();
        }
        else
        {
            checkDirectConnection();
        }
    }

    @SuppressLint("StringFormatInvalid")
    protected void checkDirectConnection()
    {
        if (equipmentSettings.isScopeSkyQUseAccessPoint())
            return;

        final String ssid = Utility.currentNetworkSSID();
        // A prefix match accepts any network whose name begins with the stored ad-hoc SSID, so
        // names with extra trailing characters still count.
        if (ssid != null && ssid.startsWith(equipmentSettings.getDeviceAdHocSSID()))
        {
            applyModuleTypeFromSSID(ssid);
            // This could take a second to establish connection to device so do it in the background.
            checkConnectionInternalAsync();
        } else {

            // On any other network, or none, the user is told which ad-hoc SSID to join, and the
            // check ends at once without a background task.
            String message = String.format(getString(R.string.setcevo_switchceletrontowifi),equipmentSettings.getDeviceAdHocSSID());
            Utility.showAlert(getActivity(), null, message, null);
            checkNowButton.setText(checkNowButtonTitle);
            setupUIForConnectionCheckFinished();

        }
    }

    // this is to differentiate between initial setup in SkyPortal where we assume we
    //  are not already configured to use Celestron WiFi but will switch if the network
    //  looks right and the subsequent app modes where we know we are already configured
    //  for Celestron WiFi.
    protected void checkDirectConnectionPreset()
    {
        final String ssid = Utility.currentNetworkSSID();
        // Unlike checkDirectConnection, this also tolerates a null stored SSID, and on a match it
        // silently forces direct mode and refreshes the widgets.
        if (ssid != null && equipmentSettings.getDeviceAdHocSSID() != null && ssid.startsWith(equipmentSettings.getDeviceAdHocSSID()))
        {
            applyModuleTypeFromSSID(ssid);
            equipmentSettings.setScopeSkyQUseAccessPoint(false);
            updateUI();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == nextBtn)
        {
            EquipmentSettingsEditFragmentBase fragment = new ScopeOptionsFragment();
            fragment.initializeAsNextStep(this);
            CommonFragment.addFragment(fragment, containerResourceID);
        }
        else if (v == useDirectConnectRB)
        {
            // A radio click acts only when the button ends up checked, so re-tapping the selected
            // option still reapplies the choice and shows the alert.
            if (useDirectConnectRB.isChecked())
            {
                equipmentSettings.setScopeSkyQUseAccessPoint(false);
                configAccessPtLL.setEnabled(true);
                String errorMsgTitle = getString(R.string.setcevo_directconnect);
                String errorMsgBody = getString(R.string.setcevo_switchceletrontodirectconnect);
                Utility.showAlert(getActivity(), errorMsgTitle, errorMsgBody, null);
                checkNowButton.setText(checkNowButtonTitle);
                descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));
            }
        }
        else if (v == saveLogFileSwitch)
        {
            // The log choice goes to the app-wide settings, not to equipmentSettings.
            settings.setScopeSaveLogFile(saveLogFileSwitch.isChecked());
        }
        else if (v == useAccessPointRB)
        {
            if (useAccessPointRB.isChecked())
            {
                equipmentSettings.setScopeSkyQUseAccessPoint(true);
                configAccessPtLL.setEnabled(false);
                String errorMsgTitle = getString(R.string.setcevo_accesspoint);
                String errorMsgBody = getString(R.string.setcevo_switchtoaccesspoint);
                Utility.showAlert(getActivity(), errorMsgTitle, errorMsgBody, null);
                checkNowButton.setText(checkNowButtonTitle);
                descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));
            }
        }
        else if (v == configAccessPtLL)
        {
            // Any open telescope connection is closed, and the module type is set from the current
            // network, before the module configuration is read.
            if (Telescope.isTelescopeOpen())
                SkySafariActivity.scopeControl.disconnectScope();
            applyModuleTypeFromSSID(Utility.currentNetworkSSID());

            final CelestronWiFiModuleConfig config = new CelestronWiFiModuleConfig();
            final int result = Telescope.getCelestronWiFiModuleConfiguration(config);

            // Only result 0 opens the configure screen, which gets this same equipmentSettings
            // object, so its edits apply here too.
            if (result == 0)
            {
                SettingsConfigureAccessFragment fragment = new SettingsConfigureAccessFragment();
                fragment.equipmentSettings = equipmentSettings;
                CommonFragment.addFragment(fragment, containerResourceID);
            }
            else
            {
                String msg1 = getString(R.string.setcevo_wifimoduleerror);
                String msg2 = getString(R.string.setcevo_unabletoreadconfig);
                Utility.showAlert(getActivity(), msg1, msg2, null);
            }
        }
        else if (v == checkNowButton)
            checkConnectionTapped();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        mainView = inflater.inflate(R.layout.scope_cevo_communication, container, false);

        // The base class's IP, port and mount-type fields do not apply to this connection type and
        // are hidden.
        initializeBaseUIElements(savedInstanceState);
        ipAddressLabel.setVisibility(View.GONE);
        ipAddressValue.setVisibility(View.GONE);
        portNumLabel.setVisibility(View.GONE);
        portNumValue.setVisibility(View.GONE);
        mountTypeLabel.setVisibility(View.GONE);
        mountTypeValue.setVisibility(View.GONE);

        useDirectConnectRB = mainView.findViewById(R.id.scopeCEVOCommunication_useDirectConnectRB);
        // The two radio buttons always start as opposites, mirroring the stored access-point flag.
        useDirectConnectRB.setChecked(!equipmentSettings.isScopeSkyQUseAccessPoint());
        useAccessPointRB = mainView.findViewById(R.id.scopeCEVOCommunication_useAccessPointRB);
        useAccessPointRB.setChecked(equipmentSettings.isScopeSkyQUseAccessPoint());

        configAccessPtLL = mainView.findViewById(R.id.scopeCEVOCommunication_configureAccessPointBtn);
        configAccessPtLL.setEnabled(equipmentSettings.isScopeSkyQUseAccessPoint());
        configAccessPtLL.setText(R.string.settings_ap_configure);

        useDirectConnectRB.setOnClickListener(this);
        useAccessPointRB.setOnClickListener(this);
        configAccessPtLL.setOnClickListener(this);

        // checkNowButtonTitle is kept because later code resets the button text and the hint to
        // it.
        checkNowButtonTitle = getString(R.string.equipsetbase_checkconnection);
        checkNowButton.setText(checkNowButtonTitle);
        descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));

        saveLogFileSwitch = mainView.findViewById(R.id.scopeCEVOCommunication_logScopeActivitySwitch);
        saveLogFileSwitch.setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Equipment settings are saved on pause only in the SkyPortal build.
        if (SkySafariApp.SKY_PORTAL)
            equipmentSettings.pinAndSave(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Must be fetched before updateUI, which reads it for the log switch.
        settings = SkySafariActivity.currentInstance.settings;
        updateUI();
        // In SkyPortal, joining the module's network switches this screen to direct mode
        // automatically.
        if (SkySafariApp.SKY_PORTAL)
            checkDirectConnectionPreset();
        saveLogFileSwitch.setChecked(settings.isScopeSaveLogFile());
    }

    void setupUIForConnectionCheck()
    {
        // The button stays disabled until setupUIForConnectionCheckFinished, so two checks cannot
        // run at once.
        checkNowButton.setEnabled(false);
        SkySafariActivity.currentInstance.showActivity(true);
        descriptiveTextLabel.setText(R.string.scopecomm_checkingconnectionmsg);
    }

    void setupUIForConnectionCheckFinished()
    {
        SkySafariActivity.currentInstance.showActivity(false);
        checkNowButton.setEnabled(true);
    }

    void updateUI()
    {
        useDirectConnectRB.setChecked(!equipmentSettings.isScopeSkyQUseAccessPoint());
        useAccessPointRB.setChecked(equipmentSettings.isScopeSkyQUseAccessPoint());
        // Here the configure button is enabled only while the access-point option is not checked,
        // matching the direct-connect click handler.
        configAccessPtLL.setEnabled(!useAccessPointRB.isChecked());
        checkNowButton.setText(checkNowButtonTitle);
        descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));

        saveLogFileSwitch.setChecked(settings.isScopeSaveLogFile());
    }
}
