/*
 * Checks that choosing "Set as wallpaper" for a local PNG puts that picture on the device
 * wallpaper. Setup writes a 40 by 30 blue image into a new folder and opens the browser there. The
 * test then uses the entry menu and waits for the DeviceWallpaper shadow to receive a bitmap.
 */
package navigation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;
import testsupport.DeviceWallpaper;

/**
 * Set a local picture as wallpaper (entry menu "Set as wallpaper"): the system crop screen takes
 * content uris only, so a local file is set directly (WallpaperSetTask).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpaper.class)
public class WallpaperCropHelperTest {
    LocalFolderBrowser b;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("wall");
        // The width of 40 is the value the test checks at the end.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sea.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        b.open(dir);
    }

    @Test
    public void aLocalPictureIsSetDirectly() {
        // The field is static, so a bitmap left by an earlier test is cleared first; otherwise the
        // wait below could end at once.
        DeviceWallpaper.system = null;
        b.entryMenu(R.id.set_as_wallpaper, "sea.png");
        b.until(() -> DeviceWallpaper.system != null);
        // 40 is the width drawn in setUp, so the stored bitmap keeps the picture's own width.
        assertEquals(40, DeviceWallpaper.system.getWidth());
    }
}
