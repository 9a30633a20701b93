/*
 * Dialog click handler that, for any button, calls the fragment's setChatNotifications with its
 * group id and true.
 */
package app.chat.groups;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

public final class LeaveGroupListener implements DialogInterface.OnClickListener {
    public final long groupId;
    public final ChatsFragment fragment;

    public LeaveGroupListener(ChatsFragment fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setChatNotifications(this.groupId, true);
    }
}
