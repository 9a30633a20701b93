/*
 * Runnable whose b picks the call: 0 runs AppEventsLoggerImpl.Companion.a(), and any other value,
 * including constant e's 1, runs SuggestedEventsManager.a().
 */
package com.facebook.appevents;

import com.facebook.appevents.suggestedevents.SuggestedEventsManager;

public final class g_2 implements Runnable
{
	public static final g_2 d = new g_2(0);
	public static final g_2 e = new g_2(1);

	public final int b;

	public g_2(int i)
	{
		b = i;
	}

	@Override
	public final void run()
	{
		switch (b)
		{
		case 0:
			AppEventsLoggerImpl.Companion.a();
			return;
		default:
			SuggestedEventsManager.a();
			return;
		}
	}
}
