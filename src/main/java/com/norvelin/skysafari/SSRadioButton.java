package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The app's radio button; colours come from the app theme.
 */
public class SSRadioButton extends AppCompatRadioButton {

    public SSRadioButton(Context context) {
        super(context);
    }

    public SSRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
