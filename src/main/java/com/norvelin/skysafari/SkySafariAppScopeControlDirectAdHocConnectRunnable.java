/*
 * Binds a SkySafariAppScopeControl and a CompletionHandler. When run, it passes the handler to
 * _lambda$attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler$9$com_norvelin_skysafari_SkySafariAppScopeControl,
 * which decides whether and when the handler is called.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlDirectAdHocConnectRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public final CompletionHandler handler;
    public SkySafariAppScopeControlDirectAdHocConnectRunnable(SkySafariAppScopeControl control, CompletionHandler handler) {
        this.control = control;
        this.handler = handler;
    }

    @Override public final void run() {
        control._lambda$attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler$9$com_norvelin_skysafari_SkySafariAppScopeControl(handler);
    }
}
