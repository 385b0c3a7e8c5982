package com.norvelin.skysafari;

class SkySafariActivityPendingImportedImageRunnable implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivityPendingImportedImageRunnable(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Runnable wrapper so the pending imported image can be handled later.
     */
    public void run() {
        this.this$0.handlePendingImportedImage();
    }
}
