/*
 * Keeps the loaded list of a user's FOVIndicator objects through the generic
 * SCParseObjectArrayMgr, fetching every equipment pointer with them. When an empty result is
 * installed in the builds flagged in SkySafariApp, it first adds three custom indicators of 0.5°,
 * 1° and 2°. It then saves them, records the save outcome in SCParse, and applies the FOVs to the
 * activity settings.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkySafariApp;

import java.util.List;

/** Manages the list of FOV indicators of a user, creating default ones when none exist.
 *
 */
public class FOVIndicatorArrayMgr extends SCParseObjectArrayMgr<FOVIndicator> {

    private static final int NUM_DEFAULT_FOVINDICATORS = 3;

    public static FOVIndicatorArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static FOVIndicatorArrayMgr getArrayMgrForUser(SCParseUser user) {
        return (FOVIndicatorArrayMgr) getArrayMgrForUserForClass(user, FOVIndicator.class);
    }

    @Override
    public ParseQuery addIncludeKeysToQuery(ParseQuery q) {
        // Parse's include returns each referenced Equipment with its indicator, so the indicators'
        // isDataAvailable checks on equipment can pass without separate fetches.
        q.include(FOVIndicator.KEY_BARLOW_REDUCER);
        q.include(FOVIndicator.KEY_BINOCULARS);
        q.include(FOVIndicator.KEY_CAMERA);
        q.include(FOVIndicator.KEY_GUIDECHIP);
        q.include(FOVIndicator.KEY_EYEPIECE);
        q.include(FOVIndicator.KEY_TELESCOPE);
        return q;
    }

    void createDefaultFOVIndicators() {
        // Returns early when anything is already loaded or the created flag is set, so a user who
        // already has indicators, or whose defaults were saved before, gets no new ones.
        if ((getLoadedObjects().size() > 0) || SCParse.inst().getFOVsCreated()) {
            return;
        }
        {
            final FOVIndicator fovi = FOVIndicator.makeCustomWithFOV(0.5f);
            // Each save callback overwrites the created flag with its own outcome, so the stored
            // value reflects whichever of the three saves completes last.
            addLoadedObject(fovi, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + fovi.toLogName(), e);
                    SCParse.inst().setFOVsCreated(e == null);
                }
            });
        }
        {
            final FOVIndicator fovi = FOVIndicator.makeCustomWithFOV(1f);
            addLoadedObject(fovi, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + fovi.toLogName(), e);
                    SCParse.inst().setFOVsCreated(e == null);
                }
            });
        }
        {
            final FOVIndicator fovi = FOVIndicator.makeCustomWithFOV(2f);
            addLoadedObject(fovi, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + fovi.toLogName(), e);
                    SCParse.inst().setFOVsCreated(e == null);
                }
            });
        }
        // The new indicators are applied to the settings only when an activity is attached.
        if (SCParse.inst().getActivity() != null) {
            // apply these if possible
            SCParse.inst().getActivity().getSettings().applyFOVs();
        }
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return FOVIndicator.class;
    }

    @Override
    public boolean hasNonTrivialData() {
        // Exactly the default count is treated as trivial: 0 or 3 indicators give false, while 2
        // or 4 give true.
        if (getLoadedObjects().size() > 0) {
            if (getLoadedObjects().size() != NUM_DEFAULT_FOVINDICATORS) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void installLoadedObjects(List<FOVIndicator> loadedObjects) {
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_PORTAL) {
            // Defaults are created only when the fetch returned null, or when both it and the
            // current list are empty. An IllegalArgumentException from creation is swallowed, so
            // the fetched list is still installed below.
            if (loadedObjects == null || (loadedObjects.size() == 0 && this.loadedObjects.size() == 0)) {
                try {
                    createDefaultFOVIndicators();
                } catch (IllegalArgumentException e) {
                    // ignored; defaults are simply not created
                }
            }
        }
        super.installLoadedObjects(loadedObjects);
    }
}
