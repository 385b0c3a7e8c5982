/*
 * Image view that tints bitmaps to match the app's night vision or monochrome display mode when
 * they are set.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SSImageView extends AppCompatImageView {
    public SSImageView(Context context) {
        super(context);
    }

    public SSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True only during setImageBitmap, which hands the bitmap on to setImageDrawable as a
     * drawable; this limits the filter to bitmaps and leaves drawables set directly untouched.
     */
    private boolean settingBitmap = false;

    @Override
    public void setImageBitmap(Bitmap bm) {
        settingBitmap = true;
        super.setImageBitmap(bm);
        settingBitmap = false;
    }

    @Override
    public void setImageDrawable(Drawable d) {
        // Night vision multiplies by the app tint color, monochrome applies a HUE blend with
        // black, and otherwise any earlier filter on the drawable is removed.
        if (d != null && settingBitmap) {
            if (SkySafariActivity.isNightVision())
                d.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY);
            else if (SkySafariActivity.isMonochrome())
                d.setColorFilter(new BlendModeColorFilter(Color.BLACK, BlendMode.HUE));
            else
                d.clearColorFilter();
        }
        super.setImageDrawable(d);
    }
}
