/*
 * A small stand-in for the wallet server the app calls (https://wallet.example/wallet-app/...),
 * written from the requests api/WalletApi.java sends: a plain JDK HTTP server on 127.0.0.1 that
 * reads each request's query string and JSON or form body and lets Wallet answer it. The
 * catalogue file is read from the system property "wallet.catalog" (default
 * stubs/server/catalog.json, relative to the project root).
 *
 * Run: java -cp <test class path> walletserver.WalletServer [port]   (port default: -Dwallet.port or 8089)
 * Tests: WalletServer server = WalletServer.start(0); ... server.port(); server.lastCode(phone); server.stop();
 */
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request on any path goes through handle, which merges the query string and then the body
 * into one string map, so a body key replaces a query key of the same name. It then asks
 * Wallet.page for an HTML answer, and if that gives null, asks Wallet.handle for a JSON one. A
 * null JSON reply is sent as HTTP 404, and any thrown exception as HTTP 500, both with a body
 * built by Wallet.reply. All state shared across requests lives in the one Wallet built from the
 * catalogue in start.
 */
public class WalletServer {
    private final HttpServer http;
    private final Wallet wallet;

    private WalletServer(HttpServer http, Wallet wallet) {
        this.http = http;
        this.wallet = wallet;
    }

    /** Starts a server with fresh state on 127.0.0.1 (port 0: any free port). */
    public static WalletServer start(int port) throws IOException {
        String path = System.getProperty("wallet.catalog", "stubs/server/catalog.json");
        Wallet wallet;
        try {
            wallet = new Wallet(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad catalogue " + path + ": " + e, e);
        }
        WalletServer server = new WalletServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), wallet);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP or temporary PIN sent by SMS to this phone, or null. */
    public String lastCode(String phone) {
        return wallet.lastCode(phone);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("wallet.port", 8089);
        WalletServer server = start(port);
        System.out.println("Wallet server stand-in listening on " + server.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = params(exchange);
            String html = wallet.page(path, params);
            if (html != null) {
                send(exchange, 200, "text/html; charset=utf-8", html);
                return;
            }
            JSONObject reply = wallet.handle(path, params);
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + (reply == null ? "404" : reply.opt("code")));
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8", Wallet.reply(404, "Not found", "No such address: " + path).toString());
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "application/json; charset=utf-8", Wallet.reply(500, "Server error", String.valueOf(e)).toString());
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** Query string plus the body (JSON or form), every value as a string; JSON nulls are left out. */
    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        }
        String body = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.startsWith("{")) {
            if (!body.isEmpty()) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!json.isNull(key)) params.put(key, String.valueOf(json.get(key)));
                }
            }
        } else {
            form(body, params);
        }
        return params;
    }

    private static void form(String text, Map<String, String> params) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
