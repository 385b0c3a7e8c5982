/*
 * Shows a sky object's data as a list of label/value rows, with entries that have no label drawn
 * as section headers. The object ID goes into the arguments bundle through
 * initializeWithSkyObjectID before creation, and onCreate reads it back. updateObjectInfo swaps in
 * a new row count and array and redraws the list, and the inner adapter reads those two fields
 * directly. Rows with a finite Julian date get a time button that sets the app's date to that
 * moment and centers the object. Once the sky database is complete, the header's objectName text
 * is filled from the object's display name.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ObjectInfoDataFragment extends SSPagedFragment implements Constants {

	private ViewGroup containerView;
	private ListView mainList;

	/**
	 * numPairs and infoPairs are replaced together in updateObjectInfo, and the adapter trusts
	 * numPairs as the row count, so the array must hold at least that many entries.
	 */
	private int numPairs = 0;
	private SkyObjectInfoString[] infoPairs = new SkyObjectInfoString[0];

	private static final String TAG = "ObjectInfoDataFragment";

	private static final String KEY_OBJECT_ID = "objectID";

	private SkyObjectID skyObjectID;

	/**
	 * Time button tags are the row index plus this base, so row 3 gets tag 1003. The click handler
	 * subtracts the base to get back to the infoPairs index.
	 */
	private static final int EVENT_BTN_TAG_BASE = 1000;

	private TimeButtonHandler timeButtonHandler;

	// We're largely relying on our super-class to handle forward
	//  and back navigation through the stack of data pages.
	// This method is for initializing portions of our class
	//  that are specific to this type of view.

	/** returns a boolean indicating initialization success */
	private boolean initializeFromArgumentsDuringCreation() {
		final Bundle args = getArguments();
		if (null != args && args.containsKey(KEY_OBJECT_ID)) {
			// If the key is missing, skyObjectID stays null. onCreate ignores the boolean result.
			skyObjectID = args.getParcelable(KEY_OBJECT_ID);
			return true;
		} else {
			return false;
		}
	}

	public void initializeWithSkyObjectID(SkyObjectID _skyObjectID) {

		// update the bundle of arguments for this fragment
		Bundle args = getArguments();
		if (null == args) {
			args = new Bundle();
		}
		// Keeping the ID in the arguments bundle rather than a field means onCreate can read it
		// back when the system recreates the fragment.
		args.putParcelable(KEY_OBJECT_ID, _skyObjectID);
		setArguments(args);

		// don't yet have a view or parsed database! So do the minimum here.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initializeFromArgumentsDuringCreation();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.object_info_data, container, false);
		
		initializePageButtons(savedInstanceState);
		
		mainList = mainView.findViewById(R.id.objectInfo_mainList);
		
		mainList.setAdapter(new ObjectInfoDataListAdapter());
		
		Utility.removeOverscroll(mainList);
		mainList.setDivider(null);

		timeButtonHandler = new TimeButtonHandler();

		// Runs when the sky database finishes. It looks up the object by skyObjectID and shows an
		// empty name if SkyChart returns null.
		SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkyChart.OnSkyDatabaseCompleteListener() {
			@Override
			public void onSkyDatabaseComplete() {
				SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
				if (null != skyObject) {
					String objectDisplayName = SkyChart.getSkyObjectName(skyObject.cSkyObjectPtr, false);
					if (null == objectDisplayName) {
						objectDisplayName = "";
					}
					objectName.setText(objectDisplayName);
				}
			}
		});

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateObjectInfo(int _numData, SkyObjectInfoString[] _data) {
		this.numPairs = _numData;
		this.infoPairs = _data;
		// The adapter keeps no data set observers, so the list is redrawn this way instead.
		mainList.invalidateViews();
	}

	private class TimeButtonHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewTag = (Integer) view.getTag();

			if (viewTag >= EVENT_BTN_TAG_BASE) {

				double targetJulDate = infoPairs[viewTag - EVENT_BTN_TAG_BASE].jd;
				if (Double.isInfinite(targetJulDate)) { // infinite julian date
														// signals that there is
														// no valid linked
														// ephemeris entry
					return;
				}

				// The selection is unlocked and real time is turned off before the date is set.
				// Centering then goes through the parent object info fragment, if one exists.
				SkyChart.setSelectedObjectLocked(false);

				SkySafariActivity context = SkySafariActivity.currentInstance;

				context.settings.setRealTime(false);

				context.setJulianDate(targetJulDate);

				if (null != getObjectInfoFragment()) {
					getObjectInfoFragment().handleCenterBtn();
				}

			}
		}
	}

	/**
	 * Every row is disabled, so none can be selected. getItem returns null, so views are built
	 * straight from infoPairs.
	 */
	private class ObjectInfoDataListAdapter implements ListAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int arg0) {
			return false;
		}

		@Override
		public int getCount() {
			return numPairs;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so each call inflates a fresh view. A position at or
			// past numPairs returns null.
			View result = null;
			if (position < numPairs) {
				SkyObjectInfoString info = infoPairs[position];

				// A null label marks a section header, and its value becomes the title.
				if (info.label == null) {
					// this is a section header string
					View headerView = getActivity().getLayoutInflater().inflate(R.layout.object_info_section, null);
					TextView sectionTitle = (TextView) headerView.findViewById(R.id.objectInfo_sectionTitle);
					sectionTitle.setText(infoPairs[position].value);
					result = headerView;

				} else {

					result = getActivity().getLayoutInflater().inflate(R.layout.object_info_row, null);

					double juldate = info.jd;
					// The button appears only for a finite date while neither the SKY_BOX nor the
					// CELESTRON_ORIGIN flag is set. An infinite date means no linked ephemeris
					// entry.
					if (!Double.isInfinite(juldate) && !SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {

						Button timeButton = (Button) result.findViewById(R.id.objectInfo_time_btn);
						timeButton.setVisibility(View.VISIBLE);
						timeButton.setTag(position + EVENT_BTN_TAG_BASE);
						timeButton.setOnClickListener(timeButtonHandler);
					}

					TextView label = (TextView) result.findViewById(R.id.objectInfo_label);
					TextView value = (TextView) result.findViewById(R.id.objectInfo_value);

					label.setTextSize(15.0f);

					label.setText(info.label);
					value.setText(info.value);
				}
			}
			return result;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return numPairs == 0;
		}

		/**
		 * Observers are dropped rather than stored, which is why updateObjectInfo calls
		 * invalidateViews.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}

	}

}
