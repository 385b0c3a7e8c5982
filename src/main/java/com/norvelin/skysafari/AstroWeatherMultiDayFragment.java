package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * A multi-day weather forecast fragment that displays weather data for current day + next 6 days
 * using a ViewPager with instances of AstroWeatherSingleDayFragment
 */
public class AstroWeatherMultiDayFragment extends CustomTitleFragment {

    private static final String TAG = "AstroWeatherMultiDayFragment";
    private static final String ARG_ASTRO_WEATHER = "astro_weather";
    private static final int NUM_DAYS = 7; // Current day + next 6 days
    /**
     * Applies to both the connect and the read timeout of each of the two requests.
     */
    private static final int CONNECTION_TIMEOUT_MS = 10000;


    private AstroWeatherPagerAdapter pagerAdapter;
    private AstroWeather astroWeather;

    /**
     * Asynchronously downloads astro-weather summaries on a background thread
     *
     * @param callback AstroWeatherCallback to be called when the download completes
     */
    public static void fetchAstroWeatherData(AstroWeatherCallback callback) {
        // A fresh single-thread executor is created per call. It is shut down in the finally
        // block, so its thread ends after this one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Lets the callback run on the main thread, where the views can be touched.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            AstroWeather result = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(AstroWeather.HourlyWeatherAstroWeatherURL());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
                connection.setReadTimeout(CONNECTION_TIMEOUT_MS);

                // The nightly request is made only after the hourly one succeeds, and a result
                // needs both.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject json = Utility.getJsonFromConnection(connection);
                    // Closes the first connection before the variable is reused, since the finally
                    // block closes only the last one.
                    connection.disconnect();

                    URL nightly_url = new URL(AstroWeather.NightlyRecommendationsAstroWeatherURL());
                    connection = (HttpURLConnection) nightly_url.openConnection();
                    connection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
                    connection.setReadTimeout(CONNECTION_TIMEOUT_MS);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject nightly_json = Utility.getJsonFromConnection(connection);
                        result = new AstroWeather(json, nightly_json);
                    } else {
                        Log.e(TAG, "Nightly fetch failed: " + connection.getResponseCode());
                    }
                } else {
                    Log.e(TAG, "Hourly fetch failed: " + connection.getResponseCode());
                }
            } catch (Exception e) {
                Log.e(TAG, "AstroWeather download error", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                executor.shutdown();
                // The callback always fires, even on failure. It receives an AstroWeather with
                // null fields rather than null.
                AstroWeather finalResult = result == null ? new AstroWeather(null, null) : result;
                mainHandler.post(() -> callback.onAstroWeatherLoaded(finalResult));
            }
        });
    }

    /**
     * Creates a new instance of AstroWeatherMultiDayFragment with provided data
     *
     * @param astroWeather weather data
     * @return AstroWeatherMultiDayFragment instance
     */
    public static AstroWeatherMultiDayFragment newInstance(AstroWeather astroWeather) {
        AstroWeatherMultiDayFragment fragment = new AstroWeatherMultiDayFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ASTRO_WEATHER, astroWeather);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Interface to handle the result of the asynchronous download
     */
    public interface AstroWeatherCallback {
        void onAstroWeatherLoaded(AstroWeather summaries);
    }

    /**
     * Download data asynchronously; if data isn't present or can't be downloaded,
     * populate with a new instance of AstroWeather with null values.
     */
    protected void downloadWeatherDataIfNone() {
        // Data passed in through newInstance makes the download unnecessary.
        if (astroWeather != null) {
            return;
        }

        fetchAstroWeatherData(new AstroWeatherCallback() {
            @Override
            public void onAstroWeatherLoaded(AstroWeather summaries) {
                // If the view is not created yet, pages built later in getItem read this field
                // instead.
                astroWeather = summaries;
                if (pagerAdapter != null) {
                    pagerAdapter.propagateAstroWeather(astroWeather);
                    // Pages keep their positions (POSITION_UNCHANGED). The data reaches them
                    // through propagateAstroWeather.
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download only starts when an arguments bundle exists.
        if (getArguments() != null) {
            astroWeather = getArguments().getParcelable(ARG_ASTRO_WEATHER);
            downloadWeatherDataIfNone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_astro_weather_multi_day, container, false);
        ViewPager viewPager = mainView.findViewById(R.id.viewPager);
        pagerAdapter = new AstroWeatherPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        return mainView;
    }


    /**
     * Adapter for the ViewPager that creates and manages AstroWeatherSingleDayFragment instances
     */
    private class AstroWeatherPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Live pages keyed by position, so late-arriving data can reach them. Entries are dropped
         * in destroyItem.
         */
        private final SparseArray<AstroWeatherSingleDayFragment> holders = new SparseArray<>();

        public AstroWeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_DAYS;
        }

        @Override
        public Fragment getItem(int position) {
            // A page gets the data as of its creation. Later data arrives through
            // propagateAstroWeather.
            AstroWeatherSingleDayFragment fragment =
                    AstroWeatherSingleDayFragment.newInstance(position, astroWeather);

            // Store in SparseArray using position as key
            holders.put(position, fragment);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored from saved state skip getItem, so they are recorded here as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof AstroWeatherSingleDayFragment) {
                holders.put(position, (AstroWeatherSingleDayFragment) item);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            holders.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Existing pages keep their place; they receive new data through propagateAstroWeather().
            return POSITION_UNCHANGED;
        }

        /**
         * Function to simplify passing the new data to pre-instantiated pages
         * Needed to support cases where fragments are created and then the data arrives.
         * @param astroWeather New data to be populated into the fragments.
         */
        void propagateAstroWeather(AstroWeather astroWeather) {
            for (int i = 0; i < holders.size(); i++) {
                AstroWeatherSingleDayFragment fragment = holders.valueAt(i);
                if (fragment != null) {
                    fragment.updateAstroWeather(astroWeather);
                }
            }
        }
    }
}
