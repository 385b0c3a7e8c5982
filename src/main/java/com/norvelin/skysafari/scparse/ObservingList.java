/*
 * Extends the observing-list Parse object with per-device filter and sort settings, ordered and
 * filtered views of its sky objects, and the splitting of long object lists across
 * ObservingListAux records. getSortedObjects orders the inherited sky-object list, and
 * getSortedAndFilteredObjects then narrows that result using observations from the current user's
 * observation manager. Before saving, prepareAuxToPersistForUserData writes chunked parse maps
 * into this object and into aux records, registering new aux records and deleting surplus ones.
 * persistAuxForUserData then saves the aux records that reference this list.
 */
package com.norvelin.skysafari.scparse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.DeleteCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("ObservingList")
public class ObservingList extends ObservingListBase {
    /**
     * Creates a list and runs initialize on it, so callers get an initialized instance instead of
     * calling the constructor directly.
     */
    public static ObservingList create() {
        ObservingList obj = new ObservingList();
        obj.initialize();
        return obj;
    }

    /**
     * Both keys come from UserData for this class, so every observing list shares the same
     * completion and update keys.
     */
    public static String getDataCompleteKey() {
        return UserData.getDataCompleteKeyForClass(ObservingList.class);
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ObservingList.class);
    }

    @Override
    protected void deleteAuxFromUserData(DeleteCallback callback) {
        // Looks only at aux records already loaded for the owning user whose reference test
        // matches this list.
        ObservingListAuxArrayMgr auxArrayMgr =
                ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
        ArrayList<ObservingListAux> auxObjects = auxArrayMgr.
                getReferencingObjectsInLoadedObjects(this);
        // Without user data nothing is removed, but a non-null callback still completes with a
        // null exception so callers waiting on it continue.
        if (getUserData() != null)
            getUserData().removeObjects(auxObjects, callback);
        else if (callback != null)
            callback.done(null);
    }

    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();
        // Flags the sky-object list for rebuilding from aux records, since objects past the first
        // 400 are stored there.
        setShouldRebuildSkyObjectsFromAux(true);
    }

    /**
     * The filter lives per device in default shared preferences, keyed by object ID plus suffix,
     * not in the Parse object; a list with no object ID yet always reports
     * OBSERVING_LIST_FILTER_ALL.
     */
    public int getFilterType() {
        String objectId = getObjectId();
        if (objectId != null) {
            String filterKey = objectId + FILTER_KEY_SUFFIX;
            SharedPreferences sharedPref = PreferenceManager.
                    getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            int val = sharedPref.getInt(filterKey, OBSERVING_LIST_FILTER_ALL);
            return val;
        }
        return OBSERVING_LIST_FILTER_ALL;
    }

    /**
     * Unlike the filter, the sort type is a field of the Parse object and is saved with it; an
     * unset field reads as 0.
     */
    public int getSortType() {
        return getInt(KEY_SORTTYPE);
    }

    /**
     * OBSERVING_LIST_FILTER_ALL or any unknown filter value returns the sorted list unchanged.
     * OBSERVED and UNOBSERVED use only observations that reference this list, while UNOBSERVED_ANY
     * checks every loaded observation, so an object observed under another list is hidden too.
     */
    public ArrayList<SkyObjectHashMap> getSortedAndFilteredObjects() {
        ArrayList<SkyObjectHashMap> objects = getSortedObjects();
        // Observations come from the current user's data, not from this object's owner.
        UserData userData = UserData.currentUserData();
        SkyObjectObservationArrayMgr skyObjectObservationArrayMgr =
                userData.getSkyObjectObservationArrayMgr();
        int filterType = getFilterType();
        if (filterType == OBSERVING_LIST_FILTER_OBSERVED) {
            ArrayList<SkyObjectObservation> observations =
                    skyObjectObservationArrayMgr.getReferencingObjectsInLoadedObjects(this);
            ArrayList<SkyObjectHashMap> observedObjects =
                    new ArrayList<>(128);
            for (SkyObjectHashMap obj : objects)
                if (findObservationForSkyObjectInObservations(obj, observations) != null)
                    observedObjects.add(obj);
            objects = observedObjects;
        } else if (filterType == OBSERVING_LIST_FILTER_UNOBSERVED) {
            ArrayList<SkyObjectObservation> observations =
                    skyObjectObservationArrayMgr.getReferencingObjectsInLoadedObjects(this);
            ArrayList<SkyObjectHashMap> unobservedObjects =
                    new ArrayList<>(128);
            for (SkyObjectHashMap obj : objects)
                if (findObservationForSkyObjectInObservations(obj, observations) == null)
                    unobservedObjects.add(obj);
            objects = unobservedObjects;
        } else if (filterType == OBSERVING_LIST_FILTER_UNOBSERVED_ANY) {
            ArrayList<SkyObjectObservation> observations =
                    skyObjectObservationArrayMgr.getLoadedObjects();
            ArrayList<SkyObjectHashMap> unobservedObjects =
                    new ArrayList<>(128);
            for (SkyObjectHashMap obj : objects)
                if (findObservationForSkyObjectInObservations(obj, observations) == null)
                    unobservedObjects.add(obj);
            objects = unobservedObjects;
        }
        return objects;
    }

    /**
     * With kSortByNone a shallow clone is reordered to match stored object order, leaving the
     * inherited list's order untouched; other sort types sort an array of IDs through SkyChart and
     * map each ID back to its object.
     */
    public ArrayList<SkyObjectHashMap> getSortedObjects() {
        ArrayList<SkyObjectHashMap> originalObjects = getSkyObjectsList();
        int sortType = getSortType();
        if (sortType == SkyDatabase.kSortByNone) {
            ArrayList<SkyObjectHashMap> cloneObjects = (ArrayList<SkyObjectHashMap>) originalObjects.clone();
            SortedObjectArray.sortArrayToMatchObjectOrder(cloneObjects);
            return cloneObjects;
        } else {
            // objectsMap maps SkyObjectID to SkyObjectHashMap.
            Map<SkyObjectID, SkyObjectHashMap> objectsMap = new HashMap<>();
            int numObjects = originalObjects.size();
            SkyObjectID objectIDs[] = new SkyObjectID[numObjects];
            for (int i = 0; i < numObjects; i++) {
                SkyObjectHashMap object = originalObjects.get(i);
                SkyObjectID objectID = object.getSkyObjectID();
                // With duplicate IDs only the last object is kept, so every slot for that ID in
                // the output gets the same object.
                objectsMap.put(objectID, object);
                objectIDs[i] = objectID;
            }
            // The IDs array is read back afterwards, so the result depends on this call reordering
            // it in place within the first numObjects entries.
            SkyChart.sortSearchResults(objectIDs, numObjects, sortType);
            ArrayList<SkyObjectHashMap> sortedObjects = new ArrayList<>();
            for (int i = 0; i < numObjects; i++) {
                SkyObjectID objectID = objectIDs[i];
                // An ID with no matching object gets a fresh SkyObjectHashMap built from the ID
                // alone.
                if (objectsMap.containsKey(objectID))
                    sortedObjects.add(objectsMap.get(objectID));
                else
                    sortedObjects.add(SkyObjectHashMap.createWithSkyObjectID(objectIDs[i]));
            }
            return sortedObjects;
        }
    }

    /**
     * Positions index the caller's viewed array, which can be a sorted or filtered copy rather
     * than the inherited list.
     */
    public void moveSkyObjectInArray(int fromPos, int toPos,
                                     ArrayList<SkyObjectHashMap> viewedArray) {
        SortedObjectArray.moveObjectInArray(fromPos, toPos, viewedArray);
    }

    @Override
    public void persistAuxForUserData(SaveCallback callback) {
        UserData userData = getUserData();
        ObservingListAuxArrayMgr auxArrayMgr =
                ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
        // This callback is called without a null check, so callers must pass one.
        if (userData == null || auxArrayMgr == null) {
            callback.done(null);
            return;
        }
        ArrayList<ObservingListAux> auxObjects = auxArrayMgr.
                getReferencingObjectsInLoadedObjects(this);
        // Only aux records already loaded and referencing this list are saved, so
        // prepareAuxToPersistForUserData must run first to fill and register new ones.
        getUserData().persistObjects(auxObjects, callback);
    }

    @Override
    public void prepareAuxToPersistForUserData(SaveCallback callback) {
        // The first 400 sky objects stay in this object; the rest are spread over aux objects of 400 each.
        shouldRedistributeSkyObjectsToAux = false;
        HashMap<Object, Map> reducedObjectsMap = new HashMap<>();
        // Head-map keys are list indexes as strings, "0" to "399"; null entries are skipped and
        // leave gaps in the keys.
        int skyObjectsCount = Math.min(getSkyObjectsList().size(), 400);
        for (int i = 0; i < skyObjectsCount; i++) {
            Integer ii = i;
            SkyObjectHashMap skyObject = getSkyObjectsList().get(i);
            if (skyObject != null) {
                skyObject.prepareToPersist();
                reducedObjectsMap.put(ii.toString(), skyObject.getParseMap());
                // Each object is marked clean once its parse map has been taken.
                skyObject.isDirty = false;
            }
        }
        setSkyObjects(reducedObjectsMap);

        final ObservingListAuxArrayMgr auxArrayMgr =
                ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
        // Without a manager or user data, only the head map is updated and a non-null callback
        // completes with null.
        if (auxArrayMgr == null || getUserData() == null) {
            if (callback != null)
                callback.done(null);
            return;
        }
        final ArrayList<ObservingListAux> auxObjectsToRemove = new ArrayList<>();
        final ArrayList<ObservingListAux> auxObjectsToAdd = new ArrayList<>();
        final ArrayList<ObservingListAux> auxObjectsToImport = new ArrayList<>();
        int numToDrop = getSkyObjectsList().size() % 400;
        // Example: 1000 objects give 1000 / 400 = 2 aux records, the first holding indexes 400 to
        // 799 and the second 800 to 999, each keyed again from "0".
        int numAuxObjNeeded = getSkyObjectsList().size() / 400;
        ArrayList<ObservingListAux> existingAuxObjects = auxArrayMgr.
                getReferencingObjectsInLoadedObjects(this);
        if (existingAuxObjects == null)
            existingAuxObjects = new ArrayList<>();
        // Walks the longer of the existing records and the needed count, so each index fills a new
        // record, refills an existing one, or marks a leftover record for removal.
        int max = Math.max(existingAuxObjects.size(), numAuxObjNeeded);
        for (int i = 0; i < max; i++) {
            HashMap<Object, Map> auxObjectsMap = null;
            if (i < numAuxObjNeeded) {
                auxObjectsMap = new HashMap<>();
                int startIndex = (i + 1) * 400;
                // The end index is clamped to the list size, so the last chunk can hold fewer than
                // 400 objects.
                int endIndex = Math.min(getSkyObjectsList().size(), startIndex + 400);
                for (int j = 0; startIndex + j < endIndex; j++) {
                    Integer jj = j;
                    SkyObjectHashMap skyObject = getSkyObjectsList().get(startIndex + j);
                    if (skyObject != null) {
                        skyObject.prepareToPersist();
                        auxObjectsMap.put(jj.toString(), skyObject.getParseMap());
                        skyObject.isDirty = false;
                    }
                }
            }
            // A new aux record points at this list but is registered with the manager only after
            // the removals finish.
            if (i >= existingAuxObjects.size()) {
                ObservingListAux auxObj = ObservingListAux.create();
                auxObj.setObservingList(this);
                auxObj.setSkyObjects(auxObjectsMap);
                auxObjectsToAdd.add(auxObj);
            } else if (i < numAuxObjNeeded) {
                ObservingListAux auxObj = existingAuxObjects.get(i);
                auxObj.setSkyObjects(auxObjectsMap);
                auxObjectsToImport.add(auxObj);
            } else
                auxObjectsToRemove.add(existingAuxObjects.get(i));
        }
        // Removals run first; in their callback the new aux records join the manager's loaded
        // objects, then the caller's callback gets null.
        getUserData().removeObjects(auxObjectsToRemove, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                for (ObservingListAux auxObj : auxObjectsToAdd)
                    auxArrayMgr.addToLoadedObjectsArray(auxObj);
                if (callback != null)
                    callback.done(null);
            }
        });
    }

    /**
     * The filter is written with a synchronous commit; for a list with no object ID the call does
     * nothing.
     */
    public void setFilterType(int filterType) {
        String objectId = getObjectId();
        if (objectId != null) {
            String filterKey = objectId + FILTER_KEY_SUFFIX;
            SharedPreferences sharedPref = PreferenceManager.
                    getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(filterKey, filterType);
            editor.commit();
        }
    }

    /**
     * Changes only the local field; the value reaches the server when the object is saved.
     */
    public void setSortType(int sortType) {
        put(KEY_SORTTYPE, sortType);
    }

    /**
     * Appended to the object ID to form each list's preference key for its filter.
     */
    static final String FILTER_KEY_SUFFIX = "_FilterKey";
    static final String KEY_SORTTYPE = "sortType";
    /**
     * Filter values written by setFilterType and read back by getFilterType.
     */
    public static final int OBSERVING_LIST_FILTER_ALL = 0;
    public static final int OBSERVING_LIST_FILTER_OBSERVED = 1;
    public static final int OBSERVING_LIST_FILTER_UNOBSERVED = 2;
    public static final int OBSERVING_LIST_FILTER_UNOBSERVED_ANY = 3;
}
