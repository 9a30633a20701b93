/*
 * Exercises favourites in a local folder browser. It adds a file from the entry menu, finds and
 * removes it in the favourites list, keeps a saved local favourite across a save, and checks that
 * a free account is sent to go-premium instead. Each test first calls open, which starts the
 * browser with a feature map, creates a folder holding a.txt and shows that folder. The MDP-A map
 * makes the account premium; null leaves it free.
 */
package app.bookmarks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import testsupport.LocalFolderBrowser;

/** Favourites: add a local file, find it in the favourites list, remove it; premium only. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {
    LocalFolderBrowser b;
    File dir;

    /**
     * Must run before anything that reads b or dir; a.txt is the row the entry menu acts on in
     * every test.
     */
    void open(Map<String, String> features) throws Exception {
        b = LocalFolderBrowser.start(features);
        dir = LocalFolderBrowser.newFolder("fav");
        Files.write(new File(dir, "a.txt").toPath(), "a".getBytes());
        b.open(dir);
    }

    @Test
    public void addListAndRemoveAFavourite() throws Exception {
        open(Map.of("MDP-A", "yes"));
        Uri file = Uri.fromFile(new File(dir, "a.txt"));
        b.entryMenu(R.id.add_bookmark, "a.txt");
        b.until(() -> BookmarkManager.containsBookmark(file));

        b.open(FileEntry.FAVORITES_URI);
        b.until(() -> b.entry("a.txt") != null);
        b.entryMenu(R.id.delete_bookmark, "a.txt");
        b.until(() -> !BookmarkManager.containsBookmark(file));
        // reload() refetches the listing, and the wait ends only once a listing exists without
        // a.txt, so a stale listing that still shows it does not pass.
        b.until(() -> b.reload().adapter != null && b.entry("a.txt") == null);
        // Removing the favourite must leave the file itself on disk.
        assertTrue(new File(dir, "a.txt").exists());
    }

    @Test
    public void aLocalFavouriteStaysFoundAfterASave() throws Exception {
        open(Map.of("MDP-A", "yes"));
        Uri file = Uri.fromFile(new File(dir, "a.txt"));
        Uri drive = Uri.parse("account://mscloud/u1/d.txt*k1");
        BookmarkStore store = BookmarkStore.getInstance();
        store.saveBookmark("a.txt", file, "txt", false, 1, 1, false, false);
        // The second entry is saved with its last flag true, unlike the local one saved with
        // false.
        store.saveBookmark("d.txt", drive, "txt", false, 1, 1, false, true);
        // at the next start nothing is cached yet, and the drive favourites are saved first
        store.changedUris.clear();
        // With changedUris emptied, the save must still leave the local favourite findable.
        BookmarkManager.saveBookmarks();
        assertTrue(BookmarkManager.containsBookmark(file));
        // Both entries are deleted so they do not remain in the store after this test.
        BookmarkManager.deleteBookmark(file, false);
        BookmarkManager.deleteBookmark(drive, true);
    }

    @Test
    public void aFreeAccountIsOfferedPremiumInstead() throws Exception {
        open(null);
        b.entryMenu(R.id.add_bookmark, "a.txt");
        // For a free account the add starts an activity instead, which b.started records; the
        // first one must be the go-premium screen.
        b.until(() -> !b.started.isEmpty());
        assertEquals(GoPremiumMD.class.getName(), b.started.get(0).getComponent().getClassName());
        assertFalse(BookmarkManager.containsBookmark(Uri.fromFile(new File(dir, "a.txt"))));
    }
}
