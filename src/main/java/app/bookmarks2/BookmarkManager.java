/*
 * Gives static access to the bookmarks held in BookmarkStore's "bookmarks" table, covering
 * queries, deletes, renames and updates to the shared flag. Membership checks first look at the
 * store's changedUris cache, which getBookmarks(false) fills, and query the database only while
 * that cache is empty. saveBookmarks writes only remote-scheme bookmarks as a JSON array into
 * PrefsCache under BOOKMARKS_LIST. broadcastUpdate announces changes with a local broadcast. Code
 * that fills the store's shared SELECTION_ARGS array runs inside synchronized(bookmarkStore),
 * while changedUris is read and changed under bookmarkStore.lock.
 */
package app.bookmarks2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import app.prefs.PrefsCache;

import accounts.CloudUris;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.util.IoUtils;
import app.util.UriUtils;

import org.json.JSONArray;
import org.json.JSONException;

import app.serial.JsonSerializer;

import pelvivik.ZipUris;

import archive.ArchiveUris;

public final class BookmarkManager {

  /**
   * Passes the entries and the optional callback to a new FavoriteRemoveTask and starts it.
   */
  public static void startTasks(@Nullable Runnable onFinished, FileEntry... fileEntries) {
    new FavoriteRemoveTask(fileEntries, onFinished).start();
  }

  /**
   * Passes the entries and the optional callback to a new FavoriteAddTask and starts it, but only
   * when Debug.wtf(false) returns false.
   */
  @AnyThread
  public static void startTasksIfAllowed(@Nullable Runnable onFinished, FileEntry... fileEntries) {
    int length = fileEntries.length;
    if (!Debug.wtf(false)) {
      new FavoriteAddTask(fileEntries, onFinished).start();
    }
  }

  /**
   * Returns false for a null uri. Otherwise it answers from the changedUris cache when that cache
   * is non-empty, and from a database lookup on the uri column when it is empty.
   */
  public static boolean containsBookmark(Uri uri) {
    BookmarkStore bookmarkStore = BookmarkStore.getInstance();
    if (Debug.wtf(uri == null)) {
      return false;
    }
    synchronized (bookmarkStore.lock) {
      // While the cache holds anything it is the only source, so a bookmark added to the table but
      // not to the cache reads as absent. An exact match wins first. A uri with no key segment
      // that is not in the cache gives false.
      if (bookmarkStore.changedUris.size() > 0) {
        String key = CloudUris.getKeySegment(uri);
        boolean contains = bookmarkStore.changedUris.contains(uri);
        // A cached uri that is a different Uri but shares the cloud key segment still counts. For
        // example, two uris that both carry the same key give true.
        if (!contains && !TextUtils.isEmpty(key)) {
          // match by the cloud key segment when the exact uri is not cached
          for (Uri known : bookmarkStore.changedUris) {
            if (ObjectsCompat.equals(key, CloudUris.getKeySegment(known))) {
              return true;
            }
          }
          return false;
        }
        return contains;
      }
    }
    String uriString = uri.toString();
    boolean contains;
    // The database path runs only when the cache was empty. It holds the store's monitor because
    // SELECTION_ARGS is one static array that every query here overwrites.
    synchronized (bookmarkStore) {
      SQLiteDatabase db = bookmarkStore.dbHelper.getReadableDatabase();
      Cursor cursor = null;
      try {
        String[] selectionArgs = BookmarkStore.SELECTION_ARGS;
        selectionArgs[0] = uriString;
        cursor = db.query("bookmarks", new String[]{"_id"}, "uri = ?", selectionArgs, null, null, null);
        // A row exists exactly when the cursor can move to its first result, and the cursor is
        // closed whatever happens.
        contains = cursor.moveToFirst();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return contains;
  }

  /**
   * Reads the row at the cursor's current position by column name, so the caller must have moved
   * the cursor first. A missing column throws IllegalArgumentException. isDir counts as true only
   * when it equals 1, isShared whenever it is above 0, and the _id column becomes the bookmark's
   * position.
   */
  public static BookmarkInfo cursorToBookmark(Cursor cursor) {
    BookmarkInfo b;
    b = new BookmarkInfo(
      cursor.getString(cursor.getColumnIndexOrThrow("name")),
      cursor.getString(cursor.getColumnIndexOrThrow("uri")),
      cursor.getString(cursor.getColumnIndexOrThrow("ext")),
      cursor.getInt(cursor.getColumnIndexOrThrow("isDir")) == 1,
      cursor.getLong(cursor.getColumnIndexOrThrow("time")),
      cursor.getLong(cursor.getColumnIndexOrThrow("size")),
      cursor.getInt(cursor.getColumnIndexOrThrow("isShared")) > 0,
      cursor.getInt(cursor.getColumnIndexOrThrow("isAvailableOffline")),
      cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
    );

    return b;
  }


  /**
   * Deletes the bookmark and then rewrites the saved remote list, all under the BookmarkManager
   * class monitor.
   */
  public static synchronized boolean deleteBookmarkAndSave(Uri uri) {
    return deleteBookmark(uri, true);
  }

  /**
   * The store does the delete. When save is set the saved remote list is rewritten even if nothing
   * was deleted. No broadcast is sent from here.
   */
  public static synchronized boolean deleteBookmark(Uri uri, boolean save) {
    BookmarkStore bookmarkStore = BookmarkStore.getInstance();
    boolean deleted = bookmarkStore.deleteBookmark(uri);

    if (save)
      saveBookmarks();

    return deleted;
  }

  /**
   * Deletes every bookmark that points at uri or anywhere beneath it. Each stored uri is first
   * turned into the location it lives at, and the row is also deleted when its raw real uri equals
   * uri. The method returns the number of rows deleted.
   */
  public static int removeBookmarksUnder(Uri uri) {
    BookmarkStore bookmarkStore = BookmarkStore.getInstance();
    SQLiteDatabase db = bookmarkStore.dbHelper.getWritableDatabase();
    Cursor cursor = bookmarkStore.getAllBookmarks();
    int deleted = 0;
    while (cursor.moveToNext()) {
      BookmarkInfo bmi = cursorToBookmark(cursor);
      Uri realUri = bmi.getRealUri();
      Uri uriToRemove = realUri;

      // A zip bookmark is resolved through ZipUris.resolveContent and then UriOps.resolveUri. A
      // rar bookmark uses its inner uri, or the archive's own uri when it has none. Any other
      // bookmark is resolved directly.
      if (uriToRemove.getScheme().equals("zip")) {
        uriToRemove = ZipUris.resolveContent(uriToRemove);
        uriToRemove = UriOps.resolveUri(uriToRemove);
      } else if (uriToRemove.getScheme().equals("rar")) {
        Uri su = ArchiveUris.getInnerUri(uriToRemove);
        //su is null if the uri points to the archive file
        if (su != null) {
          uriToRemove = su;
          uriToRemove = UriOps.resolveUri(uriToRemove);
        } else {
          uriToRemove = ArchiveUris.getArchiveUri(uriToRemove);
          uriToRemove = UriOps.resolveUri(uriToRemove);
        }
      } else {
        uriToRemove = UriOps.resolveUri(uriToRemove);
      }

      // NOTE: normalize bookmarked uri when compare
      if (UriUtils.isSameOrSubPath(uri, uriToRemove) || uri.equals(realUri)) {
        // Rows are deleted by _id taken from bmi.position. The shared SELECTION_ARGS array is
        // filled under the store's monitor, the same way as in the lookups.
        synchronized (bookmarkStore) {
          String[] selectionArgs = BookmarkStore.SELECTION_ARGS;
          selectionArgs[0] = String.valueOf(bmi.position);
          deleted += db.delete("bookmarks", "_id = ?", selectionArgs);
        }
      }
    }
    IoUtils.closeCursor(cursor);

    // Cached uris at or beneath uri are removed too, so containsBookmark stops reporting them.
    // Cached entries are matched by their raw uri, not by the resolved one.
    if (deleted > 0) {
      synchronized (bookmarkStore.lock) {
        Iterator<Uri> it = bookmarkStore.changedUris.iterator();
        while (it.hasNext()) {
          Uri next = it.next();
          if (UriUtils.isSameOrSubPath(uri, next)) {
            it.remove();
          }
        }
      }
    }

    // The saved list is rewritten and a broadcast sent only when at least one row was removed.
    if (deleted > 0) {
      saveBookmarks();
      broadcastUpdate();
    }

    return deleted;
  }

  /**
   * Delegates to the store's loadUris with this uri. Nothing is saved or broadcast here.
   */
  public static synchronized void addBookmark(Uri uri) {
    BookmarkStore.getInstance().loadUris(uri);
  }

  /**
   * Renames by the uris' string forms. The saved list is rewritten only when either uri has a
   * remote scheme, since saveBookmarks stores only remote bookmarks. A broadcast follows any
   * successful rename.
   */
  public static synchronized boolean renameBookmark(Uri oldUri, Uri newUri) {
    boolean success = BookmarkStore.getInstance().renameBookmark(oldUri.toString(), newUri.toString());
    if (success) {
      if (UriOps.isRemoteScheme(oldUri) || UriOps.isRemoteScheme(newUri)) {
        saveBookmarks();
      }
    }
    if (success) {
      broadcastUpdate();
    }
    return success;
  }

  /*
   * @return the stored bookmarks, only the remote ones when onlyRemote is set.
   */
  public static synchronized @NonNull List<BookmarkInfo> getBookmarks(boolean onlyRemote) {
    ArrayList<BookmarkInfo> result = new ArrayList<>();
    // Maps each cloud key segment to the first bookmark seen with it, so that later rows with the
    // same key can be spotted as duplicates.
    HashMap<String, BookmarkInfo> map = new HashMap<>();
    HashSet<Uri> uris = new HashSet<>();
    Cursor cursor = null;

    // Any exception ends the scan quietly, and the bookmarks collected up to that point are
    // returned.
    try {
      BookmarkStore bookmarkStore = BookmarkStore.getInstance();
      cursor = bookmarkStore.getAllBookmarks();

      while (cursor.moveToNext()) {
        BookmarkInfo info = cursorToBookmark(cursor);
        Uri realURI = info.getRealUri();

        if (onlyRemote && !UriOps.isRemoteScheme(realURI))
          continue;

        // Only bookmarks that have a key segment are de-duplicated. With rows A(key k), B(key k)
        // and C(no key), the result is [A, C] and B is deleted from the store and the list is
        // saved again. That save re-enters this method with onlyRemote set, which works because
        // both monitors are reentrant.
        String key = CloudUris.getKeySegment(realURI);
        if (!TextUtils.isEmpty(key)) {
          if (map.get(key) != null) {
            //this uri is a duplicate of another uri we already have loaded
            deleteBookmarkAndSave(realURI);
            continue;
          } else {
            //this uri is the first found to be added
            map.put(key, info);
          }
        }

        result.add(info);
        uris.add(realURI);
      }

      // Only a full listing fills the changedUris cache. Once it is filled, containsBookmark
      // answers from memory.
      if (!onlyRemote) {
        synchronized (bookmarkStore.lock) {
          bookmarkStore.changedUris.addAll(uris);
        }
      }
    } catch (Exception e) {
    } finally {
      IoUtils.closeCursor(cursor);
    }

    return result;
  }

  /**
   * Writes 1 or 0 into isShared for rows whose uri string matches. A failure is printed and leaves
   * affected at 0. The list is saved and a broadcast sent only when a row changed.
   */
  public static void setShared(String uri, boolean shared) {
    BookmarkStore bookmarkStore = BookmarkStore.getInstance();
    int affected = 0;

    try {
      SQLiteDatabase db = bookmarkStore.dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues(1);
      values.put("isShared", shared ? 1 : 0);
      String selection = "uri = ?";
      synchronized (bookmarkStore) {
        String[] selectionArgs = BookmarkStore.SELECTION_ARGS;
        selectionArgs[0] = uri;
        affected = db.update("bookmarks", values, selection, selectionArgs);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    if (affected > 0) {
      saveBookmarks();
      broadcastUpdate();
    }
  }

  /**
   * Takes the BookmarkManager class monitor first and LOCK second. It serializes the remote
   * bookmarks from getBookmarks(true) into a JSON array and stores the text under BOOKMARKS_LIST.
   * A JSON or IO failure is printed and nothing is stored.
   */
  public static void saveBookmarks() {
    try {
      synchronized (BookmarkManager.class) {
      synchronized (LOCK) {
        // A remote-only listing leaves the changedUris cache untouched.
        final List<BookmarkInfo> bookmarks = getBookmarks(true);
        JSONArray array = new JSONArray();

        for (BookmarkInfo bookmarkInfo : bookmarks)
          array.put(JsonSerializer.serialize(bookmarkInfo));

        String serialized = array.toString();

        if (serialized != null) {
          PrefsCache.putValue("BOOKMARKS_LIST", serialized);
        }
      }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the bookmarks-updated action through the local broadcast manager only, so only receivers
   * in this process get it.
   */
  public static void broadcastUpdate() {
    Intent intent = new Intent("com.fenlerel.bookmarks.updated");
    BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * Held by saveBookmarks inside the class monitor, so that writes of the saved list do not
   * overlap.
   */
  public static final Object LOCK;

  static {
    // A change of an entry's shared state is written to its bookmark row.
    DirUpdateManager.register((uri, addedToFavorite, addedToShared) -> {
      if (addedToShared != null)
        setShared(uri.toString(), addedToShared);
    });
    LOCK = new Object();
  }
}
