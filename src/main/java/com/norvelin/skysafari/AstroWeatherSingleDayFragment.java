/*
 * Shows one night's astro weather as a summary icon and text, a sky quality line chart and an
 * hourly table. newInstance packs the day index and the AstroWeather forecast into the arguments.
 * onCreate unpacks them, and refreshDataFromAstroWeather cuts that night's summary and hourly
 * entries out of the full forecast. onCreateView then builds every view from those two fields.
 * updateAstroWeather repeats the cut when new data arrives and refreshes whichever views already
 * exist. Chart taps select a table row and row taps highlight a chart point, with the adapter's
 * selectedChartIndex as the shared selection.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the astro weather forecast for a single night.
 * Use the {@link AstroWeatherSingleDayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AstroWeatherSingleDayFragment extends CustomTitleFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two sides must use the
     * same constants.
     */
    private static final String ARG_ASTRO_WEATHER = "astro_weather";
    private static final String ARG_DAY_NUMBER = "day_number";

    /**
     * Index into the "nightly_summaries" array and also the page index passed to
     * setTitleForPageIndex, where 0 gives the tonight title and 1 the tomorrow title.
     */
    private int dayNumber;
    private AstroWeather astroWeather;
    private LineChart skyQualityIndexChart;
    private TextView summaryLabel;
    private ImageView iconView;

    /**
     * Once onCreate has run, nightlySummary is never null, because every path of
     * refreshDataFromAstroWeather assigns an object, at worst an empty one; onCreateView relies on
     * this when it reads keys from it.
     */
    private JSONObject nightlySummary;
    private JSONArray hourByHourForToday;

    private RecyclerView hourlyRecyclerView;
    private HourlyAdapter hourlyAdapter;

    /**
     * @param dayNumber 0 today, 1 tomorrow, ...
     * @return A new instance of fragment AstroWeatherSingleDayFragment.
     */
    public static AstroWeatherSingleDayFragment newInstance(int dayNumber, AstroWeather astroWeatherObject) {
        // The forecast travels as a Parcelable inside the arguments Bundle, so onCreate gets both
        // values back from there rather than from fields set on the new instance.
        AstroWeatherSingleDayFragment fragment = new AstroWeatherSingleDayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DAY_NUMBER, dayNumber);
        args.putParcelable(ARG_ASTRO_WEATHER, astroWeatherObject);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks entry dayNumber from "nightly_summaries" and lets
     * AstroWeather.hourlyEntriesFromAllData choose that night's rows from the whole "hourly"
     * array. When there is no forecast, no summary at that index, no hourly array or any thrown
     * exception, both fields fall back to empty JSON. For example, dayNumber 3 with only two
     * summaries makes optJSONObject return null, which leads to the empty branch.
     */
    private void refreshDataFromAstroWeather() {
        if (astroWeather == null) {
            nightlySummary = new JSONObject();
            hourByHourForToday = new JSONArray();
            return;
        } else {
            try {
                // getJSONArray throws when the key is missing, and a null nightlyWeatherSummaries
                // throws as well; the catch below turns both into empty data.
                JSONArray nightlySummaries = astroWeather.nightlyWeatherSummaries.getJSONArray("nightly_summaries");
                JSONObject chosenJSONObject = nightlySummaries.optJSONObject(dayNumber);
                JSONArray hourlyWeatherForEntireForecast = astroWeather.hourByHourWeather.optJSONArray("hourly");
                if (hourlyWeatherForEntireForecast == null || chosenJSONObject == null) {
                    nightlySummary = new JSONObject();
                    hourByHourForToday = new JSONArray();
                } else {
                    nightlySummary = chosenJSONObject;
                    hourByHourForToday = AstroWeather.hourlyEntriesFromAllData
                            (hourlyWeatherForEntireForecast, nightlySummary);
                }
            } catch (Exception e) {
                nightlySummary = new JSONObject();
                hourByHourForToday = new JSONArray();
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, dayNumber stays 0 and astroWeather stays null, so the page shows
        // empty data under the tonight title.
        if (getArguments() != null) {
            dayNumber = getArguments().getInt(ARG_DAY_NUMBER);
            astroWeather = getArguments().getParcelable(ARG_ASTRO_WEATHER);
        }
        // Has to run before onCreateView, which draws the chart and summary from the fields filled
        // here.
        refreshDataFromAstroWeather();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_astro_weather_single_day, container, false);

        skyQualityIndexChart = mainView.findViewById(R.id.skyQualityIndexChart);
        summaryLabel = mainView.findViewById(R.id.summaryLabel);
        iconView = mainView.findViewById(R.id.iconView);

        // The chart is styled first and then filled with this night's hourly entries.
        AstroWeather.configureSkyQualityChart(skyQualityIndexChart);
        AstroWeather.updateSkyQualityChart(skyQualityIndexChart, hourByHourForToday);
        skyQualityIndexChart.setTouchEnabled(true);
        skyQualityIndexChart.setHighlightPerTapEnabled(true);

        // getBoolean throws when the key is missing or not a boolean, and the empty catch leaves
        // false, so an empty summary counts as not observable.
        boolean isObservable = false;
        try {
            isObservable = nightlySummary.getBoolean("is_observable");
        } catch (JSONException e1) {
        }
        // An observable night shows the telescope icon with "observation_text", or an empty string
        // if that key is missing; any other night shows the cloud icon and a fixed message.
        if (isObservable) {
            String string = "";
            try {
                string = nightlySummary.getString("observation_text");
            } catch (JSONException e) {
            }
            iconView.setImageResource(R.drawable.telescope_02_default);
            summaryLabel.setText(string);
        } else {
            iconView.setImageResource(R.drawable.cloud_default);
            summaryLabel.setText(R.string.tonight_astro_weather_observing_not_possible);
        }

        hourlyRecyclerView = mainView.findViewById(R.id.hourlyRecyclerView);
        hourlyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is an inner class that reads hourByHourForToday directly, so it holds no
        // copy of the data and needs notifyDataSetChanged after the field is replaced.
        hourlyAdapter = new HourlyAdapter();
        hourlyRecyclerView.setAdapter(hourlyAdapter);
        
        // Takes the tapped entry's X value as the table row. An X of 4.0 scrolls to row 4 and
        // highlights it, while X values below 0 or at or past the row count are ignored.
        skyQualityIndexChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int index = (int) e.getX();
                if (index < 0) {
                    return;
                }
                if (hourlyRecyclerView.getAdapter() == null) {
                    return;
                }
                if (index < hourlyRecyclerView.getAdapter().getItemCount()) {
                    hourlyRecyclerView.scrollToPosition(index);
                    hourlyAdapter.setSelectedChartIndex(index);
                }
            }

            @Override
            public void onNothingSelected() {
                // Clearing the chart selection also removes the row highlight.
                hourlyAdapter.setSelectedChartIndex(-1);
            }
        });

        // Starts the page with the best sky quality hour selected by highlighting the largest Y
        // value and mirroring it in the table.
        if (skyQualityIndexChart.getData() != null &&
                skyQualityIndexChart.getData().getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) skyQualityIndexChart.getData().getDataSetByIndex(0);
            if (dataSet != null) {
                // Starting at -Float.MAX_VALUE lets any finite Y win the first comparison. Because
                // the test is strict, ties keep the earliest entry: Y values 3.2, 7.5, 7.5 select
                // index 1.
                float maxValue = -Float.MAX_VALUE;
                int maxValueIndex = -1;

                for (int i = 0; i < dataSet.getEntryCount(); i++) {
                    Entry entry = dataSet.getEntryForIndex(i);
                    if (entry.getY() > maxValue) {
                        maxValue = entry.getY();
                        maxValueIndex = i;
                    }
                }

                // maxValueIndex stays -1 when the data set has no entries, and then nothing is
                // highlighted.
                if (maxValueIndex >= 0) {
                    // The entry's list index is used as the X coordinate, which matches the chart
                    // listener's rule that X equals the row position.
                    Highlight highlight = new Highlight(maxValueIndex, maxValue, 0);
                    skyQualityIndexChart.highlightValue(highlight);
                    // Manually update RecyclerView to match highlighted point
                    if (hourlyRecyclerView != null && hourlyRecyclerView.getAdapter() != null) {
                        hourlyRecyclerView.scrollToPosition(maxValueIndex);
                        hourlyAdapter.setSelectedChartIndex(maxValueIndex);
                    }
                }
            }
        }

        setTitleForPageIndex(dayNumber);

        // Each column header opens a dialog with that column's title and description strings.
        View headerTime = mainView.findViewById(R.id.headerTime);
        View headerSkyQuality = mainView.findViewById(R.id.headerSkyQuality);
        View headerCloudCover = mainView.findViewById(R.id.headerCloudCover);
        View headerSeeing = mainView.findViewById(R.id.headerSeeing);
        View headerPrecipitation = mainView.findViewById(R.id.headerPrecipitation);
        View headerWind = mainView.findViewById(R.id.headerWind);
        View headerHumidity = mainView.findViewById(R.id.headerHumidity);
        View headerTemperature = mainView.findViewById(R.id.headerTemperature);
        View headerDewPoint = mainView.findViewById(R.id.headerDewPoint);


        headerTime.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_time), getString(R.string.astro_weather_header_time_description), null));
        headerSkyQuality.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_skyQuality), getString(R.string.astro_weather_header_skyQuality_description), null));
        headerCloudCover.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_clouds), getString(R.string.astro_weather_header_clouds_description), null));
        headerSeeing.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_seeing), getString(R.string.astro_weather_header_seeing_description), null));
        headerPrecipitation.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_precipication), getString(R.string.astro_weather_header_precipication_description), null));
        headerWind.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_wind), getString(R.string.astro_weather_header_wind_description), null));
        headerHumidity.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_humidity), getString(R.string.astro_weather_header_humidity_description), null));
        headerTemperature.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_temp), getString(R.string.astro_weather_header_temp_description), null));
        headerDewPoint.setOnClickListener(v ->
                Utility.showAlert(AstroWeatherSingleDayFragment.this.getActivity(),
                        getString(R.string.astro_weather_header_dew), getString(R.string.astro_weather_header_dew_description), null));

        return mainView;
    }

    /**
     * Installs the generic title first and then replaces it. Pages 0 and 1 get fixed labels, and
     * any other page shows the summary's "date" string. The fetching label is shown instead while
     * no summary is available.
     */
    protected void setTitleForPageIndex(int pageIndex) {
        installCustomTitle(getString(R.string.astro_weather_title));
        if (pageIndex == 0) {
            installCustomTitle(getString(R.string.astro_weather_title_tonight));
            return;
        } else if (pageIndex == 1) {
            installCustomTitle(getString(R.string.astro_weather_title_tomorrow));
            return;
        } else {
            JSONObject jsonObject = null;
            try {
                // The lookup uses dayNumber, so a missing forecast, a missing array or an index
                // past the end all lead to the fetching label.
                if (astroWeather != null && astroWeather.nightlyWeatherSummaries != null) {
                    JSONArray nightlySummaries = astroWeather.nightlyWeatherSummaries.getJSONArray("nightly_summaries");
                    jsonObject = nightlySummaries.optJSONObject(dayNumber);
                }
            } catch (JSONException e) {
            }
            if (jsonObject != null) {
                String dateString = null;
                try {
                    dateString = jsonObject.getString("date");
                    installCustomTitle(dateString);
                } catch (JSONException e) {
                    // A summary that is present but lacks "date" shows the fetching label.
                    installCustomTitle(getString(R.string.astro_weather_fetching));
                }
            } else {
                installCustomTitle(getString(R.string.astro_weather_fetching));
            }
        }
    }


    /**
     * Returns without doing anything while the fragment has no activity. Otherwise it replaces the
     * forecast and refreshes only the views that exist, since they stay null until onCreateView.
     * The opt calls give the same defaults that the try/catch blocks in onCreateView give. The
     * adapter's selectedChartIndex keeps its earlier value, and the highest-quality point is not
     * highlighted again here.
     */
    public void updateAstroWeather(AstroWeather astroWeather) {
        if (getActivity() == null) {
            return;
        }

        this.astroWeather = astroWeather;
        refreshDataFromAstroWeather();

        if (skyQualityIndexChart != null) {
            AstroWeather.updateSkyQualityChart(skyQualityIndexChart, hourByHourForToday);
        }

        if (summaryLabel != null && iconView != null) {
            if (nightlySummary.optBoolean("is_observable", false)) {
                iconView.setImageResource(R.drawable.telescope_02_default);
                summaryLabel.setText(nightlySummary.optString("observation_text", ""));
            } else {
                iconView.setImageResource(R.drawable.cloud_default);
                summaryLabel.setText(R.string.tonight_astro_weather_observing_not_possible);
            }
        }

        // Update hourly data list
        if (hourlyAdapter != null) {
            hourlyAdapter.notifyDataSetChanged();
        }

        // Update title
        setTitleForPageIndex(dayNumber);
    }

    /**
     * One table row per entry of the fragment's hourByHourForToday. selectedChartIndex marks the
     * row that mirrors the chart highlight.
     */
    class HourlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int selectedChartIndex = -1; // -1 means no selection

        private HourlyAdapter() {
        }

        @Override
        public int getItemCount() {
            // A null array shows as an empty table instead of throwing.
            return hourByHourForToday != null ? hourByHourForToday.length() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.astro_weather_hourly_row, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; cells are
            // found with findViewById on every bind.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Without a forecast the bind stops before setting any background or text.
            if (astroWeather == null || astroWeather.hourByHourWeather == null) {
                return;
            }

            // Highlight the selected row, otherwise use alternating background colors
            if (position == selectedChartIndex) {
                // Use a distinct color to highlight the synced item
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), Utility.colorResFromAttr(R.attr.colorSecondary)));
            } else
            {
                // Unselected rows alternate: even positions such as 0, 2 and 4 get the white10
                // tint and odd positions stay transparent.
                int backgroundColor = position % 2 == 0
                        ? ContextCompat.getColor(holder.itemView.getContext(), R.color.white10)
                        : ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent);
                holder.itemView.setBackgroundColor(backgroundColor);
            }

            // The background is set before this bounds check, so a row past the end of the data
            // still gets its colour.
            if (hourByHourForToday == null || position >= hourByHourForToday.length()) {
                return;
            }

            try {
                JSONObject validData = hourByHourForToday.getJSONObject(position);

                // Extract and format time
                String timeStr = validData.optString("time");
                // The time is parsed in the device's default time zone and reduced to the hour of
                // day, so a value ending in "T21:00" shows as "21h". A string that fails to parse
                // throws, and the catch ends the bind, leaving this row's remaining cells and its
                // click listener unset.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
                inputFormat.setTimeZone(TimeZone.getDefault());
                Date date = inputFormat.parse(timeStr);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                Locale locale = Locale.getDefault();
                ((TextView) holder.itemView.findViewById(R.id.time)).setText(String.format(locale, "%02dh", hour));

                // Extract and format sky quality
                double skyQuality = validData.optDouble("sky_quality_index", 0.0);
                ((TextView) holder.itemView.findViewById(R.id.skyQuality)).setText(String.format(locale, "%.1f", skyQuality));

                // Extract and format cloud cover
                int cloudCover = validData.optInt("cloud_cover", 0);
                ((TextView) holder.itemView.findViewById(R.id.cloudCover)).setText(String.format(locale, "%d%%", cloudCover));

                // Extract and format seeing index
                int seeing = validData.optInt("seeing_index", 0);
                ((TextView) holder.itemView.findViewById(R.id.seeing)).setText(String.format(locale, "%d", seeing));


                // Extract and format precipitation
                int precipProb = validData.optInt("precipitation_probability", 0);
                ((TextView) holder.itemView.findViewById(R.id.precipitation)).setText(String.format(locale, "%d%%", precipProb));

                // Extract and format wind speed
                double windSpeed = validData.optDouble("wind_speed_180m", 0.0);
                // optJSONObject returns null when "hourly_units" is absent. The next call then
                // throws, and the catch ends this bind.
                JSONObject units = astroWeather.hourByHourWeather.optJSONObject("hourly_units");
                // The wind unit label falls back to "m/s" when the units object has no such key.
                String windUnits = units.optString("wind_speed_10m", "m/s");
                ((TextView) holder.itemView.findViewById(R.id.wind)).setText(String.format(locale, "%.1f %s", windSpeed, windUnits));

                // Extract and format humidity
                int humidity = validData.optInt("humidity", 0);
                ((TextView) holder.itemView.findViewById(R.id.humidity)).setText(String.format(locale, "%d%%", humidity));

                // Extract and format temperature
                double temperature = validData.optDouble("temperature", 0.0);
                // The temperature unit also labels the dew point. A temperature of 12.34 with "°C"
                // is shown as "12.3°C".
                String tempUnits = units.optString("temperature_2m", "°C");
                ((TextView) holder.itemView.findViewById(R.id.temperature)).setText(String.format(locale, "%.1f%s", temperature, tempUnits));

                // Extract and format dew point
                double dewPoint = validData.optDouble("dew_point", 0.0);
                ((TextView) holder.itemView.findViewById(R.id.dewPoint)).setText(String.format(locale, "%.1f%s", dewPoint, tempUnits));

                // Tapping a row reverses the chart sync: it selects the row's current position and
                // highlights the chart point whose X equals that position.
                holder.itemView.setOnClickListener(v -> {
                    setSelectedChartIndex(holder.getBindingAdapterPosition());
                    Highlight highlight = new Highlight(selectedChartIndex, 0, 0);
                    skyQualityIndexChart.highlightValue(highlight);
                });

            } catch (Exception e) {
                // Errors are only logged, so a failing row stays partly filled instead of crashing
                // the list.
                e.printStackTrace();
            }
        }

        /**
         * Does nothing when the index is unchanged. Otherwise it rebinds only the previous and the
         * new row, and -1 clears the selection. Moving from 2 to 5 rebinds rows 2 and 5.
         */
        public void setSelectedChartIndex(int index) {
            if (selectedChartIndex != index) {
                int oldIndex = selectedChartIndex;
                selectedChartIndex = index;

                // Notify changes for old and new selected items
                if (oldIndex >= 0) {
                    notifyItemChanged(oldIndex);
                }
                if (selectedChartIndex >= 0) {
                    notifyItemChanged(selectedChartIndex);
                }
            }
        }
    }
}
