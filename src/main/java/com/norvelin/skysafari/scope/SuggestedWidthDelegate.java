/*
 * Lets an implementer report a preferred width as an int; no unit is fixed here.
 */
package com.norvelin.skysafari.scope;

public interface SuggestedWidthDelegate {
    public int getSuggestedWidth();
}
