/*
 * The help screen: a web view with a toolbar, a progress bar and a home button. The first resolved
 * URL is kept as initialUrl, and after each page load the home item is enabled only when the page
 * differs from it. Tapping home reloads the initial content. A WebChromeClient mirrors loading
 * progress into progressBar2 and logs console messages. Back, from the toolbar or the activity,
 * steps through WebView history and finishes the activity when there is none.
 */
package com.fenlerel.web;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import listeners.FileListener;
import app.log.DebugLog;
import app.util2.DialogUtils;

public class HelpWebFragment extends WebViewFragment implements FileListener {

    public static final int DEFAULT_INDEX = 0;
    public Toolbar toolbar;
    public MenuItem homeItem;
    /**
     * Set once, from the first onUrlResolved call.
     */
    public String initialUrl = null;
    public ProgressBar progressBar2;

    @Override
    public final int getLayoutResId() {
        return R.layout.help_web_layout;
    }

    /**
     * A disabled item is drawn at alpha 76 of 255 (about 30%), an enabled one at full alpha.
     * mutate keeps the alpha change off other users of the same drawable state.
     */
    public final void updateHomeItem(MenuItem item, boolean enabled) {
        Drawable homeItemIcon = item.getIcon();
        if (!enabled) {
            homeItemIcon.mutate().setAlpha(76);
        } else {
            homeItemIcon.mutate().setAlpha(255);
        }
        item.setEnabled(enabled);
        item.setIcon(homeItemIcon);
    }

    @Override
    public final void onUrlResolved(String url) {
        super.onUrlResolved(url);
        if (initialUrl == null) {
            initialUrl = url;
        }
    }

    @Override
    public final void onPageLoaded(String url) {
        progressBar2.setVisibility(View.INVISIBLE);
        // Home becomes usable once a different page loads, for example after following a link; a
        // null URL keeps it disabled.
        updateHomeItem(homeItem, url != null && !url.equals(initialUrl));

        // Redraws the toolbar so that the new icon alpha shows.
        toolbar.postInvalidate();

        super.onPageLoaded(url);
    }

    @Override
    public final boolean onBackPressed() {
        if (!webView.canGoBack()) {
            getActivity().finish();
        } else {
            webView.goBack();
        }
        return true;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Returns before any view lookup, because there is no layout to search.
        if (view == null) {
            ViewUtils.showActivationError(getActivity());
            return null;
        }

        progressBar2 = (ProgressBar) view.findViewById(com.fenlerel.soldatra.R.id.toolbar_progress_bar);
        // Starts at 10 of 100 so the bar is visible at once.
        progressBar2.setVisibility(View.VISIBLE);
        progressBar2.setMax(100);
        progressBar2.setProgress(10);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                DebugLog.logLine(4, "HelpWebFragment", "Log." + cm.messageLevel() + " " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                // Returning true marks each console message as handled after it is logged.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress below 10 shows 10 and 45 shows 45. At 100 or more the bar fills, and
                // hiding is posted so the full bar is drawn first.
                if (progress < 10) {
                    progressBar2.setVisibility(View.VISIBLE);
                    progressBar2.setProgress(10);
                } else if (progress >= 100) {
                    progressBar2.setProgress(100);
                    progressBar2.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar2.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    progressBar2.setVisibility(View.VISIBLE);
                    progressBar2.setProgress(progress);
                }
            }
        });

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_menu);
        toolbar.inflateMenu(R.menu.help_menu);

        homeItem = toolbar.getMenu().findItem(com.facebook.R.id.home);
        Drawable homeIcon = DialogUtils.getDrawable(getContext(), R.drawable.ic_home);
        homeItem.setIcon(homeIcon);
        // Home starts disabled and is enabled only by onPageLoaded.
        updateHomeItem(homeItem, false);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Refresh reloads the current page and home reloads the initial content; other
                // items are left unhandled.
                if (id == R.id.refresh) {
                    reload();
                    return true;
                }

                if (id == com.facebook.R.id.home) {
                    loadInitialContent();
                    return true;
                }

                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts like the back key.
                onBackPressed();
            }
        });

        return view;
    }
}
