/*
 * Dispatches a view click to one of two handlers chosen by the action code. Code 0 reports a
 * positive-button click to a dialog listener. Any other code toggles a directory's backup switch,
 * and the two Object fields hold what each branch casts and uses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenlerel.android.ui.dialogs.LargeIconDialog;
import com.fenlerel.files.backup.BackupDirEntry;

public final class ClickListenerAdapter implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    public ClickListenerAdapter(Object obj, Object obj2, int i) {
        this.action = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) this.first;
            LargeIconDialog largeIconDialog = (LargeIconDialog) this.second;
            // -1 is DialogInterface.BUTTON_POSITIVE, so the listener sees the large-icon dialog's
            // confirm button.
            onClickListener.onClick(largeIconDialog, -1);
        } else {
            BackupDirEntry.toggleDirBackup((BackupDirEntry) this.first, (SwitchMaterial) this.second);
        }
    }
}
