/*
 * Runnable that calls SkySafariAppOrigin.fetchRemoteOriginVersionInfo and holds no state.
 */
package com.norvelin.skysafari;

public final class SkySafariAppOriginVersionQueryRunnable implements Runnable {

    @Override public final void run() {
        SkySafariAppOrigin.fetchRemoteOriginVersionInfo();
    }
}
