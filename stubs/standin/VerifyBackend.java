// Stand-in for the verification backend that com.mob.secverify.core talks to (SecVerifyCore,
// PolicyRequester, CoreReporter): it serves the app's verification config (each carrier's client id
// and secret, from its own settings below), issues verification tokens, serves the privacy-policy
// text and keeps the log records it is sent. Runs on 127.0.0.1 on a free port; point
// SecVerifyCore.SERVER_HOST at its host.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VerifyBackend {
    public final String host;
    /** its settings: config section ("cmccLogin", "cuccLogin", "ctccLogin") to clientId and clientSecret */
    public final Map<String, Map<String, String>> config = new ConcurrentHashMap<>();
    public String policy = "Privacy policy: the line number is verified with the carrier for one-tap login.";
    /** the tokens issued, in order */
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    /** the log records received, in order */
    public final List<JsonObject> records = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private VerifyBackend(HttpServer server) {
        this.server = server;
        this.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String section : new String[]{"cmccLogin", "cuccLogin", "ctccLogin"}) {
            config.put(section, Map.of("clientId", section.substring(0, 4) + "-app",
                    "clientSecret", UUID.randomUUID().toString()));
        }
    }

    public static VerifyBackend start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            VerifyBackend backend = new VerifyBackend(http);
            Gson gson = new Gson();
            http.createContext("/config", exchange -> backend.answer(exchange, gson.toJson(backend.config)));
            http.createContext("/policy", exchange -> backend.answer(exchange, backend.policy));
            http.createContext("/token", exchange -> {
                String token = UUID.randomUUID().toString().replace("-", "");
                backend.tokens.add(token);
                backend.answer(exchange, token);
            });
            http.createContext("/log", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                backend.records.add(gson.fromJson(body, JsonObject.class));
                backend.answer(exchange, "{}");
            });
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
