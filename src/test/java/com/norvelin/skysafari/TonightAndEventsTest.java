package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.WebServices;

/** Part P13: tonight at a glance, astro weather, the events finder and notifications. */
@RunWith(RobolectricTestRunner.class)
public class TonightAndEventsTest {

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
    public void astroWeatherIsReadIntoTonightsHours() throws Exception {
        AppTestSupport.startMainScreen();
        AstroWeather.OURANOS_ROOT_PATH = WebServices.start() + "/weather";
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
}
