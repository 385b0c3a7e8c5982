/*
 * Wraps a string-keyed map that describes one saved sky object: its identity (file, region, index,
 * catnum, name, type), the names and catalog numbers used to re-identify it, its coordinates, and
 * its imaging settings. The identity is rebuilt from the map entries on every call. validate
 * matches the stored names against the sky database with language 0 and, when the match resolves
 * to a different object, rewrites identity, names and coordinates in place. A validation result is
 * cached in isValidatedAndValid until clearValidation or setIsValid changes it. Imaging getters
 * fall back to chart-computed values, camera caches or default constants when no manual value is
 * stored.
 */
package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.norvelin.skysafari.DateTime;
import com.norvelin.skysafari.MutableDouble;
import com.norvelin.skysafari.MutableInt;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyData;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkyObject;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SkyObjectHashMap {
	/**
	 * Holds a COMP_SEPARATOR-joined list written by addValidationInfo and split again by validate
	 * and createNameForObject.
	 */
	final static String KEY_CATALOG_NUMBERS = "catalogNumbers";
	final static String KEY_COMMON_NAMES = "commonNames";

	/**
	 * Written as strings by putDoubleValueAsString, but getRA and getDec also accept Double
	 * values.
	 */
	final static String KEY_RA = "ra";
	final static String KEY_DEC = "dec";

	/**
	 * String.split treats its argument as a regex; "%%" has no special characters, so it splits on
	 * the literal pair.
	 */
	final static public String COMP_SEPARATOR = "%%";

	// Fields for things we keep in the mobile app's version of the object
	final static public String SOID_IMAGE_STARTTIME = "imageStartTimeJD";			// This can be a time that is manually set - or not
	/**
	 * Stored as an "HH:MM" string by setManualStartTime24Hour; getManualStartTimeAsJD prefers it
	 * over SOID_IMAGE_STARTTIME when both are present.
	 */
	final static public String SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK = "imageStartTime_Hour_Minute_24_Clock";			// This can be a time that is manually set - or not
	/**
	 * Read only as a Boolean; any other stored type counts as false in getWantsManualDuration.
	 */
	final static public String SOID_IMAGE_WANTS_MANUAL_DURATION = "imageWantsManualDurationJD";
	public final static String SOID_IMAGE_DURATION = "imageDurationSecs";

	/**
	 * The exposure and ISO entries below are read only while this flag is Boolean TRUE.
	 */
	public final static String SOID_IMAGE_WANTS_MANUALCAMERA_SETTINGS = "imageWantsManualCameraSettings";
		public final static String SOID_IMAGE_CAMERA_EXPOSURE = "imageCameraExposureTime";
		public final static String SOID_IMAGE_CAMERA_ISO = "imageCameraISO";

	/**
	 * Filled lazily by getImageUUID and removed by clearImageUUID.
	 */
	final static String SOID_IMAGE_UUID = "imageUUID";

	/**
	 * Tri-state cache: null means not validated yet; otherwise the last result passed to
	 * setIsValid.
	 */
	private Boolean isValidatedAndValid;

	/**
	 * Set true by createWithSkyObjectID, by addPositionInfo when it writes coordinates, and by
	 * validate; nothing in this class resets it.
	 */
	public boolean isDirty;
	
	/**
	 * Every accessor dereferences this, so it must be non-null before any of them is called.
	 */
	private HashMap<String, Object> parseMap;

	/**
	 * Leaves the map null; createWithSkyObjectID assigns a fresh map immediately after using this.
	 */
	SkyObjectHashMap() {
		parseMap = null;
	}
	/**
	 * Keeps the caller's map itself, so changes made here are visible to whoever passed it in.
	 */
	SkyObjectHashMap(HashMap<String, Object> parseMap) {
		this.parseMap = parseMap;
	}

	/**
	 * Generic casts are unchecked, so only the runtime HashMap class is tested; any other Map type
	 * throws ClassCastException, which is caught and turned into a null result. A null argument
	 * produces a wrapper whose map is null.
	 */
	public static SkyObjectHashMap createFromMap ( Map sourceParseMap ) {
		try {
			return new SkyObjectHashMap((HashMap<String, Object>) sourceParseMap);
		} catch (Exception ex) {
		}
		return null;
	}
	
	public static SkyObjectHashMap createWithSkyObjectID(SkyObjectID skyObjectID) {
		SkyObjectHashMap skyObjectHashMap = new SkyObjectHashMap();
		// The map must exist before setSkyObjectID, because that call writes the identity entries
		// into it.
		skyObjectHashMap.parseMap = new HashMap<>();
		skyObjectHashMap.setSkyObjectID(skyObjectID);
		skyObjectHashMap.isDirty = true;
		return skyObjectHashMap;
	}

	/**
	 * Accepts a Number or a numeric string; a missing key, another type or an unparsable string
	 * all give 0, so callers that must tell "absent" from zero check the key first.
	 */
	private double getAsDouble(String key) {
		Object value = parseMap.get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value instanceof String) {
			try {
				return Double.parseDouble((String) value);
			} catch (NumberFormatException ex) {
			}
		}
		return 0;
	}

	/**
	 * A decimal string such as "12.5" fails Long.parseLong and yields 0.
	 */
	private long getAsLong(String key) {
		Object value = parseMap.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof String) {
			try {
				return Long.parseLong((String) value);
			} catch (NumberFormatException ex) {
			}
		}
		return 0L;
	}

	/**
	 * Builds a fresh ID from the map each time without touching the validation cache.
	 */
	private SkyObjectID getSkyObjectIDWithoutValidating() {
		long file = getAsLong("file");
		long region = getAsLong("region");
		long index = getAsLong("index");

		long catNum = getAsLong("catnum");
		String name = (String) parseMap.get("name");
		char type = getType();
		// When file, region and index are all 0 (which includes all three keys missing), a
		// placeholder ID is made: file 2 for types in the star range, 4 for the deep-sky range, 1
		// otherwise, with region and index set to -1. Example: a star-range type with no location
		// keys gives file 2, region -1, index -1.
		if (file == 0 && region == 0 && index == 0) {
			if (type >= SkyObject.TYPE_SINGLE_STAR && type <= SkyObject.TYPE_NON_STAR) {
				file = 2L;
			} else if (type >= SkyObject.TYPE_DEEP_STAR && type <= SkyObject.TYPE_NON_DEEP_SKY) {
				file = 4L;
			} else {
				file = 1L;
			}
			region = -1L;
			index = -1L;
		}
		return new SkyObjectID(file, region, index, catNum, name, type);
	}


	private char getType() {
		String typeString = (String) parseMap.get("type");
		// A missing "type" entry maps to TYPE_UNKNOWN; otherwise the stored string is converted
		// back through SkyData.
		if (typeString == null) {
			return SkyObject.TYPE_UNKNOWN;
		} else {
			return SkyData.getDataTypeCode(typeString);
		}
	}


	/**
	 * Values go in as strings, e.g. 12.5 becomes "12.5", which getAsDouble and getRA/getDec read
	 * back.
	 */
	private void putDoubleValueAsString(String key, double value) {
		parseMap.put(key, ((Double)value).toString());
	}

	private void putLongValueAsString(String key, long value) {
		parseMap.put(key, ((Long)value).toString());
	}

	private void setType(char type) {
		String typeString = SkyData.getDataTypeString(type);
		parseMap.put("type", typeString);
	}

	private boolean validateIfNecessary() {
		// Returns false without caching while the chart database is incomplete, so validation runs
		// again on a later call once it is complete.
		if (!SkySafariApp.getInstance().isSkyChartDatabaseComplete()) {
			return false;
		}
		Boolean isValid = isValidatedAndValid;
		if (isValid != null) {
			return isValid.booleanValue();
		}
		// validate(null) stores its result through setIsValid on the name-matching path, so later
		// calls hit the cache above.
		return validate(null);
	}

	/**
	 * Fills the common-name and catalog-number keys from the database object when found, else from
	 * the ID's own name and catnum. Both keys are always written, possibly as empty strings, so
	 * needsValidationInfo afterwards depends only on "type".
	 */
	public void addValidationInfo() {
		SkyObjectID skyObjectID = getSkyObjectIDWithoutValidating();
		SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
		String commonNames = "";
		String catNumComponents = "";
		if (skyObject != null && skyObject.getcSkyObjectPtr() != 0) {
			int oldLanguage = SkyData.getSkyLanguage();
			// Names are read with language 0, the same setting validate uses when it matches them
			// back to an object.
			SkyData.setSkyLanguage(0);
			String[] names = new String[4];
			// At most 4 names and 8 catalog numbers are kept; e.g. names "A" and "B" are stored as
			// "A%%B".
			int nNames = SkyObject.GetSkyObjectNames(skyObject.getcSkyObjectPtr(), names, 4);
			commonNames = "";
			for (int i = 0; i < nNames; i++) {
				if (i != 0) {
					commonNames += COMP_SEPARATOR;
				}
				commonNames += names[i];
			}
			long[] catNums = new long [8];
			int nCatNums = SkyObject.GetSkyObjectCatalogNumbers(skyObject.getcSkyObjectPtr(), catNums, 8);
			for (int i = 0; i < nCatNums; i++) {
				if (i != 0) {
					catNumComponents += COMP_SEPARATOR;
				}
				catNumComponents += SkyData.catalogNumberToString(catNums[i], true);
			}
			char type = skyObject.getType(skyObject.getcSkyObjectPtr());
			// The type is overwritten only when the database knows it, so an unknown lookup keeps
			// the previously stored type.
			if (type != SkyObject.TYPE_UNKNOWN) {
				setType(type);
			}
			// The language is only changed in this branch, so it is restored only here.
			SkyData.setSkyLanguage(oldLanguage);
		} else {
			// Fallback when the object is not found or has a zero pointer: a single name and a
			// single catalog number at most, with no separators.
			if (skyObjectID.getName() != null && skyObjectID.getName().length() > 0) {
				commonNames += skyObjectID.getName();
			}
			if (skyObjectID.getCatnum() != 0) {
				catNumComponents += SkyData.catalogNumberToString(skyObjectID.getCatnum(), true);
			}
		}
		parseMap.put(SkyObjectHashMap.KEY_COMMON_NAMES, commonNames);
		parseMap.put(SkyObjectHashMap.KEY_CATALOG_NUMBERS, catNumComponents);
	}

	/**
	 * After this, the imaging getters return their defaults and the next getImageUUID call
	 * generates a new UUID.
	 */
	public void clearAllCachedImagingKeysAndData() {
		clearImageUUID();
		
		parseMap.remove(SOID_IMAGE_STARTTIME);
		parseMap.remove(SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK);
		parseMap.remove(SOID_IMAGE_WANTS_MANUAL_DURATION);
		parseMap.remove(SOID_IMAGE_DURATION);

		parseMap.remove(SOID_IMAGE_WANTS_MANUALCAMERA_SETTINGS);
		parseMap.remove(SOID_IMAGE_CAMERA_EXPOSURE);
		parseMap.remove(SOID_IMAGE_CAMERA_ISO);
	}

	public void clearImageUUID() {
		parseMap.remove(SOID_IMAGE_UUID);
	}

	public void clearValidation() {
		isValidatedAndValid = null;
	}

	/**
	 * The copy starts with a null validation cache and isDirty false, whatever this instance
	 * holds.
	 */
	public SkyObjectHashMap createCopy() {
		// Shallow copy: embedded objects would be shared with the original
		return createFromMap(new HashMap(parseMap));
	}

	/**
	 * Tries the stored name, then the whole common-names string (returned unsplit, so it may
	 * contain separators), then the first catalog number. Returns null when the name and
	 * common-name keys are missing and no catalog number is usable, and an empty string when
	 * common names is empty and no catalog number is usable.
	 */
	public String createNameForObject() {
		Log.d("SkyObjectHashMap", "=== createNameForObject() CALLED ===");

		String nameForObject = getName();
		Log.d("SkyObjectHashMap", "getName() returned: " + (nameForObject == null ? "NULL" : "'" + nameForObject + "'"));

		if (nameForObject == null || nameForObject.isEmpty()) {
			nameForObject = getCommonNames();
			Log.d("SkyObjectHashMap", "getCommonNames() returned: " + (nameForObject == null ? "NULL" : "'" + nameForObject + "'"));

			if (nameForObject == null || nameForObject.isEmpty()) {
				String catalogNumbers = getCatalogNumbers();
				Log.d("SkyObjectHashMap", "getCatalogNumbers() returned: " + (catalogNumbers == null ? "NULL" : "'" + catalogNumbers + "'"));

				if (catalogNumbers != null && !catalogNumbers.isEmpty()) {
					// split drops trailing empty strings, so a value such as "%%" yields an empty
					// array, which is why the length is checked.
					String[] catalogNumberArray = catalogNumbers.split(COMP_SEPARATOR);
					Log.d("SkyObjectHashMap", "Split catalog numbers into " + catalogNumberArray.length + " parts");

					if (catalogNumberArray.length > 0) {
						nameForObject = catalogNumberArray[0];
						Log.d("SkyObjectHashMap", "Using first catalog number: '" + nameForObject + "'");

						// If the name starts with $ (Bayer symbol marker), decode it
						if (nameForObject.startsWith("$")) {
							String decoded = Utility.decodeBayerString(nameForObject);
							Log.d("SkyObjectHashMap", "Decoded Bayer string from '" + nameForObject + "' to '" + decoded + "'");
							nameForObject = decoded;
						}
					}
				}
			}
		}

		Log.d("SkyObjectHashMap", "=== createNameForObject() RETURNING: " + (nameForObject == null ? "NULL" : "'" + nameForObject + "'") + " ===");
		return nameForObject;
	}

	public String getCatalogNumbers() {
		return (String) parseMap.get(KEY_CATALOG_NUMBERS);
	}

	public String getCommonNames() {
		return (String) parseMap.get(KEY_COMMON_NAMES);
	}

	public String getDec() {
		// A Double is turned into its string form, a String is returned as is, and a missing key
		// gives null, which prepareToPersist and validate use to detect absent coordinates; any
		// other stored type throws ClassCastException.
		Object decValue = parseMap.get(KEY_DEC);
		if (Double.class.isInstance(decValue)) {
			return ((Double)decValue).toString();
		}
		return (String) decValue;
	}

	/**
	 * Returns the stored duration only when the manual flag is set and the value is positive. A
	 * negative stored value is replaced in the map by the default, and a zero or missing one is
	 * left alone; both return the default. Example: -5 stored becomes the default and that default
	 * is returned.
	 */
	public double getImageManualDuration() {
		SkyObjectID skyObjectID = getSkyObjectID();
		double defaultDurationInSeconds = SkyChart.getDefaultImagingDurationForSkyObject(skyObjectID);
		if (getWantsManualDuration()) {
			double manualDurationInSeconds = getAsDouble(SOID_IMAGE_DURATION);
			if (manualDurationInSeconds != 0.0) {
				if (manualDurationInSeconds > 0.0) {
					return manualDurationInSeconds;
				} else {
					setImageManualDuration(defaultDurationInSeconds);
				}
			}
		}
		return defaultDurationInSeconds;
	}

	/**
	 * Asks the chart for the best visibility window at the current chart time, using the duration
	 * from getImageManualDuration and a 10 degree minimum altitude, and returns only the start
	 * time it fills in.
	 */
	public double getImageMinimumAutomaticStartTime() {
		SkyObjectID skyObjectID = getSkyObjectID();
		MutableDouble altitudeJD = new MutableDouble();
		// Seeded with positive infinity before the call; its result is not used here.
		altitudeJD.value = Double.POSITIVE_INFINITY;
		MutableDouble transitJD = new MutableDouble();
		MutableDouble startTimeJD = new MutableDouble();
		double minimumAltitudeForCaptureInRads = 0.1745329251993889;		// about 10 degrees

		double currentJD = SkyChart.getJulianDate();
		double imageDuration = getImageManualDuration();
		SkyChart.calculateBestVisibilityForSkyObject(skyObjectID, minimumAltitudeForCaptureInRads, imageDuration, currentJD,altitudeJD, startTimeJD, transitJD);

		return startTimeJD.value;
	}

	public double getImageStartTime() {
		// The automatic time is computed first even when a manual time is then returned instead.
		double nominalImageStartTime = getImageMinimumAutomaticStartTime();

		if (hasManualStartTime()) {
			return getManualStartTimeAsJD();
		}
		return nominalImageStartTime;
	}

	public String getImageUUID() {
		// Generated and stored on first use, so repeated calls return the same value until
		// clearImageUUID.
		String imageUUID = (String) parseMap.get(SOID_IMAGE_UUID);
		if (imageUUID == null) {
			imageUUID = UUID.randomUUID().toString();
			setImageUUID(imageUUID);
		}
		return imageUUID;
	}

	public int getManualISO() {
		Integer cachedISO = OriginApi.CameraGetCameraInfoResponsePayload.getDefaultIsoFromCache();
		// The default comes from the cached camera info, or the built-in default ISO when the
		// cache is empty.
		int defaultISO = (cachedISO != null) ? cachedISO.intValue() : Origin.ORIGIN_DEFAULT_ISO;
		if (getWantsManualCameraSettings()) {
			if (parseMap.get(SOID_IMAGE_CAMERA_ISO) != null) {
				// setManualISO stores an Integer; getAsLong also accepts numeric strings, and a
				// non-numeric string gives 0.
				return (int) getAsLong(SOID_IMAGE_CAMERA_ISO);
			}
		}
		return defaultISO;
	}

	public boolean getManualStartTime24Hour(MutableInt hour, MutableInt minute) {
		if (parseMap.get(SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK) != null) {
			String timeString = (String) parseMap.get(SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK);
			// Only exactly two digits on each side pass, e.g. "07:30" gives hour 7 and minute 30
			// while "7:30" is rejected. The pattern does not bound the values, so "99:99" parses
			// as 99 and 99.
			if (timeString != null && timeString.matches("^\\d{2}:\\d{2}$")) {
				try {
					String[] timeComponents = timeString.split(":");
					hour.value = Integer.parseInt(timeComponents[0]);
					minute.value = Integer.parseInt(timeComponents[1]);
					return true;
				} catch (NumberFormatException e) {
					android.util.Log.e("SkyObjectHashMap",
							"Failed to parse hour/minute from startTime string: " + timeString, e);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * The HH:MM entry wins over the stored JD. Positive infinity means no usable manual time, e.g.
	 * when the HH:MM entry exists but does not match and no JD entry exists; isStartTimeValid
	 * treats that value as invalid.
	 */
	public double getManualStartTimeAsJD() {
		if (hasManualStartTime()) {
			MutableInt hour = new MutableInt();
			MutableInt minute = new MutableInt();

			if (getManualStartTime24Hour(hour, minute)) {
				// The clock time is turned into a JD relative to the current night and clamped to
				// the earliest automatic start.
				return manualStartTimeAsJDForHourAndMinute(hour.value, minute.value, true /* clampToMinimum */);
			}

			if (parseMap.get(SOID_IMAGE_STARTTIME) != null) {
				return getAsDouble(SOID_IMAGE_STARTTIME);
			}
		}
		return Double.POSITIVE_INFINITY;
	}

	public double getManualSubExposureSeconds() {
		if (getWantsManualCameraSettings()) {
			// Presence of the key is checked because getAsDouble cannot tell a missing value from
			// 0.
			if (parseMap.containsKey(SOID_IMAGE_CAMERA_EXPOSURE)) {
				return getAsDouble(SOID_IMAGE_CAMERA_EXPOSURE);
			}
		}
		// Get the default based upon the filter currently selected
		String filterName = OriginApi.CameraGetFilterResponsePayload.getFilterFromCache();
		// Without a manual value, the default depends on the cached filter name: "Nebula" selects
		// its own exposure constant.
		return (filterName != null && filterName.equals("Nebula")) ? Origin.ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME_FOR_NEBULA_FILTER : Origin.ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME;
	}
	
	public String getName() {
		return (String) parseMap.get("name");
	}

	public String getNameForInvalidObject () {
		// Validates as a side effect; returns an empty string when the object is valid.
		if (!isValid()) {
			return createNameForObject();
		}
		return "";
	}

	public Map getParseMap () {
		// Returns the live map rather than a copy; edits made through it bypass isDirty and the
		// validation cache.
		return parseMap;
	}

	public String getRA() {
		Object raValue = parseMap.get(KEY_RA);
		if (Double.class.isInstance(raValue)) {
			return ((Double)raValue).toString();
		}
		return (String) raValue;
	}

	public SkyObjectID getSkyObjectID() {
		// Validation runs first because it can rewrite the identity keys, so the ID built next
		// reflects the resolved object; the boolean result is ignored.
		validateIfNecessary();
		return getSkyObjectIDWithoutValidating();
	}
	
	int getSortOrder() {
		return SortedObjectArray.getSortOrderForMap(parseMap);
	}
	
	public boolean getWantsManualCameraSettings() {
		// Any stored value that is not a Boolean throws ClassCastException here, whereas
		// getWantsManualDuration checks the type first.
		Boolean wantsManualCameraSettings = (Boolean)parseMap.get(SOID_IMAGE_WANTS_MANUALCAMERA_SETTINGS);
		return Boolean.TRUE.equals(wantsManualCameraSettings);
	}
	
	public boolean getWantsManualDuration() {
		Object manualDuration = parseMap.get(SOID_IMAGE_WANTS_MANUAL_DURATION);
		if ( manualDuration instanceof Boolean ) {
			return (Boolean) manualDuration;
		}
		return false;
	}

	public boolean hasManualStartTime() {
		// Only checks that an entry exists, not that it parses; getManualStartTimeAsJD can still
		// return positive infinity.
		return parseMap.get(SOID_IMAGE_STARTTIME) != null || parseMap.get(SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK) != null;
	}

	public boolean isEqualToSkyObject (Object objectToCompare) {
		if (objectToCompare == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a base instance; both sides may
		// be validated while their IDs are fetched.
		if (this.getClass() != objectToCompare.getClass()) {
			return false;
		}
		SkyObjectHashMap other = (SkyObjectHashMap) objectToCompare;
		return SkyObjectID.skyObjectIDsEqual(getSkyObjectID(), other.getSkyObjectID());
	}
	
	public boolean isStartTimeValid() {
		// False whenever the automatic calculation or the manual start time yields positive
		// infinity.
		return getImageStartTime() != Double.POSITIVE_INFINITY;
	}
	
	public boolean isValid() {
		return validateIfNecessary();
	}
	
	/**
	 * Builds a JD for hour:minute on the current chart date, then moves it into the current night:
	 * more than one minute before the earliest automatic start moves it to the next day, after
	 * nautical dawn to the previous day. With clampToMinimum it never returns earlier than that
	 * automatic start. Example: earliest start 21:00 and request 02:00 on the same date gives
	 * 02:00 the next day.
	 */
	public double manualStartTimeAsJDForHourAndMinute(int hour, int minute, boolean clampToMinimum) {
		double currentJD = SkyChart.getJulianDate();
		DateTime currentDateTime = Utility.convertJDToDateTime(currentJD);

		double manualStartTimeAsJD;
		// Dropping the fractional day removes the current time of day, so only the hour and minute
		// set below remain.
		currentDateTime.day = Math.floor(currentDateTime.day);
		currentDateTime.second = 0.1;

		currentDateTime.hour = (short)hour;
		currentDateTime.minute = (short)minute;

		manualStartTimeAsJD = Utility.convertDateTimeToJD(currentDateTime);

		MutableDouble dawnInDays = new MutableDouble();
		MutableDouble duskInDays = new MutableDouble();
		MutableDouble nauticalDawnInDays = new MutableDouble();
		double minAltitudeForImagingInDegrees = 0;
		SkyChart.computeSunDawnDusk(dawnInDays, duskInDays, nauticalDawnInDays, minAltitudeForImagingInDegrees);

		double minimumPermittedStartTimeAsJD = getImageMinimumAutomaticStartTime();

		// Negative infinity for nautical dawn means the sun calculation found none, so the day
		// shifting is skipped and only the final clamp applies.
		if (nauticalDawnInDays.value != Double.NEGATIVE_INFINITY) {
			Utility.convertJDToDateTime(dawnInDays.value);
			Utility.convertJDToDateTime(duskInDays.value);
			Utility.convertJDToDateTime(nauticalDawnInDays.value);

			// One minute in days is 1 / 1440, about 0.000694, so a request up to a minute early
			// stays on the same day.
			if (manualStartTimeAsJD < minimumPermittedStartTimeAsJD - 1.0 / (24.0 * 60.0)) {
				// They set a time before range: it must go to tomorrow night
				currentDateTime = Utility.convertJDToDateTime(currentJD + 1.0);
				currentDateTime.hour = (short)hour;
				currentDateTime.minute = (short)minute;
			} else if (manualStartTimeAsJD > nauticalDawnInDays.value) {
				// They set a time after range: it must have been yesterday night
				currentDateTime = Utility.convertJDToDateTime(currentJD - 1.0);
				currentDateTime.hour = (short)hour;
				currentDateTime.minute = (short)minute;
			}

			// The shifted date still carries the fractional day from the current JD, so it is
			// floored again before conversion.
			currentDateTime.day = Math.floor(currentDateTime.day);
			currentDateTime.second = 0.1;
			manualStartTimeAsJD = Utility.convertDateTimeToJD(currentDateTime);
			if (clampToMinimum) {
				// A time still past nautical dawn after shifting is replaced by the earliest
				// automatic start.
				if (manualStartTimeAsJD > nauticalDawnInDays.value) {
					manualStartTimeAsJD = minimumPermittedStartTimeAsJD;
				}
			}
		}
		// This clamp also runs when no nautical dawn was found.
		if (clampToMinimum) {
			if (manualStartTimeAsJD < minimumPermittedStartTimeAsJD) {
				manualStartTimeAsJD = minimumPermittedStartTimeAsJD;
			}
		}
		return manualStartTimeAsJD;
	}

	public boolean needsValidationInfo() {
		// True if any of the three keys is missing; addValidationInfo always fills the two name
		// keys but sets "type" only when the database knows it.
		return parseMap.get(KEY_CATALOG_NUMBERS) == null || parseMap.get(KEY_COMMON_NAMES) == null || parseMap.get("type") == null;
	}

	/**
	 * Adds coordinates only when RA or Dec is missing and the resolved type is known. Returns true
	 * once coordinates were requested, whether or not addPositionInfo found any.
	 */
	public boolean prepareToPersist() {
		String ra = getRA();
		String dec = getDec();

		if (ra == null || dec == null) {
			SkyObjectID skyObjectID = getSkyObjectID();
			char type = skyObjectID.getType();
			if (type != SkyObject.TYPE_UNKNOWN) {
				addPositionInfo(skyObjectID);
				return true;
			}
		}
		return false;
	}

	public void removeManualStartTime() {
		parseMap.remove(SOID_IMAGE_STARTTIME);
		parseMap.remove(SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK);
	}
	
	public void setImageManualDuration(double durationInSeconds) {
		// Stored as a Double, which getAsDouble reads directly.
		parseMap.put(SOID_IMAGE_DURATION, durationInSeconds);
	}

	public void setImageUUID(String imageUUID) {
		parseMap.put(SOID_IMAGE_UUID, imageUUID);
	}

	public void setIsValid(boolean isValid) {
		// validateIfNecessary returns this value until clearValidation resets it, once the
		// database is complete.
		isValidatedAndValid = new Boolean(isValid);
	}

	public void setManualISO(int isoValue) {
		parseMap.put(SOID_IMAGE_CAMERA_ISO, isoValue);
	}

	public void setManualStartTime24Hour(int hour, int minute) {
		// Zero-padded so the value matches the pattern in getManualStartTime24Hour, e.g. 7 and 5
		// give "07:05"; values of three or more digits would not match and would be ignored on
		// read.
		String startTime = String.format("%02d:%02d", hour, minute);
		parseMap.put(SOID_IMAGE_STARTTIME_HOUR_MIN_24_CLOCK, startTime);
	}

	public void setManualSubExposureSeconds(double subExposureInSeconds) {
		// Zero or negative values are ignored and any earlier value is kept.
		if (subExposureInSeconds > 0) {
			parseMap.put(SOID_IMAGE_CAMERA_EXPOSURE, subExposureInSeconds);
		}
	}
	
	/**
	 * Writes the identity numbers as strings and the name as is. When the database object is
	 * found, the type is stored and coordinates are added for known types; otherwise the previous
	 * "type" entry stays. Neither the name keys nor the validation cache are changed here.
	 */
	public void setSkyObjectID(SkyObjectID skyObjectID) {
		putLongValueAsString("catnum", skyObjectID.getCatnum());
		putLongValueAsString("file", skyObjectID.getFile());
		putLongValueAsString("index", skyObjectID.getIndex());
		putLongValueAsString("region", skyObjectID.getRegion());

		parseMap.put("name", skyObjectID.getName());

		SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
		if (skyObject != null && skyObject.getcSkyObjectPtr() != 0) {
			long cSkyObjectPtr = skyObject.getcSkyObjectPtr();
			char type = skyObject.getType(cSkyObjectPtr);
			setType(type);

			// Once the type is known, add the coordinates as well
			if (type != SkyObject.TYPE_UNKNOWN) {
				addPositionInfo(skyObjectID);
			}
		}
	}
	
	public void setSortOrder(int sortOrder) {
		SortedObjectArray.setSortOrderForMap(parseMap, sortOrder);
	}
	
	public void setWantsManualCameraSettings(boolean wantsManualCameraSettings) {
		parseMap.put(SOID_IMAGE_WANTS_MANUALCAMERA_SETTINGS, wantsManualCameraSettings);
	}
	
	public void setWantsManualDuration(boolean wantsManualDuration) {
		parseMap.put(SOID_IMAGE_WANTS_MANUAL_DURATION, wantsManualDuration);
	}

	/**
	 * Matches the stored names against the database with language 0 and rewrites the identity when
	 * the match differs. The optional array is an out-parameter whose first element reports
	 * whether coordinates were added. The no-names paths return without calling setIsValid, so
	 * their result is not cached.
	 */
	public boolean validate(boolean[] coordinatesUpdated) {

		SkyObjectID skyObjectID = getSkyObjectIDWithoutValidating();
		
		if (coordinatesUpdated != null) {
			// Reset first, so callers see false on every path that does not add coordinates.
			coordinatesUpdated[0] = false;
		}
		
		int nCommonNames = 0;
		int nCatalogNumbers = 0;
		
		String commonNames = getCommonNames();
		String[] commonNameArray = null;
		if (commonNames != null && commonNames.length() > 0) {
			// Example: "M 31%%Andromeda Galaxy" splits into 2 common names.
			commonNameArray = commonNames.split(COMP_SEPARATOR);
			if (commonNameArray != null) {
				nCommonNames = commonNameArray.length;
			}
		}
		
		String catalogNumbers = getCatalogNumbers();
		String[] catalogNumberArray = null;
		if (catalogNumbers != null && catalogNumbers.length() > 0) {
			catalogNumberArray = catalogNumbers.split(COMP_SEPARATOR);
			if (catalogNumberArray != null) {
				nCatalogNumbers = catalogNumberArray.length;
			}
		}

		// Used only when both stored lists are empty; the ID's own name then serves as the name
		// list.
		if (nCommonNames == 0 && nCatalogNumbers == 0 && skyObjectID.getName() != null && skyObjectID.getName().length() > 0) {
			commonNameArray = skyObjectID.getName().split(COMP_SEPARATOR);
			if (commonNameArray != null) {
				nCommonNames = commonNameArray.length;
			}
		}
		
		// Still no names, e.g. when the keys hold only separators and the ID has no name.
		if (nCommonNames <= 0 && nCatalogNumbers <= 0) {
			// Without any names, only a comet whose stored name doesn't match the database is looked up again
			if (skyObjectID.getType() == SkyObject.TYPE_COMET) {
				SkyObjectID cometID = getSkyObjectIDWithoutValidating();
				String name = null;
				SkyObject skyObject = SkyDatabase.getSkyObject(cometID);
				long cSkyObjectPtr = 0;
				if (skyObject != null) {
					cSkyObjectPtr = skyObject.getcSkyObjectPtr();
				}
				if (skyObject != null) {
					name = skyObject.getName(cSkyObjectPtr);
				}
				String cometName = skyObjectID.getName();
				// Looks the comet up again when it is not found, has no name, or its database name
				// does not contain the stored name.
				if (skyObject == null || name == null || (cometName != null && !name.contains(cometName))) {
					SkyObjectID[] foundIDs = new SkyObjectID[1];
					int oldLanguage = SkyData.getSkyLanguage();
					SkyData.setSkyLanguage(0);
					// The proper-name search runs under language 0; the old language is restored
					// after the update call below.
					if (SkyDatabase.findSkyObjectsWithProperName(cometName, 1, foundIDs, 1) > 0) {
						cometID = foundIDs[0];
						setSkyObjectID(cometID);
						if (needsValidationInfo()) {
							addValidationInfo();
						}
					}
					// Runs even when the search found nothing, with the zero name and catalog
					// counts from above.
					boolean cometResult = SkyData.updateSkyObjectIDWithNames(cometID, commonNameArray, nCommonNames, catalogNumberArray, nCatalogNumbers);
					SkyData.setSkyLanguage(oldLanguage);
					return cometResult;
				}
			}
			return true;
		}
		
		boolean result = false;
		
		SkyObjectID[] skyObjectArray = new SkyObjectID[1];
		// A separate instance from skyObjectID, which keeps the pre-update values for the
		// comparison below.
		skyObjectArray[0] = getSkyObjectIDWithoutValidating();
		
		int oldLanguage = SkyData.getSkyLanguage();
		SkyData.setSkyLanguage(0);  // Validate with language 0; the user's language is put back before we return.
		
		Log.d("SkyObjectHashMap", "=== VALIDATING SKY OBJECT ===");
		Log.d("SkyObjectHashMap", "Names count: " + nCommonNames + ", CatNums count: " + nCatalogNumbers);
		if (commonNameArray != null) {
			for (int i = 0; i < nCommonNames; i++) {
				Log.d("SkyObjectHashMap", "  Name[" + i + "]: " + commonNameArray[i]);
			}
		}
		if (catalogNumberArray != null) {
			for (int i = 0; i < nCatalogNumbers; i++) {
				Log.d("SkyObjectHashMap", "  CatNum[" + i + "]: " + catalogNumberArray[i]);
			}
		}

		result = SkyData.updateSkyObjectIDWithNames(skyObjectArray[0], commonNameArray, nCommonNames, catalogNumberArray, nCatalogNumbers);

		Log.d("SkyObjectHashMap", "Validation result: " + (result ? "SUCCESS" : "FAILED"));
		if (result) {
			Log.d("SkyObjectHashMap", "Resolved to: file=" + skyObjectArray[0].getFile() + ", region=" + skyObjectArray[0].getRegion() + ", index=" + skyObjectArray[0].getIndex() + ", catnum=" + skyObjectArray[0].getCatnum() + ", name=" + skyObjectArray[0].getName());
		}

		//  Restore the language
		SkyData.setSkyLanguage(oldLanguage);
		if (result) {
			// A change in file, index, catnum or name triggers a rewrite; region is not compared.
			if (skyObjectArray[0].getFile() != skyObjectID.getFile() || skyObjectArray[0].getIndex() != skyObjectID.getIndex() || skyObjectArray[0].getCatnum() != skyObjectID.getCatnum() || !skyObjectArray[0].getName().equals(skyObjectID.getName())) {
				Log.d ("SCParse/.....DATA", "updateSkyObjectIDWithNames updated: " + skyObjectID.getName());

				Log.d ("SCParse/.....DATA", String.format("file = %d region = %d index = %d catnum = %d name = %s type = %d", skyObjectID.getFile(), skyObjectID.getRegion(), skyObjectID.getIndex(), skyObjectID.getCatnum(), skyObjectID.getName(), (int)skyObjectID.getType()));
				Log.d ("SCParse/.....DATA", String.format("file = %d region = %d index = %d catnum = %d name = %s type = %d", skyObjectArray[0].getFile(), skyObjectArray[0].getRegion(), skyObjectArray[0].getIndex(), skyObjectArray[0].getCatnum(), skyObjectArray[0].getName(), (int)skyObjectArray[0].getType()));

				// The identity must be written first, because addValidationInfo rebuilds the names
				// from the identity stored in the map.
				setSkyObjectID(skyObjectArray[0]);
				addValidationInfo();
				String ra = getRA();
				String dec = getDec();
				if (ra == null || dec == null) {
					boolean coordinatesWereAdded = addPositionInfo(skyObjectArray[0]);
					if (coordinatesWereAdded) {
						if (coordinatesUpdated != null) {
							coordinatesUpdated[0] = true;
						}
						isDirty = true;
					}
				}
			}
		} else {
			Log.d ("SCParse/.....DATA", String.format("updateSkyObjectIDWithNames failed: %s file=%d region=%d index=%d catnum=%d type=%d", skyObjectID.getName(), skyObjectID.getFile(), skyObjectID.getRegion(), skyObjectID.getIndex(), skyObjectID.getCatnum(), (int)skyObjectID.getType()));
		}
		// Caches both success and failure, so validateIfNecessary does not repeat the lookup.
		setIsValid(result);
		return result;
	}

	private boolean addPositionInfo(SkyObjectID skyObjectID) {
		// Only object types below TYPE_NON_DEEP_SKY get position info
		if (skyObjectID == null) {
			return false;
		}
		// Coordinates come from the chart's current coordinate setting and are stored as strings.
		// Returns false, leaving the map untouched, for a null ID, a type outside the range, a
		// missing object or a failed lookup.
		if (skyObjectID.getType() < SkyObject.TYPE_NON_DEEP_SKY) {
			SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
			MutableDouble raPos = new MutableDouble();
			MutableDouble decPos = new MutableDouble();
			if (skyObject != null) {
				boolean gotPositionInfo = SkyChart.getObjectCoordinates(skyObject.getcSkyObjectPtr(), SkyChart.getCoordinates(), raPos, decPos);
				if (gotPositionInfo) {
					putDoubleValueAsString(SkyObjectHashMap.KEY_RA, raPos.value);
					putDoubleValueAsString(SkyObjectHashMap.KEY_DEC, decPos.value);
					isDirty = true;
				}
				return gotPositionInfo;
			}
		}
		return false;
	}
}
