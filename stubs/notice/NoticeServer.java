// Stand-in for the notice server that NotifyActivity asks (an ad service that can't be reached
// here). It answers a POST of appname=X with the records of its data file whose appname is X, as
// a JSON array, and serves the image files beside that data file. Start it from the project root:
//   java stubs/notice/NoticeServer.java [port] [data file]
// and run the app with -Dtimebox.notice.url=http://127.0.0.1:PORT/db/adslistmulti.php
package notice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeServer {
    private static final Pattern APPNAME = Pattern.compile("\"appname\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern IMAGE = Pattern.compile("/([\\w-]+\\.png)");

    /**
     * Serves the records of data (one JSON object a line; "{base}" in a line becomes this
     * server's address) on 127.0.0.1:port, port 0 taking a free one.
     */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                if (exchange.getRequestMethod().equals("POST"))
                    answer(exchange, "application/json; charset=utf-8", records(exchange, data, base));
                else
                    image(exchange, data.toAbsolutePath().getParent());
            }
        });
        server.start();
        return server;
    }

    private static byte[] records(HttpExchange exchange, Path data, String base) throws IOException {
        String appname = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && pair[0].equals("appname"))
                appname = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
        }
        List<String> found = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            Matcher m = APPNAME.matcher(line);
            if (m.find() && m.group(1).equals(appname))
                found.add(line.trim().replace("{base}", base));
        }
        return ("[" + String.join(",", found) + "]").getBytes(StandardCharsets.UTF_8);
    }

    private static void image(HttpExchange exchange, Path dir) throws IOException {
        Matcher m = IMAGE.matcher(exchange.getRequestURI().getPath());
        Path file = m.matches() ? dir.resolve(m.group(1)) : null;
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        answer(exchange, "image/png", Files.readAllBytes(file));
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/notice/notices.json");
        HttpServer server = start(port, data);
        System.out.println("Notice stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/db/adslistmulti.php");
    }
}
