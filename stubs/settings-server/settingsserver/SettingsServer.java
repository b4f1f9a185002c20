// Replacement for the SDK's settings server, which cannot be had here: serves the stored settings
// JSON of each known CAS id (data/<id>.json) at /<id>, 404 for others, on 127.0.0.1 only.
// Run: java stubs/settings-server/settingsserver/SettingsServer.java [port] [data folder]
package settingsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class SettingsServer {
    private final HttpServer server;

    public SettingsServer(int port, File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring(1);
            File file = new File(folder, id + ".json");
            byte[] body = id.matches("[A-Za-z0-9._-]+") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The address to give the library as the mediation extra "settingsServer". */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/settings-server/data");
        System.out.println("Settings server at " + new SettingsServer(port, folder).address());
    }
}
