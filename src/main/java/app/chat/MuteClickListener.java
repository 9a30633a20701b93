/*
 * Handles the mute button of the delete-group dialog: it asks the chat manager to mute the group,
 * reporting the outcome to a mute callback for this dialog, and shows a progress message
 * meanwhile.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;

public final class MuteClickListener implements DialogInterface.OnClickListener {
    public final long groupId;
    public final ChatPropertiesDialog fragment;

    public MuteClickListener(ChatPropertiesDialog fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ChatManager.setGroupMuted(groupId, true, fragment.getContext(), new MuteChatCallback(fragment));
        fragment.showProgressText(R.string.turn_off_notifications_text);
    }
}
