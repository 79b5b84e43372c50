// Stand-in for the SDK's server, which DbyEngineConstant calls: a small HTTP server on this machine, at the address of
// the paassdk.server.url setting (by default http://localhost:18081). GET /v2/auth answers the live auth request from
// its parameters: {"code":200,"message":"ok","data":{channel, uid, nickname, role, record}}, the auth info the engine
// joins with; without the appkey or the partner it refuses with {"code":401,...}, without the channel, uid or nickname
// with {"code":400,...}. It plays back the recordings in stubs/test/resources/standin/playback (a folder per record id,
// read relative to the project directory): GET /v2/playback/auth?appkey=&partner=&recordId= answers
// {"code":200,"data":{"recordId":..,"playback":{"convertStatus":..}}}, the status from the record's convertStatus file or
// SUCCESS, {"code":8800} for an unknown record, and HTTP 401 without the appkey or the partner;
// GET /playback/{recordId}/{file} serves the record's files: its {recordId}.dat and the media the .dat names.
package standin.paassdk;

import com.google.gson.JsonObject;
import com.lanberio.paassdk.utils.DbyEngineConstant;
import com.lanberio.paassdk.utils.StatusCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class SdkServer {
    static final File RECORDS = new File("stubs/test/resources/standin/playback");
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
        server.createContext("/v2/playback/auth", SdkServer::playbackAuth);
        server.createContext("/playback/", SdkServer::recording);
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

    /** ?appkey=&partner=&recordId= */
    private static void playbackAuth(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        String id = query.get("recordId");
        File record = id == null || !id.matches("[\\w-]+") ? null : new File(RECORDS, id);
        JsonObject reply = new JsonObject();
        int status = 200;
        if (blank(query.get("appkey")) || blank(query.get("partner"))) {
            status = 401;
            reply.addProperty("code", 401);
            reply.addProperty("message", "appkey and partner are required");
        } else if (record == null || !record.isDirectory()) {
            reply.addProperty("code", StatusCode.Playback.RECORD_ID_NOT_FOUND);
            reply.addProperty("message", "no such record");
        } else {
            File convertStatus = new File(record, "convertStatus");
            JsonObject playback = new JsonObject();
            playback.addProperty("convertStatus", convertStatus.isFile()
                    ? new String(Files.readAllBytes(convertStatus.toPath()), StandardCharsets.UTF_8).trim() : "SUCCESS");
            JsonObject data = new JsonObject();
            data.addProperty("recordId", id);
            data.add("playback", playback);
            reply.addProperty("code", 200);
            reply.addProperty("message", "ok");
            reply.add("data", data);
        }
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** /playback/{recordId}/{file} */
    private static void recording(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File file = path.length == 4 && path[2].matches("[\\w-]+") && path[3].matches("[\\w-]+\\.\\w+")
                ? new File(new File(RECORDS, path[2]), path[3]) : null;
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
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
