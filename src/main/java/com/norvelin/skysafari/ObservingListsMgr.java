/*
 * Imports legacy observing-list files from the observing-lists directory into the user's data, one
 * file at a time. Each next file is started from the save callback of the previous one, and each
 * file is deleted once its list is saved. The static scanningForObservingLists flag blocks a
 * second scan while that chain runs and is cleared on each branch where the chain stops. The class
 * also finds the highlighted list from preferences, turns a list name into object IDs for
 * highlighting, checks whether a list name is in use, and saves a built-in ObjectList as a new
 * observing list.
 */
package com.norvelin.skysafari;

import android.preference.PreferenceManager;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingListBase;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;

import java.io.File;
import java.util.ArrayList;

public class ObservingListsMgr {
	public final static String OBSERVING_LIST_EXT = ".skylist";
	public final static String OBSERVING_LISTS_DIR = "Observing Lists";

	/**
	 * Set by scanForObservingLists and cleared by the import chain wherever it stops; it is not
	 * cleared anywhere else in this class.
	 */
	public static boolean scanningForObservingLists;

	/**
	 * Matches the name stored under the HighlightedListName preference against each list's
	 * getListName; returns the first match, or null when none matches.
	 */
	public static ObservingList getHighLightedList() {
		final SkySafariActivity instance = SkySafariActivity.currentInstance;
		String highlightedListName = PreferenceManager.getDefaultSharedPreferences(instance).getString("HighlightedListName", "");
		ArrayList<ObservingList> observingLists = UserData.currentUserData().getObservingLists();
		for (ObservingList observingList : observingLists)
			if (observingList.getListName().equals(highlightedListName))
				return observingList;
		return null;
	}
	
	/**
	 * The objects the chart highlights for the named list: an observing list, the OneSky list
	 * (while its statistics are loaded) or an imaging schedule of the user's data, else one of the
	 * built-in object lists (copied, since those share one buffer). Returns null when no list has
	 * that name.
	 */
	static SkyObjectID[] objectIDsOfListNamed(String listName, Settings settings) {
		if (listName == null)
			return null;
		ObservingListBase found = null;
		for (ObservingList observingList : UserData.currentUserData().getObservingLists())
			if (listName.equals(observingList.getListName())) {
				found = observingList;
				break;
			}
		if (found == null && listName.equals(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME)
				&& SCParseUser.currentUser() != null)
			found = SCParseUser.currentUser().getUserObservingStatusStatistics().observingStatusStatistics;
		if (found == null)
			for (ImagingSchedule schedule : UserData.currentUserData().getImagingSchedules())
				if (listName.equals(schedule.getListName())) {
					found = schedule;
					break;
				}
		// Entries whose ID is null or a null sky-object ID are skipped, so the result can be
		// shorter than the list.
		if (found != null) {
			ArrayList<SkyObjectID> ids = new ArrayList<SkyObjectID>();
			for (SkyObjectHashMap object : found.getSkyObjectsList()) {
				SkyObjectID soid = object.getSkyObjectID();
				if (soid != null && !SkyObjectID.isNullSkyObjectID(soid))
					ids.add(soid);
			}
			return ids.toArray(new SkyObjectID[ids.size()]);
		}
		String[] titles = ObjectListMgr.getTitlesOfLists();
		// Built-in lists are searched only when settings is non-null, and only the first count IDs
		// are copied.
		if (titles != null && settings != null)
			for (String title : titles)
				if (listName.equals(title)) {
					ObjectList objectList = ObjectListMgr.getList(listName, settings);
					SkyObjectID[] ids = new SkyObjectID[objectList.count];
					System.arraycopy(objectList.skyObjectIDs, 0, ids, 0, objectList.count);
					return ids;
				}
		return null;
	}

	/**
	 * Stops and clears the flag when the directory listing is null or the user's data is not
	 * loaded yet.
	 */
	private static void insertAddedObservingLists() {
		final File listsDir = Utility.observingListsDir();
		 final String [] filenamesToProcess = listsDir.list();
		 if (filenamesToProcess == null || !UserData.currentUserData().isLoaded()) {	// No data
			 scanningForObservingLists = false;
			 return;
		 }
		 insertAddedObservingLists(filenamesToProcess,0,listsDir);
	}

	private static void insertAddedObservingLists(final String [] filenamesToProcess,
												  final int fileIndex,
												  final File listsDir) {
		 // Each call handles one file and is re-entered from the save callback with the index just
		 // past that file.
		 if (fileIndex >= filenamesToProcess.length) {
			 scanningForObservingLists = false;
			 return;
		 }
		 String filename = null;
		 int startingNextFileIndex = fileIndex;			// Where to start looking for next file
		 // Non-matching names are skipped. For example, with the names a.txt and b.skylist and a
		 // fileIndex of 0, b.skylist is chosen and the next index becomes 2.
		 for (int i = fileIndex; i < filenamesToProcess.length; i++)
			 if (filenamesToProcess[i].endsWith(OBSERVING_LIST_EXT)) {
				 filename = filenamesToProcess[i];
				 startingNextFileIndex = i+1;
				 break;
			 }
		 if (filename == null) {		// No files found for which ext = OBSERVING_LIST_EXT
			 scanningForObservingLists = false;
			 return;
		 }
		  // Process next file
		 final String observingListName = Utility.removeExtention(filename);
		 final String filepath = listsDir + File.separator + filename;
		 // A file that no longer exists yields an empty old-style list, which is still saved as an
		 // empty observing list.
		 final OldStyleObservingList oldStyleObservingList = readOldStyleObservingList(filepath,observingListName);
		 final ObservingList observingList = ObservingList.create();
		 observingList.setTitle(observingListName);
		  // Import the objects
		 boolean addedSkyObjectToList;
		 ArrayList<SkyObjectObservation> newObservations;	// New observations for any imported entries
		 final int observationCount = oldStyleObservingList.list.size();
		 newObservations = new ArrayList<SkyObjectObservation>(oldStyleObservingList.list.size());
		 for (int i = 0; i < observationCount; i++) {
			 SkyObjectID oldStyleObs = oldStyleObservingList.list.get(i);
			 SkyObjectHashMap objectDict = SkyObjectHashMap.createWithSkyObjectID(oldStyleObs);
			 // An object already in the list is not added again; its observation is still created,
			 // but with a null list argument.
			 addedSkyObjectToList = observingList.contains(objectDict);
			 if (!addedSkyObjectToList) {
				 objectDict.addValidationInfo();
				 observingList.addSkyObject(objectDict, false);
			 }
			 // Only entries with a nonzero observed date produce an observation.
			 if (oldStyleObs.jdObserved != 0) {
				 SkyObjectObservation observation =
					 SkyObjectObservation.createObservation(objectDict,null,addedSkyObjectToList ? null : observingList,oldStyleObs.jdObserved);
				 // Location, equipment and transparency survive only in this text, whereas seeing
				 // is also mapped to a field below.
				 final String comment = String.format("%s\nLocation:%s\nEquipment:%s\nTransparency:%d\nSeeing:%d",
						 oldStyleObs.comment,oldStyleObs.location,oldStyleObs.equipment,oldStyleObs.transparency,oldStyleObs.seeing); 
				 observation.setComments(comment);
				  // Map old-style seeing values onto the new seeing scale
				 switch (oldStyleObs.seeing) {
				 case 1:
				 case 2:
					 observation.setSeeing(5);
					 break;
				 case 3:
				 case 4:
					 observation.setSeeing(4);
					 break;
				 case 5:
				 case 6:
					 observation.setSeeing(3);
					 break;
				 case 7:
				 case 8:
					 observation.setSeeing(2);
					 break;
				 case 9:
				 case 10:
					 observation.setSeeing(1);
					 break;
				 default:
					 observation.setSeeing(0);
				 }
				 newObservations.add(observation);
			 }
		 }
		  // Save the observing list
		 final String pathBeingProcessed = filepath;
		 final int nextFileIndex = startingNextFileIndex;
		 // The file is deleted only after the list saves, so a failed save leaves it in place for
		 // a later scan. A failed delete shows an alert and ends the chain instead of moving to
		 // the next file.
		 UserData.currentUserData().addObject(observingList,new SaveCallback() {
			 public void done(ParseException e) {
				 if (e == null) {
					  // Add any observations
					 if (newObservations.size() > 0)
						 UserData.currentUserData().addObjects(newObservations, null);
					 UserData.currentUserData().callDataListenersForKey(SkyObjectObservation.getDataUpdateKey());
					 UserData.currentUserData().callDataListenersForKey(ObservingList.getDataUpdateKey());
					  // Successful to this point, so delete and continue
					 File doneFile = new File(pathBeingProcessed);
					 if (!doneFile.delete()) {
						 SkySafariActivity m = SkySafariActivity.currentInstance;
						 final String title = m.getString(R.string.skysafari_importlisttitle);
						 final String msg = String.format(m.getString(R.string.skysafari_cantDeleteFileAfterImportMsg),Utility.lastPathComponent(pathBeingProcessed));
						 Utility.showAlert(m, title, msg,null);
						 scanningForObservingLists = false;
					 } else
						 insertAddedObservingLists(filenamesToProcess,nextFileIndex,listsDir);
					 return;
				 }
				  // For now, print error msg
				 System.out.println(e.getLocalizedMessage());
				 scanningForObservingLists = false;
			 }
		 });
	}
	
    /**
     * Compares getName, not getListName, using exact case-sensitive equality.
     */
    public static boolean listNameInUse(String nameToCheck) {
        ArrayList<ObservingList> lists = UserData.currentUserData().getObservingLists();
        for (ObservingList nextList : lists) {
        	if (nextList.getName().equals(nameToCheck))
        		return true;
        }
    	return false;
    }

	/**
	 * Copies the first count IDs, the sort type and the title. It then runs persistForUserData
	 * and, only after that succeeds, adds the list to the user data. Both callbacks check
	 * currentInstance for null before hiding the indicator. A failed add hides the indicator
	 * without any alert.
	 */
	static void makeIntoObservingList(ObjectList objectList) {
		SkySafariActivity.currentInstance.showActivity(true);
  		  // Create an Observing List
		ObservingList observingList = ObservingList.create();
		observingList.setSortType(objectList.sortType);
		observingList.setTitle(objectList.title);
		int listCount = objectList.count;
		SkyObjectID[] skyObjectIDs = objectList.skyObjectIDs;
		for (int i = 0; i < listCount; i++) {
			observingList.addSkyObjectID(skyObjectIDs[i], false);
		}
		observingList.persistForUserData(new SaveCallback() {
			public void done(ParseException e) {
				if (e == null) {
					UserData.currentUserData().addObject(observingList,new SaveCallback() {
						public void done(ParseException e) {
							SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
							if (currentInstance != null) { 
								currentInstance.showActivity(false);
								if (e == null)
										Utility.showAlert(currentInstance, currentInstance.getString(R.string.objectlist_observinglistcreated_title),
												String.format(currentInstance.getString(R.string.objectlist_observinglistcreated), observingList.getTitle()), null);
							}
						}
					});
				} else {
					if (SkySafariActivity.currentInstance != null) 
						SkySafariActivity.currentInstance.showActivity(false);
				}
			}
		});
	}
	
	static OldStyleObservingList readOldStyleObservingList(String filepath,String listName) {
		final File file = new File(filepath);
		OldStyleObservingList observingList;
		if (file.exists())
			observingList = OldStyleObservingList.readObservingListFromCSettingsFile(file);
		else
			observingList = new OldStyleObservingList();
		observingList.title = listName;
		observingList.filename = Utility.lastPathComponent(filepath);
		// When the first two entries both have defaultIndex 0, the list is treated as having no
		// default order, so an order is assigned and the file is rewritten.
		if (observingList.list.size() > 1 && observingList.list.get(0).defaultIndex == 0 &&
			observingList.list.get(1).defaultIndex == 0) {
			observingList.updateDefaultOrder();
			OldStyleObservingList.saveObservingListToCSettingsFile(observingList, file);
		}
		return observingList;
	}

	  // Process files in the Observing Lists dir.
	static void scanForObservingLists() {
		// Only Plus and Pro builds import files.
		if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO)
			return;
		// While the asynchronous chain is still running, a further call returns immediately.
		if (scanningForObservingLists)
			return;
		scanningForObservingLists = true;
		insertAddedObservingLists();	// Clears scanningForObservingLists when the import chain ends
	}
}
