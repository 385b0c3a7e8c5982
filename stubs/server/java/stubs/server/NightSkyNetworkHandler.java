/*
 * Stand-in for the Night Sky Network event calendar feed, under /nightsky:
 * GET /nightsky/event-calendar-xml.cfm?Latitude=..&Longitude=..&Month=M&Year=Y answers the XML
 * calendar the app parses, with one club event on the 10th and one on the 20th of month M of year
 * Y, held at the asked latitude and longitude.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class NightSkyNetworkHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = WebServices.query(exchange.getRequestURI().getRawQuery());
        String month = query.getOrDefault("Month", "");
        String year = query.getOrDefault("Year", "");
        String lat = query.getOrDefault("Latitude", "");
        String lon = query.getOrDefault("Longitude", "");
        if (!exchange.getRequestURI().getPath().endsWith("/event-calendar-xml.cfm") || !month.matches("\\d{1,2}") || !year.matches("\\d{4}")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<events>\n");
        for (int day : new int[]{10, 20}) {
            String date = String.format("%s-%02d-%02d", year, Integer.parseInt(month), day);
            xml.append("<event id=\"").append(year).append(month).append(day).append("\" startdate=\"").append(date)
                    .append("\" enddate=\"").append(date).append("\" starttime=\"20:00\" endtime=\"23:00\">\n")
                    .append("<title>Star party ").append(date).append("</title>\n")
                    .append("<displaytitle>Star party on ").append(date).append("</displaytitle>\n")
                    .append("<description>Public observing night near ").append(lat).append(", ").append(lon).append(".</description>\n")
                    .append("<clubname>Local Astronomy Club</clubname>\n<clubshortname>LAC</clubshortname>\n")
                    .append("<locationname>Club field</locationname>\n")
                    .append("<eventlocation latitude=\"").append(lat).append("\" longitude=\"").append(lon).append("\"/>\n")
                    .append("</event>\n");
        }
        xml.append("</events>\n");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
