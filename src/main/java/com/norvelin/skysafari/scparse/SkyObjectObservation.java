/*
 * Models one logged observation of a sky object as a Parse record, holding the sky object map,
 * session, observing list, time span, sky conditions, comments, an image and equipment lists by
 * type. Equipment exists in two forms: the in-memory equipmentArrays lists, which callers edit,
 * and the stored equipment field, a map from type key to index-keyed items. finalizeForUserData
 * rebuilds the lists from the stored field after loading. prepareAuxToPersistForUserData writes
 * the sky object map and the lists back; list edits reach the stored field only through
 * equipmentWriteHashMapFromArrays, which that step calls. The sky object map is wrapped and cached
 * in skyObjectHashMap and validated when first built.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkyObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------------------------------------

@ParseClassName("SkyObjectObservation")
public class SkyObjectObservation extends SCParseObject {
    /**
     * Field names in the stored record; the equipment keys further down name the sub-maps inside
     * the equipment field.
     */
    static final String KEY_SKYOBJECT = "skyObject";
    static final String KEY_SESSION = "session";
    static final String KEY_OBSERVINGLIST = "observingList";
    static final String KEY_BEGINJD = "beginJD";
    static final String KEY_ENDJD = "endJD";
    static final String KEY_FAINTESTSTAR = "faintestStar";
    /**
     * Misspelled field name; finalizeForUserData moves its value into KEY_FAINTESTSTAR and removes
     * it.
     */
    static final String KEY_FAINTESTSTARS_FOUL = "faintestStars";
    static final String KEY_SKYQUALITY = "skyQuality";
    static final String KEY_SEEING = "seeing";
    static final String KEY_EQUIPMENT = "equipment";
    static final String KEY_EQUIPMENT_SCOPES = "scopes";
    static final String KEY_EQUIPMENT_EYEPIECES = "eyepieces";
    static final String KEY_EQUIPMENT_CAMERAS = "cameras";
    static final String KEY_EQUIPMENT_BARLOWS_REDUCERS = "barlowsReducers";
    static final String KEY_EQUIPMENT_BINOCULARS = "binoculars";
    static final String KEY_COMMENTS = "comments";
    static final String KEY_SKYOBJECTIMAGE = "skyObjectImage";

    /**
     * Builds an unsaved observation for the current user with begin and end both at currentJD.
     * When a recent earlier observation is loaded, it takes its seeing, faintest star, sky quality
     * and equipment from it. Nothing is persisted here, because equipment is added with andSave
     * false.
     */
    public static SkyObjectObservation createObservation(SkyObjectHashMap editSkyObject,
                                                         ObservingSession editSession,
                                                         ObservingList editObsList,
                                                         double currentJD // current time
    ) {
        // Validation info is added before the map is attached, so the map passed to
        // setSkyObjectHashMap already carries it.
        if(editSkyObject.needsValidationInfo())
            editSkyObject.addValidationInfo();

        SkyObjectObservation newObservation = new SkyObjectObservation();
        newObservation.initialize();

        newObservation.setUser(SCParseUser.currentUser());
        newObservation.setSkyObjectHashMap(editSkyObject);
        newObservation.setSession(editSession);
        newObservation.setObservingList(editObsList);

        newObservation.setBeginJD(currentJD);
        newObservation.setEndJD(currentJD);

        // find latest sibling
        SkyObjectObservation latestSibling = null;
        // Picks the loaded observation with the greatest end not after currentJD, so observations
        // ending later than now are ignored; on equal end values the first one met is kept,
        // because the test is strictly greater.
        for(SkyObjectObservation oso : newObservation.getSkyObjectObservationArrayMgr().getLoadedObjects()) {
            if(oso.getEndJD() <= newObservation.getEndJD()) {
                if (latestSibling == null || oso.getEndJD() > latestSibling.getEndJD()) {
                    latestSibling = oso; // so far found
                }
            }
        }

        // if latest sibling is less than a quarter day old, copy its conditions
        if (latestSibling != null && currentJD - latestSibling.getEndJD() < 0.25) {
            // Conditions are taken only when the gap is under 0.25: with currentJD 100.5, a
            // sibling ending at 100.4 (gap 0.1) is used, while one ending at 100.2 (gap 0.3) is
            // not.
            newObservation.setSeeing(latestSibling.getSeeing());
            newObservation.setFaintestStar(latestSibling.getFaintestStar());
            newObservation.setSkyQuality(latestSibling.getSkyQuality());

            // copy equipment
            String[] allEquipmentTypes = EquipmentArrayMgr.allEquipmentTypes();
            // equipmentAdd appends the same Equipment references, so both observations' lists
            // point at the same Equipment objects.
            for (String equipType : allEquipmentTypes) {
                ArrayList<Equipment> siblingArray = latestSibling.getEquipmentArrayByType(equipType);
                for (Equipment equip : siblingArray) {
                    newObservation.equipmentAdd(equip, false); // copy equipment
                }
            }
        }

        return newObservation;
    }

    //--------------------------------------------------------------------------------------------------------
    private SkyObjectHashMap skyObjectHashMap;
    /**
     * Working equipment lists keyed by type constant, not by storage key; null until first needed,
     * and reset to null on reload and on deletion.
     */
    private HashMap<String, ArrayList<Equipment>> equipmentArrays;
    /**
     * updatedAt value at the last validation; while null, validate always runs.
     */
    private Date lastValidated;

    //--------------------------------------------------------------------------------------------------------
    private void equipmentCopyFromArrayList(ArrayList<Equipment> array) {
        for (Equipment equip : array) {
            equipmentAdd(equip, false);
        }
    }

    /**
     * Rebuilds equipmentArrays from the stored equipment field. An item may be a loaded Equipment,
     * an Equipment whose data is not available, or a map holding an objectId or uuid. The last two
     * are resolved through the user data's findEquipment, and anything still unresolved is logged
     * and dropped.
     */
    private void equipmentReadArraysFromHashMap() {
        String objectID, key;
        Equipment equip;

        // Clearing first keeps repeated calls from appending duplicates to lists built earlier.
        equipmentArrays = null;
        HashMap<String, HashMap<String, Object>> equipmentMap = getEquipment();

        if (equipmentMap != null) {
            Set<String> typeKeys = equipmentMap.keySet(); // e.g. "cameras", "barlowsReducers", etc.
            // The stored type key only groups items: equipmentAdd files each item under its own
            // getType, so the list an item lands in does not depend on typeKey.
            for (String typeKey : typeKeys) {
                HashMap<String, Object> equipTypeMap = equipmentMap.get(typeKey);
                if (equipTypeMap == null)
                    continue;

                // Item keys are the list indexes written by equipmentWriteHashMapFromArrays. They
                // are sorted here in numeric order (shorter keys first, then as strings).
                ArrayList<String> sortedKeys = new ArrayList<String>(equipTypeMap.keySet());
                // Restores list order: keys "10", "2", "1" sort to "1", "2", "10", where a plain
                // string sort would give "1", "10", "2".
                Collections.sort(sortedKeys, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        if (a.length() != b.length())
                            return a.length() < b.length() ? -1 : 1;
                        return a.compareTo(b);
                    }
                });

                for (String k : sortedKeys) {
                    Object item = equipTypeMap.get(k);
                    equip = null;
                    objectID = null;
                    if (item instanceof Equipment)
                        equip = (Equipment) item;

                    if(equip == null) {
                        // try to load objectID if it was saved as a hashmap
                        key = null;
                        if (item instanceof HashMap) {
                            HashMap eqphash = (HashMap) item;

                            // The objectId entry is preferred; the uuid entry is used only when
                            // objectId is absent.
                            key = (String) eqphash.get(this.KEY_OBJECTID);
                            if (key == null)
                                key = (String) eqphash.get(this.KEY_UUID);
                            objectID = key;
                        }
                    } else {
                        if(!equip.isDataAvailable()) {
                            // data not available, look the equipment up by its objectID
                            objectID = equip.getObjectId();
                            equip = null;
                        }
                    }

                    // With no user data the lookup is skipped, and the item ends up logged as not
                    // restored.
                    if(objectID != null && getUserData() != null) {
                        equip =  getUserData().findEquipment(objectID);
                    }

                    if(equip != null && equip.isDataAvailable()) {
                        equipmentAdd(equip, false);
                    } else {
                        SCParseLog.i("SCParse/DATA LOAD", "ERROR: could not restore equipment "
                            + item + " referenced by " + toLogName());
                    }
                }
            }
        }
    }

    /**
     * Maps a type constant to its sub-map key in the stored equipment field, e.g. TYPE_CAMERA to
     * "cameras"; unknown types are used as keys unchanged, and null yields null.
     */
    private String equipmentTypeToKey(String equipType) {
        if (equipType == null) return null;
        if (equipType.equals(EquipmentBase.TYPE_BARLOW_REDUCER))
            return KEY_EQUIPMENT_BARLOWS_REDUCERS;
        if (equipType.equals(EquipmentBase.TYPE_BINOCULARS))
            return KEY_EQUIPMENT_BINOCULARS;
        if (equipType.equals(EquipmentBase.TYPE_CAMERA))
            return KEY_EQUIPMENT_CAMERAS;
        if (equipType.equals(EquipmentBase.TYPE_EYEPIECE))
            return KEY_EQUIPMENT_EYEPIECES;
        if (equipType.equals(EquipmentBase.TYPE_TELESCOPE))
            return KEY_EQUIPMENT_SCOPES;
        return equipType;
    }

    /**
     * Replaces the whole stored equipment field with a fresh map built from the lists. Types with
     * no items get no sub-map, and each item is keyed by its list index as a string ("0", "1", and
     * so on), which equipmentReadArraysFromHashMap sorts back into order.
     */
    private void equipmentWriteHashMapFromArrays() {
        String equipType;

        HashMap<String, HashMap<String, Object>> equipmentMap
                = new HashMap<String, HashMap<String, Object>>();
        for (String type : EquipmentArrayMgr.allEquipmentTypes()) {
            ArrayList<Equipment> array = getEquipmentArrayByType(type);
            if (array == null || array.size() == 0)
                continue; // no arrays on this type

            HashMap<String, Object> equipTypeMap = new HashMap<String, Object>();
            int i = 0;
            for (Equipment equip : array) {
                equipTypeMap.put(Integer.valueOf(i).toString(), equip);
                ++i;
            }

            equipType = equipmentTypeToKey(type);
            equipmentMap.put(equipType, equipTypeMap);
        }
        setEquipment(equipmentMap);
    }

    //--------------------------------------------------------------------------------------------------------

    public static String getDataUpdateKey() {
        return  UserData.getDataUpdateKeyForClass(SkyObjectObservation.class);
    }

    //--------------------------------------------------------------------------------------------------------

    @Override
    public void clearSkyObjectValidation() {
        // Does nothing when the wrapper has not been built or set.
        if (skyObjectHashMap != null)
            skyObjectHashMap.clearValidation();
    }

    /**
     * Appends to the list for the item's type, creating that list if needed, with no duplicate
     * check, so adding the same item twice lists it twice. With andSave, the record is persisted
     * and the outcome only passed to the error handler.
     */
    public void equipmentAdd(final Equipment equip, boolean andSave) {
        ArrayList<Equipment> array = getEquipmentArrayByType(equip.getType());
        array.add(equip);
        if(andSave) {
            persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleSuccessOrFailure("SCParse/.....DATA",
                            "adding " + equip.toLogName() + " to " + toLogName(), e);
                }
            });
        }
    }

    /**
     * Removes the first entry equal to equip from its type's list; a missing item leaves the list
     * unchanged, but doSave still persists.
     */
    public void equipmentRemove(final Equipment equip, boolean doSave) {
        ArrayList<Equipment> array = getEquipmentArrayByType(equip.getType());
        array.remove(equip);
        if(doSave) {
            persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleSuccessOrFailure("SCParse/.....DATA",
                            "removing " + equip.toLogName() + " to " + toLogName(), e);
                }
            });
        }
    }

    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();

        // The misspelled value is moved only when faintestStar reads 0, so a non-zero faintestStar
        // is kept and the misspelled field then stays in place.
        if (!propertyByKeyIsNull(KEY_FAINTESTSTARS_FOUL) && getFaintestStar() == 0) {
            // move misspelled key contents to correct k/v pair
            setFaintestStar(getDouble(KEY_FAINTESTSTARS_FOUL));
            remove(KEY_FAINTESTSTARS_FOUL);
        }

        // Runs after super and the key migration, so the lists reflect the loaded equipment field.
        equipmentReadArraysFromHashMap();
    }

    //--------------------------------------------------------------------------------------------------------
    // REQUIRED ACCESSORS

    private Map getSkyObject() { return getMap(KEY_SKYOBJECT); }
    private void setSkyObject(Map value) {put(KEY_SKYOBJECT, value);}

    /**
     * Unchecked cast: the stored value is taken to be a map from type key to index-keyed items.
     */
    private HashMap<String, HashMap<String, Object>> getEquipment() {
        return (HashMap<String, HashMap<String, Object>>) get(KEY_EQUIPMENT);
    }

    private void setEquipment(HashMap<String, HashMap<String, Object>> equipment) {
        put(KEY_EQUIPMENT, equipment);
    }

    public ArrayList<Equipment> getScopes() { return  getEquipmentArrayByType(EquipmentBase.TYPE_TELESCOPE); }
    public ArrayList<Equipment> getEyepieces() { return getEquipmentArrayByType(EquipmentBase.TYPE_EYEPIECE); }
    public ArrayList<Equipment> getCameras() { return getEquipmentArrayByType(EquipmentBase.TYPE_CAMERA); }
    public ArrayList<Equipment> getBarlowsReducers() { return getEquipmentArrayByType(EquipmentBase.TYPE_BARLOW_REDUCER); }
    public ArrayList<Equipment> getBinoculars() { return  getEquipmentArrayByType(EquipmentBase.TYPE_BINOCULARS); }

    /**
     * Never returns null: a missing list is created and registered, so callers can add to the
     * returned list directly and the change sticks.
     */
    private ArrayList<Equipment> getEquipmentArrayByType(String equipType) {
        HashMap<String, ArrayList<Equipment>> map = getEquipmentArrays();
        ArrayList<Equipment> array = map.get(equipType);

        if(map.get(equipType) == null) {
            array = new ArrayList<Equipment>();
            map.put(equipType, array);
        }
        return array;
    }

    private HashMap<String, ArrayList<Equipment>> getEquipmentArrays() {
        if(equipmentArrays == null) equipmentArrays = new HashMap<String, ArrayList<Equipment>>();
        return equipmentArrays;
    }

    //--------------------------------------------------------------------------------------------------------

    public SkyObjectImage getSkyObjectImage() { return (SkyObjectImage) get(KEY_SKYOBJECTIMAGE); }
    public void setSkyObjectImage(SkyObjectImage image) {put(KEY_SKYOBJECTIMAGE, image);}

    public ObservingSession getSession() { return (ObservingSession) get(KEY_SESSION); }
    public void setSession(ObservingSession session) {put(KEY_SESSION, session);}

    public ObservingList getObservingList() { return (ObservingList) get(KEY_OBSERVINGLIST); }
    public void setObservingList(ObservingList list) { put(KEY_OBSERVINGLIST, list);}

    public double getBeginJD() {return getDouble(KEY_BEGINJD);}
    public void setBeginJD(double jd) {put(KEY_BEGINJD, jd);}

    public double getEndJD() {return getDouble(KEY_ENDJD);}
    public void setEndJD(double jd) {put(KEY_ENDJD, jd);}

    public double getFaintestStar() {return getDouble(KEY_FAINTESTSTAR); }
    public void setFaintestStar(double value) {put(KEY_FAINTESTSTAR, value); }

    public double getSkyQuality() {return getDouble(KEY_SKYQUALITY); }
    public void setSkyQuality(double value) {put(KEY_SKYQUALITY, value); }

    public int getSeeing() {return getInt(KEY_SEEING); }
    public void setSeeing(int value) {put(KEY_SEEING, value); }

    public String getComments() {return getString(KEY_COMMENTS); }
    public void setComments(String value) {put(KEY_COMMENTS, value); }

    //--------------------------------------------------------------------------------------------------------

    public SkyObjectHashMap getSkyObjectHashMap() {
        if (skyObjectHashMap != null) return skyObjectHashMap;

        Map map = getSkyObject();
        if (map == null) return null;

        skyObjectHashMap = SkyObjectHashMap.createFromMap(map);
        // Validation runs once, when the wrapper is first built; later calls return the cache
        // without revalidating.
        validate(false);
        return skyObjectHashMap;
    }

    public String getSkyObjectIdName() {
        SkyObjectHashMap som = getSkyObjectHashMap();
        if (som == null) return null;
        return SkyObject.nameForObject(0, som.getSkyObjectID(),
                SkyObject.kObjectNameStyleCatalogThenCommon);
    }

    public boolean getSkyObjectIsValid() {
        // getSkyObjectHashMap returns null when no sky object is stored: such an observation is not valid.
        return getSkyObjectHashMap() != null && getSkyObjectHashMap().isValid();
    }

    /**
     * Returns null when getObjectMgrForUserData returns null; otherwise the manager is cast to the
     * observation manager type.
     */
    public SkyObjectObservationArrayMgr getSkyObjectObservationArrayMgr() {
        SCParseObjectArrayMgr arrayData = getObjectMgrForUserData();
        if (arrayData == null)  return null;
        return (SkyObjectObservationArrayMgr) arrayData;
    }

    //--------------------------------------------------------------------------------------------------------

    public boolean hasNoSession() { return propertyByValueIsNull(getSession()); }

    //--------------------------------------------------------------------------------------------------------

    /**
     * Writes the sky object map and the equipment arrays into the Parse fields, then calls
     * onObjectReady if it is not null.
     *
     * @param onObjectReady the callback to call when the work is completed.
     */
    @Override
    public void prepareAuxToPersistForUserData(final SaveCallback onObjectReady) {
        // The sky object field is rewritten only when prepareToPersist returns true, and the
        // wrapper's dirty flag is cleared right after.
        SkyObjectHashMap ostmp = getSkyObjectHashMap();
        if(ostmp != null && ostmp.prepareToPersist()) {
            setSkyObject(ostmp.getParseMap()); // pick up validation info etc.
            ostmp.isDirty = false;
        }

        // Equipment is rewritten on every call, whether or not the lists changed.
        equipmentWriteHashMapFromArrays();

        // The callback runs synchronously with a null error, since nothing asynchronous happens
        // here.
        if(onObjectReady != null)
            onObjectReady.done(null);
    }

    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();

        // Drops the session, list and equipment references, and the cached lists with them, before
        // deletion proceeds.
        remove(KEY_SESSION);
        remove(KEY_OBSERVINGLIST);
        remove(KEY_EQUIPMENT);
        equipmentArrays = null;
    }

    @Override
    public boolean referencesObj(SCParseObject obj) {
        if(obj == null) return false;

        if(obj.equals(getSession()))
            return true;

        if(obj.equals(getObservingList()))
            return true;

        if(obj.equals(getSkyObjectImage()))
            return true;

        // Equipment is matched against the in-memory lists rather than the stored field, so
        // unsaved additions and removals count.
        if(obj instanceof Equipment) {
            Equipment eq = (Equipment) obj;
            // For a type with no list yet, this call creates an empty one as a side effect.
            ArrayList<Equipment> array = getEquipmentArrayByType(eq.getType());
            if (array != null) {
                if (array.contains(eq))
                    return true;
            }
        }
        return super.referencesObj(obj);
    }

    //--------------------------------------------------------------------------------------------------------

    @Override
    public boolean isDirty() {
        if(super.isDirty()) return true;
        // The sky object field is checked on its own as well as through super.isDirty().
        if(isDirty(KEY_SKYOBJECT)) return true;
        return false;
    }

    @Override
    public boolean isDirty(String field) {
        if(super.isDirty(field)) return true;
        return false;
    }

    //--------------------------------------------------------------------------------------------------------

    public void setSkyObjectHashMap(SkyObjectHashMap som) {
        // Passing null clears only the cache; the stored sky object field keeps its value, and
        // getSkyObjectHashMap would rebuild the wrapper from it.
        skyObjectHashMap = som;
        if (som != null)
            setSkyObject(som.getParseMap());
    }

    /**
     * Revalidates when forced, when never validated, or when the record was updated after the last
     * validation. The validator reports through a one-element array, and a true result writes the
     * map back into the field. lastValidated follows updatedAt, so a record whose updatedAt is
     * null and that was never validated validates on every call.
     */
    public void validate(boolean force) {
        if (force || lastValidated == null
                || (getUpdatedAt() != null && getUpdatedAt().after(lastValidated))) {

            boolean[] isValid = new boolean[1];
            isValid[0] = false;
            skyObjectHashMap.validate(isValid);
            if(isValid[0]) {
                // Storing the same wrapper again puts its map back into the field, which can mark
                // the field changed.
                setSkyObjectHashMap(skyObjectHashMap); // dirties if needed
            }

            if(getUpdatedAt() != null)
                lastValidated = new Date(getUpdatedAt().getTime());
        }
    }

    @Override
    public String toLogName() {
        String skyObjectName = getSkyObjectIdName();
        if (skyObjectName != null && skyObjectName.length() > 0) {
        }
        return super.toLogName();

    }
}
