package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

/**
 * The OneSky summary the server computes from all users' observing statuses: an observing list,
 * not owned by any user, of the sky objects being observed, most observed first (their sortOrder).
 */
@ParseClassName("ObservingStatusStatistics")
public class ObservingStatusStatistics extends ObservingListBase {

    @Override
    public boolean hasUserField() {
        return false;
    }

    /**
     * Rebuilds the in-memory sky object list (getSkyObjectsList) from the stored sky objects,
     * after the object was fetched or changed on the server.
     */
    public void rebuildFromParseObject() {
        buildSkyObjectListFromHashMaps();
    }
}
