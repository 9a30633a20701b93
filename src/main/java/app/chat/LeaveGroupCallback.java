package app.chat;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatManager;

import app.prefs.ApiCallback;

/**
 * Outcome of leaving a group chat from its properties: on success the chat is gone (its screens close), a
 * failure is shown.
 */
public final class LeaveGroupCallback implements ApiCallback<Object> {

    public final ChatPropertiesDialog fragment;
    public final long groupId;

    public LeaveGroupCallback(ChatPropertiesDialog fragment, long groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onSuccess(Object result) {
        fragment.hideProgress();
        fragment.dismiss();
        ChatManager.onGroupRemoved(groupId);
    }

    @Override
    public void onError(@Nullable ApiException e) {
        fragment.hideProgress();
        ChatManager.showApiError(fragment, e);
    }
}
