/*
 * Binds a SkySafariAppScopeControl with an SSID, a password and a CompletionHandler. When run, it
 * passes all three to _lambda$switchToSSID$8$com_norvelin_skysafari_SkySafariAppScopeControl,
 * which decides how the handler is used.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlSwitchToSsidRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public final String ssid;
    public final String password;
    public final CompletionHandler handler;
    public SkySafariAppScopeControlSwitchToSsidRunnable(SkySafariAppScopeControl control, String ssid, String password, CompletionHandler handler) {
        this.control = control;
        this.ssid = ssid;
        this.password = password;
        this.handler = handler;
    }

    @Override public final void run() {
        control._lambda$switchToSSID$8$com_norvelin_skysafari_SkySafariAppScopeControl(ssid, password, handler);
    }
}
