package com.norvelin.skysafari;

import java.io.IOException;

/**
 * Carries an upload's result code and IOException (null when it succeeded) to the listener through the static
 * SkySafariAppOrigin done step.
 */
public final class SkySafariAppOriginUploadDoneRunnable implements Runnable {
    public final SkySafariAppOrigin.UploadLogFileListener listener;
    public final int resultCode;
    public final IOException exception;
    public SkySafariAppOriginUploadDoneRunnable(SkySafariAppOrigin.UploadLogFileListener listener, int resultCode, IOException exception) {
        this.listener = listener;
        this.resultCode = resultCode;
        this.exception = exception;
    }

    @Override public final void run() {
        SkySafariAppOrigin.notifyUploadDone(listener, resultCode, exception);
    }
}
