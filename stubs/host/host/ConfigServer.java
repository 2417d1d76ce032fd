/*
 * Stand-in for the remote config host, used by the start and the tests: a small HTTP server on
 * this machine's loopback that serves the files of a folder at their paths (the config JSON at
 * the path RestService.getVersion names, media beside it), and 404 for anything else.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigServer implements AutoCloseable {
    private final Path root;
    private final HttpServer server;

    public ConfigServer(Path folder) throws IOException {
        root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL that the app's "config_url" preference takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        final Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        final boolean found = file.startsWith(root) && Files.isRegularFile(file);
        final byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
