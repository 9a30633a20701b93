/*
 * Runs Google sign-in in an in-app web view and exchanges the resulting authorization code for
 * tokens. startAuthorization builds the sign-in URL and stores it, with the redirect URI and
 * callback, under the object's lock. showLoginDialog, called afterwards on the UI thread, takes
 * the URL and redirect URI once and opens OAuthDialog. The dialog loads the URL in a WebView whose
 * OAuthWebViewClient watches each navigation. When the page reaches the approval URL or the
 * redirect URI, the client reports the code or a cancellation through its callback; it likewise
 * reports a network or SSL error, each client reporting at most once. createCredential then trades
 * the code for tokens on a worker thread.
 */
package app.credential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.ui.FullscreenDialog;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import firstflow.DismissHandler;

import app.flow.FlowCallback;
import app.relay.ResultRelay;
import app.util.ActivityHelper;
import app.util2.DialogUtils;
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


public class OAuthFlow {
	/**
	 * One transport shared by every token exchange and by the credentials it builds.
	 */
	@NonNull
	public static final NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

	@NonNull
	public static final GsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();

	@NonNull
	public final FlowCallback dialogCallback = new FlowCallback(this);

	@AnyThread
	public OAuthFlow() {
	}

	/** Google's sign-in page (setting "google.oauth.auth.url"). */
	@NonNull
	public static String getAuthServerUrl() {
		// The property is read on every call, so setting it affects later requests.
		return System.getProperty("google.oauth.auth.url", "https://accounts.google.com/o/oauth2/auth");
	}

	/** The Google token service (setting "google.oauth.token.url"). */
	@NonNull
	public static String getTokenServerUrl() {
		return System.getProperty("google.oauth.token.url", "https://oauth2.googleapis.com/token");
	}

	/**
	 * Exchanges the authorization code of the login page for the user's tokens, and returns them
	 * as a credential that refreshes itself at the token service.
	 */
	@WorkerThread
	@NonNull
	public static Credential createCredential(@NonNull Collection<String> scopes, @NonNull String authCode, @NonNull String redirectUri) throws IOException {
		final NetHttpTransport transport = HTTP_TRANSPORT;
		final GsonFactory jsonFactory = JSON_FACTORY;
		final String clientId = CredentialState.GOOGLE_WEB_CLIENT_ID;
		// Posts the code with the client ID, an empty client secret and the redirect URI that
		// obtained it; execute blocks on the network and throws IOException on failure.
		final GoogleAuthorizationCodeTokenRequest request = new GoogleAuthorizationCodeTokenRequest(transport,
				jsonFactory, getTokenServerUrl(), clientId, "", authCode, redirectUri);
		request.setScopes(scopes);
		final GoogleTokenResponse response = request.execute();

		// The credential sends its access token as a bearer header and refreshes at the token
		// service using the client ID. setFromTokenResponse copies the access token, refresh token
		// and expiry from the response.
		final Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTransport(transport)
				.setJsonFactory(jsonFactory)
				.setTokenServerEncodedUrl(getTokenServerUrl())
				.setClientAuthentication(new ClientParametersAuthentication(clientId, null))
				.build();
		credential.setFromTokenResponse(response);
		return credential;
	}

	@UiThread
	public final void showLoginDialog(@NonNull Activity activity) {
		final String authUrl;
		// Each stored value is taken once and cleared, so every dialog needs its own
		// startAuthorization; a missing value calls Debug.assertNow and throws
		// IllegalStateException.
		synchronized (this) {
			if (this.authUrl != null) {
				authUrl = this.authUrl;
			} else {
				Debug.assertNow();
				throw new IllegalStateException();
			}
			this.authUrl = null;
		}
		final String redirectUri;
		// If the URL was present but the redirect URI is missing, the URL has already been cleared
		// when this throws.
		synchronized (this) {
			if (this.redirectUri != null) {
				redirectUri = this.redirectUri;
			} else {
				Debug.assertNow();
				throw new IllegalStateException();
			}
			this.redirectUri = null;
		}
		// The dialog reports its result through dialogCallback.
		DialogUtils.showDialog(new OAuthDialog(activity, authUrl, redirectUri, dialogCallback));
	}

	public interface OAuthCallback {
		@UiThread
		void onResult(@Nullable String auth_code, @Nullable Exception error);
	}

	/**
	 * Written together by startAuthorization, which may run on any thread, and read by
	 * showLoginDialog, so each access takes the object's lock.
	 */
	@GuardedBy("this")
	@Nullable
	public String authUrl = null;
	@GuardedBy("this")
	@Nullable
	public String redirectUri = null;
	@GuardedBy("this")
	@SuppressWarnings("FieldCanBeLocal")
	@Nullable
	public OAuthCallback callback = null;

	@AnyThread
	public final void startAuthorization(@NonNull String clientId, @NonNull Collection<String> scopes, @NonNull String redirectUri, @Nullable String accountName, @NonNull OAuthCallback callback) {
		final String authUrl;
		try {
			// Puts the client ID, redirect URI and scopes into the query of the sign-in URL.
			final GoogleAuthorizationCodeRequestUrl request = new GoogleAuthorizationCodeRequestUrl(getAuthServerUrl(), clientId, redirectUri, scopes);
			// offline access gives a refresh token; the consent page is always shown
			request.setAccessType("offline");
			request.setApprovalPrompt("force");
			// login_hint pre-fills the given account on the sign-in page.
			if (accountName != null) {
				request.set("login_hint", accountName);
			}
			authUrl = request.build();
		} catch (Throwable error) {
			// sneakyThrow never returns; writing throw here lets the compiler accept that authUrl
			// is always assigned afterwards.
			throw sneakyThrow(error);
		}
		// The URL, redirect URI and callback are written in one locked block.
		synchronized (this) {
			this.authUrl = authUrl;
			this.redirectUri = redirectUri;
			this.callback = callback;
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time and T is inferred as an unchecked type at the call,
		// so checked exceptions pass through unchanged.
		throw (T) thrown;
	}

	public static final class OAuthWebViewClient extends WebViewClient {
		@NonNull
		public static final Collection<String> AUTH_CODE_PARAMS = Collections.unmodifiableCollection(Arrays.asList("code", "approvalCode"));

		@NonNull
		public final String redirectUri;
		@Nullable
		public WeakReference<ProgressBar> progressRef;
		@Nullable
		public OAuthCallback callback;

		public OAuthWebViewClient(@NonNull String redirectUri, @Nullable ProgressBar progress, @Nullable OAuthCallback callback) {
			this.redirectUri = redirectUri;

			// A weak reference lets the progress bar be collected with its dialog; setLoading
			// handles it being gone.
			this.progressRef = progress != null ? new WeakReference<>(progress) : null;
			this.callback = callback;
		}

		@Nullable
		public static String extractAuthCode(@NonNull String url) {
			final Uri uri = Uri.parse(url);

			if (!uri.isHierarchical()) {
				// Non-hierarchical URLs are parsed by hand: the text after the first question mark
				// is split at ampersands, and each pair is decoded around its first equals sign.
				final String[] parts = url.split("\\?");
				if (parts == null || parts.length < 2) {
					return null;
				}

				final String[] pairs = parts[1].split("&");
				if (pairs == null) {
					return null;
				}

				final Map<String, String> params = new HashMap<String, String>();
				for (String pair : pairs) {
					final int index = pair.indexOf("=");
					try {
						params.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						// do not pass this value to the map
					}
				}


				for (final String param : AUTH_CODE_PARAMS) {
					if (params.keySet().contains(param))
						return params.get(param);
				}

				// The nested response value goes through this same method.
				if (params.keySet().contains("response")) {
					return extractAuthCode("https://accounts.google.com/o/oauth2/approval?" + params.get("response"));
				}

				return null;
			} else {
				for (final String param : AUTH_CODE_PARAMS) {
					final String value = uri.getQueryParameter(param);
					if (value != null)
						return value;
				}

				final String response = uri.getQueryParameter("response");
				if (response != null) {
					return extractAuthCode("https://accounts.google.com/o/oauth2/approval?" + response);
				}
				return null;
			}
		}

		public final void setLoading(@NonNull WebView view, boolean loading) {
			// With no progress bar the web view simply stays visible; otherwise the two swap,
			// hiding the page while it loads.
			final ProgressBar progress = progressRef != null ? progressRef.get() : null;
			if (progress == null) {
				view.setVisibility(View.VISIBLE);
				return;
			}

			if (loading) {
				view.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			setLoading(view, true);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			setLoading(view, false);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Reported once; clearing callback stops a later error or redirect from sending a
			// second result.
			setLoading(view, false);
			if (callback != null) {
				final Exception error = new NetworkException(new IOException(description));
				callback.onResult(null, error);
				callback = null;
			}
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels the load and drops remembered SSL decisions, then reports the SSL error as a
			// network error through onReceivedError.
			view.clearSslPreferences();
			handler.cancel();
			onReceivedError(view, error.getPrimaryError(), error.toString(), error.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both the approval page and the redirect URI end the flow, and returning true keeps
			// the web view from loading them. A URL with no code, as when consent is refused, is
			// reported as a cancellation.
			if (url.startsWith("https://accounts.google.com/o/oauth2/approval") || url.startsWith(redirectUri)) {
				if (callback != null) {
					final String authCode = extractAuthCode(url);
					final Exception error = authCode == null ? new CanceledException(false) : null;
					callback.onResult(authCode, error);
					callback = null;
				}
				return true;
			}

			// Non-network schemes cannot load in the web view, so they go to the system as a view
			// intent in a new task.
			if (!URLUtil.isNetworkUrl(url)) {
				final Uri uri = Uri.parse(url);

				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityHelper.startIntentFromApp(intent);
				return true;
			}

			// Ordinary web URLs load in the web view.
			return false;
		}
	}

	/**
	 * Full-screen dialog that hosts the sign-in web view; back or a touch outside cancels it, and
	 * dismissListener is registered for the dismissal.
	 */
	public static final class OAuthDialog  extends FullscreenDialog {
		@NonNull
		public final String authUrl;
		@NonNull
		public final String redirectUri;
		@Nullable
		public OAuthCallback callback;

		public static final int THEME_ID = 0;

		@NonNull

		public final DismissHandler dismissListener = new DismissHandler(this, 1);
		@NonNull
		public final ResultRelay resultListener = new ResultRelay(this, 3);

		public OAuthDialog(Context context, @NonNull String authUrl, @NonNull String redirectUrl, @Nullable OAuthCallback callback) {
			super(context, THEME_ID);
			this.authUrl = authUrl;
			this.redirectUri = redirectUrl;
			this.callback = callback;

			this.setOnDismissListener(dismissListener);
			this.setCancelable(true);
			this.setCanceledOnTouchOutside(true);

			// Looked up before the content view is set, so only a toolbar the base dialog already
			// has is hidden.
			View toolbar = findViewById(R.id.toolbar_layout);
			if (toolbar != null)
				toolbar.setVisibility(View.GONE);

			setContentView(R.layout.google_auth_liaison);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			final WebView webView = findViewById(R.id.web_view);
			if (webView != null) {
				// customize
				final WebSettings settings = webView.getSettings();
				// The default user agent is rewritten by UserAgentBuilder, and JavaScript is
				// enabled for the sign-in page.
				final String defaultDesktopUserAgentString = settings.getUserAgentString();
				final String desktopUserAgentString = new UserAgentBuilder().build(defaultDesktopUserAgentString);
				settings.setUserAgentString(desktopUserAgentString);
				settings.setJavaScriptEnabled(true);


				final ProgressBar progress = findViewById(com.facebook.R.id.progress_bar);
				// The client reports through resultListener rather than the callback field, and
				// shows the progress bar while pages load.
				final WebViewClient client = new OAuthWebViewClient(redirectUri, progress, resultListener);
				webView.setWebViewClient(client);
				webView.loadUrl(authUrl);
			} else {
				// Without a web view, no page loads and no result is reported.
				Debug.assertNow();
			}
		}
	}
}
