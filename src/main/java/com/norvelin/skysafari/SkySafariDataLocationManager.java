/*
 * Maps the app's data modules to the locations that hold them, either obb zip files in the
 * directory given at construction or packaged assets, and tracks which locations are ready and
 * which still need downloading. initialize builds both lookup tables from the parallel arrays in
 * SkySafariDataModuleConfig. It then prepares every location on a background thread and posts the
 * app's data-initialized callback to the main thread. Asset paths are resolved by reducing them to
 * a configured module name, mapping that to a location id and then to the location.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SkySafariDataLocationManager {
	private static final String TAG = "SkySafariDataLocationManager";
	private File obbDir;
	private static boolean	BY_PASS_ASSET_CHECK = false;
	
	/**
	 * Totals from the latest prepare pass; -1 means no pass has run yet, which also keeps
	 * locationsReady false.
	 */
	private int downloadedCnt = -1;
	private long downloadedSize = -1;
	private int needsDownloadCnt = -1;
	private long needsDownloadSize = -1;

	/**
	 * Location id to location, filled by initialize, which must run before any method that reads
	 * it. The two fixed entries are keyed by "SkyData/SolarSystem.skydat" and "AstrometryBase"
	 * rather than by a config location id.
	 */
	private HashMap<String, SkySafariDataLocation> dataLocations;
	/**
	 * Module name to location id for every configured module, including modules whose location
	 * already existed.
	 */
	private HashMap<String, String> dataModuleNames;

	public SkySafariDataLocationManager(File obbRoot) {
		obbDir = obbRoot;
	}

	/**
	 * Known names get a localized string, two of them chosen by SkySafariApp.ONE_ECLIPSE; any
	 * other name has its slashes turned into " - ", so "Icons/Generic" becomes "Icons - Generic".
	 */
	private String displayNameFromModuleName(String moduleName) {
		if (moduleName == null)
			return null;
		
		if (moduleName.equals("SkyData/GAIAStars.skydat"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_GAIAStars);
		else if (moduleName.equals("SkyData"))
			if (SkySafariApp.ONE_ECLIPSE)
				return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_Limited);
			else
				return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData);
		else if (moduleName.equals("SkyData/JPLEph"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_JPLEph);
		else if (moduleName.equals("SkyData/KMLFiles"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_KMLFiles);
		else if (moduleName.equals("SkyData/ShapeFiles"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_ShapeFiles);
		else if (moduleName.equals("SkyData/SkySets"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_SkySets);
		else if (moduleName.equals("SkyImages"))
			if (SkySafariApp.ONE_ECLIPSE)
				return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages_EarthMoon);
			else
				return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages);
		else if (moduleName.equals("SkyImages/Models"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages_Models);
		else if (moduleName.equals("SkyImages/Horizons"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyImages_Horizons);
		else if (moduleName.equals("Pronunciations"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_Pronunciations);
		else if (moduleName.equals("SkyAudio"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyAudio);
		else if (moduleName.equals("SkyInfo"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo);
		else if (moduleName.equals("SkyInfo/Images"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo_Images);
		else if (moduleName.equals("SkyInfo/images-iPad"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo_images_iPad);
		else if (moduleName.equals("SkyInfo/ObjectInfoImages"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyInfo_ObjectInfoImages);
		else if (moduleName.equals("Icons"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_Icons);
		else if (moduleName.equals("AmbientSounds"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_AmbientSounds);
		else if (moduleName.equals("AstrometryBase"))
			return SkySafariApp.retrieveString(R.string.assetupdater_displayname_AstrometryBase);
		
		return moduleName.replace("/", " - ");
	}
	
	/**
	 * Lower values come first when locations are sorted for preparing; null or unlisted names get
	 * 1000 and sort last.
	 */
	private int downloadOrderFromModuleName(String moduleName)
	{
		int	downloadOrder = 1000;
		
		if (moduleName == null)
			return downloadOrder;
		
		// Exact names are tested before the contains("SkyData") branch, so "SkyData/JPLEph" gets 3
		// while an unlisted name such as "SkyData/KMLFiles" falls through to 13.
		if (moduleName.equals("SkyData/SolarSystem.skydat"))
			downloadOrder = 0;
		else if (moduleName.equals("SkyData/GAIAStars.skydat"))
			downloadOrder = 1;
		else if (moduleName.equals("SkyData"))
			downloadOrder = 2;
		else if (moduleName.equals("SkyData/JPLEph"))
			downloadOrder = 3;
		else if (moduleName.equals("SkyImages"))
			downloadOrder = 4;
		else if (moduleName.equals("SkyImages/Models"))
			downloadOrder = 5;
		else if (moduleName.equals("SkyImages/Horizons"))
			downloadOrder = 6;
		else if (moduleName.equals("Pronunciations"))
			downloadOrder = 7;
		else if (moduleName.equals("SkyAudio"))
			downloadOrder = 8;
		else if (moduleName.equals("SkyInfo"))
			downloadOrder = 9;
		else if (moduleName.equals("SkyInfo/Images"))
			downloadOrder = 10;
		else if (moduleName.equals("SkyInfo/images-iPad"))
			downloadOrder = 11;
		else if (moduleName.equals("SkyInfo/ObjectInfoImages"))
			downloadOrder = 12;
		else if (moduleName.contains("SkyData"))
			downloadOrder = 13;
		else if (moduleName.equals("Icons"))
			downloadOrder = 14;
		else if (moduleName.equals("AmbientSounds"))
			downloadOrder = 15;
		else if (moduleName.equals("AstrometryBase"))
			downloadOrder = 16;
		
		return downloadOrder;
	}

	/**
	 * Strips SKYSAFARIDATA_PREFIX and one leading slash, then prefers a two-component module name.
	 * For "SkyData/GAIAStars.skydat/x" the pair "SkyData/GAIAStars.skydat" is configured and wins;
	 * for "SkyData/other.dat" the pair is unknown, so "SkyData" is returned. Null means no
	 * configured module matches.
	 */
	private String moduleNameFromAssetPath(String assetPath) {
		if (assetPath == null)
			return null;

		String prefix = SkySafariData.SKYSAFARIDATA_PREFIX;

		if (assetPath.startsWith(prefix))
			assetPath = assetPath.substring(prefix.length());

		if (assetPath.startsWith("/"))
			assetPath = assetPath.substring(1);

		String[] pathComponents = assetPath.split("/");
		if (pathComponents.length == 0)
			return null;

		String moduleName = pathComponents[0];

		if (pathComponents.length > 1) {
			String couldBeSubdir = moduleName + "/" + pathComponents[1];
			if (dataModuleNames.containsKey(couldBeSubdir))
				moduleName = couldBeSubdir;
		}

		if (dataModuleNames.containsKey(moduleName))
			return moduleName;

		return null;
	}

	/**
	 * Deletes each entry of the obb directory whose absolute path is not the target file of some
	 * location, removing obb files the config no longer names.
	 */
	public void deleteStaleFilesFromObbDir() {
		File[] files;
		String path;

		files = obbDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				path = files[i].getAbsolutePath();
				boolean foundIt = false;
				for (SkySafariDataLocation dataLocation : dataLocations.values()) {
					File target = dataLocation.getTargetFile();
					if (target != null && path.equals(target.getAbsolutePath())) {
						foundIt = true;
						break;
					}
				}
				if (!foundIt)
					files[i].delete();
			}
		}
	}

	/**
	 * Keys each location by its target file's absolute path, skipping any with no target file or a
	 * size of zero or less, such as an obb location whose id is not in the file config.
	 */
	public HashMap<String, SkySafariDataLocation> getFileLocations() {
		HashMap<String, SkySafariDataLocation> fileLocations = new HashMap<>();
		for (SkySafariDataLocation dataLocation : dataLocations.values()) {
			if (dataLocation.getTargetFile() == null || dataLocation.getFileSize() <= 0)
				continue;		// NOT a part of the downloader data-model
			
			fileLocations.put(dataLocation.getTargetFile().getAbsolutePath(), dataLocation);
		}
		return fileLocations;
	}

	/**
	 * The two fixed locations are added first, so a config entry with either of their keys as its
	 * location id would be skipped by the check in the loop.
	 */
	void initialize(Context context) {
		dataLocations = new HashMap<>();
		
		SkySafariDataLocationElements elements;
		elements = new SkySafariDataLocationElements();
		dataLocations.put("SkyData/SolarSystem.skydat", elements);
		
		SkySafariDataLocationAstrometryBase astrometrySet;
		astrometrySet = new SkySafariDataLocationAstrometryBase();
		dataLocations.put("AstrometryBase", astrometrySet);
		
		dataModuleNames = new HashMap<>();
		boolean obbDirCreated = false;

		for (int i = 0; i < SkySafariDataModuleConfig.MODULE_NAMES.length; i++) {
			String moduleName = SkySafariDataModuleConfig.MODULE_NAMES[i];
			String locationId = SkySafariDataModuleConfig.LOCATION_ID_FOR_MODULE[i];
			String locationType;
			dataModuleNames.put(moduleName, locationId);

			// Only the first module naming a location id creates its location; later ones just get
			// the name mapping added above.
			if (dataLocations.get(locationId) != null)
				continue;

			locationType = SkySafariDataModuleConfig.LOCATION_TYPE_FOR_MODULE[i];

			if (locationType.equals(SkySafariDataLocation.LOCATION_TYPE_OBB)) {
				Log.d(TAG, moduleName + " " + locationId + " obb");

				// mkdirs returns false when the directory already exists, and then the call
				// repeats for each later obb module.
				if (!obbDirCreated)
					obbDirCreated = obbDir.mkdirs();

				SkySafariDataLocationObb dataLocationObb =
						new SkySafariDataLocationObb(locationId, obbDir,
								SkySafariDataModuleConfig.LOCATION_FALLBACK_FOR_MODULE[i],
								displayNameFromModuleName(moduleName), downloadOrderFromModuleName(moduleName),
								"");
				dataLocations.put(locationId, dataLocationObb);
			} else if (locationType.equals(SkySafariDataLocation.LOCATION_TYPE_ASSETS)) {
				Log.d(TAG, moduleName + " " + locationId + " assets");

				SkySafariDataLocation dataLocationAssets = new SkySafariDataLocationAssets(context);
				dataLocations.put(locationId, dataLocationAssets);
			}
		}

		// Preparing opens obb zips, so it runs off the main thread, and the app callback is posted
		// to the main looper only after locationsPrepare returns. shutdown lets the queued task
		// finish but accepts no new ones.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			// Background work here
			locationsPrepare();
			new Handler(Looper.getMainLooper()).post(() -> {
				SkySafariApp.getInstance().onSkySafariDataInitialized();
			});
		});
		executor.shutdown();
	}

	/**
	 * Module name, then location id, then location; null when either lookup finds nothing.
	 */
	public SkySafariDataLocation locationFromAssetPath(String assetPath) {
		// We'll check asset names, stripping off subdirectories as necessary
		String moduleName;

		moduleName = moduleNameFromAssetPath(assetPath);
		if (moduleName == null)
			return null;

		String locationId = dataModuleNames.get(moduleName);
		if (locationId == null)
			return null;

		return dataLocations.get(locationId);
	}

	/**
	 * True only when the path maps to a location whose isReady is true.
	 */
	public boolean locationReadyForAssetPath(String assetPath) {
		SkySafariDataLocation location = locationFromAssetPath(assetPath);

		return (location != null && location.isReady());
	}

	/**
	 * Refreshes the counters without queueing any downloads.
	 */
	public void locationsPrepare() {
		locationsPrepareAndAddToTaskIfNecessary(null);
		return;
	}

	/**
	 * Resets the counters, then initializes each location in ascending download order, so a given
	 * task receives files in that order. A location still not ready after initialize is counted
	 * with its file size as needing download and, with a task, queued by URL, target file and
	 * size. Returns the unready count. Example: an obb file shorter than its manifest size fails
	 * isDownloaded, its zip is never opened, and it is queued.
	 */
	public int locationsPrepareAndAddToTaskIfNecessary(DataDownloaderAsyncTask dsTask)
	{
		downloadedCnt = 0;
		downloadedSize = 0;
		needsDownloadCnt = 0;
		needsDownloadSize = 0;

		List<String> keys = new ArrayList<>(dataLocations.keySet());

		keys.sort(new Comparator<String>() {
			@Override
			public int compare(String key1, String key2) {
				return dataLocations.get(key1).getDownloadOrder() -
					   dataLocations.get(key2).getDownloadOrder();
			}
		});

		for (String k : keys) {
			SkySafariDataLocation location = dataLocations.get(k);
			if (location == null)
				continue;
			
			// Must precede isReady; for obb locations this is the call that opens the zip.
			location.initialize();

			if (!location.isReady()) {
				Log.d(TAG, location.getTargetFile() + " NOT ready");
				if (dsTask != null)
					dsTask.addFile(location.getDownloadURL(), location.getTargetFile(), location.getFileSize());
				needsDownloadCnt += 1;
				needsDownloadSize += location.getFileSize();
			}
			else {
				Log.d(TAG, k + " IS ready");
				downloadedCnt += 1;
				downloadedSize += location.getFileSize();
			}
		}

		return needsDownloadCnt;
	}

	/**
	 * False before any prepare pass, because needsDownloadCnt starts at -1.
	 */
	public boolean locationsReady() {
		return (needsDownloadCnt == 0);
	}
	
	public int locationsReadyCnt() {
		return downloadedCnt;
	}

	public long locationsReadySize() {
		return downloadedSize;
	}

	public int locationsUnreadyCnt() {
		return needsDownloadCnt;
	}

	public long locationsUnreadySize() {
		return needsDownloadSize;
	}


	public static final int SSDL_UNINITIALIZED = -1;
}
