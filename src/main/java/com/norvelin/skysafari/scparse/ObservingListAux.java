/*
 * Holds one chunk of an observing list's sky objects as a map from string indexes to parse maps,
 * plus a pointer back to the owning list.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("ObservingListAux")
public class ObservingListAux extends SCParseObject {
    public static ObservingListAux create() {
        ObservingListAux obj = new ObservingListAux();
        obj.initialize();
        return obj;
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(ObservingListAux.class);
    }

    public void clearSkyObjects() {
        put(KEY_SKYOBJECTS, new HashMap<>());
    }

    @Override
    protected void finalizeForUserData() {
        super.finalizeForUserData();
        // Once this record is finalized, the owning list is flagged to rebuild its sky objects
        // from aux records.
        if (getObservingList() != null)
            getObservingList().setShouldRebuildSkyObjectsFromAux(true);
    }

    public ObservingList getObservingList() {
        return (ObservingList) get(KEY_OBSERVINGLIST);
    }

    public HashMap<Object, Map> getSkyObjects() {
        return (HashMap<Object, Map>) get(KEY_SKYOBJECTS);
    }

    @Override
    public void prepareForDeletion() {
        super.prepareForDeletion();
        // Dropping the pointer leaves the record being deleted referencing no list.
        remove(KEY_OBSERVINGLIST);
    }

    @Override
    public boolean referencesObj(SCParseObject obj) {
        // Matches only the owning list; a null argument never matches.
        if (obj == null)
            return false;
        return obj.equals(getObservingList());
    }
    
    public void setObservingList(ObservingList obs) {
        put(KEY_OBSERVINGLIST, obs);
    }

    public void setSkyObjects(HashMap<Object, Map> skyObjects) {
        put(KEY_SKYOBJECTS, skyObjects);
    }

    static final String KEY_OBSERVINGLIST = "observingList";
    static final String KEY_SKYOBJECTS = "skyObjects";
    private Date lastValidated = null;
}
