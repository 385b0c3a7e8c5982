/*
 * Listener handed to an OriginScopeSelectionMenu. It keeps the control, the list adapter, the
 * menu, the feedback flag and a CompletionHandler, all fixed at construction, so that a later pick
 * can be finished with them.
 */
package com.norvelin.skysafari;

public final class SkySafariAppScopeControlWifiScanPickedListener implements SkySafariAppScopeControl.OriginScopeSelectionMenu.OriginScopePickedListener {
    public final SkySafariAppScopeControl control;
    public final SkySafariAppScopeControl.OriginIDListAdapter adapter;
    public final SkySafariAppScopeControl.OriginScopeSelectionMenu menu;
    public final boolean showFeedback;
    public final CompletionHandler handler;
    public SkySafariAppScopeControlWifiScanPickedListener(SkySafariAppScopeControl control, SkySafariAppScopeControl.OriginIDListAdapter adapter, SkySafariAppScopeControl.OriginScopeSelectionMenu menu, boolean showFeedback, CompletionHandler handler) {
        this.control = control;
        this.adapter = adapter;
        this.menu = menu;
        this.showFeedback = showFeedback;
        this.handler = handler;
    }

    /**
     * Each pick forwards the chosen name, together with the four stored values, to
     * _lambda$wifiScanSuccess$10$com_norvelin_skysafari_SkySafariAppScopeControl. The same stored
     * values are reused for every pick this listener receives.
     */
    @Override public final void onOriginScopePicked(String name) {
        control._lambda$wifiScanSuccess$10$com_norvelin_skysafari_SkySafariAppScopeControl(adapter, menu, showFeedback, handler, name);
    }
}
