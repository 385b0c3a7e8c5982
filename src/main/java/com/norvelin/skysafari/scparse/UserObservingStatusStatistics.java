/*
 * Follows the most recently updated ObservingStatusStatistics object on the Parse server for one
 * user through a live query. beginFollowing tears down any earlier subscription, subscribes to
 * UPDATE events, and also fetches the current newest object. Both paths feed
 * updateObservingStatusStatistics, which stores and rebuilds the object and asks the current
 * activity to refresh its UI. stopFollowing clears the query, subscription, client and cached
 * statistics, so hasObservingStatusStatistics reports false until data arrives again.
 */
package com.norvelin.skysafari.scparse;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariActivity;

public class UserObservingStatusStatistics {

    public static String OBSERVING_STATUS_STATS_LIST_NAME = "OBSERVING_STATUS_STATS_LIST_NAME";

    private SCParseUser user;

    public UserObservingStatusStatistics(SCParseUser user) {
        this.user = user;
    }



    /**
     * These fields are set together by beginFollowing and cleared together by stopFollowing; a
     * non-null subscription is what marks an active follow.
     */
    ParseLiveQueryClient observingStatusStatisticsLiveQueryClient;
    ParseQuery<ObservingStatusStatistics> observingStatusStatisticsQuery;
    SubscriptionHandling<ObservingStatusStatistics> observingStatusStatisticsLiveQuerySubscription;
    public ObservingStatusStatistics observingStatusStatistics;

    void updateObservingStatusStatistics(ObservingStatusStatistics observingStatusStatistics) {
        this.observingStatusStatistics = observingStatusStatistics;
        // The object is rebuilt before the UI refresh is posted, so the UI reads the rebuilt
        // state.
        observingStatusStatistics.rebuildFromParseObject();
        // This is reached from live-query and fetch callbacks, so the UI refresh is posted to the
        // main thread.
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkySafariActivity.currentInstance.updateUIForObservingStatusStatistics();
            }
        });

    }

    public void beginFollowingObservingStatusStatistics(final SaveCallback finishedCallback) {
        // Stopping first ensures only one live-query subscription is held at a time.
        stopFollowingObservingStatusStatistics(null);

        if (user == null || !SCParse.inst().isParseServerConnected()) {
            // Code 100 matches ParseException.CONNECTION_FAILED; the caller gets it when there is
            // no user or no server connection.
            ParseException parseException = new ParseException(100, SCParse.inst().getStringFromOwner(R.string.scparse_noconnection));
            if (finishedCallback != null)
                finishedCallback.done(parseException);
            return;
        }

        observingStatusStatisticsQuery = new ParseQuery<>(ObservingStatusStatistics.class);
        // Limit 1 with descending updatedAt selects the single most recently updated object.
        observingStatusStatisticsQuery.setLimit(1);
        observingStatusStatisticsQuery.addDescendingOrder("updatedAt");

        observingStatusStatisticsLiveQueryClient = ParseLiveQueryClient.Factory.getClient();

        observingStatusStatisticsLiveQuerySubscription = observingStatusStatisticsLiveQueryClient.subscribe(observingStatusStatisticsQuery);

        // Only UPDATE events are handled, so objects created or deleted on the server do not reach
        // the UI through this subscription.
        observingStatusStatisticsLiveQuerySubscription.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ObservingStatusStatistics>() {
            @Override
            public void onEvent(ParseQuery<ObservingStatusStatistics> query, ObservingStatusStatistics object) {
                updateObservingStatusStatistics(object);
            }
        });

        observingStatusStatisticsQuery.getFirstInBackground(new GetCallback<ObservingStatusStatistics>() {
            @Override
            public void done(final ObservingStatusStatistics object, final ParseException e) {
                // A failed first fetch tears the subscription down again before the error goes to
                // the caller.
                if (e != null) {
                    stopFollowingObservingStatusStatistics(null);
                    if (finishedCallback != null) {
                        finishedCallback.done(e);
                    }
                    return;
                }

                updateObservingStatusStatistics(object);

                if (finishedCallback != null) {
                    finishedCallback.done(null);
                }
            }
        });
    }

    public boolean queryingForObservingStatusStatistics() {
        return (observingStatusStatisticsLiveQuerySubscription != null);
    }


    public void stopFollowingObservingStatusStatistics(final SaveCallback finishedCallback) {

        // The client is unsubscribed only when a query exists, because the client is null whenever
        // the query is.
        if (observingStatusStatisticsQuery != null)
            observingStatusStatisticsLiveQueryClient.unsubscribe(observingStatusStatisticsQuery);

        observingStatusStatisticsQuery = null;
        observingStatusStatisticsLiveQuerySubscription = null;
        observingStatusStatistics = null;
        observingStatusStatisticsLiveQueryClient = null;

        if (finishedCallback != null) {
            finishedCallback.done(null);
        }
    }

    public boolean hasObservingStatusStatistics() {
        return (user != null && SCParse.inst().isParseServerConnected() && observingStatusStatistics != null);
    }

}
