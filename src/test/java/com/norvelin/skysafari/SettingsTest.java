package com.norvelin.skysafari;

import static com.norvelin.skysafari.AppTestSupport.openSettings;
import static com.norvelin.skysafari.AppTestSupport.tapSettingsRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The settings screens, saved settings, settings files and their import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each test starts the app as a fresh process does: the engine's chart (kept by the native
     * library for the whole JVM) is let go, so the app makes its chart and reads its settings anew.
     */
    @Before
    public void freshChart() {
        SkyChart.setCSkyChartPtr(0);
    }

    // ---- helpers ----

    private static void tap(View v) throws InterruptedException {
        assertTrue(v.performClick());
        AppTestSupport.idle(150);
    }

    /** Starts the app and waits until its settings are read (after the sky database is ready). */
    private static SkySafariActivity startMain() throws InterruptedException {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        for (int i = 0; i < 100 && !main.settings.isSettingsLoaded(); i++) {
            AppTestSupport.idle(100);
        }
        assertTrue("the settings are read at start", main.settings.isSettingsLoaded());
        return main;
    }

    /** Presses and releases a button that acts on touch. */
    private static void press(View v) throws InterruptedException {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idle(150);
    }

    /** Taps the settings list's revert button. */
    private static void tapRevert(SettingsMainFragment settings) throws InterruptedException {
        ListView list = settings.getView().findViewById(R.id.mainSettings_mainList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View button = adapter.getView(i, null, list).findViewById(R.id.mainSettings_revertToDefaults);
            if (button != null) {
                tap(button);
                return;
            }
        }
        throw new AssertionError("no revert button");
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("an alert is shown", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    private static void pressAlertButton(int which) throws InterruptedException {
        latestAlert().getButton(which).performClick();
        AppTestSupport.idle(200);
    }

    private static String alertMessage() {
        TextView message = latestAlert().findViewById(android.R.id.message);
        return String.valueOf(message.getText());
    }

    private static File currentSettingsFile() {
        return new File(Utility.savedSettingsDir(), "[CurrentSettings].skyset");
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---- jobs ----

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SkySafariActivity main = startMain();
        SettingsMainFragment settings = openSettings(main);
        // A second tap on the toolbar button leaves the one list shown.
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSettings);
        AppTestSupport.idle(100);
        assertSame(settings, AppTestSupport.topFragment());

        Object[][] rows = {
                {R.string.settings_opt_datetime, SettingsTimeDateFragment.class},
                {R.string.settings_opt_location, SettingsLocationFragment.class},
                {R.string.settings_opt_coordinates, SettingsCoordinatesFragment.class},
                {R.string.settings_opt_precession, SettingsPrecessionFragment.class},
                {R.string.settings_opt_formats, SettingsFormatsFragment.class},
                {R.string.settings_opt_appearencebehav, SettingsAppearanceFragment.class},
                {R.string.settings_opt_notifications, SettingsNotificationsFragment.class},
                {R.string.settings_opt_horizonsky, SettingsHorizonAndSkyFragment.class},
                {R.string.settings_opt_solarsystem, SettingsSolarSystemFragment.class},
                {R.string.settings_opt_stars, SettingsStarsFragment.class},
                {R.string.settings_opt_deepsky, SettingsDeepSkyFragment.class},
                {R.string.settings_opt_milkyway, SettingsMilkyWayFragment.class},
                {R.string.settings_opt_constellations, SettingsConstellationsFragment.class},
                {R.string.settings_opt_gridreference, SettingsGridsAndRefFragment.class},
                {R.string.settings_opt_hrdiagram, SettingsHRDiagramFragment.class},
                {R.string.settings_opt_telsettings, SettingsScopeSetupFragment.class},
                {R.string.settings_opt_saverestoresettings, SavedSettingsFragment.class},
        };
        for (Object[] row : rows) {
            Fragment shown = tapSettingsRow(settings, (Integer) row[0]);
            assertEquals(row[1], shown.getClass());
            assertTrue(shown.getClass().getSimpleName() + " is shown", shown.getView() != null && shown.getView().isShown());
            CommonFragment.popFragment();
            AppTestSupport.idle(100);
            assertSame(settings, AppTestSupport.topFragment());
        }

        // Solar system: the lunar surface features screen.
        Fragment solar = tapSettingsRow(settings, R.string.settings_opt_solarsystem);
        CompoundButton outlines = solar.getView().findViewById(R.id.settingsSolarSystem_showLunarFeatureOutlines);
        if (!outlines.isChecked()) {
            tap(outlines);
        }
        View lunar = solar.getView().findViewById(R.id.settingsSolarSystem_lunarSurfaceFeatures);
        assertTrue("the lunar features row opens with the outlines shown", lunar.isEnabled());
        tap(lunar);
        assertTrue(AppTestSupport.topFragment() instanceof SettingsLunarSurfaceFeaturesFragment);
        CommonFragment.popToFragmentNamed(null);
        AppTestSupport.idle(100);
        assertNull(AppTestSupport.topFragment());
    }

    @Test
    public void timeAndDateStepAndReturnToNow() throws Exception {
        SkySafariActivity main = startMain();
        SettingsTimeDateFragment timeDate = (SettingsTimeDateFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_datetime);
        double jd = SkyChart.getJulianDate();
        View dayButtons = timeDate.getView().findViewById(R.id.settingsTimeDate_DayBtns);
        press(dayButtons.findViewById(R.id.advancedTime_PlusBtn));
        // One day on; the fields hold whole seconds.
        assertEquals(jd + 1.0, SkyChart.getJulianDate(), 1.0 / 86400);
        assertFalse("a chosen date stops real time", main.settings.isRealTime());
        TextView julianField = timeDate.getView().findViewById(R.id.settingsTimeDate_julianDateTF);
        assertEquals(jd + 1.0, Double.parseDouble(julianField.getText().toString()), 1e-4);
        // The date chosen is kept in the settings file.
        File file = new File(main.getCacheDir(), "timedate.skyset");
        main.settings.saveToFile(file);

        // Closing the settings shows the new date on the main screen.
        CommonFragment.popToFragmentNamed(null);
        AppTestSupport.idle(200);
        assertEquals(jd + 1.0, SkyChart.getJulianDate(), 1.0 / 86400);
        assertEquals(SkyChart.formatLocalDateTime(SkyChart.getJulianDate()), main.dateLabel.getText().toString());

        // "Now" jumps to the present; "use actual time" follows the clock; reading the file brings
        // the chosen date's mode back.
        timeDate = (SettingsTimeDateFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_datetime);
        tap(timeDate.getView().findViewById(R.id.settingsTimeDate_timeNow));
        assertEquals(AstroLib.AACurrentUTC(), SkyChart.getJulianDate(), 60.0 / 86400);
        CompoundButton actualTime = timeDate.getView().findViewById(R.id.settingsTimeDate_useActualTime);
        actualTime.setChecked(true);
        AppTestSupport.idle(100);
        assertTrue(main.settings.isRealTime());
        main.settings.readFromFile(file);
        assertFalse(main.settings.isRealTime());
    }

    @Test
    public void sunsetMovesTheChartToThatDaysSunsetThere() throws Exception {
        SkySafariActivity main = startMain();
        SettingsTimeDateFragment timeDate = (SettingsTimeDateFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_datetime);
        // London, 21 June 2024 at noon UT: the Sun sets at 20:21 UT.
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(-0.13), AstroLib.DEG_TO_RAD(51.51), 0);
        SkyChart.setTimeZone(0);
        SkyChart.setJulianDate(2460483.0);
        tap(timeDate.getView().findViewById(R.id.settingsTimeDate_timeSunset));
        assertEquals(2460482.5 + (20 + 21 / 60.0) / 24, SkyChart.getJulianDate(), 3 / 1440.0);
    }

    @Test
    public void theCurrentEpochIsTheChartsDate() throws Exception {
        SkySafariActivity main = startMain();
        main.settings.setRealTime(false);
        SkyChart.setJulianDate(AstroLib.AAJulianYearToJD(2030.0));
        View precession = tapSettingsRow(openSettings(main), R.string.settings_opt_precession).getView();
        assertEquals("2000.0", ((TextView) precession.findViewById(R.id.settingsPrecession_epochTF)).getText().toString());
        CompoundButton current = precession.findViewById(R.id.settingsPrecession_useCurrentEpoch);
        if (!current.isChecked()) {
            tap(current);
        }
        CommonFragment.popFragment();
        AppTestSupport.idle(100);
        View coordinates = tapSettingsRow((SettingsMainFragment) AppTestSupport.topFragment(), R.string.settings_opt_coordinates).getView();
        tap(coordinates.findViewById(R.id.settingsCoordinates_equatorialCoords));
        assertEquals("RA (2030.0)", ((TextView) coordinates.findViewById(R.id.settingsCoordinates_azimuthLabel)).getText().toString());
    }

    @Test
    public void locationGroupsSitesAndMap() throws Exception {
        SkySafariActivity main = startMain();
        SettingsLocationFragment location = (SettingsLocationFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_location);
        tap(location.getView().findViewById(R.id.settingsLocation_chooseLocationFromListSSV));
        Fragment groups = AppTestSupport.topFragment();
        assertTrue(groups instanceof SettingsLocationGroupsFragment);
        ListView groupList = groups.getView().findViewById(R.id.locationGroups_mainList);
        assertTrue("the groups of places are listed", groupList.getAdapter().getCount() > 1);

        // A search that finds nothing says so.
        android.widget.EditText search = groups.getView().findViewById(R.id.locationGroups_searchTF);
        search.setText("Nowhere At All Xyzzy");
        tap(groups.getView().findViewById(R.id.locationGroups_searchBtn));
        assertEquals(main.getString(R.string.setloc_nolocthatmatchfound), alertMessage());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);

        // A group (the first one past the user's own sites) lists its places; picking one uses it.
        groupList.performItemClick(groupList.getAdapter().getView(1, null, groupList), 1, 1);
        AppTestSupport.idle(200);
        Fragment sites = AppTestSupport.topFragment();
        assertTrue("a group opens its observing sites", sites instanceof ObservingSitesFragment);
        ListView siteList = sites.getView().findViewById(R.id.editableList_mainList);
        assertTrue(siteList.getAdapter().getCount() > 0);
        siteList.performItemClick(siteList.getAdapter().getView(0, null, siteList), 0, 0);
        AppTestSupport.idle(200);
        assertSame(location, AppTestSupport.topFragment());
        String place = main.settings.getLocationName();
        TextView nameField = location.getView().findViewById(R.id.settingsLocation_name);
        assertEquals(place, nameField.getText().toString());
        assertNotEquals(Settings.gpsLocationName(), place);

        // A typed latitude is read as typed when the field is left and when South is tapped.
        TextView latitude = location.getView().findViewById(R.id.settingsLocation_latitude);
        latitude.requestFocus();
        latitude.setText("47 15");
        latitude.clearFocus();
        assertTrue(latitude.getText().toString(), latitude.getText().toString().startsWith("47° 15' "));
        tap(location.getView().findViewById(R.id.settingsLocation_latitudeDirectionSouth));
        assertTrue(latitude.getText().toString(), latitude.getText().toString().startsWith("47° 15' "));
        assertFalse("the field names no hemisphere beside South", latitude.getText().toString().endsWith("N"));
        assertEquals(-47.25, AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), 1e-6);

        // Decimal latitude and longitude (Formats): the field shows the latitude so and reads it back.
        CommonFragment.popFragment();
        AppTestSupport.idle(100);
        SettingsMainFragment settings = (SettingsMainFragment) AppTestSupport.topFragment();
        tap(tapSettingsRow(settings, R.string.settings_opt_formats).getView().findViewById(R.id.settingsFormats_latLonDecimal));
        CommonFragment.popFragment();
        AppTestSupport.idle(100);
        location = (SettingsLocationFragment) tapSettingsRow(settings, R.string.settings_opt_location);
        latitude = location.getView().findViewById(R.id.settingsLocation_latitude);
        assertEquals("47.2500°", latitude.getText().toString());
        latitude.requestFocus();
        latitude.clearFocus();
        assertEquals(-47.25, AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), 1e-6);

        // The host has no maps service: the map row says so instead of showing a map.
        tap(location.getView().findViewById(R.id.settingsLocation_chooseLocationFromMapSSV));
        assertSame(location, AppTestSupport.topFragment());
        assertEquals(main.getString(R.string.generic_app_connecttousemaps), alertMessage());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);

        // Leaving the settings tells the main screen: its location label shows the place.
        CommonFragment.popToFragmentNamed(null);
        AppTestSupport.idle(200);
        assertEquals(place, main.locationLabel.getText().toString());
    }

    @Test
    public void appearanceAmbientSoundAndToolbarLayoutKeptInOrder() throws Exception {
        SkySafariActivity main = startMain();
        SettingsAppearanceFragment appearance = (SettingsAppearanceFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_appearencebehav);
        tap(appearance.getView().findViewById(R.id.settingsAppearance_ambientSound));
        assertTrue(AppTestSupport.topFragment() instanceof SettingsAmbientSoundFragment);
        // A sound that isn't there (Lite's default) fails as on Android: prepare() throws, which the app catches.
        assertThrows(IllegalStateException.class, new android.media.MediaPlayer()::prepare);
        CommonFragment.popFragment();
        AppTestSupport.idle(100);

        tap(appearance.getView().findViewById(R.id.settingsAppearance_customizeToolbarBtn));
        Fragment configure = AppTestSupport.topFragment();
        assertTrue(configure instanceof SettingsConfigureToolbarFragment);
        RecyclerView recycler = configure.getView().findViewById(R.id.configuretoolbar_mainRecycler);
        ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> before = new ArrayList<>(main.toolbar.getToolbarIconOrderAndVisibility());
        assertEquals(before.size(), recycler.getAdapter().getItemCount());

        // Move the second item to the top and hide the last one; leaving the screen keeps it.
        // A drag ends in the adapter's onItemMove, as the item touch helper calls it.
        java.lang.reflect.Method move = recycler.getAdapter().getClass().getMethod("onItemMove", int.class, int.class);
        move.setAccessible(true);
        move.invoke(recycler.getAdapter(), 1, 0);
        int last = before.size() - 1;
        AppTestSupport.layOut(recycler, 1000, 5000);
        CompoundButton lastSwitch = recycler.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.ssviewholder_item_switch);
        tap(lastSwitch);
        CommonFragment.popFragment();
        AppTestSupport.idle(200);

        String saved = PreferenceManager.getDefaultSharedPreferences(main).getString(SkySafariActivityToolbar.TOOLBAR_CONFIGURATION_KEY, null);
        assertNotNull("the layout is saved", saved);
        SkySafariActivityToolbar restored = new SkySafariActivityToolbar(main);
        restored.initialize();
        ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> after = restored.getToolbarIconOrderAndVisibility();
        assertEquals(before.get(1).toolbarIconTag, after.get(0).toolbarIconTag);
        assertEquals(before.get(0).toolbarIconTag, after.get(1).toolbarIconTag);
        assertEquals(before.get(last).toolbarIconTag, after.get(last).toolbarIconTag);
        assertFalse("the hidden item stays hidden", after.get(last).visible);
        for (int i = 2; i < last; i++) {
            assertEquals(before.get(i).toolbarIconTag, after.get(i).toolbarIconTag);
        }
    }

    @Test
    public void appearanceThemePickMakesMainScreenAgain() throws Exception {
        SkySafariActivity main = startMain();
        SettingsAppearanceFragment appearance = (SettingsAppearanceFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_appearencebehav);
        ThemeHelper helper = new ThemeHelper(main);
        int current = AppActivity.getAppTheme();
        int index = (helper.getIndexForTheme(current) + 1) % helper.getAvailableThemeNames().length;
        int picked = helper.getThemeAtIndex(index);
        assertNotEquals(current, picked);

        android.widget.AutoCompleteTextView themes = appearance.getView().findViewById(R.id.settingsAppearance_applicationThemeDropdown);
        themes.getOnItemClickListener().onItemClick(null, null, index, index);
        AppTestSupport.idle(500);
        assertEquals(picked, AppActivity.getAppTheme());
        assertNotNull(SkySafariActivity.currentInstance);
        assertNotEquals("the main screen is made again in the new theme", main, SkySafariActivity.currentInstance);
        assertTrue(SkySafariActivity.currentInstance.isRecreatedForThemeSwitch());
    }

    @Test
    public void settingsFileWrittenAndReadBackAlike() throws Exception {
        SkySafariActivity main = startMain();
        SettingsAppearanceFragment appearance = (SettingsAppearanceFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_appearencebehav);
        boolean sound = main.settings.isSoundEffects();
        boolean hud = main.settings.isShowHUDAlways();
        tap(appearance.getView().findViewById(R.id.settingsAppearance_soundEffects));
        tap(appearance.getView().findViewById(R.id.settingsAppearance_showHUDAlways));
        tap(appearance.getView().findViewById(R.id.settingsAppearance_fontLarger));
        assertEquals(!sound, main.settings.isSoundEffects());
        assertEquals(Settings.kFontScaleLarger, main.settings.getFontScale());

        File file = new File(main.getCacheDir(), "appearance.skyset");
        main.settings.saveToFile(file);
        String written = read(file);
        assertTrue("a settings file starts with its version", written.startsWith(Settings.SAVED_SETTINGS_VERSION_KEY + "="));

        main.settings.setSoundEffects(sound);
        main.settings.setShowHUDAlways(hud);
        main.settings.setFontScale(Settings.kFontScaleRegular);
        assertTrue(main.settings.readFromFile(file));
        assertEquals(!sound, main.settings.isSoundEffects());
        assertEquals(!hud, main.settings.isShowHUDAlways());
        assertEquals(Settings.kFontScaleLarger, main.settings.getFontScale());

        // What is read back writes out the same again.
        File again = new File(main.getCacheDir(), "again.skyset");
        main.settings.saveToFile(again);
        assertEquals(written, read(again));
    }

    @Test
    public void revertToDefaultsRestoresDefaults() throws Exception {
        SkySafariActivity main = startMain();
        SettingsMainFragment list = openSettings(main);
        boolean defaultHUD = main.settings.isShowHUDAlways();
        main.settings.setShowHUDAlways(!defaultHUD);
        main.settings.setLocationName("Backyard");
        main.settings.saveToDefaults();
        assertTrue(currentSettingsFile().exists());

        // Cancel leaves everything as it is.
        tapRevert(list);
        pressAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(!defaultHUD, main.settings.isShowHUDAlways());
        assertSame(list, AppTestSupport.topFragment());

        tapRevert(list);
        assertEquals(main.getString(R.string.generic_app_cannot_undo), alertMessage());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(defaultHUD, main.settings.isShowHUDAlways());
        assertNotEquals("Backyard", main.settings.getLocationName());
        assertNull("the settings screens are closed", AppTestSupport.topFragment());
    }

    @Test
    public void savedSettingsSaveApplyShareDelete() throws Exception {
        SkySafariActivity main = startMain();
        // Looking due south in horizon coordinates: the description names the direction.
        main.settings.setRealTime(true);
        SkyChart.setCoordinates(2);
        SkyChart.setCenterLongitude(Math.PI);
        SkyChart.setCenterLatitude(Math.toRadians(30));
        SkyChart.setSelectedObjectLocked(false);

        SavedSettingsFragment saved = (SavedSettingsFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_saverestoresettings);
        int count = UserData.currentUserData().getSavedSettings().size();
        tap(saved.getView().findViewById(R.id.savedSettings_saveNewBtn));
        AppTestSupport.idle(500);
        assertEquals(count + 1, UserData.currentUserData().getSavedSettings().size());
        Fragment top = AppTestSupport.topFragment();
        assertTrue(top instanceof SavedSettingsEditFragment);
        SavedSettings ss = UserData.currentUserData().getSavedSettings().get(0);
        assertTrue(ss.getSkysetData().startsWith(Settings.SAVED_SETTINGS_VERSION_KEY));
        assertTrue(ss.getFileDescription(), ss.getFileDescription().contains("toward South (azimuth 180.0"));
        TextView name = top.getView().findViewById(R.id.savedSettingsEdit_nameDisplay);
        assertEquals(ss.getTitle(), name.getText().toString());

        // Rename: Edit, a new name, Done; the label shows it.
        SavedSettingsEditFragment edit = (SavedSettingsEditFragment) top;
        tap(edit.editBtn);
        ((TextView) top.getView().findViewById(R.id.savedSettingsEdit_name)).setText("Due South");
        tap(edit.editBtn);
        assertEquals("Due South", name.getText().toString());

        // Share: a chooser with the file attached.
        tap(top.getView().findViewById(R.id.savedSettingsEdit_email));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith(SavedSettingsMgr.SETTINGS_EXT));

        // Apply: the saved settings become the current ones.
        main.settings.setLocationName("Elsewhere");
        main.settings.saveToDefaults();
        String data = ss.getSkysetData();
        tap(top.getView().findViewById(R.id.savedSettingsEdit_apply));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(data, read(currentSettingsFile()));
        assertNotEquals("Elsewhere", main.settings.getLocationName());
        assertNull(AppTestSupport.topFragment());

        // Delete, through the list's edit mode.
        saved = (SavedSettingsFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_saverestoresettings);
        assertTrue(saved.deleteItem(0));
        AppTestSupport.idle(500);
        assertEquals(count, UserData.currentUserData().getSavedSettings().size());
    }

    @Test
    public void viewSettingsLaunchLoadsFileWithFade() throws Exception {
        SkySafariActivity main = startMain();
        main.settings.setLocationName("Mountain Top");
        File file = new File(main.getCacheDir(), "Mountain.skyset");
        main.settings.saveToFile(file);
        main.settings.setLocationName("Valley");

        boolean[] done = {false};
        main.loadSettingsWithFade(file.getAbsolutePath(), () -> done[0] = true);
        // A second load waits for the first one.
        main.loadSettingsWithFade(file.getAbsolutePath(), null);
        AppTestSupport.idle(2500);
        assertTrue("the completion runs after the fade", done[0]);
        assertEquals("Mountain Top", main.settings.getLocationName());
        assertNull("the black overlay is taken away", main.blackView.getParent());
    }

    // ---- import ----

    private static ImportActivity importFile(Uri uri) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(RuntimeEnvironment.getApplication(), ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        AppTestSupport.idle(300);
        return activity;
    }

    @Test
    public void importTellsSettingsFromListsAndRefusesOthers() throws Exception {
        SkySafariActivity main = startMain();
        File dir = main.getCacheDir();

        main.settings.setLocationName("Imported Place");
        File skyset = new File(dir, "Club Night.skyset");
        main.settings.saveToFile(skyset);
        importFile(Uri.fromFile(skyset));
        File importedSet = new File(Utility.savedSettingsDir(), "Club Night.skyset");
        assertTrue("a settings file goes to the saved settings", importedSet.exists());
        assertEquals(read(skyset), read(importedSet));
        assertTrue(alertMessage().contains("Club Night"));

        File skylist = new File(dir, "Messier.skylist");
        Files.write(skylist.toPath(), "SkySafariObservingListVersion=3.0\nSkyObject=BeginObject\nEndObject=SkyObject\n".getBytes(StandardCharsets.UTF_8));
        importFile(Uri.fromFile(skylist));
        File importedList = new File(Utility.observingListsDirFromActivity(main), "Messier.skylist");
        assertTrue("a list file goes to the observing lists", importedList.exists());

        // Anything else is refused, whatever its name says.
        File fake = new File(dir, "Fake.skyset");
        Files.write(fake.toPath(), "<html>not settings</html>".getBytes(StandardCharsets.UTF_8));
        importFile(Uri.fromFile(fake));
        assertEquals(main.getString(R.string.import_unrecognizedfiletype), alertMessage());
        assertFalse(new File(Utility.savedSettingsDir(), "Fake.skyset").exists());

        // Once the user's data has loaded, Save and Restore lists the imported settings, and they apply.
        AppTestSupport.waitFor("the user's data", 20000, () -> UserData.currentUserData().isLoaded());
        SavedSettingsFragment saved = (SavedSettingsFragment) tapSettingsRow(openSettings(main), R.string.settings_opt_saverestoresettings);
        ListView list = saved.getView().findViewById(R.id.editableList_mainList);
        AppTestSupport.waitFor("the imported settings listed", 10000, () -> SavedSettingsMgr.settingsNameStrInUse("Club Night"));
        int row = 0;
        while (!AppTestSupport.hasText(list.getAdapter().getView(row, null, list), "Club Night")) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestSupport.idle(300);
        main.settings.setLocationName("Elsewhere");
        tap(AppTestSupport.topFragment().getView().findViewById(R.id.savedSettingsEdit_apply));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Imported Place", main.settings.getLocationName());
    }

    @Test
    public void storageExportWritesTheUsersDataToTheChosenFile() throws Exception {
        SkySafariActivity main = startMain();
        CloudAccountTest.loadUserData();
        tap(AppTestSupport.openSettingsRow(main, R.string.settings_opt_storage).getView().findViewById(R.id.settingsStorage_exportButton));
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File chosen = new File(main.getCacheDir(), "Observing Data.json");
        shadowOf(main).receiveResult(create, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        AppTestSupport.idle(300);
        assertEquals(main.getString(R.string.the_observing_data_was_successfully_exported_to), alertMessage());
        String text = read(chosen);
        org.json.JSONObject json = new org.json.JSONObject(text);
        for (String kind : new String[] {"ObservingList", "SkyObjectObservation", "ObservingSite", "EquipmentSettings"}) {
            assertTrue(kind, json.has(kind));
        }
        // Each kind once: the telescope settings are one kind of data, not two.
        assertEquals("EquipmentSettings once", text.indexOf("\"EquipmentSettings\":"), text.lastIndexOf("\"EquipmentSettings\":"));
    }

    @Test
    public void importDownloadsWebLinkFromThisMachine() throws Exception {
        SkySafariActivity main = startMain();
        File served = Files.createTempDirectory("served").toFile();
        System.setProperty("stubs.server.files", served.getAbsolutePath());
        main.settings.setLocationName("From The Web");
        main.settings.saveToFile(new File(served, "Web Night.skyset"));
        stubs.server.WebServices.start();

        importFile(Uri.parse(stubs.server.WebServices.baseUrl() + "/files/Web%20Night.skyset"));
        AppTestSupport.idle(1500);
        File imported = new File(Utility.savedSettingsDir(), "Web Night.skyset");
        assertTrue("the downloaded settings are imported", imported.exists());
        assertTrue(read(imported).contains("From The Web"));

        importFile(Uri.parse(stubs.server.WebServices.baseUrl() + "/files/Missing.skyset"));
        AppTestSupport.idle(1500);
        assertEquals(main.getString(R.string.generic_app_unabletodownloadfile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMoonPhaseReminderTurnedOnInNotificationsIsScheduledAndPosted() throws Exception {
        SkySafariActivity main = startMain();
        main.isInForeground = false;
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putBoolean("DoNotDisturb", false).commit();
        // The clock stands half a day before the next phase of the Moon.
        ArrayList<SkyEventJ> coming = new ArrayList<>();
        SkyEvents.findSkyEventsUsingLock(new EventFinderSettingList("").getSkyEventConfigurationFromPrefs(prefs), AstroLib.AACurrentUTC(), AstroLib.AACurrentUTC() + 30, coming, 1);
        System.setProperty("skysafari.clock.offsetDays", String.valueOf(coming.get(0).jdMax - 0.5 - AstroLib.AACurrentUTC()));
        try {
            // Lunar phases on, with every phase on their page; leaving Notifications sets the reminders.
            Fragment notifications = AppTestSupport.openSettingsRow(main, R.string.settings_opt_notifications);
            SecondarySettingsView phases = notifications.getView().findViewById(R.id.settingsNotifications_lunarphaseSSV);
            tap(phases.cb);
            tap(phases.rightIconIv);
            for (int id : new int[]{R.id.eventfindersettings_lunarphase_new_moon, R.id.eventfindersettings_lunarphase_first_quarter,
                    R.id.eventfindersettings_lunarphase_full_moon, R.id.eventfindersettings_lunarphase_third_quarter}) {
                tap(AppTestSupport.topFragment().getView().findViewById(id));
            }
            CommonFragment.popFragment();
            CommonFragment.popFragment();
            AppTestSupport.idle(300);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertNotNull("the phase's reminder is set", alarm);

            // When it goes off, the notification names the phase.
            alarm.operation.send();
            AppTestSupport.idle(300);
            Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals(coming.get(0).description, shadowOf(posted).getContentTitle().toString());
        } finally {
            System.clearProperty("skysafari.clock.offsetDays");
        }
    }
}
