package com.fenlerel.box;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxEntity;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIterator;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxJsonObject;
import com.box.androidsdk.content.requests.BoxRequestsSearch;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;

import support.ParseErrors;

import app.concurrent.BackgroundThread;
import app.util.FileUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <br>This class wraps the Box API objects used with the session of one {@link BoxAccount}.
 */
public class BoxApiHelper {
	
	//region Constants
	
	public static final String[] SEARCH_CONTENT_TYPES = {
		BoxRequestsSearch.Search.CONTENT_TYPE_NAME,
	};
	/**
	 * Requested on every item call so returned items carry what entries read: modification time,
	 * parent, permissions and size.
	 */
	public static final String[] REQUESTED_FIELDS = {
		"id", "name", "modified_at", "parent", "permissions", "size",
	};
	
	//endregion
	
	//region Static definitions
	
	/**
	 * <br>This interface is intended for use by 
	 * {@link #collectAll(BoxIteratorSource)} in particular.
	 *
	 * @param <TItem> element type
	 */
	public interface BoxIteratorSource<TItem extends BoxJsonObject> {
		@Nullable
        BoxIterator<TItem> fetchPage(int offset) throws BoxException;
	}
	
	//endregion
	
	//region Members
	
	@NonNull
	public final BoxAccount account;
	@Nullable
	public BoxApiFile fileApi = null;
	@Nullable
	public BoxApiFolder folderApi = null;
	@Nullable
	public BoxApiSearch searchApi = null;
	@Nullable
	public CommandeeredBoxSession session;
	
	//endregion
	
	//region Lifecycle
	
	public BoxApiHelper(@NonNull BoxAccount account) {
		this.account = account;
	}
	
	//endregion
	
	//region Open access
	
	@NonNull
	public final InputStream openDownloadStream(@NonNull String fileId) throws IOException {
		PipedOutputStream pos = new PipedOutputStream();
		BoxFutureTask task = getFileApi().getDownloadRequest(pos, fileId).toTask();
		BoxDownloadStream is = new BoxDownloadStream<>(task, pos);
		task.addOnCompletedListener(is);
		new BackgroundThread(task).start();
		return is;
	}
	
	//endregion
	
	//region Navigation
	
	/**
	 * <br>This is a utility method for 
	 * the {@link BoxAccountEntry} and {@link BoxAccount} implementations 
	 * which have to deal with nested URIs.
	 * <br>It does not use the Box API, there are no native calls,
	 * it is just a string processing utility for navigating in
	 * the entry hierarchy according to the established URI semantics.
	 *
	 * @param uri an URI supposedly associated with this API.
	 * @return the URI corresponding to the parent of the entry associated
	 * with the specified {@code uri},
	 * or {@code null} if the specified {@code uri}
	 * already identifies the first nested level within the Box storage.
	 */
	@Nullable
	public static Uri getParentUri(@NonNull Uri uri) {
		// For example, a/b/c yields a/b, and a URI with one segment yields null.
		List<String> segments = uri.getPathSegments();
		int fence = segments.size() - 1;
		if (fence < 1) {
			return null; // The provided URI must already refer to a root-level item.
		}
		android.net.Uri.Builder uri_b = uri.buildUpon();
		// path() replaces the whole path, so only segment 0 remains before the middle segments are
		// re-appended.
		uri_b.path(segments.get(0)); // Clear all path segments by adding root segment as the initial value.
		for (int i = 1; i < fence; ++i) {
			uri_b.appendPath(segments.get(i));
		}
		return uri_b.build();
	}
	
	@NonNull
	public static Uri buildItemUri(@NonNull BoxAccount account, @Nullable Uri parentUri, @NonNull BoxItem item) {
		// Without a parent the item takes the account's own URI. An account without a URI raises
		// an error.
		if (parentUri == null) {
			Uri uri = (account).toUri();
			if (uri == null) {
				throw ParseErrors.create();
			}
			return uri;
		}
		String name = item.getName() + '*' + item.getId();
		return parentUri.buildUpon()
			.appendPath(name)
			.build();
	}
	
	/**
	 * Pages by offset until the reported total is reached. Returns null, not an empty list, when
	 * the first page is empty or the total is zero. For example, a total of 250 with pages of 100
	 * fetches offsets 0, 100 and 200, then stops at 250.
	 */
	@Nullable
	public static <TItem extends BoxJsonObject> List<TItem> collectAll(@NonNull BoxApiHelper.BoxIteratorSource<TItem> source) throws BoxException {
		List<TItem> collection = null;
		int offset = 0;
		while (true) {
			long fullSize;
			BoxIterator<TItem> i = source.fetchPage(offset);
			ArrayList<TItem> sublist = (i != null) ? i.getEntries() : null;
			int pageSize = (sublist != null) ? sublist.size() : 0;
			if (pageSize < 1) {
				return collection;
			}
			Long total = i.fullSize();
			fullSize = (total != null) ? total : 0L;
			if (fullSize < 1L) {
				return collection;
			}
			// Clamped so the total stays within the int range of offset and page size.
			if (fullSize > Integer.MAX_VALUE) {
				fullSize = Integer.MAX_VALUE;
			}
			// A page larger than what remains of the total ends collection without being added.
			if ((fullSize - offset) < pageSize) {
				return collection; // The page does not fit into the reported total.
			}
			else if (collection == null) {
				collection = new ArrayList<>(sublist);
			}
			else {
				collection.addAll(sublist);
			}
			offset += pageSize;
			if (offset >= fullSize) {
				return collection;
			}
		}
	}
	
	//endregion
	
	//region Utilities
	
	@Nullable
	public static String getParentId(@NonNull BoxItem item) {
		// An item with id "0" is treated as having no parent.
		BoxEntity entity = TextUtils.equals(item.getId(), "0") ? null : item.getParent();
		return (entity != null) ? entity.getId() : null;
	}
	
	@Nullable
	public final <TBoxItem extends BoxItem> TBoxItem findItemByName(@NonNull String parentId, @NonNull String name, @NonNull String type, @NonNull Class<TBoxItem> itemClass) throws BoxException {
		// For files the extension is a separate filter. "report.docx" queries "report" limited to
		// "docx", and a name without extension gets no filter.
		String query = name;
		String[] extensions = null;
		if (itemClass == BoxFile.class) {
			query = FileUtils2.getBaseName(name);
			String ext = FileUtils2.getExtension(name);
			if (ext.length() > 0) {
				extensions = new String[] {ext};
			}
		}
		String[] locusFolderIds = {parentId};
		// Created lazily like the file and folder APIs. A session must be set first, or getSession
		// throws.
		if (searchApi == null) {
			CommandeeredBoxSession session = getSession();
			searchApi = new BoxApiSearch(session);
		}
		BoxRequestsSearch.Search request = searchApi
			.getSearchRequest(query)
			.setFields(REQUESTED_FIELDS)
			.limitAncestorFolderIds(locusFolderIds)
			.limitContentTypes(SEARCH_CONTENT_TYPES)
			.limitType(type);
		if (extensions != null) {
			request.limitFileExtensions(extensions);
		}
		BoxIteratorItems itemResponse = request.send();
		ArrayList<BoxItem> entries = (itemResponse != null) ? itemResponse.getEntries() : null;
		if (entries == null) {
			return null;
		}
		// Search can return deeper descendants and inexact names. Only a direct child with the
		// exact name and the requested class is accepted, and the first such item wins.
		for (BoxItem item : entries) {
			if (!TextUtils.equals(getParentId(item), parentId)) {
				continue;
			}
			else if (!TextUtils.equals(item.getName(), name)) {
				continue;
			}
			else if (itemClass.isInstance(item)) {
				return ((TBoxItem) item);
			}
		}
		return null;
	}
	
	//endregion
	
	//region Upload
	
	@NonNull
	public final BoxFile uploadFile(@NonNull String parentId, @NonNull String name, @NonNull InputStream is) throws BoxException {
		// A same-named file in the folder gets a new version instead of a second upload.
		BoxFile existing = findItemByName(parentId, name, "file", BoxFile.class);
		String existingId = (existing != null) ? existing.getId() : null;
		if (existingId != null) {
			return getFileApi()
				.getUploadNewVersionRequest(is, existingId)
				.setFields(REQUESTED_FIELDS)
				.send();
		}
		return getFileApi()
			.getUploadRequest(is, name, parentId)
			.setFields(REQUESTED_FIELDS)
			.send();
	}
	
	//endregion
	
	// API access
	
	@NonNull
	public BoxItem renameItem(@NonNull BoxItem item, @NonNull String name) throws BoxException {
		String itemId = item.getId();
		// Anything that is not a BoxFile is renamed through the folder API.
		if (item instanceof BoxFile) {
			return getFileApi()
				.getUpdateRequest(itemId)
				.setFields(REQUESTED_FIELDS)
				.setName(name)
				.send();
		}
		return getFolderApi()
			.getUpdateRequest(itemId)
			.setFields(REQUESTED_FIELDS)
			.setName(name)
			.send();
	}
	
	/** The folder of this id, or else the file of this id. */
	@NonNull
	public final BoxItem findItem(@NonNull String id) throws BoxException {
		try {
			return getFolder(id);
		} catch (BoxException e) {
			return getFile(id);
		}
	}

	@NonNull
	public final BoxFile getFile(@NonNull String id) throws BoxException {
		return getFileApi()
			.getInfoRequest(id)
			.setFields(REQUESTED_FIELDS)
			.send();
	}
	
	@NonNull
	public final BoxFolder getFolder(@NonNull String id) throws BoxException {
		return getFolderApi()
			.getInfoRequest(id)
			.setFields(REQUESTED_FIELDS)
			.send();
	}
	
	@NonNull
	public final BoxApiFile getFileApi() {
		if (fileApi == null) {
			CommandeeredBoxSession session = getSession();
			fileApi = new BoxApiFile(session);
		}
		return fileApi;
	}
	
	@NonNull
	public final BoxApiFolder getFolderApi() {
		if (folderApi == null) {
			CommandeeredBoxSession session = getSession();
			folderApi = new BoxApiFolder(session);
		}
		return folderApi;
	}
	
	@NonNull
	public final CommandeeredBoxSession getSession() {
		// Read once into a local so the null check and the return see the same value. Throws while
		// no session is set.
		CommandeeredBoxSession temp = session;
		if (temp == null) {
			throw ParseErrors.create();
		}
		return temp;
	}
}
