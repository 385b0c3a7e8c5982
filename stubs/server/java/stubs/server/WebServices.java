/*
 * A plain stand-in for the web services and network devices the app talks to (weather, image and
 * data servers, cameras): one small HTTP server on this machine. Each service is a handler on its
 * own path prefix that computes its answer from the request. Tests start it in-process and point
 * the app's URL settings at baseUrl().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WebServices {
    private static HttpServer server;

    /** The services, by path prefix. */
    private static Map<String, HttpHandler> handlers() {
        Map<String, HttpHandler> handlers = new LinkedHashMap<>();
        handlers.put("/weather", new WeatherHandler());
        handlers.put("/dss", new DSSHandler());
        handlers.put("/astrobin", new AstroBinHandler());
        handlers.put("/files", new FilesHandler());
        handlers.put("/origin", new OriginServicesHandler());
        handlers.put("/originscope", new OriginScopeHandler());
        SmartEyeHandler smartEye = new SmartEyeHandler(); handlers.put("/api", smartEye); handlers.put("/images", smartEye);
        AlpacaHandler alpaca = new AlpacaHandler(); handlers.put("/management", alpaca); handlers.put("/api/v1", alpaca);
        handlers.put("/unlock", new SkyBoxUnlockHandler());
        handlers.put("/skydata", new SkyDataHandler()); handlers.put("/nightsky", new NightSkyNetworkHandler());
        handlers.put("/articles", new ArticlesHandler());
        handlers.put("/calendar", new CalendarHandler());
        return handlers;
    }

    /** Starts the server once, on a free port of the loopback address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            for (Map.Entry<String, HttpHandler> e : handlers().entrySet()) {
                server.createContext(e.getKey(), e.getValue());
            }
            server.start();
        }
        return baseUrl();
    }

    /** A request's query parameters, decoded (a parameter without "=" is left out). */
    public static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new java.util.HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(java.net.URLDecoder.decode(pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers a request with the given status, content type and body. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG picture of the given size in one colour. */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Answers a request with the given status and JSON text. */
    static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
