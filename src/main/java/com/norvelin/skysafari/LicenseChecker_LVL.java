package com.norvelin.skysafari;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Licence check at start. The check asks the licence server whether this install may run and
 * reports the answer to its callback on the main thread. The server is a stand-in that refuses
 * every request: no key is held here, and every check ends in dontAllow(NOT_LICENSED).
 */
public class LicenseChecker_LVL {

    /** Server answers, as the callback receives them. */
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;

    /** Errors reported through applicationError. */
    public static final int ERROR_CHECK_IN_PROGRESS = 1;

    /**
     * Told the outcome of checkAccess. Exactly one method is called per check.
     */
    public interface Callback {
        void allow(int reason);
        void dontAllow(int reason);
        void applicationError(int errorCode);
    }

    /**
     * Stand-in for the licence server: whatever it is asked, it answers NOT_LICENSED.
     */
    private static final class LicenseServer {
        int verify(String packageName, int nonce) {
            return NOT_LICENSED;
        }
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LicenseServer server = new LicenseServer();
    private boolean checking;

    public LicenseChecker_LVL(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts a check. Only the server's LICENSED answer allows; any other answer refuses. A check
     * started while another is pending is reported as an application error.
     */
    public void checkAccess() {
        if (checking) {
            handler.post(() -> callback.applicationError(ERROR_CHECK_IN_PROGRESS));
            return;
        }
        checking = true;
        final int response = server.verify(context.getPackageName(), (int) (System.nanoTime() & 0x7fffffff));
        handler.post(() -> {
            checking = false;
            if (response == LICENSED)
                callback.allow(response);
            else
                callback.dontAllow(response);
        });
    }
}
