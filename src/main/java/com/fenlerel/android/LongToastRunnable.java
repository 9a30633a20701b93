/*
 * Shows a long toast of the given string resource on the application context each time it runs.
 */
package com.fenlerel.android;

import android.widget.Toast;

public final class LongToastRunnable implements Runnable {
    public final int messageId;
    @Override
    public final void run() {
        Toast.makeText(BaseApplication.get(), messageId, Toast.LENGTH_LONG).show();
    }

    public LongToastRunnable(int messageId) {
        this.messageId = messageId;
    }
}
