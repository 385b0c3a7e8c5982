/*
 * Stand-in for the site of feature articles: feature-articles/<locale>/featured.html (the
 * featured article, with the Open Graph meta tags the app reads: og:title, og:description,
 * og:image and article:published_time), feature-articles/<locale>/index.html (the list of
 * articles), any other feature-articles/<name>.html page and the pictures (<name>.png) they link.
 * Each page is computed from the request: its title from the file name, the locale from its
 * folder, the publication date is today's, the og:image the page's picture as a full address (as
 * Open Graph has it); a picture's colour comes from its name.
 */
package stubs.server;

import static stubs.server.WebServices.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

final class ArticlesHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        // path: /articles/feature-articles/[<locale>/]<name>.(html|png)
        String[] parts = path.split("/");
        String file = parts[parts.length - 1];
        if (parts.length < 4 || !parts[2].equals("feature-articles") || !file.matches("[\\w-]+\\.(html|png)")) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.substring(0, file.lastIndexOf('.'));
        if (file.endsWith(".png")) {
            // A 320 x 180 picture in one colour taken from the name.
            send(exchange, 200, "image/png", WebServices.solidPng(320, 180, name.hashCode() & 0x7f7f7f));
            return;
        }
        String locale = parts.length > 4 ? parts[3] : "EN";
        String title = name.equals("featured") ? "Featured article (" + locale + ")" : name.replace('-', ' ');
        String body;
        if (name.equals("index")) {
            title = "Feature articles (" + locale + ")";
            body = "<a href=\"featured.html\">Featured article (" + locale + ")</a>";
        } else {
            body = "<h1>" + title + "</h1>";
        }
        String page = "<html><head><title>" + title + "</title>"
                + "<meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:description\" content=\"" + title + ", published " + LocalDate.now() + ".\">"
                + "<meta property=\"og:image\" content=\"http://" + exchange.getRequestHeaders().getFirst("Host")
                + path.substring(0, path.lastIndexOf('/') + 1) + name + ".png\">"
                + "<meta property=\"article:published_time\" content=\"" + LocalDate.now() + "\">"
                + "</head><body>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
