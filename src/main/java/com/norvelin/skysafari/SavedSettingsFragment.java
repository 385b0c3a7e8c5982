/*
 * Lists the current user's saved settings records and lets the user open, add, import, delete and
 * reorder them. The adapter reads every count and row directly from
 * UserData.currentUserData().getSavedSettings(), so after each notifyDataSetChanged the list shows
 * whatever that shared array holds. Reordering and deletion go through SavedSettingsArrayMgr, and
 * the EditableListView calls back into this class. Tapping a row, or creating a new record, pushes
 * a SavedSettingsEditFragment with its savedSettings field set. onPause records the item count and
 * onResume compares against it to decide whether SettingsMainFragment must update.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.SavedSettingsArrayMgr;
import com.norvelin.skysafari.scparse.UserData;

public class SavedSettingsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener {
	EditableListView editableList;
	SavedSettingsListAdapter listAdapter;
	ListView mainList;
	ViewGroup contentView;
	Button saveNewBtn;
	Button importBtn;
	/**
	 * Item count captured in onPause; onResume compares it with the current count.
	 */
	int oldNumObjects;
	// The web repository of settings files: a setting, on this machine by default.
	public static String REPOSITORY_URL = System.getProperty("skysafari.repository.baseURL", "http://127.0.0.1:8080/repositories/");

	/**
	 * Shows the busy indicator and starts an asynchronous removal, returning true at once; the row
	 * is taken out of the list only in the callback, and only when the removal succeeded.
	 */
	@Override
	public boolean deleteItem(final int position) {
		SkySafariActivity.currentInstance.showActivity(true);

		DeleteCallback done = new DeleteCallback() {

			@Override
			public void done(ParseException e) {
				SkySafariActivity.currentInstance.showActivity(false);
				if (e == null) {
					editableList.deletedItemAt(position);
				}
				else {
					Utility.showAlert(getActivity(), "Delete Saved Settings", "Unable to delete saved settings", null);
				}
			}
		};
		
		// Positions map straight into the user-data array, which is the same order the adapter
		// displays.
		SavedSettings whichObj = UserData.currentUserData().getSavedSettings().get(position);
		SavedSettingsArrayMgr arrayMgr = SavedSettingsArrayMgr.getArrayMgrForUser(null);
		arrayMgr.removeLoadedObject(whichObj, done);
	    return true;
	}

	@Override
	public BaseAdapter getListAdapter() { return listAdapter; }
	
	@Override
	public boolean listItemMoveDown(int position) {
		// The last row cannot move down: with 3 items, position 2 returns false, while position 1
		// moves to index 2.
		if (position < (listAdapter.getCount() - 1)) {
			SavedSettingsArrayMgr arrayMgr = SavedSettingsArrayMgr.getArrayMgrForUser(null);
			arrayMgr.moveLoadedObject(position, position + 1);
			return true;
		}

		return false;
	}
	
	@Override
	public boolean listItemMoveUp(int position) {
		// The first row cannot move up, so position 0 returns false and leaves the order
		// unchanged.
		if (position >= 1) {
			SavedSettingsArrayMgr arrayMgr = SavedSettingsArrayMgr.getArrayMgrForUser(null);
			arrayMgr.moveLoadedObject(position, position - 1);
			return true;
		}

		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v == saveNewBtn) {
			// The new record is built from the live settings and inserted at index 0, which is why
			// the callback scrolls to the top.
			final SavedSettings savedSettings = SavedSettingsMgr.createSavedSettings(SkySafariActivity.currentInstance.settings);
			SaveCallback done = new SaveCallback() {

				@Override
				public void done(ParseException e) {
					UserData.currentUserData().getSavedSettings();
					listAdapter.notifyDataSetChanged();
					mainList.smoothScrollToPosition(0);

					// The editor opens on the new record only after the insert callback has run.
					SavedSettingsEditFragment f = new SavedSettingsEditFragment();
					f.savedSettings = savedSettings;
					addFragment(f, containerResourceID);
				}
			};
			
			UserData ud = UserData.currentUserData();
			ud.insertObject(savedSettings, 0, done);
		}
		else if (v == importBtn) {
			WebViewFragment wvf = new WebViewFragment();
			// The repository URL gets a fixed skyset directory query plus the current theme's
			// prefix, and the page opens in a WebViewFragment in the main content view.
			String url = REPOSITORY_URL + "?dir=skyset&theme=" + ThemeHelper.themePrefixForCurrentTheme(getActivity());
			wvf.initializeWithTitleAndUrl(getString(R.string.setsaved_repo), url);
			CommonFragment.addFragment(wvf, R.id.mainContentView);
		}
		else if (v == editBtn) {
			// While rows are in edit mode, new and import are disabled, so the list cannot grow
			// during reordering or deletion.
			boolean isEditing = editBtn.isChecked();
			editableList.setEditing(isEditing);
			saveNewBtn.setEnabled(!isEditing);
			importBtn.setEnabled(!isEditing);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "Settings Files.html";
		mainView = inflater.inflate(R.layout.saved_settings_list, container, false);
		installCustomTitle(getString(R.string.setsaved_title));

		contentView = (ViewGroup) mainView.findViewById(R.id.savedSettings_contentView);
        saveNewBtn = (Button) mainView.findViewById(R.id.savedSettings_saveNewBtn);
        importBtn = (Button) mainView.findViewById(R.id.savedSettings_importBtn);
        editableList = (EditableListView) mainView.findViewById(R.id.savedSettings_editableList);
        // The ListView lives inside the EditableListView, so it is looked up from that view rather
        // than from mainView.
        mainList = (ListView) editableList.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);

		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);
        saveNewBtn.setOnClickListener(this);
        importBtn.setOnClickListener(this);
		this.listAdapter = new SavedSettingsListAdapter();
        
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        mainList.setOnItemClickListener(this);
        
		return mainView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SavedSettingsEditFragment f = new SavedSettingsEditFragment();
		// The tapped position indexes the same array the adapter shows, so the editor receives
		// that row's record object.
		f.savedSettings = UserData.currentUserData().getSavedSettings().get(position);
		addFragment(f, containerResourceID);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remember the count so onResume can tell whether anything was added
		UserData.currentUserData().getSavedSettings();
		oldNumObjects = UserData.currentUserData().getSavedSettings().size();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws on return, so for example a title changed in the edit fragment appears in its
		// row.
		listAdapter.notifyDataSetChanged();
		mainList.invalidateViews();

		// With 4 records at pause and 5 at resume (for example after an import or a new record),
		// SettingsMainFragment is told to update; edits that keep the count do not trigger it.
		if (UserData.currentUserData().getSavedSettings().size() != oldNumObjects) {
			SettingsMainFragment.updateIfNeeded();
		}
	}
	
	/**
	 * Holds no data of its own; every call reads the current user-data array, and getItem returns
	 * null, so callers must use the position against that array instead.
	 */
	private class SavedSettingsListAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() { return true; }

		@Override
		public void registerDataSetObserver(DataSetObserver observer) { super.registerDataSetObserver(observer); }

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) { super.unregisterDataSetObserver(observer); }

		@Override
		public int getCount() { return UserData.currentUserData().getSavedSettings().size(); }

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) { return (long) position; }

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE tells the ListView not to recycle these rows, matching
			// getView's choice to inflate a new row on every call.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            
            View cellView = getActivity().getLayoutInflater().inflate(R.layout.saved_settings_item, null, true);
		    
		    ImageView imageView = (ImageView)cellView.findViewById(R.id.savedSettingsItem_image);
		    TextView mainText = (TextView)cellView.findViewById(R.id.savedSettingsItem_mainText);
		    
		    SavedSettings details = UserData.currentUserData().getSavedSettings().get(position);
		    mainText.setText(details.getTitle());
			return cellView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are just positions, and positions change when rows move or are deleted, so the
			// ids are not stable.
			return false;
		}

		@Override
		public boolean isEmpty() {
			return UserData.currentUserData().getSavedSettings().size() == 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}
}
