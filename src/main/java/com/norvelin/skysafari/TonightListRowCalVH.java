/*
 * Shows one calendar entry in the Tonight list, with its summary and description reduced to plain
 * text.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.jsoup.Jsoup;

public class TonightListRowCalVH extends TonightListRowBaseVH {
    public final ConstraintLayout calendarItemContainer;
    public final SSTextView calendarTitleTextView;
    public final SSTextView calendarDescriptionTextView;

    public TonightListRowCalVH(@NonNull View itemView) {
        super(itemView);
        calendarItemContainer = (ConstraintLayout) itemView.findViewById(R.id.tonightListCal_container);
        calendarTitleTextView = itemView.findViewById(R.id.tonightListCalTitle);
        calendarDescriptionTextView = itemView.findViewById(R.id.tonightListCalDesc);
    }

    public int getLayoutRes() {
        return R.layout.tonight_list_cal;
    }
    public void bind(TonightAtAGlanceFragment.TonightInfo data, Context ctx) {
        // Jsoup.parse(...).text() drops the markup and keeps only the text, so "<b>Full Moon</b>"
        // becomes "Full Moon". Both fields of data.calObj are expected to be non-null.
        String titleToSet = Jsoup.parse(data.calObj.summary).text();
        String descriptionToSet = Jsoup.parse(data.calObj.description).text();
        calendarTitleTextView.setText(titleToSet);
        calendarDescriptionTextView.setText(descriptionToSet);
    }
}
