/*
 * Parse-backed record of one observing session, holding its start and end Julian dates, comments
 * and a pointer to an ObservingSite. createObservingSessionNamed fills in a new session from the
 * current chart time and location. It reuses a loaded site within 500 m, or else creates and saves
 * a new site and attaches it to the session when that save finishes. referencesObj reports the
 * site as a reference for deletion checks, and prepareForDeletion drops that reference.
 */
package com.norvelin.skysafari.scparse;

import android.location.Location;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.SkyChart;

@ParseClassName("ObservingSession")
public class ObservingSession extends SCParseObject {
    final static String KEY_STARTJD = "startJD";
    final static String KEY_ENDJD = "endJD";
    final static String KEY_COMMENTS = "comments";
    final static String KEY_SITE = "site";

    /**
     * Returns a session already passed through initialize.
     */
    public static ObservingSession create() {
        ObservingSession pos = new ObservingSession();
        pos.initialize();
        return pos;
    }

    public static ObservingSession createObservingSessionNamed(String name) {
        final ObservingSession observingSession = create();
        observingSession.setName(name);
        observingSession.setUser(SCParseUser.currentUser());

        // Start and end are both set to the same chart time, so a new session starts with zero
        // length.
        double jd = SkyChart.getJulianDate();
        observingSession.setStartJD(jd);
        observingSession.setEndJD(jd);
        observingSession.setComments("");

        // Try to locate an existing ObservingSite from the current chart location.
        double currentLongitudeDeg = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        double currentLatitudeDeg = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());

        ObservingSiteArrayMgr  siteArrayMgr = ObservingSiteArrayMgr.getArrayMgrForCurrentUser();
        // The loop does not stop at the first match, so when several sites lie within 500 m the
        // last one in loaded order is the one kept.
        for (ObservingSite os : siteArrayMgr.getLoadedObjects()) {
            // distanceBetween writes the distance in meters into element 0 of this array.
            float[] distanceMeter = {0};
            Location.distanceBetween(currentLatitudeDeg, currentLongitudeDeg,
                    os.getLocation().getLatitude(), os.getLocation().getLongitude(), distanceMeter);
            if (distanceMeter[0] < 500) {
                observingSession.setSite(os);
            }
        }

        // If we couldn't find an existing site near the current location, create it.
        if (observingSession.getSite() == null) {
            String locationName = SCParse.inst().getLocationName();
            // Only the GPS location name is replaced by a formatted one; any other location name
            // is used as it is.
            if (locationName.equals(Settings.gpsLocationName())) {
                // Give the new site a more meaningful name than "Current Location"
                int longOptions = SkyChart.getLongitudeFormat();
                int latOptions = SkyChart.getLatitudeFormat();

                longOptions &= ~1;  // clear the lowest format option bit.
                latOptions &= ~1;   // clear the lowest format option bit.

                String longStr = SkyChart.formatLongitude(SkyChart.getLongitude(), longOptions);
                String latStr = SkyChart.formatLatitude(SkyChart.getLatitude(), latOptions);
                String titleFormat = SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_currentlocation);
                // Builds the title text, two spaces, then latitude and longitude.
                locationName = String.format("%s  %s %s", titleFormat, latStr, longStr);
            }

            ObservingSite site = ObservingSite.create();
            site.init(currentLatitudeDeg, currentLongitudeDeg, locationName);
            // Replaces the elevation and timezone that init took from the nearest known location
            // with the chart's own values.
            site.setElevation(SkyChart.getElevation());
            // Scaled by 24, the same day-to-hours factor that ObservingSite.finalizeForUserData
            // applies to fractional timezones.
            site.setTimezone(SkyChart.getTimeZone() * 24.0);
            // The site is attached only inside this callback, so the session returned below may
            // still have no site; the callback runs setSite and saves whatever e holds.
            siteArrayMgr.addLoadedObject(site, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    observingSession.setSite(site);
                    observingSession.persistForUserData(null);
                }
            });
        }

        return observingSession;
    }

    /**
     * Key under which UserData tracks updates for this class.
     */
    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ObservingSession.class);
    }

    public String getComments() {
        return getString(KEY_COMMENTS);
    }

    public double getEndJD() {
        return getDouble(KEY_ENDJD);
    }

    public ObservingSite getSite() {
        return (ObservingSite) get(KEY_SITE);
    }

    public double getStartJD() {
        return getDouble(KEY_STARTJD);
    }

    /**
     * Clearing the site means referencesObj no longer counts this session as a user of it.
     */
    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();

        // Detach the site from this session.
        setSite(null);
    }

    @Override
    public boolean referencesObj(SCParseObject obj) {
        if (obj == null) {
            return false;
        }

        // Checked before the superclass, so the site alone is enough for a match.
        if (obj.equals(getSite())) {
            return true;
        }

        return super.referencesObj(obj);
    }

    public void setComments(String comments) {
        put(KEY_COMMENTS, comments);
    }

    public void setEndJD(double jd) {
        put(KEY_ENDJD, jd);
    }

    public void setSite(ObservingSite site) {
        put(KEY_SITE, site);
    }

    public void setStartJD(double jd) {
        put(KEY_STARTJD, jd);
    }
}
