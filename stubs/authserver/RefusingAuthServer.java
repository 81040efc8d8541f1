/*
 * Stand-in for the vendor's auth server behind RYUtils, a licence server that cannot be had here.
 * Like every licence-server stand-in it always refuses: each request, on loopback, is answered
 * {"status":false}. Point RYUtils at it with the system property live.authUrl set to url(). It keeps
 * the path and query of each request it refused, in order, so that a test can see what was asked.
 */
package authserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RefusingAuthServer {
    private final HttpServer server;
    private final List<String> refused = new CopyOnWriteArrayList<>();

    public RefusingAuthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            refused.add(exchange.getRequestURI().toString());
            byte[] body = "{\"status\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The path and query of every request refused so far, oldest first. */
    public List<String> refused() {
        return refused;
    }
}
