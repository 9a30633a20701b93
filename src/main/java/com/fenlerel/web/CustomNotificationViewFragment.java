/*
 * Shows a web page and carries out commands that the page encodes in URLs. Each loaded page URL
 * (its part after '#') and each intercepted link that starts with "intent" (the whole link) goes
 * through handleUri. For host "intent", handleUri builds an Intent from the query parameters and
 * launches it; for host "colors", it applies toolbar and status-bar colours. A launch happens only
 * while the fragment is resumed and only when the page has the scheme and host of the start
 * address or of its resolved address. A result for request code 1 starts a profile request for the
 * returned email, shows a progress dialog and reports the outcome in a snackbar; onResume replays
 * the last handled URL.
 */
package com.fenlerel.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import app.accounts.IntentFactory;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.dialog.MaterialProgressDialog;
import app.util2.DialogUtils;

public class CustomNotificationViewFragment extends WebViewFragment {

    public static final int INDEX_DEFAULT = 0;
    /**
     * When set, this must be a CustomNotificationFragment, because the status-bar branch of
     * handleUri casts it to that type.
     */
    @Nullable
    public Host host;

    /**
     * Last status-bar colour parsed from a "colors" command, stored as fully opaque ARGB; null
     * until one arrives.
     */
    @Nullable
    public Integer statusBarColor;

    /**
     * Read from the arguments in onCreate; analytics events are sent only when this and uriToLoad
     * are both non-empty.
     */
    public String trackingId = null;
    /**
     * Starts as the "uri_to_load" argument and is then overwritten by every handleUri call, so
     * onResume re-handles the most recent URL.
     */
    public String uriToLoad = null;
    /**
     * Address reported by onUrlResolved; it is the second origin that isStartPageOrigin accepts.
     */
    public String resolvedUri = null;
    /**
     * True until the first onResume and again after each onPause; while true, intent commands are
     * parsed but nothing is launched.
     */
    public boolean paused = true;
    public MaterialProgressDialog progressDialog;
    /**
     * Time in milliseconds of the last profile request, used for the 15000 ms throttle; reset to
     * null on error.
     */
    public Long lastSentTime;

    public CustomNotificationViewFragment(Host host) {
        this.host = host;
    }

    public CustomNotificationViewFragment() {
    }

    public interface Host {
    }

    /**
     * Receives the opaque toolbar colour from a "colors" command; the body is empty here, so it
     * has an effect only in an override.
     */
    public void applyStatusBarColor(int colorValue) {
    }

    /**
     * Returning true stops the WebView from navigating to an "intent" link, and the whole link is
     * parsed as the command; all other URLs return false and load normally.
     */
    @Override
    public final boolean shouldOverrideUrl(String url) {
        boolean result = false;
        if (url.startsWith("intent")) {
            result = true;
            handleUri(url, false);
        }
        return result;
    }

    @Override
    public final void onPageLoaded(String url) {
        handleUri(url, true);

        super.onPageLoaded(url);
    }

    public final void handleUri(String input, boolean reduceInput) {
        // Recorded before parsing, so even an input that fails later becomes what onResume
        // replays.
        uriToLoad = input;
        try {
            String uriString;
            if (reduceInput) {
                URL url = new URL(input);
                uriString = url.getRef();
            } else {
                uriString = input;
            }

            // A page URL without '#' has no command; returning here also skips the analytics step.
            if (uriString == null) {
                return;
            }

            boolean used = false;

            Uri uri = Uri.parse(uriString);

            if ("intent".equals(uri.getHost())) {
                // For a repeated key, getQueryParameter returns the first value, so the map keeps
                // one value per name.
                Set<String> keys = uri.getQueryParameterNames();
                HashMap<String, String> queryMap = new HashMap<>();

                for (String key : keys) {
                    String res = uri.getQueryParameter(key);
                    queryMap.put(key, res);
                }

                // Pushes a history entry whose URL is "#", which removes the command fragment from
                // the page address.
                webView.loadUrl("javascript:history.pushState( { data: 'changeHref' }, 'changeHref', \"#\")");

                // A loaded page supplies its own URL for the origin check; an intercepted link is
                // not the page address, so the WebView's current URL is checked instead.
                if (!paused && isStartPageOrigin(reduceInput ? input : webView.getUrl())) {
                    // Boolean.valueOf is true only for "true" in any case; a missing parameter
                    // gives false, which leads to a plain startActivity.
                    boolean useActivityForResult = Boolean.valueOf(queryMap.get("intentUseActivityForResult"));
                    if (useActivityForResult) {
                        // The default of 1 matches the code that onActivityResult handles;
                        // parseInt throws NumberFormatException for null as well as for
                        // non-numbers, so a missing code also keeps 1.
                        int requestCode = 1;
                        String extra = queryMap.get("intentRequestCode");
                        try {
                            requestCode = Integer.parseInt(extra);
                        } catch (NumberFormatException e) {
                            // not a number, the default request code is used
                            Debug.checkAssert(false);
                        }

                        startActivityForResult(IntentFactory.parseIntent(queryMap), requestCode);
                    } else {
                        Context context = getContext();
                        Intent intent = IntentFactory.parseIntent(queryMap);

                        context.startActivity(intent);
                    }

                    // Only a launch marks the command as used, so colour commands never send the
                    // action event.
                    used = true;
                }
            } else if ("colors".equals(uri.getHost())) {
                // Both colours are optional hex strings that are parsed independently. A failed
                // parse leaves -1, and that colour is skipped. The value is masked to 24 bits with
                // alpha forced to FF: "1A2B3C" becomes 0xFF1A2B3C, while "801A2B3C" exceeds the
                // int range and is ignored.
                String bars = uri.getQueryParameter("statusBar");
                String toolbar = uri.getQueryParameter("toolbar");
                if (!TextUtils.isEmpty(toolbar)) {
                    int bar = -1;
                    try {
                        bar = Integer.valueOf(toolbar, 16);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (bar != -1) {
                        this.applyStatusBarColor((bar & 0xFFFFFF) | 0xFF000000);
                    }
                }

                if (!TextUtils.isEmpty(bars)) {
                    int bar = -1;
                    try {
                        bar = Integer.valueOf(bars, 16);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (bar != -1) {
                        // The colour is stored even when it is not applied; the window colour
                        // changes only with a host whose fullscreenDialog accepts the current
                        // configuration.
                        statusBarColor = (bar & 0xFFFFFF) | 0xFF000000;
                        if (host != null) {
                            CustomNotificationFragment instance = (CustomNotificationFragment) host;
                            Resources res = instance.getResources();
                            Configuration config = res.getConfiguration();
                            if (instance.fullscreenDialog.shouldUseStatusBarColor(config)) {
                                getActivity().getWindow().setStatusBarColor(statusBarColor);
                            }
                        }
                    }
                }
            }

            if (used) {
                if (!TextUtils.isEmpty(trackingId) && !TextUtils.isEmpty(uriToLoad)) {
                    AnalyticsEvent e = Analytics.createEvent("generic_web_screen_action");
                    e.putParam("trackingID", trackingId);
                    e.sendMsEvent();
                }
            }
        } catch (MalformedURLException e) {
            // Every failure is printed and swallowed, including null or unparsable input and a
            // missing target activity.
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUrlResolved(String uri) {
        resolvedUri = uri;
        super.onUrlResolved(uri);
    }

    /**
     * True when the page has the scheme and host of the start page, or of the address its
     * redirects ended at.
     */
    private boolean isStartPageOrigin(String pageUrl) {
        // With no arguments, only resolvedUri can match.
        Bundle args = getArguments();
        return isSameOrigin(args != null ? args.getString("uri_to_load") : null, pageUrl)
                || isSameOrigin(resolvedUri, pageUrl);
    }

    private static boolean isSameOrigin(String start, String pageUrl) {
        if (pageUrl == null || start == null) {
            return false;
        }
        Uri startUri = Uri.parse(start);
        Uri pageUri = Uri.parse(pageUrl);
        return startUri.getHost() != null && startUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && startUri.getScheme() != null && startUri.getScheme().equalsIgnoreCase(pageUri.getScheme());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK proceeds; every other result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // Drops a repeat while login is busy: sent at t, a retry at t+10 s is dropped,
                // while one at t+16 s goes ahead. A dropped retry shows no dialog.
                if (BaseApplication.getLoginInstance().isBusy() && lastSentTime != null &&
                        (System.currentTimeMillis() - lastSentTime) < 15000) {
                    return;
                }
                progressDialog = new MaterialProgressDialog(getContext(), true);

                DialogUtils.showDialog(progressDialog);
                final String email = data.getStringExtra("email_extra");
                ILogin login = BaseApplication.getLoginInstance();
                // Stamped before the request so that the throttle also covers a request still in
                // flight.
                lastSentTime = System.currentTimeMillis();
                login.fetchProfile(email, new ILogin.LoginCallbacks.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        AnalyticsEvent e = Analytics.createEvent("os_for_win_send_to_self_sent");
                        // The tracking id comes from the result intent, not from the field, and is
                        // added only when present.
                        String trackingId = data.getStringExtra("TrackingID");
                        if (!TextUtils.isEmpty(trackingId)) {
                            e.putParam("trackingID", trackingId);
                        }

                        e.sendMsEvent();
                        // The email is wrapped in <b> because createSnackbar renders the text
                        // through Html.fromHtml.
                        final String messageText = BaseApplication.get().getString(R.string.snackbar_text_short, "<b>" + email + "</b>");
                        Snackbar snackbar = createSnackbar(CustomNotificationViewFragment.this, messageText);
                        if (snackbar != null) {
                            snackbar.addCallback(new SnackbarCallback());
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Clearing the stamp lets an immediate retry through the throttle.
                        lastSentTime = null;

                        final String messageText = BaseApplication.get().getString(R.string.server_error_msg);
                        Snackbar snackbar = createSnackbar(CustomNotificationViewFragment.this, messageText);
                        if (snackbar != null) {
                            snackbar.show();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both callbacks rely on this to close the progress dialog, which is dismissed even when no
     * snackbar can be built. Returns null when rootView has no coordinatorLayout or the snackbar
     * has no snackbar_text view, so callers check for null.
     */
    public static Snackbar createSnackbar(CustomNotificationViewFragment instance, String messageText) {
        if (instance.progressDialog != null) {
            instance.progressDialog.dismiss();
        }
        View coordinatorLayout = instance.rootView.findViewById(R.id.coordinatorLayout);
        if (coordinatorLayout != null) {
            Snackbar s = Snackbar.make(coordinatorLayout, Html.fromHtml(messageText), Snackbar.LENGTH_LONG);
            View v = s.getView();
            // The container padding is removed so that only the text's own uniform padding sets
            // the spacing.
            v.setPadding(0, 0, 0, 0);
            TextView snackbarText = (TextView) v.findViewById(R.id.snackbar_text);
            if (snackbarText != null) {
                int padding = (int) instance.getResources().getDimension(R.dimen.send_self_mail_sent_padding);
                snackbarText.setPadding(padding, padding, padding, padding);
                snackbarText.setIncludeFontPadding(false);
                snackbarText.setLineSpacing(0, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setBreakStrategy exists only from API 23.
                    snackbarText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
                }

                return s;
            }
        }
        return null;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate, because they are read without a null check.
        Bundle args = getArguments();
        trackingId = args.getString("trackingID");
        uriToLoad = args.getString("uri_to_load");
        if (!TextUtils.isEmpty(trackingId) && !TextUtils.isEmpty(uriToLoad)) {
            AnalyticsEvent e = Analytics.createEvent("generic_web_screen_opened");
            e.putParam("trackingID", trackingId);
            e.sendMsEvent();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            // A null view shows an activation error, and null is still returned to the framework.
            ViewUtils.showActivationError(getActivity());
        }
        return view;
    }

    @Override
    public final void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        // Re-handles the URL seen last, so a command that arrived while paused can launch now.
        handleUri(uriToLoad, true);
    }
}
