/*
 * Loads entry thumbnails on a thread pool, hands them to list view holders and caches the results
 * in memory. Each ThumbnailTask is bound to one EntryViewHolder through setHolder, which keeps
 * tasksByKey and the holder's animationHandle pointing back at the task. Binding a new task to a
 * holder detaches the old one, so the old result no longer reaches that view. While suspended, new
 * tasks wait in pendingTasks and run when setSuspended(false) or run() resumes. Loaded bitmaps go
 * into cachedBitmaps by alphaKey and into memoryCache by key, and EMPTY_MARKER records failed
 * loads.
 */
package app.browser.vault;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.concurrent.ResultTask;
import filesource.FileEntry;

public final class ThumbnailManager implements Runnable {

    public ThumbnailManager() {
        // The cache gets one eighth of the heap limit in kilobytes, matching ThumbnailCache's
        // per-kilobyte sizeOf. A 256 MB limit gives 262144 KB and a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        memoryCache = new ThumbnailCache(this, cacheSize);
    }

    /**
     * The key combines URI, timestamp and size, so a changed file gets a different key from its
     * earlier thumbnail.
     */
    public static String buildKey(FileEntry entry) {
        final StringBuilder sb = new StringBuilder("");
        sb.append(entry.getUri().toString());
        sb.append("_");
        sb.append(entry.getTimestamp());
        sb.append("_");
        sb.append(entry.getSize());
        return sb.toString();
    }

    public boolean suspended;

    public final void setThumbnail(ImageView iconView, Bitmap bitmap) {
        if (iconView instanceof ImageViewThemed) {
            ((ImageViewThemed) iconView).setMakeWhite(false);
        }
        iconView.setImageBitmap(bitmap);
    }

    public final void setSuspended(boolean suspend) {
        // A repeated call with the current value returns here, so pending tasks run only on an
        // actual resume.
        if (this.suspended == suspend) {
            return;
        }

        this.suspended = suspend;

        final String state = suspend ? "suspending" : "resuming";
        if (DebugFlags.THUMBS_MGR_LOGS.on) {
            System.out.printf("ThumbsMgr   %-8s\n", state);
        }

        if (suspend) {
            return;
        }

        // When the flag is set to false, all the pending tasks are executed
        // and removed from the pending tasks.
        for (final ThumbnailTask pendingTask : pendingTasks) {
            pendingTask.run();
        }
        pendingTasks.clear();
    }

    @Override
    public final void run() {
        setSuspended(false);
    }

    /**
     * A Class object serves as the sentinel cached for failed loads; ThumbnailCache counts it as 0
     * KB.
     */
    public static final Class<ThumbnailManager> EMPTY_MARKER = ThumbnailManager.class;
    /**
     * Static counter that gives each task a sequential id for log lines.
     */
    public static int taskCounter;

    public static void log(final String event, final EntryViewHolder holder, final int taskId, final String key) {
        if (!DebugFlags.THUMBS_MGR_LOGS.on)
            return;

        final String holderStr = holder != null ? new StringBuilder("").append(holder.instanceId).toString() : "";
        final String taskIdStr = taskId >= 0 ? ("" + taskId) : "";
        System.out.printf("ThumbsMgr   %-8s   task:%3s   holder:%3s   %s\n", event, taskIdStr, holderStr, key.replace("\0", "_"));
    }

    /**
     * Pool sized to the processor count plus one, shared by all thumbnail loads.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);

    /**
     * Keyed by alphaKey. ThumbnailCache removes an entry here when the matching memory-cache entry
     * goes, but only while it still maps to that same bitmap.
     */
    public final ConcurrentHashMap<String, Bitmap> cachedBitmaps = new ConcurrentHashMap<>();

    public final ThumbnailCache memoryCache;

    /**
     * Maps a key to the task currently bound to a holder. setHolder adds and removes entries and
     * asserts at most one bound task per key.
     */
    public final HashMap<String, ThumbnailTask> tasksByKey = new HashMap<>();

    public ArrayList<ThumbnailTask> pendingTasks = new ArrayList<>();

    public final class ThumbnailTask extends ResultTask implements Runnable {
        public final String key;
        public final String alphaKey;

        @Nullable
        public EntryViewHolder holder;

        public final FileEntry entry;
        public final int width;
        public final int height;

        /**
         * True only while the constructor runs, so setHolder logs the binding as init rather than
         * retarget.
         */
        public boolean initializing = true;

        public final int taskId = taskCounter++;

        public ThumbnailTask(final EntryViewHolder holder, final FileEntry entry,final String key, final String alphaKey) {
            this.key = key;
            this.alphaKey = alphaKey;
            this.entry = entry;
            this.setHolder(holder);

            // The size comes from the first holder and stays fixed even if the task is later
            // retargeted to another holder.
            this.width = holder.thumbWidth;
            this.height = holder.thumbHeight;

            // setHolder must come first, because run does nothing without a holder.
            if (suspended) {
                pendingTasks.add(this);
            } else {
                run();
            }

            initializing = false;
        }

        @Override
        @Nullable
        public final Object compute() {
            return entry.getThumbnail(width, height);
        }

        @Override
        public final void onPostExecute(@Nullable final Object result) {
            final Bitmap bitmap = (Bitmap) result;
            if (bitmap == null) {
                logEvent("failed");

                // A failed load is cached as EMPTY_MARKER under the full key, costing no cache
                // size, and no view is updated.
                memoryCache.put(key, EMPTY_MARKER);
            }

            else {
                logEvent("write");

                // The bitmap is stored even when the holder was already detached, so the load is
                // not wasted.
                cachedBitmaps.put(alphaKey, bitmap);
                memoryCache.put(key, bitmap);

                if (holder != null) {
                    logEvent("win");

                    final ImageView iconView = holder.iconView;
                    setThumbnail(iconView, bitmap);

                    final ImageView placeholder = holder.getImageView(R.id.grid_icon_placeholder);
                    if (placeholder != null) {
                        placeholder.setImageResource(0);
                        placeholder.setVisibility(View.GONE);
                    }

                    // Unbinding after delivery removes the key from tasksByKey and clears the
                    // holder's handle, so another task can bind to either.
                    setHolder(null);
                }
            }
        }

        // Executes the task immediately
        @Override
        public final void run() {
            if (holder == null) {
                return;
            }

            logEvent("exec");
            // Starts the task on the shared pool with an empty argument array; compute runs there,
            // and the result then goes to onPostExecute.
            executeOnExecutor(executor, new Void[0]);
        }

        public final void setHolder(final EntryViewHolder holder) {
            // Binding the holder already bound fails the assertion and changes nothing.
            if (this.holder == holder) {
                Debug.checkAssert(false);
                return;
            }

            if (holder != null) {
                if (initializing) {
                    log(suspended ? "init-sus" : "init-exe", holder, taskId, key);
                } else {
                    log("retarget", holder, taskId, key);
                }
            } else {
                logEvent("cancel");
            }

            // Detaching clears both sides of the link and asserts that this task was registered
            // under its key and was the holder's current task.
            if (this.holder != null) {
                Debug.checkAssert(tasksByKey.remove(key) == this);
                Debug.checkAssert(this.holder.animationHandle == this);
                this.holder.animationHandle = null;
                this.holder = null;
            }

            if (holder != null) {
                // A holder carries one task at a time, so any older task bound to it is detached
                // first, which also removes that task from tasksByKey.
                if (holder.animationHandle != null) {
                    Debug.checkAssert(holder.animationHandle != this);
                    holder.animationHandle.setHolder(null);
                }
                Debug.checkAssert(tasksByKey.put(key, this) == null);
                Debug.checkAssert(holder.animationHandle == null);

                this.holder = holder;
                holder.animationHandle = this;
            }
        }

        public final void logEvent(final String event) {
            log(event, holder, taskId, key);
        }
    }
}
