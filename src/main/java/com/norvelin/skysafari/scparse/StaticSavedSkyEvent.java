/*
 * Parse class for sky events with no user field and no sort order field; instances compare by
 * start, so sorting puts the latest start first.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

@ParseClassName("StaticSavedSkyEvent")
public class StaticSavedSkyEvent extends SavedSkyEventBase
        implements Comparable<Object> {

    //--------------------------------------------------------------------------------------------------------

    @Override
    public boolean hasUserField() { return false; }

    @Override
    public boolean hasSortOrderField() { return false; }

    /**
     * Adds nothing to the base setup; it only calls super.
     */
    @Override
    public void initialize() {
        super.initialize();
    }
    //--------------------------------------------------------------------------------------------------------

    // later start first
    @Override
    public int compareTo(Object rhsPtr) {
        // The cast makes comparison with any other type throw ClassCastException. For starts 10
        // and 12, the event starting at 12 sorts first; equal starts compare as 0.
        StaticSavedSkyEvent rhs = (StaticSavedSkyEvent) rhsPtr;
        if(getJdStart() > rhs.getJdStart()) return -1;
        if(getJdStart() < rhs.getJdStart()) return 1;
        return 0;
    }
}
