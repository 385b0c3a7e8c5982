/*
 * Runnable that calls SkySafariAppOrigin.forgetMissingKeptLog and holds no state.
 */
package com.norvelin.skysafari;

public final class SkySafariAppOriginForgetMissingLogRunnable implements Runnable {

    @Override public final void run() {
        SkySafariAppOrigin.forgetMissingKeptLog();
    }
}
