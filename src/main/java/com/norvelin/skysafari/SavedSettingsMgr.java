/*
 * Builds saved settings records from the live Settings and imports loose .skyset files from the
 * saved-settings directory into the user's data. scanForSavedSettings starts an import run guarded
 * by a static flag. insertAddedSavedSettings lists the directory and, once user data is loaded,
 * imports one qualifying file at a time, deleting each file after its record is saved and
 * continuing from that save's callback to the next index. The run ends and clears the flag when no
 * file remains, a save fails, or a file cannot be deleted.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.UserData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SavedSettingsMgr {
	public static final String SETTINGS_EXT = ".skyset";
	/**
	 * True from the start of an import run until it ends; while it is set, scanForSavedSettings
	 * starts nothing new.
	 */
	private static boolean scanningForSavedSetings;
	/**
	 * Directory snapshot for the current run, shared by the chain of save callbacks that walk it
	 * by index.
	 */
	private static String filenamesToProcess[];
	public static final String SAVED_SETTINGS_DIR = "Saved Settings";
	
	static SavedSettings createSavedSettings(Settings settings) {
		SavedSettings ss = SavedSettings.create();
		ss.setTitle(settings.generateDefaultName());
		ss.setFileDescription(settings.generateDefaultDescription());

		try {
	        // Settings are serialized through a temporary file; the finally block removes that
	        // file even if reading it fails, and on IOException the record keeps its title and
	        // description but gets no skyset data.
	        File temp = File.createTempFile("temp", SavedSettingsMgr.SETTINGS_EXT, SkySafariActivity.currentInstance.getCacheDir());
			try {
				settings.saveToFile(temp);
				
		    	String dataFromFile = Utility.readFileAsString(temp.getAbsolutePath());
			    ss.setSkysetData(dataFromFile);
			} finally {
				temp.delete();
			}
		} catch (IOException e) {
		}
		return ss;
	}
	
	private static void insertAddedSavedSettings() {
		File ssDir = Utility.savedSettingsDir();
		// File.list returns null when the directory is missing or cannot be read, and that ends
		// the run with no import.
		filenamesToProcess = ssDir.list();
		boolean doProcess = (filenamesToProcess != null);
		
		// Only import once the user data has been loaded
		doProcess = doProcess && UserData.currentUserData().isLoaded();
		
		if (doProcess) {
			insertAddedSavedSettings(0, ssDir);
		}
		else {
			scanningForSavedSetings = false;
		}
	}
	
	private static void insertAddedSavedSettings(int startIndex, File ssDir) {
		
		// First find the first file that should be imported
		String filename = null;

		if (startIndex < filenamesToProcess.length) {
			for(int i = startIndex; i < filenamesToProcess.length; i++) {
				String filenameTest = filenamesToProcess[i];
				// Skips the live-settings file written by SavedSettingsEditFragment.applySettings
				// and the guide settings file, so neither becomes a record.
				if (filenameTest.endsWith(SETTINGS_EXT) && !filenameTest.equals("[CurrentSettings].skyset") && !filenameTest.equals("[GuideSettings].skyset")) {
					filename = filenameTest;
					startIndex = i;
					break;
				}
			}

			if (filename == null) {
				// Done processing
				scanningForSavedSetings = false;
				return;
			}
			
			SavedSettings ss = SavedSettings.create();
			ss.initWithFileAtPath(ssDir.getAbsolutePath() + File.separator + filename);
			
			// Example: names [a.txt, b.skyset, c.skyset] with startIndex 0 pick b at index 1, so
			// the next call starts at 2 and picks c.
			final int nextIndex = startIndex + 1;
			final String currentFilePath = ssDir.getAbsolutePath() + File.separator + filename;
			
			UserData ud = UserData.currentUserData();
			ud.addObject(ss, new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						File currentFile = new File(currentFilePath);
						// Each file is deleted after its record is saved so a later scan does not
						// import it again; if deletion fails, the run stops with an alert instead
						// of moving on.
						boolean deleted = currentFile.delete();
						UserData.currentUserData().callDataListenersForKey(SavedSettings.getDataUpdateKey());
						
						if (deleted) {
							insertAddedSavedSettings(nextIndex, ssDir);
						}
						else {
							String title = SkySafariActivity.currentInstance.getString(R.string.import_importSettingsTitle);
							String msg = String.format(SkySafariActivity.currentInstance.getString(R.string.skysafari_cantDeleteFileAfterImportMsg), Utility.lastPathComponent(currentFilePath));
							Utility.showAlert(SkySafariActivity.currentInstance, title, msg, null);
							scanningForSavedSetings = false;
						}
					}
					else {
						scanningForSavedSetings = false;
					}
				}
			});
		}
		else {
			scanningForSavedSetings = false;
		}
	}

	/**
	 * The flag stays set until the import run ends; later files are imported from callbacks while
	 * it is still set.
	 */
	static void scanForSavedSettings() {
		if (!scanningForSavedSetings) {
			scanningForSavedSetings = true;
			insertAddedSavedSettings();
		}
	}

	/**
	 * Exact, case-sensitive title comparison against every record of the current user.
	 */
	public static boolean settingsNameStrInUse(String str) {
		ArrayList<SavedSettings> items = UserData.currentUserData().getSavedSettings();
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getTitle().equals(str)) {
				return true;
			}
		}
		
		return false;
	}
}
