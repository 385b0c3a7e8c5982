/*
 * Manages the loaded ObservingSite objects for a user. Before removing a site, it counts the
 * ObservingSessions that refer to it and builds a warning naming the one session or giving the
 * count. The warning and a title formatted with the site name go to removeLoadedObjectWarnOrForce.
 */
package com.norvelin.skysafari.scparse;

import com.parse.DeleteCallback;
import com.norvelin.skysafari.R;

public class ObservingSiteArrayMgr extends SCParseObjectArrayMgr<ObservingSite> {
    public static ObservingSiteArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static ObservingSiteArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (ObservingSiteArrayMgr)SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ObservingSite.class);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ObservingSite.class;
    }

    @Override
    public void removeLoadedObject(final ObservingSite site, final DeleteCallback deleteCallback) {
        // Check if there are any observing session objects that refer to this observing site,
        // and build a warning message describing them.
        SCParseObjectArrayMgr objectMgr = getUserData().getObjectMgr(ObservingSession.class);
        // The count uses sessions' referencesObj, which matches on each session's site pointer.
        int siteReferenceCount = objectMgr.countReferenceToObjectInLoadedObjects(site);
        String warningMsg = "";

        // With one referencing session the warning names it; with several it gives the count; with
        // none it stays empty.
        if (siteReferenceCount == 1) {
            ObservingSession os = (ObservingSession) objectMgr.getReferencingObjectsInLoadedObjects(site).get(0);
            warningMsg = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_cantdeleteone_format), os.getName());
        } else if (siteReferenceCount > 1) {
            warningMsg = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_cantdelete_format), siteReferenceCount);
        }

        String title = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingsite_cantdeletetitle_format), site.getName());
        removeLoadedObjectWarnOrForce(site, title, warningMsg, deleteCallback);
    }
}
