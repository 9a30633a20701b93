/*
 * A WebViewActivity for help pages. createIntent builds an Intent whose "fragment_key" makes
 * loadInitialFragment create a HelpWebFragment for the given URL. Back presses go to the current
 * fragment's FileListener handler. A new intent updates the existing help fragment's arguments and
 * reloads its initial content instead of creating a new fragment.
 */
package com.fenlerel.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;

import listeners.FileListener;
import app.log.DebugLog;

public class HelpActivity extends WebViewActivity {

    public static Intent createIntent(String uri) {
        Intent intent = new Intent(BaseApplication.get(), HelpActivity.class);
        intent.putExtra("fragment_key", "help_web_fragment");
        intent.putExtra("uri_to_load", uri);
        return intent;
    }

    @Override
    public final void onBackPressed() {
        // super is not called, so the activity closes only when the fragment finishes it;
        // HelpWebFragment does so when the WebView has no history.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof FileListener) {
            ((FileListener) currentFragment).onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Fragment currentFragment = getCurrentFragment();
        // With no fragment in the container, one is built from the current intent.
        if (currentFragment == null) {
            loadInitialFragment();
        } else if (currentFragment instanceof WebViewFragment) {
            ((HelpWebFragment) currentFragment).reload();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Logs the requested URL before super.onCreate creates the fragment.
        DebugLog.logLine(-1, "HelpActivity", getIntent().getStringExtra("uri_to_load"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes loadInitialFragment and the extras read below see the new intent.
        setIntent(intent);
        Fragment fragmentToLoad = getCurrentFragment();
        if (fragmentToLoad == null) {
            loadInitialFragment();
        } else if (fragmentToLoad instanceof HelpWebFragment){
            Intent intentToLoad = getIntent();
            String uriToLoad = intentToLoad.getStringExtra("uri_to_load");
            String htmlToLoad = intentToLoad.getStringExtra("html_to_load");

            ((HelpWebFragment) fragmentToLoad).getArguments().putString("uri_to_load", uriToLoad);
            ((HelpWebFragment) fragmentToLoad).getArguments().putString("html_to_load", htmlToLoad);

            ((HelpWebFragment) fragmentToLoad).loadInitialContent();
        }
    }

    @Override
    public final void finish() {
        super.finish();
    }
}
