/*
 * Inserts an on-screen key's text into the vault password input at the cursor and advances the
 * cursor, showing the dialog's delete key first if it is not yet visible.
 */
package navigation;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class TextInsertClickListener
    implements
    View.OnClickListener {

    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final TextView keyView;


    @Override
    public final void onClick(
    final View view) {

        if (dialog.deleteKeyView.getVisibility() != View.VISIBLE) {
            dialog.deleteKeyView.setVisibility(View.VISIBLE);
        }

        int selectionEnd = input.getSelectionEnd();

        String text = input.getText().toString();

        String newText;
        // With the cursor at 0, the key is appended at the end instead of being placed at the
        // front; for example, "12" with key "3" becomes "123".
        if (selectionEnd == 0) {
            newText = new StringBuilder(text).append(keyView.getText()).toString();
        } else {
            newText = text.substring(0, selectionEnd) + keyView.getText() + text.substring(selectionEnd);
        }

        input.setText(newText);
        // The cursor advances by one, matching a single-character key; for example, "12" with the
        // cursor at 1 and key "3" becomes "132", with the cursor after the 3.
        input.setSelection(selectionEnd + 1);
    }


    public TextInsertClickListener(
    final VaultLoginFullScreenDialog dialog,
    final EditText input,
    final TextView keyView) {

        this.dialog = dialog;
        this.input = input;
        this.keyView = keyView;
    }
}
