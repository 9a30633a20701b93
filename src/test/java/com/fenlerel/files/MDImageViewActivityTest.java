/*
 * Puts images and one non-image file in a new local folder and taps an image in the browser. The
 * viewer activity is then built from the first intent that the tap started. Both tests start their
 * own folder browser, so neither depends on the other's files. The first test checks paging and
 * the info dialog; the second checks the bottom menu's exact items.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import com.fenlerel.android.ui.FilePropertiesDialog;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Browse;
import testsupport.LocalFolderBrowser;

/**
 * G: a photo tapped in a folder opens in the image viewer, which pages through the images of the
 * folder; the info button shows the photo's properties.
 */
@RunWith(RobolectricTestRunner.class)
public class MDImageViewActivityTest {

    @Test
    public void pagesThroughTheFolderAndShowsInfo() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("Pictures");
        // Four files, three of them images: the adapter count of 3 awaited below shows notes.txt
        // is left out of the pager. Each file holds a single byte.
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        }
        b.open(dir);
        Browse.tap(b.folder(), "b.png");
        b.until(() -> !b.started.isEmpty());
        Intent open = b.started.get(0);
        assertEquals(MDImageViewActivity.class.getName(), open.getComponent().getClassName());

        MDImageViewActivity viewer = Robolectric.buildActivity(MDImageViewActivity.class, open).setup().get();
        // The pager is ready only when its adapter exists and holds 3 items. The checks that
        // follow expect name order: a.jpg at 0, b.png at 1, c.jpg at 2, so the tapped b.png opens
        // at index 1.
        b.until(() -> viewer.pager.getAdapter() != null && viewer.pager.getAdapter().getCount() == 3);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("b.png", viewer.getCurrentEntry().getName());

        viewer.pager.setCurrentItem(2);
        assertEquals("c.jpg", viewer.getCurrentEntry().getName());

        // The info item is passed straight to onMenuItemClick rather than clicked as a view; it
        // must show a FilePropertiesDialog.
        viewer.onMenuItemClick(viewer.bottomToolbar.getMenu().findItem(R.id.info_button));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilePropertiesDialog);
    }

    @Test
    public void bottomMenuListsEachItemOnce() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("Pictures");
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        b.open(dir);
        Browse.tap(b.folder(), "a.jpg");
        b.until(() -> !b.started.isEmpty());
        MDImageViewActivity viewer = Robolectric.buildActivity(MDImageViewActivity.class, b.started.get(0)).setup().get();
        Menu menu = viewer.bottomToolbar.getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        // The comparison is on an ordered list, so an extra, missing, reordered or duplicated item
        // fails the test.
        assertEquals(Arrays.asList(R.id.share_button, R.id.info_button, R.id.set_as_wallpaper, R.id.delete_button), ids);
    }
}
