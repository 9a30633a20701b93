/*
 * Tests the Collections tab against a new user's drive folder. The folder is seeded with a jpg in
 * a subfolder and a png at the root (2 pictures), one mp3, one pdf and no video. Counts are read
 * from the tiles held by the adapter and awaited, because they arrive after the tab opens. The
 * first test then opens the pictures tile and checks its files. The second adds a video on disk
 * and triggers a refresh.
 */
package com.fenlerel.fragments.collections;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.library.MdLibraryFragment;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.collections.CollectionAdapter;
import app.collections.CollectionItem;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The Collections tab counts the user's pictures, music, videos and documents in the cloud
 * drive; a tile opens its files.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsHomeFragmentTest {
    private SoldaTraBrowser browser;
    private File drive;

    @Before
    public void setUp() throws Exception {
        TestServers.maker();
        browser = AppLogin.startBrowser();
        ServerUser user = AppLogin.signUpAndSignIn("collector");
        drive = TestServers.maker().driveFolder(user.email);
        new File(drive, "Photos").mkdirs();
        // Each file holds one byte; only the names and folders differ between them.
        for (String name : new String[]{"Photos/a.jpg", "b.png", "song.mp3", "report.pdf"}) {
            Files.write(new File(drive, name).toPath(), new byte[]{1});
        }
    }

    @Test
    public void countsTheDriveAndOpensPictures() {
        CollectionsHomeFragment home = openTab();
        // Waits until the image count reaches 2; the other counts are then read once, without
        // waiting.
        AppLogin.await("the counts", () -> count(home, LibraryType.image) == 2);
        assertEquals(1, count(home, LibraryType.audio));
        assertEquals(0, count(home, LibraryType.video));
        assertEquals(1, count(home, LibraryType.document));

        RecyclerView tiles = home.getRecyclerView();
        // The RecyclerView is measured and laid out by hand at 720 by 4000 pixels so that its tile
        // views exist and findViewById can reach the pictures tile; the large height keeps every
        // tile inside the laid-out area.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 720, 4000);
        tiles.findViewById(R.id.collection_item_pictures).performClick();
        // Waits for both conditions together, because the library fragment can be current before
        // its entries have loaded.
        AppLogin.await("the pictures", () -> browser.getCurrentFragment() instanceof MdLibraryFragment
                && names((BrivaRia) browser.getCurrentFragment()).size() == 2);
        List<String> names = names((BrivaRia) browser.getCurrentFragment());
        // Sorted because the load order is not part of what is tested.
        names.sort(null);
        assertEquals(List.of("a.jpg", "b.png"), names);
    }

    @Test
    public void pullToRefreshRecounts() throws Exception {
        CollectionsHomeFragment home = openTab();
        AppLogin.await("the counts", () -> count(home, LibraryType.image) == 2);
        // Written straight into the drive folder after the first count, so only a recount can
        // report it.
        Files.write(new File(drive, "clip.mp4").toPath(), new byte[]{1});
        home.setRefreshing(true);
        AppLogin.await("the new video", () -> count(home, LibraryType.video) == 1);
    }

    private CollectionsHomeFragment openTab() {
        browser.bottomNavigation.setSelectedItemId(R.id.collections);
        AppLogin.await("the collections", () -> browser.getCurrentFragment() instanceof CollectionsHomeFragment);
        return (CollectionsHomeFragment) browser.getCurrentFragment();
    }

    /**
     * Finds the tile of the given type and returns its count; -2 means no such tile, a value no
     * real count can take, so awaits keep waiting and assertions fail.
     */
    private static int count(CollectionsHomeFragment home, LibraryType type) {
        CollectionAdapter tiles = (CollectionAdapter) home.getRecyclerView().getAdapter();
        for (CollectionItem item : tiles.items) {
            if (item.getType() == type) {
                return item.getItemCount();
            }
        }
        return -2;
    }

    private static List<String> names(BrivaRia folder) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : folder.adapter.entries) {
            // Rows whose name is blank after trimming are skipped, so only real file names are
            // compared.
            if (!e.getName().trim().isEmpty()) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
