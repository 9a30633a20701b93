/*
 * Turns a billing result into one of two actions: an OK or already-owned response queues the
 * success runnable to run once the serial number has loaded, and any other response runs the
 * failure task at once.
 */
package com.fenlerel.registration2;

import app.tasks.TaskRunnable2;

public final class BillingResponseHandler implements PurchaseCallback {
    public final SerialNumber2 serialNumber;
    public final Runnable onSuccess;
    public final TaskRunnable2 onFailure;


    public BillingResponseHandler(SerialNumber2 serialNumber, Runnable runnable, TaskRunnable2 taskRunnable2) {
        super();
        this.serialNumber = serialNumber;
        this.onSuccess = runnable;
        this.onFailure = taskRunnable2;
    }

    @Override
    public final void onResult(BillingResponse response) {
        SerialNumber2 sn = this.serialNumber;
        Runnable onSuccess = this.onSuccess;
        if (response == BillingResponse.OK || response == BillingResponse.ITEM_ALREADY_OWNED) {
            if (onSuccess != null) {
                // A null success runnable makes a success response do nothing.
                sn.runWhenLoaded(onSuccess);
            }
        } else {
            this.onFailure.run();
        }
    }
}
