/*
 * Parse-backed observing site that stores a geo point, country, elevation, timezone and
 * population. init places the site at given coordinates and takes its timezone and elevation from
 * the nearest known location. convertToUserLocation maps the stored fields back into a
 * UserLocation. Before a save, finalizeForUserData turns timezones stored as fractions of a day
 * into hours. Sites report that they have no sort order field.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.LocationData;
import com.norvelin.skysafari.UserLocation;

@ParseClassName("ObservingSite")
public class ObservingSite extends SCParseObject{
    static String KEY_LOCATION = "location";
    static String KEY_COUNTRY = "country";
    static String KEY_ELEVATION = "elevation";
    static String KEY_TIMEZONE = "timezone";
    static String KEY_POPULATION = "population";

    public static ObservingSite create() {
        ObservingSite mgr = new ObservingSite();
        mgr.initialize();
        return mgr;
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ObservingSite.class);
    }

    /**
     * The country becomes the location's group, and latitude and longitude come from the stored
     * geo point.
     */
    public UserLocation convertToUserLocation() {
        UserLocation loc = new UserLocation();
        loc.locationName = getName();
        loc.group = getCountry();
        loc.altitude = getElevation();
        loc.timeZone = getTimezone();
        loc.latitude = getLocation().getLatitude();
        loc.longitude = getLocation().getLongitude();

        return loc;
    }

    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();

        //
        // A non-zero timezone with an absolute value below 1 is taken to be a fraction of a day
        // and is converted to hours.
        //
        double tzone = getTimezone();
        // For example 0.25 becomes 6 hours and -0.5 becomes -12; exactly 0 stays 0, and values of
        // 1 or more are taken as hours already.
        if (Math.abs(tzone) < 1.0 && tzone != 0.0) {
            setTimezone(tzone * 24.0);
        }
    }

    public String getCountry() {
        return getString(KEY_COUNTRY);
    }

    public double getElevation() {
        return getDouble(KEY_ELEVATION);
    }

    public ParseGeoPoint getLocation() {
        return (ParseGeoPoint)get(KEY_LOCATION);
    }

    public int getPopulation() {
        return getInt(KEY_POPULATION);
    }

    public double getTimezone() {
        return getDouble(KEY_TIMEZONE);
    }

    /**
     * Sites report that they have no sort order field.
     */
    @Override
    public boolean hasSortOrderField() {
        return false;
    }

    /**
     * Calls initialize before setting fields, so create() followed by init runs initialize twice.
     */
    public void init(double latitiudeDeg, double longitudeDeg, String name) {
        super.initialize();
        setName(name);
        setLocation(new ParseGeoPoint(latitiudeDeg, longitudeDeg));

        UserLocation[] miniLocationPtIn = {new UserLocation()};
        // Takes longitude before latitude, both in radians; the nearest match is written into
        // element 0 of the array.
        LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(longitudeDeg), AstroLib.DEG_TO_RAD(latitiudeDeg), miniLocationPtIn, true);
        setTimezone(miniLocationPtIn[0].timeZone);
        setElevation(miniLocationPtIn[0].altitude);
    }


    public void setCountry(String country) {
        put(KEY_COUNTRY, country);
    }

    public void setElevation(double elevation) {
        put(KEY_ELEVATION, elevation);
    }

    public void setLocation(ParseGeoPoint location) {
        put(KEY_LOCATION, location);
    }

    public void setPopulation(int population) {
        put(KEY_POPULATION, population);
    }

    public void setTimezone(double timezone) {
        put(KEY_TIMEZONE,timezone);
    }
}
