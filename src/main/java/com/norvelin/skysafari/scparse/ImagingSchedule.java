/*
 * Holds one imaging schedule as a Parse object: a list of sky-object maps plus flags for scope
 * shutdown, autofocus, run state and sort type, each stored under its own Parse key. Before
 * saving, the in-memory list is flattened into a map keyed by list index and written with
 * setSkyObjects. After user-data finalization, the list is marked to be rebuilt from that map.
 * Adding an object is allowed only under an app flag and only when the object has an automatic
 * start time, and a successful add is persisted at once.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariApp;

import java.util.ArrayList;
import java.util.HashMap;

@ParseClassName("ImagingSchedule")
public class ImagingSchedule extends ObservingListBase {

    /**
     * Sentinel start time meaning the object cannot be imaged; addSkyObjectWithWarning compares
     * against it with ==, which works for positive infinity.
     */
    public static final double IMAGING_OBJECT_NOT_AVAILABLE = Double.POSITIVE_INFINITY;
    static final String KEY_SORTTYPE = "sortType";
    public static final String KEY_SHUT_DOWN_SCOPE_AFTER_LIST_EXECUTED = "shutDownScopeAfterListExecuted";
    public static final String KEY_AUTOFOCUS_AFTER_EACH_OBJECT = "autofocusAfterEachObject";
    public static final String KEY_HAS_ALREADY_BEEN_RUN = "hasAlreadyBeenRun";

    // Only for local use
    public long timeExecuted;

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ImagingSchedule.class);
    }

    public static String getDataCompleteKey() {
        return UserData.getDataCompleteKeyForClass(ImagingSchedule.class);
    }


    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();
        // The stored aux map is now the source of truth, so the object list has to be rebuilt from
        // it rather than reused.
        setShouldRebuildSkyObjectsFromAux(true);
    }

    @Override
    public void prepareAuxToPersistForUserData(SaveCallback callback) {
        HashMap aux = new HashMap();
        Number key;
        // Caps the saved entries at 400; with 450 objects only indices 0 to 399 are written and
        // the rest are dropped from the stored map.
        int numToSave = Math.min(getSkyObjectsList().size(), 400);
        for (int i = 0; i < numToSave; i++) {
            SkyObjectHashMap skyObjectHashMap;
            key = i;
            skyObjectHashMap = getSkyObjectsList().get(i);
            if (skyObjectHashMap != null) {
                skyObjectHashMap.prepareToPersist();
                // The key is the decimal index string, e.g. position 7 becomes "7"; a null slot
                // leaves a gap in the keys.
                aux.put(key.toString(), skyObjectHashMap.getParseMap());

                // The dirty-flag of contained objects won't be reset automatically,
                // have to do it here
                skyObjectHashMap.isDirty = false;
            }
        }
        // Replaces the whole stored map, so entries beyond the cap or from null slots do not
        // survive.
        setSkyObjects(aux);
        // The callback is called synchronously with no error; no network save happens in this
        // method.
        if (callback != null)
            callback.done(null);
    }

    /**
     * Returns true only when the flag is set and the object has a usable start time; otherwise
     * nothing is added.
     */
    public boolean addSkyObjectWithWarning(SkyObjectHashMap bs) {
        if (SkySafariApp.CELESTRON_ORIGIN) {
            if (bs.getImageMinimumAutomaticStartTime() == IMAGING_OBJECT_NOT_AVAILABLE) {
                SkyObjectID gbType = new SkyObjectID();
                String objectName = SkyChart.getSkyObjectName(bs.getSkyObjectID(), false);
                // Shows a timed alert built from the object's display name and gives up on the
                // add.
                String s = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingList_cantaddobject_format), objectName);
                SCParse.inst().showAlertWithoutButtons("", s, 3);
                return false;
            } else {
                addSkyObject(bs, true );
                persistForUserData(null); // make sure it goes to parse
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean getShutDownScopeAfterListExecuted() {
        return getBoolean(KEY_SHUT_DOWN_SCOPE_AFTER_LIST_EXECUTED);
    }

    public void setShutDownScopeAfterListExecuted(boolean val) {
        put(KEY_SHUT_DOWN_SCOPE_AFTER_LIST_EXECUTED, val);
    }

    public boolean getAutofocusAfterEachObject() {
        return getBoolean(KEY_AUTOFOCUS_AFTER_EACH_OBJECT);
    }

    public void setAutofocusAfterEachObject(boolean val) {
        put(KEY_AUTOFOCUS_AFTER_EACH_OBJECT, val);
    }


    public int getSortType() {
        // A null number means the key was never set, so an unset value defaults to sorting by
        // image start time instead of reading as 0.
        return getNumber(KEY_SORTTYPE)== null ? SkyDatabase.kSortByImageStartTime : getInt(KEY_SORTTYPE);
    }

    public void setSortType(int value) {
        put(KEY_SORTTYPE, value);
    }

    public boolean hasAlreadyBeenRun() {
        return getBoolean(KEY_HAS_ALREADY_BEEN_RUN);
    }

    public void setHasAlreadyBeenRun(boolean val) {
        // Only a true value stamps the time; setting false keeps the earlier timeExecuted.
        if (val)
            timeExecuted = System.currentTimeMillis();
        put(KEY_HAS_ALREADY_BEEN_RUN, val);
    }



    /**
     * Linear scan that returns the first entry whose image UUID equals the argument; a null list
     * or a null or empty UUID gives null.
     */
    public SkyObjectHashMap skyObjectWIthImageUUID(String pictureUUID) {
        ArrayList<SkyObjectHashMap> skyObjectHashMapList = getSkyObjectsList();
        if (skyObjectHashMapList == null)
            return null;
        if (pictureUUID == null)
            return null;
        if (pictureUUID.isEmpty())
            return null;
        for (int i = 0; i < skyObjectHashMapList.size(); i++) {
            SkyObjectHashMap iBS = skyObjectHashMapList.get(i);
            if ((iBS.getImageUUID() != null) &&
                    pictureUUID.equals(iBS.getImageUUID()))
                return iBS;
        }
        return null;
    }

    /**
     * Same first-match scan; equals on the argument returns false when an entry's UUID is null, so
     * no separate null check is needed.
     */
    public SkyObjectHashMap skyObjectWithImageUUID(String pictureUUID) {
        ArrayList<SkyObjectHashMap> skyObjectHashMapList = getSkyObjectsList();
        if (skyObjectHashMapList.size() == 0)
            return null;
        if (pictureUUID == null)
            return null;
        if (pictureUUID.length() == 0)
            return null;
        for (SkyObjectHashMap iBS : skyObjectHashMapList) {
            if (pictureUUID.equals(iBS.getImageUUID()))
                return iBS;
        }
        return null;
    }
}
