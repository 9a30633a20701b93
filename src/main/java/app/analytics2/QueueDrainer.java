/*
 * Runs queued Starter objects one at a time: each run takes one starter and hands it a fresh
 * drainer for the rest of the queue plus the completion callback, which the starter may call to
 * stop early.
 */
package app.analytics2;

import android.app.NotificationManager;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.analytics.Starter;
import app.util2.DialogUtils;

import java.util.Objects;
import java.util.Queue;

public final class QueueDrainer implements Runnable {
	public final Queue<Starter> pending;
	public final Runnable onComplete;

	public QueueDrainer(Queue<Starter> pending, Runnable onComplete) {
		this.pending = pending;
		this.onComplete = onComplete;
	}

	@Override
	public void run() {
		// An empty queue, including one emptied by earlier runs, posts the completion callback
		// through DialogUtils.
		if (pending.isEmpty()) {
			DialogUtils.post(onComplete);
		} else {
			Starter starter = pending.poll();
			Objects.toString(starter);
			NotificationManager notificationManager = EnumerateFilesService.notificationManager;
			// the next starter continues with a drainer for the rest of the queue
			starter.start(new QueueDrainer(pending, onComplete), onComplete);
		}
	}
}
