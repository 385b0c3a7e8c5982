/*
 * Narrows a generic SkyObject to a Planet view of the same native object and exposes native
 * queries on it. Each query takes the native pointer, which getPlanet copies from the source
 * object together with its buffered flag. distanceUnknown treats infinite or NaN distances as
 * unknown.
 */
package com.norvelin.skysafari;

public class Planet extends SkyObject {

    /**
     * True for either infinity or NaN; every finite value, including 0, counts as known.
     */
    public static boolean distanceUnknown(double distance) {
        return Double.isInfinite(distance) || Double.isNaN(distance);
    }

    /**
     * Returns null for a null object or for a type code outside the inclusive range TYPE_PLANET to
     * TYPE_SATELLITE.
     */
    public static Planet getPlanet(SkyObject obj) {
        if (obj != null) {
            char skyObjectType = obj.getType(obj.cSkyObjectPtr);
            if (skyObjectType >= SkyObject.TYPE_PLANET
                    && skyObjectType <= SkyObject.TYPE_SATELLITE) {
                Planet planet = new Planet();
                // The new wrapper points at the same native object as obj rather than a copy, so
                // both see the same data.
                planet.cSkyObjectPtr = obj.cSkyObjectPtr;
                planet.buffered = obj.buffered;
                return planet;
            }
        }

        return null;
    }

    public native long getPrimaryPlanet(long skyObjectPtr);

    @Override
    public native String getName(long skyObjectPtr);

    /**
     * Convenience form that passes this object's own pointer.
     */
    public long getNumber() {
        return getNumber(cSkyObjectPtr);
    }
    public native long getNumber(long skyObjectPtr);

    @Override
    public native double getDistance(long skyObjectPtr);

    public native void getPosition(long skyObjectPtr, XYZ xyz);

    public native double getDiameter(long skyObjectPtr);

    public native double getAngularDiameter(long skyObjectPtr);

    public native double getIlluminatedFraction(long skyObjectPtr);
}
