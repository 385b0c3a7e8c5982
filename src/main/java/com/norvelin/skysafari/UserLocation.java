package com.norvelin.skysafari;

/**
 * A named place on the Earth: a built-in location (LocationData), a user's observing site or the
 * device position. Latitude and longitude are in degrees (east and north positive), altitude in
 * meters and the time zone in hours east of UTC. Locations sort by name.
 */
public class UserLocation implements Comparable<UserLocation> {

	public String locationName = "";
	/** The country or group the location belongs to. */
	public String group = "";
	public double latitude;
	public double longitude;
	public double altitude;
	public double timeZone;

	public UserLocation() {
	}

	public UserLocation(UserLocation other) {
		locationName = other.locationName;
		group = other.group;
		latitude = other.latitude;
		longitude = other.longitude;
		altitude = other.altitude;
		timeZone = other.timeZone;
	}

	@Override
	public int compareTo(UserLocation other) {
		String a = (locationName != null) ? locationName : "";
		String b = (other.locationName != null) ? other.locationName : "";
		return a.compareToIgnoreCase(b);
	}

	@Override
	public String toString() {
		return locationName;
	}
}
