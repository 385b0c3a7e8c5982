package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * The app's button. It is a MaterialButton, so it takes an icon (setIcon, setIconResource, setIconSize, setIconTint) and can stand in a MaterialButtonToggleGroup; colours come from the app theme.
 */
public class SSButton extends MaterialButton {

    public SSButton(Context context) {
        super(context);
    }

    public SSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
