/*
 * Finishes the messages activity whenever the dialog this listener is registered on is dismissed,
 * so the screen closes together with it.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.office.chat.MessagesActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final MessagesActivity activity;

    public DismissListener(MessagesActivity messagesActivity) {
        this.activity = messagesActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
