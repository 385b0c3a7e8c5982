/*
 * Stand-in for the app's data server (start-up data packs, on-demand packs, orbital elements and
 * the announcement file), under /skydata. Every answer is computed from the request:
 *   .../<location>.<version>.<package>.obb  a zip pack holding a file in each folder of that
 *                                           location (e.g. skydata_jpleph -> SkyData/JPLEph/),
 *                                           with the files under stubs/server/skydata/<that folder>
 *   .../ApolloMissionsData.zip              a zip of SkyData/JPLEph/Apollo N/Apollo N.txt (7..17)
 *   .../index-FIRST-LAST.zip                a zip of index-N.fits for N in FIRST..LAST
 *   .../<name>.skydat                       a plain element or catalogue file naming its edition
 *   /skydata/spacecraft/<craft>.<format>    a spacecraft trajectory: positions for the days around today
 *   /skydata/announcement?app=NAME          title line, body line and a link line for NAME
 * Anything else is 404. HEAD answers the length only; a Range request is answered from its offset.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

final class SkyDataHandler implements HttpHandler {
    private static final Pattern OBB = Pattern.compile("([a-z_]+)\\.(\\d+)\\.([A-Za-z0-9_.]+)\\.obb");
    private static final Pattern INDEX = Pattern.compile("index-(\\d+)-(\\d+)\\.zip");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String name = path.substring(path.lastIndexOf('/') + 1);
        String contentType = "application/octet-stream";
        byte[] body;
        Matcher m;
        if (path.equals("/skydata/announcement")) {
            String app = WebServices.query(exchange.getRequestURI().getRawQuery()).getOrDefault("app", "");
            String day = LocalDate.now(ZoneOffset.UTC).toString();
            body = (app + " news for " + day + "\n"
                    + "What is new for " + app + " users on " + day + ".\n"
                    + "http://127.0.0.1/news/" + day + "\n").getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=utf-8";
        } else if ((m = OBB.matcher(name)).matches()) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            String folder = folderOfLocation(m.group(1));
            files.put(folder + "/" + m.group(1) + ".txt",
                    ("Data pack " + m.group(1) + ", version " + m.group(2) + ", for " + m.group(3) + "\n").getBytes(StandardCharsets.UTF_8));
            Path dir = Paths.get("stubs/server/skydata", folder);
            if (Files.isDirectory(dir)) {
                try (Stream<Path> walk = Files.walk(dir)) {
                    for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                        files.put(folder + "/" + dir.relativize(p), Files.readAllBytes(p));
                    }
                }
            }
            body = zip(files);
        } else if (name.equals("ApolloMissionsData.zip")) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (int n = 7; n <= 17; n++) {
                if (n == 13) continue; // no landing, no trajectory file
                files.put("SkyData/JPLEph/Apollo " + n + "/Apollo " + n + ".txt",
                        ("Apollo " + n + " trajectory\n").getBytes(StandardCharsets.UTF_8));
            }
            body = zip(files);
        } else if ((m = INDEX.matcher(name)).matches()) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (int n = Integer.parseInt(m.group(1)); n <= Integer.parseInt(m.group(2)); n++) {
                files.put("index-" + n + ".fits", ("SIMPLE  =                    T / index " + n + "\n").getBytes(StandardCharsets.UTF_8));
            }
            body = zip(files);
        } else if (path.startsWith("/skydata/spacecraft/") && name.lastIndexOf('.') > 0) {
            String craft = name.substring(0, name.lastIndexOf('.'));
            double jd0 = Math.floor(System.currentTimeMillis() / 86400000.0 + 2440587.5) + 0.5;
            StringBuilder table = new StringBuilder("Trajectory of " + craft + "\nJD, X (km), Y (km), Z (km)\n$$SOE\n");
            for (int d = -2; d <= 2; d++) {
                double angle = 2 * Math.PI * (jd0 + d) / 27.3;
                table.append(String.format(Locale.ROOT, "%.1f, %.1f, %.1f, 0.0\n", jd0 + d, 384400 * Math.cos(angle), 384400 * Math.sin(angle)));
            }
            body = table.append("$$EOE\n").toString().getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=utf-8";
        } else if (name.endsWith(".skydat")) {
            String edition = path.contains("/pro/") ? "pro" : path.contains("/plus/") ? "plus" : path.contains("/basic/") ? "basic" : "all";
            double jd = System.currentTimeMillis() / 86400000.0 + 2440587.5;
            body = String.format("# %s for %s editions, epoch JD %.1f\n", name, edition, Math.floor(jd) + 0.5)
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = rangeStart(exchange, body.length);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }

    /** The folder a start-up pack fills: its location id, each part capitalised as the app's folders are. */
    static String folderOfLocation(String location) {
        StringBuilder sb = new StringBuilder();
        for (String part : location.split("_")) {
            if (sb.length() > 0) sb.append('/');
            switch (part) {
                case "skydata": sb.append("SkyData"); break;
                case "skyimages": sb.append("SkyImages"); break;
                case "skyinfo": sb.append("SkyInfo"); break;
                case "skyaudio": sb.append("SkyAudio"); break;
                case "jpleph": sb.append("JPLEph"); break;
                case "gaiastars": sb.append("GAIAStars"); break;
                case "objectinfoimages": sb.append("ObjectInfoImages"); break;
                case "ipad": sb.setLength(sb.length() - 1); sb.append("-iPad"); break;
                default: sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.toString();
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static int rangeStart(HttpExchange exchange, int length) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) return 0;
        try {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            return from >= 0 && from < length ? from : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
