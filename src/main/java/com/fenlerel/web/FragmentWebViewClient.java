/*
 * Relays WebView page events to one WebViewCallback. That callback is the fragment passed at
 * construction, or a shared no-op callback when that is null. Page start, page finish, network
 * errors, HTTP errors, SSL errors and URL-loading decisions each go to the callback, and most
 * handlers then fall through to WebViewClient's own behaviour. Error handlers reduce each failure
 * to an integer code and a URL that may be null.
 */
package com.fenlerel.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

public class FragmentWebViewClient extends WebViewClient {
    /**
     * Shared by every instance built without a fragment, so callback is never null.
     */
    public static final WebViewCallback defaultCallback;

    static {
        defaultCallback = new NoOpWebViewCallback();
    }

    public final WebViewCallback callback;

    public FragmentWebViewClient(@Nullable WebViewFragment fragment) {
        // The fragment must implement WebViewCallback for this assignment to compile.
        callback = fragment != null ? fragment : defaultCallback;
    }

    /**
     * The only handler not marked final, so subclasses may change what happens when a page
     * finishes.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        callback.onPageLoaded(url);
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        callback.onPageLoadStarted();
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Legacy error path; unlike the newer overload it reports every error, including cache misses,
     * and does not call super.
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callback.onError(errorCode, failingUrl);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Stays -1 when no response object is supplied, so the callback can tell a missing
        // response from a real status.
        int statusCode = -1;
        String message = null;
        if (errorResponse != null) {
            statusCode = errorResponse.getStatusCode();
            message = errorResponse.getReasonPhrase();
        }

        String url = null;
        // Any failure while reading the request URL leaves url null rather than stopping the error
        // report.
        try {
            url = request.getUrl().toString();
        } catch (Exception ignored) {
        }

        callback.onError(statusCode, url);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String url = error.getUrl();
        callback.onError(-11, url);
        // After the callback is told, WebViewClient's default handling cancels the load.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A true result stops WebView loading the URL; otherwise the base class decides.
        if (callback.shouldOverrideUrl(url))
            return true;

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String desc = error.getDescription().toString();
        // Errors described as a cache miss are dropped here and never reach the callback.
        if ("net::ERR_CACHE_MISS".contentEquals(desc))
            return;
        int errorCode = error.getErrorCode();
        String url = null;
        // url stays null when the request or its URL is missing.
        if (request != null && request.getUrl() != null)
            url = request.getUrl().toString();
        callback.onError(errorCode, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (callback.shouldOverrideUrl(url))
            return true;

        return super.shouldOverrideUrlLoading(view, request);
    }

    public interface WebViewCallback {
        void onPageLoadStarted();

        void onError(int errorCode, String url);

        boolean shouldOverrideUrl(String url);

        void onPageLoaded(String url);
    }

    /**
     * Never claims a URL, so without a fragment WebView keeps its default loading.
     */
    private static class NoOpWebViewCallback implements WebViewCallback {

        @Override
        public void onPageLoadStarted() {
        }

        @Override
        public void onError(int errorCode, String url) {
        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            return false;
        }

        @Override
        public void onPageLoaded(String url) {
        }
    }
}
