package com.norvelin.skysafari;

import java.io.File;

/**
 * Captures the origin, log name and file so this check-and-upload step runs on that origin later.
 */
public final class SkySafariAppOriginCheckLogUploadRunnable implements Runnable {
    public final SkySafariAppOrigin origin;
    public final String logName;
    public final File logFile;
    public SkySafariAppOriginCheckLogUploadRunnable(SkySafariAppOrigin origin, String logName, File logFile) {
        this.origin = origin;
        this.logName = logName;
        this.logFile = logFile;
    }

    @Override public final void run() {
        origin.uploadKeptLogs(logName, logFile);
    }
}
