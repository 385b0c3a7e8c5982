/*
 * Shows an email and password login screen for a LiveSky account and sends each button tap to its
 * own handler. One text watcher enables Log In only when both fields are non-empty, and Forgot
 * Password only when the email field is non-empty. A successful login saves the user summary,
 * finishes the login and pops back to LiveSkyAccountFragment. setAsModal may run before or after
 * the view exists: it stores the email and import flag for onCreateView to apply, and changes any
 * views that already exist. The shared SCParse login-open flag is true while the view is created
 * or resumed, and false after pause or view destruction.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;

/** Log in to LiveSky account */
public class LiveSkyAccountLoginFragment extends CustomTitleFragment implements Constants, TextWatcher, View.OnFocusChangeListener, View.OnClickListener {
	private static boolean sLiveSkyAccountLoginIsOpen;
	 
	/**
	 * Stored by setAsModal; when isModal is set, onCreateView calls setAsModal again so that a
	 * call made before the views existed still fills the email field and shows the continue
	 * button.
	 */
	private String modalEmail;
	private boolean isModal;
	
	/**
	 * When true, onCreateView relabels the login and continue buttons for the import flow and
	 * hides sign-up.
	 */
	private boolean loginForImport;
	
    private String loginMsg;
    
	private EditText emailEditText, passwordEditText;
	private Button loginButton, forgotPasswordButton, signUpButton, continueButton;
	
	private void onClickLoginButton()
	{
		// login using email
		SCParseUserMgr.inst().logInWithEmailAndPassword(emailEditText.getText().toString(), passwordEditText.getText().toString(), new LogInCallback() {
				public void done(ParseUser user, ParseException e) {
					SCParseUser tUser = (SCParseUser)user;
					if (tUser!= null) {
						// A returned user that is not the current user causes a log-out, so the
						// session does not stay split between two users.
						if (tUser != SCParseUser.currentUser()) {
							Log.i("SCParse/....LOGIN", "logInWithEmailAndPassword - logged in" + tUser.toLogName() + "is not current - " + SCParseUser.currentUser().toLogName());
							SCParseUser.logOut();
                        }
                    }
					//Make sure we write out the flag that user has attempted import
					SkySafariAppSharedParseUser.markImportSuccessful(getContext());

					// A null exception means success; on failure this callback does nothing more,
					// and the screen stays open.
					if (e == null) {
						//login successful, so '''resume'''
						SCParse.inst().setUserNotBackingUp(false);
						SkySafariActivity.currentInstance.writeSCParseUserSummaryToSharedPrefs();
						SCParseUser.currentUser().loginFinish();
						// Pops the fragment stack back to the account screen entry.
						CommonFragment.popToFragmentNamed(LiveSkyAccountFragment.class.getName());
					}
				}
		});
	}
	
	private void onClickForgotPasswordButton()
	{
	   // Sends a reset for whatever is in the email field, which the watcher ensures is non-empty;
	   // the null callback means the outcome is not reported here.
	   SCParseUserMgr.inst().sendForgotPasswordEmail(
               emailEditText.getText().toString(),
               null
       );
	}

	private void onClickSignupButton()
	{
	}
	private void onClickContinueButton()
	{
		Utility.showAlertOKCancel(getActivity(), getString(R.string.liveskyaccountlogin_continuetitle), getString(R.string.liveskyaccountlogin_continuemessage),
				getString(R.string.liveskyaccountlogin_loginnowbtn), getString(R.string.liveskyaccountlogin_loginlaterbtn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the log-in-later button acts; the log-in-now button just closes the
						// dialog and leaves this screen open.
						if (which == DialogInterface.BUTTON_NEGATIVE)
						{
							// Logs out before the pop: the account screen it uncovers fetches the current user, and a
							// fetch that ends after the log-out makes that user current again.
						SCParseUserMgr.inst().createOrConvertAnonymousUserToOpaqueUser(new LogInCallback() {
								@Override
								public void done(ParseUser user, ParseException e) {
									SCParseUser.currentUser().loginFinish();
								}
							});
							// The pop runs at once and does not wait for the callback above, so
							// loginFinish may run after this screen is gone.
							CommonFragment.popToFragmentNamed(null);
						}
					}
				});
	}
	

	public void afterTextChanged(Editable arg0) {
		// Both fields share this watcher, so an edit to either one re-checks both; for example,
		// "a@b" with an empty password enables Forgot Password but not Log In.
		boolean emailIsEntered = emailEditText.getText().toString().length() > 0;
		boolean passwordIsEntered = passwordEditText.getText().toString().length() > 0;
		
		loginButton.setEnabled(emailIsEntered && passwordIsEntered);
		forgotPasswordButton.setEnabled(emailIsEntered);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * All four buttons register this fragment as their listener in onCreateView, so buttons are
	 * told apart by identity.
	 */
	public void onClick(View v) {
		if (v == loginButton)
		{
            onClickLoginButton();
		}
		else if (v == forgotPasswordButton)
		{
			onClickForgotPasswordButton();
		}
		else if (v == continueButton)
		{
			onClickContinueButton();
		}
		else if (v == signUpButton)
		{
			onClickSignupButton();
		}
		
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		helpFilename = "Account Help.html";

		mainView = inflater.inflate(R.layout.liveskyaccount_login, container, false);
		
		installCustomTitle(getString(R.string.liveskyaccountlogin_title));
		
		emailEditText = (EditText) mainView.findViewById(R.id.liveskyaccountlogin_email);
		passwordEditText = (EditText) mainView.findViewById(R.id.liveskyaccountlogin_password);
		loginButton = (Button) mainView.findViewById(R.id.liveskyaccountlogin_login);
		// Import mode relabels log-in and cancel and removes sign-up; the lines below still set
		// sign-up and continue to INVISIBLE afterwards.
		if (loginForImport)
			loginButton.setText(R.string.log_in_and_import_data);
		forgotPasswordButton = (Button) mainView.findViewById(R.id.liveskyaccountlogin_forgotpassword);
		signUpButton = (Button) mainView.findViewById(R.id.liveskyaccountlogin_signup);
		if (loginForImport)
			signUpButton.setVisibility(View.GONE);
		continueButton = (Button) mainView.findViewById(R.id.liveskyaccountlogin_continue);
		if (loginForImport)
			continueButton.setText(R.string.parseuser_login_cancel_import);

		loginButton.setOnClickListener(this);
		forgotPasswordButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		//Hide signUp & continue buttons
		signUpButton.setVisibility(View.INVISIBLE);
		continueButton.setVisibility(View.INVISIBLE);

		emailEditText.setOnFocusChangeListener(this);
		passwordEditText.setOnFocusChangeListener(this);
		
		emailEditText.addTextChangedListener(this);
		passwordEditText.addTextChangedListener(this);
		
		// Sets the initial button states, because the watcher fires only on later edits.
		afterTextChanged(emailEditText.getText());
		
		// Applies a setAsModal call made before this view was inflated, now that the widgets
		// exist.
		if (isModal)
			setAsModal(modalEmail, "", loginForImport);
		
		// Paired with the false set in onPause and onDestroyView, and the true set in onResume.
		SCParse.inst().setLiveSkyAccountLoginIsOpen(true);
		
		return mainView;
	}

	public void onDestroyView()
	{
		super.onDestroyView();
		SCParse.inst().setLiveSkyAccountLoginIsOpen(false);
	}
	
	public void onFocusChange(View v, boolean hasFocus) 
	{
	}

	public void onPause()
	{
		SCParse.inst().setLiveSkyAccountLoginIsOpen(false);
		super.onPause();
	}
	public void onResume()
	{
		SCParse.inst().setLiveSkyAccountLoginIsOpen(true);
		super.onResume();
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}

	public void setAsModal(String email, String msg)
	{
		setAsModal(email,msg,false);
	}

	/**
	 * The fields are stored for onCreateView, and each widget change is null-guarded because this
	 * can run before the view is created.
	 */
	public void setAsModal(String email, String msg, boolean isImporting)
	{
		modalEmail = email;
		isModal = true;

		loginForImport = isImporting;

		if (doneBtn != null)
			doneBtn.setVisibility(View.INVISIBLE);
		if (signUpButton != null)
			signUpButton.setVisibility(View.INVISIBLE);
		if (continueButton != null)
			continueButton.setVisibility(View.VISIBLE);
		if (emailEditText != null && modalEmail != null) {
			emailEditText.setText(modalEmail);
		}
	}
}
