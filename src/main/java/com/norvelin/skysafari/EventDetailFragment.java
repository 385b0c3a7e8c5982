/*
 * Shows one sky event in a fragment: it borrows the activity's shared chart view while resumed,
 * fills the start and end labels from the event's Julian dates, and lets the user step time
 * through the event or switch to an orbit view. Callers hand in the event and its optional skyset
 * text, KML name and guide URL through the setters; onResume then takes the chart view from
 * SkySafariActivity.currentInstance, attaches it and runs readEventAndUpdateUI, and onPause hands
 * it back. Chart settings are saved into a native handle in onCreateView and read back on destroy
 * or when orbit mode is left.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.parse.Parse;
import com.norvelin.skysafari.scparse.SavedSkyEventBase;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EventDetailFragment extends CustomTitleFragment implements Constants, TimeFlow.OnJulianDateChangedListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

	private final static String TAG = "EventsFinderFragment";

	/**
	 * Local id for the ten-second step, used both as a popup menu item id and as a rate for
	 * setTimeFlowRate; it must differ from kTimeFlowSeconds, kTimeFlowMinutes and kTimeFlowHours
	 * because those methods tell the choices apart only by id.
	 */
	private final static int kTimeFlow10Seconds = 101;


	private SkyEventJ event;
	/**
	 * Skyset text for the event; when non-empty it makes the orbit button visible and makes
	 * viewFromOrbitTouched load it instead of entering plain orbit mode.
	 */
	private String eventSkySetData;
	/**
	 * Name of the KML folder and file; it is only imported when skyset data is present as well.
	 */
	private String eventKMLFilePath;
	private String eventDescriptiveHTMLURL;
	/**
	 * Date passed to events.readFromEvent; setEvent fills it with jdBest and setSavedSkyEvent with
	 * getJdMax.
	 */
	private double initialJD;

	private SSButton 		viewFromOrbitBtn;
	private SSButton      	viewEventDescriptiveHTMLButton;

	private TimeFlow 		timeFlow;
	private UnderlinedButton timeStepSizeButton;
	private FrameLayout 	chartViewHolder;
	private ChartView		chartView;
	/**
	 * Native settings handle from saveToCSettings; 0 means nothing is held, and
	 * releaseSkyChartSettingsCache frees it and resets it to 0 so it is destroyed only once.
	 */
	private long			cSettingsPtr;

	// begin - end group of views
	private LinearLayout	beginLL;
	private TextView        startLabel;
	private TextView 		startDateLabel;
	private TextView 		startTimeLabel;
	private LinearLayout	endLL;
	private TextView        endLabel;
	private TextView 		endDateLabel;
	private TextView 		endTimeLabel;

	/**
	 * Only read in onDestroy: while false, the cached chart settings are restored there.
	 */
	private boolean			showingInSkySafariActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.fragment_event_details, container, false);

		String title = getString(R.string.eventDetailFrag_title);
		installCustomTitle(title);

		chartViewHolder = (FrameLayout) mainView.findViewById(R.id.chartViewHolder);

		beginLL = (LinearLayout) mainView.findViewById(R.id.startDateTimeLl);
		startLabel = (TextView) mainView.findViewById(R.id.startTitleTv);
		startDateLabel = (TextView) mainView.findViewById(R.id.startDateTv);
		startTimeLabel = (TextView) mainView.findViewById(R.id.startTimeTv);
		endLL = (LinearLayout) mainView.findViewById(R.id.endDateTimeLl);
		endLabel = (TextView) mainView.findViewById(R.id.endTitleTv);
		endDateLabel = (TextView) mainView.findViewById(R.id.endDateTv);
		endTimeLabel = (TextView) mainView.findViewById(R.id.endTimeTv);

		shareBtn.setVisibility(View.GONE);
		shareBtn.setOnClickListener(this);

		viewFromOrbitBtn = (SSButton) mainView.findViewById(R.id.eventDetail_viewFromOrbit);
		// Both buttons start hidden; onResume and readFromEvent show them only when the event has
		// a solar eclipse, skyset data or a guide URL.
		viewFromOrbitBtn.setVisibility(View.GONE);
		viewFromOrbitBtn.setOnClickListener(this);

		viewEventDescriptiveHTMLButton = (SSButton) mainView.findViewById(R.id.eventDetail_viewEventDescriptiveHTML);
		viewEventDescriptiveHTMLButton.setVisibility(View.GONE);
		viewEventDescriptiveHTMLButton.setOnClickListener(this);

		timeFlow = (TimeFlow) mainView.findViewById(R.id.timeFlowView);
		timeFlow.setOnJulianDateChangedListener(this);
		// The timer is started again in onResume and stopped in onPause, so it runs only while the
		// fragment is resumed.
		timeFlow.startTimeFlowTimer();

		timeStepSizeButton = (UnderlinedButton) mainView.findViewById(R.id.timeFlow_stepSize);
		timeStepSizeButton.setOnClickListener(this);

		// The snapshot is taken before this fragment changes any chart flags, so onDestroy or
		// leaving orbit mode can put the chart back as it was.
		cacheSkyChartSettings();

		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timeFlow != null) {
			timeFlow.stopTimeFlowTimer();
			timeFlow.setChartView(null);
		}
		// The chart view is handed back only while it is still a child of this holder, so it is
		// removed and reinstalled once per attach.
		if (chartView.getParent() == chartViewHolder) {
			chartView.setDoingLiveAdjust(false);
			chartViewHolder.removeView(chartView);
			SkySafariActivity.currentInstance.installChartView(chartView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();


		// Must come before timeFlow.setChartView and readEventAndUpdateUI, which both use
		// chartView; readFromEvent returns early while chartView is null.
		chartView = SkySafariActivity.currentInstance.uninstallChartView();
		// Real time is turned off so the chart follows the event's date instead of the clock.
		chartView.settings.setRealTime(false);
		chartView.renderResume();
		timeFlow.setChartView(chartView);
		timeFlow.startTimeFlowTimer();

		if (event != null) {
			if (event.title != null) installCustomTitle(event.title);
			// event has orbit or KML
			if (eventIsSolarEclipse()) {
				viewFromOrbitBtn.setVisibility(View.VISIBLE);
			} else if (eventSkySetData != null && eventSkySetData.length() > 0) {
				viewFromOrbitBtn.setVisibility(View.VISIBLE);
			}
			if (eventHasViewingGuide()) {
				viewEventDescriptiveHTMLButton.setVisibility(View.VISIBLE);
			}
		}

		// hidden until readFromEvent has updated the chart
		chartView.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chartViewHolder.addView(chartView, lparams);
		chartView.setDoingLiveAdjust(true);

		readEventAndUpdateUI();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the saved chart with time flow enabled, then frees the handle in every case.
		if (showingInSkySafariActivity == false) {
			resetSkyChartToCachedSettings(true);
		}
		releaseSkyChartSettingsCache();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	// Internal helpers.//

	private void cacheSkyChartSettings() {
		// Releasing first means a second onCreateView replaces the old handle instead of losing
		// it.
		releaseSkyChartSettingsCache();
		SkySafariActivity activity = SkySafariActivity.currentInstance;
		cSettingsPtr = activity.settings.saveToCSettings();
	}

	private void releaseSkyChartSettingsCache() {
		if (cSettingsPtr != 0) {
			SkySafariActivity activity = SkySafariActivity.currentInstance;
			activity.settings.destroyCSettings(cSettingsPtr);
			cSettingsPtr = 0;
		}
	}

	/**
	 * enableTimeFlow is passed to updateUIAfterReadingSettings; onDestroy passes true, while
	 * leaving orbit mode passes true only for events without a location.
	 */
	private void resetSkyChartToCachedSettings(boolean enableTimeFlow) {
		if (cSettingsPtr != 0) {
			SkySafariActivity activity = SkySafariActivity.currentInstance;
			activity.settings.readFromCSettings(cSettingsPtr);
			activity.settings.updateUIAfterReadingSettings(enableTimeFlow);
		}
	}

	/**
	 * setEvent can call this before the view or chart exists; it then does nothing, and onResume
	 * runs it again through readEventAndUpdateUI.
	 */
	private void readFromEvent() {
		if (event == null || mainView == null || chartView == null ) return;

		SkySafariActivity.currentInstance.events.readFromEvent(event, initialJD);

		if (eventIsSolarEclipse()) {
			viewFromOrbitBtn.setVisibility(View.VISIBLE);
		} else if (eventSkySetData != null && eventSkySetData.length() > 0) {
		   viewFromOrbitBtn.setVisibility(View.VISIBLE);
		} 

		if (eventHasViewingGuide()) {
			viewEventDescriptiveHTMLButton.setVisibility(View.VISIBLE);
		}

		if (event.title != null && event.title.length() > 0) installCustomTitle(event.title);

		String localDateFormat = SkyChart.getLocalDateFormat();
		String localTimeFormat = SkyChart.getLocalTimeFormat();

		// Only the two known 12-hour and 24-hour patterns get seconds added; for example "%H:%M"
		// becomes "%H:%M:%S", so a start shown as 21:04 reads 21:04:37. Any other pattern is used
		// as it is.
		if ( localTimeFormat.equals("%I:%M %p"))
			localTimeFormat = "%I:%M:%S %p";
		else if (localTimeFormat.equals("%H:%M"))
			localTimeFormat = "%H:%M:%S";

		String startTimeString;
		String startDateString;
		String endTimeString;
		String endDateString;
		String localTimeLabel = getString(R.string.eventDetailFrag_local);

		timeFlow.timeFlowTimeLabel.setDisplayUTC(false);

		startDateString = SkyChart.formatLocalDateTime(localDateFormat, event.jdStart);
		startTimeString = SkyChart.formatLocalDateTime(localTimeFormat, event.jdStart);

		if (startDateLabel != null)
			startDateLabel.setText(startDateString);
		if (startTimeLabel != null)
			startTimeLabel.setText(startTimeString);

		// An event without a duration shows "-" for both end fields, and its start label uses the
		// single event-time string instead of the start-time one.
		if (!event.hasDuration()) {
			if (endDateLabel != null)
				endDateLabel.setText("-");
			if (endTimeLabel != null)
				endTimeLabel.setText("-");
		} else {
			endDateString = SkyChart.formatLocalDateTime(localDateFormat, event.jdEnd);
			endTimeString = SkyChart.formatLocalDateTime(localTimeFormat, event.jdEnd);
			if (endDateLabel != null)
				endDateLabel.setText(endDateString);
			if (endTimeLabel != null)
				endTimeLabel.setText(endTimeString);
		}

		// updates the label underneath the time
		String endLabelString = getString(R.string.eventDetailFrag_eventEndTime);
		if (endLabel != null) {
			// The localized "local" word is put into the resource template through String.format.
			endLabel.setText(String.format(endLabelString, localTimeLabel));
		}
		String startLabelString;
		if (startLabel != null) {
			if (!event.hasDuration()) {
				startLabelString = getString(R.string.eventDetailFrag_eventTime);
				startLabel.setText(String.format(startLabelString, localTimeLabel));
			} else {
				startLabelString = getString(R.string.eventDetailFrag_eventStartTime);
				startLabel.setText(String.format(startLabelString, localTimeLabel));
			}
		}

		if (timeFlow != null) {
			timeFlow.setVisibility(event.hasDuration() ? View.VISIBLE : View.INVISIBLE);
			// For events longer than 1800 seconds (30 minutes), the step is recalculated from
			// units code 4 and the chart's current multiplier.
			if (event.durationInSecs() > 1800.0) {
				timeFlow.setTimeFlowStepSizeDays(
						timeFlow.calculateTimeStepForUnitsAndMultiplier(
								4,
								chartView.settings.getTimeFlowMultiplier()));
			}
		}

		timeFlow.timeFlowTimeLabel.updateTimeFlow();
		// The ten-second rate is set before the time flow is stopped, so the chart ends up paused
		// at the event date with that rate ready.
		initTimeStepButton();
		timeFlow.stop();
		chartView.setNeedsDisplay();

		// onResume hides the chart view until this point; it is shown through
		// Utility.runAfterDelay with a delay of 1, and only if it is still invisible.
		if (chartView.getVisibility() == View.INVISIBLE) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					chartView.setVisibility(View.VISIBLE);
				}
			};
			Utility.runAfterDelay(runnable, 1);
		}
	}

	/**
	 * The order matters: readFromEvent loads the event into the chart, the preview flags are set
	 * after it, and the ten-second step is applied again at the end.
	 */
	private void readEventAndUpdateUI() {
		readFromEvent();
		setupChartUIForEventPreview();
		setupSkyChartForEventPreview();
		initTimeStepButton();
	}


	private void setupSkyChartForEventPreview() {
		// Setup chart for drawing event preview.
		SkyChart.setDrawDaylight( eventIsSolarEclipse() );
		SkyChart.setDrawPlanetSphere3D(true);
		SkyChart.setHorizonGlow(false);
		SkyChart.setDrawHorizon(false);			// Don't draw the horizon
	}

	private void setupChartUIForEventPreview() {
		timeFlow.timeFlowTimeLabel.setDrawUnderline(false);
		timeFlow.timeFlowTimeLabel.updateTimeFlow();
	}

	/**
	 * Events with zero duration leave the button text and the rate unchanged.
	 */
	public void initTimeStepButton() {
		if (event != null && event.durationInSecs() > 0.0) {
			String tenSecondsString = getString(R.string.eventDetail_10_seconds);
			timeStepSizeButton.setText(tenSecondsString);
			// start with time advancing in 10 second steps
			setTimeFlowRate(kTimeFlow10Seconds);
		}
	}

	/**
	 * Requires a set event. Duration picks the choices: 900 seconds gives 1 second, 10 seconds and
	 * 1 minute, and 40000 seconds adds 1 hour. A zero duration returns null, which onClick checks
	 * for.
	 */
	public PopupMenu initTimeStepButtonMenu() {
		if (event.durationInSecs() > 0.0) {
			String oneSecondString = getString(R.string.eventDetail_1_second);
			String tenSecondsString = getString(R.string.eventDetail_10_seconds);
			String oneMinuteString = getString(R.string.eventDetail_1_minute);
			String oneHourString = getString(R.string.eventDetail_1_hour);

			PopupMenu popupMenu = new PopupMenu(getActivity(), timeStepSizeButton);
			popupMenu.getMenu().add(Menu.NONE, kTimeFlowSeconds, Menu.NONE, oneSecondString);
			popupMenu.getMenu().add(Menu.NONE, kTimeFlow10Seconds, Menu.NONE, tenSecondsString);
			if (event.durationInSecs() > 600.0)
				popupMenu.getMenu().add(Menu.NONE, kTimeFlowMinutes, Menu.NONE, oneMinuteString);
			if (event.durationInSecs() > 36000.0)
				popupMenu.getMenu().add(Menu.NONE, kTimeFlowHours, Menu.NONE, oneHourString);
			return popupMenu;
		} else {
			return null;
		}
	}

	public void setTimeFlowRate(int rate) {
		// The multiplier is reset to 1 first, so only the ten-second choice keeps 10; an unknown
		// rate leaves the index alone but still sets the multiplier to 1.
		chartView.settings.setTimeFlowMultiplier(1.0f);
		if (rate == kTimeFlowSeconds) {
			chartView.settings.setTimeFlowIndex(kTimeFlowSeconds);
		} else if (rate == kTimeFlow10Seconds) {
			chartView.settings.setTimeFlowMultiplier(10.0f);
			chartView.settings.setTimeFlowIndex(kTimeFlowSeconds);
		} else if (rate == kTimeFlowMinutes) {
			chartView.settings.setTimeFlowIndex(kTimeFlowMinutes);
		} else if (rate == kTimeFlowHours) {
			chartView.settings.setTimeFlowIndex(kTimeFlowHours);
		}
	}

	// type 1 with any of the solar eclipse subtype bits (0x78) set
	private boolean eventIsSolarEclipse() {
		return event != null && event.type == SkyEvents.SKYEVENT_ECLIPSE && (event.subType & SkyEvents.ECLIPSEEVENT_SOLAR_ANY) != 0;
	}

	private boolean eventHasViewingGuide() {
		return ((eventDescriptiveHTMLURL!=null) && (!eventDescriptiveHTMLURL.isEmpty()));
	}

	/**
	 * Premium users get the guide URL in a WebViewFragment; others get a bottom sheet, tagged
	 * "eventGuide", whose first action opens SubscriptionsFragment.
	 */
	private void showViewingGuideTapped() {
		if (eventHasViewingGuide()) {
			boolean isPremium = SkySafariActivity.isPremium();
			if(isPremium){
				WebViewFragment webViewFragment = new WebViewFragment();
				webViewFragment.initializeWithTitleAndUrl(null,eventDescriptiveHTMLURL);

				CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
			}else{
				Context context = Parse.getApplicationContext();
				String titleText = context.getString(R.string.generic_app_subscriptionrequired);
				String subtitleText = context.getString(R.string.one_eclipse_guide_bottom_sheet_subtitle);
				String firstActionText = context.getString(R.string.generic_app_subscription_freetrial);

				SkySafariBottomSheet bottomSheet = new SkySafariBottomSheet();
				bottomSheet.setTitleText(titleText)
						.setSubtitleText(subtitleText)
						.setFirstActionText(firstActionText)
						.isSecondAction(false)
						.showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
							@Override
							public void onCancelActionListener() {}
							@Override
							public void onFirstActionListener() {
								CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
							}
						}, "eventGuide");
			}
		}
	}

	/**
	 * Toggles on SkyChart.inOrbitMode. The Julian date is read before anything changes so that it
	 * can be set again once the chart has been rebuilt.
	 */
	private void viewFromOrbitTouched() {
		boolean currentlyOrbiting;
		currentlyOrbiting = SkyChart.inOrbitMode();
		double currentTime = SkyChart.getJulianDate();

		if (currentlyOrbiting) {
			// turn off orbit mode now that we're done viewing it
            viewFromOrbitBtn.setIcon( getActivity().getDrawable(R.drawable.rocket24));
			beginLL.setVisibility(View.VISIBLE);
			endLL.setVisibility(View.VISIBLE);

			timeFlow.timeFlowTimeLabel.setDisplayUTC(false); // show local times again instead of UTC
			chartView.renderPause();
			// Return to timeline control with updated and saved settings.
			SkyObjectID sun = new SkyObjectID();
			sun.setSunSkyObjectID(sun);
			SkyChart.setSelectedObject(sun);
			SkyChart.setSelectedObjectLocked(true);
			SkyChart.setHomeObjectID(null);
			// Restore saved chart display settings.
			resetSkyChartToCachedSettings(!event.hasLocation());
			chartView.settings.setRealTime(false);
			readEventAndUpdateUI();
			chartView.renderResume();
			// Puts the time flow back at the Julian date captured on entry, after settings and
			// event data have been reloaded.
			timeFlow.setJulianDate(currentTime);
		}
		else {
			// Show orbit.
			boolean saveTimeFlowSettings = (eventSkySetData != null) && eventSkySetData.length() > 0;
			timeFlow.timeFlowTimeLabel.setDisplayUTC(true); // show universal times
			beginLL.setVisibility(View.INVISIBLE);
			endLL.setVisibility(View.INVISIBLE);

			viewFromOrbitBtn.setIcon( getActivity().getDrawable(R.drawable.close_20));

			// Index and multiplier are saved before the skyset is read, so the solar-eclipse
			// branch can set them again afterwards.
			if (saveTimeFlowSettings) {
				int timeFlowIndex = chartView.settings.getTimeFlowIndex();
				float timeFlowMultiplier = chartView.settings.getTimeFlowMultiplier();
				// Use the event's skyset if there is one.
				try {
					// The skyset text is written to a temp file in the cache directory because
					// readFromFile takes a File, and the file is deleted after it is read.
					// getBytes uses the platform's default charset. On IOException the skyset is
					// not loaded, but the KML and eclipse steps below still run.
					File tempSkySetFile = File.createTempFile("temp", ".skyset", SkySafariActivity.currentInstance.getCacheDir());
					try (OutputStream out = Files.newOutputStream(Paths.get(tempSkySetFile.getAbsolutePath()))) {
						byte[] skySetBytes = eventSkySetData.getBytes();
						out.write(skySetBytes, 0, skySetBytes.length);
					}
					chartView.settings.readFromFile(tempSkySetFile);
					tempSkySetFile.delete();
				} catch (IOException e) {
				}
				if (eventKMLFilePath != null && eventKMLFilePath.length() > 0) {
					// The path repeats the name as both folder and file: "abc" becomes
					// "SkyData/KMLFiles/abc/abc.kml"; planet overlays are then turned on.
					SkyChart.importKML("SkyData/KMLFiles/"+eventKMLFilePath+"/"+eventKMLFilePath+".kml");
					SkyChart.setDrawPlanetOverlays(true);
				}
				if (eventIsSolarEclipse())
				{
					// For solar eclipses, Earth is selected and locked, orbits and atmospheres are
					// hidden, the time flow sign is set to 0, and the saved index, multiplier and
					// date are put back.
					SkyObjectID earth= new SkyObjectID();
					earth.setEarthSkyObjectID(earth);

					SkyChart.setSelectedObject(earth);
					SkyChart.setSelectedObjectLocked(true);
					SkyChart.setDrawPlanetOrbits(false);
					SkyChart.setDrawPlanetAtmospheres(false);
					timeFlow.setTimeFlowSign(0);
                    chartView.settings.setTimeFlowIndex(timeFlowIndex);
                    chartView.settings.setTimeFlowMultiplier(timeFlowMultiplier);
                    timeFlow.setJulianDate(currentTime);

				}
				chartView.setNeedsDisplay ();
				return;
			} else {
				// This event has no skyset data, so view the Earth in orbit mode.
				SkyObjectID earth= new SkyObjectID();
				// Without skyset data, Earth is selected and orbitModeTapped is called with
				// animation turned off, and the user's animation setting is restored right after.
				earth.setEarthSkyObjectID(earth);
				SkyChart.setSelectedObject(earth);
				SkyChart.setSelectedObjectLocked(true);
				SkyChart.setHomeObjectID(null);
				SkyChart.setDrawPlanetOrbits(false);
				boolean showAnimation = chartView.settings.isShowAnimation();
				chartView.settings.setShowAnimation(false);
				SkySafariActivity.currentInstance.orbitModeTapped();
				chartView.settings.setShowAnimation(showAnimation);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Runs for every click: when the event has sky objects, the first one is selected and
		// panned to before the click is dispatched to a button.
		if (event != null && event.numSkyObjectIds > 0) {
			// pan to event
			SkyChart.setSelectedObject(event.skyObjectIds[0]);
			chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
		}
		if (view == timeStepSizeButton) {
			PopupMenu popupMenu = initTimeStepButtonMenu();
			if (popupMenu != null) {
				popupMenu.setOnMenuItemClickListener(this);
				popupMenu.show();
			}
		} else {
			if (view == viewFromOrbitBtn) {
				boolean premium = SkySafariActivity.isPremium();
				// Orbit view is blocked with an "eclipseOrbit" bottom sheet only when the user is
				// not premium and SkySafariApp.ONE_ECLIPSE is false.
				if (!premium && !SkySafariApp.ONE_ECLIPSE) {
					Context context = Parse.getApplicationContext();

					String titleText = context.getString(R.string.generic_app_subscriptionrequired);
					String subtitleText = context.getString(R.string.one_eclipse_orbit_bottom_sheet_subtitle);
					String firstActionText = context.getString(R.string.generic_app_subscription_freetrial);

					SkySafariBottomSheet bottomSheet = new SkySafariBottomSheet();
					bottomSheet.setTitleText(titleText)
							.setSubtitleText(subtitleText)
							.setFirstActionText(firstActionText)
							.isSecondAction(false)
							.showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
								@Override
								public void onCancelActionListener() {}
								@Override
								public void onFirstActionListener() {
									CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
								}
							}, "eclipseOrbit");

				}else{
					viewFromOrbitTouched();
				}
			} else if (view == viewEventDescriptiveHTMLButton) {
				showViewingGuideTapped();
			}
		}
	}

	@Override
	public void onJulianDateChanged(double newJulianDate) {
		// Each date change from the time flow only asks the chart to redraw.
		chartView.setNeedsDisplay();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each choice updates the button text; hours also calls onTimeFlowUnitsChanged. Any other
		// id returns false and leaves the rate unchanged.
		if (item.getItemId() == kTimeFlowSeconds) {
			String oneSecondString = getString(R.string.eventDetail_1_second);
			timeStepSizeButton.setText(oneSecondString);
		} else if (item.getItemId()  == kTimeFlow10Seconds) {
			String tenSecondsString = getString(R.string.eventDetail_10_seconds);
			timeStepSizeButton.setText(tenSecondsString);
		} else if (item.getItemId()  == kTimeFlowMinutes) {
			String oneMinuteString = getString(R.string.eventDetail_1_minute);
			timeStepSizeButton.setText(oneMinuteString);
		} else if (item.getItemId()  == kTimeFlowHours) {
			String oneHourString = getString(R.string.eventDetail_1_hour);
			timeStepSizeButton.setText(oneHourString);
			timeFlow.onTimeFlowUnitsChanged(kTimeFlowHours);
		} else {
			return false;  // menu item was not handled
		}
		setTimeFlowRate(item.getItemId());
		return true;
	}


    /**
     * Starts at jdBest; until the view and chart exist, readFromEvent does nothing and onResume
     * does the update.
     */
    public void setEvent(SkyEventJ skyEvent){
		setEventAndJulianDate(skyEvent, skyEvent.jdBest());
		readFromEvent();

	}
    public void setEventKMLFilePath(String kmlFilePath) {eventKMLFilePath = kmlFilePath;}
    public void setEventSkySetData(String skySetData) {eventSkySetData = skySetData;}
    public void setEventDescriptiveHTMLURL(String htmlUrl) {eventDescriptiveHTMLURL = htmlUrl;}
    /**
     * Only stores the event and date; nothing on screen is refreshed.
     */
    public void setEventAndJulianDate(SkyEventJ skyEvent, double jd) {
		event = skyEvent;
		initialJD = jd;
	}

    /**
     * A null argument is ignored; otherwise the event starts at getJdMax, and the skyset, KML name
     * and guide URL are copied from the saved event.
     */
    public void setSavedSkyEvent(SavedSkyEventBase skyEventBase){
		if (skyEventBase == null) return;
	    setEventAndJulianDate(skyEventBase.getNativeSkyEvent(), skyEventBase.getJdMax());
    	setEventSkySetData(skyEventBase.getSkysetData());
    	setEventKMLFilePath(skyEventBase.getKmlFilePath());
    	setEventDescriptiveHTMLURL(skyEventBase.getDescriptiveHtmlUrl());
	}

}
