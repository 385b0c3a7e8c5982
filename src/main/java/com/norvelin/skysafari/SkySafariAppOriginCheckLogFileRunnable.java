package com.norvelin.skysafari;

import java.io.File;

/**
 * Captures the origin, log name and file so this log-file check step runs on that origin later.
 */
public final class SkySafariAppOriginCheckLogFileRunnable implements Runnable {
    public final SkySafariAppOrigin origin;
    public final String logName;
    public final File logFile;
    public SkySafariAppOriginCheckLogFileRunnable(SkySafariAppOrigin origin, String logName, File logFile) {
        this.origin = origin;
        this.logName = logName;
        this.logFile = logFile;
    }

    @Override public final void run() {
        origin.checkKeptLogFileExists(logName, logFile);
    }
}
