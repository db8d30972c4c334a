/*
 * Stand-in for the app's own servers, which can't be had here: the ad policy server (get_policy),
 * the ad server (ad source 7), the ads' click-link redirectors and the analytics collector (api,
 * report). One small HTTP server on 127.0.0.1 that answers from data it is given, records what is
 * posted, and answers /redirect?to=<url> with a redirect to that URL.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int PORT = 18089;
    private static StubServer running;

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("port " + PORT + " is taken", e);
            }
        }
        return running;
    }

    public void answer(String path, String body) {
        answers.put(path, body);
    }

    public List<String> received(String path) {
        List<String> bodies = received.get(path);
        synchronized (this) {
            return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
        }
    }

    public void clear() {
        answers.clear();
        received.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = "POST".equals(exchange.getRequestMethod())
                ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8) : query;
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body == null ? "" : body);
        }
        if (path.equals("/redirect") && query != null && query.startsWith("to=")) {
            exchange.getResponseHeaders().add("Location", URLDecoder.decode(query.substring(3), "UTF-8"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String answer = answers.get(path);
        if (answer == null && (path.equals("/api") || path.equals("/report"))) {
            answer = "success";
        }
        byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
