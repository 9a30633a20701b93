/*
 * Handles the confirming button of the delete-group dialog: it shows a progress message, then
 * either leaves or deletes the group depending on the flag given at construction. Either callback
 * gets the same fragment and group id, so the outcome is reported back to that dialog.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.ChatManager;

public final class DeleteGroupClickListener implements DialogInterface.OnClickListener {
    public final ChatPropertiesDialog fragment;
    public final boolean isOwner;
    public final long groupId;

    public DeleteGroupClickListener(ChatPropertiesDialog fragment, boolean isOwner, long groupId) {
        this.fragment = fragment;
        this.isOwner = isOwner;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.showProgressText(R.string.deleting_group_text);
        // A true flag leaves the group instead of deleting it; the dialog button index is not
        // used.
        if (isOwner) {
            ChatManager.leaveGroup(groupId, new LeaveGroupCallback(fragment, groupId));
        }
        else {
            ChatManager.deleteGroup(groupId, new DeleteGroupCallback(fragment, groupId));
        }
    }
}
