package com.norvelin.skysafari.scparse;

/**
 * Manages a user's SavedSettings objects, kept in the order the user arranged them.
 */
public class SavedSettingsArrayMgr extends SCParseObjectArrayMgr<SavedSettings> {

    public static SavedSettingsArrayMgr getArrayMgrForUser(SCParseUser user) {
        // A null user selects the current user.
        return (SavedSettingsArrayMgr) SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, SavedSettings.class);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return SavedSettings.class;
    }
}
