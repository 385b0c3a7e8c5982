/*
 * Gives the zoomable TouchImageView the same display-mode filtering: each non-null drawable is
 * tinted for night vision, hue-blended for monochrome, or cleared of any filter before the
 * superclass receives it.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ortiz.touchview.TouchImageView;

public class SSTouchImageView extends TouchImageView {

	public SSTouchImageView(Context context) {
		super(context);
	}
	public SSTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SSTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if(drawable != null) {
			if(SkySafariActivity.isNightVision()) {
				drawable.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY);
			}
			else if(SkySafariActivity.isMonochrome()) {
				drawable.setColorFilter(new BlendModeColorFilter(0xFF000000, BlendMode.HUE));
			}
			else {
				// Clearing matters because a drawable tinted under an earlier mode would otherwise
				// keep that filter.
				drawable.clearColorFilter();
			}
		}
		super.setImageDrawable(drawable);
	}
}
