/*
 * Binds a section header row of the tonight list. The title comes from a string resource id, with
 * -1 meaning none. Unless either SkySafariApp flag is set, a "view all" text and a trailing icon
 * are also filled from resource ids, with defaults where the id is -1. When a flag is set, both
 * are hidden.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class TonightListRowHeaderVH extends TonightListRowBaseVH {

    public final LinearLayout headerContainer;

    public final SSTextView titleTextView;
    public final SSTextView viewAllTextView;

    public final SSImageView iconImageView;

    public TonightListRowHeaderVH(@NonNull View itemView) {
        super(itemView);

        headerContainer = itemView.findViewById(R.id.tonightListHeader_container);

        titleTextView = itemView.findViewById(R.id.tonightListHeader_title);
        viewAllTextView = itemView.findViewById(R.id.tonightListHeader_viewAll);
        iconImageView = itemView.findViewById(R.id.tonightListHeader_icon);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tonight_list_header;
    }

    @Override
    public void bind(@NonNull TonightAtAGlanceFragment.TonightInfo data, @NonNull Context context) {

        // The tag is reset on every bind, so a recycled header view always carries the current
        // item's id.
        headerContainer.setTag(data.itemId);

        try {

            int title_res_id = data.getHeaderTitle();
            // -1 is the no-title value; setting "" clears a title left by an earlier bind.
            if (title_res_id != -1) {
                titleTextView.setText(title_res_id);
            } else {
                titleTextView.setText("");
            }

            // With either flag set, the link text and icon are only hidden and are never filled.
            if (SkySafariApp.CELESTRON_ORIGIN || SkySafariApp.SKY_BOX) {
                viewAllTextView.setVisibility(View.GONE);
                iconImageView.setVisibility(View.GONE);
            } else {

                int subtitle_res_id = data.getHeaderSubtitle();
                if (subtitle_res_id != -1) {
                    viewAllTextView.setText(subtitle_res_id);
                } else {
                    viewAllTextView.setText(R.string.view_all);
                }

                int drawable_res_id = data.getHeaderDrawable();
                if (drawable_res_id != -1) {
                    iconImageView.setImageResource(drawable_res_id);
                } else {
                    iconImageView.setImageResource(R.drawable.v7_angle_right_gray);
                }

            }

        } catch (Exception e) {
            Log.d("TonightListRowHeaderVH", "bind: "+e);
        }

    }

}
