package com.facebook.appevents;

import android.net.Uri;

import com.fenlerel.android.ui.qualabex.QualaBexView;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import app.cloud.cache.CloudCacheManager;
import app.remote.ApiClient;
import app.remote.ResultCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * b picks the case and the types d and e are cast to. A mismatch throws ClassCastException when
 * run.
 */
public final class i_2 implements Runnable
{
	public final int b;
	public final Object d;
	public final Object e;

	public i_2(Object obj1, Object obj2, int i)
	{
		b = i;
		d = obj1;
		e = obj2;
	}

	@Override
	public final void run()
	{
		switch (b)
		{
		case 3:
			QualaBexView.runWhenAllDone((AtomicInteger) d, (Runnable) e);
			return;
		case 4:
			((ApiClient.RemoteCall) d).executeAsync((ResultCallback) e);
			return;
		default:
		{
			final MSCloudAccount mcc = (MSCloudAccount) d;
			final Uri uri = (Uri) e;
			// The cache entry is keyed by the URI string and removed while holding the account
			// client's lock.
			synchronized (mcc.client)
			{
				CloudCacheManager.getInstance().removeEntry(uri.toString());
			}
			return;
		}
		}
	}
}
