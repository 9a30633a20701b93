/*
 * Hands a finished custom message refresh to the main thread, where the shared
 * CustomMessageRefreshDone instance shows its toast.
 */
package app.accounts;

import com.fenlerel.android.BaseApplication;

public final class CustomMessageRefreshCallback implements Runnable
{
    @Override
    public void run() {
        BaseApplication.mainHandler.post(CustomMessageRefreshDone.instance);
    }
}
