/*
 * The root list of locations and the device storage under it are checked. setUp registers a
 * mounted, primary, emulated volume at the external storage directory through the shadow
 * StorageManager. openChooser starts FileSaver in PickFile mode with an optional path and returns
 * the DirectoryChooserFragment once it has a current fragment. The tests cover the root list's
 * order and opening the storage, from both the chooser and the browser. They also cover volume
 * listener registration across pause and resume, a long click on a My Documents entry with an
 * empty Uri, and a folder outside every volume.
 */
package com.fenlerel.libfilemng.fragment.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.fenlerel.libfilemng.entry.MyDocumentsEntry;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverMode;
import com.fenlerel.office.filesList.SDCardUnmountedException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import eula.EulaUtils;
import filesource.FileEntry;
import storage.StorageVolumeManager;
import testsupport.Browse;
import testsupport.LocalFolderBrowser;

/**
 * The root list of locations (shown in the folder chooser, here the "pick a file" screen of a
 * signed-out user) and the device storage listed from it.
 */
@RunWith(RobolectricTestRunner.class)
public class RootBrivaRiaTest {
    /**
     * The external storage directory, which setUp registers as the only volume.
     */
    private File storage;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).commit();
        // the device's internal shared storage, as a phone reports it
        storage = Environment.getExternalStorageDirectory();
        // The directory is created so the volume points at a folder that exists.
        storage.mkdirs();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The volume id is "primary", it has a user-visible description, it belongs to the current
        // user, and it is mounted, primary and emulated.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", storage, "Internal shared storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    @Test
    public void rootListOpensDeviceStorage() throws Exception {
        new File(storage, "Music").mkdir();
        new File(storage, "notes.txt").createNewFile();
        // A null path starts the chooser at the root list, a RootBrivaRia.
        DirectoryChooserFragment chooser = openChooser(null);
        BrivaRia root = chooser.getCurrentFragment();
        assertTrue(root instanceof RootBrivaRia);
        waitFor(() -> !root.adapter.entries.isEmpty());

        List<Uri> uris = new ArrayList<>();
        for (FileEntry e : root.adapter.entries) {
            uris.add(e.getUri());
        }
        // the loader's order: volumes first, then the other places, Downloads last
        assertEquals(storage.getPath(), uris.get(0).getPath());
        assertTrue(uris.contains(FileEntry.ADD_CLOUD_URI));
        // The last entry's last path segment is the Downloads folder name.
        assertEquals(Environment.DIRECTORY_DOWNLOADS, uris.get(uris.size() - 1).getLastPathSegment());

        // Clicking the first entry, the storage volume, replaces the root with a LocalBrivaRia of
        // that folder.
        root.onEntryClicked(root.adapter.entries.get(0));
        waitFor(() -> chooser.getCurrentFragment() instanceof LocalBrivaRia
                && names(chooser.getCurrentFragment()).size() == 2);
        // Only file-scheme entries are counted, which leaves the two items created above.
        assertEquals(List.of("Music", "notes.txt"), names(chooser.getCurrentFragment()));
    }

    @Test
    public void rootListInTheBrowserOpensDeviceStorage() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        BrivaRia root = b.open(FileEntry.rootUri);
        assertTrue(root instanceof RootBrivaRia);
        // The device entry is found by its path, not its position; get() throws if no entry
        // matches.
        FileEntry device = root.adapter.entries.stream()
                .filter(e -> storage.getPath().equals(e.getUri().getPath())).findFirst().get();
        Browse.tap(root, device.getName());
        b.until(() -> b.folder() instanceof LocalBrivaRia && storage.getPath().equals(b.folder().getCurrentUri().getPath()));
    }

    @Test
    public void deviceStorageListensToVolumesOnlyWhileShown() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        BrivaRia dir = b.open(storage);
        assertTrue(dir instanceof LocalBrivaRia);
        // Pausing removes the folder from StorageVolumeManager.listeners.
        b.lifecycle.pause();
        assertFalse(StorageVolumeManager.listeners.contains(dir));
        b.lifecycle.resume();
        // Resuming adds it back exactly once; a count of 2 would mean it was registered twice.
        assertEquals(1, Collections.frequency(StorageVolumeManager.listeners, dir));
    }

    @Test
    public void longClickOnMyDocumentsWithoutUriIsNotHandled() throws Exception {
        BrivaRia root = openChooser(null).getCurrentFragment();
        // the entry openEntryItem hands to the host: My Documents with an empty uri (no scheme)
        assertFalse(root.onEntryLongClicked(new MyDocumentsEntry("My Documents", Uri.EMPTY, ""), null));
    }

    @Test
    public void folderOutsideEveryVolumeIsUnmounted() throws Exception {
        // A temporary folder outside the only registered volume.
        File elsewhere = Files.createTempDirectory("nowhere").toFile();
        new File(elsewhere, "a.txt").createNewFile();
        DirectoryChooserFragment chooser = openChooser(Uri.fromFile(elsewhere));
        BrivaRia dir = chooser.getCurrentFragment();
        // Waits until the loader exists and has produced a result.
        waitFor(() -> dir.dirLoader != null && dir.dirLoader.lastResult != null);
        // The result carries an SDCardUnmountedException as its error rather than a listing.
        assertTrue(dir.dirLoader.lastResult.error instanceof SDCardUnmountedException);
    }

    /**
     * A null path opens the root list; a file Uri opens that folder. Returns once a current
     * fragment exists, which may still be loading.
     */
    private static DirectoryChooserFragment openChooser(Uri path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSaver.class)
                .putExtra("mode", FileSaverMode.PickFile).putExtra("path", path);
        FileSaver saver = Robolectric.buildActivity(FileSaver.class, intent).setup().get();
        waitFor(() -> saver.getDirectoryChooser() != null && saver.getDirectoryChooser().getCurrentFragment() != null);
        return saver.getDirectoryChooser();
    }

    /**
     * Keeps only entries with a file-scheme Uri, dropping the entries that are not local files.
     */
    private static List<String> names(BrivaRia dir) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : dir.adapter.entries) {
            if ("file".equals(e.getUri().getScheme())) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /**
     * Polls like ZipBrivaRiaTest.waitFor: up to 200 rounds of looper idle and a 25 ms sleep, about
     * 5 seconds, then a last idle and the "timed out" assertion.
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
