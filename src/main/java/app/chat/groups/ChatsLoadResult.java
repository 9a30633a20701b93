/*
 * Directory load result for the chat list, adding how many chats have unseen events and whether
 * the empty state should show.
 */
package app.chat.groups;

import app.browser.vault.DirLoadResult;

import java.util.List;

public final class ChatsLoadResult extends DirLoadResult {
    public int newEventCount = 0;
    public boolean showEmptyState;

    public ChatsLoadResult(Throwable error) {
        super(error);
    }

    public ChatsLoadResult(List sortedEntries) {
        super(sortedEntries);
    }
}
