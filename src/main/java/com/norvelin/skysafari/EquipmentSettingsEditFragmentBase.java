/*
 * Edits equipment connection settings as a base fragment for wizard steps: it maps an
 * EquipmentSettings object to a display name, color and icon, and fills a shared header with the
 * device title, address, port, scope and mount. Wizard state moves between steps through the
 * fragment's arguments Bundle. The initializeWith methods write each value into both a field and
 * an argument key, and onCreate reads the values back. onSaveInstanceState stores only the
 * settings object. initializeBaseUIElements reads equipmentSettings without a null check, so the
 * settings must be loaded before it runs.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;

/**
 * Registers itself as the click listener for the optional check-connection button and for the next
 * button. The shared state lives in the protected fields, which subclasses read and change.
 */
abstract public class EquipmentSettingsEditFragmentBase extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Display categories only: each value selects a name string, a color attribute and an icon in
     * the static lookups below. OTHER is the fallback in every lookup.
     */
    public enum ConfigurationType {
        ALPACA,
        INDI,
        CELESTRON, CELESTRON_SSE, SKYFI, OTHER, SMARTEYE_CAMERA,
        ALPACA_CAMERA,
        ZWO_SEESTAR_CAMERA,
        ZWO_SEESTAR_MOUNT
    }

    /**
     * The settings being edited. initializeAsNextStep hands the same object reference to the
     * following step, so changes made in one step are visible in the next.
     */
    protected EquipmentSettings equipmentSettings;
    protected boolean creatingNewSettings;
    /**
     * Compared with wizardStepNumberMax in initializeBaseUIElements. For example, step 2 of 3
     * shows Next and step 3 of 3 shows Done.
     */
    protected int wizardStepNumber;
    protected int wizardStepNumberMax;
    protected boolean editing;
    protected boolean wantsNextButton;

    /**
     * Returns a string resource id. Any value without its own branch, including OTHER, falls
     * through to the generic scopeconfig_other string.
     */
    public static int configurationTypeName(ConfigurationType configurationType) {
        if (configurationType == ConfigurationType.ALPACA) {
            return R.string.scopeconfig_ascomAlpaca;
        } else if (configurationType == ConfigurationType.INDI) {
            return R.string.scopeconfig_indi;
        } else if (configurationType == ConfigurationType.CELESTRON) {
            return R.string.scope_configtype_celestron;
        } else if (configurationType == ConfigurationType.CELESTRON_SSE) {
            return R.string.scope_configtype_celestron_sse;
        } else if (configurationType == ConfigurationType.SKYFI) {
            return R.string.scopeconfig_skyFi;
        } else if (configurationType == ConfigurationType.SMARTEYE_CAMERA) {
            return R.string.cameraconfig_smartEye;
        } else if (configurationType == ConfigurationType.ALPACA_CAMERA) {
            return R.string.cameraconfig_alpacaCamera;
        } else if (configurationType == ConfigurationType.ZWO_SEESTAR_CAMERA) {
            return R.string.cameraconfig_zwoSeestarCamera;
        } else if (configurationType == ConfigurationType.ZWO_SEESTAR_MOUNT) {
            return R.string.scopeconfig_zwoSeestarMount;
        } else {
            return R.string.scopeconfig_other;
        }
    }
    /**
     * Returns a theme attribute, not a color. ALPACA and ALPACA_CAMERA share the ASCOM color, both
     * Seestar types share the ZWO color, and CELESTRON_SSE reuses the dark outline color.
     */
    public static int configurationTypeColorAttr(ConfigurationType configurationType) {
        if (configurationType == ConfigurationType.ALPACA) {
            return R.attr.colorCustomAscom;
        } else if (configurationType == ConfigurationType.INDI) {
            return R.attr.colorCustomIndi;
        } else if (configurationType == ConfigurationType.CELESTRON) {
            return R.attr.colorCustomCelestron;
        } else if (configurationType == ConfigurationType.CELESTRON_SSE) {
            return R.attr.colorCustomOutlineDark;
        } else if (configurationType == ConfigurationType.SKYFI) {
            return R.attr.colorCustomSkyFi;
        } else if (configurationType == ConfigurationType.SMARTEYE_CAMERA) {
            return R.attr.colorCustomPegasusBlue;
        } else if (configurationType == ConfigurationType.ALPACA_CAMERA) {
            return R.attr.colorCustomAscom;
        } else if (configurationType == ConfigurationType.ZWO_SEESTAR_CAMERA
                || configurationType == ConfigurationType.ZWO_SEESTAR_MOUNT) {
            return R.attr.colorCustomZwo;
        } else {
            return R.attr.colorCustomScope;
        }
    }
    /**
     * Resolves the theme attribute to a color resource id through Utility.
     * initializeBaseUIElements then turns that id into an actual color with
     * getResources().getColor.
     */
    public static int configurationTypeColor(ConfigurationType configurationType) {
        return Utility.colorResFromAttr(configurationTypeColorAttr(configurationType));
    }
    /**
     * Returns a drawable id. ALPACA and ALPACA_CAMERA share one icon, and both Seestar types share
     * another.
     */
    public static int configurationTypeImage(ConfigurationType configurationType) {
        if (configurationType == ConfigurationType.ALPACA) {
            return R.drawable.ascom_icon;
        } else if (configurationType == ConfigurationType.INDI) {
            return R.drawable.indi_logo_black;
        } else if (configurationType == ConfigurationType.CELESTRON) {
            return R.drawable.scope_connection_celestron;
        } else if (configurationType == ConfigurationType.CELESTRON_SSE) {
            return R.drawable.scope_connection_celestron_sse;
        } else if (configurationType == ConfigurationType.SKYFI) {
            return R.drawable.scope_connection_skyfi;
        } else if (configurationType == ConfigurationType.SMARTEYE_CAMERA) {
            return R.drawable.smarteye_logo;
        } else if (configurationType == ConfigurationType.ALPACA_CAMERA) {
            return R.drawable.ascom_icon;
        } else if (configurationType == ConfigurationType.ZWO_SEESTAR_CAMERA
                || configurationType == ConfigurationType.ZWO_SEESTAR_MOUNT) {
            return R.drawable.seestar_logo;
        } else {
            return R.drawable.telescope_02_default;
        }
    }
    /**
     * Classifies the settings by testing predicates in a fixed order, and the first match wins.
     * ZWO is tested first, and Alpaca camera is tested before generic Alpaca, so settings that
     * satisfy both get the camera type. This method has no null check, unlike the image and name
     * lookups, so a null argument fails at the first call.
     */
    public static int equipmentSettingsColor(EquipmentSettings equipmentSettings) {
        if (equipmentSettings.isZWOSettings()) {
            return configurationTypeColor(ConfigurationType.ZWO_SEESTAR_MOUNT);
        } else if (equipmentSettings.isAlpacaCameraSettings()) {
            return configurationTypeColor(ConfigurationType.ALPACA_CAMERA);
        } else if (equipmentSettings.isAlpacaSettings()){
            return configurationTypeColor(ConfigurationType.ALPACA);
        } else if (equipmentSettings.isINDISettings())  {
            return configurationTypeColor(ConfigurationType.INDI);
        } else if (equipmentSettings.getDeviceProtocolType()==ScopeType.CELESTRON_AUX) {
            return configurationTypeColor(ConfigurationType.CELESTRON);
        } else if (equipmentSettings.getDeviceProtocolType()==ScopeType.CELESTRON_STARSENSE_EXPLORER) {
            return configurationTypeColor(ConfigurationType.CELESTRON_SSE);
        } else if (equipmentSettings.isSkyFiSettings())  {
            return configurationTypeColor(ConfigurationType.SKYFI);
        } else if (equipmentSettings.isSmartEyeCameraSettings()) {
            return configurationTypeColor(ConfigurationType.SMARTEYE_CAMERA);
        } else {
            return configurationTypeColor(ConfigurationType.OTHER);
        }
    }
    /**
     * Uses the same priority order as equipmentSettingsColor, but a null argument returns the
     * OTHER icon.
     */
    public static int equipmentSettingsImage(EquipmentSettings equipmentSettings) {
        if (equipmentSettings == null) {
            return configurationTypeImage(ConfigurationType.OTHER);
        } else if (equipmentSettings.isZWOSettings())  {
            return configurationTypeImage(ConfigurationType.ZWO_SEESTAR_MOUNT);
        } else if (equipmentSettings.isAlpacaCameraSettings()) {
            return configurationTypeImage(ConfigurationType.ALPACA_CAMERA);
        } else if (equipmentSettings.isAlpacaSettings())  {
            return configurationTypeImage(ConfigurationType.ALPACA);
        } else if (equipmentSettings.isINDISettings())  {
            return configurationTypeImage(ConfigurationType.INDI);
        } else if (equipmentSettings.getDeviceProtocolType()==ScopeType.CELESTRON_AUX) {
            return configurationTypeImage(ConfigurationType.CELESTRON);
        } else if (equipmentSettings.getDeviceProtocolType()==ScopeType.CELESTRON_STARSENSE_EXPLORER) {
            return configurationTypeImage(ConfigurationType.CELESTRON_SSE);
        } else if (equipmentSettings.isSkyFiSettings())  {
            return configurationTypeImage(ConfigurationType.SKYFI);
        } else if (equipmentSettings.isSmartEyeCameraSettings()) {
            return configurationTypeImage(ConfigurationType.SMARTEYE_CAMERA);
        } else {
            return configurationTypeImage(ConfigurationType.OTHER);
        }
    }
    /**
     * A null argument yields -1, which is not a string resource id.
     */
    public static int equipmentSettingsConnectionTypeName(EquipmentSettings equipmentSettings) {
        if (equipmentSettings == null) {
            return -1;
        } else if (equipmentSettings.isZWOSeestarSettings()) {
            if (equipmentSettings.isAlpacaCameraSettings()) {
                return configurationTypeName(ConfigurationType.ZWO_SEESTAR_CAMERA);
            } else {
                return configurationTypeName(ConfigurationType.ZWO_SEESTAR_MOUNT);
            }
        } else if (equipmentSettings.isZWOSettings()) {
            return configurationTypeName(ConfigurationType.ZWO_SEESTAR_MOUNT);
        } else if (equipmentSettings.isAlpacaCameraSettings()) {
            return configurationTypeName(ConfigurationType.ALPACA_CAMERA);
        } else if (equipmentSettings.isAlpacaSettings()){
            return configurationTypeName(ConfigurationType.ALPACA);
        } else if (equipmentSettings.isINDISettings())  {
            return configurationTypeName(ConfigurationType.INDI);
        } else if (equipmentSettings.getDeviceProtocolType()==ScopeType.CELESTRON_AUX) {
            return configurationTypeName(ConfigurationType.CELESTRON);
        } else if (equipmentSettings.getDeviceProtocolType()==ScopeType.CELESTRON_STARSENSE_EXPLORER) {
            return configurationTypeName(ConfigurationType.CELESTRON_SSE);
        } else if (equipmentSettings.isSkyFiSettings())  {
            return configurationTypeName(ConfigurationType.SKYFI);
        } else if (equipmentSettings.isSmartEyeCameraSettings()) {
            return configurationTypeName(ConfigurationType.SMARTEYE_CAMERA);
        } else {
            return configurationTypeName(ConfigurationType.OTHER);
        }
    }

    /**
     * Keys used in both the arguments Bundle and the saved-state Bundle.
     */
    private static final String KEY_EQUIPMENT_SETTINGS = "equipmentSettings";
    private static final String KEY_EQUIPMENT_SETTINGS_ID = "equipmentSettingsId";
    private static final String KEY_EDITING = "editing";
    private static final String KEY_WIZARD_STEP_NUMBER = "wizardStepNumber";
    private static final String KEY_WIZARD_STEP_NUMBER_MAX = "wizardStepNumberMax";
    private static final String KEY_CREATING_NEW_SETTINGS = "creatingNewSettings";

    /**
     * Header views are looked up in initializeBaseUIElements and stay null until then.
     * updateConnectionDisplay uses ipAddressValue and portNumValue, so it needs that lookup to
     * have happened first.
     */
    View headerView;
    SSImageView deviceIcon;
    TextView deviceTitleLabel;
    TextView ipAddressLabel;
    TextView ipAddressValue;
    TextView portNumLabel;
    TextView portNumValue;
    TextView scopeTypeLabel;
    TextView scopeTypeValue;
    TextView mountTypeLabel;
    TextView mountTypeValue;
    Button checkNowButton;
    TextView descriptiveTextLabel;
    String checkNowButtonTitle;

    /**
     * Passes the protocol type so the socket test can depend on the device kind. The result code
     * from DeviceConnection is returned unchanged.
     */
    int testTCPConnectionToIPAddrAndPort(String ipAddr, int portNum) {
        int socketTest = DeviceConnection.TestDeviceTCPSocket(equipmentSettings.getDeviceProtocolType(), ipAddr, portNum);
        return socketTest;
    }

    /**
     * Returns -101 without trying a socket when the settings cannot use a network connection.
     */
    int testNetworkConnection() {
        if (equipmentSettings.canBeNetwork()) {
            return testTCPConnectionToIPAddrAndPort(equipmentSettings.getDeviceCommIPAddress(), equipmentSettings.getDeviceCommPortNum());
        }
        return -101;
    }

    /**
     * Starts from the connection-type name, then overrides it for specific kinds. Seestar uses a
     * literal "Seestar" rather than a resource string, and the three Alpaca checks all give the
     * same ASCOM Alpaca text. Kinds with no override, such as Celestron, keep the starting name.
     * The template receives the API name first and then either the connection word or, for
     * imagers, the camera word.
     */
    public String deviceTitle() {
        String apiName = getString(equipmentSettingsConnectionTypeName());
        if (equipmentSettings.isZWOSeestarSettings()) {
            apiName = "Seestar";
        } else if (equipmentSettings.isAlpacaTelescopeSettings()) {
            apiName = getString(R.string.scopeconfig_ascomAlpaca);
        } else if (equipmentSettings.isAlpacaCameraSettings()) {
            apiName = getString(R.string.scopeconfig_ascomAlpaca);
        } else if (equipmentSettings.isAlpacaSettings()) {
            apiName = getString(R.string.scopeconfig_ascomAlpaca);
        } else if (equipmentSettings.isINDISettings()) {
            apiName = getString(R.string.scopeconfig_indi);
        } else if (equipmentSettings.isSkyFiSettings()) {
            apiName = getString(R.string.scopeconfig_skyFi);
        } else if (equipmentSettings.isSmartEyeCameraSettings()) {
            apiName = getString(R.string.cameraconfig_smartEye);
        }
        String typeStr = getString(R.string.equipsetbase_devicetitle_connection);
        if (equipmentSettings.isImagerSettings()) {
            typeStr = getString(R.string.equipsetbase_devicetitle_camera);
        }
        return (String.format(getString(R.string.equipsetbase_devicetitle_template), apiName, typeStr));
    }

    /**
     * Sets the class loader so the Parcelable can be rebuilt as EquipmentSettings. Returns true
     * whenever the key is present, even if the stored value is null. A null Bundle, such as
     * savedInstanceState on a first launch, returns false.
     */
    private boolean initializeEquipmentSettingsFromBundle(Bundle arguments) {
        if (arguments != null && arguments.containsKey(KEY_EQUIPMENT_SETTINGS)) {
            arguments.setClassLoader(EquipmentSettings.class.getClassLoader());
            equipmentSettings = arguments.getParcelable(KEY_EQUIPMENT_SETTINGS);
            return true;
        }
        return false;
    }

    /**
     * Settings are taken from the arguments only when the field is still null. As a result,
     * settings restored from saved state, or set directly by initializeWithEquipmentSettings, take
     * priority over the copy in the arguments. Each flag is overwritten only when its key exists,
     * so a missing key keeps the field's current value.
     */
    private boolean initializeFromArgumentsDuringCreation() {
        Bundle arguments = getArguments();
        if (arguments == null) { return  false; }

        if (equipmentSettings == null) {
            initializeEquipmentSettingsFromBundle(arguments);
        }

        if (arguments.containsKey(KEY_CREATING_NEW_SETTINGS)) {
            creatingNewSettings = arguments.getBoolean(KEY_CREATING_NEW_SETTINGS);
        }
        if (arguments.containsKey(KEY_EDITING)) {
            editing = arguments.getBoolean(KEY_EDITING);
        }
        if (arguments.containsKey(KEY_WIZARD_STEP_NUMBER)) {
            wizardStepNumber = arguments.getInt(KEY_WIZARD_STEP_NUMBER);
        }
        if (arguments.containsKey(KEY_WIZARD_STEP_NUMBER_MAX)) {
            wizardStepNumberMax = arguments.getInt(KEY_WIZARD_STEP_NUMBER_MAX);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the arguments. After recreation, the edited settings object
        // from onSaveInstanceState fills the field first, and the older argument copy is then
        // skipped.
        initializeEquipmentSettingsFromBundle(savedInstanceState);
        initializeFromArgumentsDuringCreation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the settings are saved. The editing flag, the step numbers and creatingNewSettings
        // are recovered from the arguments, which Android keeps across fragment recreation.
        outState.putParcelable(KEY_EQUIPMENT_SETTINGS, equipmentSettings);
    }

    /**
     * Instance wrappers that apply the static lookups to this fragment's settings.
     */
    public int equipmentSettingsColor() {
        return equipmentSettingsColor(equipmentSettings);
    }
    public int equipmentSettingsConnectionTypeName() {
        return equipmentSettingsConnectionTypeName(equipmentSettings);
    }
    public int equipmentSettingsImage() {
        return equipmentSettingsImage(equipmentSettings);
    }

    /**
     * Expects mainView to be set and equipmentSettings to be non-null. The wizard button logic at
     * the end runs even when mainView is null.
     */
    public void initializeBaseUIElements(Bundle savedInstanceState) {
        helpFilename = "Scope Presets.html";
        // The title template receives the current step and the maximum as its two arguments.
        installCustomTitle(String.format(getString(R.string.equipsetbase_title), wizardStepNumber, wizardStepNumberMax));

        if (mainView != null) {
            headerView = mainView.findViewById(R.id.equipset_header);
            if (headerView != null) {

                // style header with a dark background and the equipment type's color
                int backgroundColor = getResources().getColor(R.color.gray900);
                // equipmentSettingsColor returns a color resource id resolved from a theme
                // attribute, so it is read here against the activity's theme.
                int specialColor = getResources().getColor(equipmentSettingsColor(), getActivity().getTheme());
                SSViewHolder.styleTableViewCell(headerView, backgroundColor, specialColor, true);

                // The icon is looked up from mainView, while the other header labels are looked up
                // inside headerView.
                deviceIcon = mainView.findViewById(R.id.equipsetheader_icon);
                deviceIcon.setImageResource(equipmentSettingsImage());
                deviceTitleLabel = headerView.findViewById(R.id.equipsetheader_title);
                deviceTitleLabel.setText(deviceTitle());

                ipAddressLabel = headerView.findViewById(R.id.equipsetheader_ipAddressLabel);
                ipAddressValue = headerView.findViewById(R.id.equipsetheader_ipAddress);
                portNumLabel = headerView.findViewById(R.id.equipsetheader_portNumLabel);
                portNumValue = headerView.findViewById(R.id.equipsetheader_portNum);
                // Runs only after both IP and port views are found, because
                // updateConnectionDisplay writes to them. Passing false shows dashes for
                // automatically detected devices.
                updateConnectionDisplay(false);

                scopeTypeLabel = headerView.findViewById(R.id.equipsetheader_scopeLabel);
                scopeTypeValue = headerView.findViewById(R.id.equipsetheader_scope);
                // Imagers show their connection-type name, and other devices show the scope name
                // for their protocol type.
                if (equipmentSettings.isImagerSettings()) {
                    scopeTypeValue.setText(equipmentSettingsConnectionTypeName());
                } else {
                    scopeTypeValue.setText(ScopeData.getScopeName(equipmentSettings.getDeviceProtocolType()));
                }

                mountTypeLabel = headerView.findViewById(R.id.equipsetheader_mountLabel);
                mountTypeValue = headerView.findViewById(R.id.equipsetheader_mount);
                mountTypeValue.setText(ScopeData.getMountName(equipmentSettings.getScopeMountType()));

                // Mount rows are hidden for INDI and Alpaca settings and for imagers. Imagers also
                // relabel the scope row. Every other kind sets both mount views to VISIBLE
                // explicitly.
                if (equipmentSettings.isINDISettings() || equipmentSettings.isAlpacaSettings()) {
                    mountTypeLabel.setVisibility(View.GONE);
                    mountTypeValue.setVisibility(View.GONE);
                } else if (equipmentSettings.isImagerSettings()) {
                    scopeTypeLabel.setText(R.string.equipsetbase_type_imager);
                    mountTypeLabel.setVisibility(View.GONE);
                    mountTypeValue.setVisibility(View.GONE);
                } else {
                    mountTypeLabel.setVisibility(View.VISIBLE);
                    mountTypeValue.setVisibility(View.VISIBLE);
                }

                descriptiveTextLabel = headerView.findViewById(R.id.equipsetheader_message);
                descriptiveTextLabel.setText("");
            }

            // The check-connection button is optional in the layout, and its clicks go to this
            // fragment's onClick.
            checkNowButton = mainView.findViewById(R.id.equipset_checkconnection);
            if (checkNowButton != null) {
                checkNowButton.setOnClickListener(this);
            }
            checkNowButtonTitle = "";
        }

        // A step below the maximum gets Next, with this fragment as its listener. The final step,
        // or any step at or past the maximum, gets Done instead.
        if (wizardStepNumber < wizardStepNumberMax) {
            doneBtn.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setOnClickListener(this);
        } else {
            doneBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Writes into the existing arguments, or into a new Bundle if there are none, so values set by
     * the other initializeWith methods are kept. A null settings argument clears the field but
     * leaves any earlier settings entry in the arguments.
     */
    public void initializeWithEquipmentSettings(EquipmentSettings equipmentSettings, boolean creatingNewSettings) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        this.equipmentSettings = equipmentSettings;
        if (equipmentSettings != null) {
            arguments.putParcelable(KEY_EQUIPMENT_SETTINGS, equipmentSettings);
        }
        this.creatingNewSettings = creatingNewSettings;
        arguments.putBoolean(KEY_CREATING_NEW_SETTINGS, creatingNewSettings);

        setArguments(arguments);
    }

    /**
     * Stores both step numbers in the fields and the arguments, so onCreate restores the same
     * values.
     */
    public void initializeWithWizardStepNumberAndMax(int wizardStepNumber, int wizardStepNumberMax) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        this.wizardStepNumber = wizardStepNumber;
        this.wizardStepNumberMax = wizardStepNumberMax;

        arguments.putInt(KEY_WIZARD_STEP_NUMBER, wizardStepNumber);
        arguments.putInt(KEY_WIZARD_STEP_NUMBER_MAX, wizardStepNumberMax);

        setArguments(arguments);
    }

    /**
     * Stored in the arguments as well, because onSaveInstanceState does not save this flag.
     */
    public void initializeWithEditing(boolean editing) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        this.editing = editing;
        arguments.putBoolean(KEY_EDITING, editing);

        setArguments(arguments);
    }

    /**
     * Called on the new fragment with the current step. For example, step 1 of 3 makes this
     * fragment step 2 of 3. It shares the current settings object, creatingNewSettings flag and
     * editing flag.
     */
    public void initializeAsNextStep(EquipmentSettingsEditFragmentBase currStep) {
        initializeWithEquipmentSettings(currStep.equipmentSettings, currStep.creatingNewSettings);
        initializeWithWizardStepNumberAndMax(currStep.wizardStepNumber + 1, currStep.wizardStepNumberMax);
        initializeWithEditing(currStep.editing);
    }

    /**
     * A direct connection always shows dashes. Automatic detection shows dashes unless force is
     * true. For all other settings, the stored IP address is shown, along with the port number
     * converted to text.
     */
    void updateConnectionDisplay(boolean force) {
        if (equipmentSettings.getDeviceConnectionType() == Telescope.CONNECTION_TYPE_DIRECT ||
                (equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic && ! force))
        {
            ipAddressValue.setText("-");
            portNumValue.setText("-");
        } else {
            ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
            portNumValue.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
        }
    }

}
