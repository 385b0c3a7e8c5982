package com.norvelin.skysafari;

import java.io.File;

/**
 * Captures the origin, serial number and log file so this check-and-upload step runs on that origin later.
 */
public final class SkySafariAppOriginCheckLogUploadRunnable implements Runnable {
    public final SkySafariAppOrigin origin;
    public final String serialNumber;
    public final File logFile;
    public SkySafariAppOriginCheckLogUploadRunnable(SkySafariAppOrigin origin, String serialNumber, File logFile) {
        this.origin = origin;
        this.serialNumber = serialNumber;
        this.logFile = logFile;
    }

    @Override public final void run() {
        origin.uploadKeptLogs(serialNumber, logFile);
    }
}
