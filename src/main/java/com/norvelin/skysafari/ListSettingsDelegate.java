package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingList;

/**
 * The list screen behind ListSettingsFragment: carries out the sort, filter and list actions the
 * settings screen offers for it.
 */
public interface ListSettingsDelegate {

	/** The observing list shown, or null for a plain object list. */
	ObservingList getObservingList();

	void sortBy(int sortType);

	boolean wantsTonightOnlyCheckbox();

	void tonightOnlyCheckboxChanged(boolean tonightOnly);

	void makeIntoObservingList();

	void highlightList(boolean highlight);

	void downloadDSSImages();
}
