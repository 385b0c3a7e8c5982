package com.norvelin.skysafari;

/**
 * Deep-sky view of a native sky object, returned by SkyObject.GetDeepSkyPtr (null when the object
 * is not a deep-sky object). It shares the native object pointer of the object it was made from.
 */
public class DeepSky extends SkyObject {

    /** Major axis in arcseconds. */
    public native int getSize1(long skyObjectPtr);

    /** Minor axis in arcseconds. */
    public native int getSize2(long skyObjectPtr);
}
