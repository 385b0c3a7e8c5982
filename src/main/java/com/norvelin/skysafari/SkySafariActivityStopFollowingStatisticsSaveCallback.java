/*
 * Save callback for stopping to follow the statistics. When the save is done, it refreshes the
 * statistics UI, highlights the list named by the click listener, and reports true to the optional
 * block.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityStopFollowingStatisticsSaveCallback implements SaveCallback {
    final SkySafariActivityStopFollowingStatisticsClickListener clickListener;

    SkySafariActivityStopFollowingStatisticsSaveCallback(final SkySafariActivityStopFollowingStatisticsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void done(ParseException e) {
        this.clickListener.activity.updateUIForObservingStatusStatistics();
        // listName and block are read from the click listener that created this callback.
        this.clickListener.activity.setHighlightedList(this.clickListener.listName);
        if (this.clickListener.block != null) {
            this.clickListener.block.accept(true);
        }
    }
}
