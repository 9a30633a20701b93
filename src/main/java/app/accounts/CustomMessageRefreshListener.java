/*
 * On a click, starts a custom message refresh through reflection and shows a toast that it began.
 * The same CustomMessageRefreshCallback object is passed as both Runnable arguments of start, so
 * whichever one start runs leads to the finished toast on the main thread.
 */
package app.accounts;

import android.view.View;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.monetization.CustomNotification;

import java.lang.reflect.Method;

public final class CustomMessageRefreshListener implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
        // If createInstance or the lookup of start throws, the starting toast is skipped;
        // exceptions are dropped by the empty catch, so a failed click shows nothing further.
        try
        {
            Object cn = CustomNotification.class.getMethod("createInstance").invoke(null);
            Method method = CustomNotification.class.getMethod("start", Runnable.class, Runnable.class);
            CustomMessageRefreshCallback callback = new CustomMessageRefreshCallback();
            Toast.makeText(BaseApplication.get(), "Refreshing Custom messages ...", Toast.LENGTH_LONG).show();
            method.invoke(cn, callback, callback);
        }
        catch (Exception exc)
        {
        }
    }
}
