/*
 * Receives a featured sky event fetched with Parse, stores it on the activity and opens a
 * saved-event fragment for it.
 */
package com.norvelin.skysafari;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

class SkySafariActivityFeaturedEventCallback implements GetCallback<StaticSavedSkyEvent> {
    final SkySafariActivity activity;

    SkySafariActivityFeaturedEventCallback(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void done(StaticSavedSkyEvent staticSavedSkyEvent, ParseException parseException) {
        if (staticSavedSkyEvent != null) {
            SkySafariActivity.setFeaturedSkyEvent(this.activity, staticSavedSkyEvent);
        }
        // A null result keeps the previously stored featured event, which is still shown if one
        // exists.
        if (SkySafariActivity.getFeaturedSkyEvent(this.activity) != null) {
            SkySafariActivity.addSavedSkyEventFragment(this.activity, SkySafariActivity.getFeaturedSkyEvent(this.activity));
        }
    }
}
