/*
 * Parse-backed user equipment record that can be linked to a StaticEquipment. While it is linked,
 * getMake, getName, getType and getProperty read from the linked object for each field whose data
 * is available, and otherwise fall back to this record's own fields. Linking also copies make,
 * name and type into this record. The factory methods build unlinked records, optionally filled
 * with defaults for a type. Finalizing user data fetches an unloaded linked object, first from the
 * local datastore and then from the network if the server is connected, and preparing to persist
 * pins it locally unless it is already pinned.
 */
package com.norvelin.skysafari.scparse;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;

/**
 * User-owned equipment. When linked to a StaticEquipment, the make, name, type and
 * properties are taken from that StaticEquipment once its data is available.
 */

@ParseClassName("Equipment")
public class Equipment extends EquipmentBase {

    public static Equipment create() {
        final Equipment rval = new Equipment();
        rval.initialize();
        return rval;
    }

    /**
     * Builds an unlinked record with defaults chosen by type; a type outside the five branches
     * gets only the custom make, sort order 0 and the type string, and no name.
     */
    public static Equipment createForType(String equipmentType) {
        final Equipment rval = create();
        rval.initialize();
        rval.setUserDefaultsForType(equipmentType);
        return rval;
    }

    public static String getDataUpdateKey() { return UserData.getDataUpdateKeyForClass(Equipment.class); }

    @Override
    protected void finalizeAuxForUserData() {
        final StaticEquipment staticEquipment = getStaticEquipment();
        // Fetching happens only when a link exists and its data is not loaded yet; a loaded link
        // needs no work here.
        if ((staticEquipment != null) && ! staticEquipment.isDataAvailable()) {
            final Equipment owner = this;
            staticEquipment.fetchFromLocalDatastoreInBackground(new GetCallback<StaticEquipment>() {
                public void done(StaticEquipment staticEquipmentLD, ParseException e) {
                    // Records whether the local datastore already held the data; if it did, the
                    // network result below is not relinked and prepareAuxToPersistForUserData
                    // skips pinning.
                    staticEquipment.alreadyPinned = staticEquipment.isDataAvailable();
                    if (SCParse.inst().isParseServerConnected()) {
                        staticEquipment.fetchInBackground(new GetCallback<StaticEquipment>() {
                            @Override
                            public void done(StaticEquipment staticEquipmentNW, ParseException e) {
                                // The network copy replaces the link only when the local copy was
                                // missing, and going through setStaticEquipment also recopies
                                // make, name and type; fetch errors are ignored.
                                if ((staticEquipmentNW != null) && ! staticEquipmentNW.alreadyPinned) {
                                    owner.setStaticEquipment(staticEquipmentNW);
                                }
                            }
                        });
                    }
                }
            });
        }
        // Runs right away without waiting for the background fetches, so the linked data may still
        // be unloaded when the superclass finalizes.
        super.finalizeAuxForUserData();
    }

    @Override
    public String getMake() {
        final StaticEquipment staticEquipment = getStaticEquipment();
        // The check is made per field: for example, a link whose make is loaded but whose name is
        // not gives the linked make and this record's own name.
        if ((staticEquipment != null) && (staticEquipment.isDataAvailable(KEY_MAKE))) {
            return staticEquipment.getMake();
        }
        return super.getMake();
    }

    @Override
    public String getName() {
        final StaticEquipment staticEquipment = getStaticEquipment();
        if ((staticEquipment != null) && (staticEquipment.isDataAvailable(KEY_NAME))) {
            return staticEquipment.getName();
        }
        return super.getName();
    }

    @Override
    protected Object getProperty(String propertyName) {
        final StaticEquipment staticEquipment = getStaticEquipment();
        if ((staticEquipment != null) && (staticEquipment.isDataAvailable(KEY_PROPERTIES))) {
            return staticEquipment.getProperty(propertyName);
        }
        return super.getProperty(propertyName);
    }

    public StaticEquipment getStaticEquipment() {
        return (StaticEquipment) get(KEY_STATICEQUIPMENT);
    }

    @Override
    public String getType() {
        final StaticEquipment staticEquipment = getStaticEquipment();
        if ((staticEquipment != null) && (staticEquipment.isDataAvailable(KEY_TYPE))) {
            return staticEquipment.getType();
        }
        return super.getType();
    }

    @Override
    public boolean isEditable() {
        // Only unlinked, custom records are editable; linked ones take their data from the
        // StaticEquipment.
        return (getStaticEquipment() == null);
    }

    @Override
    public void prepareAuxToPersistForUserData(SaveCallback callback) {

        final StaticEquipment staticEquipment = getStaticEquipment();
        // With no link, a link already pinned from the local datastore, or a link with no data,
        // the callback is called at once with null; otherwise the callback is handed to
        // pinAndMark.
        if ((staticEquipment == null) || staticEquipment.alreadyPinned || ! staticEquipment.isDataAvailable()) {
            if (callback != null) callback.done(null);   // nothing to do
        } else {
            staticEquipment.pinAndMark(callback);
        }
    }

    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();
        // The link is cleared after the superclass preparation, so the deleted record no longer
        // refers to the StaticEquipment.
        setStaticEquipment(null);
    }

    public void setStaticEquipment(StaticEquipment staticEquipment) {
        // The link is stored before syncing because syncFieldsWithStaticEquipment reads it back;
        // passing null stores no link and leaves the copied fields as they were.
        put(KEY_STATICEQUIPMENT, staticEquipment);
        syncFieldsWithStaticEquipment();
    }

    Equipment setUserDefaultsForType(String equipmentType) {
        // The link is cleared first so the record counts as editable and the getters use the
        // defaults set below.
        setStaticEquipment(null);
        setSortOrder(0);
        setTypeInternal(equipmentType);
        setMake(SCParse.inst().getStringFromOwner(R.string.equipment_custom));
        if (equipmentType.equals(TYPE_BARLOW_REDUCER)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledbarlow));
            // A Barlow defaults to 2x; binoculars to 50 aperture, 10x and a 6 field of view; a
            // telescope to 200 aperture and 1200 focal length.
            setMagnification(2f);
        } else if (equipmentType.equals(TYPE_BINOCULARS)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledbinocular));
            setAperture(50f);
            setMagnification(10f);
            setFieldOfView(6f);
        } else if (equipmentType.equals(TYPE_CAMERA)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledcamera));
            setSensorWidthInPixels(3326f);
            setSensorHeightInPixels(2504f);
            setSensorPixelWidth(5.4f);
            setSensorPixelHeight(5.4f);
            setSensorOffsetX(0f);
            setSensorOffsetY(0f);
        } else if (equipmentType.equals(TYPE_EYEPIECE)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledeyepiece));
            setFocalLength(10f);
            setApparentFOV(70f);
        } else if (equipmentType.equals(TYPE_TELESCOPE)) {
            setName(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_untitledtelescope));
            setAperture(200f);
            setFocalLength(1200f);
        }
        return this;
    }

    /**
     * Copies make, name and type into this record's own fields, so the stored record carries them
     * even when the linked object's data isn't loaded.
     */
    void syncFieldsWithStaticEquipment() {
        final StaticEquipment staticEquipment = getStaticEquipment();
        if (staticEquipment != null) {
            put(KEY_MAKE, staticEquipment.getMake());
            put(KEY_NAME, staticEquipment.getName());
            setTypeInternal(staticEquipment.getType());
        }
    }

    /**
     * Field name of the link; EquipmentArrayMgr passes it to query include so that queries return
     * the linked object with each record.
     */
    static String KEY_STATICEQUIPMENT = "staticEquipment";
}
