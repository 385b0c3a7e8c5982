/*
 * Binds a SkySafariAppScopeControl so that its argument-free
 * _lambda$connectOrigin$0$com_norvelin_skysafari_SkySafariAppScopeControl runs whenever this
 * Runnable is executed.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlConnectOriginStartRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public SkySafariAppScopeControlConnectOriginStartRunnable(SkySafariAppScopeControl control) {
        this.control = control;
    }

    @Override public final void run() {
        control._lambda$connectOrigin$0$com_norvelin_skysafari_SkySafariAppScopeControl();
    }
}
