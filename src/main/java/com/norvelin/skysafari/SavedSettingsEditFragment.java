/*
 * Shows one saved settings record, lets the user edit its name and description, and acts on the
 * record. onCreateView fills both the read-only TextViews and the EditText fields from
 * savedSettings, so the caller must assign that field before the view is created. The TextWatcher
 * callbacks only raise textHasChanged, and saveNameAndDescription copies the fields back into the
 * record when that flag is set, both in onPause and when edit mode is left. onClick sends the edit
 * button to toggleEditMode, which cross-fades the edit and display groups. The other buttons email
 * the record, overwrite it from the live settings, preview it in a new activity, or apply it after
 * the user confirms.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SavedSettings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class SavedSettingsEditFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher {
	/**
	 * Package-private so SavedSettingsFragment can assign the record directly before adding this
	 * fragment; everything in onCreateView reads it, so it must not be null by then.
	 */
	SavedSettings savedSettings;
	private ViewGroup editViews;
	private ViewGroup displayViews;
	/**
	 * Raised by any edit in either field and cleared only by saveNameAndDescription, so the record
	 * is left untouched when the user changed nothing.
	 */
	private boolean textHasChanged;
	private EditText nameTF;
	private EditText descriptionTF;
	private Button updateBtn;
	private Button emailBtn;
	private Button viewBtn;
	private Button applyBtn;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private TextView nameDisplay;
	private TextView descriptionDisplay;

	/**
	 * Fade-out listener that sets its view GONE once the animation ends, so that group stops
	 * taking layout space; toggleEditMode reads editViews' visibility to pick the next direction,
	 * so this GONE state is what makes the following toggle go the other way.
	 */
	private class HideOnEndListener implements Animation.AnimationListener {
		private View mView;
		
		public HideOnEndListener(View view) {
			mView = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {	}

		@Override
		public void onAnimationStart(Animation animation) {	}
	}
	
	@Override
	public void afterTextChanged(Editable e) {
		textHasChanged = true;
	}

	/**
	 * Writes the record's skyset text over [CurrentSettings].skyset in the saved-settings
	 * directory and then has the live Settings reload; SavedSettingsMgr's import scan skips that
	 * file name, so the file is not imported as a new record.
	 */
	void applySettings() {
		File copy = new File(Utility.savedSettingsDir(), "[CurrentSettings].skyset");
		
		try {
	        PrintWriter out = new PrintWriter(copy);
	        out.print(savedSettings.getSkysetData());
	        out.close();
			// Runs only after close(), so anything it reads from the file sees the flushed
			// contents; if the PrintWriter cannot be opened, control jumps to the catch and no
			// reload happens.
			SkySafariActivity.currentInstance.settings.readFromDefaults();
		}
		catch (IOException e) {
			System.out.println("Error copying settings to current settings.");
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the fields set in onCreateView.
		if (v == emailBtn) {
			
			emailSettings();
			
		}
		else if (v == updateBtn) {
			
			// Update overwrites the record with the live settings: they are saved to a temporary
			// file in the cache directory, read back as a string, stored on the record, and the
			// record is then persisted, with a toast for success or failure.
			Settings settings = SkySafariActivity.currentInstance.settings;
	        try {
	        	File temp = File.createTempFile("temp", SavedSettingsMgr.SETTINGS_EXT, getActivity().getCacheDir());
				settings.saveToFile(temp);
				
				String dataFromFile = Utility.readFileAsString(temp.getAbsolutePath());
				savedSettings.setSkysetData(dataFromFile);
				temp.delete();
				savedSettings.persistForUserData(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						// The toast text depends only on whether the save callback received a
						// ParseException.
						Toast.makeText(getActivity(), (e == null) ? R.string.savedSettingsEdit_updated : R.string.savedSettingsEdit_not_updated, Toast.LENGTH_SHORT).show();
					}
				});
			} catch (IOException e) {
			}

			
		}
		else if (v == applyBtn) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button applies
					// the settings and pops fragments; cancel does nothing.
					if (which == -1) {
						applySettings();
						popToFragmentNamed(null);
					}
				}
			};
			
			Utility.showAlertOKCancel(getActivity(), getString(R.string.savedSettingsEdit_applysettings), getString(R.string.savedSettingsEdit_applyMessage),
					getString(R.string.savedSettingsEdit_applyBtnTitle), getString(R.string.generic_app_cancel), listener);

		}
		else if (v == viewBtn) {
	        try {
				// Preview copies the record into a fresh temporary file and opens another instance
				// of the main activity on that file's URI, with ViewSettingsMode set in the
				// extras.
				File temp = File.createTempFile("temp", SavedSettingsMgr.SETTINGS_EXT, getActivity().getCacheDir());

		        PrintWriter out = new PrintWriter(temp);
		        out.print(savedSettings.getSkysetData());
		        out.close();
		        
		        Intent intent = new Intent(SkySafariActivity.currentInstance, SkySafariActivity.class);
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setData(Uri.fromFile(temp));
		        AppActivity.markIntentForSecondaryActivity(intent);

				intent.putExtra("ViewSettingsMode", true);
			    startActivity(intent);
			    
			    // startActivity returns before the new activity reads the file, so deleting it now
			    // could remove it too early; deletion is deferred until the VM exits.
			    temp.deleteOnExit();
			    
			} catch (IOException e) {
			}

	        
		}
		else if (v == editBtn) {
			
			toggleEditMode();
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.saved_settings_edit, container, false);
		installCustomTitle(getString(R.string.savedSettingsEdit_title));
		
		nameTF = (EditText) mainView.findViewById(R.id.savedSettingsEdit_name);
		nameDisplay = (TextView) mainView.findViewById(R.id.savedSettingsEdit_nameDisplay);
		descriptionTF = (EditText) mainView.findViewById(R.id.savedSettingsEdit_description);
		descriptionDisplay = (TextView) mainView.findViewById(R.id.savedSettingsEdit_descriptionDisplay);
		
		editViews = (ViewGroup) mainView.findViewById(R.id.savedSettingsEdit_editViews);
		displayViews = (ViewGroup) mainView.findViewById(R.id.savedSettingsEdit_displayViews);
		
		emailBtn = (Button) mainView.findViewById(R.id.savedSettingsEdit_email);
		updateBtn = (Button) mainView.findViewById(R.id.savedSettingsEdit_update);
		applyBtn= (Button) mainView.findViewById(R.id.savedSettingsEdit_apply);
		viewBtn= (Button) mainView.findViewById(R.id.savedSettingsEdit_view);

		editBtn.setVisibility(View.VISIBLE);
		
		nameTF.setText(savedSettings.getTitle());
		nameDisplay.setText(savedSettings.getTitle());
		descriptionTF.setText(savedSettings.getFileDescription());
		descriptionDisplay.setText(savedSettings.getFileDescription());
		
		
		emailBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		viewBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		
		// Listeners are attached only after the fields were filled above, so those initial setText
		// calls do not raise textHasChanged.
		nameTF.addTextChangedListener(this);
		descriptionTF.addTextChangedListener(this);
		
        // Both animations are loaded once and reused on every toggle; toggleEditMode replaces the
        // fade-out listener each time so that only the group currently fading out is hidden.
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_500);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_500);
		
		return mainView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Commits in-progress edits when the fragment leaves the screen, even if the user never
        // left edit mode.
        saveNameAndDescription();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	/**
	 * Updates only the in-memory record; with no text change since the last commit it does
	 * nothing.
	 */
	public void saveNameAndDescription() {
		if (textHasChanged) {
			savedSettings.setTitle(nameTF.getText().toString());
			savedSettings.setFileDescription(descriptionTF.getText().toString());
			textHasChanged = false;
		}
	}

	private void emailSettings() {
		// The title-derived name is used both for the attachment file and in the error message.
		String filename = Utility.makeNameFileSystemSafe(savedSettings.getTitle());

        // Sending needs record data that is available and non-empty; otherwise an alert naming the
        // file is shown.
        if (savedSettings.isDataAvailable() && (savedSettings.getSkysetData().length() != 0)) {
	        
	        // A fixed name per title in the cache directory, so sending the same record again
	        // overwrites the earlier copy.
	        File tempFile = new File(getActivity().getCacheDir(), filename + SavedSettingsMgr.SETTINGS_EXT);
	        
	        try {
		        PrintWriter out = new PrintWriter(tempFile);
		        out.print(savedSettings.getSkysetData());
		        out.close();
	        	
	        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	        	emailIntent.setType("application/x-skysafari_settings");
	        	// Subject and body come from the EditText fields rather than the record, so
	        	// uncommitted edits still appear in the email.
	        	String subject = String.format(getString(R.string.savedSettingsEdit_emailsubject), nameTF.getText().toString());
	        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, descriptionTF.getText().toString());

	        	if (tempFile.exists()) {
	        		// The attachment is addressed by the bare file name under
	        		// CachedFileProvider.AUTHORITY rather than by a file path.
	        		Uri URI = Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + tempFile.getName());
	        		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, URI);
	        		startActivity(Intent.createChooser(emailIntent, getString(R.string.savedSettingsEdit_choosertitle)));
	        	}
	        }
	        catch (IOException ioEx) {
	            ioEx.printStackTrace();
	        }
        }
        else {
            String title = getString(R.string.savedSettingsEdit_emailsettings);
            String msg = String.format(getString(R.string.savedSettingsEdit_emailSettingsDontExistMsg), filename);
            
            Utility.showAlert(getActivity(), title, msg, null);
        }
	}
	
	private void toggleEditMode() {
		// editViews being anything other than VISIBLE means display mode is showing, so this
		// toggle enters edit mode.
		boolean startEditing = (editViews.getVisibility() != View.VISIBLE);
		ViewGroup fadeInViews = startEditing ? editViews : displayViews;
		ViewGroup fadeOutViews = startEditing ? displayViews : editViews;
		
		// The listener is set before the animation starts so that the group fading out is the one
		// hidden at its end.
		fadeOutAnim.setAnimationListener(new HideOnEndListener(fadeOutViews));
		// The incoming group must be visible before its fade-in, since it may still be GONE from
		// the previous toggle.
		fadeInViews.setVisibility(View.VISIBLE);
		fadeInViews.startAnimation(fadeInAnim);
		fadeOutViews.startAnimation(fadeOutAnim);
		
		// Leaving edit mode commits the fields, shows them and dismisses the keyboard.
		if (!startEditing) {
			saveNameAndDescription();
			nameDisplay.setText(savedSettings.getTitle());
			descriptionDisplay.setText(savedSettings.getFileDescription());
			Utility.hideKeyboard(this);
		}
	}
}
