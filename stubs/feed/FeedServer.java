// Replacement for the quake feed's server, which can't be reached from here: serves feed XML over
// HTTP on 127.0.0.1, at the port that the app's setting earthquake.feed names.
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FeedServer {

    private final HttpServer server;
    /** What every request gets from now on. */
    public volatile String xml;

    public FeedServer(int port, String xml) throws IOException {
        this.xml = xml;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = this.xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
