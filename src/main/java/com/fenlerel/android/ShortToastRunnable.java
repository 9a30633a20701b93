/*
 * Shows a short toast of the given string resource on the application context each time it runs.
 */
package com.fenlerel.android;

import android.widget.Toast;

public final class ShortToastRunnable implements Runnable {
    public final int messageId;
    @Override
    public final void run() {
        Toast.makeText(BaseApplication.get(), messageId, Toast.LENGTH_SHORT).show();
    }

    public ShortToastRunnable(int messageId) {
        this.messageId = messageId;
    }
}
