package app.chat;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.chat.MessagesListFragment;

import app.prefs.ApiCallback;

/**
 * Outcome of unblocking a person from their chat: the progress goes away; on success the chat
 * loads again, a failure is shown.
 */
public final class MemberRemoveCallback implements ApiCallback<Object> {

    public final MessagesListFragment fragment;
    public final AccountProfile profile;

    public MemberRemoveCallback(MessagesListFragment fragment, AccountProfile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void onSuccess(Object result) {
        fragment.showProgress(Boolean.FALSE, 0);
        fragment.reload();
    }

    @Override
    public void onError(@Nullable ApiException e) {
        fragment.showProgress(Boolean.FALSE, 0);
        ChatManager.showError(fragment, e);
    }
}
