/*
 * Keeps a user's loaded Equipment list, inherited from SCParseObjectArrayMgr, together with a map
 * from each of the five equipment types to the loaded items of that type. Installing, adding and
 * removing objects keep both structures in step. Queries include the linked StaticEquipment, and
 * pinning stores the equipment first and then the StaticEquipment it links to. Reordering and
 * sorting work inside the per-type lists. Deletion first counts how many FOV indicators and
 * observations refer to the item, to build a warning.
 */
package com.norvelin.skysafari.scparse;

import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages the user's Equipment objects and offers convenience methods for
 * partitioning equipment by type. The equipmentMap keeps, for each equipment
 * type, a list of all loaded Equipment of that type.
 */
public class EquipmentArrayMgr extends SCParseObjectArrayMgr<Equipment> {

    /**
     * A new array is returned on each call; these five strings are the only keys the map ever
     * gets, so an item of any other type is kept only in loadedObjects.
     */
    public static String[] allEquipmentTypes() {
        return new String[] {
                EquipmentBase.TYPE_BARLOW_REDUCER,
                EquipmentBase.TYPE_BINOCULARS,
                EquipmentBase.TYPE_CAMERA,
                EquipmentBase.TYPE_EYEPIECE,
                EquipmentBase.TYPE_TELESCOPE
        };
    }

    public static EquipmentArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static EquipmentArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (EquipmentArrayMgr) SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, Equipment.class);
    }

    /**
     * Built lazily with an empty list for every type, so the type getters return a list (possibly
     * empty) rather than null.
     */
    private HashMap<String, ArrayList<Equipment>> getEquipmentMap() {
        if (equipmentMap == null) {
            equipmentMap = new HashMap<>();
            for (String equipmentType : allEquipmentTypes()) {
                equipmentMap.put(equipmentType, new ArrayList<Equipment>());
            }
        }
        return equipmentMap;
    }

    private void refreshEquipmentMap(List<Equipment> currentEquipment) {
        // Nulling the field makes getEquipmentMap rebuild empty lists; for example, loading
        // [telescope A, eyepiece B, telescope C] gives telescopes [A, C], eyepieces [B] and every
        // other list empty.
        equipmentMap = null;
        ArrayList<Equipment> typeEquipment;
        for (Equipment equipment : currentEquipment) {
            typeEquipment = getEquipmentMap().get(equipment.getType());
            if (typeEquipment != null) typeEquipment.add(equipment);
        }
    }

    @Override
    public ParseQuery addIncludeKeysToQuery(ParseQuery query) {
        // Including the link makes the query fetch each StaticEquipment with its Equipment, so the
        // getters can use the linked data at once.
        query.include(Equipment.KEY_STATICEQUIPMENT);
        return query;
    }

    @Override
    protected void addToLoadedObjectsArray(Equipment object) {
        super.addToLoadedObjectsArray(object);

        // An item whose type is not one of the five is added only to the base list.
        final ArrayList<Equipment> rval = getEquipmentMap().get(object.getType());
        if (rval != null) {
            rval.add(object);
        }
    }

    public ArrayList<Equipment> getBarlowReducers() {
        return getEquipmentMap().get(EquipmentBase.TYPE_BARLOW_REDUCER);
    }

    public ArrayList<Equipment> getBinoculars() {
        return getEquipmentMap().get(EquipmentBase.TYPE_BINOCULARS);
    }

    public ArrayList<Equipment> getCameras() {
        return getEquipmentMap().get(EquipmentBase.TYPE_CAMERA);
    }

    public ArrayList<Equipment> getEyepieces() {
        return getEquipmentMap().get(EquipmentBase.TYPE_EYEPIECE);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return Equipment.class;
    }

    public ArrayList<Equipment> getTelescopes() {
        return getEquipmentMap().get(EquipmentBase.TYPE_TELESCOPE);
    }

    public boolean hasEquipment(EquipmentBase equipment) {
        if (equipment == null) {
            return false;
        } else if (equipment instanceof Equipment) {
            // An Equipment counts as present only if the loaded list contains it, using that
            // list's equality check.
            return loadedObjects.contains(equipment);
        } else if (equipment instanceof StaticEquipment) {
            StaticEquipment staticEquipment;
            // A StaticEquipment counts as present when any loaded Equipment links to an object
            // equal to it.
            for (Equipment e : loadedObjects) {
                staticEquipment = e.getStaticEquipment();
                if ((staticEquipment != null) && equipment.equals(staticEquipment)) return true;
            }
        }
        return false;
    }

    @Override
    public void installLoadedObjects(List<Equipment> loaded) {
        refreshEquipmentMap(loaded);
        super.installLoadedObjects(loaded);
    }

    @Override
    public boolean moveLoadedObject(int from, int to) {
        // A single flat index can't be used because order is kept per type, so this always refuses
        // and returns false.
        Log.e("SCParse/.....DATA", "moveLoadedObject(int,int) not supported for Equipment");
        return false;
    }

    /**
     * Both indexes refer to the object's own type list, so the type must be one of the five; an
     * object not in that list gives false.
     */
    public boolean moveLoadedObject(Equipment object, int to) {
        final ArrayList<Equipment> typeEquipment = getEquipmentMap().get(object.getType());
        int from = typeEquipment.indexOf(object);
        if (from >= 0) return moveObjectInArray(from, to, typeEquipment);
        return false;
    }

    @Override
    protected void pinAndMarkAll(ArrayList<Equipment> list, final SaveCallback callback) {
        if (list == null) {
            if (callback != null) callback.done(null);
            return;
        }
        // The pin works on a copy, so changes made to the passed list while the background pin
        // runs don't affect the loop below.
        final ArrayList<Equipment> localLoadedObjects = (ArrayList<Equipment>) list.clone();
        SCParseObject.pinAllInBackground(getPinName(), localLoadedObjects, new SaveCallback() {
            public void done(ParseException e) {
                // The failure is reported, and the static equipment step still runs whether or not
                // the first pin succeeded.
                handleFailure("pinAndMarkAll : pinAllInBackground", e);

                ArrayList<StaticEquipment> staticEquipmentObjects = new ArrayList<StaticEquipment>();
                Equipment eo;
                StaticEquipment seo;
                String staticEquipmentPinName = null;
                for (Object o : localLoadedObjects) {
                    eo = (Equipment) o;
                    // Every item in the copy is marked as pinned, even when the pin reported an
                    // error.
                    eo.alreadyPinned = true;
                    // Only equipment with loaded data contributes its link; the pin name is taken
                    // from the last link found, and stays null with an empty list when there are
                    // none.
                    if (eo.isDataAvailable()) {
                        seo = eo.getStaticEquipment();
                        if (seo != null) {
                            staticEquipmentObjects.add(eo.getStaticEquipment());
                            staticEquipmentPinName = seo.getPinName();
                        }
                    }
                }
                // The caller's callback is passed to this second pin, so it is told only after
                // both pins are done.
                SCParseObject.pinAllInBackground(staticEquipmentPinName, staticEquipmentObjects, callback);
            }
        });
    }

    @Override
    protected boolean removeFromLoadedObjectsArray(final Equipment obj) {
        // The item is taken out of its type list first; the result is the base list's removal
        // result.
        ArrayList<Equipment> typeEquipment = getEquipmentMap().get(obj.getType());
        if (typeEquipment != null) typeEquipment.remove(obj);
        return super.removeFromLoadedObjectsArray(obj);
    }

    @Override
    public void removeLoadedObject(final Equipment object, DeleteCallback callback) {

        // Counts how many of the already loaded observations and FOVs reference this equipment
        SCParseObjectArrayMgr<FOVIndicator> fovMgr = getUserData().getObjectMgr(FOVIndicator.class);
        // References are counted only among objects that are already loaded by the FOV and
        // observation managers.
        int fovRefs = fovMgr.countReferenceToObjectInLoadedObjects(object);
        SCParseObjectArrayMgr<SkyObjectObservation> obsMgr = getUserData().getObjectMgr(SkyObjectObservation.class);
        int obsRefs = obsMgr.countReferenceToObjectInLoadedObjects(object);
        String warningTitle = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeletetitle_format), object.getName());
        String warningMessage = "";
        // The message depends on which counts are nonzero: for example, obsRefs 2 with fovRefs 0
        // uses the observation-only format with 2; both at zero leave the message empty.
        if ((fovRefs > 0) || (obsRefs > 0)) {
            if ((fovRefs > 0) && (obsRefs > 0)) {
                warningMessage = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeleteobsfov_format), obsRefs, fovRefs);
            } else if ((obsRefs > 0)) {
                warningMessage = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeleteobs_format), obsRefs);
            } else if ((fovRefs > 0)) {
                warningMessage = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cantdeletefov_format), fovRefs);
            }
        }

        // The title is always built from the item's name, while the message is empty when nothing
        // refers to the item.
        removeLoadedObjectWarnOrForce(object, warningTitle, warningMessage, callback);
    }

    @Override
    public boolean sortLoadedObjectsToMatchObjectOrder() {
        boolean rval = false;
        for (String type : allEquipmentTypes()) {

            // Each type list is sorted on its own, and "|| rval" comes after the call so every
            // type is still sorted after an earlier one reports a change.
            rval = SortedObjectArray.sortArrayToMatchObjectOrder(getEquipmentMap().get(type)) || rval;
        }
        if (rval) {
            // When any list changed order, all loaded equipment is pinned and saved without a
            // callback.
            pinAndSaveAll(loadedObjects, null);
        }
        return rval;
    }

    // Hashmap of type -> equipment
    private HashMap<String, ArrayList<Equipment>> equipmentMap = null;
}
