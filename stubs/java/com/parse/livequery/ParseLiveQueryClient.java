// Plain stand-in for the Parse LiveQuery client (com.parse.livequery.ParseLiveQueryClient), with
// only the members this app calls (UserObservingStatus, UserObservingStatusStatistics). Instead of
// a live-query socket it polls each subscribed query against the Parse server (the served Parse
// SDK's ParseQuery) on one background thread and delivers the changes it finds.
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ParseLiveQueryClient {

    static final long POLL_INTERVAL_MS = 2000;

    /** Hands out the one client of the app. */
    public static class Factory {
        private static ParseLiveQueryClient client;

        public static synchronized ParseLiveQueryClient getClient() {
            if (client == null) {
                client = new ParseLiveQueryClient();
            }
            return client;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ParseQuery<?>, SubscriptionHandling<?>> subscriptions = new IdentityHashMap<>();
    private ScheduledExecutorService poller;

    ParseLiveQueryClient() {}

    /** Starts watching the query; events go to the callbacks set on the returned handling. */
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> subscription = new SubscriptionHandling<>(query);
        SubscriptionHandling<?> old = subscriptions.put(query, subscription);
        if (old != null) {
            old.active = false;
        }
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "ParseLiveQuery");
                t.setDaemon(true);
                return t;
            });
            poller.scheduleWithFixedDelay(this::pollAll, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
        return subscription;
    }

    /** Stops watching the query (the same query object given to subscribe); no event follows. */
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        SubscriptionHandling<?> subscription = subscriptions.remove(query);
        if (subscription != null) {
            subscription.active = false;
        }
        if (subscriptions.isEmpty() && poller != null) {
            poller.shutdown();
            poller = null;
        }
    }

    private void pollAll() {
        List<SubscriptionHandling<?>> current;
        synchronized (this) {
            current = new ArrayList<>(subscriptions.values());
        }
        for (SubscriptionHandling<?> subscription : current) {
            if (subscription.active) {
                subscription.poll(mainHandler);
            }
        }
    }
}
