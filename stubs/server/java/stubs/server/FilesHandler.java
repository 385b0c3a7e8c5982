/*
 * Stand-in for a plain file web server (settings and list files opened from a web link): GET
 * /files/<path> answers the file at <path> under the served folder, the system property
 * stubs.server.files (default: java.io.tmpdir), with 404 when there is no such file.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class FilesHandler implements HttpHandler {
    static final String ROOT_PROPERTY = "stubs.server.files";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String relative = path.substring(exchange.getHttpContext().getPath().length());
        File root = new File(System.getProperty(ROOT_PROPERTY, System.getProperty("java.io.tmpdir")));
        File file = new File(root, relative);
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
