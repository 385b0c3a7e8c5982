/*
 * Shows the detail screen for the chart's selected sky object. The screen has a pager of up to
 * three pages (description, data, tips) and a toolbar of chart and telescope actions. When it is
 * opened to pick an object for an observing list, a new observation or an image import, a save
 * button takes over instead. onCreate reads the object ID and picking mode from the arguments,
 * falling back to saved state. onCreateView then loads the label/value pairs from the chart
 * engine, builds the description and tips URLs, and only after that builds the pager adapters,
 * whose page count depends on which URLs exist. The pair arrays are shared with update listeners,
 * which get them when they register and again whenever timeChanged reloads them; saved instance
 * state keeps pairs, URLs, orbit flag and object ID so a recreated screen skips recomputing them.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingListArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The pager, main view, title bar buttons, help file name and fragment stack helpers used below
 * are inherited from ViewPagerWithArrows, since this class does not declare them.
 */
public class ObjectInfoFragment
		extends ViewPagerWithArrows
		implements
		View.OnClickListener,
		ViewPager.OnPageChangeListener,
		AbsListView.OnScrollListener,
		ObjectInfoUpdate.Broadcaster,
		BlurredBackgroundView.BlurUpdateSource,
		Constants {

	private final static String TAG = "ObjectInfoFragment";
	/**
	 * Set in onCreateView and cleared in onDestroy, so other code can reach the screen whose view
	 * was created last; it is null before the first view is created.
	 */
	public static ObjectInfoFragment currentInstance;

	/**
	 * Null until first use; always reach it through getObjectInfoUpdateListeners, which creates
	 * it.
	 */
	private ArrayList<ObjectInfoUpdate.Listener> updateListeners;

	/**
	 * The pairs, URLs, orbit flag and object ID keys are written by onSaveInstanceState; the
	 * object ID, list ID and two picking keys are also used in the arguments bundle.
	 */
	private static final String KEY_NUM_PAIRS = "numPairs";
	private static final String KEY_INFO_PAIRS = "infoPairs";
	private static final String KEY_DESCRIPTION_URL = "descriptionURL";
	private static final String KEY_OBSERVING_TIPS_URL = "observingTipsURL";
	private static final String KEY_DOES_ORBIT = "toToDoesOrbit";
	private static final String KEY_CURRENT_OBJID = "currentObjID";
	private static final String KEY_OBSERVING_LIST_TO_EDIT_ID = "observingListToEditId";
	private static final String KEY_CHOOSING_OBJECT_FOR_NEW_OBSERVATION = "choosingObjectForNewObservation";
	private static final String KEY_CHOOSING_OBJECT_FOR_IMAGE_IMPORT = "choosingObjectForImageImport";

	/**
	 * Length of infoPairs, passed to the chart engine as the array's capacity.
	 */
	private static final int MAX_PAIRS = 255;

	/**
	 * Second pager, used only in two-column layout, where it holds the data page beside the main
	 * pager; it is hidden otherwise.
	 */
	private ViewPager viewPagerLeft;

	/**
	 * Preference written by onPageSelected in single-column layout and read in onCreateView to
	 * choose whether the screen opens on the description or on the data page.
	 */
	static final String SHOW_DESCRIPTIONS_KEY = "ShowDescriptions";

	/**
	 * Only the first numPairs entries are current; loadObjectInfo refills it in place, while a
	 * restore from saved state may replace the whole array.
	 */
	private SkyObjectInfoString[] infoPairs = new SkyObjectInfoString[MAX_PAIRS];
	private int numPairs;

	/**
	 * Taken from the arguments first, then saved state, and finally the chart's selection in
	 * onCreateView.
	 */
	SkyObjectID currentObjID;

	/**
	 * Null means there is no description page; constructObjectUrls sets it to either a packaged
	 * HTML asset or a generated file in the cache directory.
	 */
	private String descriptionURL;
	static final String SKYTIPS_DIRECTORY = "SkyTips/EN";
	static final String GENERIC_TIP_FILENAME = "ObservingTips.html";
	/**
	 * Built only on the builds where hasTips can be true; null means there is no tips page.
	 */
	private String observingTipsURL;
	static final String OBJECT_INFO_THEME_DIRECTORY = "SkyInfo/Themes";

	/**
	 * Time in milliseconds of the last reload in timeChanged; reloads happen only when more than
	 * 1000 ms have passed since it.
	 */
	private long lastTimeChanged;

	private Button centerBtn;
	private SSButton goToBtn;
	private SSButton originLocateBtn;
	private SSButton originCenterBtn;
	private SSButton scheduleBtn;
	private SSButton showImagesBtn;
	private Button alignBtn;
	private Button galaxyViewBtn;
	private Button moreBtn;

	private View centerSpacer;
	private View separatorView;
	private View mainToolbar;

	/**
	 * True when the go-to button switches the chart into orbit mode instead of moving a telescope;
	 * it is saved so a recreated screen keeps the same button role.
	 */
	private boolean goToDoesOrbit;

	/**
	 * Non-null while picking an object for that list; with the two flags below it decides the save
	 * button's role, checked in this order in onResume and onClick.
	 */
	private String observingListToEditId;
	private boolean choosingObjectForNewObservation;
	private boolean choosingObjectForImageImport;
	/**
	 * Views refreshed by notifyBlurViewsChanged; registerBlurView keeps duplicates out.
	 */
	private final ArrayList<BlurredBackgroundView> registeredBlurViews = new ArrayList<BlurredBackgroundView>();

	/**
	 * Maps pager positions to page kinds, with -1 for an absent page. Present pages are numbered
	 * from 0 in description, data, tips order, so getCount is the number of non-negative numbers.
	 * The constructor reads hasDescription and hasTips, so the URLs must be set before an adapter
	 * is built.
	 */
	private class ObjectInfoPagedFragmentAdapter extends FragmentStatePagerAdapter {

		private int descriptionPageNum;
		private int dataPageNum;
		private int tipsPageNum;

		public ObjectInfoPagedFragmentAdapter(FragmentManager fm) {
			super(fm);
			// Example: with description and tips both present the numbers are 0, 1, 2; with tips
			// only, data is 0, description -1 and tips 1.
			int nextPage = 0;
			descriptionPageNum = hasDescription() ? nextPage++ : -1;
			dataPageNum = nextPage++;
			tipsPageNum = hasTips() ? nextPage : -1;
		}

		@Override
		public int getCount() {
			int count;
			count = descriptionPageNum != -1 ? 1 : 0;
			count += tipsPageNum != -1 ? 1 : 0;
			count += dataPageNum != -1 ? 1 : 0;
			return count;
		}

		/**
		 * Creates a new page fragment on each call. The data page is told whether a description
		 * page exists to its left and a tips page to its right, and the tips page always reports a
		 * left neighbour and no right one; unknown positions get null.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == descriptionPageNum) {
				ObjectInfoDescriptionFragment objectInfoDescriptionFragment = new ObjectInfoDescriptionFragment();
				objectInfoDescriptionFragment.initializeWithSkyObjectIDAndUrl(
						currentObjID, descriptionURL);
				return objectInfoDescriptionFragment;
			} else if (position == tipsPageNum) {
				SSPagedWebViewFragment newFragment = new SSPagedWebViewFragment();
				if (observingTipsURL != null) {
					newFragment.initializeWithURL(observingTipsURL);
				}
				newFragment.initializeWithPageLeftRightAvailability(true, false);
				return newFragment;
			} else if (position == dataPageNum) {
				ObjectInfoDataFragment newFragment = new ObjectInfoDataFragment();
				newFragment.initializeWithSkyObjectID(currentObjID);
				newFragment.initializeWithPageLeftRightAvailability(
						descriptionPageNum >= 0, tipsPageNum >= 0);
				return newFragment;
			} else {
				return null;
			}
		}

		/**
		 * Only the tips page gets a title, which depends on the build; the description and data
		 * pages set an empty title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			if (position == descriptionPageNum) {
				return "";
			} else if (position == tipsPageNum) {
				if (SkySafariApp.CELESTRON_ORIGIN) {
					return getString(R.string.generic_imaging_tips);
				} else {
					return getString(R.string.generic_observingtips);
				}
			} else if (position == dataPageNum) {
				return "";
			} else {
				return null;
			}
		}

		/**
		 * Two-column setup for the main pager, whose one caller uses it only when a description
		 * exists: data moves to the left pager, description takes page 0, and tips, if present,
		 * becomes page 1.
		 */
		public void dontShowData() {
			dataPageNum = -1;
			descriptionPageNum = 0;
			tipsPageNum = tipsPageNum == -1 ? -1 : 1;

			this.notifyDataSetChanged();
		}

		/**
		 * Left-pager setup: a single data page at position 0.
		 */
		public void showDataOnly() {
			dataPageNum = 0;
			descriptionPageNum = -1;
			tipsPageNum = -1;

			this.notifyDataSetChanged();
		}

		int getDescriptionPageNum() {
			return descriptionPageNum;
		}

		int getTipsPageNum() {
			return tipsPageNum;
		}

		int getDataPageNum() {
			return dataPageNum;
		}

		boolean hasDescriptionPage() {
			return descriptionPageNum >= 0;
		}

	}
	;

	/**
	 * Last list scroll state; it starts at 0, the idle state, and timeChanged reloads only while
	 * it is idle.
	 */
	private int scrollState = 0;

	/**
	 * Two-column layout is used only when neither build flag is set and the activity wants a
	 * master/child layout; it is evaluated afresh on every call.
	 */
	public static boolean twoColumn() {
		return !SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN
				&& AppActivity.currentActivity.wantMasterChildLayout();
	}

	/**
	 * Recomputes the selected object's ephemeris before filling the pairs, so values follow the
	 * chart's current time. It works from the chart's selection, not currentObjID, and with
	 * nothing selected it leaves numPairs and infoPairs unchanged. The lite and portal builds ask
	 * for the terse set.
	 */
	private void loadObjectInfo() {
		SkyObject selectedObject;

		selectedObject = SkyChart.getSelectedObject();
		if (selectedObject == null) {
			return;
		}

		boolean tersePairs = SkySafariApp.SKY_SAFARI_LITE
				|| SkySafariApp.SKY_PORTAL;

		SkyChart.computeObjectEphemeris(selectedObject.cSkyObjectPtr);
		numPairs = SkyChart.fillSkyObjectInfoStrings(
				selectedObject.cSkyObjectPtr, infoPairs, MAX_PAIRS, true,
				tersePairs);
	}

	/**
	 * True only for objects of type TYPE_MOON; the More menu uses it to offer surface features in
	 * place of the DSS image.
	 */
	private boolean objectHasSurfaceFeatures() {
		SkyObject selectedObject;
		boolean result = false;
		selectedObject = SkyChart.getSelectedObject();

		if (selectedObject != null && selectedObject.cSkyObjectPtr != 0) {
			char objType = selectedObject.getType(selectedObject.cSkyObjectPtr);
			if (objType == SkyObject.TYPE_MOON) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Accepts the same type range as showDSSImage: from TYPE_SINGLE_STAR up to but not including
	 * TYPE_NON_DEEP_SKY.
	 */
	private boolean canShowDSSImage() {
		SkyObject selectedObject;
		boolean result = false;
		selectedObject = SkyChart.getSelectedObject();

		if (selectedObject != null && selectedObject.cSkyObjectPtr != 0) {
			char objType = selectedObject.getType(selectedObject.cSkyObjectPtr);
			if (objType >= SkyObject.TYPE_SINGLE_STAR
					&& objType < SkyObject.TYPE_NON_DEEP_SKY) {
				result = true;
			}
		}

		return result;
	}

	private void showAllObservationsOfThisObject() {
		ObservationsFragment theFrag = new ObservationsFragment();
		theFrag.initializeWithSkyObjectID(currentObjID);
		// False limits the observations screen to this object rather than showing all of them.
		theFrag.initializeWithShowAll(false);
		CommonFragment.addFragment(theFrag, R.id.mainContentView);
	}

	/**
	 * Rechecks the type range itself and shows an alert outside it, even though the More menu
	 * already hides the button for those types.
	 */
	private void showDSSImage() {
		SkyObject selectedObject = SkyChart.getSelectedObject();
		char objType = selectedObject.getType(selectedObject.cSkyObjectPtr);
		if (objType >= SkyObject.TYPE_SINGLE_STAR
				&& objType < SkyObject.TYPE_NON_DEEP_SKY) {

			DSSViewerFragment theFrag = new DSSViewerFragment();
			theFrag.initializeWithSkyObjectID(currentObjID);

			CommonFragment.addFragment(theFrag, R.id.mainContentView);
		} else {
			Utility.showAlert(
					getActivity(),
					"DSS Image Viewer",
					"The selected object needs to be a star or deep sky object.",
					null);
		}
	}

	private void showListsContainingObject() {
		ObservingListsFragment theFrag = new ObservingListsFragment();
		// The lists screen gets a one-object dictionary as its required object, to filter lists
		// down to those containing it.
		theFrag.requiredSkyObjectDict = SkyObjectHashMap
				.createWithSkyObjectID(currentObjID);
		CommonFragment.addFragment(theFrag, R.id.mainContentView);
	}

	private void showSurfaceFeatures() {
		SettingsLunarSurfaceFeaturesFragment theFrag = new SettingsLunarSurfaceFeaturesFragment();

		CommonFragment.addFragment(theFrag, R.id.mainContentView);
	}

	/**
	 * In picking mode the observation is created and saved here. A progress indicator stays up
	 * until the save callback, which returns to the observations screen on success or shows an
	 * alert with the object's catalog-then-common name and the error text on failure. Outside
	 * picking mode the activity handles the whole action.
	 */
	private void createNewObservation() {
		if (choosingObjectForNewObservation) {
			SkyObjectHashMap skyObjectDict = SkyObjectHashMap
					.createWithSkyObjectID(currentObjID);
			final SkyObjectObservation newObservation = SkySafariActivity.currentInstance
					.createNewObservationFor(skyObjectDict, null);
			SkySafariActivity.currentInstance.showActivity(true);
			UserData.currentUserData().addObject(newObservation,
					new SaveCallback() {

						@Override
						public void done(ParseException e) {
							SkySafariActivity.currentInstance
									.showActivity(false);
							if (e == null) {
								CommonFragment
										.popToFragmentNamed(ObservationsFragment.class
												.getName());
							} else {
								String title = getString(R.string.observingList_createObservationAlertTitle);
								String message = String
										.format(getString(R.string.observingList_cantCreateObservation),
												SkyObject.nameForObject(
														SkyChart.getCSkyChartPtr(),
														currentObjID,
														SkyObject.kObjectNameStyleCatalogThenCommon))
										+ "\n\n" + e.getLocalizedMessage();
								Utility.showAlert(getActivity(), title,
										message, null);
							}
						}
					});
		} else {
			SkySafariActivity.currentInstance.createNewObservation();
		}
	}

	private void addToObservingList() {
		// When editing a list, the object is added to that list if it is still loaded, and the
		// screen returns to the list once the save callback runs, whatever its result. If the list
		// is not found it returns at once and shows a failure toast. Without a list ID the
		// activity handles it.
		if (observingListToEditId != null) {
			ObservingListArrayMgr theMgr = ObservingListArrayMgr
					.getArrayMgrForCurrentUser();

			final ObservingList theList = theMgr
					.findWithIdentifierInLoadedobjects(observingListToEditId);
			if (theList != null) {
				theList.addSkyObject(
						SkyObjectHashMap.createWithSkyObjectID(currentObjID),
						true, new SaveCallback() {

							@Override
							public void done(ParseException e) {
								CommonFragment
										.popToFragmentNamed(ObservingListFragment.class
												.getName());
							}
						});
			} else {
				popToFragmentNamed(ObservingListFragment.class.getName());
				Toast.makeText(
						SkySafariActivity.currentInstance,
						getString(R.string.skysafari_addToListTitleFail),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			SkySafariActivity.currentInstance.addToObservingList();
		}
	}

	/**
	 * Builds the More popup menu anchored to the More button. The surface features and DSS buttons
	 * never both show: a moon shows only surface features, types in the DSS range show only DSS,
	 * and other types show neither. Each tap runs its action and then dismisses the popup.
	 */
	private void handleMoreBtn() {
		Context ctx = getActivity();

		PopupWindow popupWindow = new PopupWindow(ctx);

		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.object_info_more_menu, null);

		final Button graphObjectBtn = (Button) layout
				.findViewById(R.id.objectInfo_graphObjectBtn);
		final Button showListsContainingObjectBtn = (Button) layout
				.findViewById(R.id.objectInfo_showListsContainingObjectBtn);

		final Button addToObservingListBtn = (Button) layout
				.findViewById(R.id.objectInfo_addToObservingListBtn);

		final Button createNewObservationBtn = (Button) layout
				.findViewById(R.id.objectInfo_createNewObservationBtn);

		final Button showObservationsBtn = (Button) layout
				.findViewById(R.id.objectInfo_showObservationsBtn);

		final Button showSurfaceFeaturesBtn = (Button) layout
				.findViewById(R.id.objectInfo_surfaceFeaturesBtn);

		final Button showDSSImageBtn = (Button) layout
				.findViewById(R.id.objectInfo_showDSSImageBtn);

		final Button finalShowDSSImageBtn = showDSSImageBtn;

		if (objectHasSurfaceFeatures()) {
			showDSSImageBtn.setVisibility(View.GONE);
		} else {
			showSurfaceFeaturesBtn.setVisibility(View.GONE);
			if (!canShowDSSImage()) {
				showDSSImageBtn.setVisibility(View.GONE);
			}
		}

		Button.OnClickListener clickListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == graphObjectBtn) {
					SkySafariActivity.currentInstance.showGraph();
				} else if (v == showListsContainingObjectBtn) {
					showListsContainingObject();
				} else if (v == addToObservingListBtn) {
					addToObservingList();
				} else if (v == createNewObservationBtn) {
					createNewObservation();
				} else if (v == showObservationsBtn) {
					showAllObservationsOfThisObject();
				} else if (v == showSurfaceFeaturesBtn) {
					showSurfaceFeatures();
				} else if (v == finalShowDSSImageBtn) {
					showDSSImage();
				}
				popupWindow.dismiss();
			}
		};

		graphObjectBtn.setOnClickListener(clickListener);
		showListsContainingObjectBtn.setOnClickListener(clickListener);
		addToObservingListBtn.setOnClickListener(clickListener);
		createNewObservationBtn.setOnClickListener(clickListener);
		showObservationsBtn.setOnClickListener(clickListener);
		showSurfaceFeaturesBtn.setOnClickListener(clickListener);
		showDSSImageBtn.setOnClickListener(clickListener);

		popupWindow.setContentView(layout);

		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		// Measuring with zero specs, which means unspecified, gives the menu's natural height
		// before it is shown.
		layout.measure(0, 0);
		int height = layout.getMeasuredHeight();

		// Lifting the dropdown by the menu height plus the button height puts the menu's bottom at
		// the button's top, so it opens upward. Example: a 400 px menu and a 120 px button give an
		// offset of -520.
		int y_offset = height + moreBtn.getMeasuredHeight();

		popupWindow.showAsDropDown(moreBtn, 0, -y_offset, Gravity.TOP);
	}

	/**
	 * Copies one stylesheet from the packaged data into cacheDir, keeping only the name after the
	 * last slash, so "SkyInfo/Themes/default.css" becomes "default.css". A missing asset does
	 * nothing; copy errors are ignored after both streams are closed.
	 */
	private static void copyThemeAssetToCache(String themeFileName, File cacheDir) {

		InputStream inStream = Utility
				.inputStreamForZipResource(themeFileName);
		if (inStream != null) {
			try {
				int lastSlash = themeFileName.lastIndexOf("/");
				if (lastSlash >= 0) {
					themeFileName = themeFileName.substring(lastSlash + 1);
				}
				File themeFile = new File(cacheDir, themeFileName);

				FileOutputStream fos = new FileOutputStream(themeFile);
				try {
					Utility.copy(inStream, fos);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
			} finally {
				try {
					inStream.close();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Theme suffix appended to every description and tips URL built here.
	 */
	private String getCSSFileString() {
		return Utility.getThemeArgumentString(getActivity(),
				OBJECT_INFO_THEME_DIRECTORY);
	}

	/**
	 * Adds 1/24 to the chart's time zone while daylight time is in effect.
	 */
	private double getAdjustedTimeZone() {
		double timeZone = SkyChart.getTimeZone()
				+ (SkyChart.isDaylightTime() ? 1.0 / 24.0 : 0.0);
		return timeZone;
	}

	/**
	 * Takes the time from the pair at index state, up to its first comma or else its first
	 * newline. It then scans backwards for the nearest pair labelled "Date" and parses "date time"
	 * as local time. It returns 0.0 when a null label stops the scan first or the parse gives
	 * infinity. State must be at least 1 and the value must hold a comma or newline.
	 */
	private double julianDateForPosition(int state) {
		String timeString = infoPairs[state].value;

		int delimLocation;
		if (timeString.contains(",")) {
			delimLocation = timeString.indexOf(",");
		} else {
			delimLocation = timeString.indexOf("\n");
		}

		timeString = timeString.substring(0, delimLocation).trim();

		int state_next = state - 1;
		SkyObjectInfoString nextPair = infoPairs[state_next];
		while (nextPair.label != null && !nextPair.label.equals("Date")) {
			nextPair = infoPairs[--state_next];
		}
		if (nextPair.label != null) {
			String dateTimeString = nextPair.value.trim() + " " + timeString;
			double julianDate = SkyChart.parseLocalDateTime(dateTimeString);
			if (!Double.isInfinite(julianDate)) {
				return julianDate;
			} else {
				System.out.println("Error parsing Date/Time string: "
						+ dateTimeString);
				return 0.0;
			}
		} else {
			System.out.println("Error locating Date entry");
			return 0.0;
		}
	}

	/**
	 * Maps an object's type range to its data subfolder; abbrevInfo picks the short variant where
	 * one exists. The ranges here are inclusive at both ends, and types outside all of them give
	 * an empty string.
	 */
	static String directoryForObject(SkyObject skyObject, boolean abbrevInfo) {
		String result = "";
		char objectType = skyObject.getType(skyObject.cSkyObjectPtr);

		if (objectType >= SkyObject.TYPE_SINGLE_STAR
				&& objectType <= SkyObject.TYPE_NON_STAR) {
			result = abbrevInfo ? "ShortStars" : "Stars";
		} else if (objectType >= SkyObject.TYPE_DEEP_STAR
				&& objectType <= SkyObject.TYPE_NON_DEEP_SKY) {
			result = abbrevInfo ? "ShortDeepSky" : "DeepSky";
		} else if (objectType == SkyObject.TYPE_SPACECRAFT) {
			result = "Spacecraft";
		} else if (objectType >= SkyObject.TYPE_PLANET
				&& objectType <= SkyObject.TYPE_COMET) {
			result = abbrevInfo ? "ShortSolarSystem" : "SolarSystem";
		} else if (objectType == SkyObject.TYPE_CONSTELLATION) {
			result = abbrevInfo ? "ShortConstellations" : "Constellations";
		} else if (objectType == SkyObject.TYPE_ASTERISM) {
			result = "Asterisms";
		} else if (objectType == SkyObject.TYPE_METEOR_SHOWER) {
			result = "Meteors";
		} else if (objectType == SkyObject.TYPE_SATELLITE) {
			result = "Satellites";
		}

		return result;
	}

	/**
	 * Search order: the satellite number as a five-digit zero-padded name (42 becomes
	 * "00042.html"), then the object name plus extension, then each file in the directory whose
	 * base name, split on commas, has a trimmed token equal to the number or the name. It returns
	 * only the file name without folders, or null when nothing matches.
	 */
	static String findFilenameForObjectInDirectory(String objectName,
			long satelliteNum, String directoryNeeded, String containingFolder,
			String fileExtension) {

		// Slashes are removed because the name is used as a file name.
		String foundFilename = objectName.replaceAll("/", "");
		String satIDString = null;

		// Names starting with these two prefixes are replaced by fixed file names, whatever
		// follows the prefix.
		if (foundFilename.startsWith("D1993 F2")) {
			foundFilename = "D1993 F2 (Shoemaker-Levy 9)";
		}

		if (foundFilename.startsWith("73PSchwassmann-Wachmann 3")) {
			foundFilename = "73PSchwassmann-Wachmann 3";
		}

		if (satelliteNum > 0) {
			satIDString = String.format("%05d", satelliteNum);
		}

		// Example: containing folder "SkyInfo/EN" and directory "Stars" give "SkyInfo/EN/Stars".
		if (containingFolder != null && containingFolder.length() != 0) {
			directoryNeeded = containingFolder + File.separator
					+ directoryNeeded;
		}

		if (satIDString != null) {
			String satelliteFilename = satIDString + fileExtension;
			if (directoryNeeded != null && directoryNeeded.length() != 0) {
				if (Utility.resourceExists(directoryNeeded + File.separator
						+ satelliteFilename)) {
					return satelliteFilename;
				}
			} else {
				if (Utility.resourceExists(satelliteFilename)) {
					return satelliteFilename;
				}
			}
		}

		// The same joined directory is used here, so with an empty directory the path begins with
		// a separator.
		String filenameAttempt = foundFilename + fileExtension;
		if (Utility.resourceExists(directoryNeeded + File.separator
				+ filenameAttempt)) {
			return filenameAttempt;
		} else {
			SkySafariData skySafariData = SkySafariData.getInstance();
			String[] filenamesInData = skySafariData
					.listAssetsForDir(directoryNeeded + "/");
			if (filenamesInData != null) {

				for (int ii = 0; ii < filenamesInData.length; ++ii) {
					String actualFilename = filenamesInData[ii];

					int slashInd = actualFilename.lastIndexOf("/");
					if (slashInd >= 0) {
						actualFilename = actualFilename.substring(slashInd + 1);
					}

					String lessExtensionName = Utility
							.removeExtention(actualFilename);

					// Alias matching lets one file serve several names: a file "A, B.html" matches
					// objects named A or B.
					StringTokenizer aliasTokens = new StringTokenizer(
							lessExtensionName, ",", false);

					while (aliasTokens.hasMoreTokens()) {
						String tryName = aliasTokens.nextToken().trim();
						if ((satIDString != null && satIDString.equals(tryName))
								|| tryName.equals(foundFilename)) {
							return actualFilename;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Fills descriptionURL and observingTipsURL for the chart's selected object. It tries each of
	 * the object's names, at most 16, until a packaged description is found; on tip builds the
	 * tips URL is the file of the same name in the tips folder. If no name matched, it writes a
	 * description generated by the chart engine to the cache and copies theme stylesheets beside
	 * it. Tip builds still without tips fall back to a per-type tips file, then a generic one.
	 */
	private void constructObjectUrls() {
		SkyObject selectedObject;
		selectedObject = SkyChart.getSelectedObject();

		if (selectedObject != null) {

			long satNum = 0;
			// Short info folders are used on SKY_BOX builds, and on the other tip-enabled build
			// only while no telescope is open.
			boolean abbrevInfo = SkySafariApp.SKY_BOX
					|| (SkySafariApp.CELESTRON_ORIGIN && !Telescope
							.isTelescopeOpen());

			String directoryNeeded;

			directoryNeeded = directoryForObject(selectedObject, abbrevInfo);

			char objType = selectedObject.getType(selectedObject.cSkyObjectPtr);
			// Only satellites get a number; 0 turns off the number lookup in
			// findFilenameForObjectInDirectory.
			if (objType == SkyObject.TYPE_SATELLITE) {
				Planet asPlanet = Planet.getPlanet(selectedObject);
				if (asPlanet != null) {
					satNum = asPlanet.getNumber(asPlanet.cSkyObjectPtr);
				}
			}

			SkySafariAudio audio = SkySafariAudio.getInstance();

			audio.getSoundFilesForSelectedObject();

			final int kMaxNames = 16;
			String objNames[] = new String[kMaxNames];
			int numFound = SkyChart.getSkyObjectNameArray(
					selectedObject.cSkyObjectPtr, objNames, kMaxNames);
			// The loop stops once a description URL exists, so the first name with a file wins;
			// null names are skipped.
			for (int i = 0; i < numFound && !hasDescription(); i++) {
				String name = objNames[i];
				if (name == null) {
					continue;
				}
				name = name.replace("/", "");

				String filenameFound = null;

				filenameFound = findFilenameForObjectInDirectory(name, satNum,
						directoryNeeded, "SkyInfo/EN", ".html");

				if (filenameFound != null) {
					String baseInfoUrl;

					baseInfoUrl = "file:///skysafaridata/SkyInfo/EN";

					descriptionURL = baseInfoUrl
							+ File.separator
							+ directoryNeeded
							+ File.separator
							+ Utility
									.urlEncodeKeepingSpaces(filenameFound)
							+ getCSSFileString();

					if (SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN) {
						// Tips always use the short folder, whatever abbrevInfo is, and are set
						// only when a tips file with the same name exists.
						String tipsDir = SKYTIPS_DIRECTORY + File.separator
								+ directoryForObject(selectedObject, true)
								+ File.separator;
						String assetTipsPath = tipsDir + filenameFound;
						if (Utility.resourceExists(assetTipsPath)) {
							String tipsUrl = "file:///skysafaridata/"
									+ tipsDir
									+ Utility.urlEncodeKeepingSpaces(filenameFound);
							observingTipsURL = tipsUrl + getCSSFileString();
						}
					}
				}
			}

			// The fallback writes the generated HTML to "Info.html" in the cache directory,
			// overwriting the copy from any earlier object.
			if (!hasDescription()) {

				String themeName = Utility.getThemePrefix(getActivity());
				String genericInfo = SkyChart
						.makeGenericSkyObjectDescription(
								selectedObject.cSkyObjectPtr, themeName);
				if (genericInfo != null) {
					File cacheDir = SkySafariActivity.currentInstance.getCacheDir();

					File genericInfoFile = new File(cacheDir, "Info.html");
					try {
						FileOutputStream fos = new FileOutputStream(
								genericInfoFile);
						fos.write(genericInfo.getBytes());
						fos.close();
						String filePath = genericInfoFile.getCanonicalPath();

						File cacheThemeDir = new File(cacheDir, "Themes");
						// Stylesheets go into a Themes folder beside Info.html. default.css is
						// always attempted; the theme's own sheet is copied only when a theme
						// prefix exists.
						cacheThemeDir.mkdirs();

						copyThemeAssetToCache(OBJECT_INFO_THEME_DIRECTORY
								+ "/default.css", cacheThemeDir);
						if (themeName != null && themeName.length() > 0) {
							copyThemeAssetToCache(OBJECT_INFO_THEME_DIRECTORY
									+ "/" + themeName + ".css", cacheThemeDir);
						}

						// Set only after the write succeeds; an exception leaves descriptionURL
						// null, so no description page is built.
						descriptionURL = "file://" + filePath;
					} catch (Exception e) {
					}
				}
			}

			// Tips fallback: first a file named after the object's type name in the short folder,
			// then the generic tips file; if neither exists, observingTipsURL stays null.
			if ((SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN)
					&& observingTipsURL == null) {
				// Type names are looked up in English to match the tip file names
				int currentLanguage = SkyData.getSkyLanguage();
				SkyData.setSkyLanguage(0);
				String typeName = selectedObject.getTypeName(
						selectedObject.cSkyObjectPtr);

				// Restored straight away so only this single lookup runs with language 0.
				SkyData.setSkyLanguage(currentLanguage);

				String assetTipsPath = SKYTIPS_DIRECTORY
						+ File.separator
						+ directoryForObject(selectedObject, true)
						+ File.separator + typeName
						+ ".html";

				if (Utility.resourceExists(assetTipsPath)) {
					String tipsUrl = "file:///skysafaridata/" + assetTipsPath;
					observingTipsURL = tipsUrl + getCSSFileString();
				} else {
					assetTipsPath = SKYTIPS_DIRECTORY + File.separator
							+ GENERIC_TIP_FILENAME;
					if (Utility.resourceExists(assetTipsPath)) {
						String tipsUrl = "file:///skysafaridata/"
								+ assetTipsPath;
						observingTipsURL = tipsUrl + getCSSFileString();
					}
				}
			}
		}
	}

	public boolean hasDescription() {
		return descriptionURL != null;
	}

	/**
	 * Requires a tip-enabled build as well as a URL, so a tips URL alone never adds a page.
	 */
	public boolean hasTips() {
		return (SkySafariApp.CELESTRON_ORIGIN || SkySafariApp.SKY_BOX)
				&& observingTipsURL != null;
	}

	@Override
	public ArrayList<ObjectInfoUpdate.Listener> getObjectInfoUpdateListeners() {
		if (updateListeners == null) {
			updateListeners = new ArrayList<ObjectInfoUpdate.Listener>();
		}
		return updateListeners;
	}

	@Override
	public void registerBlurView(BlurredBackgroundView listener) {
		if (!registeredBlurViews.contains(listener)) {
			registeredBlurViews.add(listener);
		}
	}

	@Override
	public void unregisterBlurView(BlurredBackgroundView listener) {
		registeredBlurViews.remove(listener);
	}

	/**
	 * Registers a listener at most once and pushes the current pairs to it at once, so it has data
	 * before the next timeChanged.
	 */
	@Override
	public void addUpdateListener(ObjectInfoUpdate.Listener listener) {
		if (!getObjectInfoUpdateListeners().contains(listener)) {
			getObjectInfoUpdateListeners().add(listener);
		}
		listener.updateObjectInfo(numPairs, infoPairs);
	}

	@Override
	public void removeUpdateListener(ObjectInfoUpdate.Listener listener) {
		getObjectInfoUpdateListeners().remove(listener);
	}

	/**
	 * Exact, case-sensitive match on the three labels.
	 */
	private boolean needsButton(String inLabel) {
		return inLabel.equals("Rises") || inLabel.equals("Culminates")
				|| inLabel.equals("Sets");
	}

	/**
	 * Sets the field now and also stores it in the arguments, so
	 * initializeFromArgumentsDuringCreation restores the mode when the fragment is recreated. Call
	 * it before the fragment is shown, while its arguments can still be set.
	 */
	public void initializeWithChoosingObjectForImageImport(boolean useIt) {
		Log.d(TAG, "initializeWithChoosingObjectForImageImport(" + useIt + ")");
		Bundle axBundle = getArguments();
		if (axBundle == null) {
			axBundle = new Bundle();
		}
		choosingObjectForImageImport = useIt;
		axBundle.putBoolean(KEY_CHOOSING_OBJECT_FOR_IMAGE_IMPORT, useIt);
		this.setArguments(axBundle);
		Log.d(TAG, "choosingObjectForImageImport set to: " + choosingObjectForImageImport);
	}

	/**
	 * Stored only in the arguments; onCreate copies it into currentObjID, ahead of saved state.
	 */
	public void initializeWithSkyObjectID(SkyObjectID skyObjectID) {
		Bundle axBundle = getArguments();
		if (axBundle == null) {
			axBundle = new Bundle();
		}
		axBundle.putParcelable(KEY_CURRENT_OBJID, skyObjectID);
		this.setArguments(axBundle);
	}

	/**
	 * A null list leaves any earlier list ID untouched and only records the observation flag.
	 */
	public void initializeWithObservingListAndChoosingObject(ObservingList list, boolean choosingObject) {
		Bundle axBundle = getArguments();
		if (axBundle == null) {
			axBundle = new Bundle();
		}
		choosingObjectForNewObservation = choosingObject;
		if (list != null) {
			observingListToEditId = list.getUniqueId();
			axBundle.putString(KEY_OBSERVING_LIST_TO_EDIT_ID,
					observingListToEditId);
		}
		axBundle.putBoolean(KEY_CHOOSING_OBJECT_FOR_NEW_OBSERVATION,
				choosingObject);
		this.setArguments(axBundle);
	}

	/**
	 * Returns false when there are no arguments. The list ID is read from the arguments only if an
	 * initializer has not already set it.
	 */
	private boolean initializeFromArgumentsDuringCreation() {
		Bundle axBundle = getArguments();
		if (axBundle == null) {
			return false;
		}

		if (axBundle.containsKey(KEY_CURRENT_OBJID)) {
			currentObjID = axBundle.getParcelable(KEY_CURRENT_OBJID);
		}
		if (observingListToEditId == null
				&& axBundle.containsKey(KEY_OBSERVING_LIST_TO_EDIT_ID)) {
			initializeObservingListToEditFromArguments();
		}
		if (axBundle.containsKey(KEY_CHOOSING_OBJECT_FOR_NEW_OBSERVATION)) {
			choosingObjectForNewObservation = axBundle
					.getBoolean(KEY_CHOOSING_OBJECT_FOR_NEW_OBSERVATION);
		}
		if (axBundle.containsKey(KEY_CHOOSING_OBJECT_FOR_IMAGE_IMPORT)) {
			choosingObjectForImageImport = axBundle
					.getBoolean(KEY_CHOOSING_OBJECT_FOR_IMAGE_IMPORT);
		}

		return true;
	}

	private boolean initializeObservingListToEditFromArguments() {
		Bundle axBundle = getArguments();
		if (axBundle == null) {
			return false;
		}

		if (axBundle.containsKey(KEY_OBSERVING_LIST_TO_EDIT_ID)) {
			observingListToEditId = axBundle
					.getString(KEY_OBSERVING_LIST_TO_EDIT_ID);
		}

		// True when a list ID is known after the read.
		return observingListToEditId != null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeFromArgumentsDuringCreation();

		/*
		 * Let initializeFromArgumentsDuringCreation override the saved
		 * instance
		 */
		if (currentObjID == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CURRENT_OBJID)) {
			currentObjID = savedInstanceState
					.getParcelable(KEY_CURRENT_OBJID);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on every view creation, including recreation after a configuration change.
		currentInstance = this;

		// Only the builds without either flag get a help file.
		if (!SkySafariApp.CELESTRON_ORIGIN && !SkySafariApp.SKY_BOX) {
			helpFilename = "Object Info.html";
		}

		if (SkySafariApp.SKY_BOX) {
			prefersStatusBarHidden = false;
		}

		mainView = inflater.inflate(R.layout.object_info, container, false);
		installCustomTitle("");

		mainToolbar = mainView.findViewById(R.id.objectInfo_toolBar);
		View blurView = mainView.findViewById(R.id.objectInfo_toolBar_blur);

		// The centre and go-to buttons are used without a null check; the others get a listener
		// only when found in the inflated layout.
		centerBtn = (Button) mainView.findViewById(R.id.objectInfo_centerBtn);
		goToBtn = (SSButton) mainView.findViewById(R.id.objectInfo_goToBtn);
		originLocateBtn = (SSButton) mainView.findViewById(R.id.objectInfo_originLocateBtn);
		originCenterBtn = (SSButton) mainView.findViewById(R.id.objectInfo_originCenterBtn);
		scheduleBtn = (SSButton) mainView.findViewById(R.id.objectInfo_scheduleBtn);
		showImagesBtn = (SSButton) mainView.findViewById(R.id.objectInfo_showImagesBtn);

		alignBtn = (Button) mainView.findViewById(R.id.objectInfo_alignBtn);
		galaxyViewBtn = (Button) mainView
				.findViewById(R.id.objectInfo_galaxyViewBtn);
		moreBtn = (Button) mainView.findViewById(R.id.objectInfo_moreBtn);

		centerSpacer = mainView
				.findViewById(R.id.objectInfo_center_spacer);
		separatorView = mainView.findViewById(R.id.objectInfo_separator);

		viewPager = (ViewPager) mainView.findViewById(R.id.objectInfo_viewPager);
		viewPager.addOnPageChangeListener(this);

		viewPagerLeft = (ViewPager) mainView
				.findViewById(R.id.objectInfo_viewPagerLeft);

		centerBtn.setOnClickListener(this);
		goToBtn.setOnClickListener(this);
		if (originLocateBtn != null) {
			originLocateBtn.setOnClickListener(this);
		}

		if (originCenterBtn != null) {
			originCenterBtn.setOnClickListener(this);
		}

		if (scheduleBtn != null) {
			scheduleBtn.setOnClickListener(this);
		}

		if (showImagesBtn != null) {
			showImagesBtn.setOnClickListener(this);
		}

		if (galaxyViewBtn != null) {
			galaxyViewBtn.setOnClickListener(this);
		}
		if (alignBtn != null) {
			alignBtn.setOnClickListener(this);
		}
		if (moreBtn != null) {
			moreBtn.setOnClickListener(this);
		}

		boolean inStarSenseMode = SkySafariActivityStarSense
				.isStarSenseModeActive();

		// The centre button reads Locate while the compass or the mode checked by
		// isStarSenseModeActive is on.
		if (SkySafariActivity.currentInstance.compassOn || inStarSenseMode) {
			centerBtn.setText(R.string.objectinfo_locate);
		}

		boolean telescopeOpen = Telescope.isTelescopeOpen();

		boolean supportsScopeActions = SkySafariApp.SKY_SAFARI_PLUS
				|| SkySafariApp.SKY_SAFARI_PRO
				|| SkySafariApp.SKY_PORTAL
				|| SkySafariApp.CELESTRON_ORIGIN;

		// Falls back to the chart's selection, and the object is added to history each time the
		// view is created.
		if (currentObjID == null) {
			currentObjID = SkyChart.getSelectedObjectID();
		}

		ObjectListMgr.addSkyObjectIDToHistory(currentObjID);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_DOES_ORBIT)) {
			goToDoesOrbit = savedInstanceState.getBoolean(KEY_DOES_ORBIT);
		} else {
			// Orbit applies only to objects that can be the home object, when no telescope is open
			// and the CELESTRON_ORIGIN flag is off.
			goToDoesOrbit = SkyChart.canBeHomeObjectID(currentObjID)
					&& !telescopeOpen && !SkySafariApp.CELESTRON_ORIGIN;

		}

		// Button roles: orbit hides align. Without scope support or an open telescope, go-to and
		// align are hidden; a push mount relabels go-to as push-to. The build-specific blocks
		// below may hide go-to again.
		if (goToDoesOrbit) {
			goToBtn.setText(R.string.objectinfo_orbit);
			goToBtn.setIcon(getActivity().getDrawable(
					R.drawable.orbit_rocket_default));

			if (alignBtn != null)
				alignBtn.setVisibility(View.GONE);
		} else {
			if (!supportsScopeActions || !telescopeOpen) {
				goToBtn.setVisibility(View.GONE);
				if (alignBtn != null) {
					alignBtn.setVisibility(View.GONE);
				}
			} else if (Telescope.isPushMount()) {
				goToBtn.setText(R.string.scope_pushto);
			}
		}

		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL
				|| SkySafariApp.SKY_BOX) {
			moreBtn.setVisibility(View.GONE);
		}

		if (SkySafariApp.SKY_BOX || SkySafariApp.SKY_PORTAL) {
			galaxyViewBtn.setVisibility(View.GONE);
			goToBtn.setVisibility(View.GONE);
		}

		// These build settings run last, so they override the earlier visibility choices; the
		// origin centre button shows only while a telescope is open.
		if (SkySafariApp.CELESTRON_ORIGIN) {
			centerBtn.setVisibility(View.GONE);
			goToBtn.setVisibility(View.GONE);

			if (alignBtn != null) {
				alignBtn.setVisibility(View.GONE);
			}
			if (galaxyViewBtn != null) {
				galaxyViewBtn.setVisibility(View.GONE);
			}
			if (moreBtn != null) {
				moreBtn.setVisibility(View.GONE);
			}
			if (centerSpacer != null) {
				centerSpacer.setVisibility(View.GONE);
			}
			if (originLocateBtn != null) {
				originLocateBtn.setVisibility(View.VISIBLE);
			}
			if (originCenterBtn != null) {
				originCenterBtn.setVisibility(telescopeOpen ? View.VISIBLE
						: View.GONE);
			}
			if (scheduleBtn != null) {
				scheduleBtn.setVisibility(View.VISIBLE);
			}
			if (showImagesBtn != null) {
				showImagesBtn.setVisibility(View.VISIBLE);
			}
		}

		// Restored pairs skip the engine call. Newer platform versions use the typed getter; older
		// ones need the class loader set first so the elements can be rebuilt.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_NUM_PAIRS)
				&& savedInstanceState.containsKey(KEY_INFO_PAIRS)) {
			numPairs = savedInstanceState.getInt(KEY_NUM_PAIRS);
			if (numPairs > 0) {

				Parcelable[] pairs;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					pairs = savedInstanceState.getParcelableArray(KEY_INFO_PAIRS, SkyObjectInfoString.class);
				} else {
					savedInstanceState.setClassLoader(SkyObjectInfoString.class.getClassLoader());
					pairs = savedInstanceState.getParcelableArray(KEY_INFO_PAIRS);
				}
				// When the array comes back typed as plain Parcelable, entries are copied one by
				// one into the existing array. An entry of any other type sets numPairs to 0,
				// which also ends the loop and hides all pairs.
				if (pairs instanceof SkyObjectInfoString[]) {
					infoPairs = (SkyObjectInfoString[]) pairs;
				} else {
					for (int ii = 0; ii < numPairs; ++ii) {
						Parcelable parcel = pairs[ii];
						if (parcel instanceof SkyObjectInfoString) {
							infoPairs[ii] = (SkyObjectInfoString) parcel;
						} else {
							Log.d(TAG, "onCreateView: error inflating infoPairs from savedInstanceState - "
									+ ((parcel != null) ? parcel.getClass().toString() : "null"));
							numPairs = 0;
						}
					}
				}
			}
		} else {
			loadObjectInfo();
		}

		// onSaveInstanceState always writes both keys, even with null values, so a restored null
		// URL still means no page.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_DESCRIPTION_URL)
				&& savedInstanceState.containsKey(KEY_OBSERVING_TIPS_URL)) {
			descriptionURL = savedInstanceState.getString(KEY_DESCRIPTION_URL);
			observingTipsURL = savedInstanceState
					.getString(KEY_OBSERVING_TIPS_URL);
		} else {
			constructObjectUrls();
		}

		// Built after the URLs are known, because the adapter fixes its page numbers in its
		// constructor.
		ObjectInfoPagedFragmentAdapter adapter = new ObjectInfoPagedFragmentAdapter(
				getChildFragmentManager());
		viewPager.setAdapter(adapter);

		View doneSeparator = mainView
				.findViewById(R.id.doneTitleBar_separator);
		if (doneSeparator != null) {
			doneSeparator.setVisibility(View.INVISIBLE);
		}

		// In two-column layout the left pager shows data. The main pager drops data only when a
		// description exists; with tips alone both pagers keep a data page.
		if (twoColumn() && (hasDescription() || hasTips())) {
			ObjectInfoPagedFragmentAdapter leftAdapter = new ObjectInfoPagedFragmentAdapter(
					getChildFragmentManager());
			leftAdapter.showDataOnly();
			viewPagerLeft.setAdapter(leftAdapter);

			if (twoColumn() && hasDescription()) {
				adapter.dontShowData();
			}
		} else {
			viewPagerLeft.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
		}

		SharedPreferences defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The default is on for some builds. In two-column layout the screen opens on the
		// description whenever one exists, whatever this preference says.
		boolean showDescription = defaultPrefs.getBoolean(
				SHOW_DESCRIPTIONS_KEY,
				SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_BOX
						|| SkySafariApp.CELESTRON_ORIGIN);

		if ((!showDescription && !twoColumn()) || !hasDescription()) {
			viewPager.setCurrentItem(adapter.getDataPageNum());
		} else {
			viewPager.setCurrentItem(adapter.getDescriptionPageNum());
		}

		return mainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The whole infoPairs array is saved, and numPairs tells the restore how many entries are
		// valid.
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_NUM_PAIRS, numPairs);
		outState.putParcelableArray(KEY_INFO_PAIRS, infoPairs);
		outState.putString(KEY_DESCRIPTION_URL, descriptionURL);
		outState.putString(KEY_OBSERVING_TIPS_URL, observingTipsURL);
		outState.putBoolean(KEY_DOES_ORBIT, goToDoesOrbit);
		outState.putParcelable(KEY_CURRENT_OBJID, currentObjID);
	}

	/**
	 * Picking modes hide the action toolbar and turn the save button into the confirm action,
	 * labelled per mode, in place of Done. This runs before super.onResume.
	 */
	public void onResume() {
		if (observingListToEditId != null || choosingObjectForNewObservation
				|| choosingObjectForImageImport) {
			mainToolbar.setVisibility(View.GONE);
		}
		if (observingListToEditId != null) {
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setOnClickListener(this);
			saveBtn.setText(getString(R.string.observationEdit_addToList));
			doneBtn.setVisibility(View.GONE);
		} else if (choosingObjectForNewObservation) {
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setOnClickListener(this);
			saveBtn.setText(getString(R.string.generic_app_createObservation));
			doneBtn.setVisibility(View.GONE);
		} else if (choosingObjectForImageImport) {
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setOnClickListener(this);
			saveBtn.setText(getString(R.string.choose_this_object));
			doneBtn.setVisibility(View.GONE);
		}
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		currentInstance = null;
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView v, int scrollState, int count, int total) {

	}

	/**
	 * Pops the top fragment before adding the photo gallery to the main content area.
	 */
	void showImages() {
		PhotoGalleryFragment frag = new PhotoGalleryFragment();
		CommonFragment.popFragment();
		CommonFragment.addFragment(frag, R.id.mainContentView);
	}

	/**
	 * Reselects currentObjID first so centring acts on this screen's object rather than whatever
	 * the chart has selected now, then pops to the root.
	 */
	void handleCenterBtn() {

		SkyChart.setSelectedObject(currentObjID);
		SkySafariActivity.currentInstance.centerSelectedObject();
		popToFragmentNamed(null);
	}

	/**
	 * Dispatch is by identity of the tapped view; the origin locate and origin centre buttons
	 * share the handlers of centre and go-to.
	 */
	@Override
	public void onClick(View v) {
		if (v == centerBtn || v == originLocateBtn) {
			handleCenterBtn();
		} else if (v == goToBtn || v == originCenterBtn) {
			// Go-to order: orbit mode; else, for a push mount, pan the chart to the telescope and
			// show the selected object's leader line; else slew. Every branch then pops to the
			// root.
			if (goToDoesOrbit) {
				SkySafariActivity.currentInstance.orbitModeTapped();
				popToFragmentNamed(null);
				return;
			} else if (Telescope.isPushMount()) {
				SkySafariActivity.currentInstance.chartView
						.startPanToTelescope();
				SkyChart.showSelectedObjectLeader(true);
			} else {
				SkySafariActivity.scopeControl.slewScope();
			}
			popToFragmentNamed(null);
			return;
		} else if (v == scheduleBtn) {
			ImagingSchedule theSchedule = ImagingScheduleFragment
					.imagingScheduleForTonightView();
			// With no schedule for tonight the tap does nothing and the screen stays open.
			if (theSchedule != null) {
				theSchedule.addSkyObject(
						SkyObjectHashMap.createWithSkyObjectID(currentObjID),
						true);
				SkySafariActivity.originController
						.showTonightsImagingSchedule();
				return;
			}
		} else if (v == alignBtn) {
			SkySafariActivity.scopeControl.alignScopeWithConfirm();
			popToFragmentNamed(null);
		} else if (v == moreBtn) {
			handleMoreBtn();
		} else if (v == galaxyViewBtn) {
			// Galaxy view is refused in orbit mode; otherwise it opens inside this screen's
			// content view, not the main content area.
			if (SkyChart.inOrbitMode()) {
				String titleString = getString(R.string.galaxyview_title);
				String message = getString(R.string.generic_noGalaxyViewInOrbitMode);
				Context ctx = getActivity();
				Utility.showAlert(ctx, titleString, message, null);
			} else {
				GalaxyViewFragment frag = new GalaxyViewFragment();
				CommonFragment.addFragment(frag, R.id.objectInfo_mainViewContent);
			}
		} else if (v == saveBtn) {
			Log.d(TAG, "saveBtn clicked");
			Log.d(TAG, "  observingListToEditId: " + observingListToEditId);
			Log.d(TAG, "  choosingObjectForNewObservation: " + choosingObjectForNewObservation);
			Log.d(TAG, "  choosingObjectForImageImport: " + choosingObjectForImageImport);
			// Same priority as in onResume, so the button does what its label says.
			if (observingListToEditId != null) {
				addToObservingList();
			} else if (choosingObjectForNewObservation) {
				createNewObservation();
			} else if (choosingObjectForImageImport) {
				Log.d(TAG, "Calling selectImageTarget()");
				selectImageTarget();
			}

		} else if (v == showImagesBtn) {
			showImages();
		}
	}

	private void selectImageTarget() {
		Log.d(TAG, "=== selectImageTarget ===");
		Log.d(TAG, "choosingObjectForImageImport: " + choosingObjectForImageImport);
		Log.d(TAG, "currentObjID: " + currentObjID);
		
		// Guards against a save tap when the screen was not opened for image import.
		if (!choosingObjectForImageImport) {
			Log.w(TAG, "selectImageTarget called but choosingObjectForImageImport is false!");
			return;
		}
		
		// Try to find ImportImageFragment first
		Fragment importFrag = getFragmentInStackNamed(ImportImageFragment.class.getName());
		if (importFrag != null) {
			Log.d(TAG, "Found ImportImageFragment in stack, setting currentlyImportingImageTarget");
			((ImportImageFragment) importFrag).setCurrentlyImportingImageTarget(currentObjID);
			popToFragmentNamed(ImportImageFragment.class.getName());
			return;
		}
		
		// Try to find ImageMetaDataFragment
		Fragment metaDataFrag = getFragmentInStackNamed(ImageMetaDataFragment.class.getName());
		if (metaDataFrag != null) {
			Log.d(TAG, "Found ImageMetaDataFragment in stack, setting updatingImageTarget");
			((ImageMetaDataFragment) metaDataFrag).setUpdatingImageTarget(currentObjID);
			popToFragmentNamed(ImageMetaDataFragment.class.getName());
			return;
		}
		
		// Fallback: just pop to root
		Log.w(TAG, "selectImageTarget: no caller fragment found in stack, popping to root");
		popToFragmentNamed(null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Sets the title from the adapter; a null title for an unknown position leaves the title
	 * unchanged. In single-column layout it also records whether the description page was chosen,
	 * which onCreateView uses as the next starting page.
	 */
	@Override
	public void onPageSelected(int pageIndex) {
		if (viewPager != null) {
			CharSequence title = viewPager.getAdapter().getPageTitle(pageIndex);
			if (title != null) {
				this.setTitle(title.toString());
			}

			PagerAdapter pagerAdapter = viewPager.getAdapter();
			if (pagerAdapter instanceof ObjectInfoPagedFragmentAdapter) {
				ObjectInfoPagedFragmentAdapter adapter = (ObjectInfoPagedFragmentAdapter) pagerAdapter;

				if (!twoColumn()) {
					SharedPreferences defaultPrefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = defaultPrefs.edit();
					editor.putBoolean(SHOW_DESCRIPTIONS_KEY,
							pageIndex == adapter.getDescriptionPageNum());
					editor.apply();
				}

			}
		}
	}

	/**
	 * Reloads the pairs and pushes them to every listener. Reloads are spaced more than 1000 ms
	 * apart and happen only while the list is idle; calls in between do nothing. Example: calls
	 * 400 ms and 1200 ms after a reload skip and reload respectively.
	 */
	public void timeChanged() {

		long timeMillis = System.currentTimeMillis();
		if ((timeMillis - lastTimeChanged) > 1000
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			lastTimeChanged = timeMillis;
			loadObjectInfo();
			for (ObjectInfoUpdate.Listener updateListener : this
					.getObjectInfoUpdateListeners()) {
				updateListener.updateObjectInfo(numPairs, infoPairs);
			}
		}
	}

	/**
	 * Each registered view recomputes its blur, for example after content behind it changes.
	 */
	void notifyBlurViewsChanged() {
		for (BlurredBackgroundView blurView : registeredBlurViews) {
			blurView.updateBlur();
		}
	}

}
