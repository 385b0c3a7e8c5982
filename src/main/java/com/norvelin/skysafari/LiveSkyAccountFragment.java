/*
 * Shows the current SCParseUser's account: a sign-up form with email, password and confirmation
 * when the user is not signed up, and otherwise the account's email, verification state and
 * subscription level. Sign-up and account fetches go through the Parse library, and their
 * callbacks end in setupAccountViews or monitorAccountChanges, which rebuild the views. While the
 * user is signed up but not verified, a Handler re-runs checkForAccountChanges every 100000 ms
 * (100 s). setupAccountViews, checkForAccountChanges and monitorAccountChanges call one another in
 * a cycle. monitorAccountChanges stops polling once the user is verified or not signed up, and
 * onDestroy stops it along with the screen.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;

public class LiveSkyAccountFragment extends CustomTitleFragment implements Constants, TextWatcher, View.OnFocusChangeListener, View.OnClickListener
{
    private View signupView;
    private View accountView;

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;

    private Button signUpButton;

    private Button switchAccountButton;
    private Button resetButton;
    private Button goToLiveSkyButton;
    private Button sendVerificationEmailButton;

    private TextView emailText;
    private TextView emailVerifiedText;
    private TextView userIdText;
    private TextView subscriptionText;

    private void onClickGoToLiveskyButton()
    {
        SCParse.inst().goToWebPortal();
    }

    /**
     * Opens the login screen in this fragment's container, but only while the server is connected;
     * offline it shows an alert and stays on this screen.
     */
    private void onClickGoToLoginButton()
    {
        if (!SCParse.inst().isParseServerConnected())
        {
            SCParse.inst().showConnectivityAlert(getString(R.string.liveskyaccount_switch_nointernet));
            return;
        }

        LiveSkyAccountLoginFragment frag = new LiveSkyAccountLoginFragment();
        CommonFragment.addFragment(frag, containerResourceID);
    }

    private void onClickResetButton()
    {
    }

    /**
     * Signs up the current user with the three field texts as typed, after the same connectivity
     * check. The callback runs on success and failure alike: only success clears the
     * not-backing-up flag, but both paths save the user summary, restart synchronizing and rebuild
     * the views, so the screen shows whatever state sign-up left behind.
     */
    private void onClickSignupButton()
    {
        if (!SCParse.inst().isParseServerConnected())
        {
            SCParse.inst().showConnectivityAlert(getString(R.string.liveskyaccount_signup_nointernet));
            return;
        }

        SCParseUser scUser = SCParseUser.currentUser();

        scUser.signUpWithEmailAndPassword(emailEditText.getText().toString(), passwordEditText.getText().toString(), passwordConfirmEditText.getText().toString(), new SaveCallback()
        {
            public void done(ParseException e)
            {
                if (e == null)
                {
                    SCParse.inst().setUserNotBackingUp(false);
                }

                SkySafariActivity.currentInstance.writeSCParseUserSummaryToSharedPrefs();
                SkySafariActivity.currentInstance.writeSCParseUserSummaryToSharedPrefs();
                SCParseUser.currentUser().synchronizeTimerRestart();
                setupAccountViews();
                monitorAccountChanges();
            }
        });
    }

    /**
     * Shared by all three fields; it ignores s, re-reads every field and enables sign-up only when
     * none of them is empty. For example, with email and password filled and the confirmation
     * empty, confirmPasswordText is false and the button is disabled. No check that the passwords
     * match is made here.
     */
    public void afterTextChanged(Editable s)
    {
        boolean canSignup = true;

        String emailFieldStr = emailEditText.getText().toString();
        boolean emailText = emailFieldStr.length() > 0;

        String passwordFieldStr = passwordEditText.getText().toString();
        boolean passwordText = passwordFieldStr.length() > 0;

        String confirmPasswordFieldStr = passwordConfirmEditText.getText().toString();
        boolean confirmPasswordText = confirmPasswordFieldStr.length() > 0;

        if (!emailText || !passwordText || !confirmPasswordText)
            canSignup = false;

        signUpButton.setEnabled(canSignup);
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Registered on the three fields but does nothing.
     */
    public void onFocusChange(View view, boolean hasFocus)
    {
    }

    /**
     * Finds the pressed button by identity. The verification e-mail request passes a null
     * callback, so nothing on this screen reacts to its result.
     */
    public void onClick(View v)
    {
        if (v == signUpButton)
            onClickSignupButton();
        else if (v == switchAccountButton)
            onClickGoToLoginButton();
        else if (v == resetButton)
            onClickResetButton();
        else if (v == goToLiveSkyButton)
            onClickGoToLiveskyButton();
        else if (v == sendVerificationEmailButton)
            SCParseUser.currentUser().resendVerificationEmail(null);
    }

    /**
     * Finds the controls inside their panels and wires them before setupAccountViews runs, because
     * that method and the text watcher use them. The user id and the reset button are set
     * INVISIBLE, which hides them but keeps their layout space.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        helpFilename = "Account Help.html";

        mainView = inflater.inflate(R.layout.livesky_account, container, false);

        installCustomTitle(getString(R.string.liveskyaccount_title));

        signupView = mainView.findViewById(R.id.liveskyaccount_signupview);
        emailEditText = (EditText) signupView.findViewById(R.id.liveskyaccount_emailedit);
        passwordEditText = (EditText) signupView.findViewById(R.id.liveskyaccount_passwordedit);
        passwordConfirmEditText = (EditText) signupView.findViewById(R.id.liveskyaccount_confirmpasswordedit);

        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        passwordConfirmEditText.setOnFocusChangeListener(this);

        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        passwordConfirmEditText.addTextChangedListener(this);

        signUpButton = (Button) signupView.findViewById(R.id.liveskyaccount_signup);
        signUpButton.setOnClickListener(this);

        accountView = mainView.findViewById(R.id.liveskyaccount_accountview);
        emailText = (TextView) accountView.findViewById(R.id.liveskyaccount_email);
        emailVerifiedText = (TextView) accountView.findViewById(R.id.liveskyaccount_emailverified);
        subscriptionText = (TextView) accountView.findViewById(R.id.liveskyaccount_subscription);

        goToLiveSkyButton = (Button) accountView.findViewById(R.id.liveskyaccount_gotolivesky);
        goToLiveSkyButton.setOnClickListener(this);

        sendVerificationEmailButton = (Button) accountView.findViewById(R.id.liveskyaccount_sendverificationemail);
        sendVerificationEmailButton.setOnClickListener(this);

        switchAccountButton = (Button) mainView.findViewById(R.id.liveskyaccount_switchaccount);
        switchAccountButton.setOnClickListener(this);

        userIdText = (TextView) mainView.findViewById(R.id.liveskyaccount_userid);
        userIdText.setVisibility(View.INVISIBLE);
        resetButton = (Button) mainView.findViewById(R.id.liveskyaccount_resetaccount);
        resetButton.setVisibility(View.INVISIBLE);

        // Runs the watcher once by hand, so the sign-up button starts enabled only if all three
        // fields already hold text.
        afterTextChanged(emailEditText.getText());

        setupAccountViews();

        return mainView;
    }

    /**
     * True between refreshTimerStart and refreshTimerStop. The task checks it on each run, so a
     * stop also ends a run that is already posted, and a second start while it is true schedules
     * nothing more.
     */
    private boolean refreshTimerRunning = false;
    private Handler refreshTimer = null;
    private Runnable refreshTimerTask = null;

    /**
     * The first use creates the Handler and the self-rescheduling task. When polling is not
     * already running, this sets the flag and runs the task at once, so the first check happens
     * now and later ones every 100000 ms.
     */
    private void refreshTimerStart()
    {
        if (refreshTimer == null)
        {
            refreshTimer = new Handler();

            // Re-checks the account periodically while the timer is running
            refreshTimerTask = new Runnable()
            {
                @Override
                public void run()
                {
                    if (refreshTimerRunning)
                    {
                        Log.i("SCParse/....LOGIN", "refreshTimerRunning " + refreshTimerRunning);

                        checkForAccountChanges();
                        // Re-posts itself, which keeps at most one pending run.
                        refreshTimer.postDelayed(refreshTimerTask, 100000);
                    }
                }
            };
        }

        if (!refreshTimerRunning)
        {
            refreshTimerRunning = true;
            refreshTimerTask.run();
        }
    }

    /**
     * Removes any pending run and clears the flag. When polling is not running it does nothing,
     * which also keeps it away from a Handler that was never created.
     */
    private void refreshTimerStop()
    {
        if (refreshTimerRunning)
        {
            refreshTimer.removeCallbacks(refreshTimerTask);
            refreshTimerRunning = false;
        }
    }

    /**
     * Fetches the current user only when the server is connected, the login screen is not open and
     * the user is not yet verified; otherwise nothing is fetched and monitorAccountChanges is not
     * called from here. The callback passes e, which may be null, to the shared error handler,
     * logs failures and calls monitorAccountChanges in both cases, so the views are compared
     * against the fetched user.
     */
    void checkForAccountChanges()
    {
        if (SCParse.inst().isParseServerConnected() && !SCParse.inst().isLiveSkyAccountLoginOpen() && !SCParseUser.currentUser().isVerified())
        {
            SCParseUser.currentUser().fetchInBackground(new GetCallback<SCParseUser>()
            {
                @Override
                public void done(SCParseUser object, ParseException e)
                {
                    SCParse.inst().errorHandleFailure("SCParse/....LOGIN", SCParseUser.currentUser().toLogName() + " fetchInBackground", e);

                    if (e != null)
                        Log.i("SCParse/....LOGIN", "problem in checkForAccountChanges");

                    monitorAccountChanges();
                }
            });
        }
    }

    /**
     * Takes the account panel's visibility as the signed-up state the screen currently shows;
     * before onCreateView it returns false.
     */
    boolean getShowingSignedUp()
    {
        boolean ret = false;

        if (accountView != null)
            return accountView.getVisibility() == View.VISIBLE;

        return ret;
    }

    /**
     * Reached from the sign-up callback and the fetch callback. It rebuilds the views if they
     * differ from the user, then starts or stops polling.
     */
    void monitorAccountChanges()
    {
        // A fetch or sign-up that ends after the screen was left restarts no polling.
        if (!isAdded())
            return;

        SCParseUser currentUser = SCParseUser.currentUser();

        // Rebuilds only when something shown differs from the user's state. Rebuilding ends in
        // checkForAccountChanges, whose fetch callback returns here. So a field that keeps
        // comparing unequal repeats the fetch for as long as its conditions hold.
        // A user without an e-mail (anonymous) shows an empty text, so it compares as "". The
        // subscription label compares with the one setupAccountViews shows, from the local
        // subscription state.
        String email = currentUser.getEmail() != null ? currentUser.getEmail() : "";
        String subscription = SCParse.inst().getStringFromOwner(SubscriptionsFragment.hasPremiumSubscription() ? R.string.scparse_user_level_premium : R.string.scparse_user_level_basic);
        if (getShowingSignedUp() != currentUser.isSignedUp() || !emailText.getText().toString().equals(email) || !emailVerifiedText.getText().toString().equals(currentUser.getVerifiedText()) || !subscriptionText.getText().toString().equals(subscription))
            setupAccountViews();

        // Polls only while the user is signed up and unverified. refreshTimerStart does nothing
        // while polling is already running, so repeated calls from fetch callbacks do not stack
        // timers.
        if (currentUser.isSignedUp() && !currentUser.isVerified())
            refreshTimerStart();
        else
            refreshTimerStop();
    }

    /**
     * Rebuilds the views on every resume, which also starts a fetch when the user is not verified.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        setupAccountViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Polling ends with the screen.
        refreshTimerStop();
    }

    /**
     * Shows exactly one of the two panels, depending on whether the user is signed up, then fills
     * the account texts; these texts are set even while the account panel is hidden.
     */
    void setupAccountViews()
    {
        SCParseUser currentUser = SCParseUser.currentUser();

        if (currentUser.isSignedUp())
        {
            signupView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);
        }
        else
        {
            signupView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);
        }

        emailText.setText(currentUser.getEmail());
        emailVerifiedText.setText(currentUser.getVerifiedText());

        // The label comes from the local subscription state, not from the fetched user.
        if (SubscriptionsFragment.hasPremiumSubscription())
            subscriptionText.setText(SCParse.inst().getStringFromOwner(R.string.scparse_user_level_premium));
        else
            subscriptionText.setText(SCParse.inst().getStringFromOwner(R.string.scparse_user_level_basic));

        // The resend button is shown while the user is unverified and removed once the user is
        // verified.
        int visibility = !currentUser.isVerified() ? View.VISIBLE : View.GONE;

        sendVerificationEmailButton.setVisibility(visibility);

        // Ending here closes the loop with monitorAccountChanges through the fetch callback, so
        // each rebuild can start one more fetch.
        checkForAccountChanges();
    }
}
