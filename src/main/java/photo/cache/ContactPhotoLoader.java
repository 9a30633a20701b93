/*
 * Loads contact and cloud photos as Bitmaps through one ImageCache with a memory layer and a disk
 * layer, keeping one loader per signed-in user. Callers use loadPhoto or loadPhotoByUri, which
 * answer from memory at once or pass a PhotoTaskFactory to enqueueLoad. enqueueLoad starts one
 * background PhotoTask per key and parks later callers for that key until the task finishes. Each
 * task tries memory, then disk, then its source, stores any result in the cache and reports
 * through a ResultCallback that may move to the main thread. invalidate removes entries, and
 * release closes the disk cache.
 */
package photo.cache;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.login.LoginFactory;

import app.cache.ImageCache;
import app.concurrent.BackgroundThread;
import app.concurrent.VoidTask;
import codec.FileNameEncoder;
import td.RequestQueueHolder;
import app.util.FileUtils;
import app.util.IoUtils;
import files.api.FilesApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactPhotoLoader {
    public static final String CACHE_AUTHORITY = BaseApplication.get().getPackageName() + ".cachedphotoloader";
    
    /**
     * Holds the user id the loader was built for; getInstance compares it with the current login
     * to decide whether this instance is stale.
     */
    public final String ownerKey;

    public ImageCache.CacheConfig cacheConfig;
    public ImageCache cache;

    public static ContactPhotoLoader instance;

    public int refCount;

    /**
     * Holds URIs that wait for disk removal while a CacheWriteTask runs; scheduled stays true from
     * the start of a task until a run ends with this list empty.
     */
    public final ArrayList<String> pendingUris = new ArrayList<String>();
    public boolean scheduled = false;

    /**
     * Parks callbacks per cache key while a load for that key runs. A key in the map, even with an
     * empty list, means a task is in flight. Access is guarded by synchronizing on the map.
     */
    public final HashMap<String, ArrayList<PhotoCallback>> waitingCallbacks
            = new HashMap<String, ArrayList<PhotoCallback>>();

    /**
     * Synchronized on the class, so two callers cannot both build a loader. When the login's user
     * id differs from ownerKey, the old loader's parked callbacks are dropped and its memory cache
     * is emptied. A new loader is then built for the new user and keeps the old refCount.
     */
    public static synchronized ContactPhotoLoader getInstance() {
        String currentKey = BaseApplication.getLoginInstance().getUserId();
        int saveRefCount = 0;
        if (instance != null && !(ObjectsCompat.equals(currentKey, instance.ownerKey))) {
            synchronized (instance.waitingCallbacks) {
                instance.waitingCallbacks.clear();
            }
            instance.cache.memoryCache.evictAll();
            saveRefCount = instance.refCount;
            instance = null;
        }

        if (instance == null) {
            instance = new ContactPhotoLoader(currentKey);
            instance.refCount = saveRefCount;
        }

        return instance;
    }

    @Nullable
    public static String keyFor(@NonNull String uri) {
        Uri parsed = Uri.parse(uri);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT).authority(CACHE_AUTHORITY)
                .appendPath(FileNameEncoder.encode(parsed.toString())).appendPath("0");

        // validate the uri
        Uri test = builder.build();
        if (ContentResolver.SCHEME_CONTENT.equals(test.getScheme()) &&
                CACHE_AUTHORITY.equals(test.getAuthority())) {
            List<String> path = test.getPathSegments();
            if (path.size() == 2) {
                if ("0".equals(path.get(1))) {
                    return String.format("%d", path.get(0).hashCode());
                }
            }
        }

        return null;
    }

    public ContactPhotoLoader(String ownerKey) {
        // remove the photo cache from the files dir
        FileUtils.deleteRecursively(new File(BaseApplication.get().getFilesDir(), "contactsPhotosCache"));

        File dir = new File(FileUtils.getCacheDirectory().getAbsolutePath()
                + File.separator + "contactsPhotosCache");
        dir.mkdirs();
        File mediaCacheDir = new File(dir, "_tfp_gd");
        mediaCacheDir.mkdirs();

        cacheConfig = new ImageCache.CacheConfig();
        cacheConfig.dir = dir;

        // memory cache
        final long maxMemory = Runtime.getRuntime().maxMemory();
        final long usedMemory = Runtime.getRuntime().totalMemory();
        // Headroom is the heap limit minus the heap's current size, not minus the live objects in
        // it.
        final float availableMemory = maxMemory - usedMemory;
        // Use 20% of the available memory for this memory cache.
        int cacheSize = Math.round(0.2f * availableMemory / 1024);
        // For example, a 256 MB limit with a 64 MB heap leaves 201326592 bytes; 0.2 × that / 1024
        // is 39321.6, which rounds to 39322. A heap already at its limit gives 0, which is raised
        // to 1.
        if (cacheSize <= 0)
            cacheSize = 1;
        cacheConfig.maxSize = cacheSize;

        cache = new ImageCache(cacheConfig);
        this.ownerKey = ownerKey;
    }

    /**
     * Synchronized so concurrent releases decrement refCount one at a time. Only the disk cache is
     * closed here; the memory cache and the instance stay. The assertion flags a count driven
     * negative by an unbalanced release.
     */
    public final synchronized void release() {
        refCount--;
        // close the disk cache once nobody holds the loader
        if (refCount < 1) {
            new BackgroundThread(new CacheCloser(this)).start();
        }
        Debug.assertTrue(refCount >= 0);
    }

    /**
     * The memory entry is dropped under the hashed key at once. Disk removal under the same key is
     * batched so only one CacheWriteTask runs at a time.
     */
    public final void invalidate(String uri) {
        // Matches entries stored under keyFor of the same string, as loadPhotoByUri and the phone
        // path of loadPhoto store them.
        String key = keyFor(uri);
        Bitmap memResult = cache.memoryCache.get(key);
        if (memResult != null)
            cache.memoryCache.remove(key);

        // If no removal task is running, the whole queue, this URI included, is copied and cleared
        // and a task is started. Otherwise the URI waits for the running task's onPostExecute. For
        // example, invalidating a, b and c in quick succession runs [a], then one follow-up task
        // for [b, c].
        pendingUris.add(uri);
        if (!scheduled) {
            List<String> task = new ArrayList<String>(pendingUris);
            scheduled = true;
            pendingUris.clear();
            new CacheWriteTask(cache, task).execute();
        }
    }

    public static final class CacheWriteTask extends VoidTask {
        public final ImageCache cache;
        public final List<String> uris;

        public CacheWriteTask(ImageCache cache, List<String> uris) {
            this.cache = cache;
            this.uris = uris;
        }

        @Override
        public void doInBackground() {
            // A failed removal is logged and skipped, so the rest of the batch still runs.
            for (String uri : uris) {
                try {
                    cache.remove(keyFor(uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPostExecute() {
            // Whatever queued during this run becomes the next batch, and scheduled stays true.
            // Only an empty queue clears scheduled, so that the next invalidate starts a task
            // itself.
            if (!instance.pendingUris.isEmpty()) {
                List<String> task = new ArrayList<String>(instance.pendingUris);
                new CacheWriteTask(instance.cache, task).execute();
                instance.pendingUris.clear();
            } else {
                instance.scheduled = false;
            }
        }
    }

    /**
     * With mainThread set and a call from another thread, onResult is posted to the main handler;
     * otherwise it runs on the calling thread.
     */
    public static abstract class ResultCallback<Result> {
        public volatile boolean cancelled;

        public boolean mainThread;

        public ResultCallback(boolean mainThread) {
            this.mainThread = mainThread;
        }

        public abstract void onResult(Result result);

        public void onError(Exception e) {
        }

        public final void deliver(final Result result) {
            if (mainThread && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancelled is checked when the posted runnable runs, so a cancel made
                        // after posting still suppresses the result.
                        if (!cancelled)
                            onResult(result);
                    }
                });
            } else {
                if (!cancelled)
                    onResult(result);
            }
        }
    }

    public static abstract class PhotoCallback extends ResultCallback<Bitmap> {
        public PhotoCallback() {
            super(true);
        }

        // always delivers on the calling thread
        public PhotoCallback(boolean unused) {
            // The argument is ignored; any value gives a calling-thread callback.
            super(false);
        }
    }

    /**
     * key is used for every memory and disk lookup, and size is the dimension at which results are
     * returned.
     */
    public static abstract class PhotoTask extends BackgroundThread {
        public final PhotoCallback callback;
        public final ImageCache cache;
        public final ImageCache.ImageSize size;
        public final String key;

        public PhotoTask(String key, PhotoCallback callback, ImageCache cache, ImageCache.ImageSize size) {
            this.key = key;
            this.callback = callback;
            this.cache = cache;
            this.size = size;
        }

        /**
         * Memory is tried first at the requested size. Disk is tried next, except for a null key,
         * and a disk read error counts as a miss. A disk hit is put into memory and read back at
         * size, and is resized directly if memory returns nothing. Returns null when both layers
         * miss.
         */
        public final Bitmap loadCachedBitmap() {
            Bitmap result = cache.getFromMemory(key, size);
            if (result == null && key != null) {
                try {
                    result = cache.getFromDisk(key);
                } catch (IOException e) {
                }

                if (result != null) {
                    cache.putToMemory(key, result, size);
                    Bitmap r = cache.getFromMemory(key, size);
                    result = r != null ? r :
                            cache.resizeBitmap(result, size.width, size.height);
                }
            }

            return result;
        }

        public final void deliver(Bitmap bitmap) {
            if (callback != null)
                callback.deliver(bitmap);
        }
    }

    public static final class CloudPhotoTask extends ContactPhotoLoader.PhotoTask {
        public final FileId fileId;
        public final String fileName;


        public CloudPhotoTask(String key, FileId fileId, String fileName, ContactPhotoLoader.PhotoCallback callback,
                       ImageCache cache, ImageCache.ImageSize size) {
            super(key, callback, cache, size);
            this.fileId = fileId;
            this.fileName = fileName;
        }

        @Override
        public void runTask() {
            Bitmap result = loadCachedBitmap();
            if (result == null) {
                FilesApi ua = LoginFactory.getUserInfo();
                FilesIOUtil.CloudReadStream stream = null;
                try {
                    stream = ua.openCloudReadStream(fileId, DataType.thumb, fileName, null);
                    // Any failure while opening or decoding, errors included, leaves result null;
                    // the stream is closed either way.
                    result = BitmapFactory.decodeStream(stream);
                } catch (Throwable t) { }
                IoUtils.closeQuietly(stream);
                // A fetched bitmap is written to the cache, then returned at the requested size. A
                // write failure is logged, and the bitmap is still delivered.
                if (result != null) {
                    try {
                        cache.put(key, result, size);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Bitmap r = cache.getFromMemory(key, size);
                    result = r != null ? r : cache.resizeBitmap(result, size.width, size.height);
                }
            }

            // A null result is delivered too, so waiting callers always hear back.
            deliver(result);
        }
    }

    public static final class ContactPhotoTask extends ContactPhotoLoader.PhotoTask {
        public String contactId;
        public String phoneNumber;

        public ContactPhotoTask(String key, String contactId, String phoneNumber,
                         ContactPhotoLoader.PhotoCallback callback, ImageCache cache,
                         ImageCache.ImageSize size) {
            super(key, callback, cache, size);
            this.phoneNumber = phoneNumber;
            this.contactId = contactId;
        }

        @Override
        public void runTask() {
            Bitmap result = loadCachedBitmap();
            if (result == null && !TextUtils.isEmpty(contactId)) {
                final Context context = BaseApplication.get().getApplicationContext();
                // contactId must be a decimal number; it is parsed only after the empty check.
                final long localId = Long.parseLong(contactId);
                // Without READ_CONTACTS the provider is not queried, and the task goes to the
                // fallback below.
                final boolean hasPermission = DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS);
                try {
                    if (hasPermission) {
                        // true asks the provider for the high-resolution photo when one exists; a
                        // contact without a photo yields a null stream.
                        final InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                                context.getContentResolver(),
                                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(localId)), true
                        );

                        if (input != null) {
                            BufferedInputStream is = new BufferedInputStream(input);
                            result = BitmapFactory.decodeStream(is);
                            is.close();
                            input.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    // no permission to read contacts
                }

                // When loadPhoto built the task, key equals contactId whenever this branch runs,
                // because both paths need a non-empty contactId. A put failure leaves result as
                // the decoded, unresized bitmap.
                if (result != null) {
                    try {
                        cache.put(contactId, result, size);
                        Bitmap r = cache.getFromMemory(key, size);
                        result = r != null ? r :
                                cache.resizeBitmap(result, size.width, size.height);

                    } catch (IOException e) {
                    }
                }
            }

            // Fallback order: the provider result, then a new UrlPhotoTask on its own thread using
            // phoneNumber as the URL with the same key and callback, then null.
            if (result != null) {
                deliver(result);
            } else if (!TextUtils.isEmpty(phoneNumber)) {
                (new ContactPhotoLoader.UrlPhotoTask(key, phoneNumber, callback, cache, size)).start();
            } else {
                deliver(null);
            }
        }
    }

    public static final class UrlPhotoTask extends ContactPhotoLoader.PhotoTask
            implements Response.Listener<Bitmap>, Response.ErrorListener {
        public String url;

        public UrlPhotoTask(String key, String url,
                     ContactPhotoLoader.PhotoCallback callback, ImageCache cache,
                     ImageCache.ImageSize size) {
            super(key, callback, cache, size);
            this.url = url;
        }

        @Override
        public void runTask() {
            Bitmap result = loadCachedBitmap();
            if (result != null) {
                onResponse(result);
            } else {
                // Volley decodes to at most 500×500 with centre-crop into ARGB_8888. Its own
                // response cache is off, so the bitmap is kept only in ImageCache, and the request
                // is tagged with the cache key.
                ImageRequest imageRequest = new ImageRequest(url, this, 500,
                        500, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, this);
                imageRequest.setShouldCache(false);
                imageRequest.setTag(key);
                RequestQueueHolder.getInstance().getRequestQueue().add(imageRequest);
            }
        }

        @Override
        public void onResponse(@Nullable Bitmap result) {
            if (result != null) {
                try {
                    cache.put(key, result, size);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bitmap r = cache.getFromMemory(key, size);
                result = r != null ? r : cache.resizeBitmap(result, size.width, size.height);
            }

            deliver(result);
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            if (callback != null) {
                // cancelled is checked before posting, not when the runnable runs. A cancelled
                // main-thread callback takes the else branch and gets onError on the current
                // thread.
                if (callback.mainThread && Looper.getMainLooper().getThread() != Thread.currentThread()
                        && !callback.cancelled) {
                    BaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                } else {
                    callback.onError(error);
                }
            }
        }
    }

    /**
     * Lets enqueueLoad build a task only when no load for the key is running, passing in its own
     * wrapper callback.
     */
    public interface PhotoTaskFactory {
        PhotoTask create(PhotoCallback callback);
    }

    public final void loadPhoto(String contactId, String phone, final PhotoCallback callback,
                           ImageCache.ImageSize size) {
        // A non-empty contactId is used as the key as it stands. Otherwise the key is
        // keyFor(phone): contactId "" with phone "12345" gives keyFor("12345"). With neither, null
        // is delivered at once.
        String key = !TextUtils.isEmpty(contactId) ? contactId :
                !TextUtils.isEmpty(phone) ? keyFor(phone) : null;
        Bitmap result = cache.getFromMemory(key, size);
        if (result != null) {
            callback.deliver(result);
        } else {
            if (key != null) {
                enqueueLoad(key,
                        new ContactLoaderFactory(this, key, contactId, phone, size), callback);
            } else {
                callback.deliver(null);
            }
        }
    }

    public final void loadPhotoByUri(String uri, final PhotoCallback callback,
                               ImageCache.ImageSize size) {
        // A null uri, or one that keyFor rejects, delivers null.
        String key = uri != null ? keyFor(uri) : null;
        Bitmap result = cache.getFromMemory(key, size);
        if (result != null) {
            callback.deliver(result);
        } else {
            if (key != null) {
                enqueueLoad(key, new UrlLoaderFactory(this, key, uri, size), callback);
            } else {
                callback.deliver(null);
            }
        }
    }

    /**
     * Coalesces loads per key. The first request stores an empty list under the key and starts a
     * task whose wrapper callback runs on the task's thread. The wrapper delivers to this caller,
     * then takes the parked list out under the lock and delivers the same bitmap to each entry.
     * For example, three loads of key k start one task: the first caller gets the bitmap from the
     * wrapper and the other two from the list.
     */
    public final void enqueueLoad(final String key, PhotoTaskFactory factory, final PhotoCallback callback) {
        synchronized (waitingCallbacks) {
            ArrayList<PhotoCallback> callbacks = waitingCallbacks.get(key);
            if (callbacks == null) {
                waitingCallbacks.put(key, new ArrayList<PhotoCallback>());
                PhotoTask task = factory.create(
                        new PhotoCallback(false) {
                            @Override
                            public void onResult(Bitmap result) {
                                if (callback != null) {
                                    callback.deliver(result);
                                }

                                ArrayList<PhotoCallback> waiting;
                                synchronized (waitingCallbacks) {
                                    // Removing the entry reopens the key, so a request after this
                                    // point starts a new task.
                                    waiting = waitingCallbacks.remove(key);
                                }
                                if (waiting != null) {
                                    for (PhotoCallback cb : waiting) {
                                        cb.deliver(result);
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // An error resolves like a null result, so the entry is cleared
                                // and all parked callers hear back.
                                onResult(null);
                            }
                        });
                task.start();
            } else {
                callbacks.add(callback);
            }
        }
    }
}
