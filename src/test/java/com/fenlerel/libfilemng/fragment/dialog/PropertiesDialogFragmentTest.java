/*
 * The Properties dialog is checked for a file and a folder. docs holds a.txt of 1000 bytes and
 * inner/b.txt of 2000 bytes. shown() waits for a showing dialog with a size field and text() reads
 * a field from it. File sizes are compared with FileUtils2.formatFileSizeShort, so the test
 * follows that formatting.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.soldatra.R;

import app.dialogs.TransactionDialogFactory;
import app.util.FileUtils2;
import testsupport.LocalFolderBrowser;

/** Properties of a local file and of a folder (entry menu "Properties"). */
@RunWith(RobolectricTestRunner.class)
public class PropertiesDialogFragmentTest {
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("props");
        File docs = new File(dir, "docs");
        assertTrue(new File(docs, "inner").mkdirs());
        Files.write(new File(docs, "a.txt").toPath(), new byte[1000]);
        Files.write(new File(docs, "inner/b.txt").toPath(), new byte[2000]);
        // The parent is opened so that docs itself is an entry; the file tests open docs first.
        b.open(dir);
    }

    @Test
    public void fileProperties() {
        b.open(new File(dir, "docs"));
        b.entryMenu(R.id.properties, "a.txt");
        Dialog d = shown();
        assertEquals(FileUtils2.formatFileSizeShort(1000), text(d, R.id.properties_size));
        // The failure message lists all of the dialog's texts.
        assertTrue(LocalFolderBrowser.texts(d), LocalFolderBrowser.texts(d).contains("a.txt"));
    }

    @Test
    public void libraryFilePropertiesShowThePath() {
        b.open(new File(dir, "docs"));
        // The dialog is built straight from the factory for a.txt, with the other arguments null,
        // and not through the entry menu.
        TransactionDialogFragment dlg = TransactionDialogFactory.createDialog(R.id.properties, b.entry("a.txt"), null, null, null);
        // as a library's entry menu opens it: the path is resolved when the dialog resumes
        dlg.getArguments().putBoolean("FakeSearchUri", true);
        dlg.showInActivity(b.activity);
        Dialog d = shown();
        // The path is filled in on a later loop turn, after the dialog is shown.
        b.pump();
        assertEquals(new File(dir, "docs/a.txt").getPath(), text(d, R.id.properties_path));
    }

    @Test
    public void folderPropertiesCountTheContent() {
        b.entryMenu(R.id.properties, "docs");
        Dialog d = shown();
        // The folder size is summed on later loop turns: 1000 + 2000 = 3000 bytes.
        b.until(() -> text(d, R.id.properties_size).equals(FileUtils2.formatFileSizeShort(3000)));
        // 3000 / 1024 is about 2.93, shown with one decimal and a no-break space before the unit.
        assertEquals("2.9\u00a0KB", text(d, R.id.properties_size));
        TextView items = d.findViewById(R.id.folder_properties_items);
        // one folder inside, two files
        b.until(() -> items.getText().toString().contains("1") && items.getText().toString().contains("2"));
    }

    Dialog shown() {
        b.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.properties_size) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
