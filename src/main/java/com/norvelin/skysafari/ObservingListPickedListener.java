package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingList;

/**
 * Told which observing list the user picked from the observing lists screen.
 */
public interface ObservingListPickedListener {

	void observingListPicked(ObservingList list);
}
