/*
 * Holds a process-wide list of StaticSavedSkyEvent models behind a lazily created singleton. get
 * creates the instance on its first call. The constructor makes new sun and moon SkyObjectIDs,
 * hands each to SkyObjectID's static setter, wraps each in a SkyObjectHashMap kept in
 * skyObjectsList, and fills a local SkyEventJ with an eclipse description, its two object ids and
 * three jd times. getEventModel searches the model list linearly by the id's string form.
 */
package com.norvelin.skysafari;

import android.content.Context;

import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SavedSkyEventModelLab {
    /**
     * The single shared instance, created by the first call to get.
     */
    private static SavedSkyEventModelLab sEventModelLab;
    private List<StaticSavedSkyEvent> mEventModels;
    private List<SkyObjectHashMap> skyObjectsList = new ArrayList<>();

    /** This has the Saved Sky event models in it
     */
    private SavedSkyEventModelLab(Context context) {

        SkyObjectID sunID = new SkyObjectID();
        // The new id is passed to SkyObjectID's static setter before it is wrapped, and the same
        // object is reused in the event's id array below.
        SkyObjectID.setSunSkyObjectID(sunID);

        SkyObjectHashMap sunSkyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(sunID);
        skyObjectsList.add(sunSkyObjectHashMap);

        SkyObjectID moonID = new SkyObjectID();
        SkyObjectID.setMoonSkyObjectID(moonID);


        SkyObjectHashMap moonSkyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(moonID);
        skyObjectsList.add(moonSkyObjectHashMap);

        SkyEventJ solarEclipseEvent = new SkyEventJ();
        solarEclipseEvent.type = 1; // eclipse
        solarEclipseEvent.subType = 16; // solar eclipse
        solarEclipseEvent.description = "The eclipse will be visible along a narrow path that crosses North America - pasing over Mexico, the United States from Texas to Maine and up through Canada. Elsewhere in the Americas - from Yukon to the tip of Colombia and Venezuela - a partial eclipse will be visible.";
        solarEclipseEvent.skyObjectIds = new SkyObjectID[2];
        solarEclipseEvent.skyObjectIds[0] = sunID; // sun
        solarEclipseEvent.skyObjectIds[1] = moonID; // moon
        // The three times are in ascending order, with jdMax between jdStart and jdEnd.
        solarEclipseEvent.jdStart = 2460409.15417;
        solarEclipseEvent.jdMax = 2460409.26204;
        solarEclipseEvent.jdEnd = 2460409.36597;
        solarEclipseEvent.elevationMax = 1.0;

        mEventModels = new ArrayList<>();
        int i;
        for (i = 0; i < 5; i++) {
        }
    }

    /**
     * Only the first call's context reaches the constructor; later calls return the existing
     * instance regardless of their argument.
     */
    public static SavedSkyEventModelLab get(Context context) {
        if (sEventModelLab == null) {
            sEventModelLab = new SavedSkyEventModelLab(context);
        }
        return sEventModelLab;
    }

    /**
     * Returns the model whose id (object id or UUID) is the given one, or null when no model has it.
     */
    public StaticSavedSkyEvent getEventModel(UUID id) {
        // Returns the first model whose matchesId accepts the id's string form; the id must be
        // non-null because toString is called on it.
        StaticSavedSkyEvent eventModel = null;
        for (int i = 0; i < mEventModels.size(); i++) {
            if (mEventModels.get(i).matchesId(id.toString())) {
                eventModel = mEventModels.get(i);
                break;
            }
        }
        return eventModel;
    }

    public List<StaticSavedSkyEvent> getEventModels() {
        // Returns the internal list itself, so changes made through it affect what getEventModel
        // searches.
        return mEventModels;
    }
}
