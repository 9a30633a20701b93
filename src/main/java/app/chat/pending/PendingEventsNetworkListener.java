/*
 * Shared network-state listener that starts PendingEventsIntentService processing each time
 * connectivity is reported as restored; a disconnect does nothing.
 */
package app.chat.pending;

import com.fenlerel.android.NetworkStateController;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

public final class PendingEventsNetworkListener implements NetworkStateController.NetworkStateListener
{
	public static final PendingEventsNetworkListener instance = new PendingEventsNetworkListener();
	
	@Override
	public final void onNetworkStateChanged(boolean connected)
	{
		if (connected)
			PendingEventsIntentService.processPendingEvents();
	}
}
