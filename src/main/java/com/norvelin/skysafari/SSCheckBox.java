package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box; colours come from the app theme.
 */
public class SSCheckBox extends AppCompatCheckBox {

    public SSCheckBox(Context context) {
        super(context);
    }

    public SSCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
