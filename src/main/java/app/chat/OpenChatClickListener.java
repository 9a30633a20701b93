/*
 * On a click, starts the messages screen for the chat id captured at construction, launching it
 * from the given messages activity.
 */
package app.chat;

import android.view.View;

import com.fenlerel.office.chat.MessagesActivity;

public final class OpenChatClickListener implements View.OnClickListener {
    public final MessagesActivity activity;
    public final long chatId;

    public OpenChatClickListener(MessagesActivity messagesActivity, long chatId) {
        this.activity = messagesActivity;
        this.chatId = chatId;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(MessagesActivity.createIntent(chatId));
    }
}
