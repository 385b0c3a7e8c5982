/*
 * Dialog click listener that fixes the items array and flag when it is built. Each click forwards
 * them, together with the dialog and the clicked index, to the fragment's
 * _lambda$showImportSourceDialog$15$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

public final class ImportSourceClickListener implements DialogInterface.OnClickListener {
    public final PhotoGalleryFragment fragment;
    public final CharSequence[] items;
    public final boolean flag;

    public ImportSourceClickListener(PhotoGalleryFragment fragment, CharSequence[] items, boolean flag) {
        this.fragment = fragment;
        this.items = items;
        this.flag = flag;
    }

    /**
     * In a list dialog, which is the tapped item's position in items; button presses pass a
     * negative button constant instead.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment._lambda$showImportSourceDialog$15$com_norvelin_skysafari_PhotoGalleryFragment(this.items, this.flag, dialog, which);
    }
}
