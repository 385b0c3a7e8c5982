package com.norvelin.skysafari.scparse;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;

import java.util.Date;
import java.util.Map;

/**
 * What one user on one installation is observing, shared with other users for OneSky and
 * SkyCast: the observing type, the observed sky object, its position and whether the user is
 * observing or skycasting. The position is a geo point holding Dec as latitude and RA - 180 as
 * longitude, all in degrees.
 */
@ParseClassName("ObservingStatus")
public class ObservingStatus extends SCParseObject {

    /** Error code reported when the followed user is not (or no longer) skycasting. */
    public static final int ERR_USER_NOT_SKYCASTING = 1001;

    public static final String KEY_INSTALLATION_ID = "installationId";
    public static final String KEY_OBSERVING = "observing";
    public static final String KEY_SKYCASTING = "skycasting";
    static final String KEY_OBSERVINGTYPE = "observingType";
    static final String KEY_COORDS = "coords";
    static final String KEY_OBSERVEDSKYOBJECT = "observedSkyObject";
    static final String KEY_SCREENNAME = "screenName";
    static final String KEY_CLIENT = "client";

    /**
     * A new status for the user on this installation, not observing or skycasting, at RA 0 and
     * Dec 0. Everyone may read it (others follow it); only the user may change it. It is not
     * saved here.
     */
    public static ObservingStatus createObservingStatusWithUser(SCParseUser user) {
        ObservingStatus status = new ObservingStatus();
        status.initialize();
        status.setUser(user);
        status.put(KEY_INSTALLATION_ID, ParseInstallation.getCurrentInstallation().getInstallationId());
        ParseACL acl = new ParseACL(user);
        acl.setPublicReadAccess(true);
        status.setACL(acl);
        status.setObservingType(0);
        status.setObserving(false);
        status.setSkycasting(false);
        status.setCoords(new ParseGeoPoint(0, -180));
        status.setClient(SCParse.inst().getStringFromOwner(R.string.app_name));
        return status;
    }

    @Override
    public boolean hasNameField() {
        return false;
    }

    @Override
    public boolean hasSortOrderField() {
        return false;
    }

    public void setClient(String client) {
        put(KEY_CLIENT, client);
    }

    /**
     * A status without a stored position reads as RA 0, Dec 0 (latitude 0, longitude -180).
     */
    public ParseGeoPoint getCoords() {
        ParseGeoPoint coords = getParseGeoPoint(KEY_COORDS);
        return coords != null ? coords : new ParseGeoPoint(0, -180);
    }

    public void setCoords(ParseGeoPoint coords) {
        put(KEY_COORDS, coords);
    }

    public String getInstallationId() {
        return getString(KEY_INSTALLATION_ID);
    }

    /**
     * The time of the last save on the server; null before the first save.
     */
    public Date getLastUpdateTime() {
        return getUpdatedAt();
    }

    /**
     * A new wrapper around the stored map on every call, or null when no object is observed.
     */
    public SkyObjectHashMap getObservedSkyObjectHashMap() {
        Map map = getMap(KEY_OBSERVEDSKYOBJECT);
        if (map == null) return null;
        return SkyObjectHashMap.createFromMap(map);
    }

    /**
     * Null removes the observed object.
     */
    public void setObservedSkyObjectHashMap(SkyObjectHashMap skyObject) {
        put(KEY_OBSERVEDSKYOBJECT, skyObject != null ? skyObject.getParseMap() : null);
    }

    public boolean getObserving() {
        return getBoolean(KEY_OBSERVING);
    }

    public void setObserving(boolean observing) {
        put(KEY_OBSERVING, observing);
    }

    /**
     * 0 none, 1 telescope, 2 compass, 3 chart.
     */
    public int getObservingType() {
        return getInt(KEY_OBSERVINGTYPE);
    }

    public void setObservingType(int observingType) {
        put(KEY_OBSERVINGTYPE, observingType);
    }

    public String getScreenName() {
        return getString(KEY_SCREENNAME);
    }

    public void setScreenName(String screenName) {
        put(KEY_SCREENNAME, screenName);
    }

    public boolean getSkycasting() {
        return getBoolean(KEY_SKYCASTING);
    }

    public void setSkycasting(boolean skycasting) {
        put(KEY_SKYCASTING, skycasting);
    }

    /**
     * Saves only a status that is new or has changed since its last save; otherwise the callback
     * gets null at once.
     */
    public void saveInBackgroundIfNecessary(final SaveCallback callback) {
        if (isLocalOnly() || isDirty()) {
            saveInBackground(callback);
        } else if (callback != null) {
            callback.done(null);
        }
    }

    @Override
    public String toLogName() {
        String id = isLocalOnly() ? "(unsaved)" : getObjectId();
        return "ObservingStatus " + id;
    }
}
