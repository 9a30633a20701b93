/*
 * Moving through the folder chooser: src and dst are sibling folders and src holds a.txt. The
 * entry menu's Move opens the chooser, and chooseFolder returns its confirm button. Confirming
 * with dst picked moves the file, while picking src, the folder the file is in, leaves confirm
 * disabled.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;

/** Move to a folder picked in the folder chooser (entry menu "Move"). */
@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserFragmentTest {
    LocalFolderBrowser b;
    File src;
    File dst;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        File root = LocalFolderBrowser.newFolder("move");
        src = new File(root, "src");
        dst = new File(root, "dst");
        // Both folders must be new; with the short-circuit, dst is never made if src already
        // exists.
        assertTrue(src.mkdir() && dst.mkdir());
        Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
        b.open(src);
    }

    @Test
    public void moveToAChosenFolder() {
        b.entryMenu(R.id.move, "a.txt");
        View confirm = b.chooseFolder(dst);
        // The confirm button becomes enabled on a later loop turn, not at once.
        b.until(confirm::isEnabled);
        confirm.performClick();
        b.until(() -> !new File(src, "a.txt").exists());
        // After the move, dst holds exactly the one file.
        assertArrayEquals(new String[] {"a.txt"}, dst.list());
    }

    @Test
    public void movingIntoTheFolderItComesFromCannotBeConfirmed() {
        b.entryMenu(R.id.move, "a.txt");
        View confirm = b.chooseFolder(dst);
        b.until(confirm::isEnabled);
        // dst is picked first so confirm has been enabled; switching to src must turn it off
        // again.
        confirm = b.chooseFolder(src);
        b.pump();
        assertFalse(confirm.isEnabled());
    }
}
