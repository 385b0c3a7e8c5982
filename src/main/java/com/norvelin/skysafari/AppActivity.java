package com.norvelin.skysafari;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's main activity. It keeps track of the current and the primary activity, installs
 * the app theme chosen in the appearance settings and holds the tint colour that views use to
 * match it.
 *
 * The primary activity is the one the app runs in; a secondary one is started with an intent
 * marked by markIntentForSecondaryActivity (e.g. to view a settings file) and leaves the primary
 * one as it is. The current activity is the one most recently created or resumed.
 */
public class AppActivity extends AppCompatActivity implements Constants {

    /** Intent extra that marks an activity as secondary. */
    public static final String SECONDARY_ACTIVITY_KEY = "com.norvelin.skysafari.SecondaryActivity";
    /** Instance state: the app theme the activity was created with. */
    private static final String CREATED_THEME_KEY = "com.norvelin.skysafari.CreatedAppTheme";

    /** App theme constants (see ThemeHelper). */
    public static final int THEME_NIGHT_VISION = 0;
    public static final int THEME_DEEP_SPACE = 1;
    public static final int THEME_CELESTRON = 6;

    /** Tint in night vision: only red light. */
    public static final int NIGHT_VISION_TINT_COLOR = Color.RED;
    /** Tint in the other themes: white, which leaves colours as they are when multiplied. */
    public static final int DEFAULT_TINT_COLOR = Color.WHITE;

    public static AppActivity currentActivity;
    public static AppActivity primaryActivity;

    private static int tintColor = DEFAULT_TINT_COLOR;

    private int createdTheme = -1;
    private boolean recreatedForThemeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        if (!isMarkedSecondary(getIntent()))
            primaryActivity = this;

        createdTheme = getAppTheme();
        recreatedForThemeSwitch = (savedInstanceState != null)
                && savedInstanceState.containsKey(CREATED_THEME_KEY)
                && savedInstanceState.getInt(CREATED_THEME_KEY) != createdTheme;
        setTheme(ThemeHelper.getStyleResForTheme(createdTheme));
        setTintColor();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CREATED_THEME_KEY, createdTheme);
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this)
            currentActivity = (primaryActivity != this) ? primaryActivity : null;
        if (primaryActivity == this)
            primaryActivity = null;
        super.onDestroy();
    }

    private static boolean isMarkedSecondary(Intent intent) {
        return intent != null && intent.getBooleanExtra(SECONDARY_ACTIVITY_KEY, false);
    }

    /** True for the activity the app runs in, false for a secondary one. */
    public boolean isPrimaryInstance() {
        return primaryActivity == this;
    }

    /**
     * True when the activity was recreated because the app theme changed since the instance it
     * replaces was created.
     */
    public boolean isRecreatedForThemeSwitch() {
        return recreatedForThemeSwitch;
    }

    /**
     * Marks an intent that starts an activity of this app as secondary, in a task of its own so
     * that the primary activity stays as it is.
     */
    public static void markIntentForSecondaryActivity(Intent intent) {
        intent.putExtra(SECONDARY_ACTIVITY_KEY, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }

    // ---- Theme and tint ----------------------------------------------------------------------------

    /** The theme an edition starts with: Celestron for the Celestron apps, else Deep Space. */
    public static int defaultTheme() {
        if (SkySafariApp.CELESTRON_ORIGIN || SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX)
            return THEME_CELESTRON;
        return THEME_DEEP_SPACE;
    }

    /** The app theme stored in the preferences (APP_THEME_KEY), or the edition's default. */
    public static int getAppTheme() {
        Context context = (currentActivity != null) ? currentActivity : primaryActivity;
        if (context == null)
            return defaultTheme();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(APP_THEME_KEY, defaultTheme());
    }

    /** Sets the tint colour from the app theme: red in night vision, otherwise white. */
    public static void setTintColor() {
        tintColor = (getAppTheme() == THEME_NIGHT_VISION) ? NIGHT_VISION_TINT_COLOR : DEFAULT_TINT_COLOR;
    }

    public static int getTintColor() {
        return tintColor;
    }

    /** The tint colour for text and icons. */
    public static ColorStateList getTintTextColor() {
        return ColorStateList.valueOf(tintColor);
    }

    // ---- Layout ------------------------------------------------------------------------------------

    /** Screen scale factor: pixels per density-independent unit, including the font scale. */
    public float getScaleFactor() {
        return getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * True when lists and their details fit side by side: in landscape on a screen at least
     * 600 dp wide in both orientations.
     */
    public boolean wantMasterChildLayout() {
        Configuration config = getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && config.smallestScreenWidthDp >= 600;
    }

    /**
     * Shows or hides the time flow bar. An activity without one has nothing to show; the main
     * activity, which has the bar, overrides this.
     */
    public void toggleTimeFlow(boolean animated) {
    }
}
