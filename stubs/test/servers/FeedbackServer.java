/*
 * A small working replacement for the feedback server (http://feedback.example), which can't be had: it takes
 * GET /nativemobile/androidapps/feedback/add.php?id=<package>&message=<text>, records the message and answers "ok".
 *
 * Start: java stubs/test/servers/FeedbackServer.java <port>; the app then runs with -Dfeedback.server=<its URL>.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {
    /** each message received, as its query's parameters */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/nativemobile/androidapps/feedback/add.php", this::handle);
        server.start();
    }

    public static FeedbackServer start(int port) throws IOException {
        return new FeedbackServer(port);
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = start(Integer.parseInt(args[0]));
        System.out.println("-Dfeedback.server=" + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        messages.add(params);
        System.out.println("feedback from " + params.get("id") + ": " + params.get("message"));
        byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
