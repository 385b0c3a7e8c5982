/*
 * Manages the Parse account for the app through a singleton that works out, at startup, how to get
 * a usable current user. It can skip the server, fetch the stored user, log in again with stored
 * credentials, or turn an anonymous user into an opaque one. Each autoLogin path ends in one
 * shared completion, which clears the autoLoggingIn flag so autoLogin cannot be re-entered while a
 * run is underway. Failed automatic logins go to autoLoginRespondToError, which either asks for an
 * interactive sign-in or makes a new user and copies the old user's local data to it. Email login,
 * logout and password reset report through SCParse alerts and their callbacks, and currentUser()
 * logs each change of Parse's current user.
 */
package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;

import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.norvelin.skysafari.R;

public class SCParseUserMgr {
    /**
     * Created by the first inst() call and dropped by reset(), after which the next inst() builds
     * a fresh manager with autoLoggingIn false and no remembered user.
     */
    private static SCParseUserMgr inst;
    /**
     * The last user returned by currentUser(), compared by reference only so that each change is
     * logged once.
     */
    private SCParseUser sPrevCurUser;
    /**
     * True from the moment autoLogin starts real work until its completion runs.
     */
    private boolean autoLoggingIn;

    public static SCParseUserMgr inst() {
        if (inst == null) {
            inst = new SCParseUserMgr();
        }
        return inst;
    }

    public static void reset() {
        inst = null;
    }

    /*
     * autoLogIn methods
     */

    // When reauthenticating, the current user is the user being authenticated and is handed on to the error
    // handling; otherwise the credentials belong to a user that is not yet the current user.
    void autoLogInUserWithUsernameAndPassword(String username, final String password, boolean reauthenticating,
                                              final LogInCallback completion) {
        if (reauthenticating) {
            SCParseLog.w("SCParse/AUTOLOGIN", "re-authenticating " + currentUser().toLogName());
        } else {
            SCParseLog.w("SCParse/AUTOLOGIN", "logging in credentialed user " + username);
        }
        // Captured before the login call, because the login can make a different user current
        // before its callback runs.
        final SCParseUser userToAuthenticate = reauthenticating ? currentUser() : null;
        // Null or empty credentials never reach the server: they go straight to error handling
        // with a null exception, so no invalid-token mark is set there.
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            SCParseLog.w("SCParse/AUTOLOGIN", "damaged credentials for username: " + username);
            autoLoginRespondToError(null, username, userToAuthenticate, completion);
            return;
        }
        // Compared with the current user inside the callback to log a user change caused by a
        // failed login.
        final SCParseUser prevUser = currentUser();
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                // Read after the login returns, so this is whichever user Parse made current, and
                // it can differ from prevUser even when e is set.
                SCParseUser newUser = SCParseUserMgr.inst().currentUser();
                if (e != null) {
                    SCParseLog.w("SCParse/AUTOLOGIN", "re-authentication/login failed for " + username + ": " + e);
                    if (prevUser != newUser) {
                        SCParseLog.w("SCParse/AUTOLOGIN", "failed login for " + username + " has still changed " +
                                "user from " + prevUser.toLogName() + " to " + newUser.toLogName());

                    }

                    // session errors and errors that can't be retried later are handled now;
                    // anything else is passed on to be synced with the server later
                    int ecode = e.getCode();
                    // For example, a CONNECTION_FAILED error that errorCanSyncWithServerLater
                    // accepts goes straight to completion with the current user, while an invalid
                    // or missing session always goes to autoLoginRespondToError.
                    if (ecode == ParseException.INVALID_SESSION_TOKEN || ecode == ParseException.SESSION_MISSING ||
                            !SCParse.inst().errorCanSyncWithServerLater(e)) {
                        SCParseUserMgr.inst().autoLoginRespondToError(e, username, userToAuthenticate, completion);
                    } else {
                        completion.done(newUser, e);
                    }
                } else {
                    // Clears the invalid-token mark that a failed fetch or autoLoginRespondToError
                    // may have set earlier.
                    newUser.setHasInvalidToken(false);

                    // record the successful login valid credentials for later reauthentication use
                    Credentials.setUsernameAndPassword(newUser.getUsername(), password);
                    completion.done(newUser, e);
                }
            }
        });
    }

    public boolean autoLoggingIn() {
        return autoLoggingIn;
    }

    /**
     * Checks its cases in a fixed order: not backing up, no server connection, anonymous user,
     * user that must reauthenticate, existing user to fetch, then a new opaque user. The first two
     * cases call completion at once with a null error, so an offline start keeps the current user
     * and makes no server call.
     */
    public void autoLogin() {
        if (SCParse.inst().isLiveSkyAccountLoginOpen()) {
            SCParseLog.i("SCParse/....LOGIN", "Not autologging in because Login Window is open");
            return;
        }

        if (autoLoggingIn()) {
            SCParseLog.i("SCParse/....LOGIN", "Not autologging in because autologin is already running");
            return; // already underway
        }
        // Set before any asynchronous call, so a second autoLogin during the run returns early;
        // the flag is cleared only inside completion, so every branch below has to reach it.
        autoLoggingIn = true;

        final SCParseUserMgr manager = this;
        // The shared end of every branch: it clears the flag and reads currentUser() again rather
        // than using parseUser. It asks for sign-up only when the run had no error and that user
        // is not signed up.
        final LogInCallback completion = new LogInCallback () {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                manager.autoLoggingIn = false;
                currentUser().loginFinish();
                if (e == null && !currentUser().isSignedUp()) {
                    SCParse.inst().doSignUpAlert();
                }
            }
        };

        // Runs completion synchronously, so autoLoggingIn is already false again when autoLogin
        // returns.
        if (SCParse.inst().getUserNotBackingUp()) {
            SCParseLog.i("SCParse/AUTOLOGIN", "user not backing up, continuing with " + currentUser().toLogName());
            completion.done(currentUser(), null);
        } else if (!SCParse.inst().isParseServerConnected()) {
            SCParseLog.i("SCParse/AUTOLOGIN", "no parse connection, continuing with " + currentUser().toLogName());
            completion.done(currentUser(), null);
        } else if (currentUser().isAnonymous()) {
            // Either stored value is enough to try a login. If only the username is stored, the
            // null password makes autoLogInUserWithUsernameAndPassword go straight to error
            // handling.
            if (Credentials.getUsername() != null || Credentials.getPassword() != null) {
                // log in with the stored credentials, then copy the anonymous user's local data to the new user
                final SCParseUser prevUser = currentUser();
                // Loads the anonymous user's local data before the login replaces the current
                // user, so the data can be copied afterwards; the count and load error are
                // ignored.
                prevUser.loadLocalData(new CountCallback() {
                    public void done(int count, ParseException e) {
                        SCParseUserMgr.inst().autoLogInUserWithUsernameAndPassword(Credentials.getUsername(),
                                Credentials.getPassword(), false,
                                new LogInCallback() {
                                    @Override
                                    public void done(ParseUser parseUser, ParseException e) {
                                        // Gated on a non-null user and no login error, so a
                                        // retryable login error is passed on to completion.
                                        if (parseUser != null && e == null) {
                                            prevUser.getUserData().copyToCurrentUser(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    completion.done(SCParseUserMgr.inst().currentUser(), e);
                                                }
                                            });
                                        } else {
                                            completion.done(SCParseUserMgr.inst().currentUser(), e);
                                        }
                                    }
                                });
                    }
                });
            } else {
                SCParseLog.i("SCParse/AUTOLOGIN", "new login with anonymous user");
                createOrConvertAnonymousUserToOpaqueUser(completion);
            }
        } else if (currentUser().mustReauthenticate()) {
            // Reauthenticates with the current user's own username and the stored password.
            autoLogInUserWithUsernameAndPassword(currentUser().getUsername(), Credentials.getPassword(),
            true, completion);
        } else if (currentUser() != null) {
            final SCParseUser prevUser = currentUser();
            SCParseLog.d("SCParse/AUTOLOGIN", "fetching " + prevUser.toLogName());
            // Refreshes the stored user from the server, and the fetch error code picks the next
            // step.
            prevUser.fetchInBackground(new GetCallback<SCParseUser>() {
                @Override
                public void done(SCParseUser object, ParseException e) {
                    if (e != null) {
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            // the session has expired: log in again with the stored credentials
                            prevUser.setHasInvalidToken(true);
                            SCParseUserMgr.inst().autoLogInUserWithUsernameAndPassword(SCParseUserMgr.inst().currentUser().getUsername(), Credentials.getPassword(), true, completion);
                        } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            // A user the server can't find also goes through reauthentication with
                            // the stored credentials.
                            SCParseUserMgr.inst().autoLogInUserWithUsernameAndPassword(SCParseUserMgr.inst().currentUser().getUsername(), Credentials.getPassword(), true, completion);
                        } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                            // A lost connection keeps the current user and passes the error on.
                            completion.done(SCParseUserMgr.inst().currentUser(), e);
                        } else {
                            SCParseLog.w("SCParse/AUTOLOGIN", "Loading user " + SCParseUserMgr.inst().currentUser()
                                    .toLogName() + " despite fetch error ", e);
                            completion.done(SCParseUserMgr.inst().currentUser(), e);
                        }
                    } else {
                        completion.done(SCParseUserMgr.inst().currentUser(), e);
                    }
                }
            });
        } else {
            // Reached when currentUser() returns null, and starts over with a new opaque user.
            createOrConvertAnonymousUserToOpaqueUser(completion);
        }
    }

    void autoLoginRespondToError(ParseException e, final String username, final SCParseUser userToAuthenticate, final LogInCallback completion) {
        // The mark is set only while reauthenticating, that is, when a user was passed in.
        if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN && userToAuthenticate != null) {
            currentUser().setHasInvalidToken(true);
        }

        if ((username != null && username.contains("@")) ||
                (userToAuthenticate != null && userToAuthenticate.isSignedUp())) {
            if (userToAuthenticate != null && userToAuthenticate.isSignedUp()) {
                SCParseLog.w("SCParse/AUTOLOGIN", userToAuthenticate.toLogName() + " must sign in again");
            } else {
                SCParseLog.w("SCParse/AUTOLOGIN", "user " + username + " must sign in again");
            }

            // completion is called right after showModalLogin, with the current user and the
            // original error.
            SCParse.inst().showModalLogin(username, SCParse.inst().getStringFromOwner(R.string.scparse_user_logintitle));
            completion.done(currentUser(), e);
            return;
        }

        // The user being reauthenticated has its local data loaded before a new opaque user is
        // made, so that data can be copied to the new user; the load result is ignored.
        if (userToAuthenticate != null) {
            SCParseLog.w("SCParse/AUTOLOGIN", userToAuthenticate.toLogName() + ": login credentials are damaged.  Attempting conversion to new user");
            userToAuthenticate.loadLocalData(new CountCallback() {
                @Override
                public void done(int count, ParseException e1) {
                    SCParseUserMgr.inst().createOrConvertAnonymousUserToOpaqueUser(new LogInCallback() {
                        @Override
                        public void done(ParseUser parseUser, ParseException e2) {
                            // A CONNECTION_FAILED error from making the new user is handled like
                            // success, and the copy still runs.
                            if (e2 == null || e2.getCode() == ParseException.CONNECTION_FAILED) {
                                // copy the old user's data to the new user
                                userToAuthenticate.getUserData().copyToCurrentUser(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e3) {
                                        // Reports the original login error e, not the result of
                                        // the copy.
                                        completion.done(SCParseUserMgr.inst().currentUser(), e);
                                    }
                                });
                            } else {
                                // Tests the original login error, not e2; when the test passes,
                                // the user is told the credentials are damaged and backups are
                                // turned off.
                                if (SCParse.inst().errorCanSyncWithServerLater(e)) {
                                    SCParse.inst().showDamagedOpaqueCredentialsAlert(username);
                                    SCParse.inst().setUserNotBackingUp(true);
                                }
                                completion.done(SCParseUserMgr.inst().currentUser(), e);
                                return;
                            }
                        }
                    });
                }
            });
        } else {
            // With no user being reauthenticated, the stored credentials matched no account, so
            // the user is told and a new opaque user is made.
            SCParseLog.w("SCParse/AUTOLOGIN", "user " + username + " cannot be retrieved.  Starting with new user");
            SCParse.inst().showLostOpaqueCredentialsAlert(username);
            createOrConvertAnonymousUserToOpaqueUser(completion);
        }
    }

    /*
     * Anonymous user conversion/creation
     *
     */
    public void createOrConvertAnonymousUserToOpaqueUser(final LogInCallback logInCallback) {
        // An anonymous current user is converted in place, with 3 passed to
        // convertToOpaqueUserRetrying. Either way the callback gets currentUser() after the
        // conversion, not the converted object.
        if (currentUser().isAnonymous()) {
            currentUser().convertToOpaqueUserRetrying(3, new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    logInCallback.done(SCParseUserMgr.inst().currentUser(), e);
                }
            });
        } else {
            // sign out, create/convert new opaque user
            SCParseUser userBeforeLogout = currentUser();
            // If logOut leaves the same object current, a new SCParseUser is converted instead;
            // otherwise the user Parse made current after the logout is converted.
            logOut();
            SCParseUser userAfterLogout = currentUser();
            SCParseUser userToConvert;
            if (userAfterLogout == userBeforeLogout) {
                userToConvert = new SCParseUser();
            } else {
                userToConvert = userAfterLogout;
            }
            userToConvert.convertToOpaqueUserRetrying(3, new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    logInCallback.done(SCParseUserMgr.inst().currentUser(), e);
                }
            });
        }
    }

    /**
     * Returns null whenever SCParse.doesParse() is false. Otherwise it returns Parse's current
     * user cast to SCParseUser, logging and remembering it when its reference differs from the
     * last one seen.
     */
    public SCParseUser currentUser() {
        if (!SCParse.doesParse()) {
            return null;
        }

        SCParseUser currentUser = (SCParseUser)SCParseUser.getCurrentUser();
        if (currentUser != sPrevCurUser) {
            if (sPrevCurUser != null) {
                SCParseLog.i("SCParse/....LOGIN", "currentUser has changed from " + sPrevCurUser.toLogName() + " to " + currentUser.toLogName());
            } else {
                SCParseLog.i("SCParse/....LOGIN", "currentUser has changed from null to " + currentUser.toLogName());
            }

            sPrevCurUser = currentUser;
        }

        return currentUser;
    }

    /*
     * Login - helpers
     *
     */

    public void handleLoginFailure(String title, ParseException e, final LogInCallback completion) {
        // Uses the exception's localized message, or a stock unknown-reason text when e is null.
        // completion gets a null user only after the alert is dismissed, but the sync timer is
        // restarted straight away, undoing the stop in logInWithEmailAndPasswordTransferringData.
        String msg;
        if (e != null) {
            msg = e.getLocalizedMessage();
        } else {
            msg = SCParse.inst().getStringFromOwner(R.string.scparse_user_loginfailure_unknownreason);
        }

        SCParse.inst().showAlert(title, msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        completion.done(null, e);
                    }
                });
        currentUser().synchronizeTimerStart();
    }

    public void logInWithEmailAndPassword(final String email, final String password, final LogInCallback completion) {
        String errorMsg = null;
        String errTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_loginfailure_title);
        // The email is checked first, so when both fields are empty only the email message is
        // shown; both cases report INVALID_EMAIL_ADDRESS after the alert is dismissed.
        if (email == null || email.length() == 0) {
            errorMsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_entervalidemail);
        } else if (password == null || password.length() == 0) {
            errorMsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmissing);
        }
        if (errorMsg != null) {
            final ParseException pe = new ParseException(ParseException.INVALID_EMAIL_ADDRESS, errorMsg);
            SCParse.inst().showAlert(errTitle, errorMsg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            completion.done(currentUser(), pe);
                        }
                    });
            return;
        }

        // the previous user's data is transferred to the new user only if it was not signed up and has data
        final SCParseUser prevUser = currentUser();
        // Local data is loaded at most once per user: after an earlier attempt the stored data is
        // checked directly. A signed-up previous user never transfers data, because
        // wouldTransferData ends up false in both branches.
        if (!prevUser.isSignedUp() && !prevUser.getLocalDataLoadAttempted()) {
            SCParse.inst().showSpinner(true);
            prevUser.loadLocalData(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    SCParse.inst().showSpinner(false);
                    SCParseUserMgr.inst().logInWithEmailAndPasswordTransferringData(email, password,
                            prevUser.getUserData().hasNonTrivialData(), completion);
                }
            });
        } else {
            logInWithEmailAndPasswordTransferringData(email, password,
                    (!prevUser.isSignedUp() && prevUser.getUserData().hasNonTrivialData()), completion);
        }
    }

    /**
     * Lowercases the email for the login, then fetches the user again before calling back, so its
     * data is ready.
     */
    public void logInWithEmailAndPasswordTransferringData(final String email, final String password,
                                                          final boolean wouldTransferData,
                                                          final LogInCallback completion) {
        SCParse.inst().showSpinner(true);

        final SCParseUser prevUser = currentUser();

        // The sync timer is stopped for the length of the login, and handleLoginFailure restarts
        // it on either failure path.
        prevUser.synchronizeTimerStop();
        ParseUser.logInInBackground(email.toLowerCase(), password, new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                SCParse.inst().errorHandleSuccessOrFailure("SCParse/....LOGIN", "loginInBackground", e);
                if (e == null && user != null) {
                    // refetch the user so that data is ready before calling the callback
                    user.fetchInBackground(new GetCallback<SCParseUser>() {
                        public void done(SCParseUser refetchedUser, ParseException e) {
                            SCParse.inst().showSpinner(false);
                            if (e == null && refetchedUser != null) {
                                // If Parse's current user isn't the fetched object, the manager
                                // logs out and continues with whatever user is current after the
                                // logout.
                                if (refetchedUser != SCParseUserMgr.inst().currentUser()) {
                                    SCParseLog.w("SCParse/....LOGIN",
                                            "Successful login, but newUser (" + refetchedUser.toLogName() + ") != this.currentUser() (" + SCParseUserMgr.inst().currentUser().toLogName() + ")");
                                    SCParseUserMgr.inst().logOut();
                                    refetchedUser = SCParseUserMgr.inst().currentUser();
                                }

                                refetchedUser.setHasInvalidToken(false);

                                // record the successful login valid credentials for later reauthentication use
                                Credentials.setUsernameAndPassword(refetchedUser.getUsername(), password);

                                // Data moves only when the user actually changed and a transfer
                                // was wanted; the previous user's data is unloaded after the copy
                                // whatever the copy's error, and completion always gets a null
                                // error.
                                if (prevUser != refetchedUser && wouldTransferData) {
                                    final SCParseUser finalUser = refetchedUser;
                                    prevUser.getUserData().copyToCurrentUser(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            prevUser.getUserData().unload();
                                            completion.done(finalUser, null);
                                        }
                                    });
                                } else {
                                    // When the user changed but nothing is transferred, the
                                    // previous user's data is still unloaded.
                                    if (prevUser != refetchedUser) prevUser.getUserData().unload();
                                    completion.done(refetchedUser, null);
                                }
                            } else {
                                handleLoginFailure(SCParse.inst().getStringFromOwner(R.string.scparse_user_fetcherror_title), e, completion);
                            }
                        }
                    });
                } else {
                    SCParse.inst().showSpinner(false);

                    handleLoginFailure(SCParse.inst().getStringFromOwner(R.string.scparse_user_loginerror_title), e, completion);
                }
            }
        });
    }

    public void logOut() {
        ParseUser.logOut();
    }

    public void sendForgotPasswordEmail(final String email, final RequestPasswordResetCallback resultCallback) {
        // An empty email never reaches the server: after the alert is dismissed, resultCallback,
        // if given, gets an INVALID_EMAIL_ADDRESS exception.
        if (email == null || email.length() == 0) {
            String errMsgTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_cantsendemail_title);
            final String errMsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_cantsendemail_msg);
            SCParse.inst().showAlert(errMsgTitle, errMsg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (resultCallback != null) {
                                resultCallback.done(new ParseException(ParseException.INVALID_EMAIL_ADDRESS, errMsg));
                            }
                        }
                    });
            return;
        }

        SCParse.inst().showSpinner(true);
        // Either way the outcome is shown in an alert, and resultCallback gets the server error,
        // null on success, only after that alert is dismissed.
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            public void done(final ParseException e) {
                SCParse.inst().showSpinner(false);
                String alertTitle, alertMsg;
                if (e == null) {
                    alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_sentemail_title);
                    // The email is inserted into the localized success message through
                    // String.format.
                    alertMsg = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_sentemail_msg), email);
                } else {
                    alertTitle = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_sentemailfailed_title), email);
                    alertMsg = e.getLocalizedMessage();
                }
                SCParse.inst().showAlert(alertTitle, alertMsg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (resultCallback != null) {
                                    resultCallback.done(e);
                                }
                            }
                        });
            }
        });
    }
}
