package app.dialogs;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

/**
 * Submits the typed name through the fragment, passing the name listener along; the button index
 * is ignored.
 */
public final class NameDialogClickListener implements DialogInterface.OnClickListener {
    public final NameDialogFragment fragment;
    public final NameDialogFragment.NameDialogListener item;

    public NameDialogClickListener(final NameDialogFragment fragment, final NameDialogFragment.NameDialogListener nameDialogListener) {
        this.fragment = fragment;
        this.item = nameDialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        NameDialogFragment.submitName(this.fragment, this.item);
    }
}
