/*
 * Stand-in for the astro-weather service: the 7-day hourly forecast (path ending in hourly_7days)
 * and the nightly recommendations (recommendation_7days) for the requested place and time zone.
 * The values are a plain model computed from the latitude, longitude and hour, not real weather;
 * the sky quality index runs 0 (overcast) to 5 (clear), wind speeds are in km/h.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

final class WeatherHandler implements HttpHandler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = WebServices.query(exchange.getRequestURI().getRawQuery());
        double lat = Double.parseDouble(query.getOrDefault("latitude", "0"));
        double lon = Double.parseDouble(query.getOrDefault("longitude", "0"));
        ZoneId zone = ZoneId.of(query.getOrDefault("timezone", "UTC"));
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String body;
        int status = 200;
        if (path.endsWith("hourly_7days")) {
            body = hourly(lat, lon, zone);
        } else if (path.endsWith("recommendation_7days")) {
            body = nightly(lat, lon, zone);
        } else {
            status = 404;
            body = "{\"error\":\"unknown path\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Cloud cover in percent: a smooth function of place and time. */
    static int cloudCover(double lat, double lon, LocalDateTime t) {
        double hours = t.toLocalDate().toEpochDay() * 24.0 + t.getHour();
        return (int) Math.round(50 + 50 * Math.sin(hours / 17.0 + lat / 7.0 + lon / 11.0));
    }

    /** Local sunset hour: 18:00 at the equinoxes, later in summer, earlier in winter, more so far from the equator. */
    static int sunsetHour(double lat, LocalDate day) {
        double season = Math.sin(2 * Math.PI * (day.getDayOfYear() - 80) / 365.0);
        return (int) Math.round(18 + 3 * season * Math.sin(Math.toRadians(Math.max(-66, Math.min(66, lat)))));
    }

    private static String hourly(double lat, double lon, ZoneId zone) {
        LocalDateTime start = LocalDateTime.now(zone).truncatedTo(ChronoUnit.HOURS);
        StringBuilder sb = new StringBuilder("{\"hourly_units\":{\"wind_speed_10m\":\"km/h\",\"temperature_2m\":\"\u00b0C\"},\"hourly\":[");
        for (int h = 0; h < 7 * 24; h++) {
            LocalDateTime t = start.plusHours(h);
            int cloud = cloudCover(lat, lon, t);
            if (h > 0) sb.append(',');
            sb.append(String.format(java.util.Locale.US,
                    "{\"time\":\"%s\",\"cloud_cover\":%d,\"sky_quality_index\":%.1f,\"seeing_index\":%d,"
                            + "\"temperature\":%.1f,\"dew_point\":%.1f,\"humidity\":%d,\"precipitation_probability\":%d,\"wind_speed_180m\":%.1f}",
                    TIME.format(t), cloud, (100 - cloud) / 20.0, 1 + (100 - cloud) / 25,
                    20 - Math.abs(lat) / 4 - 5 * Math.cos(2 * Math.PI * t.getHour() / 24.0), 5 - Math.abs(lat) / 6,
                    40 + cloud / 2, Math.max(0, cloud - 50), 5 + cloud / 5.0 + Math.abs(lat) / 10));
        }
        return sb.append("]}").toString();
    }

    private static String nightly(double lat, double lon, ZoneId zone) {
        LocalDate today = LocalDate.now(zone);
        StringBuilder sb = new StringBuilder("{\"nightly_summaries\":[");
        for (int d = 0; d < 7; d++) {
            LocalDate day = today.plusDays(d);
            LocalDateTime sunset = day.atTime(sunsetHour(lat, day), 0);
            LocalDateTime sunrise = day.plusDays(1).atTime(24 - sunsetHour(lat, day.plusDays(1)), 0);
            int midnightCloud = cloudCover(lat, lon, day.plusDays(1).atStartOfDay());
            boolean observable = midnightCloud < 50;
            if (d > 0) sb.append(',');
            sb.append(String.format(java.util.Locale.US,
                    "{\"date\":\"%s\",\"sunset\":\"%s\",\"sunrise_next\":\"%s\",\"is_observable\":%b,\"observation_text\":\"%s\"}",
                    day, TIME.format(sunset), TIME.format(sunrise), observable,
                    observable ? "Best after " + TIME.format(sunset.plusHours(2)).substring(11) + ", " + (100 - midnightCloud) + "% clear" : ""));
        }
        return sb.append("]}").toString();
    }
}
