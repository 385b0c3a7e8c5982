package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.MutableDouble;
import com.norvelin.skysafari.Planet;
import com.norvelin.skysafari.PlanetFeature;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.SkyChart;
import com.norvelin.skysafari.SkyDatabase;
import com.norvelin.skysafari.SkyObject;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.Telescope;
import com.norvelin.skysafari.TelescopeField;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Manages the current user's ObservingStatus (observing and SkyCasting state) and
 * following another user's SkyCast.
 */

public class UserObservingStatus {

    private static final String TAG = "UserObservingStatus";

    public static final String SKYCAST_API = "skycast";

    // The current user's observing status
    public ObservingStatus observingStatus;

    /**
     * The user this instance was built for. observingStatusInitialize compares the cached record's
     * user with it by reference and queries the server by it.
     */
    private SCParseUser user;

    // When the user asks us to follow another user, we track his/her ObservingStatus using these
    ParseQuery<ObservingStatus> observingStatusQuery;
    /**
     * The query, client and subscription are set together in
     * establishObservingStatusLiveQuerySubscriptionForID and cleared together in
     * unsubscribeFromLiveQuery. The query object is also the key passed to unsubscribe, so it must
     * stay the same instance that was subscribed.
     */
    ParseLiveQueryClient observingStatusLiveQueryClient;
    SubscriptionHandling<ObservingStatus> observingStatusLiveQuerySubscription;
    /**
     * Non-null means a follow is in progress, and isFollowingSkyCast also needs its skycasting
     * flag. The update-event fetch checks it, so once a follow is stopped any fetch still in
     * flight is dropped.
     */
    private ObservingStatus followingUserStatus; // observing status for the user we are following

    /**
     * observingStatus stays null until observingStatusInitialize fills it, and isSkyCasting
     * reports false until then.
     */
    public UserObservingStatus(SCParseUser user) {
        this.user = user;
    }

    /******************************************************************************************
     *  Perform the steps for establishing the live query.
     ******************************************************************************************/
    private void establishObservingStatusLiveQuerySubscriptionForID(String observingStatusID, final SaveCallback callback)
    {
        // Can't monitor someone who isn't broadcasting
        if (observingStatusID == null || observingStatusID.length() == 0)
        {
            // A null or empty ID uses the same ERR_USER_NOT_SKYCASTING code as a cast that has
            // stopped, so askToBeginFollowingObservingStatus shows the stopped-SkyCasting alert
            // for either case.
            ParseException skycastStoppedError = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING,
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
            if (callback != null)
                callback.done(skycastStoppedError);
            return;
        }

        // Define the query we want to live monitor
        observingStatusQuery = new ParseQuery<ObservingStatus>(ObservingStatus.class);
        // Matching on objectId limits both the one-off reads and the subscription to the single
        // followed record.
        observingStatusQuery.whereEqualTo(SCParseObject.KEY_OBJECTID, observingStatusID);

        // Limit the returned fields to only those we care about
        Set<String> fields = Collections.singleton(ObservingStatus.KEY_SKYCASTING);
        // With only the skycasting key selected, live update events carry just that flag. That is
        // why an update that still says SkyCasting triggers a full fetch before the chart is
        // updated.
        observingStatusQuery.selectKeys(fields);
        observingStatusQuery.setLimit(1); // Should be exactly 1 anyway

        // Query once before subscribing; the result is ignored
        observingStatusQuery.getFirstInBackground(new GetCallback<ObservingStatus>() {
            @Override
            public void done(ObservingStatus retrievedObservingStatus, ParseException e) {
            }
        });

        // Setup live query subscription, which will emit an event when a change to the subscribed query has happened
        observingStatusLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        // beginFollowingObservingStatus calls stopFollowingObservingStatus before reaching here,
        // so the earlier query and subscription are already released when these fields are
        // replaced.
        observingStatusLiveQuerySubscription = observingStatusLiveQueryClient.subscribe(observingStatusQuery);

        // Handle the event that the ObservingStatus model we are tracking has been updated
        observingStatusLiveQuerySubscription.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ObservingStatus>() {
            @Override
            public void onEvent(ParseQuery<ObservingStatus> query, ObservingStatus updatedObservingStatus) {
                // Only UPDATE events are handled. A record that still says SkyCasting is
                // refreshed, and a record whose skycasting flag turned false ends the follow and
                // alerts the user.
                if (updatedObservingStatus.getSkycasting())
                {
                    // Fetch the full status, since the event carries only the selected field
                    updatedObservingStatus.fetchInBackground(new GetCallback<ObservingStatus>() {
                        @Override
                        public void done(ObservingStatus fetchedObservingStatus, ParseException e) {
                            // followingUserStatus is null here when the follow was stopped while
                            // the fetch was running. The late result is then dropped instead of
                            // turning the chart arrows back on.
                            if (e == null && followingUserStatus != null)
                                updateFollowingWithObservingStatus(fetchedObservingStatus);
                        }
                    });
                }
                else // "skycasting" = false - event is that he's stopped skycasting
                {
                    // Unsubscribes and clears followingUserStatus before the alert appears, so
                    // isFollowingSkyCast is already false by the time the user sees the message.
                    stopFollowingObservingStatus(null);
                    String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycaststopped_title);
                    String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycaststopped_msg);
                    SCParse.inst().showAlert(title, message, null);
                }
            }
        });

        // Get the most recent change and update the internal ObservingStatus model, and then return
        observingStatusQuery.getFirstInBackground(new GetCallback<ObservingStatus>() {
            public void done(ObservingStatus retrievedObservingStatus, ParseException e) {
                // This second read completes the caller's callback. On success it stores the
                // result and reports null. On failure it tears the follow down and passes the
                // error on, so a failed setup never leaves a half-built subscription behind.
                if (e == null) {
                    // Update just the fields we need
                    updateFollowingWithObservingStatus(retrievedObservingStatus);
                    if (callback != null)
                        callback.done(null);
                }
                else {
                    stopFollowingObservingStatus(null);
                    if (callback != null)
                        callback.done(e);
                }
            }
        });
    }

    /******************************************************************************************
     * Stores the observing status of the user we are following and updates the chart to show it.
     ******************************************************************************************/
    void updateFollowingWithObservingStatus(ObservingStatus updatedObservingStatus)
    {
        // Stored before any branching so that isFollowingSkyCast and isFollowingAndGetFOV see the
        // new value at once. Passing null clears the follow display.
        followingUserStatus = updatedObservingStatus;
        if (followingUserStatus == null)
        {
            SkyChart.showAuxTelescopeArrows(false);
        }
        else {
            // Types follow the values observingStatusUpdateInternal assigns: 1 telescope open, 2
            // compass on, 3 neither. Type 0 turns the arrows off, and any other value leaves the
            // chart as it was.
            int observingType = followingUserStatus.getObservingType();
            switch (observingType)
            {
                case 0:
                    SkyChart.showAuxTelescopeArrows(false);
                    break;
                case 1:
                case 2:
                    // For types 1 and 2 only the arrows are shown and the field-of-view settings
                    // are applied again. No selection is changed.
                    SkyChart.showAuxTelescopeArrows(true);
                    SkySafariActivity.currentInstance.getSettings().applyFOVs();
                    break;
                case 3:
                    // For type 3 the followed user's reported object also becomes this user's
                    // chart selection, but only when the record carries one.
                    if (followingUserStatus.getObservedSkyObjectHashMap() != null) {
                        SkyChart.setSelectedObject(followingUserStatus.getObservedSkyObjectHashMap().getSkyObjectID());
                        SkySafariActivity.currentInstance.updateSelectedObject();
                    }
                    SkyChart.showAuxTelescopeArrows(true);
                    SkySafariActivity.currentInstance.getSettings().applyFOVs();
                    break;
            }
        }
        // Runs on every call, including the null case, so the UI reflects both the start and the
        // end of a follow. The argument is the same error flag that observingStatusUpdateInternal
        // passes after a save, and false means no error.
        SkySafariActivity.currentInstance.updateUIForSkyCastState(false);
    }

    /******************************************************************************************
     * Unsubscribe from live query and forget the user we are following
     ******************************************************************************************/
    private void unsubscribeAndResetFollowing()
    {
        // Used when a follow ends for good. pauseFollowingObservingStatus calls only
        // unsubscribeFromLiveQuery, so followingUserStatus survives there for
        // resumeFollowingObservingStatus.
        unsubscribeFromLiveQuery();
        followingUserStatus = null;
    }

    /******************************************************************************************
     * Unsubscribe from live query and reset the subscription and related objects
     ******************************************************************************************/
    private void unsubscribeFromLiveQuery()
    {
        // Both fields are needed because unsubscribe is keyed by the query. The three fields are
        // cleared even when nothing was subscribed, so after the first call a repeated call only
        // clears nulls.
        if (observingStatusLiveQueryClient != null && observingStatusQuery != null) {
            observingStatusLiveQueryClient.unsubscribe(observingStatusQuery);
        }
        observingStatusLiveQuerySubscription = null;
        observingStatusQuery = null;
        observingStatusLiveQueryClient = null;
    }

    /******************************************************************************************
     * Display alert asking whether to follow a user who is SkyCasting. See
     * also the method "checkForRealTimeThenStartFollowing".
     ******************************************************************************************/
    void askToBeginFollowingObservingStatus(final String observingStatusObjectId)
    {
        // A user cannot follow while SkyCasting. This dialog offers to stop the cast, and once the
        // stop finishes, with or without an error, the whole question is asked again. Which dialog
        // appears then depends on the skycasting flag at that moment.
        if (observingStatus != null && observingStatus.getSkycasting())
        {
            final String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_title);
            final String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_msg);
            final String notSkycasting = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_btn_dontfollow);
            String stopSkycasting = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_btn);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the negative button, labelled with the stop-SkyCasting text, acts. The
                    // positive button, labelled don't-follow, just closes the dialog.
                    if (i == DialogInterface.BUTTON_NEGATIVE) {
                        // Stop skycasting and then ask again to begin following the requested observing status
                        UserObservingStatus.this.stopSkyCasting(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    askToBeginFollowingObservingStatus(observingStatusObjectId);
                                }
                                else {
                                    askToBeginFollowingObservingStatus(observingStatusObjectId);
                                }
                            }
                        });
                    }
                }
            };

            SCParse.inst().showAlertOKCancel(title, message, notSkycasting, stopSkycasting, onClickListener);
        }
        else
        {
            final String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_title);
            final String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_msg);
            final String cancelBtn = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowwhileskycasting_btn_dontfollow);
            final String followBtn = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_btn_follow);

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Following goes through the real-time check, which may show its own dialog
                    // before beginFollowingObservingStatus runs.
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        checkForRealTimeThenStartFollowing(observingStatusObjectId, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    Log.e(TAG, "followSkycast failed: code=" + e.getCode() + " msg=" + e.getMessage(), e);

                                    String alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowskycast_title);
                                    String alertMessage = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantfollowskycast_msg), observingStatusObjectId);
                                    // If they've stopped sky casting
                                    if (e.getCode() == ObservingStatus.ERR_USER_NOT_SKYCASTING) {
                                        alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_userstoppedskycasting_title);
                                        alertMessage = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_userstoppedskycasting_msg);
                                    }
                                    SCParse.inst().showAlert(alertTitle, alertMessage, null);
                                } else {
                                    Log.d(TAG, "followSkycast succeeded for " + observingStatusObjectId);
                                }
                            }
                        });
                    }
                }
            };

            // Here the follow label is the positive button, which matches the BUTTON_POSITIVE
            // check in the listener above.
            SCParse.inst().showAlertOKCancel(title, message, followBtn, cancelBtn, onClickListener);
        }

    }

    /******************************************************************************************
     * Begin following the sky cast with the specified observing status ID.
     *
     * The remote user's report of what he is observing will appear in your star chart as an indicator
     * box showing the telescope field of view.
     ******************************************************************************************/
    void beginFollowingObservingStatus(final String observingStatusObjectId, final SaveCallback callback)
    {
        // A null or empty ID fails at once with the not-SkyCasting error, without any server call.
        if (observingStatusObjectId != null && observingStatusObjectId.length() != 0)
        {
            // The user's own record must be ready first. Any initialization error, such as no
            // connection or a session that must reauthenticate, goes straight to the callback.
            observingStatusInitialize(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // Stop following anyone we might be currently following
                        stopFollowingObservingStatus(null);
                        // The double-brace initializer builds an anonymous HashMap subclass
                        // holding the single observingStatusID parameter for the cloud function.
                        HashMap<String, String> params = new HashMap<String, String>() {{
                            put("observingStatusID", observingStatusObjectId);
                        }};

                        // The cloud function returns the target ObservingStatus. Its skycasting
                        // flag is checked before any local state changes, and only a live cast is
                        // stored and subscribed to.
                        ParseCloud.callFunctionInBackground("beginFollowingObservingStatus", params, new FunctionCallback<ObservingStatus>() {
                            @Override
                            public void done(ObservingStatus returnedObservingStatus, ParseException e) {
                                try
                                {
                                    // Make sure there were no cloud code function errors returned.
                                    if (e != null || returnedObservingStatus == null)
                                    {
                                        if (callback != null)
                                            callback.done(e);
                                        return;
                                    }

                                    // The observing status we got back from the server doesn't say we are
                                    // skycasting.
                                    if (!returnedObservingStatus.getSkycasting()) {
                                        // This skycast has stopped so we cannot follow
                                        ParseException sc_stopped = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING,
                                                SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
                                        if (callback != null)
                                            callback.done(sc_stopped);
                                        return;
                                    }

                                    // Store the returned observing status as the one we are following.
                                    updateFollowingWithObservingStatus(returnedObservingStatus);

                                    // Now set up the live query.
                                    establishObservingStatusLiveQuerySubscriptionForID(observingStatusObjectId, callback);
                                } catch(Exception exception) {
                                    // Any runtime exception from the steps above is wrapped in a
                                    // ParseException, so the caller's callback still hears of it
                                    // and shows the generic failure alert.
                                    if (callback != null)
                                        callback.done(new ParseException(exception));
                                    Log.e(TAG, exception.getLocalizedMessage());
                                    return;
                                }
                            }
                        });
                    }
                    else {
                        if (callback != null)
                            callback.done(e);
                    }
                }
            });
        }
        else // can't follow a blank observingStatusID
        {
            // Same error as a stopped cast, so askToBeginFollowingObservingStatus shows the
            // stopped-SkyCasting alert for a blank ID.
            ParseException skycastStoppedError = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING,
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
            if (callback != null)
                callback.done(skycastStoppedError);
        }
    }

    /******************************************************************************************
     * Makes sure observingStatus holds the current user's ObservingStatus for this installation,
     * fetching it, looking it up on the server or creating it as needed.
     ******************************************************************************************/
    private void observingStatusInitialize(SaveCallback resultCallback)
    {
        // The connection and session guards report failure without a server call. resultCallback
        // is not null-checked anywhere in this method, and every caller in this class passes one.
        if (!SCParse.inst().isParseServerConnected()) {
            ParseException error = new ParseException(ParseException.CONNECTION_FAILED, SCParse.inst().getStringFromOwner(R.string.scparse_noconnection));
            resultCallback.done(error);
            return;
        }

        // A missing current user, or one that must reauthenticate, is reported as
        // INVALID_SESSION_TOKEN.
        if (SCParseUser.currentUser() == null || SCParseUser.currentUser().mustReauthenticate()) {
            ParseException error = new ParseException(ParseException.INVALID_SESSION_TOKEN,SCParse.inst().getStringFromOwner(R.string.scparse_mustreauthenticate));
            resultCallback.done(error);
            return;
        }

        // A cached record is reused only when its data is loaded, its user is this.user by
        // reference, and its installation ID is unset or equals this device's installation ID.
        if (this.observingStatus != null) {
            if (!this.observingStatus.isDataAvailable()) {
                // Unloaded data is fetched first. On an error, or if the data is still missing,
                // the cache is dropped. The method then calls itself, so the second pass either
                // accepts the record or falls through to the server query.
                this.observingStatus.fetchInBackground(new GetCallback<ObservingStatus>() {
                    @Override
                    public void done(ObservingStatus object, ParseException e) {
                        if (e != null || !observingStatus.isDataAvailable()) {
                            observingStatus = null;
                        }
                        observingStatusInitialize(resultCallback);
                    }
                });
                return;
            }
            else if ((this.observingStatus.getUser() == this.user) &&
                    (
                            (this.observingStatus.getInstallationId()==null) ||
                            this.observingStatus.getInstallationId().equals(ParseInstallation.getCurrentInstallation().getInstallationId())
                    )
                    )
            {
                resultCallback.done(null);
                return;
            }
        }

        // Reaching here with a cached record means it belongs to another user or installation. It
        // is deleted on the server and forgotten before the right one is looked up.
        if (this.observingStatus != null) {
            this.observingStatus.deleteInBackground();
            this.observingStatus = null;
        }

        // The lookup keys on user plus installation ID, so each device keeps its own record. When
        // there are several matches, the least recently updated one comes first, and the observed
        // object pointer is fetched along with it.
        ParseQuery<ObservingStatus> getObservingStatus = new ParseQuery<>(ObservingStatus.class);
        getObservingStatus.whereEqualTo(SCParseObject.KEY_USER, this.user);
        getObservingStatus.whereEqualTo(ObservingStatus.KEY_INSTALLATION_ID, ParseInstallation.getCurrentInstallation().getInstallationId());
        getObservingStatus.orderByAscending("updatedAt");
        getObservingStatus.include(ObservingStatus.KEY_OBSERVING);

        getObservingStatus.getFirstInBackground(new GetCallback<ObservingStatus>() {
            @Override
            public void done(final ObservingStatus object, ParseException e) {
                // errorShouldStopSyncWithServer decides which errors abort. Other errors, such as
                // the not-found error getFirst reports for no match, fall through with object null
                // to the create path.
                if (SCParse.inst().errorShouldStopSyncWithServer(e)) {
                    resultCallback.done(e);
                    return;
                }

                if (object != null) { // query succeeded
                    // The found record is fetched again before it is adopted. On success its
                    // client name and a public-read ACL are set locally and go out with a later
                    // save.
                    object.fetchInBackground(new GetCallback<ObservingStatus>() {
                        @Override
                        public void done(ObservingStatus fetchedObject, ParseException e) {
                            if (e == null) {
                                // The outer object is stored, not fetchedObject. It is the record
                                // the fetch was run on.
                                UserObservingStatus.this.observingStatus = object;
                                UserObservingStatus.this.observingStatus.setClient(SCParse.inst().getStringFromOwner(R.string.app_name));
                                ParseACL acl = UserObservingStatus.this.observingStatus.getACL();
                                // Public read access lets another user's query and live
                                // subscription by objectId see this record when they follow this
                                // user's SkyCast.
                                acl.setPublicReadAccess(true);
                                UserObservingStatus.this.observingStatus.setACL(acl);

                                SCParseLog.d(TAG, "observingStatusInitialize fetched: " + UserObservingStatus.this.observingStatus.toLogName());
                            }
                            resultCallback.done(e);
                        }
                    });
                    // Logged as soon as the fetch starts, so this line comes before the fetched
                    // log line.
                    SCParseLog.d(TAG, "observingStatusInitialize found: " + object.toLogName());
                    return;
                }

                // No observing status was found on the server, so create one.
                if (UserObservingStatus.this.observingStatus == null) {
                    if (SCParseUser.currentUser() != null) {
                        UserObservingStatus.this.observingStatus = ObservingStatus.createObservingStatusWithUser(SCParseUser.currentUser());
                        SCParseLog.d(TAG, "observingStatusInitialize created: " + UserObservingStatus.this.observingStatus.toLogName());
                        resultCallback.done(null);
                    }
                    else {
                        resultCallback.done(new ParseException(-1, ""));
                        return;
                    }
                }
                else {
                    resultCallback.done(null);
                }
            }
        });
    }

    /******************************************************************************************
     * Saves the observing status using saveInBackgroundIfNecessary.
     ******************************************************************************************/
    private void observingStatusSave(SaveCallback callback)
    {
        // Only the connection is checked here. Callers must already have a non-null
        // observingStatus, which they get from observingStatusInitialize or from the null check in
        // observingStatusStopObserving.
        if (!SCParse.inst().isParseServerConnected()) {
            ParseException error = new ParseException(ParseException.CONNECTION_FAILED,SCParse.inst().getStringFromOwner(R.string.scparse_noconnection));
            if (callback != null)
                callback.done(error);
            return;
        }
        else
        {
            // Send the update to the backend
            observingStatus.saveInBackgroundIfNecessary(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // A failed save drops the cached record, so the next observingStatusInitialize
                    // looks it up on the server or creates it again.
                    if (e != null)
                        observingStatus = null;
                    if (callback != null)
                        callback.done(e);
                }
            });
        }
    }

    /******************************************************************************************
     * Updates the observing type, observed object, coordinates and observing flag of the
     * observing status from the current app state, and saves it if anything changed or
     * forceSave is set.
     ******************************************************************************************/
    private void observingStatusUpdateInternal(boolean forceSave, SaveCallback callback)
    {
        // Get the current object and various other variables that affect its observation status
        SkyObjectID currentSkyObjectID = SkyChart.getSelectedObjectID();
        // setNullSkyObjectID changes this ID in place. Each rejection step below therefore clears
        // the same ID that is later compared with the object stored in the record.
        SkyObject selectedObject = SkyDatabase.getSkyObject(currentSkyObjectID);

        // Selecting the Earth itself, or any feature whose parent planet is the Earth, is never
        // reported as the observed object.
        if (selectedObject != null && selectedObject.isTheEarth())
            SkyObjectID.setNullSkyObjectID(currentSkyObjectID);
        else if (selectedObject != null) {
            // A feature on the Earth is rejected as well
            PlanetFeature feature = SkyObject.GetPlanetFeaturePtr(selectedObject.getcSkyObjectPtr());
            Planet parentPlanet = null;

            // Only planet features can have planet parents
            if(feature != null) {
                parentPlanet = SkyDatabase.getFeaturePlanet(feature.getcSkyObjectPtr());
            }

            if (parentPlanet != null && parentPlanet.isTheEarth()) {
                SkyObjectID.setNullSkyObjectID(currentSkyObjectID);
            }
        }

        if (currentSkyObjectID == null)
            selectedObject = null;

        int observingType;
        // Telescope open takes priority over compass, which takes priority over neither. The type
        // is written to the record only when it differs, so an unchanged type does not mark the
        // record dirty.
        if (Telescope.isTelescopeOpen()) {
            observingType = 1;
        } else if (SkySafariActivity.currentInstance.isCompassOn()) {
            observingType = 2;
        } else {
            observingType = 3;
        }

        if (observingType != observingStatus.getObservingType())
            observingStatus.setObservingType(observingType);

        // Is the observing type one we allow observing status updates with?
        boolean observingTypeAllowed = (RemoteConfig.getObservingStatusLevel() >= observingType);

        // The observing flag starts false and only the branch chosen below sets it.
        boolean observing = false;

        MutableDouble currentObjectRA = new MutableDouble();
        MutableDouble currentObjectDec = new MutableDouble();

        boolean currentObjectObservable = false;
        // RA and Dec are filled only when getObjectCoordinates reports the object observable. The
        // non-telescope branch also uses this result to decide whether to read the altitude.
        if (selectedObject != null)
            currentObjectObservable = SkyChart.getObjectCoordinates(selectedObject.getcSkyObjectPtr(), 0, currentObjectRA, currentObjectDec);

        // There are three cases. SkyCasting always saves and reports observing. An open telescope
        // keeps the object only when it lies within 0.5 degrees of where the telescope points.
        // Otherwise the Sun, time and altitude checks decide.
        if (isSkyCasting())
        {
            // Setting forceSave makes every update from a SkyCaster go to the server, even when
            // nothing else changed.
            forceSave = true;
            observing = true;

        } else if (observingStatus.getObservingType() == 1) {
            // Clear the selected object if the telescope is not pointed near it
            if (currentObjectObservable && AstroLib.RAD_TO_DEG(AstroLib.Separation(currentObjectRA.value,
                    currentObjectDec.value, Telescope.getTelescopeRA(), Telescope.getTelescopeDec())) > 0.5) {
                // For example, an object at Dec 20 degrees and a telescope at Dec 21 degrees with
                // equal RA are 1 degree apart, which is over 0.5, so the selection is cleared but
                // observing stays true.
                SkyObjectID.setNullSkyObjectID(currentSkyObjectID);
            }

            observing = true;
        } else {

            boolean isSunDown = false;
            // An object counts as visible only when its altitude is strictly above this value.
            // With no observable object, alt keeps this exact value and fails the strict test.
            double disabledObjectAlt = AstroLib.DEG_TO_RAD(6.0);
            boolean isSelectedObjectVisible = false;
            boolean realTime = false;

            // Bounds checks to see if objects are observable
            double alt = disabledObjectAlt;
            if (selectedObject != null) {
                if (currentObjectObservable)
                    alt = SkyChart.getObjectAltitude(selectedObject.getcSkyObjectPtr());
            }
            if (alt > disabledObjectAlt)
                isSelectedObjectVisible = true;

            // The Sun counts as down when getSunAltitude returns less than -6, compared directly
            // against that number.
            double solarMinimumSkycastAltitude = -6.0;
            alt = SkyChart.getSunAltitude();
            if (alt < solarMinimumSkycastAltitude)
                isSunDown = true;

            boolean isSelectedSolarSystemObject = false;
            // The Sun, Moon, Venus and the ISS may be reported even while the Sun is up, as long
            // as time is real and the object is visible.
            if (selectedObject != null && (selectedObject.isAnyPlanetType() && (selectedObject.isTheSun() || selectedObject.isTheMoon() || selectedObject.isVenus() || selectedObject.isTheISS()))) {
                    isSelectedSolarSystemObject = true;
            }

            // Check our time
            Settings settings = null;
            // With no activity or no settings, time is treated as not real time, which blocks
            // reporting in this branch.
            if (SkySafariActivity.currentInstance != null)
                settings = SkySafariActivity.currentInstance.getSettings();
            if (settings != null)
                realTime = settings.isRealTime();
            else
                realTime = false;

            // We can report observing only if the Sun is down or the selected object is one of the
            // bright solar system objects, we're in real time, and the selected object is up
            if (!(((isSunDown || isSelectedSolarSystemObject) && realTime) && isSelectedObjectVisible)) {
                // For example, Sun down, real time and an object 30 degrees up passes. The same
                // object in daytime fails unless it is one of the listed bodies, and then the
                // selection and coordinates are cleared.
                SkyObjectID.setNullSkyObjectID(currentSkyObjectID);
                currentObjectRA.value = 0;
                currentObjectDec.value = 0;
            } else {
                // Even after passing, the flag is true only if the remote observing-status level
                // is at least the type. Level 2 allows types 1 and 2 but not 3, so a type-3 user
                // at level 2 is never marked observing.
                observing = observingTypeAllowed;
            }
        }

        // Did we alter the current object that we are observing?
        if (
                (!SkyObjectID.isNullSkyObjectID(currentSkyObjectID) || observingStatus.getObservedSkyObjectHashMap() != null) &&
                        !(observingStatus.getObservedSkyObjectHashMap() != null && currentSkyObjectID.equals(observingStatus.getObservedSkyObjectHashMap().getSkyObjectID()))
                ) {
            // This runs when the current ID differs from the stored object's ID, except when both
            // are empty. The record then gets either null or a new object map built from the
            // current ID.
            if (SkyObjectID.isNullSkyObjectID(currentSkyObjectID)) {
                observingStatus.setObservedSkyObjectHashMap(null);
            } else {
                SkyObjectHashMap currentObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(currentSkyObjectID);
                currentObjectHashMap.addValidationInfo();

                observingStatus.setObservedSkyObjectHashMap(currentObjectHashMap);
            }
            // With an open telescope the telescope position is stored below instead
            if (observingStatus.getObservingType() != 1) {
               // Coordinates are stored as a geo point with latitude equal to Dec in degrees and
               // longitude equal to RA in degrees minus 180. RA 90 degrees and Dec 20 become (20,
               // -90), and isFollowingAndGetFOV adds the 180 back.
               ParseGeoPoint currentGeoPoint = new ParseGeoPoint(AstroLib.RAD_TO_DEG(currentObjectDec.value),
                        AstroLib.RAD_TO_DEG(currentObjectRA.value) - 180);
                observingStatus.setCoords(currentGeoPoint);
            }
            // A changed observed object always forces a save.
            forceSave = true;
        }

        // Are we now observing or not? Update database if changed.
        if (observing != observingStatus.getObserving()) {
            observingStatus.setObserving(observing);
            // Any flip of the observing flag also forces a save.
            forceSave = true;
        }

        if (forceSave) {
            try {
                // With an open telescope, the telescope's own position is stored on every forced
                // save, using the same minus-180 mapping. Values outside 0..360 RA or -90..90 Dec
                // are only logged, and the previous coordinates are kept.
                if (observingStatus.getObservingType() == 1)
                {
                    double telescopeRADegrees = AstroLib.RAD_TO_DEG(Telescope.getTelescopeRA());
                    double telescopeDecDegrees = AstroLib.RAD_TO_DEG(Telescope.getTelescopeDec());

                    // Drop out of range coords
                    if (telescopeRADegrees < 0 || telescopeRADegrees > 360 || telescopeDecDegrees < -90 || telescopeDecDegrees > 90) {
                        Log.d(TAG, String.format("observingStatusUpdateInternal: bad coords - telescope RADec %.2f %.2f", Telescope.getTelescopeDec(), Telescope.getTelescopeRA()));
                    } else {
                        ParseGeoPoint currentGeoPoint = new ParseGeoPoint(
                                telescopeDecDegrees,
                                telescopeRADegrees - 180); // RA is stored as longitude in the range -180..180
                        observingStatus.setCoords(currentGeoPoint);
                    }
                }
                // The UI is told whether the save failed only while the user is SkyCasting or
                // following.
                observingStatusSave(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (isSkyCasting() || isFollowingSkyCast()) {
                            SkySafariActivity.currentInstance.updateUIForSkyCastState(e != null);
                        }

                        if (callback != null)
                            callback.done(e);
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing changed, so success is reported without a server call.
            if (callback != null)
                callback.done(null);
        }
    }

    /**
     * Initializes the observing status and updates it from the current app state.
     */
    public void observingStatusUpdate()
    {

        // The update is skipped entirely when initialization fails. Otherwise a forced save is
        // requested.
        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                    observingStatusUpdateInternal(true, null);
            }
        });
    }

    /**
     * Clears the observing flag if the current user is not skycasting.
     */
    public void observingStatusStopObserving()
    {
        // A SkyCaster always keeps observing true. Otherwise the flag is cleared and saved without
        // reinitializing, so a null cached record means nothing happens.
        if (!isSkyCasting()) {
            if (observingStatus != null) {
                observingStatus.setObserving(false);
                observingStatusSave(null);
            }
        }
    }

    /**
     * Initializes the observing status and updates it from the current app state.
     * Nothing is done when the remote config interval is zero and the user is not skycasting.
     */
    public void observingStatusSetRaDecToTelescopeRaDec()
    {
        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The interval check runs before the error check, so a zero interval ends the call
                // for a non-SkyCaster even when initialization failed.
                double recordingInterval = RemoteConfig.getObservingStatusInterval();

                if (recordingInterval == 0.0) {
                    if (isSkyCasting() == false)
                        // non-skycaster doesn't update
                        return;
                    else
                        // skycaster uses a default interval of five seconds
                        recordingInterval = 5.0;
                }

                if (e == null) {
                    if (observingStatus == null)
                    {
                        Log.d(TAG, "observingStatusSetRaDecToTelescopeRaDec: failed to initialize observingStatus");
                        return;
                    }

                    double compareLatitude = AstroLib.DEG_TO_RAD(observingStatus.getCoords().getLatitude());
                    if (AstroLib.RAD_TO_DEG(AstroLib.Separation(AstroLib.DEG_TO_RAD(observingStatus.getCoords().getLongitude() + 180), compareLatitude, SkyChart.getTelescopeRA(), SkyChart.getTelescopeDec())) > 0.1) {
                    }
                    if (observingStatus.getLastUpdateTime() != null && Math.abs(observingStatus.getLastUpdateTime().getTime() - (new Date()).getTime()) >= (recordingInterval * 1000.0)) {
                    }

                    UserObservingStatus.this.isSkyCasting();
                    // Every call that gets this far saves, because forceSave is passed as true.
                    observingStatusUpdateInternal(true, null);
                }
            }
        });
    }

    /**
     * Begin the user's sky cast.
     */
    public void beginSkyCasting(final SaveCallback saveCallback)
    {
        // Initialization must succeed before the flag is set. The save uses saveInBackground
        // rather than observingStatusSave, so a failed save here keeps the cached record.
        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    observingStatus.setSkycasting(true);
                    observingStatus.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (saveCallback != null)
                                saveCallback.done(e);
                        }
                    });
                } else
                    if (saveCallback != null)
                        saveCallback.done(e);
            }
        });
    }

    /**
     * Determine if the user is currently sky casting.
     * @return boolean Yes = user is sky casting. No = not sky casting.
     */
    public boolean isSkyCasting()
    {
        // Stays false until observingStatusInitialize has stored a record.
        return (observingStatus != null && observingStatus.getSkycasting() == true);
    }

    /**
     * Determine if the user is currently receiving remote sky casting updates.
     * @return boolean Yes = user is following another user's SkyCast. No = not following anyone's SkyCast.
     */
    public boolean isFollowingSkyCast()
    {
        return (followingUserStatus != null && followingUserStatus.getSkycasting());
    }

    /**
     * If the user is following another user's skycast, this returns the RA and Dec
     * of the skycast, and the skycaster's display name and a 5 degree field of view
     * as the width and height. Otherwise, it returns false, and the
     * output parameters are unchanged.
     *
     * @return boolean - Yes User is currently observing another user sky cast. No = not following a user's skycast.
     */
    public boolean isFollowingAndGetFOV(TelescopeField field, MutableDouble ra, MutableDouble dec)
    {
        // field, ra and dec are written only while following, and are left alone otherwise.
        if (this.isFollowingSkyCast()) {

            // The followed box is a fixed 5-degree square, stored in radians as about 0.0873 for
            // both height and width.
            double interpolatedSkyCastBoxWidth = AstroLib.DEG_TO_RAD(5);
            field.height = (float) interpolatedSkyCastBoxWidth;
            field.width = field.height;
            if (followingUserStatus.getScreenName() != null && followingUserStatus.getScreenName().length() > 0)
                field.name = followingUserStatus.getScreenName();
            else
                field.name = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycaster_screenname);
            // Reverses the geo-point mapping. Longitude -90 gives RA 90 degrees, which is returned
            // in radians, and latitude gives Dec directly.
            ra.value = AstroLib.DEG_TO_RAD(followingUserStatus.getCoords().getLongitude() + 180);
            dec.value = AstroLib.DEG_TO_RAD(followingUserStatus.getCoords().getLatitude());
            return true;
        }

        return false;
    }

    /**
     * When the chart is not in real time, the user must agree to switch to the current time before
     * following. Cancel reports null to the callback, so no failure alert appears. A missing
     * activity or settings skips the prompt.
     */
    void checkForRealTimeThenStartFollowing(final String observingStatusObjectId, final SaveCallback callback)
    {
        if (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.getSettings() != null && SkySafariActivity.currentInstance.getSettings().isRealTime() == false)
        {
            SCParse.inst().showAlertOKCancel(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_settimetonow),
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastfollow_settimetonow_msg),
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_settimetonow),
                    SCParse.inst().getStringFromOwner(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE)
                    {
                        SkySafariActivity.currentInstance.getSettings().setRealTime(true);
                        beginFollowingObservingStatus(observingStatusObjectId, callback);
                    }
                    else
                    {
                        if (callback != null)
                            callback.done(null);
                    }
                }
            });
        }
        else
            beginFollowingObservingStatus(observingStatusObjectId, callback);
    }

    /**
     * Same real-time prompt as for following, but agreeing starts the user's own SkyCast. Cancel
     * again reports null.
     */
    public void checkForRealTimeThenStartSkyCasting(final SaveCallback callback)
    {
        if (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.getSettings() != null && SkySafariActivity.currentInstance.getSettings().isRealTime() == false)
        {
            SCParse.inst().showAlertOKCancel(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_settimetonow),
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastfollow_settimetonow_msg),
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_settimetonow),
                    SCParse.inst().getStringFromOwner(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE)
                            {
                                SkySafariActivity.currentInstance.getSettings().setRealTime(true);
                                beginSkyCasting(callback);
                            }
                            else
                            {
                                if (callback != null)
                                    callback.done(null);
                            }
                        }
                    });

        }
        else
        {
            beginSkyCasting(callback);
        }
    }

    /**
     * Stops the user's sky cast.
     */
    public void stopSkyCasting(final SaveCallback callback)
    {
        // A loaded record that is already not SkyCasting ends at once with success. A null cache
        // goes through initialization, so the server record can be found and its flag cleared.
        if (this.observingStatus != null && !this.observingStatus.getSkycasting()) {
            if (callback != null)
                callback.done(null);
            return;
        }

        observingStatusInitialize(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    observingStatus.setSkycasting(false);
                    observingStatus.saveInBackground(callback);
                }
                else if (callback != null)
                    callback.done(e);
            }
        });
    }

    /**
     * Stops monitoring the followed user's observingStatus without forgetting whom we follow.
     */
    public void pauseFollowingObservingStatus(SaveCallback callback)
    {
        // The followed status is kept, so resumeFollowingObservingStatus can subscribe again using
        // its objectId.
        unsubscribeFromLiveQuery();
        if (callback != null)
            callback.done(null);
    }

    /**
     * Resumes monitoring the observingStatus of the user we are following.
     */
    public void resumeFollowingObservingStatus(SaveCallback callback)
    {
        // Resuming rebuilds the query and subscription from the stored record's objectId. With
        // nothing stored, it clears the state and fails with the not-SkyCasting error.
        if (this.followingUserStatus != null)
            establishObservingStatusLiveQuerySubscriptionForID(this.followingUserStatus.getObjectId(), callback);
        else
        {
            stopFollowingObservingStatus(null);
            ParseException skycastStoppedError = new ParseException(ObservingStatus.ERR_USER_NOT_SKYCASTING,
                    SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_usernotskycasting));
            if (callback != null)
                callback.done(skycastStoppedError);
            return;
        }
    }

    /**
     * Both branches unsubscribe, forget the followed status and report success, whether or not a
     * follow was active. updateFollowingWithObservingStatus is not called, so the chart arrows and
     * UI state are left as they were.
     */
    public void stopFollowingObservingStatus(SaveCallback callback)
    {
        if (followingUserStatus == null)
        {
            unsubscribeAndResetFollowing();
            if (callback != null)
                callback.done(null);
            return;
        }
        else {
            unsubscribeAndResetFollowing();
            if (callback != null)
                callback.done(null);
            return;
        }
    }
}
