// Stand-in for the Box Android SDK's BoxSession (the SDK is not served; see content/BoxConfig).
// One signed-in Box user: the app's client id/secret/redirect address and the user's tokens, which
// it takes from BoxAuthentication. The app's subclass overrides the login UI and the cache folder.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.File;
import java.io.Serializable;

public class BoxSession implements BoxAuthentication.AuthListener, Serializable {

    private static final long serialVersionUID = 1L;

    private transient Context context;
    private String userId;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUrl;
    private String accountEmail;
    private BoxAuthenticationInfo authInfo;
    private transient BoxAuthentication.AuthListener sessionAuthListener;

    public BoxSession(Context context, String userId, String clientId, String clientSecret, String redirectUrl) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.userId = userId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
        this.authInfo = BoxAuthentication.getInstance().getAuthInfo(userId, this.context);
        setupSession();
    }

    /** Registers the session for the authentication events. */
    public void setupSession() {
        BoxAuthentication.getInstance().addListener(this);
    }

    /** Shows the login page; the app's session overrides it with its own login screen. */
    public void startAuthenticationUI() {
    }

    /**
     * Uses the user's tokens when there are some, else starts the login UI. The task ends with the
     * session.
     */
    public BoxFutureTask<BoxSession> authenticate() {
        if (authInfo == null || authInfo.accessToken() == null) {
            startAuthenticationUI();
        } else if (sessionAuthListener != null) {
            sessionAuthListener.onAuthCreated(authInfo);
        }
        BoxFutureTask<BoxSession> task = new BoxFutureTask<>(new SessionRequest(this));
        task.run();
        return task;
    }

    private static final class SessionRequest extends BoxRequest<BoxSession, SessionRequest> {
        SessionRequest(BoxSession session) {
            super(session);
        }

        @Override
        protected BoxSession execute() {
            return session;
        }
    }

    /** Gets new tokens with the refresh token. */
    public BoxAuthenticationInfo refresh() throws BoxException {
        return BoxAuthentication.getInstance().refresh(this);
    }

    public void logout() {
        BoxAuthentication.getInstance().logout(this);
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.sessionAuthListener = listener;
    }

    public BoxAuthentication.AuthListener getSessionAuthListener() {
        return sessionAuthListener;
    }

    public BoxAuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    public String getUserId() {
        return userId;
    }

    /** The signed-in user, or null before sign-in. */
    public BoxUser getUser() {
        BoxAuthenticationInfo info = authInfo;
        if (info == null || info.accessToken() == null || info.getUserId() == null) {
            return null;
        }
        org.json.JSONObject user = new org.json.JSONObject();
        try {
            user.put("type", "user");
            user.put("id", info.getUserId());
            user.put("login", info.getUserLogin());
        } catch (Exception ignored) {
            // plain values
        }
        return new BoxUser(user);
    }

    public void setBoxAccountEmail(String email) {
        this.accountEmail = email;
    }

    public String getBoxAccountEmail() {
        return accountEmail;
    }

    public Context getApplicationContext() {
        return context;
    }

    public void setApplicationContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /** Where the session may cache files. */
    public File getCacheDir() {
        return new File(context.getCacheDir(), "box." + userId);
    }

    // events of BoxAuthentication: the ones of this session's user (or, before sign-in, of the
    // first user to sign in) are taken over and handed to the session's listener

    private boolean isMine(BoxAuthenticationInfo info) {
        return info == null || info.getUserId() == null || userId == null || userId.equals(info.getUserId());
    }

    @Override
    public void onRefreshed(BoxAuthenticationInfo info) {
        if (isMine(info)) {
            authInfo = info;
            if (sessionAuthListener != null) {
                sessionAuthListener.onRefreshed(info);
            }
        }
    }

    @Override
    public void onAuthCreated(BoxAuthenticationInfo info) {
        if (isMine(info)) {
            authInfo = info;
            if (userId == null && info != null) {
                userId = info.getUserId();
            }
            if (sessionAuthListener != null) {
                sessionAuthListener.onAuthCreated(info);
            }
        }
    }

    @Override
    public void onAuthFailure(BoxAuthenticationInfo info, Exception ex) {
        if (isMine(info) && sessionAuthListener != null) {
            sessionAuthListener.onAuthFailure(info, ex);
        }
    }

    @Override
    public void onLoggedOut(BoxAuthenticationInfo info, Exception ex) {
        if (isMine(info)) {
            authInfo = null;
            if (sessionAuthListener != null) {
                sessionAuthListener.onLoggedOut(info, ex);
            }
        }
    }
}
