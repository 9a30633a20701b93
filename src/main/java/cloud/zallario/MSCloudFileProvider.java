/*
 * Resolves, lists, reads and uploads the files of one cloud account, using the FilesApi obtained
 * from LoginFactory. Listing chooses its request from the key segment of the Uri: recycle bin,
 * shared by or with the user, recent files, or a flat search. Each listing pages with the cursor
 * held in ListOptions. Reads use the offline cached copy when its revision is known to match and
 * otherwise open a cloud stream. Uploads send an UploadRequest, record the new head revision and
 * update the parent folder's cached entries.
 */
package cloud.zallario;

import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import accounts.CloudUris;

import td.RequestQueueHolder;
import app.cloud.api.CloudCallTask;
import app.cloud.cache.AvailableOfflineRow;
import app.cloud.cache.CloudCacheManager;
import app.connect.login.ConnectTask;
import crashreport.ErrorDialogs;
import app.network.NetworkUtils;
import app.util2.MimeTypes;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.office.Component;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.MsCloudFileId;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.registration2.LicenseManager;

import filesource.FileEntry;

import files.api.FilesApi;
import files.api.UploadCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class MSCloudFileProvider {
	/**
	 * Its name scopes every FileId this provider builds from a Uri key.
	 */
	public final MSCloudAccount account;

	public MSCloudFileProvider(MSCloudAccount account) {
		this.account = account;
	}

	/**
	 * Wraps each result as an MSCloudListEntry, tags it with sharedRootType and appends it to ret
	 * in input order. Shared results are asserted not to be owned by the given account id.
	 */
	public static void convertResults(String account, List<? extends FileResult> items, List<FileEntry> ret,
							   @Nullable SharedType sharedRootType) {
		for (FileResult result : items) {
			if (result instanceof SharedFileResult) {
				SharedFileResult item = (SharedFileResult) result;
				Debug.checkAssert(!account.equals(item.getOwner().getId()));
			}

			BaseEntry entry = new MSCloudListEntry(result);
			entry.sharedRootType = sharedRootType;
			ret.add(entry);
		}
	}

	public final FileEntry resolveEntry(Uri uri) throws IOException {
		FilesApi userInfo = LoginFactory.getUserInfo();
		FileId id = CloudUris.createFileId(CloudUris.getKeySegment(uri), account.getName());

		// block until the login instance is ready (runLoginTask loads the stored sign-in, then
		// posts the callback to the main thread)
		{
			// Blocks the calling thread with no timeout until the callback opens the condition.
			ConditionVariable cv = new ConditionVariable();

			BaseApplication.getLoginInstance().runLoginTask(() -> cv.open());

			// Because the login callback is posted to the main thread, calling this on the main
			// thread would block forever. It must be called from a background thread.
			cv.block();
		}
		// Read again after the login task has finished, so the API reflects the stored sign-in
		// that was just loaded.
		userInfo = LoginFactory.getUserInfo();

		FileResult result;
		try {
			// The call runs synchronously. An API failure becomes an IOException, and a null
			// result gives a null entry.
			result = (FileResult) ((CloudCallTask) (Object) userInfo.fileResult(id)).execute();
		} catch (ApiException e) {
			throw new IOException(e);
		}
		if (result == null) {
			return null;
		} else {
			MSCloudListEntry entry = new MSCloudListEntry(result);
			// Only an MsCloudFileId carries a mime type, which then overrides the entry's own.
			if ((id instanceof MsCloudFileId)) {
				entry.setMimeType(((MsCloudFileId) id).getMimeType());
			}

			return entry;
		}
	}

	public final FileEntry[] listEntries(Uri uri, @Nullable ListOptions options, @Nullable SearchRequest.SortOrder sortOrder) throws Throwable {
		FilesApi userInfo = LoginFactory.getUserInfo();
		// Without a FilesApi the listing is empty rather than an error.
		if (userInfo == null) {
			return new FileEntry[0];
		} else {
			boolean needsLoad = false;

			String path = CloudUris.getKeySegment(uri);
			// A Uri with no key segment is treated as the root: "myfiles" is appended, so it takes
			// the flat-search branch.
			if (TextUtils.isEmpty(path)) {
				uri = uri.buildUpon().appendPath("myfiles").build();
				path = CloudUris.getKeySegment(uri);
			}

			if (path.equals("myfiles")) {
				return searchFlat(userInfo, options, path, sortOrder);
			} else if (CloudUris.getRecycledUri().equals(uri)) {
				// This is the shared paging rule. Options from the caller get a page size of 25
				// and only one page is fetched. Null options get a page size of 100 and pages are
				// fetched until the cursor is null. For example, 250 recycled items with null
				// options take three requests.
				if (options != null) {
					options.setSize(25);
				} else {
					needsLoad = true;
					options = new ListOptions(null, 100);
				}

				ArrayList<FileEntry> ret = new ArrayList<>();

				ListBinsRequest req = new ListBinsRequest();
				req.setListOptions(options);
				req.setSortOrder(sortOrder);
				req.setDirPosition(SearchRequest.DirPosition.dirsOnTop);

				// The account from the Uri is used only by convertResults to check the owner of
				// shared results.
				String account = CloudUris.getAccount(uri);
				Pager pager;
				// The cursor is written back into options after each page, so a caller that passed
				// options can continue from the next page on a later call.
				do {
					pager = (Pager) ((CloudCallTask) (Object) userInfo.listBin(req)).execute();
					convertResults(account, pager.getItems(), ret, null);
					options.setCursor(pager.getCursor());
				} while ((needsLoad) && (pager.getCursor() != null));

				return ret.toArray(new FileEntry[ret.size()]);
			} else if (path.equals(SharedType.ByMe.path)) {
				return listShared(uri, SharedType.ByMe, userInfo, options, sortOrder);
			} else if (path.equals(SharedType.WithMe.path)) {
				return listShared(uri, SharedType.WithMe, userInfo, options, sortOrder);
			} else if (path.equals("recentfiles")) {
				// A null options value is asserted against here, but it is still handled with the
				// full paging loop.
				if (Debug.checkAssert(options != null)) {
					options.setSize(25);
				} else {
					needsLoad = true;
					options = new ListOptions(null, 100);
				}

				ArrayList<FileEntry> ret = new ArrayList<>();

				Pager pager;
				do {
					pager = (Pager) ((CloudCallTask) userInfo.listFiles(options)).execute();

					// Recent items are wrapped directly, without the owner check or a shared tag.
					for (RecentFile file : (List<RecentFile>) pager.getItems()) {
						MSCloudListEntry entry = new MSCloudListEntry(file);
						ret.add(entry);
					}
					options.setCursor(pager.getCursor());
				} while ((needsLoad) && (pager.getCursor() != null));

				return ret.toArray(new FileEntry[ret.size()]);
			} else {
				return searchFlat(userInfo, options, path, sortOrder);
			}
		}
	}

	public final InputStream openInputStream(Uri uri, @Nullable String revision, @Nullable StringBuilder outRevision) throws IOException {
		if (DebugFlags.MSCLOUD_LOGS.on) {
			Objects.toString(uri);
		}
		FilesApi files = LoginFactory.getUserInfo();
		FileId id = CloudUris.createFileId(CloudUris.getKeySegment(uri), account.getName());
		AvailableOfflineRow offlineRow = null;
		// The offline cache is looked up by key only when a FileId could be built.
		if (Debug.checkAssert(id != null)) {
			offlineRow = CloudCacheManager.getInstance().fileCache.findByKey(id.getKey());
		}

		// A row still waiting for its download has no usable local file, so it counts as no
		// offline copy.
		boolean hasOfflineRow = (offlineRow != null) && (!offlineRow.waitingForDownload);
		if (files == null) {
			files = LoginFactory.getUserInfo();
		}

		// The local file is used when the requested revision equals the offline one, or when no
		// revision is requested and the device is offline or the server's head revision equals the
		// offline one. For example, with a null revision, an online device and head "r5" matching
		// offline "r5", the local file is read; with head "r6", the cloud stream is opened.
		if ((hasOfflineRow) && ((offlineRow.offlineRevision.equals(revision)) || ((revision == null) &&
				((!NetworkUtils.isNetworkOnline()) || (headRevisionMatches(files, id, offlineRow.offlineRevision)))))) {
			return new FileInputStream(offlineRow.offlineFilePath);
		} else {
			if (DebugFlags.MSCLOUD_LOGS.on) {
				Objects.toString(id);
			}
			if (files == null) {
				files = LoginFactory.getUserInfo();
			}
			try {
				return files.openCloudReadStream(id, DataType.file, revision, outRevision);
			} catch (Throwable e) {
				// Any failure to open the cloud stream is wrapped in an IOException.
				throw new IOException(e);
			}
		}
	}

	private static boolean headRevisionMatches(FilesApi files, FileId id, Object offlineRevision) throws IOException {
		// This is one server round trip. A null API or a null result gives false, which sends the
		// read to the cloud.
		FileResult head = (files == null) ? null : (FileResult) ((CloudCallTask) (Object) files.fileResult(id)).execute();
		return (head != null) && Objects.equals(head.getHeadRevision(), offlineRevision);
	}

	public final FileEntry[] searchFlat(FilesApi userInfo, @Nullable ListOptions options, String path,
								   @Nullable SearchRequest.SortOrder sortOrder) {
		boolean needsLoad = false;
		if (options != null) {
			options.setSize(25);
		} else {
			needsLoad = true;
			options = new ListOptions(null, 100);
		}

		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();

		FileId id = CloudUris.createFileId(path, this.account.getName());
		SearchRequest req = new SearchRequest();
		// The search is rooted at the key from path, lists folders before files, and returns both
		// folders and files.
		req.setRoot(id);
		req.setDirPosition(SearchRequest.DirPosition.dirsOnTop);
		req.setDirsOrFiles(SearchRequest.DirsOrFiles.both);
		req.setOptions(options);
		req.setSortOrder(sortOrder);
		req.setType(SearchRequest.Type.flat);

		// ConnectTask receives this one-slot array, and result[0] is read as the page after run
		// returns.
		Pager result[] = new Pager[1];
		do {
			ConnectTask task = new ConnectTask(result, userInfo, req, 1);
			RequestQueueHolder holder = RequestQueueHolder.getInstance();
			// the thread is flagged while the request task runs on it
			try {
				// The finally block clears the flag even when the request throws, so later work on
				// the same thread is not marked high priority.
				RequestQueueHolder.highPriority.set(Boolean.TRUE);
				task.run();
			} finally {
				RequestQueueHolder.highPriority.set(null);
			}

			// Every item of the page is treated as a FileResult. Unlike the shared listing, no
			// owner check is made.
			for (Object o : result[0].getItems()) {
				FileResult item = (FileResult) o;
				MSCloudListEntry entry = new MSCloudListEntry(item);
				ret.add(entry);
			}
			options.setCursor(result[0].getCursor());
		} while ((needsLoad) && (result[0].getCursor() != null));

		return ret.toArray(new FileEntry[ret.size()]);
	}

	public final FileEntry[] listShared(Uri uri, SharedType which, FilesApi userInfo,
								   @Nullable ListOptions options,
								   @Nullable SearchRequest.SortOrder sortOrder) {
		boolean needsLoad = false;
		if (Debug.checkAssert(options != null)) {
			options.setSize(25);
		} else {
			needsLoad = true;
			options = new ListOptions(null, 100);
		}

		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();

		ListSharedFilesRequest req = new ListSharedFilesRequest();
		req.setListOptions(options);
		req.setSortOrder(sortOrder);
		req.setDirPosition(SearchRequest.DirPosition.dirsOnTop);

		String account = CloudUris.getAccount(uri);

		Pager pager;
		// The loop also continues past empty pages while a cursor remains, even for a single-page
		// call. For example, with caller options, an empty first page with a cursor leads to a
		// second request; a second page with 3 items ends the loop.
		do {
			if (which == SharedType.ByMe) {
				pager = (Pager) ((CloudCallTask) (Object) userInfo.listSharedByMe(req)).execute();
			} else if (which == SharedType.WithMe) {
				pager = (Pager) ((CloudCallTask) (Object) userInfo.listSharedWithMe(req)).execute();
			} else {
				// Any other SharedType is an assertion failure.
				throw Debug.assertFailed();
			}

			convertResults(account, pager.getItems(), ret, which);
			options.setCursor(pager.getCursor());
		} while (((needsLoad) || (pager.getItems().isEmpty())) && (pager.getCursor() != null));


		return ret.toArray(new FileEntry[ret.size()]);
	}

	public final FileEntry uploadEntry(FilesApi.UploadRequest uploadRequest, Uri uri) throws Exception {
		FilesApi userInfo = BaseApplication.getLoginInstance().getFilesApi();
		if (uri != null) {
			// When a Uri is given, it replaces whatever target id the request already had.
			uploadRequest.targetId = CloudUris.createFileId(CloudUris.getKeySegment(uri), account.getName());
		}
		// This reserved target key is replaced by a FileId built from the signed-in user id and
		// the effective device id.
		if ((uploadRequest.targetId != null) && ("BA__CK__UPS".equals(uploadRequest.targetId.getKey()))) {
			String ownerId = BaseApplication.getLoginInstance().getUserId();
			boolean tablet = app.util2.DialogUtils.isTablet(BaseApplication.get(), false);
			String deviceId = LicenseManager.getInstance().getEffectiveDeviceId();
			uploadRequest.targetId = new FileId(ownerId, deviceId);
		}

		long start = System.currentTimeMillis();

		MSCloudListEntry entry;
		try {
			FileResult res = userInfo.uploadFile(uploadRequest);

			entry = new MSCloudListEntry(res);
			// The new head revision is cached for the entry's Uri right after the upload succeeds.
			UriOps.accountApi.setCacheRevision(entry.getUri(), entry.getHeadRevision());

			// notifyAncestors
			Uri parentUri = UriOps.getParentUri(entry.getUri());
			// The parent's cached listing gets just this one entry, so the folder shows the upload
			// without a full refetch. A root entry has no parent and updates nothing.
			if (parentUri != null) {
				CloudCacheManager.getInstance().updateEntries(parentUri,
						Collections.singletonList(entry), false, false);
			}
		} catch (Exception e) { // upload failed
			// Every failure is reported before it is rethrown.
			ErrorDialogs.reportError(e);
			// A name taken in the folder is told as such, so the upload can ask what to do.
			if (e instanceof ApiException && ((ApiException) e).getApiErrorCode() == ApiErrorCode.faeEntryAlreadyExists)
				throw new FileAlreadyExistsException(false, e);
			// Failures other than a name conflict reach the caller as an IOException around the
			// cause.
			throw new IOException(e);
		}

		if (DebugFlags.MSCLOUD_LOGS.on) {
			System.currentTimeMillis();
		}

		return entry;
	}

	/**
	 * Packs the arguments into an UploadRequest. Note the mapping: uploadId is stored in
	 * parentPath and origLastModifiedUploadFile in overwrite. The target id is left for
	 * uploadEntry to derive from uri.
	 */
	public final FileEntry uploadStream(InputStream is,
						   String name,
						   String targetPath,
						   long size,
						   Uri uri,
						   UploadCallback callback,
						   Files.DeduplicateStrategy deduplicateStrategy,
						   String mimeType,
						   String uploadId,
						   boolean origLastModifiedUploadFile,
						   String token,
						   StreamCreateResponse response,
						   @Nullable Date origLastModifiedEntry)
			throws Exception {

		FilesApi.UploadRequest uploadRequest = new FilesApi.UploadRequest();
		uploadRequest.entry = new UploadEntry(targetPath, is, size);
		// Without a given mime type, the entry's own content type is used, but only when its
		// extension counts as an office file. Otherwise the mime type stays empty.
		if (TextUtils.isEmpty(mimeType) && (Component.isOfficeFile(MimeTypes.getExtensionForMimeType(uploadRequest.entry.getContentType())))) {
			mimeType = uploadRequest.entry.getContentType();
		}
		uploadRequest.newName = name;
		uploadRequest.callback = callback;
		uploadRequest.dedupStrategy = deduplicateStrategy;
		uploadRequest.mimeType = mimeType;
		uploadRequest.parentPath = uploadId;
		uploadRequest.overwrite = origLastModifiedUploadFile;
		uploadRequest.token = token;
		uploadRequest.response = response;
		uploadRequest.modifiedDate = origLastModifiedEntry;
		uploadRequest.metadata = null;

		return uploadEntry(uploadRequest, uri);
	}
}
