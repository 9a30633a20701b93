package toolbar;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Notifies about displayed item selection and menu preparation.
 */
public interface MenuCallback {
    /**
     * Invoked when a displayed menu item is selected.
     * @param item the menu item selected
     * @param source source toolbar view
     */
    void onItemSelected(MenuItem item, View source);

    /**
     * Called when displayed toolbar items are prepared.
     * @param dynamicMenu menu created for displaying the toolbar
     */
    void prepareMenu(Menu dynamicMenu);
}
