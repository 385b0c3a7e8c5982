package com.norvelin.skysafari;

import static com.norvelin.skysafari.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cloud user data and accounts, against the local Parse Server (stubs/parse-server,
 * started here by its start.sh when it does not answer yet).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    static final String SERVER = "http://127.0.0.1:1337/parse/";
    static final File MAIL_DIR = new File(System.getenv().getOrDefault("PARSE_MAIL_DIR", "/var/tmp/skysafari-parse-server/mail"));

    @BeforeClass
    public static void startParseServer() throws Exception {
        if (!serverAnswers()) {
            Process p = new ProcessBuilder("bash", "stubs/parse-server/start.sh").inheritIO().start();
            assertEquals("stubs/parse-server/start.sh", 0, p.waitFor());
        }
        assertTrue("the local Parse Server answers", serverAnswers());
    }

    /**
     * Each test is a new install, but what the app keeps in memory outlives a Robolectric test in
     * this JVM: the Parse SDK's current user, the stored login the app caches (Credentials, which
     * autoLogin uses to log an anonymous user in again) and the user manager's state. A fetch of
     * the previous test's user that is still under way makes that user current again when it ends
     * (the SDK re-saves a fetched current user), so the log-out is repeated until no user of the
     * previous test comes back.
     */
    @Before
    public void startAsNewInstall() throws Exception {
        SCParse.inst().setLiveSkyAccountLoginIsOpen(false);
        boolean hadSavedUser = true;
        for (int tries = 0; hadSavedUser && tries < 10; tries++) {
            hadSavedUser = !SCParseUser.currentUser().isLocalOnly();
            ParseUser.logOut();
            Class<?> credentials = Class.forName("com.norvelin.skysafari.scparse.Credentials");
            for (String cached : new String[] {"username", "password"}) {
                java.lang.reflect.Field field = credentials.getDeclaredField(cached);
                field.setAccessible(true);
                field.set(null, null);
            }
            SCParseUserMgr.reset();
            if (hadSavedUser) {
                AppTestSupport.idle(2000);
            }
        }
        assertTrue("no user of an earlier test is current", SCParseUser.currentUser().isLocalOnly());
    }

    static boolean serverAnswers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "health").openConnection();
            c.setConnectTimeout(2000);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    static String newEmail() {
        return "user-" + System.nanoTime() + "@example.test";
    }

    /** The alert on screen with buttons (the busy spinner has none), the last shown, or null. */
    static AlertDialog shownAlert() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && d.isShowing()) {
                View ok = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
                if (ok != null && ok.getVisibility() == View.VISIBLE) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** Waits for an alert, returns its title and message, and taps the given button. */
    static String answerAlert(int button) throws InterruptedException {
        waitFor("an alert", 20000, () -> shownAlert() != null);
        AlertDialog alert = shownAlert();
        TextView message = alert.findViewById(android.R.id.message);
        String text = message == null ? "" : message.getText().toString();
        alert.getButton(button).performClick();
        AppTestSupport.idle(200);
        return text;
    }

    /** Starts the app as an anonymous user on this device, connected to the local server. */
    static SkySafariActivity startSignedOut() throws InterruptedException {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        assertTrue(SCParse.doesParse());
        waitFor("server connection", 15000, () -> SCParse.inst().isParseServerConnected());
        assertFalse(SCParseUser.currentUser().isSignedUp());
        return main;
    }

    /** Signs up on the account screen (Settings, LiveSky row) and answers the thank-you alert. */
    static LiveSkyAccountFragment signUp(SkySafariActivity main, String email, String password) throws InterruptedException {
        Fragment account = AppTestSupport.openSettingsRow(main, R.string.settings_opt_livesky);
        assertTrue(account instanceof LiveSkyAccountFragment);
        View v = account.getView();
        ((EditText) v.findViewById(R.id.liveskyaccount_emailedit)).setText(email);
        ((EditText) v.findViewById(R.id.liveskyaccount_passwordedit)).setText(password);
        ((EditText) v.findViewById(R.id.liveskyaccount_confirmpasswordedit)).setText(password);
        v.findViewById(R.id.liveskyaccount_signup).performClick();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor("sign-up", 20000, () -> SCParseUser.currentUser().isSignedUp());
        return (LiveSkyAccountFragment) account;
    }

    /** Makes an account on the server directly (REST), as another install would have. */
    static void makeAccountOnServer(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "users").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "skysafari");
        c.setRequestProperty("X-Parse-Client-Key", "skysafari-client");
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"username\":\"" + email + "\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
        assertEquals(201, c.getResponseCode());
    }

    /** Opens the login screen from the account screen ("switch account"). */
    static Fragment openLogin(SkySafariActivity main) throws InterruptedException {
        Fragment account = AppTestSupport.openSettingsRow(main, R.string.settings_opt_livesky);
        account.getView().findViewById(R.id.liveskyaccount_switchaccount).performClick();
        AppTestSupport.idle(300);
        Fragment login = AppTestSupport.topFragment();
        assertTrue(login instanceof LiveSkyAccountLoginFragment);
        return login;
    }

    static void typeLogin(Fragment login, String email, String password) {
        ((EditText) login.getView().findViewById(R.id.liveskyaccountlogin_email)).setText(email);
        ((EditText) login.getView().findViewById(R.id.liveskyaccountlogin_password)).setText(password);
    }

    /**
     * Loads the current user's data as the data screens do when they open; a load refused because
     * another one was running (sign-up, log-in) is asked for again once that one ends.
     */
    static void loadUserData() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean[] done = {false};
            UserData.loadCurrentUserData(false, (n, e) -> done[0] = true);
            waitFor("user data load answered", 20000, () -> done[0]);
            waitFor("other loads finished", 20000, () -> !SCParseUserMgr.inst().autoLoggingIn()
                    && !UserData.currentUserData().isLoading());
            if (UserData.currentUserData().isLoaded()) {
                return;
            }
        }
        throw new AssertionError("user data not loaded");
    }

    @Test
    public void signUpFromSettingsMakesAccountAndResendsVerification() throws Exception {
        SkySafariActivity main = startSignedOut();
        String email = newEmail();
        LiveSkyAccountFragment account = signUp(main, email, "secret-password");

        assertEquals(email, SCParseUser.currentUser().getEmail());
        assertNotNull(SCParseUser.currentUser().getObjectId());
        View v = account.getView();
        AppTestSupport.idle(300);
        assertEquals(View.VISIBLE, v.findViewById(R.id.liveskyaccount_accountview).getVisibility());
        assertEquals(email, ((TextView) v.findViewById(R.id.liveskyaccount_email)).getText().toString());
        File mail = new File(MAIL_DIR, email + ".verify.json");
        assertTrue("the server sent the verification mail", mail.exists());

        // Resend: the cloud function ResendVerifyEmail sends a new mail with a new link.
        String firstMail = new String(java.nio.file.Files.readAllBytes(mail.toPath()));
        v.findViewById(R.id.liveskyaccount_sendverificationemail).performClick();
        String sent = answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sent, sent.length() > 0);
        assertFalse(firstMail.equals(new String(java.nio.file.Files.readAllBytes(mail.toPath()))));

        // The account summary is shared with other installs through the provider.
        SharedParseUserInfo shared = SharedParseUserInfo.loadFromSharedPreferences(main, main.getPackageName());
        assertNotNull(shared);
        assertEquals(email, shared.getParseUserEmail());
        assertFalse(shared.isParseUserIsVerified());

        // The record's member level differs from the label shown (the local subscription's): a
        // fetch of the unverified account leaves the screen as it is and fetches no more.
        AppTestSupport.parseServerRequest("PUT", "users/" + SCParseUser.currentUser().getObjectId(), "{\"memberLevel\":\"Premium\"}");
        int[] rebuilds = {0};
        ((TextView) v.findViewById(R.id.liveskyaccount_subscription)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(android.text.Editable s) { rebuilds[0]++; }
        });
        account.checkForAccountChanges();
        AppTestSupport.idle(3000);
        assertEquals(0, rebuilds[0]);

        // Leaving the screen, even while a fetch is under way, ends its polling.
        java.lang.reflect.Field polling = LiveSkyAccountFragment.class.getDeclaredField("refreshTimerRunning");
        polling.setAccessible(true);
        assertTrue(polling.getBoolean(account));
        account.checkForAccountChanges();
        CommonFragment.popFragment();
        AppTestSupport.idle(2000);
        assertFalse(polling.getBoolean(account));
    }

    @Test
    public void logInFromAccountScreenRefusesBadPasswordThenMovesAnonymousDataToAccount() throws Exception {
        String email = newEmail();
        makeAccountOnServer(email, "right-password");
        SkySafariActivity main = startSignedOut();
        loadUserData();
        // The anonymous user keeps an observing site on this device.
        ObservingSite site = ObservingSite.create();
        String name = "Test site " + System.nanoTime();
        site.setName(name);
        boolean[] saved = {false};
        UserData.currentUserData().addObject(site, e -> saved[0] = true);
        waitFor("site saved", 10000, () -> saved[0]);
        assertTrue(UserData.currentUserData().hasNonTrivialData());

        Fragment login = openLogin(main);
        typeLogin(login, email, "wrong-password");
        login.getView().findViewById(R.id.liveskyaccountlogin_login).performClick();
        String error = answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(error, error.toLowerCase().contains("invalid"));
        assertFalse(SCParseUser.currentUser().isSignedUp());

        typeLogin(login, email, "right-password");
        login.getView().findViewById(R.id.liveskyaccountlogin_login).performClick();
        waitFor("log-in", 20000, () -> SCParseUser.currentUser().isSignedUp());
        assertEquals(email, SCParseUser.currentUser().getEmail());
        // The login screen closes once the device's data is copied to the account.
        waitFor("back on the account screen", 20000, () -> AppTestSupport.topFragment() instanceof LiveSkyAccountFragment);

        // The site was copied to the account and saved on the server.
        waitFor("site on the server", 20000, () -> {
            try {
                return countOnServer("ObservingSite", "name", name) == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Objects of the current user on the server with key = value (the app's own session). */
    static int countOnServer(String className, String key, String value) throws Exception {
        return com.parse.ParseQuery.getQuery(className).whereEqualTo(key, value)
                .whereEqualTo("user", ParseUser.getCurrentUser()).count();
    }

    @Test
    public void signUpAndLogInRefuseEmptyFieldsAndMismatchedPasswords() throws Exception {
        SkySafariActivity main = startSignedOut();
        Fragment account = AppTestSupport.openSettingsRow(main, R.string.settings_opt_livesky);
        View v = account.getView();
        EditText emailEdit = v.findViewById(R.id.liveskyaccount_emailedit);
        EditText passwordEdit = v.findViewById(R.id.liveskyaccount_passwordedit);
        EditText confirmEdit = v.findViewById(R.id.liveskyaccount_confirmpasswordedit);
        View signUpButton = v.findViewById(R.id.liveskyaccount_signup);
        // Sign-up stays off until all three fields have text.
        passwordEdit.setText("secret-password");
        confirmEdit.setText("secret-password");
        assertFalse(signUpButton.isEnabled());
        emailEdit.setText(newEmail());
        assertTrue(signUpButton.isEnabled());
        // Passwords that differ are refused before anything is sent.
        confirmEdit.setText("other-password");
        signUpButton.performClick();
        String mismatch = answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.scparse_user_passwordmismatch), mismatch);
        assertFalse(SCParseUser.currentUser().isSignedUp());

        // Log-in needs an e-mail and a password; reset needs the e-mail.
        account.getView().findViewById(R.id.liveskyaccount_switchaccount).performClick();
        AppTestSupport.idle(300);
        Fragment login = AppTestSupport.topFragment();
        typeLogin(login, "", "");
        assertFalse(login.getView().findViewById(R.id.liveskyaccountlogin_login).isEnabled());
        assertFalse(login.getView().findViewById(R.id.liveskyaccountlogin_forgotpassword).isEnabled());
        typeLogin(login, newEmail(), "");
        assertFalse(login.getView().findViewById(R.id.liveskyaccountlogin_login).isEnabled());
        assertTrue(login.getView().findViewById(R.id.liveskyaccountlogin_forgotpassword).isEnabled());
    }

    @Test
    public void forgotPasswordMailsResetLinkForKnownAccount() throws Exception {
        String email = newEmail();
        makeAccountOnServer(email, "right-password");
        SkySafariActivity main = startSignedOut();
        Fragment login = openLogin(main);
        typeLogin(login, email, "");
        login.getView().findViewById(R.id.liveskyaccountlogin_forgotpassword).performClick();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor("reset mail", 10000, () -> new File(MAIL_DIR, email + ".reset.json").exists());
    }

    @Test
    public void serverReportsChangesOnlyAfterTheLastKnownUpdate() throws Exception {
        SkySafariActivity main = startSignedOut();
        String email = newEmail();
        signUp(main, email, "secret-password");
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("ObservingSite", "");
        assertEquals("nothing saved yet", Boolean.FALSE, ParseCloud.callFunction("hasChangesSinceUpdatedAt", params));

        ObservingSite site = ObservingSite.create();
        site.setName("Test site");
        boolean[] saved = {false};
        UserData.currentUserData().addObject(site, e -> saved[0] = true);
        waitFor("site saved", 10000, () -> saved[0] && site.getUpdatedAt() != null);
        assertEquals("never synced", Boolean.TRUE, ParseCloud.callFunction("hasChangesSinceUpdatedAt", params));
        params.put("ObservingSite", new java.util.Date(site.getUpdatedAt().getTime() + 1000).toString());
        assertEquals("synced after the change", Boolean.FALSE, ParseCloud.callFunction("hasChangesSinceUpdatedAt", params));
        params.put("ObservingSite", new java.util.Date(site.getUpdatedAt().getTime() - 60000).toString());
        assertEquals("changed after the last sync", Boolean.TRUE, ParseCloud.callFunction("hasChangesSinceUpdatedAt", params));
    }

    @Test
    public void toolbarOneSkyAsksThenHighlightsOthersObjectsAndTurnsOff() throws Exception {
        SkySafariActivity main = startSignedOut();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarOneSky);
        AppTestSupport.idle(200);
        String question = answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.onesky_turn_on_msg), question);
        UserObservingStatusStatistics statistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
        waitFor("OneSky on", 15000, () -> UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME.equals(main.getHighlightedList()));
        assertTrue(statistics.queryingForObservingStatusStatistics());

        // The current-list button's menu for OneSky shows or hides the labels of its objects; the choice is kept.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(main);
        boolean labels = prefs.getBoolean(SkySafariActivity.ONE_SKY_SHOW_LABELS, true);
        for (int i = 1; i <= 2; i++) {
            main.findViewById(R.id.currentListBtn).performClick();
            android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            android.view.MenuItem labelsItem = null;
            for (int j = 0; j < menu.getMenu().size(); j++) {
                if (main.getString(R.string.currentlist_menu_labels).contentEquals(menu.getMenu().getItem(j).getTitle())) {
                    labelsItem = menu.getMenu().getItem(j);
                }
            }
            org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(labelsItem);
            assertEquals(i % 2 == 1 ? !labels : labels, prefs.getBoolean(SkySafariActivity.ONE_SKY_SHOW_LABELS, true));
        }

        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarOneSky);
        AppTestSupport.idle(300);
        assertFalse(statistics.queryingForObservingStatusStatistics());
        assertEquals(null, main.getHighlightedList());
    }

    @Test
    public void storageScreenCountsTheUsersDataByKind() throws Exception {
        SkySafariActivity main = startSignedOut();
        loadUserData();
        Fragment storage = AppTestSupport.openSettingsRow(main, R.string.settings_opt_storage);
        assertTrue(storage instanceof SettingsStorageFragment);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.hasText(storage.getView(), UserData.currentUserData().getDisplayNameForClass(ObservingList.class)));

        // A backup left before it ends, one that cannot reach the server (the phone has joined a
        // telescope's own Wi-Fi), still reports its result.
        storage.getView().findViewById(R.id.settingsStorage_backupButton).performClick();
        SCParse.inst().setIsPaused(true);
        try {
            CommonFragment.popFragment();
            waitFor("the backup's result", 20000, () -> ShadowDialog.getLatestDialog() != null && AppTestSupport.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    main.getString(R.string.storage_could_not_backup_data_please_check_log_for_details)));
        } finally {
            SCParse.inst().setIsPaused(false);
        }
    }

    @Test
    public void continueWithoutAccountLogsOutAndLeavesTheAccountsDataBehind() throws Exception {
        SkySafariActivity main = startSignedOut();
        String email = newEmail();
        LiveSkyAccountFragment accountScreen = signUp(main, email, "secret-password");
        ObservingSite site = ObservingSite.create();
        site.setName("Account site");
        boolean[] saved = {false};
        UserData.currentUserData().addObject(site, e -> saved[0] = true);
        waitFor("site saved", 10000, () -> saved[0]);
        SCParseUser account = SCParseUser.currentUser();

        accountScreen.getView().findViewById(R.id.liveskyaccount_switchaccount).performClick();
        AppTestSupport.idle(300);
        Fragment login = AppTestSupport.topFragment();
        assertTrue(login instanceof LiveSkyAccountLoginFragment);
        login.getView().findViewById(R.id.liveskyaccountlogin_continue).performClick();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        waitFor("log-out", 20000, () -> SCParseUser.currentUser() != account && !SCParseUserMgr.inst().autoLoggingIn());
        assertFalse(SCParseUser.currentUser().isSignedUp());
        assertFalse(AppTestSupport.topFragment() instanceof LiveSkyAccountLoginFragment);
        loadUserData();
        for (ObservingSite s : UserData.currentUserData().getObservingSites()) {
            assertFalse("the account's data stays with the account", "Account site".equals(s.getName()));
        }
    }

    @Test
    public void toolbarSkyCastStartsCastSharesLinkAndStops() throws Exception {
        SkySafariActivity main = startSignedOut();
        signUp(main, newEmail(), "secret-password");
        com.norvelin.skysafari.scparse.UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();
        assertFalse(status.isSkyCasting());

        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSkyCast);
        assertEquals(main.getString(R.string.skycast_start_msg), answerAlert(DialogInterface.BUTTON_POSITIVE));
        waitFor("sky cast started", 20000, status::isSkyCasting);
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        waitFor("link shared", 5000, () -> true);
        assertNotNull(chooser);
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        String text = share.getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("skysafari://skycast/" + status.observingStatus.getObjectId()));

        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSkyCast);
        assertEquals(main.getString(R.string.skycast_stop_msg), answerAlert(DialogInterface.BUTTON_POSITIVE));
        waitFor("sky cast stopped", 20000, () -> !status.isSkyCasting());
    }

    /** Opens a link as another app would: the manifest names its activity, which hands it to the main screen. */
    static void openLink(SkySafariActivity main, String link, Class<? extends android.app.Activity> launcher) throws InterruptedException {
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link));
        java.util.List<android.content.pm.ResolveInfo> handlers = main.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(link, 1, handlers.size());
        assertEquals(launcher.getName(), handlers.get(0).activityInfo.name);
        // The data locations are prepared once a JVM (SkySafariData is a singleton), and only the first
        // test's app is told; a new process's app would be told too.
        if (SkySafariData.getInstance().isInitialized()) {
            SkySafariApp.getInstance().onSkySafariDataInitialized();
        }
        org.robolectric.Robolectric.buildActivity(launcher, view).setup();
        android.content.Intent forwarded = AppTestSupport.awaitStartedActivity(main.getApplication(), 10000);
        assertEquals(SkySafariActivity.class.getName(), forwarded.getComponent().getClassName());
        main.onNewIntent(forwarded);
        AppTestSupport.idle(300);
    }

    @Test
    public void skyCastLinkAsksToFollowAndNamesTheCastItCannotFollow() throws Exception {
        SkySafariActivity main = startSignedOut();
        openLink(main, "skysafari://skycast/noSuchCast", SkySafariLiveSkyLauncher.class);
        assertEquals(main.getString(R.string.scparse_observingstatus_followskycast_msg), answerAlert(DialogInterface.BUTTON_POSITIVE));
        String answer = answerAlert(DialogInterface.BUTTON_POSITIVE);
        if (answer.equals(main.getString(R.string.scparse_observingstatus_skycastfollow_settimetonow_msg))) {
            answer = answerAlert(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(String.format(main.getString(R.string.scparse_observingstatus_cantfollowskycast_msg), "noSuchCast"), answer);
        assertFalse(SCParseUser.currentUser().getUserObservingStatus().isFollowingSkyCast());
    }

    @Test
    public void aFollowedSkyCastMovesWithTheCastersTelescope() throws Exception {
        SkySafariActivity main = startSignedOut();
        main.settings.setRealTime(true);
        String cast = "classes/ObservingStatus/" + AppTestSupport.parseServerRequest("POST", "classes/ObservingStatus",
                "{\"skycasting\":true,\"observing\":true,\"observingType\":1,\"coords\":{\"__type\":\"GeoPoint\",\"latitude\":10,\"longitude\":20}}").getString("objectId");
        com.norvelin.skysafari.scparse.UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();
        MutableDouble ra = new MutableDouble(), dec = new MutableDouble();
        try {
            openLink(main, "skysafari://skycast/" + cast.substring(cast.lastIndexOf('/') + 1), SkySafariLiveSkyLauncher.class);
            answerAlert(DialogInterface.BUTTON_POSITIVE);
            waitFor("following", 20000, status::isFollowingSkyCast);
            assertTrue(status.isFollowingAndGetFOV(new TelescopeField(), ra, dec));
            assertEquals(10, AstroLib.RAD_TO_DEG(dec.value), 1e-9);
            AppTestSupport.idle(3000); // the live query's first poll takes the cast as it is
            AppTestSupport.parseServerRequest("PUT", cast, "{\"coords\":{\"__type\":\"GeoPoint\",\"latitude\":-30,\"longitude\":50}}");
            waitFor("the caster's move", 20000, () -> status.isFollowingAndGetFOV(new TelescopeField(), ra, dec) && Math.abs(AstroLib.RAD_TO_DEG(dec.value) + 30) < 1e-9);
            assertEquals(230, AstroLib.RAD_TO_DEG(ra.value), 1e-9);
        } finally {
            status.stopFollowingObservingStatus(null);
            AppTestSupport.parseServerRequest("DELETE", cast, null);
        }
    }

    @Test
    public void liveSkySettingsLinkOpensTheAccountScreen() throws Exception {
        SkySafariActivity main = startSignedOut();
        openLink(main, "skysafari://settings/livesky", SkySafariLiveSkySettingsLauncher.class);
        assertTrue(AppTestSupport.topFragment() instanceof LiveSkyAccountFragment);
    }

    @Test
    public void privacySwitchKeepsUserOutOfStatisticsInClientInfo() throws Exception {
        SkySafariActivity main = startSignedOut();
        loadUserData();
        Fragment privacy = AppTestSupport.openSettingsRow(main, R.string.settings_opt_privacy);
        assertTrue(privacy instanceof PrivacySettingsFragment);
        androidx.appcompat.widget.SwitchCompat optOut = privacy.getView().findViewById(R.id.settingsPrivacy_switch);
        boolean before = optOut.isChecked();
        optOut.performClick();
        AppTestSupport.idle(300);
        assertEquals(!before, com.norvelin.skysafari.scparse.UserClientInfoArrayMgr.getArrayMgrForCurrentUser().getExcludeFromStatistics());
        assertFalse(UserData.currentUserData().getObjectMgr(com.norvelin.skysafari.scparse.UserClientInfo.class).getLoadedObjects().isEmpty());
    }

    /** The account summary an older (v7) install shares through its provider. */
    public static class OlderInstallProvider extends android.content.ContentProvider {
        static String summaryJson;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"key", "value", "type"});
            cursor.addRow(new Object[] {"summary", summaryJson, "string"});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void olderInstallsAccountIsOfferedForImportWithItsDataSummary() throws Exception {
        String email = newEmail();
        SharedParseUserInfo old = new SharedParseUserInfo();
        old.setParseUserEmail(email);
        old.addParseUserDataItem("ObservingList", 2);
        old.addParseUserDataItem("ObservingSite", 3);
        OlderInstallProvider.summaryJson = old.toJson();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo older = new android.content.pm.PackageInfo();
        older.packageName = SkySafariAppSharedParseUser.SKY_SAFARI_PRO7_PACKAGE_ID;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(older);
        org.robolectric.Robolectric.setupContentProvider(OlderInstallProvider.class,
                SharedParseUserInfoProvider.getAuthorityForPackage(SkySafariAppSharedParseUser.SKY_SAFARI_PRO7_PACKAGE_ID));
        // The device is online (the check needs the internet), as the app's network callback learns.
        AppTestSupport.goOnline(app);
        SkySafariApp.getInstance().updateInternetAvailableFromDefaultNetwork(app.getSystemService(android.net.ConnectivityManager.class));

        // The app's start finds the older install's account and offers to import it.
        SkySafariActivity main = startSignedOut();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        String appName = SkySafariAppSharedParseUser.appNameForPackageId(SkySafariAppSharedParseUser.SKY_SAFARI_PRO7_PACKAGE_ID);
        assertTrue("the offer counts the older install's data",
                AppTestSupport.hasText(offer.getWindow().getDecorView(), main.getString(R.string.sharedparse_importMessage) + "\n\n"
                        + SkySafariAppSharedParseUser.summaryStringWithAppName(appName, old.getParseUserDataSummary())));
        String importFrom = String.format(main.getString(R.string.sharedparse_importFrom), appName);
        View button = AppTestSupport.findWithText(offer.getWindow().getDecorView(), importFrom);
        assertNotNull(button);
        button.performClick();
        AppTestSupport.idle(300);
        // Importing means logging in to that account here.
        Fragment login = AppTestSupport.topFragment();
        assertTrue(login instanceof LiveSkyAccountLoginFragment);
        assertEquals(email, ((EditText) login.getView().findViewById(R.id.liveskyaccountlogin_email)).getText().toString());
    }

    @Test
    public void signedUpUsersDataLoadsSavesAndSyncsToTheServer() throws Exception {
        SkySafariActivity main = startSignedOut();
        signUp(main, newEmail(), "secret-password");
        loadUserData();
        ObservingSite site = ObservingSite.create();
        String name = "Synced site " + System.nanoTime();
        site.setName(name);
        boolean[] saved = {false};
        UserData.currentUserData().addObject(site, e -> saved[0] = true);
        waitFor("site saved", 10000, () -> saved[0]);
        loadUserData();
        assertEquals(1, countOnServer("ObservingSite", "name", name));
        assertEquals(0, UserData.currentUserData().countDirtyObjects());
    }
}
