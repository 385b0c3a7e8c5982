package com.norvelin.skysafari;

/**
 * Runnable for handler 4 of copyPickerImageAndPushConfirmFragment, which takes no Uri and needs
 * only the activity.
 */
public final class SkySafariActivityPickerImageUnreadableRunnable implements Runnable {
    public final SkySafariActivity f$0;

    public SkySafariActivityPickerImageUnreadableRunnable(SkySafariActivity skySafariActivity) {
        this.f$0 = skySafariActivity;
    }

    public final void run() {
        this.f$0.onPickerImageUnreadable();
    }
}
