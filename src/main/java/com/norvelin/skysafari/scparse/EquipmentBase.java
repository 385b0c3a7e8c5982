/*
 * Wraps a stored equipment record that has a type string selecting one of five kinds. Its
 * measurements sit in a nested "properties" map, not in top-level fields. Static helpers turn a
 * type key into localized singular, plural and "create custom" labels. Float getters read through
 * getProperty and getPropertyAsFloat, which convert numbers or numeric strings and fall back to 0.
 * getDetailText combines those getters into a per-type summary. Every setter is gated by
 * isEditable, which returns false here, so on this class writes only log an error and leave the
 * record unchanged.
 */
package com.norvelin.skysafari.scparse;

import com.norvelin.skysafari.R;

import java.util.HashMap;
import java.util.Map;

public class EquipmentBase extends SCParseObject {
    /**
     * Stored at the top level of the record and read by getType. The five TYPE_ values below are
     * the only ones setTypeInternal accepts.
     */
    public static String KEY_TYPE = "type";
    public static String TYPE_BARLOW_REDUCER = "barlowReducer";
    public static String TYPE_BINOCULARS = "binoculars";
    public static String TYPE_CAMERA = "camera";
    public static String TYPE_EYEPIECE = "eyepiece";
    public static String TYPE_TELESCOPE = "telescope";

    /**
     * Names the nested map itself. The keys that follow are entries inside that map, reached
     * through getProperty and setProperty rather than as record fields.
     */
    static String KEY_PROPERTIES = "properties";
    static String KEY_APERTURE = "aperture";
    static String KEY_FOCALLENGTH = "focalLength";
    static String KEY_FIELDOFVIEW = "fieldOfView";
    static String KEY_SENSORWIDTHINPIXELS = "sensorWidthInPixels";
    static String KEY_SENSORHEIGHTINPIXELS = "sensorHeightInPixels";
    static String KEY_SENSORPIXELWIDTH = "sensorPixelWidth";

    static String KEY_SENSORPIXELHEIGHT = "sensorPixelHeight";
    static String KEY_SENSOROFFSETX = "sensorOffsetX";
    static String KEY_SENSOROFFSETY = "sensorOffsetY";
    static String KEY_APPARENTFOV = "apparentFOV";
    static String KEY_MAGNIFICATION = "magnification";

    /**
     * Make is a top-level field read with getString and written with put, unlike the measurement
     * keys above.
     */
    static String KEY_MAKE = "make";

    /**
     * Inserts the singular label into a localized format string. An unknown or null type has an
     * empty label, so the method returns "" instead of filling the format with nothing.
     */
    public static String getCreateCustomLabelForType(String equipTypeKey) {
        String typeLabel = getLabelForType(equipTypeKey);
        if (typeLabel.length() > 0) {
            return String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_createcustom_format), typeLabel);
        } else {
            return "";
        }
    }

    /**
     * Matching uses case-sensitive equals, so "Camera" falls through every branch. Both null and
     * unrecognized keys return "".
     */
    public static String getLabelForType(String equipTypeKey) {
        String theLabel = "";
        if (equipTypeKey == null) {
            return theLabel;
        }

        if (equipTypeKey.equals(TYPE_BARLOW_REDUCER)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_barlowReducer);
        } else if (equipTypeKey.equals(TYPE_BINOCULARS)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_binoculars);
        } else if (equipTypeKey.equals(TYPE_CAMERA)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_camera);
        } else if (equipTypeKey.equals(TYPE_EYEPIECE)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_eyepiece);
        } else if (equipTypeKey.equals(TYPE_TELESCOPE)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentsingular_telescope);
        }

        return theLabel;
    }

    /**
     * Uses the same matching and empty-string fallback as getLabelForType, but reads the plural
     * string resources.
     */
    public static String getPluralLabelForType(String equipTypeKey) {
        String theLabel = "";
        if (equipTypeKey == null) {
            return theLabel;
        }

        if (equipTypeKey.equals(TYPE_BARLOW_REDUCER)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_barlowReducer);
        } else if (equipTypeKey.equals(TYPE_BINOCULARS)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_binoculars);
        } else if (equipTypeKey.equals(TYPE_CAMERA)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_camera);
        } else if (equipTypeKey.equals(TYPE_EYEPIECE)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_eyepiece);
        } else if (equipTypeKey.equals(TYPE_TELESCOPE)) {
            theLabel = SCParse.inst().getStringFromOwner(R.string.scparse_equipmentplural_telescope);
        }

        return theLabel;
    }

    /**
     * A missing map, a missing key or a value of any other type (for example a Boolean) gives 0. A
     * Number is converted with floatValue, and a String is parsed, so "8.5" gives 8.5f while "abc"
     * is caught and also gives 0. A stored 0 and an absent value therefore look the same to
     * callers.
     */
    private float getPropertyAsFloat(String key) {
        float retVal = 0;

        Object propertyVal = getProperty(key);
        if (propertyVal == null) return retVal;

        try {

            if (propertyVal instanceof Number) {
                retVal = ((Number) propertyVal).floatValue();
            } else if (propertyVal instanceof String) {
                retVal = Float.parseFloat((String) propertyVal);
            }

        } catch (NumberFormatException e) {
            // unparsable values read as 0
        }

        return retVal;
    }

    private String getPropertyAsString(String key) {
        // Returns null when the key is absent. A stored value that is not a String makes the cast
        // throw ClassCastException.
        return (String) getProperty(key);
    }

    /**
     * True for exactly the five TYPE_ constants. null and any other string give false.
     */
    public static boolean isValidEquipmentType(String equipTypeKey) {
        return ((equipTypeKey != null)
                && (equipTypeKey.equals(TYPE_BARLOW_REDUCER)
                || equipTypeKey.equals(TYPE_BINOCULARS)
                || equipTypeKey.equals(TYPE_CAMERA)
                || equipTypeKey.equals(TYPE_EYEPIECE)
                || equipTypeKey.equals(TYPE_TELESCOPE)));
    }

    private void setPropertyAsFloat(String key, float newVal) {
        // The float is autoboxed to a Float before it is stored, so getPropertyAsFloat reads it
        // back through its Number branch. Like every property write, this is skipped when
        // isEditable is false.
        setProperty(key, newVal);
    }

    //
    // accessors
    //
    public float getAperture() {
        return getPropertyAsFloat(KEY_APERTURE);
    }
    public float getApparentFOV() {
        return getPropertyAsFloat(KEY_APPARENTFOV);
    }

    public String getDetailText() {
        String detailTxt = "";

        // Until the record's data is available, returns a "fetching" placeholder rather than
        // formatting zero measurements.
        if (!isDataAvailable()) {
            detailTxt = SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
            return detailTxt;
        }

        String eqType = getType();
        // A missing type returns "" here. An unknown type also ends as "" because it matches no
        // branch below.
        if (eqType == null) return detailTxt;

        if (eqType.equals(TYPE_BARLOW_REDUCER)) {
            detailTxt = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_barlowdetail_format),
                    getMagnification());
        } else if (eqType.equals(TYPE_BINOCULARS)) {
            detailTxt = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_binoculardetail_format),
                    getAperture(), getMagnification());
        } else if (eqType.equals(TYPE_CAMERA)) {
            // The camera summary uses sensor dimensions derived from pixel counts and pixel sizes,
            // not stored widths.
            detailTxt = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_cameradetail_format),
                    getSensorWidthInMm(), getSensorHeightInMm());
        } else if (eqType.equals(TYPE_EYEPIECE)) {
            detailTxt = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_eyepiecedetail_format),
                    getApparentFOV(), getFocalLength());
        } else if (eqType.equals(TYPE_TELESCOPE)) {
            detailTxt = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_equipment_telescopedetail_format),
                    getAperture(), getFocalLength());
        }

        return detailTxt;
    }
    public float getFieldOfView() {
        return getPropertyAsFloat(KEY_FIELDOFVIEW);
    }
    public float getFocalLength() {
        return getPropertyAsFloat(KEY_FOCALLENGTH);
    }

    public float getMagnification() {
        return getPropertyAsFloat(KEY_MAGNIFICATION);
    }

    public String getMake() {
        return getString(KEY_MAKE);
    }

    /**
     * An absent properties map and an absent key both yield null, which the typed getters turn
     * into 0.
     */
    protected Object getProperty(String key) {
        Object theProperty = null;

        Map<String, Object> props = getMap(KEY_PROPERTIES);
        if (props != null) {
            theProperty = props.get(key);
        }

        return theProperty;
    }

    public float getSensorHeightInMm() {
        // Multiplies the pixel count by the pixel height and divides by 1000, for example 3000 ×
        // 4.5 = 13500, giving 13.5. If either property is missing it reads as 0, so the result is
        // 0.
        return (getSensorHeightInPixels() * getSensorPixelHeight())/1000.0f;
    }
    public float getSensorHeightInPixels() {
        return getPropertyAsFloat(KEY_SENSORHEIGHTINPIXELS);
    }
    public float getSensorOffsetX() {
        return getPropertyAsFloat(KEY_SENSOROFFSETX);
    }
    public float getSensorOffsetY() {
        return getPropertyAsFloat(KEY_SENSOROFFSETY);
    }
    public float getSensorPixelHeight() {
        return getPropertyAsFloat(KEY_SENSORPIXELHEIGHT);
    }
    public float getSensorPixelWidth() {
        return getPropertyAsFloat(KEY_SENSORPIXELWIDTH);
    }
    public float getSensorWidthInMm() {
        // Multiplies the pixel count by the pixel width and divides by 1000, for example 4000 ×
        // 3.76 = 15040, giving 15.04.
        return (getSensorWidthInPixels() * getSensorPixelWidth())/1000.0f;
    }
    public float getSensorWidthInPixels() {
        return getPropertyAsFloat(KEY_SENSORWIDTHINPIXELS);
    }
    public String getType() {
        return getString(KEY_TYPE);
    }

    public boolean isEditable() {
        // Because this returns false, setName, setMake, setType and setProperty all log and skip
        // their write. An override of this method is what enables writes.
        return false;
    }

    //
    // setters
    //
    public void setAperture(float newAperture) {
        setPropertyAsFloat(KEY_APERTURE, newAperture);
    }
    public void setApparentFOV(float newApparentFOV) {
        setPropertyAsFloat(KEY_APPARENTFOV, newApparentFOV);
    }
    public void setFieldOfView(float newFieldOfView) {
        setPropertyAsFloat(KEY_FIELDOFVIEW, newFieldOfView);
    }
    public void setFocalLength(float newFocalLength) {
        setPropertyAsFloat(KEY_FOCALLENGTH, newFocalLength);
    }
    public void setMagnification(float newMagnification) {
        setPropertyAsFloat(KEY_MAGNIFICATION, newMagnification);
    }

    public void setMake(String newMake) {
        if (isEditable()) {
            put(KEY_MAKE, newMake);
        } else {
            SCParseLog.e("SCParse/.....DATA", "Can't set make of " + toLogName());
        }
    }

    public void setName(String newName) {
        if (isEditable()) {
            // The name is written through the parent class only when the record is editable.
            super.setName(newName);
        } else {
            SCParseLog.e("SCParse/.....DATA", "Can't set name of " + toLogName());
        }
    }

    protected void setProperty(String key, Object value) {
        if (isEditable()) {
            // Reuses the existing properties map or starts a new one, so other entries already
            // present are kept.
            Map<String, Object> props = getMap(KEY_PROPERTIES);
            if (props == null) {
                props = new HashMap<String, Object>();
            }
            props.put(key, value);

            // Writing the map back under KEY_PROPERTIES is what keeps a newly created map. Without
            // this put, that map and its new entry would be discarded.
            put(KEY_PROPERTIES, props);
        } else {
            SCParseLog.e("SCParse/.....DATA", "Can't set a property on " + toLogName());
        }
    }

    public void setSensorHeightInPixels(float newSensorHeightInPixels) {
        setPropertyAsFloat(KEY_SENSORHEIGHTINPIXELS, newSensorHeightInPixels);
    }
    public void setSensorOffsetX(float newSensorOffsetX) {
        setPropertyAsFloat(KEY_SENSOROFFSETX, newSensorOffsetX);
    }
    public void setSensorOffsetY(float newSensorOffsetY) {
        setPropertyAsFloat(KEY_SENSOROFFSETY, newSensorOffsetY);
    }
    public void setSensorPixelHeight(float newPixelHeight) {
        setPropertyAsFloat(KEY_SENSORPIXELHEIGHT, newPixelHeight);
    }
    public void setSensorPixelWidth(float newPixelWidth) {
        setPropertyAsFloat(KEY_SENSORPIXELWIDTH, newPixelWidth);
    }

    public void setSensorWidthInPixels(float newSensorWidthInPixels) {
        setPropertyAsFloat(KEY_SENSORWIDTHINPIXELS, newSensorWidthInPixels);
    }

    /**
     * Applies the editable gate, then hands off to setTypeInternal for validation. Code that calls
     * setTypeInternal directly bypasses the gate but not the validation.
     */
    public void setType(String newType) {
        if (isEditable()) {
            setTypeInternal(newType);
        } else {
            SCParseLog.e("SCParse/.....DATA", "Can't set type of " + toLogName());
        }
    }

    protected void setTypeInternal(String newType) {
        // An invalid type is only logged, and the previously stored type stays in place.
        if (isValidEquipmentType(newType)) {
            put(KEY_TYPE, newType);
        } else {
            SCParseLog.e("SCParse/.....DATA", newType + " is not a valid type for " + toLogName());
        }
    }

    public String toLogName() {
        // The type is concatenated with no separator, so a missing type prints as "null". For
        // example, type "camera", name "X" and id "abc" give "cameraX (abc)".
        String typeString = getType();

        String objectID = getObjectId();
        // A record without an object id, either null or empty, is labelled "local only" in the log
        // text.
        if ((objectID == null) || (objectID.length() == 0)) {
            objectID = "local only";
        }
        if (has(KEY_NAME)) {
            return typeString + getString(KEY_NAME) + " (" + objectID + ")";
        } else {
            return typeString + objectID;
        }
    }
}
