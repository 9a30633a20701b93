/*
 * A click opens the messages screen for the chat id fixed at construction, started from the given
 * file browser activity; the clicked view is ignored.
 */
package app.filebrowser.actions;

import android.view.View;

import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.office.chat.MessagesActivity;

public final class OpenMessagesClickListener implements View.OnClickListener {
    public final long chatId;
    public final FileBrowserActivity activity;

    public OpenMessagesClickListener(final FileBrowserActivity activity, final long chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.startActivity(MessagesActivity.createIntent(this.chatId));
    }
}
