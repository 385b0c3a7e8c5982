/*
 * Bridges Java code to a native sky-chart engine. Almost every member is a static native call that
 * formats angles and times, reads or changes chart display options, searches for objects, drives a
 * telescope or handles images, and the chart state between these calls lives on the native side.
 * Java logic is limited to a few wrappers and two setup routines. createSkyChart builds the native
 * chart, either inline or on one background thread, stores its handle with setCSkyChartPtr and
 * reports back through a listener. recreateSkyDatabase later builds a fresh database in the
 * background, then rebinds that same stored handle to it on the main thread while holding
 * ChartView.skyDataLock.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static and no instance fields are declared, so the class acts as a namespace.
 * Apart from kJupiterGRSLongitudeUseCalculated, the Java side keeps no mutable state; whatever
 * persists between calls is held by the native engine behind the handle given to setCSkyChartPtr.
 */
@SuppressWarnings({"JniMissingFunction", "unused"})
public class SkyChart implements Constants {
    public static final double kCelestronOriginMinImagingAlt = 0.1745329251993889;

    // Each outline constant is a distinct single bit from 0x01 up to 0x80, so all eight fit in the
    // low byte and combine with bitwise OR. For example, Craters | Rimae gives 0x01 | 0x08 = 0x09,
    // and all eight together give 0xFF.
    public static final int kFeatureOutline_Craters = 0x01;
    public static final int kFeatureOutline_Mare = 0x02;
    public static final int kFeatureOutline_Mons = 0x04;
    public static final int kFeatureOutline_Rimae = 0x08;
    public static final int kFeatureOutline_Rupes = 0x10;
    public static final int kFeatureOutline_Dorsa = 0x20;
    public static final int kFeatureOutline_Lacus = 0x40;
    public static final int kFeatureOutline_Catenae = 0x80;

    // App-type codes run consecutively from 0 to 7, with 0 as the unknown case. nativeInit takes
    // its appType as a plain int, and both setup routines below pass the app class's appID() into
    // it.
    public static final int kUnknownSkyApp = 0;
    public static final int kSkySafariBasicApp = 1;
    public static final int kSkySafariPlusApp = 2;
    public static final int kSkySafariProApp = 3;
    public static final int kSkyBoxApp = 4;
    public static final int kSkyPortalApp = 5;
    public static final int kOriginApp = 6;
    public static final int kOneEclipseApp = 7;

    // Outline switches are declared in two forms: a single feature constant with a boolean, or a
    // whole int mask built by OR-ing the kFeatureOutline_ bits above.
    public static native void setMoonOutlineEnabled(int feature, boolean enabled);
    public static native boolean getMoonOutlineEnabled(int feature);
    public static native void setMoonOutlineTypes(int mask);
    public static native int getMoonOutlineTypes();

    // Receives the native chart handle once createSkyChart finishes. initializedLogic is false
    // when the chart was built inline on the caller's thread with no external data path. It is
    // true when the chart was built on the background thread, in which case the call is posted to
    // the main looper.
    public interface OnSkyChartCreatedListener {
        void onSkyChartCreated(long skyChartPtr, boolean initializedLogic);
    }

    // Right ascension and declination formatting returns a String. The get/set format pairs
    // exchange int format codes, so a code must be one the native side recognises.
    public static native String formatRightAscension(double raRadians);
    public static native int getRAFormat();
    public static native void setRAFormat(int format);
    public static native String formatDeclination(double decRadians);
    public static native String formatLatitude(double radians);
    // This overload adds an explicit decimal-places count; the one-argument form leaves precision
    // to the current latitude format.
    public static native String formatLatitude(double radians, int decPlaces);
    public static native int getLatitudeFormat();
    public static native void setLatitudeFormat(int latitudeFormat);
    public static native void setDecFormat(int decFormat);
    // The coordinate system is exchanged as an int code. The same kind of int code is passed as
    // fromCoords/toCoords to convertCoordinates and as newCoordSys to setChartCenter.
    public static native int getCoordinates();
    public static native void setCoordinates(int coordTypeID);

    public static native int getLongitudeFormat();
    // This parameter is named degrees, unlike the radians-named latitude and right-ascension
    // parameters above, so callers should match the unit each name states.
    public static native String formatLongitude(double degrees);
    public static native String formatLongitude(double degrees, int decPlaces);
    public static native void setLongitudeFormat(int longitudeFormat);

    // The nine parameters are indices 0, 1, 2, 4, 5, 6, 8, 9 and 10 of a flattened 4x4 matrix.
    // With rows of four, these are the first three entries of each of the first three rows, which
    // is the upper-left 3x3 block; elements 3, 7, 11 and 12 to 15 are never passed. The getter's
    // results come back only through the three MutableDouble holders.
    public static native void getChartCenterFromMatrix(double m0, double m1, double m2, double m4, double m5, double m6, double m8, double m9, double m10, MutableDouble chartH, MutableDouble chartV, MutableDouble fieldAngle);
    public static native void setChartCenterFromMatrix(double m0, double m1, double m2, double m4, double m5, double m6, double m8, double m9, double m10);

    // Altitude and azimuth use their own int format codes, separate from the equatorial ones
    // above.
    public static native String formatAltitude(double altRadians);

    public static native int getAltitudeFormat();
    public static native void setAltitudeFormat(int altitudeFormat);

    public static native int getAzimuthFormat();
    public static native void setAzimuthFormat(int azimuthFormat);
    public static native String formatAzimuth(double azmRadians);

    // The ecliptic and galactic families follow the same pattern: a format call taking an angle
    // and returning a String, plus int-coded format setters.
    public static native String formatEclipticLatitude(double latRadians);
    public static native int getEclipticLongitudeFormat();
    public static native void setEclipticLongitudeFormat(int latFormat);
    public static native void setEclipticLatitudeFormat(int latFormat);

    public static native String formatEclipticLongitude(double decRadians);
    public static native String formatGalacticLatitude(double latRadians);
    public static native int getGalacticLongitudeFormat();
    public static native void setGalacticLongitudeFormat(int longitudeFormat);
    public static native void setGalacticLatitudeFormat(int latitudeFormat);

    public static native String formatGalacticLongitude(double galacticLatRadians);
    // Parses text into a double, the reverse direction of the format calls above. The return type
    // carries no separate failure flag, so any error value is whatever the native code returns.
    public static native double parseAngle(String angle);
    // These calls take a cartesian x, y, z and hand back two angles and a radius. The void return
    // makes the three MutableDouble holders the only output channel, so each must be an object the
    // caller has already created.
    public static native void fundamental2Horizon(double x, double y, double z, MutableDouble azm, MutableDouble alt, MutableDouble radius);
    public static native void fundamental2Galactic(double x, double y, double z, MutableDouble lon, MutableDouble lat, MutableDouble radius);
    public static native String formatHourAngle(double haInRadians, int hmsModeTrueForHmsFalseForHanom);
    public static native String azimuthToCardinalDirection(double azmInRadians, boolean abbreviated);
    // The input is a double named distanceInAU, and the result is a formatted String.
    public static native String distanceString(double distanceInAU);

    // The no-argument overload takes no file index, while the second overload names one file by
    // its int index.
    public static native void freeHiddenSkyDataFileRegions();
    public static native void freeHiddenSkyDataFileRegions(int fileIndex);

    // Takes the coordinate systems as int codes. The two-angle form writes to MutableDouble
    // holders, and the XYZ form writes into the caller's to object.
    public static native void convertCoordinates(int fromCoords, int toCoords, double fromH, double fromV, MutableDouble toH, MutableDouble toV);
    public static native void convertCoordinatesXYZ(int fromCoords, int toCoords, XYZ from, XYZ to);

    // Both calls take a SkyObjectID; the first answers with a boolean, and the second returns
    // nothing.
    public static native boolean canBeHomeObjectID(SkyObjectID objID);
    public static native void newHomeObjectID(SkyObjectID objID);

    // Dates are exchanged either as a double Julian date, as four doubles for year, month, day and
    // hour, or as an ISO text string with an optional time-zone double. Output is always a String.
    public static native String formatLocalDate();
    public static native String formatLocalDateTime(double JD);
    public static native String formatLocalDateTime(double year, double month, double day, double hour);
    public static native String formatUniversalDateTime();
    public static native String formatUniversalDateTime(double JD);

    public static native String formatLocalDateTime(String isoDateTime);
    public static native String formatLocalDateTime(String isoDateTime, double timeZone);
    public static native String formatUniversalDateTime(String isoDateTime, double timeZone);
    // Turns formatted local date-time text back into a double, the same type the Julian-date
    // overloads above accept.
    public static native double parseLocalDateTime(String localDateTime);

    public static native double getLongitude();
    public static native double getLatitude();
    // Location is set in one call with three values, whose parameter names give the units as
    // radians and meters, but is read back through three separate getters.
    public static native void setLocation(double latitudeInRadians, double longitudeInRadians, double elevInMeters);
    public static native double getElevation();
    public static native double getTimeZone();
    public static native void setTimeZone(double timeZone);
    // All four inputs are passed as arguments rather than read from the current location and time,
    // so the result can be computed for any place and date.
    public static native double getAdjustedTimeZone(double julianDate, double latitude, double longitude, double timeZone);
    // Daylight rules are int codes; daylightTimeRuleForLocation produces such a code from a
    // radians-named latitude and longitude.
    public static native void setDaylightTimeRule(int daylightTimeRuleCode);
    public static native int getDaylightTimeRule();
    public static native int daylightTimeRuleForLocation(double latitudeInRadians, double longitudeInRadians);
    public static native boolean doAutoDaylightTime();
    // The getter and setter share one name and differ only by the boolean parameter, so Java picks
    // between them by argument count.
    public static native void doAutoDaylightTime(boolean enable);  // automatic daylight time

    // getCurrentTimeZone below reads this flag on every call.
    public static native boolean isDaylightTime();
    // Adds exactly 1.0/24.0 (about 0.0416667) to getTimeZone() when isDaylightTime() is true, and
    // nothing otherwise. For example, a base of -0.25 becomes about -0.2083. Both natives are
    // queried on each call, so the result follows their current values.
    public static double getCurrentTimeZone() {
        return getTimeZone() + (isDaylightTime() ? 1.0/24.0 : 0.0);
    }

    // Local time and date formats are exchanged as format Strings rather than int codes.
    public static native String getLocalTimeFormat();
    public static native void setLocalTimeFormat(String format);
    public static native String getLocalDateFormat();
    public static native void setLocalDateFormat(String format);

    public static native double getJulianDate();
    public static native void setJulianDate(double julianDate);
    public static native boolean getDoPrecession();
    public static native boolean getDoNutation();
    // One setter changes the fixed equinox and both flags together, while the values are read back
    // through separate getters. To change one flag alone, pass the other two back unchanged.
    public static native void setPrecession(double fixedEquinox, boolean doPrecession, boolean doNutation);

    public static native double getFixedPrecessionEpoch();
    public static native double getPrecessionEpoch();

    public static native boolean isDynamicTimeCorrectionAutomatic();
    public static native double getDynamicTimeCorrection();
    // deltaT and the automatic flag are set together; isDynamicTimeCorrectionAutomatic and
    // getDynamicTimeCorrection read them back separately.
    public static native void setDynamicTimeCorrection(double deltaT, boolean automatic);

    // Aberration, light time and refraction are independent boolean toggles, each with its own
    // getter.
    public static native boolean getAberration();
    public static native void setAberration(boolean enable);

    public static native boolean getLightTime();
    public static native void setLightTime(boolean enable);

    public static native boolean getRefraction();
    public static native void setRefraction(boolean enable);

    public static native double getSiderealTime();
    public static native double getSunAltitude();
    // Returns a double and also fills three holders. horizonRef is the only input, so every other
    // value comes from the engine's current time and location.
    public static native double computeSunDawnDusk(MutableDouble dawn, MutableDouble dusk, MutableDouble transit, double horizonRef);
    public static native boolean isTheMoonBright();
    public static native double getMoonAgeOnJD(double julianDate);
    // Takes a long object handle rather than a SkyObjectID, as do the other long objectPtr and
    // skyObjectPtr parameters in this class.
    public static native String getMoonPhase(long objectPtr);

    // Reports a boolean alongside the two holders, so a caller has a result flag to check before
    // using chartH and chartV.
    public static native boolean fundamentalToChart(XYZ xyz, MutableDouble chartH, MutableDouble chartV);

    // These getters read the current view geometry. Most return double, but getScale returns
    // float.
    public static native double getCenterLongitude();
    public static native double getCenterLatitude();
    public static native double getWidthAngle();
    public static native double getHeightAngle();
    public static native double getFieldAngle();
    public static native double getRotationAngle();
    public static native float getScale();
    public static native double getHorizontalScale();
    public static native double getVerticalScale();
    // Takes a long object handle and returns a double radius.
    public static native double getMagnifiedRadiusAU(long objectPtr);

    // Projection is an int code. The flips and rotation are separate setters that each change one
    // aspect of the view.
    public static native int getProjection();
    public static native void setProjection(int projectionType);
    public static native boolean getVerticalFlip();
    public static native void setVerticalFlip(boolean vertFlip);
    public static native boolean getHorizontalFlip();
    public static native void setHorizontalFlip(boolean horizFlip);
    public static native void setRotationAngle(double angleInRadians);
    public static native void setFieldAngle(double angleInRadians);
    // A second field-angle setter sits beside setFieldAngle; setChartBounds below is the call here
    // that takes inset values.
    public static native void setFieldAngleRespectingUseableInsets(double angleInRadians);
    // setScale takes a float, matching getScale, while the horizontal and vertical scale getters
    // return double.
    public static native void setScale(float scale);

    // Label densities are floats in both directions, but the size setters take int.
    public static native float getStarLabelDensity();
    public static native void setStarLabelDensity(float starLabelDensity);
    public static native void setStarNameSize(int starNameSize);
    public static native float getDeepSkyNameDensity();
    public static native void setDeepSkyNameDensity(float deepSkyNameDensity);
    public static native void setDeepSkyNameSize(int deepSkyNameSize);
    public static native void setPlanetNameSize(int planetNameSize);
    public static native float getGridLabelSize();
    // getGridLabelSize and getReferenceLabelSize return float, while their setters take int. A
    // round trip through the setter therefore truncates fractions; for example, (int) 11.7f passes
    // 11.
    public static native void setGridLabelSize(int gridLabelSize);
    public static native float getReferenceLabelSize();
    public static native void setReferenceLabelSize(int referenceLabelSize);
    public static native float getSolarSystemMagnitudeLimit();
    public static native void setSolarSystemMagnitudeLimit(float magLimit);
    public static native float getLunarFeatureDensity();
    public static native void setLunarFeatureDensity(float density);
    public static native float getDeepSkyIntensity();
    public static native void setDeepSkyIntensity(float deepSkyIntensity);
    // Each magnitude limit has a matching maximum with its own get/set pair.
    public static native float getDeepSkyMagnitudeLimit();
    public static native void setDeepSkyMagnitudeLimit(float magLimit);
    public static native float getDeepSkyMagnitudeLimitMaximum();
    public static native void setDeepSkyMagnitudeLimitMaximum(float magLimitMaximum);
    public static native float getStarMagnitudeLimit();
    public static native void setStarMagnitudeLimit(float magLimit);
    public static native float getStarMagnitudeLimitMaximum();
    public static native void setStarMagnitudeLimitMaximum(float magLimitMaximum);
    // Takes the limit, field angle and scale all as arguments and returns a float.
    public static native float getMagnitudeLimit(float magLimit, double fieldAngle, float scale);
    public static native float getStarColorIntensity();
    public static native void setStarColorIntensity(float starColorIntensity);
    public static native float getStarSymbolScale();
    public static native void setStarSymbolScale(float starSymbolScale);
    public static native boolean getStarRendering();

    // The theme is an int code. useAssetPackFileAccess is overloaded as a setter and getter by
    // argument count.
    public static native int getColorTheme();
    public static native void setColorTheme(int theme);
    public static native void useAssetPackFileAccess(boolean useAssetPack);
    public static native boolean useAssetPackFileAccess();
    public static native void readOptionalCatalogs(boolean loadStars, boolean loadDeepSky);
    // createSkyChart passes 0 for both handles to build a new chart. recreateSkyDatabase passes
    // the stored chart handle and the handle from nativeCreateSkyDatabase to rebind an existing
    // chart. A null localSkyDataDir is passed on the inline path.
    public static native long nativeInit(long skyChartPtr, long skyDataPtr, String localSkyDataDir, int appType, boolean singleThread, Context context, boolean gaiaCatalog, boolean pgcCatalog);
    // The long returned here is the value recreateSkyDatabase passes as nativeInit's skyDataPtr.
    public static native long nativeCreateSkyDatabase(String localSkyDataDir, boolean singleThread, Context context, boolean gaiaCatalog, boolean pgcCatalog);
    // createSkyChart calls this whenever getCSkyChartPtr() is nonzero, before it builds a new
    // chart.
    public static native void nativeDone();
    // Resize takes integer pixel dimensions. Pause and draw take no arguments and act on the
    // stored chart.
    public static native void nativeResize(int newX, int newY);
    public static native void nativePause();
    public static native long nativeRefreshSkyImages(long deviceRefDPI);
    public static native void drawSkyChart();
    // createSkyChart passes the images directory here with a '/' appended.
    public static native void setLocalSkyImagesDir(String localSkyImagesDir);

    // Colors are passed as three float channels.
    public static native void setGridColor(float red, float green, float blue);
    public static native void setHilitedObjectColor(float red, float green, float blue);
    public static native float getSelectionTolerance();
    public static native float getSelectionMarkerRadius();
    public static native float getSelectionMarkerH();
    public static native float getSelectionMarkerV();
    // The graph rectangle is set with four float edges. inGraphRect, dragSkyGraph and zoomSkyGraph
    // then take point positions, deltas and a zoom factor as floats.
    public static native void  setGraphRect(float left, float top, float right, float bottom);
    public static native void  setChartBounds(float left, float top, float centerH, float centerV, float hVertex, float vVertex, float insetH, float insetV);
    public static native boolean inGraphRect(float h, float v);
    // Drag and zoom take relative deltas and factors rather than absolute positions.
    public static native void dragSkyGraph(float deltaH, float deltaV);
    public static native void zoomSkyGraph(float zoomFactor);

    public static native boolean getSelectConstellations();
    public static native void setSelectConstellations(boolean selectConstellations);
    public static native boolean getDrawTelrad();
    public static native void setDrawTelrad(boolean telrad);
    public static native void setDrawGraph(boolean drawGraphFlag);
    // updateObjectPaths takes a bare boolean, and setGraphObjectID stores a SkyObjectID at an int
    // index.
    public static native void updateObjectPaths(boolean flag);
    public static native void setGraphObjectID(int index, SkyObjectID skyObjectID);
    // The two conversions are not symmetric in type: radiansToPixels takes a double, while
    // pixelsToRadians takes a float.
    public static native double radiansToPixels(double radians);
    public static native double pixelsToRadians(float h);

    // Settings are reached through a long handle. The two booleans choose whether chart settings,
    // sky settings or both are read or written, and the boolean result reports the outcome.
    public static native boolean readFromSettings(long settings, boolean chartSettings, boolean skiesSettings);
    public static native boolean writeToSettings(long settings, boolean chartSettings, boolean skiesSettings);
    public static native boolean writeUserLocationsToSettings(long settings);
    public static native boolean readUserLocationsFromSettings(long settings);
    // The observing-list sort takes an ArrayList with a count and offset; sortSearchResults below
    // takes a plain array with the same pair.
    public static native void sortObservingList(ArrayList<SkyObjectID> skyObjectIDArray, int numObsObjects, int offset);

    public static native void setGSunRA(double sunRA);
    public static native void centerObject(SkyObjectID objectID);
    public static native void centerTelescope();
    // The chart centre is read either into two holders or into one XYZ.
    public static native void getChartCenter(MutableDouble viewingLongitude, MutableDouble viewingLatitude);
    public static native void getChartCenter(XYZ hostXYZ);
    // The chart centre can be set by longitude and latitude, by an XYZ, or by a coordinate-system
    // code with two angles; one of those forms also takes a time.
    public static native void setChartCenter(double longitude, double latitude);
    public static native void setChartCenter(XYZ gCtrXYZ);
    public static native void setChartCenter(int newCoordSys, double chartH, double chartV, double time);
    public static native void setChartCenter(int newCoordSys, double chartH, double chartV);
    // Returns an int and also writes a status into the MutableInt, given a year and a data folder
    // path.
    public static native int updateSolarSystemData(int year, MutableInt status, String datafilesFolder);
    // Fills the caller's BasicObjectInfo array up to size entries and returns an int.
    public static native int getBasicPlanetInfo(BasicObjectInfo[] planetInfo1D, int size);
    // createSkyChart compares this handle against 0 and stores each newly built chart through
    // setCSkyChartPtr. recreateSkyDatabase reads it back to rebind that chart, so createSkyChart
    // must have stored a handle first.
    public static native long getCSkyChartPtr();
    public static native void setCSkyChartPtr(long skyChartPtr);
    public static native void setIsGroundChart(boolean flag);
    // recreateSkyDatabase reads getHomeObjectID before rebinding and may pass a refreshed ID back
    // through setHomeObjectID.
    public static native void setHomeObjectID(SkyObjectID skyObjectID);
    public static native SkyObject getHomeObject();
    public static native SkyObjectID getHomeObjectID();
    public static native boolean getHomeObjectLocked();
    public static native void setHomeObjectLocked(boolean homeObjectLocked);
    public static native double getHomeOffsetDistance();
    public static native double getHomeOffsetLatitude();
    public static native double getHomeOffsetLongitude();
    // All three home-offset values can be set in one call or one at a time through the setters
    // that follow.
    public static native void setHomeOffset(double longitude, double latitude, double distance);
    public static native void setHomeOffsetDistance(double distance);
    public static native void setHomeOffsetLatitude(double latitude);
    public static native void setHomeOffsetLongitude(double longitude);
    // recreateSkyDatabase captures getSelectedObjectID before rebinding so it can reselect that
    // object afterward.
    public static native SkyObjectID getSelectedObjectID();
    public static native SkyObject getSelectedObject();
    public static native boolean getSelectedObjectLocked();
    public static native void setSelectedObjectLocked(boolean selectedObjectLocked);
    // getHilitedObject takes an int index, and getNumHilitedObjects provides the count to iterate
    // against.
    public static native int getNumHilitedObjects();
    public static native SkyObjectID getHilitedObject(int i);
    public static native void getHomePosition(XYZ currentHomePosition);
    public static native void getCachedLabelRect(MutableFloat outLeft, MutableFloat outTop, MutableFloat outRight, MutableFloat outBottom);
    // One overload converts two doubles into two holders; the other converts one XYZ into another.
    public static native void fundamental2Equatorial(double h, double v, MutableDouble ra, MutableDouble dec);
    public static native void fundamental2Equatorial(XYZ xyz, XYZ radec);

    public static native boolean getNeedsComputation();
    public static native void setNeedsComputation(boolean b);
    // Ephemeris calls take long object handles rather than SkyObjectIDs.
    public static native void computePlanetEphemeris(long planetPtr);
    public static native void computeObjectEphemeris(long skyObjectPtr);
    // Returns a boolean and writes the point into the caller's outPointXYZ.
    public static native boolean computePlanetPointFromDirection(XYZ directionXYZ, long planetPtr, XYZ outPointXYZ);
    public static native void getOffsetFromHomePlanet(long objectPtr, MutableDouble entry, MutableDouble exit);
    public static native void getEarthSatelliteLonLatAlt(XYZ satFundamentalLocation, MutableDouble lon, MutableDouble lat, MutableDouble alt);
    // Paired with kJupiterGRSLongitudeUseCalculated at the end of the class, which has the same
    // float type.
    public static native float getJupiterGRSLongitudeOverride();
    public static native void setJupiterGRSLongitudeOverride(float longitudeOverride);
    // Java Strings are immutable, so the String[] argument is the way a description comes back
    // alongside the boolean; the caller supplies the array.
    public static native boolean getSkyObjectDescription(SkyObjectID skyObjectID, String[] skyObjectDescription);
    public static native boolean getSkyObjectDescription(SkyObjectID skyObjectID, String[] skyObjectDescription, boolean skipPositionAndVisibility, boolean oneLine, boolean noExtraInfoCase);
    // Fills up to maxNumStrings entries of the caller's array and returns an int.
    public static native int fillSkyObjectInfoStrings(long skyObjectPtr, SkyObjectInfoString[] infoStrings, int maxNumStrings, boolean oneLineOnly, boolean extraOnly);
    // The name can be looked up by SkyObjectID or by long handle, with the same rich-text flag.
    public static native String getSkyObjectName(SkyObjectID skyObjectID, boolean withHTMLRichText);
    public static native String getSkyObjectName(long skyObjectPtr, boolean withHTMLRichText);
    public static native int getSkyObjectNameArray(long skyObjectPtr, String[] skyObjectNames, int maxNumNames);
    public static native String makeGenericSkyObjectDescription(long skyObjectPtr, String typePrefix);
    public static native long getSkyData();
    // Returns a boolean and writes two angles into holders for the coordinate system given as an
    // int code.
    public static native boolean getObjectCoordinates(long skyObjectPtr, int coordSys, MutableDouble lon, MutableDouble lat);
    public static native double getObjectIdealFOVDegrees(long skyObjectPtr);

    // The setter and getter share one name and are told apart by argument count.
    public static native void measureFromSelectedObject(boolean measureFromSelectedObject);
    public static native boolean measureFromSelectedObject();
    public static native void setMeasurementTarget(double ra, double dec);
    public static native void getMeasurementTarget(MutableDouble ra, MutableDouble dec);
    // The search and sort calls take caller-supplied SkyObjectID arrays with an offset and/or
    // maxObjects cap and return an int.
    public static native void sortSearchResults(SkyObjectID[] skyObjectIDArray, int numResults, int offset);
    public static native int findSkyObjects(SkyObjectID[] skyObjectIDArray, int offset, int maxObjects);
    public static native int findSkyObjectsInDataFile(int fileIndex, SkyObjectID[] skyObjectIDArray, int maxObjects);

    // Both searches fill two caller-supplied arrays, SkyObjectID[] and double[] extra, under one
    // maxObjects cap, so both arrays need room for that many entries.
    public static native int findVisibleSatellites(int category, double limitingMagnitude, double latitude, double longitude, double hours, double step, SkyObjectID[] skyObjectIDArray, double[] extra, int maxObjects);
    public static native int findIridiumFlares(double limitingMagnitude, double latitude, double longitude, double hours, double step, SkyObjectID[] skyObjectIDArray, double[] extra, int maxObjects);

    // Boolean display options, mostly as get/set pairs with matching names. The setters return
    // nothing, so a caller that needs confirmation reads the value back through the getter.
    public static native boolean getDrawStars();
    public static native void setDrawStars(boolean drawStars);
    public static native boolean getDrawStarProperNames();
    public static native void setDrawStarProperNames(boolean drawStarProperNames);
    public static native boolean getDrawDoubleStarLabels();
    public static native void setDrawDoubleStarLabels(boolean drawDoubleStarLabels);
    public static native boolean getDrawStarLabels();
    public static native void setDrawStarLabels(boolean drawStarLabels);
    public static native boolean getDrawStarGreekSymbols();
    public static native void setDrawStarGreekSymbols(boolean drawStarGreekSymbols);
    // getProperMotion and setProperMotion drop the Draw prefix used by the neighbouring display
    // toggles.
    public static native boolean getProperMotion();
    public static native boolean getConstellationNames();
    public static native void setProperMotion(boolean enableProperMotion);
    public static native void setDrawCelestialEquator(boolean drawCelestialEquator);
    public static native boolean getDrawCelestialEquator();
    public static native boolean getDrawCelestialPoles();
    public static native void setDrawCelestialPoles(boolean drawCelestialPoles);
    public static native void setDrawCelestialEquatorTicks(boolean drawCelestialEquatorTicks);
    public static native boolean getDrawCelestialEquatorTicks();
    public static native boolean getDrawEquatorialGrid();
    public static native void setDrawEquatorialGrid(boolean drawEquatorialGrid);
    public static native boolean getDrawSolsticeMarkers();
    public static native void setDrawSolsticeMarkers(boolean drawSolsticeMarkers);
    public static native boolean getDrawEquinoxMarkers();
    public static native void setDrawEquinoxMarkers(boolean drawEquinoxMarkers);
    public static native boolean getDrawGlobularClusters();
    public static native void setDrawGlobularClusters(boolean drawGlobularClusters);
    public static native boolean getDrawEllipticalGalaxies();
    public static native void setDrawEllipticalGalaxies(boolean drawEllipticalGalaxies);
    public static native boolean getDrawIrregularGalaxies();
    public static native void setDrawIrregularGalaxies(boolean drawIrregularGalaxies);
    public static native boolean getDrawOpenClusters();
    public static native void setDrawOpenClusters(boolean drawOpenClusters);
    public static native boolean getDrawPlanetaryNebulae();
    public static native void setDrawPlanetaryNebulae(boolean drawPlanetaryNebulae);
    public static native boolean getDrawBrightNebulae();
    public static native void setDrawBrightNebulae(boolean drawBrightNebulae);
    public static native boolean getDrawDarkNebulae();
    public static native void setDrawDarkNebulae(boolean drawDarkNebulae);
    public static native boolean getDrawSpiralGalaxies();
    public static native void setDrawSpiralGalaxies(boolean drawSpiralGalaxies);
    public static native boolean getDrawDeepSkyLabels();
    public static native void setDrawDeepSkyLabels(boolean drawDeepSkyLabels);
    public static native boolean getDrawDeepSkyObjects();
    public static native boolean getDrawDeepSkyObjectsInWideFields();
    public static native void setDrawDeepSkyObjectsInWideFields(boolean drawDeepSkyObjectsInWideFields);
    public static native void setDrawDeepSkyObjects(boolean drawDeepSkyObjects);
    public static native boolean getDrawDeepSkyProperNames();
    public static native void setDrawDeepSkyProperNames(boolean drawDeepSkyProperNames);
    public static native boolean getDrawDeepSkyImages();
    public static native void setDrawDeepSkyImages(boolean drawDeepSkyImages);
    public static native boolean getDrawAsteroids();
    public static native void setDrawAsteroids(boolean drawAsteroids);
    public static native boolean getDrawPlanets();
    public static native void setDrawPlanets(boolean drawPlanets);
    public static native boolean getDrawMinorMoons();
    public static native void setDrawMinorMoons(boolean drawMinorMoons);
    public static native boolean getDrawPlanetLabels();
    public static native void setDrawPlanetLabels(boolean drawPlanetLabels);
    public static native boolean getDrawMoonOrbits();
    public static native boolean getDrawPlanetOrbits();
    public static native void setDrawPlanetOrbits(boolean drawPlanetOrbits);
    public static native boolean getDrawNakedEyeObjectsOnly();
    public static native void setDrawNakedEyeObjectsOnly(boolean drawNakedEyeObjectsOnly);


    // Constellation and asterism toggles: labels, images, modern and traditional lines,
    // boundaries, and the overall constellation switch.
    public static native boolean getDrawAsterismLabels();
    public static native boolean getDrawConstellationLabels();
    public static native boolean getDrawConstellationImages();
    public static native void setDrawConstellationImages(boolean drawConstellationImages);
    public static native boolean getDrawAsterismLines();
    public static native boolean getDrawConstellationModernLines();
    public static native boolean getDrawConstellationTraditionalLines();
    public static native boolean getDrawConstellationBoundaries();
    public static native boolean getDrawConstellations();
    public static native void setDrawMoonOrbits(boolean drawMoonOrbits);
    public static native boolean getDrawComets();
    public static native void setDrawComets(boolean drawComets);
    public static native void setDrawMinorBodyLabels(boolean drawMinorBodyLabels);
    public static native boolean getDrawMinorBodyLabels();
    public static native void setDrawAsterismLabels(boolean drawAsterismLabels);
    public static native void setDrawConstellationAbbreviations(boolean drawConstellationAbbreviations);
    public static native boolean getDrawConstellationAbbreviations();
    public static native void setDrawConstellationLabels(boolean drawConstellationLabels);
    public static native void setDrawConstellationModernLines(boolean drawConstellationModernLines);
    public static native void setDrawConstellationTraditionalLines(boolean drawConstellationTraditionalLines);
    public static native void setDrawConstellationBoundaries(boolean drawConstellationBoundaries);
    public static native void setDrawConstellations(boolean drawConstellations);
    public static native void setDrawAsterismLines(boolean drawAsterismLines);
    // Horizon options are split across separate toggles for the horizon itself, its line, its grid
    // and the zenith/nadir marks.
    public static native boolean getDrawHorizon();
    public static native void setDrawHorizon(boolean drawHorizon);
    public static native boolean getDrawHorizonLine();
    public static native void setDrawHorizonLine(boolean drawHorizonLine);
    public static native boolean getDrawHorizonGrid();
    public static native void setDrawHorizonGrid(boolean drawHorizonGrid);
    public static native boolean getDrawZenithNadir();

    public static native void setDrawZenithNadir(boolean drawZenithNadir);
    public static native boolean getDrawMessierDeepSkyObjectsOnly();
    public static native void setDrawMessierDeepSkyObjectsOnly(boolean drawMessierDeepSkyObjectsOnly);
    // Grid toggles cover equatorial, ecliptic, galactic and meridian overlays, each with its own
    // getter and setter.
    public static native boolean getDrawGrids();
    public static native void setDrawGrids(boolean drawGrids);
    public static native boolean getDrawEclipticGrid();
    public static native void setDrawEclipticGrid(boolean drawEclipticGrid);
    public static native boolean getDrawEclipticLine();
    public static native void setDrawEclipticLine(boolean drawEclipticLine);
    public static native boolean getDrawEclipticPoles();
    public static native void setDrawEclipticPoles(boolean drawEclipticPoles);
    public static native boolean getDrawEclipticTicks();
    public static native void setDrawEclipticTicks(boolean drawEclipticTicks);
    public static native boolean getDrawGalacticGrid();
    public static native void setDrawGalacticGrid(boolean drawGalacticGrid);
    public static native boolean getDrawGalacticPoles();
    public static native void setDrawGalacticPoles(boolean drawGalacticPoles);
    public static native boolean getDrawGalacticEquator();
    public static native void setDrawGalacticEquator(boolean drawGalacticEquator);
    public static native boolean getDrawMeridianLine();
    public static native void setDrawMeridianLine(boolean drawMeridianLine);
    public static native boolean getDrawMeridianTicks();
    public static native void setDrawMeridianTicks(boolean drawMeridianTicks);
    public static native void setDrawPlanetGrids(boolean drawPlanetGrids);
    public static native boolean getDrawPlanetGrids();
    // Milky Way options mix a boolean toggle, a float intensity, an int style and a fade flag.
    public static native void setDrawMilkyWay(boolean drawMilkyWay);

    public static native boolean getDrawMilkyWay();
    public static native float getMilkyWayIntensity();
    public static native void setMilkyWayIntensity(float milkyWayIntensity);
    public static native int getMilkyWayStyle();
    public static native void setMilkyWayStyle(int style);
    public static native boolean getMilkyWayFadesInSmallFields();
    public static native boolean getMinorBodyNames();
    public static native float getConstellationIntensity();
    public static native void setConstellationIntensity(float constellationIntensity);
    public static native boolean getDeepSkyImages();
    public static native boolean getVariableStarMagnitudes();
    // getPlanetShading pairs with setPlanetShading, which is declared further down.
    public static native float getPlanetShading();
    // The selected object has its own path toggle with a getter, while the hilited-object options
    // here are declared as setters only.
    public static native boolean getDrawSelectedObjectPath();
    public static native void setDrawSelectedObjectPath(boolean drawSelectedObjectPath);
    public static native void setDrawHilitedObjectPaths(boolean drawHilitedObjectPaths);
    public static native void setDrawHilitedObjectOrbits(boolean drawHilitedObjectOrbits);
    public static native void setDrawHilitedObjectLabels(boolean drawHilitedObjectLabels);
    public static native void setDrawHilitedObjectCircles(boolean drawHilitedObjectCircles);
    public static native void setDrawHilitedObjectExtraInfo(boolean drawHilitedObjectExtraInfo);
    public static native boolean getShowZodiacConstellationsOnly();
    public static native void setShowZodiacConstellationsOnly(boolean showZodiacConstellationsOnly);
    // recreateSkyDatabase calls this twice in a row to restore the selection after rebinding.
    public static native void setSelectedObject(SkyObjectID skyObjectID);
    public static native void setMilkyWayFadesInSmallFields(boolean milkyWayFadesInSmallFields);
    // HR diagram settings: the luminosity class is an int, the labels and gridlines are booleans,
    // and the x/y properties are two ints read back through MutableInt holders.
    public static native void setHRDiagramLuminosityClass(int hrDiagramLuminosityClass);
    public static native void setHRDiagramRegionLabels(boolean hrDiagramRegionLabels);
    public static native boolean getHRDiagramRegionLabels();
    public static native void setHRDiagramProperties(int xProperty, int yProperty);
    public static native void getHRDiagramProperties(MutableInt xProperty, MutableInt yProperty);

    public static native boolean getSkyBoxAutoZoom();
    public static native void setSkyBoxAutoZoom(boolean skyBoxAutoZoom);
    public static native void setHRDiagramGridlines(boolean hrDiagramGridLines);
    public static native int getHRDiagramLuminosityClass();
    public static native boolean getHRDiagramGridlines();
    // Both getHRDiagramVisible and isHRDiagramVisible are declared here.
    public static native boolean getHRDiagramVisible();
    public static native void setHRDiagramVisible(boolean hrDiagramVisible);
    public static native boolean inOrbitMode();
    public static native boolean getDrawSelectedObjectOrbit();
    public static native void setDrawSelectedObjectOrbit(boolean drawSelectedObjectOrbit);
    // Moon and planet magnification are floats. The planet rendering options after them are
    // boolean toggles.
    public static native void setMoonMagnification(float moonMagnification);

    public static native float getMoonMagnification();
    public static native boolean getMoonFeatureAdaptiveEnabled();
    public static native void setMoonFeatureAdaptiveEnabled(boolean adaptiveEnabled);
    public static native void setPlanetMagnification(float planetMagnification);
    public static native float getPlanetMagnification();
    public static native boolean getDrawPlanetTextures();
    public static native void setDrawPlanetTextures(boolean drawPlanetTextures);
    public static native boolean getDrawPlanetFeatures();
    public static native void setDrawPlanetFeatures(boolean drawPlanetFeatures);
    public static native boolean getDrawPlanetAxes();
    public static native void setDrawPlanetAxes(boolean drawPlanetAxes);
    public static native boolean getDrawPlanetSphere3D();
    public static native void setDrawPlanetSphere3D(boolean drawPlanetSphere3D);
    public static native boolean getDrawPlanetOverlays();
    public static native void setDrawPlanetOverlays(boolean drawPlanetOverlays);
    public static native boolean getDrawUserImages();
    public static native void setDrawUserImages(boolean drawUserImages);

    // Camera opacity is a float; setDrawFast takes a boolean.
    public static native float getCameraOpacity();
    public static native void setCameraOpacity(float cameraOpacity);
    public static native void setDrawFast(boolean drawFast);
    public static native boolean isHRDiagramVisible();
    // Takes a point in graph coordinates and answers whether it falls inside the HR diagram.
    public static native boolean isPointInHRDiagram(float xInGraph, float yInGraph);
    public static native void setAnimationTimeStep(double animationTimeStep);
    public static native double getAnimationTimeStep();

    // setHilitedObjects and setHilitedObjectExtraInfo each take an array with an explicit item
    // count rather than relying on the array length.
    public static native void setHilitedObjects(SkyObjectID[] hilitedObjectIDs, int numItems);
    public static native void setHilitedObjectExtraInfo(SkyObjectHighlightData[] highlightData, int numItems);
    public static native boolean homeIsEarth();
    public static native boolean homeIsEarthsSurface();
    public static native double getObjectAltitude(long objectPtr);
    // riseOrSet is a short, and the UTC date is a double; the result is returned as a double.
    public static native double computeObjectRiseSetTime(long objectPtr, short riseOrSet, double utcDate);
    // Searches between startJD and endJD above minAltitude. It returns a boolean and writes the
    // best time, altitude and duration into three holders.
    public static native boolean calculateBestVisibilityForSkyObject(SkyObjectID skyObjectID, double startJD, double endJD, double minAltitude, MutableDouble bestJD, MutableDouble bestAltitude, MutableDouble duration);
    public static native boolean skyObjectIsVisibleTonight(SkyObjectID skyObjectID, double julianDate);
    // Three slew forms are declared: RA/Dec, RA/Dec with an equinox, or a SkyObjectID. Each
    // returns an int.
    public static native int slewTelescope(double targetRA, double targetDec);
    public static native int slewTelescope(double targetRA, double targetDec, double equinox);
    public static native int slewTelescope(SkyObjectID skyObjectID);
    // Point selection takes float screen coordinates. findObjectsNearPoint fills an array from an
    // offset, while findObjectNearPoint returns a single ID.
    public static native boolean selectObjectNearPoint(float x, float y);

    public static native int findObjectsNearPoint(float x, float y, SkyObjectID[] outData, int offset);
    public static native SkyObjectID findObjectNearPoint(float x, float y);
    public static native boolean pointInSelectedObject(float x, float y);
    // Both leader and arrow options use one name for the setter and the getter, distinguished by
    // argument count.
    public static native void showAuxTelescopeArrows(boolean showAuxTelescopeArrows);
    public static native boolean showAuxTelescopeArrows();
    public static native void showSelectedObjectLeader(boolean showSelectedObjectLeader);
    public static native boolean showSelectedObjectLeader();

    public static native void followSatellite();
    public static native double getDefaultImagingDurationForSkyObject(SkyObjectID skyObjectID);
    // Horizon style is an int code, and drawing the telescope while disconnected is a boolean.
    public static native void setHorizonStyle(int horizonStyle);
    public static native int getHorizonStyle();
    public static native void setDrawTelescopeWhenDisconnected(boolean drawTelescopeWhenDisconnected);
    public static native boolean getDrawTelescopeWhenDisconnected();
    // The rectangle is set with four floats and read back into four MutableFloat holders, with a
    // boolean flag as the first argument in both directions.
    public static native void setHRDiagramRect(boolean flag, float graphLeft, float graphTop, float graphRight, float graphBottom);
    public static native void getHRDiagramRect(boolean flag, MutableFloat outGraphLeft, MutableFloat outGraphTop, MutableFloat outGraphRight, MutableFloat outGraphBottom);

    public static native void setHRDiagramStarScale(float hrDiagramStarScale);

    // A texture name can be checked with isValidHorizonTexture before it is passed to
    // setHorizonTexture.
    public static native boolean isValidHorizonTexture(String horizonTextureName);
    public static native void setHorizonTexture(String horizonTextureName);
    public static native String getHorizonTexture();
    // getHorizonAltitude returns double while setHorizonAltitude takes float, so passing a read
    // value back needs a cast that drops precision.
    public static native double getHorizonAltitude();
    public static native void setHorizonAltitude(float horizonAltitude);
    public static native void setDrawPlanetAtmospheres(boolean drawPlanetAtmospheres);
    public static native boolean getDrawPlanetAtmospheres();

    // Textures, horizon glow and cardinal points are boolean switches.
    public static native void setReloadTextures(boolean f);
    public static native boolean getHorizonGlow();
    public static native void setHorizonGlow(boolean horizonGlow);

    public static native boolean getHorizonCardinalPoints();
    public static native void setHorizonCardinalPoints(boolean horizonCardinalPoints);

    public static native void setHiliteHiddenObjects(boolean hiliteHiddenObjects);
    // Satellite categories can be toggled one at a time in two forms, or read and written as a
    // whole boolean[]. getDrawSatelliteCategories fills the caller's array, since it returns
    // nothing.
    public static native boolean getDrawSatellites();
    public static native void setDrawSatellites(boolean drawSatellites);
    public static native boolean getDrawSatelliteCategory(int category);
    public static native void setDrawSatelliteCategory(int category);
    public static native void setDrawSatelliteCategory(int category, boolean drawSatelliteCategory);
    public static native void getDrawSatelliteCategories(boolean[] drawSatelliteCategories);
    public static native void setDrawSatelliteCategories(boolean[] drawSatelliteCategories);

    // The best-object searches take a category int, a caller-supplied array and a selectedIndex,
    // and return an int. getTonightsBestOriginObjectInfo puts category last rather than first.
    public static native boolean telescopeSelectHighlightedObject();
    public static native int getSkyBoxBasicObjectInfo(int slot, BasicObjectInfo[] basicObjectInfo, int selectedIndex);
    public static native int findSkyBoxBestObjects(int category, SkyObjectID[] skyObjectID, int selectedIndex);
    public static native int findOriginBestObjects(boolean flag, SkyObjectID[] skyObjectID, int selectedIndex);
    public static native int findTonightsBestObjects(int category, double utcDate, SkyObjectID[] skyObjectID, int selectedIndex);
    public static native int getTonightsBestDeepSkyObjectInfo(int category, BasicObjectInfo[] basicObjectInfo, int selectedIndex);
    public static native int getTonightsBestPlanetInfo(int category, BasicObjectInfo[] basicObjectInfo, int selectedIndex);
    public static native int getTonightsBestOriginObjectInfo(BasicObjectInfo[] basicObjectInfo, int selectedIndex, int category);

    // The long from createSkyImage is the kind of handle that the skyImage parameters here and
    // destroySkyImage take.
    public static native int findSkyImageObjects(long skyImage, double centerRA, double centerDec, double fieldAngle, SkyImageStats skyImageStats);
    public static native int identifySkyImageObjects(long skyImage, double tolerance);
    // pointsX and pointsY are parallel arrays of point coordinates. The guessed centre, field and
    // rotation come back through four holders.
    public static native void guessSkyImageField(long skyImage, double[] pointsX, double[] pointsY, double imageWidth, double imageHeight, double fieldHint, MutableDouble centerRA, MutableDouble centerDec, MutableDouble field, MutableDouble rotation);
    // Builds an image from an int[] of pixels with its size, depth, sky position, field, flips,
    // inversion, brightness and contrast, and returns a long handle.
    public static native long createSkyImage(int width, int height, int depth, double centerRA, double centerDec, double fieldWidth, double fieldHeight, int[] pixels, boolean flipH, boolean flipV, boolean invert, String imagePath, String imageName, float brightness, float contrast);
    public static native void setCenterLongitude(double centerLongitude);
    public static native void setCenterLatitude(double centerLatitude);
    // Telescope RA and Dec are set and read as separate doubles, and the lock is a boolean.
    public static native void setTelescopeRA(double telescopeRA);
    public static native void setTelescopeDec(double telescopeDec);
    public static native double getTelescopeRA();
    public static native double getTelescopeDec();
    public static native void setTelescopeLocked(boolean telescopeLocked);
    public static native boolean getTelescopeLocked();
    // Colour is set with three floats and read back into three MutableFloat holders.
    public static native void setTelescopeColor(float red, float green, float blue);
    public static native void getTelescopeColor(MutableFloat red, MutableFloat green, MutableFloat blue);
    // The connection is exchanged as a long handle.
    public static native void setTelescopeConnection(long telescopeConnection);
    public static native long getTelescopeConnection();
    // initShaders returns an int. Shader use and planet shading are set separately.
    public static native boolean getUsePlanetShader();
    public static native void setUsePlanetShader(boolean usePlanetShader);
    public static native int initShaders();
    public static native void setPlanetShading(float planetShading);
    // Takes three double[] vectors and writes azimuth and altitude into holders.
    public static native void scopeVectorToAzmAlt(double[] scopeVector, double[] azmAxisVector, double[] altAxisVector, MutableDouble azm, MutableDouble alt);
    // chartHVToFundamentalXYZ always writes into outXYZ and returns nothing, while chartHVToLonLat
    // returns a boolean along with its LonLat.
    public static native void chartHVToFundamentalXYZ(double h, double v, XYZ outXYZ);
    public static native boolean chartHVToLonLat(double h, double v, LonLat outLonLat);

    public static native void setDrawDaylight(boolean drawDaylight);
    public static native boolean getDrawDaylight();
    // Takes a KML file name and reports the outcome as a boolean.
    public static native boolean importKML(String fileName);
    public static native void clearTelescopeCameraImageOnGLThread();
    public static native boolean getDrawEarthMoonShadowCircles();
    public static native void setDrawEarthMoonShadowCircles(boolean drawEarthMoonShadowCircles);
    // Takes a UTC time as a double and returns a double fraction.
    public static native double sunEclipsedByMoonFraction(double utc);
    public static native void setLoadUserImageDataLoadHandler(boolean f);

    // Android-specific content
    public native static void destroySkyImage(long skyImage);
    // setTelescopeCameraImageOnGLThread below is the Java entry point that unpacks a
    // DeepSkyImageData into these seven arguments.
    public static native void setTelescopeCameraImage_native(double imagePositionAngle, double imageRA, double imageDec, double imageScale, int image_width, int image_height, int image_texture_ref);
    public native static void deleteAllTextures();
    // Takes the Y, U and V planes as separate ByteBuffers with their strides, plus an output
    // buffer and a rotation int. Row stride can exceed width, and the UV pixel stride
    // distinguishes interleaved from planar chroma.
    public native static void processARCameraFrame(ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane, int yRowStride, int uvRowStride, int uvPixelStride, int width, int height, ByteBuffer output, int rotation);
    public static native boolean isUsingGLES2();

    // Unlike most calls here, this one takes the chart handle explicitly. It reads three axis
    // arrays and writes yaw and pitch into holders.
    public static native void findCameraGyroMatrix(long skyChartPtr, float inputUtcSeconds, float precisionNorthAngle, double[] xAxis, double[] yAxis, double[] zAxis, MutableDouble outYaw, MutableDouble outPitch);

    // These declarations have no access modifier, so only code in this package can call them.
    static native boolean addUserDeepSkyImage(String imageName, UserDeepSkyImageData userDeepSkyImageData);
    static native boolean clearUserDeepSkyImage();
    static native boolean removeUserDeepSkyImage(String imageName);

    // Takes the image name and its UserDeepSkyImageData and returns a boolean.
    static native boolean userImageDataLoadFinished(String imageName, UserDeepSkyImageData userDeepSkyImageData);

    // Runs entirely on the caller's thread and does no thread switch of its own. data and
    // data.texture must both be non-null, or reading their fields throws a NullPointerException
    // before the native call.
    public static void setTelescopeCameraImageOnGLThread(DeepSkyImageData data) {
        setTelescopeCameraImage_native(data.positionAngle, data.ra, data.dec, data.scale, data.width, data.height, data.texture.textureRef);
    }

    // Returns true only when both app-class build flags are false. createSkyChart passes this
    // result as nativeInit's singleThread argument.
    private static boolean checkClasses() {
        return ((!SkySafariApp.SKY_BOX) && (!SkySafariApp.CELESTRON_ORIGIN));
    }

    // Builds the native chart. Without external files it runs inline and calls the listener
    // synchronously with false. With external files it runs nativeInit on a single worker thread
    // and posts the listener to the main looper with true. In both cases the handle is stored and
    // the local directories are registered before the listener runs.
    public static void createSkyChart(final Context context, boolean useExternalFiles, final OnSkyChartCreatedListener listener) {
        // An existing chart is shut down first, because the nativeInit call below produces a new
        // handle that replaces it; 0 means no chart is live.
        if (getCSkyChartPtr() != 0) {
            nativeDone();
        }

        // The boolean from mkdirs is ignored here, so nothing reacts if the directory cannot be
        // created.
        new File(Utility.getExternalFilesDirFromActivity(context), "SkyData").mkdirs();  // create the SkyData directory now

        // A null path selects the inline branch below. Otherwise the path ends with File.separator
        // so names can be appended directly.
        final String path = useExternalFiles ? (Utility.getExternalFilesPathFromActivity(context) + File.separator) : null;
        String localSkyDataDir = Utility.localSkyDataDirectory();
        // mkdirs runs only when the directory is absent. If it returns false the directory is
        // dropped to null, so neither branch registers it. For example, an unwritable location
        // leaves localSkyDataDir null and skips SkyDatabase.setLocalSkyDataDir.
        if (localSkyDataDir != null) {
            File localDir = new File(localSkyDataDir);
            if (!localDir.exists()) {
                boolean success = localDir.mkdirs();
                if (!success) {
                    localSkyDataDir = null;
                }
            }
        }
        // Same fallback as the data directory: a directory that cannot be created becomes null and
        // is never passed to setLocalSkyImagesDir.
        String localImagesDir = Utility.localSkyImagesDirectory();
        if (localImagesDir != null) {
            File localDir = new File(localImagesDir);
            if (!localDir.exists()) {
                boolean success = localDir.mkdirs();
                if (!success) {
                    localImagesDir = null;
                }
            }
        }

        // Both locals are reassigned above, so they are not effectively final and cannot be
        // captured by the lambda; these final copies can.
        final String localImagesDir2 = localImagesDir;
        final String localSkyDataDir2 = localSkyDataDir;
        // Read once on the caller's thread, so the worker uses the same value that was current
        // when createSkyChart was called.
        final int appID = SkySafariApp.appID();
        if (path == null) {
            // The inline build passes a null data path and false for both optional catalogs.
            long skyChart = nativeInit(0, 0, null, appID, checkClasses(), context, false, false);
            // The handle is stored before the listener runs, so getCSkyChartPtr already returns it
            // inside the callback.
            SkyChart.setCSkyChartPtr(skyChart);
            if (localSkyDataDir2 != null) {
                SkyDatabase.setLocalSkyDataDir(localSkyDataDir2);
            }
            if (localImagesDir2 != null) {
                setLocalSkyImagesDir(localImagesDir2 + '/');
            }
            // The listener is called without a null check, so it must be non-null on this branch,
            // and it runs before createSkyChart returns.
            listener.onSkyChartCreated(skyChart, false);
        } else {
            // Both catalog flags are read on the caller's thread before the worker starts.
            // recreateSkyDatabase uses the same two keys.
            final boolean alreadyDownloadedGaiaCatalog = OnDemandDataManager.isDownloaded("GAIAStars");
            final boolean alreadyDownloadedPgcCatalog = OnDemandDataManager.isDownloaded("PGCGalaxies");
            // A fresh single-thread executor is used for this one task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Tied to the main looper explicitly, so the post below reaches the main thread
                // even though the Handler is built on the worker.
                Handler handler = new Handler(Looper.getMainLooper());
                final long skyChart = nativeInit(0, 0, path, appID, checkClasses(), context, alreadyDownloadedGaiaCatalog, alreadyDownloadedPgcCatalog);
                // Stored on the worker before the post, so by program order the handle is set
                // before the listener is queued.
                SkyChart.setCSkyChartPtr(skyChart);
                if (localSkyDataDir2 != null) {
                    SkyDatabase.setLocalSkyDataDir(localSkyDataDir2);
                }
                if (localImagesDir2 != null) {
                    setLocalSkyImagesDir(localImagesDir2 + '/');
                }
                handler.post(() -> {
                    // true tells the listener the chart was built on the background path.
                    listener.onSkyChartCreated(skyChart, true);
                });
            });
            // shutdown stops new submissions but lets the already queued task run to completion,
            // after which the worker thread ends.
            executor.shutdown();
        }
    }

    // Called on the main thread after the rebuilt database is in place and skyDataLock has been
    // released; the listener may be null.
    public interface OnSkyDatabaseCompleteListener {
        void onSkyDatabaseComplete();
    }

    // Builds a new database on a worker, then switches the existing chart to it on the main
    // thread. It relies on createSkyChart having stored a chart handle, because that handle is
    // what nativeInit rebinds.
    public static void recreateSkyDatabase(final SkySafariActivity context, final OnSkyDatabaseCompleteListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Handler handler = new Handler(Looper.getMainLooper());
            // The external files path is always used here, unlike createSkyChart, where it is
            // optional.
            final String path = Utility.getExternalFilesPathFromActivity(context) + File.separator;
            final boolean alreadyDownloadedGaiaCatalog = OnDemandDataManager.isDownloaded("GAIAStars");
            final boolean alreadyDownloadedPgcCatalog = OnDemandDataManager.isDownloaded("PGCGalaxies");
            // The expensive database build happens off the main thread, with singleThread false.
            final long newSkyDatabase = nativeCreateSkyDatabase(path, false, context, alreadyDownloadedGaiaCatalog, alreadyDownloadedPgcCatalog);
            // Every change to the live chart happens inside this main-thread post rather than on
            // the worker.
            handler.post(() -> {
                // Holding the lock across the rebind and the selection restore means other code
                // that takes skyDataLock never runs between those steps.
                ChartView.skyDataLock.lock();
                try {
                    // Both IDs are read before nativeInit so they reflect the chart as it was
                    // before the rebind.
                    SkyObjectID selectedObjectID = getSelectedObjectID();
                    SkyObjectID homeObjectID = getHomeObjectID();
                    // Passes the current handle and the new database handle and discards the
                    // returned long. singleThread is false here, whereas createSkyChart passes
                    // checkClasses().
                    nativeInit(getCSkyChartPtr(), newSkyDatabase, path, SkySafariApp.appID(), false, context, alreadyDownloadedGaiaCatalog, alreadyDownloadedPgcCatalog);
                    // Shaders are released, and then a redraw is requested for the rebound chart.
                    context.chartView.renderer.releaseShaders();
                    context.chartView.setNeedsDisplay();

                    // restore the selected object: set an invalid file first so it is looked up again in the new database
                    long oldFile = selectedObjectID.file;
                    selectedObjectID.file = -1;
                    SkyChart.setSelectedObject(selectedObjectID);
                    // The same SkyObjectID instance gets its original file back, so the second
                    // call passes the real file after the first has forced a new lookup.
                    selectedObjectID.file = oldFile;
                    SkyChart.setSelectedObject(selectedObjectID);
                    // Only a home ID whose file equals 1 is refreshed and set again. For example,
                    // a home with file 0 is left as nativeInit leaves it.
                    if (homeObjectID.file == 1) {
                        SkyData.updateSkyObjectID(homeObjectID);
                        SkyChart.setHomeObjectID(homeObjectID);
                    }
                } finally {
                    ChartView.skyDataLock.unlock();
                }
                // The listener is optional and runs only after the lock is released.
                if (listener != null) {
                    listener.onSkyDatabaseComplete();
                }
            });
        });
        // The worker thread ends once the single queued task completes.
        executor.shutdown();
    }

    static {
        // Runs once, when the class is first initialised, and prints a line to standard output.
        System.out.println("Loading SkyChart class");
    }

    // Holds -1.0f, the same float type that setJupiterGRSLongitudeOverride takes and
    // getJupiterGRSLongitudeOverride returns.
    public static float kJupiterGRSLongitudeUseCalculated = -1.0f;
}
