/*
 * Adapts toolbar menu callbacks to a MenuHost.MenuCallbacks listener. Preparing a menu maps to
 * onCreateContextMenu, and a selection maps to onMenuItemSelected with the anchor view dropped.
 */
package app.filemanager;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import navigation.MenuHost;

import toolbar.MenuCallback;

public final class MenuCallbackBridge implements MenuCallback
{
    /**
     * May stay null, and then both callbacks do nothing.
     */
    public MenuHost.MenuCallbacks listener;

    @Override
    public final void prepareMenu(Menu menu)
    {
        if (listener != null) {
            listener.onCreateContextMenu(menu);
        }
    }

    @Override
    public final void onItemSelected(MenuItem item, View anchor)
    {
        if (listener != null) {
            listener.onMenuItemSelected(item);
        }
    }
}
