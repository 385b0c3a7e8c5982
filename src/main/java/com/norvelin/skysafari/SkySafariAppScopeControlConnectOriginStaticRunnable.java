/*
 * Stateless Runnable that calls the static SkySafariAppScopeControl._lambda$connectOrigin$2 when
 * run.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlConnectOriginStaticRunnable implements Runnable {

    @Override public final void run() {
        SkySafariAppScopeControl._lambda$connectOrigin$2();
    }
}
