/*
 * Shows a list of sky events found between a start and an end Julian date, filtered by settings
 * loaded from the default SharedPreferences. onCreateView builds the date buttons and the list and
 * sets a window from the chart's current date to seven days later. onStart loads the filter
 * settings, labels the buttons and runs the search; onResume repeats this only after the filter
 * screen was opened from here. A date button opens a date dialog whose picks build up in
 * editingJD, and closing the dialog applies that value through jdChanged. The inner adapter reads
 * the outer events list, which refreshEvents replaces on every search.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsFinderFragment extends CustomTitleFragment implements View.OnClickListener, DatePicker.OnDateChangedListener {

	private static final String TAG = "EventsFinderFragment";

	private RecyclerView eventsRv;
	/**
	 * Replaced by a new list on each refreshEvents; the adapter reads this field on every bind and
	 * count, so it always sees the latest list.
	 */
	ArrayList<SkyEventJ> events;

	private EventsFinderAdapter eventsAdapter;

	private Button startTimeBtn;
	private Button endTimeBtn;

	private DatePicker datePicker;
	/**
	 * Set by onClick before the dialog opens so that jdChanged knows whether the dismissed value
	 * is the start or the end.
	 */
	private boolean doingStart;
	/**
	 * Working date while a dialog is open: seeded with the button's current date, moved by
	 * onDateChanged, applied on dismiss.
	 */
	private double editingJD;
	private double startJD;
	private double endJD;

	SkyEventConfigurationJ config;
	EventFinderSettingList eventFinderSettingsList;

	/**
	 * Raised when the filter screen is opened, so the next onResume reloads settings and searches
	 * again.
	 */
	private boolean filtersHaveChanged = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		events = new ArrayList<>();
		filtersHaveChanged = false;

		mainView = inflater.inflate(R.layout.fragment_events, container, false);

		installCustomTitle(getString(R.string.eventsFinderFrag_title));
		filterBtn.setVisibility(View.VISIBLE);
		filterBtn.setOnClickListener(this);

		startTimeBtn = (Button) mainView.findViewById(R.id.eventsFinder_startTimeButton);
		endTimeBtn = (Button) mainView.findViewById(R.id.eventsFinder_endTimeButton);
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);

		// Julian dates count days, so adding 7 makes the default window one week long.
		startJD = SkyChart.getJulianDate();
		endJD = SkyChart.getJulianDate() + 7;

		eventsRv = (RecyclerView) mainView.findViewById(R.id.eventsRv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(SkySafariActivity.currentActivity);
		eventsRv.setLayoutManager(layoutManager);

		eventsAdapter = new EventsFinderAdapter();
		eventsRv.setAdapter(eventsAdapter);

		return mainView;
	}

	@Override
	public void onStart() {
		super.onStart();

		updateConfig();
		updateStartEndTimes();
		refreshEvents();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (filtersHaveChanged) {
			filtersHaveChanged = false;
			updateConfig();
			updateStartEndTimes();
			refreshEvents();
		}
	}


	@Override
	public void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
	                          int dayOfMonth) {

		// Offset taken at the date being edited, so the rebuilt date is read in the same local
		// time as the old one.
		double tz = Utility.getAdjustedTimeZone(editingJD, null);

		// Keep the time of day of the date being edited
		DateTime dateTime = Utility.convertJDToDateTime(editingJD, null);
		// DatePicker months start at 0, hence the +1: picking March 5 gives monthOfYear 2, month
		// 3, with the old hour and minute and seconds set to 0.
		double jd = AstroLib.AADateTimeToJD(year, (short) (monthOfYear + 1), dayOfMonth, dateTime.hour, dateTime.minute, 0.0, tz);


		editingJD = jd;
	}


	/**
	 * Keeps start no later than end by moving the other bound, e.g. a new start of 2460010 with
	 * end 2460007 sets both to 2460010.
	 */
	private void jdChanged(double val) {
		if (doingStart) {
			startJD = val;
			if (endJD < startJD) {
				endJD = startJD;
			}
		} else {
			endJD = val;
			if (startJD > endJD) {
				startJD = endJD;
			}
		}

		updateStartEndTimes();
		refreshEvents();
	}

	private void refreshEvents() {
		// A fresh list is filled by the search; the adapter is then told the whole data set
		// changed.
		events = new ArrayList<>();
		SkyEvents.findSkyEventsUsingLock(config, startJD, endJD, events, 500);

		if (eventsAdapter != null) {
			eventsAdapter.notifyDataSetChanged();
		}

		if (eventsRv != null) {
			eventsRv.requestLayout();
		}
	}

	private void updateConfig() {
		// Created once and reused; only the configuration is reread from preferences on each call.
		if (eventFinderSettingsList == null) {
			eventFinderSettingsList = new EventFinderSettingList("");
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		config = eventFinderSettingsList.getSkyEventConfigurationFromPrefs(preferences);

	}

	private void updateStartEndTimes() {

		// Any failure in converting or formatting is printed and leaves both button labels as they
		// were.
		try {
			Date startDate = Utility.convertJDToJavaDate(startJD);
			Date endDate = Utility.convertJDToJavaDate(endJD);

			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			String startDateString = dateFormat.format(startDate);
			String endDateString = dateFormat.format(endDate);

			startTimeBtn.setText(startDateString);
			endTimeBtn.setText(endDateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View view) {
		if (view == startTimeBtn || view == endTimeBtn) {
			int titleResID = 0;
			double initialJD = 0;
			if (view == startTimeBtn) {
				initialJD = startJD;
				doingStart = true;
				titleResID = R.string.observingSession_pickStartingTime;
			} else if (view == endTimeBtn) {
				initialJD = endJD;
				doingStart = false;
				titleResID = R.string.observingSession_pickEndingTime;
			}
			// Dismissing without changing the date still applies this initial value, so the list
			// is searched again.
			editingJD = initialJD;
			this.datePicker = DateTimeDialogHelper.showDateDialog(getActivity(), titleResID, initialJD, null, this, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					jdChanged(editingJD);
				}
			}).datePicker;
		} else if (view == filterBtn) {
			// Set before the settings screen is pushed, so onResume reloads the filters when the
			// user comes back.
			filtersHaveChanged = true;
			CommonFragment.addFragment(new EventFinderSettingsFragment(), containerResourceID);

		}
	}

	public class EventsFinderAdapter extends RecyclerView.Adapter<EventsFinderAdapter.ViewHolder> {

		public EventsFinderAdapter() {

		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			private TextView itemTitle;
			private TextView itemDate;
			private TextView itemTime;

			/**
			 * Set in onBindViewHolder; a tap on the row opens the detail screen for this event.
			 */
			private SkyEventJ skyEventJ;

			public TextView getItemDate() {
				return itemDate;
			}

			public TextView getItemTime() {
				return itemTime;
			}

			public TextView getItemTitle() {
				return itemTitle;
			}

			public ViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);

				this.itemTitle = (TextView) itemView.findViewById(R.id.eventFinder_itemTitle);
				this.itemDate = (TextView) itemView.findViewById(R.id.eventFinder_itemDate);
				this.itemTime = (TextView) itemView.findViewById(R.id.eventFinder_itemTime);
			}

			@Override
			public void onClick(View view) {
				// Opens the detail screen in the main content view for the event last bound to
				// this row.
				EventDetailFragment df = new EventDetailFragment();
				df.setEvent(skyEventJ);
				CommonFragment.addFragment(df, R.id.mainContentView);
			}
		}

		@Override
		public EventsFinderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			View contactView = inflater.inflate(R.layout.events_list_item, parent, false);

			// Return a new holder instance
			ViewHolder viewHolder = new ViewHolder(contactView);
			return viewHolder;
		}

		// Involves populating data into the item through holder
		@Override
		public void onBindViewHolder(EventsFinderAdapter.ViewHolder viewHolder, int position) {
			// Get the data model based on position
			viewHolder.skyEventJ = events.get(position);

			viewHolder.getItemTitle().setText(viewHolder.skyEventJ.description);
			viewHolder.getItemDate().setText(viewHolder.skyEventJ.dateStr);
			viewHolder.getItemTime().setText(viewHolder.skyEventJ.timeStr);
		}

		// Returns the total count of items in the list
		@Override
		public int getItemCount() {
			return events.size();
		}

	}


}
