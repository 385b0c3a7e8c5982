/*
 * Bit-flag constants for sky event types and their sub-types, plus the native search that fills a
 * list of SkyEventJ objects from a SkyEventConfigurationJ over a Julian date range.
 * findSkyEventsUsingLock runs that search while holding ChartView.skyDataLock. SkyEventJ.showSecs
 * tests its type against SKYEVENT_ECLIPSE from here.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public class SkyEvents {
    public static final int ECLIPSEEVENT_NONE = 0;
    public static final int ECLIPSEEVENT_LUNAR_PENUMBRAL = 1;
    public static final int ECLIPSEEVENT_LUNAR_PARTIAL= 2;
    public static final int ECLIPSEEVENT_LUNAR_TOTAL= 4;
    /**
     * Each ANY value is the union of its group: 1 | 2 | 4 = 7 for lunar and 8 | 16 | 32 | 64 = 120
     * for solar, so a mask test with & matches any member.
     */
    public static final int ECLIPSEEVENT_LUNAR_ANY= 7;
    public static final int ECLIPSEEVENT_SOLAR_PARTIAL= 8;
    public static final int ECLIPSEEVENT_SOLAR_TOTAL= 16;
    public static final int ECLIPSEEVENT_SOLAR_ANNULAR= 32;
    public static final int ECLIPSEEVENT_SOLAR_HYBRID= 64;
    public static final int ECLIPSEEVENT_SOLAR_ANY= 120;
// Planetary
    public static final int PLANETARYEVENT_SOLAR_TRANSIT = 1;
    public static final int PLANETARYEVENT_GREATEST_ELONGATION = 2;
    public static final int PLANETARYEVENT_SOLAR_CONJUNCTION = 4;
    public static final int PLANETARYEVENT_QUADRATURE = 8;
    public static final int PLANETARYEVENT_OPPOSITION = 16;
// Planetary-Moon
    public static final int PLANETARYMOONEVENT_ECLIPSE = 1;
    public static final int PLANETARYMOONEVENT_OCCULT = 2;
    public static final int PLANETARYMOONEVENT_TRANSIT = 4;
    public static final int PLANETARYMOONEVENT_SHADOW = 8;
// Appulse
    public static final int APPULSEEVENT_APPULSE = 1;
    public static final int APPULSEEVENT_TRANSIT = 2;
    public static final int APPULSEEVENT_OCCULTATION=4;
// Satellite
    public static final int SATELLITEEVENT_APPULSE=1;
    public static final int SATELLITEEVENT_TRANSIT=2;
// Lunar Phase events
    public static final int LUNARPHASEEVENT_NEW_MOON=1;
    public static final int LUNARPHASEEVENT_FIRST_QUARTER=2;
    public static final int LUNARPHASEEVENT_FULL_MOON=4;
    public static final int LUNARPHASEEVENT_LAST_QUARTER=8;
// Solstice and Equinox events
    public static final int SOLSTICEEQUINOXEVENT_MARCH_EQUINOX=1;
    public static final int SOLSTICEEQUINOXEVENT_JUNE_SOLSTICE=2;
    public static final int SOLSTICEEQUINOXEVENT_SEPTEMBER_EQUINOX=4;
    public static final int SOLSTICEEQUINOXEVENT_DECEMBER_SOLSTICE=8;

// Constants for event types
    public static final int SKYEVENT_NONE=0;
    public static final int SKYEVENT_ECLIPSE=1;
    public static final int SKYEVENT_LUNAR_PHASE=2;
    public static final int SKYEVENT_PLANETARY=4;
    public static final int SKYEVENT_PLANETARY_MOON=8;
    public static final int SKYEVENT_JUPITER_GRS=0x10;
    public static final int SKYEVENT_METEOR_SHOWER=0x20;
    public static final int SKYEVENT_SOLSTICE_EQUINOX=0x40;
    public static final int SKYEVENT_TRANSIENT=0x80;
    /**
     * APPULSE holds 0x200 and SATELLITE 0x100, the reverse of their listing order; each type is
     * one bit and can be combined with |.
     */
    public static final int SKYEVENT_APPULSE=0x200;
    public static final int SKYEVENT_SATELLITE=0x100;
    public static final int SKYEVENT_NUMTYPES=8;

// Lunar phase indices
    static final int AA_NEW_MOON=0;
    static final int AA_FIRST_QUARTER = (AA_NEW_MOON+1);
    static final int  AA_FULL_MOON=(AA_FIRST_QUARTER+1);
    static final int  AA_LAST_QUARTER = (AA_FULL_MOON+1);
/**
 * Fills the caller's list instead of returning a new one.
 */
public static native int findSkyEvents(SkyEventConfigurationJ eventConfig,
        double jdStart,double jdEnd,ArrayList<SkyEventJ> skyEvents,int maxEvents);
public static int findSkyEventsUsingLock(SkyEventConfigurationJ eventConfig,
                                         double jdStart,double jdEnd,ArrayList<SkyEventJ> skyEvents,int maxEvents) {
    // lock() is called before try, so a failed lock() never reaches the unlock in finally. The
    // finally block releases the lock even when the native call throws.
    ChartView.skyDataLock.lock();
    try {
        return findSkyEvents(eventConfig,jdStart,jdEnd,skyEvents,maxEvents);
    } finally {
        ChartView.skyDataLock.unlock();
    }
}
public static native void configurationMatchingTypesForEvent(SkyEventJ event, SkyEventConfigurationJ config);
};
