/*
 * Responds to a click by opening the delete-group dialog for one chat, wiring its buttons to a
 * delete-or-leave handler and a mute handler that share this dialog fragment and group id.
 */
package app.chat;

import android.view.View;

import com.fenlerel.office.chat.ChatManager;

public final class ConfirmClickListener implements View.OnClickListener {
    public final long groupId;
    public final ChatPropertiesDialog fragment;
    public final boolean isChannel;

    public ConfirmClickListener(ChatPropertiesDialog fragment, long groupId, boolean isChannel) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.isChannel = isChannel;
    }

    @Override
    public void onClick(View view) {
        // isChannel is passed as the delete handler's owner flag, so a channel takes the leave
        // path rather than the delete path.
        ChatManager.showDeleteGroupDialog(groupId, fragment.activity,
                new DeleteGroupClickListener(fragment, isChannel, groupId),
                new MuteClickListener(fragment, groupId), isChannel);
    }
}
