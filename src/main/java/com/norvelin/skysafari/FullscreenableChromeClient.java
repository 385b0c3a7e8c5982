/*
 * Shows a web page's full-screen custom view by wrapping it in a black holder added to the
 * activity's decor view and hiding the system bars. mCustomView marks whether one is showing: a
 * second request is refused, and hiding undoes the layout, notifies the stored callback and
 * restores the saved orientation.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class FullscreenableChromeClient extends WebChromeClient {


    private Activity mActivity;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private FrameLayout mFullscreenContainer;
    private int mOriginalOrientation;

    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; both overloads share one path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time; a new one is rejected by reporting it hidden at once.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;

        }
        // Saved so onHideCustomView can put the orientation back.
        mOriginalOrientation = mActivity.getRequestedOrientation();
        // The cast assumes the window's decor view is a FrameLayout.
        FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(mActivity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        setFullscreen(true);

        mCustomViewCallback = callback;
        super.onShowCustomView(view,callback);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;

        }

        setFullscreen(false);
        FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);

    }

    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));

        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;

        }
    }

    private void setFullscreen(boolean enabled) {
        final Window win = mActivity.getWindow();
        View decorView = win.getDecorView();

        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(decorView);

        // The status bar is hidden either way; the navigation bar is shown only when leaving full
        // screen outside night vision.
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
        if (!SkySafariActivity.isNightVision() && !enabled) {
            windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
        } else {
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

 }
