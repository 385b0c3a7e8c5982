/*
 * Slides a bottom menu vertically with a view property animation. The menu is made visible before
 * a slide in starts and hidden once a slide out ends.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.view.View;

// This utility class contains various animation methods

public class AnimationUtils {
	

	// slide a menu in/out the bottom of the window
	public static void subMenuBottomAnim(final View menu, final boolean isVisible, final int duration)
	{
		// The hidden offset is the menu's current height, so a menu with height 0 does not move
		// down.
		menu.animate()
	    .translationY(isVisible ? 0 : menu.getHeight())
	    .setDuration(duration)
	    .setListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animation) {
			
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE is set only after the slide out, so the menu stays visible while it moves.
				if (!isVisible)
					menu.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {
				if (isVisible)
					menu.setVisibility(View.VISIBLE);
			}});
		
	}

}
