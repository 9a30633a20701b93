/*
 * Clears the static SerialNumber2.pendingQueue, then does whatever the inherited run does.
 */
package com.fenlerel.registration2;

public final class ClearCachedNumberRunnable extends SerialNumber2.RunnableQueue {

    @Override
    public final void run() {
        SerialNumber2.pendingQueue = null;
        super.run();
    }
}
