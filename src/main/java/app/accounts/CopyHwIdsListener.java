/*
 * Copies the current text of the given TextView to the system clipboard as plain text labelled
 * OfficeSuite HW IDs, using the owner dialog's context, and confirms with a short toast.
 */
package app.accounts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class CopyHwIdsListener implements View.OnClickListener {

    public final TextView hwIdsView;
    public final AboutDialog owner;

    public CopyHwIdsListener(AboutDialog owner, TextView hwIdsView) {
        this.owner = owner;
        this.hwIdsView = hwIdsView;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) owner.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read at click time, so whatever the view shows at that moment is what gets
        // copied.
        ClipData clip = ClipData.newPlainText("OfficeSuite HW IDs", hwIdsView.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(owner.getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }
}
