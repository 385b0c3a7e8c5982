/*
 * Shows the on-demand data catalogue as a list in which each row offers a download, shows install
 * status or opens the Apollo missions, and the rows keyed "GAIAStars" and "PGCGalaxies" get an
 * extra button that toggles the data active or inactive. Rows are built from OnDemandDataManager
 * entries and from the StoreDownloadQueue state of each key. The fragment registers as the queue's
 * listener, so state changes rebuild the whole list while progress updates patch only the visible
 * row's bar. One onClick serves every button: a String tag marks the active toggle, otherwise a
 * button-to-key map identifies the row's main button.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
StoreDownloadQueue.DownloadProgressListener
{
	/**
	 * Set in onCreateView and cleared in onDestroy, so it is null whenever no store view exists.
	 */
	static StoreFragment currentInstance;
	private ListView mainList;
	private BaseAdapter listAdapter;
	/**
	 * Snapshot of available entries taken in onCreateView; adapter positions and
	 * positionForDataKey both index into this list.
	 */
	private ArrayList<OnDemandDataEntry> entries;
	/**
	 * Maps each row's main button to its data key. getView removes a key's old mapping before
	 * adding the new button, so each key has at most one button here, from its most recently built
	 * row.
	 */
	private HashMap<Button, String> buttonHashMap;

	/**
	 * Linear search for the index of the first entry whose key equals dataKey, or -1 when the key
	 * is absent, dataKey is null or entries is not loaded yet.
	 */
	private int positionForDataKey(String dataKey)
	{
		int	position = -1;

		if (entries != null && dataKey != null)
		{
			for (int iEntry = 0; iEntry < entries.size(); iEntry++)
			{
				OnDemandDataEntry entry = entries.get(iEntry);

				if (dataKey.equals(entry.getKey()))
				{
					position = iEntry;
					break;
				}
			}
		}

		return position;
	}
	
	@Override
	public void onClick(View view)
	{
		Object tag = view.getTag();
		
		// Only the active toggle buttons get a String tag (set in getView), so this branch handles
		// activation and the else branch handles the download and view buttons.
		if (tag != null && tag instanceof String)
		{
			Button btn = (Button)view;
			// The preference holds an inactive flag that defaults to false; the click flips it and
			// commits synchronously before the chart is touched.
			String key = OnDemandDataManager.getInactivePreferenceKey((String)tag);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences((Context)SkySafariActivity.currentInstance);
			boolean checked = sharedPref.getBoolean(key, false);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(key, !checked);
			editor.commit();

			// checked holds the old value, so !checked means the entry has just become inactive.
			if (!checked)
			{
				btn.setText(R.string.store_inactive);
				// The database work is queued onto the chart renderer's GL thread under its mutex
				// rather than run here on the UI thread.
				SkySafariActivity.currentInstance.chartView.renderer.addGLThreadMutexProtectedRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						// Moves the chart selection to the Sun, then closes the data file whose
						// number matches the tag.
						SkyObjectID soid = new SkyObjectID();
						SkyObjectID.setSunSkyObjectID(soid);
						SkyChart.setSelectedObject(soid);

						if (tag.equals("GAIAStars"))
							SkyDatabase.closeSkyDataFile(8);
						else if (tag.equals("PGCGalaxies"))
							SkyDatabase.closeSkyDataFile(9);
					}
				});
			}
			else
			{
				btn.setText(R.string.store_active);
				// Reactivation reloads the extension databases through the activity, also on the
				// GL thread.
				SkySafariActivity.currentInstance.chartView.renderer.addGLThreadMutexProtectedRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						SkySafariActivity.currentInstance.readExtensionDatabases();
					}
				});
			}
		}
		else
		{
			// Main buttons carry no tag, so they are looked up in the map; a button with no mapped
			// key is ignored.
			String dataKey	= buttonHashMap.get((Button)view);

			if (dataKey != null)
			{
				OnDemandDataEntry entry = OnDemandDataManager.getEntry(dataKey);
				if (entry != null)
				{
					// For an installed entry only the Apollo missions entry acts, and getView
					// labels its button to view missions; other installed entries have the button
					// disabled.
					if (OnDemandDataManager.isDownloaded(dataKey))
					{
						if (OnDemandDataManager.isApolloMissions(dataKey))
							SkySafariActivity.currentInstance.showApolloMissions();
					}
					else
					{
						boolean premiumUser = SubscriptionsFragment.hasPremiumSubscription();

						// Premium-only entries are enqueued only for premium subscribers; the
						// queue then reports its states through onStateChanged, which rebuilds the
						// rows.
						if (!entry.isPremiumOnly() || premiumUser)
							StoreDownloadQueue.getInstance().enqueueDownload(dataKey);
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		currentInstance = this;
		mainView = inflater.inflate(R.layout.store, container, false);
		installCustomTitle(this.getString(R.string.store_ondemand_title));
		buttonHashMap = new HashMap<>();
		entries = OnDemandDataManager.getAvailableEntries();

		mainList = (ListView) mainView.findViewById(R.id.store_mainList);
		mainList.setOnItemClickListener(this);
		listAdapter = new StoreListAdapter();
		mainList.setAdapter((StoreListAdapter)listAdapter);
		Utility.removeOverscroll(mainList);
		mainList.setDivider(null);
		// Registers for download callbacks; onResume repeats this and onDestroy removes it.
		StoreDownloadQueue.getInstance().setListener(this);
		return mainView;
	}
	
   @Override
	public void onDestroy()
	{
		super.onDestroy();
		StoreDownloadQueue queue = StoreDownloadQueue.getInstance();

		// Clears the listener only if it is still this fragment, so a newer instance that
		// registered later keeps its callbacks.
		if (queue.getListener() == this)
			queue.setListener(null);
		currentInstance = null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
   // DownloadProgressListener
	@Override
	public void onProgressChanged(String dataKey, float progress)
	{
		if (mainList != null && entries != null)
		{
			// Progress is written straight into the visible row's bar instead of reloading the
			// whole list.
			int position = positionForDataKey(dataKey);

			if (position >= 0)
			{
				int	first = mainList.getFirstVisiblePosition(), last = mainList.getLastVisiblePosition();

				if (position >= first && position <= last)
				{
					// getChildAt counts from the first visible row: with first = 3 and position =
					// 5 the row is child 2. Positions outside first..last have no view and are
					// skipped.
					View rowView = mainList.getChildAt(position - first);

					if (rowView != null)
					{
						ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.storeRow_progressBar);

						// progress is scaled by the bar's maximum as a fraction, so 0.25 with a
						// maximum of 100 sets 25.
						if (progressBar != null)
							progressBar.setProgress((int)(progress * progressBar.getMax()));
					}
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		StoreDownloadQueue.getInstance().setListener(this);
		Utility.reloadListView(mainList, listAdapter);
	}
	
	@Override
	public void onStateChanged(String dataKey, StoreDownloadQueue.DownloadState state)
	{
		// Any state change redraws every row, so labels, descriptions and bar visibility follow
		// the new state.
		Utility.reloadListView(mainList, listAdapter);
	}
	
	private class StoreListAdapter extends BaseAdapter
	{
		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}
		
		@Override
		public int getCount()
		{
			return entries.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return -1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			OnDemandDataEntry entry = entries.get(position);
			LayoutInflater inflater	= getActivity().getLayoutInflater();
			// A new row view is inflated on every call, so its buttons and listeners are always
			// set up fresh for this entry.
			View rowView = inflater.inflate(R.layout.store_row, null, true);
			String key = entry.getKey();
			String title = entry.getTitle(), description = entry.getDescription();
			TextView titleView = (TextView)rowView.findViewById(R.id.storeRow_titleView);
			TextView descriptionView = (TextView)rowView.findViewById(R.id.storeRow_descriptionView);
			ImageView imageView = (ImageView)rowView.findViewById(R.id.storeRow_imageView);
			Button btn = (Button)rowView.findViewById(R.id.storeRow_purchaseBtn);
			ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.storeRow_progressBar);

			btn.setOnClickListener(StoreFragment.this);
			// values().remove drops one existing mapping whose value is this key, keeping a single
			// button per key in the map.
			buttonHashMap.values().remove(key);
			buttonHashMap.put(btn, key);
			
			// Only these two keys get the active toggle; it is enabled once the data is
			// downloaded, and its label follows the stored inactive flag.
			if (key.equals("GAIAStars") || key.equals("PGCGalaxies"))
			{
				Button activeBtn = (Button)rowView.findViewById(R.id.storeRow_activeBtn);

				activeBtn.setVisibility(View.VISIBLE);
				activeBtn.setOnClickListener(StoreFragment.this);
				activeBtn.setTag(key);
				String activekey = OnDemandDataManager.getInactivePreferenceKey(key);
				Context context = SkySafariActivity.currentInstance;
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				boolean checked = sharedPref.getBoolean(activekey, false);
				activeBtn.setText(checked ? R.string.store_inactive : R.string.store_active);
				activeBtn.setEnabled(OnDemandDataManager.isDownloaded(key));
			}

			titleView.setText(title);

			boolean userHasPremiumSubscription = SubscriptionsFragment.hasPremiumSubscription();
			StoreDownloadQueue queue = StoreDownloadQueue.getInstance();
			StoreDownloadQueue.DownloadState state = queue.getState(key);
			
			// States are checked in priority order: installed, queued, downloading, extracting,
			// premium-locked, then downloadable. Only the downloading state shows the bar, seeded
			// from the queue's current progress so a rebuilt row does not start empty.
			if (OnDemandDataManager.isDownloaded(key))
			{
				if (OnDemandDataManager.isApolloMissions(key))
				{
					btn.setText(StoreFragment.this.getText(R.string.store_viewMissions));
					btn.setEnabled(true);
				}
				else
				{
					btn.setText(StoreFragment.this.getText(R.string.store_installed));
					btn.setEnabled(false);
				}

				descriptionView.setText(description);
				progressBar.setVisibility(View.GONE);
			}
			else if (state == StoreDownloadQueue.DownloadState.QUEUED)
			{
				btn.setText(StoreFragment.this.getText(R.string.store_download));
				btn.setEnabled(false);
				descriptionView.setText(R.string.store_download_queued);
				progressBar.setVisibility(View.GONE);
			}
			else if (state == StoreDownloadQueue.DownloadState.DOWNLOADING)
			{
				btn.setText(StoreFragment.this.getText(R.string.store_download));
				btn.setEnabled(false);
				descriptionView.setText(description);
				progressBar.setVisibility(View.VISIBLE);
				float progress = queue.getProgress(key);
				progressBar.setProgress((int)(progress * progressBar.getMax()));
			}
			else if (state == StoreDownloadQueue.DownloadState.EXTRACTING)
			{
				btn.setText(StoreFragment.this.getText(R.string.store_download));
				btn.setEnabled(false);
				descriptionView.setText(R.string.store_download_extracting);
				progressBar.setVisibility(View.GONE);
			}
			else if (entry.isPremiumOnly() && !userHasPremiumSubscription)
			{
				btn.setText(StoreFragment.this.getText(R.string.store_price_subscription_only));
				btn.setEnabled(false);
				descriptionView.setText(description + " - " + getString(R.string.ondemand_premium_only));
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				btn.setText(StoreFragment.this.getText(R.string.store_download));
				btn.setEnabled(true);
				descriptionView.setText(description);
				progressBar.setVisibility(View.GONE);
			}

			// A non-positive drawable id leaves the row's image view unchanged.
			int resID = entry.getDrawableId();

			if (resID > 0)
			{
				Resources res = getActivity().getResources();
				Drawable drawable = res.getDrawable(resID);
				imageView.setImageDrawable(drawable);
			}

			return rowView;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		
		@Override
		public boolean hasStableIds()
		{
			return false;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}
	}
}
