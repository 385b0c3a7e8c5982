/*
 * Keeps list scroll positions for the whole process: for each row index and list type, the first
 * visible position and that view's top offset. The values live in fixed-size static arrays, 20
 * slots for built-in lists (type 0) and 256 for observing lists (type 1). initializeForContext
 * creates the arrays and terminateForContext drops them. Until initialization, getters return 0
 * and setters do nothing. A row beyond its type's limit, or an unknown list type, reads as 0 and
 * is ignored on write.
 */
package com.norvelin.skysafari;

import android.content.Context;

class ObjectListScrollPoints implements SkySafariSingletonInterface {
    private static final int MAX_OBS_LIST_POSITIONS = 256;
    /**
     * Static arrays shared through the single instance; they are null until initializeForContext
     * runs.
     */
    private static int subSearchTopForObsLists[];
    private static int subSearchScrollPointsForObsLists[];

    private static final int MAX_BUILT_IN_LIST_POSITIONS = 20;
    private static int subSearchTopForBuiltInLists[];
    private static int subSearchScrollPointsForBuiltInLists[];

    private static final ObjectListScrollPoints instance = new ObjectListScrollPoints();

    private ObjectListScrollPoints() {
        // A private Constructor prevents any other
        // class from instantiating.
    }

    static ObjectListScrollPoints getInstance() {
        return instance;
    }

    public final static int kListTypeBuiltInList = 0;
    public final static int kListTypeObservingList = 1;

    /**
     * For example, row 25 with kListTypeBuiltInList returns 0 because it is at or beyond the
     * 20-slot limit.
     */
    public int getLastSubSearchTop(int row, int listType) {
        if( !isInitialized() ) return 0;

        if (listType == kListTypeBuiltInList) {
            if (row < MAX_BUILT_IN_LIST_POSITIONS) {
                return subSearchTopForBuiltInLists[row];
            }
        } else if (listType == kListTypeObservingList) {
            if (row < MAX_OBS_LIST_POSITIONS) {
                return subSearchTopForObsLists[row];
            }
        }
        return 0;
    }

    public int getLastSubSearchVisiblePos(int row, int listType) {
        if( !isInitialized() ) return 0;

        if (listType == kListTypeBuiltInList) {
            if (row < MAX_BUILT_IN_LIST_POSITIONS) {
                return subSearchScrollPointsForBuiltInLists[row];
            }
        } else if (listType == kListTypeObservingList) {
            if (row < MAX_OBS_LIST_POSITIONS) {
                return subSearchScrollPointsForObsLists[row];
            }
        }
        return 0;
    }

    @Override
    public void initializeForContext(Context appContext) {
        // A repeat call keeps the positions already saved rather than zeroing them.
        if( isInitialized() ) return;

        subSearchTopForBuiltInLists = new int[MAX_BUILT_IN_LIST_POSITIONS];
        subSearchScrollPointsForBuiltInLists = new int[MAX_BUILT_IN_LIST_POSITIONS];
        subSearchTopForObsLists = new int[MAX_OBS_LIST_POSITIONS];
        subSearchScrollPointsForObsLists = new int[MAX_OBS_LIST_POSITIONS];
    }

    @Override
    public boolean isInitialized() {
        // Initialized only when all four arrays exist.
        return (subSearchTopForBuiltInLists != null &&
            subSearchScrollPointsForBuiltInLists != null &&
            subSearchTopForObsLists != null &&
            subSearchScrollPointsForObsLists != null);
        }

    /**
     * Writes outside a type's slot limit are dropped silently, so a later read of that row returns
     * 0.
     */
    public void setLastSubSearchTop(int row, int top, int listType) {
        if( !isInitialized() ) return;

        if (listType == kListTypeBuiltInList) {
            if (row < MAX_BUILT_IN_LIST_POSITIONS) {
                subSearchTopForBuiltInLists[row] = top;
            }
        } else if (listType == kListTypeObservingList) {
            if (row < MAX_OBS_LIST_POSITIONS) {
                subSearchTopForObsLists[row] = top;
            }
        }
    }

    public void setLastSubSearchVisiblePos(int row, int pos, int listType) {
        if( !isInitialized() ) return;

        if (listType == kListTypeBuiltInList) {
            if (row < MAX_BUILT_IN_LIST_POSITIONS) {
                subSearchScrollPointsForBuiltInLists[row] = pos;
            }
        } else if (listType == kListTypeObservingList) {
            if (row < MAX_OBS_LIST_POSITIONS) {
                subSearchScrollPointsForObsLists[row] = pos;
            }
        }
    }

    @Override
    public void terminateForContext()
    {
        // Saved positions are lost, and the store reads as uninitialized until
        // initializeForContext runs again.
        subSearchTopForBuiltInLists = null;
        subSearchScrollPointsForBuiltInLists = null;
        subSearchTopForObsLists = null;
        subSearchScrollPointsForObsLists = null;
    }
} /*ObjectListScrollPoints*/
