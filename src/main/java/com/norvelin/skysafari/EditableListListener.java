package com.norvelin.skysafari;

import android.widget.BaseAdapter;

/**
 * Owner of the data shown in an EditableListView: gives the adapter and carries out the moves and
 * deletes the list's edit bar asks for. Each returns true when the list changed.
 */
public interface EditableListListener {

	BaseAdapter getListAdapter();

	boolean listItemMoveUp(int position);

	boolean listItemMoveDown(int position);

	boolean deleteItem(int position);
}
