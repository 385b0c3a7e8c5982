/*
 * Stand-in for the calendar service of Tonight at a glance: GET /calendar/events?timeMin=...&timeMax=...
 * (ISO instants in UTC) answers {"items": [{"summary", "description", "start": {"dateTime"}}, ...]}
 * in start order: one entry for each day of the requested span, naming the Moon's phase at the middle
 * of that day. The phase is a plain model computed from the requested times (the mean synodic month
 * counted from a known new Moon), not an ephemeris.
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;

final class CalendarHandler implements HttpHandler {
    private static final double SYNODIC_MONTH_DAYS = 29.530588853;
    private static final Instant NEW_MOON = Instant.parse("2000-01-06T18:14:00Z");
    private static final String[] PHASES = {"New Moon", "Waxing crescent", "First quarter", "Waxing gibbous",
            "Full Moon", "Waning gibbous", "Last quarter", "Waning crescent"};
    /** At most this many days are listed for one request. */
    private static final int MAX_DAYS = 62;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = WebServices.query(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals("/calendar/events")) {
            send(exchange, 404, "{\"error\":\"unknown path\"}");
            return;
        }
        Instant min;
        Instant max;
        try {
            min = Instant.parse(query.getOrDefault("timeMin", ""));
            max = Instant.parse(query.getOrDefault("timeMax", ""));
        } catch (DateTimeParseException e) {
            send(exchange, 400, "{\"error\":\"timeMin and timeMax must be ISO instants\"}");
            return;
        }
        StringBuilder items = new StringBuilder();
        Instant day = min;
        for (int i = 0; i < MAX_DAYS && day.isBefore(max); i++, day = day.plus(Duration.ofDays(1))) {
            Instant middle = day.plus(Duration.ofHours(12));
            double age = ((Duration.between(NEW_MOON, middle).getSeconds() / 86400.0) % SYNODIC_MONTH_DAYS + SYNODIC_MONTH_DAYS) % SYNODIC_MONTH_DAYS;
            String phase = PHASES[(int) Math.round(age / SYNODIC_MONTH_DAYS * 8) % 8];
            long lit = Math.round(50 * (1 - Math.cos(2 * Math.PI * age / SYNODIC_MONTH_DAYS)));
            if (items.length() > 0) items.append(',');
            items.append(String.format(Locale.US, "{\"summary\":\"<b>%s</b>\",\"description\":\"<p>The Moon is %.1f days old and %d%% lit at %s.</p>\","
                    + "\"start\":{\"dateTime\":\"%s\"}}", phase, age, lit, middle, day));
        }
        send(exchange, 200, "{\"kind\":\"calendar#events\",\"items\":[" + items + "]}");
    }
}
