// Stand-in for the app's sign-in service (RestEndpoint): a small HTTP server on this machine, at the address of the
// hxb.rest.url setting (by default http://localhost:18080/). POST login/sms-code (form field phoneNumber) issues a
// random 6-digit code for the number and prints it on this console, standing for the SMS; it answers 204.
// POST login/verify (form fields code, phoneNumber) checks the code against the one issued for the number: on a match
// it answers {"token":…,"id":…} (a new token; the user id the number keeps) and the code is used up, else 400 with the
// plain-text error "验证码不匹配". Issued codes are forgotten when it stops; the user ids stay. lastCode() is the SMS as
// the start command's user reads it (its `type` step fills in {sms}).
package standin.rest;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, String> USER_IDS = new HashMap<>();
    private static HttpServer server;
    private static String lastCode;

    private SignInServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI url = URI.create(System.getProperty("hxb.rest.url", "http://localhost:18080/"));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 0);
        String base = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
        server.createContext(base + "login/sms-code", SignInServer::smsCode);
        server.createContext(base + "login/verify", SignInServer::verify);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            CODES.clear();
            lastCode = null;
        }
    }

    /** The last code sent by "SMS", as a user reads it on the console; null before any. */
    public static synchronized String lastCode() {
        return lastCode;
    }

    private static void smsCode(HttpExchange exchange) throws IOException {
        String phone = form(exchange).get("phoneNumber");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        synchronized (SignInServer.class) {
            CODES.put(phone, code);
            lastCode = code;
        }
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        send(exchange, 204, "");
    }

    private static void verify(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String phone = form.get("phoneNumber");
        JsonObject reply = new JsonObject();
        synchronized (SignInServer.class) {
            String code = CODES.get(phone);
            if (code == null || !code.equals(form.get("code"))) {
                send(exchange, 400, "验证码不匹配");
                return;
            }
            CODES.remove(phone);
            reply.addProperty("token", UUID.randomUUID().toString());
            reply.addProperty("id", USER_IDS.computeIfAbsent(phone, p -> String.valueOf(10_000_001 + USER_IDS.size())));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, reply.toString());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
