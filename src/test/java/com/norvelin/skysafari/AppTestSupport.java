package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import com.norvelin.skysafari.scparse.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as a user does and runs its looper, for the tests of every part. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper (and the real time background work takes) until an activity is started. */
    static Intent awaitStartedActivity(Application app, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** Launches the app from its launcher, with location granted, and returns the main screen. */
    static SkySafariActivity startMainScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The engine stand-in is loaded once a JVM: each test's new app starts with no chart, as a new process would.
        SkyChart.setCSkyChartPtr(0);
        // Likewise the user manager: an auto-login of the last test whose callbacks went with its looper is forgotten.
        SCParseUserMgr.reset();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = awaitStartedActivity(app, 10000);
        SkySafariActivity main = Robolectric.buildActivity(SkySafariActivity.class, next).setup().get();
        idle(300);
        // The start's sync (the server is found, a new user is made a device account with an id, then its data loads)
        // ends before the user acts: while the account is made, a new Parse object would throw.
        for (int i = 0; i < 200 && SCParse.doesParse() && !(SCParse.inst().isParseServerConnected()
                && SCParseUser.currentUser().getObjectId() != null && !SCParseUserMgr.inst().autoLoggingIn()
                && !UserData.currentUserData().isLoading()); i++) {
            idle(100);
        }
        return main;
    }

    /** Runs the main looper until the condition holds (real time for background work and devices). */
    static void waitFor(String what, long timeoutMillis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(100);
        }
    }

    /** Runs the main looper for the given time, with real time for background threads to work. */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves real time for the next moment at which the chart's sidereal time is lst (radians). */
    static void setChartSiderealTime(SkySafariActivity main, double lst) {
        main.getSettings().setRealTime(false);
        double turn = 2 * Math.PI, ahead = ((lst - SkyChart.getSiderealTime()) % turn + turn) % turn;
        main.setJulianDate(SkyChart.getJulianDate() + ahead / turn / 1.0027379);
    }

    /** Measures and lays out a view at the given size, as a list needs before it shows its rows. */
    static void layOut(android.view.View view, int width, int height) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Opens Settings from the main screen's toolbar. */
    static SettingsMainFragment openSettings(SkySafariActivity main) throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSettings);
        idle(300);
        Fragment top = topFragment();
        org.junit.Assert.assertTrue("the settings list is on top", top instanceof SettingsMainFragment);
        return (SettingsMainFragment) top;
    }

    /** Taps the enabled settings row with the title given and returns the fragment then on top. */
    static Fragment tapSettingsRow(SettingsMainFragment settings, int titleRes) throws InterruptedException {
        String title = settings.getString(titleRes);
        android.widget.ListView list = settings.getView().findViewById(R.id.mainSettings_mainList);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            android.widget.TextView text = row.findViewById(R.id.ssviewholder_item_text);
            if (text != null && title.contentEquals(text.getText()) && adapter.isEnabled(i)) {
                list.performItemClick(row, i, i);
                idle(300);
                return topFragment();
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /** Opens Settings from the toolbar and taps the row with this title. */
    static Fragment openSettingsRow(SkySafariActivity main, int titleRes) throws InterruptedException {
        return tapSettingsRow(openSettings(main), titleRes);
    }

    /** The device goes online (a validated internet connection), as the app's network callbacks learn. */
    static void goOnline(android.content.Context context) {
        android.net.ConnectivityManager connectivity = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /** The view itself or its first descendant that is a text view showing exactly this text; null if none. */
    static android.view.View findWithText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view or one of its descendants is a text view showing exactly this text. */
    static boolean hasText(android.view.View v, String text) {
        return findWithText(v, text) != null;
    }

    /** The fragment on top of the main screen's back stack. */
    static Fragment topFragment() {
        return CommonFragment.topFragment();
    }

    /** A request to the local Parse server's REST API with the master key, as its operator sends it; the answer. */
    static org.json.JSONObject parseServerRequest(String method, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(CloudAccountTest.SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "skysafari");
        c.setRequestProperty("X-Parse-Master-Key", "skysafari-master");
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        org.junit.Assert.assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 300);
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
