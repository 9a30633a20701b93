/*
 * Keeps only an entry's URI for Java serialization; on deserialization readResolve replaces this
 * object with the entry that UriOps.getEntry looks up from that URI.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.UriOps;
import filesource.FileEntry;

import java.io.ObjectStreamException;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class SerializedEntry extends UriHolder {
	public SerializedEntry(Uri uri) {
		super(uri);
	}

	public final Object readResolve() throws ObjectStreamException {
		return UriOps.getEntry(uri, null);
	}
}
