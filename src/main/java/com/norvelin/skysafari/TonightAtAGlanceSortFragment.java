/*
 * Lets the user reorder the sections of the Tonight at a Glance screen and switch each one on or
 * off, and gives other code the resulting list of section titles. Two maps keyed by list position
 * hold the state: one maps each position to a section title, the other to an on/off flag. Both are
 * loaded from shared preferences as JSON, checked against the build's default section set, edited
 * through a drag-to-reorder RecyclerView and written back when the fragment pauses. Dragging goes
 * through an ItemTouchHelper callback that forwards selection, move and release events to the
 * adapter. The adapter swaps entries in both maps at once, so each title keeps its own flag.
 * getEnabledElementsInOrder reads the stored maps afresh on each call.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TonightAtAGlanceSortFragment extends CustomTitleFragment {

    private static final String TONIGHT_SORT_PREF = "tonightSortPref";
    /**
     * Preference keys for the JSON of the position-to-flag map and of the position-to-title map,
     * both in the TONIGHT_SORT_PREF file.
     */
    private static final String TONIGHT_ELEMENTS_SORT_ENABLE = "tonightSortElementsEnable";
    private static final String TONIGHT_ELEMENTS_SORT_ORDER = "tonightSortElementsOrder";
    /**
     * These keys are localized titles read when the class is first loaded, so
     * SkySafariActivity.currentInstance must already be set by then. The saved order stores these
     * same strings, so if they change, the containsAll check in getElementsOrderMap discards the
     * saved order.
     */
    public static final String SUN_MOON_KEY = SkySafariActivity.currentInstance.getString(R.string.sun_moon);
    public static final String EVENTS_KEY = SkySafariActivity.currentInstance.getString(R.string.titleEvents);
    public static final String CALENDAR_KEY = SkySafariActivity.currentInstance.getString(R.string.titleCalendar);
    public static final String SOLAR_SYSTEM_KEY = SkySafariActivity.currentInstance.getString(R.string.settings_opt_solarsystem);
    public static final String DEEP_SKY_KEY = SkySafariActivity.currentInstance.getString(R.string.settings_opt_deepsky);
    public static final String FEATURED_ARTICLE_KEY = SkySafariActivity.currentInstance.getString(R.string.tonight_feature_title);
    public static final String LIGHT_POLLUTION_KEY = SkySafariActivity.currentInstance.getString(R.string.tonight_light_pollution);
    public static final String PICTURE_OF_THE_DAY_KEY = SkySafariActivity.currentInstance.getString(R.string.tonight_picture_of_the_day);
    public static final String ORIGIN_KEY = SkySafariActivity.currentInstance.getString(R.string.tonight_origin_title);
    public static final String FEATURED_SKY_EVENT_KEY = SkySafariActivity.currentInstance.getString(R.string.tonight_featured_sky_event);
    public static final String ASTRO_WEATHER_KEY = SkySafariActivity.currentInstance.getString(R.string.tonight_astro_weather);
    private SSTextView headerTitle;
    private RecyclerView mainList;
    /**
     * Working copies for this screen, loaded when the fragment is constructed. The adapter edits
     * them in place and onPause saves them.
     */
    private HashMap<Integer, String> elementsOrderMap = getElementsOrderMap();
    private HashMap<Integer, Boolean> elementsEnableMap = getElementsEnableMap();

    /**
     * Builds one true flag per default slot, with keys 0 to n-1, so every section starts enabled;
     * for example, 9 default sections give keys 0 to 8, all true.
     */
    private static HashMap<Integer, Boolean> getDefaultElementsEnable() {
        HashMap<Integer, String> elementsOrderMap = getDefaultElementsOrder();
        HashMap<Integer, Boolean> elementsEnableMap = new HashMap<>();

        for (int i = 0; i < elementsOrderMap.size(); i++) {
            elementsEnableMap.put(i, true);
        }

        return elementsEnableMap;
    }

    /**
     * The first matching build flag wins. Each of the first two flags gives a two-section set;
     * otherwise there are ten sections with the event finder and nine without, differing by
     * EVENTS_KEY and by the order of the featured article and featured sky event. Keys always run
     * from 0 without gaps, which the other methods rely on when they walk indices 0 to size-1.
     */
    private static HashMap<Integer, String> getDefaultElementsOrder() {
        HashMap<Integer, String> defaultElementsOrder = new HashMap<Integer, String>();

        if(SkySafariApp.CELESTRON_ORIGIN){
            defaultElementsOrder.put(0, SUN_MOON_KEY);
            defaultElementsOrder.put(1, ORIGIN_KEY);
        }
        else if(SkySafariApp.SKY_BOX) {
            defaultElementsOrder.put(0, SOLAR_SYSTEM_KEY);
            defaultElementsOrder.put(1, DEEP_SKY_KEY);
        } else {
            if (SkySafariApp.DOES_EVENT_FINDER){
                defaultElementsOrder.put(0, SUN_MOON_KEY);
                defaultElementsOrder.put(1, ASTRO_WEATHER_KEY);
                defaultElementsOrder.put(2, FEATURED_ARTICLE_KEY);
                defaultElementsOrder.put(3, FEATURED_SKY_EVENT_KEY);
                defaultElementsOrder.put(4, LIGHT_POLLUTION_KEY);
                defaultElementsOrder.put(5, CALENDAR_KEY);
                defaultElementsOrder.put(6, EVENTS_KEY);
                defaultElementsOrder.put(7, SOLAR_SYSTEM_KEY);
                defaultElementsOrder.put(8, DEEP_SKY_KEY);
                defaultElementsOrder.put(9, PICTURE_OF_THE_DAY_KEY);
            } else {
                defaultElementsOrder.put(0, SUN_MOON_KEY);
                defaultElementsOrder.put(1, ASTRO_WEATHER_KEY);
                defaultElementsOrder.put(2, FEATURED_SKY_EVENT_KEY);
                defaultElementsOrder.put(3, FEATURED_ARTICLE_KEY);
                defaultElementsOrder.put(4, LIGHT_POLLUTION_KEY);
                defaultElementsOrder.put(5, CALENDAR_KEY);
                defaultElementsOrder.put(6, SOLAR_SYSTEM_KEY);
                defaultElementsOrder.put(7, DEEP_SKY_KEY);
                defaultElementsOrder.put(8, PICTURE_OF_THE_DAY_KEY);
            }
        }

        return defaultElementsOrder;
    }

    /**
     * Returns the saved on/off flags merged with the defaults. Gson turns the JSON's string keys
     * back into Integer keys through the type token. A saved map with more entries than there are
     * default sections is dropped in favour of the all-true defaults; otherwise any index missing
     * below the default count is filled with true. Example: 9 defaults and a saved map of 0 false
     * and 1 true give index 0 off and indices 1 to 8 on.
     */
    public static HashMap<Integer, Boolean> getElementsEnableMap() {
        HashMap<Integer, Boolean> defaultElementsEnable = getDefaultElementsEnable();
        String savedElementsEnable = getSortPreferences().getString(TONIGHT_ELEMENTS_SORT_ENABLE, null);
        if(savedElementsEnable != null) {
            Type type = new TypeToken<HashMap<Integer, Boolean>>(){}.getType();
            HashMap<Integer, Boolean> savedElementsEnableMap = new Gson().fromJson(savedElementsEnable, type);
            // When this swap happens, the loop below changes nothing, since the defaults already
            // hold every index.
            if (savedElementsEnableMap.size() > defaultElementsEnable.size()) savedElementsEnableMap = defaultElementsEnable;
            for (int i = 0; i < defaultElementsEnable.size(); i++) {
                savedElementsEnableMap.putIfAbsent(i, true);
            }
            defaultElementsEnable = savedElementsEnableMap;
        }

        return defaultElementsEnable;
    }

    /**
     * Returns the saved section order merged with the defaults, or the defaults alone when nothing
     * is saved.
     */
    public static HashMap<Integer, String> getElementsOrderMap() {
        HashMap<Integer, String> defaultElementsOrder = getDefaultElementsOrder();
        String savedElementsOrder = getSortPreferences().getString(TONIGHT_ELEMENTS_SORT_ORDER, null);
        if(savedElementsOrder != null) {
            Type type = new TypeToken<HashMap<Integer, String>>(){}.getType();
            HashMap<Integer, String> savedElementsOrderMap = new Gson().fromJson(savedElementsOrder, type);
            // A saved order longer than the current default set, or holding titles not in it, is
            // replaced by the defaults.
            if (savedElementsOrderMap.size() > defaultElementsOrder.size() || !defaultElementsOrder.values().containsAll(savedElementsOrderMap.values())) savedElementsOrderMap = defaultElementsOrder;
            // Appends each default title missing from the saved order at the next index, size(),
            // which assumes the saved keys run from 0 to size-1. Example: with nine defaults and a
            // saved order of seven titles, the two missing titles land at keys 7 and 8. New
            // sections therefore appear at the end rather than in their default place.
            for (Integer key : defaultElementsOrder.keySet()) {
                if (!savedElementsOrderMap.containsValue(defaultElementsOrder.get(key))) {
                    savedElementsOrderMap.put(savedElementsOrderMap.size(), defaultElementsOrder.get(key));
                }
            }

            defaultElementsOrder = savedElementsOrderMap;
        }

        return defaultElementsOrder;
    }

    /**
     * Walks indices 0 to n-1 of the flag map and keeps the title at each index whose flag is
     * exactly true and whose title exists. Example: titles A, B, C at 0, 1, 2 with flags true,
     * false, true give the list [A, C].
     */
    public static ArrayList<String> getEnabledElementsInOrder() {

        HashMap<Integer, String> elementsOrderMap = getElementsOrderMap();
        HashMap<Integer, Boolean> elementsEnableMap = getElementsEnableMap();

        ArrayList<String> elementsInOrder = new ArrayList<>();
        for (int i = 0; i < elementsEnableMap.size(); i++) {
            if(Boolean.TRUE.equals(elementsEnableMap.get(i)) && elementsOrderMap.get(i) != null) elementsInOrder.add(elementsOrderMap.get(i));
        }

        return elementsInOrder;
    }

    /**
     * Relies on SkySafariActivity.currentInstance being set; each call fetches the same private
     * preferences file.
     */
    public static SharedPreferences getSortPreferences() {
        SkySafariActivity mainActivity = SkySafariActivity.currentInstance;
        return mainActivity.getSharedPreferences(TONIGHT_SORT_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Both save methods store the map as JSON with apply(). This updates the in-memory preferences
     * at once and writes to disk in the background, so a later load in the same process already
     * sees the new value.
     */
    private void saveElementsEnableMap(HashMap<Integer, Boolean> elementsEnableMap) {
        Gson gson = new Gson();
        String jsonElementsEnableMap = gson.toJson(elementsEnableMap);
        getSortPreferences().edit().putString(TONIGHT_ELEMENTS_SORT_ENABLE, jsonElementsEnableMap).apply();
    }

    private void saveElementsOrderMap(HashMap<Integer, String> elementsOrderMap) {
        Gson gson = new Gson();
        String jsonElementsOrderMap = gson.toJson(elementsOrderMap);
        getSortPreferences().edit().putString(TONIGHT_ELEMENTS_SORT_ORDER, jsonElementsOrderMap).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
        helpFilename = "Tonight at a Glance.html";
        mainView = inflater.inflate(R.layout.tonight_sort, parent, false);
        String today = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
        // Keeps the first 16 characters, the length of the pattern string, so only the leading
        // date-shaped part is shown. The formatted string must be at least that long, or substring
        // throws.
        today = today.substring(0, "DDD MMM mm, YYYY".length());
        String titleToSet = getString(R.string.tonight_title) + " " + today;
        // Builds with the SKY_BOX flag show the title without a date.
        if(SkySafariApp.SKY_BOX) titleToSet = getString(R.string.tonight_title);
        installCustomTitle(titleToSet);
        headerTitle = (SSTextView) mainView.findViewById(R.id.doneTitleBar_title);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) headerTitle.getLayoutParams();
        // LayoutParams margins are in pixels, so this is 30 px rather than 30 dp; it mutates the
        // params object the view already holds.
        flp.rightMargin = 30;
        mainList = (RecyclerView) mainView.findViewById(R.id.tonightSort_mainList);
        mainList.setLayoutManager(new LinearLayoutManager(SkySafariActivity.currentInstance, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(SkySafariActivity.currentInstance, ((LinearLayoutManager) mainList.getLayoutManager()).getOrientation());
        mainList.addItemDecoration(dividerItemDecoration);
        TonightAtAGlanceSortAdapter mainListAdapter = new TonightAtAGlanceSortAdapter();
        // The callback holds the adapter and forwards drag events to it; attaching the helper to
        // the list is what enables long-press dragging.
        TonightAtAGlanceSortItemMove tonightAtAGlanceSortItemMove = new TonightAtAGlanceSortItemMove(mainListAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(tonightAtAGlanceSortItemMove);
        touchHelper.attachToRecyclerView(mainList);
        mainList.setAdapter(mainListAdapter);
        return mainView;
    }

    @Override
    public void onPause() {
        // Saves both maps before the superclass pause, so edits survive leaving the screen;
        // toggles and moves are not saved one by one.
        saveElementsEnableMap(elementsEnableMap);
        saveElementsOrderMap(elementsOrderMap);
        super.onPause();
    }

    /**
     * Adapter over the fragment's two maps: the row count is the number of titles, and each row
     * shows the title and flag stored at its position.
     */
    private class TonightAtAGlanceSortAdapter extends RecyclerView.Adapter<TonightAtAGlanceSortAdapter.ViewHolder> implements TonightAtAGlanceSortItemMove.ItemTouchHelperContract {
        @Override
        public int getItemCount() {
            return elementsOrderMap.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Reads by the holder's current adapter position rather than by the position argument.
            holder.sectionTitle.setText(elementsOrderMap.get(holder.getAbsoluteAdapterPosition()));
            Boolean enable = elementsEnableMap.get(holder.getAbsoluteAdapterPosition());
            // A missing flag is shown as on, matching the all-true defaults.
            holder.sectionIsEnable.setChecked((enable == null) ? true : enable);
            // The listener is replaced on each bind and reads the holder's position only when the
            // switch flips, so after drags it writes to the row's current slot. setChecked runs
            // first, so on a recycled holder the previous listener may fire, writing the value
            // just shown for that position.
            holder.sectionIsEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    elementsEnableMap.put(holder.getAbsoluteAdapterPosition(), b);
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tonight_sort_list_row, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Reached through clearView when a drag ends; puts back a black background in place of the
         * highlight from onRowSelected.
         */
        @Override
        public void onRowClear(ViewHolder holder) {
            holder.rowView.setBackgroundColor(SkySafariActivity.currentActivity.getColor(R.color.black));
        }

        @Override
        public void onRowMoved(int fromPosition, int toPosition) {
            String tempSectionTitle = elementsOrderMap.get(fromPosition);
            elementsOrderMap.put(fromPosition, elementsOrderMap.get(toPosition));
            elementsOrderMap.put(toPosition, tempSectionTitle);
            Boolean tempSectionIsEnable = elementsEnableMap.get(fromPosition);
            elementsEnableMap.put(fromPosition, elementsEnableMap.get(toPosition));
            elementsEnableMap.put(toPosition, tempSectionIsEnable);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onRowSelected(ViewHolder holder) {
            // Highlights the row being dragged with the theme's primary color.
            holder.rowView.setBackgroundColor(Utility.colorFromAttr(R.attr.colorPrimary));
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            public View rowView;
            public SSTextView sectionTitle;
            public MaterialSwitch sectionIsEnable;

            public ViewHolder(View itemView) {
                super(itemView);
                this.rowView = itemView;
                this.sectionTitle = itemView.findViewById(R.id.tonightSortListRow_sectionTitle);
                this.sectionIsEnable = itemView.findViewById(R.id.tonightSortList_sectionIsEnable);
            }
        }
    }

    /**
     * ItemTouchHelper callback that lets rows be dragged vertically after a long press, with
     * swiping turned off, and hands selection, moves and release to the adapter.
     */
    private static class TonightAtAGlanceSortItemMove extends ItemTouchHelper.Callback {
        private final TonightAtAGlanceSortAdapter adapter;

        private TonightAtAGlanceSortItemMove(TonightAtAGlanceSortAdapter adapter) {
            this.adapter = adapter;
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
            // Allows only up and down drags; the 0 swipe flags match isItemViewSwipeEnabled
            // returning false.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper that the move was applied, so the drag
            // continues from the target's position.
            adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Do nothing
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // Acts only when a drag starts; on the return to idle the holder argument can be null,
            // and clearView removes the highlight instead.
            if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if(viewHolder instanceof TonightAtAGlanceSortAdapter.ViewHolder){
                    TonightAtAGlanceSortAdapter.ViewHolder listRowViewHolder = (TonightAtAGlanceSortAdapter.ViewHolder)viewHolder;
                    adapter.onRowSelected(listRowViewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Runs when the user's interaction with the row is over; super resets
            // ItemTouchHelper's own changes to the view before the row color is restored.
            super.clearView(recyclerView, viewHolder);
            if(viewHolder instanceof TonightAtAGlanceSortAdapter.ViewHolder) {
                TonightAtAGlanceSortAdapter.ViewHolder listRowViewHolder = (TonightAtAGlanceSortAdapter.ViewHolder) viewHolder;
                adapter.onRowClear(listRowViewHolder);
            }
        }

        /**
         * Contract the adapter implements, so this callback can reach rows without knowing how the
         * two maps are kept.
         */
        public interface ItemTouchHelperContract {
            void onRowSelected(TonightAtAGlanceSortAdapter.ViewHolder myViewHolder);

            void onRowClear(TonightAtAGlanceSortAdapter.ViewHolder myViewHolder);

            void onRowMoved(int fromPosition, int toPosition);
        }
    }
}
