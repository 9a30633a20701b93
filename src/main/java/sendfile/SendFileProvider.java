/*
 * A ContentProvider where no operation has any effect. onCreate returns false. query, getType and
 * insert return null. delete and update return NO_MATCH, meaning zero affected rows.
 */
package sendfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class SendFileProvider
		extends ContentProvider {
	/**
	 * Row count that delete and update return, meaning no rows were affected. It is set to zero in
	 * the static block below.
	 */
	public static final int NO_MATCH;

	static {
		NO_MATCH = 0;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(final Uri uri,
			String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues contentValues) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return NO_MATCH;
	}

	@Override
	public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
		return NO_MATCH;
	}

}
