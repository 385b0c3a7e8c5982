/*
 * Runnable with no arguments of its own that calls the fragment's
 * _lambda$calculateAndApplyResponsiveLayout$1$com_norvelin_skysafari_PhotoGalleryFragment when
 * run.
 */
package com.norvelin.skysafari;

public final class ResponsiveLayoutRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;

    public ResponsiveLayoutRunnable(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        this.fragment._lambda$calculateAndApplyResponsiveLayout$1$com_norvelin_skysafari_PhotoGalleryFragment();
    }
}
