package com.norvelin.skysafari.scparse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.norvelin.skysafari.CommonFragment;
import com.norvelin.skysafari.LiveSkyAccountFragment;
import com.norvelin.skysafari.LiveSkyAccountLoginFragment;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import bolts.AggregateException;

/**
 * Singleton that sets up the Parse SDK for the app (server, application id, client key, local
 * datastore, the app's Parse classes, automatic anonymous users) and keeps the state the cloud
 * data code shares: whether the server can be reached, whether the user backs data up, whether the
 * login screen is open. It also shows the alerts of the cloud data code and decides how Parse
 * errors are handled.
 * <p>
 * The server is a setting pointing at this machine. Each of the server URL, application id, client
 * key and web portal URL is read from a Java system property, else from the default shared
 * preferences, else the default below (see the PREF_ and PROPERTY_ names).
 */
public class SCParse {
    private static final String TAG = "SCParse/.....INIT";

    public static final String PREF_SERVER_URL = "ParseServerURL";
    public static final String PREF_APPLICATION_ID = "ParseApplicationId";
    public static final String PREF_CLIENT_KEY = "ParseClientKey";
    public static final String PREF_WEB_PORTAL_URL = "LiveSkyWebPortalURL";
    public static final String PROPERTY_SERVER_URL = "skysafari.parse.serverURL";
    public static final String PROPERTY_APPLICATION_ID = "skysafari.parse.applicationId";
    public static final String PROPERTY_CLIENT_KEY = "skysafari.parse.clientKey";
    public static final String PROPERTY_WEB_PORTAL_URL = "skysafari.parse.webPortalURL";
    static final String DEFAULT_SERVER_URL = "http://127.0.0.1:1337/parse/";
    static final String DEFAULT_APPLICATION_ID = "skysafari";
    static final String DEFAULT_CLIENT_KEY = "skysafari-client";
    static final String DEFAULT_WEB_PORTAL_PATH = "/portal";

    private static final String PREF_USER_NOT_BACKING_UP = "LiveSkyUserNotBackingUp";
    private static final String PREF_FOVS_CREATED = "LiveSkyFOVsCreated";
    private static final String PREF_SIGNUP_ALERT_TIME = "LiveSkySignUpAlertTime";
    /** The sign-up reminder is shown at most once a week, and not in the first week. */
    private static final long SIGNUP_ALERT_INTERVAL_MS = 7L * 24 * 3600 * 1000;

    /** The server is checked this often, and at once after an error or a pause. */
    private static final long SERVER_CHECK_INTERVAL_S = 30;
    private static final int SERVER_CHECK_TIMEOUT_MS = 5000;

    private static SCParse inst;

    private Context owner;
    private volatile boolean initialized = false;
    private String serverURL = DEFAULT_SERVER_URL;
    private String webPortalURL;

    private volatile boolean serverConnected = false;
    private volatile boolean serverCheckerIgnore = false;
    private volatile boolean paused = false;
    private ScheduledExecutorService serverChecker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean liveSkyAccountLoginOpen = false;

    public static SCParse inst() {
        if (inst == null) {
            inst = new SCParse();
        }
        return inst;
    }

    /**
     * Whether this build keeps user data in Parse and Parse has been set up.
     */
    public static boolean doesParse() {
        return SkySafariApp.DOES_PARSE && inst().isInitialized();
    }

    /**
     * Called once from the application's onCreate. If Parse can't be set up, the app runs as a
     * build without Parse (doesParse() is false).
     */
    public static void onCreate(SkySafariApp app) {
        inst().initialize(app);
    }

    private void initialize(SkySafariApp app) {
        owner = app;
        serverURL = setting(PROPERTY_SERVER_URL, PREF_SERVER_URL, DEFAULT_SERVER_URL);
        if (!serverURL.endsWith("/")) serverURL = serverURL + "/";
        webPortalURL = setting(PROPERTY_WEB_PORTAL_URL, PREF_WEB_PORTAL_URL, null);
        String applicationId = setting(PROPERTY_APPLICATION_ID, PREF_APPLICATION_ID, DEFAULT_APPLICATION_ID);
        String clientKey = setting(PROPERTY_CLIENT_KEY, PREF_CLIENT_KEY, DEFAULT_CLIENT_KEY);
        try {
            ParseObject.registerSubclass(SCParseUser.class);
            ParseObject.registerSubclass(Equipment.class);
            ParseObject.registerSubclass(StaticEquipment.class);
            ParseObject.registerSubclass(EquipmentSettings.class);
            ParseObject.registerSubclass(FOVIndicator.class);
            ParseObject.registerSubclass(ImagingSchedule.class);
            ParseObject.registerSubclass(ObservingList.class);
            ParseObject.registerSubclass(ObservingListAux.class);
            ParseObject.registerSubclass(StaticObservingList.class);
            ParseObject.registerSubclass(ObservingSession.class);
            ParseObject.registerSubclass(ObservingSite.class);
            ParseObject.registerSubclass(ObservingStatus.class);
            ParseObject.registerSubclass(ObservingStatusStatistics.class);
            ParseObject.registerSubclass(SavedSettings.class);
            ParseObject.registerSubclass(SavedSkyEvent.class);
            ParseObject.registerSubclass(StaticSavedSkyEvent.class);
            ParseObject.registerSubclass(SkyObjectImage.class);
            ParseObject.registerSubclass(SkyObjectObservation.class);
            ParseObject.registerSubclass(UserClientInfo.class);

            // A second call in the same process (a new Application in tests) is ignored by Parse.
            Parse.initialize(new Parse.Configuration.Builder(app)
                    .applicationId(applicationId)
                    .clientKey(clientKey)
                    .server(serverURL)
                    .enableLocalDataStore()
                    .build());
            initialized = true;
            // Until an account is made, the current user is an anonymous user kept on this device.
            ParseUser.enableAutomaticUser();
            SCParseLog.i(TAG, "Parse set up for " + serverURL);
        } catch (Exception e) {
            initialized = false;
            SCParseLog.e(TAG, "Parse could not be set up; continuing without cloud data", e);
            return;
        }
        startServerChecker();
    }

    private String setting(String property, String prefKey, String defaultValue) {
        String value = System.getProperty(property);
        if ((value == null || value.length() == 0) && owner != null) {
            value = PreferenceManager.getDefaultSharedPreferences(owner).getString(prefKey, null);
        }
        return (value == null || value.length() == 0) ? defaultValue : value;
    }

    private SharedPreferences prefs() {
        return (owner != null) ? PreferenceManager.getDefaultSharedPreferences(owner) : null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The application context Parse was set up with. */
    public Context getOwner() {
        return owner;
    }

    /** The main activity, or null while there is none. */
    public SkySafariActivity getActivity() {
        return SkySafariActivity.currentInstance;
    }

    public String getStringFromOwner(int resId) {
        if (owner != null) return owner.getString(resId);
        return SkySafariApp.retrieveString(resId);
    }

    /**
     * The account web portal when the server config names none: the setting, else /portal on the
     * Parse server's host.
     */
    String getWebPortalURL() {
        if (webPortalURL != null) return webPortalURL;
        try {
            URL url = new URL(serverURL);
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), DEFAULT_WEB_PORTAL_PATH).toString();
        } catch (Exception e) {
            return serverURL + "portal";
        }
    }

    //
    // Server connection
    //

    /**
     * Whether the last check reached the Parse server. False while paused.
     */
    public boolean isParseServerConnected() {
        return initialized && !paused && serverConnected;
    }

    /**
     * While set, the server checker keeps the current connection state (for example during a
     * backup the user started).
     */
    public void setParseServerCheckerIgnore(boolean ignore) {
        serverCheckerIgnore = ignore;
    }

    /**
     * Pauses all server traffic, for example while the device joins a telescope's own Wi-Fi
     * network. Unpausing checks the server again at once.
     */
    public void setIsPaused(boolean isPaused) {
        boolean wasPaused = paused;
        paused = isPaused;
        if (wasPaused && !isPaused) checkServerSoon();
    }

    /**
     * Data is kept only locally (pinned) when the user doesn't back up, the server can't be
     * reached, or Parse is paused or not set up.
     */
    public boolean dontSyncDataWithServer() {
        return getUserNotBackingUp() || !isParseServerConnected();
    }

    private synchronized void startServerChecker() {
        if (serverChecker != null) return;
        serverChecker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "SCParseServerChecker");
            t.setDaemon(true);
            return t;
        });
        serverChecker.scheduleWithFixedDelay(this::checkServer, 0, SERVER_CHECK_INTERVAL_S, TimeUnit.SECONDS);
    }

    private synchronized void checkServerSoon() {
        if (serverChecker != null) serverChecker.execute(this::checkServer);
    }

    /**
     * Asks the Parse server's health endpoint whether it is up. When the server becomes reachable,
     * the current user's local data loads and then syncs.
     */
    private void checkServer() {
        if (paused || !initialized) return;
        boolean reachable = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverURL + "health").openConnection();
            connection.setConnectTimeout(SERVER_CHECK_TIMEOUT_MS);
            connection.setReadTimeout(SERVER_CHECK_TIMEOUT_MS);
            int code = connection.getResponseCode();
            reachable = (code >= 200 && code < 300);
        } catch (Exception e) {
            reachable = false;
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (serverCheckerIgnore || paused) return;
        boolean wasConnected = serverConnected;
        serverConnected = reachable;
        if (reachable != wasConnected) {
            SCParseLog.i(TAG, "Parse server " + serverURL + (reachable ? " reachable" : " not reachable"));
        }
        if (reachable && !wasConnected) {
            mainHandler.post(() -> {
                SCParseUser user = doesParse() ? SCParseUser.currentUser() : null;
                if (user != null) user.synchronizeLocallyOnStartup();
            });
        }
    }

    //
    // User state
    //

    public boolean getUserNotBackingUp() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(PREF_USER_NOT_BACKING_UP, false);
    }

    public void setUserNotBackingUp(boolean notBackingUp) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putBoolean(PREF_USER_NOT_BACKING_UP, notBackingUp).apply();
    }

    public boolean isLiveSkyAccountLoginOpen() {
        return liveSkyAccountLoginOpen;
    }

    public void setLiveSkyAccountLoginIsOpen(boolean open) {
        liveSkyAccountLoginOpen = open;
    }

    /** Whether the default FOV indicators were created and saved. */
    public boolean getFOVsCreated() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(PREF_FOVS_CREATED, false);
    }

    public void setFOVsCreated(boolean created) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putBoolean(PREF_FOVS_CREATED, created).apply();
    }

    /**
     * The name of the chart's current location; the GPS location's name when no name is set.
     */
    public String getLocationName() {
        SkySafariActivity activity = getActivity();
        Settings settings = (activity != null) ? activity.getSettings() : null;
        String name = (settings != null) ? settings.getLocationName() : null;
        return (name != null) ? name : Settings.gpsLocationName();
    }

    //
    // User interface
    //

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    public void showSpinner(final boolean show) {
        final SkySafariActivity activity = getActivity();
        if (activity == null) return;
        runOnUiThread(() -> activity.showActivity(show));
    }

    /**
     * With no activity to show it on, the alert is only logged and the listener runs at once as if
     * OK had been tapped.
     */
    public void showAlert(final String title, final String message, final DialogInterface.OnClickListener listener) {
        final SkySafariActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            SCParseLog.w(TAG, "alert without activity: " + title + ": " + message);
            if (listener != null) listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }
        runOnUiThread(() -> Utility.showAlert(activity, title, message, listener));
    }

    /**
     * With no activity the question is only logged and the listener is not called, as for a
     * dismissed dialog.
     */
    public void showAlertOKCancel(final String title, final String message, final String okLabel, final String cancelLabel,
                                  final DialogInterface.OnClickListener listener) {
        final SkySafariActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            SCParseLog.w(TAG, "question without activity: " + title + ": " + message);
            return;
        }
        runOnUiThread(() -> Utility.showAlertOKCancel(activity, title, message, okLabel, cancelLabel, listener));
    }

    /**
     * An alert that closes itself after the given number of seconds.
     */
    public void showAlertWithoutButtons(final String title, final String message, final int seconds) {
        final SkySafariActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            SCParseLog.w(TAG, "alert without activity: " + title + ": " + message);
            return;
        }
        runOnUiThread(() -> Utility.showAlertWithoutButtons(activity, title, message, seconds * 1000));
    }

    public void showConnectivityAlert(String message) {
        showAlert(getStringFromOwner(R.string.generic_app_nointernetconnection), message, null);
    }

    /**
     * Opens the login screen for the user, unless it is already open.
     */
    public void showModalLogin(final String username, final String title) {
        if (getActivity() == null) return;
        runOnUiThread(() -> {
            if (isLiveSkyAccountLoginOpen() || getActivity() == null) return;
            LiveSkyAccountLoginFragment loginFragment = new LiveSkyAccountLoginFragment();
            loginFragment.setAsModal(username, title);
            CommonFragment.addFragment(loginFragment, R.id.mainContentView);
        });
    }

    /**
     * The saved login of a device-only account was lost, so a new account is started.
     */
    public void showLostOpaqueCredentialsAlert(String username) {
        SCParseLog.w(TAG, "lost credentials for " + username);
        showAlert(getStringFromOwner(R.string.scparse_user_fetcherror_title),
                getStringFromOwner(R.string.scparse_user_loginfailure_unknownreason), null);
    }

    /**
     * The saved login of a device-only account is damaged and no new account could be made, so
     * backup stops.
     */
    public void showDamagedOpaqueCredentialsAlert(String username) {
        SCParseLog.w(TAG, "damaged credentials for " + username);
        showAlert(getStringFromOwner(R.string.scparse_user_loginfailure_title),
                getStringFromOwner(R.string.scparse_user_loginfailure_unknownreason), null);
    }

    /**
     * Reminds a user without an account to sign up, at most once a week and not in the first week
     * of use. "Sign up now" opens the account screen.
     */
    public void doSignUpAlert() {
        SharedPreferences prefs = prefs();
        SkySafariActivity activity = getActivity();
        if (prefs == null || activity == null || isLiveSkyAccountLoginOpen()) return;
        SCParseUser user = SCParseUser.currentUser();
        if (user == null || user.isSignedUp()) return;
        long now = System.currentTimeMillis();
        long last = prefs.getLong(PREF_SIGNUP_ALERT_TIME, 0);
        if (last == 0) {
            prefs.edit().putLong(PREF_SIGNUP_ALERT_TIME, now).apply();
            return;
        }
        if (now - last < SIGNUP_ALERT_INTERVAL_MS) return;
        prefs.edit().putLong(PREF_SIGNUP_ALERT_TIME, now).apply();
        showAlertOKCancel(getStringFromOwner(R.string.liveskyaccount_title),
                getStringFromOwner(R.string.settings_mess_signUpForLiveSky),
                getStringFromOwner(R.string.subscription_signupnow),
                getStringFromOwner(R.string.subscription_signuplater),
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        CommonFragment.popToFragmentNamed(null);
                        CommonFragment.addFragment(new LiveSkyAccountFragment(), R.id.mainContentView);
                    }
                });
    }

    /**
     * A LiveSky link opened in the app: skysafari://skycast/&lt;observing status id&gt; (the link a
     * SkyCaster shares) asks the user whether to follow that SkyCast, once the main screen is up.
     * Returns whether the link was one of these.
     */
    public boolean handleURL(Uri url) {
        String id = url.getLastPathSegment();
        if (!UserObservingStatus.SKYCAST_API.equalsIgnoreCase(url.getHost()) || id == null || id.length() == 0) {
            return false;
        }
        mainHandler.post(() -> {
            SCParseUser user = SCParseUser.currentUser();
            if (user != null) user.getUserObservingStatus().askToBeginFollowingObservingStatus(id);
        });
        return true;
    }

    /**
     * Opens the account web portal in the browser.
     */
    public void goToWebPortal() {
        SkySafariActivity activity = getActivity();
        if (activity == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, RemoteConfig.getWebPortalURLWithCurrentUsername(true)));
        } catch (ActivityNotFoundException e) {
            SCParseLog.w(TAG, "no browser for the web portal", e);
        }
    }

    //
    // Error handling
    //

    /**
     * Logs a failure and acts on it (see errorHandleParseError); a null error does nothing.
     */
    public void errorHandleFailure(String tag, String message, Exception e) {
        if (e == null) return;
        SCParseLog.e(tag, message, e);
        if (e instanceof ParseException) errorHandleParseError((ParseException) e);
    }

    /**
     * Logs success for a null error; otherwise as errorHandleFailure.
     */
    public void errorHandleSuccessOrFailure(String tag, String message, Exception e) {
        if (e == null) SCParseLog.d(tag, message + " succeeded");
        else errorHandleFailure(tag, message, e);
    }

    /**
     * An invalid session marks the current user as having to log in again; a failed connection
     * marks the server unreachable until the next check, which runs at once.
     */
    public void errorHandleParseError(ParseException e) {
        if (e == null) return;
        int code = e.getCode();
        if (code == ParseException.INVALID_SESSION_TOKEN) {
            SCParseUser user = doesParse() ? SCParseUser.currentUser() : null;
            if (user != null) user.setHasInvalidToken(true);
        } else if (code == ParseException.CONNECTION_FAILED) {
            if (!serverCheckerIgnore) serverConnected = false;
            checkServerSoon();
        }
    }

    /**
     * Errors after which syncing more data can't succeed now: no connection, a timeout, a missing or
     * invalid session, or server limits.
     */
    public boolean errorShouldStopSyncWithServer(ParseException e) {
        if (e == null) return false;
        switch (e.getCode()) {
            case ParseException.CONNECTION_FAILED:
            case ParseException.TIMEOUT:
            case ParseException.INVALID_SESSION_TOKEN:
            case ParseException.SESSION_MISSING:
            case ParseException.EXCEEDED_QUOTA:
            case ParseException.REQUEST_LIMIT_EXCEEDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * No error, or one that passes (no connection, a timeout, server limits), so syncing can be
     * tried again later.
     */
    public boolean errorCanSyncWithServerLater(ParseException e) {
        if (e == null) return true;
        switch (e.getCode()) {
            case ParseException.CONNECTION_FAILED:
            case ParseException.TIMEOUT:
            case ParseException.EXCEEDED_QUOTA:
            case ParseException.REQUEST_LIMIT_EXCEEDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the error stands for several failures, as a batch save or fetch reports when more
     * than one of its objects failed.
     */
    public boolean errorRepresentsMultiple(ParseException e) {
        return e != null && e.getCause() instanceof AggregateException;
    }
}
