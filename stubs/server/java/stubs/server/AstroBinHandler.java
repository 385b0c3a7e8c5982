/*
 * Stand-in for the AstroBin API: the image record (api/v1/image/<hash>/), a location record
 * (api/v1/location/<id>/) and the image files the record links to (images/<hash>/<size>.png).
 * A record exists for every hash of six lowercase letters and digits, the form AstroBin gives;
 * any other hash is not found. Its title, sky position, scale and picture are computed from the
 * hash, so one hash always gives the same record and image.
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

final class AstroBinHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String[] parts = path.replaceAll("/+$", "").split("/");
        // parts: "", "astrobin", then the API path.
        String kind = parts.length >= 5 ? parts[2] + "/" + parts[3] + "/" + parts[4] : "";
        String id = parts.length >= 6 ? parts[5] : "";
        if (kind.equals("api/v1/image") && isHash(id)) {
            String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + parts[1];
            send(exchange, 200, "application/json", record(id, root).getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("api/v1/location") && id.matches("\\d+")) {
            String body = String.format(Locale.US, "{\"id\":%s,\"name\":\"Site %s\"}", id, id);
            send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 5 && parts[2].equals("images") && isHash(parts[3]) && parts[4].endsWith(".png")) {
            String size = parts[4].substring(0, parts[4].length() - 4);
            int divisor = size.equals("hd") ? 1 : size.equals("regular") ? 2 : size.equals("thumb") ? 4 : 0;
            if (divisor == 0) {
                send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", png(parts[3], divisor));
            }
        } else {
            send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean isHash(String hash) {
        return hash.matches("[a-z0-9]{6}");
    }

    /** Width of the full-size image in pixels. */
    static int width(String hash) {
        return 160 + Math.floorMod(hash.hashCode(), 5) * 16;
    }

    /** Height of the full-size image in pixels. */
    static int height(String hash) {
        return 120 + Math.floorMod(hash.hashCode() / 5, 4) * 16;
    }

    static double ra(String hash) {
        return Math.floorMod(hash.hashCode(), 36000) / 100.0;
    }

    static double dec(String hash) {
        return Math.floorMod(hash.hashCode() / 7, 16000) / 100.0 - 80;
    }

    /** Licence tokens as AstroBin names them. */
    private static final String[] LICENSES = {"ALL_RIGHTS_RESERVED", "ATTRIBUTION", "ATTRIBUTION_SHARE_ALIKE",
            "ATTRIBUTION_NO_DERIVS", "ATTRIBUTION_NON_COMMERCIAL", "ATTRIBUTION_NON_COMMERCIAL_SHARE_ALIKE",
            "ATTRIBUTION_NON_COMMERCIAL_NO_DERIVS"};

    private static String record(String hash, String root) {
        int seed = hash.hashCode();
        return String.format(Locale.US,
                "{\"hash\":\"%s\",\"title\":\"Field %s\",\"user\":\"observer_%s\",\"license_name\":\"%s\","
                        + "\"published\":\"2024-0%d-1%dT21:30:00\",\"url_hd\":\"%s/images/%s/hd.png\","
                        + "\"url_regular\":\"%s/images/%s/regular.png\",\"url_thumb\":\"%s/images/%s/thumb.png\","
                        + "\"ra\":\"%.2f\",\"dec\":\"%.2f\",\"orientation\":\"%.1f\",\"pixscale\":\"%.2f\",\"w\":%d,\"h\":%d,"
                        + "\"views\":%d,\"likes\":%d,\"subjects\":[\"Field %s\"],\"imaging_cameras\":[\"Camera %d\"],"
                        + "\"imaging_telescopes\":[\"Telescope %d\"],\"locations\":[\"/api/v1/location/%d/\"]}",
                hash, hash.toUpperCase(Locale.US), hash, LICENSES[Math.floorMod(seed, LICENSES.length)], 1 + Math.floorMod(seed, 9), Math.floorMod(seed, 9),
                root, hash, root, hash, root, hash,
                ra(hash), dec(hash), Math.floorMod(seed, 3600) / 10.0 - 180, 1 + Math.floorMod(seed, 300) / 100.0,
                width(hash), height(hash), Math.floorMod(seed, 5000), Math.floorMod(seed, 300),
                hash, Math.floorMod(seed, 10), Math.floorMod(seed, 20), 1 + Math.floorMod(seed, 99));
    }

    /** A star field: a dark background with bright points placed from the hash. */
    private static byte[] png(String hash, int divisor) throws IOException {
        int w = width(hash) / divisor;
        int h = height(hash) / divisor;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int seed = hash.hashCode();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, 0x080810 + ((x * 7 + y * 3 + seed) & 0x0f));
            }
        }
        java.util.Random random = new java.util.Random(seed);
        for (int i = 0; i < 12; i++) {
            image.setRGB(random.nextInt(w), random.nextInt(h), 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
