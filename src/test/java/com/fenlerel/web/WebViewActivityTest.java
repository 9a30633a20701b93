/*
 * Robolectric tests that open WebViewActivity from an intent and use the WebView's shadow to check
 * which URL it was last told to load. find walks a view tree so each test can reach the WebView
 * wherever the activity put it. In the first test it sits in a dialog fragment's own window, and
 * in the second in the activity's window. The second test runs a local HTTP server for the page
 * and stops it in a finally block, whether or not the polling succeeds.
 */
package com.fenlerel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import com.fenlerel.monetization.MonetizationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * Web pages of the app: a page that the app opens in its own web view (the promotion page
 * of MonetizationUtils, the content of a custom notification) is loaded in WebViewActivity's
 * fragment, with the title that the intent carries.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Depth-first, pre-order search: a view is checked before its children, and the first WebView
     * met is returned. It answers null when the tree holds none, so callers assert non-null.
     */
    static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void appPageLoadsInTheWebView() {
        TestServers.maker();
        AppLogin.startBrowser();
        Intent open = MonetizationUtils.createWindowsPromoIntent();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        AppLogin.idle();
        CustomNotificationFragment page = (CustomNotificationFragment) screen.getSupportFragmentManager().findFragmentByTag("web_dialog");
        assertNotNull("no page", page);
        // The fragment shows as a dialog, and a dialog's views live in its own window, so the
        // search starts from that window's decor view, not the activity's.
        WebView web = find(page.getDialog().getWindow().getDecorView());
        assertNotNull("no web view", web);
        assertEquals(open.getStringExtra("uri_to_load"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageWhoseRedirectsGoInACircleStillLoads() throws Exception {
        TestServers.maker();
        // a web server whose two pages send the browser to each other
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, read back later through getAddress. Every path
        // gets a 302: "/a" points to "/b" and any other path points to "/a". The -1 sends the
        // response with no body.
        site.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", ex.getRequestURI().getPath().equals("/a") ? "/b" : "/a");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        site.start();
        String loaded = null;
        try {
            Intent open = new Intent(AppLogin.startBrowser(), WebViewActivity.class)
                    .putExtra("uri_to_load", "http://127.0.0.1:" + site.getAddress().getPort() + "/a");
            WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
            WebView web = find(screen.getWindow().getDecorView());
            assertNotNull("no web view", web);
            // Polls at most 250 times with 20 ms sleeps, about five seconds, idling the main
            // looper each round so posted work runs. It stops as soon as the shadow reports any
            // loaded URL.
            for (int i = 0; i < 250 && loaded == null; i++) {
                Thread.sleep(20);
                AppLogin.idle();
                loaded = shadowOf(web).getLastLoadedUrl();
            }
        } finally {
            site.stop(0);
        }
        assertNotNull("the page was never loaded", loaded);
    }
}
