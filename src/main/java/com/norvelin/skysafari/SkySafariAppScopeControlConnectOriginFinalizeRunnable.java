/*
 * Binds a SkySafariAppScopeControl so that its argument-free
 * _lambda$connectOrigin$5$com_norvelin_skysafari_SkySafariAppScopeControl runs whenever this
 * Runnable is executed on some thread.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlConnectOriginFinalizeRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public SkySafariAppScopeControlConnectOriginFinalizeRunnable(SkySafariAppScopeControl control) {
        this.control = control;
    }

    @Override public final void run() {
        control._lambda$connectOrigin$5$com_norvelin_skysafari_SkySafariAppScopeControl();
    }
}
