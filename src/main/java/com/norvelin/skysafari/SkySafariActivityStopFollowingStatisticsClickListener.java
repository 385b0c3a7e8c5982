/*
 * Dialog click listener. The positive button stops following observing-status statistics for the
 * current user, and the save callback finishes the work; any other button reports false to the
 * optional block.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

import com.norvelin.skysafari.scparse.SCParseUser;

import java.util.function.Consumer;

class SkySafariActivityStopFollowingStatisticsClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;
    final Consumer block;
    final String listName;

    SkySafariActivityStopFollowingStatisticsClickListener(final SkySafariActivity activity, final String listName, final Consumer block) {
        this.activity = activity;
        this.listName = listName;
        this.block = block;
    }

    /**
     * The positive button stops following, and block(true) waits for the save callback.
     */
    public void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // This branch returns without calling block; the save callback calls it later with
            // true.
            SCParseUser.currentUser().getUserObservingStatusStatistics().stopFollowingObservingStatusStatistics(new SkySafariActivityStopFollowingStatisticsSaveCallback(this));
            return;
        }
        // block may be null, and then nothing is reported.
        if (this.block != null) {
            this.block.accept(false);
        }
    }
}
