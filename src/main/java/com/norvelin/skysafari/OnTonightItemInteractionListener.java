/*
 * Callbacks for item, header and sun/moon clicks, passing the clicked info with a list position or
 * sky object ID.
 */
package com.norvelin.skysafari;

public interface OnTonightItemInteractionListener {
    void onTonightItemClicked(TonightAtAGlanceFragment.TonightInfo tonightInfo, int position);
    void onTonightHeaderClicked(TonightAtAGlanceFragment.TonightInfo type, int position);
    void onTonightSunMoonClicked(TonightAtAGlanceFragment.TonightInfo type, SkyObjectID id);
}
