/*
 * Acts as a dialog with no UI of its own that closes itself when a given activity is resumed
 * again. While registered as application lifecycle callbacks, it reacts only to onActivityResumed
 * for the activity passed to the constructor; the other callbacks do nothing. The resumed flag
 * lets one such resume pass without closing. dismiss unregisters the callbacks and notifies the
 * ShowableDialog dismiss listener at most once.
 */
package app.accounts;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.codeless.ActionRunnable;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.ShowableDialog;

public final class ActivityResumeDismisser implements ShowableDialog, Application.ActivityLifecycleCallbacks
{
    public DismissListener callback;

    public Activity activity;
    public boolean resumed = false;

    public ActivityResumeDismisser(DismissListener callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    public interface KeepOpenCheck
    {
        boolean keepOpen();
    }


    ///////////////////////////////////////////////
    //  ShowableDialog

    @Override
    public void show(Activity activity)
    {
        // Showing does no work right away: an ActionRunnable holding this object, the activity and
        // the argument 4 is posted to run later on the main thread.
        BaseApplication.mainHandler.post(new ActionRunnable(this, activity, 4));
    }

    @Override
    public void dismiss()
    {
        // Unregistering stops further resume events from reaching this object once it has been
        // dismissed.
        BaseApplication.get().unregisterActivityLifecycleCallbacks(this);

        // The listener is read into a local, called once with false and then cleared, so a second
        // dismiss call does not notify it again.
        ShowableDialog.DialogDismissListener listener = this.listener;
        if (listener != null)
        {
            listener.onDialogDismissed(this, false);
            this.listener = null;
        }
    }

    public ShowableDialog.DialogDismissListener listener;

    @Override
    public void setDismissListener(ShowableDialog.DialogDismissListener listener)
    {
        this.listener = listener;
    }


    ///////////////////////////////////////////////
    // Application.ActivityLifecycleCallbacks

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (this.activity == activity)
        {
            // A resume of any other activity is ignored. When resumed is true, that resume only
            // clears the flag and the next resume of the same activity dismisses; when it is
            // false, the first resume dismisses.
            if (resumed)
            {
                resumed = false;
            } else
            {
                dismiss();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    public interface DismissListener
    {
        void onDismissed (ActivityResumeDismisser dismisser);
    }
}
