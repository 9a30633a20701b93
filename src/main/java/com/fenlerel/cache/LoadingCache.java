package com.fenlerel.cache;

import android.net.Uri;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cache for which loading is "atomic" and that guarantees that objects
 * will not be loaded twice when the requests are concurrent.
 */
public abstract class LoadingCache<T, Address>
{
	/**
	 * Keys being fetched right now. The set is also the monitor waiters block on. TreeSet needs
	 * Address to be Comparable.
	 */
	public Set<Address> pendingKeys = new TreeSet<Address>();

	/**
	 * Looks up the cache and then loads the non-cached resource from the
	 * provided URI and then returns it.
	 */
	public final T load(Uri uri) throws IOException
	{
		T result;
		Address key = toKey(uri);

		synchronized(pendingKeys)
		{
			// If some other thread is in the process of loading the object
			// asynchronously the wait for it to finish.
			while(pendingKeys.contains(key))
			{
				try
				{
					pendingKeys.wait();
				}
				catch (InterruptedException e)
				{
					// more likely we want to execute, then ok let's try to
					// execute if we can
				}
			}

			// Now that the other thread has finished press on (assume for now
			// the load method will fail if it is called again and integrity of
			// cache must be preserved) or return if some other thread
			// has done the load while we were waiting for it to finish
			result = getCached(key);
			// The key is marked pending inside the lock, so a second thread asking for it waits
			// instead of fetching it again.
			if(null == result)
				pendingKeys.add(key);
			else
				return result;
		}

		// Now that no two threads can be here do the load if we didn't return
		// in the inner if.
		try
		{
			// Fetching happens outside the lock, so different keys load in parallel.
			result = fetch(uri, key);
		}
		finally
		{
			synchronized(pendingKeys)
			{
				// Finally so we don't forget to erase the element from the set even in the case of exceptions.
				pendingKeys.remove(key);
				// Waiters may want different keys, so all are woken and each re-checks its own.
				pendingKeys.notifyAll();
			}
		}

		return result;
	}

	public abstract T getCached(Address key);

	public abstract T fetch(Uri uri, Address key) throws IOException;

	public abstract Address toKey(Uri uri);
}
