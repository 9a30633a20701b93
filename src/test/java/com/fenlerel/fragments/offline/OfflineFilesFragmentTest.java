/*
 * One test of the drawer's Offline list. A new user's drive gets two files before the user signs
 * in. The test opens My files and switches "Available offline" on for trip.txt by calling the
 * entry menu handler directly. It then taps the Offline drawer row and waits for trip.txt there.
 */
package com.fenlerel.fragments.offline;

import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The drawer's "Offline" lists the drive files the user keeps available offline (the
 * entry menu's "Available offline" switch).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFilesFragmentTest {

    @Test
    public void offlineRowListsTheFilesKeptOffline() throws Exception {
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser ola = AppLogin.newUser("ola");
        File drive = TestServers.maker().driveFolder(ola.email);
        Files.write(new File(drive, "trip.txt").toPath(), "trip".getBytes());
        Files.write(new File(drive, "other.txt").toPath(), "other".getBytes());
        AppLogin.signIn(ola.email, ola.password);
        ((BottomNavigationView) browser.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.my_files);
        BrivaRia myFiles = Browse.awaitNames(browser, "other.txt", "trip.txt");

        // A checkable menu item set to checked, so the handler receives the switch in its on
        // state.
        RoboMenuItem offline = new RoboMenuItem(R.id.available_offline);
        offline.setCheckable(true);
        offline.setChecked(true);
        // onEntryMenuItem returns true when it handled the item; false would mean the offline id
        // was not recognised for this entry.
        assertTrue(myFiles.onEntryMenuItem(offline, Browse.entry(myFiles, "trip.txt")));

        Browse.tapDrawerRow(browser, FileEntry.offlineUri);
        Browse.awaitNames(browser, "trip.txt");
        assertTrue(Browse.folder(browser) instanceof OfflineFilesFragment);
    }
}
