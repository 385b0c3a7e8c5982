package com.norvelin.skysafari;

import static com.norvelin.skysafari.AppTestSupport.waitFor;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Equipment, FOV indicators, telescope set-up and control, focuser and StarSense. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentAndTelescopeTest {

    /** Before the unlock screen's class loads: it reads the unlock server's address then. */
    @BeforeClass
    public static void pointUnlockAtThisMachine() throws Exception {
        System.setProperty("skysafari.unlock.baseURL", stubs.server.WebServices.start() + "/unlock");
    }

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
        AppTestSupport.layOut(list, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        holder.itemView.performClick();
    }

    /** Opens the scope presets from the observe menu and starts a new preset: the first wizard step. */
    private static ScopeConfigurationFragment startNewScopePreset(SkySafariActivity main) throws Exception {
        SkySafariActivity.showScopeConfig(main);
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

    // ---- the local Parse server's catalogue (stubs/parse-server) ----

    /** Adds a catalogue row (StaticEquipment) and returns its object id. */
    private static String addCatalogueRow(String type, String make, String name, String properties) throws Exception {
        return AppTestSupport.parseServerRequest("POST", "classes/StaticEquipment", "{\"type\":\"" + type + "\",\"make\":\"" + make
                + "\",\"name\":\"" + name + "\",\"properties\":" + properties + "}").getString("objectId");
    }
    /** Opens the observe menu from the toolbar and taps one of its buttons. */
    private static void observeMenu(SkySafariActivity main, int buttonId) throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarObserving);
        AppTestSupport.idle(200);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
        AppTestSupport.idle(200);
    }

    /** The text of a list row as the list's adapter draws it. */
    private static String rowText(android.widget.ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /** Taps an add button of the equipment list: the buttons are in the list's own rows. */
    private static void tapEquipmentListButton(int id) throws InterruptedException {
        android.widget.ListView list = top().getView().findViewById(R.id.editableList_mainList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View button = list.getAdapter().getView(i, null, list).findViewById(id);
            if (button != null) {
                button.performClick();
                AppTestSupport.idle(200);
                return;
            }
        }
        throw new AssertionError("no button in the equipment list");
    }

    /**
     * On the equipment list, taps an add button, searches the catalogue for the given text, taps
     * the catalogue row at that position and adds it to the user's equipment.
     */
    private static Equipment addFromCatalogue(int addButtonId, String search, int position, String catalogueId) throws Exception {
        tapEquipmentListButton(addButtonId);
        AddEquipmentFragment catalogue = (AddEquipmentFragment) top();
        android.widget.ListView list = catalogue.getView().findViewById(R.id.addEquipment_mainList);
        waitFor("the catalogue rows", 20000, () -> list.getAdapter().getCount() > 0);
        ((EditText) catalogue.getView().findViewById(R.id.addEquipment_searchTF)).setText(search);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.idle(200);
        EquipmentFragment item = (EquipmentFragment) top();
        assertFalse("a catalogue item cannot be edited", item.getView().findViewById(R.id.equipmentEdit_nameTF).isEnabled());
        item.getView().findViewById(R.id.equipmentEdit_addToMyEquipmentBtn).performClick();
        waitFor("the equipment list", 20000, () -> top() instanceof ScopeEquipmentFragment);
        for (Equipment e : UserData.currentUserData().getEquipment()) {
            if (e.getStaticEquipment() != null && catalogueId.equals(e.getStaticEquipment().getObjectId())) {
                return e;
            }
        }
        throw new AssertionError("no equipment linked to " + catalogueId);
    }

    /** Taps the equipment picker's row showing this equipment name. */
    private static void pick(String name) {
        RadioGroup[] groups = {top().getView().findViewById(R.id.equipmentPicker_ScopesBinosAndFindersGroup),
                top().getView().findViewById(R.id.equipmentPicker_EyepiecesAndCamerasGroup)};
        for (RadioGroup g : groups) {
            for (int i = 0; i < g.getChildCount(); i++) {
                if (((TextView) g.getChildAt(i)).getText().toString().trim().equals(name)) {
                    g.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no picker row " + name);
    }

    // ---- jobs ----

    @Test
    public void equipmentFromObserveMenuAddsCustomEyepiece() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.showEquipment(main);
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
        // An edit left there whose save then fails (its record is gone from the server) is reported.
        waitFor("the eyepiece on the server", 10000, () -> ((EquipmentFragment) top()).currentEquipment.getObjectId() != null);
        AppTestSupport.parseServerRequest("DELETE", "classes/Equipment/" + added.getObjectId(), null);
        ((EquipmentFragment) top()).onFocusChange(top().getView().findViewById(R.id.equipmentEdit_nameTF), false);
        CommonFragment.popFragment();
        waitFor("the failed save reported", 20000, () -> CloudAccountTest.shownAlert() != null);
        AppTestSupport.idle(200);
        assertTrue(list.deleteItem(row));
        AppTestSupport.idle(300);
        assertFalse(UserData.currentUserData().getEquipment().contains(added));
    }

    @Test
    public void catalogueEquipmentFromServerIsListedAddedAndGivesTheIndicatorItsField() throws Exception {
        CloudAccountTest.startParseServer();
        String tag = "Testcat" + System.nanoTime();
        List<String> rows = new ArrayList<>();
        rows.add(addCatalogueRow("telescope", "Zeta " + tag, "Newtonian 200", "{\"aperture\":200,\"focalLength\":1000}"));
        rows.add(addCatalogueRow("telescope", "Alpha " + tag, "Refractor 80", "{\"aperture\":80,\"focalLength\":480}"));
        rows.add(addCatalogueRow("eyepiece", "Zeta " + tag, "Plossl 25", "{\"apparentFOV\":50,\"focalLength\":25}"));
        rows.add(addCatalogueRow("camera", "Zeta " + tag, "Imager 2000", "{\"sensorWidthInPixels\":2000,\"sensorHeightInPixels\":1000,"
                + "\"sensorPixelWidth\":10,\"sensorPixelHeight\":10}"));
        List<com.norvelin.skysafari.scparse.SCParseObject> added = new ArrayList<>();
        try {
            SkySafariActivity main = AppTestSupport.startMainScreen();
            waitFor("the server connection", 20000, () -> com.norvelin.skysafari.scparse.SCParse.inst().isParseServerConnected());
            observeMenu(main, R.id.observeMenu_equipmentBtn);
            assertTrue(top() instanceof ScopeEquipmentFragment);

            // The catalogue of telescopes: brands sorted, each heading followed by its items; the
            // search keeps items whose make, name or detail holds the text, ignoring case.
            tapEquipmentListButton(R.id.settingsEquipment_addTelescopeBtn);
            AddEquipmentFragment catalogue = (AddEquipmentFragment) top();
            android.widget.ListView list = catalogue.getView().findViewById(R.id.addEquipment_mainList);
            waitFor("the catalogue rows", 20000, () -> list.getAdapter().getCount() > 0);
            EditText search = catalogue.getView().findViewById(R.id.addEquipment_searchTF);
            search.setText(tag.toUpperCase());
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("Alpha " + tag, rowText(list, 0, R.id.listSection_mainText));
            assertFalse("a brand heading cannot be tapped", list.getAdapter().isEnabled(0));
            assertEquals("Alpha " + tag + " Refractor 80", rowText(list, 1, R.id.equipmentRow_mainText));
            assertEquals("Zeta " + tag, rowText(list, 2, R.id.listSection_mainText));
            assertEquals("200 mm aperture, 1000 mm focal length", rowText(list, 3, R.id.equipmentRow_subText));
            search.setText("480 MM FOCAL");
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Alpha " + tag + " Refractor 80", rowText(list, 1, R.id.equipmentRow_mainText));
            CommonFragment.popFragment();
            AppTestSupport.idle(200);

            Equipment scope = addFromCatalogue(R.id.settingsEquipment_addTelescopeBtn, "zeta " + tag, 1, rows.get(0));
            added.add(scope);
            assertFalse("catalogue equipment stays read-only", scope.isEditable());
            assertEquals(1000f, scope.getFocalLength(), 0f);
            Equipment eyepiece = addFromCatalogue(R.id.settingsEquipment_addEyepieceBtn, tag, 1, rows.get(2));
            added.add(eyepiece);
            Equipment camera = addFromCatalogue(R.id.settingsEquipment_addCameraBtn, tag, 1, rows.get(3));
            added.add(camera);
            assertEquals("20.0 x 10.0 mm", camera.getDetailText());

            // A new equipment indicator opens the picker; its field is computed from the picks.
            CommonFragment.popFragment();
            AppTestSupport.idle(200);
            observeMenu(main, R.id.observeMenu_scopeDisplayBtn);
            top().getView().findViewById(R.id.settingsScopeDisplay_addFOVBtn).performClick();
            AppTestSupport.idle(300);
            ((ScopeDisplayFragment.CreateFOVTypePickerMenu) main.getSupportFragmentManager()
                    .findFragmentByTag(ScopeDisplayFragment.CreateFOVTypePickerMenu.TAG))
                    .getView().findViewById(R.id.createFOVTypePickerSelectedMenuEquipment).performClick();
            AppTestSupport.idle(300);
            FOVIndicator fov = ((FOVEquipmentPickerFragment) top()).fovIndicator;
            added.add(fov);
            pick("Newtonian 200");
            pick("Plossl 25");
            // 1000 / 25 = 40x; 50 degrees / 40 = 1.25 degrees; 200 mm / 40 = 5 mm exit pupil.
            assertEquals(1.25, fov.getFOV(), 1e-4);
            assertEquals("1.25° field, 40x, 5.0 mm exit pupil", fov.getDetailText());
            pick("Imager 2000");
            assertNull("a camera replaces the eyepiece", fov.getEyepiece());
            CommonFragment.popFragment();
            AppTestSupport.idle(200);
            // A 20 x 10 mm sensor at 1000 mm: 2 atan(0.01) by 2 atan(0.005) degrees.
            assertEquals("1.15° x 0.57°", ((TextView) top().getView().findViewById(R.id.scopedisplay_edit_equipmentName)).getText().toString());
            CommonFragment.popFragment();
            AppTestSupport.idle(300);
        } finally {
            for (com.norvelin.skysafari.scparse.SCParseObject o : added) {
                UserData.currentUserData().removeObject(o, null);
            }
            AppTestSupport.idle(300);
            for (String id : rows) {
                AppTestSupport.parseServerRequest("DELETE", "classes/StaticEquipment/" + id, null);
            }
        }
    }

    @Test
    public void scopeDisplayFromObserveMenuListsFovIndicators() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.showScopeDisplay(main);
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

        // Its orientation is picked on its own screen and shown on the editor's row.
        View orientationRow = edit.getView().findViewById(R.id.scopedisplay_edit_fieldOrientationView);
        orientationRow.performClick();
        AppTestSupport.idle(200);
        top().getView().findViewById(R.id.scopedisplay_orientation_equatorialRB).performClick();
        assertEquals(TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal(), edit.fovIndicator.getRotationCoords());
        CommonFragment.popFragment();
        AppTestSupport.idle(200);
        assertEquals(main.getString(R.string.scopedisplay_edit_coordsEquatorial),
                ((TextView) orientationRow.findViewById(R.id.ssviewholder_item_detail_text)).getText().toString());

        // Closing the editor adds the indicator; the switch of its row puts it on the chart.
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        FOVIndicator added = edit.fovIndicator;
        int row = UserData.currentUserData().getFOVIndicators().indexOf(added);
        assertTrue(row >= 0);
        assertNull(main.displayedRectangularFOVIndicator());
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.fovRow_checkBox).performClick();
        assertTrue(added.getFOVOn());
        assertSame("the shown rectangle is the one the chart rotates", added, main.displayedRectangularFOVIndicator());
        UserData.currentUserData().removeObject(added, null);
        AppTestSupport.idle(300);
    }

    @Test
    public void scopeDisplayOptionsReachTheChartEngine() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        observeMenu(main, R.id.observeMenu_scopeDisplayBtn);
        ((CustomTitleFragment) top()).filterBtn.performClick();
        AppTestSupport.idle(200);
        View options = ((ScopeDisplaySettingsFragment) top()).getView();
        android.widget.CheckBox crosshairs = options.findViewById(R.id.settingsScopeDisplay_crosshairsOn);
        boolean wasOn = main.settings.isScopeDrawCrosshairs();
        assertEquals(wasOn, crosshairs.isChecked());
        crosshairs.performClick();
        assertEquals(!wasOn, main.settings.isScopeDrawCrosshairs());
        assertEquals("the engine draws what was chosen", !wasOn, Telescope.getDrawCrosshairs());
        android.widget.CheckBox rotate = options.findViewById(R.id.settingsScopeDisplay_rotateFOVOnDoubleTap);
        assertTrue("rotating on a double tap starts on", rotate.isChecked());
        rotate.performClick();
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("RotateFOVIndicatorOnDoubleTap", true));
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

        // The connection check: Bluetooth clears the address and offers no check; over Wi-Fi it
        // tries a TCP connection to the typed address and port: a closed one fails, a listener passes.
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
        try (java.net.ServerSocket listener = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            for (int p : new int[]{1, listener.getLocalPort()}) {
                port.setText(String.valueOf(p));
                comm.onFocusChange(port, false);
                comm.checkNowButton.performClick();
                AppTestSupport.idle(300);
                assertEquals(p == 1 ? SkySafariApp.appName() + main.getString(R.string.skysafari_wirelessconnperscopeerror)
                        : main.getString(R.string.scopecomm_connectionverifiedmsg), comm.descriptiveTextLabel.getText().toString());
            }
        }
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

        // A type whose driver the engine stand-in does not emulate fails to open, and says so.
        main.getSelectedScopeSettings().setDeviceProtocolType(ScopeType.MEADE_LX200_CLASSIC);
        main.findViewById(R.id.scopeControl_connect).performClick();
        AppTestSupport.idle(1500);
        assertEquals("failed -1", events.get(events.size() - 1));
        assertEquals(SkySafariApp.appName() + main.getString(R.string.skysafari_scopenotrespondingerror),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        assertFalse("a second tap hides the controls", main.scopeControlsVisible());
        main.showScopeControl(false);
        assertTrue(main.scopeControlsVisible());
        main.showScopeControl(false);
        assertTrue("showing shown controls keeps them", main.scopeControlsVisible());
    }

    /** Shows the control bar from the toolbar and taps Connect: the demo scope, the preset offered
     * without hardware, opens in the engine stand-in. */
    private static void connectDemoScope(SkySafariActivity main) throws Exception {
        assertEquals(ScopeType.DEMO_TELESCOPE, main.getSelectedScopeSettings().getDeviceProtocolType());
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        assertEquals(View.GONE, main.findViewById(R.id.scopeControl_connectedButtonContainer).getVisibility());
        main.findViewById(R.id.scopeControl_connect).performClick();
        waitFor("the demo scope to open", 20000, () -> Telescope.isTelescopeOpen() && !SkySafariActivity.scopeControl.connectingScope);
        AppTestSupport.idle(500);
    }

    @Test
    public void demoScopeConnectsShowsTheConnectedBarMovesAlignsLocksAndDisconnects() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        View connect = main.findViewById(R.id.scopeControl_connect);
        connectDemoScope(main);
        assertEquals(View.GONE, connect.getVisibility());
        for (int id : new int[]{R.id.scopeControl_disconnect, R.id.scopeControl_goTo, R.id.scopeControl_align,
                R.id.scopeControl_lock, R.id.scopeControl_more}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
            assertTrue(main.findViewById(id).isEnabled());
        }
        assertEquals("the demo scope moves: the slew pads are shown", View.VISIBLE,
                main.findViewById(R.id.scopeSlewPadHolder).getVisibility());

        // Pressing the upper half of the right pad moves north one step; the readout timer puts
        // the new position on the chart.
        SplitSlewPad pad = main.scopeRightSlewPad;
        double dec = Telescope.getTelescopeDec();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor("the scope to move north", 20000, () -> Telescope.getTelescopeDec() > dec);
        assertEquals(Telescope.TEL_NORTH_DIRECTION, Telescope.getMotionDirection());
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("the move to end", 20000, () -> Telescope.getMotionDirection() == 0);
        assertEquals(Math.toRadians(1), Telescope.getTelescopeDec() - dec, 1e-9);
        waitFor("the chart to follow the scope", 20000, () -> SkyChart.getTelescopeDec() == Telescope.getTelescopeDec());

        // Align, once confirmed, puts the scope on the selected object (the engine stand-in gives
        // every object the direction 0, 0).
        SkyChart.setSelectedObject(new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET));
        main.updateSelectedObject();
        main.findViewById(R.id.scopeControl_align).performClick();
        AppTestSupport.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(200);
        assertEquals(0, Telescope.getTelescopeDec(), 1e-9);
        SkyChart.setSelectedObject(new SkyObjectID());

        // Connecting pans the chart to the scope and locks it there; Lock/Unlock toggles that.
        TextView lock = main.findViewById(R.id.scopeControl_lock);
        waitFor("the chart to lock to the scope", 20000, () -> SkyChart.getTelescopeLocked()
                && main.getString(R.string.scope_unlock).contentEquals(lock.getText()));
        lock.performClick();
        AppTestSupport.idle(200);
        assertFalse(SkyChart.getTelescopeLocked());
        assertEquals(main.getString(R.string.scope_lock), lock.getText().toString());
        lock.performClick();
        waitFor("the chart to lock again", 20000, () -> SkyChart.getTelescopeLocked()
                && main.getString(R.string.scope_unlock).contentEquals(lock.getText()));

        main.findViewById(R.id.scopeControl_disconnect).performClick();
        AppTestSupport.idle(500);
        assertFalse(Telescope.isTelescopeOpen());
        assertEquals(View.VISIBLE, connect.getVisibility());
        assertEquals(main.getString(R.string.generic_app_connect), ((TextView) connect).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.scopeControl_connectedButtonContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.scopeSlewPadHolder).getVisibility());
    }

    @Test
    public void goToOnTheDemoScopeWarnsBeforeTheSunOnlyAndReachesTypedCoordinates() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        connectDemoScope(main);
        AppTestSupport.setChartSiderealTime(main, Math.toRadians(75));   // RA 5h, typed below, is up
        View goTo = main.findViewById(R.id.scopeControl_goTo);
        assertEquals(main.getString(R.string.scope_goto), ((TextView) goTo).getText().toString());

        SkyChart.setSelectedObject(new SkyObjectID(1, 0, 0, 0, "Sun", SkyObject.TYPE_PLANET));
        main.updateSelectedObject();
        goTo.performClick();
        AppTestSupport.idle(200);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.skysafari_gotosun), warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(200);

        // Another object is gone to at once (the engine stand-in starts the slew): no warning,
        // no failure alert, and the scope stays connected.
        SkyChart.setSelectedObject(new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET));
        main.updateSelectedObject();
        goTo.performClick();
        AppTestSupport.idle(200);
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertFalse(warning.isShowing());
        assertTrue(Telescope.isTelescopeOpen());

        // Coordinates typed in the More panel are gone to: the scope points there.
        main.findViewById(R.id.scopeControl_more).performClick();
        AppTestSupport.idle(200);
        View more = top().getView();
        more.findViewById(R.id.scopeMore_goToArDecTv).performClick();
        int[] fields = {R.id.scopeMore_RA_h_tf, R.id.scopeMore_RA_m_tf, R.id.scopeMore_RA_s_tf,
                R.id.scopeMore_Dec_D_tf, R.id.scopeMore_Dec_M_tf, R.id.scopeMore_Dec_S_tf};
        String[] typed = {"5", "0", "0", "45", "0", "0"};
        for (int f = 0; f < fields.length; f++) {
            ((EditText) more.findViewById(fields[f])).setText(typed[f]);
        }
        com.google.android.material.tabs.TabLayout sign = more.findViewById(R.id.scopeMore_Dec_plusminus_tg);
        sign.selectTab(sign.getTabAt(1));
        more.findViewById(R.id.scopeMore_goToBtn).performClick();
        AppTestSupport.idle(200);
        assertEquals(Math.toRadians(75), Telescope.getTelescopeRA(), 1e-6);
        assertEquals(Math.toRadians(45), Telescope.getTelescopeDec(), 1e-6);
        SkyChart.setSelectedObject(new SkyObjectID());
        SkySafariActivity.scopeControl.disconnectScope();
    }

    @Test
    public void siTechScopeAsksToParkOnDisconnectAndStoresWhereItStopped() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        // A preset for the controller that parks: over Wi-Fi at this machine, encoder steps given
        // (an encoder protocol with no steps is closed again on connecting).
        EquipmentSettings es = main.getSelectedScopeSettings();
        es.setDeviceProtocolType(ScopeType.SITECH_CONTROLLER);
        es.setDeviceCommIPAddress("127.0.0.1");
        es.setScopeQueryEncoderTicks(false);
        es.setScopeParkAzm(10);
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        // Disconnect asks first: the neutral button only disconnects, Park stores the position.
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            main.findViewById(R.id.scopeControl_connect).performClick();
            waitFor("the scope to open", 20000, () -> Telescope.isTelescopeOpen() && !SkySafariActivity.scopeControl.connectingScope);
            AppTestSupport.idle(500);
            // At a fixed moment the scope points at the meridian, 30° from the zenith towards the south.
            main.getSettings().setRealTime(false);
            Telescope.slewTelescope(SkyChart.getSiderealTime(), SkyChart.getLatitude() - Math.toRadians(30));
            main.findViewById(R.id.scopeControl_disconnect).performClick();
            AppTestSupport.idle(200);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.scope_stoptrackingandpark), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ask.getButton(button).performClick();
            AppTestSupport.idle(500);
            assertFalse(Telescope.isTelescopeOpen());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, es.isScopeParked());
            // Park keeps where the scope stopped, as azimuth and altitude in degrees.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 180 : 10, es.getScopeParkAzm(), 1e-6);
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(60, es.getScopeParkAlt(), 1e-6);
            }
        }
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

        // With the placeholder the code is not sent.
        ((EditText) unlock.getView().findViewById(R.id.skyBoxUnlock_codeEditText)).setText("ABCD1234");
        unlock.getView().findViewById(R.id.skyBoxUnlock_unlockButton).performClick();
        AppTestSupport.idle(200);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals(main.getString(R.string.skyBox_noScopeSelectedMsg),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(SkyBoxUnlockFragment.isUnlocked());

        // With a model the engine lists, the code reaches the unlock server, which refuses it.
        ((android.widget.Spinner) unlock.getView().findViewById(R.id.skyBoxUnlock_telescopeSpinner)).setSelection(1);
        ((EditText) unlock.getView().findViewById(R.id.skyBoxUnlock_emailEditText)).setText("user@example.org");
        unlock.getView().findViewById(R.id.skyBoxUnlock_unlockButton).performClick();
        java.util.function.Supplier<TextView> message = () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        waitFor("the server's answer", 5000, () -> ShadowDialog.getLatestDialog() != alert && message.get().length() > 0);
        assertEquals(main.getString(R.string.skyBox_invalidUnlockCode), message.get().getText().toString());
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

    @Test
    public void accessPointSettingsAreCheckedBeforeTheyAreSentToTheWiFiModule() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        ScopeTypeFragment type = (ScopeTypeFragment) pickConfiguration(startNewScopePreset(main), EquipmentSettingsEditFragmentBase.ConfigurationType.CELESTRON);
        type.nextBtn.performClick();
        AppTestSupport.idle(200);
        ((ScopeMountTypeFragment) top()).nextBtn.performClick();
        AppTestSupport.idle(200);
        ScopeSkyPortalCommunicationFragment comm = (ScopeSkyPortalCommunicationFragment) top();
        comm.getView().findViewById(R.id.scopeCEVOCommunication_useDirectConnectRB).performClick();
        assertFalse(comm.equipmentSettings.isScopeSkyQUseAccessPoint());
        comm.getView().findViewById(R.id.scopeCEVOCommunication_configureAccessPointBtn).performClick();
        AppTestSupport.idle(200);

        // The module's configuration is read (nothing set yet) and the screen opens.
        View access = ((SettingsConfigureAccessFragment) top()).getView();
        ((EditText) access.findViewById(R.id.settingsConfigureAccess_ssid_TF)).setText("Home network");
        ((EditText) access.findViewById(R.id.settingsConfigureAccess_passphraseTF)).setText("secret");
        ((android.widget.CompoundButton) access.findViewById(R.id.settingsConfigureAccess_dcPasswordProtectSwitch)).setChecked(true);
        assertEquals(View.VISIBLE, access.findViewById(R.id.settingsConfigureAccess_dcPassphraseRow).getVisibility());
        EditText dcPassword = access.findViewById(R.id.settingsConfigureAccess_dcpassphraseTF);
        View send = access.findViewById(R.id.settingsConfigureAccess_sendConfigBtn);

        // A direct-connect password needs 8 characters, all of them printable ASCII.
        String[][] cases = {
                {"abc", String.format(main.getString(R.string.setaccess_passwordTooShortMsg), 8)},
                {"paßwort12", main.getString(R.string.setaccess_invalidPasswordMsg)},
                {"goodpass", main.getString(R.string.setaccess_successswitchtocelestron)},
        };
        for (String[] c : cases) {
            dcPassword.setText(c[0]);
            send.performClick();
            AppTestSupport.idle(100);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[0], c[1], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();
        }
        // Opened again, the screen reads back what the module was sent.
        CommonFragment.popFragment();
        AppTestSupport.idle(200);
        comm.getView().findViewById(R.id.scopeCEVOCommunication_configureAccessPointBtn).performClick();
        AppTestSupport.idle(200);
        assertEquals("Home network", ((EditText) top().getView().findViewById(R.id.settingsConfigureAccess_ssid_TF)).getText().toString());

        // A connection check still under way when the screen is left ends without it.
        CommonFragment.popFragment();
        AppTestSupport.idle(200);
        comm.getView().findViewById(R.id.scopeCEVOCommunication_useAccessPointRB).performClick();
        comm.checkNowButton.performClick();
        CommonFragment.popFragment();
        waitFor("the check's end", 10000, comm.checkNowButton::isEnabled);
    }

    @Test
    public void skyFiPresetKeepsTheTypedAddressAndOpensTheModulePage() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        ScopeTypeFragment type = (ScopeTypeFragment) pickConfiguration(startNewScopePreset(main), EquipmentSettingsEditFragmentBase.ConfigurationType.SKYFI);
        EquipmentSettings es = type.equipmentSettings;
        tapRadio(type.getView().findViewById(R.id.scopeType_scopeTypeGroup), "Meade LX200 Classic");
        type.nextBtn.performClick();
        AppTestSupport.idle(200);
        ((ScopeMountTypeFragment) top()).nextBtn.performClick();
        AppTestSupport.idle(200);
        WifiDeviceConfigurationFragment wifi = (WifiDeviceConfigurationFragment) top();
        View v = wifi.getView();
        v.findViewById(R.id.wifideviceconfig_manual).performClick();
        EditText ip = v.findViewById(R.id.wifideviceconfig_ipAddress);
        EditText port = v.findViewById(R.id.wifideviceconfig_portNum);
        ip.setText("127.0.0.1");
        wifi.onFocusChange(ip, false);
        // A port that is not a number is kept as 0, while the header shows what was typed.
        port.setText("80a");
        wifi.onFocusChange(port, false);
        assertEquals(0, es.getDeviceCommPortNum());
        assertEquals("80a", ((TextView) v.findViewById(R.id.equipsetheader_portNum)).getText().toString());
        port.setText("8080");
        wifi.onFocusChange(port, false);
        assertEquals("127.0.0.1", es.getDeviceCommIPAddress());
        assertEquals(8080, es.getDeviceCommPortNum());
        wifi.nextBtn.performClick();
        AppTestSupport.idle(200);
        top().getView().findViewById(R.id.scopeoptions_savePreset).performClick();
        AppTestSupport.idle(500);
        assertSame(es, main.getSelectedScopeSettings());

        // Editing the saved preset leads to the same step, whose row opens the module's own page
        // at the preset's address.
        ((EquipmentSettingsListFragment) top()).editSettings(es);
        AppTestSupport.idle(200);
        ((ScopeTypeFragment) top()).nextBtn.performClick();
        AppTestSupport.idle(200);
        ((ScopeMountTypeFragment) top()).nextBtn.performClick();
        AppTestSupport.idle(200);
        top().getView().findViewById(R.id.wifideviceconfig_skyfiWebPage).performClick();
        AppTestSupport.idle(200);
        android.webkit.WebView page = ((SettingsSkyFiWebViewFragment) top()).getView().findViewById(R.id.webView_webView);
        assertEquals("http://127.0.0.1", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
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
    public void goToCoordinatesTypedInTheMorePanelAreClampedAndSignedByTheTab() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarScope);
        AppTestSupport.idle(200);
        // {RA h, m, s, Dec d, m, s, sign tab} -> {RA hours, Dec degrees}
        // A typed minus on the degrees does not change the sign or size: -45 30 on the minus tab is -45.5.
        String[][] typed = {{"5", "30", "36", "45", "30", "18", "1"}, {"30", "75", "99", "120", "-5", "x", "0"},
                {"0", "0", "0", "-45", "30", "0", "0"}};
        double[][] expected = {{5.51, 45.505}, {23 + 59 / 60.0 + 59.99 / 3600, -90}, {0, -45.5}};
        for (int i = 0; i < typed.length; i++) {
            main.findViewById(R.id.scopeControl_more).performClick();
            AppTestSupport.idle(200);
            ScopeMoreFragment more = (ScopeMoreFragment) top();
            assertSame("the control bar receives the target", main.scopeControlViewController, more.goToListener);
            more.getView().findViewById(R.id.scopeMore_goToArDecTv).performClick();
            assertEquals(View.VISIBLE, more.getView().findViewById(R.id.scopeMore_raDecLl).getVisibility());
            int[] fields = {R.id.scopeMore_RA_h_tf, R.id.scopeMore_RA_m_tf, R.id.scopeMore_RA_s_tf,
                    R.id.scopeMore_Dec_D_tf, R.id.scopeMore_Dec_M_tf, R.id.scopeMore_Dec_S_tf};
            for (int f = 0; f < fields.length; f++) {
                ((EditText) more.getView().findViewById(fields[f])).setText(typed[i][f]);
            }
            com.google.android.material.tabs.TabLayout sign = more.getView().findViewById(R.id.scopeMore_Dec_plusminus_tg);
            sign.selectTab(sign.getTabAt(Integer.parseInt(typed[i][6])));
            double[] target = new double[2];
            more.goToListener = (ra, dec) -> {
                target[0] = Math.toDegrees(ra) / 15;
                target[1] = Math.toDegrees(dec);
            };
            more.getView().findViewById(R.id.scopeMore_goToBtn).performClick();
            AppTestSupport.idle(200);
            assertFalse("Go To closes the panel", top() instanceof ScopeMoreFragment);
            assertEquals(expected[i][0], target[0], 1e-4);
            assertEquals(expected[i][1], target[1], 1e-4);
        }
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
