/*
 * Sends a blocking form-encoded POST through a shared OkHttp client instrumented by Firebase
 * Performance, and parses the body as JSON. The caller's third map receives the response headers,
 * matching what VolleyRequest does on the Volley path.
 */
package app.remote;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import app.connect.ConnectLog;

public final class HttpPoster {
    /**
     * Shared by every call; the read timeout is 30 s and the other timeouts keep OkHttp's
     * defaults.
     */
    public static OkHttpClient client;
    public static final MediaType formType;

    static {
        MediaType parse = MediaType.parse("application/json; charset=utf-8");
        formType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        client = new OkHttpClient.Builder().readTimeout(30L, TimeUnit.SECONDS).build();
    }

    public static JSONObject postForm(String str, Map<String, String> map, Map<String, String> map2, Map<String, String> map3) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        try {
            // Each pair becomes key=value& with UTF-8 URL encoding and a trailing '&' left in; for
            // example, {a: "x y"} gives "a=x+y&".
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append('&');
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(formType, sb.toString());
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        Request.Builder post = new Request.Builder().url(str).post(requestBody);
        for (Map.Entry<String, String> entry2 : map2.entrySet()) {
            post.addHeader(entry2.getKey(), entry2.getValue());
        }
        Request build = post.build();
        ConnectLog.log("OkHttp calling", str);
        // Blocks the calling thread; the HTTP status is not checked, so any body is parsed as
        // JSON.
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(build));
        String string;
        try {
            // The body is read fully first; JSON parsing runs after the response is closed, so a
            // JSONException leaves nothing open.
            string = response.body().string();
            ConnectLog.log("OkHttp response", string);
            Headers headers = response.headers();
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                // Repeated header names overwrite each other, keeping the last value.
                if (name != null) {
                    map3.put(name, value);
                }
            }
        } catch (Throwable th) {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        response.close();
        return new JSONObject(string);
    }
}
