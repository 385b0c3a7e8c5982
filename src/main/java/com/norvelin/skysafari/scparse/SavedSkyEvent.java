/*
 * A Parse subclass for a user's saved sky event that can link to a static event object. Setting
 * the link copies the static event's name, and getType reads the static event's type whenever that
 * event's data is loaded. Before user data is persisted, the linked static event is pinned once
 * through pinAndMark.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.SaveCallback;

@ParseClassName("SavedSkyEvent")
public class SavedSkyEvent extends SavedSkyEventBase {
    /**
     * Field key under which the linked static event is stored on this object.
     */
    static String KEY_STATIC_SAVED_SKY_EVENT = "staticSavedSkyEvent";
    static public String getDataUpdateKey() {
        // The key comes from UserData, which builds it from this class.
        String key = UserData.getDataUpdateKeyForClass(SavedSkyEvent.class);
        return key;
    }

    public StaticSavedSkyEvent getStaticSavedSkyEvent() {
        StaticSavedSkyEvent staticSavedSkyEvent = (StaticSavedSkyEvent)get(KEY_STATIC_SAVED_SKY_EVENT);
        return staticSavedSkyEvent;
    }

    public void setStaticSavedSkyEvent(StaticSavedSkyEvent staticSavedSkyEvent) {
        put(KEY_STATIC_SAVED_SKY_EVENT, staticSavedSkyEvent);
        // Runs right after the put, so the stored name follows each new link.
        syncFieldsWithStaticSavedSkyEvent();
    }

    // returns the static event's type when its data is available, the stored type otherwise
    @Override
    public int getType() {
        StaticSavedSkyEvent staticSavedSkyEvent = (StaticSavedSkyEvent)get(KEY_STATIC_SAVED_SKY_EVENT);
        if (staticSavedSkyEvent != null && staticSavedSkyEvent.isDataAvailable()) {
            return staticSavedSkyEvent.getType();
        }
        return super.getType();
    }

    void syncFieldsWithStaticSavedSkyEvent() {
        // Only the name is copied; the type is read from the linked event through getType instead.
        StaticSavedSkyEvent thisStaticSavedSkyEvent = getStaticSavedSkyEvent();
        if (thisStaticSavedSkyEvent != null) {
            put(KEY_NAME, thisStaticSavedSkyEvent.getName());
        }
    }

    // pins the linked static event if it isn't pinned yet, otherwise completes at once
    @Override
    public void prepareAuxToPersistForUserData(SaveCallback completion) {
        StaticSavedSkyEvent staticSavedSkyEvent = getStaticSavedSkyEvent();
        // All three checks must hold; otherwise completion, if given, is called at once with a
        // null error.
        if (staticSavedSkyEvent != null && !staticSavedSkyEvent.alreadyPinned && staticSavedSkyEvent.isDataAvailable()) {
            staticSavedSkyEvent.pinAndMark(completion);
        } else {
            if (completion != null) {
                completion.done(null);
            }
        }
    }

    @Override
    public String getName() {
        return super.getName();
    }

}
