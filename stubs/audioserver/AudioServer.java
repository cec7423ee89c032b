// Stand-in for the lessons' audio server: a small working replacement written for this project (plain JDK HTTP server).
package audioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Serves GET /api/v1/mobile/static/get/?token=...&name=N with the file folder/N.mp3 (404 when absent), on 127.0.0.1. */
public class AudioServer {
    public static final String PATH = "/api/v1/mobile/static/get/";
    private final File folder;
    private final HttpServer server;

    /** Port 0 picks a free one (see getPort). */
    public AudioServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            File file = fileFor(exchange);
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (file == null || !get) {
                exchange.sendResponseHeaders(file == null ? 404 : 405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    /** The requested name's mp3 in the folder, or null when the path, the name or the file is not there. */
    private File fileFor(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (!PATH.equals(exchange.getRequestURI().getPath()) || query == null) return null;
        for (String param : query.split("&")) {
            if (!param.startsWith("name=")) continue;
            String name = URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8);
            if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
            File file = new File(folder, name + ".mp3");
            return file.isFile() ? file : null;
        }
        return null;
    }

    /** Usage: AudioServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: AudioServer FOLDER PORT");
            System.exit(2);
        }
        AudioServer server = new AudioServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Audio server serving " + new File(args[0]).getAbsolutePath() + " at http://127.0.0.1:" + server.getPort() + PATH);
    }
}
