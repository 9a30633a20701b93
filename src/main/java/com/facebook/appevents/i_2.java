package com.facebook.appevents;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.login.LoginLogger;
import com.fenlerel.android.ui.qualabex.QualaBexView;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesAdapter;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import app.cloud.cache.CloudCacheManager;
import events.Event;
import events.EventListener;
import app.remote.ApiClient;
import app.remote.ResultCallback;

import java.util.Iterator;
import java.util.Map;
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
		case 0:
			UserDataStore.a((String) d, (String) e);
			return;
		case 1:
			LoginLogger.a((LoginLogger) d, (Bundle) e);
			return;
		case 2:
		{
			final Map.Entry entry = (Map.Entry) d;
			final Event event = (Event) e;
			((EventListener) entry.getKey()).onEvent(event);
			return;
		}
		case 3:
			QualaBexView.runWhenAllDone((AtomicInteger) d, (Runnable) e);
			return;
		case 4:
			((ApiClient.RemoteCall) d).executeAsync((ResultCallback) e);
			return;
		case 5:
		{
			final MessagesAdapter adapter = ((MessagesListFragment) d).adapter;
			final long eventId = ((GroupEventInfo) e).getEventId();
			// Scanning and removal both happen while holding the adapter's lock.
			synchronized (adapter)
			{
				int i;
				Iterator<MessageItem> iterator = adapter.items.iterator();
				// Finds the position of the message belonging to the removed event
				for (i = 0; iterator.hasNext() && iterator.next().getEventId() != eventId; ++i) { }
				// With no match, i ends equal to the size and nothing is removed. Only the first
				// matching message is removed.
				if (i < adapter.items.size())
				{
					adapter.items.remove(i);
					adapter.notifyDataSetChanged();
				}
			}
			return;
		}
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
