/*
 * Applies a color filter matching the app's current display mode to each non-null drawable before
 * passing it on to ShapeableImageView, so images set through this view follow the night-vision or
 * monochrome setting.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;

public class SSShapeableImageView extends ShapeableImageView {

	public SSShapeableImageView(Context context) {
		super(context);
	}
	public SSShapeableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SSShapeableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if(drawable != null ) {
			// Night vision is checked first, so it wins when both modes report true; the mode is
			// read only at the moment a drawable is set.
			if(SkySafariActivity.isNightVision()) {
				drawable.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY);
			}
			else if(SkySafariActivity.isMonochrome()) {
				drawable.setColorFilter(new BlendModeColorFilter(0xFF000000, BlendMode.HUE));
			}
			else {
				drawable.clearColorFilter();
			}
		}
		super.setImageDrawable(drawable);
	}
}
