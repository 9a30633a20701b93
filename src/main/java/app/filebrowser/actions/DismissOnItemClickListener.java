/*
 * Wraps an item click listener so that picking a list item first dismisses the dialog and then
 * passes the same click on.
 */
package app.filebrowser.actions;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class DismissOnItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final AdapterView.OnItemClickListener listener;

    public DismissOnItemClickListener(final AlertDialog dialog,
            final AdapterView.OnItemClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, 
            final int position, final long id) {
        // The wrapped listener must be non-null; it receives the unchanged arguments after the
        // dialog is dismissed.
        this.dialog.dismiss();
        this.listener.onItemClick(adapterView, view, position, id);
    }
}
