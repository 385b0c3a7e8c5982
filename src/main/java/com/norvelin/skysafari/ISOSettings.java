/*
 * Helpers for choosing the camera ISO. They map picker segments to ISO values and back, and check
 * values against the scope's supported ISO list, falling back to the cached camera default or the
 * Origin default. They read the manual ISO from the default shared preferences. They also fill an
 * AutoCompleteTextView dropdown with every supported ISO and report a pick through
 * ISOValueListener, using the item id as the ISO value. A further helper places that dropdown
 * above its view once layout has run.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListAdapter;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.ArrayList;

/**  Helpers for the camera ISO selection and related settings
 */
public class ISOSettings {

    public final int ISOSettingsViewIndexInNib = 2;

    // ISO picker segments
    public static final int kISO_VALUE_LOW_Segment = 0;
    public static final int kISO_VALUE_MED_Segment = 1;
    public static final int kISO_VALUE_HIGH_Segment = 2;

    private static boolean isoValueControl = false;



    //Origin API Strings
    public final String ORIGIN_DEST_Camera = "Camera";
    public final String Camera_CMD_GetCaptureParameters = "GetCaptureParameters";

    /**
     * Only an exact match in the supported list is kept; any other value, including a near one,
     * becomes defaultISO(). For example, if 2000 is not supported, 2000 comes back as the default.
     */
    public static int clampToSupportedISOValue(int value) {
        int defaultISO = defaultISO();
        for (int supportedValue : Origin.getSupportedScopeISOs()) {
            if (supportedValue == value)
                return supportedValue;
        }
        return defaultISO;
    }

    /**
     * The default reported by the cached camera info wins; if the cache has none, the Origin
     * constant is used.
     */
    public static int defaultISO() {
        Integer defaultISO = OriginApi.CameraGetCameraInfoResponsePayload.getDefaultIsoFromCache();
        if (defaultISO != null)
            return defaultISO;
        return Origin.ORIGIN_DEFAULT_ISO;
    }

    /**
     * The LOW segment and any unknown segment give 100, MED gives 200 and HIGH gives 2000. The
     * result is then clamped, so it may be the default ISO instead.
     */
    public static int isoForISOPickerSegment(int isoSegment) {
        int iso = 100;
        if (isoSegment == kISO_VALUE_LOW_Segment) {
            // keeps the low value
        } else if (isoSegment == kISO_VALUE_MED_Segment) {
            iso = 200;
        } else if (isoSegment == kISO_VALUE_HIGH_Segment) {
            iso = 2000;
        }
        return clampToSupportedISOValue(iso);
    }

    /**
     * Only exactly 200 and 2000 map back to their segments. Any other value, such as 400 or a
     * clamped default, selects LOW.
     */
    public static int isoPickerSegmentForISO(int iso) {
        // inverse of isoForISOPickerSegment
        if (iso == 200) {
            return kISO_VALUE_MED_Segment;
        } else if (iso == 2000) {
            return kISO_VALUE_HIGH_Segment;
        }
        return kISO_VALUE_LOW_Segment;
    }

    /**
     * Only sets the flag; it does no layout work.
     */
    public static void layoutSubviews() {
        isoValueControl = true;
    }

    /**
     * A missing key gives defaultISO(). The stored value is returned as is and is not clamped
     * against the supported list.
     */
    public static int manualISOFromUserPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (prefs != null) {
            return prefs.getInt(manualISOKey(), defaultISO());
        }
        return defaultISO();
    }

    public static String manualISOKey() {
        return "Camera_GetCaptureParameters_ManualISO";
    }

    public interface ISOValueListener {
        void isoValueSelected(int isoValue);
    }

    public static class ISOArrayAdapter extends ArrayAdapter<CharSequence> {
        
        /**
         * Holds the supported ISOs in the same order as the adapter's items and isoStringValues,
         * so one position indexes all three.
         */
        private final int[] isoValues;
        private final ArrayList<String> isoStringValues;
        private ISOArrayFilter mISOFilter;

        public ISOArrayAdapter(Context ctx, int resId){
            super(ctx, resId);
            this.isoValues = Origin.getSupportedScopeISOs();
            this.isoStringValues = new ArrayList<>();
            for (int value: isoValues) {
                isoStringValues.add(String.valueOf(value));
                add(String.valueOf(value));
            }
        }

        @Override
        public Filter getFilter() {
            if(mISOFilter == null)
                mISOFilter = new ISOArrayFilter();
            return mISOFilter;
        }

        // Always shows every supported ISO value, regardless of the typed text
        private class ISOArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                results.values = isoStringValues;
                results.count = isoStringValues.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The count is zero only when no ISOs are supported; in that case the list is
                // invalidated instead of refreshed.
                if(filterResults.count > 0){
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the ISO value itself, not the position. A position past the end yields the
            // default ISO.
            if(isoValues.length > position){
                return isoValues[position];
            }
            return ISOSettings.defaultISO();
        }
    }

    /**
     * isoValue only sets the shown text; it is neither clamped nor checked against the list.
     */
    public static void addISOMenuToButton(final AutoCompleteTextView isoChooser, int isoValue,
                                          final ISOValueListener listener) {
        Origin.getSupportedScopeISOs();

        isoChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isoChooser.setText(parent.getItemAtPosition(position).toString());
                // The id comes from ISOArrayAdapter.getItemId, so it already holds the ISO value
                // and the cast keeps it whole.
                listener.isoValueSelected((int) id);
            }
        });
        ISOArrayAdapter adapter =  new ISOArrayAdapter(
                SkySafariActivity.currentInstance,
                android.R.layout.simple_spinner_dropdown_item);


        isoChooser.setText(String.valueOf(isoValue));
        isoChooser.setAdapter(adapter);

        // The chooser is enabled only when the cached camera info has both a minimum and a maximum
        // ISO.
        OriginApi.CameraGetCameraInfoResponsePayload camera = new OriginApi.CameraGetCameraInfoResponsePayload();
        camera.initializeFromCache();
        isoChooser.setEnabled(camera.isMinIsoSet() && camera.isMaxIsoSet());
    }

    /**
     * Sets the vertical offset so the dropdown list is displayed above the view.
     * @param view ISO selection dropdown menu.
     */
    public static void resetIsoDropdownVerticalOffset(AutoCompleteTextView view) {
        if (view == null) return;
        // run after layout so the view's height is known

        view.post(() -> {
            try {
                int anchorHeight = view.getHeight();
                int adapterHeight = 0;
                ListAdapter adapter = view.getAdapter();
                // With no adapter or no items, the offset is left as it was.
                if (adapter == null || adapter.getCount() == 0) {
                    return;
                }

                TypedValue typedValue = new TypedValue();
                int itemHeightPx = 0;
                if (AppActivity.currentActivity != null && AppActivity.currentActivity.getTheme()
                        .resolveAttribute(R.attr.dropdownListPreferredItemHeight, typedValue, true)) {
                    itemHeightPx = TypedValue.complexToDimensionPixelSize(typedValue.data,
                            AppActivity.currentActivity.getResources().getDisplayMetrics());
                }
                // If the theme gives no item height, each row is built and measured with
                // unspecified size, and the heights are summed.
                if (itemHeightPx == 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        View item = adapter.getView(i, null, null);
                        if (item != null) {
                            item.measure(0, 0);
                            adapterHeight += item.getMeasuredHeight();
                        }
                    }
                }
                else {
                    adapterHeight = itemHeightPx * adapter.getCount();
                }
                // A negative offset lifts the list by the anchor's height plus the list's height.
                // For example, a 48 px anchor with 4 items of 40 px gives -(48 + 160) = -208.
                view.setDropDownVerticalOffset(-(anchorHeight + adapterHeight));

            }
            catch (Exception e) {
                // Any failure is logged at debug level, and the previous offset stays in place.
                Log.d("ISOSettings", "resetIsoDropdownVerticalOffset: Error calculating dropdown offset", e);
            }
        });
    }
}
