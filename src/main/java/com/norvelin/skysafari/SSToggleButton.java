package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

/**
 * The app's toggle button; colours come from the app theme.
 */
public class SSToggleButton extends AppCompatToggleButton {

    public SSToggleButton(Context context) {
        super(context);
    }

    public SSToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
