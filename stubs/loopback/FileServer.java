/*
 * Part of the stand-ins: serves the files of a folder from a loopback HTTP server, so that the
 * images the stand-in services name are downloaded for real; one server for each folder.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class FileServer {

    private static final Map<File, HttpServer> servers = new HashMap<>();

    private FileServer() {
    }

    /** The address of the file of that name in the folder, serving the folder from now on. */
    public static synchronized String urlOf(File folder, String name) {
        HttpServer server = servers.get(folder);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot serve " + folder, e);
            }
            server.createContext("/", new FolderHandler(folder));
            server.start();
            servers.put(folder, server);
        }
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + name;
    }

    private static final class FolderHandler implements HttpHandler {
        private final File folder;

        FolderHandler(File folder) {
            this.folder = folder;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
