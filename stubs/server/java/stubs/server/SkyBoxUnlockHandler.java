/*
 * Stand-in for the StarSense unlock server (path ending in unlockcode, query code, telescope and
 * email; answer {"status": n} with 0 invalid, 1 valid, 2 too many uses, 3 database error). An
 * unlock code is a licence, and a licence server here always refuses: a complete request is
 * answered 0 (invalid); a request without a code, telescope or email is a malformed one, answered
 * 3 as the server's own error.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class SkyBoxUnlockHandler implements HttpHandler {
    static final int INVALID = 0;
    static final int DATABASE_ERROR = 3;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        Map<String, String> query = WebServices.query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        if (!path.endsWith("/unlockcode")) {
            status = 404;
            body = "{\"error\":\"unknown path\"}";
        } else {
            boolean complete = !query.getOrDefault("code", "").isEmpty()
                    && !query.getOrDefault("telescope", "").isEmpty()
                    && !query.getOrDefault("email", "").isEmpty();
            body = "{\"status\":" + (complete ? INVALID : DATABASE_ERROR) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
