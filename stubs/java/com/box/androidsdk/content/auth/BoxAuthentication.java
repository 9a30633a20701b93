// Stand-in for the Box Android SDK's BoxAuthentication (the SDK is not served; see content/BoxConfig
// for the OAuth protocol). Keeps the signed-in users' tokens (in memory and in an AuthStorage, by
// default the app's SharedPreferences), exchanges an authorization code or a refresh token for
// tokens at the server, and tells the registered listeners about sign-in, refresh, failure and
// sign-out.
package com.box.androidsdk.content.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxJsonObject;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxHttp;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BoxAuthentication {

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    /** The tokens of one user. */
    public static class BoxAuthenticationInfo extends BoxJsonObject {

        private static final long serialVersionUID = 1L;

        public BoxAuthenticationInfo() {
            super();
        }

        public BoxAuthenticationInfo(JSONObject object) {
            super(object);
        }

        public String accessToken() {
            return getPropertyAsString("access_token");
        }

        public String refreshToken() {
            return getPropertyAsString("refresh_token");
        }

        public Long expiresIn() {
            return getPropertyAsLong("expires_in");
        }

        /** The id of the user these tokens belong to ("user_id"). */
        public String getUserId() {
            return getPropertyAsString("user_id");
        }

        /** The user's login (e-mail address). */
        public String getUserLogin() {
            return getPropertyAsString("user_login");
        }

        void set(String name, Object value) {
            try {
                toJsonObject().put(name, value);
            } catch (Exception ignored) {
                // names and values are plain
            }
        }
    }

    /** Where the tokens are kept between runs; the default keeps them in SharedPreferences. */
    public static class AuthStorage {

        private static final String PREFS = "box.auth";
        private static final String KEY_MAP = "auth_info_map";
        private static final String KEY_LAST = "last_authenticated_user";

        public void saveAuthInfos(Map<String, BoxAuthenticationInfo> map, Context context) {
            JSONObject all = new JSONObject();
            for (Map.Entry<String, BoxAuthenticationInfo> e : map.entrySet()) {
                try {
                    all.put(e.getKey(), e.getValue().toJsonObject());
                } catch (Exception ignored) {
                    // keys are user ids
                }
            }
            prefs(context).edit().putString(KEY_MAP, all.toString()).apply();
        }

        public Map<String, BoxAuthenticationInfo> loadAuthInfos(Context context) {
            Map<String, BoxAuthenticationInfo> map = new HashMap<>();
            String text = prefs(context).getString(KEY_MAP, null);
            if (text != null) {
                try {
                    JSONObject all = new JSONObject(text);
                    for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, new BoxAuthenticationInfo(all.getJSONObject(key)));
                    }
                } catch (Exception ignored) {
                    // a damaged store counts as empty
                }
            }
            return map;
        }

        public void saveLastUserId(String userId, Context context) {
            prefs(context).edit().putString(KEY_LAST, userId).apply();
        }

        public String getLastAuthentictedUserId(Context context) {
            return context != null ? prefs(context).getString(KEY_LAST, null) : null;
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    private static final BoxAuthentication INSTANCE = new BoxAuthentication();

    private final List<AuthListener> listeners = new ArrayList<>();
    private Map<String, BoxAuthenticationInfo> infos;
    private AuthStorage storage = new AuthStorage();

    public static BoxAuthentication getInstance() {
        return INSTANCE;
    }

    public synchronized void setAuthStorage(AuthStorage storage) {
        this.storage = storage;
        this.infos = null;
    }

    public synchronized AuthStorage getAuthStorage() {
        return storage;
    }

    public synchronized void addListener(AuthListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AuthListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<AuthListener> listeners() {
        return new ArrayList<>(listeners);
    }

    private synchronized Map<String, BoxAuthenticationInfo> infos(Context context) {
        if (infos == null) {
            infos = context != null ? storage.loadAuthInfos(context) : new HashMap<String, BoxAuthenticationInfo>();
        }
        return infos;
    }

    public BoxAuthenticationInfo getAuthInfo(String userId, Context context) {
        return userId != null ? infos(context).get(userId) : null;
    }

    public String getLastAuthenticatedUserId(Context context) {
        return storage.getLastAuthentictedUserId(context);
    }

    /** The page where the user signs in; it redirects to redirect_uri with ?code=.. */
    public static String getAuthorizationUrl(BoxSession session, String state) {
        return Uri.parse(BoxConfig.getOAuthUrl() + "/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", session.getClientId())
                .appendQueryParameter("redirect_uri", session.getRedirectUrl())
                .appendQueryParameter("state", state != null ? state : "")
                .build().toString();
    }

    /** Exchanges the authorization code that the login page gave for the user's tokens. */
    public BoxAuthenticationInfo create(BoxSession session, String code) throws BoxException {
        try {
            BoxAuthenticationInfo info = requestTokens(session,
                    "grant_type=authorization_code&code=" + enc(code));
            onAuthenticated(info, session.getApplicationContext());
            return info;
        } catch (BoxException e) {
            onAuthenticationFailure(null, e);
            throw e;
        }
    }

    /** Gets new tokens for the session's user with its refresh token. */
    public BoxAuthenticationInfo refresh(BoxSession session) throws BoxException {
        BoxAuthenticationInfo old = session.getAuthInfo();
        if (old == null || old.refreshToken() == null) {
            BoxException e = new BoxException("no refresh token");
            onAuthenticationFailure(old, e);
            throw e;
        }
        try {
            BoxAuthenticationInfo info = requestTokens(session,
                    "grant_type=refresh_token&refresh_token=" + enc(old.refreshToken()));
            Context context = session.getApplicationContext();
            store(info, context);
            for (AuthListener l : listeners()) {
                l.onRefreshed(info);
            }
            return info;
        } catch (BoxException e) {
            onAuthenticationFailure(old, e);
            throw e;
        }
    }

    public void onAuthenticated(BoxAuthenticationInfo info, Context context) {
        store(info, context);
        for (AuthListener l : listeners()) {
            l.onAuthCreated(info);
        }
    }

    public void onAuthenticationFailure(BoxAuthenticationInfo info, Exception ex) {
        for (AuthListener l : listeners()) {
            l.onAuthFailure(info, ex);
        }
    }

    /** Forgets the session's user's tokens. */
    public void logout(BoxSession session) {
        Context context = session.getApplicationContext();
        BoxAuthenticationInfo info = session.getAuthInfo();
        synchronized (this) {
            Map<String, BoxAuthenticationInfo> map = infos(context);
            if (session.getUserId() != null) {
                map.remove(session.getUserId());
            }
            if (context != null) {
                storage.saveAuthInfos(map, context);
            }
        }
        for (AuthListener l : listeners()) {
            l.onLoggedOut(info, null);
        }
    }

    private void store(BoxAuthenticationInfo info, Context context) {
        String userId = info.getUserId();
        if (userId == null) {
            return;
        }
        synchronized (this) {
            Map<String, BoxAuthenticationInfo> map = infos(context);
            map.put(userId, info);
            if (context != null) {
                storage.saveAuthInfos(map, context);
                storage.saveLastUserId(userId, context);
            }
        }
    }

    private static BoxAuthenticationInfo requestTokens(BoxSession session, String grant) throws BoxException {
        String body = grant + "&client_id=" + enc(session.getClientId())
                + "&client_secret=" + enc(session.getClientSecret());
        JSONObject tokens = BoxHttp.json(BoxHttp.call("POST", BoxConfig.getOAuthUrl() + "/token", null,
                "application/x-www-form-urlencoded", body.getBytes(), null, null));
        BoxAuthenticationInfo info = new BoxAuthenticationInfo(tokens);
        JSONObject me = BoxHttp.json(BoxHttp.call("GET", BoxConfig.getApiUrl() + "/users/me",
                info.accessToken(), null, null, null, null));
        info.set("user_id", me.optString("id", null));
        info.set("user_login", me.optString("login", null));
        return info;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s != null ? s : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
