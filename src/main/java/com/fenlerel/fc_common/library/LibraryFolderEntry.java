/*
 * Represents one library folder that groups media items by their containing directory and shows
 * how many items it holds, plus a formatted total for audio folders. addFolderEntry builds these
 * entries: the first item for a URI creates the folder, and later items reuse it. Every item bumps
 * the child count through clearCache and adds to the running total through setLength. A matching
 * featured entry supplies a custom name and icon, which also marks the folder as a storage root
 * that is not shareable. getArguments gives the folder view a cached bundle whose filter, view
 * mode and sorting depend on the library type.
 */
package com.fenlerel.fc_common.library;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;
import app.entries.PurchaseUtils;
import filesource.FileEntry;
import filesource.FileHolder;

import java.io.File;
import java.util.Map;

public class LibraryFolderEntry extends SpecialEntry implements FileHolder {
	private long lastModified;
	private boolean storageRoot;
	/**
	 * Incremented by clearCache once per item that addFolderEntry adds, and shown as the plural
	 * count label.
	 */
	private int folderChildrenCount;
	private LibraryType lib;
	/**
	 * Running sum fed by setLength and formatted by PurchaseUtils.formatDuration for audio
	 * folders.
	 */
	private long childrenSongsTotalDuration;
	private File file;

	public LibraryFolderEntry(@NonNull File file, int icon, @NonNull LibraryType lib, @Nullable String name) {
		super(name != null ? name : file.getName(), icon, Uri.fromFile(file), null);

		this.lastModified = file.lastModified();

		disableWhiteIcon();

		setViewType(lib == LibraryType.audio ? R.layout.music_category_entry_layout : R.layout.file_list_item_two_rows); // 2 lines for view

		this.lib = lib;
		// A name is only passed in from a featured folder in addFolderEntry, so a non-null name
		// marks a storage root; isShareable returns the opposite.
		this.storageRoot = (name != null);
		this.file = file;
	}

	@Override
	public final void setFile(File file) {
		this.file = file;
		this.name = file.getName();
		this.uri = Uri.fromFile(file);
		// Display names cached from the old name would otherwise stay in use.
		clearCachedNames();
	}

	@Override
	@NonNull
	public final FileEntry getChild(int id) {
		// The properties action works on this entry itself; any other id gets a fresh
		// FileListEntry for the same file.
		if (id == R.id.properties) return this;

		BaseEntry f = new FileListEntry(file);
		f.ensureSetup();
		return f;
	}

	@Override
	public final void bindViewHolder(EntryViewHolder vh) {
		super.bindViewHolder(vh);

		if (vh.getFileSize() != null) {
			final int count = folderChildrenCount;
			String countStr = BaseApplication.getPluralString(
					lib == LibraryType.audio ? R.plurals.music_folders_tab_songs_count_label : R.plurals.folders_tab_files_count, //pluralResId
					count, //count
					count);//formatArgs
			// An empty plural string hides the size view rather than leaving a blank label.
			if (TextUtils.isEmpty(countStr))
				vh.getFileSize().setVisibility(View.GONE);
			else {
				vh.getFileSize().setVisibility(View.VISIBLE);
				vh.getFileSize().setText(countStr);
			}
		}
		// Only audio folders go on to show the duration row below.
		if (lib != LibraryType.audio) {
			return;
		}

		ViewUtils.hideGone(vh.getSizeDivider());
		if (vh.getMusicDivider() != null) {
			vh.getLocationImageView().setImageResource(R.drawable.ic_duration);
			vh.getMusicDivider().setVisibility(View.VISIBLE);
			vh.getLocationImageView().setVisibility(View.VISIBLE);
		}
		if (vh.getDescription() != null) {

			String duration = PurchaseUtils.formatDuration(childrenSongsTotalDuration);
			vh.getDescription().setText(duration);
			vh.getDescription().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final int getIcon() {

		if (uri.equals(null))
			return R.drawable.ic_player_indicator_folder;
		return super.getIcon();
	}

	@NonNull
	@Override
	public final Bundle getArguments() {
		// The bundle is built on the first call and the same instance is returned on later calls.
		if (xargs != null)
			return xargs;

		xargs = new Bundle();
		xargs.putBoolean("category_folders_tab_dir_open", true);
		xargs.putParcelable("fileVisibilityFilter", lib.filter);

		// Audio folders are locked to a list in ascending name order with view changes disabled;
		// image and video folders open as a grid.
		if (lib == LibraryType.audio) {
			xargs.putBoolean("disable-view-change", true);
			xargs.putSerializable("viewMode", DirViewMode.List);
			xargs.putSerializable("fileSort", DirSort.Name);
			xargs.putBoolean("fileSortReverse", false);
			xargs.putBoolean("MUSIC_DIR", true);
		}

		if (lib == LibraryType.image || lib == LibraryType.video)
			xargs.putSerializable("viewMode", DirViewMode.Grid);

		xargs.putBoolean("view_mode_transient", true);
		return xargs;
	}

	@NonNull
	@Override
	public final Bundle getExtras() {
		return getArguments();
	}

	@Override
	public final File getFile() {
		return file;
	}

	@Override
	public final void setLength(long l) {
		childrenSongsTotalDuration += l;
	}

	@Override
	public final void clearCache() {
		folderChildrenCount++;
	}

	@Override
	public final long getTimestamp() {
		return lastModified;
	}

	@Override
	public final boolean isShareable() {
		return !storageRoot;
	}

	public static void addFolderEntry(Map<Uri, FileEntry> folders, Map<Uri, FileEntry> featured, FileEntry song, LibraryType lib) {
		Uri path = song.getContentUri();
		FileEntry entry = folders.get(path);
		LibraryFolderEntry folder;
		long dur;
		// For an existing folder, count one more item and add this item's getLastModified value to
		// its running total.
		if (entry != null) {
			entry.clearCache();
			entry.setLength(song.getLastModified());
		} else {
			String filePath = path.getPath();

			// Without a path no File can be built, so the item is skipped when this check returns
			// true.
			if (Debug.assertNot(filePath == null || filePath.isEmpty()))
				return;

			File file = new File(filePath);

			// A featured entry at the same URI supplies the name and icon, which makes the new
			// folder a storage root.
			FileEntry featuredFolder = featured.get(path);
			if (featuredFolder != null)
				folder = new LibraryFolderEntry(file, featuredFolder.getIcon(), lib, featuredFolder.getName());
			else
				folder = new LibraryFolderEntry(file, R.drawable.ic_folder, lib, null);

			folders.put(path, folder);
			// The new folder counts this first item too, so a folder that receives three items
			// ends with a count of three.
			folder.clearCache();
			dur = song.getLastModified();
			folder.setLength(dur);
		}
	}
}
