/*
 * Describes each downloadable data location as a set of parallel arrays: entry i of LOCATION_IDS,
 * FILENAME_FOR_LOCATION, VERSION_CODE_FOR_LOCATION and SIZE_FOR_LOCATION all describe the same
 * location. Each array has 13 entries in the same order. Adding, removing or reordering a location
 * means changing all four arrays together, or the lookups by index will pair the wrong name,
 * version and size.
 */
package com.norvelin.skysafari;

public class SkySafariDataFileConfig {

    /**
     * Base address for the location files; it ends with a slash.
     */
    public final static String SERVER_URL = "https://ssdata.skydata-host.example/SkyDataV8/pro/obbs/";

    private final static String LOCATION_ID_ICONS = "icons";
    private final static String LOCATION_ID_PRONUNCIATIONS = "pronunciations";
    private final static String LOCATION_ID_SKYAUDIO = "skyaudio";
    private final static String LOCATION_ID_SKYDATA = "skydata";
    private final static String LOCATION_ID_SKYDATA_GAIASTARS = "skydata_gaiastars";
    private final static String LOCATION_ID_SKYDATA_JPLEPH = "skydata_jpleph";
    private final static String LOCATION_ID_SKYIMAGES = "skyimages";
    private final static String LOCATION_ID_SKYIMAGES_HORIZONS = "skyimages_horizons";
    private final static String LOCATION_ID_SKYIMAGES_MODELS = "skyimages_models";
    private final static String LOCATION_ID_SKYINFO = "skyinfo";
    private final static String LOCATION_ID_SKYINFO_IMAGES = "skyinfo_images";
    private final static String LOCATION_ID_SKYINFO_IMAGES_IPAD = "skyinfo_images_ipad";
    private final static String LOCATION_ID_SKYINFO_OBJECTINFOIMAGES = "skyinfo_objectinfoimages";

    /**
     * The order here sets the index used by the other three arrays.
     */
    public final static String[] LOCATION_IDS = {
            LOCATION_ID_ICONS,
            LOCATION_ID_PRONUNCIATIONS,
            LOCATION_ID_SKYAUDIO,
            LOCATION_ID_SKYDATA,
            LOCATION_ID_SKYDATA_GAIASTARS,
            LOCATION_ID_SKYDATA_JPLEPH,
            LOCATION_ID_SKYIMAGES,
            LOCATION_ID_SKYIMAGES_HORIZONS,
            LOCATION_ID_SKYIMAGES_MODELS,
            LOCATION_ID_SKYINFO,
            LOCATION_ID_SKYINFO_IMAGES,
            LOCATION_ID_SKYINFO_IMAGES_IPAD,
            LOCATION_ID_SKYINFO_OBJECTINFOIMAGES
    };

    /**
     * Each name is the location id, then that location's version code, then a fixed suffix ending
     * in .obb. For example, entry 5 carries 80101, matching entry 5 of VERSION_CODE_FOR_LOCATION.
     */
    public final static String[] FILENAME_FOR_LOCATION = {
            "icons.8000.com.norvelin.skysafari8pro.obb",
            "pronunciations.8000.com.norvelin.skysafari8pro.obb",
            "skyaudio.8000.com.norvelin.skysafari8pro.obb",
            "skydata.8000.com.norvelin.skysafari8pro.obb",
            "skydata_gaiastars.8000.com.norvelin.skysafari8pro.obb",
            "skydata_jpleph.80101.com.norvelin.skysafari8pro.obb",
            "skyimages.8000.com.norvelin.skysafari8pro.obb",
            "skyimages_horizons.8000.com.norvelin.skysafari8pro.obb",
            "skyimages_models.8000.com.norvelin.skysafari8pro.obb",
            "skyinfo.80101.com.norvelin.skysafari8pro.obb",
            "skyinfo_images.80101.com.norvelin.skysafari8pro.obb",
            "skyinfo_images_ipad.8000.com.norvelin.skysafari8pro.obb",
            "skyinfo_objectinfoimages.8000.com.norvelin.skysafari8pro.obb"
    };

    /**
     * Kept as strings; each one must match the number embedded in the file name at the same index.
     */
    public final static String[] VERSION_CODE_FOR_LOCATION = {
            "8000", //LOCATION_ID_ICONS
            "8000", //LOCATION_ID_PRONUNCIATIONS
            "8000", //LOCATION_ID_SKYAUDIO
            "8000", //LOCATION_ID_SKYDATA
            "8000", //LOCATION_ID_SKYDATA_GAIASTARS
            "80101", //LOCATION_ID_SKYDATA_JPLEPH
            "8000", //LOCATION_ID_SKYIMAGES
            "8000", //LOCATION_ID_SKYIMAGES_HORIZONS
            "8000", //LOCATION_ID_SKYIMAGES_MODELS
            "80101", //LOCATION_ID_SKYINFO
            "80101", //LOCATION_ID_SKYINFO_IMAGES
            "8000", //LOCATION_ID_SKYINFO_IMAGES_IPAD
            "8000" //LOCATION_ID_SKYINFO_OBJECTINFOIMAGES
    };

    /**
     * Boxed Integer values in the same index order; the largest, 459081570, is well within int
     * range.
     */
    public final static Integer[] SIZE_FOR_LOCATION = {
            59096455, //LOCATION_ID_ICONS
            10067074, //LOCATION_ID_PRONUNCIATIONS
            86252001, //LOCATION_ID_SKYAUDIO
            292639151, //LOCATION_ID_SKYDATA
            459081570, //LOCATION_ID_SKYDATA_GAIASTARS
            102416781, //LOCATION_ID_SKYDATA_JPLEPH
            291050529, //LOCATION_ID_SKYIMAGES
            189053272, //LOCATION_ID_SKYIMAGES_HORIZONS
            270670583, //LOCATION_ID_SKYIMAGES_MODELS
            118910768, //LOCATION_ID_SKYINFO
            42369245, //LOCATION_ID_SKYINFO_IMAGES
            142709418, //LOCATION_ID_SKYINFO_IMAGES_IPAD
            36245801 //LOCATION_ID_SKYINFO_OBJECTINFOIMAGES
    };
}
