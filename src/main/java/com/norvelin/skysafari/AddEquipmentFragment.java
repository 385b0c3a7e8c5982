/*
 * Lists catalogue equipment of one type, grouped under brand headings and narrowed by a search
 * box, and opens an editor for a picked item or a new custom one. refreshEquipment runs a
 * background Parse query for the type. Its results go through constructItemArray, which builds
 * items as a flat list where each brand String is followed by that brand's StaticEquipment. The
 * adapter draws Strings as disabled headings and equipment as rows. Search edits rebuild items
 * from the already fetched list without querying again. equipmentType must be set before
 * onCreateView, since the title, button label, query and custom equipment all use it.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticEquipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AddEquipmentFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher,
                    AdapterView.OnItemClickListener, View.OnFocusChangeListener {

    private ListAdapter listAdapter;
    private ListView mainList;
    private EditText searchTF;
    private Button addCustomBtn;
    private String filteringText;
    private ArrayList<StaticEquipment> staticEquipment;
    /**
     * Mixed list of brand heading Strings and StaticEquipment; adapter positions index it
     * directly, and it stays null until the first build.
     */
    private ArrayList items;
    /**
     * Set by the creating code before the view exists; an unset value reaches createForType, the
     * labels and the query filter as null.
     */
    String equipmentType;

    @Override
    public void afterTextChanged(Editable s) {
        updateSearchResults();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        if (v == addCustomBtn) {
            // createForType may return null, in which case the click does nothing.
            Equipment equipment = Equipment.createForType(equipmentType);
            if (equipment != null) {
                EquipmentFragment equipmentFragment = new EquipmentFragment();
                equipmentFragment.currentEquipment = equipment;
                CommonFragment.addFragment(equipmentFragment, containerResourceID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.add_equipment, container, false);

        installCustomTitle(EquipmentBase.getPluralLabelForType(equipmentType));

        mainList = (ListView) mainView.findViewById(R.id.addEquipment_mainList);
        searchTF = (EditText) mainView.findViewById(R.id.addEquipment_searchTF);
        addCustomBtn = (Button) mainView.findViewById(R.id.sessions_createNewBtn);

        mainList.setOnItemClickListener(this);
        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        searchTF.addTextChangedListener(this);
        searchTF.setOnFocusChangeListener(this);

        addCustomBtn.setOnClickListener(this);
        addCustomBtn.setText(EquipmentBase.getCreateCustomLabelForType(equipmentType));

        refreshEquipment();

        return mainView;
    }

    private void constructItemArray() {

        HashMap<String, ArrayList<StaticEquipment>> brandEquipmentMap = new HashMap<>();
        for (StaticEquipment currEquipment: staticEquipment) {
            String brand = currEquipment.getMake();
            String name = currEquipment.getName();
            String detailText = currEquipment.getDetailText();
            // filteringText is already lowercased, so each field is lowercased too and matched as
            // a substring; "mak" keeps an item whose name contains "Mak".
            if ((filteringText != null) && (filteringText.length() > 0)) {
                // if filtering is enabled...
                if ((!name.toLowerCase().contains(filteringText)) &&
                        (!brand.toLowerCase().contains(filteringText)) &&
                        (!detailText.toLowerCase().contains(filteringText))) {
                    continue; // exclude this item from the array
                }
            }
            // Groups by the exact make string, so makes that differ only in case form separate
            // headings.
            ArrayList<StaticEquipment> itemsWithCurrBrand = brandEquipmentMap.get(brand);
            if (itemsWithCurrBrand == null) {
                itemsWithCurrBrand = new ArrayList<StaticEquipment>();
            }
            itemsWithCurrBrand.add(currEquipment);
            brandEquipmentMap.put(brand, itemsWithCurrBrand);
        }
        ArrayList<String> brands = new ArrayList<>();
        brands.addAll(brandEquipmentMap.keySet());
        // Brand headings follow String natural order, which is case-sensitive; within a brand,
        // items keep the fetched order, which the query sorts by name.
        Collections.sort(brands);
        // For fetched A1, B1, A2 with makes A and B, items becomes ["A", A1, A2, "B", B1].
        items = new ArrayList();
        for (String currBrand: brands) {
            items.add(currBrand);
            items.addAll(brandEquipmentMap.get(currBrand));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if ((v == searchTF) && (hasFocus)) {
            searchTF.selectAll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads items directly, since getItem returns null; heading Strings fail the instanceof
        // test and are ignored.
        Object item = items.get(position);
        if (item instanceof EquipmentBase) {
            EquipmentFragment equipmentFragment = new EquipmentFragment();
            equipmentFragment.currentEquipment = (EquipmentBase) item;
            CommonFragment.addFragment(equipmentFragment, containerResourceID);
        }
    }

    public void refreshEquipment() {

        staticEquipment = new ArrayList<>();

        // When not connected no query is made, and items keeps whatever it held before.
        if (SCParse.inst().isParseServerConnected()) {
            ParseQuery<StaticEquipment> equipmentQuery = ParseQuery.getQuery("StaticEquipment");
            equipmentQuery.whereEqualTo(EquipmentBase.KEY_TYPE, equipmentType);
            // At most 1000 records are fetched; anything beyond that is never listed.
            equipmentQuery.setLimit(1000);
            equipmentQuery.orderByAscending("name");
            // Shows the activity indicator; the query callback hides it again.
            SkySafariActivity.currentInstance.showActivity(true);
            equipmentQuery.findInBackground(new FindCallback<StaticEquipment>() {
                @Override
                public void done(List<StaticEquipment> objects, ParseException e) {
                    // A failed query yields null objects, which becomes an empty list; the
                    // exception itself is not inspected.
                    if (objects != null) {
                        staticEquipment = new ArrayList<>(objects);
                    } else {
                        staticEquipment = new ArrayList<>();
                    }
                    constructItemArray();
                    listAdapter.notifyDataSetChanged();
                    mainList.invalidateViews();
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            });
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void updateSearchResults() {

        // Lowercased once here so constructItemArray can compare lowercase text on both sides.
        filteringText = searchTF.getText().toString().toLowerCase();
        constructItemArray();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView call isEnabled for each row, which disables the
            // headings.
            return false;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is the ignore view type for AdapterView, so rows are not recycled, which matches
            // getView inflating a fresh row every time.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Object mainItem = items.get(position);
            View row;
            // convertView is never reused; each call inflates a new row.
            LayoutInflater vi = getActivity().getLayoutInflater();

            if (mainItem instanceof String) {
                row = vi.inflate(R.layout.list_section_heading, null, true);
                TextView sectionHeading = (TextView) row.findViewById(R.id.listSection_mainText);
                sectionHeading.setText((String) mainItem);
            } else if (mainItem instanceof StaticEquipment) {
                StaticEquipment equipmentItem = (StaticEquipment) mainItem;
                row = vi.inflate(R.layout.equipment_row, null, true);
                TextView mainText = (TextView) row.findViewById(R.id.equipmentRow_mainText);
                String brand = equipmentItem.getMake();
                String modelName = equipmentItem.getName();
                // An empty make shows the model name alone instead of a leading space.
                if (brand.length() > 0) {
                    mainText.setText(brand + " " + modelName);
                } else {
                    mainText.setText(modelName);
                }
                TextView subText = (TextView) row.findViewById(R.id.equipmentRow_subText);
                subText.setText(equipmentItem.getDetailText());
            } else {
                // Only Strings and StaticEquipment are expected in items; anything else produces
                // no row.
                row = null;
            }
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, even when items is null or has no entries.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            Object mainItem = items.get(position);
            return !(mainItem instanceof String);
        }

        /**
         * Observers are passed to BaseAdapter so notifyDataSetChanged reaches the list after each
         * rebuild.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
