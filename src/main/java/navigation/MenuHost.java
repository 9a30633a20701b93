/*
 * Lets menu callbacks close the host's menu and relabel an item by id, while the host queries them
 * for menu contents, resources and state.
 */
package navigation;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

public interface MenuHost {

    void dismissMenu();

    void setMenuItemLabel(int id, @Nullable String label);

    interface MenuCallbacks {
        void onCreateContextMenu(Menu menu);
        boolean onMenuItemSelected(MenuItem item);
        boolean isMenuEnabled();
        int getMenuResId();
        int getMenuCount();
        void setMenuHost(MenuHost menuHost);
        void onMenuShown();
    }
}
