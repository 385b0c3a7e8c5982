package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityStopFollowingSaveCallback implements SaveCallback {
    final SkySafariActivityStopFollowingClickListener this$0;

    SkySafariActivityStopFollowingSaveCallback(final SkySafariActivityStopFollowingClickListener outer) {
        this.this$0 = outer;
    }

    /**
     * e is not checked, so the UI update, highlight and block(true) also run after a failed save.
     */
    public void done(ParseException e) {
        this.this$0.val$activity.updateUIForObservingStatusStatistics();
        this.this$0.val$activity.setHighlightedList(this.this$0.val$listName);
        if (this.this$0.val$block != null) {
            this.this$0.val$block.accept(true);
        }
    }
}
