/*
 * Runs a given Runnable as background work, with VoidTask's thread naming and error reporting.
 */
package com.fenlerel.threads;

import androidx.annotation.NonNull;

public final class RunnableTask extends VoidTask {
	@NonNull
	public final Runnable runnable;
	public RunnableTask(@NonNull Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void doInBackground() {
		runnable.run();
	}
}
