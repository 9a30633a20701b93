/*
 * Hosts one web fragment, chosen from intent extras, in its simple_layout container. onCreate
 * first turns a terms-of-use deep link into a full-screen load of a language-specific EULA page,
 * may lock phones to portrait, and calls loadInitialFragment on a fresh start. loadInitialFragment
 * picks the fragment class by "fragment_key", copies the intent extras into its arguments, then
 * shows a dialog fragment as a dialog or places any other fragment in the container.
 */
package com.fenlerel.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.soldatra.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

import app.core.BaseActivity;
import app.util2.AppUtils;
import app.util2.DialogUtils;

public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_layout);

        final String EULA_LINK_BEGINING = "https://storage.vendor.example/";
        final String EULA_LINK_END = "/eula/partner";
        final String EULA_LANG_EN = "/en/EULA.html";
        final String EULA_LANG_JA = "/ja/EULA.html";

        Intent intent = getIntent();
        Uri data = getIntent().getData();
        if (data != null) {
            // The link must match both a scheme built from the package name plus ".eula" and the
            // host "terms-of-use".
            String eulaScheme = BaseApplication.get().getPackageName() + ".eula";
            String eulaPath = "terms-of-use";
            if (eulaScheme.equals(data.getScheme())
                    && eulaPath.equals(data.getHost())) {
                // Only these build types are rewritten; otherwise the data is kept, and
                // loadInitialFragment loads the data string itself.
                if (VersionCompatibilityUtils.isOfficeSuite() || VersionCompatibilityUtils.isPartnerBuild()) {
                    String language = DialogUtils.getLocale().getLanguage();
                    if (language != null) {
                        String dataUri;
                        String title;
                        // Japanese gets the "ja" page and its title, and every other language gets
                        // the "en" page; the build type picks the path segment.
                        if (Locale.JAPANESE.getLanguage().equals(language)) {
                            if (VersionCompatibilityUtils.isOfficeSuite()) {
                                dataUri = EULA_LINK_BEGINING + "suite/android" +
                                        EULA_LINK_END + EULA_LANG_JA;
                            } else {
                                dataUri = EULA_LINK_BEGINING + "files/android" +
                                        EULA_LINK_END + EULA_LANG_JA;
                            }
                            title = getString(R.string.mobiroo_eula_title);
                        } else {
                            if (VersionCompatibilityUtils.isOfficeSuite()) {
                                dataUri = EULA_LINK_BEGINING + "suite/android" +
                                        EULA_LINK_END + EULA_LANG_EN;
                            } else {
                                dataUri = EULA_LINK_BEGINING + "files/android" +
                                        EULA_LINK_END + EULA_LANG_EN;
                            }
                            title = getString(R.string.terms_conds_eula);
                        }
                        // The data and "uri_to_load" hold the same address, and
                        // loadInitialFragment prefers the data string.
                        intent.setData(Uri.parse(dataUri));
                        intent.putExtra("uri_to_load", dataUri);
                        intent.putExtra("show_progress_bar", true);
                        // This key makes loadInitialFragment create a
                        // CustomNotificationFullScreenFragment.
                        intent.putExtra("fragment_key", "custom_notification_fragment_fullscreen");
                        intent.putExtra("show_error_on_warning", false);
                        intent.putExtra("title", title);
                    }
                }
            }
        }
        boolean usePortraitForPhones = getIntent().getBooleanExtra("use_only_portrait_on_phones", false);
        // Portrait is locked only on non-tablets whose intent asks for it; any failure setting the
        // orientation is ignored.
        if (!DialogUtils.isTablet(this, false) && usePortraitForPhones) {
            ExecutorService executor = AppUtils.executor;
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } catch (Throwable th) {

            }
        }
        // After recreation the fragment manager restores the previous fragment, so a new one is
        // created only on a fresh start.
        if (savedInstanceState == null) {
            loadInitialFragment();
        }
    }

    public final Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.simple_layout);
    }

    public final void loadInitialFragment() {
        Intent intent = getIntent();
        String uriToLoad = intent.getStringExtra("uri_to_load");
        String htmltToLoad = intent.getStringExtra("html_to_load");
        // A data URI takes precedence over the "uri_to_load" extra.
        if (intent.getData() != null) {
            uriToLoad = intent.getDataString();
        }
        String fragmentKey = getIntent().getStringExtra("fragment_key");
        Fragment fragmentToLoad;
        // A missing or unknown key falls back to a plain WebViewFragment.
        if ("help_web_fragment".equals(fragmentKey)) {
            fragmentToLoad = new HelpWebFragment();
        } else if ("custom_notification_fragment".equals(fragmentKey)) {
            fragmentToLoad = new CustomNotificationFragment();
        } else if ("CUSTOM_BROWSER_WEB_FRAGMENT".equals(fragmentKey)) {
            fragmentToLoad = new CustomBrowserFragment();
        } else if ("custom_notification_fragment_fullscreen".equals(fragmentKey)) {
            fragmentToLoad = new CustomNotificationFullScreenFragment();
        } else {
            fragmentToLoad = new WebViewFragment();
        }
        Bundle bundle = fragmentToLoad.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // When the intent has extras, all of them become the arguments and replace any existing
        // bundle; the two values below then overwrite their keys.
        if (intent.getExtras() != null) {
            bundle = new Bundle(intent.getExtras());
        }

        bundle.putString("uri_to_load", uriToLoad);
        bundle.putString("html_to_load", htmltToLoad);
        fragmentToLoad.setArguments(bundle);
        // Dialog fragments are shown with the tag "web_dialog"; any other fragment replaces the
        // container's content.
        if (fragmentToLoad instanceof DialogFragment) {
            ((DialogFragment) fragmentToLoad).show(getSupportFragmentManager(), "web_dialog");
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.simple_layout, fragmentToLoad).commit();
        }
    }
}
