/*
 * Receives the result of a mute change made from the notification switch. Success only hides the
 * progress; an error moves the switch back, hides the progress and shows the API error through the
 * chat manager.
 */
package app.chat;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatManager;

import app.prefs.ApiCallback;

public final class NotificationCallback implements ApiCallback {
    public final ChatPropertiesDialog fragment;
    public final boolean wasChecked;

    public NotificationCallback(ChatPropertiesDialog fragment, boolean mutedChat) {
        this.fragment = fragment;
        this.wasChecked = mutedChat;
    }

    @Override
    public void onError(ApiException e) {
        // wasChecked is the state the user switched to, so its negation restores the switch to its
        // earlier position.
        fragment.muteSwitch.setChecked(!wasChecked);
        fragment.hideProgress();
        ChatManager.showApiError(fragment, e);
    }

    @Override
    public void onSuccess(Object result) {
        GroupProfile groupProfile = (GroupProfile) result;
        fragment.hideProgress();
    }
}
