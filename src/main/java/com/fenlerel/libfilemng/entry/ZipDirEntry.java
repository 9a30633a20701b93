/*
 * A directory node inside a zip archive. It is always a directory, cannot be deleted or shared,
 * and opens no stream. getUri builds a "zip" scheme uri from the first two path segments of the
 * archive uri plus the node's path, with no password. getTimestamp calls populate on the node on
 * every call before it reads modifiedTime.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import archive.crypt.ZipTreeNode;

import app.util.UriUtils;

import pelvivik.ZipUris;

public class ZipDirEntry extends BaseEntry
{
	private Uri zipFileUri;
	private ZipTreeNode dir;

	public ZipDirEntry(Uri zipFileUri, ZipTreeNode dir)
	{
		super();
		this.zipFileUri = zipFileUri;
		this.dir = dir;
	}

	@Override
	public final boolean isDirectory() {
		return true;
	}

	@Override
	public final Uri getUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("zip");
		
		// The fourth argument is null, so no password segment is added to the directory uri.
		ZipUris.appendSegments(builder,
						UriUtils.getPathSegmentAt(zipFileUri, 0),
						UriUtils.getPathSegmentAt(zipFileUri, 1),
						dir.getPath(),
						null);
		return builder.build();
	}

	@Override
	public final boolean isDeletable() {
		return false;
	}

	@Override
	public final String getFileName() {
		return dir.name;
	}

	@Override
	public final InputStream openRawInputStream() throws IOException {
		return null;
	}

	@Override
	public final boolean isVersioned() {
		return true;
	}

	@Override
	public final void performDelete() {
		
	}

	@Override
	public final long getTimestamp() {
		// The node is populated before its modification time is read, so every timestamp request
		// can do this work.
		dir.populate();
		return dir.modifiedTime;
	}

	@Override
	public final boolean isShareable() {
		return false;
	}
}
