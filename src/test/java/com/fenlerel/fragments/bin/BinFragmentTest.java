/*
 * Tests of the drawer's bin list, run against the test servers. openBin creates a user, writes two
 * files and a folder into their drive folder, and moves two of those entries to the bin through
 * the server API. Only then does the user sign in inside the running app and tap the drawer row.
 * The tests wait for the listed names and then check the list type and the tap selection.
 */
package com.fenlerel.fragments.bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.files.SoldaTraBrowser;

import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.ServerUser;
import testsupport.TestServers;

/** The drawer's "Bin" opens the list of the drive's deleted files (the server's bin). */
@RunWith(RobolectricTestRunner.class)
public class BinFragmentTest {

    @Test
    public void binRowOfTheDrawerListsTheDeletedFiles() throws Exception {
        SoldaTraBrowser browser = openBin();
        Browse.awaitNames(browser, "gone.txt", "Old");
        assertTrue(Browse.folder(browser) instanceof BinFragment);
    }

    @Test
    public void tapsSelectAndUnselectRows() throws Exception {
        SoldaTraBrowser browser = openBin();
        BinFragment bin = (BinFragment) Browse.awaitNames(browser, "gone.txt", "Old");
        Browse.tap(bin, "gone.txt");
        Browse.tap(bin, "Old");
        // A tap on an unselected row adds it and a tap on a selected row removes it: gone.txt and
        // Old give 2, Old again gives 1, and Old a third time gives 2.
        assertEquals(2, bin.selection.size());
        Browse.tap(bin, "Old");
        assertEquals(1, bin.selection.size());
        Browse.tap(bin, "Old");
        assertEquals(2, bin.selection.size());
    }

    /** A user with a file and a folder in the bin signs in and taps the drawer's "Bin". */
    static SoldaTraBrowser openBin() throws Exception {
        TestServers.maker();
        SoldaTraBrowser browser = AppLogin.startBrowser();
        ServerUser bea = AppLogin.newUser("bea");
        File drive = TestServers.maker().driveFolder(bea.email);
        // kept.txt is never binned, so it must not be among the names the tests wait for.
        Files.write(new File(drive, "kept.txt").toPath(), "k".getBytes());
        Files.write(new File(drive, "gone.txt").toPath(), "g".getBytes());
        new File(drive, "Old").mkdirs();
        com.fenlerel.connect.common.api.Files api = bea.api(com.fenlerel.connect.common.api.Files.class);
        // Deleted through the server before the app signs in, so the first bin load already holds
        // both entries.
        api.fileDeleteToBin(AppLogin.fileId(bea, "gone.txt"), null);
        api.fileDeleteToBin(AppLogin.fileId(bea, "Old"), null);
        AppLogin.signIn(bea.email, bea.password);

        Browse.tapDrawerRow(browser, FileEntry.mdbinUri);
        return browser;
    }
}
