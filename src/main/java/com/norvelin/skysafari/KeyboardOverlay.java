/*
 * Covers the soft keyboard with a non-touchable popup filled with the night-vision overlay color.
 * Its height is the keyboard inset plus the navigation bar inset, and a negative bottom offset
 * pushes it down by the bar's height so the bar area is covered too. checkPopupWindow shows or
 * resizes it while the keyboard is visible, and once the keyboard is gone it schedules a dismissal
 * 250 ms later. pendingHide blocks further checks until that dismissal runs.
 */
package com.norvelin.skysafari;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardOverlay
{
    private static String TAG = "KeyboardOverlay";

    private PopupWindow mPopupWindow;
    private View mRootLayout;
    /**
     * True from scheduling the delayed hide until it runs; meanwhile every check does nothing, so
     * a keyboard reopened within 250 ms is not covered until a later check.
     */
    private boolean pendingHide;
    private View overlay;

	@SuppressLint("ClickableViewAccessibility")
	public KeyboardOverlay(SkySafariActivity activity)
	{
        overlay = new View(activity);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(activity.getResources().getColor(R.color.nightvision_keyboard_overlay));

        // Starts at height zero and not focusable, so the keyboard keeps input focus.
        mPopupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, 0, false);

        // Not touchable, so taps pass through to the keyboard below.
        mPopupWindow.setTouchable(false);
        mPopupWindow.setTouchModal(false);

        mPopupWindow.setOverlapAnchor(true);
        mPopupWindow.setAttachedInDecor(false);
        mPopupWindow.setIsClippedToScreen(true); // must be true to handle edge to edge
        mPopupWindow.setClippingEnabled(false); // set to false to handle edge to edge

        mRootLayout = activity.mainContentView;

        pendingHide = false;
    }

	/**
	 * Clears pendingHide first so later checks work again, then dismisses.
	 */
	private Runnable hidePopupRunnable = new Runnable() {
		@Override
		public void run()
		{
            pendingHide = false;
			mPopupWindow.dismiss();

            // Reset our edge to edge to normal
            SkySafariActivity.currentInstance.adjustNavButtonsForTheme();
        }
	};

    private Runnable checkPopupWindowRunnable = new Runnable() {
        @Override
        public void run() {
            checkPopupWindow();
        }
    };

    private void checkPopupWindow(){

        checkPopupWindow(false);
    }

    private void checkPopupWindow(boolean layoutChanged){

        // layoutChanged forces a resize even while showing; otherwise a showing popup is left as
        // is.
        if (!pendingHide){

            int imeHeight = getImeHeight();

            if (imeHeight > 0){
                // check to see if we need to resize
                if (!mPopupWindow.isShowing() || layoutChanged){
                    showPopupWindow(imeHeight);
                }
            }
            else if (mPopupWindow.isShowing()){
                pendingHide = true;
                // Delayed so a brief gap in the keyboard insets does not make the overlay flicker.
                mRootLayout.postDelayed(hidePopupRunnable, 250);
            }
        }
    }

    private int getImeHeight()
    {
        final int height;

        WindowInsetsCompat insets = SkySafariActivity.currentInstance.getWindowInsets();
        // Missing insets or a hidden keyboard give zero, which leads to a hide; a keyboard inset
        // of 800 and a bar inset of 48 give 848.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            height = imeInsets.bottom + navInsets.bottom;
        } else {
            height = 0;
        }

        return height;
    }

    private int getScreenHeight()
    {
        Display display = ((WindowManager)mRootLayout.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();

        display.getSize( point );

        return point.y;
    }


    private void showPopupWindow(int imeHeight)
    {
        int margin;

        WindowInsetsCompat insets = SkySafariActivity.currentInstance.getWindowInsets();
        if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
            // When the IME is up, measure only the navigation bar height and adjust the PopupWindow accordingly
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            margin = -navInsets.bottom;
        } else {
            // If the IME is not visible, no adjustment needed
            margin = 0;
        }

        try
        {
            // A showing popup is moved and resized in place; a new one first cancels any queued
            // hide so it is not dismissed right after appearing.
            if (mPopupWindow.isShowing())
                mPopupWindow.update(0, margin, ViewGroup.LayoutParams.MATCH_PARENT, imeHeight);
            else
            {
                mRootLayout.removeCallbacks( hidePopupRunnable );
                mRootLayout.removeCallbacks( checkPopupWindowRunnable );

                mPopupWindow.setHeight(imeHeight);
                mPopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, margin);
            }
        }
        catch (IllegalStateException ex)
        {
            // ignore
        }

    }

	public void destroy()
	{
		mPopupWindow.dismiss();
	}

    void layoutChangedForActivity(boolean layoutChanged)
    {
        checkPopupWindow(layoutChanged);


        // hide if our parent has lost focus
        if (!mRootLayout.hasWindowFocus())
            mPopupWindow.dismiss();
    }
}
