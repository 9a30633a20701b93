/*
 * Shows a long toast of a fixed string resource on the application context when run, so callers
 * can post it to a handler.
 */
package app.bookmarks2;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;

public final class ShowToastRunnable implements Runnable {
    public final int messageResId;

    @Override
    public final void run() {
        Context context = BaseApplication.get();
        Toast.makeText(context, this.messageResId, Toast.LENGTH_LONG).show();
    }

    public ShowToastRunnable(int messageResId) {
        this.messageResId = messageResId;
    }
}
