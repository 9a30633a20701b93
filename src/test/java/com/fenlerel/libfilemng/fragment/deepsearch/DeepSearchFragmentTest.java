/*
 * Searching is checked in three places. The toolbar Find in a local folder filters only that
 * folder's own entries. Opening a deepsearch Uri of a folder searches its subfolders, and the
 * results' "Open containing folder" goes to the file's folder. Find inside a drive folder, set up
 * by findInADriveFolder, turns the screen into a DeepSearchFragment over that folder. The no-match
 * drive test also counts the RecursiveSearch log lines, to check that one query starts exactly one
 * search.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;
import app.log.DebugLog;
import testsupport.Browse;
import testsupport.LocalFolderBrowser;
import testsupport.TestServers;

/**
 * Find in a local folder (toolbar "Find" filters the shown folder), and the deep search of a folder
 * with its subfolders, from whose results "Open containing folder" leads to the file's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepSearchFragmentTest {
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("find");
        // report.txt sits two levels below the opened folder and notes.txt directly in it, so a
        // plain filter and a deep search give different results.
        File deep = new File(dir, "sub/deep");
        assertTrue(deep.mkdirs());
        Files.write(new File(deep, "report.txt").toPath(), "r".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "n".getBytes());
        b.open(dir);
    }

    @Test
    public void findFiltersTheShownFolder() {
        b.toolbar(R.id.menu_find);
        assertTrue(b.activity.isSearchVisible());
        // "not" matches notes.txt but not sub, so the folder entry must drop out of the list.
        b.activity.getSearchEditText().setText("not");
        b.until(() -> b.entry("notes.txt") != null && b.entry("sub") == null);
        // report.txt is only in sub/deep; filtering the shown folder finds nothing, so the view
        // ends in Empty mode.
        b.activity.getSearchEditText().setText("report");
        b.until(() -> b.folder().viewMode == DirViewMode.Empty);
    }

    @Test
    public void deepSearchFindsInSubfoldersAndOpensTheContainingFolder() {
        // the search location of the folder, as the browser builds it
        b.open(Uri.parse("deepsearch://").buildUpon().appendPath(Uri.fromFile(dir).toString()).build());
        // The search field is shown as soon as the deep search location opens.
        assertTrue(b.activity.isSearchVisible());
        b.activity.getSearchEditText().setText("report");
        b.until(() -> b.entry("report.txt") != null);
        b.entryMenu(R.id.open_containing_folder, "report.txt");
        // Navigation lands on the file's own folder, compared by its file Uri.
        b.until(() -> b.folder() != null && Uri.fromFile(new File(dir, "sub/deep")).equals(b.folder().getCurrentUri()));
    }

    @Test
    public void findInADriveFolderFindsTwoLevelsDown() throws Exception {
        findInADriveFolder("budget");
        b.until(() -> b.entry("budget.txt") != null);
    }

    @Test
    public void findInADriveFolderWithNoMatchEndsEmptyAfterOneSearch() throws Exception {
        // DebugLog is switched on before the search starts, so the RecursiveSearch lines counted
        // below are there.
        DebugLog.enabled = true;
        findInADriveFolder("xylophone");
        b.until(() -> b.folder().viewMode == DirViewMode.Empty);
        // Thirty more pumps after reaching Empty give any repeated search time to run; the view
        // must still be Empty afterwards.
        for (int i = 0; i < 30; i++) {
            b.pump();
        }
        assertEquals(DirViewMode.Empty, b.folder().viewMode);
        // the searches that ran through the drive, as the loader's task logs them
        assertEquals(1, ShadowLog.getLogsForTag("RecursiveSearch").stream()
                .filter(l -> l.msg.equals("start (xylophone)")).count());
    }

    /** The toolbar's "Find" in a drive folder (the deep search of that folder) for query. */
    void findInADriveFolder(String query) throws Exception {
        File drive = TestServers.maker().driveFolder(LocalFolderBrowser.signedIn);
        // The nanoTime suffix gives each run its own folder name inside the drive folder.
        String work = "Work" + System.nanoTime();
        File deep = new File(drive, work + "/sub/deep");
        assertTrue(deep.mkdirs());
        // budget.txt is placed in sub/deep, two levels below the Work folder in which Find runs.
        Files.write(new File(deep, "budget.txt").toPath(), "b".getBytes());
        b.open(CloudUris.getRootUri());
        // Each wait makes sure the listing is loaded before the next step acts on it: first the
        // root shows the Work folder, then the Work folder shows sub, and only then is Find used.
        b.until(() -> b.entry(work) != null);
        Browse.tap(b.folder(), work);
        b.until(() -> b.entry("sub") != null);
        b.toolbar(R.id.menu_find);
        b.until(() -> b.folder() instanceof DeepSearchFragment);
        b.activity.getSearchEditText().setText(query);
    }
}
