package com.norvelin.skysafari;

/*
	Terminology:
		MODULE_NAME
			This is what the program uses to identify chunks of data. These generally refer
			to directories in assets, but may also have two components (e.g. SkyData/GAIAStars.skydat)
			if their files are in more than one obb.
		CATEGORY_FOR_MODULE
			DLC categories. Currently there are:
			image, sound, info, code and database
		LOCATION_TYPE_FOR_MODULE
			Currently either obb or assets
		LOCATION_ID_FOR_MODULE
			Identifies the location holding the module. For obbs,
			it tells which obb is needed for that module.
*/


public class SkySafariDataModuleConfig {
	/**
	 * Every array in this class is parallel to MODULE_NAMES. Adding a module means adding an entry
	 * at the same index in each array.
	 */
	public static final String MODULE_NAMES[] = {
			"AmbientSounds",
			"Fallback_SkyData",
			"Fallback_SkyImages",
			"Help",
			"Icons",
			"Icons/Generic",
			"Pronunciations",
			"Shaders",
			"SkyAudio",
			"SkyData",
			"SkyData/GAIAStars.skydat",
			"SkyData/JPLEph",
			"SkyData/KMLFiles",
			"SkyData/ShapeFiles",
			"SkyData/SkySets",
			"SkyImages",
			"SkyImages/Horizons",
			"SkyImages/Models",
			"SkyInfo",
			"SkyInfo/Images",
			"SkyInfo/ObjectInfoImages",
			"SkyInfo/images-iPad",
			"StarSense",
	};

	public static final String CATEGORY_FOR_MODULE[] = {
			"sound",
			"database",
			"image",
			"info",
			"image",
			"image",
			"sound",
			"code",
			"sound",
			"database",
			"database",
			"database",
			"database",
			"database",
			"database",
			"image",
			"image",
			"image",
			"info",
			"info",
			"info",
			"info",
			"sound",
	};

	public static final String LOCATION_TYPE_FOR_MODULE[] = {
			"assets",
			"assets",
			"assets",
			"assets",
			"obb",
			"assets",
			"obb",
			"assets",
			"obb",
			"obb",
			"obb",
			"obb",
			"assets",
			"assets",
			"assets",
			"obb",
			"obb",
			"obb",
			"obb",
			"obb",
			"obb",
			"obb",
			"assets",
	};

	/**
	 * For "obb" modules, the id must also appear in SkySafariDataFileConfig.LOCATION_IDS, or no
	 * file name, size or URL is set.
	 */
	public static final String LOCATION_ID_FOR_MODULE[] = {
			"ambientsounds",
			"fallback_skydata",
			"fallback_skyimages",
			"help",
			"icons",
			"icons_generic",
			"pronunciations",
			"shaders",
			"skyaudio",
			"skydata",
			"skydata_gaiastars",
			"skydata_jpleph",
			"skydata_kmlfiles",
			"skydata_shapefiles",
			"skydata_skysets",
			"skyimages",
			"skyimages_horizons",
			"skyimages_models",
			"skyinfo",
			"skyinfo_images",
			"skyinfo_objectinfoimages",
			"skyinfo_images_ipad",
			"starsense",
	};

	/**
	 * An empty string means no fallback, and getFallback turns it into null. The fallback names
	 * are themselves module names: "SkyData" falls back to "Fallback_SkyData".
	 */
	public static final String LOCATION_FALLBACK_FOR_MODULE[] = {
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"Fallback_SkyData",
			"",
			"",
			"",
			"",
			"",
			"Fallback_SkyImages",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
	};
}
