/*
 * Forwards menu preparation and entry menu clicks to a single listener; with no listener,
 * preparation does nothing and clicks report not handled. setListener also registers this delegate
 * with the listener, giving it a way back.
 */
package app.filebrowser.actions;

import android.view.Menu;
import android.view.MenuItem;

import filesource.FileEntry;
import navigation.MenuActionHandler;

public class OptionsMenuDelegate implements MenuActionHandler {

    public MenuActionHandler.MenuActionListener listener;

    @Override
    public void populateMenu(final Menu menu, final FileEntry fileEntry) {
        MenuActionHandler.MenuActionListener menuActionListener = this.listener;
        if (menuActionListener != null) {
            menuActionListener.onPrepareMenu(menu, fileEntry);
        }
    }

    @Override
    public boolean onEntryMenuItemClick(final MenuItem menuItem, final FileEntry fileEntry) {
        MenuActionHandler.MenuActionListener menuActionListener = this.listener;
        return menuActionListener != null && menuActionListener.onItemSelected(menuItem, fileEntry);
    }

    public final void setListener(final MenuActionHandler.MenuActionListener menuActionListener) {
        this.listener = menuActionListener;
        if (menuActionListener != null) {
            // Registration happens only for a non-null listener, so clearing with null leaves the
            // old listener still pointing at this delegate.
            menuActionListener.setMenuHandler(this);
        }
    }
}
