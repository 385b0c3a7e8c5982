package com.norvelin.skysafari;

/**
 * Told which location the user picked from a location list, group or map.
 */
public interface LocationPickedListener {

	void locationPicked(UserLocation userLocation);
}
