/*
 * Receives file details from an API call, rebuilds the avatar list of the given AvatarLoader from
 * them, and tells it to redraw.
 */
package app.chat;

import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.AvatarLoader;

import java.util.ArrayList;

import app.prefs.ApiCallback;

public final class ChatDetailsCallback implements ApiCallback {

    public final AvatarLoader chatView;

    public ChatDetailsCallback(AvatarLoader chatView) {
        this.chatView = chatView;
    }

    /**
     * A failed call leaves the current avatars as they are.
     */
    @Override
    public final void onError(ApiException error) {

    }

    @Override
    public final void onSuccess(Object response) {
        Details details = (Details) response;
        chatView.avatars = (ArrayList) AvatarLoader.createAvatars(details);
        chatView.notifyDataSetChanged();
    }

}
