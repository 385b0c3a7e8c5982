/*
 * View.OnLayoutChangeListener that gives the changed view and its new and old bounds to the
 * fragment's _lambda$onCreateView$0$com_norvelin_skysafari_PhotoGalleryFragment, unchanged and in
 * the same order.
 */
package com.norvelin.skysafari;

import android.view.View;

public final class OnCreateViewLayoutChangeListener implements View.OnLayoutChangeListener {
    public final PhotoGalleryFragment fragment;

    public OnCreateViewLayoutChangeListener(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Android calls this after a layout pass changes the view's bounds. For example, a width
     * change from 1080 to 1920 arrives as oldRight 1080 and right 1920.
     */
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.fragment._lambda$onCreateView$0$com_norvelin_skysafari_PhotoGalleryFragment(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
