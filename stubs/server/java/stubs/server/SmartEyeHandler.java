/*
 * A plain stand-in for a SmartEye camera's HTTP API, under /api (the device's API root; the app is
 * given "127.0.0.1:<port>" as the device's host):
 *   GET /api/system/status       model, number, serial and firmware of the device;
 *   GET /api/status              what it is doing: state (IMAGE_STACK_RUNNING while stacking,
 *                                IMAGE_STACK_PAUSED otherwise), the camera's
 *                                sub-exposure, accumulated time (grows with the time stacked),
 *                                whether a stack can be resumed, and its temperatures;
 *   PUT /api/camera/imagestack/start|pause|resume|snapshot, /api/camera/gain|exposuretime|
 *       coolingtarget|fanpower|saveRawFITS, /api/system/utcdatetime, /api/astrocameramode/stop,
 *       /api/demo/stop: change that state (query parameters); a pause or resume that does not fit
 *       the state answers 500 with {"errorMessage": ...}. A snapshot answers {"uuid", "path"};
 *   GET /images/<name>.png       the stacked image (latest.png, or a snapshot): a grey PNG whose
 *                                level grows with the time stacked.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class SmartEyeHandler implements HttpHandler {
    // IMAGE_STACK_PAUSED when idle (canResume tells a paused stack from no stack)
    private String state = "IMAGE_STACK_PAUSED";
    private boolean canResume;
    private long stackStartMillis;
    private double accumulatedBefore;   // seconds stacked before the last resume
    private double subExposure = 10.0;
    private String gain = "auto";
    private Double targetTemp;
    private int fanPower;
    private boolean saveRawFits;
    private int snapshots;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/images/")) {
            image(exchange);
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.equals("/system/status")) {
            send(exchange, 200, "{\"system\":{\"modelName\":\"SmartEye\",\"modelNumber\":\"S1\",\"serialNumber\":\"SE-0001\","
                    + "\"firmwareVersion\":\"1.0.0\"}}");
        } else if ("GET".equals(method) && path.equals("/status")) {
            StringBuilder b = new StringBuilder("{");
            if (state != null) {
                b.append("\"state\":\"").append(state).append("\",");
            }
            b.append("\"camera\":{\"subExposureTime\":").append(subExposure)
                    .append(",\"totalAccumulatedTime\":").append(accumulated())
                    .append(",\"canResumeStack\":").append(canResume)
                    .append(",\"currentTemp\":").append(targetTemp != null ? targetTemp : 20.0);
            if (targetTemp != null) {
                b.append(",\"targetTemp\":").append(targetTemp);
            }
            b.append("},\"display\":{\"message\":\"\"}}");
            send(exchange, 200, b.toString());
        } else if ("PUT".equals(method)) {
            put(exchange, path, q);
        } else {
            send(exchange, 404, "{\"errorMessage\":\"No such endpoint: " + path + "\"}");
        }
    }

    private double accumulated() {
        double running = "IMAGE_STACK_RUNNING".equals(state) ? (System.currentTimeMillis() - stackStartMillis) / 1000.0 : 0;
        return accumulatedBefore + running;
    }

    private void put(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/camera/imagestack/start":
                state = "IMAGE_STACK_RUNNING";
                accumulatedBefore = 0;
                stackStartMillis = System.currentTimeMillis();
                canResume = false;
                break;
            case "/camera/imagestack/pause":
                if (!"IMAGE_STACK_RUNNING".equals(state)) {
                    error(exchange, "No image stack is running");
                    return;
                }
                accumulatedBefore = accumulated();
                state = "IMAGE_STACK_PAUSED";
                canResume = true;
                break;
            case "/camera/imagestack/resume":
                if (!canResume) {
                    error(exchange, "No image stack to resume");
                    return;
                }
                state = "IMAGE_STACK_RUNNING";
                stackStartMillis = System.currentTimeMillis();
                break;
            case "/camera/imagestack/snapshot":
                if (!"IMAGE_STACK_RUNNING".equals(state) && !canResume) {
                    error(exchange, "No image stack to take a snapshot of");
                    return;
                }
                snapshots++;
                send(exchange, 200, "{\"uuid\":\"" + UUID.nameUUIDFromBytes(("snapshot" + snapshots).getBytes(StandardCharsets.UTF_8))
                        + "\",\"path\":\"/images/snapshot-" + snapshots + ".png\"}");
                return;
            case "/camera/exposuretime":
                subExposure = Double.parseDouble(q.getOrDefault("exposureTime", String.valueOf(subExposure)));
                break;
            case "/camera/gain":
                gain = q.getOrDefault("gain", gain);
                break;
            case "/camera/coolingtarget":
                targetTemp = "false".equals(q.get("enabled")) ? null : Double.valueOf(q.getOrDefault("degrees", "0"));
                break;
            case "/camera/fanpower":
                fanPower = Integer.parseInt(q.getOrDefault("power", "0"));
                break;
            case "/camera/saveRawFITS":
                saveRawFits = Boolean.parseBoolean(q.get("saveRawFITS"));
                break;
            case "/astrocameramode/stop":
            case "/demo/stop":
                state = "IMAGE_STACK_PAUSED";
                break;
            case "/system/utcdatetime":
                break;
            default:
                send(exchange, 404, "{\"errorMessage\":\"No such endpoint: " + path + "\"}");
                return;
        }
        send(exchange, 200, "");
    }

    private void image(HttpExchange exchange) throws IOException {
        int level = (int) Math.min(255, 40 + accumulated() * 20);
        WebServices.send(exchange, 200, "image/png", WebServices.solidPng(16, 12, (level << 16) | (level << 8) | level));
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        send(exchange, 500, "{\"errorMessage\":\"" + message + "\"}");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (bytes.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
