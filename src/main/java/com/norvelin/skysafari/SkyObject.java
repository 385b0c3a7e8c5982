/*
 * Wraps a native sky object held as a long handle, cSkyObjectPtr, which the native methods receive
 * back as their first argument. The Get*Ptr lookups return a typed wrapper or null, and the is*
 * helpers use that to recognise planet-kind objects and compare their numbers. Two SkyObject
 * instances are equal when they hold the same handle. Unless buffered is set, finalize passes the
 * handle to nativeDone.
 */
package com.norvelin.skysafari;

public class SkyObject {
    // System object types
    static public char      TYPE_UNKNOWN = 0;
    static public char      TYPE_SINGLE_STAR = 1;
    static public char      TYPE_DOUBLE_STAR = 2;
    static public char      TYPE_BINARY_STAR = 3;
    static public char      TYPE_DBL_VAR_STAR = 4;
    static public char      TYPE_BIN_VAR_STAR = 5;
    static public char      TYPE_VARIABLE_STAR = 6;
    static public char      TYPE_SUPERNOVA = 7;
    static public char      TYPE_NON_STAR = 9;
    static public char      TYPE_DEEP_STAR = 10;
    static public char      TYPE_OPEN_CLUSTER = 11;
    static public char      TYPE_GLOBULAR_CLUSTER = 12;
    static public char      TYPE_BRIGHT_NEBULA = 13;
    static public char      TYPE_DARK_NEBULA = 14;
    static public char      TYPE_PLANETARY_NEBULA = 15;
    static public char      TYPE_GALAXY = 16;
    static public char      TYPE_SPIRAL_GALAXY = 17;
    static public char      TYPE_ELLIPTICAL_GALAXY = 18;
    static public char      TYPE_IRREGULAR_GALAXY = 19;
    static public char      TYPE_QUASAR = 20;
    static public char      TYPE_RADIO_SOURCE = 21;
    static public char      TYPE_XRAY_SOURCE = 22;
    static public char      TYPE_GAMMA_SOURCE = 23;
    static public char      TYPE_BLACK_HOLE = 24;
    static public char      TYPE_GALAXY_CLUSTER = 25;
    static public char      TYPE_ASTEROID = 33;
    static public char      TYPE_COMET = 34;
    static public char      TYPE_PLANET_FEATURE = 39;
    static public char      TYPE_CONSTELLATION = 40;
    static public char      TYPE_ASTERISM = 41;
    static public char      TYPE_METEOR_SHOWER = 42;
    static public char      TYPE_SATELLITE = 35;          // #
    static public char      TYPE_SPACECRAFT = 32;         //  (space)
    static public char      TYPE_TELESCOPE = 50;          // 2

    static public char      TYPE_NON_DEEP_SKY = 29;
    static public char      TYPE_PLANET = 30;
    static public char      TYPE_MOON = 31;

    //==================================================
    // Name style for case where object's names are
    // -- common then catalog
    // -- common only
    // -- catalog then common
    // -- catalog only
    static public int       kObjectNameStyleCatalogThenCommon = 1;
    static public int       kObjectNameStyleCommonThenCatalog = 2;
    static public int       kObjectNameStyleCatalogOnly = 3;
    static public int       kObjectNameStyleCommonOnly = 4;

    /**
     * Native handle: it identifies the object for equals and is passed to each native call.
     */
    long cSkyObjectPtr;
    /**
     * When true, finalize does not call nativeDone for this handle.
     */
    boolean buffered;
    /**
     * Null equals only null. Otherwise the call resolves to the equals(SkyObject) overload, which
     * compares handles.
     */
    public static boolean equals(SkyObject a, SkyObject b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * The caller supplies the array and its length, and the native side fills it.
     */
    public static native int GetSkyObjectCatalogNumbers(long vNewSkyObject, long[] cNumberArray, int arrayLength);

    public static native int GetSkyObjectNames(long vNewSkyObject, String[] objectNames, int arrayLength);

    public static native DeepSky GetDeepSkyPtr(long skyObjectPtr);
    public static native Planet GetPlanetPtr(long skyObjectPtr);
    public static native PlanetFeature GetPlanetFeaturePtr(long skyObjectPtr);
    /**
     * Gets the Planet wrapper, and a null wrapper means the object is not planet-kind, so the
     * result is false. Otherwise the planet's long number is compared with planetNumber widened to
     * long, so isTheMoon is true only when getNumber returns 301.
     */
    private boolean isEqualToPlanet(int planetNumber) {
        Planet planet = GetPlanetPtr(this.getcSkyObjectPtr());

        if (planet != null) {
            long number = planet.getNumber(this.getcSkyObjectPtr());
            if (number == (long)planetNumber) {
                return true;
            }
        }
        return false;
    }
    public static native String nameForObject(long skyObjectPtr,
                                              SkyObjectID skyObjectID,
                                              int objectNameStyle);

    /**
     * Overloads rather than overrides Object.equals, so it applies only where the argument's
     * static type is SkyObject. Two wrappers holding the same handle are equal.
     */
    public boolean equals(SkyObject skyObject) {
        if (skyObject == null)
            return false;

        return cSkyObjectPtr == skyObject.cSkyObjectPtr;
    }

    /**
     * Results come back through the three MutableDouble holders rather than a return value.
     */
    public native void getDirection(long skyObjectPtr, MutableDouble x, MutableDouble y, MutableDouble z);

    public native double getDistance(long skyObjectPtr);

    public native double getMagnitude(long skyObjectPtr);

    public native String getName(long skyObjectPtr);

    /**
     * Writes the goto RA and Dec into the two MutableDouble holders, and imagingPtr is a second
     * native handle.
     */
    public native void getObjectImagingCenterOverride(long skyObjectPtr, long imagingPtr, MutableDouble gotoRAOut, MutableDouble gotoDecOut);

    public native char getType(long skyObjectPtr);

    /**
     * Widens the native char type code to long, so the result compares directly with the TYPE_
     * constants.
     */
    public long getType() {
        return this.getType(cSkyObjectPtr);
    }


    public native String getTypeName(long skyObjectPtr);

    public long getcSkyObjectPtr() {
        return cSkyObjectPtr;
    }

    /**
     * Only planet-kind objects can qualify, and their Planet type, not this object's getType, must
     * equal TYPE_SATELLITE.
     */
    public boolean isASatellite() {
        Planet planet = GetPlanetPtr(this.getcSkyObjectPtr());
        return planet != null && planet.getType(this.getcSkyObjectPtr()) == TYPE_SATELLITE;
    }

    /**
     * True whenever a Planet wrapper exists for the handle.
     */
    public boolean isAnyPlanetType() {
        return GetPlanetPtr(this.getcSkyObjectPtr()) != null;
    }

    public boolean isTheEarth() {
        return isEqualToPlanet(3);
    }

    public boolean isTheISS() {
        return isEqualToPlanet(25544);
    }

    public boolean isTheMoon() {
        return isEqualToPlanet(301);
    }

    public boolean isTheSun() {
        return isEqualToPlanet(0);
    }

    public boolean isVenus() {
        return isEqualToPlanet(2);
    }

    public native void nativeDone(long skyObjectPtr);
    /**
     * Runs when the collector reclaims this wrapper, so the native release happens at no fixed
     * time. Buffered wrappers skip it.
     */
    @Override
    public void finalize() {
        if (!buffered) {
            nativeDone(cSkyObjectPtr);
        }
    }
}
