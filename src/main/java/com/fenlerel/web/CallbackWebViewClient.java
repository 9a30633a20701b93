/*
 * Bridges WebView events to a single PageListener: page start, finish, network, HTTP and
 * certificate errors, and URL-loading decisions are each forwarded to the listener, and most then
 * fall through to the base WebViewClient behaviour. A null listener is replaced by a no-op
 * instance, so callers may pass none. Errors are reduced to an integer code plus the failing URL
 * before reaching the listener.
 */
package com.fenlerel.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CallbackWebViewClient extends WebViewClient {

    public PageListener listener;

    /**
     * No-op listener used in place of null; because its shouldOverrideUrl returns false, every
     * navigation falls through to the base WebViewClient.
     */
    public static final PageListener EMPTY_LISTENER = new PageListener() {

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onError(int errorCode, String url) {

        }

        @Override
        public void hideError() {

        }

        @Override
        public void onPageLoaded(String url) {

        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            return false;
        }
    };

    public CallbackWebViewClient(@Nullable PageListener listener) {
        new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Substituting EMPTY_LISTENER lets every callback below call listener without a null
        // check, as long as the public field is not later set to null.
        this.listener = listener == null ? EMPTY_LISTENER : listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageLoaded(url);
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each page start first reports the load and then asks the listener to clear any error
        // shown for the previous load.
        listener.onLoadStarted();
        listener.hideError();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onError(errorCode, failingUrl);
    }

    @TargetApi(23)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors whose description is exactly this text are dropped and never reach the listener.
        if ("net::ERR_CACHE_MISS".contentEquals(error.getDescription()))
            return;

        // The URL passed on is null when the request or its URL is missing.
        String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
        listener.onError(error.getErrorCode(), url);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Code stays -1 when there is no response to read a status from; with a response, an HTTP
        // status such as 404 is passed through as the code.
        int errorCode = -1;
        String description = null;

        if (errorResponse != null) {
            errorCode = errorResponse.getStatusCode();
            description = errorResponse.getReasonPhrase();
        }
        String url = null;
        try {
            // Any failure reading the request URL, including a null request, leaves url null
            // instead of aborting the error report.
            url = request.getUrl().toString();
        } catch (Exception ignore) {
        }
        listener.onError(errorCode, url);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Certificate errors all report the fixed code -11, and the URL carried by the SslError is
        // passed as the failing URL.
        int errorCode = -11;
        String description = error.getUrl();
        listener.onError(errorCode, description);
        super.onReceivedSslError(view, handler, error);
    }

    @TargetApi(24)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads ask the listener first; a true answer claims the URL, so the base class
        // is not consulted and the WebView does not load it.
        if (listener.shouldOverrideUrl(request.getUrl().toString())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener.shouldOverrideUrl(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Callback contract driven by the client above; shouldOverrideUrl returns true to stop the
     * WebView loading a URL.
     */
    public interface PageListener {
        void onLoadStarted();

        void onError(int errorCode, String url);

        void hideError();

        void onPageLoaded(String url);

        boolean shouldOverrideUrl(String url);
    }
}
