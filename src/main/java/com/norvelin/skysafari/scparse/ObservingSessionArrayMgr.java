/*
 * Manages the loaded ObservingSession objects for a user and makes queries fetch each session's
 * site along with it. Before removing a session, it counts the SkyObjectObservations that refer to
 * it and builds a warning. That warning, empty when nothing refers to the session, goes to
 * removeLoadedObjectWarnOrForce with a title.
 */
package com.norvelin.skysafari.scparse;

import com.parse.DeleteCallback;
import com.parse.ParseQuery;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;

public class ObservingSessionArrayMgr extends SCParseObjectArrayMgr<ObservingSession> {
    public static ObservingSessionArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static ObservingSessionArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (ObservingSessionArrayMgr)SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ObservingSession.class);
    }

    @Override
    public ParseQuery addIncludeKeysToQuery(ParseQuery pq) {
        // Parse include makes the site pointer arrive with its data instead of as an unfetched
        // pointer.
        pq.include(ObservingSession.KEY_SITE);
        return pq;
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ObservingSession.class;
    }

    @Override
    public void removeLoadedObject(final ObservingSession observingSession, final DeleteCallback deleteCallback) {
        // Check if there are any SkyObjectObservations that refer to this session, and build a warning
        // message describing them.
        SCParseObjectArrayMgr observationArrayMgr = getUserData().getObjectMgr(SkyObjectObservation.class);
        int referenceCount = observationArrayMgr.countReferenceToObjectInLoadedObjects(observingSession);
        String warningMessage = "";
        // With exactly one reference, the warning names that observation's object and start time;
        // the time stays empty when beginJD is 0.0.
        if (referenceCount == 1) {
            SkyObjectObservation skyObjectObservation =
                    (SkyObjectObservation) observationArrayMgr.getReferencingObjectsInLoadedObjects(observingSession).get(0);
            double beginTime = skyObjectObservation.getBeginJD();
            String beginDateTimeStr = "";
            if (beginTime != 0.0) {
                beginDateTimeStr = SkyChart.formatLocalDateTime(skyObjectObservation.getBeginJD());
            }
            String description = skyObjectObservation.getSkyObjectIdName();
            String template = SCParse.inst().getStringFromOwner(R.string.observingsession_referencedbyone_format);
            warningMessage = String.format(template, observingSession.getName(), description, beginDateTimeStr);
        } else if (referenceCount > 1){
            String template =
                    SCParse.inst().getStringFromOwner(R.string.observingsession_stillreferencedbymany_format);
            warningMessage = String.format(template, observingSession.getName(), referenceCount);
        }

        String titleTemplate = SCParse.inst().getStringFromOwner(R.string.observingsession_cantdelete_title);
        // The title template is passed as it is, with no formatting, unlike the site manager,
        // which fills in the site name.
        removeLoadedObjectWarnOrForce(observingSession, titleTemplate, warningMessage, deleteCallback);
    }
}
