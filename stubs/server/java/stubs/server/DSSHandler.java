/*
 * A plain stand-in for the Digitized Sky Survey image server that the DSS image viewer calls:
 * GET <prefix>/cgi-bin/dss_search?e=J2000&c=none&h=<arcmin>&w=<arcmin>&f=GIF&r=<deg>&d=<deg>&v=<survey>
 * answers a grey-scale GIF of the requested field, 10 pixels a minute of arc, with stars placed
 * from the field's position (the same field always gives the same image). Missing or bad
 * parameters answer 400, an unknown survey 404.
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public final class DSSHandler implements HttpHandler {
    private static final int PIXELS_PER_ARCMIN = 10;
    private static final double MAX_ARCMIN = 60;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = WebServices.query(exchange.getRequestURI().getRawQuery());
            if (!exchange.getRequestURI().getPath().endsWith("/cgi-bin/dss_search")) {
                send(exchange, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String survey = q.getOrDefault("v", "phase2_gsc2");
            if (!survey.equals("phase2_gsc1") && !survey.equals("phase2_gsc2")) {
                send(exchange, 404, "text/plain", ("unknown survey " + survey).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"GIF".equalsIgnoreCase(q.getOrDefault("f", "GIF"))) {
                send(exchange, 400, "text/plain", "only GIF is served".getBytes(StandardCharsets.UTF_8));
                return;
            }
            double ra = Double.parseDouble(q.get("r"));
            double dec = Double.parseDouble(q.get("d"));
            double width = Double.parseDouble(q.get("w"));
            double height = Double.parseDouble(q.get("h"));
            if (!(width > 0 && height > 0 && width <= MAX_ARCMIN && height <= MAX_ARCMIN
                    && ra >= 0 && ra <= 360 && dec >= -90 && dec <= 90)) {
                send(exchange, 400, "text/plain", "field out of range".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "image/gif", field(ra, dec, width, height, survey));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "text/plain", "missing or bad field parameters".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The field's image: a dark sky with stars whose places and brightness follow from the position. */
    private static byte[] field(double ra, double dec, double width, double height, String survey) throws IOException {
        int w = Math.max(1, (int) Math.round(width * PIXELS_PER_ARCMIN));
        int h = Math.max(1, (int) Math.round(height * PIXELS_PER_ARCMIN));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        // The second-generation survey goes deeper: a lighter sky and more stars.
        int sky = survey.equals("phase2_gsc2") ? 24 : 12;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                image.getRaster().setSample(x, y, 0, sky);
        long seed = Math.round(ra * 3600) * 1_000_003L + Math.round(dec * 3600);
        Random random = new Random(seed);
        int stars = (int) Math.ceil(width * height * (survey.equals("phase2_gsc2") ? 0.5 : 0.25));
        for (int i = 0; i < stars; i++) {
            int cx = random.nextInt(w), cy = random.nextInt(h);
            int radius = 1 + random.nextInt(3);
            int brightness = 128 + random.nextInt(128);
            for (int y = Math.max(0, cy - radius); y <= Math.min(h - 1, cy + radius); y++)
                for (int x = Math.max(0, cx - radius); x <= Math.min(w - 1, cx + radius); x++)
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius)
                        image.getRaster().setSample(x, y, 0, brightness);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }
}
