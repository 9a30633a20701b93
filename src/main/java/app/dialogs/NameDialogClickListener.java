package app.dialogs;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

/**
 * Submits the typed name through the fragment held by the button listener, passing the name
 * listener along; the button index is ignored.
 */
public final class NameDialogClickListener implements DialogInterface.OnClickListener {
    public final NameDialogFragment.NameDialogButtonListener callback;
    public final NameDialogFragment.NameDialogListener item;

    public NameDialogClickListener(final NameDialogFragment.NameDialogButtonListener nameDialogButtonListener, final NameDialogFragment.NameDialogListener nameDialogListener) {
        this.callback = nameDialogButtonListener;
        this.item = nameDialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        NameDialogFragment.submitName(this.callback.fragment, this.item);
    }
}
