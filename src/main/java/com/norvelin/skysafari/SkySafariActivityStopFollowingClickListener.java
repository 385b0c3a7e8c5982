package com.norvelin.skysafari;

import android.content.DialogInterface;

import com.norvelin.skysafari.scparse.SCParseUser;

import java.util.function.Consumer;

class SkySafariActivityStopFollowingClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity val$activity;
    final Consumer val$block;
    final String val$listName;

    SkySafariActivityStopFollowingClickListener(final SkySafariActivity activity, final String listName, final Consumer consumer) {
        this.val$activity = activity;
        this.val$listName = listName;
        this.val$block = consumer;
    }

    /**
     * -1 is DialogInterface.BUTTON_POSITIVE. That button stops following, and block(true) waits
     * for the save callback.
     */
    public void onClick(DialogInterface dialog, int button) {
        if (button == -1) {
            SCParseUser.currentUser().getUserObservingStatusStatistics().stopFollowingObservingStatusStatistics(new SkySafariActivityStopFollowingSaveCallback(this));
            return;
        }
        // Any other button reports false right away. block may be null.
        if (this.val$block != null) {
            this.val$block.accept(false);
        }
    }
}
