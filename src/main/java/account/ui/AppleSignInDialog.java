/*
 * Runs a web sign-in inside a full-screen dialog and reports its outcome through AuthCallback. The
 * constructor wraps the caller's listener so that each outcome dismisses the dialog, forwards to
 * the listener and clears the dialog's callback field. onCreate then hands that wrapper and the
 * redirect host to RedirectWebViewClient, which recognises the redirect, while
 * ProgressChromeClient drives the progress bar.
 */
package account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;

public final class AppleSignInDialog extends FullscreenDialog {

    public String url;
    public String redirectHost;
    public AuthCallback callback;

    public AppleSignInDialog(Context context, @NonNull String url,
                             String redirectHost, AuthCallback listener) {
        super(context, 0);
        this.url = url;
        this.redirectHost = redirectHost;

        callback = new AuthCallback() {
            @Override
            public void onSuccess(String authorizationCode, String userId) {
                dismiss();

                listener.onSuccess(authorizationCode, userId);
                // A null field marks the result as delivered; CancelOnDismissListener reports a
                // cancellation only while the field is still set.
                callback = null;
            }

            @Override
            public void onFailure(Exception error) {
                dismiss();

                listener.onFailure(error);
                callback = null;
            }
        };
        // Back presses and outside touches dismiss the dialog, and CancelOnDismissListener turns
        // that dismissal into a CanceledException failure.
        setOnDismissListener(new CancelOnDismissListener(this));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View headerView = findViewById(R.id.toolbar_layout);
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        setContentView(R.layout.apple_signin_dialog);

        // The layout set above is the content container's only child. It is stretched to fill the
        // dialog.
        contentContainer.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = (WebView) findViewById(R.id.web_view_apple);
        View progressBar = findViewById(R.id.apple_webview_progress_bar);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            String userAgent = webSettings.getUserAgentString();
            webSettings.setUserAgentString(userAgent);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // The client keeps the wrapper object itself, not this field.
            webView.setWebViewClient(new RedirectWebViewClient(callback, redirectHost));
            webView.setWebChromeClient(new ProgressChromeClient(progressBar));
            webView.loadUrl(url);
        } else {
            Debug.assertNow();
        }
    }

    /**
     * In this code onSuccess gets a non-null code and a user value that may be null, and onFailure
     * gets either CanceledException or IllegalArgumentException.
     */
    public interface AuthCallback {
        void onSuccess(String authorizationCode, String userId);

        void onFailure(Exception error);
    }
}
