/*
 * Binds a SkySafariAppScopeControl and a name so that
 * _lambda$connectOrigin$1$com_norvelin_skysafari_SkySafariAppScopeControl runs with that name
 * whenever this Runnable is executed.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlConnectOriginWithNameRunnable implements Runnable {
    public final SkySafariAppScopeControl control;
    public final String name;
    public SkySafariAppScopeControlConnectOriginWithNameRunnable(SkySafariAppScopeControl control, String name) {
        this.control = control;
        this.name = name;
    }

    @Override public final void run() {
        control._lambda$connectOrigin$1$com_norvelin_skysafari_SkySafariAppScopeControl(name);
    }
}
