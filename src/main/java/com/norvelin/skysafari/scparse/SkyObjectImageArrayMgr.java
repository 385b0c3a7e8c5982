package com.norvelin.skysafari.scparse;

import android.net.Uri;

import com.parse.DeleteCallback;
import com.parse.ParseQuery;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;

/**
 * Manager of SkyObjectImages.
 */
public class SkyObjectImageArrayMgr extends SCParseObjectArrayMgr<SkyObjectImage> {



    /** Get the instance of the SkyObjectImageArrayMgr for the current user. */
    public static SkyObjectImageArrayMgr getArrayMgrForCurrentUser() {
        // A null user selects the current user.
        return getArrayMgrForUser(null);
    }

    /** Get the instance of the SkyObjectImageArrayMgr for the given user, or for the
     * current user if null. */
    public static SkyObjectImageArrayMgr getArrayMgrForUser(SCParseUser userObjectOrNullForCurrentUser) {
        return (SkyObjectImageArrayMgr)getArrayMgrForUserForClass(userObjectOrNullForCurrentUser, SkyObjectImage.class);
    }

    @Override
    public ParseQuery addIncludeKeysToQuery(ParseQuery query) {
        // No related objects are included in queries for this class.
        return query;
    } // addIncludeKeysToQuery

    /** Get the Java class of the objects managed by this Array Manager */
    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return SkyObjectImage.class;
    }

    @Override
    protected boolean removeFromLoadedObjectsArray(SkyObjectImage object) {
        // Delete the content entry referenced by the image's media ID.
        try {
            // Removes the content entry named by the media ID. Any exception is logged and
            // ignored, so the in-memory removal still happens.
            SCParse.inst().getOwner().getContentResolver().delete(Uri.parse(object.getGoogleMediaID()), null);
        } catch (Exception e) {
            SCParseLog.w("SkyObjectImageArrayMgr", "removeFromLoadedObjectsArray: "+e.toString());
        }

       return super.removeFromLoadedObjectsArray(object);
    }

    @Override
    public void removeLoadedObject(SkyObjectImage object, DeleteCallback callback) {
        // Delete an image. If referenced by observing sessions, give warning

        SCParseObjectArrayMgr objectMgr = getUserData().getObjectMgr(SkyObjectObservation.class);
        // Counts the observations loaded for this user that reference the image. That count picks
        // the warning text.
        int countReferences = objectMgr.countReferenceToObjectInLoadedObjects(object);

        String longMsg = "";
        // With one reference, the message names the object and its begin time, left blank when the
        // JD is 0. With several, it gives the count. With none, longMsg stays empty.
        if (countReferences == 1)
        {

            // Relies on the referencing list agreeing with a count of exactly one.
            SkyObjectObservation obs = (SkyObjectObservation)objectMgr.getReferencingObjectsInLoadedObjects(object).get(0);
            String objName = obs.getSkyObjectIdName();
            String jdStr = "";
            if (obs.getBeginJD() != 0.0)
                jdStr = SkyChart.formatLocalDateTime(obs.getBeginJD());
            longMsg = String.format(SCParse.inst().getStringFromOwner(R.string.observingsession_referencedbyone_format),
                    object.getName(), objName, jdStr);

        } else if (countReferences > 1)
            longMsg = String.format(SCParse.inst().getStringFromOwner(R.string.observingsession_stillreferencedbymany_format),
                    object.getName(), countReferences);

        String shortMsg = SCParse.inst().getStringFromOwner(R.string.skyobjectimage_cantdelete_title);
        removeLoadedObjectWarnOrForce (object, shortMsg, longMsg, callback);

    }
}
