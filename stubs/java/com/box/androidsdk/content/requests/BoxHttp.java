// Part of the stand-in for the Box Android SDK (not served; the protocol is in content/BoxConfig):
// the HTTP calls of the requests, over HttpURLConnection.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BoxHttp {

    private BoxHttp() {
    }

    /**
     * Makes one call. The request body is {@code body} or, when null, {@code bodyStream}; the answer
     * is written to {@code sink} when given (and null returned), else returned. A status outside
     * 2xx throws a BoxException with the status and the answer's text.
     */
    public static byte[] call(String method, String url, String accessToken, String contentType, byte[] body,
                              InputStream bodyStream, OutputStream sink) throws BoxException {
        return call(method, url, accessToken, contentType, body, bodyStream, sink, null);
    }

    public static byte[] call(String method, String url, String accessToken, String contentType, byte[] body,
                              InputStream bodyStream, OutputStream sink, AtomicBoolean cancelled) throws BoxException {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(30000);
            c.setReadTimeout(60000);
            c.setRequestProperty("Accept", "application/json");
            if (accessToken != null) {
                c.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null || bodyStream != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
                if (body != null) {
                    c.setFixedLengthStreamingMode(body.length);
                } else {
                    c.setChunkedStreamingMode(64 * 1024);
                }
                try (OutputStream out = c.getOutputStream()) {
                    if (body != null) {
                        out.write(body);
                    } else {
                        copy(bodyStream, out, cancelled);
                    }
                }
            }
            int status = c.getResponseCode();
            if (status < 200 || status > 299) {
                InputStream err = c.getErrorStream();
                String text = err != null ? new String(readAll(err, null), "UTF-8") : "";
                throw new BoxException("HTTP " + status + " for " + method + " " + url, status, text);
            }
            InputStream in = c.getInputStream();
            try {
                if (sink != null) {
                    copy(in, sink, cancelled);
                    return null;
                }
                return readAll(in, cancelled);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new BoxException(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    public static JSONObject json(byte[] answer) throws BoxException {
        try {
            String text = answer != null ? new String(answer, "UTF-8").trim() : "";
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            throw new BoxException("not a JSON object: " + e.getMessage(), e);
        }
    }

    static long copy(InputStream in, OutputStream out, AtomicBoolean cancelled) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            if (cancelled != null && cancelled.get()) {
                throw new IOException("cancelled");
            }
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    private static byte[] readAll(InputStream in, AtomicBoolean cancelled) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, cancelled);
        return out.toByteArray();
    }
}
