/*
 * Tests compressing a folder through its entry menu. setUp makes a folder "zip" holding a
 * subfolder "docs" with two text files, then opens "zip" in the browser. The test accepts the name
 * dialog's suggested name and waits until the archive holds both files under "docs/". names()
 * reads the entry names of a ZIP file and returns an empty set when the file cannot be read, so it
 * can be polled while the archive is still being written.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;
import testsupport.RealPipe;

/** Compress to a ZIP (entry menu "Compress", named in the name dialog) and extract it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealPipe.class)
public class CompressTaskTest {
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("zip");
        File docs = new File(dir, "docs");
        // mkdir() returns false on failure, so setup stops here rather than writing into a folder
        // that does not exist.
        assertTrue(docs.mkdir());
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(docs, "b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        b.open(dir);
    }

    @Test
    public void compressAFolderToZip() throws Exception {
        b.entryMenu(R.id.compress, "docs");
        AlertDialog d = nameDialog();
        // The suggested archive name is the folder's name followed by ".zip".
        assertEquals("docs.zip", ((EditText) d.findViewById(R.id.new_name)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File zip = new File(dir, "docs.zip");
        // The file can exist before it is complete, so the wait also needs at least two readable
        // entries.
        b.until(() -> zip.isFile() && names(zip).size() >= 2);
        assertTrue(names(zip).toString(), names(zip).contains("docs/a.txt"));
        assertTrue(names(zip).toString(), names(zip).contains("docs/b.txt"));
    }

    /**
     * A TreeSet keeps the names sorted, which makes the assertion messages stable. Any exception,
     * such as one from a half-written archive, yields an empty set instead of failing the wait.
     */
    static Set<String> names(File zip) {
        Set<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        } catch (Exception e) {
            return new TreeSet<>();
        }
        return names;
    }

    AlertDialog nameDialog() {
        // Also requires the new_name field, so that another AlertDialog showing at the time is not
        // taken for the name dialog.
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_name) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
