/*
 * Handles the result of a group API call. On success it opens the chat of the returned
 * GroupProfile in the activity, with showChat fixed to true by the constructor. On error it shows
 * the ChatManager message for the exception. The success result is cast without a check, so it
 * must be a GroupProfile.
 */
package app.filebrowser.actions;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.ChatManager;
import app.prefs.ApiCallback;

public final class GroupJoinCallback implements ApiCallback {
    public final boolean showChat;
    public final FileBrowserActivity activity;

    public GroupJoinCallback(FileBrowserActivity activity2) {
        super();
        this.activity = activity2;
        this.showChat = true;
    }

    @Override
    public final void onSuccess(Object result) {
        ChatsFragment.openChat(this.activity, ((GroupProfile)result).getId(), this.showChat);
    }

    @Override
    public final void onError(ApiException exception) {
        this.activity.showMessage(ChatManager.getErrorMessage(exception), null, null);
    }
}
