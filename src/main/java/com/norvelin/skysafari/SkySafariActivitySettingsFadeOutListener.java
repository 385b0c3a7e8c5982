/*
 * Listener for the fade-out from black. When it ends, the black view is cleared and removed from
 * chartViewHolder, the optional follow-up runnable runs, and the loading-with-fade flag is
 * cleared.
 */
package com.norvelin.skysafari;

import android.view.animation.Animation;

class SkySafariActivitySettingsFadeOutListener implements Animation.AnimationListener {
    final SkySafariActivity activity;
    final Runnable runnable;

    SkySafariActivitySettingsFadeOutListener(final SkySafariActivity activity, final Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.blackView.setAlpha(0.0f);
        this.activity.chartViewHolder.removeView(this.activity.blackView);
        // The runnable may be null. It runs before the flag is cleared, so the flag is still set
        // while it runs.
        if (this.runnable != null) {
            this.runnable.run();
        }
        SkySafariActivity.setLoadingSettingsWithFade(this.activity, false);
    }
}
