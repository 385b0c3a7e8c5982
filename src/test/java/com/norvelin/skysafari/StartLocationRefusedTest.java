package com.norvelin.skysafari;

import static com.norvelin.skysafari.AppTestSupport.awaitStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A start where the user refuses location (its own JVM: the app's data set-up runs once a process). */
@RunWith(RobolectricTestRunner.class)
public class StartLocationRefusedTest {

    @Test
    public void refusedLocationStillGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent request = awaitStartedActivity(app, 5000);
        assertEquals("the splash asks for location", "android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        splash.onRequestPermissionsResult(SkySafariApp.PERMISSIONS_REQUEST_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = awaitStartedActivity(app, 10000);
        assertNotNull(next);
        assertEquals(SkySafariActivity.class.getName(), next.getComponent().getClassName());
    }
}
