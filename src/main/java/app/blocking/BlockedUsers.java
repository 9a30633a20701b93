package app.blocking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.office.chat.ChatManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.AppUtils;
import prefs.PrefsStore;

/**
 * The people the user blocked and the chats the user muted, as the server last reported them
 * (groups configuration), kept in preferences so they are known before the next refresh.
 */
public final class BlockedUsers {

    private static BlockedUsers instance;

    public static synchronized BlockedUsers getInstance() {
        if (instance == null) {
            instance = new BlockedUsers();
        }
        return instance;
    }

    /** Ids of the blocked accounts. */
    public final Set<String> blockedAccounts = ConcurrentHashMap.newKeySet();
    /** Ids of the muted chats. */
    public final Set<Long> mutedGroups = ConcurrentHashMap.newKeySet();
    /** True while a refresh from the server runs. */
    public volatile boolean loading;

    private BlockedUsers() {
        SharedPreferences prefs = PrefsStore.getPrefs("blocked_users");
        blockedAccounts.addAll(prefs.getStringSet("accounts", new HashSet<>()));
        for (String id : prefs.getStringSet("muted_groups", new HashSet<>())) {
            try {
                mutedGroups.add(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public boolean isBlocked(String accountId) {
        return accountId != null && blockedAccounts.contains(accountId);
    }

    /** Whether the chat is muted. */
    public boolean isBlocked(long groupId) {
        return mutedGroups.contains(groupId);
    }

    public void setBlocked(String accountId, boolean blocked) {
        if (blocked) {
            blockedAccounts.add(accountId);
        } else {
            blockedAccounts.remove(accountId);
        }
        commitChanges();
    }

    /** Marks the chat muted or not. */
    public void setBlocked(long groupId, boolean muted) {
        if (muted) {
            mutedGroups.add(groupId);
        } else {
            mutedGroups.remove(groupId);
        }
        commitChanges();
    }

    /**
     * The block state of several accounts (id, blocked), as the block list reported them.
     */
    public void update(List<Pair<String, Boolean>> pairs) {
        for (Pair<String, Boolean> pair : pairs) {
            if (Boolean.TRUE.equals(pair.second)) {
                blockedAccounts.add(pair.first);
            } else {
                blockedAccounts.remove(pair.first);
            }
        }
        commitChanges();
        notifyChanged();
    }

    /**
     * Loads the groups configuration (blocked accounts and muted chats) in the background; a
     * refresh that is running already is not started twice.
     */
    public void refresh() {
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        AppUtils.executor.execute(new com.facebook.internal.TargetActionRunnable(this, 5));
    }

    public void commitChanges() {
        HashSet<String> muted = new HashSet<>();
        for (Long id : mutedGroups) {
            muted.add(String.valueOf(id));
        }
        PrefsStore.getPrefs("blocked_users").edit()
                .putStringSet("accounts", new HashSet<>(blockedAccounts))
                .putStringSet("muted_groups", muted)
                .apply();
    }

    /** Tells the chat screens that block or mute states changed. */
    public void notifyChanged() {
        BroadcastHelper.localBroadcastManager.sendBroadcast(new Intent(ChatManager.ACTION_GROUP_CHANGED));
    }
}
