package com.norvelin.skysafari;

/**
 * One list of sky objects as shown by ObjectListFragment: a search result, a catalog list or the
 * history. Only the first count entries of skyObjectIDs (and objectTimes, when present) are used.
 */
public class ObjectList {

	public String title;
	public SkyObjectID[] skyObjectIDs;
	/** Julian date per object (e.g. the time it is best seen), or null when the list has none. */
	public double[] objectTimes;
	public int count;
	/** True when the list is long enough to be shown with a section index. */
	public boolean indexed;
	public boolean showCommonName;
	public boolean isHistory;
	public int sortType;
	/** Name of the Settings setter that stores this list's sort type, or null. */
	public String settingsSortTypeMethodName;

	public ObjectList() {
	}
}
