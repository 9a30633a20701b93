// Part of the replacement of the third-party clouds (see CloudServer): one HTTP request to a
// provider's prefix, with the helpers that the provider classes answer it with.
package localserver.clouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Wraps one HttpExchange for a provider class: the constructor cuts the prefix off the path,
 * parses the query and works out the base address, the body is read once and then cached, and each
 * request gets exactly one answer through send, file, empty or redirect. Within HTTP it does less
 * than the standard allows: a repeated query or form key keeps only its first value, and file
 * serves a single byte range, not several.
 */
final class Call {

    static final ObjectMapper JSON = new ObjectMapper();

    final HttpExchange ex;
    final String method;
    /** The decoded path under the provider's prefix, starting with "/" (e.g. "/2.0/folders/0/items"). */
    final String path;
    /** The same, still percent-encoded. */
    final String rawPath;
    final Map<String, String> query;
    /** The address of the provider's prefix as the client reached it (e.g. "http://localhost:8686/box"). */
    final String base;
    private byte[] body;

    Call(HttpExchange ex, String prefix) {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath();
        this.rawPath = raw.substring(prefix.length());
        this.path = ex.getRequestURI().getPath().substring(prefix.length());
        this.query = form(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + prefix;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The bearer token of the Authorization header, or null. */
    String bearer() {
        String a = header("Authorization");
        if (a == null) {
            return null;
        }
        a = a.trim();
        return a.regionMatches(true, 0, "bearer ", 0, 7) ? a.substring(7).trim() : null;
    }

    String q(String name) {
        return query.get(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = bodyStream()) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    /** The request body, unpacked when the client sent it gzipped (Google's client does). */
    InputStream bodyStream() throws IOException {
        InputStream in = ex.getRequestBody();
        return "gzip".equalsIgnoreCase(header("Content-Encoding")) ? new GZIPInputStream(in) : in;
    }

    Map<String, String> form() throws IOException {
        return form(new String(body(), StandardCharsets.UTF_8));
    }

    JsonNode json() throws IOException {
        byte[] b = body();
        return b.length == 0 ? JSON.createObjectNode() : JSON.readTree(b);
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    void json(int status, Object value) throws IOException {
        send(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
    }

    void text(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void html(String html) throws IOException {
        send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void empty(int status) throws IOException {
        ex.sendResponseHeaders(status, -1);
    }

    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    void setHeader(String name, String value) {
        ex.getResponseHeaders().set(name, value);
    }

    void send(int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (data.length == 0 || method.equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A file's bytes; a "Range: bytes=a-b" header gives 206 and that part. */
    void file(File f, String type) throws IOException {
        long length = f.length();
        long from = 0, to = length - 1;
        String range = header("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && length > 0) {
            String[] r = range.substring(6).split("-", 2);
            from = r[0].isEmpty() ? Math.max(0, length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            to = r[0].isEmpty() || r.length < 2 || r[1].isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(r[1]));
            partial = true;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long n = Math.max(0, to - from + 1);
        if (n == 0 || method.equals("HEAD")) {
            ex.sendResponseHeaders(partial ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(partial ? 206 : 200, n);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buf = new byte[64 * 1024];
            while (n > 0) {
                int r = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (r < 0) {
                    break;
                }
                out.write(buf, 0, r);
                n -= r;
            }
        }
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String escapeHtml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
