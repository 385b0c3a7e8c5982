package com.norvelin.skysafari;

import static com.norvelin.skysafari.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.OriginApiBase;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.WebServices;

/**
 * The Origin flavour (package com.celestron.origin, which SkySafariApp.checkAppFlavor reads),
 * its screens from the main screen, its web service (stand-in) and its command layer over the
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OriginTest.OriginApp.class, shadows = OriginTest.ShadowOsDescriptors.class)
public class OriginTest {

    /**
     * The app as installed under the Origin flavour's package name: the flavour check in onCreate
     * reads it; resources and themes stay those of the built package.
     */
    public static class OriginApp extends TestSkySafariApp {
        public OriginApp() {
            super("com.celestron.origin");
        }
    }

    private SkySafariActivity main;

    @Before
    public void setUp() throws Exception {
        WebServices.start();
        System.setProperty(SkySafariAppOrigin.PROPERTY_ORIGIN_SERVICES_URL, WebServices.baseUrl() + "/origin");
        main = AppTestSupport.startMainScreen();
    }

    @After
    public void tearDown() {
        // The screens the test opened close, as leaving them does: none of them hears the next
        // test's scope through the SkySafariAppOrigin singleton.
        CommonFragment.popToFragmentNamed(null);
        // The engine stand-in and the scope stand-in live as long as the JVM: each test leaves the
        // scope idle (its status so cached) and closed for the next.
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_TaskControllerHaltTasks();
            Telescope.closeTelescope();
        }
    }

    /**
     * Connects as a user does who is on a home Wi-Fi network with a GPS fix and typed the scope's
     * address in its Wi-Fi settings: the device stand-in on this machine (its port is the engine
     * stand-in's setting skysafari.origin.port).
     */
    private void connectToTheScope() throws Exception {
        connectAt(device().getHost());
        waitFor("the connection", 20000, () -> Telescope.isTelescopeOpen() && !SkySafariActivity.scopeControl.connectingScope);
        AppTestSupport.idle(300);
        // A moment when the scope (whose position the engine stand-in reads as RA 0, Dec 0) is up.
        AppTestSupport.setChartSiderealTime(main, 0);
    }

    /** Types host as the scope's address in its Wi-Fi settings and connects. */
    private void connectAt(String host) throws Exception {
        System.setProperty("skysafari.origin.port", String.valueOf(device().getPort()));
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(ScopeOriginWifiFragment.ORIGIN_USE_MANUAL_IP_ADDRESS_KEY, true)
                .putString(ScopeOriginWifiFragment.ORIGIN_MANUAL_IP_ADDRESS_KEY, host)
                // it connected on this network before (a first connection goes through the quick start)
                .putString(SkySafariAppScopeControl.LAST_SUCCESSFULL_ORIGIN_WIFI, "HomeNetwork").commit();
        onWifiWithAFix("HomeNetwork");
        SkySafariActivity.scopeControl.connectOrigin();
    }

    /** The phone is on the named Wi-Fi network and has a GPS fix. */
    private void onWifiWithAFix(String ssid) throws InterruptedException {
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((android.net.wifi.WifiManager) main.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.05);
        fix.setLongitude(-118.25);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The app looks for the position when it comes back to the front, and the phone reports a fix.
        main.getSettings().resumeLocationService();
        shadowOf((android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppTestSupport.idle(100);
    }

    private static URL device() throws IOException {
        return new URL(WebServices.baseUrl());
    }
    private static String http(String method, String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens the Origin camera screen from the toolbar. */
    private OriginImageCaptureFragment openCamera() throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarOriginCamera);
        waitFor("the camera screen", 10000, () -> AppTestSupport.topFragment() instanceof OriginImageCaptureFragment);
        return (OriginImageCaptureFragment) AppTestSupport.topFragment();
    }

    @Test
    public void originFlavourJoinsItsControlsToTheMainScreen() throws Exception {
        assertTrue(SkySafariApp.CELESTRON_ORIGIN);
        assertNotNull("the Origin controller is created with the main screen", SkySafariActivity.originController);
        // Not connected: the status shows no connection and the go-to button is hidden.
        main.updateUIForOriginState();
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.scopeGoToButton).getVisibility());
        EquipmentSettings origin = main.getOriginSelectedScopeSettings();
        assertTrue(origin.isCelestronOriginSettings());
    }

    @Test
    public void connectsToTheScopeAtTheTypedAddressAndShowsItReady() throws Exception {
        // An address on this machine where nothing listens fails with the app's alert.
        connectAt("127.0.0.2");
        waitFor("the failure", 10000, () -> !SkySafariActivity.scopeControl.connectingScope);
        AppTestSupport.idle(100);
        assertTrue(AppTestSupport.hasText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.origin_manual_telescope_ip_invalid)));
        assertFalse("the search is over", ((android.widget.TextView) main.findViewById(R.id.onScreenStatusLabel)).getText().toString()
                .startsWith(String.format(main.getString(R.string.origin_status_searching_for), "Origin")));
        assertNotNull("the alert's box keeps the filter that darkens it under its white text",
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().getBackground().getColorFilter());
        assertFalse(Telescope.isTelescopeOpen());
        connectToTheScope();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.scopeGoToButton).getVisibility());
        assertTrue("the scope's status (idle) came with the connection", Origin.getCachedOriginIsReady());
        android.widget.TextView status = main.findViewById(R.id.onScreenStatusLabel);
        assertEquals(main.getString(R.string.origin_status_readytoimage), status.getText().toString());
        assertEquals(device().getHost(), SkySafariAppOrigin.getInstance().originIPAddressString());
    }

    /**
     * A first connection from a home network shows the quick start; its direct-connect page finds
     * the scope's own Wi-Fi, joins it when the user allows, and connects at the scope's fixed
     * address there (which the engine stand-in's skysafari.origin.host, by default this machine,
     * points at the device stand-in); its network page
     * then moves the scope to the home network. The phone's part, the scan and the joined network,
     * is played here.
     */
    @Test
    public void quickStartConnectsDirectlyOverTheScopesOwnWifi() throws Exception {
        System.setProperty("skysafari.origin.port", String.valueOf(device().getPort()));
        try {
            onWifiWithAFix("HomeNetwork");
            SkySafariActivity.scopeControl.connectOrigin();
            waitFor("the quick start", 10000, () -> AppTestSupport.topFragment() instanceof SkyBoxQuickStartFragment);
            SkyBoxQuickStartFragment quickStart = (SkyBoxQuickStartFragment) AppTestSupport.topFragment();
            OriginDirectConnectFragment direct = quickStartPage(quickStart, SkyBoxQuickStartFragment.kDirectConnectPage, OriginDirectConnectFragment.class);

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) main.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            direct.getView().findViewById(R.id.origindirectconnect_directconnectnowButton).performClick();
            waitFor("the scan", 5000, () -> shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                    .anyMatch(r -> r.getIntentFilter().hasAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
            AppTestSupport.idle(200);
            android.net.wifi.ScanResult scope = new android.net.wifi.ScanResult();
            scope.SSID = "Origin-123456";
            shadowOf(wifi).setScanResults(java.util.Collections.singletonList(scope));
            main.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    .putExtra(android.net.wifi.WifiManager.EXTRA_RESULTS_UPDATED, true));
            AppTestSupport.idle(300);
            android.app.Dialog join = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            tapPositiveButtonOfLatestDialog();

            waitFor("the request to join", 5000, () -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
            onWifiWithAFix("Origin-123456");
            shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(7));
            waitFor("the connection", 20000, () -> Telescope.isTelescopeOpen() && !SkySafariActivity.scopeControl.connectingScope);
            assertEquals(device().getHost(), SkySafariAppOrigin.getInstance().originIPAddressString());
            assertTrue("no alert of a failed join", join == org.robolectric.shadows.ShadowDialog.getLatestDialog());

            // The next page moves the scope to the home network that it sees, with its password;
            // the app lets it go and waits to find it there, and asks the phone to follow.
            http("POST", WebServices.baseUrl() + "/originscope/command/17008",
                    "{\"Networks\":[{\"SSID\":\"HomeNetwork\",\"AuthType\":0,\"SignalStrength\":-40,\"IsVisible\":true}]}");
            OriginNetworkConnectFragment network = quickStartPage(quickStart, SkyBoxQuickStartFragment.kNetworkConnectPage, OriginNetworkConnectFragment.class);
            androidx.recyclerview.widget.RecyclerView visible = network.getView().findViewById(R.id.originnetworkconnect_visibleWifiRV);
            waitFor("the networks the scope sees", 10000, () -> visible.getAdapter().getItemCount() > 0);
            AppTestSupport.layOut(visible, 1000, 1000);
            visible.getChildAt(0).performClick();
            AppTestSupport.idle(300);
            ((android.widget.EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.origin_wifi_addwifi_password)).setText("starry-night");
            tapPositiveButtonOfLatestDialog();
            waitFor("the scope's networks", 10000, () -> OriginApiBase.getCachedStateAsJSONObject(17001) != null);
            tapPositiveButtonOfLatestDialog();
            assertEquals("HomeNetwork", OriginApiBase.getCachedStateAsJSONObject(17002).getString("SSID"));
            waitFor("the scope let go", 5000, () -> !Telescope.isTelescopeOpen() && SkySafariActivity.scopeControl.delayedOriginReconnect);
            android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(AppTestSupport.hasText(ask.getWindow().getDecorView(),
                    main.getString(R.string.origin_wifi_connect_this_device_to_wifi_network_named_ssid_title, "HomeNetwork")));

            // Off the scope's network with the scope closed, the direct-connect page shows its
            // button again; a try whose scan fails after the quick start was left polls no more.
            onWifiWithAFix("HomeNetwork");
            direct = quickStartPage(quickStart, SkyBoxQuickStartFragment.kDirectConnectPage, OriginDirectConnectFragment.class);
            android.view.View retry = direct.getView().findViewById(R.id.origindirectconnect_directconnectnowButton);
            assertEquals(android.view.View.VISIBLE, retry.getVisibility());
            retry.performClick();
            waitFor("the second scan", 5000, () -> shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                    .anyMatch(r -> r.getIntentFilter().hasAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
            CommonFragment.popFragment();
            main.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            AppTestSupport.idle(300);
            assertFalse(direct.updateUITimerRunning);
        } finally {
            System.clearProperty("skysafari.origin.port");
        }
    }

    /** Turns the quick start to this page and returns the page's fragment. */
    private static <T> T quickStartPage(SkyBoxQuickStartFragment quickStart, int page, Class<T> type) throws InterruptedException {
        ((androidx.viewpager.widget.ViewPager) quickStart.getView().findViewById(R.id.skyboxQuickStart_viewPager)).setCurrentItem(page);
        AppTestSupport.idle(300);
        return type.cast(quickStart.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void statusButtonShowsTheConnectedScopesStatus() throws Exception {
        connectToTheScope();
        main.findViewById(R.id.statusButton).performClick();
        AppTestSupport.idle(300);
        ScopeStatusFragment fragment = (ScopeStatusFragment) AppTestSupport.topFragment();
        SecondarySettingsView state = fragment.getView().findViewById(R.id.scopeStatusGeneralStateSsv);
        assertEquals(main.getString(R.string.origin_status_readytoimage), state.detailTv.getText().toString());
    }

    @Test
    public void captureButtonStartsImagingOnTheConnectedScope() throws Exception {
        connectToTheScope();
        OriginImageCaptureFragment capture = openCamera();
        capture.captureImageButtonTouched();
        AppTestSupport.idle(300);
        // The scope was told to image a new run: its answer names the run and the task it is on.
        JSONObject run = OriginApiBase.getCachedStateAsJSONObject(21000);
        assertFalse(run.getString("Uuid").isEmpty());
        assertEquals(Origin.StateEnum.IMAGING_OBJECT, run.getInt("State"));
        assertEquals("and reports it is imaging", Origin.StateEnum.IMAGING_OBJECT, Origin.stateEnumFromCache());
    }

    /**
     * Connects, opens the camera and takes a snapshot: the scope takes it, reports the new image,
     * and the app fetches it from the scope and shows it.
     */
    private SaveDeleteImageFragment takeSnapshot() throws Exception {
        connectToTheScope();
        OriginImageCaptureFragment capture = openCamera();
        capture.snapShotModeChanged(true);
        capture.captureImageButtonTouched();
        waitFor("the snapshot", 20000, () -> AppTestSupport.topFragment() instanceof SaveDeleteImageFragment);
        return (SaveDeleteImageFragment) AppTestSupport.topFragment();
    }

    @Test
    public void snapshotIsShownToSaveOrDelete() throws Exception {
        SaveDeleteImageFragment shown = takeSnapshot();
        assertEquals(64, shown.rawImage.getWidth());
        assertEquals(48, shown.rawImage.getHeight());

        shown.getView().findViewById(R.id.saveDeleteImage_deleteBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue("deleting it goes back to the camera", AppTestSupport.topFragment() instanceof OriginImageCaptureFragment);
        // The snapshot ended with its image: another one is taken without a halt.
        ((OriginImageCaptureFragment) AppTestSupport.topFragment()).captureImageButtonTouched();
        waitFor("the second snapshot", 20000, () -> AppTestSupport.topFragment() instanceof SaveDeleteImageFragment);
    }

    /**
     * The phone's photo store (MediaStore), which the host lacks: it keeps the records inserted
     * (each gets an id, and a file of that name for its content) until they are deleted.
     */
    public static class PhotoStore extends android.content.ContentProvider {
        static int inserted;
        static final List<android.content.ContentValues> records = new ArrayList<>();
        static File folder;

        @Override public boolean onCreate() {
            inserted = 0;
            records.clear();
            try {
                folder = java.nio.file.Files.createTempDirectory("photostore").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            android.content.ContentValues record = new android.content.ContentValues(values);
            record.put(android.provider.MediaStore.Images.Media._ID, String.valueOf(++inserted));
            records.add(record);
            return android.content.ContentUris.withAppendedId(uri, inserted);
        }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()),
                    android.os.ParcelFileDescriptor.parseMode(mode));
        }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) {
            return records.removeIf(r -> uri.getLastPathSegment().equals(r.getAsString(android.provider.MediaStore.Images.Media._ID))) ? 1 : 0;
        }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(android.net.Uri uri) { return null; }
    }

    /**
     * Saving writes the snapshot as a PNG record in the Origin folder of the phone's photos, with
     * the chart's location in its EXIF, and says so.
     */
    @Test
    public void snapshotIsSavedToThePhotosWithTheChartLocation() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(PhotoStore.class, android.provider.MediaStore.AUTHORITY);
        SaveDeleteImageFragment shown = takeSnapshot();
        shown.getView().findViewById(R.id.saveDeleteImage_saveBtn).performClick();
        waitFor("the end of the save", 20000, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !shown.isAdded();
        });
        assertEquals(1, PhotoStore.records.size());
        assertEquals(PhotoGalleryFragment.GALLERY_RELATIVE_LOCATION, PhotoStore.records.get(0).getAsString(android.provider.MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", PhotoStore.records.get(0).getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE));
        File saved = new File(PhotoStore.folder, "1");
        android.graphics.Bitmap written = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(64, written.getWidth());
        assertEquals(48, written.getHeight());
        double[] latLong = new androidx.exifinterface.media.ExifInterface(saved).getLatLong();
        assertEquals(Math.toDegrees(SkyChart.getLatitude()), latLong[0], 1e-4);
        assertEquals(Math.toDegrees(SkyChart.getLongitude()), latLong[1], 1e-4);
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.origin_snapshot_image_saved_to_the_android_photo_gallery),
                ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void goToButtonSlewsToTheSelectedObjectAndTheChartFollowsTheScope() throws Exception {
        connectToTheScope();
        SkyChart.setSkyBoxAutoZoom(false);
        SkyChart.setTelescopeLocked(false);
        SkyChart.setSelectedObject(new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET));
        main.updateSelectedObject();
        try {
            main.findViewById(R.id.scopeGoToButton).performClick();
            assertTrue(SkyChart.getSkyBoxAutoZoom());
            waitFor("the pan to the scope", 10000, () -> {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return !main.chartView.panTimerRunning;
            });
            assertTrue(SkyChart.getTelescopeLocked());

            SkyChart.setSkyBoxAutoZoom(false);
            new OriginApi.TaskControllerRunCenterTargetCommandPayload().setOffsetX(0.5).setOffsetY(0.5).send();
            assertEquals(Origin.StateEnum.CENTERING_TARGET, Origin.stateEnumFromCache());
            main.findViewById(R.id.scopeGoToButton).performClick();
            assertFalse("no new slew", SkyChart.getSkyBoxAutoZoom());
        } finally {
            SkyChart.setSelectedObject(new SkyObjectID());
        }
    }

    @Test
    public void polarAlignmentStartedInTheAdvancedSettingsIsWhatTheStatusButtonOpens() throws Exception {
        connectToTheScope();
        tapSettingsRow(R.string.origin_settings_advanced);
        SettingsOriginAdvancedFragment advanced = null;
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            advanced = f instanceof SettingsOriginAdvancedFragment ? (SettingsOriginAdvancedFragment) f : advanced;
        }
        advanced.getView().findViewById(R.id.settingsOriginAdvanced_mount_polar_align_now).performClick();
        AppTestSupport.idle(300);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        (confirm instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof PolarAlignFragment);
        assertEquals("the scope reports it is polar aligning", Origin.StateEnum.POLAR_ALIGNING, Origin.stateEnumFromCache());

        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertFalse(AppTestSupport.topFragment() instanceof PolarAlignFragment);
        main.findViewById(R.id.statusButton).performClick();
        AppTestSupport.idle(300);
        assertTrue("while it aligns, the status button opens the alignment", AppTestSupport.topFragment() instanceof PolarAlignFragment);
    }

    @Test
    public void toolbarOpensImagingSchedulesAndTheOriginCamera() throws Exception {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarObservingLists);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ImagingSchedulesFragment);

        openCamera();
    }

    @Test
    public void observingListPickerOpensForTheSelectedObject() throws Exception {
        SkyChart.setSelectedObject(new SkyObjectID(1, 0, 2, 2, "Venus", SkyObject.TYPE_PLANET));
        main.addToObservingList();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObservingListsFragment);
    }

    @Test
    public void liveImagingCameraSettingsPagerTogglesManualModeButNeedsTheScopeForExposure() throws Exception {
        OriginImageCaptureFragment capture = openCamera();
        assertEquals(AdvancedCameraSettingsPagerAdapter.ADVANCED_CAMERA_SETTINGS_MENU_PAGE, capture.cameraSettingsBar.getCurrentItem());
        android.view.View auto = capture.getView().findViewById(R.id.imageCapture_cameraSettingsAutoBtn);
        android.view.View exposure = capture.getView().findViewById(R.id.imageCapture_cameraSettingsExposureBtn);
        android.view.View iso = capture.getView().findViewById(R.id.imageCapture_cameraSettingsISOBtn);
        boolean manual = AdvancedCameraSettingsMenu.isManualImagingMode();
        auto.performClick();
        AppTestSupport.idle(100);
        assertEquals("the auto button switches the imaging mode", !manual, AdvancedCameraSettingsMenu.isManualImagingMode());
        if (!AdvancedCameraSettingsMenu.isManualImagingMode()) {
            auto.performClick();
            AppTestSupport.idle(100);
        }
        assertTrue(AdvancedCameraSettingsMenu.isManualImagingMode());
        // Exposure and ISO are set on the scope: with no scope connected they stay unavailable.
        assertFalse(exposure.isEnabled());
        assertFalse(iso.isEnabled());
    }

    @Test
    public void reframingAndEndingItLeavesTheTargetButtonsOpaque() throws Exception {
        OriginImageCaptureFragment capture = openCamera();
        int audio = capture.getAudioButton().getVisibility(), info = capture.getTargetInfoButton().getVisibility();
        capture.adjustCameraCenterButtonTouched();
        AppTestSupport.idle(500);
        capture.adjustCameraCenterButtonTouched();
        AppTestSupport.idle(500);
        assertEquals(1f, capture.getAudioButton().getAlpha(), 0f);
        assertEquals(1f, capture.getTargetInfoButton().getAlpha(), 0f);
        assertEquals(audio, capture.getAudioButton().getVisibility());
        assertEquals(info, capture.getTargetInfoButton().getVisibility());
    }

    /** Opens the selected object's info and taps its button that adds it to tonight's schedule. */
    private void addToTonightsSchedule(SkyObjectID object) throws Exception {
        SkyChart.setSelectedObject(object);
        main.showObjectInfo();
        AppTestSupport.idle(300);
        AppTestSupport.topFragment().getView().findViewById(R.id.objectInfo_scheduleBtn).performClick();
        AppTestSupport.idle(300);
    }

    @Test
    public void objectsAddedFromObjectInfoAreOrderedAndGetTheirOwnSettingsInTonightsSchedule() throws Exception {
        if (!com.norvelin.skysafari.scparse.UserData.currentUserData().isLoaded()) {
            CloudAccountTest.loadUserData();
        }
        addToTonightsSchedule(new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET));
        addToTonightsSchedule(new SkyObjectID(1, 0, 5, 5, "Jupiter", SkyObject.TYPE_PLANET));
        ImagingScheduleFragment schedule = (ImagingScheduleFragment) AppTestSupport.topFragment();
        ImagingSchedule tonight = ImagingScheduleFragment.imagingScheduleForTonightView();
        assertTrue(schedule.isDisplayingTonightsImagingSchedule());
        List<String> names = new ArrayList<>();
        for (SkyObjectHashMap o : tonight.getSkyObjectsList()) {
            names.add(o.getSkyObjectID().getName());
        }
        assertTrue(names.contains("Mars") && names.contains("Jupiter"));

        // Moved down, the first object swaps with the second; the last one cannot move further.
        String first = names.get(0);
        assertTrue(schedule.listItemMoveDown(0));
        assertEquals(first, tonight.getSkyObjectsList().get(1).getSkyObjectID().getName());
        assertFalse(schedule.listItemMoveDown(names.size() - 1));

        // The object's own settings: manual camera settings with 10 s sub-exposures, kept in the schedule.
        schedule.onItemClick(null, null, 1, 0);
        AppTestSupport.idle(300);
        ImageObjectSettingsFragment settings = (ImageObjectSettingsFragment) AppTestSupport.topFragment();
        assertEquals(first, settings.skyObjectHashMap.getSkyObjectID().getName());
        android.view.View view = settings.getView();
        ((com.google.android.material.tabs.TabLayout) view.findViewById(R.id.imgCameraSettingsTl)).getTabAt(1).select();
        ((com.google.android.material.tabs.TabLayout) view.findViewById(R.id.imgCameraSettingsSubExposureTl)).getTabAt(2).select();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        SkyObjectHashMap kept = tonight.getSkyObjectsList().get(1);
        assertTrue(kept.getWantsManualCameraSettings());
        assertEquals(10.0, kept.getManualSubExposureSeconds(), 0);
        assertFalse(tonight.getSkyObjectsList().get(0).getWantsManualCameraSettings());
    }

    /** The settings list, opened from the toolbar once a test; its rows are tapped by label. */
    private SettingsMainFragment settings;

    private void tapSettingsRow(int label) throws Exception {
        if (settings == null) {
            settings = AppTestSupport.openSettings(main);
        }
        AppTestSupport.tapSettingsRow(settings, label);
    }

    private static boolean shown(Class<?> type) {
        for (android.app.Fragment f : SkySafariActivity.currentInstance.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    private static <T> T fragmentShown(Class<T> type) {
        for (android.app.Fragment f : SkySafariActivity.currentInstance.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void tapPositiveButtonOfLatestDialog() throws InterruptedException {
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        (confirm instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
        AppTestSupport.idle(300);
    }

    @Test
    public void manageFilesListsTheScopesImagingRunsAndDeletesOne() throws Exception {
        connectToTheScope();
        openCamera().captureImageButtonTouched();
        AppTestSupport.idle(300);
        String run = OriginApiBase.getCachedStateAsJSONObject(21000).getString("Uuid");
        OriginApi.send_TaskControllerHaltTasks();
        AppTestSupport.idle(300);

        tapSettingsRow(R.string.origin_settings_managefiles);
        RemoteFilesManagerFragment files = fragmentShown(RemoteFilesManagerFragment.class);
        androidx.recyclerview.widget.RecyclerView list = files.getView().findViewById(R.id.remoteFilesManagement_imageDirectoriesRV);
        waitFor("the scope's directories", 10000, () -> list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();
        AppTestSupport.layOut(list, 1000, 2000);
        android.view.View row = list.getChildAt(count - 1);
        assertTrue("the newest run is listed by its name", AppTestSupport.hasText(row, run));

        // Its menu deletes it on the scope, after a confirmation; the list follows the scope's.
        row.performClick();
        AppTestSupport.idle(300);
        androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) main)
                .getSupportFragmentManager().findFragmentByTag(RemoteFilesManagerFragment.RemoteImageDirectorySelectionMenu.TAG);
        menu.getDialog().findViewById(R.id.remoteImageDirectoryList_deleteImageDirectory).performClick();
        AppTestSupport.idle(300);
        tapPositiveButtonOfLatestDialog();
        waitFor("the list without it", 10000, () -> list.getAdapter().getItemCount() == count - 1);
        assertFalse(java.util.Arrays.asList(OriginApi.ImageServerGetListOfAvailableDirectoriesResponsePayload.getDirectoryListFromCache()).contains(run));
    }

    @Test
    public void wifiSettingsAddANetworkTheScopeSeesWithItsPassword() throws Exception {
        connectToTheScope();
        // The network in the scope's range, as the device stand-in is told it.
        http("POST", WebServices.baseUrl() + "/originscope/command/17008",
                "{\"Networks\":[{\"SSID\":\"Observatory\",\"AuthType\":0,\"SignalStrength\":-40,\"IsVisible\":true}]}");
        tapSettingsRow(R.string.origin_settings_wifi);
        ScopeOriginWifiFragment wifi = fragmentShown(ScopeOriginWifiFragment.class);
        androidx.recyclerview.widget.RecyclerView visible = wifi.getView().findViewById(R.id.settingsOriginWifi_visibleWifiRV);
        androidx.recyclerview.widget.RecyclerView configured = wifi.getView().findViewById(R.id.settingsOriginWifi_configuredWifiRV);
        for (androidx.recyclerview.widget.RecyclerView list : new androidx.recyclerview.widget.RecyclerView[] {visible, configured}) {
            AppTestSupport.layOut(list, 1000, 1000);
        }
        assertTrue(AppTestSupport.hasText(visible.getChildAt(0), "Observatory"));
        ScopeOriginWifiFragment.ConfiguredNetworksAdapter known = (ScopeOriginWifiFragment.ConfiguredNetworksAdapter) configured.getAdapter();
        assertEquals(0, known.getNetworkCount());

        // Tapped, it asks for the password, and the scope adds the network with it.
        visible.getChildAt(0).performClick();
        AppTestSupport.idle(300);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.origin_wifi_addwifi_password)).setText("starry-night");
        tapPositiveButtonOfLatestDialog();
        waitFor("the scope's networks", 10000, () -> known.getNetworkCount() == 1);
        assertEquals("Observatory", OriginApi.NetworkGetWiFiNetworksResponsePayload.getSsidsFromCache()[0].getSSID());
        assertEquals("starry-night", OriginApiBase.getCachedStateAsJSONObject(17001).getString("Password"));
    }

    @Test
    public void settingsRowsOpenTheOriginScreens() throws Exception {
        tapSettingsRow(R.string.origin_settings_version_updates);
        assertTrue(shown(ScopeOriginVersionFragment.class));
        tapSettingsRow(R.string.origin_settings_advanced);
        assertTrue(shown(SettingsOriginAdvancedFragment.class));
        tapSettingsRow(R.string.origin_settings_managefiles);
        assertTrue(shown(RemoteFilesManagerFragment.class));
        tapSettingsRow(R.string.origin_settings_wifi);
        assertTrue(shown(ScopeOriginWifiFragment.class));
    }

    @Test
    public void publishedVersionIsQueriedFromTheOriginService() throws Exception {
        connectToTheScope();
        http("POST", WebServices.baseUrl() + "/origin/versions", "channel=stable&version=2.1.0&releaseNotes=Faster+focus");
        SkySafariAppOrigin.getInstance().queryRemoteCelestronOriginVersion();
        waitFor("the version", 10000,
                () -> "2.1.0".equals(SkySafariAppOrigin.getInstance().remoteVersionOfOriginCoreAvailableForUserChosenChannel()));
        assertEquals("Faster focus", SkySafariAppOrigin.getInstance().releaseNotesOfOriginCoreForChannel("stable"));

        // Updates shows the connected scope's model and version, which is older than the published one.
        tapSettingsRow(R.string.origin_settings_version_updates);
        android.view.View updates = fragmentShown(ScopeOriginVersionFragment.class).getView();
        String version = new JSONObject(http("POST", WebServices.baseUrl() + "/originscope/command/20007", null)).getString("Number");
        assertEquals(version, ((SecondarySettingsView) updates.findViewById(R.id.origin_settings_version_version)).detailTv.getText().toString());
        assertFalse(main.getString(R.string.origin_unknown).contentEquals(((SecondarySettingsView) updates.findViewById(R.id.origin_settings_version_model)).detailTv.getText()));
        assertTrue(SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate());
        // The scope reaches the Origin services: its status is the version check's.
        assertEquals(main.getString(R.string.origin_settings_version_status_updateavailable, "2.1.0"),
                ((SecondarySettingsView) updates.findViewById(R.id.origin_settings_version_status)).detailTv.getText().toString());
        http("POST", WebServices.baseUrl() + "/origin/versions", "channel=stable&version=1.0.0&releaseNotes=First+release.");
    }

    @Test
    public void logsAreUploadedToTheOriginService() throws Exception {
        File log = File.createTempFile("origin", ".log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("scope log line\n");
        }
        AtomicInteger status = new AtomicInteger();
        SkySafariAppOrigin.getInstance().uploadLogFileToCelestronInBackground("SN-0042", "me@example.org", "focus drift",
                log, null, (httpResponse, e) -> status.set(httpResponse));
        waitFor("the upload", 10000, () -> status.get() != 0);
        assertEquals(200, status.get());
        JSONArray received = new JSONArray(http("GET", WebServices.baseUrl() + "/origin/logs", null));
        JSONObject upload = received.getJSONObject(received.length() - 1);
        assertEquals("SN-0042", upload.getString("serialNumber"));
        assertEquals("focus drift", upload.getString("description"));
        assertEquals("scope log line\n".length(), upload.getInt("originLog"));

        // Without a serial number the service refuses the upload.
        AtomicInteger refused = new AtomicInteger();
        SkySafariAppOrigin.getInstance().uploadLogFileToCelestronInBackground("", "me@example.org", "x", log, null,
                (httpResponse, e) -> refused.set(httpResponse));
        waitFor("the refusal", 10000, () -> refused.get() != 0);
        assertEquals(400, refused.get());
    }

    @Test
    public void sendLogsUploadsTheScopesLogToTheOriginService() throws Exception {
        connectToTheScope();
        AppTestSupport.goOnline(main);
        android.net.ConnectivityManager connectivity = main.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork())).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        tapSettingsRow(R.string.origin_settings_advanced);
        fragmentShown(SettingsOriginAdvancedFragment.class).getView().findViewById(R.id.settingsOriginAdvanced_logs_downloademail).performClick();
        AppTestSupport.idle(300);
        tapPositiveButtonOfLatestDialog();
        // The scope reports its logs ready: the upload form asks for an address and a description.
        android.app.Dialog form = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) form.findViewById(R.id.origin_upload_log_email)).setText("me@example.org");
        ((android.widget.EditText) form.findViewById(R.id.origin_upload_log_description)).setText("focus drift");
        tapPositiveButtonOfLatestDialog();
        waitFor("the upload", 20000, () -> !SkySafariAppOrigin.getInstance().isUploadingLogsSequenceInProgress);
        assertEquals(main.getString(R.string.origin_sendlogstocelestron_success, "Origin"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        JSONArray received = new JSONArray(http("GET", WebServices.baseUrl() + "/origin/logs", null));
        JSONObject upload = received.getJSONObject(received.length() - 1);
        assertEquals(OriginApi.FactoryCalibrationControllerGetSerialNumberResponsePayload.getSerialNumberFromCache(), upload.getString("serialNumber"));
        String log = http("GET", WebServices.baseUrl() + "/originscope/images/" + OriginApi.SystemLogsReadyNotificationPayload.getDownloadLinkFromCache(), null);
        assertTrue(log.contains("20004"));
        assertEquals(log.length(), upload.getInt("originLog"));
    }

    // ---- rules ----

    @Test
    public void commandsAreSentAsJsonAndAnsweredToTheirListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        Origin.OnMessageListener listener = new Origin.OnMessageListener() {
            @Override
            public void onOriginMessage(int kind, int module, int command, int errorCode, String errorMessage, String payload) {
                heard.add(command + ":" + payload);
            }

            @Override
            public void pauseOriginMessageListening() {
            }

            @Override
            public void resumeOriginMessageListening() {
            }
        };
        SkySafariAppOrigin hub = SkySafariAppOrigin.getInstance();
        hub.addOriginCommandResponseListener(listener, 2004);
        OriginApi.send_CameraSetFilter(Origin.ORIGIN_FILTER_NEBULA);
        AppTestSupport.idle(100);
        assertEquals(1, heard.size());
        JSONObject sent = new JSONObject(heard.get(0).substring("2004:".length()));
        assertEquals("Nebula", sent.getString("Filter"));
        assertEquals("Nebula", OriginApiBase.getCachedStateAsJSONObject(2004).getString("Filter"));

        // A module listener (module 2 = camera commands) hears it too, a listener of another
        // command does not; a removed listener hears nothing more.
        hub.removeOriginCommandResponseListener(listener, 2004);
        hub.addOriginModuleResponseListener(listener, 2);
        OriginApi.send_HostControllerSetPin("host-1", "1234");
        OriginApi.send_CameraSetFilter(Origin.ORIGIN_FILTER_CLEAR);
        AppTestSupport.idle(100);
        assertEquals(2, heard.size());
        assertTrue(heard.get(1).contains("Clear"));
        hub.removeOriginModuleResponseListener(listener, 2);

        // The fan state is that of the latest of a fan query's reply and an environment status.
        OriginApiBase.sendCommand(6003, new JSONObject("{\"CpuFanOn\":false,\"OtaFanOn\":false}"));
        OriginApiBase.sendCommand(6002, new JSONObject("{\"CpuFanOn\":true,\"OtaFanOn\":true}"));
        AppTestSupport.idle(100);
        assertEquals(Boolean.TRUE, OriginApi.EnvironmentGetStatusResponseNotificationPayload.getCpuFanOnFromCache());
        assertEquals(Boolean.TRUE, OriginApi.EnvironmentGetStatusResponseNotificationPayload.getOtaFanOnFromCache());

        // Nothing cached for a command never sent; malformed JSON reads as null.
        assertNull(OriginApiBase.getCachedStateAsJSONObject(2999));
        assertNull(OriginApiBase.JSONObjectFromString("{not json"));
    }

    @Test
    public void exposureAndIsoLimitsFollowTheScopesCameraInfo() throws Exception {
        // Nothing known of the scope: the app's own limits.
        assertEquals(1.0, ExposureSettingsFragment.minimumExposureTime(), 0);
        assertEquals(30.0, ExposureSettingsFragment.maximumExposureTime(), 0);
        assertEquals(200, ISOSettings.defaultISO());

        // The scope's camera info (as the engine caches its answer, command 2000).
        OriginApiBase.sendCommand(2000, new JSONObject("{\"MinExposure\":0.5,\"MaxExposure\":60,\"MinIso\":100,"
                + "\"MaxIso\":3200,\"DefaultIso\":400}"));
        assertEquals("not below 1 s outside snapshot mode", 1.0, ExposureSettingsFragment.minimumExposureTime(), 0);
        assertEquals(60.0, ExposureSettingsFragment.maximumExposureTime(), 0);
        assertEquals(400, ISOSettings.defaultISO());
        // The picker's ISO values are kept only when the scope supports them (it lists none here).
        assertEquals(400, ISOSettings.isoForISOPickerSegment(ISOSettings.kISO_VALUE_HIGH_Segment));
        assertEquals(ISOSettings.kISO_VALUE_HIGH_Segment, ISOSettings.isoPickerSegmentForISO(2000));
        assertEquals(ISOSettings.kISO_VALUE_LOW_Segment, ISOSettings.isoPickerSegmentForISO(400));

        // The mount configuration (command 16011): on a wedge, 12 hours; off it, at most 30 s.
        OriginApiBase.sendCommand(16011, new JSONObject("{\"IsEquatorial\":false,\"OnWedge\":false}"));
        assertEquals(30.0, ExposureSettingsFragment.maximumExposureTime(), 0);
        OriginApiBase.sendCommand(16011, new JSONObject("{\"IsEquatorial\":true,\"OnWedge\":true}"));
        assertEquals(12 * 3600.0, ExposureSettingsFragment.maximumExposureTime(), 0);

        // Units: 0 microseconds, 1 milliseconds, 3 minutes, others seconds; shown in a fitting unit.
        assertEquals(0.25, ExposureSettingsFragment.manualExposureTimeInSecondsForUnits(1, 250), 1e-12);
        assertEquals(120.0, ExposureSettingsFragment.manualExposureTimeInSecondsForUnits(3, 2), 0);
        assertEquals(7.0, ExposureSettingsFragment.manualExposureTimeInSecondsForUnits(2, 7), 0);
        assertEquals(String.format("%.1fµs", 500.0), ExposureSettingsFragment.exposureTimeStringForTimeInSeconds(0.0005));
        assertEquals(String.format("%.1fms", 50.0), ExposureSettingsFragment.exposureTimeStringForTimeInSeconds(0.05));
        assertEquals(String.format("%.1fs", 0.1), ExposureSettingsFragment.exposureTimeStringForTimeInSeconds(0.095));

        // 2500 ms typed digit by digit (outside snapshot mode the minimum is 1000 ms) stays as typed.
        ExposureSettingsFragment.setManualExposureTimeUnit(Constants.TimeUnit.TimeUnitMillisecond);
        ExposureSettingsFragment exposure = new ExposureSettingsFragment();
        main.getFragmentManager().beginTransaction().add(android.R.id.content, exposure).commitNow();
        android.widget.EditText field = exposure.getView().findViewById(R.id.exposureEdit);
        field.setText("");
        for (char digit : "2500".toCharArray()) {
            field.append(String.valueOf(digit));
        }
        assertEquals("2500", field.getText().toString());
        assertEquals(2500, ExposureSettingsFragment.manualExposureTimeValue());
    }

    /**
     * The descriptor calls that ExifInterface makes, done on the host's own descriptors as a phone
     * does them (Robolectric's dup answers null and its lseek only remembers a number): dup opens
     * the same file again, lseek and close act on the descriptor. A phone's stream made from a
     * descriptor leaves it open when it closes, and the host's closes it; lseek then opens its
     * file again under it.
     * It shadows the whole class: a test with shadows of its own would run in another sandbox.
     */
    @org.robolectric.annotation.Implements(android.system.Os.class)
    public static class ShadowOsDescriptors {
        static final java.util.Map<java.io.FileDescriptor, String> files = new java.util.WeakHashMap<>();

        static java.io.FileDescriptor open(String file) throws IOException {
            return new java.io.RandomAccessFile(file, "rw").getFD();
        }

        static java.lang.reflect.Field field(String name) throws ReflectiveOperationException {
            java.lang.reflect.Field field = java.io.FileDescriptor.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }

        @org.robolectric.annotation.Implementation
        protected static java.io.FileDescriptor dup(java.io.FileDescriptor fd) throws android.system.ErrnoException {
            try {
                return open("/proc/self/fd/" + field("fd").getInt(fd));
            } catch (ReflectiveOperationException | IOException e) {
                throw new android.system.ErrnoException("dup", android.system.OsConstants.EBADF);
            }
        }

        @org.robolectric.annotation.Implementation
        protected static long lseek(java.io.FileDescriptor fd, long offset, int whence) throws android.system.ErrnoException {
            try {
                if (fd.valid()) {
                    files.put(fd, java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + field("fd").getInt(fd))).toString());
                } else if (files.containsKey(fd)) {
                    java.io.FileDescriptor again = open(files.get(fd));
                    java.lang.reflect.Method unregister = java.io.FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
                    unregister.setAccessible(true);
                    unregister.invoke(again);
                    field("fd").setInt(fd, field("fd").getInt(again));
                    field("closed").setBoolean(fd, false);
                    field("fd").setInt(again, -1);
                }
                java.nio.channels.FileChannel channel = new java.io.FileInputStream(fd).getChannel();
                long base = whence == android.system.OsConstants.SEEK_SET ? 0
                        : whence == android.system.OsConstants.SEEK_CUR ? channel.position() : channel.size();
                return channel.position(base + offset).position();
            } catch (ReflectiveOperationException | IOException e) {
                throw new android.system.ErrnoException("lseek", android.system.OsConstants.EBADF);
            }
        }

        @org.robolectric.annotation.Implementation
        protected static void close(java.io.FileDescriptor fd) throws android.system.ErrnoException {
            try {
                new java.io.FileInputStream(fd).close();
            } catch (IOException e) {
                throw new android.system.ErrnoException("close", android.system.OsConstants.EBADF);
            }
        }
    }

    @Test
    public void imageShareOpensTheShareCardWhoseShareSendsTheCaptionedImage() throws Exception {
        // An AstroBin image imported from the stand-in, opened from the gallery, as ImagesTest does.
        AstroBinApiClient.baseUrl = WebServices.baseUrl() + "/astrobin";
        com.norvelin.skysafari.scparse.SkyObjectImage image = ImagesTest.importAstroBin(main, "orc001");
        ImagesTest.openInGallery(main, image);
        ImageDetailFragment detail = (ImageDetailFragment) AppTestSupport.topFragment();
        waitFor("the image", 5000, () -> detail.imageBitmap != null);

        // Online, Share opens the share card with the image and the fields the app fills.
        AppTestSupport.goOnline(main);
        detail.getView().findViewById(R.id.imageDetail_shareBtn).performClick();
        AppTestSupport.idle(300);
        ImageDetailShareFragment card = (ImageDetailShareFragment) AppTestSupport.topFragment();
        waitFor("the card's image", 5000, () -> card.assetImage != null);
        assertEquals(detail.imageBitmap.getWidth(), card.assetImage.getWidth());
        android.view.View view = card.getView();
        android.widget.TextView details = view.findViewById(R.id.imageDetailShare_textDetails);
        android.widget.TextView date = view.findViewById(R.id.imageDetailShare_textDate);
        assertEquals(image.getTargetName(), details.getText().toString());
        String captured = image.getImageCapturedDateStr(
                android.text.format.DateFormat.getBestDateTimePattern(java.util.Locale.getDefault(), "yyyy-MM-dd / HH:mm"));
        assertFalse(captured.isEmpty());
        assertTrue(date.getText().toString().startsWith(captured));
        assertEquals(android.view.View.VISIBLE, card.shareBtn.getVisibility());

        // Every field starts off; Date puts the capture date on the card. Share sends the card's image as a PNG.
        assertEquals(android.view.View.INVISIBLE, date.getVisibility());
        view.findViewById(R.id.imageDetailShare_dateBtn).performClick();
        assertEquals(android.view.View.VISIBLE, date.getVisibility());
        card.shareBtn.performClick();
        waitFor("the chooser", 5000, () -> shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_SUBJECT).startsWith(image.getTargetName() + " "));
    }

    @Test
    public void wifiPasswordRules() {
        OriginWiFiPasswordResetFragment fragment = new OriginWiFiPasswordResetFragment();
        assertTrue(fragment.isPasswordValid("abcd1234"));
        assertTrue(fragment.isPasswordValid("A".repeat(Origin.ORIGIN_WIFI_PASSWORD_MAX_LENGTH)));
        assertFalse("too short", fragment.isPasswordValid("abc1234"));
        assertFalse("too long", fragment.isPasswordValid("A".repeat(Origin.ORIGIN_WIFI_PASSWORD_MAX_LENGTH + 1)));
        assertFalse("letters and digits only", fragment.isPasswordValid("abcd 1234"));
        assertTrue("8".repeat(Origin.ORIGIN_WIFI_PASSWORD_MIN_LENGTH).matches(Origin.ORIGIN_WIFI_PASSWORD_REGEX));
    }
}
