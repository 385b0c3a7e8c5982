package com.norvelin.skysafari.scparse;

/**
 * Manages a user's ObservingListAux objects, the chunks that hold the sky objects of an
 * ObservingList beyond its first 400. Each ObservingList finds its own chunks here.
 */
public class ObservingListAuxArrayMgr extends SCParseObjectArrayMgr<ObservingListAux> {

    public static ObservingListAuxArrayMgr getArrayMgrForUser(SCParseUser user) {
        // A null user selects the current user.
        return (ObservingListAuxArrayMgr) SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ObservingListAux.class);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ObservingListAux.class;
    }
}
