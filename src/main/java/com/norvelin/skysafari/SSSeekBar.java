package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The app's seek bar; colours come from the app theme.
 */
public class SSSeekBar extends AppCompatSeekBar {

    public SSSeekBar(Context context) {
        super(context);
    }

    public SSSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
