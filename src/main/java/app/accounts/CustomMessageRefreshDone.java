/*
 * Shows a long toast announcing that the custom message refresh finished; a single shared instance
 * is what CustomMessageRefreshCallback posts to the main handler.
 */
package app.accounts;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;

public final class CustomMessageRefreshDone implements Runnable
{
    public static final CustomMessageRefreshDone instance = new CustomMessageRefreshDone();

    @Override
    public void run() {
        Toast.makeText(BaseApplication.get(), "Custom message refresh finished!", Toast.LENGTH_LONG).show();
    }
}
