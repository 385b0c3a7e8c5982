// Plain stand-in for the OneSignal 5 SDK (com.onesignal.OneSignal), with only the members this app
// calls (SkySafariApp.onCreate). There is no push service here: the calls only log (unless the log
// level is NONE).
package com.onesignal;

import android.content.Context;
import android.util.Log;

import com.onesignal.debug.LogLevel;

public final class OneSignal {

    private static final String TAG = "OneSignal";

    private static final Debug debug = new Debug();
    private static final Location location = new Location();

    private OneSignal() {}

    /** What getDebug() returns: holds the SDK's log level. */
    public static final class Debug {
        private LogLevel logLevel;

        public void setLogLevel(LogLevel level) {
            logLevel = level;
        }
    }

    /** What getLocation() returns. Nothing is ever sent, so sharing is only logged. */
    public static final class Location {
        public void setShared(boolean value) {
            log("location sharing " + (value ? "on" : "off") + " (nothing is sent)");
        }
    }

    public static Debug getDebug() {
        return debug;
    }

    public static Location getLocation() {
        return location;
    }

    /** Only logs: no subscription is made and no notification will arrive. */
    public static void initWithContext(Context context, String applicationId) {
        log("initialised for " + applicationId + "; no push service, notifications are off");
    }

    private static void log(String message) {
        if (debug.logLevel != LogLevel.NONE) {
            Log.i(TAG, message);
        }
    }
}
