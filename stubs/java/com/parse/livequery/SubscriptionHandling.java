// Plain stand-in for the Parse LiveQuery client (com.parse.livequery.SubscriptionHandling), with
// only the members this app calls (UserObservingStatus, UserObservingStatusStatistics). One
// subscription: ParseLiveQueryClient polls its query and this class finds the changes between two
// polls and hands them to the callbacks on the main thread.
package com.parse.livequery;

import android.os.Handler;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionHandling<T extends ParseObject> {

    /** Kinds of change reported. */
    public enum Event {
        /** An object matching the query was saved again (its updatedAt changed). */
        UPDATE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    private final ParseQuery<T> query;
    private final List<HandleEventCallback<T>> updateCallbacks = new CopyOnWriteArrayList<>();
    private Map<String, Date> lastSeen; // objectId -> updatedAt at the last poll; null before the first
    volatile boolean active = true;

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        if (event == Event.UPDATE) {
            updateCallbacks.add(callback);
        }
        return this;
    }

    /**
     * Runs the query once (on the poll thread) and reports as UPDATE each result whose updatedAt
     * differs from the last poll, or which is new to the results but was saved after its creation.
     * The first poll only records what is there.
     */
    void poll(Handler mainHandler) {
        List<T> results;
        try {
            // A copy, so that the caller may run the query itself at the same time.
            results = new ParseQuery<>(query).find();
        } catch (Exception e) {
            Log.w("ParseLiveQuery", "poll of " + query.getClassName() + " failed: " + e);
            return;
        }
        Map<String, Date> seen = new HashMap<>();
        for (T object : results) {
            Date updatedAt = object.getUpdatedAt();
            seen.put(object.getObjectId(), updatedAt);
            if (lastSeen == null || updatedAt == null) {
                continue;
            }
            Date before = lastSeen.get(object.getObjectId());
            boolean updated = before != null ? !before.equals(updatedAt) : !updatedAt.equals(object.getCreatedAt());
            if (updated) {
                mainHandler.post(() -> {
                    if (active) {
                        for (HandleEventCallback<T> callback : updateCallbacks) {
                            callback.onEvent(query, object);
                        }
                    }
                });
            }
        }
        lastSeen = seen;
    }
}
