package com.norvelin.skysafari;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

class SkySafariActivityFeaturedEventCallback implements GetCallback<StaticSavedSkyEvent> {
    final SkySafariActivity activity;

    SkySafariActivityFeaturedEventCallback(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * A null result, for example on a failed fetch, keeps any event loaded earlier. That event is
     * still set up again.
     */
    public void done(StaticSavedSkyEvent staticSavedSkyEvent, ParseException parseException) {
        if (staticSavedSkyEvent != null) {
            SkySafariActivity.access$1202(this.activity, staticSavedSkyEvent);
        }
        if (SkySafariActivity.access$1200(this.activity) != null) {
            SkySafariActivity.access$1300(this.activity, SkySafariActivity.access$1200(this.activity));
        }
    }
}
