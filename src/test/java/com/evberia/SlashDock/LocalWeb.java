package com.evberia.SlashDock;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// A web server on localhost for the tests. It answers a page by the URI asked for: a path when
// asked directly, an absolute URL when it serves as the HTTP proxy. Others get 404. Paths that
// start with /slow are answered after 3 seconds.
class LocalWeb {
    final Map<String, String> pages = new ConcurrentHashMap<>();
    // the request headers of the last request for each URI
    final Map<String, Headers> requests = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalWeb() throws IOException {
        // Port 0 takes any free port; port() reads the one chosen.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // Recorded before the delay and the 404, so requests for missing pages keep their
            // headers too.
            requests.put(uri, exchange.getRequestHeaders());
            if (uri.startsWith("/slow")) {
                try {
                    // With no executor set, requests are handled one at a time, so this also holds
                    // back every other request.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }
            String page = pages.get(uri);
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, so an empty page gets 200 with nothing and a missing
            // one gets 404.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String url(String path) {
        return "http://localhost:" + port() + path;
    }

    void stop() {
        server.stop(0);
    }

    static String rss(String title, String... items) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>" + title
            + "</title><link>http://news.example/</link><description>" + title + " news</description>");
        for (int i = 0; i < items.length; i += 2)
            s.append("<item><title>").append(items[i]).append("</title><link>").append(items[i + 1])
                .append("</link><description>About ").append(items[i]).append("</description><author>ann@news.example</author></item>");
        return s.append("</channel></rss>").toString();
    }
}
