/*
 * Declares what a pending-events handler supplies: a task manager, bundle handling, and a pending
 * count.
 */
package app.chat.pending;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.office.chat.ChatBundle;

public interface PendingEventsHandler
{
	PrivoViaManager getTaskManager();
	boolean handleBundle(ChatBundle bundle);
	int getPendingCount();
}
