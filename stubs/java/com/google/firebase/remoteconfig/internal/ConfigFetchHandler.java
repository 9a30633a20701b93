// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// Fetches the parameters from the server that the setting "remoteconfig.server.url" names
// (default http://localhost:8686/remoteconfig):
//   POST {url}/fetch  body {"appInstanceId":..,"appInstanceIdToken":..}
//        -> {"state":"UPDATE"|"NO_CHANGE","entries":{"key":"value",..}}
package com.google.firebase.remoteconfig.internal;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Only the one network call is imitated: it posts to its own server and has none of the library's
 * fetch-interval or throttling logic.
 */
public class ConfigFetchHandler {

    public final Executor executor;
    public final ConfigCacheClient fetchedConfigsCache;

    public ConfigFetchHandler(Executor executor, ConfigCacheClient fetchedConfigsCache) {
        this.executor = executor;
        this.fetchedConfigsCache = fetchedConfigsCache;
    }

    public static String getServerUrl() {
        return System.getProperty("remoteconfig.server.url", "http://localhost:8686/remoteconfig");
    }

    /** The outcome of one fetch. */
    public static class FetchResponse {
        /** New parameters came and are to be stored. */
        public static final int BACKEND_UPDATES_FETCHED = 0;
        /** The server has nothing newer. */
        public static final int BACKEND_HAS_NO_UPDATES = 1;

        private final int status;
        private final ConfigContainer fetchedConfigs;

        public FetchResponse(int status, ConfigContainer fetchedConfigs) {
            this.status = status;
            this.fetchedConfigs = fetchedConfigs;
        }

        public int getStatus() {
            return status;
        }

        public ConfigContainer getFetchedConfigs() {
            return fetchedConfigs;
        }
    }

    public FetchResponse fetchFromBackend(String installationId, String installationToken, Date currentTime)
            throws FirebaseRemoteConfigException {
        try {
            JSONObject request = new JSONObject();
            request.put("appInstanceId", installationId);
            request.put("appInstanceIdToken", installationToken);
            byte[] body = request.toString().getBytes("UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(getServerUrl() + "/fetch").openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                int code = c.getResponseCode();
                if (code < 200 || code > 299) {
                    // An error status becomes a client exception with the code only in its
                    // message, whereas the library reports a backend status as a server exception.
                    throw new FirebaseRemoteConfigClientException("fetch failed with HTTP " + code);
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        answer.write(buf, 0, n);
                    }
                }
                JSONObject json = new JSONObject(answer.toString("UTF-8"));
                if ("NO_CHANGE".equals(json.optString("state"))) {
                    return new FetchResponse(FetchResponse.BACKEND_HAS_NO_UPDATES, null);
                }
                JSONObject entries = json.optJSONObject("entries");
                return new FetchResponse(FetchResponse.BACKEND_UPDATES_FETCHED,
                        new ConfigContainer(entries != null ? entries : new JSONObject(), currentTime));
            } finally {
                c.disconnect();
            }
        } catch (FirebaseRemoteConfigException e) {
            throw e;
        } catch (Exception e) {
            throw new FirebaseRemoteConfigClientException("fetch failed: " + e.getMessage(), e);
        }
    }
}
