/*
 * Lets the user reorder toolbar icons by dragging and toggle whether each one is visible, working
 * on the list returned by the toolbar's getToolbarIconOrderAndVisibility. Each row is labelled by
 * where it lands: in the portrait toolbar, in the landscape toolbar only, or only in the menu. The
 * split comes from counting visible entries until the device's limit for that orientation is
 * reached. Any edit sets changed and recomputes the two boundary indices, and onPause writes the
 * list back to the toolbar and lays it out again only when changed is set. The static helpers
 * compute these limits and boundaries from the current device and orientation and can be called
 * without a fragment instance.
 */
package com.norvelin.skysafari;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SettingsConfigureToolbarFragment extends CustomTitleFragment implements View.OnClickListener, Constants {

    private final static String TAG = "SettingsConfigureToolbarFragment";
    /**
     * Icon limits per device class and orientation; the two app flags tested in
     * getMaxToolbarIconsForOrientation apply the phone-portrait limit of 5 whatever the device or
     * orientation.
     */
    private final static int kMaxToolbarIcons_Phone_Portrait = 5;
    private final static int kMaxToolbarIcons_Phone_Landscape = 10;
    private final static int kMaxToolbarIcons_Tablet_Portrait = 10;
    private final static int kMaxToolbarIcons_Tablet_Landscape = 20;
    /**
     * Index of the last row that fits in the portrait toolbar; rows at or below it get the
     * portrait label, and it is recomputed after every edit.
     */
    private int maxIdxForPortrait;
    private int maxIdxForLandscape;
    private ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> iconConfigs;

    private RecyclerView mainRecycler;
    private Adapter adapter;

    /**
     * Set by toggles, drags and reset; onPause pushes the list to the toolbar only when it is
     * true, then clears it.
     */
    private boolean changed;

    private void iconConfigsChanged() {
        changed = true;
        iconConfigsUpdateIndices();
    }

    private void iconConfigsUpdateIndices() {
        maxIdxForPortrait = getMaxIconConfigIndexForOrientation(iconConfigs, Configuration.ORIENTATION_PORTRAIT);
        maxIdxForLandscape = getMaxIconConfigIndexForOrientation(iconConfigs, Configuration.ORIENTATION_LANDSCAPE);
    }

    public static int getMaxIconConfigIndexForCurrentOrientation(ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> iconConfigs) {
        return getMaxIconConfigIndexForOrientation(iconConfigs, SkySafariActivity.currentInstance.getResources().getConfiguration().orientation);
    }

    /**
     * Counts visible entries in list order and returns the index at which the count reaches the
     * limit, so hidden entries before that index fall inside the range. With a limit of 5 and
     * visibility [T,F,T,T,T,T,F], the count reaches 5 at index 5, so 5 is returned. If fewer
     * entries are visible than the limit, the last index is returned, which is -1 for an empty
     * list.
     */
    public static int getMaxIconConfigIndexForOrientation(ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> iconConfigs, int orientation) {
        int maxIcons = getMaxToolbarIconsForOrientation(orientation);
        int count = 0;
        int index = 0;
        while (index < iconConfigs.size()) {
            if (iconConfigs.get(index).visible) ++count;
            if (count >= maxIcons) return index;
            ++index;
        }
        return iconConfigs.size() - 1;
    }

    public static int getMaxToolbarIconsForCurrentOrientation() {
        return getMaxToolbarIconsForOrientation(SkySafariActivity.currentInstance.getResources().getConfiguration().orientation);
    }

    public static int getMaxToolbarIconsForOrientation(int orientation) {
        // isTablet is an int flag, where any nonzero value means tablet.
        boolean isTablet = (SkySafariActivity.isTablet != 0);
        boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN) {
            return kMaxToolbarIcons_Phone_Portrait;
        } else if (isTablet) {
            return landscape ? kMaxToolbarIcons_Tablet_Landscape : kMaxToolbarIcons_Tablet_Portrait;
        } else {
            return landscape ? kMaxToolbarIcons_Phone_Landscape : kMaxToolbarIcons_Phone_Portrait;
        }
    }

    public boolean deleteItem(int index) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Edits are made to this list, and onPause hands it back to the toolbar.
        iconConfigs = SkySafariActivity.currentInstance.toolbar.getToolbarIconOrderAndVisibility();
        iconConfigsUpdateIndices();
        mainView = inflater.inflate(R.layout.configure_toolbar, container, false);

        installCustomTitle(getString(R.string.configureToolbar_title));
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setOnClickListener(this);

        mainRecycler = (RecyclerView) mainView.findViewById(R.id.configuretoolbar_mainRecycler);

        adapter = new Adapter();
        mainRecycler.setAdapter(adapter);

        // The callback enables long-press drag up and down and disables swiping, so rows can be
        // reordered but never removed.
        ItemMoveCallback itemTouchHelperCallback = new ItemMoveCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        touchHelper.attachToRecyclerView(mainRecycler);

        mainRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainRecycler.requestLayout();

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Writes the order and visibility back, lays out the icons again and invalidates the main
        // toolbar so it redraws with the new configuration.
        if (changed) {
            SkySafariActivity.currentInstance.toolbar.setToolbarIconOrderAndVisibility(iconConfigs);
            SkySafariActivity.currentInstance.toolbar.layoutToolbarIcons();
            SkySafariActivity.currentInstance.mainToolbar.invalidate();
            SkySafariActivity.currentInstance.mainToolbar.requestLayout();
            changed = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Only row switches are CompoundButtons here; each one's tag holds the row index set in
        // onBindViewHolder.
        if (view instanceof CompoundButton) {
            CompoundButton switchView = (CompoundButton) view;
            int index = (Integer) view.getTag();
            SkySafariActivityToolbar.ToolbarIconVisibility cfg = iconConfigs.get(index);
            Boolean visible = switchView.isChecked();
            // Settings and menu entries are always forced visible, whatever the switch shows.
            if (cfg.toolbarIconTag.equals(SkySafariActivityToolbar.kToolbarSettings) || cfg.toolbarIconTag.equals(SkySafariActivityToolbar.kToolbarMenu)) visible = true;
            cfg.visible = visible;
            // Removing and re-adding at the same index leaves the order unchanged.
            iconConfigs.remove(index);
            iconConfigs.add(index, cfg);
            // A toggle at or below the landscape boundary can move both boundaries, so every row
            // is rebound; rows past it only change themselves. Rebinding happens in the next
            // layout pass, after iconConfigsChanged below has recomputed the indices.
            if (index <= maxIdxForLandscape) {
                adapter.notifyDataSetChanged();
                mainRecycler.requestLayout();
            } else {
                adapter.notifyItemChanged(index);
            }
            iconConfigsChanged();
        } else if (view == resetBtn) {
            // Replaces the working list with the toolbar's defaults after the reset and marks it
            // changed, so onPause writes it back.
            SkySafariActivity.currentInstance.toolbar.resetToolbarConfigurationToDefaults();
            iconConfigs = SkySafariActivity.currentInstance.toolbar.getToolbarIconOrderAndVisibility();
            adapter.notifyDataSetChanged();
            mainRecycler.requestLayout();
            SkySafariActivity.currentInstance.mainToolbar.invalidate();
            SkySafariActivity.currentInstance.mainToolbar.requestLayout();
            iconConfigsChanged();
        }
    }

    private class Adapter extends RecyclerView.Adapter<SSViewHolder> implements ItemTouchHelperAdapter {

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public int getItemCount() {
            return iconConfigs.size();
        }

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent, R.layout.configure_toolbar_row);
        }

        @Override
        public void onBindViewHolder(SSViewHolder holder, int index) {
            int position = index;

            SkySafariActivityToolbar.ToolbarIconVisibility cfg = iconConfigs.get(position);
            holder.icon.setImageResource(SkySafariActivity.currentInstance.toolbar.getIconForToolbarItem(cfg.toolbarIconTag));
            holder.text.setText(SkySafariActivity.currentInstance.toolbar.getTitleForToolbarItem(cfg.toolbarIconTag, false));
            // Labels follow the boundaries: on a phone in portrait with a boundary of 4, rows 0–4
            // get the portrait label, rows up to maxIdxForLandscape the landscape-or-menu label,
            // and later rows the menu-only label.
            if (position <= maxIdxForPortrait) holder.detailText.setText(getString(R.string.generic_portrait_orientation));
            else if (position <= maxIdxForLandscape) holder.detailText.setText(getString(R.string.toolbar_menu_or_landscape));
            else holder.detailText.setText(getString(R.string.toolbar_menu_only));
            boolean settings = cfg.toolbarIconTag.equals(SkySafariActivityToolbar.kToolbarSettings);
            boolean menu = cfg.toolbarIconTag.equals(SkySafariActivityToolbar.kToolbarMenu);
            boolean isSettableInLandscape = !settings && !menu;
            // Settings and menu rows show as checked but are hidden with INVISIBLE, which keeps
            // their space in the layout, and are disabled, so they cannot be toggled.
            holder.switchView.setChecked(cfg.visible || !isSettableInLandscape);
            // The tag is set again on every bind because drags change row positions, and onClick
            // reads the index from it.
            holder.switchView.setTag(index);
            holder.switchView.setOnClickListener(SettingsConfigureToolbarFragment.this);
            holder.switchView.setVisibility(isSettableInLandscape ? View.VISIBLE : View.INVISIBLE);
            holder.switchView.setEnabled(isSettableInLandscape);
        }

        /**
         * Both branches do the same remove and insert: moving index 1 to 3 in [A,B,C,D,E] gives
         * [A,C,D,B,E]. A drag reports one step per row passed, so the moves are usually adjacent
         * swaps, and rebinding both rows refreshes their labels and switch tags.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                SkySafariActivityToolbar.ToolbarIconVisibility fromCfg = iconConfigs.remove(fromPosition);
                iconConfigs.add(toPosition, fromCfg);
                iconConfigsChanged();
            } else {
                SkySafariActivityToolbar.ToolbarIconVisibility fromCfg = iconConfigs.remove(fromPosition);
                iconConfigs.add(toPosition, fromCfg);
                iconConfigsChanged();
            }
            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
        }
    }

    private interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private class ItemMoveCallback extends ItemTouchHelper.Callback {
        private ItemTouchHelperAdapter helperAdapter;

        ItemMoveCallback(ItemTouchHelperAdapter helperAdapter) {
            this.helperAdapter = helperAdapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // No swipe directions are allowed, which matches isItemViewSwipeEnabled returning
            // false.
            final int endDragFlags = 0;
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, endDragFlags);
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Passes the adapter positions of the dragged row and the row it is over, and
            // returning true accepts the move.
            helperAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Highlights a row while it is being dragged; clearView sets it back to the
            // transparent key background when the drag ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof SSViewHolder) {
                    viewHolder.itemView.setBackgroundColor(Utility.colorFromAttr(R.attr.colorPrimary));
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof SSViewHolder) {
                viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.key_background_transparent, getActivity().getTheme()));
            }
        }

    }

}
