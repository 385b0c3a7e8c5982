package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric runs this in place of SkySafariApp (its "Test" + application class convention). It
 * does the installer's part: the manifest's normal permissions are granted before the app starts.
 * Media players throw IllegalStateException where Android's do (prepare() with no source).
 * A subclass gives the package name of another flavour, which the flavour check in onCreate reads;
 * resources and themes stay those of the built package.
 */
public class TestSkySafariApp extends SkySafariApp {
    /** The package the app is installed under as onCreate sees it; null: the built one. */
    private final String flavourPackage;
    private boolean creating;

    public TestSkySafariApp() {
        this(null);
    }

    protected TestSkySafariApp(String flavourPackage) {
        this.flavourPackage = flavourPackage;
    }

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        creating = true;
        try {
            super.onCreate();
        } finally {
            creating = false;
        }
    }

    @Override
    public String getPackageName() {
        return creating && flavourPackage != null ? flavourPackage : super.getPackageName();
    }
}
