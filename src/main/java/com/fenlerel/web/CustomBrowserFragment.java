/*
 * Shows web pages in a WebView and closes its activity after handing certain app-scheme URLs to
 * other apps.
 */
package com.fenlerel.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.ViewUtils;

import listeners.FileListener;

public class CustomBrowserFragment extends WebViewFragment implements FileListener {

    public final class ExternalLinkWebViewClient extends CallbackWebViewClient {
        public ExternalLinkWebViewClient() {
            super(null);
        }

        @Override
        public final void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            if (str.startsWith("db-") || str.startsWith("amzn://")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                CustomBrowserFragment.this.getActivity().startActivity(intent);
                CustomBrowserFragment.this.getActivity().finish();
            }
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Always reports the back press as handled, walking WebView history first and finishing
        // the activity only when no history remains.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        getActivity().finish();
        return true;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewOnCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // A null view from the parent triggers an activation error on the activity, and null is
        // still returned.
        if (viewOnCreateView == null) {
            ViewUtils.showActivationError(getActivity());
        }
        return viewOnCreateView;
    }

    @Override
    public final WebViewClient createWebViewClient() {
        return new ExternalLinkWebViewClient();
    }
}
