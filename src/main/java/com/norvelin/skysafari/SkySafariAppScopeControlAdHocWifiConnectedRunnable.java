/*
 * Binds a SkySafariAppScopeControl and a name so that the control's
 * _lambda$handleOriginAdHocWiFiConnectionSuccess$6$com_norvelin_skysafari_SkySafariAppScopeControl
 * runs with that name whenever this Runnable is executed.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlAdHocWifiConnectedRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public final String name;
    public SkySafariAppScopeControlAdHocWifiConnectedRunnable(SkySafariAppScopeControl control, String name) {
        this.control = control;
        this.name = name;
    }

    @Override public final void run() {
        control._lambda$handleOriginAdHocWiFiConnectionSuccess$6$com_norvelin_skysafari_SkySafariAppScopeControl(name);
    }
}
