/*
 * Callback for slew moves; tilt-to-slew reads as off and ignores setting unless an implementer
 * overrides it.
 */
package com.norvelin.skysafari.scope;

public interface ScopeSlewButtonDelegate {
	public void handleMoveButton(int rate, boolean isHeld);
	public default boolean isTiltToSlewOn(){
		return false;
	}
	public default void setTiltToSlewOn(boolean on){

	}
}
