package com.fenlerel.office.chat.pending;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.chat.ChatBundle;

import java.util.ArrayList;
import java.util.Map;

import app.chat.pending.PendingEventCache;

/**
 * The pending uploads and downloads of the signed-in account, as queued in the pending events.
 */
public final class PendingUploadsManager {

    private PendingUploadsManager() {
    }

    /**
     * Drops the pending events about this cloud file (its upload or its download), e.g. after the
     * pending upload was taken off the list or the file was deleted. done runs on the main thread
     * afterwards.
     */
    public static void removePending(Uri uri, @Nullable Runnable done) {
        PendingEventCache cache = PendingEventCache.getInstance();
        String target = uri.toString();
        ArrayList<Long> chats;
        synchronized (cache) {
            chats = new ArrayList<>(cache.events.keySet());
        }
        for (Long chatId : chats) {
            ArrayList<PendingEvent> remove = new ArrayList<>();
            for (PendingEvent ev : cache.getEvents(chatId)) {
                if (!(ev instanceof PendingMessageEvent))
                    continue;
                ChatBundle bundle = ((PendingMessageEvent) ev).bundle;
                if (bundle != null && (target.equals(bundle.getTargetUri())
                        || uri.equals(bundle.getFileUri())))
                    remove.add(ev);
            }
            if (!remove.isEmpty())
                cache.removeEvents(chatId, remove);
        }
        if (done != null)
            BaseApplication.mainHandler.post(done);
    }
}
