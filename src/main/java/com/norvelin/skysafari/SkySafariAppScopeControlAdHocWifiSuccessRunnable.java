/*
 * Binds a SkySafariAppScopeControl so that its argument-free
 * _lambda$handleOriginAdHocWiFiConnectionSuccess$7$com_norvelin_skysafari_SkySafariAppScopeControl
 * runs whenever this Runnable is executed.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlAdHocWifiSuccessRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public SkySafariAppScopeControlAdHocWifiSuccessRunnable(SkySafariAppScopeControl control) {
        this.control = control;
    }

    @Override public final void run() {
        control._lambda$handleOriginAdHocWiFiConnectionSuccess$7$com_norvelin_skysafari_SkySafariAppScopeControl();
    }
}
