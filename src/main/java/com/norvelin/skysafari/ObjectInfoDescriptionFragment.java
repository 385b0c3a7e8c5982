/*
 * Shows one sky object's description page: names, description text, rise/set/transit, magnitude,
 * distance and size values, a background image, a web page and pronunciation and audio tour
 * buttons. onCreate reads the arguments stored by initializeWithSkyObjectIDAndUrl, and
 * onCreateView binds the views and hides both audio buttons. Once the sky database is complete,
 * loadObjectInfo fills names and description from the chart or from saved state. onResume loads
 * the web page and resyncs button states, and updateObjectInfo fills the numeric fields from
 * label/value pairs.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ObjectInfoDescriptionFragment extends SSPagedFragment implements Constants, View.OnClickListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "ObjectInfoDescriptionFragment";
	/**
	 * Bundle keys shared by onSaveInstanceState and loadObjectInfo; KEY_DESCRIPTION_URL is shared
	 * by the argument setter and reader.
	 */
	private static final String KEY_OBJECT_NAME_COUNT = "objectNameCount";
	private static final String KEY_OBJECT_NAMES = "objectNames";
	private static final String KEY_OBJECT_DESCRIPTIONS = "objectDescriptions";
	private static final String KEY_DESCRIPTION_URL = "descriptionUrl";
	private TextView objectDescription;
	/**
	 * Maps a lowercased name to its phonetic spelling; filled once by loadPhonetics and left empty
	 * when the current object has no pronunciation.
	 */
	private HashMap<String, String> phonetics;
	private TextView objectRiseValue;
	private TextView objectSetValue;
	private TextView objectTransitValue;
	private TextView objectMagnitudeValue;
	private TextView objectDistanceValue;
	private TextView objectSizeValue;
	private WebView descriptionWebView;
	private SkyObjectID skyObjectID;
	private View descriptionHeaderView;
	private String descriptionURL;
	private View summaryView;
	/**
	 * Makes the image lookup in updateObjectInfo run only once per fragment, after the header has
	 * a nonzero height.
	 */
	private boolean objectImageLoadAttempted = false;
	/**
	 * Number of valid entries at the front of objectNames; the phonetic search in loadObjectInfo
	 * reads only this many.
	 */
	int objectNameCount = 0;
	String[] objectNames;
	String[] objectDescriptions;
	private Button audioTourBtn;
	private Button pronounceBtn;

	/**
	 * Shared handler for both audio buttons. The pronounce button plays the object's pronunciation
	 * if one exists. The tour button pauses or stops a playing tour, resumes a paused one, or
	 * starts a new one, and SkySafariAudio's return value picks the icon set by
	 * setAudioTourBtnPlaying.
	 */
	private void handleAudioBtns(Button sender) {
		if (sender == pronounceBtn) {
			if (!SkySafariAudio.getInstance().hasPronunciationForCurrentObject()) {
				return;
			}
			boolean shouldPause = SkySafariAudio.getInstance().playPronunciationForCurrentObject();
			setPronounceBtnPlaying(shouldPause);
			setPronounceBtnPlaying(false);
		} else if (sender == audioTourBtn) {
			if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
				// Pause only if the playing audio belongs to this object; otherwise stop it
				if (SkySafariAudio.getInstance().isCurrentAudioForObject(skyObjectID)) {
					SkySafariAudio.getInstance().pauseAudioTour();
				} else {
					SkySafariAudio.getInstance().stopAudio();
				}
				setAudioTourBtnPlaying(false);
			}
			else if (SkySafariAudio.getInstance().isAudioTourPaused()) {
				boolean shouldPause = SkySafariAudio.getInstance().resumePlayingAudioTour();
				setAudioTourBtnPlaying(shouldPause);
			}
			else {
				// Nothing is playing or paused, so the tour starts with this fragment as
				// completion listener, and onCompletion resets the icon when it ends.
				boolean shouldPause = SkySafariAudio.getInstance().playAudioTourWithCompletionListener(this);
				setAudioTourBtnPlaying(shouldPause);
			}
		}
	}

	/**
	 * Reads the object ID and URL stored by initializeWithSkyObjectIDAndUrl; with no arguments
	 * both stay null and onCreateView falls back to the selected object.
	 */
	private void initializeFromArgumentsDuringCreation() {
		final Bundle bundle = getArguments();
		if(bundle!=null) {
			skyObjectID = bundle.getParcelable("objectId");
			// A missing URL becomes the empty string, which onResume later passes to
			// Utility.localizedUrl.
			descriptionURL = bundle.getString(KEY_DESCRIPTION_URL,"");
		}
	}

	/**
	 * Fills names, description and pronunciation from the live chart object, or from
	 * savedInstanceState when there is no usable object. It reads buttons and text views bound in
	 * onCreateView, which calls it only from the database-complete listener.
	 */
	private void loadObjectInfo(Bundle savedInstanceState) {
		SkyObject skyObject = com.norvelin.skysafari.SkyDatabase.getSkyObject(skyObjectID);
//		No point in doing anything if there is no object and no saved state
		if (skyObject == null && savedInstanceState == null) {
			return;
		}
		if (!SkySafariApp.getInstance().isSkyChartDatabaseComplete() && savedInstanceState != null) {
//			If we don't have the SkyChart objects we shouldn't interpret the skyObject
			skyObject = null;
		}
		// Audio state follows the same source as the text: fresh sound files for a live object,
		// the saved audio state otherwise.
		if (skyObject != null) {
			SkySafariAudio.getInstance().getSoundFilesForSelectedObject();
		} else {
//			Need to restore the old state - in particular skySounds for audio
			SkySafariAudio.getInstance().onRestoreInstanceState(savedInstanceState);
		}
		// The tour button starts INVISIBLE in onCreateView and is revealed only here.
		if (SkySafariAudio.getInstance().hasAudioTourForCurrentObject()) {
			audioTourBtn.setVisibility(View.VISIBLE);
		}
		// Must run before the name search below, which reads phonetics; it also shows the
		// pronounce button when a pronunciation exists.
		loadPhonetics();
		if (skyObject != null) {
			objectNames = new String[16];
			// At most 16 names are fetched, and the returned count bounds the phonetic loop.
			objectNameCount = SkyChart.getSkyObjectNameArray(skyObject.cSkyObjectPtr, objectNames, 16);
			// The displayed name comes from the chart rather than from the objectNames array
			String selectedName = SkyChart.getSkyObjectName(skyObject.cSkyObjectPtr, false);
			objectName.setText(selectedName == null ? "" : selectedName);
			objectDescriptions = new String[1];
			// Only index 0 of the one-slot array is filled and shown.
			SkyChart.getSkyObjectDescription(skyObjectID, objectDescriptions, false, false, false);
		} else {
			// This branch needs savedInstanceState non-null, which the early return above
			// guarantees whenever skyObject is null here.
			objectNameCount = savedInstanceState.getInt(KEY_OBJECT_NAME_COUNT);
			objectNames = savedInstanceState.getStringArray(KEY_OBJECT_NAMES);
			objectDescriptions = savedInstanceState.getStringArray(KEY_OBJECT_DESCRIPTIONS);
		}
		if (objectDescriptions != null && objectDescriptions.length > 0) {
			objectDescription.setText(objectDescriptions[0]);
		}
		//		Look for phonetic names
		boolean foundPronounce = false;
		// Tries each name in order until one matches, and stops if the array is missing or shorter
		// than the count. Example: for names "M/31" then "Andromeda Galaxy", "m31" is looked up
		// first, and if absent, "andromeda galaxy".
		for (int i = 0; i < objectNameCount; i++) {
			if (objectNames == null || objectNames.length < objectNameCount || foundPronounce) {
				break;
			}
			String searchName = objectNames[i];
			if (searchName == null) {
				continue;
			}
			searchName = searchName.replace("/", "");
			if (phonetics == null) {
				continue;
			}
			String phonetic = phonetics.get(searchName.toLowerCase());
			if (phonetic != null) {
				foundPronounce = true;
				// The first match replaces the generic Pronounce label with the phonetic text in
				// parentheses.
				pronounceBtn.setText(String.format("( %s )", phonetic));
			}
		}
	}

	/**
	 * Builds the phonetics table once per fragment from the Pronunciations.csv asset, one
	 * name,phonetic pair per line. The map is created before the pronunciation check, so a second
	 * call returns at once even when nothing was loaded.
	 */
	private void loadPhonetics() {
		if (phonetics != null) {
			return;
		}
		phonetics = new HashMap<String, String>();
		if (!SkySafariAudio.getInstance().hasPronunciationForCurrentObject()) {
			return;
		}
		pronounceBtn.setVisibility(View.VISIBLE);
		// Generic label shown until loadObjectInfo finds a phonetic spelling.
		pronounceBtn.setText(String.format("( %s )", SkySafariActivity.currentInstance.getString(R.string.objectinfo_pronounce)));
		BufferedReader phoneticReader = null;
		try {
			FileInputStream inputStream = Utility.getAssetFileDescriptor("file:///skysafaridata/Pronunciations/Pronunciations.csv").createInputStream();
			phoneticReader = new BufferedReader(new InputStreamReader(inputStream));
		} catch (IOException e) {
		}
		try {
			phoneticReader.reset();
		} catch (IOException e) {
		}
		String line = new String("");
		while (line != null) {
			String[] tokens;
			try {
				line = phoneticReader.readLine();
				if (line == null) {
					break;
				}
			} catch (IOException e) {
				break;
			}
			// Only the first two comma-separated fields are used, with the key lowercased to match
			// the lookup in loadObjectInfo. Lines with a single field are skipped, and a later
			// duplicate key overwrites an earlier one.
			tokens = line.split(",");
			if (tokens.length > 1) {
				phonetics.put(tokens[0].toLowerCase(), tokens[1]);
			}
		}
		try {
			if (phoneticReader != null) {
				phoneticReader.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Mute icon while a tour plays, speaker icon otherwise; the icon is the tour button's only
	 * play-state indicator.
	 */
	private void setAudioTourBtnPlaying(boolean isPlaying) {
		if (isPlaying)
			audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.volume_mute_02_default, 0, 0, 0);
		else
			audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.volume_high_default, 0, 0, 0);
	}

	/**
	 * Disables the pronounce button while a pronunciation plays.
	 */
	private void setPronounceBtnPlaying(boolean isPlaying) {
		pronounceBtn.setEnabled(!isPlaying);
	}

	/**
	 * Stores the ID and URL in the arguments bundle, reusing an existing bundle, so that onCreate
	 * reads them back.
	 */
	public void initializeWithSkyObjectIDAndUrl(SkyObjectID objectID, String descriptionURL) {
		Bundle bundle = getArguments();
		if(bundle == null) {
			bundle = new Bundle();
		}
		bundle.putParcelable("objectId",objectID);
		bundle.putString(KEY_DESCRIPTION_URL,descriptionURL);
		this.setArguments(bundle);
	}

	// OnClickListener interface delegate
	@Override
	public void onClick(View sender) {
		// Both audio buttons end in handleAudioBtns. Summary taps arrive only when onCreateView
		// registered the listener, outside the two-column layout without tips.
		if (sender == audioTourBtn) {
			handleAudioBtns((Button)sender);
		} else if (sender == pronounceBtn) {
			handleAudioBtns(pronounceBtn);
		} else if (sender == summaryView) {
			if (getViewPagerDelegate() != null) {
				getViewPagerDelegate().pageRight();
			}
		}
	}

	// MediaPlayer.OnCompletionListener delegate
	// Called when an audio tour finishes playing
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Puts the tour button back to the speaker icon when the tour ends.
		setAudioTourBtnPlaying(false);
	}

	//////////////////////////////
	///// FRAGMENT LIFECYCLE /////
	//////////////////////////////


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read here so skyObjectID is set before onCreateView uses it.
		initializeFromArgumentsDuringCreation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// Just like classic Activity creation, return the root of our UI hierarchy.
		mainView = inflater.inflate(R.layout.object_info_description, container, false);
		initializePageButtons(savedInstanceState);

		summaryView = mainView.findViewById(R.id.objectInfoDescription_summaryView);
		objectDescription = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectDescription);
		objectRiseValue = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectRiseValue);
		objectSetValue = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectSetValue);
		objectTransitValue = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectTransitValue);
		objectMagnitudeValue = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectMagnitudeValue);
		objectDistanceValue = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectDistanceValue);
		objectSizeValue = (TextView) mainView.findViewById(R.id.objectInfoDescription_objectSizeValue);
		descriptionWebView = (WebView) mainView.findViewById(R.id.objectInfoDescription_descriptionWebView);
		descriptionHeaderView = mainView.findViewById(R.id.objectInfoDescription_descriptionHeader);
		audioTourBtn = (Button) mainView.findViewById(R.id.objectInfoDescription_audioBtn);
		pronounceBtn = (Button) mainView.findViewById(R.id.objectInfoDescription_pronounceBtn);

		// In a two-column layout without tips the summary is not tappable and its right icon is
		// hidden; otherwise tapping it pages right through onClick.
		if (ObjectInfoFragment.twoColumn() && (getObjectInfoFragment() == null || !getObjectInfoFragment().hasTips())) {
			SecondarySettingsView summarySSV = (SecondarySettingsView) mainView.findViewById(R.id.objectInfoDescription_objectVisibilitySSV);
			View summarySSVRightIcon = mainView.findViewById(R.id.secondarysettings_righticon);
			if (summarySSV != null && summarySSV.rightIconIv != null) {
				summarySSV.rightIconIv.setVisibility(View.GONE);
			}
		} else {
			summaryView.setOnClickListener(this);
		}

		audioTourBtn.setOnClickListener(this);
		pronounceBtn.setOnClickListener(this);

		// Both audio buttons start hidden until loadPhonetics or loadObjectInfo finds audio for
		// the object.
		audioTourBtn.setVisibility(View.INVISIBLE);
		pronounceBtn.setVisibility(View.INVISIBLE);

		descriptionWebView.setWebViewClient(new ObjectDescriptionWebViewClient(getActivity()));

		descriptionWebView.setBackgroundColor(android.graphics.Color.BLACK);
		descriptionWebView.getSettings().setJavaScriptEnabled(true);
		descriptionWebView.getSettings().setAllowFileAccess(true);
		descriptionWebView.getSettings().setMinimumFontSize(16);
		descriptionWebView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// With no ID in the arguments, the chart's currently selected object is shown.
		if (skyObjectID == null) {
			skyObjectID = SkyChart.getSelectedObjectID();
		}

		SSImageView summaryImageView = (SSImageView) mainView.findViewById(R.id.objectInfoDescription_backgroundImage);
		// One lookup decides both image and gradient: a found bitmap shows the image and hides the
		// gradient, and no bitmap does the reverse.
		Bitmap summaryBitmap = Utility.findObjectInfoImageFor(skyObjectID, false);
		if (summaryImageView != null) {
			if (summaryBitmap != null) {
				summaryImageView.setImageBitmap(summaryBitmap);
				summaryImageView.setVisibility(View.VISIBLE);
			} else {
				summaryImageView.setVisibility(View.GONE);
			}
		}

		View backgroundGradient = mainView.findViewById(R.id.objectInfoDescription_backgroundGradient);
		if (backgroundGradient != null) {
			backgroundGradient.setVisibility(summaryBitmap != null ? View.GONE : View.VISIBLE);
		}

		// loadObjectInfo needs the chart database, so it runs from this listener;
		// savedInstanceState is final so the callback can capture it.
		SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkyChart.OnSkyDatabaseCompleteListener() {
			@Override
			public void onSkyDatabaseComplete() {
				loadObjectInfo(savedInstanceState);
			}
		});

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		// Loads the description only when the web view has no page yet, so coming back to the
		// fragment keeps the page already shown.
		if (descriptionWebView.getUrl() == null) {
			descriptionWebView.loadUrl(Utility.localizedUrl(descriptionURL));
		}

		// Refresh the blur behind the summary
		BlurredBackgroundView blurredBackgroundView = (BlurredBackgroundView) mainView.findViewById(R.id.objectInfoDescription_summaryBlur);
		if (blurredBackgroundView != null) {
			blurredBackgroundView.updateBlur();
		}

		// A second database listener refreshes the sound files and button states on every resume.
		SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkyChart.OnSkyDatabaseCompleteListener() {
			@Override
			public void onSkyDatabaseComplete() {
				// Reload the sound files and sync the button states with the current audio
				if(SkySafariApp.getInstance().isSkyChartDatabaseComplete()) {
					SkySafariAudio.getInstance().getSoundFilesForSelectedObject();
				}
				if(SkySafariAudio.getInstance().hasAudioTourForCurrentObject()) {
					boolean isPlaying = SkySafariAudio.getInstance().isAudioTourPlaying();
					setAudioTourBtnPlaying(isPlaying);
					setPronounceBtnPlaying(false);
				}
			}
		});
		

		
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the audio state plus the name and description arrays that loadObjectInfo restores
		// when no chart object is usable.
		super.onSaveInstanceState(outState);
		//Save AudioField
		SkySafariAudio.getInstance().onSaveInstanceState(outState);
		outState.putInt(KEY_OBJECT_NAME_COUNT, objectNameCount);
		outState.putStringArray(KEY_OBJECT_NAMES, objectNames);
		outState.putStringArray(KEY_OBJECT_DESCRIPTIONS, objectDescriptions);
	}

	/**
	 * Lets other code toggle the tour exactly as a tap on the tour button would.
	 */
	public void playAudioTour() {
		handleAudioBtns(audioTourBtn);
	}

	// ObjectInfoUpdate Listener interface delegate
	@Override
	public void updateObjectInfo(int length, SkyObjectInfoString[] contents) {

		// Once the header has been laid out, load the object image
		if (!objectImageLoadAttempted && descriptionHeaderView.getHeight() > 0) {
			objectImageLoadAttempted = true;

			Utility.findObjectInfoImageFor(skyObjectID, true);
		}

		HashMap<String, String> contentTable = new HashMap<String, String>();
		// Returns before touching any field when contents is null; null entries within the first
		// length slots are skipped.
		if(contents == null) {
			return;
		}
		// length, not contents.length, bounds the loop, so callers must pass a length no larger
		// than the array.
		for (int idx = 0; idx < length; idx++) {
			SkyObjectInfoString kv = contents[idx];
			if (kv == null) {
				continue;
			}
			contentTable.put(kv.label, kv.value);
		}
		// Labels are matched against localized strings, so a label missing from contents leaves
		// its field empty.
		objectRiseValue.setText(contentTable.get(SkySafariApp.getLocalizedStringCpp("Rises")));
		objectSetValue.setText(contentTable.get(SkySafariApp.getLocalizedStringCpp("Sets")));
		objectTransitValue.setText(contentTable.get(SkySafariApp.getLocalizedStringCpp("Transits")));

		objectMagnitudeValue.setText(contentTable.get(SkySafariApp.getLocalizedStringCpp("Visual Magnitude")));
		objectDistanceValue.setText(contentTable.get(SkySafariApp.getLocalizedStringCpp("Distance")));
		objectSizeValue.setText(contentTable.get(SkySafariApp.getLocalizedStringCpp("Apparent Size")));
	}
}
