/*
 * Reloads account-dependent state after a login change. Bookmarks kept as a JSON array string
 * under "BOOKMARKS_LIST" in PrefsCache are deserialized and written into BookmarkStore while
 * BookmarkManager.LOCK is held. Then blocked users, account metadata, the cached account list, the
 * filesystem root and the backup config are refreshed in that order, with a local broadcast sent
 * just before the backup config reload. Failures while reading bookmarks are printed and do not
 * stop the later steps.
 */
package app.prefs;

import android.content.Intent;

import app.bookmarks2.BookmarkManager;
import app.bookmarks2.BookmarkStore;
import app.serial.JsonSerializer;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.libfilemng.FilesystemManager;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.login.LoginSession;
import app.blocking.BlockedUsers;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDataRefresher extends LoginSession {
    public final void refreshAccountData() {
        try {
            // Holding BookmarkManager.LOCK across the read and every save means code synchronized
            // on the same lock never sees a half-imported list.
            synchronized (BookmarkManager.LOCK) {
                String serializedBookmarks = PrefsCache.getValue("BOOKMARKS_LIST");

                // A missing stored list (null) skips the import entirely, while an empty array
                // simply yields no saves.
                if (serializedBookmarks != null) {
                    JSONArray bookmarksArray = new JSONArray(serializedBookmarks);
                    // All entries are deserialized before any is saved, so an exception on, say,
                    // the third entry leaves the store untouched.
                    ArrayList<BookmarkInfo> bookmarks = new ArrayList<>();

                    for (int i = 0; i < bookmarksArray.length(); ++i) {
                        JSONObject bookmarkJson = bookmarksArray.optJSONObject(i);
                        BookmarkInfo bookmarkInfo = (BookmarkInfo) JsonSerializer.deserialize(bookmarkJson);
                        bookmarks.add(bookmarkInfo);
                    }

                    BaseApplication.getLoginInstance().getAccountId();

                    BookmarkStore bs = BookmarkStore.getInstance();
                    for (BookmarkInfo bookmarkInfo : bookmarks) {
                        bs.saveBookmark(bookmarkInfo.name, bookmarkInfo.getRealUri(), bookmarkInfo.extension, bookmarkInfo.isDirectory, bookmarkInfo.timestamp, bookmarkInfo.size, bookmarkInfo.isShared, true);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These refreshes run even when the bookmark import failed, because each exception is only
        // printed.
        BlockedUsers.getInstance().refresh();

        updateAccountMetadata();
        UriOps.accountApi.clearPersistedAccountListCache();
        FilesystemManager.get().reloadRoot();

        // Sent after metadata, the account list and the filesystem root have been reloaded, so
        // receivers of this action act on the refreshed state.
        Intent accountPrefsIntent = new Intent("com.fenlerel.login.CONNECT_DATA_REFRESHED");
        BroadcastHelper.localBroadcastManager.sendBroadcast(accountPrefsIntent);

        BackupController.INSTANCE.reloadConfig();
    }
}
