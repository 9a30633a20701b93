package toolbar;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Provides access to the toolbar rows and item views.
 */
public interface ToolbarRowHost {
    /**
     * Return the number of rows the toolbar hosts.
     * @return the row count
     */
    int getRows();

    /**
     * Return the view for the given row.
     * @param row the row index
     * @return the row view
     */
    @Nullable View getRowView(int row);

    /**
     * Return the view for the given item.
     * @param item the item
     * @return view for the item
     */
    @Nullable View getItemView(int item);
}
