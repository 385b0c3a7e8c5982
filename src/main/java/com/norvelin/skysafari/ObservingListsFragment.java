/*
 * Shows the user's observing lists and lets the user open, pick, create, delete and reorder them.
 * It works in one of two modes. With no requiredSkyObjectDict, every list is one row. With one
 * set, the rows are split under two headings: lists containing that object, then (if
 * showListsWithoutObject) lists without it. onResume rebuilds both arrays from UserData, refreshes
 * the title, reloads the list view and registers for the data-complete key; handleDataEvent
 * repeats the same refresh and onPause unregisters. The adapter and onItemClick share one
 * position-to-array mapping, while delete and move go through ObservingListArrayMgr by index.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingListArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;

public class ObservingListsFragment extends CustomTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener, EditableListListener, UserDataListener {

	/**
	 * When non-null, switches the fragment into the two-section mode and hides the create and edit
	 * buttons.
	 */
	SkyObjectHashMap requiredSkyObjectDict;
	
	/**
	 * When false, lists lacking the object are not collected and getCount shows only the
	 * containing section.
	 */
	boolean showListsWithoutObject;    // Only used if requiredSkyObject is not nil
	/**
	 * Holds every list when no object is required, otherwise only the lists that lack it; each
	 * refresh replaces it with a new reference.
	 */
	private ArrayList<ObservingList> observingLists;
	/**
	 * Holds the lists containing the required object; it stays empty when requiredSkyObjectDict is
	 * null.
	 */
	private ArrayList<ObservingList> observingListsWithObject;
	private Button createNewListBtn;
	private TextView noListsLabel;
	private EditableListView editableList;
	private ListView mainList;
	private SwipeRefreshLayout swipeLayout;
	private ListAdapter listAdapter;
	
	/**
	 * When set, the fragment acts as a picker: a fixed title, a tap hands the list back and pops,
	 * and the create and edit buttons are hidden.
	 */
	ObservingListPickedListener listPickedListener;

	/**
	 * Both arrays are replaced before filling, so any earlier references to the old arrays keep
	 * stale contents.
	 */
	private void refreshObservingLists() {
		observingLists = new ArrayList<ObservingList>();
		observingListsWithObject = new ArrayList<ObservingList>();
		ArrayList<ObservingList> loadedObservingLists = UserData.currentUserData().getObservingLists(); 
		if (loadedObservingLists != null)
			if (requiredSkyObjectDict == null)
				observingLists = loadedObservingLists;
			else {
	 			// Each list's sorted objects are compared with isEqualToSkyObject, and the first
	 			// match ends the inner loop.
	 			for (ObservingList observingList : loadedObservingLists) {
					ArrayList<SkyObjectHashMap> listObjects = observingList.getSortedObjects();
					boolean listHasSkyObject = false;
					for (SkyObjectHashMap requiredSkyObject : listObjects) {
						if (requiredSkyObject.isEqualToSkyObject(requiredSkyObjectDict)) {
							listHasSkyObject = true;
							break;
						}
					}
					// A list goes into at most one array; a list without the object is kept only
					// when showListsWithoutObject is true.
					if (listHasSkyObject)
						observingListsWithObject.add(observingList);
					else if (showListsWithoutObject)
						observingLists.add(observingList);
				}
			}
		// noListsLabel is only looked up in Plus/Pro builds inside onCreateView, so without it the
		// arrays are still rebuilt but no label is updated.
		if (noListsLabel == null)
			return;
		// The label can only appear in the object mode, when both arrays are empty; in plain mode
		// it stays hidden even with zero lists.
		if (requiredSkyObjectDict != null) {
			final int listCount = observingLists.size() + observingListsWithObject.size();
			noListsLabel.setVisibility(listCount == 0 ? View.VISIBLE : View.GONE);
		} else
			noListsLabel.setVisibility(View.GONE);
	}
	
	/**
	 * onCreateView calls this before onResume has filled the arrays, so null arrays count as zero.
	 * For example, 2 lists with the object plus 3 without gives the title count 5.
	 */
	private void refreshTitle() {
		if (listPickedListener != null)
			installCustomTitle(getString(R.string.observingListsFrag_titleWhenPicker));
		else {
			final String title = getString(R.string.observingListsFrag_title);
			final int numObservingLists = (observingLists == null ? 0 : observingLists.size()) +
										  (observingListsWithObject == null ? 0 : observingListsWithObject.size());
			installCustomTitle(String.format(title,numObservingLists));
		}
	}
	
    /**
     * Inserts an untitled list at index 0 of the user's data while the activity indicator shows.
     * On success it opens the new list in an ObservingListFragment in the same container; on
     * failure it shows the error text in an alert.
     */
    public void createNewObservingList() {
    	final ObservingList newList = ObservingList.create();
    	newList.setTitle(getString(R.string.observingListsFrag_untitledList));
    	SkySafariActivity.currentInstance.showActivity(true);
    	UserData.currentUserData().insertObject(newList,0,new SaveCallback() {
			public void done(ParseException e) {
				SkySafariActivity.currentInstance.showActivity(false);
				if (e == null) {
					final ObservingListFragment objectListFrag = new ObservingListFragment();
					objectListFrag.initializeWithObservingList(newList);
			    	CommonFragment.addFragment(objectListFrag, containerResourceID);
					return;
				}
				final String alertTitle = getString(R.string.observingListsFrag_createNewList);
				final String alertMsg = getString(R.string.observingListsFrag_createNewListFailed) +
						"\n\n" + e.getLocalizedMessage();
				Utility.showAlert(getActivity(), alertTitle, alertMsg, null);
			}
		});
    }
    
    /**
     * Returns true at once; the removal happens later and only on the positive button. listIndex
     * is applied to the manager's loaded objects, not to observingLists.
     */
    @Override
    public boolean deleteItem(final int listIndex) {
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlog, int which) {
				if (which != DialogInterface.BUTTON_POSITIVE) {
					return;
				}
		    	SkySafariActivity.currentInstance.showActivity(true);
		    	ObservingListArrayMgr observingListMgr = ObservingListArrayMgr.getArrayMgrForUser(null);
		    	final ObservingList list = observingListMgr.getLoadedObjects().get(listIndex);
		    	// The name is read before removal so the highlight check can still run after the
		    	// list is deleted.
		    	final String listName = list.getListName();
		    	observingListMgr.removeLoadedObject(list,new DeleteCallback() {
					public void done(ParseException e) {
						SkySafariActivity.currentInstance.showActivity(false);
						// On success the title is recounted and the editable list drops the row;
						// if the deleted list was the highlighted one, the highlight is cleared.
						if (e == null) {
							refreshTitle();
							editableList.deletedItemAt(listIndex);
							if (SkySafariActivity.isListHighlighted(listName))
								SkySafariActivity.currentInstance.setHighlightedList(null);
							return;
						}
						final String alertTitle = getString(R.string.observingListsFrag_deleteListTitle);
						final String alertMsg = getString(R.string.observingListsFrag_deleteListFailMsg) +
								"\n\n" + e.getLocalizedMessage();
						Utility.showAlert(getActivity(), alertTitle, alertMsg, null);
						return;
					}
				});
			}
		};
		final String title = getString(R.string.observingListsFrag_deleteListTitle);
		final String msg = getString(R.string.observingListsFrag_deleteListConfirm);
		SSAlertDialogBuilder b = new SSAlertDialogBuilder(getActivity());
		b.setTitle(title);
		b.setMessage(msg);
		b.setPositiveButton(R.string.generic_app_delete,dialogListener);
		b.setNegativeButton(R.string.generic_app_cancel,dialogListener);
		b.show();
		return true;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return listAdapter;
	}
	
	public void handleDataEvent(String event) {
    	if (event.equals(ObservingList.getDataCompleteKey())) {
    		refreshObservingLists();
    		refreshTitle();
    		Utility.reloadListView(mainList, listAdapter);
    	}
	}

    public void importStaticObservingList() {
		CommonFragment.addFragment(new StaticObservingListsFragment(), R.id.mainContentView);
    }
    
	@Override
	public boolean listItemMoveDown(int listIndex) {
    	// This is the last valid index. With a count of 4, index 2 moves to 3, while index 3
    	// returns false and nothing moves.
    	final int numObjLists = listAdapter.getCount() - 1;
    	if (listIndex < numObjLists) {
    		ObservingListArrayMgr.getArrayMgrForUser(null).moveLoadedObject(listIndex, listIndex+1);
    		return true;
    	}
    	return false;
	}
	
	@Override
	public boolean listItemMoveUp(int listIndex) {
    	// Index 0 is already at the top, so only indices from 1 upward move.
    	if (listIndex >= 1) {
    		ObservingListArrayMgr.getArrayMgrForUser(null).moveLoadedObject(listIndex, listIndex-1);
    		return true;
    	}
    	return false;
	}
	
	@Override
	public void onClick(View view) {
		// The three-button alert maps positive to creating a list and negative to importing a
		// built-in list; neutral is cancel and does nothing.
		if (view == createNewListBtn) {
			final String alertTitle = getString(R.string.observingListsFrag_createListTitle);
			final String alertMsg = getString(R.string.observingListsFrag_createListMessage);
			final String createNewBtn = getString(R.string.observingListsFrag_createNewList);
			final String importListBtn = getString(R.string.observingListsFrag_importList);
			final String cancelBtn = getString(R.string.generic_app_cancel);
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						createNewObservingList();
					else if (which == DialogInterface.BUTTON_NEGATIVE)
						importStaticObservingList();
				}
			};
			Utility.showAlertOKCancelNeutral(getActivity(), alertTitle, alertMsg, createNewBtn,
					importListBtn, cancelBtn, clickListener);
		} else if (view == editBtn) {
			// Toggling edit mode also disables the create button, so no list is added while rows
			// are being edited.
			final boolean editing = editBtn.isChecked();
			editableList.setEditing(editing);
			createNewListBtn.setEnabled(!editing);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A help file is set only when the fragment is not acting as a picker.
    	if (listPickedListener == null)
    		helpFilename = "Observing Lists.html";
		mainView = inflater.inflate(R.layout.observing_lists, container, false);
		// Process files in the Observing Lists dir.
		ObservingListsMgr.scanForObservingLists();
		// The arrays may still be null here; refreshTitle counts them as zero until onResume
		// refreshes.
		refreshTitle();
		editableList = (EditableListView) mainView.findViewById(R.id.observingLists_editableList);
		mainList = (ListView) editableList.findViewById(R.id.editableList_mainList);
		swipeLayout = (SwipeRefreshLayout) editableList.findViewById(R.id.swipeRefresh);
		// A swipe calls refresh(false), so the swipe spinner (not the activity indicator) is
		// stopped when loading ends.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				refresh(false);				
			}
		});
		// Editing, creating and the no-lists label exist only in Plus/Pro builds; in other builds
		// those fields stay null.
		if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
			editableList.setEditableListListener(this);
			editBtn.setVisibility(View.VISIBLE);
			editBtn.setOnClickListener(this);
			createNewListBtn = (Button) mainView.findViewById(R.id.observingLists_createNewBtn); 
			createNewListBtn.setOnClickListener(this);
			noListsLabel = (TextView) mainView.findViewById(R.id.observingLists_noListsLabel);
			if (listPickedListener != null || requiredSkyObjectDict != null) {
				createNewListBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.GONE);
			}
		}
		mainList.setOnItemClickListener(this);
		listAdapter = new ListAdapter();				
		mainList.setAdapter(listAdapter);
	    Utility.removeOverscroll(mainList);
		return mainView;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same position mapping as getView. With 2 lists containing the object: 0 is a
		// heading, 1–2 are those lists, 3 is a heading, and 4 onward index observingLists at
		// position-4.
		ObservingList observingList = null;
		
		if (requiredSkyObjectDict == null)
			observingList = observingLists.get(position);
		else {
			if (position == 0 || position == 1+observingListsWithObject.size())
				return;
			if (position < 1+observingListsWithObject.size()) {
				observingList = observingListsWithObject.get(position-1);
			} else if (position >= 2+observingListsWithObject.size()) {
				observingList = observingLists.get(position-(2+observingListsWithObject.size()));
			}
		}
		// Heading positions and any position outside both ranges end here without action.
		if (observingList == null)
			return;
		if (listPickedListener != null) {
			listPickedListener.observingListPicked(observingList);
			popFragment();
			return;
		}
		final ObservingListFragment objectListFrag = new ObservingListFragment();
		objectListFrag.initializeWithObservingList(observingList);
    	CommonFragment.addFragment(objectListFrag, containerResourceID);
	}

	@Override
	public void onPause() {
		super.onPause();
    	// Paired with the registration in onResume, so handleDataEvent only runs while the
    	// fragment is resumed.
    	UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshObservingLists();
		refreshTitle();
		Utility.reloadListView(mainList,listAdapter);
    	UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
	}
	
	/**
	 * The completion callback only ends the progress indication; it ignores both the count and the
	 * error.
	 */
	public void refresh(final boolean showActivity) {
    	if (showActivity)
    		SkySafariActivity.currentInstance.showActivity(true);
    	UserData.loadCurrentUserData(false, new CountCallback() {
    		public void done(int count,ParseException error) {
		    	if (showActivity)
		    		SkySafariActivity.currentInstance.showActivity(false);
		    	else
		    		swipeLayout.setRefreshing(false);
    		}
    	});
	}

	/**
	 * Builds every row fresh with no recycling. Data-set observers are kept by BaseAdapter, so
	 * notifications from this adapter reach the list view; the fragment reloads the list through
	 * Utility.reloadListView.
	 */
	private class ListAdapter extends BaseAdapter {

		/**
		 * Inflates a new row each time. Until the list's data is available it shows an empty title
		 * with the fetching text; after that it shows the title and the number of sky objects.
		 */
		private View getRowView(ObservingList observingList) {
			ObservingListsFragment thisClass = ObservingListsFragment.this;
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.observing_lists_row, null, true);
			TextView mainText = (TextView) view.findViewById(R.id.observingListsRow_mainText);
			TextView numObjects = (TextView) view.findViewById(R.id.observingListsRow_numObjects);
			if (!observingList.isDataAvailable()) {
				mainText.setText("");
				numObjects.setText(R.string.generic_app_fetching);
			} else {
				mainText.setText(observingList.getTitle());
				numObjects.setText(String.format(thisClass.getString(R.string.observingListsFrag_numObjects), observingList.getSkyObjectsList().size()));
			}
			return view;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// isEnabled still returns true for headings; onItemClick is what ignores taps on them.
			return false;
		}

		@Override
		public int getCount() {
			// In object mode with showListsWithoutObject, both headings are always counted, so 0
			// lists with and 3 without gives 5. Otherwise 2 lists with the object gives 3, and 0
			// gives 0 with no heading.
			if (observingLists == null && observingListsWithObject==null)
				return 0;
			if (requiredSkyObjectDict == null) {
				if (observingLists == null)
					return 0;
				return observingLists.size();
			}
			if (showListsWithoutObject)
				return 1 + observingLists.size() + 1 + observingListsWithObject.size();
			final int count = observingListsWithObject.size();
			return count == 0 ? count : 1+count;
		}
		
		@Override
		public int getItemViewType(int position) {
			return -1;		// Nothing is reused
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is only the position, matching hasStableIds returning false.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Always reports non-empty, even when getCount is 0.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View reusableView, ViewGroup containerView) {
			if (requiredSkyObjectDict == null) {
				if (position < observingLists.size())
					return getRowView(observingLists.get(position));
			} else {
				// Positions 0 and 1+observingListsWithObject.size() are headings; position 0 gets
				// the containing-object text and the other gets the without-object text.
				if (position == 0 || position == 1+observingListsWithObject.size()) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View view = inflater.inflate(R.layout.list_section_heading, null, true);
					TextView mainText = (TextView) view.findViewById(R.id.listSection_mainText);
					int resID = position==0 ? R.string.observingListsFrag_listsContainingObject :
						R.string.observingListsFrag_listsWithoutObject; 
					mainText.setText(getText(resID));
					return view;
				} else if (position < 1+observingListsWithObject.size())
					return getRowView(observingListsWithObject.get(position-1));
				else if (position >= 2+observingListsWithObject.size())
					return getRowView(observingLists.get(position-(2+observingListsWithObject.size())));
			}
			// Reached for any position the mapping does not cover, such as a plain-mode position
			// past the end of observingLists.
			return null;
		}
		
	}
}
