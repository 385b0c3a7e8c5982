/*
 * A plain stand-in for an ASCOM Alpaca camera server: the management endpoint that lists its one
 * device (a camera, number 0) and the device endpoints the app's Alpaca client calls, under
 * /api/v1/camera/0/<member>. It keeps what it is sent (connected, gain, readout mode, cooler,
 * target temperature), runs an exposure for the duration it was asked for (camera state 2 while
 * exposing, then 0 with an image ready) and serves the image array as JSON or, when asked, in the
 * ImageBytes format. Every answer carries ClientTransactionID back and its own
 * ServerTransactionID; an unknown member answers error number 0x400 (not implemented), a bad
 * value 0x401, and an image asked for before any exposure 0x40B (invalid operation).
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AlpacaHandler implements HttpHandler {
    static final int NOT_IMPLEMENTED = 0x400;
    static final int INVALID_VALUE = 0x401;
    static final int INVALID_OPERATION = 0x40B;

    /** Image size in pixels. */
    static final int WIDTH = 32;
    static final int HEIGHT = 24;

    static final List<String> GAINS = List.of("Low", "Medium", "High");
    static final List<String> READOUT_MODES = List.of("Normal", "Fast");

    private int serverTransactionId;
    private boolean connected;
    private int gain = 1;
    private int readoutMode;
    private boolean coolerOn;
    private double setTemperature = 20.0;
    private double exposureSeconds;
    private long exposureEndMillis;
    private boolean exposing;
    private boolean imageReady;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("PUT".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/management")) {
                management(exchange, path, params);
                return;
            }
            String[] parts = path.split("/");
            // /api/v1/<type>/<number>/<member>
            if (parts.length != 6 || !"camera".equals(parts[3]) || !"0".equals(parts[4])) {
                send(exchange, 400, "text/plain", ("No such device: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            camera(exchange, parts[5].toLowerCase(Locale.ROOT), "PUT".equals(exchange.getRequestMethod()), params);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void management(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.endsWith("/configureddevices")) {
            reply(exchange, params, "[{\"DeviceName\":\"Stand-in Camera\",\"DeviceType\":\"Camera\",\"DeviceNumber\":0,"
                    + "\"UniqueID\":\"stand-in-camera-0\"}]", 0, "");
        } else if (path.endsWith("/apiversions")) {
            reply(exchange, params, "[1]", 0, "");
        } else if (path.endsWith("/description")) {
            reply(exchange, params, "{\"ServerName\":\"Stand-in Alpaca server\",\"Manufacturer\":\"stand-in\","
                    + "\"ManufacturerVersion\":\"1\",\"Location\":\"here\"}", 0, "");
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void camera(HttpExchange exchange, String member, boolean put, Map<String, String> params) throws IOException {
        advanceExposure();
        if (put) {
            cameraPut(exchange, member, params);
            return;
        }
        switch (member) {
            case "connected": reply(exchange, params, String.valueOf(connected), 0, ""); break;
            case "name": reply(exchange, params, quote("Stand-in Camera"), 0, ""); break;
            case "description": reply(exchange, params, quote("Stand-in Alpaca camera"), 0, ""); break;
            case "driverinfo": reply(exchange, params, quote("stubs.server.AlpacaHandler"), 0, ""); break;
            case "driverversion": reply(exchange, params, quote("1.0"), 0, ""); break;
            case "interfaceversion": reply(exchange, params, "3", 0, ""); break;
            case "camerastate": reply(exchange, params, exposing ? "2" : "0", 0, ""); break;
            case "imageready": reply(exchange, params, String.valueOf(imageReady), 0, ""); break;
            case "percentcompleted": reply(exchange, params, exposing ? "50" : "100", 0, ""); break;
            case "cameraxsize": reply(exchange, params, String.valueOf(WIDTH), 0, ""); break;
            case "cameraysize": reply(exchange, params, String.valueOf(HEIGHT), 0, ""); break;
            case "gain": reply(exchange, params, String.valueOf(gain), 0, ""); break;
            case "gains": reply(exchange, params, list(GAINS), 0, ""); break;
            case "gainmin":
            case "gainmax":
                // The gains are given as a list, so there is no range.
                reply(exchange, params, "0", NOT_IMPLEMENTED, "Gain is given as a list"); break;
            case "readoutmode": reply(exchange, params, String.valueOf(readoutMode), 0, ""); break;
            case "readoutmodes": reply(exchange, params, list(READOUT_MODES), 0, ""); break;
            case "exposuremin": reply(exchange, params, "0.001", 0, ""); break;
            case "exposuremax": reply(exchange, params, "3600.0", 0, ""); break;
            case "subexposureduration": reply(exchange, params, "0", NOT_IMPLEMENTED, "No sub-exposures"); break;
            case "cangetcoolerpower": reply(exchange, params, "true", 0, ""); break;
            case "coolerpower": reply(exchange, params, coolerOn ? "40.0" : "0.0", 0, ""); break;
            case "cansetccdtemperature": reply(exchange, params, "true", 0, ""); break;
            case "setccdtemperature": reply(exchange, params, String.valueOf(setTemperature), 0, ""); break;
            case "ccdtemperature": reply(exchange, params, String.valueOf(coolerOn ? setTemperature : 20.0), 0, ""); break;
            case "cooleron": reply(exchange, params, String.valueOf(coolerOn), 0, ""); break;
            case "imagearray": imageArray(exchange, params); break;
            default: reply(exchange, params, "null", NOT_IMPLEMENTED, "Property " + member + " is not implemented");
        }
    }

    private void cameraPut(HttpExchange exchange, String member, Map<String, String> params) throws IOException {
        switch (member) {
            case "connected":
                connected = Boolean.parseBoolean(params.get("Connected"));
                reply(exchange, params, null, 0, "");
                break;
            case "gain": {
                int value = intParam(params, "Gain");
                if (value < 0 || value >= GAINS.size()) {
                    reply(exchange, params, null, INVALID_VALUE, "Gain index out of range");
                } else {
                    gain = value;
                    reply(exchange, params, null, 0, "");
                }
                break;
            }
            case "readoutmode": {
                int value = intParam(params, "ReadoutMode");
                if (value < 0 || value >= READOUT_MODES.size()) {
                    reply(exchange, params, null, INVALID_VALUE, "Readout mode out of range");
                } else {
                    readoutMode = value;
                    reply(exchange, params, null, 0, "");
                }
                break;
            }
            case "cooleron":
                coolerOn = Boolean.parseBoolean(params.get("CoolerOn"));
                reply(exchange, params, null, 0, "");
                break;
            case "setccdtemperature":
                setTemperature = Double.parseDouble(params.getOrDefault("SetCCDTemperature", "20"));
                reply(exchange, params, null, 0, "");
                break;
            case "startexposure": {
                double duration = Double.parseDouble(params.getOrDefault("Duration", "-1"));
                if (!connected) {
                    reply(exchange, params, null, 0x407, "Not connected");
                } else if (duration < 0) {
                    reply(exchange, params, null, INVALID_VALUE, "Duration must not be negative");
                } else {
                    exposureSeconds = duration;
                    exposureEndMillis = System.currentTimeMillis() + (long) (duration * 1000);
                    exposing = true;
                    imageReady = false;
                    reply(exchange, params, null, 0, "");
                }
                break;
            }
            case "stopexposure":
                if (exposing) {
                    exposing = false;
                    imageReady = true;
                }
                reply(exchange, params, null, 0, "");
                break;
            case "abortexposure":
                exposing = false;
                reply(exchange, params, null, 0, "");
                break;
            default:
                reply(exchange, params, null, NOT_IMPLEMENTED, "Method " + member + " is not implemented");
        }
    }

    private void advanceExposure() {
        if (exposing && System.currentTimeMillis() >= exposureEndMillis) {
            exposing = false;
            imageReady = true;
        }
    }

    /** Pixel value of the image of an exposure: a ramp whose level grows with the exposure time. */
    static int pixel(double exposureSeconds, int x, int y) {
        return (int) Math.min(65535, Math.round(exposureSeconds * 1000) + x * 100 + y * 10);
    }

    private void imageArray(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!imageReady) {
            reply(exchange, params, "null", INVALID_OPERATION, "No image has been taken");
            return;
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        int clientTransactionId = intParam(params, "ClientTransactionID");
        int serverTransaction = ++serverTransactionId;
        if (accept != null && accept.contains("application/imagebytes")) {
            // ImageBytes: 44-byte little-endian header, then Int32 pixels, x varying slowest.
            ByteBuffer buffer = ByteBuffer.allocate(44 + WIDTH * HEIGHT * 4).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(1).putInt(0).putInt(clientTransactionId).putInt(serverTransaction).putInt(44)
                    .putInt(2).putInt(2).putInt(2).putInt(WIDTH).putInt(HEIGHT).putInt(0);
            for (int x = 0; x < WIDTH; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    buffer.putInt(pixel(exposureSeconds, x, y));
                }
            }
            send(exchange, 200, "application/imagebytes", buffer.array());
            return;
        }
        StringBuilder value = new StringBuilder("[");
        for (int x = 0; x < WIDTH; x++) {
            value.append(x > 0 ? ",[" : "[");
            for (int y = 0; y < HEIGHT; y++) {
                value.append(y > 0 ? "," : "").append(pixel(exposureSeconds, x, y));
            }
            value.append(']');
        }
        value.append(']');
        String body = "{\"Type\":2,\"Rank\":2,\"Value\":" + value + ",\"ClientTransactionID\":" + clientTransactionId
                + ",\"ServerTransactionID\":" + serverTransaction + ",\"ErrorNumber\":0,\"ErrorMessage\":\"\"}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void reply(HttpExchange exchange, Map<String, String> params, String value, int errorNumber, String errorMessage)
            throws IOException {
        StringBuilder body = new StringBuilder("{");
        if (value != null) {
            body.append("\"Value\":").append(value).append(',');
        }
        body.append("\"ClientTransactionID\":").append(intParam(params, "ClientTransactionID"))
                .append(",\"ServerTransactionID\":").append(++serverTransactionId)
                .append(",\"ErrorNumber\":").append(errorNumber)
                .append(",\"ErrorMessage\":").append(quote(errorMessage)).append('}');
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String list(List<String> values) {
        StringBuilder b = new StringBuilder("[");
        for (String v : values) {
            b.append(b.length() > 1 ? "," : "").append(quote(v));
        }
        return b.append(']').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Alpaca parameter names are case-insensitive: they are kept under their canonical spelling. */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            params.put(canonical(key), value);
        }
        return params;
    }

    private static String canonical(String key) {
        for (String known : new String[] {"ClientID", "ClientTransactionID", "Connected", "Gain", "ReadoutMode", "CoolerOn",
                "SetCCDTemperature", "Duration", "Light"}) {
            if (known.equalsIgnoreCase(key)) {
                return known;
            }
        }
        return key;
    }

    private static int intParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
