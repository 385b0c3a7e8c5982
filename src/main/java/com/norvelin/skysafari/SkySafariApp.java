package com.norvelin.skysafari;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.norvelin.skysafari.scparse.SCParse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unused")
public class SkySafariApp extends MultiDexApplication {
    private static final String TAG = "SkySafariApp";
    /**
     * Request codes for permission prompts. Keep them distinct so each result can be matched to
     * its request.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 200;
    public static final int PERMISSIONS_REQUEST_BLUETOOTH = 201;
    public static final int PERMISSIONS_REQUEST_CAMERA = 202;
    public static final int PERMISSIONS_REQUEST_MEDIA = 203;
    public static final int PERMISSIONS_REQUEST_NOTIFICATIONS = 204;
    public static final int PERMISSIONS_REQUEST_AR_CAMERA = 205;

    private static SkySafariApp instance;
    /**
     * Stays -1 and "Unknown" until checkAppFlavor matches a known package.
     */
    private static int appID = -1;
    private static String appName = "Unknown";
    public static boolean SKY_SAFARI_LITE = false;
    public static boolean SKY_SAFARI_PLUS = false;
    public static boolean SKY_SAFARI_PRO = false;
    public static boolean ONE_ECLIPSE = false;
    public static boolean SKY_PORTAL = false;
    public static boolean SKY_BOX = false;
    public static boolean CELESTRON_ORIGIN = false;

    public static boolean DOES_SCOPE;
    public static boolean DOES_RATING;
    public static boolean DOES_PUSH;
    public static boolean DOES_DSS_VIEWER;
    public static boolean DOES_AMBIENT_SOUND;
    public static boolean DOES_LOCAL_NOTIFICATIONS;
    public static boolean DOES_VOICE_CONTROL;
    public static boolean DOES_IAP;
    public static boolean DOES_ON_DEMAND_DATA;
    public static boolean DOES_SUBSCRIPTIONS;
    public static boolean DOES_PARSE;

    public static boolean DOES_IMAGE_IMPORT;
    public static boolean DOES_AI_PROCESSING;
    public static boolean DOES_VIDEO_REPLAY;
    public static boolean DOES_NETWORK_DISCOVERY;
    public static boolean DOES_ON_SCREEN_INFO_BUTTON;
    public static boolean DOES_ON_SCREEN_SELECTION_MENU;
    public static boolean DOES_OBSERVING_LISTS;
    public static boolean DOES_EQUIPMENT;
    public static boolean DOES_ONESKY;
    public static boolean DOES_SKYCAST_GUIDING;
    public static boolean DOES_SKYCAST_FOLLOWING;
    public static boolean DOES_EVENT_FINDER;
    public static boolean DOES_CAMERA_CONTROL;
    public static boolean DOES_ORIGIN_SIMULATOR = false;
    public static boolean DOES_ORBIT_MODE;
    public static boolean DOES_GALAXY_VIEW;
    public static boolean DOES_OBSERVE_MENU;

    private boolean creatingSkyChart;
    private boolean skyChartHasCompleteDatabase;

    private boolean recreatingSkyDatabase;
    SkyDatabaseCompleteBroadcaster skyDatabaseCompleteBroadcaster;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean skySafariDataInitialized;

    private static boolean internetAvailable;
    private static boolean isConnectionWifi;
    private static Locale systemLocale;
    private static HashMap<String, String> cpp_hashToTranslationMap = new HashMap<>();

    public static int appID() {
        return appID;
    }

    public static String appName() {
        return appName;
    }

    private void checkAppFlavor() {
        String packageName = getPackageName();

        // Flavor is chosen by exact package name and the first match wins. An unknown package
        // leaves every flavor flag false, appID at -1 and appName "Unknown", so every DOES_ flag
        // below that depends on a flavor also ends up false.
        if (packageName.equals("com.norvelin.skysafari7")) {
            SKY_SAFARI_LITE = true;
            appName = "SkySafari";
            appID = 1;
        }
        if (!SKY_SAFARI_LITE) {
            if (packageName.equals("com.norvelin.skysafari8plus")) {
                SKY_SAFARI_PLUS = true;
                appName = "SkySafari Plus";
                appID = 2;
            }
        }
        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PLUS) {
            if (packageName.equals("com.norvelin.skysafari8pro")) {
                SKY_SAFARI_PRO = true;
                appName = "SkySafari Pro";
                appID = 3;
            }
        }
        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PLUS && !SKY_SAFARI_PRO) {
            if (packageName.equals("com.norvelin.oneeclipse")) {
                ONE_ECLIPSE = true;
                appName = "One Eclipse";
                appID = 7;
            }
        }
        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PLUS && !SKY_SAFARI_PRO && !ONE_ECLIPSE) {
            if (packageName.equals("com.celestron.skyportal")) {
                SKY_PORTAL = true;
                appName = "Celestron SkyPortal";
                appID = 5;
            }
        }
        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PLUS && !SKY_SAFARI_PRO && !ONE_ECLIPSE && !SKY_PORTAL) {
            if (packageName.equals("com.celestron.skybox")) {
                SKY_BOX = true;
                appName = "StarSense Explorer";
                appID = 4;
            }
        }
        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PLUS && !SKY_SAFARI_PRO && !ONE_ECLIPSE && !SKY_PORTAL && !SKY_BOX) {
            if (packageName.equals("com.celestron.origin")) {
                CELESTRON_ORIGIN = true;
                appName = "Origin";
                appID = 6;
            }
        }

        // The feature flags are recomputed from the flavor flags on every call, so they must come
        // after the package checks above. Nothing resets the flavor flags, which are only ever set
        // to true.
        DOES_SCOPE = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN || SKY_BOX;
        DOES_RATING = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO  || ONE_ECLIPSE;
        DOES_PUSH = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN || ONE_ECLIPSE;
        DOES_DSS_VIEWER = SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_AMBIENT_SOUND = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_LOCAL_NOTIFICATIONS = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN || ONE_ECLIPSE;
        
        DOES_VOICE_CONTROL = false;
        
        //IAP is off everywhere
        DOES_IAP = false;

        DOES_ON_DEMAND_DATA = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_SUBSCRIPTIONS = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_PARSE = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN || SKY_BOX || ONE_ECLIPSE;

        DOES_IMAGE_IMPORT = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_AI_PROCESSING = SKY_SAFARI_PRO || CELESTRON_ORIGIN;
        DOES_VIDEO_REPLAY = CELESTRON_ORIGIN;
        DOES_NETWORK_DISCOVERY = SKY_SAFARI_PRO || SKY_SAFARI_PLUS || SKY_PORTAL || CELESTRON_ORIGIN;
        DOES_ON_SCREEN_INFO_BUTTON = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL;
        DOES_ON_SCREEN_SELECTION_MENU = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || ONE_ECLIPSE;

        DOES_EQUIPMENT = SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_OBSERVING_LISTS = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || CELESTRON_ORIGIN;

        // This is derived from DOES_PARSE, so it must stay below that assignment. For example,
        // SKY_BOX has DOES_PARSE true but still gets false here.
        DOES_ONESKY = !SKY_PORTAL && !SKY_BOX && DOES_PARSE;
        DOES_SKYCAST_GUIDING = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || CELESTRON_ORIGIN;
        DOES_SKYCAST_FOLLOWING = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || CELESTRON_ORIGIN;
        DOES_EVENT_FINDER = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || CELESTRON_ORIGIN;
        DOES_CAMERA_CONTROL = SKY_SAFARI_PRO || CELESTRON_ORIGIN;

        DOES_ORIGIN_SIMULATOR = false;

        DOES_ORBIT_MODE = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_GALAXY_VIEW = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
        DOES_OBSERVE_MENU = SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO;
    }

    /**
     * Creates a new Sky Chart if one is not already created.
     */
    public void createSkyChart() {
        createSkyChartWithCompleteDatabase(true);
    }

    protected void createSkyChartWithCompleteDatabase(boolean buildCompleteDatabase) {
        // Creation starts at most once. It is skipped while a chart pointer already exists or
        // while a creation is still pending.
        if(SkyChart.getCSkyChartPtr() == 0 && !creatingSkyChart) {
            Log.d(TAG, "createSkyChartWithCompleteDatabase: "+buildCompleteDatabase);

            creatingSkyChart = true;
            SkyChart.createSkyChart(this, buildCompleteDatabase, new SkyChart.OnSkyChartCreatedListener() {
                @Override
                public void onSkyChartCreated(long skyChartPtr, boolean skyChartHasCompleteDatabase) {
                    Log.d(TAG, "onSkyChartCreated: "+skyChartHasCompleteDatabase);
                    // The pointer is set only after creatingSkyChart is cleared. isSkyChartReady
                    // needs both, so it stays false until the pointer is stored.
                    creatingSkyChart = false;
                    SkySafariApp.this.skyChartHasCompleteDatabase = skyChartHasCompleteDatabase;
                    SkyChart.setCSkyChartPtr(skyChartPtr);

                    // A chart built without the full database starts a rebuild right away. The
                    // listener here does nothing, because other waiters are reached through the
                    // broadcaster.
                    if (!skyChartHasCompleteDatabase) {
                        recreateSkyDatabase(new SkyChart.OnSkyDatabaseCompleteListener() {
                            @Override
                            public void onSkyDatabaseComplete() {}
                        });
                    }
                }
            });
        }
    }

    @NonNull
    private static String getOneSignalApplicationId() {
        if (SKY_SAFARI_LITE) {
            return "ONESIGNAL_APP_ID_SKYSAFARI";
        } else if (SKY_SAFARI_PLUS) {
            return "ONESIGNAL_APP_ID_SKYSAFARI_PLUS";
        } else if (SKY_SAFARI_PRO) {
            return "ONESIGNAL_APP_ID_SKYSAFARI_PRO";
        } else if (ONE_ECLIPSE) {
            return "ONESIGNAL_APP_ID_ONE_ECLIPSE";
        } else if (SKY_PORTAL) {
            return "ONESIGNAL_APP_ID_SKYPORTAL";
        } else if (SKY_BOX) {
            return "ONESIGNAL_APP_ID_SKYBOX";
        } else if (CELESTRON_ORIGIN) {
            return "ONESIGNAL_APP_ID_ORIGIN";
        } else {
            return "";
        }
    }

    public static String getRevenueCatAPIKey() {
        if (SKY_SAFARI_LITE) {
            return "REVENUECAT_API_KEY_SKYSAFARI";
        } else if (SKY_SAFARI_PLUS) {
            return "REVENUECAT_API_KEY_SKYSAFARI_PLUS";
        } else if (SKY_SAFARI_PRO) {
            return "REVENUECAT_API_KEY_SKYSAFARI_PRO";
        } else {
            return "";
        }
    }

    public static SkySafariApp getInstance() {
        return instance;
    }

    public static String getLocalizedStringCpp(String englishString) {
        //if the language is English, return the string as passed to getLocalizedStringCpp()
        //otherwise, find the string resource key derived from the English string, and return
        //the translated string tied to that key in the string resources
        if (SkyData.getSkyLanguage() == 0) {
            return englishString;
        } else {
            return retrieveStringCpp(englishString);
        }
    }

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    public static boolean isConnectionWifi() {
        return isConnectionWifi;
    }

    public static boolean isInternetAvailable() {
        return internetAvailable;
    }

    /**
     * Builds the R.string field name used to look up a translation. For example, "Hello, world."
     * becomes "Hellocomma_worlddot" after noSpecialChars. Letters, digits and '_' are kept, giving
     * "cpp_Hellocomma_worlddot_" followed by the absolute hash of that converted text.
     */
    private static final String javaStringUid(String in) {
        in = noSpecialChars(in);

        String ret = "";
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";
        for(int i = 0; i < in.length(); ++i) {
            String part = in.substring(i, i+1);
            if(allowedChars.contains(part)) ret += part;
        }
        ret = "cpp_" + ret + "_" + Math.abs(in.hashCode());
        return ret;
    }

    /**
     * Order matters. The numbered "%1$" to "%9$" forms are replaced before the bare "%". So "%1$s"
     * becomes "percents" rather than "percent1$s", whose "1" would survive the filter in
     * javaStringUid and change the key.
     */
    private static final String noSpecialChars(String in) {
        in = in.replace("%1$", "percent")
                .replace("%2$", "percent")
                .replace("%3$", "percent")
                .replace("%4$", "percent")
                .replace("%5$", "percent")
                .replace("%6$", "percent")
                .replace("%7$", "percent")
                .replace("%8$", "percent")
                .replace("%9$", "percent")
                .replace("%", "percent")
                .replace(".", "dot")
                .replace("+", "plus")
                .replace("\u00ba", "degree")
                .replace(",", "comma")
                .replace(" ", "_")
                .replace("&", "amp")
                .replace(";", "period")
                .replace("\"", "doublequote")
                .replace("\\", "backslash")
                .replace("/", "slash")
                .replace("'", "singlequote")
                .replace("\n", "newline")
                .replace("\t", "tab");
        return in;
    }

    public static String retrieveString(int resId) {
        // The current activity is preferred, which uses that activity's resources. Without one,
        // the application instance is used.
        if (AppActivity.currentActivity != null) {
            return AppActivity.currentActivity.getString(resId);
        } else {
            return SkySafariApp.getInstance().getString(resId);
        }
    }

    /**
     * Looks up the translation of a native English string through the cpp_ string resources. The
     * map is filled by reflection on the first call. A string with no matching resource is logged
     * and returned unchanged.
     */
    public static String retrieveStringCpp(String englishString) {
        if (cpp_hashToTranslationMap.size() == 0) {
            Field[] rstringFields = R.string.class.getFields();
            for(Field f : rstringFields) {
                if(f.getName().startsWith("cpp_")) {
                    try {
                        String s = retrieveString((int)f.get(null));
                        StringBuffer sb = new StringBuffer();
                        String[] parts = s.split(" ");
                        for(String p : parts) {
                            if (p.startsWith("%")) {
                                sb.append(p);
                            } else {
                                sb.append(p);
                            }
                            sb.append(" ");
                        }

                        //now add leading and trailing spaces as necessary
                        s = sb.toString();
                        final String[] trailers = new String[] { " ", "\n", "\t" };
                        for(int i = 0; i < trailers.length; ++i) {
                            String trailer = trailers[i];
                            // A space, newline or tab at the start or end of the English text is
                            // copied onto the translation, unless the translation already has it.
                            if(englishString.startsWith(trailer) && !s.startsWith(trailer)) s = trailer + s;
                            if(englishString.endsWith(trailer) && !s.endsWith(trailer)) s = s + trailer;
                        }

                        cpp_hashToTranslationMap.put(f.getName(), s);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String key = javaStringUid(englishString);
        // The key must equal the resource field name exactly, so any change to javaStringUid or
        // noSpecialChars must match how the cpp_ resources are named.
        if(cpp_hashToTranslationMap.containsKey(key)) {
            return cpp_hashToTranslationMap.get(key);
        }

        Log.d("LOCALE_ERR", "couldn't find ["+ englishString +"] using key "+key);

        return englishString;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Only the first default locale is kept. Later calls do not replace it, even if the
        // default has changed since.
        if(systemLocale == null) systemLocale = Locale.getDefault();
        Log.d(TAG, "attachBaseContext");
        super.attachBaseContext(base);
    }

    /**
     * Gets the image processing pipeline instance.
     * @return The pipeline instance or null if not available.
     */
    public IImageProcessingPipeline getImageProcessingPipeline() {
        // This class always returns null. Callers must handle null.
        return null;
    }

    /**
     * Initializes all the Sky Safari Data
     */
    public void initializeSkySafariData() {
        if (!SkySafariData.getInstance().isInitialized()) {
            SkySafariData.getInstance().initializeForContext(this);
        }
    }

    /**
     * Checks if the sky chart's has loaded its complete database.
     * @return True, if the sky chart's complete database has loaded, false otherwise
     */
    public boolean isSkyChartDatabaseComplete() {
        return skyChartHasCompleteDatabase;
    }

    /**
     * Checks if the sky chart is ready for use.
     * @return True, if ready, false if the sky chart is not ready
     */
    public boolean isSkyChartReady () {
        return !creatingSkyChart && SkyChart.getCSkyChartPtr() != 0;
    }

    public boolean isSkySafariDataInitialized() {
        return skySafariDataInitialized;
    }

    /**
     * Listens for the completion of the sky chart's database creation.
     * @param databaseCompleteListener The listener that will be notified
     */
    public void listenForSkyDatabaseComplete(SkyChart.OnSkyDatabaseCompleteListener databaseCompleteListener) {
        // When the database is already complete, the listener runs at once on the caller's thread.
        // Otherwise it waits for the next broadcast. The broadcaster is created in onCreate, so
        // this must not be called before then.
        if (!isSkyChartDatabaseComplete()) {
            skyDatabaseCompleteBroadcaster.addListener(databaseCompleteListener);
        } else {
            databaseCompleteListener.onSkyDatabaseComplete();
        }
    }

    protected void loadLibraries() {
        loadSkyChartLibrary();
    }

    protected void loadOpenCvLibrary() {
        try {
            System.loadLibrary("opencv_java4");
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "loadLibraries: opencv_java4" + e.toString());
            // When the library fails to load, the feature flag is cleared so AI processing is not
            // offered. The app keeps running.
            DOES_AI_PROCESSING = false;
        }
    }

    protected void loadSkyChartLibrary() {
        try {
            System.loadLibrary("skychart");
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "loadLibraries: skychart" + e.toString());
            // The chart library is required. When it fails to load, the process ends with -1
            // instead of continuing.
            System.exit(-1);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first, so retrieveString can fall back to the application context
        // during the steps below.
        instance = this;

        //check the app flavor the user is running so
        //we can cater to all flavors with one code base
        checkAppFlavor();

        // Must follow checkAppFlavor. loadOpenCvLibrary can clear DOES_AI_PROCESSING, and
        // checkAppFlavor would overwrite that.
        loadLibraries();

        //initialize OneSignal
        if(DOES_PUSH && getOneSignalApplicationId().length() > 0) {
            OneSignal.getDebug().setLogLevel(LogLevel.NONE);
            OneSignal.initWithContext(this, getOneSignalApplicationId());

            //stop OneSignal from sharing the location
            OneSignal.getLocation().setShared(false);
        }

        //initialize Parse
        if (DOES_PARSE) {
            SCParse.onCreate(this);
        }

        //consume subscriptions done from the Google Play Store
        //and exposed by RevenueCat
        if (DOES_SUBSCRIPTIONS) {
            Purchases.setDebugLogsEnabled(true);
            // The subscription service is a setting pointing at this machine.
            try {
                Purchases.setProxyURL(new java.net.URL(System.getProperty("skysafari.revenuecat.proxyURL", "http://127.0.0.1:8080/revenuecat")));
            } catch (java.net.MalformedURLException e) {
                Log.e(TAG, "revenuecat proxy: " + e);
            }
            Purchases.configure(new PurchasesConfiguration.Builder(this, getRevenueCatAPIKey()).build());
        }

        initializeSkySafariData();

        skyDatabaseCompleteBroadcaster = new SkyDatabaseCompleteBroadcaster();

        // Get the connectivity manager
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Try and determine if the internet is available.
        SkySafariApp.internetAvailable = Utility.hasNetworkConnection(this, false);
        // WiFi is reported only when the internet is available. At startup a WiFi link without
        // internet counts as not WiFi.
        SkySafariApp.isConnectionWifi = SkySafariApp.internetAvailable && Utility.hasNetworkConnection(this, true);

        if(connectivityManager != null) {
            // The callback is only built here. Status updates begin once registerNetworkCallback
            // registers it.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    updateInternetAvailableFromDefaultNetwork(connectivityManager);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);

                    // Only changes on the active network are applied, so a secondary network
                    // cannot overwrite the status.
                    if(network.equals(connectivityManager.getActiveNetwork())) {
                        // The network must be validated as well as offer internet. A network whose
                        // connectivity is not verified counts as unavailable.
                        internetAvailable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                        isConnectionWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    updateInternetAvailableFromDefaultNetwork(connectivityManager);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    updateInternetAvailableFromDefaultNetwork(connectivityManager);
                }
            };
        }
    }

    public void onSkySafariDataInitialized() {
        skySafariDataInitialized = true;
    }

    /**
     * Recreates the sky chart's database
     * @param databaseCompleteListener A listener that will be notified when the creation is complete
     */
    void recreateSkyDatabase(SkyChart.OnSkyDatabaseCompleteListener databaseCompleteListener) {
        if (!recreatingSkyDatabase) {
            Log.d(TAG, "recreateSkyDatabase:");
            recreatingSkyDatabase = true;
            // Only one recreation runs at a time. Callers arriving while it runs are queued on the
            // broadcaster and told when it completes.
            SkyChart.recreateSkyDatabase(SkySafariActivity.currentInstance, new SkyChart.OnSkyDatabaseCompleteListener() {
                @Override
                public void onSkyDatabaseComplete() {
                    Log.d(TAG, "onSkyDatabaseComplete");
                    recreatingSkyDatabase = false;
                    skyChartHasCompleteDatabase = true;
                    // The caller that started the rebuild is notified directly. It is then removed
                    // from the broadcaster, so a copy queued there is not called a second time by
                    // the broadcast.
                    databaseCompleteListener.onSkyDatabaseComplete();
                    skyDatabaseCompleteBroadcaster.removeListener(databaseCompleteListener);
                    skyDatabaseCompleteBroadcaster.broadcast();
                }
            });
        } else {
            skyDatabaseCompleteBroadcaster.addListener(databaseCompleteListener);
        }
    }

    /**
     * Registers the internet availability network callback.
     */
    public void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
            // Reads the current default network at once, so the status does not wait for the first
            // callback.
            updateInternetAvailableFromDefaultNetwork(connectivityManager);
        }
    }

    /**
     * Unregisters the internet availability network callback.
     */
    public void unRegisterNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Updates the internet available member
     * @param connectivityManager The system connectivity manager
     */
    void updateInternetAvailableFromDefaultNetwork(ConnectivityManager connectivityManager) {
        // Without an active network only the internet flag is cleared. The WiFi flag keeps its
        // last value.
        if (connectivityManager.getActiveNetwork() != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            internetAvailable = networkCapabilities != null &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            isConnectionWifi = networkCapabilities != null &&
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            internetAvailable = false;
        }
    }

    /**
     * Blocks the calling thread for at most 20 sleeps of 250 ms, about 5 s, plus the last check.
     * It returns whether or not the chart is ready, so callers must still check isSkyChartReady.
     */
    public void waitForSkyChart() {
        long startMillis = System.currentTimeMillis();
        int sleepMillis = 250;
        int sleepCounts = 0;
        int maxSleepCounts = 20;

        // We don't need the whole database. Calling this will start creation of the sky chart and return a
        // callback when ready without blocking. If the database isn't complete that's okay since we don't need
        // the whole database.
        createSkyChartWithCompleteDatabase(false);

        while (!isSkyChartReady() && sleepCounts++ < maxSleepCounts) {
            Utility.sleep(sleepMillis);
        }

        Log.d(TAG, "waitForSkyChart: creation took " + (System.currentTimeMillis() - startMillis) + " ms");
    }

    /**
     * Holds the listeners waiting for the sky database. broadcast calls each one once and then
     * empties the list, so a listener must be added again to hear a later completion.
     */
    private static class SkyDatabaseCompleteBroadcaster {
        private ArrayList<SkyChart.OnSkyDatabaseCompleteListener> skyDatabaseCompleteListeners = new ArrayList<>();

        public SkyDatabaseCompleteBroadcaster () {

        }

        /**
         * Adds a listener for when the sky chart database is loaded
         * @param listener The listener that will be called
         */
        public void addListener(SkyChart.OnSkyDatabaseCompleteListener listener) {
            // A null listener is ignored rather than stored, so broadcast never calls null.
            if (listener != null) {
                skyDatabaseCompleteListeners.add(listener);
            }
        }

        /**
         * Broadcasts when the sky chart database is loaded.
         */
        public void broadcast () {
            for (SkyChart.OnSkyDatabaseCompleteListener skyDatabaseCompleteListener : skyDatabaseCompleteListeners) {
                skyDatabaseCompleteListener.onSkyDatabaseComplete();
            }
            skyDatabaseCompleteListeners.clear();
        }

        /**
         * Removes the listener
         * @param listener The listener to remove.  Only the first instance of the listener in the list is removed
         */
        public void removeListener (SkyChart.OnSkyDatabaseCompleteListener listener) {
            if (listener != null) {
                skyDatabaseCompleteListeners.remove(listener);
            }
        }
    }
}
