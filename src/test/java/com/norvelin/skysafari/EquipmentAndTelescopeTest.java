package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Part P8: equipment, FOV indicators, telescope set-up and control, focuser and StarSense. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentAndTelescopeTest {

    // ---- helpers ----

    private static Fragment top() {
        return AppTestSupport.topFragment();
    }

    /** Taps the radio button with the given label, as a user does. */
    private static void tapRadio(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (label.contentEquals(rb.getText())) {
                rb.performClick();
                return;
            }
        }
        throw new AssertionError("no radio button " + label);
    }

    /** Taps the row of the given adapter position of a list. */
    private static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        holder.itemView.performClick();
    }

    /** Opens the scope presets from the observe menu and starts a new preset: the first wizard step. */
    private static ScopeConfigurationFragment startNewScopePreset(SkySafariActivity main) throws Exception {
        SkySafariActivity.access$800(main);
        AppTestSupport.idle(200);
        EquipmentSettingsListFragment list = (EquipmentSettingsListFragment) top();
        list.getView().findViewById(R.id.sessions_createNewBtn).performClick();
        AppTestSupport.idle(200);
        return (ScopeConfigurationFragment) top();
    }

    /** Picks a configuration row (by its ConfigurationType) on the first wizard step. */
    private static Fragment pickConfiguration(ScopeConfigurationFragment config,
                                              EquipmentSettingsEditFragmentBase.ConfigurationType type) throws Exception {
        RecyclerView list = config.getView().findViewById(R.id.scopeConfig_mainList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemId(i) == type.ordinal()) {
                tapRow(list, i);
                AppTestSupport.idle(200);
                return top();
            }
        }
        throw new AssertionError("no row " + type);
    }

    private static String title(EquipmentSettingsEditFragmentBase step) {
        return step.wizardStepNumber + "/" + step.wizardStepNumberMax;
    }

    // ---- jobs ----

    @Test
    public void equipmentFromObserveMenuAddsCustomEyepiece() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.access$900(main);
        AppTestSupport.idle(200);
        assertTrue(top() instanceof ScopeEquipmentFragment);

        top().getView().findViewById(R.id.settingsEquipment_addEyepieceBtn).performClick();
        AppTestSupport.idle(200);
        assertTrue("the catalogue of eyepieces opens", top() instanceof AddEquipmentFragment);
        TextView custom = top().getView().findViewById(R.id.sessions_createNewBtn);
        assertEquals(EquipmentBase.getCreateCustomLabelForType(EquipmentBase.TYPE_EYEPIECE), custom.getText().toString());

        custom.performClick();
        AppTestSupport.idle(200);
        EquipmentFragment edit = (EquipmentFragment) top();
        assertEquals(EquipmentBase.TYPE_EYEPIECE, edit.currentEquipment.getType());
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.equipmentEdit_eyepieceView).getVisibility());

        EditText name = edit.getView().findViewById(R.id.equipmentEdit_nameTF);
        EditText focal = edit.getView().findViewById(R.id.equipmentEdit_eyepieceFocalLengthTF);
        EditText afov = edit.getView().findViewById(R.id.equipmentEdit_eyepieceAFOVTF);
        name.setText("Plossl 25");
        focal.setText("25");
        afov.setText("52");
        edit.onFocusChange(afov, false);
        assertEquals(25f, edit.currentEquipment.getFocalLength(), 0f);
        assertEquals(52f, edit.currentEquipment.getApparentFOV(), 0f);

        edit.getView().findViewById(R.id.equipmentEdit_addToMyEquipmentBtn).performClick();
        AppTestSupport.idle(500);
        assertTrue("back to the equipment list", top() instanceof ScopeEquipmentFragment);
        Equipment added = null;
        for (Equipment e : UserData.currentUserData().getEquipment()) {
            if ("Plossl 25".equals(e.getName()) && EquipmentBase.TYPE_EYEPIECE.equals(e.getType())) {
                added = e;
            }
        }
        assertNotNull("the eyepiece is in the user's equipment", added);

        // Its row opens it for editing; deleting the row removes it.
        ScopeEquipmentFragment list = (ScopeEquipmentFragment) top();
        android.widget.ListView rows = list.getView().findViewById(R.id.editableList_mainList);
        // Rows: the add-telescope cell, the telescopes, the add-eyepiece cell, the eyepieces, ...
        com.norvelin.skysafari.scparse.EquipmentArrayMgr mgr = com.norvelin.skysafari.scparse.EquipmentArrayMgr.getArrayMgrForCurrentUser();
        assertTrue(mgr.getEyepieces().contains(added));
        int row = 2 + mgr.getTelescopes().size() + mgr.getEyepieces().indexOf(added);
        rows.performItemClick(null, row, row);
        AppTestSupport.idle(200);
        assertSame(added, ((EquipmentFragment) top()).currentEquipment);
        CommonFragment.popFragment();
        AppTestSupport.idle(200);
        assertTrue(list.deleteItem(row));
        AppTestSupport.idle(300);
        assertFalse(UserData.currentUserData().getEquipment().contains(added));
    }

    @Test
    public void scopeDisplayFromObserveMenuListsFovIndicators() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.access$700(main);
        AppTestSupport.idle(200);
        ScopeDisplayFragment display = (ScopeDisplayFragment) top();
        android.widget.ListView rows = display.getView().findViewById(R.id.editableList_mainList);
        assertEquals("one row per FOV indicator of the user", UserData.currentUserData().getFOVIndicators().size(), rows.getAdapter().getCount());

        display.getView().findViewById(R.id.settingsScopeDisplay_addFOVBtn).performClick();
        AppTestSupport.idle(300);
        ScopeDisplayFragment.CreateFOVTypePickerMenu menu = (ScopeDisplayFragment.CreateFOVTypePickerMenu)
                main.getSupportFragmentManager().findFragmentByTag(ScopeDisplayFragment.CreateFOVTypePickerMenu.TAG);
        assertNotNull("the new-indicator choices are offered", menu);
        menu.getView().findViewById(R.id.createFOVTypePickerSelectedMenuRectangular).performClick();
        AppTestSupport.idle(300);
        ScopeDisplayEditFragment edit = (ScopeDisplayEditFragment) top();
        assertTrue(edit.fovIndicator.isRectangular());
        assertEquals("a new rectangle starts at 1 degree", 1.0, edit.fovIndicator.getFOV(), 0);
    }

    @Test
    public void scopeWizardStepByStepForClassicScope() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        ScopeConfigurationFragment config = startNewScopePreset(main);
        assertEquals("1/5", title(config));

        ScopeTypeFragment type = (ScopeTypeFragment) pickConfiguration(config, EquipmentSettingsEditFragmentBase.ConfigurationType.OTHER);
        EquipmentSettings es = type.equipmentSettings;
        assertEquals("a new preset starts as the demo interface, which skips the communication step",
                ScopeType.DEMO_TELESCOPE, es.getDeviceProtocolType());
        assertEquals("2/4", title(type));
        RadioGroup types = type.getView().findViewById(R.id.scopeType_scopeTypeGroup);
        tapRadio(types, "Meade LX200 Classic");
        assertEquals(ScopeType.MEADE_LX200_CLASSIC, es.getDeviceProtocolType());
        assertEquals(5, type.wizardStepNumberMax);
        type.nextBtn.performClick();
        AppTestSupport.idle(200);

        ScopeMountTypeFragment mount = (ScopeMountTypeFragment) top();
        assertEquals("3/5", title(mount));
        RadioGroup mounts = mount.getView().findViewById(R.id.scopeMountType_scopeMountTypeGroup);
        tapRadio(mounts, main.getString(R.string.setscope_mount_equatorialgotogerman));
        mount.nextBtn.performClick();
        AppTestSupport.idle(200);
        assertEquals(MountType.GERMAN_EQUATORIAL_MOUNT, es.getScopeMountType());

        ScopeCommunicationFragment comm = (ScopeCommunicationFragment) top();
        assertEquals("4/5", title(comm));
        EditText ip = comm.getView().findViewById(R.id.scopecomm_ipAddress);
        EditText port = comm.getView().findViewById(R.id.scopecomm_portNum);
        ip.setText("127.0.0.1");
        comm.onFocusChange(ip, false);
        port.setText("4030");
        comm.onFocusChange(port, false);
        assertEquals("127.0.0.1", es.getDeviceCommIPAddress());
        assertEquals(4030, es.getDeviceCommPortNum());

        // The connection check: Bluetooth clears the address and offers no check; over Wi-Fi the
        // engine's socket test (stand-in) answers.
        comm.getView().findViewById(R.id.scopecomm_useBluetoothRB).performClick();
        assertEquals(1, es.getDeviceConnectionType());
        assertEquals("", es.getDeviceCommIPAddress());
        assertEquals(0, es.getDeviceCommPortNum());
        assertFalse(comm.checkNowButton.isEnabled());
        comm.getView().findViewById(R.id.scopecomm_useWiFiRB).performClick();
        assertEquals(2, es.getDeviceConnectionType());
        assertTrue(comm.checkNowButton.isEnabled());
        ip.setText("127.0.0.1");
        comm.onFocusChange(ip, false);
        port.setText("4030");
        comm.onFocusChange(port, false);
        comm.checkNowButton.performClick();
        AppTestSupport.idle(300);
        assertEquals(main.getString(R.string.scopecomm_connectionverifiedmsg), comm.descriptiveTextLabel.getText().toString());
        comm.nextBtn.performClick();
        AppTestSupport.idle(200);

        ScopeOptionsFragment options = (ScopeOptionsFragment) top();
        assertEquals("5/5", title(options));
        assertSame(es, options.equipmentSettings);

        options.getView().findViewById(R.id.scopeoptions_savePreset).performClick();
        AppTestSupport.idle(500);
        assertTrue("saving returns to the presets", top() instanceof EquipmentSettingsListFragment);
        assertSame("the saved preset is the selected scope", es, main.getSelectedScopeSettings());
        assertEquals(ScopeType.MEADE_LX200_CLASSIC, main.getSelectedScopeSettings().getDeviceProtocolType());
    }

    @Test
    public void readoutRateChosenFromOptionsIsStoredAndShown() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        ScopeConfigurationFragment config = startNewScopePreset(main);
        ScopeTypeFragment type = (ScopeTypeFragment) pickConfiguration(config, EquipmentSettingsEditFragmentBase.ConfigurationType.OTHER);
        tapRadio(type.getView().findViewById(R.id.scopeType_scopeTypeGroup), main.getString(R.string.setscope_demointerface));
        type.nextBtn.performClick();
        AppTestSupport.idle(200);
        ScopeMountTypeFragment mount = (ScopeMountTypeFragment) top();
        mount.nextBtn.performClick();
        AppTestSupport.idle(200);
        ScopeOptionsFragment options = (ScopeOptionsFragment) top();

        options.getView().findViewById(R.id.scopeoptions_readoutRateRow).performClick();
        AppTestSupport.idle(200);
        SettingsScopeReadoutRateFragment rates = (SettingsScopeReadoutRateFragment) top();
        RadioGroup group = rates.getView().findViewById(R.id.settingsScopeReadoutRate_scopeReadoutRateGroup);
        assertEquals("1, 2, 3, 4, 5, 6 and 10 per second", 7, group.getChildCount());
        group.getChildAt(6).performClick();
        assertEquals(10, options.equipmentSettings.getScopeReadoutRate());

        CommonFragment.popFragment();
        AppTestSupport.idle(200);
        assertSame(options, top());
        TextView detail = options.getView().findViewById(R.id.scopeoptions_readoutRateRow).findViewById(R.id.ssviewholder_item_detail_text);
        assertEquals("10 " + main.getString(R.string.generic_persecond), detail.getText().toString());
    }

    @Test
    public void toolbarScopeShowsControlBarAndConnectReportsConnectionStates() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        assertNotNull(main.scopeControlViewController);
        assertFalse(main.scopeControlsVisible());
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        assertTrue(main.scopeControlsVisible());

        List<String> events = new ArrayList<>();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(new TelescopeConnectionListener() {
            public void telescopeConnectionOpening() { events.add("opening"); }
            public void telescopeConnectionOpened() { events.add("opened"); }
            public void telescopeConnectionFailedWithError(int e) { events.add("failed " + e); }
            public void telescopeConnectionClosed(boolean lost) { events.add("closed"); }
        });
        main.findViewById(R.id.scopeControl_connect).performClick();
        AppTestSupport.idle(1500);
        assertEquals("opening", events.get(0));
        assertEquals("the demo driver of the engine stand-in opens without error", "opened", events.get(1));
        assertFalse(SkySafariActivity.scopeControl.connectingScope);
        assertTrue(main.findViewById(R.id.scopeControl_connect).isEnabled());

        SkySafariActivity.scopeControl.disconnectScope();
        AppTestSupport.idle(200);
        assertEquals("closed", events.get(events.size() - 1));

        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        assertFalse("a second tap hides the controls", main.scopeControlsVisible());
        main.showScopeControl(false);
        assertTrue(main.scopeControlsVisible());
        main.showScopeControl(false);
        assertTrue("showing shown controls keeps them", main.scopeControlsVisible());
    }

    @Test
    public void toolbarFocuserOpensOnePanel() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarFocuser);
        AppTestSupport.idle(200);
        Fragment panel = top();
        assertTrue(panel instanceof FocuserControlFragment);
        assertSame(panel, SkySafariActivity.focuserControlFragment);
        // No focus motor answers (engine stand-in): the panel says so and offers no moves.
        assertEquals(main.getString(R.string.focuser_no_connection),
                ((TextView) panel.getView().findViewById(R.id.focuserControl_focuserStatusValue)).getText().toString());
        assertFalse(panel.getView().findViewById(R.id.focuserControl_moveBtn).isEnabled());
        assertFalse(panel.getView().findViewById(R.id.focuserControl_plusTenBtn).isEnabled());
        main.showFocuserControl();
        AppTestSupport.idle(200);
        assertSame("a second request keeps the one panel", panel, top());
        CommonFragment.popFragment();
        AppTestSupport.idle(200);
        assertNull(SkySafariActivity.focuserControlFragment);
    }

    @Test
    public void starSenseTrackingStopDisconnectsAndOffersHelp() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        List<String> events = new ArrayList<>();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(new TelescopeConnectionListener() {
            public void telescopeConnectionOpening() { }
            public void telescopeConnectionOpened() { }
            public void telescopeConnectionFailedWithError(int e) { }
            public void telescopeConnectionClosed(boolean lost) { events.add("closed"); }
        });
        main.stopSkyBoxTracking(main.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://www.support.example/pages/technical-support");
        AppTestSupport.idle(200);
        assertEquals(List.of("closed"), events);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals(main.getString(R.string.menu_help), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void starSenseExplorerPresetLeadsToUnlockWhichNeedsAModel() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        // A previous run found this phone's camera usable for StarSense.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putInt(SkyBoxDeviceCompatibility.SKYBOX_SUPPORT_LEVEL_KEY, SkyBoxDeviceCompatibility.kTestedSupport).commit();
        ScopeConfigurationFragment config = startNewScopePreset(main);
        Fragment unlock = pickConfiguration(config, EquipmentSettingsEditFragmentBase.ConfigurationType.CELESTRON_SSE);
        assertTrue(unlock instanceof SkyBoxUnlockFragment);
        assertTrue(((SkyBoxUnlockFragment) unlock).equipmentSettings.isStarSenseExplorerSettings());
        assertFalse(SkyBoxUnlockFragment.isUnlocked());
        assertFalse("Next waits for an unlock", ((SkyBoxUnlockFragment) unlock).nextBtn.isEnabled());

        // The engine stand-in knows no StarSense models, so only the placeholder can be chosen.
        ((EditText) unlock.getView().findViewById(R.id.skyBoxUnlock_codeEditText)).setText("ABCD1234");
        unlock.getView().findViewById(R.id.skyBoxUnlock_unlockButton).performClick();
        AppTestSupport.idle(200);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals(main.getString(R.string.skyBox_noScopeSelectedMsg),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(SkyBoxUnlockFragment.isUnlocked());
    }

    // ---- rules ----

    @Test
    public void wizardStepsFollowConfigurationAndScopeType() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();

        // The demo interface needs no communication step: 4 steps, mount then options.
        ScopeTypeFragment type = (ScopeTypeFragment) pickConfiguration(startNewScopePreset(main), EquipmentSettingsEditFragmentBase.ConfigurationType.OTHER);
        tapRadio(type.getView().findViewById(R.id.scopeType_scopeTypeGroup), main.getString(R.string.setscope_demointerface));
        assertEquals(4, type.wizardStepNumberMax);
        type.nextBtn.performClick();
        AppTestSupport.idle(200);
        ScopeMountTypeFragment mount = (ScopeMountTypeFragment) top();
        assertEquals("3/4", title(mount));
        mount.nextBtn.performClick();
        AppTestSupport.idle(200);
        assertTrue(top() instanceof ScopeOptionsFragment);
        assertEquals("4/4", title((EquipmentSettingsEditFragmentBase) top()));

        // A Celestron mount goes from the mount step to the SkyPortal communication step.
        CommonFragment.popToFragmentNamed(EquipmentSettingsListFragment.class.getName());
        AppTestSupport.idle(200);
        type = (ScopeTypeFragment) pickConfiguration(startNewScopePresetFromList(), EquipmentSettingsEditFragmentBase.ConfigurationType.CELESTRON);
        assertTrue(type.equipmentSettings.isCelestronAuxSettings());
        type.nextBtn.performClick();
        AppTestSupport.idle(200);
        ((ScopeMountTypeFragment) top()).nextBtn.performClick();
        AppTestSupport.idle(200);
        assertTrue(top() instanceof ScopeSkyPortalCommunicationFragment);

        // A SkyFi module goes to the Wi-Fi device step; Alpaca is a 3-step device wizard.
        CommonFragment.popToFragmentNamed(EquipmentSettingsListFragment.class.getName());
        AppTestSupport.idle(200);
        type = (ScopeTypeFragment) pickConfiguration(startNewScopePresetFromList(), EquipmentSettingsEditFragmentBase.ConfigurationType.SKYFI);
        assertTrue(type.equipmentSettings.isSkyFiSettings());
        type.nextBtn.performClick();
        AppTestSupport.idle(200);
        ((ScopeMountTypeFragment) top()).nextBtn.performClick();
        AppTestSupport.idle(200);
        assertTrue(top() instanceof WifiDeviceConfigurationFragment);

        CommonFragment.popToFragmentNamed(EquipmentSettingsListFragment.class.getName());
        AppTestSupport.idle(200);
        Fragment alpaca = pickConfiguration(startNewScopePresetFromList(), EquipmentSettingsEditFragmentBase.ConfigurationType.ALPACA);
        assertTrue(alpaca instanceof WifiDeviceConfigurationFragment);
        assertEquals("2/3", title((EquipmentSettingsEditFragmentBase) alpaca));
        assertTrue(((EquipmentSettingsEditFragmentBase) alpaca).equipmentSettings.isAlpacaSettings());
    }

    private static ScopeConfigurationFragment startNewScopePresetFromList() throws Exception {
        top().getView().findViewById(R.id.sessions_createNewBtn).performClick();
        AppTestSupport.idle(200);
        return (ScopeConfigurationFragment) top();
    }

    @Test
    public void slewRateTabsAndMorePanelSetTheScopeSettings() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.scopeControl_rateTab);
        assertEquals("guide rate 1 up to slew rate 4", Telescope.TEL_SLEW_RATE, tabs.getTabCount());
        tabs.selectTab(tabs.getTabAt(2));
        AppTestSupport.idle(100);
        assertEquals(3, main.getSelectedScopeSettings().getScopeMotionRate());
        main.scopeControlViewController.setScopeMotionRate(Telescope.TEL_SLEW_RATE + 1);
        assertEquals("a rate beyond the slew rate is refused", 3, main.getSelectedScopeSettings().getScopeMotionRate());
        main.scopeControlViewController.setScopeMotionRate(1);
        assertEquals(1, main.getSelectedScopeSettings().getScopeMotionRate());
        assertEquals(0, tabs.getSelectedTabPosition());

        // The More panel: reverse the north/south buttons, then close it.
        main.findViewById(R.id.scopeControl_more).performClick();
        AppTestSupport.idle(200);
        ScopeMoreFragment more = (ScopeMoreFragment) top();
        assertFalse(main.getSelectedScopeSettings().isScopeReverseNS());
        more.getView().findViewById(R.id.scopeMore_SReverseNS).performClick();
        assertTrue(main.getSelectedScopeSettings().isScopeReverseNS());
        more.getView().findViewById(R.id.scopeMore_cancelBtn).performClick();
        AppTestSupport.idle(200);
        assertFalse(top() instanceof ScopeMoreFragment);
    }

    @Test
    public void rotatableIndicatorIsTheFirstShownRectangularOne() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        Equipment scope = Equipment.createForType(EquipmentBase.TYPE_TELESCOPE);
        scope.setFocalLength(1000);
        Equipment eyepiece = Equipment.createForType(EquipmentBase.TYPE_EYEPIECE);
        eyepiece.setFocalLength(25);
        eyepiece.setApparentFOV(50);
        Equipment camera = Equipment.createForType(EquipmentBase.TYPE_CAMERA);
        camera.setSensorWidthInPixels(2000);
        camera.setSensorPixelWidth(10);
        camera.setSensorHeightInPixels(1000);
        camera.setSensorPixelHeight(10);
        FOVIndicator visual = FOVIndicator.create();
        visual.setTelescope(scope);
        visual.setEyepiece(eyepiece);
        visual.setFOVOn(true);
        FOVIndicator imaging = FOVIndicator.create();
        imaging.setTelescope(scope);
        imaging.setCamera(camera);
        imaging.setFOVOn(false);
        UserData.currentUserData().addObject(visual, null);
        UserData.currentUserData().addObject(imaging, null);
        AppTestSupport.idle(300);
        assertNull("a round eyepiece field cannot be rotated, and the camera field is off", main.displayedRectangularFOVIndicator());
        imaging.setFOVOn(true);
        assertSame(imaging, main.displayedRectangularFOVIndicator());
        UserData.currentUserData().removeObject(visual, null);
        UserData.currentUserData().removeObject(imaging, null);
        AppTestSupport.idle(300);
    }

    @Test
    public void selectedScopeSettingsNeverNullAndFovComputedFromEquipment() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        assertNotNull("a blank configuration until one is chosen", main.getSelectedScopeSettings());

        Equipment scope = Equipment.createForType(EquipmentBase.TYPE_TELESCOPE);
        scope.setFocalLength(1000);
        Equipment eyepiece = Equipment.createForType(EquipmentBase.TYPE_EYEPIECE);
        eyepiece.setFocalLength(25);
        eyepiece.setApparentFOV(50);
        FOVIndicator visual = FOVIndicator.create();
        visual.setTelescope(scope);
        visual.setEyepiece(eyepiece);
        // 1000 / 25 = 40x; 50 degrees apparent / 40 = 1.25 degrees.
        assertEquals(1.25, visual.getFOV(), 1e-4);
        assertFalse(visual.isRectangular());

        Equipment camera = Equipment.createForType(EquipmentBase.TYPE_CAMERA);
        camera.setSensorWidthInPixels(2000);
        camera.setSensorPixelWidth(10);
        camera.setSensorHeightInPixels(1000);
        camera.setSensorPixelHeight(10);
        FOVIndicator imaging = FOVIndicator.create();
        imaging.setTelescope(scope);
        imaging.setCamera(camera);
        float[] w = {0}, h = {0}, x = {0}, y = {0};
        imaging.getFOVWidth(w, h, x, y);
        // A 20 x 10 mm sensor at 1000 mm: 2 atan(10 / 1000) and 2 atan(5 / 1000) degrees.
        assertEquals(Math.toDegrees(2 * Math.atan(0.01)), w[0], 1e-3);
        assertEquals(Math.toDegrees(2 * Math.atan(0.005)), h[0], 1e-3);
        assertTrue(imaging.isRectangular());
    }
}
