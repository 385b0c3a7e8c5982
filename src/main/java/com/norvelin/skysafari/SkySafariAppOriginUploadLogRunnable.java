package com.norvelin.skysafari;

import java.io.File;

/**
 * Hands the upload arguments to the static SkySafariAppOrigin upload step. The fields are final,
 * so the values are fixed when the runnable is built.
 */
public final class SkySafariAppOriginUploadLogRunnable implements Runnable {
    public final String logName;
    public final String appVersion;
    public final File logFile;
    public final String deviceId;
    public final File archiveFile;
    public final SkySafariAppOrigin.UploadLogFileListener listener;
    public SkySafariAppOriginUploadLogRunnable(String logName, String appVersion, File logFile, String deviceId, File archiveFile, SkySafariAppOrigin.UploadLogFileListener listener) {
        this.logName = logName;
        this.appVersion = appVersion;
        this.logFile = logFile;
        this.deviceId = deviceId;
        this.archiveFile = archiveFile;
        this.listener = listener;
    }

    @Override public final void run() {
        SkySafariAppOrigin.uploadLogFiles(logName, appVersion, logFile, deviceId, archiveFile, listener);
    }
}
