package com.norvelin.skysafari;

/**
 * Runnable for onPickerImageUnreadable, which takes no Uri and needs only the activity.
 */
public final class SkySafariActivityPickerImageUnreadableRunnable implements Runnable {
    public final SkySafariActivity activity;

    public SkySafariActivityPickerImageUnreadableRunnable(SkySafariActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.onPickerImageUnreadable();
    }
}
