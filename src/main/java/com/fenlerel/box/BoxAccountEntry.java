/*
 * Represents one Box file or folder as a lockable account entry by wrapping a BoxItem and a Uri
 * derived from it. Stream, delete, rename and thumbnail work runs inside the account's
 * tryOperation, which hands a BoxApiHelper to one of the static helpers at the bottom. Rename is
 * the only call that changes state, replacing both the item and the Uri with the server's result.
 * Sizes, timestamps and permission checks read the cached item, so they reflect whatever the last
 * fetch or rename returned.
 */
package com.fenlerel.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;

import app.box.stream.BoxFutureInputStream;
import app.concurrent.BackgroundThread;
import app.provider.BlockingTask;
import filesource.AccountFileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class BoxAccountEntry extends BaseLockableEntry implements AccountFileEntry
{
	/**
	 * Looked up in isVisible with the value of getMimeTypeName(); any extension not in this set
	 * hides the entry.
	 */
	public static final Set<String> PREVIEW_EXTENSIONS = FileExtFilter.setOf(new String[]{
		"ai",  "bmp",  "gif",  "eps",  "heic",  "jpeg",  "jpg",
		"png", "ps",   "psd",  "svg",  "svg",   "tiff",
		"dcm", "dicm", "dicom",
		"svs",
		"tga",
		"3g2", "3gp",  "avi",  "m2v",  "m2ts",  "m4v",   "mkv",  "mov",  "mp4",  "mpeg", "mpg",  "ogg",  "mts", "qt", "ts", "wmv"});

	@NonNull
	private final BoxAccount _account;

	@Nullable
	private final Uri _parentUri;

	@NonNull
	private BoxItem _item;

	@NonNull
	private Uri _uri;

	public BoxAccountEntry(@NonNull BoxAccount account, @Nullable Uri parentUri,
	                       @NonNull BoxItem item)
	{
		_account = account;
		_parentUri = parentUri;
		_item = item;
		// Built from the parent Uri and the item, and rebuilt after a rename so it keeps matching
		// the current item.
		_uri = BoxApiHelper.buildItemUri(account, parentUri, item);
	}

	@Override
	public final String getItemId()
	{
		return _item.getId();
	}

	@Override
	public final InputStream openRawInputStream() throws IOException
	{
		// openItemStream receives the BoxApiHelper supplied by tryOperation and opens a download
		// of the item's id.
		return _account.tryOperation(true, api -> openItemStream(this, api));
	}

	@Override
	@Nullable
	public final ParcelFileDescriptor openFileDescriptor(@Nullable String mode, boolean forReading) throws IOException
	{
		return openReadDescriptor(mode, forReading);
	}

	@Override
	public final void performDelete() throws IOException
	{
		// The lambda returns null only because tryOperation expects a value-returning function and
		// a delete has none.
		final BoxAccountEntry selfEntry = this;
		_account.tryOperation(true, api -> {
			deleteItem(selfEntry, api);
			return null;
		});
	}

	@Override
	public final boolean isDirectory()
	{
		// Folders are directories; files never are.
		return _item instanceof BoxFolder;
	}

	@Override
	public final long getTimestamp()
	{
		final Date modifiedAt = _item.getModifiedAt();
		// A missing modification date is reported as 0.
		return modifiedAt != null ? modifiedAt.getTime() : 0;
	}

	@Override
	public final long getSize()
	{
		Long size = _item.getSize();
		long ret = size != null ? size : -1;
		// Folders always report -1, even when Box supplies a size; files with no size also get -1.
		if (_item instanceof BoxFolder)
			ret = -1;
		return ret;
	}

	@NonNull
	@Override
	public final Uri getUri()
	{
		return _uri;
	}

	@Override
	public final String getFileName()
	{
		return _item.getName();
	}

	@Override
	public final BaseAccount getAccount()
	{
		return _account;
	}

	@Override
	public final void renameInSource(final String filename) throws Throwable
	{
		// Blocks the calling thread until the rename completes; a name clash arrives here as the
		// FileAlreadyExistsException thrown by renameItem.
		final BoxItem boxItem = BlockingTask.runAndWait(() -> _account.tryOperation(true, api -> renameItem(this, filename, api)));

		// Item and Uri are replaced together from the server's returned item, so the Uri never
		// keeps the old name.
		_item = boxItem;
		_uri = BoxApiHelper.buildItemUri(_account, _parentUri, boxItem);
	}

	@Override
	public final boolean isShareable()
	{
		final EnumSet<BoxItem.Permission> permissions = _item.getPermissions();
		// A null permission set counts as false here and in the two permission checks below.
		return permissions != null && permissions.contains(BoxItem.Permission.CAN_RENAME);
	}

	@Override
	public final boolean isVersioned()
	{
		final EnumSet<BoxItem.Permission> permissions = _item.getPermissions();
		return permissions != null && permissions.contains(BoxItem.Permission.CAN_DOWNLOAD);
	}

	@Override
	public final boolean isDeletable()
	{
		final EnumSet<BoxItem.Permission> permissions = _item.getPermissions();
		return permissions != null && permissions.contains(BoxItem.Permission.CAN_DELETE);
	}

	@Override
	public final boolean isVisible()
	{
		if (_item instanceof BoxFolder)
			return false;

		if (!PREVIEW_EXTENSIONS.contains(getMimeTypeName()))
			return false;

		return true;
	}

	@Override
	public final Bitmap loadThumbnail(int width, int height)
	{
		try
		{
			// Example: width 100 and height 300 round to 128 and 320; the smaller, 128, is then
			// used as both maximum width and maximum height.
			int w = roundThumbnailSize(width);
			int h = roundThumbnailSize(height);
			int size = Math.min(w, h);
			return _account.tryOperation(true, api -> downloadThumbnail(this, size, api));
		}
		catch (IOException caught)
		{
			getFileName();
		}

		// Reached only when the operation throws an IOException, so a failed thumbnail gives the
		// caller null instead of an exception.
		return null;
	}

	// rounds up to one of the thumbnail sizes Box serves
	public final int roundThumbnailSize(int size)
	{
		// Anything above 256 maps to 320, e.g. 1000 gives 320; zero or negative sizes give 32.
		if (size <= 32)
			return 32;
		if (size <= 64)
			return 64;
		if (size <= 128)
			return 128;
		if (size <= 256)
			return 256;
		return 320;
	}

	public static BoxItem renameItem(BoxAccountEntry thiz, String filename, BoxApiHelper api) throws Throwable
	{
		try
		{
			return api.renameItem(thiz._item, filename);
		}
		catch (BoxException e)
		{
			BoxError error = e.getAsBoxError();
			// Only Box's item_name_in_use error becomes a FileAlreadyExistsException, carrying
			// whether the item is a folder and the requested name; every other BoxException is
			// rethrown unchanged.
			if (error != null && "item_name_in_use".equals(error.getError()))
			{
				FileAlreadyExistsException renameEx = new FileAlreadyExistsException(thiz._item instanceof BoxFolder, e);
				renameEx.setFileName(filename);
				throw renameEx;
			}
			else
			{
				throw e;
			}
		}
	}

	public static Bitmap downloadThumbnail(BoxAccountEntry thiz, int size, BoxApiHelper api) throws Throwable
	{
		String id = thiz._item.getId();
		// The download task writes into this pipe on a background thread while decodeStream reads
		// from the BoxFutureInputStream on the calling thread. The completion listener lets that
		// input stream observe when the task ends.
		PipedOutputStream stream = new PipedOutputStream();
		BoxFutureTask task = api.getFileApi().getDownloadThumbnailRequest(stream, id).setMaxWidth(size).setMaxHeight(size).toTask();
		BoxFutureInputStream input = new BoxFutureInputStream<>(task, stream);
		task.addOnCompletedListener(input);
		new BackgroundThread(task).start();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeStream(input, null, options);
	}

	public static InputStream openItemStream(BoxAccountEntry thiz, BoxApiHelper api) throws Throwable
	{
		return api.openDownloadStream(thiz._item.getId());
	}

	public static void deleteItem(BoxAccountEntry entry, BoxApiHelper api) throws Throwable
	{
		String id = entry._item.getId();
		// Anything that is not a BoxFile is deleted through the folder API.
		if (entry._item instanceof BoxFile)
			api.getFileApi().getDeleteRequest(id).send();
		else
			api.getFolderApi().getDeleteRequest(id).send();
	}
}
