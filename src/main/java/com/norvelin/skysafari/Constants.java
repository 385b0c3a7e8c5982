package com.norvelin.skysafari;

/**
 * Implementing classes see these constants unqualified; every field is implicitly public static
 * final, and nested classes such as TimeUnit are implicitly public static.
 */
public interface Constants
{
  //We don't subclass a class so that if we just import this interface, we get all of these constants

  String APP_THEME_KEY = "AppTheme2";
  String APP_THEME_RESTORE_KEY = "AppThemeRestore";
  String TOOLBAR_CUSTOMIZATION_KEY = "ToolbarCustomization";
  String CENTER_SELECTION_ON_LONG_PRESS_KEY = "CenterSelectionOnLongPress";
  String DISPLAY_ZOOM_BUTTONS_KEY = "DisplayZoomButtons";
  String DISPLAY_COMPASS_AR_BUTTONS_KEY = "DisplayCompassAndARButtons";
  String DISPLAY_ONSCREEN_INFO_BUTTON_KEY = "DisplayOnscreenInfoButton";
  String HIDE_PREMIUM_FEAURES_IF_NO_SUBSCRIPTION_KEY = "HidePremiumFeaturesIfNoSubscription";
  String NIGHT_VIS_BRIGHTNESS_KEY = "NightVisionBrightness";

  String VOICE_CONTROL_ENABLED_KEY = "VoiceControlEnabled";
  String USE_ENGLISH_LANGUAGE_KEY = "UseEnglishLanguage";
  String USER_LOCATION_KEY = "UserLocation";
  String USER_LOCATION_NAME_KEY = "UserLocationName";
  String USER_LOCATION_LAT_KEY = "UserLocationLatitude";
  String USER_LOCATION_LON_KEY = "UserLocationLongitude";
  String USER_LOCATION_ALT_KEY = "UserLocationAltitude";
  String USER_LOCATION_TIMEZONE_KEY = "UserLocationTimezone";
  String DISPLAY_LOCATION_DATE_KEY = "DisplayLocationAndDate";

  //Interesting Events key
  String SHOW_EVENTS_NOTIFICATIONS_KEY = "ShowEventsNotifications";
  String SHOW_SATELLITE_NOTIFICATIONS_KEY= "ShowSatelliteNotifications";
  String SHOW_PLANET_NOTIFICATIONS_KEY = "ShowPlanetNotifications";

  String SHOW_RED_KEYBOARD_OVERLAY = "showRedKeyboardOverlay";

  //Notification strings
  //They will be used in the notification dictionary
  String NOTIFICATION_TITLE_KEY = "com.norvelin.skysafari.NotificationTitle";
  String NOTIFICATION_BODY_KEY = "com.norvelin.skysafari.NotificationBody";
  String NOTIFICATION_SOUND = "com.norvelin.skysafari.NotificationSound";
  String NOTIFICATION_ICON = "com.norvelin.skysafari.NotificationIcon";
  String NOTIFICATION_NAME_KEY = "com.norvelin.skysafari.NotificationName";
  String NOTIFICATION_INDEX_KEY = "com.norvelin.skysafari.NotificationIndex";
  String NOTIFICATION_CUSTOM_AUDIO = "com.norvelin.skysafari.NotificationCustomAudio";
  String NOTIFICATION_CATNUM_KEY = "com.norvelin.skysafari.NotificationCatNum";
  String NOTIFICATION_REGION_KEY = "com.norvelin.skysafari.NotificationRegion";
  String NOTIFICATION_FILE_KEY = "com.norvelin.skysafari.NotificationFile";
  String SHOW_NOTIFICATION_EVEN_IF_APP_IS_ACTIVE = "com.norvelin.skysafari.NotificationShowWhenInForeground";
  String SOLAR_ECLIPSE_NOTIFICATION = "com.norvelin.skysafari.NotificationIsSolarEclipse";
  //Constants for alarms
  String ALARM_MESSAGE_KEY = "com.norvelin.satellitesafari.AlarmMessage";
  String ALARM_WARNING_AMT_KEY = "com.norvelin.satellitesafari.AlarmWarningAmt";
  String ALARM_JD_KEY = "com.norvelin.satellitesafari.AlarmJD";

  String DO_NOT_DISTURB_ON_KEY = "DoNotDisturb";
  String DO_NOT_DISTURB_START_HOUR_KEY = "DoNotDisturbStartHour";
  String DO_NOT_DISTURB_START_MINUTE_KEY = "DoNotDisturbStartMinute";
  String DO_NOT_DISTURB_END_HOUR_KEY = "DoNotDisturbEndHour";
  String DO_NOT_DISTURB_END_MINUTE_KEY = "DoNotDisturbEndMinute";

  /**
   * The maximum elevation still considered near the home planet's surface
   */
  double kMaxElevationToBeConsideredNearHomePlanetSurface = 9999.00;
  /**
   * App theme indices run 0 to 6 without gaps; kUndefinedAppTheme (-1) lies outside that range.
   */
  int kNightVisionAppTheme = 0;
  int kDeepSpaceAppTheme = 1;
  int kDesertNightAppTheme = 2;
  int kEmberNightAppTheme = 3;
  int kGreenNightAppTheme = 4;
  int kPulsarAppTheme = 5;
  int kCelestronAppTheme = 6;

  int kMaxPlanetMagnitude = 25;

  int kTrueColor = 0;
  int kWhiteOnBlack = 1;
  int kBlackOnWhite = 2;
  int kRedOnBlack = 3;
  int kBlackOnRed = 4;

  /**
   * Value 5 is not assigned here; the set runs 0 to 4, then 6 and 7.
   */
  int kFundamental = 0;
  int kEquatorial = 1;
  int kHorizon = 2;
  int kEcliptic = 3;
  int kGalactic = 4;
  int kElliptical = 6;
  int kSinusoidal = 7;

  int kGnomonic = 1;         /*  gnomonic or central projection */
  int kOrthographic = 2;     /*  orthographic projection */
  int kStereographic = 3;    /*  stereographic projection */
  int kEquidistant = 4;      /*  equidistant projection */
  int kPlanetographic = 5;   /*  planetographic projection */
  int kMercator = 5;         /*  Mercator projection */
  int kStereomonic = 8;      /*  stereomonic projection */

  /**
   * Perspectives start at 1, so 0 is not a valid perspective.
   */
  int kChartPerspectiveSky = 1;
  int kChartPerspectiveOrbit = 2;
  int kChartPerspectiveSatellite = 3;
  int kChartPerspectiveGroundTrack = 4;

  /**
   * Milky Way modes run 0 to 12 without gaps, with 0 as none.
   */
  int kMilkyWayNone = 0;
  int kMilkyWayFramed = 1;
  int kMilkyWayFilled = 2;
  int kMilkyWayRealistic = 3;
  int kMilkyWayHAlphaFinkbeiner = 4;
  int kMilkyWayInfrared2MASS = 5;
  int kMilkyWayInfraredWISE = 6;
  int kMilkyWayInfraredIRAS = 7;
  int kMilkyWayMicrowaveCMBPlanck = 8;
  int kMilkyWayRadioHaslam = 9;
  int kMilkyWayRadioLAB = 10;
  int kMilkyWayXRayROSAT = 11;
  int kMilkyWayGammaRayFermi = 12;

  /**
   * The value, in days, of a Besselian year
   */
  double DAY_PER_BYEAR = 365.242198781;

  /**
   * A Besselian year, in seconds
   */
  double SEC_PER_BYEAR = 31556925.974678;

  /**
   * Julian Date of B1900 epoch
   */
  double B1900 = 2415020.31352;

  /**
   * Julian Date of B1950 epoch
   */
  double B1950 = 2433282.423;

  /**
   * Julian Date of J2000 epoch
   */
  double J2000 = 2451545.0;

  /**
   * AU per parsec
   */
  double AU_PER_PC = 206264.80624714843;

  /**
   * AU per light day
   */
  double AU_PER_LIGHT_DAY = 173.14463348442058;

  /**
   * AU per solar radii
   */
  double AU_PER_SOLAR_RADII = 0.004652;

  /**
   * Number of radians in an arcmin
   */
  double RAD_PER_ARCMIN = 0.0002908882086656481;

  /**
   * Number of radians in an arcsec
   */
  double RAD_PER_ARCSEC = 4.848136811094136e-06;

  /**
   * The value, in radians, of a degree
   */
  double RAD_PER_DEG = 0.01745329251993889; /*    2 * pi / 360 */

  /**
   * The value, in radians, of an hour
   */
  double RAD_PER_HOUR = 0.26179938779908335;/*    2 * pi / 24 */

  /**
   * The number of degrees in a Radian
   */
  double DEG_PER_RAD = 57.29577951309679; /* 360 / ( 2 * pi ) */

  /**
   * The number of arcminutes in a Radian
   */
  double ARCMIN_PER_RAD = 3437.7467707858073; /*  ( 60 * 360 ) / ( 2 * pi ) */

  /**
   * The number of arcseconds in a Radian
   */
  double ARCSEC_PER_RAD = 206264.80624714843; /* (3600 * 360 ) / ( 2 * pi ) */

  /**
   * The number of hours in a Radian
   */
  double HOUR_PER_RAD = 3.8197186342064526; /* 24 / ( 2 * pi ) */

  /**
   * Julian Year
   */
  double DAY_PER_JYEAR = 365.25;

  /**
   * Length of lunar year in days
   */
  double DAY_PER_LUNAR_YEAR = 354.37199999999996;

  /**
   * Length of sidereal year in days
   */
  double DAY_PER_SIDEREAL_YEAR = 365.256363004;

  /**
   * number of seconds in a Julian year
   */
  double SEC_PER_JYEAR = 31557600;

  /**
   * Length of saros in days
   */
  double DAY_PER_SAROS = 6585.322;

  /**
   * Length of a solar day, in seconds
   */
  double SEC_PER_DAY = 86400.0;

  /**
   * Minutes per day 24 * 60
   */
  double MIN_PER_DAY = 1440.0;

  /**
   * 2 * PI
   */
  double TWO_PI   = 6.283185307178;

  /**
   * PI
   */
  double PI   = 3.141592653589;

  /**
   * PI/2.0
   */
  double HALF_PI  = 1.5707963267945;

  /**
   * 3.0 PI / 2.0
   */
  double THREE_HALVES_PI  = 4.7123889803834995;

//Unit Conversion Factors

  /**
   * Kilometers per light day
   */
  double KM_PER_LIGHT_DAY = 2.5902068371199997e10; /*  299792.458 * 60 * 60 * 24 */

  /**
   * Unit conversion factor, km to AU
   */
  double KM_PER_AU = 149597870.;

  /**
   * Parsecs per Light-year
   */
  double PC_PER_LY  = 0.30660139522012575;

  /**
   * Parsecs per AU
   */
  double PC_PER_AU = (RAD_PER_ARCSEC);

  /**
   * Light-years per parsec
   */
  double LY_PER_PC = 3.261563761906712;     /* 3.26  */

  /**
   * Kilometers per parsec
   */
  double KM_PER_PC = 3.0856775670536098E13;    /* 3.08567756706E13  */

  /**
   * Kilometers per Light-Year
   */
  double KM_PER_LY = 9.460730472580799E12;

  /**
   * Light-days per AU
   */
  double LIGHT_DAY_PER_AU = 0.005775518304412128;

  /**
   * Earth Radii per AU
   */
  double EARTH_RADII_PER_AU = 23454.779920164812;

  /**
   * Km per Earth radius 6378.14
   */
  double KM_PER_EARTH_RADII = (6378.14);

  /**
   * Kilometers per Solar Radius
   */
  double KM_PER_SOLAR_RADII = (695500.0);

  /**
   * Km per light-second
   */
  double KM_PER_LIGHT_SEC = (299792.458);

  /**
   * Reciprocal of DAY_PER_SIDEREAL_DAY: 1.00273790934 × 0.99726957 ≈ 1.000000004, so one undoes
   * the other to about 4e-9.
   */
  double SIDEREAL_PER_SOLAR = 1.0027379093400000; /* ratio of one sidereal day to one solar day  -- approximate value */

  /**
   * Lies well outside the time-flow unit codes 0 to 12 below, so it cannot be mistaken for one of
   * them.
   */
  int kTimeFlowXRealTime = 100; //Special flag:  Real-time animation

  /**
   * Twelve of these, 12 × 29.531 = 354.372 days, match DAY_PER_LUNAR_YEAR.
   */
  double DAY_PER_SYNODIC_MONTH = 29.531;  //Average time in days between New Moons
  double DAY_PER_SIDEREAL_MONTH = 27.321661; //Average sidereal month in days

  double DAY_PER_SIDEREAL_DAY = .99726957; //Number of solar days to make one sidereal day

  /**
   * Daylight Saving Time rule definitions
   */
  int AA_DLST_NONE  =           (0); // no daylight savings observed
  /**
   * Rule codes are grouped by region in tens: 1–2 North America, 10–11 South America, 20–21 Europe
   * and Russia, 30–31 Australia and New Zealand. 0 and -1 are the never and always cases.
   */
  int AA_DLST_USA_CANADA  =     (1);
  int AA_DLST_MEXICO  =         (2);
  int AA_DLST_BRAZIL  =         (10);
  int AA_DLST_CHILE   =         (11);
  int AA_DLST_EUROPE  =         (20);
  int AA_DLST_RUSSIA  =         (21);
  int AA_DLST_AUSTRALIA =               30;
  int AA_DLST_NEW_ZEALAND =     31;
  int AA_DLST_ALWAYS =          -1; // always observed daylight savings

  //Enum for time units
  class TimeUnit {
    /**
     * TimeUnit_MIN and TimeUnit_MAX bound the valid codes 0 to 3; adding a unit past minutes means
     * raising TimeUnit_MAX too.
     */
    public static final int TimeUnit_MIN = 0;
    public static final int TimeUnitMicrosecond = TimeUnit_MIN;
    public static final int TimeUnitMillisecond = 1;
    public static final int TimeUnitSecond = 2;
    public static final int TimeUnitMinute = 3;
    public static final int TimeUnit_MAX = 3;
  }

  /**
   * Time-flow units run 0 to 12 without gaps; the real-time value 100 is kept apart above.
   */
  int kTimeFlowYears  = 0;
  int kTimeFlowMonths = 1;
  int kTimeFlowDays   = 2;
  int kTimeFlowHours  = 3;
  int kTimeFlowMinutes = 4;
  int kTimeFlowSeconds = 5;
  int kTimeFlowSiderealDays = 6;
  int kTimeFlowSiderealMonths = 7;
  int kTimeFlowSynodicMonths = 8;
  int kTimeFlowLunarYears = 9;
  int kTimeFlowJulianYears = 10;
  int kTimeFlowSiderealYears = 11;
  int kTimeFlowSaros = 12;

  /**
   * Patterns use C strftime conversion codes (%a weekday, %d day, %m month, %Y year, %b month
   * name), not Java SimpleDateFormat letters.
   */
  String kDaySlashMonthSlashYearStr = "%a %d/%m/%Y BC";
  String kMonthSlashDaySlashYearStr = "%a %m/%d/%Y BC";
  String kYearSlashDaySlashMonthStr = "%a %Y/%d/%m BC";
  String kYearSlashMonthSlashDayStr = "%a %Y/%m/%d BC";
  String kYearCommaMonthDayStr  = "%a %Y, %b %d BC";
  String kMonthDayCommaYearStr  = "%a %b %d, %Y BC";

  String k12HourTimeStr = "%I:%M %p";
  String k24HourTimeStr = "%H:%M";
  String k12HourTimeWithSecsStr = "%I:%M:%S %p";
  String k24HourTimeWithSecsStr = "%H:%M:%S";

  /**
   * Each flag is a separate bit, so they combine with |: kWithSecs | kWithSign | kWithHemi = 13.
   */
  int kWithMins = 2;
  int kWithSecs = 1;
  int kWithSign = 4;
  int kWithHemi = 8;

  int kUndefinedAppTheme = -1;

  //Default font size
  int kDefaultFontSize = 15;

  /**
   * Ordered as the events occur: rise (-1) before transit (0) before set (1), so the sign tells
   * which side of transit an event falls on.
   */
  short kRise = -1;
  short kTransit = 0;
  short kSet = 1;

  // Satellite category identifiers
  int kNewSats = 1;
  /**
   * Category codes are grouped in tens (weather and resources in the 10s, communications in the
   * 20s, navigation in the 40s, science in the 50s, military and other in the 60s), with gaps left
   * inside each group.
   */
  int kSpaceStationSats = 2;
  int kVisualSats = 3;
  int kWeatherSats = 10;
  int kNOAASats = 11;
  int kGOESSats = 12;
  int kEarthResourceSats = 13;
  int kSearchAndRescueSats = 14;
  int kDisasterMonitoringSats = 15;
  int kTDRSSats = 16;
  int kIntelsatSats = 21;
  int kGorizontSats = 22;
  int kRadugaSats = 23;
  int kMolniyaSats = 24;
  int kGPSSats = 40;
  int kGlonassSats = 41;
  int kGalileoSats = 42;
  int kSBASSats = 43;
  int kNNSSSats = 44;
  int kScienceSats = 50;
  int kGeodeticSats = 51;
  int kEngineeringSats = 52;
  int kEducationSats = 53;
  int kMilitarySats = 60;
  int kRadarSats = 61;
  int kCubeSats = 62;
  int kElysiumSats = 68;
  int kUserSats = 69;

  int kAmateurRadioSats = 28;
  int kExperimentalCommSats = 29;
  int kOtherCommSats = 30;

  int kGeostationarySats = 20;
  int kIridiumSats = 25;
  int kOrbcommSats = 26;
  int kGlobalstarSats = 27;

  int kMussonSats = 45;

  // Display options for horizon
  int kHorizonNone = 0;
  /**
   * Horizon display modes 0 to 4; these are separate from the kHorizon coordinate-system value 2
   * above.
   */
  int kHorizonTransparent = 1;
  int kHorizonTranslucent = 2;
  int kHorizonOpaque = 3;
  int kHorizonTextured = 4;

  // Constellations Option Choices
  int kConstellationNone = 0;
  int kConstellationTraditionalLines = 1;
  int kConstellationModernLines = 2;
  int kConstellationMythicalFigures = 3;
  int kConstellationIAUBounds = 4;

  int kColorTrueColor = 0;
  int kColorMonochrome = 1;
  int kColorInverseMonochrome = 2;

  // All satellite categories
  int[] allSatTypes = { kNewSats, kSpaceStationSats, kVisualSats, kWeatherSats,  kNOAASats, kGOESSats, kEarthResourceSats, kSearchAndRescueSats, kDisasterMonitoringSats,
      kTDRSSats, kGeostationarySats, kIntelsatSats, kGorizontSats, kRadugaSats, kMolniyaSats, kIridiumSats, kOrbcommSats, kGlobalstarSats,
      kAmateurRadioSats, kExperimentalCommSats, kOtherCommSats, kGPSSats, kGlonassSats, kGalileoSats, kSBASSats, kNNSSSats, kMussonSats,
      kScienceSats, kGeodeticSats, kEngineeringSats, kEducationSats, kMilitarySats, kRadarSats, kCubeSats, kUserSats};

  // HR Diagram Properties
  int kHRPropertyAbsoluteMag = 0;
  /**
   * HR properties form two sets sharing 0 to 2: absolute magnitude, visual magnitude and
   * luminosity here, then color, temperature and spectrum below. The value alone does not say
   * which property it is; the set in use does.
   */
  int kHRPropertyVisualMag = 1;
  int kHRPropertyLuminosity = 2;
  int kHRPropertySpectrum = 2;
  int kHRPropertyColor = 0;
  int kHRPropertyTemperature = 1;

  // Stellar luminosity classes
  int LUMINOSITY_CLASS_IA0 = 1;
  /**
   * Classes ascend from 1 in MK order, Ia0 through VII, so a smaller value means a more luminous
   * class.
   */
  int LUMINOSITY_CLASS_IA = 2;
  int LUMINOSITY_CLASS_IAB = 3;
  int LUMINOSITY_CLASS_IB = 4;
  int LUMINOSITY_CLASS_II = 5;
  int LUMINOSITY_CLASS_III = 6;
  int LUMINOSITY_CLASS_IV = 7;
  int LUMINOSITY_CLASS_V = 8;
  int LUMINOSITY_CLASS_VI = 9;
  int LUMINOSITY_CLASS_VII = 10;

  //Add-on data keys and product IDs

  String kApolloMissionsDataKey = "ApolloMissions";
  /**
   * Each add-on has one data key and a product ID per edition (Lite, Plus, Pro); the PGC and GAIA
   * add-ons have only a Pro product ID.
   */
  String kApolloMissionsLiteProductID = "com.norvelin.skysafari7.apollo_missions";

  String kApolloMissionsPlusProductID = "com.norvelin.skysafari8plus.apollo_missions";

  String kApolloMissionsProProductID = "com.norvelin.skysafari8pro.apollo_missions";

  String kAstrometryNet5205_5206DataKey= "AstrometryNet5205_5206";
  String kAstrometryNet5205_5206LiteProductID = "com.norvelin.skysafari8.astrometry_index_5205_5206";
  String kAstrometryNet5205_5206PlusProductID = "com.norvelin.skysafari8plus.astrometry_index_5205_5206";
  String kAstrometryNet5205_5206ProProductID = "com.norvelin.skysafari8pro.astrometry_index_5205_5206";

  String kAstrometryNet4100DataKey= "AstrometryNet4100";
  String kAstrometryNet4100LiteProductID = "com.norvelin.skysafari8.astrometry_index_4107_4111";
  String kAstrometryNet4100PlusProductID = "com.norvelin.skysafari8plus.astrometry_index_4107_4111";
  String kAstrometryNet4100ProProductID = "com.norvelin.skysafari8pro.astrometry_index_4107_4111";

  String kPGCDataKey= "PGCGalaxies";
  String kPGCProProductID = "com.norvelin.skysafari8pro.pgc_extension";

  String kGAIADataKey ="GAIAStars";
  String kGAIAProProductID = "com.norvelin.skysafari8pro.ucac5_extension";

  String kCosmosCollectionLiteProductID = "com.norvelin.skysafari5.cosmosbundle";

  /**
   * The maximum number of times the subscribe button is shown
   */
  int MAX_SHOWS_OF_SUBSCRIBE_BUTTON = 3;
  //Preference key for how many times the subscribe button has been shown
  String NUM_DISPLAYS_OF_SUBSCRIBE_BUTTON_KEY = "NumDisplaysOfSubscribeButton";

  int kFastScrollItemCount = 100;
}
