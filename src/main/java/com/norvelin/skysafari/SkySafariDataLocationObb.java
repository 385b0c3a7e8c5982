/*
 * Represents one data location stored as an obb zip file. The constructor looks up its file name,
 * size and version in the inherited per-location tables and builds its download URL. initialize
 * opens the zip only when the file on disk exists with the expected size, and the asset methods
 * read entries through that open zip. Readiness means only that the zip is open, so a file
 * downloaded later becomes ready at the next initialize.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SkySafariDataLocationObb
		extends
			SkySafariDataFileConfig
		implements
			SkySafariDataLocation {
	private static String TAG = "SkySafariDataLocationObb";
	/**
	 * Null when the stub or directory was null or the stub is not in LOCATION_IDS; isDownloaded
	 * and isReady are then false.
	 */
	private File obbFile;
	public ZipResourceFile zipResource;
	public String stub;
	public String fallback;
	public String fileName;
	public String versionCode;
	public int fileSize;
	public String downloadURL;

	private String displayName;
	private String description;
	private int downloadOrder;

	public SkySafariDataLocationObb(String stub, File obbDir, String fallback, String displayName, int downloadOrder,
			String description) {
		// A null stub or directory leaves only fileName set, with no target file and a size of 0.
		if (stub == null || obbDir == null) {
			this.fileName = "invalid obb file";
			return;
		}

		this.stub = stub;
		this.fallback = fallback;
		this.displayName = displayName;
		this.downloadOrder = downloadOrder;
		this.description = description;

		int dataFileIndex = 0;

		List<String> loc_id_list = Arrays.asList(LOCATION_IDS);
		// indexOf gives -1 for an id missing from LOCATION_IDS, leaving file name, size, target
		// file and URL unset.
		dataFileIndex = loc_id_list.indexOf(this.stub);

		if (dataFileIndex >= 0) {
			this.fileName = FILENAME_FOR_LOCATION[dataFileIndex];
			this.fileSize = SIZE_FOR_LOCATION[dataFileIndex];
			this.versionCode = VERSION_CODE_FOR_LOCATION[dataFileIndex];

			this.obbFile = new File(obbDir, this.fileName);
			// The base comes from the skysafari.skydata.baseURL system property when set, followed
			// by a fixed path and the file name.
			this.downloadURL = Uri.withAppendedPath(Uri.parse(
					System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV8/pro/obbs/"), this.fileName).toString();
		}
	}

	/**
	 * Opens the zip once and caches it, and only when isDownloaded holds; an IOException from
	 * opening propagates to the caller.
	 */
	private ZipResourceFile createZipResource() throws IOException {
		if (this.zipResource == null) {
			File obbFile = this.obbFile;
			if (obbFile != null) {
				if (isDownloaded())
					this.zipResource = new ZipResourceFile(obbFile.getPath());
			}
		}

		return this.zipResource;
	}

	@Override
	public String getLocationId() {
		return stub;
	}

	@Override
	public String getDownloadURL() {
		return downloadURL;
	}

	@Override
	public File getTargetFile() {
		return obbFile;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	@Override
	public String getFallback() {
		String result = null;

		// An empty fallback, which most config entries give, is reported as null.
		if (fallback != null && fallback.length() > 0)
			result = fallback;

		return result;
	}
	
	@Override
	public String getDisplayName() {
		return displayName;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public int getDownloadOrder() {
		return downloadOrder;
	}

	@Override
	public void initialize() {
		try {
			createZipResource();
		} catch (IOException e) {
			// The zip stays null, so isReady stays false and the location counts as needing
			// download.
			Log.i(SkySafariDataLocationObb.TAG, "initialize: can't open " + fileName);
		}
	}

	public boolean isDownloaded() {
		if (obbFile == null)
			return false;

		boolean result = obbFile.exists();

		// Example: with a manifest size of 1000 bytes, a 400-byte partial file counts as not
		// downloaded.
		if (result) {
			// Could be incomplete, we'll check size against manifest as well
			if (obbFile.length() != fileSize) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean isReady() {
		return zipResource != null;
	}

	@Override
	public String[] listAssetsForDir(String dirName) {
		ZipResourceFile zf = zipResource;

		if (zf != null) {
			ZipResourceFile.ZipEntryRO[] ents = zf.getEntriesAt(dirName);
			List<String> result = new ArrayList<String>();

			// Only the last path component of each entry is kept; an unopened zip gives an empty
			// array.
			for (int i = 0; i < ents.length; i++) {
				String f = ents[i].mFileName;
				String fName = Utility.lastPathComponent(f);
				result.add(fName);
			}

			return result.toArray(new String[0]);
		} else
			return new String[] {};
	}

	@Override
	public AssetFileDescriptor openFdForAssetAtPath(String assetPath, boolean verbose) throws IOException {
		AssetFileDescriptor result;
		ZipResourceFile zf = zipResource;

		// Null is returned when the zip is not open or the lookup finds nothing; verbose only
		// controls logging.
		if (zf == null) {
			// Obb not opened yet
			if (verbose)
				Log.w(SkySafariDataLocationObb.TAG, stub + " openFdForAssetAtPath: no zip for " + assetPath);

			return null;
		}

		result = zf.getAssetFileDescriptor(assetPath);

		if (result == null) {
			if (verbose) {
				Log.v(SkySafariDataLocationObb.TAG, stub + " openFdForAssetAtPath: failed to open " + assetPath);
			}
		}

		return result;
	}

	@Override
	public InputStream openInputStreamForAssetAtPath(String assetPath, boolean verbose) throws IOException {
		InputStream result;
		ZipResourceFile zf = zipResource;

		if (zf == null) {
			// Obb not opened yet
			if (verbose)
				Log.w(SkySafariDataLocationObb.TAG, stub + " openInputStreamForAssetAtPath: no zip for " + assetPath);

			return null;
		}

		result = zf.getInputStream(assetPath);

		if (result == null) {
			if (verbose) {
				Log.v(SkySafariDataLocationObb.TAG, stub + " openInputStreamForAssetAtPath: failed to open " + assetPath);
			}
		}

		return result;
	}
}
