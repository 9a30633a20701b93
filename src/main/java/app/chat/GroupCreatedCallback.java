/*
 * Runs follow-up work after a group request succeeds, then passes the group profile to the next
 * callback. It marks the uri's bookmark as shared when the last group event added files, links the
 * group to a chat id, and sends analytics for chat creation and for a folder or file sent. Errors
 * go straight to the next callback with no other handling.
 */
package app.chat;

import android.net.Uri;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.prefs.ApiCallback;
import app.bookmarks2.BookmarkManager;
import app.util.UriUtils;

import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.chat.ChatManager;

public final class GroupCreatedCallback implements ApiCallback {

    public final Uri uri;
    public final String chatId;
    public final int peopleCount;
    public final boolean isFolder;
    public final String sourceName;
    public final boolean isLocal;
    public final ApiCallback next;

    public GroupCreatedCallback(Uri uri, String chatId, int peopleCount, boolean isFolder, String sourceName, boolean isLocal, ApiCallback next) {
        this.uri = uri;
        this.chatId = chatId;
        this.peopleCount = peopleCount;
        this.isFolder = isFolder;
        this.sourceName = sourceName;
        this.isLocal = isLocal;
        this.next = next;

    }

    @Override
    public void onSuccess(Object result) {
        GroupProfile profile = (GroupProfile) result;
        GroupEventType type = profile.getLastEvent().getType();
        // Only a filesAdded last event marks the bookmark; other event types leave it unchanged.
        if (type == GroupEventType.filesAdded && uri != null) {
            BookmarkManager.setShared(uri.toString(), true);
        }

        if (chatId != null) {
            ChatManager.linkGroup(profile.getId(), chatId);
        }

        // A count of zero or less sends no create_chat event.
        if (peopleCount > 0) {
            AnalyticsEvent event = Analytics.createEvent("create_chat");
            event.putParam("people_in_group", String.valueOf(peopleCount));
            event.sendMsEvent();
        }

        // A folder send reports only send_folder and skips the file branch with its source
        // details.
        if (isFolder) {
            Analytics.createEvent("send_folder").sendMsEvent();
        } else if (uri != null && sourceName != null) {
            Uri target = uri;
            if ("content".equals(target.getScheme())) {
                // Content uris are resolved first so storage and file type describe the underlying
                // file; if resolving gives null, no send_file event is sent.
                target = UriOps.resolveContentUri(target, true, true);
            }
            if (target != null) {
                AnalyticsEvent event = Analytics.createEvent("send_file");
                event.putParam("source", sourceName);
                event.putParam("storage", UriUtils.getStorageLabel(target, isLocal));
                event.putParam("file_type", UriOps.getFileExtension(target));
                event.sendMsEvent();
            }
        }

        // next runs last, after all side effects, and receives the same profile.
        if (next != null)
            next.onSuccess(profile);
    }

    @Override
    public void onError(ApiException e) {
        if (next != null) {
            next.onError(e);
        }
    }
}
