/*
 * Holds the optional child views of one RecyclerView row, looked up once by id when the holder is
 * built, and offers helpers to inflate a row from a layout, paint a two-color gradient background,
 * and enable or disable the row with all its children together.
 */
package com.norvelin.skysafari;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public class SSViewHolder extends RecyclerView.ViewHolder {

	public final ImageView icon;
	public final TextView text;
	public final TextView detailText;
	public final SSImageView rightIcon;
	public final SSCheckBox cb;
	public final MaterialSwitch switchView;

	/**
	 * findViewById yields null for any id absent from the inflated layout, so each field may be
	 * null and callers must check.
	 */
	public SSViewHolder(View view) {
		super(view);
		icon = view.findViewById(R.id.ssviewholder_item_icon);
		text = view.findViewById(R.id.ssviewholder_item_text);
		detailText = view.findViewById(R.id.ssviewholder_item_detail_text);
		rightIcon = view.findViewById(R.id.ssviewholder_item_righticon);
		cb = view.findViewById(R.id.ssviewholder_item_cb);
		switchView = view.findViewById(R.id.ssviewholder_item_switch);
	}

	public static SSViewHolder create(ViewGroup parent, int layoutID) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
		// the layout params resolve.
		View view = inflater.inflate(layoutID, parent, false);
		return new SSViewHolder(view);
	}

	public static void styleTableViewCell(final View item, final int startColor, final int endColor, boolean horizontal) {
		GradientDrawable bg;
		if (horizontal) {
			// LEFT_RIGHT takes the start and end colors and draws from one end to the other
			bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
		}
		else {
			// TOP_BOTTOM starts from the top with the start color and draws down to the end color
			bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
		}

		// A card's corner radius is copied onto the gradient so the background matches the card's
		// rounded shape.
		if(item instanceof MaterialCardView) {
			float radius = ((MaterialCardView) item).getRadius();
			bg.setCornerRadius(radius);
		}

		item.setBackground(bg);
	}

	public void setEnabled(boolean enabled) {
		// Children are set too, since disabling itemView alone leaves each child's own enabled
		// state unchanged.
		itemView.setEnabled(enabled);

		// Any of these may be null if the layout doesn't contain it
		if(null != icon) icon.setEnabled(enabled);
		if(null != text) text.setEnabled(enabled);
		if(null != detailText) detailText.setEnabled(enabled);
		if(null != rightIcon) rightIcon.setEnabled(enabled);
		if(null != cb) cb.setEnabled(enabled);
		if(null != switchView) switchView.setEnabled(enabled);
	}
	
}
