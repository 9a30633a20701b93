/*
 * Shows a bookmarked local File under a stored display name instead of the file's own name. Delete
 * and rename change the bookmark records, not the file: delete calls
 * BookmarkManager.deleteBookmarkAndSave, and rename updates the name in BookmarkStore under the
 * BookmarkManager class lock. The description is the location path joined with "/", built once and
 * cached. The timestamp is 0 until setTimestamp is called.
 */
package com.fenlerel.libfilemng.entry;

import android.view.View;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import app.bookmarks2.BookmarkManager;
import app.bookmarks2.BookmarkStore;

import app.browser.vault.EntryViewHolder;

import java.io.File;
import java.util.List;

import app.entries.PurchaseUtils;

public class BookmarkListEntry extends FileListEntry {
  private String _name;
  private long _timestamp;

  private String desc;

  public BookmarkListEntry(File uri, String fileName) {
      super(uri);
      this._name = fileName;
  }

  @Override
  public final String getFileName() {
      return _name;
  }

  @Override
  public final boolean isShareable() {
      return true;
  }

  @Override
  public final void performDelete() {
      BookmarkManager.deleteBookmarkAndSave(getUri());
  }

  @Override
  public final void renameInSource(String newName) throws Exception {
      String oldPath = getUri().toString();
      // Locking on BookmarkManager.class makes the store update wait for any other code holding
      // that same lock.
      synchronized (BookmarkManager.class) {
          BookmarkStore.getInstance().updateName(oldPath, newName);
      }
  }

  @Override
  public final long getTimestamp() {
      return _timestamp;
  }
  
  public final void setTimestamp(long tstamp)
  {
      _timestamp = tstamp;
  }
  
  @Override
  public final CharSequence getDescription()
  {
      PurchaseUtils.ensureAppContext();
      if (desc != null)
          return desc;
      List<LocationInfo> list = UriOps.getLocationInfo(getUri());
      // For mounted entries the last location element is dropped, but only when the list has more
      // than one element. For example, [Internal, Docs, a.zip] becomes "Internal/Docs".
      if (isMounted() && Debug.checkAssert(list.size() > 1))
          list = list.subList(0, list.size() - 1);
      String text = "";
      for (int i = 0; i < list.size(); i++)  {
          text += list.get(i).name;
          if (i < list.size() - 1)
              text += "/";
      }
      desc = text;
      return text;
  }

    @Override
    public final void bindViewHolder(EntryViewHolder vh) {
        super.bindViewHolder(vh);
        // The base binding runs first; then, in list mode only, the location image is hidden.
        if (vh.adapter.viewMode == DirViewMode.List) {
            vh.findCachedView(R.id.file_location_image_view).setVisibility(View.GONE);
        }
    }
}
