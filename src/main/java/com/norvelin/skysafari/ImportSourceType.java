/*
 * Records where an image being imported came from.
 */
package com.norvelin.skysafari;

public enum ImportSourceType {
    PHOTO_LIBRARY,
    LOCAL_FILE,
    REMOTE_URL
}
