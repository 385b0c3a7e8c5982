/*
 * Defines the SharedPreferences key names and the numeric limits used by the event finder.
 * EventFinderSettingList adds a per-list suffix to every key, so one base key keeps a separate
 * stored value for each suffix. Each event group has a top-level key that becomes that group's
 * first, whole-type entry. The keys after it in the group select sub types or bodies. Most keys
 * hold booleans, while the star-magnitude and degree-separation keys hold floats that fall back to
 * the DEFAULT constants at the end.
 */
package com.norvelin.skysafari;

/**
 * Interface fields are implicitly public, static and final, so EventFinderSettingList, which
 * implements this interface, uses them without qualification.
 */
public interface EventFinderSettingKeys {
    /**
     * Read directly with getBoolean and a fallback of false. It belongs to no setting entry, so
     * resetToDefaults never rewrites it.
     */
    final String SHOW_EVENTS_VISIBLE_ANYWHERE_KEY = "ShowEventsVisibleAnywhere";//bool

    /**
     * Top-level eclipse toggle. Its entry defaults to true even when the list suffix is
     * "Notifications".
     */
    final String SHOW_EVENTS_LUNAR_SOLAR_ECLIPSES_KEY = "ShowEventsLunarSolarEclipses";

    final String SHOW_EVENTS_PLANETARY_KEY = "ShowEventsPlanetary";
    /**
     * Each of these planetary sub-type keys ORs its event bit into planetaryConfigFilter when it
     * is on and the planetary type is enabled.
     */
    final String SHOW_EVENTS_PLANETARY_GREATEST_ELONGATIONS = "ShowPlanetaryEventsGreatestElongations";
    final String SHOW_EVENTS_PLANETARY_SOLAR_TRANSITS = "ShowPlanetaryEventsSolarTransits";
    final String SHOW_EVENTS_PLANETARY_OPPOSITIONS = "ShowPlanetaryEventsOppositions";

    final String SHOW_EVENTS_PLANETARY_QUADRATURES = "ShowPlanetaryEventsQuadratures";

    final String SHOW_EVENTS_PLANETARY_SOLAR_CONJUNCTIONS = "ShowPlanetaryEventsSolarConjunctions";

    /**
     * Target keys are built with sub type 0 and a nonzero body number, so they add only to
     * planetaryPlanetNums and never to the planetary filter bits.
     */
    final String SHOW_EVENTS_PLANETARY_TARGET_MERCURY = "ShowPlanetaryEventTargetMercury";
    final String SHOW_EVENTS_PLANETARY_TARGET_VENUS = "ShowPlanetaryEventTargetVenus";
    final String SHOW_EVENTS_PLANETARY_TARGET_MARS = "ShowPlanetaryEventTargetMars";
    final String SHOW_EVENTS_PLANETARY_TARGET_JUPITER = "ShowPlanetaryEventTargetJupiter";
    final String SHOW_EVENTS_PLANETARY_TARGET_SATURN = "ShowPlanetaryEventTargetSaturn";
    final String SHOW_EVENTS_PLANETARY_TARGET_NEPTUNE = "ShowPlanetaryEventTargetNeptune";
    final String SHOW_EVENTS_PLANETARY_TARGET_URANUS = "ShowPlanetaryEventTargetUranus";
    final String SHOW_EVENTS_PLANETARY_TARGET_PLUTO = "ShowPlanetaryEventTargetPluto";

    /**
     * Top-level planetary-moon toggle. The moon keys below split into event sub types (transits
     * through eclipses) and per-planet body keys (Martian through Uranian).
     */
    final String SHOW_EVENTS_PLANETARY_MOON_KEY = "ShowEventsPlanetaryMoon";
    final String SHOW_EVENTS_PLANETARY_MOON_TRANSITS = "ShowPlanetaryMoonEventsTransits";
    final String SHOW_EVENTS_PLANETARY_MOON_SHADOW_TRANSITS = "ShowPlanetaryMoonEventsShadowTransits";
    final String SHOW_EVENTS_PLANETARY_MOON_OCCULTATIONS = "ShowPlanetaryMoonEventsOccultations";
    final String SHOW_EVENTS_PLANETARY_MOON_ECLIPSES = "ShowPlanetaryMoonEventsEclipses";
    final String SHOW_EVENTS_PLANETARY_MOON_MARTIAN = "ShowPlanetaryMoonEventsMartian";
    final String SHOW_EVENTS_PLANETARY_MOON_JOVIAN = "ShowPlanetaryMoonEventsJovian";
    final String SHOW_EVENTS_PLANETARY_MOON_SATURNIAN = "ShowPlanetaryMoonEventsSaturnian";
    final String SHOW_EVENTS_PLANETARY_MOON_NEPTUNIAN = "ShowPlanetaryMoonEventsNeptunian";
    final String SHOW_EVENTS_PLANETARY_MOON_URANIAN = "ShowPlanetaryMoonEventsUranian";

    /**
     * Whole-type lunar phase toggle. The four phase keys that follow contribute phase bits only
     * while this one is on.
     */
    final String SHOW_EVENTS_LUNAR_PHASE_KEY = "ShowEventsLunarPhase";
    final String SHOW_EVENTS_NEW_MOON_KEY = "ShowEventsNewMoon";
    final String SHOW_EVENTS_FIRST_QUARTER_MOON_KEY = "ShowEventsFirstQuarterMoon";
    final String SHOW_EVENTS_FULL_MOON_KEY = "ShowEventsFullMoon";
    final String SHOW_EVENTS_THIRD_QUARTER_MOON_KEY = "ShowEventsThirdQuarterMoon";

    /**
     * The Great Red Spot and meteor keys have no sub-type keys, so they only switch their whole
     * type on or off.
     */
    final String SHOW_EVENTS_JUPITER_GRS_KEY = "ShowEventsJupiterGRS";
    final String SHOW_EVENTS_METEOR_KEY = "ShowEventsMeteor";

    /**
     * Top-level solstice/equinox toggle. Each of the four following keys adds one bit to
     * solsticeEquinoxConfigFilter.
     */
    final String SHOW_EVENTS_SOLSTICE_EQUINOX_KEY = "ShowEventsSolsticeEquinox";
    final String SHOW_EVENTS_MARCH_EQUINOX = "ShowSolsticeEquinoxEventsMarchEquinox";
    final String SHOW_EVENTS_JUNE_SOLSTICE = "ShowSolsticeEquinoxEventsJuneSolstice";
    final String SHOW_EVENTS_SEPTEMBER_EQUINOX = "ShowSolsticeEquinoxEventsSeptemberEquinox";
    final String SHOW_EVENTS_DECEMBER_SOLSTICE = "ShowSolsticeEquinoxEventsDecemberSolstice";

    /**
     * Top-level appulse toggle. The first three keys after it carry sub-type bits, and the Moon
     * key carries body number 301.
     */
    final String SHOW_EVENTS_APPULSES_KEY = "ShowEventsAppulses";
    final String SHOW_EVENTS_APPULSES_APPULSES = "ShowAppulsesAppulses";
    final String SHOW_EVENTS_APPULSES_TRANSITS = "ShowAppulsesTransits";
    final String SHOW_EVENTS_APPULSES_OCCULTATIONS = "ShowAppulsesOccultations";
    final String SHOW_EVENTS_APPULSES_MOON = "ShowAppulsesMoon";
    /**
     * These four keys are stored as ordinary toggles, but their effect comes from direct
     * getBoolean reads (fallback true) after the appulse type is found enabled.
     */
    final String SHOW_EVENTS_APPULSES_PLANETS = "ShowAppulsesPlanets";
    final String SHOW_EVENTS_APPULSES_WITH_PLANETS = "ShowAppulsesWithPlanets";
    final String SHOW_EVENTS_APPULSES_WITH_PLEIADES = "ShowAppulsesWithPleiades";
    final String SHOW_EVENTS_APPULSES_WITH_STARS = "ShowAppulsesWithStars";
    /**
     * Float key for the star magnitude limit. It is read with getFloat and falls back to
     * DEFAULT_APPULSES_STAR_MAGNITUDE.
     */
    final String SHOW_EVENTS_APPULSES_STAR_MAG = "ShowAppulsesStarMag";
    /**
     * Float key for the appulse separation in degrees. It falls back to
     * DEFAULT_APPULSES_SEPARATION_DEG.
     */
    final String SHOW_EVENTS_APPULSES_DEG_SEP = "ShowAppulsesDegSep";

    /**
     * Top-level satellite toggle. The transit and appulse keys carry sub-type bits, while the Sun
     * and Moon keys are read directly by name.
     */
    final String SHOW_EVENTS_SATELLITE_KEY = "ShowEventsSatellite";
    final String SHOW_EVENT_SATELLITE_TRANSITS = "ShowEventSatelliteTransits";
    final String SHOW_EVENT_SATELLITE_APPULSES = "ShowEventSatelliteAppulses";
    final String SHOW_EVENT_SATELLITE_SUN = "ShowEventSatelliteSun";
    final String SHOW_EVENT_SATELLITE_MOON = "ShowEventSatelliteMoon";
    /**
     * Float key for the satellite separation in degrees. It falls back to
     * DEFAULT_SATELLITE_TRANSITS_SEPARATION_DEG.
     */
    final String SHOW_EVENT_SATELLITE_DEG_SEP = "ShowEventSatelliteDegSep";

    final String SHOW_EVENTS_ECLIPSES_LUNAR = "ShowEventsEclipsesLunar";
    final String SHOW_EVENTS_ECLIPSES_LUNAR_PARTIAL = "ShowEventsEclipsesLunarPartial";
    final String SHOW_EVENTS_ECLIPSES_LUNAR_PENUMBRAL = "ShowEventsEclipsesLunarPenumbral";
    final String SHOW_EVENTS_ECLIPSES_LUNAR_TOTAL = "ShowEventsEclipsesLunarTotal";
    final String SHOW_EVENTS_ECLIPSES_SOLAR = "ShowEventsEclipsesSolar";
    final String SHOW_EVENTS_ECLIPSES_SOLAR_PARTIAL = "ShowEventsEclipsesSolarPartial";
    final String SHOW_EVENTS_ECLIPSES_SOLAR_ANNULAR = "ShowEventsEclipsesSolarAnnular";
    final String SHOW_EVENTS_ECLIPSES_SOLAR_HYBRID = "ShowEventsEclipsesSolarHybrid";
    final String SHOW_EVENTS_ECLIPSES_SOLAR_TOTAL = "ShowEventsEclipsesSolarTotal";

    /**
     * The satellite separation default of 2.0 lies midway between 0.0 and 4.0. It is cast to float
     * when passed as the getFloat fallback.
     */
    public static final double MIN_SATELLITE_TRANSITS_SEPARATION_DEG = 0.0;
    public static final double MAX_SATELLITE_TRANSITS_SEPARATION_DEG = 4.0;
    public static final double DEFAULT_SATELLITE_TRANSITS_SEPARATION_DEG = 2.0;

    /**
     * The appulse separation uses the same 0.0 to 4.0 span and the same 2.0 default as the
     * satellite separation.
     */
    public static final double MIN_APPULSES_SEPARATION_DEG = 0.0;
    public static final double MAX_APPULSES_SEPARATION_DEG = 4.0;
    public static final double DEFAULT_APPULSES_SEPARATION_DEG = 2.0;

    /**
     * The star magnitude runs from -20 to 6.0. Its default of 1.4 is the getFloat fallback for the
     * magnitude limit.
     */
    public static final double MIN_APPULSES_STAR_MAGNITUDE = -20;
    public static final double MAX_APPULSES_STAR_MAGNITUDE = 6.0;
    public static final double DEFAULT_APPULSES_STAR_MAGNITUDE = 1.4;

}
