/*
 * Implements the files interface on top of the Connect Files service, fetched from the
 * connection's service builder. Nearly every method forwards its arguments to one Files service
 * call and wraps the returned call with toTask into a ResultToken for the caller to run. Uploads
 * and stream reads are the exceptions: they work through a StreamUploader built around this
 * instance. uploadFile either reuses an existing stream-create response or creates one first, then
 * uploads and commits the content. mkdir refuses a reserved parent before any call is made.
 */
package app.cloud.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.login.ApiConnection;
import app.prefs.ResultToken;
import files.api.FilesApi;
import files.api.UploadCallback;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.DummyMessageThrowable;

import java.util.Date;
import java.util.List;

/**
 * Gets toTask and the service connection from ApiServiceBase.
 */
public final class ConnectFilesApi extends ApiServiceBase implements FilesApi {

	public ConnectFilesApi(ApiConnection al) {
		super(al);
	}

	@Override
	public final FileResult uploadFile(FilesApi.UploadRequest uploadRequest) throws Exception {
		StreamUploader uploader = new StreamUploader(this);
		StreamCreateResponse existingResponse = uploadRequest.response;
		FileResult result;
		// A response from an earlier stream create lets the upload skip straight to sending the
		// bytes and committing.
		if (existingResponse != null) {
			result = uploader.uploadAndCommit(existingResponse, uploadRequest.entry);
		} else {
			uploader.log("building stream request", uploadRequest.newName, uploadRequest.dedupStrategy, uploadRequest.token);
			// The request carries the target folder, new name, content type, parent path and
			// modified date. The optional fields are filled in below.
			StreamCreateRequest request = StreamCreateRequest.forFile(uploadRequest.targetId, uploadRequest.newName,
					uploadRequest.entry.getContentType(), null, uploadRequest.parentPath, uploadRequest.modifiedDate);
			FileId fileId = uploadRequest.sourceId;
			// Without a source id the request names no existing file.
			if (fileId != null) {
				request.setId(fileId);
			}
			// The token is sent as the base revision.
			request.setRevision(uploadRequest.token);
			// A length of 0 or less leaves the size unset rather than sending it.
			if (uploadRequest.entry.getLength() > 0L) {
				request.setFileSize(uploadRequest.entry.getLength());
			}
			request.setStrategy(uploadRequest.dedupStrategy);
			request.setResetSharing(uploadRequest.overwrite);
			// Asks the server to generate revisions for this upload.
			request.setRevsGen(Boolean.TRUE);
			request.setFileMetadata(uploadRequest.metadata);
			uploader.log("stream request ready", request);
			uploader.log("executing stream create");
			StreamCreateResponse response = uploader.streamCreateVersion(request, uploadRequest.mimeType);
			uploader.log("stream create executed", response);
			UploadCallback callback = uploadRequest.callback;
			// The callback hears the new id, pending file id, head-changed flag and public share
			// link before any content is uploaded.
			if (callback != null) {
				callback.onUploadComplete(response.getId(), response.getPendingFileId(), response.isHeadChanged(),
						response.getPublicShareLink(), response);
			}
			// Uploads the entry's content against the fresh stream and commits it. The committed
			// file result is what the method returns.
			result = uploader.uploadAndCommit(response, uploadRequest.entry);
		}
		return result;
	}

	@Override
	public final ResultToken<Boolean> isFeatureEnabled() {
		return toTask(filesService().binPuge());
	}

	@Override
	public final ResultToken<FilesStorage> accountStorage() {
		return toTask(filesService().accountStorage());
	}

	@Override
	public final ResultToken<Long> copy(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") Files.DeduplicateStrategy strategy) {
		return toTask(filesService().copy(src, dst, strategy));
	}

	@Override
	public final ResultToken<FileResult> copyNow(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") Files.DeduplicateStrategy strategy) {
		return toTask(filesService().copyNow(src, dst, strategy));
	}

	@Override
	public final ResultToken<CopyNowAndSharedLink> copyNowAndShare(@Param("src") FileId src, @Param("dst") FileId dst, @Param("strategy") Files.DeduplicateStrategy strategy, @Nullable @Param("share") String accessLevel) {
		return toTask(filesService().copyNowAndShare(src, dst, strategy, accessLevel));
	}

	@Override
	public final ResultToken<Integer> countAdv(@NonNull SearchRequest request) {
		return toTask(filesService().countAdv(request));
	}

	@Override
	public final ResultToken<Integer> countSharedWithMeRecursive(@NonNull ListSharedFilesRequest request) {
		return toTask(filesService().countSharedWithMeRecursive(request));
	}

	@Override
	public final FilesIOUtil.CloudReadStream openCloudReadStream(@NonNull FileId fileId, DataType sourceType, String revision, StringBuilder mimeType) throws Throwable {
		// Opens a stream for one revision and data type through a new StreamUploader. The mimeType
		// builder is handed over with the other arguments; exceptions from opening it reach the
		// caller.
		return new StreamUploader(this).openStream(fileId, sourceType, revision, mimeType);
	}

	@Override
	public final ResultToken<Details> details(@Param("id") FileId id) {
		return toTask(filesService().details(id));
	}

	@Override
	public final ResultToken createDownloadLink(@Param("id") FileId fileId, DataType type, @Param("duration") Long duration) {
		// The duration and data type go with the id; the second argument is always null here.
		return toTask(filesService().urlAndRevisionAdvPretty(fileId, null, type, duration));
	}

	@Override
	public final ResultToken<Boolean> fileDeleteToBin(FileId id, String sourceType) {
		// sourceType is passed through unchanged.
		return toTask(filesService().fileDeleteToBin(id, sourceType));
	}

	@Override
	public final ResultToken<FileResult> fileRenameWithResult(FileId fileId, String newName) {
		return toTask(filesService().fileRenameWithResult(fileId, newName));
	}

	@Override
	public final ResultToken<Boolean> fileRestore(@NonNull FileId backupFile) {
		return toTask(filesService().fileRestore(backupFile));
	}

	@Override
	public final ResultToken<FileResult> fileResult(@Param("id") FileId id) {
		return toTask(filesService().fileResult(id));
	}

	@Override
	public final ResultToken<FileResult> fileRevisionResult(@NonNull FileId id, @Nullable String revisionId) {
		// revisionId may be null.
		return toTask(filesService().fileRevisionResult(id, revisionId));
	}

	@Override
	public final ResultToken<FileResult> forceModified(FileId fileId, @Nullable Date localDate) {
		// localDate may be null.
		return toTask(filesService().forceModified(fileId, localDate));
	}


	@Override
	public final ResultToken getFileMetadata(FileId fileId) {
		return toTask(filesService().fileDelete(fileId, null));
	}

	@Override
	public final ResultToken createFile(@Param("id") FileId parentData, String fileName, DataType fileType) {
		// The file type is passed through; the last argument is always null here.
		return toTask(filesService().urlAndRevision(parentData, fileName, fileType, null));
	}

	@Override
	public final FileResult uploadStream(FileId id, String name, UploadEntry source) throws Throwable {
		// Blocking upload through a new StreamUploader; exceptions reach the caller.
		return new StreamUploader(this).scThumbOnly(id, name, source);
	}

	@Override
	public final ResultToken listFiles(ListOptions options) {
		return toTask(filesService().listRecents(null, options));
	}

	@Override
	public final ResultToken<Pager<FileResult>> listBin(@NonNull ListBinsRequest request) {
		return toTask(filesService().listBin(request));
	}

	@Override
	public final ResultToken<Pager<FileResult>> listRecursive(FileId parent, ListOptions listOptions) {
		// Lists under the given parent, with paging and sorting from listOptions.
		return toTask(filesService().listRecursive(parent, listOptions));
	}

	@Override
	public final ResultToken<Pager<Revision>> listRevisions(@Param("id") FileId id, @Param("options") ListOptions options) {
		return toTask(filesService().listRevisions(id, options));
	}

	@Override
	public final ResultToken<Pager<FileResult>> listSharedByMe(ListSharedFilesRequest request) {
		return toTask(filesService().listSharedByMe(request));
	}

	@Override
	public final ResultToken<Pager<SharedFileResult>> listSharedWithMe(ListSharedFilesRequest request) {
		return toTask(filesService().listSharedWithMe(request));
	}

	@Override
	public final ResultToken<Pager<SharedFileResult>> listSharedWithMeRecursive(ListSharedFilesRequest request) {
		return toTask(filesService().listSharedWithMeRecursive(request));
	}

	@Override
	public final ResultToken<List<RecentFile>> makeRecents(@NonNull List<Files.MakeRecentRequestItem> request) {
		return toTask(filesService().makeRecents(request));
	}

	@Override
	public final ResultToken listPending() {
		return toTask(filesService().clearBackup(null));
	}

	@Override
	public final ResultToken getFileStatus(@NonNull FileId backupFile) {
		return toTask(filesService().makeRecent(backupFile, null));
	}

	@Override
	public final ResultToken<FileResult> mkdir(@Param("parent") FileId parentId, @Param("name") String filename) {
		// A mkdir under this reserved folder key throws a client error carrying the backups-folder
		// message. No server call is made, and the error is thrown here rather than returned in
		// the token.
		if ("BA__CK__UPS".equals(parentId.getKey())) {
			throw new ApiException(ApiErrorCode.clientError,
					new DummyMessageThrowable(BaseApplication.getStringById(R.string.backups_folder_merge_err_msg)));
		}
		return toTask(filesService().mkdir(parentId, filename));
	}

	@Override
	public final ResultToken<FileResult> mkdirAdv(FileId id, String name, Files.DeduplicateStrategy strategy) {
		// Unlike mkdir, this has no reserved-folder check and passes a dedup strategy through.
		return toTask(filesService().mkdirAdv(id, name, strategy));
	}

	@Override
	public final ResultToken<FileResult> moveTo(@Param("src") FileId src, @Param("dst") FileId dst, Files.DeduplicateStrategy strategy) {
		// The dedup strategy is passed through unchanged.
		return toTask(filesService().moveTo(src, dst, strategy));
	}

	@Override
	public final ResultToken<OfferBackupResponse> offerBackup(@NonNull OfferBackupRequest request) {
		return toTask(filesService().offerBackup(request));
	}

	@Override
	public final ResultToken<FileOpProgress> progress(Long operationId) {
		// Takes the operation id of a running file operation.
		return toTask(filesService().progress(operationId));
	}

	@Override
	public final ResultToken<FileResult> restoreRevision(FileId fileId, String revisionId) {
		return toTask(filesService().restoreRevision(fileId, revisionId));
	}

	@Override
	public final ResultToken<Pager<FileResult>> search(FileId id, FileFilter filter, ListOptions options) {
		// Searches under the given id with filter and list options; searchAdv takes a single
		// request object instead.
		return toTask(filesService().search(id, filter, options));
	}

	@Override
	public final ResultToken<Pager<FileResult>> searchAdv(SearchRequest request) {
		return toTask(filesService().searchAdv(request));
	}


	@Override
	public final ResultToken<String> sharePublicly(FileId fileId, boolean disable) {
		// The disable flag is forwarded as given.
		return toTask(filesService().sharePublicly(fileId, disable));
	}

	@Override
	public final ResultToken<Void> shareToGroup(FileId messageId, Long sharingGroupId, String fileId) {
		return toTask(filesService().shareToGroup(messageId, sharingGroupId, fileId));
	}

	@Override
	public final ResultToken<FileResult> streamCommit(@Param("id") FileId fileId, @Param("revision") String revision, @Param("stream-type") DataType dataType) {
		// The id, revision and stream type are forwarded as given.
		return toTask(filesService().streamCommit(fileId, revision, dataType));
	}

	@Override
	public final ResultToken<StreamCreateResponse> streamCreate(@Param("request") StreamCreateRequest createRequest) {
		return toTask(filesService().streamCreate(createRequest));
	}

	@Override
	public final ResultToken<StreamCreateResponse> streamCreateVersion(StreamCreateRequest request, String mimeType) {
		// The mime type goes with the request.
		return toTask(filesService().streamCreateVersion(request, mimeType));
	}

	@Override
	public final ResultToken<Void> streamUpdateStatus(FileId fileId, StreamStatus status) {
		return toTask(filesService().streamUpdateStatus(fileId, status));
	}

	public final Files filesService() {
		// Each call asks the connection's service builder for the Files service, so nothing is
		// cached here.
		return service.builder.getService(Files.class);
	}

}
