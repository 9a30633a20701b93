/*
 * Holds one message and shows it as a long toast whenever it runs.
 */
package app.imageload;

import com.fenlerel.android.BaseApplication;

public final class ToastRunnable implements Runnable {
    public final String message;

    public ToastRunnable(String str) {
        this.message = str;
    }

    @Override
    public final void run() {
        BaseApplication.showLongToast(this.message);
    }
}
