package com.norvelin.skysafari;

import android.view.View;
import android.view.animation.Animation;

import java.io.File;

class SkySafariActivitySettingsFadeInListener implements Animation.AnimationListener {
    final SkySafariActivity val$activity;
    final String val$settingsPath;

    SkySafariActivitySettingsFadeInListener(final SkySafariActivity activity, final String settingsPath) {
        this.val$activity = activity;
        this.val$settingsPath = settingsPath;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Fade-in end. The overlay is fully opaque before the settings file is read, so the chart
     * changes under cover. Then fade out.
     */
    public void onAnimationEnd(Animation animation) {
        this.val$activity.blackView.setAlpha(1.0f);
        this.val$activity.chartView.setVisibility(View.VISIBLE);
        this.val$activity.settings.readFromFile(new File(this.val$settingsPath));
        this.val$activity.blackView.startAnimation(this.val$activity.fadeOutAnim);
        // The chart image and movie are removed only after the fade-out has started.
        this.val$activity.removeImageInChart(false);
        this.val$activity.removeMovieInChart(false);
    }
}
