/*
 * Handles the result of leaving a group, without using the returned profile. Both outcomes hide
 * the fragment's progress. Success reports the group as removed to ChatManager, and a failure is
 * shown through ChatManager.
 */
package app.chat.groups;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.ChatManager;

import app.prefs.ApiCallback;

public final class GroupLeaveCallback implements ApiCallback<GroupProfile> {
    public final ChatsFragment fragment;
    public final long groupId;

    public GroupLeaveCallback(ChatsFragment fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onSuccess(GroupProfile groupProfile) {
        fragment.hideProgress();
        ChatManager.onGroupRemoved(groupId);
    }

    @Override
    public void onError(ApiException exception) {
        fragment.hideProgress();
        ChatManager.showError(fragment, exception);
    }
}
