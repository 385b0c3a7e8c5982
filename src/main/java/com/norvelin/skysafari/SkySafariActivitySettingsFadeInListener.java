/*
 * Listener for the fade to black. When the fade ends, the chart is made visible behind the opaque
 * black view, the settings file is read, the fade-out animation starts, and the image and movie in
 * the chart are removed.
 */
package com.norvelin.skysafari;

import android.view.View;
import android.view.animation.Animation;

import java.io.File;

class SkySafariActivitySettingsFadeInListener implements Animation.AnimationListener {
    final SkySafariActivity activity;
    final String settingsPath;

    SkySafariActivitySettingsFadeInListener(final SkySafariActivity activity, final String settingsPath) {
        this.activity = activity;
        this.settingsPath = settingsPath;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Alpha 1 keeps the black view fully opaque while the settings are read.
        this.activity.blackView.setAlpha(1.0f);
        this.activity.chartView.setVisibility(View.VISIBLE);
        // The path read is the one captured when the listener was built.
        this.activity.settings.readFromFile(new File(this.settingsPath));
        this.activity.blackView.startAnimation(this.activity.fadeOutAnim);
        // Both removals pass false and run after the fade-out has started.
        this.activity.removeImageInChart(false);
        this.activity.removeMovieInChart(false);
    }
}
