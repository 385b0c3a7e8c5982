/*
 * Static native interface to the sky object database: lookups of objects, planets and
 * constellation names, conversion of object ids to and from a long settings value, and filtered
 * searches. A search fills a caller-allocated SkyObjectID array up to maxObjectsToFind entries and
 * returns an int. The filter setters take no object and return nothing, so any criteria they set
 * are held outside Java objects and shared by every caller and thread.
 */
package com.norvelin.skysafari;

public class SkyDatabase {
	/**
	 * File kinds run 1 to 9; no kind is assigned 0.
	 */
	public static final int kSolarSystemFile = 1;
	public static final int kStarFile = 2;
	public static final int kGAIAStarFile = 3;
	public static final int kDeepSkyFile = 4;
	public static final int kConstellationFile = 5;
	public static final int kTychoStarFile = 6;
	public static final int kDoubleStarFile = 7;
	public static final int kDeepGAIAStarFile = 8;
	public static final int kDeepGalaxyFile = 9;
	
	public static final int kSortByNone = 0;
	public static final int kSortByProperName = 1;
	public static final int kSortByCatalogNumber = 2;
	public static final int kSortByNumberThenName = 3;
	public static final int kSortByMagnitude = 4;
	public static final int kSortByDistance = 5;
	public static final int kSortByRA = 6;
	public static final int kSortByDec = 7;
	public static final int kSortByAzm = 8;
	public static final int kSortByAlt = 9;
	public static final int kSortByConstellation = 10;
	public static final int kSortByRiseTime = 11;
	public static final int kSortBySetTime = 12;
	public static final int kSortByTransitTime = 13;
	public static final int kSortByDate = 14;
	public static final int kSortByImageStartTime = 15;
	public static final int kSortByUser = 16;
	
	// Framework functions
	public static native SkyObject getSkyObject(SkyObjectID objectID);
	
	/**
	 * julianDay is a long here, while the filter methods and the event search take Julian dates as
	 * double, so getPlanet cannot be given a fraction of a day.
	 */
	public static native Planet getPlanet(int planetIdx, long julianDay);
	public static native Planet getFeaturePlanet(long planetNumber);
	public static native boolean getPlanetIDFromNumber(int planetNumber,SkyObjectID objectID);
	public static native String getConstellationName(int conNum);
	public static native String getConstellationNameAt(XYZ xyz);

	/**
	 * This pair carries an object id through a long value; the read side fills the caller's
	 * SkyObjectID and returns a boolean.
	 */
	public static native boolean readSkyObjectIDFromCSettings(SkyObjectID objectID, long settings);
	public static native long writeSkyObjectIDToCSettings(SkyObjectID objectID);

	public static native void closeSkyDataFile(int fileNum);

	// General database Functions
	public static native int findSkyObjectsWithProperName(String properName,
			int filterFlags,
			SkyObjectID [] objIDFound,
			int maxObjectsToFind);

	/**
	 * Each find method takes an array the caller has already allocated and a separate
	 * maxObjectsToFind. That maximum should not exceed the array's length, since the method gets
	 * only the array and cannot grow it.
	 */
	public static native int findSkyObjectsWithCatalogNumber(long catalogNumber,
			int filterFlags,
			SkyObjectID [] objIDFound,
			int maxObjectsToFind);

	public static native int findSkyObjectsInFile(int fileNum,
			SkyObjectID [] objIDFound,
			int maxObjectsToFind);

	public static native int getTonightsBest(long julianDay,SkyObjectID [] objIDFound,
											 int maxObjectsToFind,int minAltitudeInSecs);

	public static native int findSkyObjects(String filterString,
			SkyObjectID [] objIDFound,
			int maxObjectsToFind);

	public static native void clearAllFilters();
	
	public static native void setConstellationFilter(int selectedConstellation);
	
	/**
	 * Range filters take a pair of doubles, but the getFind...Minimum and ...Maximum getters
	 * return float, so bounds read back have less precision than the ones set.
	 */
	public static native void setRAFilter(double ra1,double ra2);
	public static native void setDecFilter(double dec1,double dec2);
	
	public static native void setRegionFilter(int region1,int region2);

	public static native void setTypeFilter(int type,int subType);
	
	public static native void setMagnitudeFilter(float m1,float m2);
	public static native void setAltitudeFilter(double lat,double lon);
	public static native void setAzimuthFilter(double m1,double m2);
	public static native void setRiseSetFilter(double jd1,double jd2);
	
	public static native void setFindProperName(String properName);
	public static native void setFindCatalogNumber(long catalogNum);
	public static native void setFindCatalogs(String catalogFilter);
	public static native void setFindDuplicates(boolean duplicates);
	/**
	 * Both this setter and getFindSatelliteCategories take a caller-owned boolean array. The
	 * getter returns void, so it can report only by writing into that array.
	 */
	public static native void setFindSatelliteCategories(boolean [] categories);
	public static native void setFindSatelliteCategory(int index);
	/**
	 * Overload with an explicit include flag; the form above takes only the index.
	 */
	public static native void setFindSatelliteCategory(int index,boolean include);
	public static native void getFindSatelliteCategories(boolean [] categories);
	public static native boolean getFindSatelliteCategory(int index);

	public static native void setSizeFilter(double size1,double size2);
	
	public static native float getFindSizeMinimum();
	public static native float getFindSizeMaximum();
	public static native float getFindDecMinimum();
	public static native float getFindDecMaximum();
	public static native float getFindRAMinimum();
	public static native float getFindRAMaximum();
	public static native float getFindDistanceMinimum();
	public static native float getFindDistanceMaximum();
	public static native float getFindMagnitudeMinimum();
	public static native float getFindMagnitudeMaximum();
	public static native float getFindAltitudeMinimum();
	public static native float getFindAltitudeMaximum();
	public static native float getFindAzimuthMinimum();
	public static native float getFindAzimuthMaximum();
	
	public static native void loadCorrectDeepSkyDataFile(String filename,boolean localDownload);
	public static native void setLocalSkyDataDir(String dirPath);

	public static native float getFindSeparationMinimum();
	public static native float getFindSeparationMaximum();
	public static native void setDistanceFilter(double distance1,double distance2);
	public static native void setSeparationFilter(double sep1,double sep2);

	public static native void invalidateCachedSpacecraftTrajectory(String spacecraftName);
	
	// Complex String Utilities
	public static native String decodeBayerString(String greekString);
};
