/*
 * Keeps the user's settings in memory, moves them to and from native settings descriptors (long
 * handles where 0 means none), and pushes many values into SkyChart, Telescope and the activity UI
 * as they are set. Loading runs readFromDefaults or readFromFile, then readFromCSettings under
 * ChartView.skyDataLock, then destroyCSettings, then updateUIAfterReadingSettings. Saving builds a
 * descriptor in saveToCSettings and writes it to a .skyset file. The class also swaps a block of
 * chart options when the chart moves to or from Earth's surface, copies legacy location and
 * equipment files into Parse-backed UserData, builds telescope FOV fields, and asks the device for
 * its location with timed retries.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentArrayMgr;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Implements UserDataListener so that handleDataEvent can rebuild the telescope field overlays
 * when FOV indicator data arrives or changes; the constructor registers that listener. Extends
 * CSettings, whose static helpers (readCSettingsFromPath, getValue, addValue, getSetting,
 * setValue, destroyCSettings and others) work on native descriptor handles passed around as long
 * values. Every caller in this class treats a zero handle as no descriptor.
 */
public class Settings extends CSettings implements Constants, UserDataListener {
    /**
     * Written with its key as the root entry of every descriptor that saveToCSettings builds. No
     * reading code in this class compares it, so files carrying another version string load the
     * same way.
     */
    public static final String SAVED_SETTINGS_VERSION = "3.0";

    /**
     * Font scale levels read by setFontScale. Regular keeps the base sizes. Large adds one point
     * to the status labels and sets chart labels to 18. Larger adds two points and sets chart
     * labels to 21. The level is stored as an int under FONT_SCALE_KEY.
     */
    public static final int kFontScaleRegular = 1;
    public static final int kFontScaleLarge = 2;
    public static final int kFontScaleLarger = 3;

    public static final int kToolbarSearch = 101;
    public static final int kToolbarInfo = 102;
    public static final int kToolbarSettings = 103;
    public static final int kToolbarTimeFlow = 104;
    public static final int kToolbarScope = 105;
    public static final int kToolbarHelp = 106;
    public static final int kToolbarSavedSettings = 107;
    public static final int kToolbarObservingLists = 108;

    public static final double MIN_LOCATION_ACCURACY_METERS = 1500.0;

    /**
     * Default for the held-aside planet magnitude limit when a settings file has no
     * SS_SAVE_PLANET_MAG_LIMIT_KEY entry. In that case the first swap to Earth's surface sets the
     * chart's solar-system limit to 20.0.
     */
    public static final float kDefaultPlanetMagLimit = 20.0f;

    /**
     * Legacy equipment file in the documents directory. importLegacyEquipment reads it once and
     * deletes it whenever it existed, so its import runs at most once per file.
     */
    public static final String EQUIPMENT_FILE_NAME = "Equipment.txt";
    public static final int MAX_USER_LOCATIONS = 128;
    /**
     * Legacy user locations file in the documents directory. readUserLocations loads it into the
     * chart on every call, while importLegacyLocations copies its entries to the cloud and then
     * deletes it.
     */
    public static final String LOCATIONS_FILE_NAME = "Locations.txt";

    /**
     * LEGACY_MAX_FOVS caps how many SCOPE_FOV_KEY objects are read from a legacy equipment file.
     * TEL_MAX_FOVS is the number of Telescope field slots that applyFOVs clears and then fills,
     * and guide chip fields count against the same limit.
     */
    public static final int LEGACY_MAX_FOVS = 5;
    public static final int TEL_MAX_FOVS = 5;

    /**
     * Key strings are the entry names inside .skyset descriptors. If one is renamed, values
     * already stored under the old name can no longer be found, and getValue then returns its
     * default without any error, so existing files lose that setting.
     */
    public static final String SAVED_SETTINGS_VERSION_KEY = "SkySafariSettingsVersion";
    public static final String SAVED_SETTINGS_NAME_KEY = "SavedSettingsName";
    public static final String SAVED_SETTINGS_DESCRIPTION_KEY = "SavedSettingsDescription";
    /**
     * Keys of the legacy equipment file format, read only by importLegacyEquipmentFromCSettings.
     * Each EQUIP_*_KEY without a suffix names a repeated object, counted with countObjects and
     * fetched by index, and the suffixed keys name fields inside one such object.
     */
    private static final String EQUIPMENT_VERSION_KEY = "EquipmentVersion";
    private static final String EQUIP_SCOPE_KEY = "EquipmentScope";
    private static final String EQUIP_SCOPE_NAME_KEY = "EquipmentScopeName";
    private static final String EQUIP_SCOPE_APERTURE_KEY = "EquipmentScopeAperture";
    private static final String EQUIP_SCOPE_FL_KEY = "EquipmentScopeFocalLength";
    private static final String EQUIP_EYEPIECE_KEY = "EquipmentEyepiece";
    private static final String EQUIP_EYEPIECE_NAME_KEY = "EquipmentEyepieceName";
    private static final String EQUIP_EYEPIECE_FL_KEY = "EquipmentEyepieceFocalLength";
    private static final String EQUIP_EYEPIECE_AFOV_KEY = "EquipmentEyepieceAFOV";
    private static final String EQUIP_BINO_KEY = "EquipmentBinocular";
    private static final String EQUIP_BINO_NAME_KEY = "EquipmentBinocularName";
    private static final String EQUIP_BINO_APERTURE_KEY = "EquipmentBinocularAperture";
    private static final String EQUIP_BINO_MAG_KEY = "EquipmentBinocularMag";
    private static final String EQUIP_BINO_FOV_KEY = "EquipmentBinocularFOV";
    private static final String EQUIP_CAMERA_KEY = "EquipmentCamera";
    private static final String EQUIP_CAMERA_NAME_KEY = "EquipmentCameraName";
    private static final String EQUIP_CAMERA_WIDTH_KEY = "EquipmentCameraWidth";
    private static final String EQUIP_CAMERA_HEIGHT_KEY = "EquipmentCameraHeight";
    private static final String EQUIP_CAMERA_OFFSET_X_KEY = "EquipmentCameraOffsetX";
    private static final String EQUIP_CAMERA_OFFSET_Y_KEY = "EquipmentCameraOffsetY";
    private static final String EQUIP_BARLOW_REDUCER_KEY = "EquipmentBarlowReducer";
    private static final String EQUIP_BARLOW_REDUCER_NAME_KEY = "EquipmentBarlowReducerName";
    private static final String EQUIP_BARLOW_REDUCER_MAG_KEY = "EquipmentBarlowReducerMag";
    private static final String EQUIP_JUST_CREATED_KEY = "EquipmentJustCreated";

    /**
     * Keys for global options that this class keeps in its own fields. SkyChart reads and writes
     * its own entries in the same descriptor through readFromSettings and writeToSettings.
     */
    private static final String REALTIME_KEY = "RealTime";
    private static final String LOCATION_NAME_KEY = "LocationName";
    private static final String LIGHT_TIME_KEY = "Light Time";
    private static final String DEEP_SKY_MAG_LIMIT_KEY = "DeepSkyMagLimit";
    private static final String DEEP_SKY_NAME_DENSITY_KEY = "DeepSkyNameDensity";
    private static final String STAR_SCALE_KEY = "StarScale";
    private static final String STAR_MAG_LIMIT_KEY = "StarMagLimit";
    private static final String STAR_NAME_DENSITY_KEY = "StarNameDensity";
    private static final String PLANET_MAG_LIMIT_KEY = "PlanetMagLimitKey";
    private static final String SHOW_DEEP_SKY_NAMES_KEY = "ShowDeepSkyNames";
    private static final String HORIZON_TEXTURE_KEY = "HorizonTexture";
    private static final String SELECTED_OBJECT_KEY = "SelectedObject";
    private static final String SELECTED_OBJECT_LOCKED_KEY = "SelectedObjectLocked";
    private static final String SHOW_HUD_ALWAYS_KEY = "ShowHUDAlways";
    private static final String AMBIENT_SOUND_KEY = "AmbientSound";
    private static final String SOUND_EFFECTS_KEY = "SoundEffects";
    private static final String SHOW_ANIMATION_KEY = "ShowAnimation";
    private static final String PREVENT_SLEEP_KEY = "PreventSleep";
    private static final String SHOW_FPS_KEY = "ShowFPS";
    private static final String COLOR_STYLE_KEY = "ColorStyle";
    private static final String FONT_SCALE_KEY = "FontScaleIndex";
    private static final String SCREEN_BRIGHTNESS_KEY = "ScreenBrightness";
    private static final String ALLOW_ROTATION_KEY = "AllowRotation";
    private static final String TOOLBAR_LANDSCAPE_KEY = "ToolbarInLandscape";
    private static final String CONSTELLATION_INTENSITY_KEY = "ConstellationIntensity";
    private static final String CHART_PERSPECTIVE_KEY = "ChartPerspective";
    private static final String MILKY_WAY_INTENSITY_KEY = "MilkyWayIntensity";
    private static final String SHOW_DAYLIGHT_KEY = "ShowDaylight";
    private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";
    private static final String SELECT_CONSTELLATIONS_KEY = "SelectConstellations";
    private static final String SHOW_CONSTELLATION_NAMES_KEY = "ShowConstellationNames";
    private static final String SHOW_CONSTELLATIONS_MYTHICAL_KEY = "ShowConstellationsMythical";
    private static final String SHOW_CONSTELLATIONS_TRADITIONAL_KEY = "ShowConstellationsTraditional";
    private static final String SHOW_CONSTELLATIONS_MODERN_KEY = "ShowConstellationsModern";
    private static final String SHOW_CONSTELLATIONS_BOUNDARY_KEY = "ShowConstellationsBoundary";
    private static final String TILT_TO_USE_COMPASS_KEY = "TiltToUseCompass";
    private static final String TIME_FLOW_VISIBLE_KEY = "TimeFlowVisible";
    private static final String TIME_FLOW_INDEX_KEY = "TimeFlowIndex";
    private static final String TIME_FLOW_MULTIPLIER_KEY = "TimeFlowMultiplier";
    private static final String TIME_FLOW_LOOP_AT_KEY = "TimeFlowLoopAt";
    private static final String TIME_FLOW_LOOP_TO_KEY = "TimeFlowLoopTo";
    private static final String TIME_FLOW_SIGN_STARTUP_KEY = "TimeFlowSignStartup";

    private static final String DISPLAY_CENTER_LAT_SKY_KEY = "DisplayCenterLatSky";
    private static final String DISPLAY_CENTER_LON_SKY_KEY = "DisplayCenterLonSky";
    private static final String DISPLAY_FOV_KEY = "DisplayFOV";
    private static final String DISPLAY_FOV_SKY_KEY = "DisplayFOVSky";
    private static final String HOME_PLANET_LATITUDE_SKY_KEY = "HomePlanetLatitudeSky";
    private static final String HOME_PLANET_LONGITUDE_SKY_KEY = "HomePlanetLongitudeSky";
    private static final String HOME_PLANET_DISTANCE_SKY_KEY = "HomePlanetDistanceSky";
    private static final String DISPLAY_CENTER_LAT_SAT_KEY = "DisplayCenterLatSatellite";
    private static final String DISPLAY_CENTER_LAT_ORBIT_KEY = "DisplayCenterLatOrbit";
    private static final String DISPLAY_CENTER_LON_SAT_KEY = "DisplayCenterLonSatellite";
    private static final String DISPLAY_CENTER_LON_ORBIT_KEY = "DisplayCenterLonOrbit";
    private static final String DISPLAY_FOV_SAT_KEY = "DisplayFOVSatellite";
    private static final String DISPLAY_FOV_ORBIT_KEY = "DisplayFOVOrbit";
    private static final String HOME_PLANET_LATITUDE_SAT_KEY = "HomePlanetLatitudeSatellite";
    private static final String HOME_PLANET_LATITUDE_ORBIT_KEY = "HomePlanetLatitudeOrbit";
    private static final String HOME_PLANET_LONGITUDE_SAT_KEY = "HomePlanetLongitudeSatellite";
    private static final String HOME_PLANET_LONGITUDE_ORBIT_KEY = "HomePlanetLongitudeOrbit";
    private static final String HOME_PLANET_DISTANCE_SAT_KEY = "HomePlanetDistanceSatellite";
    private static final String HOME_PLANET_DISTANCE_ORBIT_KEY = "HomePlanetDistanceOrbit";
    private static  final String SHOW_AMATEUR_RADIO_SATS_KEY = "ShowAmateurRadioSats";
    private static final String SHOW_CUBE_SATS_KEY = "ShowCubeSats";
    private static final String SHOW_ORBCOMM_SATS_KEY = "ShowOrbcommSats";
    private static final String SHOW_GLOBALSTAR_SATS_KEY = "ShowGlobalstarSats";
    private static final String SHOW_MILITARY_SATS_KEY = "ShowMiscellaneousMilitarySats";
    private static final String SHOW_INTELSAT_SATS_KEY = "ShowIntelsatSats";
    private static final String SHOW_EXPERIMENTAL_COMM_SATS_KEY = "ShowExperimentalSats";
    private static final String SHOW_OTHER_COMM_SATS_KEY = "ShowOtherCommSats";
    private static final String SHOW_IRIDIUM_SATS_KEY = "ShowIridiumSats";
    private static final String SHOW_EDUCATION_SATS_KEY = "ShowEducationSats";
    private static final String SHOW_NEWLY_LAUNCHED_SATS_KEY = "ShowNewlyLaunchedSats";
    private static final String SHOW_DISASTER_MONITORING_SATS_KEY = "ShowDisasterMonitoringSats";
    private static final String SHOW_EARTH_RESOURCES_SATS_KEY = "ShowEarthResourcesSats";
    private static final String SHOW_GEOSTATIONARY_SATS_KEY = "ShowGeostationarySats";
    private static final String SHOW_RADAR_SATS_KEY = "ShowRadarCalibrationSats";
    private static final String SHOW_GLONASS_SATS_KEY = "ShowGlonassSats";
    private static final String SHOW_SBAS_SATS_KEY = "ShowSatelliteBasedAugmentationSystemSats";
    private static final String SHOW_GPS_SATS_KEY = "ShowGPSSats";
    private static final String SHOW_ENGINEERING_SATS_KEY = "ShowEngineeringSats";
    private static final String SHOW_GEODETIC_SATS_KEY = "ShowGeodeticSats";
    private static final String SHOW_GALILEO_SATS_KEY = "ShowGalileoSats";
    private static final String SHOW_NNSS_SATS_KEY = "ShowNavyNavigationSatelliteSystemSats";
    private static final String SHOW_MUSSON_SATS_KEY = "ShowRussianLEONavigationSats";
    private static final String SHOW_MOLNIYA_SATS_KEY = "ShowMolniyaSats";
    private static final String SHOW_TDRS_SATS_KEY = "ShowTDRSSats";
    private static final String SHOW_GORIZONT_SATS_KEY = "ShowGorizontSats";
    private static final String SHOW_NOAA_SATS_KEY = "ShowNOAASats";
    private static final String SHOW_ELYSIUM_SATS_KEY = "ShowElysiumSats";
    private static final String SHOW_GOES_SATS_KEY = "ShowGOESSats";
    private static final String SHOW_RADUGA_SATS_KEY = "ShowRadugaSats";
    private static final String SHOW_SEARCH_AND_RESCUE_SATS_KEY = "ShowSearchAndRescueSats";
    private static final String SHOW_SCIENCE_SATS_KEY = "ShowSpaceAndEarthScienceSats";
    private static final String SHOW_SPACE_STATIONS_SATS_KEY = "ShowSpaceStationsSats";
    private static final String SHOW_USER_SATS_KEY = "ShowUserSats";
    private static final String SHOW_WEATHER_SATS_KEY = "ShowWeatherSats";
    private static final String SHOW_VISIBLE_PASSES_ONLY_KEY = "ShowVisiblePassesOnly";
    private static final String SHOW_SATELLITE_NAMES_ORBIT_KEY = "ShowSatelliteNamesOrbit";
    private static final String SHOW_PLANET_PHASES_SAT_KEY = "ShowPlanetPhasesSat";
    private static final String SHOW_PLANET_PHASES_ORBIT_KEY = "ShowPlanetPhasesOrbit";
    private static final String SHOW_PLANET_SURFACE_FEATURES_SAT_KEY = "ShowPlanetSurfaceFeaturesSat";
    private static final String SHOW_PLANET_SURFACE_FEATURES_ORBIT_KEY = "ShowPlanetSurfaceFeaturesOrbit";
    private static final String SHOW_VISUAL_SATS_KEY = "ShowVisualSats";
    private static final String SHOW_PLANET_ATMOSPHERES_SAT_KEY = "ShowPlanetAtmospheresSat";
    private static final String SHOW_PLANET_ATMOSPHERES_ORBIT_KEY = "ShowPlanetAtmospheresOrbit";
    private static final String HOME_PLANET_DISTANCE_GROUND_KEY = "HomePlanetDistanceGround";
    private static final String DISPLAY_CENTER_LAT_GROUND_KEY = "DisplayCenterLatGround";
    private static final String DISPLAY_CENTER_LON_GROUND_KEY = "DisplayCenterLonGround";
    private static final String DISPLAY_FOV_GROUND_KEY = "DisplayFOVGround";
    private static final String HOME_PLANET_LATITUDE_GROUND_KEY = "HomePlanetLatitudeGround";
    private static final String HOME_PLANET_LONGITUDE_GROUND_KEY = "HomePlanetLongitudeGround";
    private static final String SHOW_SELECTED_ONLY_GROUND_KEY = "ShowSelectedOnlyGround";
    private static final String SHOW_SELECTED_ONLY_SAT_KEY = "ShowSelectedOnlySat";
    private static final String SHOW_SELECTED_ONLY_ORBIT_KEY = "ShowSelectedOnlyOrbit";
    private static final String SHOW_SELECTED_ONLY_SKY_KEY = "ShowSelectedOnlySky";
    private static final String SHOW_PLANET_PHASES_GROUND_KEY = "ShowPlanetPhasesGround";
    private static final String SHOW_PLANET_SURFACE_FEATURES_GROUND_KEY = "ShowPlanetSurfaceFeaturesGround";
    private static final String SHOW_PLANET_ATMOSPHERES_GROUND_KEY = "ShowPlanetAtmospheresGround";
    private static final String SHOW_SATELLITE_NAMES_GROUND_KEY = "ShowSatelliteNamesGround";

    private static final String WARNING_TIME_KEY = "WarningTime";

    /**
     * Coordinate and time format keys. readFromCSettings reads them only for the SKY_SAFARI_LITE,
     * SKY_PORTAL, SKY_BOX and CELESTRON_ORIGIN build flags, and saveToCSettings in this class does
     * not add them.
     */
    private static final String LAT_LON_FMT_KEY = "LatLonFmt";
    private static final String GAL_LAT_LON_FMT_KEY = "GalacticLatLonFmt";
    private static final String ECL_LAT_LON_FMT_KEY = "EclipticLatLonFmt";
    private static final String RA_DEC_FMT_KEY = "RADecFmt";
    private static final String ALT_AZ_FMT_KEY = "AltAzFmt";
    private static final String TIME_FMT_STR_KEY = "TimeFmtStr";
    /**
     * List sort keys. Each value is stored as the string from
     * ListSettingsFragment.stringForSortType and turned back into an int by sortTypeForString when
     * read, so the file holds strings rather than raw ints.
     */
    private static final String DEEP_SKY_SORT_KEY = "DeepSkySort";
    private static final String MESSIER_SORT_KEY = "MessierSort";
    private static final String CALDWELL_SORT_KEY = "CaldwellSort";
    private static final String NGC_IC_SORT_KEY = "NGCICSort";
    private static final String PLANETS_SORT_KEY = "PlanetsSort";
    private static final String MOONS_SORT_KEY = "MoonsSort";
    private static final String ASTEROIDS_SORT_KEY = "AsteroidsSort";
    private static final String COMETS_SORT_KEY = "CometsSort";
    private static final String SATELLITES_SORT_KEY = "SatellitesSort";
    private static final String NAMED_STARS_SORT_KEY = "NamedStarsSort";
    private static final String BRIGHTEST_STARS_SORT_KEY = "BrightestStarsSort";
    private static final String NEAREST_STARS_SORT_KEY = "NearestStarsSort";
    private static final String DOUBLE_STARS_SORT_KEY = "DoubleStarsSort";
    private static final String VARIABLE_STARS_SORT_KEY = "VariableStarsSort";
    private static final String CONSTELLATIONS_SORT_KEY = "ConstellationsSort";
    private static final String ASTERISMS_SORT_KEY = "AsterismsSort";
    private static final String METEOR_SHOWERS_SORT_KEY = "MeteorShowersSort";

    private static final String TONIGHTS_BEST_SORT_KEY = "TonightsBestSort";

    /**
     * Keys for the chart options held aside while the chart is switched to or from Earth's
     * surface. Persisting them lets both option sets survive a restart.
     */
    private static final String SS_SAVE_DISPLAY_COORD_SYSTEM_KEY = "SSSaveDisplayCoordSystem";
    private static final String SS_SAVE_DISPLAY_FOV_KEY = "SSSaveDisplayFOV";
    private static final String SS_SAVE_SHOW_PLANET_ORBITS_KEY = "SSSaveShowPlanetOrbits";
    private static final String SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY = "SSSaveShowSelectedObjectPath";
    private static final String SS_SAVE_SHOW_MOON_ORBITS_KEY = "SSSaveShowMoonOrbits";
    private static final String SS_SAVE_PLANET_MAG_LIMIT_KEY = "SSSavePlanetMagLimitKey";
    private static final String SS_SAVE_SHOW_CONSTELLATIONS_KEY = "SSSaveShowConstellations";
    private static final String SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY = "SSSaveShowConstellationNames";
    private static final String SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY = "SSSaveShowDeepSkyObjects";
    private static final String SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY = "SSSaveShowDeepSkyImages";
    private static final String SS_SAVE_SHOW_STAR_NAMES_KEY = "SSSaveShowStarNames";
    private static final String SS_SAVE_SHOW_ZENITH_KEY = "SSSaveShowZenith";
    private static final String SS_SAVE_SHOW_MERIDIAN_KEY = "SSSaveShowMeridian";
    private static final String SS_SAVE_DISPLAY_CENTER_LAT_KEY = "SSSaveDisplayCenterLat";
    private static final String SS_SAVE_DISPLAY_CENTER_LON_KEY = "SSSaveDisplayCenterLon";

    private static final String SORT_LIST_BY_KEY = "SortListBy";
    private static final String LOCATIONS_VERSION_KEY = "LocationsVersion";

    private static final String SETTINGS_SECTION_KEY = "SettingsSection";
    private static final String SETTINGS_ROW_KEY = "SettingsRow";

    public static final String kSortListByName = "SortListByName";
    public static final String kSortListByAltitude = "SortListByAltitude";
    public static final String kSortListByMagnitude = "SortListByMagnitude";

    /**
     * Scope keys. This class reads and writes only the tilt-to-slew, log file, drawing, field
     * rotation and coordinate system entries, and uses the SCOPE_FOV_* keys only when importing
     * legacy FOV indicators.
     */
    private static final String SCOPE_TILT_TO_SLEW_KEY = "ScopeTiltToSlew";
    private static final String SCOPE_SAVE_LOG_FILE_KEY = "ScopeSaveLogFile";
    private static final String SCOPE_FOV_KEY = "ScopeFOV";

    private static final String SCOPE_FOV_ON_KEY = "ScopeFOVOn";
    private static final String SCOPE_FOV_BINO_INDEX_KEY = "ScopeFOVBinoIndex";
    private static final String SCOPE_FOV_CAMERA_INDEX_KEY = "ScopeFOVCameraIndex";
    private static final String SCOPE_FOV_SCOPE_INDEX_KEY = "ScopeFOVScopeIndex";
    private static final String SCOPE_FOV_EYEPIECE_INDEX_KEY = "ScopeFOVEyepieceIndex";
    private static final String SCOPE_FOV_BARLOWS_REDUCERS_INDEX_KEY = "ScopeFOVBarlowsReducersIndex";
    private static final String SCOPE_FOV_USE_CUSTOM_KEY = "ScopeFOVUseCustomKey";
    private static final String SCOPE_FOV_CUSTOM_VALUE_KEY = "ScopeFOVCustomValueKey";

    private static final String SCOPE_MOUNT_TYPE_KEY = "ScopeMountType";
    private static final String SCOPE_TYPE_KEY = "ScopeType";
    private static final String SCOPE_REVERSE_NS_KEY = "ScopeReversNS";
    private static final String SCOPE_REVERSE_EW_KEY = "ScopeReverseEW";
    private static final String SCOPE_COMM_METHOD_KEY = "ScopeCommunicationMethod";
    private static final String SCOPE_SEND_TIME_LOCATION_KEY =
            "ScopeSendTimeAndLocation";
    private static final String SCOPE_COMM_IP_ADDRESS_KEY = "ScopeCommIPAddress";
    private static final String SCOPE_COMM_PORT_NUM_KEY = "ScopeCommPortNum";
    private static final String SCOPE_SKYFI_NAME_KEY = "ScopeSkyFiName";
    private static final String SCOPE_AUTO_DETECT_SKYFI_KEY =
            "ScopeAutoDetectSkyFi";

    private static final String SCOPE_SKYQ_SSID_KEY = "ScopeSkyQSSID";
    private static final String SCOPE_SKYQ_PASSPHRASE_KEY = "ScopeSkyQPassphrase";
    private static final String SCOPE_SKYQ_SECURITY_KEY = "ScopeSkyQSecurity";
    private static final String SCOPE_SKYQ_USE_ACCESS_POINT_KEY = "ScopeSkyQUseAccessPoint";
    private static final String SCOPE_SKYQ_DHCP_CLIENT_KEY = "ScopeSkyQDHCPClient";
    private static final String SCOPE_SKYQ_IP_ADDDRESS_KEY = "ScopeSkyQIPAddress";
    private static final String SCOPE_SKYQ_NET_MASK_KEY = "ScopeSkyQNetmask";
    private static final String SCOPE_SKYQ_GATEWAY_KEY = "ScopeSkyQGateway";

    private static final String SCOPE_COORD_SYSTEM_KEY = "ScopeCoordSystem";
    private static final String SCOPE_QUERY_ENCODER_TICKS_KEY = "ScopeQueryEncoderTicks";
    private static final String SCOPE_RA_ENCODER_TICKS_KEY = "ScopeRAEncoderTickPerRev";
    private static final String SCOPE_DEC_ENCODER_TICKS_KEY = "ScopeDecEncoderTickPerRev";
    private static final String SCOPE_DRAW_CROSSHAIRS_KEY = "ScopeDrawCrosshairs";
    private static final String SCOPE_CARDINAL_DIRECTIONS_KEY = "ScopeDrawCardinalDirections";
    private static final String SCOPE_LABEL_FOVS_KEY = "ScopeLabelFOVs";
    private static final String SCOPE_DRAW_TELRAD_KEY = "ScopeDrawTelrad";
    private static final String SCOPE_DRAW_WHEN_DISCONNECTED_KEY = "ScopeDrawWhenDisconnected";
    private static final String SCOPE_FIELD_ROTATION_KEY = "ScopeFieldRotation";

    private static final String SCOPE_PARKED_KEY = "ScopeParked";
    private static final String SCOPE_MOTION_RATE_KEY = "ScopeMotionRate";
    private static final String SCOPE_CE_TRACKING_RATE_KEY = "ScopeCETrackingRate";
    private static final String SCOPE_CE_WEDGE_ALIGNMENT_KEY = "ScopeCEWedgeAlignment";
    private static final String SCOPE_CE_ALIGNMENT_TYPE_KEY = "ScopeCEAlignmentType";
    private static final String SCOPE_READOUT_RATE_KEY = "ScopeReadoutRate";
    private static final String SCOPE_PARK_AZM_KEY = "ScopeParkAzimuth";
    private static final String SCOPE_PARK_ALT_KEY = "ScopeParkAltitude";
    private static final String SCOPE_CE_HOME_POSITON_RA_KEY = "ScopeCEHomePositionRA";
    private static final String SCOPE_CE_HOME_POSITON_DEC_KEY = "ScopeCEHomePositionDec";
    private static final String SCOPE_CE_CALREQUIRED_KEY = "ScopeCECalRequired";
    private static final String SCOPE_CE_TELESCOPE_MODEL_KEY = "ScopeCETelescopeModel";
    private static final String SCOPE_CE_STARSENSE_WEDGE_ENABLED_KEY = "ScopeCEStarSenseWedgeEnabled";
    private static final String SCOPE_CE_CORD_WRAP_ENABLED_KEY = "ScopeCECordWrapEnabled";
    private static final String SCOPE_CE_HIBERNATE_ENABLED_KEY = "ScopeCEHibernateEnabled";
    private static final String SCOPE_CE_TRACK_RA_ONLY_KEY = "ScopeCETrackRAOnly";
    private static final String SCOPE_CE_SLEW_LIMIT_MAX_KEY = "ScopeCESlewLimitMax";
    private static final String SCOPE_CE_SLEW_LIMIT_MIN_KEY = "ScopeCESlewLimitMin";

    private static final String SCOPE_FOCUSER_POSITION_KEY = "ScopeFocuserPosition";
    private static final String SCOPE_FOCUSER_POSITION_MIN_KEY = "ScopeFocuserPositionMin";
    private static final String SCOPE_FOCUSER_POSITION_MAX_KEY = "ScopeFocuserPositionMax";
    private static final String SCOPE_FOCUSER_RATE_KEY = "ScopeFocuserRate";
    private static final String SCOPE_CONTROL_VISIBLE_KEY = "ScopeControlVisible";

    private static String TAG = "Settings";

    /**
     * Filled in by the constructor from the build flags and device type, not when the class loads.
     * Code that reads them before any Settings exists sees 0.0, and each new Settings overwrites
     * them for every user of the class.
     */
    public static float DEFAULT_DEEP_MAG_LIMIT;
    public static float DEFAULT_STAR_MAG_LIMIT;
    public static float DEFAULT_STAR_NAME_DENSITY;
    public static float DEFAULT_STAR_SYMBOL_SCALE;
    public static float DEFAULT_FOV_DEGS;

    /**
     * Fallback horizon image. It is used when a settings file has no HORIZON_TEXTURE_KEY entry and
     * when the Earth-surface cache has no panorama to restore.
     */
    public static String DEFAULT_HORIZON_TEXTURE;

    static {
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_BOX) {
            DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
        } else if (SkySafariApp.SKY_PORTAL) {
            DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
        } else {
            if (SkySafariApp.SKY_SAFARI_PLUS) {
                DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
            } else if (SkySafariApp.SKY_SAFARI_PRO) {
                DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
            } else {
                DEFAULT_HORIZON_TEXTURE = "Cartoon.png";
            }
        }
    }

    private Activity activity;
    /**
     * Set only when the activity is a SkySafariActivity. Most setters check it for null before
     * touching the UI. readFromCSettings, updateLocation, setScopeTiltToSlew and the location code
     * call through it directly, so those paths need a SkySafariActivity.
     */
    private SkySafariActivity skySafari;
    /**
     * When non-null, useLocation passes each accepted location to this listener as a UserLocation
     * and returns. The chart's location, time zone and location name then stay unchanged.
     */
    LocationPickedListener locationPickedListener;
    /**
     * When false, the setters that drive native drawing (colour theme, crosshairs, cardinal
     * directions, setScopeDrawTelrad, disconnected scope drawing, FOV labels) only store the
     * value.
     */
    private boolean connected;
    /**
     * Becomes true only after the last step of readFromCSettings. An exception thrown inside it
     * leaves the flag false.
     */
    private boolean settingsLoaded;
    private boolean settingsLoadedWithoutAssets;   // true when the data assets have not been downloaded yet
    /**
     * Each flag is true only while readFromDefaults or saveToDefaults, respectively, is running.
     */
    private boolean readingFromDefaults;
    private boolean savingToDefaults;
    private boolean compassLandscapeAlert;

    // ===== Global settings ================================================================

    private String savedSettingsName;
    private String savedSettingsDescription;
    private boolean realTime;
    private String locationName;
    /**
     * Static, so it applies to every instance. When true, readFromDefaults, saveToDefaults and
     * updateSelectedObjectInDefaults use [GuideSettings].skyset instead of
     * [CurrentSettings].skyset.
     */
    private static boolean guideSettings;

    private boolean showHUDAlways;
    /**
     * useShake backs isTiltForCompass and setTiltForCompass and is the value persisted under
     * TILT_TO_USE_COMPASS_KEY. useCompass is kept only in memory.
     */
    private boolean useCompass;
    private boolean useShake;
    private String ambientSound;
    private boolean soundEffects;
    private boolean showAnimation;
    private boolean preventAutoLock;
    private boolean showFPS;
    /**
     * Colour style index. setColorStyle maps 0, 1 and 2 to chart themes, with a different mapping
     * while night vision is on.
     */
    private int colorStyle;
    private int fontScale;
    /**
     * Stored and persisted here. No code in this class applies it to the window.
     */
    private float screenBrightness;
    private boolean allowRotation;
    private boolean toolbarInLandscape;

    private boolean scopeTiltToSlew;
    private boolean scopeSaveLogFile;
    private boolean scopeDrawCrosshairs;
    private boolean scopeDrawCardinalDirections;
    private boolean scopeLabelFOVs;
    private boolean scopeDrawTelrad;
    private boolean scopeDrawWhenDisconnected;
    private float scopeFieldRotation;
    private int scopeCoordSystem;

    private String lastAnnouncement;
    private int selectedSettingsSection;
    private int selectedSettingsRow;

    /**
     * Time flow state that updateUIAfterReadingSettings applies. The index and multiplier give the
     * animation step. The loop values are Julian dates where zero means unset. The startup sign
     * decides whether the time flow timer starts (nonzero) or stays stopped (zero).
     */
    private boolean timeFlowVisible;
    private int timeFlowIndex;
    private float timeFlowMultiplier;
    private double timeFlowLoopAtJD;
    private double timeFlowLoopToJD;
    private int timeFlowSignStartup;
    private boolean scopeControlVisible;

    // ===== Setting per state ==============================================================

    private int ssSaveDisplayCoordSystem;
    private double ssSaveDisplayFOV;
    private boolean ssSaveShowPlanetOrbits;
    private boolean ssSaveShowSelectedObjectPath;
    private boolean ssSaveShowMoonOrbits;
    private float ssSavePlanetMagnitudeLimit;
    private boolean ssSaveShowConstellations;
    private boolean ssSaveShowConstellationNames;
    private boolean ssSaveShowDeepSkyObjects;
    private boolean ssSaveShowDeepSkyImages;
    private boolean ssSaveShowStarNames;
    private boolean ssSaveShowZenith;
    private boolean ssSaveShowMeridian;
    private double ssSaveDisplayCenterLat;
    private double ssSaveDisplayCenterLon;

    /**
     * Earth location and horizon captured by saveSSLocationAndHorizon before the chart leaves the
     * surface. They live only in memory. After a restart restoreSSLocationAndHorizon sees a
     * longitude of zero and leaves the location as it is, and it falls back to the default
     * horizon.
     */
    double ssSaveEarthLatitude;
    double ssSaveEarthLongitude;
    double ssSaveEarthElevation;
    String ssSaveEarthHorizonPanorama;

    /**
     * Sort type for each object list. These are converted to strings only when written to, and
     * read back from, the settings file.
     */
    private int tonightsBestSort;
    private int planetsSort;
    private int moonsSort;
    private int asteroidsSort;
    private int cometsSort;
    private int satellitesSort;
    private int namedStarsSort;
    private int brightestStarsSort;
    private int nearestStarsSort;
    private int doubleStarsSort;
    private int variableStarsSort;
    private int deepSkySort;
    private int messierSort;
    private int caldwellSort;
    private int ngcICSort;
    private int constellationsSort;
    private int asterismsSort;
    private int meteorShowersSort;

    /**
     * Static, so the listener, the last location and its time (System.currentTimeMillis) are
     * shared by all instances. A location less than ten minutes old is reused instead of asking
     * the platform again, unless an update is forced.
     */
    private static LocationListener locationListener;
    private static Location lastLocation;
    private static long lastLocationTime;

    /**
     * State of the current location request. It holds the manager and listener registered for that
     * request, and a Handler that runs the 4-second retry task. getLocationAttemptCnt counts
     * retries up to 10, alreadyShownLocationFailure limits the failure alert to one per instance,
     * and locationServiceRunning gates new requests.
     */
    private LocationManager locationManager;
    private Handler getLocationTimer;
    private Runnable getLocationTimerTask;
    private int getLocationAttemptCnt;
    private boolean alreadyShownLocationFailure;
    private boolean locationServiceRunning;

    /**
     * Kept only in memory; it is never written to a settings file.
     */
    private boolean scopeCommKeepAlive;

    /**
     * Stores the activity, sets the static chart defaults for this build and device, and
     * subscribes to FOVIndicator data updates when Parse is enabled. It reads no file, so
     * readFromDefaults or readFromFile must follow before the fields hold real settings.
     */
    public Settings(Activity activity, boolean connected) {
        super();

        this.activity = activity;
        if (activity instanceof SkySafariActivity) {
            this.skySafari = (SkySafariActivity) activity;
        }
        this.connected = connected;

        boolean runningOnTablet = SkySafariActivity.isRunningOnTablet(activity);

        // With SKY_SAFARI_PRO on a phone the defaults are a star limit of 5.6 and a deep-sky limit
        // of 7.8; on a tablet they are 5.4 and 8.4. Builds with neither PRO nor PLUS use 5.4 and
        // 7.2 on every device.
        if (SkySafariApp.SKY_SAFARI_PRO) {
            DEFAULT_STAR_MAG_LIMIT = runningOnTablet ? 5.4f : 5.6f;
            DEFAULT_DEEP_MAG_LIMIT = runningOnTablet ? 8.4f : 7.8f;
        } else if (SkySafariApp.SKY_SAFARI_PLUS) {
            DEFAULT_STAR_MAG_LIMIT = runningOnTablet ? 5.4f : 5.6f;
            DEFAULT_DEEP_MAG_LIMIT = runningOnTablet ? 7.8f : 7.2f;
        } else {
            DEFAULT_STAR_MAG_LIMIT = 5.4f;
            DEFAULT_DEEP_MAG_LIMIT = 7.2f;
        }

        // Tablets start with a 90-degree field, star symbol scale 0.7 and star label density 0.1.
        // Phones start with 60 degrees, 0.5 and 0.2.
        DEFAULT_STAR_NAME_DENSITY = runningOnTablet ? 0.1f : 0.2f;
        DEFAULT_STAR_SYMBOL_SCALE = runningOnTablet ? 0.7f : 0.5f;
        DEFAULT_FOV_DEGS = runningOnTablet ? 90.0f : 60.0f;

        // Connect the cloud datastorage (residing in UserData)
        // with the dataStorage object provided by SCParse
        if (SCParse.doesParse()) {
            // All the settings dependent on UserData are added as
            // FetchedDataListeners here.
            UserData.currentUserData().addFetchedDataListenerForKey(this, FOVIndicator.getDataUpdateKey());
        }
    }

    /**
     * Makes Earth the home object and the Sun the selected object, then hands over to the
     * activity's orbit mode, which works from those two IDs.
     */
    private void animateToSun() {
        SkyObjectID earthID = new SkyObjectID();
        SkyObjectID sunID = new SkyObjectID();
        SkyObjectID.setEarthSkyObjectID(earthID);
        SkyObjectID.setSunSkyObjectID(sunID);
        SkyChart.setHomeObjectID(earthID);
        SkyChart.setSelectedObject(sunID);
        skySafari.orbitModeTapped();
    }

    /**
     * Each block reads the live chart value, applies the stored one, then stores the old live
     * value. Two calls in a row therefore restore the original state. Example: with the chart at
     * 60 degrees and 90 stored, the chart becomes 90 and 60 is stored. The planet magnitude limit
     * is narrowed to float on its way back into the field.
     */
    private void swapSSSettings() {
        // Exchange the current chart options with the saved ones
        int oldStoredCoordSystem = SkyChart.getCoordinates();
        SkyChart.setCoordinates(getSsSaveDisplayCoordSystem());
        setSsSaveDisplayCoordSystem(oldStoredCoordSystem);

        double oldStoredDisplayFOV = (float) AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle());
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(getSsSaveDisplayFOV()));
        setSsSaveDisplayFOV(oldStoredDisplayFOV);

        boolean oldShowPlanetOrbits = SkyChart.getDrawPlanetOrbits();
        SkyChart.setDrawPlanetOrbits(isSsSaveShowPlanetOrbits());
        setSsSaveShowPlanetOrbits(oldShowPlanetOrbits);

        boolean oldShowSelectedObjectPath = SkyChart.getDrawSelectedObjectPath();
        SkyChart.setDrawSelectedObjectPath(isSsSaveShowSelectedObjectPath());
        setSsSaveShowSelectedObjectPath(oldShowSelectedObjectPath);

        boolean oldShowMoonOrbits = SkyChart.getDrawMoonOrbits();
        SkyChart.setDrawMoonOrbits(isSsSaveShowMoonOrbits());
        setSsSaveShowMoonOrbits(oldShowMoonOrbits);

        double oldPlanetMagLimit = SkyChart.getSolarSystemMagnitudeLimit();
        SkyChart.setSolarSystemMagnitudeLimit(getSsSavePlanetMagnitudeLimit());
        setSsSavePlanetMagnitudeLimit((float) oldPlanetMagLimit);

        boolean oldShowStarNames = SkyChart.getDrawStarLabels();
        SkyChart.setDrawStarLabels(isSsSaveShowStarNames());
        setSsSaveShowStarNames(oldShowStarNames);

        boolean oldShowConstellations = SkyChart.getDrawConstellations();
        SkyChart.setDrawConstellations(isSsSaveShowConstellations());
        setSsSaveShowConstellations(oldShowConstellations);

        boolean oldShowConstellationNames = SkyChart.getDrawConstellationLabels();
        SkyChart.setDrawConstellationLabels(isSsSaveShowConstellationNames());
        setSsSaveShowConstellationNames(oldShowConstellationNames);

        boolean oldShowDeepSkyObjects = SkyChart.getDrawDeepSkyObjects();
        SkyChart.setDrawDeepSkyObjects(isSsSaveShowDeepSkyObjects());
        setSsSaveShowDeepSkyObjects(oldShowDeepSkyObjects);

        boolean oldShowDeepSkyImages = SkyChart.getDrawDeepSkyImages();
        SkyChart.setDrawDeepSkyImages(isSsSaveShowDeepSkyImages());
        setSsSaveShowDeepSkyImages(oldShowDeepSkyImages);

        boolean oldShowZenith = SkyChart.getDrawZenithNadir();
        SkyChart.setDrawZenithNadir(isSsSaveShowZenith());
        setSsSaveShowZenith(oldShowZenith);

        boolean oldShowMeridian = SkyChart.getDrawMeridianLine();
        SkyChart.setDrawMeridianLine(isSsSaveShowMeridian());
        setSsSaveShowMeridian(oldShowMeridian);
    }

    /**
     * A saved longitude of exactly 0 is treated as nothing cached, so the chart location is left
     * as it is. A null or empty panorama name restores DEFAULT_HORIZON_TEXTURE.
     */
    private void restoreSSLocationAndHorizon() {
        // We're leaving the "display Earth" mode, restore
        // things back to the way it was immediately prior
        if (ssSaveEarthLongitude != 0) {
            SkyChart.setLocation(ssSaveEarthLongitude, ssSaveEarthLatitude, ssSaveEarthElevation);
        }

        if (ssSaveEarthHorizonPanorama != null && ssSaveEarthHorizonPanorama.length() > 0) {
            SkyChart.setHorizonTexture(ssSaveEarthHorizonPanorama);
        } else {
            SkyChart.setHorizonTexture(DEFAULT_HORIZON_TEXTURE);
        }
    }

    /**
     * Must run before swapSSSettings when entering the Earth view. The values are kept in the
     * units SkyChart returns them in, and restoreSSLocationAndHorizon passes them back unchanged.
     */
    private void saveSSLocationAndHorizon() {
        // We're about to go to "display Earth" mode, save any current settings
        // that we'll need to restore later.
        ssSaveEarthLongitude = SkyChart.getLongitude();
        ssSaveEarthLatitude = SkyChart.getLatitude();
        ssSaveEarthElevation = SkyChart.getElevation();
        ssSaveEarthHorizonPanorama = SkyChart.getHorizonTexture();
    }

    /**
     * Changing this before readFromDefaults or saveToDefaults changes which default file they use.
     * Every Settings instance sees the change.
     */
    public static  void setGuideSettings(boolean state) {
        guideSettings = state;
    }

    public static boolean isGuideSettings() {
        return guideSettings;
    }

    /**
     * Records first whether the data assets are downloaded, so isSettingsLoadedWithoutAssets
     * reflects the state at load time. A missing default file still applies the built-in defaults,
     * through the empty-descriptor fallback in readFromFile.
     */
    public void readFromDefaults() {
        settingsLoadedWithoutAssets = !SkySafariData.getInstance().assetsDownloaded();

        readingFromDefaults = true;
        File settingsDir = Utility.savedSettingsDir();
        String filename = guideSettings ? "[GuideSettings].skyset" : "[CurrentSettings].skyset";
        File file = new File(settingsDir, filename);
        //noinspection ResultOfMethodCallIgnored
        readFromFile(file);
        readingFromDefaults = false;
    }

    /**
     * If the path cannot be read, an empty descriptor is created, so every getValue returns its
     * default and the UI is still updated. The native descriptor is freed before
     * updateUIAfterReadingSettings, which uses only the fields filled from it. The result tells
     * whether the file exists, not whether it parsed.
     */
    public boolean readFromFile(File file) {
        long descr = readCSettingsFromPath(file.getAbsolutePath());
        if (descr == 0) {
            descr = createCSettings("", "");
        }

        if (descr != 0) {
            readFromCSettings(descr);
            destroyCSettings(descr);
            updateUIAfterReadingSettings(true);
        }

        return file.exists();
    }

    /**
     * Writes the current state to the guide or current default file chosen by guideSettings.
     */
    public void saveToDefaults() {
        savingToDefaults = true;
        File settingsDir = Utility.savedSettingsDir();
        String filename = guideSettings ? "[GuideSettings].skyset" : "[CurrentSettings].skyset";
        File file = new File(settingsDir, filename);
        saveToFile(file);
        savingToDefaults = false;
    }

    /**
     * Builds a descriptor from the current state, writes it, and frees it here. The file's
     * modified time is then set to now.
     */
    public void saveToFile(File file) {
        long descr = saveToCSettings();
        writeCSettingsToPath(descr, file.getAbsolutePath(), 0);
        destroyCSettings(descr);
        Utility.setLastModifiedTime(file, System.currentTimeMillis());
    }

    /**
     * Holds ChartView.skyDataLock for the whole read, so drawing code that takes the same lock
     * never sees a half-applied chart. The finally block releases it even if a setter throws.
     * SkyChart restores its own entries first, then this method applies build-specific overrides
     * and its own fields. Many setters here have side effects (timers, sound, window flags, native
     * drawing), so loading a file changes the running app, not just fields.
     */
    public void readFromCSettings(long descr) {
        Log.i(TAG, "readFromCSettings");

        ChartView.skyDataLock.lock();
        try {
            SkyChart.readFromSettings(descr, false, skySafari.viewSettingsMode);
            Log.d(TAG, "JulianDate is: " + SkyChart.getJulianDate());

            // Things we want to read in from settings
            if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX
                    || SkySafariApp.CELESTRON_ORIGIN) {
                // Only the longitude-like member of each format pair is stored. Its partner is
                // derived from it by OR-ing a fixed flag bit, so the two always stay in step. The
                // defaults are "%H:%M" for time and 2 for each format.
                SkyChart.setLocalTimeFormat(getValue(descr, TIME_FMT_STR_KEY, 0, "%H:%M"));
                SkyChart.setRAFormat(getValue(descr, RA_DEC_FMT_KEY, 0, 2));
                SkyChart.setDecFormat(SkyChart.getRAFormat() | 4);
                SkyChart.setAzimuthFormat(getValue(descr, ALT_AZ_FMT_KEY, 0, 2));
                SkyChart.setAltitudeFormat(SkyChart.getAzimuthFormat() | 4);
                SkyChart.setLongitudeFormat(getValue(descr, LAT_LON_FMT_KEY, 0, 2));
                SkyChart.setLatitudeFormat(SkyChart.getLongitudeFormat() | 8);
                SkyChart.setEclipticLongitudeFormat(getValue(descr, ECL_LAT_LON_FMT_KEY, 0, 2));
                SkyChart.setEclipticLatitudeFormat(SkyChart.getEclipticLongitudeFormat() | 4);
                SkyChart.setGalacticLongitudeFormat(getValue(descr, GAL_LAT_LON_FMT_KEY, 0, 2));
                SkyChart.setGalacticLatitudeFormat(SkyChart.getGalacticLongitudeFormat() | 4);
            }

            // For SKY_SAFARI_LITE and SKY_PORTAL, light time is forced off after SkyChart has read
            // its own entries, which overrides any stored value.
            if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
                SkyChart.setLightTime(false);
            }

            // SKY_BOX always uses the translucent Earth image and ignores the stored horizon.
            if (SkySafariApp.SKY_BOX) {
                SkyChart.setHorizonTexture("Translucent Earth.png");
            } else {
                SkyChart.setHorizonTexture(getValue(descr, HORIZON_TEXTURE_KEY, 0, DEFAULT_HORIZON_TEXTURE));
            }

            SkyChart.setStarMagnitudeLimit(getValue(descr, STAR_MAG_LIMIT_KEY, 0, DEFAULT_STAR_MAG_LIMIT));
            SkyChart.setStarLabelDensity(getValue(descr, STAR_NAME_DENSITY_KEY, 0, DEFAULT_STAR_NAME_DENSITY));
            SkyChart.setStarSymbolScale(getValue(descr, STAR_SCALE_KEY, 0, DEFAULT_STAR_SYMBOL_SCALE));
            // The field of view is stored in degrees and converted to radians for the chart. With
            // no entry, a phone starts at 60 degrees, about 1.047 radians.
            SkyChart.setFieldAngle(getValue(descr, DISPLAY_FOV_KEY, 0, DEFAULT_FOV_DEGS) * AstroLib.RAD_PER_DEG);
            SkyChart.setDeepSkyMagnitudeLimit(getValue(descr, DEEP_SKY_MAG_LIMIT_KEY, 0, DEFAULT_DEEP_MAG_LIMIT));

            if (SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX) {
                SkyChart.setDrawDeepSkyLabels(getValue(descr, SHOW_DEEP_SKY_NAMES_KEY, 0, true));
            }

            if (SkySafariApp.SKY_PORTAL) {
                // Constellation drawing defaults differ by build. SKY_PORTAL hides the mythical
                // images by default. SKY_SAFARI_LITE shows them and also reads the names flag.
                // Other builds leave these to SkyChart's own read.
                SkyChart.setDrawConstellationTraditionalLines(getValue(descr, SHOW_CONSTELLATIONS_TRADITIONAL_KEY, 0, true));
                SkyChart.setDrawConstellationModernLines(getValue(descr, SHOW_CONSTELLATIONS_MODERN_KEY, 0, false));
                SkyChart.setDrawConstellationImages(getValue(descr, SHOW_CONSTELLATIONS_MYTHICAL_KEY, 0, false));
                SkyChart.setDrawConstellationBoundaries(getValue(descr, SHOW_CONSTELLATIONS_BOUNDARY_KEY, 0, false));
            } else if (SkySafariApp.SKY_SAFARI_LITE) {
                SkyChart.setDrawConstellationTraditionalLines(getValue(descr, SHOW_CONSTELLATIONS_TRADITIONAL_KEY, 0, true));
                SkyChart.setDrawConstellationModernLines(getValue(descr, SHOW_CONSTELLATIONS_MODERN_KEY, 0, false));
                SkyChart.setDrawConstellationImages(getValue(descr, SHOW_CONSTELLATIONS_MYTHICAL_KEY, 0, true));
                SkyChart.setDrawConstellationBoundaries(getValue(descr, SHOW_CONSTELLATIONS_BOUNDARY_KEY, 0, false));
                SkyChart.setDrawConstellationLabels(getValue(descr, SHOW_CONSTELLATION_NAMES_KEY, 0, true));
            }

            if (SkySafariApp.SKY_PORTAL) {
                SkyChart.setSelectConstellations(getValue(descr, SELECT_CONSTELLATIONS_KEY, 0, false));
            }

            if (SkySafariApp.SKY_PORTAL) {
                SkyChart.setConstellationIntensity(getValue(descr, CONSTELLATION_INTENSITY_KEY, 0, 0.6f));
            }

            setSavedSettingsName(getValue(descr, SAVED_SETTINGS_NAME_KEY, 0, ""));
            setSavedSettingsDescription(getValue(descr, SAVED_SETTINGS_DESCRIPTION_KEY, 0, ""));
            // With no stored name, the default is the current-location string. updateLocation then
            // takes the GPS path for such a file.
            setLocationName(getValue(descr, LOCATION_NAME_KEY, 0, Settings.gpsLocationName()));

            // SKY_BOX and CELESTRON_ORIGIN always run in real time. When a SkySafariActivity is
            // attached, setRealTime immediately sets the chart to the current UTC date and starts
            // the update timer.
            if (SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN) {
                setRealTime(true);
            } else {
                setRealTime(getValue(descr, REALTIME_KEY, 0, true));
            }

            setShowHUDAlways(getValue(descr, SHOW_HUD_ALWAYS_KEY, 0, true));

            // The tilt-for-compass default is false for SKY_PORTAL and true otherwise. The value
            // is kept in useShake.
            if (SkySafariApp.SKY_PORTAL) {
                setTiltForCompass(getValue(descr, TILT_TO_USE_COMPASS_KEY, 0, false));
            } else {
                setTiltForCompass(getValue(descr, TILT_TO_USE_COMPASS_KEY, 0, true));
            }

            // setAmbientSound starts playback at once, so loading a file switches the sound. Only
            // SKY_SAFARI_LITE has a non-empty default.
            setAmbientSound(getValue(descr, AMBIENT_SOUND_KEY, 0, SkySafariApp.SKY_SAFARI_LITE ? "Pluto.mp3" : ""));
            setSoundEffects(getValue(descr, SOUND_EFFECTS_KEY, 0, true));
            setShowAnimation(getValue(descr, SHOW_ANIMATION_KEY, 0, true));
            setPreventAutoLock(getValue(descr, PREVENT_SLEEP_KEY, 0, false));
            setShowFPS(getValue(descr, SHOW_FPS_KEY, 0, false));
            setColorStyle(getValue(descr, COLOR_STYLE_KEY, 0, 0));
            setFontScale(getValue(descr, FONT_SCALE_KEY, 0, kFontScaleRegular));
            setScreenBrightness(getValue(descr, SCREEN_BRIGHTNESS_KEY, 0, 1.0f));
            setAllowRotation(getValue(descr, ALLOW_ROTATION_KEY, 0, true));
            // By default the toolbar is shown in landscape on tablets and not on phones.
            setToolbarInLandscape(getValue(descr, TOOLBAR_LANDSCAPE_KEY, 0, SkySafariActivity.isRunningOnTablet(activity)));

            if (SkySafariApp.SKY_SAFARI_LITE) {
                SkyChart.setGridColor(0.54f, 0.26f, 0.62f);
            }

            setScopeTiltToSlew(getValue(descr, SCOPE_TILT_TO_SLEW_KEY, 0, false));
            setScopeSaveLogFile(getValue(descr, SCOPE_SAVE_LOG_FILE_KEY, 0, false));

            // SKY_BOX never draws crosshairs, whatever value is stored.
            if (SkySafariApp.SKY_BOX) {
                setScopeDrawCrosshairs(false);
            } else {
                setScopeDrawCrosshairs(getValue(descr, SCOPE_DRAW_CROSSHAIRS_KEY, 0, true));
            }

            setScopeDrawCardinalDirections(getValue(descr, SCOPE_CARDINAL_DIRECTIONS_KEY, 0, false));
            setScopeLabelFOVs(getValue(descr, SCOPE_LABEL_FOVS_KEY, 0, false));
            setScopeDrawTelrad(getValue(descr, SCOPE_DRAW_TELRAD_KEY, 0, false));
            setScopeDrawWhenDisconnected(getValue(descr, SCOPE_DRAW_WHEN_DISCONNECTED_KEY, 0, false));
            setScopeFieldRotation(getValue(descr, SCOPE_FIELD_ROTATION_KEY, 0, (float) 0.0));
            // The scope coordinate system defaults to 1 when the file has no entry.
            setScopeCoordSystem(getValue(descr, SCOPE_COORD_SYSTEM_KEY, 0, 1));
            setLastAnnouncement(getValue(descr, LAST_ANNOUNCEMENT_KEY, 0, ""));
            setSelectedSettingsSection(getValue(descr, SETTINGS_SECTION_KEY, 0, 0));
            setSelectedSettingsRow(getValue(descr, SETTINGS_ROW_KEY, 0, 0));
            // The time flow values only go into fields here. updateUIAfterReadingSettings applies
            // them after the lock is released.
            setTimeFlowVisible(getValue(descr, TIME_FLOW_VISIBLE_KEY, 0, false));
            setTimeFlowIndex(getValue(descr, TIME_FLOW_INDEX_KEY, 0, kTimeFlowMinutes));
            setTimeFlowMultiplier(getValue(descr, TIME_FLOW_MULTIPLIER_KEY, 0, 1.0f));
            setTimeFlowLoopAtJD(getValue(descr, TIME_FLOW_LOOP_AT_KEY, 0, 0.0d));
            setTimeFlowLoopToJD(getValue(descr, TIME_FLOW_LOOP_TO_KEY, 0, 0.0d));
            setTimeFlowSignStartup(getValue(descr, TIME_FLOW_SIGN_STARTUP_KEY, 0, 0));
            setScopeControlVisible(getValue(descr, SCOPE_CONTROL_VISIBLE_KEY, 0, false));

            ObjectListMgr.loadIndividualListTitles();

            // Each sort type is read as a string, with the list's default sort converted to a
            // string as the fallback, then mapped back to an int. Example: with no
            // TONIGHTS_BEST_SORT_KEY entry, defaultSortTypeForList(kTonightsBestList) passes
            // through stringForSortType and sortTypeForString and ends up as that same default.
            setTonightsBestSort(ListSettingsFragment.sortTypeForString(getValue(descr, TONIGHTS_BEST_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kTonightsBestList)))));
            setPlanetsSort(ListSettingsFragment.sortTypeForString(getValue(descr, PLANETS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kPlanetList)))));
            setMoonsSort(ListSettingsFragment.sortTypeForString(getValue(descr, MOONS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kMoonList)))));
            setAsteroidsSort(ListSettingsFragment.sortTypeForString(getValue(descr, ASTEROIDS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kAsteroidList)))));
            setCometsSort(ListSettingsFragment.sortTypeForString(getValue(descr, COMETS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kCometList)))));
            setSatellitesSort(ListSettingsFragment.sortTypeForString(getValue(descr, SATELLITES_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kSatelliteList)))));
            setNamedStarsSort(ListSettingsFragment.sortTypeForString(getValue(descr, NAMED_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNamedStarList)))));
            setBrightestStarsSort(ListSettingsFragment.sortTypeForString(getValue(descr, BRIGHTEST_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kBrightStarList)))));
            setNearestStarsSort(ListSettingsFragment.sortTypeForString(getValue(descr, NEAREST_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNearbyStarList)))));
            setDoubleStarsSort(ListSettingsFragment.sortTypeForString(getValue(descr, DOUBLE_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kDoubleStarList)))));
            setVariableStarsSort(ListSettingsFragment.sortTypeForString(getValue(descr, VARIABLE_STARS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kVariableStarList)))));
            setDeepSkySort(ListSettingsFragment.sortTypeForString(getValue(descr, DEEP_SKY_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNamedDeepSkyList)))));
            setMessierSort(ListSettingsFragment.sortTypeForString(getValue(descr, MESSIER_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kMessierList)))));
            setCaldwellSort(ListSettingsFragment.sortTypeForString(getValue(descr, CALDWELL_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kCaldwellList)))));
            setNgcICSort(ListSettingsFragment.sortTypeForString(getValue(descr, NGC_IC_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kNGCICList)))));
            setConstellationsSort(ListSettingsFragment.sortTypeForString(getValue(descr, CONSTELLATIONS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kConstellationList)))));
            setAsterismsSort(ListSettingsFragment.sortTypeForString(getValue(descr, ASTERISMS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kAsterismList)))));
            setMeteorShowersSort(ListSettingsFragment.sortTypeForString(getValue(descr, METEOR_SHOWERS_SORT_KEY, 0, ListSettingsFragment.stringForSortType(ObjectListMgr.defaultSortTypeForList(ObjectListMgr.kMeteorShowerList)))));

            // Chart options that are swapped in and out when switching to or from Earth's surface

            setSsSaveDisplayCoordSystem(getValue(descr, SS_SAVE_DISPLAY_COORD_SYSTEM_KEY, 0, 3));
            setSsSaveDisplayFOV(getValue(descr, SS_SAVE_DISPLAY_FOV_KEY, 0, 90.0f));

            setSsSaveShowPlanetOrbits(getValue(descr, SS_SAVE_SHOW_PLANET_ORBITS_KEY, 0, true));
            setSsSaveShowSelectedObjectPath(getValue(descr, SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY, 0, false));
            setSsSaveShowMoonOrbits(getValue(descr, SS_SAVE_SHOW_MOON_ORBITS_KEY, 0, true));
            setSsSavePlanetMagnitudeLimit(getValue(descr, SS_SAVE_PLANET_MAG_LIMIT_KEY, 0, kDefaultPlanetMagLimit));

            setSsSaveShowConstellations(getValue(descr, SS_SAVE_SHOW_CONSTELLATIONS_KEY, 0, false));
            setSsSaveShowConstellationNames(getValue(descr, SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY, 0, false));
            setSsSaveShowDeepSkyObjects(getValue(descr, SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY, 0, false));
            setSsSaveShowDeepSkyImages(getValue(descr, SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY, 0, false));
            setSsSaveShowStarNames(getValue(descr, SS_SAVE_SHOW_STAR_NAMES_KEY, 0, false));
            setSsSaveShowZenith(getValue(descr, SS_SAVE_SHOW_ZENITH_KEY, 0, false));
            setSsSaveShowMeridian(getValue(descr, SS_SAVE_SHOW_MERIDIAN_KEY, 0, false));

            setSsSaveDisplayCenterLat(getValue(descr, SS_SAVE_DISPLAY_CENTER_LAT_KEY, 0, 45.0f));
            setSsSaveDisplayCenterLon(getValue(descr, SS_SAVE_DISPLAY_CENTER_LON_KEY, 0, 0.0f));

            // SKY_SAFARI_LITE reads the font scale and HUD flag again with its own defaults
            // (Larger and false). A Lite file lacking those entries therefore ends up with these
            // values rather than the earlier defaults, and setFontScale runs twice.
            if (SkySafariApp.SKY_SAFARI_LITE) {
                SkyChart.setConstellationIntensity(getValue(descr, CONSTELLATION_INTENSITY_KEY, 0, 0.3f));
                SkyChart.setMilkyWayIntensity(getValue(descr, MILKY_WAY_INTENSITY_KEY, 0, 0.5f));
                SkyChart.setDrawDeepSkyLabels(getValue(descr, SHOW_DEEP_SKY_NAMES_KEY, 0, true));
                SkyChart.setDeepSkyNameDensity(getValue(descr, DEEP_SKY_NAME_DENSITY_KEY, 0, .07f));
                setFontScale(getValue(descr, FONT_SCALE_KEY, 0, kFontScaleLarger));
                setShowHUDAlways(getValue(descr, SHOW_HUD_ALWAYS_KEY, 0, false));
            }
        } finally {
            ChartView.skyDataLock.unlock();
        }

        // Reached only if every step above finished without throwing.
        this.settingsLoaded = true;
    }

    /**
     * Changes a value only if the key already exists in the descriptor. A missing key stays
     * missing, and nothing reports it.
     */
    private static void updateValue(long descr, String key, String value) {
        long oldSetting = getSetting(descr, key);
        if (oldSetting != 0) {
            setValue(oldSetting, value);
        }
    }

    /**
     * Formats the int as decimal text and stores it through the string overload; for example, a
     * locked selection is written as "1".
     */
    private static void updateValue(long descr, String key, int value) {
        String stringVal = String.format("%d", value);
        updateValue(descr, key, stringVal);
    }

    /**
     * Applies the fields just read to the activity in a fixed order: stop time flow, resolve the
     * location, recompute time, update the HUD, optionally jump to the loop date, set the time
     * flow direction and timer, set panel visibility and the animation step, then ask for a chart
     * recomputation. goodStatus decides whether the location may come from GPS. Without a
     * SkySafariActivity nothing happens.
     */
    public void updateUIAfterReadingSettings(boolean goodStatus) {
        if (skySafari != null) {
            // Now apply the settings in a guaranteed order
            if (skySafari.timeFlow != null) {
                // Stopping time flow first keeps the timer from moving the date while the location
                // and date are being reset.
                skySafari.timeFlow.stopTimeFlowTimer();
            }

            updateLocation(goodStatus);

            skySafari.timeDateChanged();

            if (!SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {
                skySafari.showHUDIndicator(isShowHUDAlways() || skySafari.compassOn);
                skySafari.updateHUD();
            }

            // Both loop dates must be nonzero. The chart then starts at the loop-to date instead
            // of the date read from the file.
            if (timeFlowLoopAtJD != 0 && timeFlowLoopToJD != 0) {
                skySafari.setJulianDate(timeFlowLoopToJD);
            }

            if (!SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {
                skySafari.timeFlow.setTimeFlowSign(timeFlowSignStartup);
                skySafari.timeFlow.adjustTimeFlowUnits();
                skySafari.timeFlow.adjustTimeFlowBtns();

                // A startup sign of zero leaves time stopped. Any other sign starts the timer and
                // clears realTime by assigning the field directly, which skips the timer handling
                // in setRealTime. SKY_BOX and CELESTRON_ORIGIN always stay in real time.
                if (timeFlowSignStartup == 0) {
                    skySafari.timeFlow.stopTimeFlowTimer();
                } else {
                    realTime = false;
                    skySafari.timeFlow.startTimeFlowTimer();
                }
            } else {
                realTime = true;
            }

            // Panel rules: a visible time flow takes priority; otherwise the scope control is
            // shown if requested; otherwise whichever panel is showing is hidden. The toggle calls
            // flip the current state, so each one is guarded by a visibility check.
            if (!SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {
                if (isTimeFlowVisible()) {
                    if (skySafari.timeFlow.getVisibility() == View.INVISIBLE) {
                        skySafari.toggleTimeFlow(false);
                    }
                } else {
                    if (isScopeControlVisible()) {
                        if (!skySafari.scopeControlsVisible()) {
                            skySafari.toggleScopeControl(false);
                        }
                    } else {
                        if (skySafari.timeFlow.getVisibility() != View.INVISIBLE) {
                            skySafari.toggleTimeFlow(false);
                        } else {
                            if (skySafari.scopeControlsVisible()) {
                                skySafari.toggleScopeControl(false);
                            }
                        }
                    }
                }

                // The animation step is computed from the stored time flow units and multiplier.
                SkyChart.setAnimationTimeStep(skySafari.timeFlow.calculateTimeStepForUnitsAndMultiplier(getTimeFlowIndex(), getTimeFlowMultiplier()));

                skySafari.showHUDIndicator(isShowHUDAlways());
                skySafari.adjustButtonVisibility();
                SkyChart.measureFromSelectedObject(false);
            }

            SkyChart.setNeedsComputation(true);
        }
    }

    /**
     * Returns 0 if no descriptor can be created. Otherwise the caller owns the returned descriptor
     * and must pass it to destroyCSettings. SkyChart writes its own entries first, then this
     * method adds its fields, with the sort types written as strings.
     */
    public long saveToCSettings() {
        Log.i(TAG, "saveToCSettings");
        long descr = createCSettings(SAVED_SETTINGS_VERSION_KEY, SAVED_SETTINGS_VERSION);
        if (descr == 0) {
            return 0;
        }

        SkyChart.writeToSettings(descr, false, false);

        addValue(descr, SAVED_SETTINGS_NAME_KEY, savedSettingsName);
        addValue(descr, SAVED_SETTINGS_DESCRIPTION_KEY, savedSettingsDescription);
        addValue(descr, LOCATION_NAME_KEY, locationName);
        addValue(descr, REALTIME_KEY, realTime);
        addValue(descr, AMBIENT_SOUND_KEY, ambientSound);
        addValue(descr, SOUND_EFFECTS_KEY, soundEffects);
        addValue(descr, TILT_TO_USE_COMPASS_KEY, useShake);
        addValue(descr, SHOW_ANIMATION_KEY, showAnimation);
        addValue(descr, PREVENT_SLEEP_KEY, preventAutoLock);
        addValue(descr, SHOW_FPS_KEY, showFPS);
        addValue(descr, COLOR_STYLE_KEY, colorStyle);
        addValue(descr, FONT_SCALE_KEY, fontScale);
        addValue(descr, SCREEN_BRIGHTNESS_KEY, screenBrightness);
        addValue(descr, ALLOW_ROTATION_KEY, allowRotation);
        addValue(descr, TOOLBAR_LANDSCAPE_KEY, toolbarInLandscape);
        addValue(descr, SHOW_HUD_ALWAYS_KEY, showHUDAlways);
        addValue(descr, TILT_TO_USE_COMPASS_KEY, useShake);
        addValue(descr, SCOPE_TILT_TO_SLEW_KEY, scopeTiltToSlew);
        addValue(descr, SCOPE_SAVE_LOG_FILE_KEY, scopeSaveLogFile);
        addValue(descr, SCOPE_DRAW_TELRAD_KEY, scopeDrawTelrad);
        addValue(descr, SCOPE_CARDINAL_DIRECTIONS_KEY, scopeDrawCardinalDirections);
        addValue(descr, SCOPE_LABEL_FOVS_KEY, scopeLabelFOVs);
        addValue(descr, SCOPE_DRAW_CROSSHAIRS_KEY, scopeDrawCrosshairs);
        addValue(descr, SCOPE_DRAW_WHEN_DISCONNECTED_KEY, scopeDrawWhenDisconnected);
        addValue(descr, SCOPE_FIELD_ROTATION_KEY, scopeFieldRotation);
        addValue(descr, SCOPE_COORD_SYSTEM_KEY, scopeCoordSystem);
        addValue(descr, LAST_ANNOUNCEMENT_KEY, lastAnnouncement);
        addValue(descr, SETTINGS_SECTION_KEY, selectedSettingsSection);
        addValue(descr, SETTINGS_ROW_KEY, selectedSettingsRow);
        addValue(descr, TIME_FLOW_VISIBLE_KEY, timeFlowVisible);
        addValue(descr, TIME_FLOW_INDEX_KEY, timeFlowIndex);
        addValue(descr, TIME_FLOW_MULTIPLIER_KEY, timeFlowMultiplier);
        addValue(descr, TIME_FLOW_LOOP_AT_KEY, timeFlowLoopAtJD);
        addValue(descr, TIME_FLOW_LOOP_TO_KEY, timeFlowLoopToJD);
        addValue(descr, TIME_FLOW_SIGN_STARTUP_KEY, timeFlowSignStartup);
        addValue(descr, SCOPE_CONTROL_VISIBLE_KEY, scopeControlVisible);

        addValue(descr, SS_SAVE_DISPLAY_COORD_SYSTEM_KEY, ssSaveDisplayCoordSystem);
        addValue(descr, SS_SAVE_DISPLAY_FOV_KEY, ssSaveDisplayFOV);

        addValue(descr, SS_SAVE_SHOW_PLANET_ORBITS_KEY, ssSaveShowPlanetOrbits);
        addValue(descr, SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY, ssSaveShowSelectedObjectPath);
        addValue(descr, SS_SAVE_SHOW_MOON_ORBITS_KEY, ssSaveShowMoonOrbits);
        addValue(descr, SS_SAVE_PLANET_MAG_LIMIT_KEY, ssSavePlanetMagnitudeLimit);

        addValue(descr, SS_SAVE_SHOW_CONSTELLATIONS_KEY, ssSaveShowConstellations);
        addValue(descr, SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY, ssSaveShowConstellationNames);
        addValue(descr, SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY, ssSaveShowDeepSkyObjects);
        addValue(descr, SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY, ssSaveShowDeepSkyImages);
        addValue(descr, SS_SAVE_SHOW_STAR_NAMES_KEY, ssSaveShowStarNames);
        addValue(descr, SS_SAVE_SHOW_ZENITH_KEY, ssSaveShowZenith);
        addValue(descr, SS_SAVE_SHOW_MERIDIAN_KEY, ssSaveShowMeridian);
        addValue(descr, SS_SAVE_DISPLAY_CENTER_LAT_KEY, ssSaveDisplayCenterLat);
        addValue(descr, SS_SAVE_DISPLAY_CENTER_LON_KEY, ssSaveDisplayCenterLon);

        addValue(descr, TONIGHTS_BEST_SORT_KEY, ListSettingsFragment.stringForSortType(tonightsBestSort));
        addValue(descr, PLANETS_SORT_KEY, ListSettingsFragment.stringForSortType(planetsSort));
        addValue(descr, MOONS_SORT_KEY, ListSettingsFragment.stringForSortType(moonsSort));
        addValue(descr, ASTEROIDS_SORT_KEY, ListSettingsFragment.stringForSortType(asteroidsSort));
        addValue(descr, COMETS_SORT_KEY, ListSettingsFragment.stringForSortType(cometsSort));
        addValue(descr, SATELLITES_SORT_KEY, ListSettingsFragment.stringForSortType(satellitesSort));
        addValue(descr, NAMED_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(namedStarsSort));
        addValue(descr, BRIGHTEST_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(brightestStarsSort));
        addValue(descr, NEAREST_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(nearestStarsSort));
        addValue(descr, DOUBLE_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(doubleStarsSort));
        addValue(descr, VARIABLE_STARS_SORT_KEY, ListSettingsFragment.stringForSortType(variableStarsSort));
        addValue(descr, DEEP_SKY_SORT_KEY, ListSettingsFragment.stringForSortType(deepSkySort));
        addValue(descr, MESSIER_SORT_KEY, ListSettingsFragment.stringForSortType(messierSort));
        addValue(descr, CALDWELL_SORT_KEY, ListSettingsFragment.stringForSortType(caldwellSort));
        addValue(descr, NGC_IC_SORT_KEY, ListSettingsFragment.stringForSortType(ngcICSort));
        addValue(descr, CONSTELLATIONS_SORT_KEY, ListSettingsFragment.stringForSortType(constellationsSort));
        addValue(descr, ASTERISMS_SORT_KEY, ListSettingsFragment.stringForSortType(asterismsSort));
        addValue(descr, METEOR_SHOWERS_SORT_KEY, ListSettingsFragment.stringForSortType(meteorShowersSort));

        return descr;
    }

    /**
     * Asks the device for a location only when GPS is allowed and the stored name is null or the
     * current-location string. A named place is kept, and the activity is just told that the
     * location changed.
     */
    private void updateLocation(boolean updateFromGPS) {
        if (updateFromGPS &&
                (getLocationName() == null || getLocationName().equals(Settings.gpsLocationName()))) {
            getCurrentLocation(skySafari);
        } else {
            skySafari.locationChanged();
        }
    }

    /**
     * Localized current-location name. Stored location names are compared with it to decide
     * whether a settings file follows the device position.
     */
    public static String gpsLocationName() {
        return SkySafariApp.retrieveString(R.string.generic_app_currentlocation);
    }

    /**
     * Builds a sentence from localized fragments: the place, then either the current date and time
     * or the chart's local date and time, then either the locked object or the view direction and
     * field size. locationName must be non-null.
     */
    public String generateDefaultDescription() {
        StringBuilder description = new StringBuilder(activity.getString(R.string.settings_fileshowssktfrom));
        if (locationName.equals(Settings.gpsLocationName())) {
            description.append(activity.getString(R.string.settings_yourcurrentlocation));
        } else {
            description.append(locationName);
        }

        if (realTime) {
            description.append(activity.getString(R.string.settings_atthecurrentdateandtime));
        } else {
            String dateStr = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat());
            String timeStr = SkyChart.formatLocalDateTime(SkyChart.getLocalTimeFormat());
            description.append(String.format(activity.getString(R.string.settings_onatformat), dateStr, timeStr));
        }

        SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
        // A locked selection is given by its name, or by its catalog number when the name is null
        // or empty.
        if (SkyChart.getSelectedObjectLocked()) {
            if (selectedObjectID.name != null && selectedObjectID.name.length() > 0) {
                description.append(activity.getString(R.string.settings_centeredon) + selectedObjectID.name + ".");
            } else {
                description.append(activity.getString(R.string.settings_centeredon)
                        + SkyData.catalogNumberToString(selectedObjectID.catnum, true) + ".");
            }
        } else {
            description.append(activity.getString(R.string.settings_looking));
            // In horizon coordinates the direction is given as a cardinal direction plus azimuth
            // in degrees. The altitude is described as above or below the horizon using its
            // absolute value, so an altitude of −10 degrees is written as 10 degrees below.
            if (SkyChart.getCoordinates() == kHorizon) {
                // Horizon coordinates: describe by azimuth and altitude
                double azimuth = SkyChart.getCenterLongitude();
                double altitude = SkyChart.getCenterLatitude();
                String format = activity.getString(R.string.settings_towardazimuth);
                description.append(String.format(format, Utility.azimuthToCardinalDirection(AstroLib.RAD_TO_DEG(azimuth), false),
                        AstroLib.RAD_TO_DEG(azimuth)));
                if (altitude >= 0.0) {
                    description.append(String.format(activity.getString(R.string.settings_altabovehorizon),
                            AstroLib.RAD_TO_DEG(altitude)));
                } else {
                    description.append(String.format(activity.getString(R.string.settings_altitudebelowhorizon),
                            AstroLib.RAD_TO_DEG(-altitude)));
                }
            } else {
                // Other coordinate systems are described by RA and Dec text. The constellation at
                // the chart centre is named when SkyDatabase finds one; otherwise a wording
                // without it is used.
                double centerLongitude = SkyChart.getCenterLongitude();
                double centerLatitude = SkyChart.getCenterLatitude();
                String raStr = SkyChart.formatRightAscension(centerLongitude);
                String decStr = SkyChart.formatDeclination(centerLatitude);
                XYZ chartCenter = new XYZ();
                SkyChart.getChartCenter(chartCenter);
                String constellationName = SkyDatabase.getConstellationNameAt(chartCenter);
                if (constellationName != null) {
                    description.append(String.format(activity.getString(R.string.settings_towardra), constellationName, raStr));
                } else {
                    description.append(String.format(activity.getString(R.string.settings_towardraformay), raStr));
                }
                description.append(String.format(activity.getString(R.string.settings_decformat), decStr));
            }

            float widthDegs = (float) AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
            float heightDegs = (float) AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());
            // When both width and height are under one degree, the field is written in arcminutes,
            // so 0.5 by 0.3 degrees becomes 30 by 18. If either side is one degree or more, both
            // are given in degrees. The negated comparison also counts NaN as small.
            if (!(widthDegs >= 1.0f) && !(heightDegs >= 1.0f)) {
                // Small fields are given in arcminutes
                description.append(String.format(activity.getString(R.string.settings_fieldofviewformat2),
                        widthDegs * 60.0, heightDegs * 60.0));
            } else {
                description.append(String.format(activity.getString(R.string.settings_fieldofviewformat1),
                        widthDegs, heightDegs));
            }
        }

        Log.i(TAG, "Generated: " + description.toString());
        return description.toString();
    }

    /**
     * The base name is the current-settings string in real time, or the chart's local date plus a
     * settings suffix otherwise. The numbering starts at 1: if the base name and "base 1" are both
     * taken, the result is "base 2".
     */
    String generateDefaultName() {
        String baseName;
        if (realTime) {
            baseName = activity.getString(R.string.settings_currentsettings);
        } else {
            baseName = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat())
                    + activity.getString(R.string.settings_settings);
        }

        // Append a number until the name is unique
        String name = baseName;
        int suffix = 1;
        while (SavedSettingsMgr.settingsNameStrInUse(name)) {
            name = baseName + " " + suffix;
            suffix++;
        }
        return name;
    }

    /**
     * Leaving Earth's surface: the options are swapped back first, then the cached location and
     * horizon are restored. Because swapSSSettings flips state each time, every call here must
     * pair with one earlier cacheSettingsForEarthsSurface.
     */
    public void restoreSettingsForEarthsSurface() {
        swapSSSettings();
        restoreSSLocationAndHorizon();
    }

    /**
     * Entering Earth's surface: the location and horizon are captured before the swap, so they
     * reflect the chart state before the view changes.
     */
    public void cacheSettingsForEarthsSurface() {
        saveSSLocationAndHorizon();
        swapSSSettings();
    }

    public boolean isSettingsLoadedWithoutAssets() {
        return settingsLoadedWithoutAssets;
    }

    public boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    /**
     * Reads only the description entry. Returns an empty string when the file is missing,
     * unreadable or has no description.
     */
    public static String readDescriptionFromFile(File file) {
        String result = "";

        if (file.exists()) {
            long descr = readCSettingsFromPath(file.getAbsolutePath());
            if (descr != 0) {
                result = getValue(descr, SAVED_SETTINGS_DESCRIPTION_KEY, 0, "");
                destroyCSettings(descr);
            }
        }

        return result;
    }

    /**
     * Rewrites the file only if it already has a description entry. A readable file without one
     * stays unchanged on disk but still has its modified time set to now.
     */
    public static void saveDescriptionToFile(File file, String description) {
        if (file.exists()) {
            String filePath = file.getAbsolutePath();
            long descr = readCSettingsFromPath(filePath);
            if (descr != 0) {
                long setting = getSetting(descr, SAVED_SETTINGS_DESCRIPTION_KEY);
                if (setting != 0) {
                    setValue(setting, description);
                    writeCSettingsToPath(descr, filePath, 0);
                }

                destroyCSettings(descr);
                //noinspection ResultOfMethodCallIgnored
                Utility.setLastModifiedTime(file, System.currentTimeMillis());
            }
        }
    }

    /**
     * Updates only the selected object and its locked flag in the default settings file, without a
     * full save. The object is replaced only if the file already has a SELECTED_OBJECT_KEY entry.
     * The locked flag is stored as 1 or 0 through updateValue, which also needs the entry to
     * exist.
     */
    public static void updateSelectedObjectInDefaults() {
        File settingsDir = Utility.savedSettingsDir();
        String filename = guideSettings ? "[GuideSettings].skyset" : "[CurrentSettings].skyset";
        File file = new File(settingsDir, filename);

        if (file.exists()) {
            String filePath = file.getAbsolutePath();
            long descr = Settings.readCSettingsFromPath(filePath);
            if (descr != 0) {
                long tempObjectDescr = SkyDatabase.writeSkyObjectIDToCSettings(SkyChart.getSelectedObjectID());
                if (tempObjectDescr != 0) {
                    long setting = getSetting(descr, Settings.SELECTED_OBJECT_KEY);
                    if (setting != 0) {
                        setObject(setting, tempObjectDescr);
                    }
                }

                Settings.updateValue(descr, Settings.SELECTED_OBJECT_LOCKED_KEY, SkyChart.getSelectedObjectLocked() ? 1 : 0);

                Settings.writeCSettingsToPath(descr, filePath, 0);
            }

            Settings.destroyCSettings(descr);
            //noinspection ResultOfMethodCallIgnored
            Utility.setLastModifiedTime(file, System.currentTimeMillis());
        }
    }

    /**
     * Runs only when Parse is enabled. Each UserLocation object becomes an ObservingSite added to
     * UserData with an asynchronous save whose errors are only logged. The file is deleted once
     * all saves are queued, whatever their outcome, so the import happens once.
     */
    public void importLegacyLocations() {
        if (SCParse.doesParse()) {
            String filePath = Utility.getDocsDir() + File.separator + LOCATIONS_FILE_NAME;
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                long descr = Settings.readCSettingsFromPath(filePath);

                if (descr != 0) {
                    int numLocations = countObjects(descr, "UserLocation");

                    for (int i = 0; i < numLocations; i++) {
                        long tempDescr = getObject(descr, "UserLocation", i);
                        if (tempDescr != 0) {
                            String locationName = getValue(tempDescr, "UserLocationName", 0, "");
                            double longitude = getValue(tempDescr, "UserLocationLongitude", 0, 0.0);
                            double latitude = getValue(tempDescr, "UserLocationLatitude", 0, 0.0);

                            // Save the data to Parse
                            ObservingSite observingSite = ObservingSite.create();
                            observingSite.init(latitude, longitude, locationName);
                            observingSite.setTimezone(getValue(tempDescr, "UserLocationTimezone", 0, 0.0f));
                            observingSite.setElevation(getValue(tempDescr, "UserLocationAltitude", 0, 0.0f));
                            UserData.currentUserData().addObject(observingSite, new SaveCallback() {
                                @Override
                                public void done(ParseException ex) {
                                    if (ex != null) {
                                        Log.e(TAG, ex.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                    }

                    Settings.destroyCSettings(descr);
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
    }

    /**
     * Loads the legacy locations straight into the chart without any Parse check and keeps the
     * file. A missing or unreadable file gives a zero handle, and nothing happens.
     */
    public static void readUserLocations() {
        String filePath = Utility.getDocsDir() + File.separator + LOCATIONS_FILE_NAME;
        long descr = readCSettingsFromPath(filePath);
        if (descr != 0) {
            SkyChart.readUserLocationsFromSettings(descr);
            destroyCSettings(descr);
        }
    }

    /**
     * Deletes the file whenever it existed, including when Parse is off and the import below
     * returns at once.
     */
    public void importLegacyEquipment() {
        String filePath = Utility.getDocsDir() + File.separator + EQUIPMENT_FILE_NAME;
        File file = new File(filePath);
        if (file.exists()) {
            long descr = readCSettingsFromPath(filePath);

            if (descr == 0) {
                descr = createCSettings("", "");
            }

            if (descr != 0) {
                importLegacyEquipmentFromCSettings(descr);
                destroyCSettings(descr);
            }

            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * Creates one cloud Equipment item for each legacy telescope, eyepiece, binocular, camera and
     * Barlow or reducer entry, each with an empty make and an asynchronous save that only logs
     * errors. It then imports the legacy FOV indicators, which refer to equipment by position in
     * the current user's lists, and rebuilds the telescope fields.
     */
    private void importLegacyEquipmentFromCSettings(long descr) {
        if (!SCParse.doesParse()) {
            return;
        }

        // Telescopes
        int numTelescopes = countObjects(descr, EQUIP_SCOPE_KEY);
        for (int eqInd = 0; eqInd < numTelescopes; eqInd++) {
            long tempDescr = getObject(descr, EQUIP_SCOPE_KEY, eqInd);
            if (tempDescr != 0) {
                Equipment tempEquipment = Equipment.createForType(EquipmentBase.TYPE_TELESCOPE);
                tempEquipment.setMake("");
                tempEquipment.setName(getValue(tempDescr, EQUIP_SCOPE_NAME_KEY, 0, ""));
                tempEquipment.setAperture(getValue(tempDescr, EQUIP_SCOPE_APERTURE_KEY, 0, 0.0f));
                tempEquipment.setFocalLength(getValue(tempDescr, EQUIP_SCOPE_FL_KEY, 0, 0.0f));
                UserData.currentUserData().addObject(tempEquipment, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {
                        if (ex != null) {
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                });
            }
        }

        // Eyepieces
        int numEyepieces = countObjects(descr, EQUIP_EYEPIECE_KEY);
        for (int eqInd = 0; eqInd < numEyepieces; eqInd++) {
            long tempDescr = getObject(descr, EQUIP_EYEPIECE_KEY, eqInd);
            if (tempDescr != 0) {
                Equipment tempEquipment = Equipment.createForType(EquipmentBase.TYPE_EYEPIECE);
                tempEquipment.setMake("");
                tempEquipment.setName(getValue(tempDescr, EQUIP_EYEPIECE_NAME_KEY, 0, ""));
                tempEquipment.setFocalLength(getValue(tempDescr, EQUIP_EYEPIECE_FL_KEY, 0, 0.0f));
                tempEquipment.setApparentFOV(getValue(tempDescr, EQUIP_EYEPIECE_AFOV_KEY, 0, 0.0f));
                UserData.currentUserData().addObject(tempEquipment, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {
                        if (ex != null) {
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                });
            }
        }

        // Binoculars
        int numBinos = countObjects(descr, EQUIP_BINO_KEY);
        for (int eqInd = 0; eqInd < numBinos; eqInd++) {
            long tempDescr = getObject(descr, EQUIP_BINO_KEY, eqInd);
            if (tempDescr != 0) {
                Equipment tempEquipment = Equipment.createForType(EquipmentBase.TYPE_BINOCULARS);
                tempEquipment.setMake("");
                tempEquipment.setName(getValue(tempDescr, EQUIP_BINO_NAME_KEY, 0, ""));
                tempEquipment.setAperture(getValue(tempDescr, EQUIP_BINO_APERTURE_KEY, 0, 0.0f));
                tempEquipment.setMagnification(getValue(tempDescr, EQUIP_BINO_MAG_KEY, 0, 0.0f));
                tempEquipment.setFieldOfView(getValue(tempDescr, EQUIP_BINO_FOV_KEY, 0, 0.0f));
                UserData.currentUserData().addObject(tempEquipment, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {
                        if (ex != null) {
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                });
            }
        }

        // Cameras
        int numCameras = countObjects(descr, EQUIP_CAMERA_KEY);
        for (int eqInd = 0; eqInd < numCameras; eqInd++) {
            long tempDescr = getObject(descr, EQUIP_CAMERA_KEY, eqInd);
            if (tempDescr != 0) {
                Equipment tempEquipment = Equipment.createForType(EquipmentBase.TYPE_CAMERA);
                tempEquipment.setMake("");
                tempEquipment.setName(getValue(tempDescr, EQUIP_CAMERA_NAME_KEY, 0, ""));
                tempEquipment.setSensorPixelWidth(5.0f);     // Use defaults since the legacy file didn't contain them.
                tempEquipment.setSensorPixelHeight(5.0f);
                // Example: a legacy width of 4.8 becomes 960 pixels, alongside the fixed 5.0 pixel
                // size set above.
                tempEquipment.setSensorWidthInPixels(getValue(tempDescr, EQUIP_CAMERA_WIDTH_KEY, 0, 0.0f) * 200.0f); // Convert the legacy chip size to pixels.
                tempEquipment.setSensorHeightInPixels(getValue(tempDescr, EQUIP_CAMERA_HEIGHT_KEY, 0, 0.0f) * 200.0f);
                tempEquipment.setSensorOffsetX(getValue(tempDescr, EQUIP_CAMERA_OFFSET_X_KEY, 0, 0.0f));
                tempEquipment.setSensorOffsetY(getValue(tempDescr, EQUIP_CAMERA_OFFSET_Y_KEY, 0, 0.0f));
                UserData.currentUserData().addObject(tempEquipment, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {
                        if (ex != null) {
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                });
            }
        }

        // Show a one-time alert about the imported cameras
        if ((SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) && numCameras > 0) {
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    String dialogTitle = SkySafariActivity.currentInstance.getString(R.string.settings_cameraImportTitle);
                    String dialogMessage = SkySafariActivity.currentInstance.getString(R.string.settings_cameraImportMsg);
                    Utility.showAlert(SkySafariActivity.currentInstance, dialogTitle, dialogMessage, null);
                }
            }, 2000);
        }

        // Barlows
        int numBarlowReducers = countObjects(descr, EQUIP_BARLOW_REDUCER_KEY);
        for (int eqInd = 0; eqInd < numBarlowReducers; eqInd++) {
            long tempDescr = getObject(descr, EQUIP_BARLOW_REDUCER_KEY, eqInd);
            if (tempDescr != 0) {
                Equipment tempEquipment = Equipment.createForType(EquipmentBase.TYPE_BARLOW_REDUCER);
                tempEquipment.setMake("");
                tempEquipment.setName(getValue(tempDescr, EQUIP_BARLOW_REDUCER_NAME_KEY, 0, ""));
                tempEquipment.setMagnification(getValue(tempDescr, EQUIP_BARLOW_REDUCER_MAG_KEY, 0, 0.0f));
                UserData.currentUserData().addObject(tempEquipment, new SaveCallback() {
                    @Override
                    public void done(ParseException ex) {
                        if (ex != null) {
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                });
            }
        }

        // Finally read the FOVIndicators
        for (int fovInd = 0; fovInd < LEGACY_MAX_FOVS; fovInd++) {
            importLegacyFOVIndicatorForSettings(descr, fovInd);
        }

        // Rebuilds the on-chart fields after the imported indicators have been queued for saving.
        applyFOVs();
    }

    /**
     * Each equipment index defaults to −1. An index outside the matching list leaves that piece
     * unset on the indicator, so a stale index is dropped without notice. Missing flags default to
     * FOV on, custom FOV on, and a custom value of 1.0.
     */
    private void importLegacyFOVIndicatorForSettings(long descr, int fovInd) {
        if (!SCParse.doesParse() || fovInd >= LEGACY_MAX_FOVS) {
            return;
        }

        long tempDescr = getObject(descr, SCOPE_FOV_KEY, fovInd);
        if (tempDescr != 0) {
            FOVIndicator fovIndicator = FOVIndicator.create();

            fovIndicator.setFOVOn(getValue(tempDescr, SCOPE_FOV_ON_KEY, 0, true));

            // Find the equipment that is used for this FOV
            int binoCamIdx = getValue(tempDescr, SCOPE_FOV_BINO_INDEX_KEY, 0, -1);
            int camIdx = getValue(tempDescr, SCOPE_FOV_CAMERA_INDEX_KEY, 0, -1);
            int eyeIdx = getValue(tempDescr, SCOPE_FOV_EYEPIECE_INDEX_KEY, 0, -1);
            int scopeIdx = getValue(tempDescr, SCOPE_FOV_SCOPE_INDEX_KEY, 0, -1);
            int barlowIdx = getValue(tempDescr, SCOPE_FOV_BARLOWS_REDUCERS_INDEX_KEY, 0, -1);

            ArrayList<Equipment> equipCol = EquipmentArrayMgr.getArrayMgrForCurrentUser().getBinoculars();
            if (binoCamIdx >= 0 && binoCamIdx < equipCol.size()) {
                fovIndicator.setBinoculars(equipCol.get(binoCamIdx));
            }

            equipCol = EquipmentArrayMgr.getArrayMgrForCurrentUser().getCameras();
            if (camIdx >= 0 && camIdx < equipCol.size()) {
                fovIndicator.setCamera(equipCol.get(camIdx));
            }

            equipCol = EquipmentArrayMgr.getArrayMgrForCurrentUser().getEyepieces();
            if (eyeIdx >= 0 && eyeIdx < equipCol.size()) {
                fovIndicator.setEyepiece(equipCol.get(eyeIdx));
            }

            equipCol = EquipmentArrayMgr.getArrayMgrForCurrentUser().getTelescopes();
            if (scopeIdx >= 0 && scopeIdx < equipCol.size()) {
                fovIndicator.setTelescope(equipCol.get(scopeIdx));
            }

            equipCol = EquipmentArrayMgr.getArrayMgrForCurrentUser().getBarlowReducers();
            if (barlowIdx >= 0 && barlowIdx < equipCol.size()) {
                fovIndicator.setBarlowReducer(equipCol.get(barlowIdx));
            }

            // Restore the custom values
            fovIndicator.setUseCustomFOV(getValue(tempDescr, SCOPE_FOV_USE_CUSTOM_KEY, 0, true));
            fovIndicator.setCustomFOV(getValue(tempDescr, SCOPE_FOV_CUSTOM_VALUE_KEY, 0, 1.0f));

            // Save the FOVIndicator to Parse
            UserData.currentUserData().addObject(fovIndicator, new SaveCallback() {
                @Override
                public void done(ParseException ex) {
                    if (ex != null) {
                        Log.e(TAG, ex.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * SKY_BOX, or an active isStarSenseModeActive mode, sets the fields from the stored telescope
     * model, and does nothing if there is none. Otherwise all TEL_MAX_FOVS slots are first reset
     * to empty fields. With Parse enabled they are then filled from Origin, from fixed widths for
     * SKY_PORTAL, or from the user's FOV indicators, followed by the followed-observer field.
     * Without Parse the slots stay empty.
     */
    public void applyFOVs() {
        if (SkySafariApp.SKY_BOX) {
            String model = SkyBoxUnlockFragment.getSkyBoxTelescopeModel();
            if (model != null) {
                SkyBox.setSkyBoxTelescopeFields(model);
            }
        } else if (SkySafariActivityStarSense.isStarSenseModeActive()) {
            String model = SkyBoxUnlockFragment.getSkyBoxTelescopeModel();
            if (model != null) {
                SkyBox.setSkyBoxTelescopeFields(model);
            }
        } else {
            for (int i = 0; i < TEL_MAX_FOVS; i++) {
                Telescope.setTelescopeField(i, new TelescopeField());
            }

            if (SCParse.doesParse()) {
                // The telescope protocol and mount type are taken from the selected scope settings
                // before any field is built.
                Telescope.setTelescopeType(SkySafariActivity.currentInstance.getSelectedScopeSettings().getDeviceProtocolType());
                Telescope.setTelescopeMountType(SkySafariActivity.currentInstance.getSelectedScopeSettings().getScopeMountType());

                if (SkySafariApp.CELESTRON_ORIGIN) {
                    Origin.setTelescopeFields();
                } else if (SkySafariApp.SKY_PORTAL) {   //special case
                    // SKY_PORTAL uses fixed fields of 5, 2 and 1 degrees wide in slots 0 to 2. One
                    // TelescopeField is reused, with its width changed between calls.
                    TelescopeField fov = new TelescopeField();
                    fov.width = AstroLib.DEG_TO_RAD(5.0f);
                    Telescope.setTelescopeField(0, fov);

                    fov.width = AstroLib.DEG_TO_RAD(2.0f);
                    Telescope.setTelescopeField(1, fov);

                    fov.width = AstroLib.DEG_TO_RAD(1.0f);
                    Telescope.setTelescopeField(2, fov);
                } else {
                    // Use the first TEL_MAX_FOVS FOVIndicators that have valid
                    // equipment combinations
                    int curFOVInd = 0;
                    UserData user = UserData.currentUserData();
                    ArrayList<FOVIndicator> fovIndicators = user.getFOVIndicators();
                    if (fovIndicators != null) {
                        for (FOVIndicator fovIndicator : fovIndicators) {
                            if (curFOVInd >= TEL_MAX_FOVS) {
                                break;
                            } else if (!fovIndicator.isDataAvailable()) {
                                continue;
                            }

                            if (!fovIndicator.hasValidEquipmentCombination()) {
                                continue;
                            }

                            TelescopeField primaryField = new TelescopeField();
                            if (fovIndicator.getFOVOn()) {
                                float[] width = new float[]{0f};
                                float[] height = new float[]{0f};
                                float[] offsetX = new float[]{0f};
                                float[] offsetY = new float[]{0f};

                                fovIndicator.getFOVWidth(width, height, offsetX, offsetY);

                                // The factor 0.017453292 is π/180, which converts the indicator's
                                // degree values to the radians the Telescope fields use.
                                primaryField.width = width[0] * 0.017453292f;
                                primaryField.height = height[0] * 0.017453292f;
                                primaryField.offsetX = offsetX[0] * 0.017453292f;
                                primaryField.offsetY = offsetY[0] * 0.017453292f;
                                primaryField.colorRed = fovIndicator.getColorRed();
                                primaryField.colorGreen = fovIndicator.getColorGreen();
                                primaryField.colorBlue = fovIndicator.getColorBlue();
                                primaryField.rotationRads = AstroLib.DEG_TO_RAD(fovIndicator.getRotationAngle());
                                primaryField.rotationCoords = fovIndicator.getRotationCoords();
                                // The rotator handle is drawn only for the indicator the activity
                                // is currently rotating, matched by object identity.
                                primaryField.drawRotator = SkySafariActivity.currentInstance.currentlyRotatingFOVIndicator == fovIndicator;

                                if (isScopeLabelFOVs()) {
                                    primaryField.name = fovIndicator.getFOVLabel();
                                }

                                Telescope.setTelescopeField(curFOVInd++, primaryField);
                                // The guide chip field keeps the primary field's colours and
                                // rotation, takes its own size, offset and label, and uses the
                                // next slot only if one is free.
                                if (fovIndicator.getGuideChip() != null && curFOVInd < TEL_MAX_FOVS) {
                                    fovIndicator.getGuideChipFOVWidth(width, height, offsetX, offsetY);

                                    primaryField.width = width[0] * 0.017453292f;
                                    primaryField.height = height[0] * 0.017453292f;
                                    primaryField.offsetX = offsetX[0] * 0.017453292f;
                                    primaryField.offsetY = offsetY[0] * 0.017453292f;
                                    primaryField.colorRed = fovIndicator.getColorRed();
                                    primaryField.colorGreen = fovIndicator.getColorGreen();
                                    primaryField.colorBlue = fovIndicator.getColorBlue();

                                    if (isScopeLabelFOVs()) {
                                        primaryField.name = fovIndicator.getGuideChip().getName();
                                    }

                                    Telescope.setTelescopeField(curFOVInd++, primaryField);
                                }
                            }
                        }
                    }
                }

                // Add the field of a followed observer, if any
                TelescopeField AuxField = new TelescopeField();
                MutableDouble AuxRA = new MutableDouble();
                MutableDouble AuxDec = new MutableDouble();

                boolean hasField = SCParseUser.currentUser().getUserObservingStatus()
                        .isFollowingAndGetFOV(AuxField, AuxRA, AuxDec);

                if (hasField) {
                    Telescope.setAuxTelescopeFieldRaDec(AuxField, AuxRA.value, AuxDec.value);
                } else {
                    Telescope.setAuxTelescopeFieldRaDec(new TelescopeField(), 0.0, 0.0);
                }
            }
        }
    }

    /**
     * Only the FOVIndicator update key triggers a rebuild; any other key is ignored.
     */
    @Override
    public void handleDataEvent(String eventKey) {
        // Detect if an FOVIndicator was added or deleted
        if (eventKey.equals(FOVIndicator.getDataUpdateKey())) {
            applyFOVs();
        }
    }

    public String getSavedSettingsName() {
        return savedSettingsName;
    }

    public String getSavedSettingsDescription() {
        return savedSettingsDescription;
    }

    public void setSavedSettingsName(String savedSettingsName) {
        this.savedSettingsName = savedSettingsName;
    }

    public void setSavedSettingsDescription(String savedSettingsDescription) {
        this.savedSettingsDescription = savedSettingsDescription;
    }

    public boolean isRealTime() {
        return realTime;
    }

    /**
     * Turning real time on jumps the chart to the current UTC Julian date and starts the update
     * timer. Turning it off stops that timer. Without a SkySafariActivity only the flag changes.
     */
    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
        if (skySafari != null) {
            if (realTime) {
                double currentJulianDate = AstroLib.AACurrentUTC();
                skySafari.setJulianDate(currentJulianDate);
                skySafari.startUpdateTimer();
            } else {
                skySafari.stopUpdateTimer();
            }
        }
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean isShowHUDAlways() {
        return showHUDAlways;
    }

    public void setShowHUDAlways(boolean showHUDAlways) {
        this.showHUDAlways = showHUDAlways;
        if (skySafari != null) {
            skySafari.showHUDIndicator(showHUDAlways);
        }
    }

    public boolean isUseCompass() {
        return useCompass;
    }

    public void setUseCompass(boolean useCompass) {
        this.useCompass = useCompass;
    }

    public boolean isTiltForCompass() {
        return useShake;
    }

    public void setTiltForCompass(boolean useShake) {
        this.useShake = useShake;
    }

    /**
     * Never returns null; a null field reads as "".
     */
    public String getAmbientSound() {
        return (ambientSound == null) ? "" : ambientSound;
    }

    /**
     * Plays the new sound at once through AmbientSoundMgr, including while a settings file is
     * being read.
     */
    public void setAmbientSound(String ambientSound) {
        this.ambientSound = ambientSound;
        AmbientSoundMgr.playAmbientSound(skySafari, ambientSound);
    }

    public boolean isSoundEffects() {
        return soundEffects;
    }

    public void setSoundEffects(boolean soundEffects) {
        this.soundEffects = soundEffects;
    }

    public boolean isShowAnimation() {
        return showAnimation;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public boolean isPreventAutoLock() {
        return preventAutoLock;
    }

    /**
     * The keep-screen-on window flag is set when auto-lock is prevented or StarSense mode is
     * active, and cleared only when neither holds. setFlags(0, mask) clears just that one flag.
     */
    public void setPreventAutoLock(boolean preventAutoLock) {
        this.preventAutoLock = preventAutoLock;
        if (skySafari != null) {
            Window window = skySafari.getWindow();
            // The screen is always kept on while in StarSense mode
            if (!preventAutoLock && !SkySafariActivityStarSense.isStarSenseModeActive()) {
                window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public boolean isShowFPS() {
        return false;
    }

    public void setShowFPS(boolean showFPS) {
        this.showFPS = showFPS;
    }

    public int getColorStyle() {
        return colorStyle;
    }

    /**
     * In night vision, style 2 selects black on red and any other style red on black. Otherwise 0
     * is true colour, 1 is white on black, 2 is black on white, and any other value leaves the
     * theme as it was. Nothing is applied unless connected.
     */
    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
        if (connected) {
            if(SkySafariActivity.isNightVision())
            {
                if(colorStyle==2)
                    SkyChart.setColorTheme(kBlackOnRed);
                else
                    SkyChart.setColorTheme(kRedOnBlack);
            }
            else
            {
                if(colorStyle == 0) {
                    SkyChart.setColorTheme(kTrueColor);
                }
                else if(colorStyle == 1)
                    SkyChart.setColorTheme(kWhiteOnBlack);
                else if(colorStyle == 2)
                    SkyChart.setColorTheme(kBlackOnWhite);
            }
            SkySafariActivity.setTintColor();

            if (skySafari != null) {
                skySafari.adjustUIForAppThemeAndColorStyle();
            }
        }
    }

    public int getFontScale() {
        return fontScale;
    }

    /**
     * Base sizes are status 13, coordinates 12 and chart 15 on phones, and 16, 15 and 15 on
     * tablets. Example: a phone at Large gets status 14, coordinates 12 and chart 18, and a tablet
     * at Larger gets 18, 15 and 21. The coordinate label size never changes with the scale. Chart
     * label sizes are set even when no activity is attached.
     */
    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
        int statusFontSize = SkySafariActivity.isRunningOnTablet() ? 16 : 13;
        int coordsFontSize = SkySafariActivity.isRunningOnTablet() ? 15 : 12;
        int chartFontSize = 15;

        if (fontScale == kFontScaleLarge) {
            statusFontSize++;
            chartFontSize = 18;
        } else if (fontScale == kFontScaleLarger) {
            statusFontSize += 2;
            chartFontSize = 21;
        }

        SkyChart.setPlanetNameSize(chartFontSize);
        SkyChart.setStarNameSize(chartFontSize);
        SkyChart.setDeepSkyNameSize(chartFontSize);
        SkyChart.setGridLabelSize(chartFontSize);
        SkyChart.setReferenceLabelSize(chartFontSize);
        if (skySafari != null) {
            skySafari.chartView.setNeedsDisplay();
        }

        // SKY_BOX and CELESTRON_ORIGIN leave the status and coordinate labels alone.
        if (!SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {
            if (skySafari != null) {
                skySafari.centerCoordsLabel.setTextSize(coordsFontSize);
                skySafari.fovLabel.setTextSize(coordsFontSize);
                skySafari.locationLabel.setTextSize(statusFontSize);
                skySafari.dateLabel.setTextSize(statusFontSize);
                skySafari.statusInfoLabel.setTextSize(statusFontSize);
            }
        }
    }

    public float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public boolean isAllowRotation() {
        return allowRotation;
    }

    /**
     * The activity applies the new orientation rule straight away.
     */
    public void setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
        if (skySafari != null) {
            skySafari.setupAllowRotation();
        }
    }

    public boolean isToolbarInLandscape() {
        return toolbarInLandscape;
    }

    public void setToolbarInLandscape(boolean toolbarInLandscape) {
        this.toolbarInLandscape = toolbarInLandscape;
    }

    /**
     * The display centre and FOV accessors keep no copy. They convert between the chart's radians
     * and degrees on each call, and each centre setter keeps the other coordinate as it is.
     */
    public double getDisplayCenterLat() {
        return AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude());
    }

    public void setDisplayCenterLat(float displayCenterLat) {
        SkyChart.setChartCenter(SkyChart.getCenterLongitude(), AstroLib.DEG_TO_RAD(displayCenterLat));
    }

    public double getDisplayCenterLon() {
        return AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude());
    }

    public void setDisplayCenterLon(float displayCenterLon) {
        SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(displayCenterLon), SkyChart.getCenterLatitude());
    }

    public double getDisplayFOV() {
        return AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle());
    }

    /**
     * Plain accessors for the held-aside options, used by swapSSSettings and by reading and
     * writing settings files.
     */
    public int getSsSaveDisplayCoordSystem() {
        return ssSaveDisplayCoordSystem;
    }

    public void setSsSaveDisplayCoordSystem(int ssSaveDisplayCoordSystem) {
        this.ssSaveDisplayCoordSystem = ssSaveDisplayCoordSystem;
    }

    public double getSsSaveDisplayFOV() {
        return ssSaveDisplayFOV;
    }

    public void setSsSaveDisplayFOV(double ssSaveDisplayFOV) {
        this.ssSaveDisplayFOV = ssSaveDisplayFOV;
    }

    public boolean isSsSaveShowPlanetOrbits() {
        return ssSaveShowPlanetOrbits;
    }

    public void setSsSaveShowPlanetOrbits(boolean ssSaveShowPlanetOrbits) {
        this.ssSaveShowPlanetOrbits = ssSaveShowPlanetOrbits;
    }

    public boolean isSsSaveShowSelectedObjectPath() {
        return ssSaveShowSelectedObjectPath;
    }

    public void setSsSaveShowSelectedObjectPath(boolean ssSaveShowSelectedObjectPath) {
        this.ssSaveShowSelectedObjectPath = ssSaveShowSelectedObjectPath;
    }

    public boolean isSsSaveShowMoonOrbits() {
        return ssSaveShowMoonOrbits;
    }

    public void setSsSaveShowMoonOrbits(boolean ssSaveShowMoonOrbits) {
        this.ssSaveShowMoonOrbits = ssSaveShowMoonOrbits;
    }

    public float getSsSavePlanetMagnitudeLimit() {
        return ssSavePlanetMagnitudeLimit;
    }

    public void setSsSavePlanetMagnitudeLimit(float ssSavePlanetMagnitudeLimit) {
        this.ssSavePlanetMagnitudeLimit = ssSavePlanetMagnitudeLimit;
    }

    public boolean isSsSaveShowConstellations() {
        return ssSaveShowConstellations;
    }

    public void setSsSaveShowConstellations(boolean ssSaveShowConstellations) {
        this.ssSaveShowConstellations = ssSaveShowConstellations;
    }

    public boolean isSsSaveShowConstellationNames() {
        return ssSaveShowConstellationNames;
    }

    public void setSsSaveShowConstellationNames(boolean ssSaveShowConstellationNames) {
        this.ssSaveShowConstellationNames = ssSaveShowConstellationNames;
    }

    public boolean isSsSaveShowDeepSkyObjects() {
        return ssSaveShowDeepSkyObjects;
    }

    public void setSsSaveShowDeepSkyObjects(boolean ssSaveShowDeepSkyObjects) {
        this.ssSaveShowDeepSkyObjects = ssSaveShowDeepSkyObjects;
    }

    public boolean isSsSaveShowDeepSkyImages() {
        return ssSaveShowDeepSkyImages;
    }

    public void setSsSaveShowDeepSkyImages(boolean ssSaveShowDeepSkyImages) {
        this.ssSaveShowDeepSkyImages = ssSaveShowDeepSkyImages;
    }

    public boolean isSsSaveShowStarNames() {
        return ssSaveShowStarNames;
    }

    public void setSsSaveShowStarNames(boolean ssSaveShowStarNames) {
        this.ssSaveShowStarNames = ssSaveShowStarNames;
    }

    public boolean isSsSaveShowZenith() {
        return ssSaveShowZenith;
    }

    public void setSsSaveShowZenith(boolean ssSaveShowZenith) {
        this.ssSaveShowZenith = ssSaveShowZenith;
    }

    public boolean isSsSaveShowMeridian() {
        return ssSaveShowMeridian;
    }

    public void setSsSaveShowMeridian(boolean ssSaveShowMeridian) {
        this.ssSaveShowMeridian = ssSaveShowMeridian;
    }

    public double getSsSaveDisplayCenterLat() {
        return ssSaveDisplayCenterLat;
    }

    public void setSsSaveDisplayCenterLat(double ssSaveDisplayCenterLat) {
        this.ssSaveDisplayCenterLat = ssSaveDisplayCenterLat;
    }

    public double getSsSaveDisplayCenterLon() {
        return ssSaveDisplayCenterLon;
    }

    public void setSsSaveDisplayCenterLon(double ssSaveDisplayCenterLon) {
        this.ssSaveDisplayCenterLon = ssSaveDisplayCenterLon;
    }

    /**
     * Plain int accessors. Conversion to and from strings happens only in readFromCSettings and
     * saveToCSettings.
     */
    public int getTonightsBestSort() {
        return tonightsBestSort;
    }

    public void setTonightsBestSort(int tonightsBestSort) {
        this.tonightsBestSort = tonightsBestSort;
    }

    public int getPlanetsSort() {
        return planetsSort;
    }

    public void setPlanetsSort(int planetsSort) {
        this.planetsSort = planetsSort;
    }

    public int getMoonsSort() {
        return moonsSort;
    }

    public void setMoonsSort(int moonsSort) {
        this.moonsSort = moonsSort;
    }

    public int getAsteroidsSort() {
        return asteroidsSort;
    }

    public void setAsteroidsSort(int asteroidsSort) {
        this.asteroidsSort = asteroidsSort;
    }

    public int getCometsSort() {
        return cometsSort;
    }

    public void setCometsSort(int cometsSort) {
        this.cometsSort = cometsSort;
    }

    public int getSatellitesSort() {
        return satellitesSort;
    }

    public void setSatellitesSort(int satellitesSort) {
        this.satellitesSort = satellitesSort;
    }

    public int getNamedStarsSort() {
        return namedStarsSort;
    }

    public void setNamedStarsSort(int namedStarsSort) {
        this.namedStarsSort = namedStarsSort;
    }

    public int getBrightestStarsSort() {
        return brightestStarsSort;
    }

    public void setBrightestStarsSort(int brightestStarsSort) {
        this.brightestStarsSort = brightestStarsSort;
    }

    public int getNearestStarsSort() {
        return nearestStarsSort;
    }

    public void setNearestStarsSort(int nearestStarsSort) {
        this.nearestStarsSort = nearestStarsSort;
    }

    public int getDoubleStarsSort() {
        return doubleStarsSort;
    }

    public void setDoubleStarsSort(int doubleStarsSort) {
        this.doubleStarsSort = doubleStarsSort;
    }

    public int getVariableStarsSort() {
        return variableStarsSort;
    }

    public void setVariableStarsSort(int variableStarsSort) {
        this.variableStarsSort = variableStarsSort;
    }

    public int getDeepSkySort() {
        return deepSkySort;
    }

    public void setDeepSkySort(int deepSkySort) {
        this.deepSkySort = deepSkySort;
    }

    public int getMessierSort() {
        return messierSort;
    }

    public void setMessierSort(int messierSort) {
        this.messierSort = messierSort;
    }

    public int getCaldwellSort() {
        return caldwellSort;
    }

    public void setCaldwellSort(int caldwellSort) {
        this.caldwellSort = caldwellSort;
    }

    public int getNGCICSort() {
        return ngcICSort;
    }

    public void setNgcICSort(int ngcICSort) {
        this.ngcICSort = ngcICSort;
    }

    public int getConstellationsSort() {
        return constellationsSort;
    }

    public void setConstellationsSort(int constellationsSort) {
        this.constellationsSort = constellationsSort;
    }

    public int getAsterismsSort() {
        return asterismsSort;
    }

    public void setAsterismsSort(int asterismsSort) {
        this.asterismsSort = asterismsSort;
    }

    public int getMeteorShowersSort() {
        return meteorShowersSort;
    }

    public void setMeteorShowersSort(int meteorShowersSort) {
        this.meteorShowersSort = meteorShowersSort;
    }

    public String getLastAnnouncement() {
        return lastAnnouncement;
    }

    public void setLastAnnouncement(String lastAnnouncement) {
        this.lastAnnouncement = lastAnnouncement;
    }

    public boolean isScopeTiltToSlew() {
        return scopeTiltToSlew;
    }

    /**
     * Notifies the scope control only when the value actually changes, so reading a file with the
     * same value triggers no callback. skySafari must be non-null.
     */
    public void setScopeTiltToSlew(boolean scopeTiltToSlew) {
        if (scopeTiltToSlew != this.scopeTiltToSlew) {
            this.scopeTiltToSlew = scopeTiltToSlew;
            if (skySafari.scopeControlViewController != null) {
                skySafari.scopeControlViewController.tiltToSlewChanged();
            }
        }
    }


    public boolean isScopeSaveLogFile() {
        return scopeSaveLogFile;
    }

    public void setScopeSaveLogFile(boolean scopeSaveLogFile) {
        this.scopeSaveLogFile = scopeSaveLogFile;
    }

    public boolean isScopeCommKeepAlive() {
        return scopeCommKeepAlive;
    }

    public void setScopeCommKeepAlive(boolean scopeCommKeepAlive) {
        this.scopeCommKeepAlive = scopeCommKeepAlive;
    }

    public boolean isScopeDrawCrosshairs() {
        return scopeDrawCrosshairs;
    }

    /**
     * Like the other scope drawing setters below, it always stores the value but passes it to
     * Telescope or SkyChart only when connected.
     */
    public void setScopeDrawCrosshairs(boolean scopeDrawCrosshairs) {
        this.scopeDrawCrosshairs = scopeDrawCrosshairs;
        if (connected) {
            Telescope.setDrawCrosshairs(scopeDrawCrosshairs);
        }
    }

    public boolean isScopeDrawCardinalDirections() {
        return scopeDrawCardinalDirections;
    }

    public void setScopeDrawCardinalDirections(boolean scopeDrawCardinalDirections) {
        this.scopeDrawCardinalDirections = scopeDrawCardinalDirections;
        if (connected) {
            Telescope.setDrawCardinalDirections(scopeDrawCardinalDirections);
        }
    }

    public boolean isScopeLabelFOVs() {
        return scopeLabelFOVs;
    }

    /**
     * Rebuilds every telescope field so that the labels are added or removed; this happens only
     * when connected.
     */
    public void setScopeLabelFOVs(boolean scopeLabelFOVs) {
        this.scopeLabelFOVs = scopeLabelFOVs;
        if (connected) {
            applyFOVs();
        }
    }

    public boolean isScopeDrawTelrad() {
        return scopeDrawTelrad;
    }

    public void setScopeDrawTelrad(boolean scopeDrawTelrad) {
        this.scopeDrawTelrad = scopeDrawTelrad;
        if (connected) {
            SkyChart.setDrawTelrad(scopeDrawTelrad);
        }
    }



    public boolean isScopeDrawWhenDisconnected() {
        return scopeDrawWhenDisconnected;
    }

    public void setScopeDrawWhenDisconnected(boolean scopeDrawWhenDisconnected) {
        this.scopeDrawWhenDisconnected = scopeDrawWhenDisconnected;
        if (connected) {
            SkyChart.setDrawTelescopeWhenDisconnected(scopeDrawWhenDisconnected);
        }
    }

    /**
     * Stored and persisted. It has no other effect in this class.
     */
    public void setScopeFieldRotation(float scopeFieldRotation) {
        this.scopeFieldRotation = scopeFieldRotation;
    }

    public int getScopeCoordSystem() {
        return scopeCoordSystem;
    }

    /**
     * Notifies the scope control view only in PLUS, PRO or SKY_PORTAL builds, and only when an
     * activity is attached and a controller exists.
     */
    public void setScopeCoordSystem(int scopeCoordSystem) {
        this.scopeCoordSystem = scopeCoordSystem;
        if (skySafari != null && (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_PORTAL)) {
            if (skySafari.scopeControlViewController != null) {
                skySafari.scopeControlViewController.scopeCoordSystemChanged();
            }
        }
    }

    public int getSelectedSettingsSection() {
        return selectedSettingsSection;
    }

    public void setSelectedSettingsSection(int selectedSettingsSection) {
        this.selectedSettingsSection = selectedSettingsSection;
    }

    public int getSelectedSettingsRow() {
        return selectedSettingsRow;
    }

    public void setSelectedSettingsRow(int selectedSettingsRow) {
        this.selectedSettingsRow = selectedSettingsRow;
    }

    public boolean isTimeFlowVisible() {
        return timeFlowVisible;
    }

    public void setTimeFlowVisible(boolean timeFlowVisible) {
        this.timeFlowVisible = timeFlowVisible;
    }

    public int getTimeFlowIndex() {
        return timeFlowIndex;
    }

    public void setTimeFlowIndex(int timeFlowIndex) {
        this.timeFlowIndex = timeFlowIndex;
    }

    public float getTimeFlowMultiplier() {
        return timeFlowMultiplier;
    }

    public void setTimeFlowMultiplier(float timeFlowMultiplier) {
        this.timeFlowMultiplier = timeFlowMultiplier;
    }

    public double getTimeFlowLoopAtJD() {
        return timeFlowLoopAtJD;
    }

    public void setTimeFlowLoopAtJD(double timeFlowLoopAtJD) {
        this.timeFlowLoopAtJD = timeFlowLoopAtJD;
    }

    public double getTimeFlowLoopToJD() {
        return timeFlowLoopToJD;
    }

    public void setTimeFlowLoopToJD(double timeFlowLoopToJD) {
        this.timeFlowLoopToJD = timeFlowLoopToJD;
    }

    public int getTimeFlowSignStartup() {
        return timeFlowSignStartup;
    }

    public void setTimeFlowSignStartup(int timeFlowSignStartup) {
        this.timeFlowSignStartup = timeFlowSignStartup;
    }

    public boolean isScopeControlVisible() {
        return scopeControlVisible;
    }

    public void setScopeControlVisible(boolean scopeControlVisible) {
        this.scopeControlVisible = scopeControlVisible;
    }

    public boolean isCompassLandscapeAlert() {
        return compassLandscapeAlert;
    }

    public void setCompassLandscapeAlert(boolean compassLandscapeAlert) {
        this.compassLandscapeAlert = compassLandscapeAlert;
    }

    /**
     * The flip, home object and home offset accessors pass straight through to SkyChart; nothing
     * is cached here.
     */
    public boolean isDisplayFlippedHorizontally() {
        return SkyChart.getHorizontalFlip();
    }

    public boolean isDisplayFlippedVertically() {
        return SkyChart.getVerticalFlip();
    }

    public boolean isHomeObjectLocked() {
        return SkyChart.getHomeObjectLocked();
    }

    public void setHomeObjectLocked(boolean homeObjectLocked) {
        SkyChart.setHomeObjectLocked(homeObjectLocked);
    }

    public SkyObjectID getHomeObjectID() {
        return SkyChart.getHomeObjectID();
    }

    public void setHomeObjectID(SkyObjectID homeObjectID) {
        SkyChart.setHomeObjectID(homeObjectID);
    }

    public double getHomeOffsetLatitude() {
        return SkyChart.getHomeOffsetLatitude();
    }

    public void setHomeOffsetLatitude(double homeOffsetLatitude) {
        SkyChart.setHomeOffsetLatitude(homeOffsetLatitude);
    }

    public double getHomeOffsetLongitude() {
        return SkyChart.getHomeOffsetLongitude();
    }

    public void setHomeOffsetLongitude(double homeOffsetLongitude) {
        SkyChart.setHomeOffsetLongitude(homeOffsetLongitude);
    }

    public double getHomeOffsetDistance() {
        return SkyChart.getHomeOffsetDistance();
    }

    public void setHomeOffsetDistance(double homeOffsetDistance) {
        SkyChart.setHomeOffsetDistance(homeOffsetDistance);
    }

    /**
     * True only when the home object ID has a nonzero file, region or index and is not the null
     * ID. Example: an ID with file 0, region 0 and index 0 returns false.
     */
    public boolean isSavedInOrbitMode() {
        SkyObjectID objID = SkyChart.getHomeObjectID();
        return (!(objID.file == 0 && objID.region == 0 && objID.index == 0) &&
                !SkyObjectID.isNullSkyObjectID(objID));
    }

    /**
     * Returns the static cache shared by all instances. It is null until the listener has received
     * a location.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Returns true only if fine location access is already granted. Otherwise the permission is
     * requested at most once per activity instance, tracked by haveCheckedLocationPermission,
     * either after an explanatory alert or directly, and false is returned. Nothing here retries
     * if the user grants it later.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            if (SkySafariActivity.currentInstance.haveCheckedLocationPermission) {
                return false;
            }
            SkySafariActivity.currentInstance.haveCheckedLocationPermission = true;

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DialogInterface.OnClickListener onAlertDismissed = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(SkySafariActivity.currentInstance,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                    }
                };
                String dialogTitle = this.activity.getString(R.string.settings_title_location_permission);
                String dialogMessage = this.activity.getString(R.string.settings_message_location_permission);
                Utility.showAlert(this.activity, dialogTitle, dialogMessage, onAlertDismissed);
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(SkySafariActivity.currentInstance,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            }
            return false;
        }

        return true;
    }

    /**
     * Cancels the pending retry, unregisters the listener and resets the attempt count. With
     * locationServiceRunning cleared, later requests fall back to the cached location instead of
     * asking the platform.
     */
    public void pauseLocationService() {
        Log.i(TAG, "pauseLocationService");
        locationServiceRunning = false;
        if (getLocationTimer != null) {
            getLocationTimer.removeCallbacks(getLocationTimerTask);
            getLocationTimer = null;
        }

        getLocationTimerTask = null;

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        locationListener = null;
        getLocationAttemptCnt = 0;
    }

    /**
     * Marks the service as running, then forces a fresh request only when the location name is
     * null or the current-location string. A named place is never replaced by GPS here.
     */
    public void resumeLocationService() {
        Log.i(TAG, "resumeLocationService");
        locationServiceRunning = true;
        if (locationName != null && !locationName.equals(Settings.gpsLocationName())) {
            return;
        }

        getCurrentLocation(skySafari, true);
    }

    /**
     * Both overloads reset the attempt count before checking permission. Without permission, no
     * location is requested.
     */
    public void getCurrentLocation(Activity activity) {
        getCurrentLocation(activity, false);
    }

    public void getCurrentLocation(Activity activity, boolean forceUpdate) {
        getLocationAttemptCnt = 0;

        if (checkLocationPermission()) {
            getCurrentLocationAfterPermission(activity, forceUpdate);
        }
    }

    /**
     * Returns early if the service is paused, or if the update is not forced and the cached
     * location is at most 10 minutes (600,000 ms) old. In that case the cached location is applied
     * if there is one, and no request is made.
     */
    @SuppressLint("MissingPermission")
    public void getCurrentLocationAfterPermission(final Activity activity, final boolean forceUpdate) {

        if (!locationServiceRunning ||
                (!forceUpdate && lastLocation != null && System.currentTimeMillis() - lastLocationTime <= 10 * 60 * 1000)) {
            if (lastLocation != null) {
                useLocation(lastLocation);
            }
            return;
        }

        // Any earlier request is cancelled first, so only one retry task and one registered
        // listener exist at a time. The new Handler is bound to the calling thread's looper.
        if (getLocationTimer != null) {
            getLocationTimer.removeCallbacks(getLocationTimerTask);
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        getLocationTimer = new Handler();

        // The retry task runs 4 seconds after each request. It unregisters the listener and
        // requests again until the count reaches 10. The first call plus ten retries makes eleven
        // requests, so failure is declared after about 44 seconds without a location.
        this.getLocationTimerTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // if we're still running, stop the service
                    if (getLocationTimer != null) {
                        getLocationTimer.removeCallbacks(getLocationTimerTask);
                    }
                    if (locationManager != null) {
                        locationManager.removeUpdates(locationListener);
                        locationManager = null;
                    }

                    // Retry a limited number of times before giving up
                    if (getLocationAttemptCnt < 10) {
                        getLocationAttemptCnt++;
                        getCurrentLocationAfterPermission(activity, forceUpdate);
                    } else {
                        // On the first failure for this instance, an alert is shown, and
                        // dismissing it makes the activity refresh its location. The empty
                        // Location has latitude and longitude 0, which useLocation discards, so
                        // the chart keeps its current location. Later failures only notify the
                        // activity.
                        if (!alreadyShownLocationFailure) {
                            DialogInterface.OnClickListener onAlertDismissed = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (SkySafariActivity.currentInstance != null) {
                                        SkySafariActivity.currentInstance.locationChanged();
                                    }
                                }
                            };
                            if (SkySafariActivity.currentInstance != null) {
                                Activity a = SkySafariActivity.currentInstance;
                                String msg = String.format(a.getString(R.string.settings_unabletogetcurentloc)
                                        + a.getString(R.string.settings_checkgpson)
                                        + a.getString(R.string.settings_usingchartslocation), SkySafariApp.appName());
                                Utility.showAlert(a, msg, onAlertDismissed);
                            }

                            Location invalidLocation = new Location((String) null);
                            useLocation(invalidLocation);
                            alreadyShownLocationFailure = true;
                        } else {
                            skySafari.locationChanged();
                        }
                    }
                } catch (SecurityException ignored) {
                }
            }
        };
        getLocationTimer.postDelayed(getLocationTimerTask, 4000);   // Retry if no location has arrived after 4 seconds

        // Handles one location per request: the first one is cached with its time and applied,
        // then the retry task and the registration are removed.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                lastLocationTime = System.currentTimeMillis();
                useLocation(location);

                if (getLocationTimer != null) {
                    getLocationTimer.removeCallbacks(getLocationTimerTask);
                }
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        try {
            Log.i(TAG, "Requesting location...");
            // An empty Criteria picks the best enabled provider. Updates are requested at most
            // every 120000 ms and 10000 m. With no enabled provider, only the last-known locations
            // and the retry timer act.
            final Criteria criteria = new Criteria();
            String provider = locationManager.getBestProvider(criteria, true);

            if (provider != null) {
                Log.i(TAG, "Using provider: " + provider);

                locationManager.requestLocationUpdates(provider,
                        120000, 10000, locationListener);
            }

            // A last-known location is applied at once, trying GPS first and network second.
            // useLocation then cancels the retry task, but the listener stays registered until a
            // fresh location arrives or pauseLocationService runs.
            Location init = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (init != null) {
                useLocation(init);
            } else {
                init = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (init != null) {
                    useLocation(init);
                }
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Rejects null locations and any location whose latitude or longitude is exactly 0. Otherwise
     * it either hands the location to locationPickedListener, or applies it to the chart, magnetic
     * declination, location name and time zone and then notifies the activity.
     */
    private void useLocation(Location loc) {
        if (loc == null || loc.getLongitude() == 0 || loc.getLatitude() == 0) {
            Log.i(TAG, "Ignoring null location");
            return;
        }

        Log.i(TAG, "Using location " + loc.toString());

        // Clear any pending handlers
        if (getLocationTimer != null) {
            getLocationTimer.removeCallbacks(getLocationTimerTask);
        }

        // Set the timezone to the device's timezone
        TimeZone timeZone = TimeZone.getDefault();
        // The time zone uses the device's raw offset, without daylight saving, expressed in days.
        // Example: UTC−5 gives −18,000,000 ms / 86,400,000 ≈ −0.2083 days. The picker receives
        // hours, so the same zone gives it −5.0.
        double timezoneOffsetDays = (double) timeZone.getRawOffset() / (24.0 * 60.0 * 60.0 * 1000.0);

        // Hand the location to a waiting picker instead of applying it to the chart
        if (locationPickedListener != null) {
            // Create a new location
            UserLocation tempUserLocation = new UserLocation();
            tempUserLocation.locationName = Settings.gpsLocationName();
            tempUserLocation.latitude = loc.getLatitude();
            tempUserLocation.longitude = loc.getLongitude();
            tempUserLocation.altitude = loc.getAltitude();
            tempUserLocation.timeZone = timezoneOffsetDays * 24.0;
            locationPickedListener.locationPicked(tempUserLocation);
            return;
        }

        // The chart takes longitude and latitude in radians, and the altitude is passed as the
        // location reports it.
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(loc.getLongitude()),
                AstroLib.DEG_TO_RAD(loc.getLatitude()), loc.getAltitude());

        // save magnetic declination
        GeomagneticField geomagneticField = new GeomagneticField((float) loc.getLatitude(),
                (float) loc.getLongitude(), (float) loc.getAltitude(), System.currentTimeMillis());
        // Magnetic declination is computed for this position at the current time and passed to
        // sensor fusion in radians. skySafari must be non-null here.
        skySafari.sensorFusion.setMagneticDeclination(AstroLib.DEG_TO_RAD(geomagneticField.getDeclination()));

        // Naming the location with the current-location string marks the chart as following the
        // device. Later, updateLocation and resumeLocationService then request GPS again.
        setLocationName(Settings.gpsLocationName());
        SkyChart.setTimeZone(timezoneOffsetDays);

        SkyChart.setNeedsComputation(true);

        if (skySafari != null) {
            skySafari.locationChanged();
        }
    }
}
