/*
 * Builds an alert dialog entirely from the fragment's argument bundle: title, message, an id and
 * up to three button labels. A button is added only when its label is present, and one
 * AlertDialogClickListener, built from this fragment and the id, handles every button. show does
 * nothing once the fragment manager has saved its state.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.AlertDialogClickListener;

public class AlertDialogFragment extends DialogFragment
{
    public static final int DEFAULT_ID = 0;

    @Override
    public final Dialog onCreateDialog(
            Bundle savedInstanceState)
    {
        // Arguments must be set before the dialog is created, because the bundle is dereferenced
        // directly.
        Bundle arguments = getArguments();

        String positive = arguments.getString("positive");
        String negative = arguments.getString("negative");
        String neutral = arguments.getString("neutral");
        String title = arguments.getString("title");
        String message = arguments.getString("message");
        // A bundle without "id" reads as 0, the same value as DEFAULT_ID.
        int id = arguments.getInt("id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialogClickListener clickListener = new AlertDialogClickListener(this, id);

        if (positive != null)
            builder.setPositiveButton(positive, clickListener);

        if (negative != null)
            builder.setNegativeButton(negative, clickListener);

        if (neutral != null)
            builder.setNeutralButton(neutral, clickListener);

        builder.setMessage(message);
        builder.setTitle(title);

        return builder.create();
    }

    @Override
    public final void show(FragmentManager manager, String tag)
    {
        // Showing after the manager saved its state would make the commit throw
        // IllegalStateException, so the request is dropped without a message.
        if (!manager.isStateSaved())
        {
            super.show(manager, tag);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }
}
