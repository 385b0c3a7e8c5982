package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scope.SuggestedWidthDelegate;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Tonight at a glance: one scrolling list of sections (sun and moon, astro weather, featured
 * article, featured sky event, light pollution, calendar, events, solar system, deep sky, picture
 * of the day; Origin builds have their own best objects). Each section is a header row followed by
 * its rows. The sections appear in the order, and only those enabled, that
 * TonightAtAGlanceSortFragment keeps; premium sections are left out when the user chose to hide
 * premium features. Data that comes from the network (weather, article, picture, featured event,
 * calendar) fills its row when it arrives.
 */
public class TonightAtAGlanceFragment extends CustomTitleFragment implements OnTonightItemInteractionListener, SuggestedWidthDelegate {

    private static final String TAG = "TonightAtAGlanceFragment";

    /**
     * Setting: base URL of the calendar service, which lists the day's calendar entries. It points
     * at this machine unless the system property says otherwise; it may be changed at run time.
     * GET {base}/events?timeMin=...&timeMax=... gives {"items": [{"summary", "description"}, ...]}.
     */
    public static final String CALENDAR_URL_PROPERTY = "skysafari.calendar.baseURL";
    public static final String DEFAULT_CALENDAR_URL = "http://127.0.0.1:8080/calendar";
    public static volatile String calendarBaseUrl = System.getProperty(CALENDAR_URL_PROPERTY, DEFAULT_CALENDAR_URL);

    /** At most this many rows in the solar system, deep sky, Origin and event sections. */
    static final int MAX_PLANET_ROWS = 20;
    static final int MAX_OBJECT_ROWS = 10;
    static final int MAX_EVENT_ROWS = 20;

    private static final long MILLIS_PER_DAY = 86400000L;
    private static final int CALENDAR_TIMEOUT_SECONDS = 15;

    /**
     * Sun or Moon row data: the body's ID, its next rise and set and (for the Sun) astronomical
     * dawn and dusk as local times, empty when there is none; for the Moon, illum names its phase.
     */
    public static class SunMoonInfo {
        public SkyObjectID objectID = new SkyObjectID();
        public String rise = "";
        public String set = "";
        public String dawn = "";
        public String dusk = "";
        public String illum = "";
    }

    /**
     * One calendar entry. Either text may hold HTML.
     */
    public static class CalendarItem {
        public String summary = "";
        public String description = "";
    }

    /**
     * One row of the list. viewType says which of the object fields is set; itemId is the title of
     * the section the row belongs to (as TonightAtAGlanceSortFragment keys them).
     */
    public static class TonightInfo {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_SUN_MOON = 1;
        public static final int TYPE_SKY_OBJECT = 2;
        public static final int TYPE_CALENDAR = 3;
        public static final int TYPE_EVENT = 4;
        public static final int TYPE_ASTRO_WEATHER = 5;
        public static final int TYPE_LIGHT_POLLUTION = 6;
        public static final int TYPE_PICTURE_OF_THE_DAY = 7;
        public static final int TYPE_FEATURE_ARTICLE = 8;
        public static final int TYPE_FEATURED_SKY_EVENT = 9;

        public final int viewType;
        public final String itemId;

        public SunMoonInfo[] sunMoonObj;
        public BasicObjectInfo skyObject;
        public CalendarItem calObj;
        public SkyEventJ eventObj;
        public AstroWeather astroWeatherObj;
        public PictureOfTheDay pictureOfTheDayObj;
        public FeatureArticle featureArticleObj;
        public StaticSavedSkyEvent staticSavedSkyEvent;

        public TonightInfo(int viewType, String itemId) {
            this.viewType = viewType;
            this.itemId = itemId;
        }

        /**
         * String resource of the section title, or -1 for a section this list does not know.
         */
        public int getHeaderTitle() {
            if (itemId == null) return -1;
            if (itemId.equals(TonightAtAGlanceSortFragment.SUN_MOON_KEY)) return R.string.sun_moon;
            if (itemId.equals(TonightAtAGlanceSortFragment.EVENTS_KEY)) return R.string.titleEvents;
            if (itemId.equals(TonightAtAGlanceSortFragment.CALENDAR_KEY)) return R.string.titleCalendar;
            if (itemId.equals(TonightAtAGlanceSortFragment.SOLAR_SYSTEM_KEY)) return R.string.settings_opt_solarsystem;
            if (itemId.equals(TonightAtAGlanceSortFragment.DEEP_SKY_KEY)) return R.string.settings_opt_deepsky;
            if (itemId.equals(TonightAtAGlanceSortFragment.FEATURED_ARTICLE_KEY)) return R.string.tonight_feature_title;
            if (itemId.equals(TonightAtAGlanceSortFragment.LIGHT_POLLUTION_KEY)) return R.string.tonight_light_pollution;
            if (itemId.equals(TonightAtAGlanceSortFragment.PICTURE_OF_THE_DAY_KEY)) return R.string.tonight_picture_of_the_day;
            if (itemId.equals(TonightAtAGlanceSortFragment.ORIGIN_KEY)) return R.string.tonight_origin_title;
            if (itemId.equals(TonightAtAGlanceSortFragment.FEATURED_SKY_EVENT_KEY)) return R.string.tonight_featured_sky_event;
            if (itemId.equals(TonightAtAGlanceSortFragment.ASTRO_WEATHER_KEY)) return R.string.tonight_astro_weather;
            return -1;
        }

        /** -1: the header shows the standard "view all" link. */
        public int getHeaderSubtitle() {
            return -1;
        }

        /** -1: the header shows the standard disclosure arrow. */
        public int getHeaderDrawable() {
            return -1;
        }

        public boolean isPremium() {
            return SkySafariActivity.isPremium();
        }
    }

    private RecyclerView mainList;
    private TonightAdapter adapter;
    private final ArrayList<TonightInfo> rows = new ArrayList<>();
    private final ArrayList<TonightListRowLightPollutionVH> lightPollutionHolders = new ArrayList<>();
    private final SkyObjectIdIconCache iconCache = new SkyObjectIdIconCache();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bundle savedState;

    // Data that arrives from the network; null until it has.
    private AstroWeather astroWeather;
    private FeatureArticle featureArticle;
    private PictureOfTheDay pictureOfTheDay;
    private StaticSavedSkyEvent featuredSkyEvent;
    private ArrayList<CalendarItem> calendarItems;
    private boolean fetchesStarted;

    private static final OkHttpClient calendarClient = new OkHttpClient.Builder()
            .connectTimeout(CALENDAR_TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(CALENDAR_TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
            .build();

    // ---------------------------------------------------------------------------------------------
    // Fragment
    // ---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Tonight at a Glance.html";
        savedState = savedInstanceState;
        mainView = inflater.inflate(R.layout.tonight_at_a_glance, container, false);

        String titleToSet = getString(R.string.tonight_title);
        if (!SkySafariApp.SKY_BOX) {
            String today = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
            // Only the date part, as the sort screen shows it.
            int dateLength = "DDD MMM mm, YYYY".length();
            if (today != null && today.length() >= dateLength)
                titleToSet = titleToSet + " " + today.substring(0, dateLength);
        }
        installCustomTitle(titleToSet);

        if (sortBtn != null) {
            sortBtn.setVisibility(View.VISIBLE);
            sortBtn.setOnClickListener(v -> CommonFragment.addFragment(new TonightAtAGlanceSortFragment(), containerResourceID));
        }

        mainList = mainView.findViewById(R.id.tonight_mainList);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new TonightAdapter();
        mainList.setAdapter(adapter);

        rebuildRows();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sections may have been reordered or hidden on the sort screen.
        rebuildRows();
        if (!fetchesStarted) {
            fetchesStarted = true;
            fetchRemoteData();
        }
        for (TonightListRowLightPollutionVH holder : lightPollutionHolders)
            holder.onResume();
    }

    @Override
    public void onPause() {
        for (TonightListRowLightPollutionVH holder : lightPollutionHolders)
            holder.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        for (TonightListRowLightPollutionVH holder : lightPollutionHolders)
            holder.onDestroy();
        lightPollutionHolders.clear();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (TonightListRowLightPollutionVH holder : lightPollutionHolders)
            holder.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (TonightListRowLightPollutionVH holder : lightPollutionHolders)
            holder.onSaveInstanceState(outState);
    }

    @Override
    public int getSuggestedWidth() {
        int width = (mainList != null) ? mainList.getWidth() - mainList.getPaddingLeft() - mainList.getPaddingRight() : 0;
        if (width <= 0 && getActivity() != null)
            width = getActivity().getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    // ---------------------------------------------------------------------------------------------
    // Rows
    // ---------------------------------------------------------------------------------------------

    /** Sections whose rows carry a premium badge. */
    static boolean isPremiumSection(String key) {
        return key.equals(TonightAtAGlanceSortFragment.ASTRO_WEATHER_KEY)
                || key.equals(TonightAtAGlanceSortFragment.FEATURED_ARTICLE_KEY)
                || key.equals(TonightAtAGlanceSortFragment.FEATURED_SKY_EVENT_KEY)
                || key.equals(TonightAtAGlanceSortFragment.LIGHT_POLLUTION_KEY)
                || key.equals(TonightAtAGlanceSortFragment.PICTURE_OF_THE_DAY_KEY);
    }

    /**
     * Builds the rows: for each enabled section in the stored order, its header and then its
     * rows.
     */
    void rebuildRows() {
        rows.clear();
        boolean hidePremium = SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.isHidePremium();
        for (String key : TonightAtAGlanceSortFragment.getEnabledElementsInOrder()) {
            if (hidePremium && isPremiumSection(key))
                continue;
            rows.add(new TonightInfo(TonightInfo.TYPE_HEADER, key));
            addSectionRows(key);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void addSectionRows(String key) {
        TonightInfo info;
        if (key.equals(TonightAtAGlanceSortFragment.SUN_MOON_KEY)) {
            info = new TonightInfo(TonightInfo.TYPE_SUN_MOON, key);
            info.sunMoonObj = computeSunMoonInfo();
            rows.add(info);
        } else if (key.equals(TonightAtAGlanceSortFragment.ASTRO_WEATHER_KEY)) {
            info = new TonightInfo(TonightInfo.TYPE_ASTRO_WEATHER, key);
            info.astroWeatherObj = (astroWeather != null) ? astroWeather : new AstroWeather(null, null);
            rows.add(info);
        } else if (key.equals(TonightAtAGlanceSortFragment.FEATURED_ARTICLE_KEY)) {
            // A null article shows the row's progress spinner until it arrives.
            info = new TonightInfo(TonightInfo.TYPE_FEATURE_ARTICLE, key);
            info.featureArticleObj = featureArticle;
            rows.add(info);
        } else if (key.equals(TonightAtAGlanceSortFragment.FEATURED_SKY_EVENT_KEY)) {
            info = new TonightInfo(TonightInfo.TYPE_FEATURED_SKY_EVENT, key);
            info.staticSavedSkyEvent = featuredSkyEvent;
            rows.add(info);
        } else if (key.equals(TonightAtAGlanceSortFragment.LIGHT_POLLUTION_KEY)) {
            rows.add(new TonightInfo(TonightInfo.TYPE_LIGHT_POLLUTION, key));
        } else if (key.equals(TonightAtAGlanceSortFragment.PICTURE_OF_THE_DAY_KEY)) {
            // The picture's row binds from the picture itself, so it is added once one arrived.
            if (pictureOfTheDay != null) {
                info = new TonightInfo(TonightInfo.TYPE_PICTURE_OF_THE_DAY, key);
                info.pictureOfTheDayObj = pictureOfTheDay;
                rows.add(info);
            }
        } else if (key.equals(TonightAtAGlanceSortFragment.CALENDAR_KEY)) {
            if (calendarItems != null) {
                for (CalendarItem item : calendarItems) {
                    info = new TonightInfo(TonightInfo.TYPE_CALENDAR, key);
                    info.calObj = item;
                    rows.add(info);
                }
            }
        } else if (key.equals(TonightAtAGlanceSortFragment.EVENTS_KEY)) {
            for (SkyEventJ event : findTonightsEvents()) {
                info = new TonightInfo(TonightInfo.TYPE_EVENT, key);
                info.eventObj = event;
                rows.add(info);
            }
        } else if (key.equals(TonightAtAGlanceSortFragment.SOLAR_SYSTEM_KEY)
                || key.equals(TonightAtAGlanceSortFragment.DEEP_SKY_KEY)
                || key.equals(TonightAtAGlanceSortFragment.ORIGIN_KEY)) {
            for (BasicObjectInfo objectInfo : findBestObjects(key)) {
                info = new TonightInfo(TonightInfo.TYPE_SKY_OBJECT, key);
                info.skyObject = objectInfo;
                rows.add(info);
            }
        }
    }

    /**
     * The chart's flavour picks the tonight's-best category, as the search lists do: 4 for Pro, 2
     * for Plus, 1 otherwise.
     */
    static int tonightsBestCategory() {
        if (SkySafariApp.SKY_SAFARI_PRO) return 4;
        if (SkySafariApp.SKY_SAFARI_PLUS) return 2;
        return 1;
    }

    /**
     * The engine's best objects for tonight for a section; entries the engine leaves empty are
     * skipped.
     */
    static ArrayList<BasicObjectInfo> findBestObjects(String key) {
        boolean planets = key.equals(TonightAtAGlanceSortFragment.SOLAR_SYSTEM_KEY);
        BasicObjectInfo[] infos = new BasicObjectInfo[planets ? MAX_PLANET_ROWS : MAX_OBJECT_ROWS];
        for (int i = 0; i < infos.length; i++)
            infos[i] = new BasicObjectInfo();

        int count;
        ChartView.skyDataLock.lock();
        try {
            if (key.equals(TonightAtAGlanceSortFragment.ORIGIN_KEY))
                count = SkyChart.getTonightsBestOriginObjectInfo(infos, infos.length, 0);
            else if (SkySafariApp.SKY_BOX)
                count = SkyChart.getSkyBoxBasicObjectInfo(planets ? 0 : 1, infos, infos.length);
            else if (planets)
                count = SkyChart.getTonightsBestPlanetInfo(tonightsBestCategory(), infos, infos.length);
            else
                count = SkyChart.getTonightsBestDeepSkyObjectInfo(tonightsBestCategory(), infos, infos.length);
        } finally {
            ChartView.skyDataLock.unlock();
        }

        ArrayList<BasicObjectInfo> result = new ArrayList<>();
        for (int i = 0; i < Math.min(count, infos.length); i++) {
            BasicObjectInfo info = infos[i];
            if (info != null && info.objectID != null && !SkyObjectID.isNullSkyObjectID(info.objectID))
                result.add(info);
        }
        return result;
    }

    /**
     * Events from now to a day ahead, with the event finder's settings.
     */
    static ArrayList<SkyEventJ> findTonightsEvents() {
        ArrayList<SkyEventJ> events = new ArrayList<>();
        if (SkySafariActivity.currentInstance == null)
            return events;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SkyEventConfigurationJ config = new EventFinderSettingList("").getSkyEventConfigurationFromPrefs(prefs);
        double startJD = SkyChart.getJulianDate();
        SkyEvents.findSkyEventsUsingLock(config, startJD, startJD + 1.0, events, MAX_EVENT_ROWS);
        while (events.size() > MAX_EVENT_ROWS)
            events.remove(events.size() - 1);
        return events;
    }

    /**
     * Sun (index 0) and Moon (index 1): next rise and set, and for the Sun astronomical dawn and
     * dusk (Sun 18 degrees below the horizon).
     */
    static SunMoonInfo[] computeSunMoonInfo() {
        SunMoonInfo sun = new SunMoonInfo();
        SkyObjectID.setSunSkyObjectID(sun.objectID);
        SunMoonInfo moon = new SunMoonInfo();
        SkyObjectID.setMoonSkyObjectID(moon.objectID);

        ChartView.skyDataLock.lock();
        try {
            sun.rise = formatLocalTime(Utility.getRiseSetTime(SkyData.SUN, (short) -1, 0));
            sun.set = formatLocalTime(Utility.getRiseSetTime(SkyData.SUN, (short) 1, 0));
            sun.dawn = formatLocalTime(Utility.getRiseSetTime(SkyData.SUN, (short) -1, -1080));
            sun.dusk = formatLocalTime(Utility.getRiseSetTime(SkyData.SUN, (short) 1, -1080));
            moon.rise = formatLocalTime(Utility.getRiseSetTime(SkyData.MOON, (short) -1, 0));
            moon.set = formatLocalTime(Utility.getRiseSetTime(SkyData.MOON, (short) 1, 0));
            moon.illum = moonPhaseName(SkyChart.getMoonAgeOnJD(SkyChart.getJulianDate()));
        } finally {
            ChartView.skyDataLock.unlock();
        }
        return new SunMoonInfo[] { sun, moon };
    }

    /**
     * Local time of a Julian date in the chart's time zone, short style; "" when there is no such
     * time (not finite or not positive).
     */
    static String formatLocalTime(double jd) {
        if (Double.isNaN(jd) || Double.isInfinite(jd) || jd <= 0)
            return "";
        double zoneDays = Utility.getAdjustedTimeZone(jd, null);
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone((int) Math.round(zoneDays * MILLIS_PER_DAY), "Local"));
        return format.format(Utility.convertJDToJavaDate(jd));
    }

    /**
     * Name of the Moon's phase for its age in days: eight phases, each an eighth of the synodic
     * month centred on its exact phase (new at 0, first quarter at a quarter and so on).
     */
    static String moonPhaseName(double ageDays) {
        final double synodicMonth = 29.530588;
        int[] names = {
                R.string.tonight_moonphase_new,
                R.string.tonight_moonphase_waxingCrescent,
                R.string.tonight_moonphase_firstQuarter,
                R.string.tonight_moonphase_waxingGibbous,
                R.string.tonight_moonphase_full,
                R.string.tonight_moonphase_waningGibbous,
                R.string.tonight_moonphase_lastQuarter,
                R.string.tonight_moonphase_waningCrescent
        };
        double age = ageDays % synodicMonth;
        if (age < 0) age += synodicMonth;
        int index = (int) Math.floor(age / synodicMonth * 8.0 + 0.5) % 8;
        return SkySafariApp.retrieveString(names[index]);
    }

    // ---------------------------------------------------------------------------------------------
    // Network data
    // ---------------------------------------------------------------------------------------------

    private void fetchRemoteData() {
        AstroWeatherMultiDayFragment.fetchAstroWeatherData(summaries -> {
            astroWeather = summaries;
            rebuildRowsIfShown();
        });

        if (getActivity() != null) {
            FeatureArticle.fetchFeaturedArticle(getActivity(), this, featuredArticle ->
                    mainHandler.post(() -> {
                        featureArticle = featuredArticle;
                        rebuildRowsIfShown();
                    }));
        }

        fetchCalendarItems();

        if (SCParse.inst().isParseServerConnected()) {
            fetchPictureOfTheDay();
            fetchFeaturedSkyEvent();
        }
    }

    private void rebuildRowsIfShown() {
        if (isAdded() && adapter != null)
            rebuildRows();
    }

    /**
     * The newest picture of the day from the server.
     */
    private void fetchPictureOfTheDay() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("PictureOfTheDay");
        query.orderByDescending(PictureOfTheDay.KEY_IMAGE_OF_DAY_DATE);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object == null) {
                    if (e != null) Log.w(TAG, "Picture of the day unavailable: " + e.getMessage());
                    return;
                }
                pictureOfTheDay = new PictureOfTheDay(object, TonightAtAGlanceFragment.this);
                rebuildRowsIfShown();
            }
        });
    }

    /**
     * The sky event the server's config names as featured; failing that, the next one to start.
     */
    private void fetchFeaturedSkyEvent() {
        ParseQuery<StaticSavedSkyEvent> query = ParseQuery.getQuery("StaticSavedSkyEvent");
        query.orderByAscending(StaticSavedSkyEvent.KEY_JD_START);
        query.setLimit(100);
        query.findInBackground(new FindCallback<StaticSavedSkyEvent>() {
            @Override
            public void done(List<StaticSavedSkyEvent> events, ParseException e) {
                if (events == null || events.isEmpty()) {
                    if (e != null) Log.w(TAG, "Featured sky event unavailable: " + e.getMessage());
                    return;
                }
                StaticSavedSkyEvent chosen = null;
                for (StaticSavedSkyEvent event : events) {
                    if (RemoteConfig.isFeaturedSkyEvent(event)) {
                        chosen = event;
                        break;
                    }
                }
                if (chosen == null) {
                    double now = SkyChart.getJulianDate();
                    for (StaticSavedSkyEvent event : events) {
                        if (event.getJdStart() >= now) {
                            chosen = event;
                            break;
                        }
                    }
                }
                if (chosen == null) {
                    ParseQuery<StaticSavedSkyEvent> next = ParseQuery.getQuery("StaticSavedSkyEvent");
                    next.whereGreaterThanOrEqualTo(StaticSavedSkyEvent.KEY_JD_START, SkyChart.getJulianDate());
                    next.orderByAscending(StaticSavedSkyEvent.KEY_JD_START);
                    next.getFirstInBackground(new GetCallback<StaticSavedSkyEvent>() {
                        @Override
                        public void done(StaticSavedSkyEvent event, ParseException e2) {
                            if (event == null) {
                                if (e2 != null) Log.w(TAG, "Next sky event unavailable: " + e2.getMessage());
                                return;
                            }
                            featuredSkyEvent = event;
                            rebuildRowsIfShown();
                        }
                    });
                    return;
                }
                featuredSkyEvent = chosen;
                rebuildRowsIfShown();
            }
        });
    }

    /**
     * Today's entries (local midnight to midnight) from the calendar service.
     */
    private void fetchCalendarItems() {
        HttpUrl base = HttpUrl.parse(calendarBaseUrl);
        if (base == null)
            return;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long startMillis = start.getTimeInMillis();

        HttpUrl url = base.newBuilder()
                .addPathSegment("events")
                .addQueryParameter("timeMin", iso.format(startMillis))
                .addQueryParameter("timeMax", iso.format(startMillis + MILLIS_PER_DAY))
                .addQueryParameter("singleEvents", "true")
                .addQueryParameter("orderBy", "startTime")
                .build();
        Request request = new Request.Builder().url(url).get().build();
        calendarClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w(TAG, "Calendar unavailable: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ArrayList<CalendarItem> items = new ArrayList<>();
                try (Response r = response) {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) {
                        Log.w(TAG, "Calendar request failed: " + r.code());
                        return;
                    }
                    JSONArray array = new JSONObject(body.string()).optJSONArray("items");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject entry = array.optJSONObject(i);
                            if (entry == null)
                                continue;
                            CalendarItem item = new CalendarItem();
                            item.summary = entry.optString("summary", "");
                            item.description = entry.optString("description", "");
                            items.add(item);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Calendar unreadable: " + e);
                    return;
                }
                mainHandler.post(() -> {
                    calendarItems = items;
                    rebuildRowsIfShown();
                });
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Taps
    // ---------------------------------------------------------------------------------------------

    /** True when the row may be opened; otherwise the premium offer is shown. */
    static boolean passesPremiumGate() {
        if (SkySafariActivity.isPremium())
            return true;
        UtilityPremium.showPremiumContentWarning();
        return false;
    }

    private void showObjectInfo(SkyObjectID objectID) {
        SkyChart.setSelectedObject(objectID);
        SkySafariActivity.currentInstance.updateSelectedObject();
        Settings.updateSelectedObjectInDefaults();

        ObjectInfoFragment objectInfoFragment = new ObjectInfoFragment();
        CommonFragment.addFragment(objectInfoFragment, R.id.mainContentView);
    }

    private void showObjectList(String listName) {
        ObjectListMgr.loadIndividualListTitles();
        ObjectList list = ObjectListMgr.getList(listName, SkySafariActivity.currentInstance.settings);
        ObjectListFragment fragment = new ObjectListFragment();
        fragment.objectList = list;
        fragment.showSettings = true;
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    private void showAstroWeather() {
        if (!passesPremiumGate())
            return;
        // A forecast that did not arrive is fetched again by the forecast screen itself.
        if (astroWeather != null && astroWeather.hourByHourWeather != null && astroWeather.nightlyWeatherSummaries != null)
            CommonFragment.addFragment(AstroWeatherMultiDayFragment.newInstance(astroWeather), R.id.mainContentView);
        else
            CommonFragment.addFragment(new AstroWeatherMultiDayFragment(), R.id.mainContentView);
    }

    private void showWebPage(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.initializeWithTitleAndUrl(title, url);
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    /**
     * Opens a saved sky event the way the special events list does: with its location file in the
     * compass view and countdown, otherwise in the event detail.
     */
    private void showSavedSkyEvent(StaticSavedSkyEvent event) {
        boolean isPremium = SkySafariActivity.isPremium();
        if ((!isPremium && RemoteConfig.hasFreeAccessToFeaturedSkyEvent())
                ? !RemoteConfig.isFeaturedSkyEvent(event) : !isPremium) {
            UtilityPremium.showPremiumContentWarning();
            return;
        }
        event.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                StaticSavedSkyEvent fetched = (object != null) ? (StaticSavedSkyEvent) object : event;
                if (fetched.getKmlFilePath() == null || fetched.getKmlFilePath().isEmpty()) {
                    EventDetailFragment eventFragment = new EventDetailFragment();
                    eventFragment.setSavedSkyEvent(fetched);
                    CommonFragment.addFragment(eventFragment, R.id.mainContentView);
                } else {
                    SavedSkyEventFragment savedSkyEventFragment = new SavedSkyEventFragment();
                    savedSkyEventFragment.geocentricSkyEvent = fetched;
                    savedSkyEventFragment.showCountDownTimer = true;
                    CommonFragment.addFragment(savedSkyEventFragment, R.id.mainContentView);
                }
            }
        });
    }

    @Override
    public void onTonightItemClicked(TonightInfo tonightInfo, int position) {
        switch (tonightInfo.viewType) {
            case TonightInfo.TYPE_SKY_OBJECT:
                if (tonightInfo.skyObject != null)
                    showObjectInfo(tonightInfo.skyObject.objectID);
                break;
            case TonightInfo.TYPE_EVENT:
                if (tonightInfo.eventObj != null) {
                    EventDetailFragment detail = new EventDetailFragment();
                    detail.setEvent(tonightInfo.eventObj);
                    CommonFragment.addFragment(detail, R.id.mainContentView);
                }
                break;
            case TonightInfo.TYPE_CALENDAR:
                if (tonightInfo.calObj != null) {
                    WebViewFragment page = new WebViewFragment();
                    page.initializeWithHtml("<html><body><h2>" + tonightInfo.calObj.summary + "</h2>"
                            + tonightInfo.calObj.description + "</body></html>");
                    CommonFragment.addFragment(page, R.id.mainContentView);
                }
                break;
            case TonightInfo.TYPE_ASTRO_WEATHER:
                showAstroWeather();
                break;
            case TonightInfo.TYPE_FEATURE_ARTICLE:
                if (passesPremiumGate())
                    showWebPage(getString(R.string.tonight_feature_title), FeatureArticle.localizedFeaturedArticleURL());
                break;
            case TonightInfo.TYPE_FEATURED_SKY_EVENT:
                if (tonightInfo.staticSavedSkyEvent != null)
                    showSavedSkyEvent(tonightInfo.staticSavedSkyEvent);
                else
                    SkySafariActivity.currentInstance.showSpecialEvents();
                break;
            case TonightInfo.TYPE_LIGHT_POLLUTION:
                passesPremiumGate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTonightHeaderClicked(TonightInfo type, int position) {
        String key = type.itemId;
        if (key == null)
            return;
        SkySafariActivity activity = SkySafariActivity.currentInstance;
        if (key.equals(TonightAtAGlanceSortFragment.EVENTS_KEY)) {
            activity.showEventsFinder();
        } else if (key.equals(TonightAtAGlanceSortFragment.CALENDAR_KEY)) {
            activity.showCalendar();
        } else if (key.equals(TonightAtAGlanceSortFragment.SOLAR_SYSTEM_KEY)) {
            ObjectListMgr.loadIndividualListTitles();
            showObjectList(ObjectListMgr.kPlanetList);
        } else if (key.equals(TonightAtAGlanceSortFragment.DEEP_SKY_KEY) || key.equals(TonightAtAGlanceSortFragment.ORIGIN_KEY)) {
            ObjectListMgr.loadIndividualListTitles();
            showObjectList(ObjectListMgr.kTonightsBestList);
        } else if (key.equals(TonightAtAGlanceSortFragment.ASTRO_WEATHER_KEY)) {
            showAstroWeather();
        } else if (key.equals(TonightAtAGlanceSortFragment.FEATURED_ARTICLE_KEY)) {
            if (passesPremiumGate())
                showWebPage(getString(R.string.tonight_feature_title), FeatureArticle.localizedFeaturedArticleListURL());
        } else if (key.equals(TonightAtAGlanceSortFragment.FEATURED_SKY_EVENT_KEY)) {
            activity.showSpecialEvents();
        } else if (key.equals(TonightAtAGlanceSortFragment.PICTURE_OF_THE_DAY_KEY)) {
            if (pictureOfTheDay != null)
                pictureOfTheDay.openPictureOfTheDayAllPage();
        }
    }

    /**
     * Selects the Sun or Moon and opens its information.
     */
    @Override
    public void onTonightSunMoonClicked(TonightInfo type, SkyObjectID id) {
        if (id != null)
            showObjectInfo(id);
    }

    // ---------------------------------------------------------------------------------------------
    // Adapter
    // ---------------------------------------------------------------------------------------------

    private class TonightAdapter extends RecyclerView.Adapter<TonightListRowBaseVH> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).viewType;
        }

        @NonNull
        @Override
        public TonightListRowBaseVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case TonightInfo.TYPE_SUN_MOON:
                    return new TonightListRowSunMoonVH(inflater.inflate(R.layout.tonight_list_sunmoon, parent, false));
                case TonightInfo.TYPE_SKY_OBJECT:
                    return new TonightListRowSolarSystemDeepSkyVH(inflater.inflate(R.layout.tonight_list_solarsystem_deepsky, parent, false));
                case TonightInfo.TYPE_CALENDAR:
                    return new TonightListRowCalVH(inflater.inflate(R.layout.tonight_list_cal, parent, false));
                case TonightInfo.TYPE_EVENT:
                    return new TonightListRowEventsVH(inflater.inflate(R.layout.events_list_item, parent, false));
                case TonightInfo.TYPE_ASTRO_WEATHER:
                    return new TonightListRowAstroWeatherVH(inflater.inflate(R.layout.tonight_list_astro_weather, parent, false));
                case TonightInfo.TYPE_LIGHT_POLLUTION: {
                    TonightListRowLightPollutionVH holder = new TonightListRowLightPollutionVH(
                            inflater.inflate(R.layout.tonight_list_light_pollution, parent, false), savedState);
                    lightPollutionHolders.add(holder);
                    return holder;
                }
                case TonightInfo.TYPE_PICTURE_OF_THE_DAY:
                    return new TonightListRowPictureOfTheDayVH(inflater.inflate(R.layout.tonight_list_picture_of_the_day, parent, false));
                case TonightInfo.TYPE_FEATURE_ARTICLE:
                    return new TonightListRowFeatureArticleVH(inflater.inflate(R.layout.tonight_list_feature_article, parent, false));
                case TonightInfo.TYPE_FEATURED_SKY_EVENT:
                    return new TonightListRowFeaturedSkyEventVH(inflater.inflate(R.layout.tonight_list_featured_sky_event, parent, false));
                case TonightInfo.TYPE_HEADER:
                default:
                    return new TonightListRowHeaderVH(inflater.inflate(R.layout.tonight_list_header, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TonightListRowBaseVH holder, int position) {
            TonightInfo info = rows.get(position);
            Context context = holder.itemView.getContext();

            if (holder instanceof TonightListRowSunMoonVH) {
                // The sun and moon rows take their own taps.
                ((TonightListRowSunMoonVH) holder).bind(info, context, TonightAtAGlanceFragment.this);
                return;
            }
            if (holder instanceof TonightListRowSolarSystemDeepSkyVH) {
                ((TonightListRowSolarSystemDeepSkyVH) holder).bind(info, iconCache, context);
            } else {
                holder.bind(info, context);
            }

            if (info.viewType == TonightInfo.TYPE_HEADER) {
                holder.itemView.setOnClickListener(v -> {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        onTonightHeaderClicked(rows.get(pos), pos);
                });
            } else if (info.viewType != TonightInfo.TYPE_PICTURE_OF_THE_DAY) {
                // The picture of the day handles the taps on its own views.
                holder.itemView.setOnClickListener(v -> {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        onTonightItemClicked(rows.get(pos), pos);
                });
            }
        }
    }
}
