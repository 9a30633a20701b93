/*
 * Runnable whose taskType picks the action: types 0 and 2 show a long toast of the string resource
 * in value, type 1 a short one, and other types pass value to each pending purchase listener.
 */
package com.fenlerel.android;

import android.widget.Toast;

import com.fenlerel.registration2.GooglePlayInAppHelper;
import com.fenlerel.registration2.InAppPurchaseApi;

import logging.Logger;

public final class MainThreadTask implements java.lang.Runnable {
    final public int taskType;
    final public int value;

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                int resId = this.value;
                // Duration 1 is Toast.LENGTH_LONG and 0 is LENGTH_SHORT, and a toast needs a
                // Looper thread such as the main one.
                Toast.makeText(BaseApplication.get(), resId, 1).show();
                return;
            }
            case 1: {
                int msgId = this.value;
                Toast.makeText(BaseApplication.get(), msgId, 0).show();
                return;
            }
            case 2: {
                int msgId = this.value;
                Toast.makeText(BaseApplication.get(), msgId, 1).show();
                return;
            }
            default: {
                int result = this.value;
                Logger.log(3, "GooglePlayInApp", "listener.requestFinished(" + result + ") called");

                // Notifying and then clearing under the list's lock means each queued listener is
                // called once and then dropped.
                synchronized (GooglePlayInAppHelper.pendingRequests) {
                    for (InAppPurchaseApi.RequestFinishedListener listener : GooglePlayInAppHelper.pendingRequests) {
                        listener.requestFinished(result);
                    }
                    GooglePlayInAppHelper.pendingRequests.clear();
                }

                return;
            }
        }
    }

    /**
     * The argument order is value first and taskType second.
     */
    public MainThreadTask(int value, int taskType) {
        this.taskType = taskType;
        this.value = value;
    }
}
