/*
 * Opens RAR archives built by TestRars as folders, through FileSaver in PickFile mode or by
 * tapping one in the local browser, and checks the RarBrivaRia fragment that lists them. setUp
 * grants storage permissions and marks the EULA confirmed so screens open without prompts. open
 * starts the picker on the archive and waits for its current fragment; names reads the adapter's
 * entries; waitFor polls the main looper. Picking an entry returns a content uri whose bytes are
 * the entry's text, and a RAR5 archive ends as a RarDummyThrowable error that still names the
 * archive.
 */
package com.fenlerel.libfilemng.fragment.archive.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverMode;
import com.fenlerel.office.exceptions.RarDummyThrowable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eula.EulaUtils;
import filesource.FileEntry;
import testsupport.Browse;
import testsupport.LocalFolderBrowser;
import testsupport.Providers;
import testsupport.TestRars;

/**
 * A RAR archive browsed as a folder (in the "pick a file" chooser) and its entries read
 * through RarProvider; an archive of the unreadable RAR5 format.
 */
@RunWith(RobolectricTestRunner.class)
public class RarBrivaRiaTest {
    private FileSaver saver;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so the flag is stored before any screen reads it.
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).commit();
    }

    @Test
    public void browsesARarAndReadsAnEntry() throws Exception {
        File rar = new File(Files.createTempDirectory("rar").toFile(), "docs.rar");
        new TestRars().add("readme.txt", "hello rar").add("inner/photo.jpg", "jpg").write(rar);
        BrivaRia dir = open(rar);
        // At the top level inner/photo.jpg shows only as its folder, giving two names, inner
        // first.
        waitFor(() -> names(dir).size() == 2);
        assertEquals(List.of("inner", "readme.txt"), names(dir));

        dir.onEntryClicked(dir.adapter.entries.stream().filter(e -> e.getName().equals("readme.txt")).findFirst().get());
        // The picker hands back the chosen entry as its result intent.
        waitFor(() -> shadowOf(saver).getResultIntent() != null);
        Uri picked = shadowOf(saver).getResultIntent().getData();
        assertEquals("content", picked.getScheme());
        assertEquals("hello rar", Providers.read(picked));
    }

    @Test
    public void tappedInTheBrowserListsItsEntries() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("rars");
        new TestRars().add("readme.txt", "hello rar").write(new File(dir, "docs.rar"));
        Browse.tap(b.open(dir), "docs.rar");
        // Waits until the current fragment is a RarBrivaRia listing only readme.txt.
        b.until(() -> b.folder() instanceof RarBrivaRia && names(b.folder()).equals(List.of("readme.txt")));
    }

    @Test
    public void rar5ArchiveIsOfferedForConversion() throws Exception {
        File rar = new File(Files.createTempDirectory("rar").toFile(), "new.rar");
        TestRars.writeRar5(rar);
        BrivaRia dir = open(rar);
        waitFor(() -> dir.dirLoader != null && dir.dirLoader.lastResult != null);
        // The loader finishes with an error rather than entries, yet still reports the archive as
        // its current entry.
        assertTrue(dir.dirLoader.lastResult.error instanceof RarDummyThrowable);
        assertNotNull(dir.dirLoader.lastResult.currentEntry);
        assertEquals("new.rar", dir.dirLoader.lastResult.currentEntry.getName());
    }

    private BrivaRia open(File rar) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSaver.class)
                .putExtra("mode", FileSaverMode.PickFile).putExtra("path", Uri.fromFile(rar));
        saver = Robolectric.buildActivity(FileSaver.class, intent).setup().get();
        waitFor(() -> saver.getDirectoryChooser() != null && saver.getDirectoryChooser().getCurrentFragment() != null);
        BrivaRia dir = saver.getDirectoryChooser().getCurrentFragment();
        assertTrue(dir instanceof RarBrivaRia);
        return dir;
    }

    /**
     * Names that trim to empty are dropped, so only named entries count in the comparisons.
     */
    private static List<String> names(BrivaRia dir) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : dir.adapter.entries) {
            if (!e.getName().trim().isEmpty()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper each
     * round; a final idle and check fail with "timed out" if done is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
