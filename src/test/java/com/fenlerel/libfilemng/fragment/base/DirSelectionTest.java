/*
 * Selection in a local folder of three text files: the toolbar's select-all marks every entry, a
 * tap through onEntryHovered while a selection is active removes b.txt from it, and the toolbar
 * delete, once its confirmation alert is accepted, removes only the still-selected a.txt and
 * c.txt.
 */
package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;

/** "Select all", a tap that unticks an entry, and a toolbar action on the selection. */
@RunWith(RobolectricTestRunner.class)
public class DirSelectionTest {
    /**
     * Set up afresh for each test by setUp.
     */
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("select");
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        b.open(dir);
    }

    @Test
    public void selectAllUntickOneAndDeleteTheRest() {
        b.toolbar(R.id.menu_select_all);
        assertEquals(3, b.folder().selection.size());
        // with a selection on, a tap on an entry takes it out
        BrivaRia folder = b.folder();
        // onEntryHovered returns true for the tap it handles; it unticks the entry instead of
        // opening it, so the selection drops from 3 to 2.
        assertTrue(folder.onEntryHovered(b.entry("b.txt"), folder.recyclerView));
        assertEquals(2, folder.selection.size());

        b.toolbar(R.id.menu_delete);
        // Delete asks for confirmation first; the wait is for a showing AlertDialog, whose
        // positive button is then pressed.
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The files are removed after the click returns, so the test waits until one name is left
        // and then checks that it is b.txt.
        b.until(() -> dir.list().length == 1);
        assertEquals("b.txt", dir.list()[0]);
    }
}
