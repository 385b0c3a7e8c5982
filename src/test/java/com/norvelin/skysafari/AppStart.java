package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part of starting the app (README "Start"): launches the manifest's launcher activity,
 * or the activity and intent given by the start.* system properties, as Android would; runs the
 * main looper until the started activities settle; prints what is shown and saves a screenshot.
 * Location, and any permission the app asks for, is granted as a user would grant it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        String component = System.getProperty("start.activity", "");
        if (component.isEmpty()) {
            component = launchers.get(0).activityInfo.name;
        } else if (!component.contains(".")) {
            component = "com.norvelin.skysafari." + component;
        }
        if (!System.getProperty("start.action", "").isEmpty()) {
            intent = new Intent(System.getProperty("start.action"));
        }
        if (!System.getProperty("start.data", "").isEmpty()) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        intent.setClassName(app, component);

        Activity shown = launch(intent);
        long settleUntil = System.currentTimeMillis() + 3000;
        long giveUp = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < settleUntil && System.currentTimeMillis() < giveUp) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // The system's permission dialog: the user grants what is asked, as location above.
                ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
                System.out.println("START: granting " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            } else if (next != null) {
                shown = launch(next);
                settleUntil = System.currentTimeMillis() + 3000;
            }
        }

        System.out.println("START: activity shown: " + shown.getClass().getName());
        for (android.app.Fragment f : shown.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                System.out.println("START: fragment shown: " + f.getClass().getName());
            }
        }
        if (shown instanceof FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    System.out.println("START: fragment shown: " + f.getClass().getName());
                }
            }
        }
        View root = shown.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.screenshot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screenshot: " + png);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("START: starting " + intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
