/*
 * Manages the loaded ObservingList objects for a user, obtained through the shared per-user,
 * per-class manager lookup. Deleting a list first checks for loaded observations that still point
 * at it. If any exist, the user confirms in an alert, the observations are detached and saved, and
 * only then is the list force-removed. Otherwise the list is removed at once.
 */
package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;

import java.util.ArrayList;
import java.util.Map;

public class ObservingListArrayMgr
        extends SCParseObjectArrayMgr<ObservingList>
{
    public static ObservingListArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static ObservingListArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (ObservingListArrayMgr)
                SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ObservingList.class);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ObservingList.class;
    }

    /**
     * A single list counts only if its sky-object map is non-empty, so one empty list gives false;
     * zero lists give false, and two or more give true whatever they hold.
     */
    @Override
    public boolean hasNonTrivialData() {
        if (loadedObjects.size() == 1) {
            ObservingList obj = loadedObjects.get(0);
            Map<Object, Map> skyObjectsMap = obj.getSkyObjects();
            return skyObjectsMap != null && skyObjectsMap.size() > 0;
        }
        return loadedObjects.size() > 0;
    }

    @Override
    public void removeLoadedObject(final ObservingList obj,
                                   final DeleteCallback deleteCallback) {
        // Observations are taken from those loaded in this manager's user data.
        final SCParseObjectArrayMgr observationMgr = getUserData().
                getObjectMgr(SkyObjectObservation.class);
        final ArrayList<SkyObjectObservation> referencingObservations = observationMgr.
                getReferencingObjectsInLoadedObjects(obj);
        // The detail stays empty when no observation references the list, which skips the alert
        // and removes the list directly.
        String detail = "";
        if (referencingObservations != null && referencingObservations.size() == 1) {
            SkyObjectObservation observation = referencingObservations.get(0);
            String objName = observation.getSkyObjectIdName();
            String obsTime = "";
            // A begin JD of 0 leaves the time blank in the message.
            if (observation.getBeginJD() != 0)
                obsTime = SkyChart.formatLocalDateTime(observation.getBeginJD());
            detail = String.format(
                    SCParse.inst().getStringFromOwner(
                            R.string.scparse_observingList_cantdeleteone_format),
                    obj.getTitle(), objName, obsTime);
        } else
            if (referencingObservations != null && referencingObservations.size() > 1)
                detail = String.format(
                        SCParse.inst().getStringFromOwner(R.string.scparse_observingList_cantdelete_format),
                        obj.getName(), referencingObservations.size());
        if (detail.length() > 0) {
            final ObservingListArrayMgr arrayMgr = this;
            SCParse.inst().showAlertOKCancel(
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingList_delete_title),
                    detail,
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingList_delete_button),
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingList_delete_cancelbutton),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm, each observation's list pointer is cleared and all of
                            // them are saved; the list is force-removed inside the save callback.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                for (SkyObjectObservation observation : referencingObservations)
                                    observation.setObservingList(null);
                                observationMgr.pinAndSaveAll(referencingObservations, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        arrayMgr.removeLoadedObjectForce(obj, deleteCallback);
                                    }
                                });
                            } else {
                                // Cancelling keeps the list and still completes the callback with
                                // null.
                                if (deleteCallback != null)
                                    deleteCallback.done(null);
                            }
                        }
                    }
            );
        } else
            removeLoadedObjectForce(obj, deleteCallback);
    }
}
