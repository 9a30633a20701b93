/*
 * Sets a file's content as the wallpaper in the background. compute opens the entry's stream,
 * passes it to WallpaperManager.setStream and returns a Boolean. onPostExecute shows an error
 * toast on failure and reports the result to the optional callback.
 */
package navigation;

import android.app.WallpaperManager;
import android.widget.Toast;

import app.concurrent.ResultTask;
import app.util.IoUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

import java.io.IOException;
import java.io.InputStream;

public final class WallpaperSetTask extends ResultTask {

    public final FileEntry fileSource;

    public final WallpaperCropHelper.WallpaperCallback listener;


    @Override
    public Object compute() {

        Boolean result = Boolean.FALSE;

        InputStream inputStream = null;

        try {

            inputStream = fileSource.openStream();

            // The wallpaper is set only when Debug.checkAssert returns true for the non-null
            // check; otherwise the result stays false.
            if (Debug.checkAssert(inputStream != null)) {
                WallpaperManager
                    .getInstance(BaseApplication.get())
                    .setStream(inputStream);
                result = Boolean.TRUE;
            }

        } catch (IOException e) {

            result = Boolean.FALSE;

        } finally {

            // The stream is closed on every path, including after an IOException.
            IoUtils.closeQuietly(inputStream);
        }

        return result;
    }


    @Override
    public void onPostExecute(final Object o) {

        Boolean result = (Boolean) o;

        if (!result)
            Toast.makeText(BaseApplication.get(), R.string.dropbox_stderr, Toast.LENGTH_SHORT)
                .show();

        // The listener hears both outcomes; on failure it is called after the toast.
        if (listener != null)
            listener.onWallpaperSet(result);
    }


    public WallpaperSetTask(final FileEntry source, final WallpaperCropHelper.WallpaperCallback callback) {

        fileSource = source;

        listener = callback;
    }
}
