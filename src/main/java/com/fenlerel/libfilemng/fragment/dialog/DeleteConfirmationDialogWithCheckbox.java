/*
 * On confirm, a listener that implements CheckboxConfirmListener receives the state of the "delete
 * permanently" checkbox, and that state is stored in preferences under "deletePermanently". Any
 * other listener only gets onConfirmed.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenlerel.soldatra.R;

public class DeleteConfirmationDialogWithCheckbox extends DeleteConfirmationDialog
{
    public interface CheckboxConfirmListener extends DeleteConfirmationDialog.ConfirmListener
    {
        void onConfirmedWithChecked(boolean checked);
    }

    /**
     * Must be set before a confirm reaches a CheckboxConfirmListener, because it is dereferenced
     * there.
     */
    public SharedPreferences preferences;

    protected DeleteConfirmationDialogWithCheckbox(Context context, ConfirmListener listener,
                                                   String message, int actionRid,
                                                   boolean punctualDelete, int itemCount) {
        super(context, listener, message, actionRid, punctualDelete, itemCount);
    }

    @Override
    public final void onConfirm()
    {
        ConfirmListener listener = this.listener;
        if (!(listener instanceof CheckboxConfirmListener))
        {
            listener.onConfirmed();
        }
        else
        {
            // Found through getView, so the inflated layout must contain delete_permanently_cb.
            CompoundButton check = (CheckBox) getView().findViewById(R.id.delete_permanently_cb);
            ((CheckboxConfirmListener) listener).onConfirmedWithChecked(check.isChecked());
            // The listener is called before the choice is saved, and apply writes it
            // asynchronously.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("deletePermanently", check.isChecked());
            editor.apply();
        }
    }
}
