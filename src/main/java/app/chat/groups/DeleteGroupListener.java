/*
 * Confirms a group removal from a dialog. It shows the fragment's progress view with the deleting
 * text. It then asks ChatManager to leave a non-personal group or delete a personal one.
 */
package app.chat.groups;

import android.content.DialogInterface;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;

public final class DeleteGroupListener implements DialogInterface.OnClickListener {

    public final ChatsFragment fragment;
    public final ChatItem chatItem;
    public final long groupId;

    public DeleteGroupListener(ChatsFragment fragment, ChatItem chatItem, long groupId) {
        this.fragment = fragment;
        this.chatItem = chatItem;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.operationProgressText.setText(R.string.deleting_group_text);
        ViewUtils.show2(fragment.operationProgressView);

        // Each call gets the callback of the same kind, and both callbacks hide the progress view
        // again.
        if (!chatItem.isPersonal()) {
            ChatManager.leaveGroup(groupId, new GroupLeaveCallback(fragment, groupId));
        } else {
            ChatManager.deleteGroup(groupId, new GroupDeleteCallback(fragment, groupId));
        }
    }
}
