/*
 * Shows the Dropbox error string as a long toast, using the application as context.
 */
package app.jalbevex.tasks;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

public final class DropboxErrorToast implements Runnable {
    @Override
    public void run() {
        Toast.makeText(BaseApplication.get(),
                R.string.dropbox_stderr,
                Toast.LENGTH_LONG).show();
    }
}
