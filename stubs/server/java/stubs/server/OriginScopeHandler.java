/*
 * A plain stand-in for the Origin telescope as a network device (the engine stand-in reaches it
 * over HTTP at the address the app gives, the port being the system property
 * skysafari.origin.port; see stubs/skychart/telescope.c). It is not the scope: it keeps what it
 * is told and answers from that.
 *   GET  /originscope/            the device is there: {"Modules": <modules with state>};
 *   POST /originscope/command/<n> command n (module n / 1000) with a JSON payload, maybe empty:
 *                                 the payload's fields are kept as the module's state, and the
 *                                 answer is that state. The task controller (module 21) keeps its
 *                                 task as "State" (the app's state numbers): run imaging 5,
 *                                 sample capture 6 (until its image is reported, 11012), center
 *                                 target 3, polar align 12, cancel or halt 0 (idle, also at the
 *                                 start).
 *                                 The image server (module 11) keeps a directory per imaging
 *                                 run (named by the run's "Uuid") as "DirectoryList": delete one
 *                                 11002 {"Directory"}, delete all 11007. The network module
 *                                 (17) keeps the Wi-Fi networks added to it (17001 {"SSID"}) as
 *                                 "Ssids" until deleted (17003 {"SSID"}); the networks in its
 *                                 range are what it is told as 17008's "Networks"; it has an
 *                                 internet connection (17010 {"Value"}) while it reaches the
 *                                 Origin services (the app's skysafari.origin.servicesURL, by
 *                                 default on this machine) over TCP. A sample
 *                                 capture (21002) leaves an image: its "FileLocation" (image type
 *                                 2) in module 11's state, and the image itself at
 *   GET  /originscope/images/<FileLocation>   that image: a dark 64x48 frame (PNG).
 *                                 The system module (20) keeps the scope's "Model" and "Version",
 *                                 answered as 20005 {"Value"} and 20007 {"Number"}; the factory
 *                                 module (8) its "SerialNumber". Asked for its logs (20004), the
 *                                 scope writes its log, the commands it was sent (one line each),
 *                                 and names it as "DownloadLink" (module 20), served at
 *   GET  /originscope/images/<DownloadLink>   that log (text).
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class OriginScopeHandler implements HttpHandler {
    /** Task controller commands and the state each one leaves the scope in. */
    private static final Map<Integer, Integer> TASK_STATES = Map.of(21000, 5, 21002, 6, 21003, 3, 21014, 12, 21001, 0, 21012, 0);

    private final Map<Integer, JSONObject> modules = new HashMap<>();
    private final java.util.List<String> directories = new java.util.ArrayList<>();
    private final java.util.List<String> images = new java.util.ArrayList<>();
    private final StringBuilder log = new StringBuilder();
    private final Map<String, String> logs = new HashMap<>();

    public OriginScopeHandler() {
        modules.put(20, new JSONObject(Map.of("Model", "Stand-in scope", "Version", "1.0.0")));
        modules.put(8, new JSONObject(Map.of("SerialNumber", "SN-000001")));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && images.contains(path.replaceFirst("^/originscope/images/", ""))) {
                send(exchange, 200, "image/png", WebServices.solidPng(64, 48, 0));
            } else if ("GET".equals(exchange.getRequestMethod()) && logs.containsKey(path.replaceFirst("^/originscope/images/", ""))) {
                send(exchange, 200, "text/plain", logs.get(path.replaceFirst("^/originscope/images/", "")).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.matches("/originscope/?")) {
                send(exchange, 200, new JSONObject().put("Modules", modules.size()).toString());
            } else if ("POST".equals(exchange.getRequestMethod()) && path.matches("/originscope/command/\\d+")) {
                int command = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                log.append(command).append(' ').append(body).append('\n');
                JSONObject state = modules.computeIfAbsent(command / 1000, m -> new JSONObject());
                if (command / 1000 == 21 && !state.has("State")) {
                    state.put("State", 0);
                }
                JSONObject payload = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                for (java.util.Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    state.put(key, payload.get(key));
                }
                if (command == 21000 && payload.has("Uuid")) {
                    directories.add(payload.getString("Uuid"));
                } else if (command == 11002) {
                    directories.remove(payload.optString("Directory"));
                } else if (command == 11007) {
                    directories.clear();
                }
                if (command == 17001 || command == 17003) {
                    org.json.JSONArray ssids = state.optJSONArray("Ssids"), kept = new org.json.JSONArray();
                    for (int i = 0; ssids != null && i < ssids.length(); i++) {
                        if (!ssids.getJSONObject(i).optString("SSID").equals(payload.optString("SSID"))) {
                            kept.put(ssids.get(i));
                        }
                    }
                    state.put("Ssids", command == 17001 ? kept.put(new JSONObject().put("SSID", payload.optString("SSID"))) : kept);
                }
                if (command == 21002) {
                    images.add("Snapshots/Snapshot-" + (images.size() + 1) + ".png");
                    modules.computeIfAbsent(11, m -> new JSONObject()).put("ImageType", 2).put("FileLocation", images.get(images.size() - 1));
                }
                if (command == 11012 && modules.containsKey(21) && modules.get(21).optInt("State") == 6) {
                    modules.get(21).put("State", 0);
                }
                if (command == 20004) {
                    logs.put("Logs/Log-" + (logs.size() + 1) + ".txt", log.toString());
                    state.put("DownloadLink", "Logs/Log-" + logs.size() + ".txt");
                }
                if (command / 1000 == 11) {
                    state.put("DirectoryList", new org.json.JSONArray(directories));
                }
                if (TASK_STATES.containsKey(command)) {
                    state.put("State", TASK_STATES.get(command));
                }
                send(exchange, 200, (command == 20005 ? new JSONObject().put("Value", state.get("Model"))
                        : command == 20007 ? new JSONObject().put("Number", state.get("Version"))
                        : command == 17010 ? new JSONObject().put("Value", reachesServices()) : state).toString());
            } else {
                send(exchange, 404, "{\"ErrorMessage\":\"not found\"}");
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    /** Whether a TCP connection to the Origin services' host and port opens (within 3 s). */
    private static boolean reachesServices() {
        try (java.net.Socket socket = new java.net.Socket()) {
            java.net.URI services = java.net.URI.create(System.getProperty("skysafari.origin.servicesURL", "http://127.0.0.1:8080/origin"));
            socket.connect(new java.net.InetSocketAddress(services.getHost(), services.getPort() < 0 ? 80 : services.getPort()), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
