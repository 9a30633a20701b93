/*
 * Keeps chat lists in a serializable file cache, stored as one map from search text to the chat
 * items found for it. getInstance hands out one shared instance. When ChatManager reports a
 * different account id, it clears that instance's memory and replaces it. getName and getKey give
 * the base cache its name and the current account id.
 */
package app.chat.groups;

import androidx.core.util.ObjectsCompat;

import app.cache.SerializableFileCache;

import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.office.chat.ChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChatCache extends SerializableFileCache {
    public static ChatCache instance = null;
    public String accountId;

    public synchronized static ChatCache getInstance() {
        String accountId = ChatManager.getAccountId();
        if (instance != null && !ObjectsCompat.equals(accountId, instance.accountId)) {
            instance.clearMemory();
            instance = null;
        }
        if (instance == null) {
            instance = new ChatCache();
            instance.accountId = ChatManager.getAccountId();
        }
        return instance;
    }

    public List<ChatItem> putItems(String searchText, ArrayList<ChatItem> items) {
        Map<String, ArrayList<ChatItem>> map = null;
        try {
            // A stored value of another type is ignored, so putItems starts from an empty map and
            // overwrites it.
            map = (ConcurrentHashMap<String, ArrayList<ChatItem>>) get();
        } catch (ClassCastException e2) { }

        if (map == null) {
            map = new ConcurrentHashMap<>();
        }

        // A null search text is stored under the empty string, the same key getItems reads; the
        // list previously held under that key is returned.
        List<ChatItem> items2 = map.put(searchText != null ? searchText : "", items);
        set((java.io.Serializable) map, false);
        return items2;
    }

    public ArrayList<ChatItem> getItems(String searchText) {
        Map<String, ArrayList<ChatItem>> map = null;
        try {
            map = (ConcurrentHashMap<String, ArrayList<ChatItem>>) get();
        } catch (ClassCastException e2) { }
        return map != null ? map.get(searchText != null ? searchText : "") : null;
    }

    @Override
    public String getName() {
        return "chatsCache";
    }

    @Override
    public String getKey() {
        return accountId;
    }
}
