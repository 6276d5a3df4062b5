/*
 * Stand-in for the analytics server that the SDK reports its events to, which can't be had here.
 * Nothing in the SDK depends on it: runs and tests point AnalyticsClient's server-address setting
 * (the system property AnalyticsClient.SERVER_URL_PROPERTY) at it.
 */
package ir.tapsell.sdk.ads;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInAnalyticsServer {

    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<>();

    /**
     * Serves AnalyticsClient's events path on the loopback port given; 0 picks a free one.
     */
    public StandInAnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(AnalyticsClient.EVENTS_PATH, this::handle);
        server.start();
    }

    /**
     * The address to give the client's server-address setting.
     */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * The events kept so far, in the order that they came.
     */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String accountKey = exchange.getRequestHeaders().getFirst(AnalyticsClient.ACCOUNT_KEY_HEADER);
        JsonObject event = null;
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (body.isJsonObject() && body.getAsJsonObject().has("eventType")) {
                event = body.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // not JSON: answered below as not an event
        }
        if (accountKey == null || accountKey.isEmpty()) {
            answer(exchange, 401, null, "error", "missing account key");
        } else if (event == null) {
            answer(exchange, 400, null, "error", "not an event");
        } else {
            synchronized (this) {
                events.add(event);
            }
            answer(exchange, 200, userIdOf(event), "ok", "event kept");
        }
    }

    /**
     * The user id that the event's userInfo carries, or a new one where it has none.
     */
    private static String userIdOf(JsonObject event) {
        JsonElement userInfo = event.get("userInfo");
        if (userInfo != null && userInfo.isJsonObject()) {
            JsonElement userId = userInfo.getAsJsonObject().get("userId");
            if (userId != null && userId.isJsonPrimitive()) {
                return userId.getAsString();
            }
        }
        return UUID.randomUUID().toString();
    }

    private static void answer(HttpExchange exchange, int code, String userId, String status, String description) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("userId", userId);
        result.addProperty("status", status);
        result.addProperty("description", description);
        byte[] bytes = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
