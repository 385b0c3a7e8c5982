/*
 * A plain stand-in for the Origin telescope's web service (the app's setting
 * skysafari.origin.servicesURL points at <base>/origin):
 *   GET  /origin/versions  the published scope software per update channel,
 *                          {"<channel>": {"version": "...", "releaseNotes": "..."}, ...};
 *   POST /origin/versions  publishes one (form fields channel, version, releaseNotes);
 *   POST /origin/logs      a log upload (multipart/form-data: serialNumber, email, description,
 *                          originLog, appLog): 200 when it has a serial number and a scope log,
 *                          400 otherwise; what was received is kept;
 *   GET  /origin/logs      the uploads received, as JSON (serial number, email, description and
 *                          the size of each file part).
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OriginServicesHandler implements HttpHandler {
    private final Map<String, String[]> versions = new LinkedHashMap<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();

    public OriginServicesHandler() {
        versions.put("stable", new String[] {"1.0.0", "First release."});
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.endsWith("/versions") && "GET".equals(method)) {
            StringBuilder body = new StringBuilder("{");
            for (Map.Entry<String, String[]> e : versions.entrySet()) {
                body.append(body.length() > 1 ? "," : "").append(quote(e.getKey())).append(":{\"version\":")
                        .append(quote(e.getValue()[0])).append(",\"releaseNotes\":").append(quote(e.getValue()[1])).append('}');
            }
            send(exchange, 200, body.append('}').toString());
        } else if (path.endsWith("/versions") && "POST".equals(method)) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String channel = form.get("channel");
            String version = form.get("version");
            if (channel == null || version == null) {
                send(exchange, 400, "{\"error\":\"channel and version are required\"}");
                return;
            }
            versions.put(channel, new String[] {version, form.getOrDefault("releaseNotes", "")});
            send(exchange, 200, "{\"channel\":" + quote(channel) + ",\"version\":" + quote(version) + "}");
        } else if (path.endsWith("/logs") && "POST".equals(method)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                send(exchange, 400, "{\"error\":\"multipart/form-data expected\"}");
                return;
            }
            Map<String, String> parts = parseMultipart(exchange.getRequestBody().readAllBytes(), type.substring(b + 9));
            String serial = parts.get("serialNumber");
            if (serial == null || serial.isEmpty() || !parts.containsKey("originLog")) {
                send(exchange, 400, "{\"error\":\"serialNumber and originLog are required\"}");
                return;
            }
            uploads.add(parts);
            send(exchange, 200, "{\"id\":" + uploads.size() + "}");
        } else if (path.endsWith("/logs") && "GET".equals(method)) {
            StringBuilder body = new StringBuilder("[");
            for (Map<String, String> upload : uploads) {
                body.append(body.length() > 1 ? "," : "").append('{');
                boolean first = true;
                for (Map.Entry<String, String> e : upload.entrySet()) {
                    body.append(first ? "" : ",").append(quote(e.getKey())).append(':');
                    // File parts are given by their size.
                    body.append(e.getKey().endsWith("Log") ? String.valueOf(e.getValue().length()) : quote(e.getValue()));
                    first = false;
                }
                body.append('}');
            }
            send(exchange, 200, body.append(']').toString());
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Part name to content (text), for each part of a multipart/form-data body. */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> parts = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
