/*
 * Declares the remote file-service contract. Most operations return a ResultToken typed by their
 * result. uploadFile, uploadStream and openCloudReadStream instead return their values directly
 * and declare checked exceptions. UploadRequest gathers everything uploadFile needs in one mutable
 * object, including an UploadCallback.
 */
package files.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.ResultToken;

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

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FilesApi {

    /**
     * Plain holder with public fields that the caller fills before calling uploadFile. metadata
     * and modifiedDate may be null, and overwrite starts as false.
     */
    public static final class UploadRequest {
        public FileId sourceId;
        public String parentPath;
        public String newName;

        @Nullable
        public Map<String, String> metadata;
        public UploadEntry entry;
        public String mimeType;

        @Nullable
        public Date modifiedDate;
        public FileId targetId;
        public Files.DeduplicateStrategy dedupStrategy;
        /**
         * The listener that receives onUploadComplete, whose arguments include two FileIds and a
         * StreamCreateResponse.
         */
        public UploadCallback callback;
        public boolean overwrite = false;

        public String token;
        /**
         * Same type that streamCreate and streamCreateVersion produce, so the result of either can
         * travel with the request.
         */
        public StreamCreateResponse response;
    }

    ResultToken<FileResult> fileRenameWithResult(FileId fileId, String str);

    ResultToken<Details> details(FileId fileId);

    /**
     * Takes a Long, the same type that copy yields as its result.
     */
    ResultToken<FileOpProgress> progress(Long l);

    /**
     * Returns a raw ResultToken, so the compiler knows nothing about the result type and callers
     * must cast it. listPending, getFileMetadata, listFiles, createDownloadLink and createFile are
     * raw in the same way.
     */
    ResultToken getFileStatus(@NonNull FileId fileId);

    ResultToken<String> sharePublicly(FileId fileId, boolean z);

    ResultToken<Void> shareToGroup(FileId fileId, Long l, String str);

    ResultToken<List<RecentFile>> makeRecents(@NonNull List<Files.MakeRecentRequestItem> list);

    /**
     * Unlike copyNow and moveTo, which yield a FileResult, this yields only a Long.
     */
    ResultToken<Long> copy(FileId fileId, FileId fileId2, Files.DeduplicateStrategy deduplicateStrategy);

    ResultToken<FileResult> moveTo(FileId fileId, FileId fileId2, Files.DeduplicateStrategy deduplicateStrategy);

    ResultToken<FileResult> mkdir(FileId fileId, String str);

    ResultToken<FileResult> mkdirAdv(FileId fileId, String str, Files.DeduplicateStrategy deduplicateStrategy);

    ResultToken<FileResult> copyNow(FileId fileId, FileId fileId2, Files.DeduplicateStrategy deduplicateStrategy);

    /**
     * The trailing string may be null. The combined result type is CopyNowAndSharedLink, not
     * FileResult.
     */
    ResultToken<CopyNowAndSharedLink> copyNowAndShare(FileId fileId, FileId fileId2, Files.DeduplicateStrategy deduplicateStrategy, @Nullable String str);

    ResultToken<Boolean> fileRestore(@NonNull FileId fileId);

    ResultToken<Boolean> fileDeleteToBin(FileId fileId, String str);

    ResultToken<Pager<FileResult>> search(FileId fileId, FileFilter fileFilter, ListOptions listOptions);

    /**
     * Takes the same SearchRequest type as countAdv, so one request can drive both a paged search
     * and a count.
     */
    ResultToken<Pager<FileResult>> searchAdv(SearchRequest searchRequest);

    ResultToken listPending();

    ResultToken getFileMetadata(FileId fileId);

    ResultToken<FileResult> fileResult(FileId fileId);

    /**
     * The revision string may be null, while the FileId must not be.
     */
    ResultToken<FileResult> fileRevisionResult(@NonNull FileId fileId, @Nullable String str);

    ResultToken<Integer> countAdv(@NonNull SearchRequest searchRequest);

    ResultToken<Pager<FileResult>> listBin(@NonNull ListBinsRequest listBinsRequest);

    /**
     * Shares the ListSharedFilesRequest type with listSharedWithMeRecursive, which returns pages
     * of SharedFileResult.
     */
    ResultToken<Integer> countSharedWithMeRecursive(@NonNull ListSharedFilesRequest listSharedFilesRequest);

    ResultToken listFiles(ListOptions listOptions);

    ResultToken<Pager<FileResult>> listRecursive(FileId fileId, ListOptions listOptions);

    ResultToken<Pager<SharedFileResult>> listSharedWithMeRecursive(ListSharedFilesRequest listSharedFilesRequest);

    ResultToken<Pager<FileResult>> listSharedByMe(ListSharedFilesRequest listSharedFilesRequest);

    ResultToken<Pager<SharedFileResult>> listSharedWithMe(ListSharedFilesRequest listSharedFilesRequest);

    ResultToken<Pager<Revision>> listRevisions(FileId fileId, ListOptions listOptions);

    ResultToken<FileResult> restoreRevision(FileId fileId, String str);

    /**
     * Differs from streamCreate only by the extra string argument. Both yield a
     * StreamCreateResponse.
     */
    ResultToken<StreamCreateResponse> streamCreateVersion(StreamCreateRequest streamCreateRequest, String str);

    ResultToken<FileResult> streamCommit(FileId fileId, String str, DataType dataType);

    /**
     * The date may be null.
     */
    ResultToken<FileResult> forceModified(FileId fileId, @Nullable Date date);

    /**
     * Blocking call that returns the FileResult itself and may throw any Exception, instead of
     * wrapping the outcome in a ResultToken.
     */
    FileResult uploadFile(UploadRequest uploadRequest) throws Exception;

    ResultToken<StreamCreateResponse> streamCreate(StreamCreateRequest createBody);

    /**
     * Declares Throwable, so callers must catch or rethrow everything, errors included. The caller
     * supplies the StringBuilder.
     */
    FilesIOUtil.CloudReadStream openCloudReadStream(@NonNull FileId fileId, DataType dataType, String str2, StringBuilder sb) throws Throwable;

    ResultToken<Void> streamUpdateStatus(FileId fileId, StreamStatus streamStatus);

    ResultToken<FilesStorage> accountStorage();

    ResultToken<Boolean> isFeatureEnabled();

    ResultToken createDownloadLink(FileId fileId, DataType dataType, Long l);

    ResultToken<OfferBackupResponse> offerBackup(@NonNull OfferBackupRequest offerBackupRequest);

    ResultToken createFile(FileId fileId, String str, DataType dataType);

    /**
     * Blocking like uploadFile, but it takes the parent id, a string and an UploadEntry directly
     * rather than an UploadRequest, and declares Throwable.
     */
    FileResult uploadStream(FileId fileId, String str, UploadEntry uploadEntry) throws Throwable;
}
