package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingSession;

/**
 * Told which observing session the user picked from the sessions list in picker mode.
 */
public interface SessionPickerDelegate {

	void sessionPicked(ObservingSession session);
}
