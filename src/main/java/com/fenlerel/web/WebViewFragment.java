/*
 * Hosts a WebView that is configured in onCreateView and acts as its own page listener through
 * CallbackWebViewClient. Content comes from the fragment arguments: a URI is rewritten, passed to
 * Tls12SocketFactory to follow redirects, and loaded when onUrlResolved is called back; otherwise
 * an HTML string is loaded directly. Load errors show a tappable error text that triggers a
 * reload, page starts and completed loads hide it, and lastError lets one completed load of the
 * failing URL keep it visible. The WebView is paused, resumed, saved and destroyed in step with
 * the fragment lifecycle.
 */
package com.fenlerel.web;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.util.net.Tls12SocketFactory;

import app.log.DebugLog;
import app.network.NetworkUtils;
import app.util2.DialogUtils;

import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;

import useragent.UserAgentFormatter;

public class WebViewFragment extends Fragment implements CallbackWebViewClient.PageListener, Tls12SocketFactory.RedirectCallback {
    public WebView webView;
    public View progressBar;
    public View rootView;
    public boolean showErrorOnWarning;
    public TextView errorText;
    public String lastError;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        } catch (Throwable ex) {
            // When inflation fails the fragment returns no view and none of the fields below are
            // set.
            Debug.assertCause(ex);
            return null;
        }
        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.webview_progress_bar);
        errorText = rootView.findViewById(R.id.webview_error_text);

        WebSettings settings = webView.getSettings();
        String oldValue = settings.getUserAgentString();
        UserAgentFormatter formatter = new UserAgentFormatter();
        String newValue = formatter.format(oldValue);
        settings.setUserAgentString(newValue);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Subclasses can supply their own client through createWebViewClient; the default one
        // reports back to this fragment.
        webView.setWebViewClient(createWebViewClient());
        errorText.setOnClickListener(v -> reload());

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        Bundle args = getArguments();
        // Without this argument no WebChromeClient is installed, so neither console logging nor
        // progress-bar tracking happens.
        boolean showProgressBar = args != null && args.getBoolean("show_progress_bar");

        if (showProgressBar) {
            ViewUtils.show(progressBar);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    DebugLog.logLine(4, "WebViewFragment", "Log."
                            + cm.messageLevel() + " "
                            + cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    // Returning true marks the console message as handled.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress runs from 0 to 100; the bar stays visible for any value below 100
                    // and is removed at 100.
                    if (progress < 100) {
                        ViewUtils.show(progressBar);
                    } else {
                        ViewUtils.hideGone(progressBar);
                    }
                }
            });

        }

        Bundle a = getArguments();
        if (a != null) {
            // Defaults to true when the key is absent; with no arguments at all the field keeps
            // its Java default of false.
            showErrorOnWarning = a.getBoolean("show_error_on_warning", true);
        }

        // A fresh fragment loads its content; a recreated one restores the WebView state written
        // in onSaveInstanceState instead of loading again.
        if (savedInstanceState == null) {
            loadInitialContent();
        } else {
            webView.restoreState(savedInstanceState);
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed here and the field nulled, which the null check in
        // onUrlResolved relies on.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public int getLayoutResId() {
        return R.layout.webview_layout;
    }

    public WebViewClient createWebViewClient() {
        return new CallbackWebViewClient(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        // A visible error text at resume triggers a reload attempt, which only happens when the
        // network is online.
        if (errorText.getVisibility() == View.VISIBLE) {
            reload();
        }
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public final void loadInitialContent() {
        Bundle args = getArguments();
        if (args != null) {
            String uriToLoad = args.getString("uri_to_load");
            // A URI takes precedence; the HTML argument is used only when the URI is absent or
            // empty.
            if (!TextUtils.isEmpty(uriToLoad)) {
                try {
                    uriToLoad = MonetizationUtils.buildAppUri(uriToLoad).toString();
                } catch (URISyntaxException e) {
                    // If the URI cannot be rebuilt, the original string is used unchanged.
                    Debug.assertCause(e);
                }
                // The fragment is passed as the RedirectCallback, and onUrlResolved below is its
                // callback method that loads the resulting URI.
                Tls12SocketFactory.followRedirectsAndLoad(uriToLoad, this);
            } else {
                String htmlToLoad = args.getString("html_to_load");
                if (!TextUtils.isEmpty(htmlToLoad)) {
                    webView.loadData(htmlToLoad, "text/html", "UTF-8");
                }
            }
        }
    }

    @Override
    public final void onError(int errorCode, String url) {
        ExecutorService executor = DialogUtils.executor;
        boolean onLine = NetworkUtils.isNetworkOnline();
        // The no-connection message is chosen both when the device is offline and when the code is
        // -2; for example, an online 404 gives the cannot-open message, while any offline error
        // gives no_internet_connection_msg.
        boolean networkError = onLine && errorCode != -2;
        // A page error is one reported for a URL other than the one currently shown in the
        // WebView, such as a failing resource inside the page.
        boolean isPageError = networkError && url != null && !url.equals(webView.getUrl());

        int resId = networkError ? R.string.cannot_open_web_page : R.string.no_internet_connection_msg;
        // English fallback used if resources cannot be read, for example when the fragment is not
        // attached.
        String errorMessage = "Could not open web page.";
        try {
            Resources res = getResources();
            errorMessage = res.getString(resId);
        } catch (Throwable ignored) {
        }

        // Page errors are suppressed entirely when show_error_on_warning was false.
        if (isPageError && !showErrorOnWarning) {
            return;
        }

        if (errorText != null) {
            errorText.setText(errorMessage);
            ViewUtils.show(errorText);
        }
        if (progressBar != null) {
            ViewUtils.hideGone(progressBar);
        }

        // Remembered so that onPageLoaded for the same URL keeps the error text visible.
        lastError = url;
    }

    public final void reload() {
        // When offline, nothing happens and any error text stays as it is.
        if (NetworkUtils.isNetworkOnline()) {
            Bundle args = getArguments();
            boolean showProgressBar = args != null && args.getBoolean("show_progress_bar");
            if (showProgressBar) {
                ViewUtils.show(progressBar);
            }
            webView.reload();
        }
    }

    @Override
    public final void hideError() {
        if (errorText != null) {
            ViewUtils.hideGone(errorText);
        }
    }

    @Override
    public final void onLoadStarted() {

    }

    @Override
    public void onUrlResolved(String uri) {
        Activity activity = getActivity();
        // The load is skipped when the WebView has been destroyed, the activity is gone or
        // finishing, or the fragment is detached; exceptions from loadUrl are swallowed.
        if (webView != null && activity != null && !activity.isFinishing() && !isDetached()) {
            try {
                webView.loadUrl(uri);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onPageLoaded(String url) {
        if (progressBar != null) {
            ViewUtils.hideGone(progressBar);
        }
        // The error text survives only when the loaded URL equals the last failing one; clearing
        // lastError afterwards means only that one completed load keeps it.
        if (lastError == null || !lastError.equals(url)) {
            if (errorText != null) {
                ViewUtils.hideGone(errorText);
            }
        }
        lastError = null;
    }
}
