// Stand-in for the app's content server, which cannot be had here. It serves a folder:
// GET /index.php/api/content/id/{id} answers with the one file in the folder's subfolder {id},
// named in Content-Disposition, or 404 when there is none.
// Start: java stubs/contentserver/ContentServer.java FOLDER [PORT]
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
    /** The port in R.string.url. */
    public static final int DEFAULT_PORT = 8765;

    private static final String PATH = "/index.php/api/content/id/";

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            String id = exchange.getRequestURI().getPath().substring(PATH.length());
            File[] files = new File(folder, id).listFiles(File::isFile);
            if (files == null || files.length == 0) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            File file = files[0];
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=" + file.getName());
            // 0 would mean a chunked body; -1 sends Content-Length: 0.
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file.toPath(), body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
    }
}
