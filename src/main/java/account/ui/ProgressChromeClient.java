/*
 * A WebChromeClient for the sign-in WebView that writes page console messages to the debug log and
 * shows or hides a progress view as pages load.
 */
package account.ui;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.log.DebugLog;
import com.fenlerel.android.ui.ViewUtils;

public final class ProgressChromeClient extends WebChromeClient {
    public final View progressBar;

    public ProgressChromeClient(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        DebugLog.logLine(4,
                "AppleWebView", "Log." + cm.messageLevel() + " "
                        + cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId()
        );
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        View spinner = progressBar;
        // Any value under 100 shows the progress view, and 100, the fully loaded value, hides it
        // with GONE; e.g. 40 shows it and 100 removes it from the layout.
        if (newProgress < 100) {
            ViewUtils.show(spinner);
        } else {
            ViewUtils.hideGone(spinner);
        }
    }
}
