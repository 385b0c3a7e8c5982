/*
 * Shows one event in the Tonight list. The constructor looks up the row's views and sets a
 * gradient background, and bind writes the event's description, date and time strings.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TonightListRowEventsVH extends TonightListRowBaseVH {
    public final ConstraintLayout eventFinderContainer;
    public final SSTextView eventItemTitleTextView;
    public final SSTextView eventItemDateTextView;
    public final SSTextView eventItemTimeTextView;
    public final ImageView eventItemCalendarImageView;
    public final ImageView eventItemClockImageView;
    public final ImageView eventItemRightArrowImageView;

    public TonightListRowEventsVH(View itemView) {
        super(itemView);
        eventFinderContainer = itemView.findViewById(R.id.eventFinder_container);
        // The background is set once here, when the holder is created, not on each bind. A layout
        // without the container simply skips it, while the other lookups are stored without
        // checks.
        if(eventFinderContainer != null) eventFinderContainer.setBackgroundResource(R.drawable.v7_tonight_gradient_events);
        eventItemTitleTextView = itemView.findViewById(R.id.eventFinder_itemTitle);
        eventItemDateTextView = itemView.findViewById(R.id.eventFinder_itemDate);
        eventItemTimeTextView = itemView.findViewById(R.id.eventFinder_itemTime);
        eventItemCalendarImageView = itemView.findViewById(R.id.eventFinder_itemCalendar);
        eventItemClockImageView = itemView.findViewById(R.id.eventFinder_itemClock);
        eventItemRightArrowImageView = itemView.findViewById(R.id.eventFinder_itemRightArrow);
    }

    public int getLayoutRes() {
        return R.layout.events_list_item;
    }
    /**
     * Only the three text views change per bind; the calendar, clock and arrow images keep what
     * the layout gives them.
     */
    public void bind(TonightAtAGlanceFragment.TonightInfo data, Context ctx) {
        eventItemTitleTextView.setText(data.eventObj.description);
        eventItemDateTextView.setText(data.eventObj.dateStr);
        eventItemTimeTextView.setText(data.eventObj.timeStr);
    }
}
