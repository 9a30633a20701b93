/*
 * Wraps one entry of an opened zip archive together with the uri of that archive. The constructor
 * decides whether a password is involved; when none is, it throws NeedZipEncodingException if the
 * archive says the entry needs a name encoding. The entry is read through openRawInputStream,
 * which refuses encrypted entries, or through openStreamWithPassword. getUri and
 * getUriWithPassword both reuse the archive uri's first two path segments with the entry's name,
 * and only the second adds a password.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.NonNull;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import archive.crypt.AesExtraField;
import zipformat.ZipArchiveFile;

import com.fenlerel.archive.zip.ZipProvider;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.filesList.NeedZipEncodingException;

import pelvivik.ZipUris;

import java.io.IOException;
import java.io.InputStream;

import androidx.annotation.Nullable;
import app.util.UriUtils;

public class ZipFileEntry extends BaseEntry
{
	private final ZipArchiveFile zip;
	private final ZipArchiveEntry entry;
	private final Uri zipUri;

	public ZipFileEntry(ZipArchiveFile zip, ZipArchiveEntry entry, Uri zipUri) throws NeedZipEncodingException {
		this.zip = zip;
		this.entry = entry;
		this.zipUri = zipUri;

        // Any one of three conditions is enough: the encryption bit is set, there is an AES extra
        // field, or the zip uri has a second path segment. When any of them holds, the encoding
        // check below is skipped.
        boolean passwordRequired = entry.getGeneralPurposeBit().usesEncryption() || entry.getExtraField(AesExtraField.HEADER_ID) != null ||
                UriUtils.getPathSegmentAt(zipUri, 1) != null;

        if (!passwordRequired) {
            // we don't need the password so we check if there is an encoding issue
            if (zip.needsEncoding(entry)) {
                throw new NeedZipEncodingException();
            }
        }
    }

    @Override
	public final boolean isDirectory() {
		return false;
	}

	@Override
	public final void performDelete() {
	}

	@Override
	public final long getTimestamp() {
		// This is the entry's time in milliseconds as the archive library reports it.
		return entry.getTime();
	}

	@Override
	public final long getSize() {
		// The archive library returns -1 when the uncompressed size is not known.
		return entry.getSize();
	}

	@NonNull
	@Override
	public final Uri getUri() {
		// The uri has no password segment; getUriWithPassword builds one with a password.
		return
			ZipUris.buildZipUri(
					UriUtils.getPathSegmentAt(zipUri, 0),
					UriUtils.getPathSegmentAt(zipUri, 1),
					entry.getName(),
					null);
	}

	@Override
	public final boolean isDeletable() {
		return false;
	}

	@Override
	public final boolean isVersioned() {
		return true;
	}

	@Override
	public final String getFileName() {
		String entryPath = entry.getName();
		// For example, "docs/a/b.txt" gives "b.txt" and "b.txt" stays "b.txt"; a name ending in
		// "/" gives an empty string.
		int lastSlashPos = entryPath.lastIndexOf('/');
		if (lastSlashPos != -1) {
			return entryPath.substring(lastSlashPos + 1);
		}
		return entryPath;
	}

	@Override
	public final InputStream openRawInputStream() throws IOException {
		// An encrypted entry throws here instead of returning a stream, so callers must use
		// openStreamWithPassword for it.
		if (zip.isEncrypted(entry)){
			throw new PasswordInvalidException();
		}else {
			return zip.getInputStream(entry, null);
		}
	}

	@Override
	public final boolean isShareable() {
		return false;
	}

	public final ZipArchiveEntry getEntry() {
		return entry;
	}
	
	public final InputStream openStreamWithPassword(String password) throws IOException {
		return zip.getInputStream(entry, password);
	}

	/**
	 * The password that opened the archive this entry belongs to: the zip uri carries it after the
	 * archive, encoding and path segments (see getUriWithPassword); null when it has none.
	 */
	@Nullable
	public final String getPassword() {
		return UriUtils.getPathSegmentAt(zipUri, 3);
	}

	public final boolean isPasswordRequired(){
		return zip.isEncrypted(entry);
	}

	public final String getZipFileName(){
		return zip.fileName;
	}

	public final Uri getUriWithPassword(String password) throws Exception{
		if (password != null) {
			// A stream is opened with the password first; if that throws, the exception propagates
			// and no uri is returned. A null password skips this check.
			zip.getInputStream(entry, password);
		}
		String zipFilePath = UriUtils.getPathSegmentAt(zipUri, 0);
		String encoding = UriUtils.getPathSegmentAt(zipUri, 1);
		String zipEntryPath = entry.getName();

		// The uri starts from ZipProvider's content uri and takes the archive path, encoding,
		// entry path and password as segments.
		Uri.Builder builder = ZipProvider.CONTENT_URI.buildUpon();
		ZipUris.appendSegments(builder, zipFilePath, encoding, zipEntryPath, password);

		return builder.build();
	}
}
