/*
 * Broadcast receiver that reapplies restrictions on each broadcast and then tells its listener,
 * which must be a FileBrowserActivity because the listener is cast to that type before
 * onRestrictionsChanged is called.
 */
package app.accounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.libfilemng.FileBrowserActivity;

public final class RestrictionsReceiver extends BroadcastReceiver
{
    public RestrictionsReceiver.Listener listener;

    public RestrictionsReceiver(RestrictionsReceiver.Listener listener)
    {
        this.listener = listener;
    }

    public interface Listener
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        RestrictionsHelper.applyRestrictions();
        if (listener != null)
        {
            ((FileBrowserActivity) listener).onRestrictionsChanged();
        }
    }

}
