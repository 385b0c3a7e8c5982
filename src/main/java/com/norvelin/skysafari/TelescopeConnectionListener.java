/*
 * Callbacks for the stages of a telescope connection: opening, opened, failure with an integer
 * code, and closed.
 */
package com.norvelin.skysafari;

public interface TelescopeConnectionListener {
    void telescopeConnectionOpening();
    void telescopeConnectionOpened();
    void telescopeConnectionFailedWithError(int execCode);
    void telescopeConnectionClosed(boolean connectionLost);
}
