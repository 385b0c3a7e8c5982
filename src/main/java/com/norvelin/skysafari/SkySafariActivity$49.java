package com.norvelin.skysafari;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

class SkySafariActivity$49 implements GetCallback<StaticSavedSkyEvent> {
    final SkySafariActivity activity;

    SkySafariActivity$49(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * A null result, for example on a failed fetch, keeps any event loaded earlier. That event is
     * still set up again.
     */
    public void done(StaticSavedSkyEvent staticSavedSkyEvent, ParseException parseException) {
        if (staticSavedSkyEvent != null) {
            this.activity.savedSkyEvent = staticSavedSkyEvent;
        }
        if (this.activity.savedSkyEvent != null) {
            this.activity.setupSavedSkyEvent(this.activity.savedSkyEvent);
        }
    }
}
