/*
 * Keeps an observing list as a Parse-backed object whose sky objects are handled through an
 * in-memory ArrayList of SkyObjectHashMap. That list is filled from the list's own "skyObjects"
 * map and from related aux objects found through ObservingListAuxArrayMgr. Adds and removes change
 * only the in-memory list, and save through persistForUserData when the caller asks. Two flags
 * coordinate with aux storage: validation raises shouldRedistributeSkyObjectsToAux, which then
 * shows up as dirtiness of the skyObjects key, and a rebuild clears shouldRebuildSkyObjectsFromAux
 * under certain conditions. Observation lookups scan SkyObjectObservation collections, matching
 * sky objects with isEqualToSkyObject.
 */
package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.parse.SaveCallback;
import com.norvelin.skysafari.SkyObjectID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ObservingListBase extends SCParseObject {
    /**
     * Field key of the map of sky objects stored in this object itself; getSkyObjects reads it,
     * and isDirty(String) gives it special treatment.
     */
    final static String KEY_SKYOBJECTS = "skyObjects";
    static final int MAX_SKYOBJECTS_PER_LIST = 400;

    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "listDescription";

    /**
     * While set, isDirty(KEY_SKYOBJECTS) reports true even if no Parse field changed.
     */
    protected boolean shouldRedistributeSkyObjectsToAux;  // set when validation updates individual skyObjects.
    /**
     * Cleared by buildSkyObjectListFromHashMaps only when an aux manager exists and this object's
     * data is available; otherwise it keeps whatever value was set.
     */
    protected boolean shouldRebuildSkyObjectsFromAux;
    /**
     * Set by validateSkyObjects to a copy of the object's updatedAt time, not to the current time.
     */
    protected Date lastValidated;

    /**
     * Ordered in-memory view of the list; getSkyObjectsList recreates it if it is ever null, so
     * callers always get a usable list.
     */
    private ArrayList<SkyObjectHashMap> skyObjectList = new ArrayList<>(0);

    public final static String OBSERVING_LIST_EXT = ".skylist";
    public final static String OBSERVING_LIST_CVS_MARKER = "Observing List:";

    public boolean addSkyObject(SkyObjectHashMap skyObjectHashMap, boolean shouldSave) {
        return addSkyObject(skyObjectHashMap, shouldSave, null);
    }

    /**
     * Returns false only for a null entry; otherwise the entry is always appended and true is
     * returned.
     */
    public boolean addSkyObject(SkyObjectHashMap soHashMap, boolean shouldSave, SaveCallback saveCallback) {
        if (soHashMap == null) {
            return false;
        }

        // Validation info is filled in before the entry joins the list, so stored entries already
        // carry it.
        if (soHashMap.needsValidationInfo()) {
            soHashMap.addValidationInfo();
        }

        /**
         * Each SkyObjectHashMap is assigned a sort order so that it can be restored to
         * a specific position in the ObservingList.
         */
        soHashMap.setSortOrder(getSkyObjectsList().size());
        // No duplicate check is made, so the same sky object can appear more than once; the sort
        // order was taken before the add, e.g. a list of 3 entries gives the new one order 3.
        getSkyObjectsList().add(soHashMap);
        // Saving is optional so batch callers such as addAllSkyObjectsFromList can add many
        // entries and persist once.
        if (shouldSave) {
            persistForUserData(saveCallback);
        }
        return true;
    }

    /**
     * Saves immediately by default.
     */
    public boolean addSkyObjectID(SkyObjectID soid) {
        return addSkyObjectID(soid, true);
    }

    public boolean addSkyObjectID(SkyObjectID soid, boolean shouldSave) {
        if (soid == null) {
            return false;
        }

        SkyObjectHashMap soHashMap = SkyObjectHashMap.createWithSkyObjectID(soid);

        return addSkyObject(soHashMap, shouldSave);
    }

    /**
     * The source list's own SkyObjectHashMap instances are added, so addSkyObject rewrites their
     * sort orders to positions in this list.
     */
    public boolean addAllSkyObjectsFromList(ObservingListBase observingListBase) {
        if (observingListBase == null) {
            return false;
        }
        // An empty or missing source returns false without saving.
        if (observingListBase.getSkyObjectsList() == null || observingListBase.getSkyObjectsList().size() == 0) {
            return false;
        }

        for (SkyObjectHashMap soh : observingListBase.getSkyObjectsList()) {
            addSkyObject(soh, false);
        }
        // A single save after all adds, instead of one per entry.
        persistForUserData(null);
        return true;
    }

    /**
     * Always returns true; the list is cleared first so repeated calls rebuild it rather than
     * appending duplicates.
     */
    public boolean buildSkyObjectListFromHashMaps() {
        getSkyObjectsList().clear();

        if (isDataAvailable()) {
            //
            // Get skyObjectHashMaps from this list itself.
            // This may be a legacy list with all skyObjectHashMaps from this list are in
            // this object.
            //
            HashMap<Object, Map> currentSkyObjects = getSkyObjects();
            // Map iteration order is arbitrary, so these entries are only put in order by the sort
            // further down.
            if (currentSkyObjects != null && currentSkyObjects.size() > 0) {
                for (Map m : currentSkyObjects.values()) {
                    SkyObjectHashMap soHashMap = SkyObjectHashMap.createFromMap(m);
                    getSkyObjectsList().add(soHashMap);
                }
            }
        }

        //
        // Get skyObjects from any related aux objects.
        //
        ObservingListAuxArrayMgr auxArrayMgr = ObservingListAuxArrayMgr.getArrayMgrForUser(getUser());
        // Sorting and clearing the rebuild flag happen only inside this branch; without an aux
        // manager the list keeps the order in which the maps were iterated.
        if (auxArrayMgr != null) {
            ArrayList<ObservingListAux> listAux = auxArrayMgr.getReferencingObjectsInLoadedObjects(this);
            if (listAux != null) {
                for (ObservingListAux ola : listAux) {
                    // Aux objects whose data isn't available are skipped silently.
                    if (ola.isDataAvailable()) {
                        HashMap<Object, Map> auxSkyObjects = ola.getSkyObjects();
                        if (auxSkyObjects != null && auxSkyObjects.size() > 0) {
                            for (Map m : auxSkyObjects.values()) {
                                SkyObjectHashMap soHashMap = SkyObjectHashMap.createFromMap(m);
                                getSkyObjectsList().add(soHashMap);
                            }
                        }
                    }
                }
            }
            SortedObjectArray.sortArrayToMatchObjectOrder(getSkyObjectsList());

            if (isDataAvailable()) {
                this.shouldRebuildSkyObjectsFromAux = false;
            }
        }

        return true;
    }

    /**
     * Returns false without rebuilding when the list already has entries; a list that has been
     * emptied is rebuilt on the next call.
     */
    public boolean buildSkyObjectListFromHashMapsIfNecessary() {
        if (skyObjectList != null && skyObjectList.size() != 0) {
            return false;
        }

        return buildSkyObjectListFromHashMaps();
    }

    public void clearSkyObjectValidations() {
        for (SkyObjectHashMap soHashMap : getSkyObjectsList()) {
            soHashMap.clearValidation();
        }
    }

    /**
     * Matches with isEqualToSkyObject rather than reference equality, unlike removeSkyObject,
     * which relies on the list's own contains.
     */
    public boolean contains(SkyObjectHashMap soHashMap) {
        if (soHashMap == null) {
            return false;
        }
        for (SkyObjectHashMap soh : getSkyObjectsList()) {
            if (soHashMap.isEqualToSkyObject(soh)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the current user's data from UserData.currentUserData(), not this list's user, and
     * requires the observation to point at this exact list instance.
     */
    public boolean didObserve(SkyObjectHashMap soHashMap) {
        if (soHashMap == null) {
            return false;
        }

        // Look for a corresponding SkyObjectObservation in user data
        for (SkyObjectObservation observation : UserData.currentUserData().getSkyObjectObservations()) {
            if (observation.getObservingList() == this &&
                    soHashMap.isEqualToSkyObject(observation.getSkyObjectHashMap())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like didObserve, but uses the observation manager of this list's owner and returns the first
     * match; returns null when there is no manager.
     */
    SkyObjectObservation findObservationForSkyObject(SkyObjectHashMap soHashMap) {
        if (soHashMap == null) {
            return null;
        }

        SkyObjectObservationArrayMgr observationArrayMgr =
                SkyObjectObservationArrayMgr.getArrayMgrForUser(getUser());
        if (observationArrayMgr == null) {
            return null;
        }
        for (SkyObjectObservation observation : observationArrayMgr.getLoadedObjects()) {
            if (observation.getObservingList() == this &&
                    soHashMap.isEqualToSkyObject(observation.getSkyObjectHashMap())) {
                return observation;
            }
        }
        return null;
    }

    /**
     * Unlike the two lookups above, does not check which observing list the observation belongs
     * to; returns the first sky-object match, or null.
     */
    public SkyObjectObservation findObservationForSkyObjectInObservations(SkyObjectHashMap soHashMap, ArrayList<SkyObjectObservation> observations) {
        if (soHashMap == null) {
            return null;
        }

        if (observations == null) {
            return null;
        }

        for (SkyObjectObservation observation : observations) {
            if (soHashMap.isEqualToSkyObject(observation.getSkyObjectHashMap())) {
                return observation;
            }
        }
        return null;
    }

    /**
     * Returns null only for a null sky object; a null observation list yields an empty result.
     */
    public ArrayList<SkyObjectObservation> findObservationsForSkyObjectInObservations(SkyObjectHashMap soHashMap, ArrayList<SkyObjectObservation> observations) {
        if (soHashMap == null) {
            return null;
        }

        ArrayList<SkyObjectObservation> soObservations = new ArrayList<>();
        if (observations != null) {
            for (SkyObjectObservation observation : observations) {
                if (soHashMap.isEqualToSkyObject(observation.getSkyObjectHashMap())) {
                    soObservations.add(observation);
                }
            }
        }
        return soObservations;
    }

    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }

    /**
     * The unique id with the .skylist extension appended, e.g. id X gives "X.skylist".
     */
    public String getListName() {
        return getUniqueId() + OBSERVING_LIST_EXT;
    }

    public HashMap<Object, Map> getSkyObjects() {
        return (HashMap<Object, Map>) get(KEY_SKYOBJECTS);
    }

    /**
     * Return the array of all skyObjectHashMaps from this observing list.  The list comes
     * from the aux objects and/or from the hashmap array in this object, as built by
     * buildSkyObjectListFromHashMaps().
     */
    public ArrayList<SkyObjectHashMap> getSkyObjectsList() {
        if (skyObjectList == null) {
            skyObjectList = new ArrayList<>();
        }
        return skyObjectList;
    }

    public String getTitle() {
        return getString(KEY_TITLE);
    }

    /**
     * A pending redistribution to aux objects counts as dirty even when Parse itself sees no
     * change.
     */
    @Override
    public boolean isDirty() {
        if (super.isDirty()) {
            return true;
        }

        return isDirty(KEY_SKYOBJECTS);
    }

    @Override
    public boolean isDirty(String key) {
        if (super.isDirty(key)) {
            return true;
        }

        if (key.equals(KEY_SKYOBJECTS)) {
            return this.shouldRedistributeSkyObjectsToAux;
        }

        return false;
    }

    /**
     * Iterates over a clone because removeSkyObject changes the live list, which would break the
     * iterator; removals here are never saved.
     */
    public boolean removeAllMatchingSkyObjectIDs(SkyObjectID soid) {
        if (soid == null) {
            return false;
        }

        boolean wasRemoved = false;
        ArrayList<SkyObjectHashMap> soHashMapsCopy = (ArrayList<SkyObjectHashMap>) getSkyObjectsList().clone();
        for (SkyObjectHashMap soHashMap : soHashMapsCopy) {
            if (soHashMap.getSkyObjectID().equals(soid)) {
                // The |= keeps true once any entry has been removed.
                wasRemoved |= removeSkyObject(soHashMap, false);
            }
        }

        return wasRemoved;
    }

    /**
     * Uses the list's contains and remove, which rely on equals, and only the first matching
     * occurrence is removed.
     */
    public boolean removeSkyObject(SkyObjectHashMap soHashMap, boolean shouldSave) {
        if (soHashMap == null) {
            return false;
        }

        if (!getSkyObjectsList().contains(soHashMap)) {
            return false;
        }

        getSkyObjectsList().remove(soHashMap);

        // Re-sort the remaining objects.
        SortedObjectArray.sortArrayToMatchObjectOrder(getSkyObjectsList());

        if (shouldSave) {
            persistForUserData(null);
        }

        return true;
    }

    /**
     * Replaces the contents wholesale and saves; the entries' own sort orders are not reassigned
     * here.
     */
    public void repopulateObservingListWithOrderedArray(ArrayList<SkyObjectHashMap> sortedObjs) {
        getSkyObjectsList().clear();
        getSkyObjectsList().addAll(sortedObjs);
        persistForUserData(null);
    }

    public void setDescription(String description) {
        put(KEY_DESCRIPTION, description);
    }

    public void setShouldRebuildSkyObjectsFromAux(boolean shouldRebuild) {
        this.shouldRebuildSkyObjectsFromAux = shouldRebuild;
    }

    public void setShouldRedistributeSkyObjectsToAux(boolean update) {
        shouldRedistributeSkyObjectsToAux = update;
    }

    public void setSkyObjects(HashMap<Object, Map> skyObjects) {
        put(KEY_SKYOBJECTS, skyObjects);
    }

    public void setTitle(String title) {
        put(KEY_TITLE, title);
    }

    public boolean shouldRebuildSkyObjectsFromAux() {
        return shouldRebuildSkyObjectsFromAux;
    }

    public boolean shouldRedistributeSkyObjectsToAux() {
        return shouldRedistributeSkyObjectsToAux;
    }

    /**
     * Does nothing unless data is available; the redistribution flag can only be raised here,
     * never cleared.
     */
    public void validateSkyObjects() {
        if (isDataAvailable()) {
            Log.i("SCParse/.....DATA", "validating " + toLogName());
            for (SkyObjectHashMap soHashMap : getSkyObjectsList()) {
                // One-element array used as an out-parameter that validate may set; it is reset
                // for each entry.
                boolean[] updateKeys = {false};

                if (soHashMap.validate(updateKeys)) {
                    // Track updates to skyobjecthashmaps
                    this.shouldRedistributeSkyObjectsToAux |= updateKeys[0];
                }
            }
            // lastValidated is left unchanged when updatedAt is null.
            if (this.getUpdatedAt() != null)
                lastValidated = new Date(this.getUpdatedAt().getTime());
        }
    }
}
