package testsupport;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper: keeps the picture set through WallpaperManager.setStream. Robolectric's
 * own wallpaper shadow names a class of API 36 (WallpaperDescription), so under API 35
 * WallpaperManager can't even load. Use with {@code @Config(shadows = DeviceWallpaper.class)}.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
    /** The picture last set as the system wallpaper. */
    public static Bitmap system;

    @Implementation
    protected int setStream(InputStream in, Rect visibleCropHint, boolean allowBackup, int which) {
        system = BitmapFactory.decodeStream(in);
        return 1;
    }
}
