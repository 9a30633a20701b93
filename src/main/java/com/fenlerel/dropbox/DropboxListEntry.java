/*
 * Keeps a Dropbox Metadata and its account, and derives from them the display path, the name and a
 * content Uri in reloadMetadata. Network work goes through the account's tryOperation with a
 * ClientOperation that receives a DbxClientV2 and calls the Dropbox files API on the cached path.
 * A rename swaps in the metadata returned by RenameCallback and reruns reloadMetadata.
 */
package com.fenlerel.dropbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

import app.jalbevex.tasks.ClientOperation;
import app.provider.BlockingTask;
import app.util2.MimeTypes;

import filesource.AccountFileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Entry for one Dropbox file or folder.
 */
public class DropboxListEntry extends BaseLockableEntry implements
		AccountFileEntry {
	private Metadata md;
	private DropBoxAcc2 acc;

	private String path;
	private String fileName;
	private Uri realUri; // account uri with the entry path appended
	private Uri accountUri; // uri that denotes to the account
	/**
	 * Only file metadata sets these two; folders keep 0, and reloadMetadata leaves both as they
	 * were at construction.
	 */
	private long timeStamp;
	private long size = 0;

	public DropboxListEntry(Metadata md, DropBoxAcc2 acc) {
		if (md instanceof FileMetadata) {
			timeStamp = ((FileMetadata) md).getServerModified().getTime();
			size = ((FileMetadata) md).getSize();
		}
		// Set before reloadMetadata, which builds realUri from it.
		accountUri = acc.toUri();
		this.md = md;
		this.acc = acc;
		reloadMetadata();
	}

	/**
	 * Must run whenever md changes, since path, fileName and realUri are copies of it.
	 */
	public final void reloadMetadata() {
		path = md.getPathDisplay();
		fileName = md.getName();
		Debug.checkAssert(path != null);
		realUri = appendPathSegments(accountUri, path);
	}

	// gives RenameCallback access to the entry path
	public static String getPath(DropboxListEntry entry) {
		return entry.path;
	}

	/**
	 * Drops one leading slash, then appends each segment in turn: "/Docs/a.txt" on an account Uri
	 * adds the segments Docs and a.txt.
	 */
	@NonNull
	public static Uri appendPathSegments(@NonNull Uri uri, @NonNull String path) {
		if (path.startsWith("/"))
			path = path.substring(1);
		String[] parts = path.split("/");
		Uri.Builder builder = uri.buildUpon();
		for (String part : parts)
			builder.appendPath(part);
		return builder.build();
	}

	/**
	 * Swaps the last segment: "/Docs/a.txt" with b.txt gives "/Docs/b.txt", and "/a.txt" gives
	 * "/b.txt". The path must contain a slash, or substring gets a negative end index and throws.
	 */
	public static String siblingPath(DropboxListEntry e, String fileName) {
		String ePath = e.path;
		int slashPos = ePath.lastIndexOf('/');
		return ePath.substring(0, slashPos) + "/" + fileName;
	}

	@Override
	public boolean isVisible() {
		String mimeTypeName = getMimeTypeName();
		// Images of at most 20,000,000 bytes qualify; a null MIME name counts as not visible.
		return (size <= 20000000L && mimeTypeName != null && MimeTypes.getMimeTypeOrDefault(
				mimeTypeName).startsWith("image/"));
	}

	@Override
	public Bitmap loadThumbnail(int width, int height) {
		try {
			// find best size
			final ThumbnailSize thumbnailSize;
			// Takes the smallest preset covering both sides: 100x50 gives W128H128 and 600x400
			// gives W640H480. At 600x600 the height is over 480, so it falls through to W1024H768.
			if (width <= 32 && height <= 32) {
				thumbnailSize = ThumbnailSize.W32H32;
			} else if (width <= 64 && height <= 64) {
				thumbnailSize = ThumbnailSize.W64H64;
			} else if (width <= 128 && height <= 128) {
				thumbnailSize = ThumbnailSize.W128H128;
			} else if (width <= 640 && height <= 480) {
				thumbnailSize = ThumbnailSize.W640H480;
			} else {
				thumbnailSize = ThumbnailSize.W1024H768;
			}

			// download image
			return (Bitmap) acc.tryOperation(true, new ClientOperation() {
				@Override
				public Object execute(Object op) throws Throwable {
					DbxClientV2 client = (DbxClientV2) op;
					
					DbxDownloader<FileMetadata> downloader = client.files()
							.getThumbnailBuilder(path).withSize(thumbnailSize)
							.start();
					// Closing in finally releases the download even when decoding throws.
					try {
						return BitmapFactory.decodeStream(downloader.getInputStream());
					} finally {
						downloader.close();
					}
				}
			});
		} catch (IOException e) {
			// An IOException from the operation means no thumbnail, reported as null.
			return null;
		}
	}

	@Override
	@NonNull
	public Uri getUri() {
		return realUri;
	}

	@Override
	public boolean isDeletable() {
		return true;
	}

	@Override
	public BaseAccount getAccount() {
		return acc;
	}

	@Override
	public void performDelete() throws IOException {
		acc.tryOperation(true, new ClientOperation() {
			@Override
			public Object execute(Object op) throws Throwable {
				DbxClientV2 client = (DbxClientV2) op;
				client.files().delete(path);
				return null;
			}
		});
	}

	@Override
	public long getTimestamp() {
		return timeStamp;
	}

	@Override
	public InputStream openRawInputStream() throws IOException {
		// Folders have no content, so callers get null instead of a stream.
		if (isDirectory()) {
			return null;
		}
		return (InputStream) acc.tryOperation(true, new ClientOperation() {
			@Override
			public Object execute(Object op) throws Throwable {
				DbxClientV2 client = (DbxClientV2) op;
				DbxDownloader<FileMetadata> inputStream = client.files()
						.download(path);
				// The stream is returned open and the downloader is not closed here, so the caller
				// owns the stream and must close it.
				return inputStream.getInputStream();
			}
		});
	}

	@Nullable
	@Override
	public ParcelFileDescriptor openFileDescriptor(
			@Nullable final String operationString, boolean isWrite)
			throws IOException {
        return openReadDescriptor(operationString, isWrite);
    }

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean isDirectory() {
		return md instanceof FolderMetadata;
	}

	@Override
	public boolean isVersioned() {
		return true;
	}

	@Override
	public boolean isShareable() {
		return true;
	}

	@Override
	public void renameInSource(final String newName) throws Throwable {
		Debug.checkAssert(true);
		// An unchanged name returns without any request.
		if (fileName.equals(newName)) {
			return;
		}
		BlockingTask.runAndWait(new Callable() {
			@Override
			public Object call() throws Exception {
				// md is replaced before reloadMetadata so the cached path, name and Uri follow the
				// new location.
				md = (Metadata) acc.tryOperation(true, new RenameCallback(DropboxListEntry.this, newName));
				reloadMetadata();
				return null;
			}
		});
	}

	@Override
	public long getSize() {
		return size;
	}
}
