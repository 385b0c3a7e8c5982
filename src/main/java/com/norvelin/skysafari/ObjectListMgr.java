/*
 * Builds the object lists behind a search screen and keeps a most-recent-first history of viewed
 * sky objects. List titles are read lazily from string resources into static fields, and those
 * same strings are the keys that getList and defaultSortTypeForList compare against. getList sets
 * SkyDatabase filters for the requested list and fills a shared static ID buffer. It then sorts
 * the buffer when the sort type is nonzero and wraps it in an ObjectList. The history lives in a
 * second static array and is written to and read from a text file through native CSettings
 * handles, where a handle of 0 means failure. All state is static and shared, so each getList call
 * rewrites the buffer that earlier results still point at.
 */
package com.norvelin.skysafari;

import android.util.Log;

import java.io.File;

public class ObjectListMgr
implements Constants
{
    /**
     * Capacity of the shared search buffer and of the per-search limit passed to most database
     * queries.
     */
    public static final int MAX_OBJECT_IDS = 10000;
    /**
     * Capacity of the history; addSkyObjectIDToHistory drops the oldest entry once this is
     * reached, and loadHistoryFromCSettings reads no more than this many.
     */
    public static final int MAX_HISTORY_IDS = 50;

    public static final String HISTORY_VERSION_KEY = "HistoryVersion";
    public static final String HISTORY_FILE_NAME = "History.txt";

    /**
     * Set by addSkyObjectIDToHistory and cleared by saveHistory, so an unchanged history is not
     * rewritten when its file already exists.
     */
    private static boolean historyChanged = false;

    /**
     * The list title fields stay null until loadIndividualListTitles runs. Each holds a localized
     * display string that getList and defaultSortTypeForList also use as the lookup key, so two
     * lists with equal strings would match the earlier branch.
     */
    public static String kTonightsBestList = null;
    public static String kHistoryList = null;
    public static String kPlanetList = null;
    public static String kMoonList = null;
    public static String kSatelliteList = null;
    public static String kGPSSatelliteList = null;
    public static String kGeostationarySatelliteList = null;
    public static String kAsteroidList = null;
    public static String kCometList = null;
    public static String kBrightStarList = null;
    public static String kNamedStarList = null;
    public static String kNearbyStarList = null;
    public static String kDoubleStarList = null;
    public static String kVariableStarList = null;
    public static String kNamedDeepSkyList = null;
    public static String kMessierList = null;
    public static String kCaldwellList = null;
    public static String kNGCICList = null;
    public static String kConstellationList = null;
    public static String kAsterismList = null;
    public static String kZodiacalConstList = null;
    public static String kMeteorShowerList = null;

    private static int historySize = 0;
    /**
     * Cached result of getTitlesOfLists, built once and then returned as the same array on each
     * call.
     */
    private static String[] listTitles = null;
    /**
     * Single buffer reused by every getList call except the history list; ObjectList results share
     * it rather than copying it.
     */
    private static SkyObjectID[] objectIDs = new SkyObjectID[MAX_OBJECT_IDS];
    /**
     * History entries ordered most recent first; only indices below historySize are meaningful.
     */
    private static SkyObjectID[] historyIDs = new SkyObjectID[MAX_HISTORY_IDS];
    private static double[] visibleTimes = new double[MAX_OBJECT_IDS];


    /**
     * Moves objID to the front of the history, removing any earlier copy so each object appears at
     * most once. Example: history [A,B,C] plus B removes B at index 1 to give [A,C], shifts right
     * to [_,A,C], then stores B to give [B,A,C] with size 3. A null objID throws here, because
     * equals is called on it.
     */
    public static void addSkyObjectIDToHistory(SkyObjectID objID)
    {
        // For efficiency, check if this object is already at
        // the beginning of the history list.
        if ((historySize > 0) && objID.equals(historyIDs[0]))
        {
            return;
        }
        // Marked changed only after the early return, so re-adding the current front entry does
        // not trigger a rewrite in saveHistory.
        historyChanged = true;
        // Look for this object in the List
        for (int i = 0; i < historySize; i++)
        {
            if (objID.equals(historyIDs[i]))
            {
                // Closes the gap left by the matching entry by shifting the later entries left one
                // place.
                for (int j = i; j < historySize-1; j++)
                {
                    historyIDs[j] = historyIDs[j+1];
                }
                historySize--;
                break;
            }
        }
        // When the history is full, shrinking the size makes the right shift below overwrite the
        // last slot. Example: size 50 becomes 49, entries 48..0 move to 49..1, and the old entry
        // 49 is lost.
        if (historySize >= MAX_HISTORY_IDS)
        {
            historySize--;
        }
        // Shifts from the end downward so that no entry is overwritten before it has been copied.
        for (int j = historySize-1; j >= 0; j--)
        {
            historyIDs[j+1] = historyIDs[j];
        }
        historyIDs[0] = objID;
        historySize++;
    }


    /**
     * Maps a list title to its default sort code, loading the titles first so the comparisons are
     * not against null. The history list, an unknown title and the double-star and variable-star
     * lists all yield 0, which getList treats as unsorted. A null listName throws.
     */
    public static int defaultSortTypeForList(String listName)
    {
        int sortType = 0;

        ObjectListMgr.loadIndividualListTitles();
        if (listName.equals(kTonightsBestList))
        {
            sortType = 6;
        }
        else if (listName.equals(kPlanetList))
        {
            sortType = 2;
        }
        else if (listName.equals(kMoonList))
        {
            sortType = 2;
        }
        else if (listName.equals(kAsteroidList))
        {
            sortType = 4;
        }
        else if (listName.equals(kCometList))
        {
            sortType = 4;
        }
        else if (listName.equals(kSatelliteList)
          || listName.equals(kGPSSatelliteList)
          || listName.equals(kGeostationarySatelliteList))
        {
            sortType = 4;
        }
        else if (listName.equals(kNamedStarList))
        {
            sortType = 1;
        }
        else if (listName.equals(kBrightStarList))
        {
            sortType = 4;
        }
        else if (listName.equals(kNearbyStarList))
        {
            sortType = 5;
        }
        else if (listName.equals(kDoubleStarList))
        {
            sortType = 0;
        }
        else if (listName.equals(kVariableStarList))
        {
            sortType = 0;
        }
        else if (listName.equals(kNamedDeepSkyList))
        {
            sortType = 1;
        }
        else if (listName.equals(kMessierList))
        {
            sortType = 2;
        }
        else if (listName.equals(kCaldwellList))
        {
            sortType = 2;
        }
        else if (listName.equals(kNGCICList))
        {
            sortType = 9;
        }
        else if (listName.equals(kConstellationList))
        {
            sortType = 1;
        }
        else if (listName.equals(kAsterismList))
        {
            sortType = 1;
        }
        else if (listName.equals(kMeteorShowerList))
        {
            sortType = 1;
        }
        return sortType;
    }


    /**
     * Configures SkyDatabase filters for the named list, runs one search into the shared buffer,
     * sorts it and wraps the result. sortType comes from the matching Settings getter, and
     * sortTypeMethod names the matching setter as a string so a caller can store a changed sort.
     * The filters are cleared both before and after the search, so no branch inherits settings
     * from an earlier call.
     */
    public static ObjectList getList(final String listName, Settings globalSettings)
    {
        SkyDatabase.clearAllFilters();
        ObjectListMgr.loadIndividualListTitles();
        boolean useCommonNames = true;
        
        // No object times for these lists
        double[] objectTimes = null;
        boolean isHistory = false;
        boolean isIndexed = false;
        int sortType = 0;
        String sortTypeMethod = null;
        int count = 0;
        // The history list searches nothing; the result points straight at historyIDs, and
        // sortType stays 0 so the history order is kept.
        if (listName.equals(kHistoryList))
        {
            isHistory = true;
            count = historySize;
        }
        else if (listName.equals(kTonightsBestList))
        {
            // The edition flags are checked in this order, so the first matching flag decides
            // which search and first argument are used; every search caps the results at the
            // buffer size.
            if (SkySafariApp.SKY_SAFARI_PRO)
            {
                count = SkyChart.findTonightsBestObjects(4, AstroLib.DEG_TO_RAD(6.0), objectIDs, MAX_OBJECT_IDS);
            }
            else if (SkySafariApp.SKY_SAFARI_PLUS)
            {
                count = SkyChart.findTonightsBestObjects(2, AstroLib.DEG_TO_RAD(6.0), objectIDs, MAX_OBJECT_IDS);
            }
            else if (SkySafariApp.CELESTRON_ORIGIN)
            {
        	count = SkyChart.findOriginBestObjects(true, objectIDs, MAX_OBJECT_IDS);
            }
            else // basic or lite
            {
                    count = SkyChart.findTonightsBestObjects(1, AstroLib.DEG_TO_RAD(6.0), objectIDs, MAX_OBJECT_IDS);
            }
            sortType = globalSettings.getTonightsBestSort();
            sortTypeMethod = "setTonightsBestSort";
            useCommonNames = false;
        }
        else if (listName.equals(kPlanetList))
        {
            // With SKY_BOX the list is built by hand as the moon at index 0 followed by seven
            // fixed planet IDs, giving count 8. sortType is left at 0 here, so this list is not
            // sorted.
            if (SkySafariApp.SKY_BOX)
            {
                // First add the moon
                objectIDs[0] = new SkyObjectID();
                SkyObjectID.setMoonSkyObjectID(objectIDs[0]);
                // Then the Planets
                count = 1;
                objectIDs[count++] = new SkyObjectID(1, 0, 1, 1, "Mercury", SkyObject.TYPE_PLANET);
                objectIDs[count++] = new SkyObjectID(1, 0, 2, 2, "Venus", SkyObject.TYPE_PLANET);
                objectIDs[count++] = new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET);
                objectIDs[count++] = new SkyObjectID(1, 0, 5, 5, "Jupiter", SkyObject.TYPE_PLANET);
                objectIDs[count++] = new SkyObjectID(1, 0, 6, 6, "Saturn", SkyObject.TYPE_PLANET);
                objectIDs[count++] = new SkyObjectID(1, 0, 7, 7, "Uranus", SkyObject.TYPE_PLANET);
                objectIDs[count++] = new SkyObjectID(1, 0, 8, 8, "Neptune", SkyObject.TYPE_PLANET);
            }
            else
            {
                // Other editions search data file 1 for planet-type objects, with duplicates
                // allowed and the region filter set to 0,0.
                SkyDatabase.setFindDuplicates(true);
                SkyDatabase.setTypeFilter(SkyObject.TYPE_PLANET, SkyObject.TYPE_PLANET);
                SkyDatabase.setRegionFilter(0, 0);
                count = SkyDatabase.findSkyObjectsInFile(1, objectIDs, MAX_OBJECT_IDS);
                if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO)
                {
                    // Add selected asteroids by catalog number
                    SkyObjectID[] objID = new SkyObjectID[MAX_OBJECT_IDS];
                    SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID);
                    // Each catalog number is appended only when its lookup returns exactly one
                    // match; zero or several matches add nothing.
                    if (SkyDatabase.findSkyObjectsWithCatalogNumber(1, 1, objID, MAX_OBJECT_IDS-count) == 1)
                    {
                        objectIDs[count++] = objID[0];
                    }
                    if (SkyDatabase.findSkyObjectsWithCatalogNumber(136199, 1, objID, MAX_OBJECT_IDS-count) == 1)
                    {
                        objectIDs[count++] = objID[0];
                    }
                    if (SkyDatabase.findSkyObjectsWithCatalogNumber(136108, 1, objID, MAX_OBJECT_IDS-count) == 1)
                    {
                        objectIDs[count++] = objID[0];
                    }
                    if (SkyDatabase.findSkyObjectsWithCatalogNumber(136472, 1, objID, MAX_OBJECT_IDS-count) == 1)
                    {
                        objectIDs[count++] = objID[0];
                    }
                }
                sortType = globalSettings.getPlanetsSort();
            }
            sortTypeMethod = "setPlanetsSort";
        }
        else if (listName.equals(kMoonList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_MOON, SkyObject.TYPE_MOON);
            SkyDatabase.setRegionFilter(0, 0);
            count = SkyChart.findSkyObjectsInDataFile(1, objectIDs, MAX_OBJECT_IDS);
            sortType = globalSettings.getMoonsSort();
            sortTypeMethod = "setMoonsSort";
        }
        else if (listName.equals(kSatelliteList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 14.f);
            SkyDatabase.setAltitudeFilter(0, AstroLib.DEG_TO_RAD(90.f));
            SkyDatabase.setRegionFilter(0, 0);
            count = SkyChart.findSkyObjectsInDataFile(1, objectIDs, MAX_OBJECT_IDS);
            isIndexed = true;
            sortType = globalSettings.getSatellitesSort();
            sortTypeMethod = "setSatellitesSort";
        }
        else if (listName.equals(kGPSSatelliteList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), AstroLib.HUGE_VAL());
            SkyDatabase.setAltitudeFilter(-AstroLib.DEG_TO_RAD(90.f), AstroLib.DEG_TO_RAD(90.f));
            SkyDatabase.setRegionFilter(0, 0);
            count = SkyDatabase.findSkyObjectsWithProperName("GPS", 1, objectIDs, MAX_OBJECT_IDS);
            isIndexed = true;
            sortType = globalSettings.getSatellitesSort();
            sortTypeMethod = "setSatellitesSort";
        }
        else if (listName.equals(kGeostationarySatelliteList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), AstroLib.HUGE_VAL());
            SkyDatabase.setAltitudeFilter(-AstroLib.DEG_TO_RAD(90.f), AstroLib.DEG_TO_RAD(90.f));
            SkyDatabase.setRegionFilter(0, 0);
            SkyDatabase.setFindSatelliteCategory(Constants.kGeostationarySats);
            count = SkyChart.findSkyObjectsInDataFile(1, objectIDs, MAX_OBJECT_IDS);
            isIndexed = true;
            sortType = globalSettings.getSatellitesSort();
            sortTypeMethod = "setSatellitesSort";
        }
        else if (listName.equals(kAsteroidList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID);
            SkyDatabase.setRegionFilter(0, 0);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 13.f);
            // Asteroid and comet searches pass a capacity of 100 rather than MAX_OBJECT_IDS, so at
            // most 100 results come back even when more pass the magnitude filter.
            count = SkyChart.findSkyObjectsInDataFile(1, objectIDs, 100);
            sortType = globalSettings.getAsteroidsSort();
            sortTypeMethod = "setAsteroidsSort";
        }
        else if (listName.equals(kCometList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_COMET, SkyObject.TYPE_COMET);
            SkyDatabase.setRegionFilter(0, 0);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 16.f);
            count = SkyChart.findSkyObjectsInDataFile(1, objectIDs, 100);
            sortType = globalSettings.getCometsSort();
            sortTypeMethod = "setCometsSort";
        }
        else if (listName.equals(kNamedStarList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 30.f);
            sortType = globalSettings.getNamedStarsSort();
            // Reset proper name and catalog number so we find all named stars.
            SkyDatabase.setFindProperName("");
            SkyDatabase.setFindCatalogNumber(0);
            count = SkyChart.findSkyObjectsInDataFile(2, objectIDs, MAX_OBJECT_IDS);
            isIndexed = true;
            sortTypeMethod = "setNamedStarsSort";
        }
        else if (listName.equals(kBrightStarList))
        {
            SkyDatabase.setFindDuplicates(true);
            if (SkySafariApp.SKY_SAFARI_LITE)
            {
                SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 1.7f);
            }
            else
            {
                SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 2.6f);
            }
            // Leave room for the Sun at the start of the list
            count = SkyChart.findSkyObjectsInDataFile(2, objectIDs, MAX_OBJECT_IDS-1);
            // Shifts from the top down so each entry is copied before its slot is overwritten.
            for (int i = count-1; i >= 0; i--)
            {
                objectIDs[i+1] = objectIDs[i];
            }
            SkyObjectID sunID = new SkyObjectID();
            SkyObjectID.setSunSkyObjectID(sunID);
            objectIDs[0] = sunID;
            count++;
            sortType = globalSettings.getBrightestStarsSort();
            sortTypeMethod = "setBrightestStarsSort";
        }
        else if (listName.equals(kNearbyStarList))
        {
            SkyDatabase.setFindDuplicates(true);
            // Upper bound passed to setDistanceFilter, with a smaller bound for the Lite edition;
            // the Sun is prepended afterwards in the same way as in the bright-star list.
            float maxDistance = 6.67f;
            if (SkySafariApp.SKY_SAFARI_LITE)
            {
                maxDistance = 3.65f;
            }
            SkyDatabase.setDistanceFilter(0, maxDistance);
            // Leave room for the Sun at the start of the list
            count = SkyChart.findSkyObjectsInDataFile(2, objectIDs, MAX_OBJECT_IDS-1);
            for (int i = count-1; i >= 0; i--)
            {
                objectIDs[i+1] = objectIDs[i];
            }
            SkyObjectID sunID = new SkyObjectID();
            SkyObjectID.setSunSkyObjectID(sunID);
            objectIDs[0] = sunID;
            count++;
            sortType = globalSettings.getNearestStarsSort();
            sortTypeMethod = "setNearestStarsSort";
        }
        else if (listName.equals(kDoubleStarList))
        {
            SkyDatabase.setFindDuplicates(false);
            // Each valid entry keeps its own SkyObjectID, and a fresh one is created for the next
            // index so later getDoubleStar calls do not change stored entries. An invalid index
            // reuses the same object, and the loop only ever writes at count, so the stored
            // entries stay contiguous.
            SkyObjectID objID = new SkyObjectID();
            count = 0;
            boolean valid;
            for (int i = 0; i < 147; i++)
            {
                valid = SkyData.getDoubleStar(i, objID);
                if (valid)
                {
                    objectIDs[count] = objID;
                    objID = new SkyObjectID();
                    count++;
                }
            }
            sortType = globalSettings.getDoubleStarsSort();
            sortTypeMethod = "setDoubleStarsSort";
        }
        else if (listName.equals(kVariableStarList))
        {
            SkyDatabase.setFindDuplicates(true);
            // Same pattern as the double-star loop: a new ID after each valid entry, and the
            // unused object is reused after an invalid one.
            SkyObjectID objID = new SkyObjectID();
            count = 0;
            boolean valid;
            for (int i = 0; i < 115; i++)
            {
                valid = SkyData.getVariableStar(i, objID);
                if (valid)
                {
                    objectIDs[count] = objID;
                    objID = new SkyObjectID();
                    count++;
                }
            }
            sortType = globalSettings.getVariableStarsSort();
            sortTypeMethod = "setVariableStarsSort";
        }
        else if (listName.equals(kNamedDeepSkyList))
        {
            SkyDatabase.setFindDuplicates(false);
            // Passes a range of types, from open cluster up to gamma source, rather than a single
            // type.
            SkyDatabase.setTypeFilter(SkyObject.TYPE_OPEN_CLUSTER,
              SkyObject.TYPE_GAMMA_SOURCE);
            SkyDatabase.setMagnitudeFilter(-AstroLib.HUGE_VAL(), 14.f);
            SkyDatabase.setFindProperName("");
            SkyDatabase.setFindCatalogNumber(0);
            count = SkyChart.findSkyObjectsInDataFile(4, objectIDs, MAX_OBJECT_IDS);
            isIndexed = true;
            sortType = globalSettings.getDeepSkySort();
            sortTypeMethod = "setDeepSkySort";
        }
        else if (listName.equals(kMessierList))
        {
            SkyDatabase.setFindDuplicates(true);
            // Passes the catalog number built by MESSIER_NUM(0) as the catalog search term; the
            // Caldwell and NGC/IC branches pass CALDWELL_NUM(0) and NGC_NUM(0, 0) in the same way.
            SkyDatabase.setFindCatalogNumber(SkyData.MESSIER_NUM(0));
            count = SkyChart.findSkyObjectsInDataFile(4, objectIDs, MAX_OBJECT_IDS);
            sortType = globalSettings.getMessierSort();
            sortTypeMethod = "setMessierSort";
            useCommonNames = false;
        }
        else if (listName.equals(kCaldwellList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setFindCatalogNumber(SkyData.CALDWELL_NUM(0));
            count = SkyChart.findSkyObjectsInDataFile(4, objectIDs, MAX_OBJECT_IDS);
            sortType = globalSettings.getCaldwellSort();
            sortTypeMethod = "setCaldwellSort";
            useCommonNames = false;
        }
        else if (listName.equals(kNGCICList))
        {
            SkyDatabase.setFindDuplicates(true);
            sortType = globalSettings.getNGCICSort();
            // The proper name is set to null here, where the named-star and deep-sky branches use
            // an empty string.
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(SkyData.NGC_NUM(0, 0));
            count = SkyChart.findSkyObjectsInDataFile(4, objectIDs, MAX_OBJECT_IDS);
            sortTypeMethod = "setNgcICSort";
            useCommonNames = false;
        }
        else if (listName.equals(kConstellationList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_CONSTELLATION, SkyObject.TYPE_CONSTELLATION);
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(0);
            count = SkyChart.findSkyObjectsInDataFile(5, objectIDs, MAX_OBJECT_IDS);
            isIndexed = true;
            sortType = globalSettings.getConstellationsSort();
            sortTypeMethod = "setConstellationsSort";
        }
        else if (listName.equals(kAsterismList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_ASTERISM, SkyObject.TYPE_ASTERISM);
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(0);
            count = SkyChart.findSkyObjectsInDataFile(5, objectIDs, MAX_OBJECT_IDS);
            sortType = globalSettings.getAsterismsSort();
            sortTypeMethod = "setAsterismsSort";
        }
        else if (listName.equals(kMeteorShowerList))
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.setTypeFilter(SkyObject.TYPE_METEOR_SHOWER, SkyObject.TYPE_METEOR_SHOWER);
            SkyDatabase.setFindProperName(null);
            SkyDatabase.setFindCatalogNumber(0);
            count = SkyChart.findSkyObjectsInDataFile(5, objectIDs, MAX_OBJECT_IDS);
            sortType = globalSettings.getMeteorShowersSort();
            sortTypeMethod = "setMeteorShowersSort";
        }
        else
        {
            // Unknown list: empty result
            sortType = 1;
            useCommonNames = false;
        }

        // A sort type of 0 means the search order is kept.
        if (sortType != 0)
        {
            // Don't bother sorting Planets by name because they are already sorted.
            if (!listName.equals(kPlanetList)  || sortType != 2)
            {
                SkyChart.sortSearchResults(objectIDs, count, sortType);
            }
        }
        ObjectList objList = new ObjectList();
        objList.indexed = isIndexed;
        objList.showCommonName = useCommonNames;
        // History results share historyIDs, and all others share objectIDs; objectTimes is always
        // null here.
        objList.skyObjectIDs = (isHistory) ? historyIDs : objectIDs;
        objList.objectTimes = objectTimes;

        objList.count = count;
        objList.isHistory = isHistory;
        objList.sortType = sortType;
        objList.title = listName;
        objList.settingsSortTypeMethodName = sortTypeMethod;

        // Clear all filters so they do not get used again, unintentionally
        SkyDatabase.clearAllFilters();
        return objList;
    }

    /**
     * Returns the shared buffer itself, so its contents are whatever the most recent getList
     * search left there.
     */
    public static SkyObjectID[] getSkyObjectIDs()
    {
        return objectIDs;
    }

    /**
     * Builds the title array once per process based on the edition flags, with SKY_BOX checked
     * first. The title fields must be loaded first because the array copies their current values,
     * and later reloads of those fields do not update this cache. The history list appears only in
     * the default branch.
     */
    public static String[] getTitlesOfLists()
    {
        if (listTitles == null)
        {
            ObjectListMgr.loadIndividualListTitles();
            if (SkySafariApp.SKY_BOX)
            {
                listTitles = new String[] {
                  kPlanetList,
                  kBrightStarList,
                  kDoubleStarList,
                  kNamedDeepSkyList,
                  kMessierList,
                  kCaldwellList,
                  kConstellationList,
                  kAsterismList
                };
            }
            else if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
            {
                listTitles = new String[] {
                  kTonightsBestList,
                  kPlanetList,
                  kMoonList,
                  kSatelliteList,
                  kAsteroidList,
                  kCometList,
                  kBrightStarList,
                  kNearbyStarList,
                  kNamedStarList,
                  kNamedDeepSkyList,
                  kMessierList,
                  kCaldwellList,
                  kConstellationList,
                  kAsterismList,
                  kMeteorShowerList
                };
            }
            else if (SkySafariApp.CELESTRON_ORIGIN)
            {
        	listTitles = new String[] {
        		kTonightsBestList,
        		kPlanetList,
        		kMoonList,
        		kGPSSatelliteList,
        		kGeostationarySatelliteList,
        		kAsteroidList,
        		kCometList,
        		kBrightStarList,
        		kNearbyStarList,
        		kDoubleStarList,
        		kVariableStarList,
        		kNamedDeepSkyList,
        		kMessierList,
        		kCaldwellList,
        		kNGCICList
        	};
            }
            else
            {
                listTitles = new String[] {
                  kHistoryList,
                  kTonightsBestList,
                  kPlanetList,
                  kMoonList,
                  kSatelliteList,
                  kAsteroidList,
                  kCometList,
                  kBrightStarList,
                  kNearbyStarList,
                  kNamedStarList,
                  kDoubleStarList,
                  kVariableStarList,
                  kNamedDeepSkyList,
                  kMessierList,
                  kCaldwellList,
                  kConstellationList,
                  kAsterismList,
                  kMeteorShowerList
                };
            }
        }
        return listTitles;
    }


    /**
     * Resets the title strings before reading the history, then loads the history file from the
     * external storage directory. The native settings handle is destroyed only when reading
     * succeeded; a 0 handle leaves the in-memory history untouched.
     */
    public static void loadHistory()
    {
        // Update the titles of lists
        ObjectListMgr.reloadIndividualListTitles();

        String fileName = HISTORY_FILE_NAME;
        File file = Utility.getExternalStorageDirForSkySafari();
        file = new File(file, fileName);
        String filePath = file.getAbsolutePath();
        long cSettings = CSettings.readCSettingsFromPath(filePath);
        if (cSettings != 0)
        {
            loadHistoryFromCSettings(cSettings);
            CSettings.destroyCSettings(cSettings);
        }
    }
    
    /**
     * Rebuilds the history from an open settings handle that the caller owns and destroys.
     * historySize is zeroed before the version check, so a file without the version key empties
     * the history. At most MAX_HISTORY_IDS entries are read, and those with a 0 handle or a failed
     * read are skipped, so historySize can end up smaller than objectCount.
     */
    private static void loadHistoryFromCSettings(long cSettings)
    {
        historySize = 0;
        String versionString = CSettings.getValue(cSettings, HISTORY_VERSION_KEY, 0);
        if (versionString == null)
        {
            return;
        }
        int objectCount = CSettings.countObjects(cSettings, "SkyObject");
        if (objectCount > MAX_HISTORY_IDS)
        {
            objectCount = MAX_HISTORY_IDS;
        }

        for (int i = 0; i < objectCount; i++)
        {
            SkyObjectID objID = new SkyObjectID();
            boolean successful;
            long cSettingsObject = CSettings.getObject(cSettings, "SkyObject", i);
            if (cSettingsObject != 0)
            {
                successful = objID.readFromCSettings(cSettingsObject);
                if (successful)
                {
                    historyIDs[historySize++] = objID;
                }
            }
        }
    }

    /**
     * kPlanetList is the only field checked to decide whether the titles are already loaded, so a
     * partly filled set is never reloaded here. The SKY_BOX flag selects different strings for the
     * planet and deep-sky titles.
     */
    public static void loadIndividualListTitles()
    {
        if (ObjectListMgr.kPlanetList == null)
        {
            kHistoryList = SkySafariApp.retrieveString(R.string.searchfrag_history);
            kTonightsBestList = SkySafariApp.retrieveString(R.string.searchfrag_tonightsbest);
            kPlanetList = SkySafariApp.retrieveString((SkySafariApp.SKY_BOX) ? R.string.searchfrag_moonplanets : R.string.searchfrag_sunplanets);
            kMoonList = SkySafariApp.retrieveString(R.string.searchfrag_moons);
            kAsteroidList = SkySafariApp.retrieveString(R.string.searchfrag_asteroids);
            kCometList = SkySafariApp.retrieveString(R.string.searchfrag_comets);
            kSatelliteList = SkySafariApp.retrieveString(R.string.searchfrag_satellites);
            kGPSSatelliteList = SkySafariApp.retrieveString(R.string.searchfrag_gps_satellites);
            kGeostationarySatelliteList = SkySafariApp.retrieveString(R.string.searchfrag_geostationary_satellites);
            kNamedStarList = SkySafariApp.retrieveString(R.string.searchfrag_namedstars);
            kBrightStarList = SkySafariApp.retrieveString(R.string.searchfrag_brighteststars);
            kNearbyStarList = SkySafariApp.retrieveString(R.string.searchfrag_neareststars);
            kDoubleStarList = SkySafariApp.retrieveString(R.string.searchfrag_doublestars);
            kVariableStarList = SkySafariApp.retrieveString(R.string.searchfrag_variablestars);
            if (SkySafariApp.SKY_BOX)
            {
                kNamedDeepSkyList = SkySafariApp.retrieveString(R.string.searchfrag_moredeepskyobjects);
            }
            else
            {
                kNamedDeepSkyList = SkySafariApp.retrieveString(R.string.searchfrag_deepskyobjects);
            }
            kMessierList = SkySafariApp.retrieveString(R.string.searchfrag_messierobjects);
            kCaldwellList = SkySafariApp.retrieveString(R.string.searchfrag_caldwellobjects);
            kNGCICList = SkySafariApp.retrieveString(R.string.searchfrag_ngcicobjects);
            kConstellationList = SkySafariApp.retrieveString(R.string.searchfrag_constellations);
            kAsterismList = SkySafariApp.retrieveString(R.string.searchfrag_asterisms);
            kMeteorShowerList = SkySafariApp.retrieveString(R.string.searchfrag_meteorshowers);
            kZodiacalConstList = SkySafariApp.retrieveString(R.string.searchfrag_zodiacalconstellations);
        }
    }

    /**
     * Clearing the sentinel field forces loadIndividualListTitles to read every string again.
     */
    private static void reloadIndividualListTitles()
    {
        kPlanetList = null;
        loadIndividualListTitles();
    }


    /**
     * Writes the history to the documents directory and then sets the file's modification time to
     * now. historyChanged is cleared after the attempt, even when no settings handle could be
     * created.
     */
    public static void saveHistory()
    {
        String fileName = HISTORY_FILE_NAME;
        File file = new File(Utility.getDocsDir(), fileName);

        // History file exists and not changed, no need to update it.
        if (!historyChanged && file.exists())
        {
            return;
        }

        // Update the file in the main documents directory.
        long cSettings = saveHistoryToCSettings();
        if (cSettings != 0)
        {
            String filePath = file.getAbsolutePath();
            CSettings.writeCSettingsToPath(cSettings, filePath, 1);
            CSettings.destroyCSettings(cSettings);
            Utility.setLastModifiedTime(file, System.currentTimeMillis());
        }
        historyChanged = false;
    }
    
    /**
     * Returns a new native handle holding the version key and one SkyObject entry per history
     * slot, or 0 if it could not be created; the caller must destroy a nonzero handle. The loader
     * only checks that the version key is present, not its value.
     */
    private static long saveHistoryToCSettings()
    {
        long cSettings = CSettings.createCSettings(HISTORY_VERSION_KEY, "3.0");
        if (cSettings == 0)
        {
            return 0;
        }

        for (int i = 0; i < historySize; i++)
        {
            SkyObjectID objID = historyIDs[i];
            // Null slots below historySize are logged and skipped, and entries whose save returns
            // 0 are left out without a log message.
            if (objID != null)
            {
                long cSettingsObject = objID.saveToCSettings();
                if (cSettingsObject != 0)
                {
                    CSettings.addObject(cSettings, "SkyObject", cSettingsObject);
                }
            }
            else
            {
                Log.e("Save History", "null history element at index " + i);
            }
        }

        return cSettings;
    }

}
