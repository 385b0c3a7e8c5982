/*
 * Captures the six arguments of a log upload so that SkySafariAppOrigin.uploadLogFiles runs with
 * them later, on whatever thread executes this Runnable. The listener is handed to that method
 * unchanged, and that method decides how the outcome is reported.
 */
package com.norvelin.skysafari;

import java.io.File;

public final class SkySafariAppOriginUploadLogRunnable implements Runnable {
    public final String serialNumber;
    public final String email;
    public final File logFile;
    public final String description;
    public final File androidLogFile;
    public final SkySafariAppOrigin.UploadLogFileListener listener;
    public SkySafariAppOriginUploadLogRunnable(String serialNumber, String email, File logFile, String description, File androidLogFile, SkySafariAppOrigin.UploadLogFileListener listener) {
        this.serialNumber = serialNumber;
        this.email = email;
        this.logFile = logFile;
        this.description = description;
        this.androidLogFile = androidLogFile;
        this.listener = listener;
    }

    @Override public final void run() {
        SkySafariAppOrigin.uploadLogFiles(serialNumber, email, logFile, description, androidLogFile, listener);
    }
}
