package com.fenlerel.libfilemng.fragment.chats;

import static org.junit.Assert.assertEquals;

import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.office.chat.MessagesActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.groups.ChatCache;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.Browse;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;

/**
 * The chats list shows a chat with an unread message; opening the chat from the list
 * clears its unread count in the list the app keeps (ChatCache).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsFragmentTest {

    @Test
    public void openingAChatClearsItsUnreadCount() {
        LocalFolderBrowser b = LocalFolderBrowser.start(Map.of());
        ServerUser bob = AppLogin.newUser("bob");
        GroupProfile g = bob.api(Groups.class).createGroup(Set.of(LocalFolderBrowser.signedIn), Set.of());
        bob.api(Groups.class).groupMessage(g.getId(), "hi", true);

        b.open(FileEntry.CHATS_URI);
        b.until(() -> unseen(g.getId()) == 1 && b.entry("bob") != null);
        Browse.tap(b.folder(), "bob");
        b.until(() -> !b.started.isEmpty());
        assertEquals(MessagesActivity.class.getName(), b.started.get(0).getComponent().getClassName());
        // the chat covers the list, whose screen goes to the background
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(b.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(b.activity);
        Robolectric.buildActivity(MessagesActivity.class, b.started.get(0)).setup();
        b.until(() -> unseen(g.getId()) == 0);
    }

    /** The unread count of the chat in the cached list, -1 when the list does not hold it. */
    private static int unseen(long groupId) {
        ArrayList<ChatItem> items = ChatCache.getInstance().getItems(null);
        if (items != null) {
            for (ChatItem item : items) {
                if (item.getGroupId() == groupId) {
                    return item.getUnseenMsgNum();
                }
            }
        }
        return -1;
    }
}
