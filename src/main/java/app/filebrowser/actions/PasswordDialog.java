/*
 * Modal dialog that asks for a password and leaves the typed text in the public password field.
 * Before showing it, a caller may set title, message, prompt and hideMessage. onCreate uses these,
 * falls back to string resources, and clears title, message and prompt after use. The text is
 * captured either by the OK button or by the Enter key, which also dismisses the dialog. Cancel
 * leaves password null, because onStart resets it each time the dialog is shown.
 */
package app.filebrowser.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

public final class PasswordDialog extends AlertDialog implements View.OnKeyListener, DialogInterface.OnClickListener {
    /**
     * Looks the field up on every call, so it only works once onCreate has set the inflated
     * layout.
     */
    public final EditText getPasswordField() {
        return (EditText) findViewById(R.id.password);
    }

    /**
     * Null means no confirmed entry: onStart clears it, and only OK or Enter fill it.
     */
    public String password;
    public CharSequence title;
    public CharSequence message;
    public CharSequence prompt = null;
    /**
     * When true, the caption shows only the prompt line.
     */
    public boolean hideMessage = false;

    public interface Callback2 {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Opens the keyboard with the dialog and pans the window instead of resizing it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager
                        .LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final Context ctx = getContext();
        setView(LayoutInflater.from(ctx).inflate(R.layout.password_dialog_2, null, false));
        setButton(BUTTON_POSITIVE, ctx.getString(R.string.ok), this);
        // A null listener means Cancel only dismisses the dialog, leaving password null.
        setButton(BUTTON_NEGATIVE, ctx.getString(R.string.cancel), (OnClickListener) null);
        setTitle(title == null ? ctx.getString(R.string.open_protected_file_dialog_title) : title);
        title = null;

        CharSequence saveMessage;
        if (message == null) {
            saveMessage = ctx.getString(R.string.password_title2);
        } else {
            saveMessage = message;
            message = null;
        }

        CharSequence savePrompt;
        if (prompt == null) {
            savePrompt = ctx.getString(R.string.enter_password);
        } else {
            savePrompt = prompt;
            prompt = null;
        }
        // AlertDialog builds its content in super.onCreate. The view and buttons must therefore be
        // set before this call, and the caption lookup must come after it.
        super.onCreate(savedInstanceState);
        // The caption is message, a newline, then prompt. With hideMessage true, only the prompt
        // appears.
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!hideMessage) {
            ssb.append(saveMessage);
            ssb.append("\n");
        }
        ssb.append(savePrompt);
        TextView caption = (TextView) findViewById(R.id.caption);
        caption.setText(ssb);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            password = getPasswordField().getText().toString();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        final View passwordField = getPasswordField();
        passwordField.requestFocus();
        passwordField.setOnKeyListener(this);
        password = null;
    }

    @Override
    public final void onStop() {
        // The key listener is detached while stopped and reattached by onStart.
        getPasswordField().setOnKeyListener(null);
        super.onStop();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up, so the field never receives it. The text
        // is read and the dialog closed only on key up.
        boolean handled = keyCode == KeyEvent.KEYCODE_ENTER;
        if (handled && event.getAction() == KeyEvent.ACTION_UP) {
            password = getPasswordField().getText().toString();
            dismiss();
        }
        return handled;
    }

    public PasswordDialog(Context ctx) {
        super(ctx);
    }
}
