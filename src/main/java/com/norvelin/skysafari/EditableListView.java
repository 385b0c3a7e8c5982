/*
 * Wraps a ListView with move-up, move-down and delete buttons, and switches between a normal mode
 * and an editing mode in which tapping a row selects it. The layout supplies the children, bound
 * in onFinishInflate. The EditableListListener supplies the adapter and carries out each move or
 * delete, returning whether it happened, so it must be set before any button press or
 * clearSelection. While editing, the list's own item click listener is set aside and restored when
 * editing ends.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EditableListView extends LinearLayout implements View.OnClickListener {
	
	private View topBtns; // contains our up/down/delete buttons
	private View topSeparator;
	private View bottomSeparator;
	ListView listView; // derived from layout of this class
	Button moveUpBtn; // derived from layout of this class
	Button moveDownBtn; // derived from layout of this class
	Button trashBtn; // derived from layout of this class

	/**
	 * Read only in setEditing, so a change takes effect at the next setEditing call.
	 */
	public boolean canReorder = true;

	Button genericBtn;
	SwipeRefreshLayout swipeLayout;

	/**
	 * Position of the selected row, -1 when none.
	 */
	private int selectedRow = -1;
	
	private boolean editing;
	
	private EditableListListener editableListListener;
	/**
	 * Item click listener the list had before editing began, restored when editing ends.
	 */
	private AdapterView.OnItemClickListener oldOnItemClickListener;
	private AdapterView.OnItemClickListener editItemClickListener;
	
	public EditableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditableListView (Context context) {
		super(context);
	}	

	public EditableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void enableBtns(boolean enable) {
		moveUpBtn.setEnabled(enable);
		moveDownBtn.setEnabled(enable);
		trashBtn.setEnabled(enable);
		
	}
	
	/**
	 * Unchecks the selected row, reloads the list through the listener's adapter and disables all
	 * three buttons.
	 */
	public void clearSelection() {
		if (selectedRow != -1) 
			listView.setItemChecked(selectedRow, false);
		
		final BaseAdapter adapter = editableListListener.getListAdapter();
		Utility.reloadListView(listView, adapter);
		selectedRow = -1;
		enableBtns(false);
	}
	
	public void deletedItemAt(int position) {
		// need to clear selection here
		clearSelection();
	}
	
	
	public EditableListListener getEditableListListener() {
		return editableListListener;
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Acts on the list's checked position, not selectedRow, and does nothing when no row is
	 * checked. After a successful move the check follows the item: moving row 3 up checks row 2,
	 * and moving it down checks row 4. A successful delete clears the selection instead.
	 */
	@Override
	public void onClick(View v) {
		final BaseAdapter adapter = editableListListener.getListAdapter();
		int position = listView.getCheckedItemPosition();
		if (position != -1) {
			if (v == moveUpBtn) {
					if (editableListListener.listItemMoveUp(position)) {
						int newpos = position - 1;
						listView.setItemChecked(newpos, true);
						selectedRow = newpos;

						adapter.notifyDataSetChanged();
						listView.invalidateViews();
						listView.smoothScrollToPosition(newpos);
					}
			}
			else if (v == moveDownBtn) {
					if (editableListListener.listItemMoveDown(position)) {
						int newpos = position + 1;
						listView.setItemChecked(newpos, true);
						selectedRow = newpos;
						Utility.reloadListView(listView, adapter);
						listView.smoothScrollToPosition(newpos);
					}

			}
			else if (v == trashBtn) {
					if (editableListListener.deleteItem(position)) {
						deletedItemAt(position);
					}

			}
		}
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView)findViewById(R.id.editableList_mainList);
		topBtns = findViewById(R.id.editableList_bottomBtns);
		moveUpBtn = (Button)findViewById(R.id.editableList_upBtn);
		moveDownBtn = (Button)findViewById(R.id.editableList_downBtn);
		trashBtn = (Button)findViewById(R.id.editableList_trashBtn);
		topSeparator = findViewById(R.id.editableList_topBtnsSeparator);
		bottomSeparator = findViewById(R.id.editableList_bottomBtnsSeparator);
		genericBtn = (Button)findViewById(R.id.editableList_genericBtn);

		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);

		moveUpBtn.setOnClickListener(this);
		moveDownBtn.setOnClickListener(this);
		trashBtn.setOnClickListener(this);
		
		// Tapping the selected row again clears the selection; tapping another row records it and
		// enables the buttons.
		editItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (position == selectedRow) {
					clearSelection();
				} else {
					enableBtns(true);
					
					selectedRow = position;
				}
				
			}
		};

	}

	public void setEditableListListener(EditableListListener editableListListener) {
		this.editableListListener = editableListListener;
	}

	/**
	 * Single-choice mode while editing lets rows be checked, and no choice mode applies otherwise.
	 * The button state taken from the checked position is then overridden for up and down by
	 * canReorder, so they can be enabled with nothing selected; onClick ignores them in that case.
	 */
	public void setEditing(boolean editing) {
		final boolean oldValue = this.editing;
		this.editing = editing;

		listView.setChoiceMode(editing? ListView.CHOICE_MODE_SINGLE: ListView.CHOICE_MODE_NONE);
		int position = listView.getCheckedItemPosition();
		enableBtns(position != -1);
		
		topBtns.setVisibility(this.editing ? View.VISIBLE  : View.GONE);
		topSeparator.setVisibility(this.editing ? View.VISIBLE : View.GONE);
		bottomSeparator.setVisibility(this.editing? View.VISIBLE: View.GONE);

		moveUpBtn.setEnabled(canReorder);
		moveDownBtn.setEnabled(canReorder);
		// Make the buttons invisible without changing the layout
		moveUpBtn.setVisibility(canReorder ? View.VISIBLE : View.INVISIBLE);
		moveDownBtn.setVisibility(canReorder ? View.VISIBLE : View.INVISIBLE);
		
		// The listener swap runs only on a real change of mode, so calling with true twice does
		// not save the editing listener as the one to restore.
		if (oldValue != this.editing) {
			if (this.editing) {
				oldOnItemClickListener = listView.getOnItemClickListener();
				listView.setOnItemClickListener(editItemClickListener);
			} else {
				// Restores the saved listener only if the editing one is still installed, leaving
				// in place any listener other code set during editing.
				if (listView.getOnItemClickListener() == editItemClickListener)
					listView.setOnItemClickListener(oldOnItemClickListener);
				oldOnItemClickListener = null;
			}
			
		}
	}


}
