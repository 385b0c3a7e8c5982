package com.norvelin.skysafari;

import java.io.IOException;

/**
 * Carries a failed upload's result code and IOException to the listener through the static
 * SkySafariAppOrigin failure step.
 */
public final class SkySafariAppOriginUploadFailureRunnable implements Runnable {
    public final SkySafariAppOrigin.UploadLogFileListener listener;
    public final int resultCode;
    public final IOException exception;
    public SkySafariAppOriginUploadFailureRunnable(SkySafariAppOrigin.UploadLogFileListener listener, int resultCode, IOException exception) {
        this.listener = listener;
        this.resultCode = resultCode;
        this.exception = exception;
    }

    @Override public final void run() {
        SkySafariAppOrigin.notifyUploadDone(listener, resultCode, exception);
    }
}
