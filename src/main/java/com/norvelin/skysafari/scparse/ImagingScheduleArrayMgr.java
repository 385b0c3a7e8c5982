/*
 * Manages the loaded ImagingSchedule objects of one user, fetched from the generic per-user,
 * per-class manager registry (null means the current user). It reports whether real data exists,
 * finds schedules by identifier, and picks the newest executed or not-yet-executed schedule by
 * sorting a copy of loadedObjects on updatedAt. If no unexecuted schedule exists and user data is
 * loaded, it creates a new one seeded with copies of the last executed schedule's objects and
 * registers it. Each schedule it returns has its object list rebuilt from stored maps first.
 */
package com.norvelin.skysafari.scparse;

import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SkySafariApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class ImagingScheduleArrayMgr extends SCParseObjectArrayMgr<ImagingSchedule> {

    public static ImagingScheduleArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static ImagingScheduleArrayMgr getArrayMgrForUser(SCParseUser scParseUser) {
        return (ImagingScheduleArrayMgr) SCParseObjectArrayMgr.getArrayMgrForUserForClass(scParseUser, ImagingSchedule.class);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return ImagingSchedule.class;
    }

    @Override
    public boolean hasNonTrivialData() {
        // A lone schedule with a null or empty object map counts as no data; two or more schedules
        // count as data even if all are empty.
        if (loadedObjects.size() == 1) {
            //If single empty, no data
            ImagingSchedule arrayItem = loadedObjects.get(0);
            HashMap skyObjectHashMap = arrayItem.getSkyObjects();
            if ((skyObjectHashMap == null) || (skyObjectHashMap.size() == 0))
                return false;
            else
                return true;
        }
        return loadedObjects.size() > 0;
    }

    public ImagingSchedule imagingScheduleWithUUID(String uuid) {
        return findWithIdentifierInLoadedobjects(uuid);
    }

    public ImagingSchedule mostRecentScheduleAlreadyExecuted() {
        if (loadedObjects.size() > 0) {

            // Sorting a copy leaves the order of loadedObjects unchanged.
            ArrayList<ImagingSchedule> lo = new ArrayList<>(loadedObjects);
            lo.sort(new Comparator<ImagingSchedule>() {
                @Override
                public int compare(ImagingSchedule o1, ImagingSchedule o2) {
                    // Newest updatedAt first. Schedules with no updatedAt sort ahead of those with
                    // one, and among themselves by descending timeExecuted.
                    if ((o1.getUpdatedAt() != null) && (o2.getUpdatedAt() != null))
                        return -(o1.getUpdatedAt().compareTo(o2.getUpdatedAt()));
                    if (o1.getUpdatedAt() != null)
                        return 1;
                    if (o2.getUpdatedAt() != null)
                        return -1;
                    // Descending timeExecuted: with o1 at 1000 and o2 at 2000 this returns
                    // positive, so the later run comes first.
                    return Long.compare(o2.timeExecuted, o1.timeExecuted);
                }
            });

            // Returns the first schedule in that order that has been run, or null if none has.
            for (ImagingSchedule iL: lo) {
                if (iL.hasAlreadyBeenRun()) {
                    iL.buildSkyObjectListFromHashMaps();
                    return iL;
                }
            }
        }
        return null;
    }

    public ImagingSchedule mostRecentScheduleNotYetExecuted() {
        if (loadedObjects.size() > 0) {

            ArrayList<ImagingSchedule> lo = new ArrayList<>(loadedObjects);
            lo.sort(new Comparator<ImagingSchedule>() {
                @Override
                public int compare(ImagingSchedule o1, ImagingSchedule o2) {
                    if ((o1.getUpdatedAt() != null) && (o2.getUpdatedAt() != null))
                        return -(o1.getUpdatedAt().compareTo(o2.getUpdatedAt()));
                    if (o1.getUpdatedAt() != null)
                        return 1;
                    if (o2.getUpdatedAt() != null)
                        return -1;
                    // Ties keep their loadedObjects order, because List.sort is stable.
                    return 0;
                }
            });

            for (ImagingSchedule iL: lo) {
                if (!iL.hasAlreadyBeenRun()) {
                    iL.buildSkyObjectListFromHashMaps();
                    return iL;
                }
            }
        }

        // Without loaded user data no placeholder is created, so callers may get null.
        if (!UserData.currentUserData().isLoaded())
            return null;

        ImagingSchedule iL = new ImagingSchedule();
        iL.initialize();
        iL.setTitle(SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_current_imaging_schedule));
        iL.setShutDownScopeAfterListExecuted(false);
        iL.setAutofocusAfterEachObject(false);
        iL.setHasAlreadyBeenRun(false);
        iL.setSortType(SkyDatabase.kSortByImageStartTime);

        ImagingSchedule mostRecentScheduleAlreadyExecuted = mostRecentScheduleAlreadyExecuted();
        if (mostRecentScheduleAlreadyExecuted != null) {
            mostRecentScheduleAlreadyExecuted.buildSkyObjectListFromHashMaps();
            for (SkyObjectHashMap bs : mostRecentScheduleAlreadyExecuted.getSkyObjectsList()) {
                // Each object is copied so the new schedule shares no maps with the executed one;
                // under the flag, cached imaging keys and data are cleared on the copy.
                SkyObjectHashMap bsLocal = bs.createCopy();
                if (SkySafariApp.CELESTRON_ORIGIN)
                    bsLocal.clearAllCachedImagingKeysAndData();
                iL.addSkyObject(bsLocal, false);
            }
        }

        //So can immediately be accessed
        addLoadedObject(iL, null);
        return iL;
    }
}
