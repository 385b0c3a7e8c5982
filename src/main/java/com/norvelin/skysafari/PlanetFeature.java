package com.norvelin.skysafari;

/**
 * Planet-surface feature view of a native sky object (a crater, mare, ...), returned by
 * SkyObject.GetPlanetFeaturePtr (null when the object is not a feature). Its planet comes from
 * SkyDatabase.getFeaturePlanet.
 */
public class PlanetFeature extends SkyObject {

    /** Fills lon and lat (radians) with the feature's position on the planet planetPtr. */
    public native void getFeatureLonLat(long featurePtr, long planetPtr, MutableDouble lon, MutableDouble lat);
}
