package com.fenlerel.office.chat.pending;

import android.content.IntentFilter;

import com.fenlerel.office.chat.ChatManager;

/**
 * The local broadcasts about chat changes that the chat screens listen to.
 */
public final class PendingEventsFilter {

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatManager.ACTION_GROUP_CHANGED);
        filter.addAction(ChatManager.ACTION_GROUP_REMOVED);
        filter.addAction(ChatManager.ACTION_MEMBER_CHANGED);
        return filter;
    }

    private PendingEventsFilter() {
    }
}
