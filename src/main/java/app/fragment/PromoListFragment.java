/*
 * Directory loader backed by the cloud cache. Each load ignores the requested view state and wraps
 * whatever CloudCacheManager's singleton returns from listAllEntries in a DirLoadResult. A content
 * change triggers a reload through refreshContent.
 */
package app.fragment;

import android.net.Uri;

import app.browser.vault.DirViewState;
import app.browser.vault.DirLoadResult;

import app.cloud.cache.CloudCacheManager;

import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;

import java.util.Set;

public final class PromoListFragment extends DirectoryLoader {

	@Override
	public final void onContentChanged() {
		refreshContent();
	}

	@Override
	public final DirLoadResult loadFromSource(final DirViewState viewState) {
		CloudCacheManager cacheManager = CloudCacheManager.getInstance();
		return new DirLoadResult(cacheManager.listAllEntries());
	}

	@Override
	public final Set<Uri> getBookmarkUris() {
		// Callers get null here, not an empty set.
		return null;
	}
}
