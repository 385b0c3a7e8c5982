/*
 * Converts a sky event between the native SkyEventJ form and a Parse record, and keeps each field
 * under one of the string keys at the end of the class. fromNativeSkyEvent writes fields one by
 * one. getNativeSkyEvent reads them back. Positions are stored in degrees in a ParseGeoPoint but
 * held in radians on the native side. Sky objects are persisted as a map of per-object maps. They
 * are unpacked into the unpersisted skyObjectsList, which other methods rebuild or reuse. The
 * image is stored as base64 text of a JPEG.
 */
package com.norvelin.skysafari.scparse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.SkyEventJ;
import com.norvelin.skysafari.SkyObjectID;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedSkyEventBase extends SCParseObject {

	public SavedSkyEventBase() {
        super();
    }    
    
    /**
     * Clears and refills the same list rather than replacing it, so a caller already holding the
     * list sees the new contents. If data is not available or no map is stored, the list ends up
     * empty.
     */
    public void buildSkyObjectArrayFromDictionaries() {
        
        if (skyObjectsList == null)
            skyObjectsList = new ArrayList<SkyObjectHashMap>();
        else
            skyObjectsList.clear();

        // populate skyObjectList array from dictionary elements in shared skyObjects array     
        if (isDataAvailable()) {
            HashMap<Object,Map> skyObjects = getSkyObjects();
            if (skyObjects != null && skyObjects.size() > 0) {
                // HashMap value order is unspecified, so list order need not follow the "0", "1",
                // ... keys written by fromNativeSkyEvent.
                for (Map soDict : skyObjects.values())
                {
                    SkyObjectHashMap so = SkyObjectHashMap.createFromMap(soDict);
                    skyObjectsList.add(so);
                }
            }
        }
    }
    
    public void fromNativeSkyEvent(SkyEventJ se) {

        setType(se.type);
        setSubtype(se.subType);
        setTitle(se.title);
        setEventDescription(se.description);
        setJdStart(se.jdStart);
        setJdEnd(se.jdEnd);
        setJdMax(se.jdMax);
		HashMap<Object,Map> soMapArray = new HashMap<>();
        // Keys keep the source index even when an entry is skipped. For example, three ids with a
        // null result for the middle one give keys "0" and "2".
        for (Integer i = 0; i < se.skyObjectIds.length; i++) {
            SkyObjectHashMap so = SkyObjectHashMap.createWithSkyObjectID(se.skyObjectIds[i]);
            if (so != null) {
                // The object is readied before its map is taken, then marked clean because its
                // data now lives in soMapArray.
                so.prepareToPersist();
                soMapArray.put(i.toString(), so.getParseMap());
                so.isDirty = false;
            }
        }
        setSkyObjects(soMapArray);

        // An infinite latitude or longitude means there is no maximum position, so the key is set
        // to null. Otherwise radians become degrees, and the ParseGeoPoint is given latitude
        // first.
        if (Double.isInfinite(se.lonMax) || Double.isInfinite(se.latMax))
            setLatLonMax(null);
        else {
            // convert lat/long values provided by caller to degrees.
            setLatLonMax(new ParseGeoPoint(AstroLib.RAD_TO_DEG(se.latMax), 
            				      			AstroLib.RAD_TO_DEG(se.lonMax)));
        }
        setElevationMax(se.elevationMax);

    }

    public String getDescriptiveHtmlUrl() { return getString(KEY_DESCRIPTIVE_HTML_URL); }
    public double getElevationMax() { return getDouble(KEY_ELEVATION_MAX); }

	public String getEventDescription() { return getString(KEY_EVENT_DESCRIPTION); }
    public String getImage() { return getString(KEY_IMAGE); }

	public String getImageUrl() { return getString(KEY_IMAGE_URL); }
    public double getJdEnd() { return getDouble(KEY_JD_END); }

	public double getJdMax() { return getDouble(KEY_JD_MAX); }
    public double getJdStart() { return getDouble(KEY_JD_START); }

	public String getKmlFilePath() { return getString(KEY_KML_FILE_PATH); }
    public String getKmlFileUrl() { return getString(KEY_KML_FILE_URL); }

	public ParseGeoPoint getLatLonMax() { return (ParseGeoPoint)get(KEY_LAT_LON_MAX); }
    public SkyEventJ getNativeSkyEvent() {
    	return getNativeSkyEvent(false);
    }
    
    /**
     * When the flag is true, each sky object is validated before its id is read; validate receives
     * a one-element array as an out flag.
     */
    public SkyEventJ getNativeSkyEvent(boolean replaceNullObjsWDefaultObject) {

        SkyEventJ se = new SkyEventJ();

        se.type = getType();
        se.subType = getSubtype();
        // A missing title or description leaves the SkyEventJ default in place.
        if (getTitle() != null) se.title = getTitle();
        if (getEventDescription() != null) se.description = getEventDescription();

        // time and date are not set here, so set these to empty strings.
        se.timeStr = "";
        se.dateStr = "";

        // build skyObjectList
        if (skyObjectsList == null)
            buildSkyObjectArrayFromDictionaries();

        se.skyObjectIds = new SkyObjectID[skyObjectsList.size()];
        for (int i = 0; i < skyObjectsList.size(); i++)
        {
            SkyObjectHashMap so = skyObjectsList.get(i);

            if (replaceNullObjsWDefaultObject) {
                boolean replaced[] = new boolean[1];
                so.validate(replaced);
            }

            SkyObjectID nativeSkyObjectID = new SkyObjectID();
            nativeSkyObjectID = so.getSkyObjectID();

            se.skyObjectIds[i] = nativeSkyObjectID;
        }

        // A stored zero counts as unset and leaves the SkyEventJ default, so an event whose real
        // value is exactly 0 cannot be told apart from a missing one.
        if (getJdStart() != 0) se.jdStart = getJdStart();
        if (getJdEnd() != 0) se.jdEnd = getJdEnd();
        if (getJdMax() != 0) se.jdMax = getJdMax();

        // Degrees are converted back to radians; with no stored point, lonMax and latMax keep
        // their defaults.
        if (getLatLonMax() != null)
        {
            ParseGeoPoint latlon = getLatLonMax();
            se.lonMax = AstroLib.DEG_TO_RAD(latlon.getLongitude());
            se.latMax = AstroLib.DEG_TO_RAD(latlon.getLatitude());
        }

        if (getElevationMax() != 0) se.elevationMax = getElevationMax();

        return se;
    }
    /**
     * Everything up to and including the first comma is dropped, so "data:image/jpeg;base64,ABC"
     * yields "ABC". With no comma, indexOf gives -1, and -1 + 1 = 0 keeps the whole string.
     * Returns null if the key is missing, and BitmapFactory also returns null for bytes that are
     * not an image.
     */
    public Bitmap getResolvedImage() {
        String base64_encoded_data = getString(KEY_IMAGE);

        if (base64_encoded_data == null) return null;

        String base64Image = base64_encoded_data.substring(base64_encoded_data.indexOf(",")+1);

        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
    public String getShapeFilePath() { return getString(KEY_SHAPE_FILE_PATH); }
    public String getShapeFileUrl() { return getString(KEY_SHAPE_FILE_URL); }
    /**
     * Each value is one sky object's map, keyed by the index string written in fromNativeSkyEvent.
     */
    public HashMap<Object,Map> getSkyObjects() { return (HashMap<Object,Map>)get(KEY_SKY_OBJECTS); }
    /**
     * Rebuilds from the stored map on every call, so the result reflects the current record while
     * remaining the same list instance.
     */
    public List<SkyObjectHashMap> getSkyObjectsList() {
        buildSkyObjectArrayFromDictionaries();
        return skyObjectsList;
    }

	public String getSkysetData() { return getString(KEY_SKYSET_DATA); }
    public int getSubtype() { return getInt(KEY_SUBTYPE); }

	public String getTitle() { return getString(KEY_TITLE); }
    public int getType() { return getInt(KEY_TYPE); } 

    public void setDescriptiveHtmlUrl(String descriptiveHtmlUrl) { put(KEY_DESCRIPTIVE_HTML_URL, descriptiveHtmlUrl); }
    public void setElevationMax(double elevationMax) { put(KEY_ELEVATION_MAX, elevationMax); }
    public void setEventDescription(String eventDescription) { put(KEY_EVENT_DESCRIPTION, eventDescription);   }
    public void setImage(String image) { put(KEY_IMAGE, image); }
    public void setImageUrl(String imageUrl) { put(KEY_IMAGE_URL, imageUrl); }
    public void setJdEnd(double jdEnd) { put(KEY_JD_END, jdEnd); }
    public void setJdMax(double jdMax) { put(KEY_JD_MAX, jdMax); }
    public void setJdStart(double jdStart) { put(KEY_JD_START, jdStart); }
    public void setKmlFilePath(String kmlFilePath) { put(KEY_KML_FILE_PATH, kmlFilePath); }
    public void setKmlFileUrl(String kmlFileUrl) { put(KEY_KML_FILE_URL, kmlFileUrl); }
    public void setLatLonMax(ParseGeoPoint latLonMax) {
        put(KEY_LAT_LON_MAX, latLonMax);
    }

    /**
     * JPEG at quality 70 drops any alpha channel, and each save recompresses the image. A null
     * bitmap clears the stored image.
     */
    public void setResolvedImage(Bitmap image) {
        if (image != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 70, baos);

            byte[] b = baos.toByteArray();
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            put(KEY_IMAGE,encodedImage);
        } else
            put(KEY_IMAGE, null);
    }
    public void setShapeFilePath(String shapeFilePath) { put(KEY_SHAPE_FILE_PATH, shapeFilePath); }
    public void setShapeFileUrl(String shapeFileUrl) { put(KEY_SHAPE_FILE_URL, shapeFileUrl); }
    public void setSkyObjects(HashMap<Object,Map> skyObjects) { put(KEY_SKY_OBJECTS, skyObjects); }
    public void setSkysetData(String skysetData) { put(KEY_SKYSET_DATA, skysetData); }

    public void setSubtype(int subtype) { put(KEY_SUBTYPE, subtype); }
    public void setTitle(String title) { put(KEY_TITLE, title); }
    public void setType(int type) { put(KEY_TYPE, type); }

    /**
     * Null until the first build; afterwards always the same instance.
     */
    protected List<SkyObjectHashMap> skyObjectsList; // not persisted, but a building block for the HashMap kept in the DB

	/**
	 * These strings are the Parse field names shared by each getter and setter pair.
	 */
	public static String KEY_DESCRIPTIVE_HTML_URL = "descriptiveHTMLURL";
	public static String KEY_ELEVATION_MAX = "elevationMax";
	public static String KEY_EVENT_DESCRIPTION = "eventDescription";
	public static String KEY_IMAGE = "image";
	public static String KEY_IMAGE_URL = "imageURL";
	public static String KEY_JD_END = "jdEnd";
	public static String KEY_JD_MAX = "jdMax";
	public static String KEY_JD_START = "jdStart";
	public static String KEY_KML_FILE_PATH = "kmlFilePath";
	public static String KEY_KML_FILE_URL = "kmlFileURL";
	public static String KEY_LAT_LON_MAX = "latLonMax";
	public static String KEY_SHAPE_FILE_PATH = "shapeFilePath";
	public static String KEY_SHAPE_FILE_URL = "shapeFileURL";
	public static String KEY_SKYSET_DATA = "skysetData";
	public static String KEY_SKY_OBJECTS = "skyObjects";
	public static String KEY_SUBTYPE = "subType";
	public static String KEY_TITLE = "title";
	public static String KEY_TYPE = "type";
}
