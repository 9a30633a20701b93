/*
 * Watches navigations in the sign-in WebView and ends the flow at the redirect. Both
 * shouldOverrideUrlLoading variants, the string one for older platforms and the request one for
 * API 24 and up, call handleRedirect; a true result stops the WebView's own loading.
 */
package account.ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class RedirectWebViewClient extends WebViewClient {
    public AppleSignInDialog.AuthCallback callback;
    public String redirectHost;

    public RedirectWebViewClient(AppleSignInDialog.AuthCallback callback, String redirectHost) {
        this.callback = callback;
        this.redirectHost = redirectHost;
    }

    /**
     * Checks by substring, in order: a null URI proceeds normally; the provider's own sign-in host
     * is loaded in this view; a URL containing redirectHost reports the code and user query
     * values, or an IllegalArgumentException when code is absent; anything else proceeds normally.
     */
    public final boolean handleRedirect(WebView webView, Uri uri) {
        if (uri == null) {
            return false;
        }

        String url = uri.toString();
        if (url.contains("appleid.apple.com")) {
            webView.loadUrl(uri.toString());
            return true;
        }

        if (url.contains(redirectHost)) {
            String code = uri.getQueryParameter("code");
            String userId = uri.getQueryParameter("user");
            if (code == null) {
                callback.onFailure(new IllegalArgumentException("code not returned"));
            } else {
                callback.onSuccess(code, userId);
            }
            return true;
        }

        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return handleRedirect(webView, Uri.parse(url));
    }

    @TargetApi(24)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleRedirect(view, request.getUrl());
    }
}
