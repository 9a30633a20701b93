/*
 * A handler that fills an entry's menu and handles its clicks, and a listener that is given that
 * handler.
 */
package navigation;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import filesource.FileEntry;

public interface MenuActionHandler {
    void populateMenu(Menu menu, FileEntry entry);

    boolean onEntryMenuItemClick(MenuItem item, FileEntry entry);

    interface MenuActionListener {
        boolean onItemSelected(MenuItem item, FileEntry fileEntry);

        void onPrepareMenu(Menu menu, @Nullable FileEntry fileEntry);

        void setMenuHandler(MenuActionHandler handler);
    }
}
