/*
 * Handles the answer to a mute request from ChatPropertiesDialog. Either outcome removes the
 * dialog's progress, and only success turns the switch on, so a failed call leaves the switch as
 * it was.
 */
package app.chat;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatManager;

import app.prefs.ApiCallback;

/**
 * Outcome of muting a chat instead of leaving it (from the chat properties).
 */
public final class MuteChatCallback implements ApiCallback<Object> {

    public final ChatPropertiesDialog fragment;

    public MuteChatCallback(ChatPropertiesDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        fragment.hideProgress();
        fragment.muteSwitch.setChecked(true);
    }

    @Override
    public void onError(@Nullable ApiException e) {
        fragment.hideProgress();
        ChatManager.showApiError(fragment, e);
    }
}
