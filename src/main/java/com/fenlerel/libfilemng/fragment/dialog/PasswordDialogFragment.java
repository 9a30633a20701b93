/*
 * OK or the Enter key-up passes the field's text to the host PasswordListener and then dismisses
 * the dialog. The key listener is attached in onStart and removed in onStop, so Enter submits only
 * while the dialog is started. The window asks for the soft keyboard as soon as the dialog opens.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

/**
 * Displays a password input dialog that the user can input a
 * password into.  The result is delivered to the parent fragment
 * or the activity.
 * <p/>
 * The parent fragment or the activity must implement PasswordListener.
 */
public class PasswordDialogFragment extends TransactionDialogFragment implements View.OnKeyListener
{
    public static final int DEFAULT_ID = 0;
    
    /**
     * Assigned in onCreateDialog; getPasswordField, onStart and onStop all depend on it.
     */
    public View contentView = null; 

    public interface PasswordListener
    {
        void onPasswordEntered(String password);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_password, null);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel does nothing in this listener; only OK submits.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    submitPassword();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(contentView);
        builder.setTitle(getActivity().getString(R.string.open_protected_file_dialog_title));
        builder.setPositiveButton(getActivity().getString(R.string.ok), clickListener);
        builder.setNegativeButton(getActivity().getString(R.string.cancel), clickListener);

        Dialog dlg = builder.create();
        // Shows the keyboard on open and pans the window instead of resizing it.
        dlg.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dlg;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
        // Enter is consumed on both down and up so the field never receives it, but submission
        // happens only on up, so one press submits once.
        boolean handled = KeyEvent.KEYCODE_ENTER == keyCode;
        if (handled && KeyEvent.ACTION_UP == keyEvent.getAction())
            submitPassword();
        return handled;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        EditText passwordField = getPasswordField();
        passwordField.requestFocus();
        passwordField.setOnKeyListener(this);
    }

    @Override
    public final void onStop()
    {
        getPasswordField().setOnKeyListener(null);
        super.onStop();
    }

    public final EditText getPasswordField()
    {
        return (EditText) contentView.findViewById(R.id.password);
    }

    public final void submitPassword()
    {
        // Not optional: a host without PasswordListener goes through Debug.checkAssert, and a
        // returned null would then fail on the call below.
        PasswordListener listener = findListener(PasswordListener.class, false);

        CharSequence charSequence = getPasswordField().getText();
        // Passed as typed, without trimming.
        String password = charSequence.toString();
        listener.onPasswordEntered(password);
        dismiss();
    }
}
