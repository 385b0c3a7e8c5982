package com.norvelin.skysafari.scparse;

import android.net.Uri;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.Map;

/**
 * Values the Parse server's config (ParseConfig) sets for all users. The last config fetched is
 * kept by the Parse SDK across launches; before any fetch each value has the default given here.
 */
public class RemoteConfig {

    /** Receives the featured event's free-access settings, or null when no config arrived. */
    public interface FeaturedEventFreeAccessConfigCallback {
        void done(Map<String, Object> config, ParseException e);
    }

    static final String KEY_OBSERVING_STATUS_INTERVAL = "observingStatusInterval";
    static final String KEY_OBSERVING_STATUS_LEVEL = "observingStatusLevel";
    static final String KEY_FEATURED_SKY_EVENT_ID = "featuredSkyEventID";
    static final String KEY_FEATURED_SKY_EVENT_FREE_ACCESS = "featuredSkyEventFreeAccess";
    static final String KEY_WEB_PORTAL_URL = "webPortalURL";

    private static ParseConfig currentConfig() {
        if (!SCParse.inst().isInitialized()) return null;
        return ParseConfig.getCurrentConfig();
    }

    /**
     * Fetches the config from the server in the background; nothing happens without a server
     * connection.
     */
    public static void updateCurrentConfigFromRemote() {
        if (!SCParse.inst().isParseServerConnected()) return;
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                SCParse.inst().errorHandleFailure("SCParse/...CONFIG", "updateCurrentConfigFromRemote", e);
            }
        });
    }

    /**
     * Seconds between observing-status updates. 0 (the default) turns the updates off for users
     * who are not skycasting.
     */
    public static double getObservingStatusInterval() {
        ParseConfig config = currentConfig();
        return config != null ? config.getDouble(KEY_OBSERVING_STATUS_INTERVAL, 0.0) : 0.0;
    }

    /**
     * The highest observing type (1 telescope, 2 compass, 3 chart) whose status may be reported as
     * observing. 0 (the default) allows none.
     */
    public static int getObservingStatusLevel() {
        ParseConfig config = currentConfig();
        return config != null ? config.getInt(KEY_OBSERVING_STATUS_LEVEL, 0) : 0;
    }

    /**
     * Whether the server grants users without premium access to the featured sky event; false by
     * default.
     */
    public static boolean hasFreeAccessToFeaturedSkyEvent() {
        ParseConfig config = currentConfig();
        return config != null && config.getBoolean(KEY_FEATURED_SKY_EVENT_FREE_ACCESS, false);
    }

    /**
     * Whether the event is the one the config names as featured (by objectId or uuid).
     */
    public static boolean isFeaturedSkyEvent(StaticSavedSkyEvent savedSkyEvent) {
        ParseConfig config = currentConfig();
        if (config == null || savedSkyEvent == null) return false;
        String featuredId = config.getString(KEY_FEATURED_SKY_EVENT_ID, null);
        return featuredId != null && savedSkyEvent.matchesId(featuredId);
    }

    /**
     * The account web portal: the config's URL, or the setting SCParse keeps. When the current user
     * has signed up, the username (email) is added as the last path segment, percent-encoded if
     * encodeUsername is set. Paths can be appended to the result, e.g. "/#/user/subscription".
     */
    public static Uri getWebPortalURLWithCurrentUsername(boolean encodeUsername) {
        ParseConfig config = currentConfig();
        String base = (config != null) ? config.getString(KEY_WEB_PORTAL_URL, null) : null;
        if (base == null || base.length() == 0) base = SCParse.inst().getWebPortalURL();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        Uri uri = Uri.parse(base);
        SCParseUser user = SCParseUser.currentUser();
        if (user != null && user.isSignedUp() && user.getUsername() != null) {
            if (encodeUsername) uri = uri.buildUpon().appendPath(user.getUsername()).build();
            else uri = uri.buildUpon().appendEncodedPath(user.getUsername()).build();
        }
        return uri;
    }
}
