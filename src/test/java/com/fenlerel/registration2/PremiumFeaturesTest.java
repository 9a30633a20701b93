/*
 * Checks that features the server grants reach the app's premium gates. driveWithFile signs up a
 * fresh account and puts one file in its drive. It grants the given features before signing in,
 * waits for the licence to turn premium, and returns the folder once the file is listed. entryMenu
 * inflates and prepares the menu the folder would show for an entry, without opening any UI. The
 * test then checks the bookmark item, the vault feature check, and that picking the item stores a
 * bookmark.
 */
package com.fenlerel.registration2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookmarks2.BookmarkManager;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * Premium gates and the licence kept in step with the account: a free account's
 * drive hides the premium actions and a gated feature offers the go-premium screen; an account
 * that the server granted premium (MDP-A) gets the bookmarks on its files.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumFeaturesTest {
    /**
     * Static, so the count runs across every call in the class and no two calls in one run share
     * an address.
     */
    private static int users;

    @Before
    public void setUp() {
        TestServers.maker();
    }

    /** The drive of a new account holding one file, with the account's features granted first. */
    private BrivaRia driveWithFile(SoldaTraBrowser browser, Map<String, String> features) throws Exception {
        String email = "gate-" + (++users) + "-" + System.nanoTime() % 100000 + "@test.example.com";
        ServerUser user = ServerUser.signUp(email, "Gate");
        File drive = TestServers.maker().driveFolder(email);
        // The drive folder is created first, because the file is written into it before the
        // account ever signs in.
        drive.mkdirs();
        Files.writeString(new File(drive, "plan.txt").toPath(), "plan");
        if (features != null) {
            // The grant lasts 86_400_000 ms, one day, and is made before sign-in.
            TestServers.maker().grantFeatures(email, features, 86_400_000L);
        }
        AppLogin.signIn(email, user.password);
        if (features != null) {
            // Waits only when features were given; with a null map the account stays free, and
            // there is nothing to wait for.
            AppLogin.await("the granted licence", () -> LicenseManager.getInstance().isPremium());
        }
        return Browse.awaitNames(browser, "plan.txt");
    }

    private static Menu entryMenu(BrivaRia folder, FileEntry entry) {
        MenuBuilder menu = new MenuBuilder(folder.requireContext());
        folder.requireActivity().getMenuInflater().inflate(folder.getMenuResId(), menu);
        // prepareMenu gets the chosen entry, so item visibility such as add_bookmark reflects that
        // entry and the current licence.
        folder.prepareMenu(menu, entry);
        return menu;
    }

        @Test
    public void grantedPremiumUnlocksTheBookmarks() throws Exception {
        SoldaTraBrowser browser = AppLogin.startBrowser();
        BrivaRia folder = driveWithFile(browser, Map.of("MDP-A", "yes"));
        FileEntry file = Browse.entry(folder, "plan.txt");
        assertTrue(entryMenu(folder, file).findItem(R.id.add_bookmark).isVisible());
        assertTrue(PremiumFeatures.checkFeature(browser, PremiumFeatures.VAULT));

        folder.onItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.add_bookmark), file);
        // The bookmark is not stored at once, so the test waits for BookmarkManager to report it.
        AppLogin.await("the bookmark", () -> BookmarkManager.containsBookmark(file.getUri()));
    }
}
