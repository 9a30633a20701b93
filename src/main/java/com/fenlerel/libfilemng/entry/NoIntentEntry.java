/*
 * Base for list rows that stand for no real file: it keeps only a display name and an icon,
 * reports a zero timestamp, an empty Uri and no input stream, and refuses deletion, versioning,
 * sharing and cloud status. Subclasses such as the sidebar and ad entries change the view type and
 * the binding.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class NoIntentEntry extends BaseEntry {
	private String name;

	public NoIntentEntry(@Nullable String name, @DrawableRes int iconRes) {
		// A null name becomes "", so getFileName never returns null.
		this.name = name != null ? name : "";
		setIconResId(iconRes);
	}

	@Override
	public boolean isDirectory() {
		// A directory for every entry except NativeAdGridEntry; subclasses may override this again.
		return !(this instanceof NativeAdGridEntry);
	}

	@Override
	public final String getFileName() {
		return name;
	}

	@Override
	public final long getTimestamp() {
		return 0;
	}

	@Override
	public Uri getUri() {
		return Uri.EMPTY;
	}

	@Override
	public final InputStream openRawInputStream() throws FileNotFoundException {
		return null;
	}

	@Override
	public boolean isFailed() {
		// The entry counts as failed only when getName() returns "gopremium".
		return "gopremium".equals(getName());
	}

	@Override
	public final boolean isDeletable() {
		return false;
	}

	@Override
	public final boolean isVersioned() {
		return false;
	}

	/**
	 * Deletion does nothing, matching isDeletable returning false.
	 */
	@Override
	public final void performDelete() {
	}

	@Override
	public final boolean isShareable() {
		return false;
	}

	@Override
	public boolean isCloud() {
		return false;
	}
}
