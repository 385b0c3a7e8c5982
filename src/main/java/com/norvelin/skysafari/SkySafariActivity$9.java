package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivity$9 implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;

    SkySafariActivity$9(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Every button ends the process, with exit status -1.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        System.exit(-1);
    }
}
