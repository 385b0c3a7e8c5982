package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric runs this in place of SkySafariApp (its "Test" + application class convention). It
 * does the installer's part: the manifest's normal permissions are granted before the app starts.
 */
public class TestSkySafariApp extends SkySafariApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
        super.onCreate();
    }
}
