/*
 * Stores one field-of-view indicator as a Parse object whose fields hold a colour, a rotation, a
 * name, an on flag, and either a custom angular size or pointers to Equipment (telescope,
 * eyepiece, camera, Barlow/reducer, binoculars, guide chip). The setters keep these choices
 * mutually exclusive by clearing conflicting pointers, and several then switch the indicator off
 * when hasValidEquipmentCombination fails. getDescriptionText, getDetailText, getFOVLabel and
 * getFOVWidth check the equipment in the same order: custom size first, then a telescope with an
 * eyepiece or camera, then binoculars. They only read equipment whose data is already fetched, so
 * callers may see placeholder text or zeros until then.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.R;

/** ParseObject subclass for FOV indicators
 *
 */
@ParseClassName("FOVIndicator")
public class FOVIndicator extends SCParseObject {

    /**
     * Field names for the indicator's own values; unset colour components read as 1, and other
     * unset numbers read as 0.
     */
    public static final String KEY_COLORBLUE = "colorBlue";
    public static final String KEY_COLORGREEN = "colorGreen";
    public static final String KEY_COLORRED = "colorRed";
    public static final String KEY_CUSTOMFOV = "customFOV";
    public static final String KEY_CUSTOMFOVHEIGHT = "customFOVHeight"; // only used when rectangular
    public static final String KEY_FOVON = "fovOn";
    public static final String KEY_GUIDECHIP = "guideChip";
    public static final String KEY_USECUSTOMFOV = "useCustomFOV";
    public static final String KEY_NAME = "name";
    public static final String KEY_ROTATIONANGLE = "rotationAngle";
    public static final String KEY_ROTATIONCOORDS = "rotationCoords";

    /**
     * Equipment pointer fields are keyed by the same strings EquipmentBase uses as type names.
     * FOVIndicatorArrayMgr passes these keys to the query's include so the pointed objects are
     * fetched along with the indicator.
     */
    public static final String KEY_BARLOW_REDUCER = EquipmentBase.TYPE_BARLOW_REDUCER;
    public static final String KEY_BINOCULARS = EquipmentBase.TYPE_BINOCULARS;
    public static final String KEY_CAMERA = EquipmentBase.TYPE_CAMERA;
    public static final String KEY_EYEPIECE = EquipmentBase.TYPE_EYEPIECE;
    public static final String KEY_TELESCOPE = EquipmentBase.TYPE_TELESCOPE;


    // helpers

    static public FOVIndicator create() {
        // Builds the indicator through initialize() and stores explicit defaults: red 0, green 1,
        // blue 1, and no rotation. Equipment, custom size and the on flag stay unset, so
        // getUseCustomFOV and getFOVOn read false until they are set.
        FOVIndicator fovi = new FOVIndicator();
        fovi.initialize();
        fovi.setColorRed(0);
        fovi.setColorGreen(1);
        fovi.setColorBlue(1);
        fovi.setRotationAngle(0);
        fovi.setRotationCoords(0);

        return fovi;
    }

    static public String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(FOVIndicator.class);
    }

    /**
     * Returns null both when the field is missing and when it holds null; otherwise it casts the
     * stored value to Equipment. The result may still be unfetched, so callers test
     * isDataAvailable before reading its values.
     */
    private Equipment getEquipmentByKey(String key) {
        if (propertyByKeyIsNull(key)) {
            return null;
        } else {
            return (Equipment) get(key);
        }
    }

    /**
     * FOVIndicatorArrayMgr uses this for its default indicators; create() supplies the colour and
     * rotation defaults before the custom size is applied.
     */
    static FOVIndicator makeCustomWithFOV(float fovValue) {
        return create().initAsCustomWithFOV(fovValue);
    }

    // methods

    public Equipment getBarlowReducer() {
        return getEquipmentByKey(KEY_BARLOW_REDUCER);
    }
    public Equipment getBinoculars() {
        return getEquipmentByKey(KEY_BINOCULARS);
    }
    public Equipment getCamera() {
        return getEquipmentByKey(KEY_CAMERA);
    }

    public float getColorBlue() {
        Number n = getNumber(KEY_COLORBLUE);
        // With nothing stored, all three getters give 1, 1, 1, whereas create() stores red as 0.
        return n != null ? n.floatValue() : 1;
    }

    public float getColorGreen() {
        Number n = getNumber(KEY_COLORGREEN);
        return n != null ? n.floatValue() : 1;
    }

    public float getColorRed() {
        Number n = getNumber(KEY_COLORRED);
        return n != null ? n.floatValue() : 1;
    }

    /** Custom FOV in degrees */
    public float getCustomFOV() {
        Number n = getNumber(KEY_CUSTOMFOV);
        return n != null ? n.floatValue() : 0;
    }

    /** Custom FOV rectangle height in degrees */
    public float getCustomFOVHeight() {
        Number n = getNumber(KEY_CUSTOMFOVHEIGHT);
        return n != null ? n.floatValue() : 0;
    }

    public String getDescriptionText() {
        // The checks run in this order: own data not fetched, invalid combination, non-empty name,
        // custom size, then fetched equipment. The first match wins, so a named indicator shows
        // its name whatever its gear.
        if (!isDataAvailable()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
        }
        if (!hasValidEquipmentCombination()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_chooseequipment);
        }
        String name = getName();
        if (name.length() > 0) {
            return name;
        }
        if (getUseCustomFOV()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_custom);
        }
        // The combination was valid, so a telescope pointer here is paired with an eyepiece or
        // camera pointer. If that partner is not yet fetched, the bare telescope name below is
        // returned.
        if (getTelescope() != null && getTelescope().isDataAvailable()) {
            if (getEyepiece() != null && getEyepiece().isDataAvailable()) {
                if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
                    return String.format(
                            SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopeeyepiecebarlow_format),
                            getTelescope().getName(),
                            getEyepiece().getName(),
                            getBarlowReducer().getName()
                    );
                } else {
                    return String.format(
                            SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopeeyepiece_format),
                            getTelescope().getName(),
                            getEyepiece().getName()
                    );
                }
            } else if (getCamera() != null && getCamera().isDataAvailable()) {
                if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
                    return String.format(
                            SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopecamerabarlow_format),
                            getTelescope().getName(),
                            getCamera().getName(),
                            getBarlowReducer().getName()
                    );
                } else {
                    return String.format(
                            SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_telescopecamera_format),
                            getTelescope().getName(),
                            getCamera().getName()
                    );
                }
            } else {
                return getTelescope().getName();
            }
        } else if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
            return getBinoculars().getName();
        } else {
            // Reached when the referenced telescope or binoculars are still unfetched, because
            // hasValidEquipmentCombination only looks at the pointers.
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_chooseequipment);
        }
    }

    /**
     * Builds the numeric summary: true field, magnification and exit pupil for eyepieces and
     * binoculars, and width by height for cameras and rectangular custom sizes. It falls back to
     * the superclass text when no branch applies.
     */
    @Override
    public String getDetailText() {
        // wait until all referenced objects are available
        boolean wait = !isDataAvailable() |
                (getBarlowReducer() != null && !getBarlowReducer().isDataAvailable()) |
                (getBinoculars() != null && !getBinoculars().isDataAvailable()) |
                (getCamera() != null && !getCamera().isDataAvailable()) |
                (getEyepiece() != null && !getEyepiece().isDataAvailable()) |
                (getTelescope() != null && !getTelescope().isDataAvailable());
        // The non-short-circuit | evaluates every term. Any referenced object that is still
        // unfetched yields the fetching text instead of figures computed from partial data.
        if (wait) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
        }

        if (!hasValidEquipmentCombination()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_invalidequipmentcombo);
        }

        // The Barlow/reducer magnification multiplies the telescope focal length in both the
        // eyepiece and camera formulas; the factor stays 1 when none is fetched.
        double effectiveBarlowFactor = 1;
        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
            effectiveBarlowFactor = getBarlowReducer().getMagnification();
        }

        if (getUseCustomFOV()) {
            // A height of 0 marks a circular custom field, so only the diameter is printed.
            if (getCustomFOVHeight() == 0) {
                return  String.format(
                        SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_customfovformat),
                        getCustomFOV()
                );
            } else {
                return  String.format(
                        SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_customfovwithheightformat),
                        getCustomFOV(),
                        getCustomFOVHeight()
                );
            }
        } else if (getTelescope() != null && getTelescope().isDataAvailable()) {
            // telescope plus eyepiece case
            if (getEyepiece() != null && getEyepiece().isDataAvailable() && getEyepiece().getFocalLength() > 0) {
                // Magnification is effective focal length over eyepiece focal length; the true
                // field and exit pupil are the apparent field and aperture divided by it. For
                // example, 1000 mm with a 2x Barlow and a 25 mm eyepiece gives 80x, a 50° apparent
                // field gives 0.625°, and a 200 mm aperture gives 2.5 mm. The eyepiece focal
                // length > 0 test keeps the division defined.
                double obj1Mag = getTelescope().getFocalLength() * effectiveBarlowFactor / getEyepiece().getFocalLength();
                double obj1AppFOV = getEyepiece().getApparentFOV() / obj1Mag;
                double obj1Exit = getTelescope().getAperture() / obj1Mag;
                return  String.format(
                        SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_scopefovandmagformat),
                        obj1AppFOV,
                        obj1Mag,
                        obj1Exit);
            } else if (getCamera() != null && getCamera().isDataAvailable() && getTelescope().getFocalLength() > 0) {
                // telescope + camera case
                double kFactor = getTelescope().getFocalLength() * 2.0F * effectiveBarlowFactor;
                // Each side spans 2·atan(sensor size / (2·effective focal length)) in degrees. For
                // example, a 36 mm width at 1000 mm gives 2·atan(0.018) ≈ 0.036 rad ≈ 2.06°.
                double fov1 = AstroLib.RAD_TO_DEG(Math.atan(getCamera().getSensorWidthInMm() / kFactor) * 2.0);
                double fov2 = AstroLib.RAD_TO_DEG(Math.atan(getCamera().getSensorHeightInMm() / kFactor) * 2.0);
                return String.format(
                        SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_camerawidthandheightformat),
                        fov1,
                        fov2);
            } else {
                // Reached when neither formula can run, for example an eyepiece with focal length
                // 0 and no camera.
                return SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_mustchooseeyepieceorcam);
            }
        } else if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
            Equipment b = getBinoculars();
            double magnification = b.getMagnification();
            // The binocular exit pupil is aperture over magnification, so 50 mm at 10x gives 5 mm;
            // the field of view is taken directly from the equipment.
            return String.format(
                    SCParse.inst().getStringFromOwner(R.string.scparse_fovindicator_binocularfovandmagformat),
                    (double) b.getFieldOfView(),
                    magnification,
                    b.getAperture() / magnification
            );
        }
        return super.getDetailText();
    }

    public Equipment getEyepiece() {
        return getEquipmentByKey(KEY_EYEPIECE);
    }

    /**
     * Discards height and offsets, so for a camera or a rectangular custom field this is only the
     * width in degrees.
     */
    public double getFOV() {
        float [] width = {0};
        float [] height = {0};
        float [] xoffset = {0};
        float [] yoffset = {0};
        getFOVWidth(width, height, xoffset, yoffset);
        return width[0];
    }

    public String getFOVLabel() {
        // Uses the same order as getDescriptionText but with fixed, unlocalized formats and no
        // validity check. Custom sizes print with one decimal: 0.5 gives "0.5º", and 1 by 0.5
        // gives "1.0º x 0.5º  ".
        if (!isDataAvailable()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_fetching);
        } else {
            if (getName().length() > 0) {
                return getName();
            } else {
                if (getUseCustomFOV()) {
                    if (getCustomFOVHeight() == 0) {
                        return String.format("%.1fº", getCustomFOV());
                    } else {
                        return String.format("%.1fº x %.1fº  ", getCustomFOV(), getCustomFOVHeight());
                    }
                } else if (getTelescope() != null && getTelescope().isDataAvailable()) {
                    if (getEyepiece() != null && getEyepiece().isDataAvailable()) {
                        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
                            return String.format(
                                    "%s, %s, %s",
                                    getTelescope().getName(),
                                    getEyepiece().getName(),
                                    getBarlowReducer().getName());
                        } else {
                            return String.format(
                                    "%s, %s",
                                    getTelescope().getName(),
                                    getEyepiece().getName()
                            );
                        }
                    } else if (getCamera() != null && getCamera().isDataAvailable()) {
                        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
                            return String.format(
                                    "%s, %s, %s",
                                    getTelescope().getName(),
                                    getCamera().getName(),
                                    getBarlowReducer().getName());
                        } else {
                            return String.format(
                                    "%s, %s",
                                    getTelescope().getName(),
                                    getCamera().getName()
                            );
                        }
                    }
                } else if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
                    return getBinoculars().getName();
                } else {
                    return "";
                }
            }
        }
        // A fetched telescope with neither a fetched eyepiece nor a fetched camera drops out of
        // the inner chain and gets an empty label here.
        return "";
    }

    public boolean getFOVOn() {
        return getBoolean(KEY_FOVON);
    }

    /**
     * Computes the FOV size of the current equipment into the output arrays.
     * @param width width of the FOV in degrees
     * @param height height of the FOV in degrees
     * @param xoffset x offset of the sensor from the center of the FOV in degrees.
     * @param yoffset y offset of the sensor from the center of the FOV in degrees.
     * @note Height and offsets stay zero for a circular FOV. The return value is always zero.
     */
    public double getFOVWidth(float [] width, float [] height, float [] xoffset, float [] yoffset) {
        // The outputs are zeroed first, so each early return, including the unfetched case, leaves
        // zeros instead of whatever the caller's arrays held.
        width[0] = 0;
        height[0] = 0;
        xoffset[0] = 0;
        yoffset[0] = 0;
        if (!isDataAvailable()) {
            return 0;
        }
        // default mag of just telescope is 1
        float effectiveMagFactor = 1;
        // Computed before the custom check, but only the telescope branches use it.
        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
            effectiveMagFactor = getBarlowReducer().getMagnification();
        }
        if (getUseCustomFOV()) {
            // A custom size ignores all equipment; a height of 0 here means a circle.
            width[0] = getCustomFOV();
            height[0] = getCustomFOVHeight();
            return 0;
        }
        if (getTelescope() != null && getTelescope().isDataAvailable() && getTelescope().getFocalLength() > 0) {
            if (getEyepiece() != null && getEyepiece().isDataAvailable() && getEyepiece().getFocalLength() > 0) {
                // This is the getDetailText formula in float: 1000 mm × 2 / 25 mm = 80x, so a 50°
                // apparent field gives a width of 0.625°.
                float obj1Mag = getTelescope().getFocalLength() * effectiveMagFactor / getEyepiece().getFocalLength();
                width[0] = getEyepiece().getApparentFOV() / obj1Mag;
                return 0;
            } else if (getCamera() != null && getCamera().isDataAvailable()) {
                // The offsets use the same 2·atan(x / kFactor) mapping as the sensor sides.
                // Because atan is odd, a negative sensor offset gives a negative angle from the
                // field centre.
                float kFactor = getTelescope().getFocalLength() * 2 * effectiveMagFactor;
                width[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getCamera().getSensorWidthInMm() / kFactor) * 2);
                height[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getCamera().getSensorHeightInMm() / kFactor) * 2);
                xoffset[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getCamera().getSensorOffsetX() / kFactor) * 2);
                yoffset[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getCamera().getSensorOffsetY() / kFactor) * 2);
                return 0;
            } else {
                return 0;
            }
        } else {
            // Binoculars are consulted only when there is no fetched telescope with a positive
            // focal length.
            if (getBinoculars() != null && getBinoculars().isDataAvailable()) {
                width[0] = getBinoculars().getFieldOfView();
                // leave height as zero
                return 0;
            } else {
                return 0;
            }
        }
    }

    public Equipment getGuideChip() {
        return getEquipmentByKey(KEY_GUIDECHIP);
    }

    /**
     * Applies the camera formula and the Barlow/reducer factor to the guide chip, filling the four
     * output arrays. It needs a fetched telescope with positive focal length and a fetched guide
     * chip; otherwise all outputs stay 0. Unlike getFOVWidth, it ignores custom size and
     * eyepieces.
     */
    public double getGuideChipFOVWidth(float [] width, float [] height, float [] xoffset, float [] yoffset) {
        width[0] = 0;
        height[0] = 0;
        xoffset[0] = 0;
        yoffset[0] = 0;
        if (!isDataAvailable()) {
            return 0;
        }
        // default mag of just telescope is 1
        float effectiveMagFactor = 1;
        if (getBarlowReducer() != null && getBarlowReducer().isDataAvailable()) {
            effectiveMagFactor = getBarlowReducer().getMagnification();
        }
        if (getTelescope() != null && getTelescope().isDataAvailable() && getTelescope().getFocalLength() > 0 && getGuideChip() != null && getGuideChip().isDataAvailable()) {
            float kFactor = getTelescope().getFocalLength() * 2 * effectiveMagFactor;
            width[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getGuideChip().getSensorWidthInMm() / kFactor) * 2);
            height[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getGuideChip().getSensorHeightInMm() / kFactor) * 2);
            xoffset[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getGuideChip().getSensorOffsetX() / kFactor) * 2);
            yoffset[0] = AstroLib.RAD_TO_DEG((float)Math.atan(getGuideChip().getSensorOffsetY() / kFactor) * 2);
        }
        return 0;
    }

    public void getMag(float [] telescope, float [] eyepiece, float [] camera) {
    }

    @Override
    public String getName() {
        // An unset name becomes "", which getDescriptionText and getFOVLabel treat as having no
        // name.
        String name = getString(KEY_NAME);
        return name !=null ? name : "";
    }

    public float getRotationAngle() {
        Number n = getNumber(KEY_ROTATIONANGLE);
        return n != null ? n.floatValue() : 0;
    }

    public int getRotationCoords() {
        Number n = getNumber(KEY_ROTATIONCOORDS);
        return n != null ? n.intValue() : 0;
    }


    public Equipment getTelescope() {
        return getEquipmentByKey(KEY_TELESCOPE);
    }

    public boolean getUseCustomFOV() {
        return getBoolean(KEY_USECUSTOMFOV);
    }

    /**
     * Checks pointer fields only, not whether the objects are fetched. It is valid with a custom
     * size, with binoculars, or with a telescope plus an eyepiece or camera; a Barlow or guide
     * chip alone never makes it valid.
     */
    public boolean hasValidEquipmentCombination() {
        if (getUseCustomFOV()) {
            return true;
        }
        if (!propertyByKeyIsNull(KEY_BINOCULARS)) {
            return true;
        }
        if (!propertyByKeyIsNull(KEY_TELESCOPE)) {
            return !propertyByKeyIsNull(KEY_EYEPIECE) || !propertyByKeyIsNull(KEY_CAMERA);
        }

        return false;
    }

    /**
     * Enabling the custom flag first clears every equipment pointer, so the indicator is already
     * valid when it is switched on.
     */
    public FOVIndicator initAsCustomWithFOV(float fov) {
        setUseCustomFOV(true);
        setCustomFOV(fov);
        setFOVOn(true);
        return this;
    }

    public boolean isRectangular() {
        // A custom field is rectangular only with a non-zero height. Otherwise any camera pointer,
        // fetched or not, makes the indicator rectangular.
        if (getUseCustomFOV()) {
            return (getCustomFOVHeight() != 0);
        } else {
            return (getCamera() != null);
        }
    }

    @Override
    public void prepareForDeletion() {
        // Removes all six equipment pointers after the superclass preparation, so the deleted
        // indicator no longer holds them.
        super.prepareForDeletion();
        remove(KEY_BARLOW_REDUCER);
        remove(KEY_BINOCULARS);
        remove(KEY_CAMERA);
        remove(KEY_GUIDECHIP);
        remove(KEY_EYEPIECE);
        remove(KEY_TELESCOPE);
    }

    @Override
    public boolean referencesObj(SCParseObject obj) {
        // Compares obj with all six equipment pointers using obj.equals; unset pointers come back
        // as null and never match.
        if (obj == null) return false;

        if (obj.equals(getBarlowReducer())) return true;
        if (obj.equals(getBinoculars())) return true;
        if (obj.equals(getCamera())) return true;
        if (obj.equals(getGuideChip())) return true;
        if (obj.equals(getEyepiece())) return true;
        return obj.equals(getTelescope());
    }

    // setters

    /** Set barlow reducer. When set this will clear custom FOV setting */
    public void setBarlowReducer(Equipment barlow) {
        // Only clears the custom flag; unlike the camera, eyepiece, guide chip and telescope
        // setters, it leaves the on flag unchanged.
        put(KEY_BARLOW_REDUCER, barlow);
        if (barlow != null) {
            super.put(KEY_USECUSTOMFOV, false);
        }
    }

    /** Set binoculars and reset other equipment. When set this will clear anything else set */
    public void setBinoculars(Equipment binoculars) {
        // Binoculars replace every telescope-side pointer, including the Barlow and guide chip,
        // and the custom flag; the on flag is not changed here.
        put(KEY_BINOCULARS, binoculars);
        if (binoculars != null) {
            // can't have telescope gear as well
            super.put(KEY_TELESCOPE, null);
            super.put(KEY_EYEPIECE, null);
            super.put(KEY_CAMERA, null);
            super.put(KEY_GUIDECHIP, null);
            super.put(KEY_BARLOW_REDUCER, null);
            super.put(KEY_USECUSTOMFOV, false);
        }
    }


    /** Set camera, clears eyepiece, binoculars and custom fov */
    public void setCamera(Equipment camera) {
        put(KEY_CAMERA, camera);
        if (camera != null) {
            // can't have an eyepiece and camera
            super.put(KEY_EYEPIECE, null);
            super.put(KEY_BINOCULARS, null);
            // can't have custom fov and camera
            super.put(KEY_USECUSTOMFOV, false);
        }
        // The telescope pointer is kept. If none is set, the combination is invalid and the
        // indicator turns off, for example when a camera is chosen before a telescope; the same
        // happens after setCamera(null) with no eyepiece.
        if (!hasValidEquipmentCombination()) {
            setFOVOn(false);
        }
    }

    /** Set blue color */
    public void setColorBlue(float b) {
        put(KEY_COLORBLUE, b);
    }

    /** Set green color */
    public void setColorGreen(float g) {
        put(KEY_COLORGREEN, g);
    }

    /** Set red color */
    public void setColorRed(float r) {
        put(KEY_COLORRED, r);
    }

    /** Set custom FOV in degrees. Does not clear telescope, eyepiece info */
    public void setCustomFOV(float customFOV) {
        put(KEY_CUSTOMFOV, customFOV);
    }

    /** Set custom FOV rectangle height in degrees. Used for non-circular custom FOV.  */
    public void setCustomFOVHeight(float height) {
        put(KEY_CUSTOMFOVHEIGHT, height);
    }

    /** Set eyepice. When set this will clear camera, binoculars and custom FOV setting */
    public void setEyepiece(Equipment eyepiece) {
        // setting an eyepiece needs to clear camera and custom object
        put(KEY_EYEPIECE, eyepiece);
        // An eyepiece keeps the telescope and Barlow but drops the camera, binoculars and custom
        // flag. The indicator stays on afterwards only if a telescope is also set.
        if (eyepiece != null) {
            // can't use camera with eyepiece
            super.put(KEY_CAMERA, null);
            super.put(KEY_BINOCULARS, null);
            super.put(KEY_USECUSTOMFOV, false);
        }

        if (!hasValidEquipmentCombination()) {
            setFOVOn(false);
        }
    }

    /** Set FOV on/off. Should not be on unless the gear combination is set */
    public void setFOVOn(boolean FOVon) {
        put(KEY_FOVON, FOVon);
    }

    /** Set guide chip. When set this will clear custom FOV setting */
    public void setGuideChip(Equipment chip) {
        put(KEY_GUIDECHIP, chip);
        if (chip != null) {
            super.put(KEY_USECUSTOMFOV, false);
        }
        // A guide chip never makes the combination valid on its own, so this only turns the
        // indicator off when the other fields were already invalid.
        if (hasValidEquipmentCombination() == false) {
            setFOVOn(false);
        }
    }

    /**
     * Set FOV indicator name.
     */
    @Override
    public void setName(String name) {
        put(KEY_NAME, name);
    }

    /** Set rotation angle in degrees */
    public void setRotationAngle(float angle) {
        put(KEY_ROTATIONANGLE, angle);
    }

    /** Set rotation coords flag */
    public void setRotationCoords(int coords) {
        put(KEY_ROTATIONCOORDS, coords);
    }

    /** Set telescope. When set this will clear custom FOV setting and binoculars */
    public void setTelescope(Equipment telescope) {
        put(KEY_TELESCOPE, telescope);
        if (telescope != null) {
            super.put(KEY_BINOCULARS, null);
            super.put(KEY_USECUSTOMFOV, false);
        }
        // After setTelescope(null), the indicator is switched off unless binoculars or a custom
        // size remain. A non-null telescope has just cleared both, so it stays on only with an
        // eyepiece or camera.
        if (!hasValidEquipmentCombination()) {
            setFOVOn(false);
        }
    }

    /** Set whether a custom FOV is used. When enabled, all equipment references are cleared. */
    public void setUseCustomFOV(boolean use) {
        put(KEY_USECUSTOMFOV, use);
        // Turning the flag off leaves the pointers and the on flag as they are.
        if (use) {
            put(KEY_TELESCOPE, null);
            put(KEY_EYEPIECE, null);
            put(KEY_CAMERA, null);
            put(KEY_GUIDECHIP, null);
            put(KEY_BINOCULARS, null);
            put(KEY_BARLOW_REDUCER, null);
        }
    }

}
