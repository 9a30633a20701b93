/*
 * Handles a click in one of two ways, chosen by the mode given at construction. Mode 0 deletes the
 * selected entries of a BrivaRia fragment. Any other mode builds an alert dialog about the
 * conversation shown in a MessagesListFragment, with mute, delete or leave, and see-conversation
 * buttons. The dialog is not shown here; it is posted to the main thread handler.
 */
package app.browser.vault;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatDialogListener;
import com.fenlerel.office.chat.MessagesListFragment;
import app.privovia.DeferredAction;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Held as a plain Fragment and cast in onClick to the type that the mode requires.
     */
    public final Fragment fragment;
    public final int mode;

    public ActionClickListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The fragment type must match the mode: 0 needs a BrivaRia and deletes its selection.
        // Any other value needs a MessagesListFragment, or the cast throws.
        switch (this.mode) {
            case 0: {
                BrivaRia fragment = (BrivaRia) this.fragment;
                fragment.deleteEntries(fragment.getSelectedEntries());

                break;
            }
            default: {
                MessagesListFragment fragment = (MessagesListFragment) this.fragment;
                String name = fragment.conversation.getName();
                boolean isPersonal = fragment.chatData.getChatInfo().isPersonal();
                Context context = fragment.getContext();
                // One listener serves all three buttons, and AlertDialog passes it the identifier
                // of the button that was pressed.
                ChatDialogListener chatDialogListener = new ChatDialogListener(fragment);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.why_am_i_seeing_this);
                builder.setMessage(context.getString(R.string.added_by_unknown_dialog_content, name));
                builder.setPositiveButton(context.getString(R.string.mute_btn_text), chatDialogListener);
                // Personal chats offer a plain delete, while other chats offer leave and delete.
                builder.setNegativeButton(context.getString(isPersonal ? R.string.delete : R.string.leave_delete), chatDialogListener);
                builder.setNeutralButton(context.getString(R.string.see_conversation), chatDialogListener);
                // The builder is handed to a DeferredAction on the main handler, so that work runs
                // after this click returns.
                BaseApplication.mainHandler.post(new DeferredAction(builder, 9));

            }
        }
    }
}
