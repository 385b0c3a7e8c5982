package com.norvelin.skysafari;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable holder for the two Ouranos JSON responses. Both fields are null when a download
 * fails, and the row binding below checks for that before reading them.
 */
public class AstroWeather implements Parcelable {
    /** The weather service; a setting (system property skysafari.weather.baseURL) pointing at this machine. */
    public static final String OURANOS_ROOT_PATH = System.getProperty("skysafari.weather.baseURL", "http://127.0.0.1:8080/weather");
    public static final String OURANOS_API_KEY = "YOUR_OURANOS_API_KEY";
    public static final String OURANOS_7_DAY_HOURLY_WEATHER_PATH = "/hourly_7days";
    public static final String OURANOS_7_DAY_RECOMMENDATIONS_PATH = "/recommendation_7days";
    public static final String KEY_API_KEY = "apikey";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_TIMEZONE = "timezone";
    public static final String KEY_TEMPERATURE_UNIT = "temperature_unit";
    public static final String KEY_WIND_SPEED_UNIT = "wind_speed_unit";

    public static final Creator<AstroWeather> CREATOR = new Creator<AstroWeather>() {
        @Override
        public AstroWeather createFromParcel(Parcel in) {
            return new AstroWeather(in);
        }

        @Override
        public AstroWeather[] newArray(int size) {
            return new AstroWeather[size];
        }
    };
    public JSONObject hourByHourWeather;
    public JSONObject nightlyWeatherSummaries;

    /**
     * Builds the hourly forecast request for the chart's current location and the device language
     * and time zone. Temperature and wind units follow the user's Fahrenheit and metric settings.
     */
    public static String HourlyWeatherAstroWeatherURL() {

        String lang = Locale.getDefault().getLanguage();
        // SkyChart coordinates are converted from radians to degrees for the query.
        double lat = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
        double lon = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        // The device time zone ID is sent so the returned times match the parser below, which
        // reads them in TimeZone.getDefault().
        String tz = TimeZone.getDefault().getID();

        String tempUnit = Utility.usesFahrenheit() ? "fahrenheit" : "celsius";
        String speedUnit = Utility.usesMetric() ? "kmh" : "mph";
        Uri.Builder builder = Uri.parse(OURANOS_ROOT_PATH)
                .buildUpon()
                .appendPath(OURANOS_7_DAY_HOURLY_WEATHER_PATH.substring(1))
                .appendQueryParameter(KEY_API_KEY, OURANOS_API_KEY)
                .appendQueryParameter(KEY_LANGUAGE, lang)
                .appendQueryParameter(KEY_LATITUDE, String.valueOf(lat))
                .appendQueryParameter(KEY_LONGITUDE, String.valueOf(lon))
                .appendQueryParameter(KEY_TIMEZONE, tz)
                .appendQueryParameter(KEY_TEMPERATURE_UNIT, tempUnit)
                .appendQueryParameter(KEY_WIND_SPEED_UNIT, speedUnit);
        return builder.build().toString();
    }

    /**
     * Same query as the hourly request, without the unit parameters.
     */
    public static String NightlyRecommendationsAstroWeatherURL() {
        String lang = Locale.getDefault().getLanguage();
        double lat = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
        double lon = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        String tz = TimeZone.getDefault().getID();

        Uri.Builder builder = Uri.parse(OURANOS_ROOT_PATH)
                .buildUpon()
                .appendPath(OURANOS_7_DAY_RECOMMENDATIONS_PATH.substring(1))
                .appendQueryParameter(KEY_API_KEY, OURANOS_API_KEY)
                .appendQueryParameter(KEY_LANGUAGE, lang)
                .appendQueryParameter(KEY_LATITUDE, String.valueOf(lat))
                .appendQueryParameter(KEY_LONGITUDE, String.valueOf(lon))
                .appendQueryParameter(KEY_TIMEZONE, tz);
        return builder.build().toString();
    }

    public AstroWeather(JSONObject hourByHourWeather, JSONObject nightlyWeatherSummaries) {
        this.hourByHourWeather = hourByHourWeather;
        this.nightlyWeatherSummaries = nightlyWeatherSummaries;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them. A JSON parse failure is
     * rethrown unchecked.
     */
    protected AstroWeather(Parcel in) {
        try {
            String hourly = in.readString();
            String nightly = in.readString();
            hourByHourWeather = hourly == null ? null : new JSONObject(hourly);
            nightlyWeatherSummaries = nightly == null ? null : new JSONObject(nightly);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

   /**
    * Function that applies styling and properties to the line chart
    * @param lineChart LineChart instance to set up for display
    */
   static void configureSkyQualityChart(LineChart lineChart) {

       // Create dummy data points for the chart preview
       List<Entry> entries = new ArrayList<>();
       // Placeholder values stay inside the fixed 0–5 Y range set below.
       float[] dummyPattern = new float[]{1f, 3.5f, 4f, 3f, 2.5f, 2f, 1f, 1f};

       for (int i = 0; i < dummyPattern.length; i++) {
           entries.add(new Entry(i, dummyPattern[i]));
       }

       // Create simple line dataset with styling
       LineDataSet dataSet = new LineDataSet(entries, "SkyQuality");
       dataSet.setDrawValues(false); // hide per-point labels
       dataSet.setCircleRadius(4f);

       // Line and circle colors come from the current theme
       dataSet.setColor(Utility.colorFromAttr(R.attr.colorCustomBorderAccentSubtle));
       int resId = Utility.colorResFromAttr(R.attr.colorCustomBorderAccentSubtle);
       // Resolved against the current activity's theme, so AppActivity.currentActivity must be set
       // when this runs.
       int circleColor = AppActivity.currentActivity.getResources().getColor(resId, AppActivity.currentActivity.getTheme());
       dataSet.setCircleColor(circleColor);

       LineData lineData = new LineData(dataSet);
       lineChart.setData(lineData);

       // Disable all interaction - this is just a preview
       lineChart.setTouchEnabled(false);
       lineChart.setDragEnabled(false);
       lineChart.setScaleEnabled(false);
       lineChart.setPinchZoom(false);
       lineChart.setHighlightPerTapEnabled(false);
       lineChart.setHighlightPerDragEnabled(false);

       // Hide legends and descriptions
       lineChart.setDescription(null);
       lineChart.getLegend().setEnabled(false);

       // Remove borders to show transparent background
       lineChart.setDrawGridBackground(false);
       lineChart.setDrawBorders(false);

       // Add extra offsets so labels get drawn properly.
       lineChart.setExtraOffsets(0f, 4f, 0f, 4f);

       // Configure X-axis appearance
       XAxis xAxis = lineChart.getXAxis();
       xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
       xAxis.setDrawGridLines(true);
       xAxis.setGranularity(1f);
       xAxis.setTextSize(10f);
       xAxis.setTextColor(Utility.colorFromAttr(R.attr.colorOnPrimary));

       // Configure Y-axis appearance
       YAxis leftAxis = lineChart.getAxisLeft();
       // The range is fixed at 0–5 rather than scaled to the data, so charts for different nights
       // compare directly.
       leftAxis.setAxisMinimum(0f);
       leftAxis.setAxisMaximum(5f); // Fixed range for consistency
       leftAxis.setGranularity(1f);
       leftAxis.setTextSize(10f);
       leftAxis.setTextColor(Utility.colorFromAttr(R.attr.colorOnPrimary));
       leftAxis.setDrawGridLines(false);

       // Show 0, 1, 2, 3, 4, 5 labels on Y-axis
       leftAxis.setLabelCount(6, true);
       leftAxis.setValueFormatter(new ValueFormatter() {
           @Override
           public String getFormattedValue(float value) {
               return String.format(Locale.getDefault(), "%.0f", value);
           }
       });

       // Hide right axis completely for preview mode
       lineChart.getAxisRight().setEnabled(false);
   }

   /**
    * Helper method to generate hour label string
    * @param relativeHour Hour offset from base hour
    * @param baseHour Starting hour for the sequence
    * @return Formatted hour string (e.g., "21:00")
    */
   static String getHourLabelForHour(int relativeHour, int baseHour) {
       // Wraps past midnight. For example, baseHour 21 with relativeHour 4 gives (21+4)%24 = 1,
       // shown as "01:00".
       int actualHour = (baseHour + relativeHour) % 24;
       return String.format(Locale.getDefault(), "%02d:00", actualHour);
   }

    /**
     * Returns the hourly entries from the first hour after "sunset" through the last hour at or
     * before "sunrise_next". An empty array, or an inverted or out-of-range span, gives an empty
     * result. Parse or JSON errors are logged and whatever was collected so far is returned.
     */
    static JSONArray hourlyEntriesFromAllData(JSONArray hourByHourEntries, JSONObject allNightlySummaries) {
        JSONArray nightHours = new JSONArray();

        // Parse sunset and sunrise times
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        // Times carry no zone, so they are read in the device zone, the same zone sent as the
        // timezone query parameter.
        timeFormat.setTimeZone(TimeZone.getDefault());

        try {
            int numEntries = hourByHourEntries.length();
            if (numEntries == 0) {
                return nightHours;
            }

            // Get the actual date from the first hourly entry
            JSONObject firstEntry = hourByHourEntries.getJSONObject(0);
            String firstEntryTime = firstEntry.getString("time");
            Date firstEntryDate = timeFormat.parse(firstEntryTime);

            // Cursor that finds the sunset index on that date.
            // Loop over all entries from now, which is beginning of the array, until the sunset time on or after the current date
            int firstNightlyEntryIndex = 0; // Start at the beginning
            Date sunsetTime = timeFormat.parse(allNightlySummaries.getString("sunset"));
            // Stops on the first entry strictly after sunset, or on the last entry if none is
            // later. If the first entry is already past sunset, the index stays 0. Example: sunset
            // 20:43 with entries at 18:00, 19:00 and so on gives the 21:00 entry.
            while (firstEntryDate != null &&
                    firstEntryDate.compareTo(sunsetTime) <= 0 &&
                    firstNightlyEntryIndex < numEntries - 1) {
                firstNightlyEntryIndex++;
                JSONObject entry = hourByHourEntries.getJSONObject(firstNightlyEntryIndex);
                String hourTime = entry.getString("time");
                firstEntryDate = timeFormat.parse(hourTime);
            }

            // Cursor that finds the sunrise index on that date.
            // Loop over all entries from firstEntryIndex, until the sunrise_next time on or before the current date
            int lastNightlyEntryIndex = numEntries - 1; // Start at the end
            // Without "sunrise_next" the range runs to the end of the array.
            if (!allNightlySummaries.isNull("sunrise_next")) {
                // The sunrise search resumes at the sunset index, and firstEntryDate still holds
                // that entry's time.
                lastNightlyEntryIndex = firstNightlyEntryIndex;
                Date sunriseTime = timeFormat.parse(allNightlySummaries.getString("sunrise_next"));
                while (firstEntryDate != null &&
                        firstEntryDate.compareTo(sunriseTime) <= 0 &&
                        lastNightlyEntryIndex < numEntries - 1) {
                    lastNightlyEntryIndex++;
                    JSONObject entry = hourByHourEntries.getJSONObject(lastNightlyEntryIndex);
                    String hourTime = entry.getString("time");
                    firstEntryDate = timeFormat.parse(hourTime);
                }
                // The loop stops on the first entry after sunrise, so step back one. Example:
                // sunrise 06:12 stops at 07:00 and keeps 06:00. If sunrise precedes the sunset
                // entry, this drops below the first index and the check below returns empty.
                lastNightlyEntryIndex--; // Go back one to the last entry before sunrise.
            }

            // Sometimes the results are unreliable, like when sunset and sunrise are backwards. Or all night entries are past.
            int firstToUse = Math.max(0, firstNightlyEntryIndex);
            // May be -1 after the decrement above; the check below then returns empty.
            int lastToUse = lastNightlyEntryIndex;
            if (firstToUse > lastToUse || firstToUse >= numEntries || lastToUse >= numEntries) {
                return nightHours;
            }

            // Collect entries from sunset to sunrise (inclusive)
            for (int i = firstToUse; i <= lastToUse; i++) {
                JSONObject entry = hourByHourEntries.getJSONObject(i);
                nightHours.put(entry);
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        return nightHours;
    }

   /**
    * Function that updates the LineChart with provided night data points
    * @param lineChart LineChart instance to be updated
    * @param nightHours JSONArray of night hour objects from hourlyEntriesFromAllData
    */
   static int updateSkyQualityChart(LineChart lineChart, JSONArray nightHours) {
       List<Entry> entries = new ArrayList<>();
       SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
       timeFormat.setTimeZone(TimeZone.getDefault());

       int includedHourStart = -1;
       try {
           for (int i = 0; i < nightHours.length(); i++) {
               JSONObject hourEntry = nightHours.getJSONObject(i);
               String timeString = hourEntry.optString("time");
               double skyQuality = hourEntry.optDouble("sky_quality_index", -1);

               if (skyQuality < 0 || timeString.isEmpty()) {
                   continue;
               }

               Date date = timeFormat.parse(timeString);
               if (date != null) {
                   // getHours() uses the default zone, matching the formatter's zone.
                   int originalHour = date.getHours();
                   if (includedHourStart == -1) {
                       includedHourStart = originalHour;
                   }
                   // Handles a night that crosses midnight: hours 22, 23, 0, 1 become x = 0, 1, 2,
                   // 3. This assumes the entries are in time order and span under 24 hours.
                   if (originalHour < includedHourStart) originalHour += 24;

                   int relativeHour = originalHour - includedHourStart;
                   entries.add(new Entry(relativeHour, (float) skyQuality));
               }
           }
       } catch (JSONException | ParseException e) {
           e.printStackTrace();
           return -1;
       }

       // Nothing to plot; leave the chart as it is
       if (entries.isEmpty()) {
           return 0;
       }

       // Create premium chart with colored line and circles
       LineDataSet dataSet = new LineDataSet(entries, "SkyQuality");
       dataSet.setDrawValues(false);
       dataSet.setCircleRadius(4f);
       int colorResId = SkySafariActivity.isNightVision() ? R.color.red200 : R.color.pink400;
       int premiumLineColor = AppActivity.currentActivity.getResources().getColor(colorResId, AppActivity.currentActivity.getTheme());
       dataSet.setColor(premiumLineColor);
       dataSet.setCircleColor(premiumLineColor);

       LineData lineData = new LineData(dataSet);
       lineChart.setData(lineData);

       // Set X-axis labels to show actual hours based on our included range
       float minX = entries.get(0).getX();
       float maxX = entries.get(entries.size() - 1).getX();

       // Add a little spacing
       lineChart.getXAxis().setAxisMinimum(minX - 1f);
       lineChart.getXAxis().setAxisMaximum(maxX + 1f);

       final int finalIncludedHourStart = includedHourStart;

       lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
           @Override
           public String getFormattedValue(float value) {
               // Values are truncated to whole hours. The X granularity of 1 set in
               // configureSkyQualityChart keeps ticks on whole hours.
               return getHourLabelForHour((int) value, finalIncludedHourStart);
           }
       });

       lineChart.invalidate();
       return includedHourStart;
   }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeString(hourByHourWeather == null ? null : hourByHourWeather.toString());
        dest.writeString(nightlyWeatherSummaries == null ? null : nightlyWeatherSummaries.toString());
    }

    /**
     * First shows the upsell text and the placeholder chart. Real data then overwrites both when
     * both JSON objects are present. Non-premium users see the badge.
     */
    void setRowViewHolderFromObject(TonightListRowAstroWeatherVH vh) {
        // Premium upsell data.
        vh.premiumBadge.setVisibility(SkySafariActivity.isPremium() ? View.GONE : View.VISIBLE);
        vh.weatherTitleText.setText(SkySafariActivity.currentInstance.getString(R.string.tonight_astro_weather_sky_quality_index));
        vh.bestViewingTimeText.setText(SkySafariActivity.currentInstance.getString(R.string.tonight_astro_weather_upsell));

        // Setup the chart universally in the View Holder
        configureSkyQualityChart(vh.weatherChart);

        try {
            // Process the data from AstroWeather.
            if (nightlyWeatherSummaries == null || hourByHourWeather == null) {
                return;
            }

            JSONArray nightlySummaries = nightlyWeatherSummaries.optJSONArray("nightly_summaries");
            JSONObject tonightSummary = null;
            if (nightlySummaries != null) {
                // Only the first nightly summary is treated as tonight.
                tonightSummary = nightlySummaries.optJSONObject(0);
            }

            boolean isObservable = false;
            if (tonightSummary != null) {
                isObservable = tonightSummary.getBoolean("is_observable");
            }

            if (isObservable) {
                vh.bestViewingTimeText.setText(tonightSummary.getString("observation_text"));
            } else {
                vh.bestViewingTimeText.setText(SkySafariActivity.currentInstance.getString(R.string.tonight_astro_weather_observing_not_possible));
            }

            JSONArray tonightAllHourlyData = hourByHourWeather.optJSONArray("hourly");
            if (tonightAllHourlyData != null && tonightSummary != null) {
                JSONArray nightHours = AstroWeather.hourlyEntriesFromAllData(tonightAllHourlyData, tonightSummary);

                // With no night hours, the placeholder chart from configureSkyQualityChart stays
                // visible.
                if (nightHours.length() > 0) {
                    AstroWeather.updateSkyQualityChart(vh.weatherChart, nightHours);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
