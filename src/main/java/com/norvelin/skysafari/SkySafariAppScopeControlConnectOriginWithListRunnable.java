/*
 * Binds a SkySafariAppScopeControl together with an origin list, an SSID and a password. When run,
 * it passes all three to the control's
 * _lambda$connectOrigin$4$com_norvelin_skysafari_SkySafariAppScopeControl.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public final class SkySafariAppScopeControlConnectOriginWithListRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    /**
     * Raw ArrayList, so its element type is not checked here; the list reference is passed on as
     * given.
     */
    public final ArrayList origins;
    public final String ssid;
    public final String password;
    public SkySafariAppScopeControlConnectOriginWithListRunnable(SkySafariAppScopeControl control, ArrayList origins, String ssid, String password) {
        this.control = control;
        this.origins = origins;
        this.ssid = ssid;
        this.password = password;
    }

    @Override public final void run() {
        control._lambda$connectOrigin$4$com_norvelin_skysafari_SkySafariAppScopeControl(origins, ssid, password);
    }
}
