package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The app's start, as Android runs it: the launcher, its permission check and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenAndNotificationLaunchForwardsExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertTrue("the splash layout is shown", content.getChildCount() > 0);

        Intent next = AppTestSupport.awaitStartedActivity(app, 10000);
        assertNotNull("the splash goes on to the main screen", next);
        assertEquals(SkySafariActivity.class.getName(), next.getComponent().getClassName());

        SkySafariActivity main = Robolectric.buildActivity(SkySafariActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.chartView);
        assertTrue("the chart is shown", main.chartView.isShown());
        ViewGroup toolbarButtons = main.findViewById(R.id.main_toolbar_content);
        assertTrue("the toolbar has its buttons", toolbarButtons.isShown() && toolbarButtons.getChildCount() > 0);
        assertEquals(main, SkySafariActivity.currentInstance);

        // A notification tap launches the app again through SkySafariLauncher.
        Intent launch = new Intent(app, SkySafariLauncher.class);
        launch.putExtra(Constants.NOTIFICATION_TITLE_KEY, "Moon rises");
        Robolectric.buildActivity(SkySafariLauncher.class, launch).setup();
        next = AppTestSupport.awaitStartedActivity(app, 10000);
        assertNotNull(next);
        assertEquals(SkySafariActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Moon rises", next.getStringExtra(Constants.NOTIFICATION_TITLE_KEY));
        Bundle pending = SkySafariActivity.onResumeBundle;
        assertEquals("Moon rises", pending.getString(Constants.NOTIFICATION_TITLE_KEY));
    }
}
