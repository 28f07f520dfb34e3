/*
 * Sends one HTTP request per call and parses the whole reply body as a JSON object. request passes
 * the address through serverUrl, then sends the parameters in one of two ways: for GET it appends
 * them form-encoded as a query, and for POST it writes them as the body, either as JSON text or
 * form-encoded. The body is read from the input stream, or from the error stream when the status
 * is 400 or above, so a failing call returns the server's JSON instead of throwing while reading.
 * Every call disconnects its connection before returning or throwing.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends WalletApi's requests and reads each reply as a JSON object. The wallet server's origin in
 * the code's addresses is replaced by the setting "wallet.server" (a system property), which
 * points at the server on this machine.
 */
public class HttpHelper {
    public enum HttpMethod { GET, POST }

    public enum ContentType { JSON, URL_ENCODED }

    /**
     * Origins are tried in this order and the first prefix match wins; an address that starts with
     * none of them is sent unchanged.
     */
    private static final String[] SERVER_ORIGINS = {"https://wallet.example", "https://203.0.113.10", "https://mobile-wallet.example"};

    /** The address with the wallet server's origin replaced by the "wallet.server" setting. */
    public static String serverUrl(String url) {
        // Without the property, requests go to port 8089 on the loopback address; only the origin
        // is swapped, so the path and query behind it are kept as they were.
        String server = System.getProperty("wallet.server", "http://127.0.0.1:8089");
        for (String origin : SERVER_ORIGINS) {
            if (url.startsWith(origin)) {
                return server + url.substring(origin.length());
            }
        }
        return url;
    }

    public static JSONObject request(String url, HttpMethod method, JSONObject params, ContentType contentType) throws Exception {
        String address = serverUrl(url);
        // Parameters go into the query only for GET; a null or empty params object leaves the
        // address as it is.
        if (method == HttpMethod.GET && params != null && params.length() > 0) {
            address += "?" + formEncode(params);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method.name());
        connection.setRequestProperty("Accept", "application/json");
        if (method == HttpMethod.POST) {
            boolean json = contentType == ContentType.JSON;
            // A null params object gives an empty body; otherwise the content type picks JSON text
            // or form encoding, both sent as UTF-8 bytes.
            byte[] body = (params == null ? "" : json ? params.toString() : formEncode(params)).getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // getResponseCode sends the request and waits for the status; a 4xx or 5xx status is
        // returned here, not thrown, which is why the next line chooses the stream by status.
        int status = connection.getResponseCode();
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The in != null test lets a missing error stream end the loop at once, leaving the
            // reply empty, and new JSONObject on empty text throws.
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            // Runs after a successful parse and after a thrown exception alike.
            connection.disconnect();
        }
    }

    /**
     * Joins key=value pairs with '&' and URL-encodes each side as UTF-8, so a space becomes '+'.
     * Values go through String.valueOf, so a number 5 becomes "5". The pairs follow the
     * JSONObject's key iteration order.
     */
    private static String formEncode(JSONObject params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        return form.toString();
    }
}
