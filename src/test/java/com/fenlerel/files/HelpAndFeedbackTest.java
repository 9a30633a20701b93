/*
 * Drives the help and feedback preferences screen of a signed-in browser and checks what each row
 * starts. setUp first puts the beta link into the test server's remote config, then signs in a new
 * user and opens the help URI as the drawer does. It then takes the preference fragment hosted by
 * the dialog tagged HELP_AND_FEEDBACK and clears the recorded activity starts. After that, each
 * test reads only the intents its own actions produce. click finds a row by its number, clicks it
 * and returns the next started intent, or null when the click started none.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.web.HelpActivity;
import com.fenlerel.web.HelpWebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.accounts.AboutDialog;
import app.accounts.RateDialogManager;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * Help and feedback: the drawer's "Help & feedback" opens the preferences dialog with
 * HelpAndFeedback; its rows open the help centre, the beta group, the store page to rate the app,
 * and the About screen (version, and the debug controls after ten taps on the icon).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
    /**
     * Taken in setUp from the dialog's child fragments; every test reads its rows from this
     * fragment.
     */
    private HelpAndFeedback help;
    private SoldaTraBrowser browser;

    @Before
    public void setUp() throws Exception {
        // betaRowOpensTheGroupFromTheRemoteConfig compares the beta row's intent data with exactly
        // this value.
        TestServers.maker().setConfigValue("betaTestingGroupURL", "https://beta.example.com/group");
        browser = AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Helped");
        AppLogin.await("the drive", () -> browser.getCurrentFragment() != null);
        browser.openUri(FileEntry.HELP_FEEDBACK_URI, null, null); // the drawer's row
        AppLogin.idle();
        // A null result here means openUri showed nothing under that tag; the assert below then
        // fails with a named message.
        DialogFragment dialog = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("HELP_AND_FEEDBACK");
        assertNotNull("no help screen", dialog);
        // Assumes the preference fragment is the dialog's first child fragment; any other first
        // child makes this cast fail.
        help = (HelpAndFeedback) dialog.getChildFragmentManager().getFragments().get(0);
        // Drops the intents started while signing in and opening the dialog, so
        // getNextStartedActivity in click returns the row's own intent.
        shadowOf(BaseApplication.get()).clearNextStartedActivities();
    }

    /**
     * Rows are keyed by their number as a string, for example row 10 under key "10". The returned
     * intent is null when the click started nothing, and callers check that with assertNotNull.
     */
    private Intent click(int row) {
        Preference p = help.findPreference(String.valueOf(row));
        assertNotNull("no row " + row, p);
        p.performClick();
        AppLogin.idle();
        return shadowOf(BaseApplication.get()).getNextStartedActivity();
    }

    @Test
    public void helpCentreOpensWithTheAppsDetails() {
        Intent open = click(10);
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().contains("product=SoldaTraAndroid"));
        // Besides opening the link, the row must still be enabled after the click.
        assertTrue(help.findPreference("10").isEnabled());
    }

    @Test
    public void helpKeyOpensTheHelpPageWithTheAppsVersion() {
        // F1 is sent straight to the browser's onKeyDown. The next started intent must target
        // HelpActivity.
        browser.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        Intent open = shadowOf(BaseApplication.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());
        // The intent is replayed into a built HelpActivity so that the URL its web view loads can
        // be read.
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
        HelpWebFragment page = (HelpWebFragment) screen.getCurrentFragment();
        // The page loads later; the wait ends once the web view's shadow has recorded a URL.
        AppLogin.await("the help page", () -> shadowOf(page.webView).getLastLoadedUrl() != null);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The trailing ampersand in version_name=1.0& pins the exact value and requires another
        // parameter after it.
        assertTrue(url, url.contains("/help/FileBrowser.html?") && url.contains("version_name=1.0&"));
    }

    @Test
    public void betaRowOpensTheGroupFromTheRemoteConfig() {
        Intent open = click(15);
        assertNotNull(open);
        assertEquals("https://beta.example.com/group", open.getDataString());
    }

    @Test
    public void rateRowOpensTheStoreAndStopsThePrompts() {
        Intent open = click(24);
        assertNotNull(open);
        assertTrue(open.getDataString(), open.getDataString().contains(BaseApplication.get().getPackageName()));
        // The stored flag is read with a default of true, so false proves the rate click wrote it.
        assertFalse(RateDialogManager.prefs.getBoolean("rate_dialog_enabled", true));
    }

    @Test
    public void aboutShowsTheVersionAndHidesTheDebugControlsUntilTheEasterEgg() throws Exception {
        // About shows a dialog rather than starting an activity, so the returned intent is ignored
        // and the latest dialog is inspected.
        click(16);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        assertEquals("Version " + BaseApplication.get().getPackageManager()
                .getPackageInfo(BaseApplication.get().getPackageName(), 0).versionName, version);
        // The debug control must start anything but VISIBLE, so INVISIBLE and GONE both pass.
        // After ten icon taps it must be VISIBLE; fewer taps are not tested.
        View refresh = about.findViewById(R.id.refresh_gtm);
        assertTrue(refresh.getVisibility() != View.VISIBLE);
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.about_icon).performClick();
        }
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }
}
