/*
 * Runnable that has the activity process its pending imported image through
 * handlePendingImportedImage.
 */
package com.norvelin.skysafari;

class SkySafariActivityPendingImportedImageRunnable implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityPendingImportedImageRunnable(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.handlePendingImportedImage();
    }
}
