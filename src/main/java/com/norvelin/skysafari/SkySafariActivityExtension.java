/*
 * A hook for behavior attached to the activity; each implementation receives the activity through
 * onCreate.
 */
package com.norvelin.skysafari;

public interface SkySafariActivityExtension {
    void onCreate(SkySafariActivity activity);
}
