package com.fenlerel.googlesignin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Clock;
import com.google.api.client.util.Preconditions;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.ui.FullscreenDialog;

import app.util2.DialogUtils;
import app.util.ActivityHelper;
import web.UserAgentBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;


/**
 * This class handles creating and initiating an Google sign-in flow.
 */
public class GoogleAuthFlow {

    /**
     * HTTP transport used to communicate with Google.
     *
     * @see #exchangeCodeForToken(String, String, Collection, String, String)
     */
    @NonNull
    public static final NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

    /**
     * JSON factory used for the token exchange.
     *
     * @see #exchangeCodeForToken(String, String, Collection, String, String)
     */
    @NonNull
    public static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();

    /**
     * Callback to pass the authorization result to.
     *
     * @see #showAuthDialog(Activity)
     */
    @NonNull
    public final AuthCallback resultCallback = (authCode, error) -> {
        // The callback is read under the lock but called outside it, so it may call back into this
        // flow without holding the monitor. If no callback is pending, the result is dropped.
        AuthCallback callback;
        synchronized (this) {
            callback = this.pendingCallback;
        }
        if (callback != null)
            callback.onAuthResult(authCode, error);
    };

    /**
     * Storage of the user-defined auth authUrl in following states:
     * <ul>
     * <li>Set once - on successful initialization.</li>
     * <li>Reset - on first access.</li>
     * </ul>
     *
     * @see #startAuthorization(String, Collection, String, String, AuthCallback)
     * @see #showAuthDialog(Activity)
     */
    @GuardedBy("this")
    @Nullable
    public String pendingAuthUrl = null;

    /**
     * Storage of the redirect URI In following states:
     * <ul>
     * <li>Set once - on successful initialization.</li>
     * <li>Reset - on first access.</li>
     * </ul>
     *
     * @see #startAuthorization(String, Collection, String, String, AuthCallback)
     * @see #showAuthDialog(Activity)
     */
    @GuardedBy("this")
    @Nullable
    public String pendingRedirectUri = null;

    /**
     * Storage of the user-defined auth callback in following states:
     * <ul>
     * <li>Set once per call to {@link #startAuthorization(String, Collection, String, String, AuthCallback)}.</li>
     * <li>Never reset.</li>
     * </ul>
     *
     * @see #startAuthorization(String, Collection, String, String, AuthCallback)
     * @see #showAuthDialog(Activity)
     */
    @GuardedBy("this")
    @Nullable
    public AuthCallback pendingCallback = null;


    /**
     * Creates new (no-UI) credentials from given authorization code.
     * <p></p>Blocking method!
     *
     * @param clientId        OAuth2.0 client identifier.
     * @param clientSecret    OAuth2.0 secret corresponding to the client identifier.
     * @param scopes          The list of scopes to authorize.
     * @param authCode        The authorization code received from {@link #showAuthDialog(Activity)}.
     * @param redirectPrefix  Redirect URI used for the authorization.
     * @return New (no-UI) credentials.
     */
    @NonNull
    @WorkerThread
    public static Credential exchangeCodeForToken(
            @NonNull String clientId,
            @NonNull String clientSecret,
            @NonNull Collection<String> scopes,
            @NonNull String authCode,
            @NonNull String redirectPrefix)
            throws IOException {
        // Exchange the authorization code for a token
        NetHttpTransport transport = HTTP_TRANSPORT;
        JsonFactory jsonFactory = JSON_FACTORY;
        // The redirect value must match the one used to obtain authCode, or the token endpoint
        // rejects the exchange.
        TokenRequest param = new GoogleAuthorizationCodeTokenRequest(
                transport,
                jsonFactory,
                "https://oauth2.googleapis.com/token",
                clientId,
                clientSecret,
                authCode,
                redirectPrefix);

        param.setScopes(scopes);
        // Runs synchronously over the network and throws IOException if the exchange fails, so it
        // must not run on the UI thread.
        GoogleTokenResponse tokenResponse = param.executeUnparsed().parseAs(GoogleTokenResponse.class);

        // Build the credential that holds the token response
        Credential.AccessMethod accessMethod = BearerToken.authorizationHeaderAccessMethod();
        GenericUrl tokenServerUrl = new GenericUrl("https://oauth2.googleapis.com/token");
        ClientParametersAuthentication clientAuthentication = new ClientParametersAuthentication(clientId, clientSecret);
        new ArrayList<>();
        Clock clock = Clock.SYSTEM;
        ArrayList listeners = new ArrayList<>();
        Objects.requireNonNull(transport);
        Objects.requireNonNull(jsonFactory);
        Preconditions.checkArgument(!scopes.isEmpty());
        String tokenServerEncodedUrl = tokenServerUrl.build();
        Collections.unmodifiableCollection(scopes);
        Collection listenersView = Collections.unmodifiableCollection(listeners);
        Credential.Builder builder = new Credential.Builder(accessMethod);
        builder.setTransport(transport);
        builder.setJsonFactory(jsonFactory);
        builder.setTokenServerUrl(tokenServerEncodedUrl == null ? null : new GenericUrl(tokenServerEncodedUrl));
        builder.setClientAuthentication(clientAuthentication);
        builder.setRequestInitializer(null);
        builder.setClock(clock);
        builder.getRefreshListeners().addAll(listenersView);

        final Credential credential = builder.build();
        // The token response is set on the credential, so the credential is usable at once without
        // a refresh.
        credential.setFromTokenResponse(tokenResponse);
        return credential;
    }

    /**
     * Full-screen dialog that shows the Google authorization page.
     */
    public static class GoogleAuthDialog extends FullscreenDialog {
        public static final int NO_THEME = 0;

        /**
         * Initial URL loaded in the dialog.
         */
        @NonNull
        public final String authUrl;

        /**
         * Redirect URI of the app.
         */
        @NonNull
        public final String redirectUri;

        /**
         * Storage place for the callback, to be reset once used.
         */
        @Nullable
        public AuthCallback callback;

        /**
         * Callback handed to the web view client; passes the result on and closes the dialog.
         */
        @NonNull
        public final AuthCallback backCallback = (authCode, error) -> {
            // The callback is cleared before dismiss(), so the dismiss listener finds null and
            // does not add a cancellation after a real result.
            AuthCallback target = this.callback;
            this.callback = null;
            if (target != null)
                target.onAuthResult(authCode, error);
            // Dismissal happens even when the result was already delivered.
            dismiss();
        };


        /**
         * Builds a new login Google dialog.
         *
         * @param context     Context to be used as activity.
         * @param authUrl     Full authorization authUrl, including application details such as
         *                    client ID and scopes.
         * @param redirectUri Redirect URI of the app.
         * @param callback    Callback to notify.
         */
        public GoogleAuthDialog(Context context, @NonNull String authUrl,
                                @NonNull String redirectUri, @Nullable AuthCallback callback) {
            super(context, NO_THEME, R.layout.msoffice_fullscreen_dialog, false);

            /* Field initialization */
            this.authUrl = authUrl;
            this.redirectUri = redirectUri;
            this.callback = callback;


            /* Dialog initialization */
            final DialogInterface.OnDismissListener listener = dialog -> {
                // Report a cancellation if no result was delivered
                if (this.callback != null) {
                    this.callback.onAuthResult(null, new CanceledException(false));
                    this.callback = null;
                }
            };
            // Any dismissal that did not pass through backCallback, such as Back or a touch
            // outside, reports a cancellation exactly once.
            setOnDismissListener(listener);            /* Setup listeners */
            // Letting the user cancel is safe because the dismiss listener turns it into a
            // CanceledException.
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // The toolbar is hidden only if the layout contains it.
            View toolbarLayout = findViewById(R.id.toolbar_layout);
            if (toolbarLayout != null)
                toolbarLayout.setVisibility(View.GONE);

            setContentView(R.layout.google_auth_liaison);
        }


        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without a web view nothing is loaded, and no result is sent until the dialog is
            // dismissed.
            final WebView webView = findViewById(R.id.web_view);
            if (null == webView) {
                Debug.reportUnexpectedState();
                return;
            }

            // Enable scripting and set up the user agent
            WebSettings settings = webView.getSettings();
            String userAgent = settings.getUserAgentString();
            userAgent = new UserAgentBuilder().build(userAgent);
            settings.setUserAgentString(userAgent);
            // The sign-in pages rely on scripts, so JavaScript must be enabled.
            settings.setJavaScriptEnabled(true);

            // Find the progress bar and listen on URI navigation
            final ProgressBar progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
            // backCallback is passed here, so a result from the page also closes the dialog.
            final GoogleAuthWebViewClient viewClient = new GoogleAuthWebViewClient(redirectUri, progressBar, backCallback);
            webView.setWebViewClient(viewClient);

            // Load the entry point
            webView.loadUrl(authUrl);
        }
    }

    /**
     * Client for the web view that starts Google authorization.
     * <p>Allows one-time completion.</p>
     */
    public static class GoogleAuthWebViewClient extends WebViewClient {

        /**
         * Keys are tried in this order, so "code" wins over "approvalCode" when both are present.
         */
        @NonNull
        public static final Collection<String> RESPONSE_KEYS = Collections.unmodifiableCollection(
                Arrays.asList(
                        "code",
                        "approvalCode"
                ));

        @NonNull
        public final String redirectPrefix;

        @Nullable
        public WeakReference<ProgressBar> progressBar;
        @Nullable
        public AuthCallback callback;


        /**
         * Creates a new client handling the authorization stuff.
         *
         * @param redirectUri Redirect URI.
         * @param progressBar Progress bar to view on navigation.
         * @param callback    Callback to notify via.
         */
        public GoogleAuthWebViewClient(@NonNull String redirectUri, @Nullable ProgressBar progressBar, @Nullable AuthCallback callback) {
            this.redirectPrefix = redirectUri;
            // Held weakly so the client does not keep the progress bar and its views alive after
            // the dialog is gone.
            this.progressBar = (progressBar != null) ? new WeakReference<>(progressBar) : null;
            this.callback = callback;
        }


        /**
         * Returns the first value found for a response key. For example ...?code=4x returns "4x".
         * If only a "response" parameter exists, its value is parsed again as a query string, so
         * response=code%3D4x also yields "4x". Returns null if nothing matches.
         */
        @Nullable
        public static String extractAuthCode(@NonNull String url) {
            // Parse authUrl
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                // Try with various keys
                for (String key : RESPONSE_KEYS) {
                    String aprovalCode = uri.getQueryParameter(key);
                    if (aprovalCode != null)
                        return aprovalCode;
                }

                // Try in the response-related query as well
                String response = uri.getQueryParameter("response");
                if (response != null)
                    return extractAuthCode("https://accounts.google.com/o/oauth2/approval?" + response);

            } else {
                // Not hierarchical?
                String[] parts = url.split("\\?");
                // Only the text between the first and second '?' is parsed. Anything after a
                // second '?' is ignored.
                if (parts == null || parts.length < 2)
                    return null;

                final String[] urlparts = parts[1].split("&");
                if (urlparts == null)
                    return null;

                Map<String, String> params = new HashMap<>();
                for (String param : urlparts) {
                    // Pairs without '=' are skipped. A value may be empty.
                    final int eq = param.indexOf("=");
                    if (eq < 0)
                        continue;
                    try {
                        // If a key repeats, the last value wins. UTF-8 is always supported, so the
                        // catch is not expected to run.
                        params.put(URLDecoder.decode(param.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(param.substring(eq + 1),"UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                // Try with different keys
                for (String key : RESPONSE_KEYS) {
                    if (params.keySet().contains(key))
                        return params.get(key);
                }

                // Try in the response-related query as well
                if (params.keySet().contains("response"))
                    return extractAuthCode("https://accounts.google.com/o/oauth2/approval?" + params.get("response"));

            }

            return null;
        }


        public final void setLoadingState(@NonNull final WebView view, final boolean isLoading) {
            // The bar is held weakly and may already be collected, which is handled the same as
            // having none.
            ProgressBar progressBar = (this.progressBar != null) ? this.progressBar.get() : null;

            // No progress bar reported?
            if (progressBar == null) {
                // With no bar the web view is kept visible, so the page is never left hidden.
                view.setVisibility(View.VISIBLE);
                return;
            }

            if (isLoading) {
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            setLoadingState(view, false);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setLoadingState(view, true);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the first error reaches the callback. Later errors just end the loading state.
            setLoadingState(view, false);

            // Notify for the error and terminate
            if (callback != null) {
                IOException e = new IOException(description);
                final NetworkException ne = new NetworkException(e);
                callback.onAuthResult(null, ne);

                // Clear the callback so it is notified only once
                callback = null;
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled rather than continued, and stored SSL decisions are cleared so
            // none is reused on a later load.
            view.clearSslPreferences();
            handler.cancel();

            // Pass the SSL error as an ordinal error
            onReceivedError(view, error.getPrimaryError(), error.toString(), error.getUrl());
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String authUrl) {
            // Completion has been reached?
            if (authUrl.startsWith("https://accounts.google.com/o/oauth2/approval") || authUrl.startsWith(redirectPrefix)) {
                // Completion is reported only once. The load is still blocked afterwards, so the
                // redirect page is never shown.
                if (callback != null) {
                    String authCode = extractAuthCode(authUrl);
                    // Reaching the redirect without a code is treated as the user cancelling.
                    final Exception e = (authCode != null)
                                        ? null
                                        : new CanceledException(false);
                    callback.onAuthResult(
                            authCode,
                            e);
                    // Clear the callback so it is notified only once
                    callback = null;
                }
                return true;
            }

            /*
             * 1. http and https are handled by the web view
             * 2. Everything else redirect to an external intent
             */
            if (!URLUtil.isNetworkUrl(authUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                // Started from outside an activity, so the intent needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityHelper.startIntentFromApp(intent);
                return true;
            } else {
                // Returning false lets the web view load http and https itself.
                return false;
            }
        }

    }

    /**
     * Type of the callback to get the authentication result.
     *
     * @see #startAuthorization(String, Collection, String, String, AuthCallback)
     * @see #showAuthDialog(Activity)
     */
    public interface AuthCallback {
        /**
         * Handles the authorization result.
         * <p>
         * Exactly one of the both parameters is non-{@code null} at the time.
         *
         * @param authCode Valid authorization code.
         * @param error    Error in case the authorization result was not obtained.
         */
        @UiThread
        void onAuthResult(@Nullable String authCode,
                          @Nullable Exception error);
    }


    /**
     * Instantiates a new flow. Afterwards,
     * <ol>
     * <li>Call
     * {@link #startAuthorization(String, Collection, String, String, AuthCallback)}.</li>
     * <li>Then call
     * {@link #showAuthDialog(Activity)}.</li>
     * </ol>
     * <p>
     * To <i>not</i> use the flow, just do not call any of the above methods.
     */
    @AnyThread
    public GoogleAuthFlow() {
    }

    /**
     * Prepares new authorization.
     *
     * @param clientId      OAuth2.0 client identifier.
     * @param scopes        The list of scopes to authorize.
     * @param redirectUri   URI to be web-viewed.
     * @param hintEmail     Email address to prefill (invite) on the dialog (may be {@code null}).
     * @param callback      Callback to use on result.
     */
    @AnyThread
    public void startAuthorization(
            @NonNull String clientId,
            @NonNull Collection<String> scopes,
            @NonNull String redirectUri,
            @Nullable String hintEmail,
            @NonNull AuthCallback callback) {
        // Build the authorization request authUrl
        GoogleAuthorizationCodeRequestUrl authRequest = new GoogleAuthorizationCodeRequestUrl(
                "https://accounts.google.com/o/oauth2/auth",
                clientId,
                redirectUri,
                scopes);
        authRequest.setAccessType("offline");
        authRequest.setApprovalPrompt("force");
        // The hint is added only when an email is given.
        if (hintEmail != null) {
            authRequest.set("login_hint", hintEmail);
        }

        // Build the authUrl string
        final String authUrl = authRequest.build();

        // Now save the result
        synchronized (this) {
            // Calling again before showAuthDialog replaces the pending request and its callback.
            this.pendingAuthUrl = authUrl;
            this.pendingRedirectUri = redirectUri;
            this.pendingCallback = callback;
        }
    }

    /**
     * Displays an auth AuthDialog for a previously initialized experience.
     * <p>
     * Instance must be initialized before use, and may only be used once. For this reason, we obtain
     * the activity after the {@link #startAuthorization(String, Collection, String, String, AuthCallback)}.
     *
     * @param activityContext Activity context (not {@code null}!) to view the AuthDialog on.
     * @throws IllegalStateException if not initialized ( {@link #startAuthorization(String, Collection, String, String, GoogleAuthFlow.AuthCallback)}).
     */
    @UiThread
    public void showAuthDialog(@NonNull final Activity activityContext) {
        // Retrieve and reset the authUrl
        String authUrl;
        // The URL is consumed here, so showing the dialog again without a new startAuthorization
        // throws IllegalStateException.
        synchronized (this) {
            if (pendingAuthUrl == null) {
                Debug.reportUnexpectedState();
                throw new IllegalStateException();
            }
            authUrl = pendingAuthUrl;
            this.pendingAuthUrl = null;
        }

        String redirectUri;
        // The redirect URI is consumed the same way and must be present as well.
        synchronized (this) {
            if (pendingRedirectUri == null) {
                Debug.reportUnexpectedState();
                throw new IllegalStateException();
            }
            redirectUri = pendingRedirectUri;
            this.pendingRedirectUri = null;
        }

        // Create the authorization AuthDialog
        final GoogleAuthDialog dialog = new GoogleAuthDialog(
                activityContext,
                authUrl,
                redirectUri,
                resultCallback);             /* Callback to notify */

        // Display the AuthDialog
        DialogUtils.showDialog(dialog);
    }

}
