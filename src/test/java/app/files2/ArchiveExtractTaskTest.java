/*
 * Extracts pack.zip into the out folder picked in the chooser, in one of two ways: whole from the
 * entry menu on the zip file, or as entries selected while browsing inside the zip. setUp builds
 * the zip with readme.txt, a docs/ directory entry and docs/a.txt, then opens the folder. Each
 * test waits for the extracted files by name and length. RealPipe is installed as a shadow for
 * this class.
 */
package app.files2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.fenlerel.soldatra.R;

import pelvivik.ZipUris;

import testsupport.LocalFolderBrowser;
import testsupport.RealPipe;

/** Extract a ZIP into a folder picked in the chooser (entry menu "Extract"). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealPipe.class)
public class ArchiveExtractTaskTest {
    LocalFolderBrowser b;
    File dir;
    File out;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("unzip");
        out = new File(dir, "out");
        assertTrue(out.mkdir());
        // try-with-resources closes the stream, which writes the zip's central directory; without
        // the close, the archive could not be listed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("read me".getBytes(StandardCharsets.UTF_8));
            // An explicit directory entry with a trailing slash, followed by a file inside it.
            zip.putNextEntry(new ZipEntry("docs/"));
            zip.putNextEntry(new ZipEntry("docs/a.txt"));
            zip.write("alpha".getBytes(StandardCharsets.UTF_8));
        }

        b.open(dir);
    }

    @Test
    public void extractAZipIntoAChosenFolder() throws Exception {
        b.entryMenu(R.id.unzip, "pack.zip");
        View confirm = b.chooseFolder(out);
        // The test waits until the confirm view is enabled before clicking it.
        b.until(confirm::isEnabled);
        confirm.performClick();
        File a = new File(out, "docs/a.txt");
        // A length of 5 matches "alpha", so the wait does not end on a partly written file.
        b.until(() -> a.isFile() && new File(out, "readme.txt").isFile() && a.length() == 5);
        assertEquals("alpha", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void extractEntriesSelectedInsideTheZip() throws Exception {
        // Opens the zip itself as a folder through its zip URI, built from the file URI with the
        // remaining arguments null.
        b.open(ZipUris.buildZipUri(Uri.fromFile(new File(dir, "pack.zip")).toString(), null, null, null));
        b.folder().toggleSelection(b.entry("readme.txt"));
        b.folder().toggleSelection(b.entry("docs"));
        // Both entries are selected and the menu is opened on docs, yet the wait below also
        // expects readme.txt (7 bytes, "read me"). So what is extracted follows the selection, not
        // only the row.
        b.entryMenu(R.id.unzip, "docs");
        View confirm = b.chooseFolder(out);
        b.until(confirm::isEnabled);
        confirm.performClick();
        b.until(() -> new File(out, "docs/a.txt").isFile() && new File(out, "readme.txt").length() == 7);
    }
}
