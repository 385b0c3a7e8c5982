/*
 * Watches a view's layout changes and, in night vision mode, shows or updates a tinted overlay
 * over the soft keyboard when the default input method is not the app's own keyboard service. The
 * overlay is created on first need and reused afterwards; when the app's keyboard is the default
 * it is dismissed.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

public class KeyboardLayoutListener implements View.OnLayoutChangeListener
{
    private static String TAG = "KeyboardLayoutListener";

    private KeyboardOverlay keyboardOverlay;

    public void destroyKeyboardOverlay()
    {
        if (keyboardOverlay != null)
            keyboardOverlay.destroy();
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        boolean sizeChanged;

        // Only a change in bottom or right counts, and the flag makes the overlay resize even when
        // it is already showing.
        sizeChanged = (bottom != oldBottom ) || (right != oldRight);

        if (sizeChanged)
            Log.d(TAG, "onLayoutChange " + bottom + " " + right + " " + oldBottom + " " + oldRight + " " + (oldBottom - bottom));

		String defaultInputMethod = android.provider.Settings.Secure.getString(SkySafariActivity.currentInstance.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
		// A device with no default input method chosen gives null.
		if (defaultInputMethod == null)
			defaultInputMethod = "";

		// lastIndexOf gives -1 when there is no slash, so the whole string is kept; "a.b/c.D"
		// gives "c.D".
		String defaultLabel = defaultInputMethod.substring( defaultInputMethod.lastIndexOf("/") + 1); // Strip path portion
		boolean currentKeyboardIsSkySafari = ("com.norvelin.skysafari.KeyboardService".equals( defaultLabel ));

		if (SkySafariActivity.isNightVision() && !currentKeyboardIsSkySafari)
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            // A missing setting counts as true, so the overlay is on unless turned off.
            boolean showRedKeyboardOverlay = sp.getBoolean("showRedKeyboardOverlay", true); // default true

            if (showRedKeyboardOverlay)
            {
                if (keyboardOverlay == null)
                    keyboardOverlay = new KeyboardOverlay( SkySafariActivity.currentInstance );
                if (keyboardOverlay != null)
                    keyboardOverlay.layoutChangedForActivity( sizeChanged );
            }
        }
        else if(SkySafariActivity.isNightVision() && currentKeyboardIsSkySafari)
        {
            // destroy only dismisses the popup, so the same overlay can be shown again by a later
            // layout change.
            if (keyboardOverlay != null)
            {
                keyboardOverlay.destroy();
            }
        }
    }
}
