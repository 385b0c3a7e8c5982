package com.norvelin.skysafari;

import java.io.File;

/**
 * Captures the origin, serial number and log file so this log-file check step runs on that origin later.
 */
public final class SkySafariAppOriginCheckLogFileRunnable implements Runnable {
    public final SkySafariAppOrigin origin;
    public final String serialNumber;
    public final File logFile;
    public SkySafariAppOriginCheckLogFileRunnable(SkySafariAppOrigin origin, String serialNumber, File logFile) {
        this.origin = origin;
        this.serialNumber = serialNumber;
        this.logFile = logFile;
    }

    @Override public final void run() {
        origin.checkKeptLogFileExists(serialNumber, logFile);
    }
}
