package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.android.ui.FilePropertiesDialog;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.filebrowser.actions.FileOpener;
import eula.EulaUtils;
import testsupport.TestServers;

/**
 * G: a photo tapped in the browser opens in the image viewer, which pages through the images of
 * its folder; the info button shows its properties.
 */
@RunWith(RobolectricTestRunner.class)
public class MDImageViewActivityTest {
    @Before
    public void setUp() {
        TestServers.maker();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).commit();
    }

    @Test
    public void pagesThroughTheFolderAndShowsInfo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        }
        SoldaTraBrowser browser = Robolectric.buildActivity(SoldaTraBrowser.class,
                new Intent(RuntimeEnvironment.getApplication(), SoldaTraBrowser.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(browser).clearNextStartedActivities();
        FileOpener.lastOpenTime = -9000;
        browser.openEntry(null, new FileListEntry(new File(dir, "b.png")), null);
        waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(MDImageViewActivity.class.getName(), open.getComponent().getClassName());

        MDImageViewActivity viewer = Robolectric.buildActivity(MDImageViewActivity.class, open).setup().get();
        waitFor(() -> viewer.pager.getAdapter() != null && viewer.pager.getAdapter().getCount() == 3);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("b.png", viewer.getCurrentEntry().getName());

        viewer.pager.setCurrentItem(2);
        assertEquals("c.jpg", viewer.getCurrentEntry().getName());

        viewer.onMenuItemClick(viewer.bottomToolbar.getMenu().findItem(R.id.info_button));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilePropertiesDialog);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
