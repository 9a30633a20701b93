/*
 * One test of the Recent tab. It writes three files, marks two of them as recent through the
 * server API as the same user, and then signs in within the app. It checks that the tab lists both
 * marked files with the newer one first.
 */
package com.fenlerel.fragments.recent;

import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.soldatra.R;

import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/** The Recent tab lists the files the user opened lately (on any device), newest first. */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    @Test
    public void recentTabListsTheFilesOpenedLately() throws Exception {
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser ron = AppLogin.newUser("ron");
        File drive = TestServers.maker().driveFolder(ron.email);
        Files.write(new File(drive, "old.txt").toPath(), "old".getBytes());
        Files.write(new File(drive, "seen.txt").toPath(), "seen".getBytes());
        Files.write(new File(drive, "last.txt").toPath(), "last".getBytes());
        // opened on another device of the same user
        com.fenlerel.connect.common.api.Files api = ron.api(com.fenlerel.connect.common.api.Files.class);
        // Marked through the server API, not through the app, which is how the test treats an
        // opening on another device.
        api.makeRecent(AppLogin.fileId(ron, "seen.txt"), Map.of());
        // Gives last.txt a later recent time than seen.txt, so the expected order cannot depend on
        // equal times.
        Thread.sleep(5);
        api.makeRecent(AppLogin.fileId(ron, "last.txt"), Map.of());
        AppLogin.signIn(ron.email, ron.password);

        ((BottomNavigationView) browser.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.recent_files);
        Browse.awaitNames(browser, "last.txt", "seen.txt");
        assertTrue(Browse.folder(browser) instanceof RecentFiles);
        // last.txt must come before seen.txt; old.txt was never marked recent.
        assertTrue(Browse.names(Browse.folder(browser)).indexOf("last.txt") < Browse.names(Browse.folder(browser)).indexOf("seen.txt"));
    }
}
