/*
 * Callback for a tap on an item at a position, carrying a changed flag.
 */
package com.norvelin.skysafari;

import android.view.View;

interface ItemClickListener {
    void onItemClick(View view, int position, boolean changed);
}
