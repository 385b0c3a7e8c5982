package com.norvelin.skysafari.scparse;

/**
 * Marks the Parse objects whose position in a list is kept in their sortOrder field
 * (see SortedObjectArray).
 */
public interface SortedObject {
}
