/*
 * Search loader whose task lists the loader's Uri and walks the tree below it. doInBackground puts
 * each top-level entry into results first, then descends depth-first through collectEntries,
 * adding every entry below. While the walk runs, refreshRunnable tells the loader its content
 * changed every 500 ms on the main handler. onPreExecute shows the fragment's search bar;
 * onPostExecute and onCancelled stop the refreshes and hide it again.
 */
package deepsearch;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.VoidTask;
import app.filemng.saf.SafFiles;
import app.util.FileUtils2;

import archive.ArchiveUris;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.office.exceptions.NeedsStoragePermission;

import filesource.FileEntry;

import pelvivik.ZipUris;

public class RecursiveDeepSearchLoader extends DeepSearchLoader {

    public RecursiveDeepSearchLoader(@NonNull Uri uri, @NonNull DeepSearchFragment fragment, boolean recursive) {
        super(uri, fragment, recursive, null);
    }

    @NonNull
    @Override
    public final VoidTask createTask(@Nullable String query) {
        return new SearchTask();
    }

    @SuppressLint("StaticFieldLeak")
    public final class SearchTask extends VoidTask {
        @NonNull
        public final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                notifyChanged();
                Handler h = BaseApplication.mainHandler;
                h.removeCallbacks(this);
                // Posting itself again keeps updates coming until onPostExecute or onCancelled
                // removes it.
                h.postDelayed(this, 500);
            }
        };

        /**
         * Adds fe unless needRecursion is set, then descends while isDirectory returns true and the
         * task is not cancelled. A failed listing is skipped so the rest of the tree is still
         * searched.
         */
        public final void collectEntries(FileEntry fe, boolean needRecursion) throws Throwable {

            if (!needRecursion)
                results.put(fe.getUri(), fe);

            if (fe.isDirectory() && !isCancelled()) {
                // Starts empty so a failed listing adds nothing; a null from listEntries is
                // skipped below as well.
                FileEntry[] fes = new FileEntry[0];

                try {
                    fes = UriOps.listEntries(fe.getUri(), cacheEnabled);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (fes != null) {
                    // Recursion depth follows folder depth. Entries are keyed by Uri, so a Uri met
                    // twice keeps the last entry.
                    for (FileEntry ch : fes)
                        collectEntries(ch, false);
                }
            }
        }

        @Override
        public void doInBackground() {
            Uri toListUri = uri;
            // A content Uri is searched only when its path has a zip or rar extension, after
            // conversion to the matching archive Uri. Any other content Uri ends the task with no
            // results.
            if (uri.getScheme().equals("content")) {
                if (BaseEntry.isZipName(FileUtils2.getExtension(uri.getPath()))) {
                    toListUri = ZipUris.buildZipUri(uri.toString(), null, null, null);
                } else if (BaseEntry.isRarName(FileUtils2.getExtension(uri.getPath()))) {
                    toListUri = ArchiveUris.toArchiveUri(uri);
                } else {
                    return;
                }
            }
            try {
                if ((SafFiles.getUriSafStatus(toListUri) == SafStatus.REQUEST_STORAGE_PERMISSION) && !BaseApplication.hasReadStoragePermission())
                    throw new NeedsStoragePermission();

                // Results from an earlier run are cleared before listing.
                results.clear();


                FileEntry[] entries = UriOps.listEntries(toListUri, cacheEnabled);
                // Periodic refreshes start only once the top-level listing has returned.
                BaseApplication.mainHandler.postDelayed(refreshRunnable, 500);
                if (entries == null) {
                    return;
                }

                // Top-level entries go in first so they can show before the descent.
                // collectEntries is then called with true so they are not put a second time.
                for (FileEntry fe : entries)
                    if (!shouldSkip(fe))
                        results.put(fe.getUri(), fe);

                for (FileEntry fe : entries)
                    if (!shouldSkip(fe))
                        collectEntries(fe, true);

            } catch (InterruptedException ignored) {
            } catch (Throwable e) {
                // An interruption from cancel(true) ends the search silently. Other failures are
                // stored for loadFromSource.
                setError(e);
            }
        }

        @Override
        public void onPreExecute() {
            fragment.setSearchBarVisible(true);
        }

        @Override
        public void onCancelled() {
            BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
            fragment.setSearchBarVisible(false);
        }

        @Override
        public void onPostExecute() {
            notifyChanged();
            BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
            fragment.setSearchBarVisible(false);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            notifyChanged();
        }

        public final void notifyChanged() {
            onContentChanged();
        }
    }
}
