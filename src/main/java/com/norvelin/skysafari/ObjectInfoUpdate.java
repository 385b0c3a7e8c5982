/*
 * A Broadcaster registers and lists Listener objects, which receive object info as a length plus
 * label/value entries.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public class ObjectInfoUpdate {
	public static interface Broadcaster {
		void addUpdateListener(Listener listener);
		void removeUpdateListener(Listener listener);
		ArrayList<Listener> getObjectInfoUpdateListeners();
	}

	public static interface Listener {
		void updateObjectInfo(int length, SkyObjectInfoString[] contents);
	}
}
