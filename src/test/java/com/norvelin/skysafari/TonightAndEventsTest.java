package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticSavedSkyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.WebServices;

/** Tonight at a glance, astro weather, the events finder and notifications. */
@RunWith(RobolectricTestRunner.class)
public class TonightAndEventsTest {

    /** Before the app starts: the weather and image-site classes read their addresses when they load. */
    @BeforeClass
    public static void pointServicesAtThisMachine() throws Exception {
        System.setProperty("skysafari.weather.baseURL", WebServices.start() + "/weather");
        System.setProperty("skysafari.astrobin.baseURL", WebServices.start() + "/astrobin");
    }

    @Test
    public void tonightFromTheToolbarListsItsRows() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
        AppTestSupport.idle(500);
        assertTrue(AppTestSupport.topFragment() instanceof TonightAtAGlanceFragment);
        RecyclerView rows = AppTestSupport.topFragment().getView().findViewById(R.id.tonight_mainList);
        assertTrue("the header and the other rows are listed", rows.getAdapter().getItemCount() > 1);
    }

    @Test
    public void tonightsSunAndMoonRowAgreesWithTheEventsFinder() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.settings.setRealTime(false);
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(-0.13), AstroLib.DEG_TO_RAD(51.51), 0);
        SkyChart.setJulianDate(2460327.5); // 18 Jan 2024 0h UT, London: first quarter at 03:52
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
        AppTestSupport.idle(500);
        RecyclerView rows = AppTestSupport.topFragment().getView().findViewById(R.id.tonight_mainList);
        AppTestSupport.layOut(rows, 1080, 6000);
        assertEquals(SkyEvents.LUNARPHASEEVENT_FIRST_QUARTER, TonightAtAGlanceFragment.findTonightsEvents().get(0).subType);
        assertEquals(main.getString(R.string.tonight_moonphase_firstQuarter), ((TextView) rows.findViewById(R.id.tonightListRow_nameMoon)).getText().toString());
        assertEquals("Illumination: 48%, Age: 6.5 days", ((TextView) rows.findViewById(R.id.tonightListRow_MoonDesc)).getText().toString());
        assertFalse(((TextView) rows.findViewById(R.id.tonightListRow_SunSet)).getText().toString().isEmpty());
    }

    @Test
    public void aFailedForecastSurvivesSavingItsPage() throws Exception {
        // A failed download gives null fields; saving the weather page's state parcels them.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new AstroWeather(null, null).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(AstroWeather.CREATOR.createFromParcel(parcel).hourByHourWeather);
    }

    @Test
    public void astroWeatherIsReadIntoTonightsHours() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        AtomicReference<AstroWeather> loaded = new AtomicReference<>();
        AstroWeatherMultiDayFragment.fetchAstroWeatherData(loaded::set);
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            AppTestSupport.idle(50);
        }
        AstroWeather weather = loaded.get();
        assertNotNull(weather.hourByHourWeather);
        JSONArray hours = weather.hourByHourWeather.getJSONArray("hourly");
        assertEquals(7 * 24, hours.length());
        JSONObject tonight = weather.nightlyWeatherSummaries.getJSONArray("nightly_summaries").getJSONObject(0);

        // Only the hours from sunset to the next sunrise are tonight's.
        JSONArray night = AstroWeather.hourlyEntriesFromAllData(hours, tonight);
        assertTrue(night.length() > 0 && night.length() <= 24);
        String first = night.getJSONObject(0).getString("time");
        String last = night.getJSONObject(night.length() - 1).getString("time");
        assertTrue(first.compareTo(tonight.getString("sunset")) > 0 || hours.getJSONObject(0).getString("time").equals(first));
        assertTrue(last.compareTo(tonight.getString("sunrise_next")) <= 0);

        // Without a sunrise the night runs to the end of the forecast; an empty forecast has no night.
        tonight.remove("sunrise_next");
        JSONArray open = AstroWeather.hourlyEntriesFromAllData(hours, tonight);
        assertEquals(hours.getJSONObject(hours.length() - 1).getString("time"), open.getJSONObject(open.length() - 1).getString("time"));
        assertEquals(0, AstroWeather.hourlyEntriesFromAllData(new JSONArray(), tonight).length());

        // Paid (as only a test sets it), Tonight's weather row opens tonight's page: each hour shows all its columns
        // and the chart's line lies within its axis.
        java.lang.reflect.Field premium = SkySafariActivity.class.getDeclaredField("premium");
        premium.setAccessible(true);
        premium.setBoolean(null, true);
        try {
            main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
            AppTestSupport.idle(500);
            RecyclerView rows = AppTestSupport.topFragment().getView().findViewById(R.id.tonight_mainList);
            int type = TonightAtAGlanceFragment.TonightInfo.TYPE_ASTRO_WEATHER;
            AppTestSupport.waitFor("the forecast", 15000, () -> ((TonightListRowAstroWeatherVH) shownRow(rows, rowOfType(rows, type))).weatherChart.getData() != null);
            shownRow(rows, rowOfType(rows, type)).itemView.performClick();
            AppTestSupport.idle(500);
            View page = AppTestSupport.topFragment().getChildFragmentManager().getFragments().get(0).getView();
            RecyclerView list = page.findViewById(R.id.hourlyRecyclerView);
            AppTestSupport.layOut(list, 1080, 1920);
            View hour = list.findViewHolderForAdapterPosition(0).itemView;
            for (int id : new int[]{R.id.time, R.id.skyQuality, R.id.cloudCover, R.id.seeing, R.id.precipitation, R.id.wind, R.id.humidity, R.id.temperature, R.id.dewPoint}) {
                assertFalse(((TextView) hour.findViewById(id)).getText().toString().isEmpty());
            }
            com.github.mikephil.charting.charts.LineChart chart = page.findViewById(R.id.skyQualityIndexChart);
            assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 0);
            for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
                float y = chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY();
                assertTrue(y >= chart.getAxisLeft().getAxisMinimum(y) && y <= chart.getAxisLeft().getAxisMaximum(y));
            }
        } finally {
            premium.setBoolean(null, false);
        }
    }

    @Test
    public void eventsFinderAndSpecialEventsOpenFromTheMainScreen() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.showEventsFinder();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof EventsFinderFragment);
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSpecialEvents);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof SavedSkyEventsFragment);

        // Of several saved events, the model lab gives the one whose id is asked for.
        SavedSkyEventModelLab lab = SavedSkyEventModelLab.get(main);
        StaticSavedSkyEvent first = new StaticSavedSkyEvent(), second = new StaticSavedSkyEvent();
        first.initialize();
        second.initialize();
        lab.getEventModels().add(first);
        lab.getEventModels().add(second);
        assertSame(first, lab.getEventModel(java.util.UUID.fromString(first.getUUID())));
        lab.getEventModels().clear();
    }

    @Test
    public void theEventsFinderListsAWeeksMoonPhasesOpensOneAndKeepsItsSettings() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.settings.setRealTime(false);
        SkyChart.setJulianDate(2460322.5); // 13 Jan 2024 0h UT: the week holds the first quarter of the 18th
        main.showEventsFinder();
        AppTestSupport.idle(300);
        EventsFinderFragment finder = (EventsFinderFragment) AppTestSupport.topFragment();
        assertEquals(1, finder.events.size());
        SkyEventJ quarter = finder.events.get(0);
        assertEquals(SkyEvents.LUNARPHASEEVENT_FIRST_QUARTER, quarter.subType);

        // Its row opens the event's detail, dated as the row is and without an end.
        RecyclerView rows = finder.getView().findViewById(R.id.eventsRv);
        TextView rowDate = tapRow(rows, 0).findViewById(R.id.eventFinder_itemDate);
        AppTestSupport.idle(300);
        View detail = AppTestSupport.topFragment().getView();
        assertTrue(AppTestSupport.topFragment() instanceof EventDetailFragment);
        assertEquals(rowDate.getText().toString(), ((TextView) detail.findViewById(R.id.startDateTv)).getText().toString());
        assertEquals("-", ((TextView) detail.findViewById(R.id.endDateTv)).getText().toString());
        CommonFragment.popFragment();

        // Turning first quarters off on the lunar-phase page empties the week when the finder is back.
        finder.filterBtn.performClick();
        AppTestSupport.idle(300);
        SecondarySettingsView phases = AppTestSupport.topFragment().getView().findViewById(R.id.eventfindersettings_lunarphaseSSV);
        phases.rightIconIv.performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof EventFinderSettingsLunarPhaseFragment);
        SSCheckBox firstQuarter = AppTestSupport.topFragment().getView().findViewById(R.id.eventfindersettings_lunarphase_first_quarter);
        assertTrue(firstQuarter.isChecked());
        firstQuarter.performClick();
        CommonFragment.popFragment();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertSame(finder, AppTestSupport.topFragment());
        assertEquals(0, finder.events.size());
    }

    @Test
    public void eachEventTypeRowOfTheFinderSettingsOpensItsOwnPage() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.showEventsFinder();
        AppTestSupport.idle(300);
        ((EventsFinderFragment) AppTestSupport.topFragment()).filterBtn.performClick();
        AppTestSupport.idle(300);
        View settings = AppTestSupport.topFragment().getView();
        int[] rows = {R.id.eventfindersettings_lunarphaseSSV, R.id.eventfindersettings_eclipseSSV, R.id.eventfindersettings_planetarySSV,
                R.id.eventfindersettings_planetaryMoonSSV, R.id.eventfindersettings_solsticeEquinoxSSV,
                R.id.eventfindersettings_appulsesSSV, R.id.eventfindersettings_satelliteSSV};
        Class<?>[] pages = {EventFinderSettingsLunarPhaseFragment.class, EventFinderSettingsEclipseFragment.class,
                EventFinderSettingsPlanetaryFragment.class, EventFinderSettingsPlanetaryMoonFragment.class,
                EventFinderSettingsSolsticeEquinoxFragment.class, EventFinderSettingsAppulsesFragment.class,
                EventFinderSettingsSatelliteFragment.class};
        for (int i = 0; i < rows.length; i++) {
            ((SecondarySettingsView) settings.findViewById(rows[i])).rightIconIv.performClick();
            AppTestSupport.idle(200);
            assertEquals(pages[i], AppTestSupport.topFragment().getClass());
            CommonFragment.popFragment();
            AppTestSupport.idle(100);
        }
    }

    @Test
    public void appulsesAndSatellitesSwitchedOffAreLeftOutOfTheSearch() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putBoolean(EventFinderSettingKeys.SHOW_EVENTS_APPULSES_KEY, false)
                .putBoolean(EventFinderSettingKeys.SHOW_EVENTS_SATELLITE_KEY, false).commit();
        SkyEventConfigurationJ config = new EventFinderSettingList("").getSkyEventConfigurationFromPrefs(prefs);
        assertEquals(0, config.filter & (SkyEvents.SKYEVENT_APPULSE | SkyEvents.SKYEVENT_SATELLITE));
        assertEquals("the lunar phases stay on", SkyEvents.SKYEVENT_LUNAR_PHASE, config.filter & SkyEvents.SKYEVENT_LUNAR_PHASE);
    }

    /** Lays a list out and taps the row at the given adapter position; returns the row. */
    private static View tapRow(RecyclerView list, int position) {
        View row = shownRow(list, position).itemView;
        row.performClick();
        return row;
    }

    @Test
    public void anAlarmPostsItsNotificationWhenTheAppIsInTheBackground() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.isInForeground = false;
        Intent alarm = new Intent(main, AlarmHandler.class);
        alarm.putExtra(Constants.NOTIFICATION_TITLE_KEY, "Jupiter rises");
        alarm.putExtra(Constants.NOTIFICATION_BODY_KEY, "Jupiter rises at 21:04");
        alarm.putExtra(Constants.NOTIFICATION_NAME_KEY, "Jupiter");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted until the user allows notifications.
        new AlarmHandler().onReceive(main, alarm);
        assertEquals(0, shadowOf(manager).size());
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        new AlarmHandler().onReceive(main, alarm);
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Jupiter rises", shadowOf(posted).getContentTitle().toString());
        // Tapping it comes back in through SkySafariLauncher with the object's extras.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SkySafariLauncher.class.getName(), tap.getComponent().getClassName());
        assertEquals("Jupiter", tap.getStringExtra(Constants.NOTIFICATION_NAME_KEY));
    }

    @Test
    public void aMoonPhaseReminderBecomesAnAlarmThatPostsItsNotification() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.isInForeground = false;
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putBoolean("DoNotDisturb", false).commit();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        // The Moon's phases of the last and the next month, as the events finder searches them.
        SkyEventConfigurationJ config = new EventFinderSettingList("").getSkyEventConfigurationFromPrefs(prefs);
        double now = AstroLib.AACurrentUTC();
        ArrayList<SkyEventJ> past = new ArrayList<>();
        ArrayList<SkyEventJ> coming = new ArrayList<>();
        SkyEvents.findSkyEventsUsingLock(config, now - 30, now, past, 10);
        SkyEvents.findSkyEventsUsingLock(config, now, now + 30, coming, 10);

        // A reminder of a past phase sets no alarm; one of the next phase is an alarm at its time.
        assertTrue(SkySafariActivity.NotificationMgr.setUpLocalNotificationsForEvent(past.get(0), false));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        SkyEventJ next = coming.get(0);
        assertTrue(SkySafariActivity.NotificationMgr.setUpLocalNotificationsForEvent(next, false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // When it goes off, the notification names the phase and comes back for the Moon.
        alarm.operation.send();
        AppTestSupport.idle(300);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(next.description, shadowOf(posted).getContentTitle().toString());
        assertEquals("Moon", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra(Constants.NOTIFICATION_NAME_KEY));

        // The quiet hours' start, picked in a time picker that a restart rebuilt, is kept as the start.
        SettingsNotificationsFragment settings = (SettingsNotificationsFragment) AppTestSupport.openSettingsRow(main, R.string.settings_opt_notifications);
        settings.getView().findViewById(R.id.settingsNotifications_doNotDisturbStartBtn).performClick();
        AppTestSupport.idle(300);
        main.recreate();
        AppTestSupport.idle(300);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(23, prefs.getInt("DoNotDisturbStartHour", 22));
        assertEquals(15, prefs.getInt("DoNotDisturbStartMinute", 0));
        assertFalse(prefs.contains("DoNotDisturbEndHour"));
    }

    @Test
    public void thePictureOfTheDayFromTheServerIsShownTonightAndLinksToTheImageSite() throws Exception {
        assertTrue("the local Parse server answers", CloudAccountTest.serverAnswers());
        String id = AppTestSupport.parseServerRequest("POST", "classes/PictureOfTheDay", "{\"title\":\"M31 test picture\",\"user\":\"testuser\","
                + "\"hash\":\"abc123\",\"image_of_day_date\":\"2999-12-31\",\"license_name\":\"ATTRIBUTION\","
                + "\"cdn_url_regular\":\"" + AstroBinApiClient.baseUrl + "/images/abc123/regular.png\"}").getString("objectId");
        try {
            SkySafariActivity main = AppTestSupport.startMainScreen();
            AppTestSupport.waitFor("the server connection", 15000, () -> SCParse.inst().isParseServerConnected());
            main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
            AppTestSupport.idle(500);
            RecyclerView rows = AppTestSupport.topFragment().getView().findViewById(R.id.tonight_mainList);
            AppTestSupport.waitFor("the picture's row", 15000, () -> rowOfType(rows, TonightAtAGlanceFragment.TonightInfo.TYPE_PICTURE_OF_THE_DAY) >= 0);
            TonightListRowPictureOfTheDayVH row = (TonightListRowPictureOfTheDayVH) shownRow(rows, rowOfType(rows, TonightAtAGlanceFragment.TonightInfo.TYPE_PICTURE_OF_THE_DAY));
            assertEquals("M31 test picture", row.titleText.getText().toString());
            AppTestSupport.waitFor("the picture", 15000, () -> row.pictureImage.getVisibility() == View.VISIBLE);

            // The author's name opens the author's page on the image site, on this machine.
            row.authorText.performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(AstroBinApiClient.baseUrl + "/testuser?r=SIMCUR", page.getDataString());
        } finally {
            AppTestSupport.parseServerRequest("DELETE", "classes/PictureOfTheDay/" + id, null);
        }
    }

    @Test
    public void theEclipseCountdownCountsToTheServersEclipseAndOpensItsGuide() throws Exception {
        assertTrue("the local Parse server answers", CloudAccountTest.serverAnswers());
        FeatureArticle.ARTICLES_ROOT_PATH = WebServices.start() + "/articles";
        SkySafariActivity main = AppTestSupport.startMainScreen();
        AppTestSupport.waitFor("the server connection", 15000, () -> SCParse.inst().isParseServerConnected());
        double start = AstroLib.AACurrentUTC() + 2.5;
        String guide = FeatureArticle.ARTICLES_ROOT_PATH + "/feature-articles/eclipse-guide.html";
        String id = AppTestSupport.parseServerRequest("POST", "classes/StaticSavedSkyEvent", "{\"title\":\"Test eclipse\",\"type\":1,\"subType\":16,"
                + "\"jdStart\":" + start + ",\"jdMax\":" + (start + 0.05) + ",\"jdEnd\":" + (start + 0.1)
                + ",\"descriptiveHTMLURL\":\"" + guide + "\"}").getString("objectId");
        AppTestSupport.parseServerRequest("PUT", "config", "{\"params\":{\"oneEclipseAppStaticSavedSkyEventID\":\"" + id + "\"}}");
        try {
            // The page the One Eclipse edition opens: the eclipse the server names replaces the built-in (past) one.
            CommonFragment.addFragment(new EclipseFragment(), R.id.mainContentView);
            AppTestSupport.idle(300);
            View page = AppTestSupport.topFragment().getView();
            TextView title = page.findViewById(R.id.titleTv);
            TextView days = page.findViewById(R.id.daysNumberTv);
            AppTestSupport.waitFor("the server's eclipse", 15000, () -> title.getText().toString().equals("Test eclipse"));
            AppTestSupport.waitFor("the countdown", 5000, () -> days.getText().toString().equals("2"));
            assertTrue(Integer.parseInt(((TextView) page.findViewById(R.id.hoursNumberTv)).getText().toString()) >= 11);

            page.findViewById(R.id.eclipse_viewingAndSafetyBtn).performClick();
            AppTestSupport.idle(300);
            assertEquals(guide, AppTestSupport.topFragment().getArguments().getString("url"));
        } finally {
            AppTestSupport.parseServerRequest("PUT", "config", "{\"params\":{\"oneEclipseAppStaticSavedSkyEventID\":{\"__op\":\"Delete\"}}}");
            AppTestSupport.parseServerRequest("DELETE", "classes/StaticSavedSkyEvent/" + id, null);
        }
    }

    @Test
    public void theLightPollutionRowWaitsForItsMapAndTakesItsTilesFromTheSetting() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
        AppTestSupport.idle(500);
        RecyclerView rows = AppTestSupport.topFragment().getView().findViewById(R.id.tonight_mainList);
        TonightListRowLightPollutionVH row = (TonightListRowLightPollutionVH) shownRow(rows, rowOfType(rows, TonightAtAGlanceFragment.TonightInfo.TYPE_LIGHT_POLLUTION));
        AppTestSupport.idle(300);
        // No map comes without Play services: the spinner stays and the map keeps its place, hidden.
        assertEquals(View.VISIBLE, row.loadingIndicator.getVisibility());
        assertEquals(View.INVISIBLE, row.mapView.getVisibility());
        // Unpaid, the row wears the premium badge and a tap offers the subscription.
        assertFalse(SkySafariActivity.isPremium());
        assertEquals(View.VISIBLE, row.premiumBadgeContainer.getVisibility());
        row.itemView.performClick();
        AppTestSupport.idle(300);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PremiumBottomSheet"));

        // A tile's address fills zoom, x and y into the tile server's template; a bad template gives no tile.
        TonightListRowLightPollutionVH.LightPollutionTileProvider tiles = new TonightListRowLightPollutionVH.LightPollutionTileProvider(256, 256);
        String setting = TonightListRowLightPollutionVH.LightPollutionTileProvider.TILES_URL;
        try {
            TonightListRowLightPollutionVH.LightPollutionTileProvider.TILES_URL = "http://127.0.0.1:8080/lp/{z}/{x}/{y}.png";
            assertEquals("http://127.0.0.1:8080/lp/9/3/5.png", tiles.getTileUrl(3, 5, 9).toString());
            TonightListRowLightPollutionVH.LightPollutionTileProvider.TILES_URL = "tiles/{z}/{x}/{y}.png";
            assertNull(tiles.getTileUrl(3, 5, 9));
        } finally {
            TonightListRowLightPollutionVH.LightPollutionTileProvider.TILES_URL = setting;
        }
    }

    @Test
    public void theCalendarRowShowsTodaysEntryFromTheServer() throws Exception {
        TonightAtAGlanceFragment.calendarBaseUrl = WebServices.start() + "/calendar";
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
        AppTestSupport.idle(500);
        RecyclerView rows = AppTestSupport.topFragment().getView().findViewById(R.id.tonight_mainList);
        int type = TonightAtAGlanceFragment.TonightInfo.TYPE_CALENDAR;
        AppTestSupport.waitFor("the calendar's row", 15000, () -> rowOfType(rows, type) >= 0);
        int position = rowOfType(rows, type);
        assertTrue("one day asked, one entry", position + 1 == rows.getAdapter().getItemCount() || rows.getAdapter().getItemViewType(position + 1) != type);

        // The server's entry for today (local midnight to midnight), shown as plain text.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        java.time.Instant start = java.time.Instant.ofEpochMilli(midnight.getTimeInMillis());
        URL asked = new URL(TonightAtAGlanceFragment.calendarBaseUrl + "/events?timeMin=" + start + "&timeMax=" + start.plusSeconds(86400));
        JSONObject entry = new JSONObject(new String(asked.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items").getJSONObject(0);
        TonightListRowCalVH row = (TonightListRowCalVH) shownRow(rows, position);
        assertEquals(org.jsoup.Jsoup.parse(entry.getString("summary")).text(), row.calendarTitleTextView.getText().toString());
        assertEquals(org.jsoup.Jsoup.parse(entry.getString("description")).text(), row.calendarDescriptionTextView.getText().toString());
        assertFalse(row.calendarTitleTextView.getText().toString().isEmpty());

        // A tap opens the entry as a page.
        row.itemView.performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof WebViewFragment);
    }

    @Test
    @Config(shadows = ShadowLoadingWebView.class)
    public void theFeaturedArticleRowShowsTheServersArticle() throws Exception {
        FeatureArticle.ARTICLES_ROOT_PATH = WebServices.start() + "/articles";
        SkySafariActivity main = AppTestSupport.startMainScreen();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarTonightAtAGlance);
        AppTestSupport.idle(500);
        TonightAtAGlanceFragment tonight = (TonightAtAGlanceFragment) AppTestSupport.topFragment();
        RecyclerView rows = tonight.getView().findViewById(R.id.tonight_mainList);
        int position = rowOfType(rows, TonightAtAGlanceFragment.TonightInfo.TYPE_FEATURE_ARTICLE);
        AppTestSupport.waitFor("the article", 15000, () -> ((TonightListRowFeatureArticleVH) shownRow(rows, position)).articleImage.getDrawable() != null);
        TonightListRowFeatureArticleVH row = (TonightListRowFeatureArticleVH) shownRow(rows, position);
        assertEquals("Featured article (" + Utility.resourceDirForLocale() + ")", row.articleTitleText.getText().toString());
        assertNotNull(row.articleImage.getDrawable());
    }

    /**
     * The test host's web view for a page with the featured article's bridge: it loads the page over HTTP (its client
     * hears it finish) and runs the one script sent then, which hands the page's HTML to the bridge.
     */
    @Implements(android.webkit.WebView.class)
    public static class ShadowLoadingWebView extends org.robolectric.shadows.ShadowWebView {
        @RealObject android.webkit.WebView real;
        private String html;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            Object bridge = getJavascriptInterface("JSBridge");
            try {
                if (bridge != null && url.startsWith("http")) {
                    html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
                    getWebViewClient().onPageFinished(real, url);
                } else if (bridge != null && url.startsWith("javascript:window.JSBridge.showHTML(")) {
                    java.lang.reflect.Method show = bridge.getClass().getMethod("showHTML", String.class);
                    show.setAccessible(true);
                    show.invoke(bridge, html);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The adapter position of the first row of the given type, or -1. */
    private static int rowOfType(RecyclerView list, int viewType) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) return i;
        }
        return -1;
    }

    /** Scrolls a list to the given adapter position, lays out that row alone and returns its holder. */
    private static RecyclerView.ViewHolder shownRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppTestSupport.layOut(list, 1080, 1);
        return list.findViewHolderForAdapterPosition(position);
    }
}
