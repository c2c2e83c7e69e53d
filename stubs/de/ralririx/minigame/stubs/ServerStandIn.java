/*
 * Stand-in for the app's score server and image-upload server, which are not part of this project.
 * It answers both host names on one free loopback port, and start() points the JVM's HTTP proxy
 * setting (http.proxyHost, http.proxyPort) at it, so the app's fixed http://….example/ addresses
 * reach it unchanged:
 *   /score.php?name=…&score=…          records the score
 *   /highscore.php                     the recorded scores, highest first: <code>name score<br>…</code>
 *   /upload/upload.php                 a multipart/form-data POST; stores the part "file" under the
 *                                      folder of the field "user", by its own file name
 *   /upload/exists.php?user=…&type=…   OK when that user's folder holds that file, NO otherwise
 *   /upload/uploads/<user>/<file>      the stored bytes, 404 when missing
 */
package de.ralririx.minigame.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerStandIn {
    private final HttpServer server;
    private final File uploads;
    private final List<Map.Entry<String, Long>> scores = new ArrayList<>();

    private ServerStandIn(File uploads) throws IOException {
        this.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/score.php", this::score);
        server.createContext("/highscore.php", this::highscore);
        server.createContext("/upload/upload.php", this::upload);
        server.createContext("/upload/exists.php", this::exists);
        server.createContext("/upload/uploads/", this::download);
        server.start();
    }

    /** Starts a stand-in that keeps its uploads in a new temporary folder, and points the proxy at it. */
    public static ServerStandIn start() throws IOException {
        ServerStandIn standIn = new ServerStandIn(Files.createTempDirectory("uploads").toFile());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The scores recorded so far, in the order they came. */
    public synchronized List<Map.Entry<String, Long>> getScores() {
        return new ArrayList<>(scores);
    }

    private void score(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        synchronized (this) {
            scores.add(Map.entry(query.get("name"), Long.parseLong(query.get("score"))));
        }
        answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void highscore(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<code>");
        for (Map.Entry<String, Long> entry : getScores().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).toList()) {
            body.append(entry.getKey()).append(' ').append(entry.getValue()).append("<br>");
        }
        answer(exchange, 200, body.append("</code>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String fileData = null;
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String data = part.substring(headerEnd + 4, part.lastIndexOf("\r\n"));
            String name = attribute(headers, "name");
            if ("file".equals(name)) {
                fileName = attribute(headers, "filename");
                fileData = data;
            } else {
                fields.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (fileName == null || fields.get("user") == null) {
            answer(exchange, 400, "missing user or file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File folder = new File(uploads, fields.get("user"));
        folder.mkdirs();
        Files.write(new File(folder, fileName).toPath(), fileData.getBytes(StandardCharsets.ISO_8859_1));
        answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void exists(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        boolean found = new File(new File(uploads, query.get("user")), query.get("type")).isFile();
        answer(exchange, 200, (found ? "OK" : "NO").getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(uploads, exchange.getRequestURI().getPath().substring("/upload/uploads/".length()));
        if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) return null;
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
