/*
 * Shows one observing list of sky objects: its name and description, one row per object, and an
 * optional settings row on top. It supports edit mode for reordering and deleting, a popup menu
 * per object, bulk DSS image download and sharing. The list is passed in directly or found again
 * by the unique id stored in the arguments. Until it is found, a placeholder empty list stands in
 * and observingListNeedsReload stays true, and user-data events received between onResume and
 * onPause keep retrying the lookup. The adapter and the edit callbacks share sortedSkyObjects and
 * the hasSettings offset, and onPause writes title, description and row order back to the list.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingListArrayMgr;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

//--------------------------------------------------------------------------------------
public class ObservingListFragment extends CustomTitleFragment implements EditableListListener, OnClickListener, TextWatcher,
                                                                 ListSettingsDelegate, OnDismissListener, AdapterView.OnItemClickListener,
																		 UserDataListener
{
	/**
	 * Argument and saved-state keys: the list's unique id, the search row that keys saved scroll
	 * positions, and the edit-button state kept across recreation.
	 */
	private static final String KEY_OBSERVING_LIST = "observingList";
	private static final String KEY_SEARCH_ROW = "searchRow";
	private static final String KEY_EDITING = "editing";

	/**
	 * May be a placeholder made by ObservingList.create() while observingListNeedsReload is true;
	 * code that persists or filters checks that flag first.
	 */
	private ObservingList observingList;
	private boolean observingListNeedsReload = false;
	/**
	 * Edit state read from saved state in onCreate, applied by setEditMode in onResume and reset
	 * to false in onPause.
	 */
	private boolean previouslyEditing = false;

	/**
	 * Rows in display order; adapter positions map into it after the settings-row offset, and
	 * delete and move callbacks change it in place.
	 */
	private ArrayList<SkyObjectHashMap> sortedSkyObjects;
	private EditText nameTF;
	private EditText descriptionTF;
	private TextView descriptionLabel;
	private SSButton moreButton;
	private View settingsRowView;
	private MaterialSwitch highlightObjectsInSkyChartSwitch;
	private TextView filterDescription;
	private EditableListView editableList;
	private ListView mainList;
	private ObjectListAdapter listAdapter;
	private ExtendedFloatingActionButton addObjectButton;
	/**
	 * True when list-view row 0 is the settings row, so every list position is reduced by one
	 * before indexing sortedSkyObjects.
	 */
	private boolean hasSettings;
	/**
	 * Set by the text watcher on either text field; onPause persists title and description only
	 * when it is true.
	 */
	private boolean textHasChanged;
	/**
	 * Set by delete and move; onPause writes sortedSkyObjects back into the list only when it is
	 * true.
	 */
	private boolean listHasChanged;
	private boolean showCommonName = true;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Sort type captured when the view is built and again when the filter button opens the list
	 * settings screen.
	 */
	private int originalSortType;
	/**
	 * Key for this fragment's saved scroll position in ObjectListScrollPoints; stays 0 unless
	 * initializeWithSearchRow supplied one.
	 */
	private int searchRow;
	/**
	 * Row tinted while its popup menu is open; onDismiss clears its background.
	 */
	private View highlightedCell;
	/**
	 * The current user's loaded observations that reference this list; recomputed in refreshList
	 * and matched against an object to set up the popup's observation buttons.
	 */
	private ArrayList<SkyObjectObservation> observations;

	//--------------------------------------------------------------------------------------
	public void initializeWithObservingList(ObservingList observingList)
	{
		// Keeps the list object itself and stores only its unique id in the arguments, so onCreate
		// after recreation can find it again. A null list marks the fragment as needing a reload
		// and leaves any stored id as it was.
		Bundle bundle = getArguments();
		if (bundle == null) bundle = new Bundle();
		this.observingList = observingList;
		this.observingListNeedsReload = (observingList == null);
		if (observingList != null)
			bundle.putString(KEY_OBSERVING_LIST, this.observingList.getUniqueId());

		setArguments(bundle);
	}

	//--------------------------------------------------------------------------------------
	public void initializeWithSearchRow(int searchRow)
	{
		// Adds to the existing arguments rather than replacing them, so a list id stored earlier
		// survives.
		Bundle bundle = getArguments();
		if (bundle == null) bundle = new Bundle();
		bundle.putInt(KEY_SEARCH_ROW, searchRow);
		setArguments(bundle); // For restoration after activity dies.
	}

	//--------------------------------------------------------------------------------------
	private boolean initializeFromArgumentsDuringCreation()
	{
		// Runs in onCreate before any view exists. It returns false only when there are no
		// arguments at all, which leaves observingList as given and searchRow at 0. A list handed
		// in directly is kept; otherwise it is looked up from the stored id.
		Bundle bundle = getArguments();
		if (bundle == null) return false;

		if (observingList == null)
		{
			this.initializeObservingListFromArguments();
		}

		if (bundle.containsKey(KEY_SEARCH_ROW))
			this.searchRow = bundle.getInt(KEY_SEARCH_ROW);

		return true;
	}

	//--------------------------------------------------------------------------------------
	private boolean initializeObservingListFromArguments()
	{
		// Returns true only when a real list was found among the current user's loaded lists.
		// Example: with an id stored while user data is still loading, the lookup yields null, a
		// placeholder is used, the flag becomes true and false is returned; a later data event
		// calls this again. With no id, the flag depends on whether a list was already set before
		// it is replaced by a new empty list.
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(KEY_OBSERVING_LIST))
		{
			String observingListIdentifier = bundle.getString(KEY_OBSERVING_LIST);
			this.observingList = ObservingListArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(observingListIdentifier);
			if (this.observingList == null)
			{
				// List not loaded yet; use a placeholder until the data arrives.
				this.observingListNeedsReload = true;
				this.observingList = ObservingList.create();
			}
			else
				this.observingListNeedsReload = false;
		}
		else
		{
			this.observingListNeedsReload = (observingList == null);
			this.observingList =  ObservingList.create();
		}

		return !this.observingListNeedsReload;
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Arguments must be resolved here because onCreateView reads observingList right away.
		super.onCreate(savedInstanceState);
		initializeFromArgumentsDuringCreation();
		if (savedInstanceState != null)
			this.previouslyEditing = savedInstanceState.getBoolean(KEY_EDITING);
	}

	//--------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Text fields start disabled and are enabled only by setEditMode, which onResume calls
		// after the reload attempt.
		helpFilename = "Observing Lists.html";
		mainView = inflater.inflate(R.layout.observing_list, container, false);
		installCustomTitle(getString(R.string.observingList_title));
		// First the unfiltered sorted objects; refreshList swaps in the sorted and filtered set
		// once the list is real and the sky database is complete.
		sortedSkyObjects = observingList.getSortedObjects();
		originalSortType = observingList.getSortType();
		nameTF = mainView.findViewById(R.id.observingList_nameTF);
		descriptionTF = mainView.findViewById(R.id.observingList_descriptionTF);
		descriptionLabel = mainView.findViewById(R.id.observingList_descriptionLabel);
		editableList = mainView.findViewById(R.id.observingList_editableList);
		mainList = editableList.findViewById(R.id.editableList_mainList);
		editableList.setEditableListListener(this);
		nameTF.setText(observingList.getTitle());
		nameTF.addTextChangedListener(this);
		nameTF.setEnabled(false);
		descriptionTF.setText(observingList.getDescription());
		descriptionTF.addTextChangedListener(this);
		descriptionTF.setEnabled(false);
		// Toggling editBtn flows through onClick into setEditMode.
		editBtn.setOnClickListener(this);

		swipeLayout = editableList.findViewById(R.id.swipeRefresh);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Reloads user data without the activity-wide indicator; the callback in refresh
				// only stops the swipe spinner, and new rows come from handleDataEvent.
				refresh(false);
			}
		});

		// Inflated with no parent, so a single standalone view serves as row 0 each time the
		// adapter is asked for it.
		settingsRowView = inflater.inflate(R.layout.object_list_row_settings, null, true);
		if (this.settingsRowView != null)
		{
			highlightObjectsInSkyChartSwitch = this.settingsRowView.findViewById(R.id.objectList_settingsRow_highlightSwitch);
			if (this.highlightObjectsInSkyChartSwitch != null)
			{
				this.highlightObjectsInSkyChartSwitch.setOnClickListener(this);
				// Checked when this list's name is the one currently highlighted in the sky chart.
				this.highlightObjectsInSkyChartSwitch.setChecked(SkySafariActivity.isListHighlighted(observingList.getListName()));
			}
		}
		filterDescription = mainView.findViewById(R.id.observingList_filterDescription);
		addObjectButton = mainView.findViewById(R.id.observingList_addObjectBtn);
		addObjectButton.setOnClickListener(this);
		moreButton = mainView.findViewById(R.id.observingList_moreButton);
		moreButton.setOnClickListener(this);
		mainList.setOnItemClickListener(this);
		listAdapter = new ObjectListAdapter();
		mainList.setAdapter(listAdapter);

		Utility.removeOverscroll(mainList);
		// Restores the scroll position saved in onPause under this searchRow, using index 1 for
		// both the position and the top offset.
		mainList.setSelectionFromTop(ObjectListScrollPoints.getInstance().getLastSubSearchVisiblePos(this.searchRow, 1),
		                             ObjectListScrollPoints.getInstance().getLastSubSearchTop(this.searchRow, 1));
		// Rows need the completed sky database, so refreshing is postponed until it completes; the
		// listener acts only while the fragment is still attached to an activity.
		if (!SkySafariApp.getInstance().isSkyChartDatabaseComplete())
		{
			SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkyChart.OnSkyDatabaseCompleteListener()
			{
				public void onSkyDatabaseComplete()
				{
					if (isAdded() && getActivity() != null)
						reloadObservingListAndRefresh();
				}
			});
		}
		return this.mainView;
	}

	//--------------------------------------------------------------------------------------
	private boolean shouldShowFilterButton()
	{
		// Hidden while a placeholder is shown; otherwise shown in builds with the settings row, or
		// whenever a filter other than all is active, so that filter can still be changed.
		return !this.observingListNeedsReload && (this.shouldShowSettingsRow() || this.observingList.getFilterType() != ObservingList.OBSERVING_LIST_FILTER_ALL);
	}

	//--------------------------------------------------------------------------------------
	private boolean shouldShowSettingsRow()
	{
		// The settings row, and the hasSettings offset with it, exists only in Plus or Pro builds.
		return SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO;
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void onPause()
	{
		super.onPause();

		// First visible child, captured so its top offset can be saved; an empty list gives null
		// and a saved top of 0.
		View view = mainList.getChildAt(0);

		// The placeholder check keeps the empty placeholder's text from overwriting a list that
		// was never loaded.
		if (this.textHasChanged && !this.observingListNeedsReload)
		{
			observingList.setTitle(nameTF.getText().toString());
			observingList.setDescription(descriptionTF.getText().toString());
			observingList.persistForUserData(null);
		}

		// Written back only when the filter shows all objects, so the array written matches the
		// whole list rather than a filtered subset.
		if (this.listHasChanged && this.observingList.getFilterType() == ObservingList.OBSERVING_LIST_FILTER_ALL)
			this.observingList.repopulateObservingListWithOrderedArray(sortedSkyObjects);
		ObjectListScrollPoints.getInstance().setLastSubSearchVisiblePos(this.searchRow, mainList.getFirstVisiblePosition(), 1);
		ObjectListScrollPoints.getInstance().setLastSubSearchTop(this.searchRow, (view == null) ? 0 : view.getTop(), 1);
		// Removing both listeners pairs with onResume, so data events stop reaching the fragment
		// while it is paused.
		UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
		UserData.currentUserData().removeFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
		// Cleared so that returning from a pushed fragment without saved state starts out of edit
		// mode.
		this.previouslyEditing = false;
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
		// Set before reloading so the adapter count already includes the settings row when rows
		// are rebuilt.
		this.hasSettings = this.shouldShowSettingsRow();
		this.reloadObservingListAndRefresh();

		editBtn.setVisibility(View.VISIBLE);

		// Fast scroll only when more than 100 rows exist at resume time.
		if (sortedSkyObjects.size() > 100) mainList.setFastScrollEnabled(true);
		this.adjustSettingsRowView();
		this.updateFilterButton();
		UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
		UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
		// Called last, after the reload attempt, so a list still missing keeps every input
		// disabled.
		this.setEditMode(this.previouslyEditing);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Store field edit mode.
		outState.putBoolean(KEY_EDITING, editBtn.isChecked());
	}

	//--------------------------------------------------------------------------------------
	private void reloadObservingListAndRefresh()
	{

		// First stage turns a placeholder into the real list when it has loaded, refills the text
		// fields and switch and reapplies the button's current edit state. Second stage rebuilds
		// rows only when the list is real and the sky database is complete.
		if(this.observingListNeedsReload && this.initializeObservingListFromArguments())
		{
			this.observingListNeedsReload = false;
			this.nameTF.setText(observingList.getTitle());
			this.descriptionTF.setText(observingList.getDescription());
			this.highlightObjectsInSkyChartSwitch.setChecked(SkySafariActivity.isListHighlighted(observingList.getListName()));
			this.setEditMode(this.editBtn.isChecked());
		}

		if(!this.observingListNeedsReload && SkySafariApp.getInstance().isSkyChartDatabaseComplete())
		{
			// Reloads the list's objects using the persisted sort and filter settings.
			this.refreshList();
		}
	}

	//--------------------------------------------------------------------------------------
	public  void refresh(final boolean showActivity)
	{
		// With showActivity true the activity-wide indicator is used; with false the call comes
		// from the swipe gesture, so its spinner is the one stopped.
		if (showActivity)
			SkySafariActivity.currentInstance.showActivity(true);

		UserData.loadCurrentUserData(false, new CountCallback()
		{
			@Override
			public void done(int i, ParseException e)
			{
				if (showActivity)
					SkySafariActivity.currentInstance.showActivity(false);
				else
					swipeLayout.setRefreshing(false);
			}
		});
	}

	//--------------------------------------------------------------------------------------
	public void handleDataEvent(String message)
	{
		// While a placeholder is shown, any data event retries the lookup. Once the list is real,
		// only the list data-complete key refreshes rows, so a DATA_LOAD_FINISHED event alone
		// changes nothing.
		if(this.observingListNeedsReload)
			this.reloadObservingListAndRefresh();
		else if(message.equals(ObservingList.getDataCompleteKey()))
		{
			this.reloadObservingListAndRefresh();
		}
	}

	//--------------------------------------------------------------------------------------
	private void refreshList()
	{
		// Rows are rebuilt from the list's persisted sort and filter, and the referencing
		// observations are gathered again so the popup reflects the latest data.
		this.sortedSkyObjects = this.observingList.getSortedAndFilteredObjects();
		this.observations = UserData.currentUserData().getSkyObjectObservationArrayMgr().
										getReferencingObjectsInLoadedObjects(this.observingList);

		// A list with no objects at all moves focus to the name field.
		if (this.sortedSkyObjects.size() == 0 && this.observingList.getSkyObjectsList().size() == 0)
			this.nameTF.requestFocus();

		String anyObservation = this.getString(R.string.observingListFrag_filterShowAny);
		String			observed = this.getString(R.string.observingListFrag_filterShowObserved);
		String			unobserved = this.getString(R.string.observingListFrag_filterShowUnobserved);
		String			unobservedOrUnassociated = this.getString(R.string.observingListFrag_filterShowUnobservedAny);
		String			currentFilterDescription;

		// Maps the filter type to its label; an unknown value falls through to the any-observation
		// label.
		switch (this.observingList.getFilterType())
		{
			case ObservingList.OBSERVING_LIST_FILTER_ALL:
			default:
				currentFilterDescription = anyObservation;
				break;

			case ObservingList.OBSERVING_LIST_FILTER_OBSERVED:
				currentFilterDescription = observed;
				break;

			case ObservingList.OBSERVING_LIST_FILTER_UNOBSERVED:
				currentFilterDescription = unobserved;
				break;

			case ObservingList.OBSERVING_LIST_FILTER_UNOBSERVED_ANY:
				currentFilterDescription = unobservedOrUnassociated;
		}

		// Label is shown inside parentheses below the title.
		filterDescription.setText(String.format("( %s )", currentFilterDescription));
		Utility.reloadListView(mainList, listAdapter);
		this.updateFilterButton();
	}

	//--------------------------------------------------------------------------------------
	private void adjustSettingsRowView()
	{
		// Only the switch stays visible in the settings row; its sub text and make-observing-list
		// button are always hidden here.
		SSButton		makeObservingListButton = this.settingsRowView.findViewById(R.id.objectList_settingsRow_makeObservingListBtn);
		TextView subText = this.settingsRowView.findViewById(R.id.objectList_settingsRow_subText);

		subText.setVisibility(View.GONE);
		makeObservingListButton.setVisibility(View.GONE);
		settingsRowView.requestLayout();
	}


	//--------------------------------------------------------------------------------------
	@Override
	public void downloadDSSImages()
	{
		this.downloadDSSImagesInternal();
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void makeIntoObservingList()
	{

	}

	//--------------------------------------------------------------------------------------
	private void downloadDSSImagesInternal()
	{
		// Checks connectivity before starting the task; with no connection only an alert is shown
		// and nothing downloads.
		if (!Utility.hasNetworkConnection(getActivity(), false))
		{
			String title = getString(R.string.listSettings_dssDownloadAlertTitle);
			String message = getString(R.string.listSettings_noInternetMsg);
			Utility.showAlert(getActivity(), title, message, null);
		}
		else
			new ObservingListFragment.FileDownloader().execute();
	}

	//--------------------------------------------------------------------------------------
	private void showMoreMenu()
	{
		// An empty or null title falls back to a generic menu title.
		String title = observingList.getTitle();
		if (title == null || title.isEmpty())
			title = this.getString(R.string.list_menu_observing_list_title);

		String message = this.getString(R.string.observingListFrag_listMenuMessage);
		String option1 = this.getString(R.string.listSettings_dssDownloadAlertTitle);
		String option2 = this.getString(R.string.skysafari_share);
		String cancel = this.getString(R.string.generic_app_cancel);

		// Positive starts the DSS download, negative shares the list; the neutral cancel choice
		// does nothing.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						ObservingListFragment.this.downloadDSSImages();
						return;

					case DialogInterface.BUTTON_NEGATIVE:
						ObservingListFragment.this.shareObservingList();
						return;
				}
			}
		};

		Utility.showAlertOKCancelNeutral(this.getActivity(), title, message, option1, option2, cancel, clickListener);

	}

	//--------------------------------------------------------------------------------------
	public void onDismiss()
	{
		// Removes the tint set in showPopupMenu once the popup closes.
		highlightedCell.setBackground(null);
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void sortBy(int sortType)
	{
		// Only stores the sort type; rows are re-sorted on the next refreshList, which
		// reloadObservingListAndRefresh runs in onResume.
		observingList.setSortType(sortType);
	}

	@Override
	public void tonightOnlyCheckboxChanged(boolean b)
	{
		// Not applicable in observing lists
	}

	@Override
	public boolean wantsTonightOnlyCheckbox()
	{
		return false;
	}

	//--------------------------------------------------------------------------------------
	private void updateFilterButton()
	{
		// Returns early when the title bar has no filter button.
		if (filterBtn == null) return;

		if (this.shouldShowFilterButton())
		{
			filterBtn.setVisibility(View.VISIBLE);
			filterBtn.setOnClickListener(this);
		}
		else
		{
			filterBtn.setVisibility(View.GONE);
			filterBtn.setOnClickListener(null);
		}
	}

	//--------------------------------------------------------------------------------------
	public void afterTextChanged(Editable textField)
	{
		// setText calls made after the watcher is attached, as in reloadObservingListAndRefresh,
		// also trigger this and flag the text as changed.
		textHasChanged = true;
	}

	//--------------------------------------------------------------------------------------
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
	{

	}

	//--------------------------------------------------------------------------------------
	public boolean deleteItem(int position)
	{
		// List positions include the settings row. Example: with the settings row shown, position
		// 3 removes sortedSkyObjects index 2. Only the local array changes here; onPause writes it
		// back. Edit mode ends when the last row is removed, and the sky chart's highlight is
		// refreshed if this list is highlighted.
		int statusOffset = (this.hasSettings) ? 1 : 0;
		sortedSkyObjects.remove(position - statusOffset);
		this.adjustSettingsRowView();
		if (sortedSkyObjects.size() == 0)
			editableList.setEditing(false);
		this.hasSettings = this.shouldShowSettingsRow();
		if(SkySafariActivity.isListHighlighted(this.observingList.getListName()))
			SkySafariActivity.currentInstance.refreshHighlightedList();
		listHasChanged = true;
		return true;
	}

	//--------------------------------------------------------------------------------------
	public boolean listItemMoveDown(int position)
	{
		// Example: five objects with the settings row shown; position 5 becomes index 4, which is
		// not below 4, so nothing moves and false is returned. A successful move resets the sort
		// type to 0 and persists the list at once.
		int statusOffset = (this.hasSettings) ? 1 : 0;

		position -= statusOffset;

		if (position < sortedSkyObjects.size() - 1)
		{
			listHasChanged = true;
			this.observingList.moveSkyObjectInArray(position, position + 1, sortedSkyObjects);
			observingList.setSortType(0);
			observingList.persistForUserData(null);
			this.adjustSettingsRowView();
			return true;
		}

		return false;
	}

	//--------------------------------------------------------------------------------------
	public boolean listItemMoveUp(int position)
	{
		// Index 0 cannot move up, so the first object, or the settings row giving -1, returns
		// false.
		int statusOffset = (this.hasSettings) ? 1 : 0;
		position -= statusOffset;

		if (position > 0)
		{
			listHasChanged = true;
			this.observingList.moveSkyObjectInArray(position, position - 1, sortedSkyObjects);
			observingList.setSortType(0);
			observingList.persistForUserData(null);
			this.adjustSettingsRowView();
			return true;
		}

		return false;
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A negative index after the offset means the settings row was tapped, which opens list
		// settings; any other row opens its popup menu.
		int statusOffset = (this.hasSettings) ? 1 : 0;

		position -= statusOffset;

		if(position < 0)
		{
			ListSettingsFragment	fragment = new ListSettingsFragment();
			fragment.listSettingsDelegate = this;
			fragment.sortType = this.observingList.getSortType();
			fragment.listTitle = this.observingList.getTitle();
			CommonFragment.addFragment(fragment, this.containerResourceID);
		}
		else
			showPopupMenu(position, view);
	}


	//--------------------------------------------------------------------------------------
	private void	showPopupMenu(final int position, View view)
	{
		// Tints the tapped row with the app tint at alpha 64 of 255 until the popup closes.
		ColorDrawable color = new ColorDrawable(SkySafariActivity.getTintColor());
		color.setAlpha(64);
		view.setBackground(color);
		highlightedCell = view;
		final Context activity = this.getActivity();
		final PopupWindow popupMenu = new PopupWindow(activity);
		popupMenu.setOnDismissListener(this);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View			popupView = inflater.inflate(R.layout.observing_list_menu, null);
		Button			infoBtn = popupView.findViewById(R.id.observing_list_menu_infoBtn);
		Button			observationBtn = popupView.findViewById(R.id.observing_list_menu_createObservationBtn);
		Button			editObservationBtn = popupView.findViewById(R.id.observing_list_menu_editObservationBtn);
		Button			centerBtn = popupView.findViewById(R.id.observing_list_menu_centerBtn);
		// Captured as final so the click handler acts on the object of the row that opened the
		// menu.
		final SkyObjectHashMap sohm = sortedSkyObjects.get(position);
		final SkyObjectID		skyObjectID = sohm.getSkyObjectID();
		OnClickListener menuHandler = new OnClickListener()
		{

				// Each button first dismisses the popup and makes the object the chart's selected
				// object, so info and center act on it.
				public void onClick(View view)
					{
						popupMenu.dismiss();
						SkyChart.setSelectedObject(skyObjectID);
						Settings.updateSelectedObjectInDefaults();
						if (view == infoBtn)
						{
							ObjectInfoFragment fragment = new ObjectInfoFragment();
							CommonFragment.addFragment(fragment, containerResourceID);
						}
						else
						{
							if (view == centerBtn)
							{
								SkySafariActivity.currentInstance.centerSelectedObject();
								CommonFragment.popToFragmentNamed(null);
							}
							else
								if (view == observationBtn || view == editObservationBtn)
								{
									// Invalid objects cannot get observations; the alert text is
									// formatted with the app name.
									boolean isValidObject =  sohm.isValid();
									if(!isValidObject)
									{
										String message = String.format(ObservingListFragment.this.getString(R.string.generic_invalidObject), SkySafariApp.appName());
										Utility.showAlert(ObservingListFragment.this.getActivity(), message, null);
									}
									else
									{
										final String objName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, showCommonName ? SkyObject.kObjectNameStyleCatalogThenCommon : SkyObject.kObjectNameStyleCatalogOnly);
										if(view == observationBtn)
										{
											// The new observation is tied to this list and saved
											// through UserData with the indicator shown until the
											// callback. On success its editor opens and the
											// highlighted list is refreshed; on failure the alert
											// names the object and adds the error text.
											final SkyObjectObservation finalSkyObjectObservation = SkySafariActivity.currentInstance.createNewObservationFor(sohm, ObservingListFragment.this.observingList);
											SkySafariActivity.currentInstance.showActivity(true);
											UserData.currentUserData().addObject(finalSkyObjectObservation, new SaveCallback()
												{
													public void done(ParseException exception)
													{
														SkySafariActivity.currentInstance.showActivity(false);
														if(exception == null)
														{
															ObservationFragment observationFragment = new ObservationFragment();
															observationFragment.initializeWithObservation(finalSkyObjectObservation);
															CommonFragment.addFragment(observationFragment, ObservingListFragment.this.containerResourceID);
															if (SkySafariActivity.isListHighlighted(ObservingListFragment.this.observingList.getListName()))
																SkySafariActivity.currentInstance.refreshHighlightedList();
														}
														else
														{
															String title = getString(R.string.observingList_createObservationAlertTitle);
															String message = String.format(ObservingListFragment.this.getString(R.string.observingList_cantCreateObservation), objName) + "\n\n" + exception.getLocalizedMessage();
															Utility.showAlert(ObservingListFragment.this.getActivity(), title, message, null);
														}
													}
												});

										}
										else if (view == editObservationBtn)
										{
											// Exactly one match opens that observation for
											// editing; any other count opens a list of the
											// matches.
											ArrayList<SkyObjectObservation> observations = ObservingListFragment.this.observingList.findObservationsForSkyObjectInObservations(sohm, ObservingListFragment.this.observations);
											if(observations.size() == 1)
											{
												ObservationFragment observationFragment = new ObservationFragment();
												observationFragment.initializeWithObservation(observations.get(0));
												CommonFragment.addFragment(observationFragment, ObservingListFragment.this.containerResourceID);
											}
											else
											{
												ObservationsFragment observationsFragment = new ObservationsFragment();
												observationsFragment.initializeWithPresetObservations(observations);
												CommonFragment.addFragment(observationsFragment, ObservingListFragment.this.containerResourceID);
											}
										}
									}
								}
						}
					}
			};
		infoBtn.setOnClickListener(menuHandler);
		centerBtn.setOnClickListener(menuHandler);
		observationBtn.setOnClickListener(menuHandler);
		editObservationBtn.setOnClickListener(menuHandler);
		// Local matches decide the edit button: none disables it and more than one switches its
		// label to view/edit.
		ArrayList<SkyObjectObservation> observations = this.observingList.findObservationsForSkyObjectInObservations(sohm, this.observations);
		if (observations.size() == 0)
			editObservationBtn.setEnabled(false);
		else
			if (observations.size() > 1)
				editObservationBtn.setText(R.string.observingList_viewEditObservations);

		popupMenu.setContentView(popupView);
		popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		int popupHeight;
		popupMenu.setFocusable(true);
		// measure(0, 0) passes unspecified specs, giving the popup content's natural size; the
		// width is then padded by 50 pixels.
		popupView.measure(0, 0);
		popupHeight = popupView.getMeasuredHeight();
		popupMenu.setWidth(popupView.getMeasuredWidth() + 50);
		popupMenu.setHeight(popupHeight);
		popupMenu.showAsDropDown(view);
	}

	//--------------------------------------------------------------------------------------
	public ObservingList	getObservingList()
	{
		return this.observingList;
	}

	//--------------------------------------------------------------------------------------
	private void	addObjectToList()
	{
		SearchFragment addFragment = new SearchFragment();
		// The search screen adds objects into this list and is placed in the main content view
		// rather than this fragment's container.
		addFragment.observingListToEdit = this.observingList;
		CommonFragment.addFragment(addFragment, R.id.mainContentView);
	}
	//--------------------------------------------------------------------------------------
	public BaseAdapter getListAdapter()
	{
		return this.listAdapter;
	}

	//--------------------------------------------------------------------------------------
	// Downloads DSS images for every object in the list.
	private class FileDownloader extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * downloading is the loop flag, cleared by cancel, by cache overflow or at the end;
		 * downloadCancelled lets onPostExecute tell a user cancel from a normal finish.
		 */
		private boolean		downloadCancelled;
		private boolean		downloadOverflowed;
		private		boolean		downloading;
		private MaterialProgressDialog progressDialog;
		/**
		 * Unfiltered snapshot taken in onPreExecute, so every object in the list is processed, not
		 * just the rows a filter shows.
		 */
		private ArrayList<SkyObjectHashMap> sortedSkyObjects;
		/**
		 * View size read on the UI thread in onPreExecute and passed into each download request.
		 */
		int			mainViewWidth;
		int			mainViewHeight;

		public FileDownloader()
		{

		}

		@Override
		protected Boolean doInBackground(Void... args)
		{
			// The flag is checked before each object, so a cancel takes effect between downloads.
			// Each object asks whether a download is needed, posts a status title to the UI
			// thread, and downloads only when the cache file is absent; otherwise it pauses 200
			// ms.
			int			downloadedCount = 0;

			for (SkyObjectHashMap sohm : this.sortedSkyObjects)
			{
				if (!downloading)
					break;

				SkyObjectID skyObjectID = sohm.getSkyObjectID();
				String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon);

				// Objects without an id are passed over before the counter, so they do not advance
				// the progress bar.
				if (skyObjectID == null)
					continue;

				DSS_DownloadInfo			downloadInfo = new DSS_DownloadInfo();
				downloadInfo.displayWidth = mainViewWidth;
				downloadInfo.displayHeight = mainViewHeight;
				downloadInfo.objectName = objectName;
				boolean		downloadNeeded = DSSViewerFragment.getInfoForDSSDownload(skyObjectID, downloadInfo);
				int			msgResID = (downloadNeeded) ? R.string.listSettings_downloadingTitle : R.string.listSettings_skippingTitle;
				String		title = String.format(ObservingListFragment.this.getString(msgResID), objectName);
				Runnable updateTitle = new Runnable()
				{
					public void run()
					{
						progressDialog.setTitle(title);
					}
				};

				ObservingListFragment.this.getActivity().runOnUiThread(updateTitle);

				if (downloadNeeded)
				{
					File cacheFile = new File(downloadInfo.imagePath);
					if(!cacheFile.exists())
					{
						Log.i("ListSettingsFragment", "Downloading from: " + downloadInfo.downloadUrl);
						Log.i("ListSettingsFragment", String.format("Downloading to: %s", downloadInfo.imagePath));

						if (Utility.downloadURL(downloadInfo.downloadUrl, downloadInfo.imagePath, null))
						{
							// The cache is flushed after each successful download; a reported
							// overflow stops the loop and triggers the overflow alert.
							downloadOverflowed = Utility.flushDSSCache(false);
							if (downloadOverflowed)
								downloading = false;
						}
					}
					else
						Utility.sleep(200);
				}
				else
					Utility.sleep(200);

				progressDialog.setProgress(++downloadedCount);
			}

			downloading = false;
			// Always true; onPostExecute does not read the value.
			return true;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Back is ignored while the dialog is up and restored in onPostExecute.
			SkySafariActivity.currentInstance.ignoreBackButton = true;
			this.downloading = true;
			this.downloadCancelled = false;
			this.downloadOverflowed = false;
			this.sortedSkyObjects = ObservingListFragment.this.observingList.getSortedObjects();
			this.mainViewWidth = ObservingListFragment.this.mainView.getWidth();
			this.mainViewHeight = ObservingListFragment.this.mainView.getHeight();
			progressDialog = new MaterialProgressDialog(SkySafariActivity.currentInstance);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(1);
			progressDialog.setTitle(R.string.listSettings_downloadDSSImagesBtnTitle);
			// One progress step per object in the snapshot.
			progressDialog.setMax(this.sortedSkyObjects.size());
			progressDialog.show();

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					// Clearing downloading stops the loop before its next object.
					downloadCancelled = true;
					downloading = false;
				}
			});
		}

		@Override
		protected void 	onPostExecute(Boolean dummy)
		{
			SkySafariActivity.currentInstance.ignoreBackButton = false;

			// A cancel shows the cancelled alert; otherwise the dialog is dismissed and an
			// overflow alert follows if the cache overflowed.
			if (this.downloadCancelled)
			{
				String title = ObservingListFragment.this.getString(R.string.listSettings_dssDownloadAlertTitle);
				String message = ObservingListFragment.this.getString(R.string.listSettings_downloadDSSCancelledMsg);
				Utility.showAlert(ObservingListFragment.this.getActivity(), title, message, null);
			}
			else
			{
				if (progressDialog != null)
					progressDialog.dismiss();

				if(this.downloadOverflowed)
				{
					String title = ObservingListFragment.this.getString(R.string.listSettings_dssDownloadAlertTitle);
					String message = ObservingListFragment.this.getString(R.string.listSettings_downloadDSSOverflowedMsg);
					Utility.showAlert(ObservingListFragment.this.getActivity(), title, message, null);
				}
			}
		}
	}

	//--------------------------------------------------------------------------------------
	private class ObjectListAdapter extends BaseAdapter
	{
		public boolean areAllItemsEnabled()
		{
			// False makes the list view ask isEnabled for each row.
			return false;
		}

		public int getCount()
		{
			// Adds one for the settings row; for example four objects with the settings row give a
			// count of 5.
			return (hasSettings) ? sortedSkyObjects.size() + 1 : sortedSkyObjects.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public int getItemViewType(int position)
		{
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Position -1 after the shift is the settings row.
			position = (hasSettings) ? position - 1 : position; // Adjustment for settings row.
			if(position < 0)
				return settingsRowView;

			// A fresh row view is inflated on every call; convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(R.layout.observing_list_row, null, true);
			TextView objLabel = view.findViewById(R.id.observingListRow_mainText);
			TextView descrLabel = view.findViewById(R.id.observingListRow_subText);
			ImageView objImage = view.findViewById(R.id.observingListRow_image);

			SkyObjectHashMap sohm = sortedSkyObjects.get(position);
			if(sohm.isValid())
			{
				SkyObjectID skyObjectID = sohm.getSkyObjectID();
				String[] description = new String[1];
				// The description comes back through the one-element array; a false result greys
				// out the name label.
				boolean enabled = SkyChart.getSkyObjectDescription(skyObjectID, description);
				objLabel.setText(SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, showCommonName ? SkyObject.kObjectNameStyleCatalogThenCommon : SkyObject.kObjectNameStyleCatalogOnly));
				if(!enabled)
					objLabel.setEnabled(false);
				descrLabel.setText(description[0]);
				// Shows the marker on the row of the chart's currently selected object.
				if (SkyObjectID.skyObjectIDsEqual(SkyChart.getSelectedObjectID(), skyObjectID))
				{
					ImageView selectedMarker = view.findViewById(R.id.observingListRow_selected_object);
					selectedMarker.setVisibility(View.VISIBLE);
				}
				objImage.setImageBitmap(Utility.findIconFor(skyObjectID));
			}
			else
			{
				// Unrecognized objects show their stored fallback name in the invalid-object
				// color. RA and Dec are shown formatted only when both strings are present, and
				// both must parse as doubles since Double.valueOf throws otherwise.
				Object[] args = {sohm.getNameForInvalidObject()};
				String objName = ObservingListFragment.this.getString(R.string.observingList_objectUnrecognized);
				objName = String.format(objName, args);
				objLabel.setText(objName);
				objLabel.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));
				String theRA = sohm.getRA();
				String theDec = sohm.getDec();
				if (theRA == null || theRA.length() == 0 || theDec == null || theDec.length() == 0)
					descrLabel.setText(ObservingListFragment.this.getString(R.string.observingList_raDecUnknown));
				else
				{
					Object[] raDecArgs = {SkyChart.formatRightAscension(Double.valueOf(theRA)),
					                      SkyChart.formatDeclination(Double.valueOf(theDec))};
					String upgradeText = ObservingListFragment.this.getString(R.string.observingList_raDecFormat);
					descrLabel.setText(String.format(upgradeText, raDecArgs));
				}
			}

			return view;
		}

		public int getViewTypeCount()
		{
			return 1;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public boolean isEmpty()
		{
			return (getCount() == 0);
		}

		public boolean isEnabled(int position)
		{
			// In edit mode the settings row becomes unclickable; outside edit mode every row is
			// enabled.
			if (editableList.isEditing())
			{
				position = (hasSettings) ? position - 1 : position;
				return (position >= 0);
			}
			else
				return true;
		}
	}

	public void onTextChanged(CharSequence sequence, int start, int before, int count)
	{

	}

	public void onClick(View view)
	{
		if (view == editBtn)
			this.setEditMode(editBtn.isChecked());
		else if (view == addObjectButton)
			addObjectToList();
		else if (view == moreButton)
			this.showMoreMenu();
		else if (view == this.filterBtn)
		{
			// Opens list settings with the current sort; changes come back through sortBy and
			// highlightList.
			this.originalSortType = this.observingList.getSortType();
			ListSettingsFragment		fragment = new ListSettingsFragment();
			fragment.listSettingsDelegate = this;
			fragment.sortType = observingList.getSortType();
			fragment.listTitle = observingList.getTitle();
			fragment.isMeteorShowerList = false;
			CommonFragment.addFragment(fragment, this.containerResourceID);
		}
		else if (view == this.highlightObjectsInSkyChartSwitch)
			this.highlightList(this.highlightObjectsInSkyChartSwitch.isChecked());
	}

	//--------------------------------------------------------------------------------------
	@Override
	public void highlightList(boolean highlight)
	{
		// A null name clears the chart highlight. If the activity reports the list is not
		// highlighted, the switch is unchecked so it matches.
		String listName = (highlight) ? this.observingList.getListName() : null;

		SkySafariActivity.currentInstance.setHighlightedListWithBlock(listName, new Consumer<Boolean>()
		{
			@Override
			public void accept(Boolean highlighted)
			{
				if (!highlighted)
					highlightObjectsInSkyChartSwitch.setChecked(false);
			}
		});
	}

	//--------------------------------------------------------------------------------------
	private void setEditMode(boolean isEditMode)
	{
		// While the list is a placeholder every input stays disabled, whatever mode was asked for.
		if (this.observingListNeedsReload)
		{
			nameTF.setEnabled(false);
			descriptionTF.setEnabled(false);
			addObjectButton.setEnabled(false);
			editBtn.setEnabled(false);
		}
		else
		{
			// Editing is refused while a filter is active, since onPause writes back order only
			// for the unfiltered list; the button is forced unchecked and an alert explains why.
			if (isEditMode && this.observingList.getFilterType() != ObservingList.OBSERVING_LIST_FILTER_ALL)
			{
				editBtn.setEnabled(true); // Preempt "btn" disabling.
				editBtn.setChecked(false); // Ensure current state.
				String alertTitle = this.getString(R.string.observingList_editListTitle);
				String alertMsg = this.getString(R.string.observingList_editChangeWhileFiltered);

				Utility.showAlert(this.getActivity(), alertTitle, alertMsg, null);
			}
			else
			{
				editBtn.setEnabled(true);
				editBtn.setChecked(isEditMode);
				editableList.setEditing(isEditMode);

				if (isEditMode)
				{
					nameTF.setEnabled(true);
					descriptionTF.setEnabled(true);
					descriptionLabel.setVisibility(View.VISIBLE);
					nameTF.requestFocus();
					addObjectButton.setEnabled(false);
				}
				else
				{
					// Leaving edit mode copies the text fields into the list object; onPause
					// persists them when textHasChanged is set.
					addObjectButton.setEnabled(true);
					editableList.requestFocus();
					descriptionLabel.setVisibility(View.GONE);
					nameTF.setEnabled(false);
					descriptionTF.setEnabled(false);
					observingList.setTitle(nameTF.getText().toString());
					observingList.setDescription(descriptionTF.getText().toString());
					Utility.hideKeyboard(ObservingListFragment.this);
				}
			}
		}
	}

	//--------------------------------------------------------------------------------------
	private void	shareObservingList()
	{
		// A null objectId means the list has no server record yet, so there is nothing to export
		// and only an alert is shown.
		final String observingListID = this.observingList.getObjectId();
		final String observingListName = this.observingList.getTitle();

		if (observingListID == null)
		{
			String title = this.getString(R.string.listSettings_emailListBtnTitle);
			String message = String.format(this.getString(R.string.listSettings_emailListDoesntExistMsg), observingListName);
			Utility.showAlert(this.getActivity(), title, message, null);
		}
		else
		{
			SCParse.inst().showSpinner(true);
			// The cloud function returns the exported list as text; the spinner stays up until its
			// callback runs.
			ParseCloud.callFunctionInBackground("exportObservingList",
				new HashMap<String, String>()
				{{
					put("observingListID", observingListID);
				}},
				new FunctionCallback<String>()
				{
					@Override
					public void done(String result, ParseException e)
					{
						SCParse.inst().showSpinner(false);
						if (e == null)
						{
							try
							{
								// The file in the app cache is named from the list title, so a
								// later export of the same title overwrites it.
								File file = new File(getActivity().getCacheDir(), observingListName+".skylist");
								PrintWriter printWriter = new PrintWriter(file);
								printWriter.print(result);
								printWriter.close();

								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("application/x-skysafari_list");
								share.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.observingList_emailtitle), observingListName));
								share.putExtra(Intent.EXTRA_TEXT, getString(R.string.observingList_emailcontent));

								if(file.exists())
								{
									// The file is offered through CachedFileProvider's content URI
									// under its file name, and the share sheet opens only if the
									// file was written.
									share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + file.getName()));
									startActivity(Intent.createChooser(share, getString(R.string.observingList_sendObservingList)));
								}
							}
							catch (IOException error)
							{
								Utility.showAlert(getActivity(), getString(R.string.skysafari_share), error.getLocalizedMessage(), null);
								Log.e("ListSettingsFragment", error.getLocalizedMessage());
							}
						}
						else
						{
							String title = getString(R.string.skysafari_share);
							Utility.showAlert(getActivity(), title,  e.getLocalizedMessage(), null);
							Log.e("ListSettingsFragment", e.getLocalizedMessage());
						}
					}
				});
		}
	}
}
