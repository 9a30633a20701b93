/*
 * Sets a file as the device wallpaper, preferring the system crop-and-set screen. The URI is
 * resolved asynchronously through UriOps, and then WallpaperManager's crop intent is started
 * through the caller's ActivityLauncher. If building or starting that intent throws,
 * WallpaperSetTask writes the file's stream directly on the thread-pool executor. A launcher that
 * also implements WallpaperCallback is told the outcome of that direct path.
 */
package navigation;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

public final class WallpaperCropHelper {

    public static void cropAndSetWallpaper(@NonNull final ActivityLauncher launcher, @Nullable Uri uri, @NonNull final FileEntry fileEntry) {

        // This request code comes back to the launcher with the crop activity's result.
        final int WALLPAPER_MANAGER_CROP_AND_SET_WALLPAPER_REQUEST_CODE = 6699;

        // A null URI falls back to the entry's own URI.
        if (uri == null)
            uri = fileEntry.getUri();

        // Only launchers that also implement WallpaperCallback are notified; for any other
        // launcher null is passed, and WallpaperSetTask then skips the callback.
        final WallpaperCallback callback = (launcher instanceof WallpaperCallback) ? (WallpaperCallback) launcher : null;

        UriOps.getEntryAsync(uri, fileEntry, new UriOps.UriCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onResult(@Nullable final Uri uri) {

                // A null resolved URI ends the flow with an error toast, and no callback is
                // invoked.
                if (uri == null) {
                    Toast.makeText(BaseApplication.get(), R.string.dropbox_stderr, Toast.LENGTH_SHORT)
                        .show();
                } else {
                    // Any Throwable from building or starting the intent, not only a missing
                    // cropper, leads to the direct set below.
                    try {

                        Intent intent = WallpaperManager
                            .getInstance(BaseApplication.get())
                            .getCropAndSetWallpaperIntent(uri);
                        launcher.startActivityForResult(intent, WALLPAPER_MANAGER_CROP_AND_SET_WALLPAPER_REQUEST_CODE);

                    } catch (Throwable e) {

                        // Cropping is not available, set the wallpaper directly
                        new WallpaperSetTask(fileEntry, callback)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }
        }, null);
    }




    public interface WallpaperCallback {

        void onWallpaperSet(boolean value);
    }




    public interface ActivityLauncher {

        void startActivityForResult(Intent intent, int i);
    }
}
