/*
 * Reads and writes an observing list in CSettings format. A file counts as an observing list only
 * if it carries the version key; its sort order and each "SkyObject" child then become SkyObjectID
 * entries. Saving writes the version, the sort key and every object, then stamps the file's
 * modified time. Native handles are released with destroyCSettings after each read or write.
 */
package com.norvelin.skysafari;

import java.io.File;
import java.util.ArrayList;

/*
Old style observing list, stored in CSettings format.
*/

public class OldStyleObservingList extends CSettings {

	public static final String OBSERVING_LIST_VERSION_KEY = "SkySafariObservingListVersion";
	private static final String LIST_SORTED_BY_KEY = "SortedBy";
	ArrayList<SkyObjectID> list = new ArrayList<SkyObjectID>();
	String filename = "";
	String title = "";
	int sortType;
	boolean showCommonName;

	/**
	 * Always returns a list object with filename set; the list is empty when the file can't be
	 * read or lacks the version key.
	 */
	public static OldStyleObservingList readObservingListFromCSettingsFile(File file) {
		OldStyleObservingList newOLL = new OldStyleObservingList();
		long handle = readCSettingsFromPath(file.getAbsolutePath());
		if (handle != 0)	{
			// Make sure it's a observing list
			if (getValue(handle,OBSERVING_LIST_VERSION_KEY,0) != null) {
				newOLL.sortType = ListSettingsFragment.sortTypeForString(getValue(handle, LIST_SORTED_BY_KEY, 0, ""));
				int numObjects = countObjects(handle, "SkyObject");
				newOLL.list = new ArrayList<SkyObjectID>(numObjects);
				// Children whose handle is 0 are skipped, so the list can hold fewer than
				// numObjects entries.
				for (int i = 0; i < numObjects; i++) {
					SkyObjectID skyObjectID = new SkyObjectID();
					long objectHandle = getObject(handle, "SkyObject", i);
					if (objectHandle != 0) {
						skyObjectID.readFromCSettings(objectHandle);
						newOLL.list.add(skyObjectID);
					}
				}
			}
			destroyCSettings(handle);
		}
		newOLL.filename = file.getName();
		return newOLL;
	}

	public static void saveObservingListToCSettingsFile(OldStyleObservingList oll, File file) {
		// The version value "3.0" is written under the same key that reading checks for.
		long handle = createCSettings(OBSERVING_LIST_VERSION_KEY, "3.0");
		if (handle != 0) {
			addValue(handle, LIST_SORTED_BY_KEY, ListSettingsFragment.stringForSortType(oll.sortType));
			if (oll.list != null) {
				for (SkyObjectID skyObjectID : oll.list) {
					long objectHandle = skyObjectID.saveToCSettings();
					if (objectHandle != 0) {
						addObject(handle,"SkyObject",objectHandle);
					}
				}
			}
		}
		writeCSettingsToPath(handle, file.getAbsolutePath(), 1);
		destroyCSettings(handle);
		Utility.setLastModifiedTime(file, System.currentTimeMillis());
	}

	/**
	 * Records each entry's current position as its defaultIndex; for example, the third entry gets
	 * 2.
	 */
	public void updateDefaultOrder() {
		for (int i = 0, len =list.size(); i < len; i++) {
			list.get(i).defaultIndex = i;
		}
	}

}
