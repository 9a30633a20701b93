package cache;

import android.net.Uri;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Base class that helps to cache arbitrary loaded data.
 */
public abstract class KeyedLoadCache<T, Address> {
    // element is put while loading data associated with this address, to prevent loading to the same destination simultaneously
    public TreeSet pendingKeys = new TreeSet();

    /**
     * Loads data for the given uri, with or without caching.
     * Supports simultaneous loads for the same uri (but only one load will be performed in this case).
     */
    public final T get(Uri uri) throws IOException {
        // Every caller maps the uri to its key first, so callers asking for the same address share
        // one load.
        Address key = toKey(uri);
        synchronized (pendingKeys) {
            // A loop, not a single wait: notifyAll wakes every waiter, and another thread may take
            // the key again before this one runs.
            while (pendingKeys.contains(key))
                try {
                    pendingKeys.wait();
                } catch (InterruptedException ignored) {
                }

            // This is checked only once the key is free, so a waiter gets the file the finished
            // load stored instead of loading it again.
            T result = getCached(key);

            if (result != null)
                return result;

            pendingKeys.add(key);
            // now key is prevented from any other gets and puts
        }

        try {
            return fetch(uri, key);
        } finally {
            // This runs even when fetch throws, so waiters wake up and one of them retries the
            // load.
            synchronized (pendingKeys) {
                pendingKeys.remove(key);
                pendingKeys.notifyAll();
            }
        }
    }


    /**
     * Converts uri to cache address (for example, file from disk). 
     * For same uri of same contents must return same address.
     */
    public abstract Address toKey(Uri uri);

    /**
     * Loads data for non-null address.
     */
    public abstract T fetch(Uri uri, Address key) throws IOException;

    /**
     * Returns data from cache for non-null address. 
     * May return null if no data was previously associated with this address.
     */
    public abstract T getCached(Address key);
}
