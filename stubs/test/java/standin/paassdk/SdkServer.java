// Stand-in for the SDK's server, which DbyEngineConstant calls: a small HTTP server on this machine, at the address of
// the paassdk.server.url setting (by default http://localhost:18081). GET /v2/auth answers the live auth request from
// its parameters: {"code":200,"message":"ok","data":{channel, uid, nickname, role, record}}, the auth info the engine
// joins with; without the appkey or the partner it refuses with {"code":401,...}, without the channel, uid or nickname
// with {"code":400,...}.
package standin.paassdk;

import com.google.gson.JsonObject;
import com.lanberio.paassdk.utils.DbyEngineConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SdkServer {
    private static HttpServer server;

    private SdkServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI url = URI.create(DbyEngineConstant.SERVER_URL);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 0);
        server.createContext("/v2/auth", SdkServer::liveAuth);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** ?appkey=&partner=&channel=&uid=&nickname=&role=&record= */
    private static void liveAuth(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        JsonObject reply = new JsonObject();
        if (blank(query.get("appkey")) || blank(query.get("partner"))) {
            reply.addProperty("code", 401);
            reply.addProperty("message", "appkey and partner are required");
        } else if (blank(query.get("channel")) || blank(query.get("uid")) || blank(query.get("nickname"))) {
            reply.addProperty("code", 400);
            reply.addProperty("message", "channel, uid and nickname are required");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("channel", query.get("channel"));
            data.addProperty("uid", query.get("uid"));
            data.addProperty("nickname", query.get("nickname"));
            data.addProperty("role", parseInt(query.get("role"), 2));
            data.addProperty("record", Boolean.parseBoolean(query.get("record")));
            reply.addProperty("code", 200);
            reply.addProperty("message", "ok");
            reply.add("data", data);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(URI uri) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = uri.getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            query.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
