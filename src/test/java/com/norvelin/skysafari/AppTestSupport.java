package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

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
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = awaitStartedActivity(app, 10000);
        SkySafariActivity main = Robolectric.buildActivity(SkySafariActivity.class, next).setup().get();
        idle(300);
        return main;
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

    /** The fragment on top of the main screen's back stack. */
    static Fragment topFragment() {
        return CommonFragment.topFragment();
    }
}
