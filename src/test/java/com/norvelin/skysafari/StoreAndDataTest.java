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
import android.widget.ListAdapter;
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

import stubs.server.WebServices;

/** Part P14: store, subscriptions, data downloads, help and web pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndDataTest {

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

    private static void awaitCondition(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppTestSupport.idle(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void setPremium(boolean paid) throws Exception {
        // Only a test sets paid: the field that the entitlements set.
        Field f = SkySafariActivity.class.getDeclaredField("premium");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    private static Fragment tapSettingsRow(SkySafariActivity main, int titleRes) throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSettings);
        AppTestSupport.idle(200);
        SettingsMainFragment settings = (SettingsMainFragment) AppTestSupport.topFragment();
        String title = settings.getString(titleRes);
        ListView list = settings.getView().findViewById(R.id.mainSettings_mainList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.ssviewholder_item_text);
            if (text != null && title.contentEquals(text.getText()) && adapter.isEnabled(i)) {
                list.performItemClick(row, i, i);
                AppTestSupport.idle(300);
                return AppTestSupport.topFragment();
            }
        }
        throw new AssertionError("no settings row " + title);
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

        // What the licence check runs when it allows: the packs are offered for download.
        main.doPostLicenseTasks();
        awaitCondition("the download is offered", () -> latestDialog() != null && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof SkySafariDataDownloadFragment);

        awaitCondition("every pack is in place", () -> SkySafariData.getInstance().assetsDownloaded());
        File obbDir = new File(Utility.getExternalFilesDirFromActivity(main), "obb");
        assertTrue(new File(obbDir, SkySafariDataFileConfig.FILENAME_FOR_LOCATION[5]).isFile());
        try (InputStream in = SkySafariData.getInstance().openInputStream("file:///skysafaridata/SkyData/JPLEph/skydata_jpleph.txt")) {
            assertNotNull("a file of a pack is read where the data location expects it", in);
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("Data pack skydata_jpleph"));
        }
        awaitCondition("the download screen closes", () -> !(AppTestSupport.topFragment() instanceof SkySafariDataDownloadFragment));
    }

    @Test
    public void announcementIsShownOnceThenNotAgain() throws Exception {
        SkySafariActivity main = start();
        main.checkForAnnouncement();
        awaitCondition("the announcement is shown", () -> latestDialog() != null && latestDialog().isShowing());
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
        awaitCondition("the elements are marked up to date", () -> !main.isOrbitalElementFileOutOfDate());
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
        Fragment top = tapSettingsRow(main, R.string.settings_opt_ondemand_data);
        assertTrue(top instanceof StoreFragment);
        StoreFragment store = (StoreFragment) top;
        assertFalse(OnDemandDataManager.isDownloaded("AstrometryNet4100"));

        Button download = storeButton(store, main.getString(R.string.ondemand_astrometry4100_title));
        assertTrue(download.isEnabled());
        download.performClick();
        awaitCondition("the pack is installed",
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
        awaitCondition("all three are installed", () -> queue.getState("ApolloMissions") == StoreDownloadQueue.DownloadState.FINISHED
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
        awaitCondition("the events are listed", () -> events.getAdapter() != null && events.getAdapter().getCount() > 2);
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
        awaitCondition("the restore answers", () -> latestDialog() != offline && latestDialog().isShowing());
        assertEquals(main.getString(R.string.p14_subscription_none_found), alertText(latestDialog(), android.R.id.message));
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
            assertNotNull("unpaid: the premium offer is shown", main.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet"));
            assertSame(tonight, AppTestSupport.topFragment());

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
