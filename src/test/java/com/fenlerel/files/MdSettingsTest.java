/*
 * Opens the settings dialog of a signed-in browser and exercises its preference rows by key. setUp
 * signs in, opens the settings URI and takes the MdSettings fragment from the dialog tagged
 * SETTINGS. It then clears the recorded activity starts, so later intents come only from the
 * test's own clicks. toggle clicks a two-state row and returns it, so a test can read the row's
 * new checked state. click does the same for any row, and the test then reads the next started
 * intent. Both helpers look a row up by its number as a string.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.ThemeSettingDialogFragment;
import com.fenlerel.soldatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.AppHelpers;
import app.updates.UpdatePrefs;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * The settings screen: the drawer's Settings opens the preferences dialog with
 * MdSettings; its switches save their prefs, the theme item applies the chosen theme, "check for
 * updates" opens the store link and "manage subscriptions" the store's subscriptions page.
 */
@RunWith(RobolectricTestRunner.class)
public class MdSettingsTest {
    private SoldaTraBrowser browser;
    private MdSettings settings;

    @Before
    public void setUp() {
        // Called only for its side effect; the returned server is not kept.
        TestServers.maker();
        browser = AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Settler");
        AppLogin.await("the drive", () -> browser.getCurrentFragment() != null);
        browser.openUri(FileEntry.SETTINGS_URI, null, null); // the drawer's Settings row
        AppLogin.idle();
        DialogFragment dialog = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("SETTINGS");
        assertNotNull("no settings screen", dialog);
        // Assumes the settings fragment is the dialog's first child; any other first child makes
        // the cast fail.
        settings = (MdSettings) dialog.getChildFragmentManager().getFragments().get(0);
        // Clears the starts made while signing in and opening the dialog, so
        // storeLinksOpenTheStore reads only what its clicks start.
        shadowOf(BaseApplication.get()).clearNextStartedActivities();
    }

    /**
     * findPreference is generic, so the assignment casts; a row of another preference type fails
     * here with ClassCastException.
     */
    private TwoStatePreference toggle(int item) {
        TwoStatePreference p = settings.findPreference(String.valueOf(item));
        assertNotNull("no setting " + item, p);
        p.performClick();
        AppLogin.idle();
        return p;
    }

    private void click(int item) {
        Preference p = settings.findPreference(String.valueOf(item));
        assertNotNull("no setting " + item, p);
        p.performClick();
        AppLogin.idle();
    }

    @Test
    public void settingsShowTheirItems() {
        // Row 18 must carry the image viewer title, and the loop requires each listed key to
        // exist.
        assertEquals(browser.getString(R.string.open_with_image_viewer_md), settings.findPreference("18").getTitle().toString());
        for (int item : new int[] {5, 18, 23, 19, 11, 14, 9, 25}) {
            assertNotNull("no setting " + item, settings.findPreference(String.valueOf(item)));
        }
    }

    @Test
    public void switchesSaveTheirPrefs() {
        Context app = BaseApplication.get();
        // After one click, row 18 must be unchecked. Its stored value is read with a default of
        // true, so false proves the click saved it.
        assertFalse(toggle(18).isChecked());
        assertFalse(app.getSharedPreferences("use_image_viewer_by_default", 0).getBoolean("should_use_image_viewer", true));
        toggle(19);
        // The default of 1 makes an absent key fail; 0 must be stored after one click on row 19.
        assertEquals(0, app.getSharedPreferences("filebrowser_settings", 0).getInt("convert_file_setting", 1));
        // Rows 11 and 14 may start in either state; the test only requires each helper's value to
        // match the row's new checked state.
        boolean push = toggle(11).isChecked();
        assertEquals(push, AppHelpers.isPushEnabled());
        boolean updates = toggle(14).isChecked();
        assertEquals(updates, UpdatePrefs.isAutoCheckEnabled());
    }

    @Test
    public void themeItemAppliesTheChosenTheme() {
        click(5);
        ThemeSettingDialogFragment themes = (ThemeSettingDialogFragment) settings.getChildFragmentManager().findFragmentByTag("themeSettings");
        ListView rows = ((AlertDialog) themes.getDialog()).getListView();
        // Position 1 is the dark entry, as the trailing comment says. performItemClick takes the
        // child view, its position and its id.
        rows.performItemClick(rows.getChildAt(1), 1, 1); // dark
        AppLogin.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The row's summary must show the theme name at the same index, 1, as the chosen list
        // item.
        assertEquals(ThemeSettingDialogFragment.getThemeNames()[1], settings.findPreference("5").getSummary().toString());
    }

    @Test
    public void storeLinksOpenTheStore() {
        // The two clicks run one after the other, and each reads its own next started intent
        // before the next click.
        click(25);
        Intent subscriptions = shadowOf(BaseApplication.get()).getNextStartedActivity();
        assertNotNull("manage subscriptions opened nothing", subscriptions);
        assertTrue(subscriptions.getDataString(), subscriptions.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));

        click(9);
        Intent updates = shadowOf(BaseApplication.get()).getNextStartedActivity();
        assertNotNull("check for updates opened nothing", updates);
        assertEquals(Intent.ACTION_VIEW, updates.getAction());
    }
}
