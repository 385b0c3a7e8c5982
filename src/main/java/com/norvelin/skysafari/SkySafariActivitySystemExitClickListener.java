/*
 * A dialog listener that ends the process with exit status -1 on any button, without checking
 * which button was pressed.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivitySystemExitClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;

    SkySafariActivitySystemExitClickListener(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        System.exit(-1);
    }
}
