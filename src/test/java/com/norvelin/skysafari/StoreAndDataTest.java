package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;
import com.parse.ParseConfig;

import stubs.server.WebServices;

/** Store, subscriptions, data downloads, help and web pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndDataTest {

    private static final String TRAJECTORIES = "spacecraftTrajectoryDownloads";

    // ---- helpers ----

    /** Starts the data server stand-in and points the app's data addresses at it (before the classes that read them load). */
    private static void pointDataAtThisMachine() throws Exception {
        String base = WebServices.start();
        if (System.getProperty("skysafari.skydata.baseURL") == null) {
            System.setProperty("skysafari.skydata.baseURL", base + "/skydata");
            System.setProperty("skysafari.announcement.URL", base + "/skydata/announcement");
            System.setProperty("skysafari.nightsky.baseURL", base + "/nightsky");
        }
    }

    /** Before any app of this class starts: its data classes read the addresses when they load. */
    @BeforeClass
    public static void pointDataAtThisMachineFirst() throws Exception {
        pointDataAtThisMachine();
    }

    private static SkySafariActivity start() throws Exception {
        pointDataAtThisMachine();
        SkySafariActivity main = AppTestSupport.startMainScreen();
        // The device has room for the data packs.
        ShadowStatFs.registerStats(Utility.getExternalFilesDirFromActivity(main).getPath(), 1000000, 1000000, 1000000);
        return main;
    }

    /** The device is online, over Wi-Fi or a mobile network. */
    private static void onNetwork(SkySafariActivity main, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String alertText(Dialog d, int id) {
        TextView v = d.findViewById(id);
        return v == null ? "" : String.valueOf(v.getText());
    }
    private static void setPremium(boolean paid) throws Exception {
        // Only a test sets paid: the field that the entitlements set.
        Field f = SkySafariActivity.class.getDeclaredField("premium");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /** The store row button for the entry titled so. */
    private static Button storeButton(StoreFragment store, String title) {
        ListView list = store.getView().findViewById(R.id.store_mainList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.storeRow_titleView);
            if (title.contentEquals(t.getText())) {
                return row.findViewById(R.id.storeRow_purchaseBtn);
            }
        }
        throw new AssertionError("no store row " + title);
    }

    private static List<String> helpTitles(HelpMainFragment help) {
        ListView list = help.getView().findViewById(R.id.helpList_mainList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.simpleDisclosureRow_mainText);
            if (text == null) text = row.findViewById(R.id.listSection_mainText);
            titles.add(text == null ? "" : String.valueOf(text.getText()));
        }
        return titles;
    }

    /** Each page row's page is in the app's data where its list reads it (dir). */
    private static void assertPagesBundled(String dir, List<ListEntry> rows) throws Exception {
        for (ListEntry row : rows) {
            if (row.type == ListEntry.ITEM_ENTRY) {
                try (InputStream page = SkySafariData.getInstance().openInputStream(dir + row.urlStr)) {
                    assertNotNull(dir + row.urlStr, page);
                }
            }
        }
    }

    /** Taps the help list's row of that title and returns the screen it opens. */
    private static Fragment tapHelpRow(HelpMainFragment help, String title) throws InterruptedException {
        ListView list = help.getView().findViewById(R.id.helpList_mainList);
        int row = helpTitles(help).indexOf(title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestSupport.idle(300);
        return AppTestSupport.topFragment();
    }

    /** Sets the Parse server's config value (REST API, master key), as its operator does; null removes it. */
    private static void setServerConfig(String key, String json) throws Exception {
        String value = json == null ? "{\"__op\":\"Delete\"}" : json;
        AppTestSupport.parseServerRequest("PUT", "config", "{\"params\":{\"" + key + "\":" + value + "}}");
    }

    /** The app fetches the server's config (as its start-up sync does) until the value is there. */
    private static void fetchServerConfig(String key, String expected) throws InterruptedException {
        AppTestSupport.waitFor("the server connection", 15000, () -> SCParse.inst().isParseServerConnected());
        RemoteConfig.updateCurrentConfigFromRemote();
        AppTestSupport.waitFor("the config arrives", 15000, () -> ParseConfig.getCurrentConfig() != null
                && String.valueOf(ParseConfig.getCurrentConfig().get(key)).contains(expected));
    }

    /** A spacecraft trajectory entry of the config, served by the data server stand-in. */
    private static String trajectoryEntry(String name, String path, String extra) {
        String url = path == null ? "" : ",\"url\":\"" + System.getProperty("skysafari.skydata.baseURL") + path + "\"";
        return "{\"name\":\"" + name + "\",\"format\":\"txt\"" + url + extra + "}";
    }

    // ---- jobs ----

    @Test
    public void licenceCheckAtStartIsRefusedSoNoPostLicenceTaskRuns() throws Exception {
        SkySafariActivity main = start();
        AppTestSupport.idle(1500);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The licence server stand-in refuses: no data pack prompt, no announcement was read.
        assertFalse(SkySafariData.getInstance().isDownloadingAssets());
        assertFalse(prefs.contains("LastAnnouncement"));
        assertNull(AppTestSupport.topFragment());
        assertFalse(SkySafariActivity.isPremium());
    }

    @Test
    public void startUpDataPacksDownloadIntoTheObbFolderAndAreReadFromThere() throws Exception {
        SkySafariActivity main = start();
        onNetwork(main, true);
        // The packs' manifest sizes are those of the packs this machine serves.
        String obbs = System.getProperty("skysafari.skydata.baseURL") + "/SkyDataV8/pro/obbs/";
        for (int i = 0; i < SkySafariDataFileConfig.FILENAME_FOR_LOCATION.length; i++) {
            HttpURLConnection head = (HttpURLConnection) new URL(obbs + SkySafariDataFileConfig.FILENAME_FOR_LOCATION[i]).openConnection();
            head.setRequestMethod("HEAD");
            SkySafariDataFileConfig.SIZE_FOR_LOCATION[i] = head.getContentLength();
            head.disconnect();
        }
        SkySafariData.destroyInstance();
        SkySafariData.getInstance().initializeForContext(main);
        AppTestSupport.idle(1000);
        assertFalse(SkySafariData.getInstance().assetsDownloaded());
        // Until their packs are in, SkyData and SkyImages read their bundled fallbacks; horizons have none.
        Field locations = SkySafariData.class.getDeclaredField("skySafariDataLocationMgr");
        locations.setAccessible(true);
        SkySafariDataLocationManager mgr = (SkySafariDataLocationManager) locations.get(SkySafariData.getInstance());
        assertEquals("Fallback_SkyData", mgr.locationFromAssetPath("SkyData/Stars.db").getFallback());
        assertEquals("Fallback_SkyImages", mgr.locationFromAssetPath("SkyImages/Moon.jpg").getFallback());
        assertNull(mgr.locationFromAssetPath("SkyImages/Horizons/Default.png").getFallback());

        // What the licence check runs when it allows: the packs are offered for download.
        main.doPostLicenseTasks();
        AppTestSupport.waitFor("the download is offered", 15000, () -> latestDialog() != null && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof SkySafariDataDownloadFragment);

        AppTestSupport.waitFor("every pack is in place", 15000, () -> SkySafariData.getInstance().assetsDownloaded());
        File obbDir = new File(Utility.getExternalFilesDirFromActivity(main), "obb");
        assertTrue(new File(obbDir, SkySafariDataFileConfig.FILENAME_FOR_LOCATION[5]).isFile());
        try (InputStream in = SkySafariData.getInstance().openInputStream("file:///skysafaridata/SkyData/JPLEph/skydata_jpleph.txt")) {
            assertNotNull("a file of a pack is read where the data location expects it", in);
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("Data pack skydata_jpleph"));
        }
        AppTestSupport.waitFor("the download screen closes", 15000, () -> !(AppTestSupport.topFragment() instanceof SkySafariDataDownloadFragment));

        // Help now lists the basic concepts, whose pages come with the SkyInfo pack.
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarHelp);
        AppTestSupport.idle(300);
        HelpBasicConceptsFragment concepts = (HelpBasicConceptsFragment) tapHelpRow((HelpMainFragment) AppTestSupport.topFragment(), main.getString(R.string.help_basicconcepts));
        assertPagesBundled("SkyInfo/EN/BasicConcepts/", java.util.Arrays.asList(concepts.entriesList));
    }

    @Test
    public void announcementIsShownOnceThenNotAgain() throws Exception {
        SkySafariActivity main = start();
        main.checkForAnnouncement();
        AppTestSupport.waitFor("the announcement is shown", 15000, () -> latestDialog() != null && latestDialog().isShowing());
        Dialog first = latestDialog();
        assertTrue(alertText(first, android.R.id.message).startsWith("What is new for " + SkySafariApp.appName()));
        first.dismiss();
        AppTestSupport.idle(100);
        String stored = PreferenceManager.getDefaultSharedPreferences(main).getString("LastAnnouncement", "");
        assertTrue(stored.startsWith(SkySafariApp.appName() + " news for "));

        main.checkForAnnouncement();
        AppTestSupport.idle(1500);
        assertSame("the same announcement is not shown again", first, latestDialog());
        assertFalse(first.isShowing());
    }

    @Test
    public void orbitalElementsAreDownloadedIntoTheSkyDataFolder() throws Exception {
        SkySafariActivity main = start();
        assertTrue("no element file yet", main.isOrbitalElementFileOutOfDate());
        onNetwork(main, false);
        main.doOrbitalElementCheck();
        AppTestSupport.waitFor("the elements are marked up to date", 15000, () -> !main.isOrbitalElementFileOutOfDate());
        File file = ElementsDownloader.getTargetFile();
        assertEquals("SkyData", file.getParentFile().getName());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("# SolarSystem.skydat for pro editions"));
        assertFalse(ElementsDownloader.updatingOrbitData);
    }

    @Test
    public void orbitalElementsWaitForWifiWhenAskedAndForAutomaticUpdates() throws Exception {
        SkySafariActivity main = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        onNetwork(main, true);
        prefs.edit().putBoolean(SkySafariActivity.AUTO_UPDATE_ORBITAL_ELEMENTS_KEY, false).commit();
        main.doOrbitalElementCheck();
        AppTestSupport.idle(800);
        assertFalse("automatic updates off: nothing is downloaded", ElementsDownloader.getTargetFile().exists());

        prefs.edit().putBoolean(SkySafariActivity.AUTO_UPDATE_ORBITAL_ELEMENTS_KEY, true)
                .putBoolean(SkySafariActivity.AUTO_UPDATE_ORBITAL_ELEMENTS_WIFI_ONLY_KEY, true).commit();
        onNetwork(main, false);
        assertFalse(main.isOrbitalElementDownloadAllowedOverCurrentNetwork());
        main.doOrbitalElementCheck();
        AppTestSupport.idle(800);
        assertFalse("Wi-Fi only and no Wi-Fi: nothing is downloaded", ElementsDownloader.getTargetFile().exists());
        onNetwork(main, true);
        assertTrue("Wi-Fi only over Wi-Fi", main.isOrbitalElementDownloadAllowedOverCurrentNetwork());
    }

    @Test
    public void storeDownloadsAPackAndUnpacksItWhereTheDataLocationExpects() throws Exception {
        SkySafariActivity main = start();
        OnDemandDataManager.initialize();
        Fragment top = AppTestSupport.openSettingsRow(main, R.string.settings_opt_ondemand_data);
        assertTrue(top instanceof StoreFragment);
        StoreFragment store = (StoreFragment) top;
        assertFalse(OnDemandDataManager.isDownloaded("AstrometryNet4100"));

        Button download = storeButton(store, main.getString(R.string.ondemand_astrometry4100_title));
        assertTrue(download.isEnabled());
        download.performClick();
        AppTestSupport.waitFor("the pack is installed", 15000,
                () -> StoreDownloadQueue.getInstance().getState("AstrometryNet4100") == StoreDownloadQueue.DownloadState.FINISHED);

        File dir = new File(Utility.getDocsDir(), OnDemandDataManager.ASTROMETRY_NET_4100_PATH);
        for (int n = 4107; n <= 4111; n++) {
            assertTrue("index " + n + " unpacked", new File(dir, "index-" + n + ".fits").isFile());
        }
        assertFalse("the downloaded zip is removed", new File(Utility.getDocsDir(), OnDemandDataManager.ASTROMETRY_NET_4100_PATH + ".download.zip").exists());
        assertTrue(OnDemandDataManager.isDownloaded("AstrometryNet4100"));
        AppTestSupport.idle(300);
        assertFalse("an installed pack's button is off",
                storeButton(store, main.getString(R.string.ondemand_astrometry4100_title)).isEnabled());
    }

    @Test
    public void downloadQueueRunsInOrderTwoAtATimeAndACancelledPackDownloadsAgain() throws Exception {
        SkySafariActivity main = start();
        OnDemandDataManager.initialize();
        StoreDownloadQueue queue = StoreDownloadQueue.getInstance();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        queue.setListener(new StoreDownloadQueue.DownloadProgressListener() {
            @Override
            public void onStateChanged(String key, StoreDownloadQueue.DownloadState state) {
                events.add(key + ":" + state);
            }

            @Override
            public void onProgressChanged(String key, float progress) {
            }
        });

        // A cancelled download leaves nothing behind and can be queued again.
        queue.enqueueDownload("ApolloMissions");
        queue.cancelDownload("ApolloMissions");
        AppTestSupport.idle(500);
        assertEquals(StoreDownloadQueue.DownloadState.IDLE, queue.getState("ApolloMissions"));

        queue.enqueueDownload("ApolloMissions");
        queue.enqueueDownload("AstrometryNet5205_5206");
        queue.enqueueDownload("AstrometryNet4100");
        queue.enqueueDownload("AstrometryNet4100"); // already queued: ignored
        AppTestSupport.waitFor("all three are installed", 15000, () -> queue.getState("ApolloMissions") == StoreDownloadQueue.DownloadState.FINISHED
                && queue.getState("AstrometryNet5205_5206") == StoreDownloadQueue.DownloadState.FINISHED
                && queue.getState("AstrometryNet4100") == StoreDownloadQueue.DownloadState.FINISHED);
        AppTestSupport.idle(200);

        List<String> seen = new ArrayList<>(events);
        int queued = 0;
        for (String e : seen) {
            if (e.equals("AstrometryNet4100:QUEUED")) queued++;
        }
        assertEquals("the second request for a queued pack is ignored", 1, queued);
        int thirdStarts = seen.lastIndexOf("AstrometryNet4100:DOWNLOADING");
        int firstDone = Math.min(seen.indexOf("ApolloMissions:FINISHED"), seen.indexOf("AstrometryNet5205_5206:FINISHED"));
        assertTrue("the third pack waits for one of the first two: " + seen, thirdStarts > firstDone);

        // The Apollo pack is kept as a zip (not unpacked) and counts as installed.
        assertTrue(new File(Utility.getDocsDir(), "ApolloMissionData.zip").isFile());
        assertTrue(OnDemandDataManager.isDownloaded("ApolloMissions"));
        assertTrue(new File(Utility.getDocsDir(), OnDemandDataManager.ASTROMETRY_NET_5205_5206_PATH + "/index-5206.fits").isFile());
    }

    @Test
    public void aCancelledDownloadStillReadingLeavesTheNextDownloadOfItsPackAlone() throws Exception {
        start();
        OnDemandDataManager.initialize();
        StoreDownloadQueue queue = StoreDownloadQueue.getInstance();
        // A server of the Apollo pack that sends half of it, then the rest when the test lets it.
        byte[] body = new byte[200000];
        List<java.util.concurrent.CountDownLatch> holds = Collections.synchronizedList(new ArrayList<>());
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
            holds.add(hold);
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                hold.await(15, java.util.concurrent.TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        });
        server.start();
        Field url = OnDemandDataEntry.class.getDeclaredField("downloadURL");
        url.setAccessible(true);
        Object servedUrl = url.get(OnDemandDataManager.getEntry("ApolloMissions"));
        url.set(OnDemandDataManager.getEntry("ApolloMissions"), "http://127.0.0.1:" + server.getAddress().getPort() + "/apollo.zip");
        File tmp = new File(Utility.getDocsDir(), "ApolloMissionData.download");
        try {
            // Cancelled while it reads, the pack is asked for again: both downloads write the same temporary file.
            queue.enqueueDownload("ApolloMissions");
            AppTestSupport.waitFor("the first download reads", 15000, () -> tmp.length() > 0);
            queue.cancelDownload("ApolloMissions");
            queue.enqueueDownload("ApolloMissions");
            AppTestSupport.waitFor("the second download reads", 15000, () -> holds.size() == 2 && tmp.length() > 0);
            holds.get(0).countDown();
            Thread.sleep(500);
            holds.get(1).countDown();
            AppTestSupport.waitFor("the second download ends", 15000, () -> !queue.isActive("ApolloMissions"));
            assertEquals(StoreDownloadQueue.DownloadState.FINISHED, queue.getState("ApolloMissions"));
            assertEquals(body.length, new File(Utility.getDocsDir(), "ApolloMissionData.zip").length());
        } finally {
            for (java.util.concurrent.CountDownLatch hold : holds) hold.countDown();
            server.stop(0);
            url.set(OnDemandDataManager.getEntry("ApolloMissions"), servedUrl);
        }
    }

    @Test
    public void spacecraftTrajectoriesAreDownloadedFromTheAddressesTheServerConfigNames() throws Exception {
        CloudAccountTest.startParseServer();
        SpacecraftDataDownloader.downloading = false; // as in a new process, whatever an earlier test left running
        SkySafariActivity main = start();
        onNetwork(main, true);
        try {
            // A disabled entry and one without an address are passed over; the first usable one is fetched.
            setServerConfig(TRAJECTORIES, "[" + trajectoryEntry("OffProbe", "/spacecraft/OffProbe.txt", ",\"enabled\":false") + ","
                    + trajectoryEntry("NoAddressProbe", null, "") + "," + trajectoryEntry("TestProbe", "/spacecraft/TestProbe.txt", "") + "]");
            fetchServerConfig(TRAJECTORIES, "TestProbe");

            // What runs once the start-up data are in place.
            main.doPostDownloadTasks();
            File jplEph = new File(Utility.localSkyDataDirectory(), "JPLEph");
            File file = new File(jplEph, "TestProbe.txt");
            AppTestSupport.waitFor("the trajectory is saved", 15000, () -> file.isFile() && !SpacecraftDataDownloader.downloading);
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("Trajectory of TestProbe"));
            assertFalse(new File(jplEph, "OffProbe.txt").exists());
            assertFalse(new File(jplEph, "NoAddressProbe.txt").exists());
            assertEquals("the chart reads the downloaded file in place of the packed one",
                    file.getAbsolutePath(), SkySafariData.getInstance().getOverride("/SkyData/JPLEph/TestProbe.txt"));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("LastSpacecraftTrajectoryUpdate-TestProbe"));
        } finally {
            setServerConfig(TRAJECTORIES, null);
        }
    }

    @Test
    public void aFreshTrajectoryIsKeptAStaleOneFetchedAgainAndAFailedOneTriedAgain() throws Exception {
        CloudAccountTest.startParseServer();
        SpacecraftDataDownloader.downloading = false; // as in a new process, whatever an earlier test left running
        SkySafariActivity main = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        File file = new File(Utility.localSkyDataDirectory(), "JPLEph/TestProbe.txt");
        try {
            setServerConfig(TRAJECTORIES, "[" + trajectoryEntry("TestProbe", "/spacecraft/TestProbe.txt", "") + "]");
            fetchServerConfig(TRAJECTORIES, "TestProbe");
            SpacecraftDataDownloader.checkForUpdates();
            AppTestSupport.waitFor("the trajectory is saved", 15000, () -> file.isFile() && !SpacecraftDataDownloader.downloading);

            // Downloaded less than half a day ago: kept as it is.
            Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
            SpacecraftDataDownloader.checkForUpdates();
            assertFalse(SpacecraftDataDownloader.downloading);
            assertEquals("kept", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            // Older than that: fetched again.
            prefs.edit().putString("LastSpacecraftTrajectoryUpdate-TestProbe", "0").commit();
            SpacecraftDataDownloader.checkForUpdates();
            AppTestSupport.waitFor("the trajectory is fetched again", 15000, () -> !SpacecraftDataDownloader.downloading);
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Trajectory of TestProbe"));

            // A failed download stores no time, so the next check tries again.
            setServerConfig(TRAJECTORIES, "[" + trajectoryEntry("LostProbe", "/spacecraft-gone/LostProbe.txt", "") + "]");
            fetchServerConfig(TRAJECTORIES, "LostProbe");
            SpacecraftDataDownloader.checkForUpdates();
            assertTrue(SpacecraftDataDownloader.downloading);
            AppTestSupport.waitFor("the download ends", 15000, () -> !SpacecraftDataDownloader.downloading);
            assertFalse(prefs.contains("LastSpacecraftTrajectoryUpdate-LostProbe"));
            assertFalse(new File(file.getParentFile(), "LostProbe.txt").isFile());
        } finally {
            setServerConfig(TRAJECTORIES, null);
        }
    }

    @Test
    public void playBillingStartsWithTheMainScreenWhereInAppPurchasesAreOnAndBuysNothingWithoutTheStore() throws Exception {
        // In-app purchases are off in every edition; a test turns the switch on as an edition would.
        SkySafariApp.DOES_IAP = true;
        try {
            SkySafariActivity main = start();
            String pgc = "com.norvelin.skysafari8pro.pgc_extension";
            assertTrue("the edition's packs are offered free", GPBLManager.isGPBLFree(pgc));
            // No store on this device: its service is unavailable, so nothing counts as bought.
            assertTrue(GPBLManager.getAvailableSKUs().isEmpty());
            assertFalse(GPBLManager.isGPBLPurchased(pgc));

            // A purchase update is acknowledged and the purchases are asked of the store again;
            // the update alone unlocks nothing.
            Purchase bought = new Purchase("{\"productId\":\"" + pgc + "\",\"purchaseState\":1,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "");
            new SkySafariActivity$24(main).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(bought));
            AppTestSupport.idle(500);
            assertFalse(GPBLManager.isGPBLPurchased(pgc));
            assertFalse(SkySafariActivity.isPremium());
        } finally {
            SkySafariApp.DOES_IAP = false;
        }
    }

    @Test
    public void aSubscribedUserIsToldSoAndManageOpensTheAccountPortal() throws Exception {
        SkySafariActivity main = start();
        // Only a test sets paid: the premium entitlement a purchase adds to the user's client info.
        UserClientInfoArrayMgr clientInfo = UserClientInfoArrayMgr.getArrayMgrForCurrentUser();
        boolean[] saved = new boolean[1];
        clientInfo.addEntitlement(SubscriptionsFragment.kENTITLEMENT_SkySafariPremium, e -> saved[0] = true);
        try {
            AppTestSupport.waitFor("the entitlement is kept", 15000, () -> saved[0] && SubscriptionsFragment.hasPremiumSubscription());

            main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSubscription);
            AppTestSupport.idle(300);
            assertFalse("no offer to subscribe again", AppTestSupport.topFragment() instanceof SubscriptionsFragment);
            AlertDialog warning = (AlertDialog) latestDialog();
            assertEquals(main.getString(R.string.subscription_managemysubscription), alertText(warning, android.R.id.message));

            // Manage: the subscription service knows no signed-in user here, so the account portal's
            // subscription page opens in the browser.
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle(300);
            android.content.Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
            assertEquals(RemoteConfig.getWebPortalURLWithCurrentUsername(true) + "/#/user/subscription", browser.getDataString());
        } finally {
            boolean[] removed = new boolean[1];
            clientInfo.removeEntitlement(SubscriptionsFragment.kENTITLEMENT_SkySafariPremium, e -> removed[0] = true);
            AppTestSupport.waitFor("the entitlement is gone", 15000, () -> removed[0] && !SubscriptionsFragment.hasPremiumSubscription());
        }
    }

    @Test
    public void helpFromTheToolbarListsItsPagesWhichAreBundled() throws Exception {
        SkySafariActivity main = start();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarHelp);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof HelpMainFragment);
        HelpMainFragment help = (HelpMainFragment) AppTestSupport.topFragment();
        assertTrue(helpTitles(help).contains(main.getString(R.string.help_introduction)));

        // The pages are read from the bundled data where the help reads them.
        try (InputStream page = SkySafariData.getInstance().openInputStream("file:///skysafaridata/Help/EN/Introduction.html")) {
            assertNotNull(page);
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<h1>Introduction</h1>"));
        }

        ListView list = help.getView().findViewById(R.id.helpList_mainList);
        int row = helpTitles(help).indexOf(main.getString(R.string.help_introduction));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestSupport.idle(300);
        assertTrue("the page opens in the web view", AppTestSupport.topFragment() instanceof WebViewFragment);
        // A list the page links to downloads; the page is left before the result is shown.
        File linked = File.createTempFile("Linked", ".skylist"); // served by /files from the temp folder
        java.nio.file.Files.write(linked.toPath(), "SkySafariObservingListVersion=3.0\n".getBytes(StandardCharsets.UTF_8));
        android.webkit.WebView page = AppTestSupport.topFragment().getView().findViewById(R.id.webView_webView);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebServices.baseUrl() + "/files/" + linked.getName()));
        Thread.sleep(1000);
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertTrue(new File(Utility.observingListsDir(), linked.getName()).exists());
        assertPagesBundled("Help/EN/", help.entries);
        HelpSettingsFragment settings = (HelpSettingsFragment) tapHelpRow(help, main.getString(R.string.help_settings));
        assertPagesBundled("Help/EN/", java.util.Arrays.asList(settings.entriesList));

        // Links lists its web sites; a row opens its site.
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        row = helpTitles(help).indexOf(main.getString(R.string.help_links));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppTestSupport.idle(300);
        ListView links = AppTestSupport.topFragment().getView().findViewById(R.id.helpList_mainList);
        AppTestSupport.layOut(links, 1080, 2000);
        assertEquals(3, links.getChildCount());
        links.performItemClick(links.getChildAt(0), 0, 0);
        AppTestSupport.idle(300);
        assertEquals(PictureOfTheDay.ASTROBIN_ROOT_PATH, AppTestSupport.topFragment().getArguments().getString("url"));
    }

    @Test
    public void nightSkyNetworkEventsAreReadFromTheFeed() throws Exception {
        SkySafariActivity main = start();
        // Help lists this page where the nearest city of the location list is in the United
        // States; that list comes with the data packs, so the page is opened as that row opens it.
        CommonFragment.addFragment(new NightSkyNetworkFragment(), R.id.mainContentView);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof NightSkyNetworkFragment);
        NightSkyNetworkFragment nsn = (NightSkyNetworkFragment) AppTestSupport.topFragment();
        ListView events = nsn.getView().findViewById(R.id.helpList_mainList);
        AppTestSupport.waitFor("the events are listed", 15000, () -> events.getAdapter() != null && events.getAdapter().getCount() > 2);
        boolean starParty = false;
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            TextView title = events.getAdapter().getView(i, null, events).findViewById(R.id.nightSkyNetworkListRow_mainText);
            if (title != null && String.valueOf(title.getText()).contains("Star party")) {
                starParty = true;
            }
        }
        assertTrue("the feed's club events are listed", starParty);
    }

    @Test
    public void subscriptionsFromTheToolbarAndARestoreWithoutSubscriptionFindsNone() throws Exception {
        SkySafariActivity main = start();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSubscription);
        AppTestSupport.idle(500);
        assertTrue(AppTestSupport.topFragment() instanceof SubscriptionsFragment);

        // Offline here: the offerings are not read, and the user is told.
        Dialog offline = latestDialog();
        assertEquals(main.getString(R.string.generic_app_connecttopurchasesubscription), alertText(offline, android.R.id.message));
        offline.dismiss();

        View restore = AppTestSupport.topFragment().getView().findViewById(R.id.subscription_restoreSub);
        assertFalse("offline: no purchase or restore", restore.isEnabled());

        // What Restore runs: the store stand-ins answer no purchase, so premium stays locked.
        main.restoreSubscriptionsForCurrentParseUser(true);
        AppTestSupport.idle(1500);
        assertFalse(SkySafariActivity.isPremium());

        // Entitlements without an active premium one lock premium, and a restore says none was found.
        main.lockOrUnlockFeaturesForRevenueCatEntitlements(null, true);
        AppTestSupport.waitFor("the restore answers", 15000, () -> latestDialog() != offline && latestDialog().isShowing());
        assertEquals(main.getString(R.string.subscription_none_found), alertText(latestDialog(), android.R.id.message));
        assertFalse(SkySafariActivity.isPremium());
    }

    // ---- rules ----

    @Test
    public void premiumGatesAreClosedWhenUnpaidAndOpenWhenPaid() throws Exception {
        SkySafariActivity main = start();
        try {
            setPremium(false);
            PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HidePremiumFeaturesIfNoSubscription", true).commit();
            assertTrue("unpaid: premium features are hidden as asked", main.isHidePremium());

            main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
            AppTestSupport.idle(500);
            Fragment tonight = AppTestSupport.topFragment();
            assertTrue(tonight instanceof TonightAtAGlanceFragment);
            Method showAstroWeather = TonightAtAGlanceFragment.class.getDeclaredMethod("showAstroWeather");
            showAstroWeather.setAccessible(true);
            showAstroWeather.invoke(tonight);
            AppTestSupport.idle(300);
            androidx.fragment.app.Fragment offer = main.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet");
            assertNotNull("unpaid: the premium offer is shown", offer);
            assertSame(tonight, AppTestSupport.topFragment());
            offer.getView().findViewById(R.id.bottomSheet_firstaction).performClick();
            AppTestSupport.idle(300);
            assertTrue("the offer leads to the subscriptions", AppTestSupport.topFragment() instanceof SubscriptionsFragment);
            // Observe › Observing conditions keeps to the same gate.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet"));
            main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarObserving);
            AppTestSupport.idle(200);
            shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.observeMenu_observingConditionsBtn).performClick();
            AppTestSupport.idle(300);
            assertNotNull("unpaid: the offer again", main.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet"));
            assertFalse(AppTestSupport.topFragment() instanceof AstroWeatherMultiDayFragment);

            setPremium(true);
            assertFalse(main.isHidePremium());
            showAstroWeather.invoke(tonight);
            AppTestSupport.idle(300);
            assertTrue("paid: the forecast opens", AppTestSupport.topFragment() instanceof AstroWeatherMultiDayFragment);
        } finally {
            setPremium(false);
        }
    }
}
