// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): one
// HTTP call with its query options and headers, made with OkHttp; the access token goes with it.
package com.onedrive.sdk.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.options.QueryOption;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json");

    private final String requestUrl;
    private final IOneDriveClient client;
    private final List<QueryOption> queryOptions = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected BaseRequest(String requestUrl, IOneDriveClient client, List<?> options) {
        this.requestUrl = requestUrl;
        this.client = client;
        // Only QueryOption entries are kept in this stub, and any other option, a header option
        // included, is dropped, unlike the OneDrive SDK, whose request also takes its header
        // options as request headers.
        if (options != null) {
            for (Object o : options) {
                if (o instanceof QueryOption) {
                    queryOptions.add((QueryOption) o);
                }
            }
        }
    }

    public IOneDriveClient getClient() {
        return client;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryOption(QueryOption option) {
        queryOptions.add(option);
    }

    /** The URL with the query options, the characters that a URL can't hold encoded. */
    public HttpUrl getRequestUrl() {
        HttpUrl url = HttpUrl.parse(requestUrl);
        if (url == null) {
            throw new ClientException("Invalid URL: " + requestUrl, null, OneDriveErrorCodes.GeneralException);
        }
        HttpUrl.Builder b = url.newBuilder();
        for (QueryOption o : queryOptions) {
            b.addQueryParameter(o.getName(), o.getValue());
        }
        return b.build();
    }

    /** Makes the call; a status outside 2xx or a failed connection throws a ClientException. */
    public Response execute(HttpMethod method, byte[] body, String contentType) throws ClientException {
        Request.Builder rb = new Request.Builder().url(getRequestUrl());
        String token = client.getAuthenticator() != null ? client.getAuthenticator().getAccessToken() : null;
        if (token != null) {
            rb.header("Authorization", "bearer " + token);
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            rb.header(h.getKey(), h.getValue());
        }
        RequestBody rbody = null;
        if (method != HttpMethod.GET && method != HttpMethod.DELETE) {
            rbody = RequestBody.create(body != null ? body : new byte[0],
                    contentType != null ? MediaType.get(contentType) : JSON);
        }
        rb.method(method.name(), rbody);
        Response response;
        try {
            // Every call in this stub goes through one shared OkHttpClient, with the
            // authenticator's token added above, unlike the OneDrive SDK, which hands the request
            // to the client's HTTP provider.
            response = HTTP.newCall(rb.build()).execute();
        } catch (IOException e) {
            throw new ClientException("Error during http request", e, OneDriveErrorCodes.GeneralException);
        }
        if (!response.isSuccessful()) {
            String text = "";
            try (ResponseBody rbd = response.body()) {
                if (rbd != null) {
                    text = rbd.string();
                }
            } catch (IOException ignored) {
            }
            throw new ClientException("HTTP " + response.code() + " for " + method + " " + requestUrl + ": " + text,
                    null, errorCode(text));
        }
        return response;
    }

    /** Sends the body (a model, as JSON) and reads the answer into resultClass; an empty answer gives null. */
    protected <T> T send(HttpMethod method, Object body, Class<T> resultClass) throws ClientException {
        byte[] bytes = null;
        if (body != null) {
            bytes = client.getSerializer().serializeObject(body).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        String text = readText(execute(method, bytes, null));
        if (resultClass == null || text.trim().isEmpty()) {
            return null;
        }
        return client.getSerializer().deserializeObject(text, resultClass);
    }

    /** The answer's bytes as a stream; closing it ends the call. */
    protected InputStream sendForStream(HttpMethod method) throws ClientException {
        ResponseBody b = execute(method, null, null).body();
        return b != null ? b.byteStream() : new java.io.ByteArrayInputStream(new byte[0]);
    }

    public static String readText(Response response) throws ClientException {
        try (ResponseBody b = response.body()) {
            return b != null ? b.string() : "";
        } catch (IOException e) {
            throw new ClientException("Error reading the response", e, OneDriveErrorCodes.GeneralException);
        }
    }

    /** The items of a collection page {"value":[..],"@odata.nextLink":..}. */
    protected <T> List<T> readPage(JsonObject page, Class<T> itemClass) {
        List<T> list = new ArrayList<>();
        JsonArray value = page.has("value") && page.get("value").isJsonArray() ? page.getAsJsonArray("value") : null;
        if (value != null) {
            for (JsonElement e : value) {
                list.add(client.getSerializer().deserializeObject(e.toString(), itemClass));
            }
        }
        return list;
    }

    protected static String nextLink(JsonObject page) {
        JsonElement link = page.get("@odata.nextLink");
        return link != null && !link.isJsonNull() ? link.getAsString() : null;
    }

    protected JsonObject getPage() throws ClientException {
        String text = readText(execute(HttpMethod.GET, null, null));
        JsonElement json = JsonParser.parseString(text.trim().isEmpty() ? "{}" : text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static OneDriveErrorCodes errorCode(String text) {
        try {
            JsonObject error = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("error");
            String code = error.get("code").getAsString();
            for (OneDriveErrorCodes c : OneDriveErrorCodes.values()) {
                if (c.name().equalsIgnoreCase(code)) {
                    return c;
                }
            }
        } catch (RuntimeException ignored) {
        }
        return OneDriveErrorCodes.GeneralException;
    }
}
