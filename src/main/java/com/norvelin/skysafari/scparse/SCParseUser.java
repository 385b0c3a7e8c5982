package com.norvelin.skysafari.scparse;

import android.os.Handler;

import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.ParseACL;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Utility;

import java.util.HashMap;
import java.util.UUID;

/**
 * Note that we use the extra _ in _User to match the class name Parse uses for users.
 * <p>
 * A subclass of ParseUser that also keeps track of different runtime states.
 */
@ParseClassName("_User")
public class SCParseUser extends ParseUser implements SCParseObjectLogging {
    /**
     * Field names in the _User class.
     */
    public static final String KEY_EMAILVERIFIED = "emailVerified";
    public static final String KEY_MEMBERLEVEL = "memberLevel";

    private UserData userData = new UserData(this);
    private UserObservingStatus userObservingStatus = new UserObservingStatus(this);
    private UserObservingStatusStatistics userObservingStatusStatistics = new UserObservingStatusStatistics(this);
    private double syncFrequency;
    private double lastSynchronizeTime = 0;
    private boolean hasInvalidToken = false; // Stores whether this user has an invalid session token
    // Whether a timer is running for doing periodic background sync of user data
    private boolean syncTimerRunning = false;
    private Handler syncTimer = null;
    private Runnable syncTimerTask = null;

    public static SCParseUser currentUser() {
        return (SCParseUserMgr.inst().currentUser());
    }

    private String getVerificationEmailMessage() {
        return (String.format(SCParse.inst().getStringFromOwner(R.string.scparse_user_emailverification_format), getEmail()));
    }

    /**
     * Synchronizes data for this user with LiveSky
     */
    private void synchronizePeriodically(final CountCallback callback) {
        if (SCParseUserMgr.inst().autoLoggingIn()) {
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because autologin is occurring");
            return;
        }
        if (SCParse.inst().isLiveSkyAccountLoginOpen()) {
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because Login screen is open");
            return;
        }
        // Local data must be loaded before any server sync. This tick only loads, and a later tick
        // does the sync.
        if (!getLocalDataLoadAttempted()) {
            loadLocalData(callback);
            return;
        }
        if (SCParse.inst().getUserNotBackingUp()) {
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because user is not backing up data to LiveSky");
            return;
        }
        if (!SCParse.inst().isParseServerConnected()) {
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because there is no server connection");
            return;
        }
        // While user data is already loading, the reauthentication check is skipped and the call
        // falls through to loadAndSyncWithServer.
        if (!userData.isLoading() && (mustReauthenticate() || isAnonymous())) {
            // Don't synchronize user data until the user logs in again
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because user must log in again");
            // Only the current user triggers auto-login, so a stale user object cannot log in
            // again on its own.
            if (currentUser() == this) {
                SCParseUserMgr.inst().autoLogin();
            }
            return;
        }
        userData.loadAndSyncWithServer(false, callback);
    }

    void changeEmail(String email, SaveCallback callback) {
        String error = SCParse.inst().getStringFromOwner(R.string.scparse_user_cantchangeemail_title);
        String message = null; // error when we only tell the user about the error
        if ((email == null) || (email.length() == 0)) {
            message = SCParse.inst().getStringFromOwner(R.string.scparse_user_entervalidemail);
        } else if ((getEmail() != null) && (email.equalsIgnoreCase(getEmail()))) {
            message = SCParse.inst().getStringFromOwner(R.string.scparse_user_sameemail);
        }
        if (message != null) {
            final ParseException e = new ParseException(ParseException.INVALID_EMAIL_ADDRESS, message);
            // The callback only fires after the user dismisses the alert.
            SCParse.inst().showAlert(error, message, (dialog, which) -> {
                callback.done(e);
            });
        } else {
            setEmailAndPassword(email, null, error, (ParseException e1) -> {
                if (e1 == null) {
                    // The verification message includes getEmail(), which reads the email just
                    // saved.
                    SCParse.inst().showAlert(SCParse.inst().getStringFromOwner(R.string.scparse_user_emailchanged_title), getVerificationEmailMessage(), (dialog, which) -> {
                        callback.done(null);
                    });
                } else {
                    // No alert here, because setEmailAndPassword has already shown one for the
                    // error.
                    callback.done(e1);
                }
            });
        }
    }

    /**
     * Converts an anonymous user to an opaque user and retries if the username is already taken.
     */
    public void convertToOpaqueUserRetrying(final int retryCount, final SignUpCallback signUpCallback) {
        // Each attempt uses a fresh random username and password, so a USERNAME_TAKEN retry cannot
        // collide the same way. A retryCount of 3 allows up to 4 sign-ups.
        final String username = UUID.randomUUID().toString();
        final String password = UUID.randomUUID().toString();
        setUsername(username);
        setPassword(password);
        // The second argument gives the current user access to objects created with the default
        // ACL from now on.
        ParseACL.setDefaultACL(new ParseACL(), true);
        signUpInBackground(new SignUpCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    if ((e.getCode() == ParseException.USERNAME_TAKEN) && (retryCount > 0)) {
                        // Try again with a different username
                        convertToOpaqueUserRetrying(retryCount-1, signUpCallback);
                    } else {
                        SCParse.inst().errorHandleFailure("SCParse/....LOGIN", "signing up " + toLogName(), e);
                        signUpCallback.done(e);
                    }
                } else {
                    hasInvalidToken = false; // Since we have a new token, it can't be invalid
                    // Credentials are stored only after sign-up succeeds, so a failed attempt
                    // leaves the saved login unchanged.
                    Credentials.setUsernameAndPassword(username, password);
                    SCParseLog.i("SCParse/....LOGIN", "converted unsaved user to " + toLogName());
                    pinInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Runs for pin success as well, with e null. A pin failure reaches the
                            // caller as an error even though sign-up has already succeeded.
                            SCParse.inst().errorHandleFailure("SCParse/....LOGIN", "pinning " + SCParseUser.this.toLogName(), e);
                            signUpCallback.done(e);
                        }
                    });
                }
            }
        });
    }

    public boolean getHasInvalidToken() {
        return hasInvalidToken;
    }

    public boolean getLocalDataLoadAttempted() {
        // True after a load whether or not local data was found, so a user with no local data
        // still counts as attempted.
        return (userData.isLoaded() || userData.hasNoData());
    }

    /**
     * Gets the user's member level, defaulting to Basic
     *
     * @return member level
     */
    public String getMemberLevel() {
        // Falls back to the Basic level when the user is unfetched or the stored level is null or
        // empty.
        String memberLevel = SCParse.inst().getStringFromOwner(R.string.scparse_user_level_basic);
        if (isDataAvailable()) {
            String temp = getString(KEY_MEMBERLEVEL);
            if ((temp != null) && (temp.length() >= 1)) {
                memberLevel = temp;
            }
        }
        return (memberLevel);
    }

    public UserData getUserData() {
        // Recreated on demand, so callers never get null.
        if (userData == null) {
            userData = new UserData(this);
        }
        return (userData);
    }

    /**
     * The status corresponding to UserObservingStatus
     *
     * @return observing status, created if not set.
     */
    public UserObservingStatus getUserObservingStatus() {
        if (userObservingStatus == null) {
            userObservingStatus = new UserObservingStatus(this);
        }
        return (userObservingStatus);
    }

    public UserObservingStatusStatistics getUserObservingStatusStatistics() {
        if (userObservingStatusStatistics == null) {
            userObservingStatusStatistics = new UserObservingStatusStatistics(this);
        }
        return (userObservingStatusStatistics);
    }

    public String getVerifiedText() {
        if (isVerified()) {
            return SCParse.inst().getStringFromOwner(R.string.scparse_user_emailverification_yes);
        }
        return  SCParse.inst().getStringFromOwner(R.string.scparse_user_emailverification_no);
    }

    /**
     * Determines whether this is an anonymous user: one that has not been saved on the server or
     * is linked through ParseAnonymousUtils.
     *
     * @return whether this user is anonymous
     */
    public boolean isAnonymous() {
        // Unsaved users, with no object id, count as anonymous even if they are not linked
        // anonymously.
        return ((getObjectId() == null) || (getObjectId().length() == 0) ||
                ParseAnonymousUtils.isLinked(this));
    }

    /**
     * Determines whether this user has not yet been saved on the LiveSky server.
     *
     * @return whether this user is not backed up to the LiveSky server.
     */
    public boolean isLocalOnly() {
        String id = getObjectId();
        return ((id == null) || (id.length() == 0));
    }

    /**
     * Determines whether this user has a saved account with a username but no email address.
     *
     * @return whether the user is opaque.
     */
    public boolean isOpaque() {
        // Opaque and signed-up are mutually exclusive: an opaque user has a username but no email.
        if (isAnonymous()) return (false);
        if (isSignedUp()) return (false);
        // Fields are read only after the user data is fetched. An unfetched user is never opaque
        // or signed up.
        if (!isDataAvailable()) return (false);
        return ((getUsername() != null) && (getUsername().length() > 0));
    }

    /**
     * Determines whether this user has a saved account with an email address.
     *
     * @return whether the user is signed up.
     */
    public boolean isSignedUp() {
        if (isAnonymous()) return (false);
        if (!isDataAvailable()) return (false);
        return ((getEmail() != null) && (getEmail().length() > 0));
    }

    /**
     * Determines from LiveSky whether the email address for this user is verified.  Assumes that
     * the user data has been locally cached.
     *
     * @return whether the user's account is verified.
     */
    public boolean isVerified() {
        if (!isSignedUp()) return (false);
        if (!isDataAvailable()) return (false);
        return (getBoolean(KEY_EMAILVERIFIED));
    }

    public void loadLocalData(CountCallback callback) {
        userData.loadLocalDataIfItExists(callback);
    }

    /**
     * Called any time a new user logs in
     */
    public void loginFinish() {
        SCParseLog.i("SCParse/....LOGIN", toLogName() + " finished login");
        ParseACL.setDefaultACL(new ParseACL(), true);
        // Marks a synchronize as just done, so the timer started next does not sync again while
        // this login's own load runs.
        synchronizeTimeSetToNow();
        synchronizeTimerRestart();
        // The sync result is ignored. Errors are left to loadAndSyncWithServer.
        userData.loadAndSyncWithServer(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {

            }
        });
    }

    /**
     * Whether the user has an invalid or missing session token or is not authenticated.
     *
     * @return whether the user needs to reauthenticate with LiveSky
     */
    public boolean mustReauthenticate() {
        // Any one of the three conditions forces a new login before data is synchronized.
        return (hasInvalidToken || (getSessionToken() == null) || !isAuthenticated());
    }

    public void resendVerificationEmail(final SaveCallback callback) {
        String error = SCParse.inst().getStringFromOwner(R.string.scparse_user_cantsendverification_title);
        if (!isSignedUp()) {
            final String message = SCParse.inst().getStringFromOwner(R.string.scparse_user_notsignedup);
            SCParse.inst().showAlert(error, message, (dialog, which) -> {
                // callback may be null here, unlike in changeEmail and the sign-up methods.
                if (callback != null) {
                    callback.done(new ParseException(ParseException.EMAIL_MISSING, message));
                }
            });
        } else {
            SCParse.inst().showSpinner(true);
            // The email is read when the request is built.
            ParseCloud.callFunctionInBackground("ResendVerifyEmail", new HashMap<String, String>() {{
                put("email", getEmail());
            }}, new FunctionCallback<String>() {
                public void done(String success, ParseException e) {
                    SCParse.inst().showSpinner(false);
                    String alertTitle;
                    String alertMessage;
                    if (e == null) {
                        alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailsent_title);
                        alertMessage = getVerificationEmailMessage();
                    } else {
                        alertTitle = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_user_cantsendemail_format), getEmail());
                        alertMessage = e.getLocalizedMessage();
                    }
                    SCParse.inst().showAlert(alertTitle, alertMessage, (dialog, which) -> {
                        if (callback != null) {
                            callback.done(e);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the user's email and password and saves the user on the LiveSky server.
     *
     * @param email                    user's email address
     * @param password                 password for the account--can be null if password already exists
     * @param handleErrorsWithTitle    title for any error alerts.
     * @param saveCallback
     */
    public void setEmailAndPassword(String email, String password, String handleErrorsWithTitle,
                             SaveCallback saveCallback) {
        // email must be non-null here. It is lowercased and also used as the username, so the
        // account's username always equals its email.
        final String lowercaseEmail = email.toLowerCase();
        setEmail(lowercaseEmail);
        setUsername(lowercaseEmail);
        // A null or empty password keeps the existing one. The saved credentials then reuse the
        // stored password under the new email.
        if ((password != null) && (password.length() > 0)) {
            setPassword(password);
        }
        SCParse.inst().showSpinner(true);
        saveInBackground((ParseException e) -> {
            SCParse.inst().showSpinner(false);
            if (e == null) {
                if ((password != null) && (password.length() > 0)) {
                    Credentials.setUsernameAndPassword(lowercaseEmail, password);
                } else {
                    String pass = Credentials.getPassword();
                    if ((pass != null) && (pass.length() > 0)) {
                        Credentials.setUsernameAndPassword(lowercaseEmail, pass);
                    }
                }
                saveCallback.done(null);
            } else {
                // On error, restore pre-save values, and show the error message
                revert();
                String message = e.getLocalizedMessage();
                // Since the username is the email, either conflict means the email is already in
                // use.
                if ((e.getCode() == ParseException.USERNAME_TAKEN) ||
                        (e.getCode() == ParseException.EMAIL_TAKEN)) {
                    message = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailinuse);
                } else if (e.getCode() == ParseException.USERNAME_MISSING) {
                    message = SCParse.inst().getStringFromOwner(R.string.scparse_user_entervalidemail);
                } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    // The general handler is told about the invalid session, and the alert below
                    // still shows the server's message.
                    SCParse.inst().errorHandleParseError(e);
                }
                SCParse.inst().showAlert(handleErrorsWithTitle, message, (dialog, which) -> {
                    saveCallback.done(e);
                });
            }
        });
    }

    /**
     * Indicates the user has an invalid session token.
     *
     * @param hasInvalidToken whether the user's session token is invalid
     */
    public void setHasInvalidToken(boolean hasInvalidToken) {
        this.hasInvalidToken = hasInvalidToken;
    }

    public void signUpWithEmailAndPassword(String email, String password, String passwordConfirmation,
                                           SaveCallback saveCallback) {
        // Get error message and set error code--typical cases are empty email, password, or
        // password verifier
        String errorTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_cantchangeemail_title);
        String errorMessage = null;
        int errorCode = 0;
        if ((email == null) || (email.length() == 0)) {
            errorTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailmissing_title);
            errorMessage = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailmissing);
            errorCode = ParseException.INVALID_EMAIL_ADDRESS;
        } else if (((password == null) || (password.length() == 0)) &&
                ((passwordConfirmation == null) || (passwordConfirmation.length() == 0))) {
            errorTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmissing_title);
            errorMessage = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmissing);
            errorCode = ParseException.PASSWORD_MISSING;
        } else {
            if ((password == null) || (passwordConfirmation == null) || !password.equals(passwordConfirmation)) {
                errorTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmismatch_title);
                errorMessage = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmismatch);
                // A mismatch is reported with the PASSWORD_MISSING code.
                errorCode = ParseException.PASSWORD_MISSING;
            }
        }
        if (errorMessage != null) {
            final ParseException e = new ParseException(errorCode, errorMessage);
            SCParse.inst().showAlert(errorTitle, errorMessage, (dialog, which) -> {
                saveCallback.done(e);
            });
        } else {
            final String finalErrorTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_signupfailed_title);
            if (isAnonymous()) {
                SCParse.inst().showSpinner(true);
                // An anonymous user is first converted to an opaque account with 3 retries. The
                // sign-up is then rerun from the start, and if the user is no longer anonymous it
                // saves through setEmailAndPassword.
                convertToOpaqueUserRetrying(3, (ParseException e) -> {
                    if (e == null) {
                        signUpWithEmailAndPassword(email, password, passwordConfirmation,
                                (ParseException e2) -> {
                                    // The spinner shown for the conversion stays on until the
                                    // rerun sign-up finishes.
                                    SCParse.inst().showSpinner(false);
                                    saveCallback.done(e2);
                                });
                    } else {
                        SCParse.inst().showSpinner(false);
                        SCParse.inst().showAlert(finalErrorTitle, e.getLocalizedMessage(), (dialog, which) -> {
                            saveCallback.done(e);
                        });
                    }
                });
            } else {
                // Do all the work using the setEmailAndPassword call
                ParseACL.setDefaultACL(new ParseACL(), true);
                setEmailAndPassword(email, password, finalErrorTitle, (ParseException e) -> {
                    if (e == null) {
                        final String thankYouTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_signup_thankyou_title);
                        SCParse.inst().showAlert(thankYouTitle, getVerificationEmailMessage(), (dialog, which) -> {
                            saveCallback.done(null);
                        });
                    } else {
                        // setEmailAndPassword has already shown an alert for this error.
                        saveCallback.done(e);
                    }
                });
            }
        }
    }

    /**
     * Loads local data for this user, then starts synchronizing with LiveSky.
     */
    public void synchronizeLocallyOnStartup() {
        // Listeners waiting on a load that already finished are notified right away, so they do
        // not wait for a second load.
        if (userData.isLoaded()) {
            // If user data was already loaded, tell the listeners that loading has finished
            userData.callDataListenersForKey(UserData.DATA_LOAD_FINISHED);
        }
        loadLocalData(new CountCallback() { // to make sure load local callbacks are done
            @Override
            public void done(int i, ParseException e) {
                // Server sync starts only after the local load callback, whatever its result.
                synchronizeWithServerOnStartup();
            }
        });
    }

    public void synchronizeTimeReset() {
        // With a time of 0, the next timer tick always synchronizes.
        lastSynchronizeTime = 0;
    }

    public void synchronizeTimeSetToNow() {
        lastSynchronizeTime = Utility.currentTimeInSeconds();
    }

    /**
     * Stop and restart the background synchronize timer.
     */
    public void synchronizeTimerRestart() {
        synchronizeTimerStop();
        synchronizeTimerStart();
    }

    /**
     * Starts the background synchronize timer, if it is not already running.
     */
    public void synchronizeTimerStart() {
        // Recomputed on every start, so a restart after sign-up switches this user from the 300 s
        // interval to the 60 s one.
        if (isSignedUp()) {
            syncFrequency = 60; // Try each minute for signed-up users
        } else {
            syncFrequency = 300; // Try every 5 minutes otherwise
        }
        // The Handler and task are created once and reused across restarts. Only syncFrequency is
        // recomputed on each start.
        if (syncTimer == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the timer must
            // first be started on a thread that has one. All ticks then run on that thread.
            syncTimer = new Handler();
            final SCParseUser me = this;
            syncTimerTask = new Runnable() {
                @Override
                public void run() {
                    // Checked on every tick so that a task that still runs after
                    // synchronizeTimerStop neither synchronizes nor reposts.
                    if (syncTimerRunning) {
                        // Called every syncFrequency seconds, synchronizes once syncFrequency
                        // seconds have elapsed since the last synchronize time.
                        if (me == SCParseUser.currentUser()) {
                            if (Utility.currentTimeInSeconds() > lastSynchronizeTime + syncFrequency) {
                                me.synchronizePeriodically(null);
                            }
                            // Reposts itself so the check runs every syncFrequency seconds, for
                            // example 60 s gives a 60000 ms delay. A tick only synchronizes when
                            // strictly more than syncFrequency seconds have passed since
                            // lastSynchronizeTime.
                            syncTimer.postDelayed(syncTimerTask, (int)(syncFrequency * 1000));
                        } else {
                            // Once another user becomes current, the task does not repost, so the
                            // timer for a stale user ends on its own.
                            me.synchronizeTimerStop();
                        }
                    }
                }
            };
        }
        // The first tick runs synchronously on this thread and schedules all later ticks. The flag
        // keeps a second start from queuing a duplicate chain.
        if (!syncTimerRunning) {
            syncTimerRunning = true;
            syncTimerTask.run();
        }
    }

    /**
     * Stops the background synchronize timer.
     */
    public void synchronizeTimerStop() {
        if (syncTimerRunning) {
            syncTimer.removeCallbacks(syncTimerTask);
            syncTimerRunning = false;
        }
    }

    /**
     * Synchronize data for this user with LiveSky starting from a logged-out state.  Does nothing
     * if the synchronize timer is already running or this is not the current user.
     */
    public void synchronizeWithServerOnStartup() {
        if (!SCParse.inst().isInitialized()) return;
        // Startup sync is skipped when the timer already runs, there is no connection, local data
        // was never attempted, or this is not the current user.
        if (syncTimerRunning || !SCParse.inst().isParseServerConnected() ||
                !getLocalDataLoadAttempted() || (this != currentUser())) return;
        SCParseUserMgr.inst().autoLogin();
        RemoteConfig.updateCurrentConfigFromRemote();
    }

    @Override
    public String toLogName() {
        String id = "(unsaved)";
        if ((getObjectId() != null) && (getObjectId().length() > 0)) {
            id = getObjectId();
        }
        // The unfetched check comes first because the checks after it read user fields. Signed-up
        // is tested before opaque and anonymous.
        if (!isDataAvailable()) return "Unfetched User " + id;
        if (isSignedUp()) return "User " + getEmail() + " (" + id + ")";
        if (isOpaque()) return "Opaque User " + id + " (username: " + getUsername() + ")";
        if (isAnonymous()) return "Anonymous User " + id;
        return "User of unspecified type " + id;
    }
}
