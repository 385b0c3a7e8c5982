package com.norvelin.skysafari;

import java.util.ArrayList;

/**
 * Fields are package-private and filled in before the object is passed to native event search. The
 * int filters are bit masks matching the flag groups in SkyEvents, e.g. planetaryConfigFilter with
 * PLANETARYEVENT_*.
 */
public class SkyEventConfigurationJ {
    SkyEventConfigurationJ() {
    }
    int filter;
    int planetaryConfigFilter;
    int planetaryMoonConfigFilter;
// Config for lunar Phases
    int lunarPhaseConfigFilter;
// Config for eclipse events
    int eclipseConfigFilter;
// Config for meteor showers
    int meteorShowerConfigFilter;
// Config for solstice/eqinox events
    int solsticeEquinoxConfigFilter;

// Appulse specific info
    double appulseStarMagLimit;
    double appulseSepDeg;
    int appulseConfigFilter;
    boolean appulseWithStars;
    boolean visibleFromAnywhere;
// Config for satellite events
    double satelliteSepDeg;
    int satelliteConfigFilter;

// Lists of objects for different purposes
    ArrayList<Integer> planetaryPlanetNums = new ArrayList<Integer>();
    ArrayList<Integer> planetaryMoonPlanetNums = new ArrayList<Integer>();
    ArrayList<Integer> appulseSolarSystemNums = new ArrayList<Integer>();
    ArrayList<SkyObjectID> appulseWithSkyObjectIds = new ArrayList<SkyObjectID>();
    ArrayList<Integer> satelliteSolarSystemNums = new ArrayList<Integer>();
    ArrayList<SkyObjectID> satelliteWithSkyObjectIds = new ArrayList<SkyObjectID>();
};
