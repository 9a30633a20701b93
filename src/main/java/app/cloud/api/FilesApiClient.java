/*
 * Implements FilesApi over a FilesConnection created per client, turning each supported operation
 * into a call on a Files service proxy from the connection's builder and wrapping the pending call
 * as a ResultToken through the inherited toTask. Every such method makes the proxy call and hands
 * it to toTask in a single expression, so nothing else touches the builder in between; keep that
 * shape when adding operations. Stream reads go a different way, through a StreamUploader that
 * holds this client.
 */
package app.cloud.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.Param;

import app.connect.login.FilesConnection;
import app.prefs.ResultToken;

import files.api.FilesApi;

import java.util.Date;
import java.util.List;

/**
 * Implementation of the files.api.FilesApi interface.
 */
public final class FilesApiClient extends ApiServiceBase implements FilesApi {

    /**
     * Requests a fresh Files proxy from the builder on each call instead of caching one; the call
     * it records is what toTask then collects with createCall.
     */
    public Files filesService() {
        return service.builder.create(Files.class);
    }

    /**
     * Unlike GroupsApiClient, which accepts an ApiConnection, this constructor always creates its
     * own FilesConnection, so the no-argument form is what callers use.
     */
    public FilesApiClient() {
        super(new FilesConnection());
    }

    @Override
    public ResultToken isFeatureEnabled() {
        return null;
    }

    @Override
    public ResultToken accountStorage() {
        return null;
    }

    @Override
    public ResultToken listPending() {
        return null;
    }

    @Override
    public ResultToken getFileStatus(FileId id) {
        return null;
    }

    @Override
    public ResultToken copy(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
        return null;
    }

    @Override
    public ResultToken copyNow(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
        return null;
    }

    @Override
    public ResultToken<CopyNowAndSharedLink> copyNowAndShare(@Param("src") FileId src, @Param("dst") FileId dst,
            @Param("strategy") Files.DeduplicateStrategy strategy, @Param("share") @Nullable String email) {
        // email is optional and is forwarded unchanged along with source, destination and
        // deduplication strategy; the token resolves to a CopyNowAndSharedLink on success.
        return toTask(filesService().copyNowAndShare(src, dst, strategy, email));
    }

    @Override
    public ResultToken countAdv(SearchRequest body) {
        return null;
    }

    @Override
    public ResultToken countSharedWithMeRecursive(ListSharedFilesRequest body) {
        return null;
    }

    @Override
    public FilesIOUtil.CloudReadStream openCloudReadStream(@NonNull FileId id, DataType type, String revision, StringBuilder url) throws Throwable {
        // Not token-based: opens the stream synchronously through a new StreamUploader bound to
        // this client, passing the url builder through, and lets any Throwable propagate to the
        // caller.
        return new StreamUploader(this).openStream(id, type, revision, url);
    }

    @Override
    public ResultToken<Details> details(FileId file) {
        // Typed as ResultToken of Details; CloudCallTask.execute yields the value or throws
        // ApiException, while enqueue reports it to an ApiCallback.
        return toTask(filesService().details(file));
    }

    @Override
    public FileResult uploadFile(UploadRequest request) {
        return null;
    }

    @Override
    public ResultToken createDownloadLink(@Param("id") FileId file, DataType type, @Param("duration") Long expiration) {
        // Maps the file to id and expiration to duration on the urlAndRevisionAdvPretty endpoint,
        // with null for its second argument; a null expiration is forwarded as is.
        return toTask(filesService().urlAndRevisionAdvPretty(file, null, type, expiration));
    }

    @Override
    public ResultToken fileDeleteToBin(FileId id, String token) {
        return null;
    }

    @Override
    public ResultToken fileRenameWithResult(FileId id, String newName) {
        return null;
    }

    @Override
    public ResultToken fileRestore(FileId id) {
        return null;
    }

    @Override
    public ResultToken<FileResult> fileResult(FileId file) {
        // Same shape as details, but the token resolves to a FileResult.
        return toTask(filesService().fileResult(file));
    }

    @Override
    public ResultToken<FileResult> fileRevisionResult(@NonNull FileId file, @Nullable String revision) {
        // revision is nullable and is forwarded as given, so what a null revision selects is left
        // to the service.
        return toTask(filesService().fileRevisionResult(file, revision));
    }

    @Override
    public ResultToken forceModified(FileId id, Date modified) {
        return null;
    }

    @Override
    public ResultToken getFileMetadata(FileId id) {
        return null;
    }

    @Override
    public ResultToken createFile(FileId dir, String name, DataType type) {
        // Creating a file goes through urlAndRevision with the parent directory, name and type and
        // a null last argument; the raw token carries whatever that endpoint returns.
        return toTask(filesService().urlAndRevision(dir, name, type, null));
    }

    @Override
    public FileResult uploadStream(FileId id, String streamId, UploadEntry entry) {
        return null;
    }

    @Override
    public ResultToken listFiles(ListOptions options) {
        return null;
    }

    @Override
    public ResultToken listBin(ListBinsRequest request) {
        return null;
    }

    @Override
    public ResultToken listRecursive(FileId id, ListOptions options) {
        return null;
    }

    @Override
    public ResultToken<Pager<Revision>> listRevisions(FileId file, ListOptions options) {
        // Passes options through for paging; the token resolves to one Pager of Revision entries.
        return toTask(filesService().listRevisions(file, options));
    }

    @Override
    public ResultToken listSharedByMe(ListSharedFilesRequest request) {
        return null;
    }

    @Override
    public ResultToken listSharedWithMe(ListSharedFilesRequest request) {
        return null;
    }

    @Override
    public ResultToken listSharedWithMeRecursive(ListSharedFilesRequest request) {
        return null;
    }

    @Override
    public ResultToken makeRecents(List body) {
        return null;
    }

    @Override
    public ResultToken mkdir(FileId parent, String name) {
        return null;
    }

    @Override
    public ResultToken mkdirAdv(FileId parent, String name, Files.DeduplicateStrategy strategy) {
        return null;
    }

    @Override
    public ResultToken moveTo(FileId src, FileId dst, Files.DeduplicateStrategy strategy) {
        return null;
    }

    @Override
    public ResultToken offerBackup(OfferBackupRequest info) {
        return null;
    }

    @Override
    public ResultToken progress(Long id) {
        return null;
    }

    @Override
    public ResultToken restoreRevision(FileId file, String revision) {
        return null;
    }

    @Override
    public ResultToken<Pager<FileResult>> search(FileId dir, FileFilter filter, ListOptions options) {
        // Searches within dir using filter and options, yielding a Pager of FileResult.
        return toTask(filesService().search(dir, filter, options));
    }

    @Override
    public ResultToken<Pager<FileResult>> searchAdv(SearchRequest request) {
        // Request-object form of search with the same Pager of FileResult result type.
        return toTask(filesService().searchAdv(request));
    }

    @Override
    public ResultToken sharePublicly(FileId id, boolean convertToPdf) {
        return null;
    }

    @Override
    public ResultToken shareToGroup(FileId dir, Long groupId, String access) {
        return null;
    }

    @Override
    public ResultToken streamCommit(FileId id, String streamId, DataType type) {
        return null;
    }

    @Override
    public ResultToken streamCreate(StreamCreateRequest request) {
        return null;
    }

    @Override
    public ResultToken streamCreateVersion(StreamCreateRequest request, String streamId) {
        return null;
    }

    @Override
    public ResultToken streamUpdateStatus(FileId id, StreamStatus status) {
        return null;
    }
}
