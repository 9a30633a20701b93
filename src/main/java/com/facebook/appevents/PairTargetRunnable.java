/*
 * Runs one of three deferred actions chosen by kind: case 3 passes an AtomicInteger and a Runnable
 * to QualaBexView.runWhenAllDone, case 4 starts an async remote call with its result callback, and
 * any other kind, such as 0, removes the cache entry keyed by a URI's string.
 */
package com.facebook.appevents;

import android.net.Uri;

import com.fenlerel.android.ui.qualabex.QualaBexView;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import app.cloud.cache.CloudCacheManager;
import app.remote.ApiClient;
import app.remote.ResultCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * kind picks the case and the types first and second are cast to. A mismatch throws
 * ClassCastException when run.
 */
public final class PairTargetRunnable implements Runnable
{
	public final int kind;
	public final Object first;
	public final Object second;

	public PairTargetRunnable(Object obj1, Object obj2, int i)
	{
		kind = i;
		first = obj1;
		second = obj2;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
		case 3:
			QualaBexView.runWhenAllDone((AtomicInteger) first, (Runnable) second);
			return;
		case 4:
			((ApiClient.RemoteCall) first).executeAsync((ResultCallback) second);
			return;
		default:
		{
			final MSCloudAccount mcc = (MSCloudAccount) first;
			final Uri uri = (Uri) second;
			// The removal holds the account's client lock, so it cannot interleave with other code
			// synchronizing on that same client object.
			synchronized (mcc.client)
			{
				CloudCacheManager.getInstance().removeEntry(uri.toString());
			}
			return;
		}
		}
	}
}
