/*
 * Per-user manager for SkyObjectObservation records; it binds the generic array manager to this
 * record class and offers lookup by user.
 */
package com.norvelin.skysafari.scparse;

//--------------------------------------------------------------------------------------------------------

public class SkyObjectObservationArrayMgr extends SCParseObjectArrayMgr<SkyObjectObservation>{

    public static SkyObjectObservationArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static SkyObjectObservationArrayMgr getArrayMgrForUser(SCParseUser user) {
        // Note: gets observations by user
        return (SkyObjectObservationArrayMgr) getArrayMgrForUserForClass(user,
                SkyObjectObservation.class);
    }

    /**
     * Tells the base manager which record class it holds.
     */
    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {return SkyObjectObservation.class;}

}
