package com.norvelin.skysafari;

import android.view.animation.Animation;

class SkySafariActivitySettingsFadeOutListener implements Animation.AnimationListener {
    final SkySafariActivity val$activity;
    final Runnable val$runnable;

    SkySafariActivitySettingsFadeOutListener(final SkySafariActivity activity, final Runnable runnable) {
        this.val$activity = activity;
        this.val$runnable = runnable;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Fade-out end. The overlay is removed and the optional completion runs before the flag is set
     * back to false.
     */
    public void onAnimationEnd(Animation animation) {
        this.val$activity.blackView.setAlpha(0.0f);
        this.val$activity.chartViewHolder.removeView(this.val$activity.blackView);
        if (this.val$runnable != null) {
            this.val$runnable.run();
        }
        SkySafariActivity.access$002(this.val$activity, false);
    }
}
