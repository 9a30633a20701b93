/*
 * Declares the file-synchronisation commands served under the "/api" resource at path
 * "files-sync", plus the mutable request beans they take. Each interface method binds one @Command
 * name to a call. All of them except getWriteOpsCount return their payload wrapped in
 * FileSyncResult. Most write requests name their target with SyncFileId, which pairs a FileId with
 * the write-op timestamp the client expects. Streamed writes are split between streamCreate and
 * streamCommit, and both requests carry that same optional expected timestamp. Every request bean
 * has a no-arg constructor plus setters, and a one-String constructor that builds a filled
 * instance from that string.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FileResultLite;
import com.fenlerel.connect.common.files.FileSyncResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.ResolveConflicts;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Result;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Tag;
import com.fenlerel.connect.common.io.Transactionless;

import java.util.List;
import java.util.Map;
import java.util.UUID;

@Server(value = Server.Type.connect, resource = "/api")
@Path("files-sync")
public interface FilesSync {

    @Command("write-ops-count")
    @Transactionless
    @Example("")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Integer getWriteOpsCount();

    /**
     * The UrlRequest names the data type, the target SyncFileId, a duration and a revision, and
     * the result wraps a Files.UrlAndRevision.
     */
    @Command("url-and-revision-adv")
    @Transactionless
    @Tag("4")
    @Example("")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileSyncResult<Files.UrlAndRevision> urlAndRevisionAdv(@Param("url-request") @Example("") @NonNull UrlRequest req);

    /**
     * Copy files based on CopyRequest object passed.
     *
     * @param copyRequest Object of the CopyRequest class holding the FileId of the src file and the desired dst to be copied
     * @return Returns FileSyncResult containing FileResult object and write operations count (writeOpsCount).
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("copy-file")
    @Tag("4")
    @Result("Returns FileSyncResult containing FileResult object and write operations count (writeOpsCount).")
    @Description("Copy files based on CopyRequest object passed.")
    FileSyncResult<FileResult> copyFile(@Param("copy-request") @Example("") @NonNull CopyRequest copyRequest);

    /**
     * Takes plain FileId values rather than SyncFileId, so no expected write-op timestamp is sent
     * with this call. The Details come back as a list wrapped in the same FileSyncResult as the
     * write commands.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("multi-details")
    @Tag("4")
    @Transactionless
    @Example("")
    FileSyncResult<List<Details>> details(@Param("ids") @Example("") @NonNull List<FileId> ids);

    /**
     * Delete file described in FileDeleteRequest.
     *
     * @param req Object of the FileDeleteRequest class holding the file to delete.
     * @return Returns FileSyncResult containing boolean value if the file is deleted and write operations count (writeOpsCount).
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("delete")
    @Tag("4")
    @Result("Returns FileSyncResult containing boolean value if the file is deleted and write operations count (writeOpsCount).")
    @Description("Delete file described in FileDeleteRequest.")
    FileSyncResult<Boolean> fileDelete(@Param("file-delete-request") @Example("") @NonNull FileDeleteRequest req);

    /**
     * Takes the same FileDeleteRequest as fileDelete; the two are told apart only by their command
     * names, "delete" and "delete-to-bin".
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("delete-to-bin")
    @Tag("4")
    @Example("Delete file to bin")
    FileSyncResult<Boolean> fileDeleteToBin(@Param("file-delete-request") @Example("") @NonNull FileDeleteRequest req);

    /**
     * Takes a SyncFileId directly instead of a FileDeleteRequest, so no revision string travels
     * with this call.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("delete-permanent")
    @Tag("4")
    @Example("Delete file or directory permanently")
    FileSyncResult<Boolean> filePermanentDelete(@Param("id") @Example("") @NonNull SyncFileId id);

    /**
     * The target and its expected timestamp come from FileRenameRequest.id, and the new name comes
     * from newname. A null strategy is allowed by the request's annotations.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("rename")
    @Tag("4")
    @Example("")
    FileSyncResult<FileResult> fileRename(@Param("file-rename-request") @Example("") @NonNull FileRenameRequest fileRenameRequest);

    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("quick-file")
    FileSyncResult<FileResult> quickFile(@Param("quick-file-request") @Example("") @NonNull QuickFileRequest quickFileRequest);

    /**
     * Options may be null. Each page holds FileResultLite entries rather than full FileResult
     * values.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("list-all")
    @Tag("4")
    @Example("")
    FileSyncResult<Pager<FileResultLite>> listAll(@Param("options") @Example("") @Nullable ListOptions options);

    /**
     * Has the same parameter and result types as listAll; it differs only in the command name
     * "list-all-calc-hashes".
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("list-all-calc-hashes")
    @Tag("4")
    @Example("")
    FileSyncResult<Pager<FileResultLite>> listAllCalcHashes(@Param("options") @Example("") @Nullable ListOptions options);

    /**
     * The root is required and the options may be null; unlike the list-all commands, pages hold
     * full FileResult entries.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("list-recursive")
    @Tag("4")
    @Example("")
    FileSyncResult<Pager<FileResult>> listRecursive(@Param("root") @Example("") @NonNull FileId root, @Param("options") @Example("") @Nullable ListOptions options);


    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("mkdir")
    @Tag("4")
    @Result("Returns FileSyncResult containing FileResult object and write operations count (writeOpsCount).")
    @Description({"Create new directory inside 'parent' directory",
            "Parent id is represented by the account ID and parent directory key",
            "Parent id might be 'root' - root is represented by the account ID and null (or empty) parent directory key",
            "Name of the directory should end with '/', otherwise an error will be thrown",
            "Returns FileResult object containing the key of the new directory wrapped in FileSyncResult"})
    FileSyncResult<FileResult> mkdir(@Param("mkdir-request") @Example("") @NonNull MkDirRequest mkDirRequest);

    /**
     * The conflict strategy here is a nullable Files.DeduplicateStrategy, whereas copyFile uses a
     * non-null ResolveConflicts value.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("move-to")
    @Tag("4")
    @Example("")
    FileSyncResult<FileResult> moveTo(@Param("move-to-request") @Example("") @NonNull MoveToRequest moveToRequest);


    /**
     * The parameter is named copyRequest but carries a RestoreRevisionRequest: the SyncFileId of
     * the file and the revision string to restore.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Command("restore-revision")
    @Tag("4")
    @Example("")
    FileSyncResult<FileResult> restoreRevision(@Param("restore-request") @Example("") @NonNull RestoreRevisionRequest copyRequest);

    /**
     * Takes StreamCreateSyncRequest, which adds a session and an expected write-op timestamp to
     * StreamCreateRequest. A plain StreamCreateRequest can be converted with
     * StreamCreateSyncRequest.of.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Tag("1")
    @Command("stream-create")
    @Example("")
    FileSyncResult<StreamCreateResponse> streamCreate(@Param("stream-create-request") @Example("") @NonNull FilesSync.StreamCreateSyncRequest createRequest);

    /**
     * The StreamCommitRequest names the entry by FileId together with a revision and a data type,
     * and may carry an expected write-op timestamp.
     */
    @NonNull
    @Authorisation(Authorisation.Type.user)
    @Tag("1")
    @Command("stream-commit")
    @Example("")
    FileSyncResult<FileResult> streamCommit(@Param("stream-commit-request") @Example("") @NonNull StreamCommitRequest commitRequest);


    class UrlRequest {
        @NonNull
        private DataType type;
        @NonNull
        private SyncFileId id;
        @NonNull
        private Long duration;
        @NonNull
        private String revision;

        public UrlRequest() {
        }

        @NonNull
        public DataType getType() {
            return type;
        }

        @NonNull
        public SyncFileId getId() {
            return id;
        }

        @NonNull
        public Long getDuration() {
            return duration;
        }

        @NonNull
        public String getRevision() {
            return revision;
        }

        public void setType(@NonNull DataType type) {
            this.type = type;
        }

        public void setId(@NonNull SyncFileId id) {
            this.id = id;
        }

        public void setDuration(@NonNull Long duration) {
            this.duration = duration;
        }

        public void setRevision(@NonNull String revision) {
            this.revision = revision;
        }
    }


    /**
     * Wrapper class of FileId holding expected write operation timestamp (expectedWriteOpTimestamp) that is passed
     * by the client api calls showing when write operation occurred. In case this value does not match the corresponding
     * FileEntry write operation timestamp the client should get the latest by calling FilesSync.details API method
     */
    @Description("Wrapper class of FileId holding expected write operation timestamp (expectedWriteOpTimestamp) that is passed " +
            "by the client api calls showing when write operation occurred. In case this value does not match the corresponding " +
            "FileEntry write operation timestamp the client should get the latest by calling FilesSync.details API method")
    @Example("")
    class SyncFileId extends FileId {
        /**
         * Changing this value makes Java serialization reject SyncFileId instances that were
         * written with the old value.
         */
        private static final long serialVersionUID = 215601721928434239L;

        /**
         * Leaves expectedWriteOpTimestamp null, so the request carries no expected timestamp until
         * setExpectedWriteOpTimestamp is called.
         */
        public SyncFileId() {
        }

        /**
         * Returns null for a null id instead of throwing. Otherwise it builds a new SyncFileId
         * from the id's account, key, parent and name, with the given timestamp, which may itself
         * be null.
         */
        public static SyncFileId of(FileId id, Long expectedWriteOpTimestamp) {
            return id == null ? null : new SyncFileId(id.getAccount(), id.getKey(), id.getParent(), id.getName(), expectedWriteOpTimestamp);
        }

        /**
         * Stamps the id with the current wall-clock time in epoch milliseconds, taken once at
         * construction.
         */
        @SuppressWarnings("this-escape")
        public SyncFileId(String _name) {
            super(_name);
            this.expectedWriteOpTimestamp = System.currentTimeMillis();
        }

        /**
         * Null means no expected timestamp was given, as after the no-arg constructor or of(id,
         * null). This field has no initializer, so the value set in a constructor body is not
         * overwritten.
         */
        private Long expectedWriteOpTimestamp;

        /**
         * Sets the timestamp through the public setter rather than assigning the field directly.
         */
        @SuppressWarnings("this-escape")
        public SyncFileId(String account, String key, FileId _parent, String _name, Long timestamp) {
            super(account, key, _parent, _name);
            setExpectedWriteOpTimestamp(timestamp);
        }

        public Long getExpectedWriteOpTimestamp() {
            return expectedWriteOpTimestamp;
        }

        public void setExpectedWriteOpTimestamp(Long expectedWriteOpTimestamp) {
            this.expectedWriteOpTimestamp = expectedWriteOpTimestamp;
        }
    }

    /**
     * File delete request containing SyncFileId with the expected write operation timestamp that should be deleted.
     * Revision param is not used now.
     */
    @Description("File delete request containing SyncFileId with the expected write operation timestamp that should be deleted. " +
            "Revision param is not used now.")
    @Example("")
    class FileDeleteRequest {
        @NonNull
        private SyncFileId id;
        @Nullable
        private String revision;

        public FileDeleteRequest() {
        }

        /**
         * Wraps s in a SyncFileId stamped with the current time and sets a fresh random UUID
         * string as the revision.
         */
        @SuppressWarnings("this-escape")
        public FileDeleteRequest(String s) {
            this.id = new SyncFileId(s);
            this.revision = UUID.randomUUID().toString();
        }

        @NonNull
        public SyncFileId getId() {
            return id;
        }

        public void setId(@NonNull SyncFileId id) {
            this.id = id;
        }

        @Nullable
        public String getRevision() {
            return revision;
        }

        public void setRevision(@Nullable String revision) {
            this.revision = revision;
        }
    }

    /**
     * MkDir request holding parent id (pid) which is FileId,  the name of the newly created directory and strategy (Files.DeduplicateStrategy)
     */
    @Description("MkDir request holding parent id (pid) which is FileId,  the name of the newly created directory and strategy (Files.DeduplicateStrategy)")
    @Example("")
    class MkDirRequest {
        @NonNull
        private FileId pid;
        @NonNull
        private String name;
        /**
         * May be null, because the annotation allows mkdir to be sent without a deduplicate
         * strategy.
         */
        @Nullable
        private Files.DeduplicateStrategy strategy;
        /**
         * Has no nullability annotation and stays null unless setMetadata is called; neither
         * constructor fills it.
         */
        private Map<String, String> metadata;

        public MkDirRequest() {
        }

        /**
         * Uses s as both the parent id and the directory name, and leaves strategy and metadata
         * null.
         */
        @SuppressWarnings("this-escape")
        public MkDirRequest(String s) {
            this.pid = new FileId(s);
            this.name = s;
        }

        public Map<String, String> getMetadata() {
            return metadata;
        }

        public void setMetadata(Map<String, String> metadata) {
            this.metadata = metadata;
        }

        @NonNull
        public String getName() {
            return name;
        }

        public void setName(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public FileId getPid() {
            return pid;
        }

        public void setPid(@NonNull FileId pid) {
            this.pid = pid;
        }

        @Nullable
        public Files.DeduplicateStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(@Nullable Files.DeduplicateStrategy strategy) {
            this.strategy = strategy;
        }
    }

    @Description("File rename request containing SyncFileId object of the file/dir to rename, the newname String param and " +
            "strategy for the operation (fail, override, duplicate).")
    class FileRenameRequest {
        @NonNull
        private SyncFileId id;
        @NonNull
        private String newname;
        @Nullable
        private Files.DeduplicateStrategy strategy;

        public FileRenameRequest() {
        }

        /**
         * The id gets the current time as its expected timestamp, newname is set to s as well, and
         * strategy stays null.
         */
        @SuppressWarnings("this-escape")
        public FileRenameRequest(String s) {
            this.id = new SyncFileId(s);
            this.newname = s;
        }

        @NonNull
        public SyncFileId getId() {
            return id;
        }

        public void setId(@NonNull SyncFileId id) {
            this.id = id;
        }

        @NonNull
        public String getNewname() {
            return newname;
        }

        public void setNewname(@NonNull String newname) {
            this.newname = newname;
        }

        @Nullable
        public Files.DeduplicateStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(@Nullable Files.DeduplicateStrategy strategy) {
            this.strategy = strategy;
        }
    }

    /**
     * Used for move operations. Move from src SyncFileId object to dst FileId object using passed strategy.
     */
    @Description("Used for move operations. Move from src SyncFileId object to dst FileId object using passed strategy.")
    class MoveToRequest {
        /**
         * The source carries an expected write-op timestamp, while the destination is a plain
         * FileId without one.
         */
        @NonNull
        private SyncFileId src;
        @NonNull
        private FileId dst;
        @Nullable
        private Files.DeduplicateStrategy strategy;

        public MoveToRequest() {
        }

        /**
         * Builds both source and destination from the same string s and leaves strategy null.
         */
        @SuppressWarnings("this-escape")
        public MoveToRequest(String s) {
            this.src = new SyncFileId(s);
            this.dst = new FileId(s);
        }

        @NonNull
        public SyncFileId getSrc() {
            return src;
        }

        public void setSrc(@NonNull SyncFileId src) {
            this.src = src;
        }

        @NonNull
        public FileId getDst() {
            return dst;
        }

        public void setDst(@NonNull FileId dst) {
            this.dst = dst;
        }

        @Nullable
        public Files.DeduplicateStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(@Nullable Files.DeduplicateStrategy strategy) {
            this.strategy = strategy;
        }
    }

    /**
     * Used for copy operations. Copy from src SyncFileId object to dst FileId object using passed strategy.
     */
    @Description("Used for copy operations. Copy from src SyncFileId object to dst FileId object using passed strategy.")
    class CopyRequest {
        @NonNull
        private SyncFileId src;
        @NonNull
        private FileId dst;
        /**
         * The copy's name is held apart from the destination FileId, which names where the copy
         * goes.
         */
        @NonNull
        private String dstName;
        @NonNull
        private ResolveConflicts strategy;

        public CopyRequest() {
        }

        @SuppressWarnings("this-escape")
        public CopyRequest(String s) {
            // Fills only src, stamped with the current time, and dst from s. dstName and strategy
            // stay null despite their @NonNull marks.
            this.src = new SyncFileId(s);
            this.dst = new FileId(s);
        }

        @NonNull
        public SyncFileId getSrc() {
            return src;
        }

        public void setSrc(@NonNull SyncFileId src) {
            this.src = src;
        }

        @NonNull
        public FileId getDst() {
            return dst;
        }

        public void setDst(@NonNull FileId dst) {
            this.dst = dst;
        }

        @NonNull
        public String getDstName() {
            return dstName;
        }

        public void setDstName(@NonNull String dstName) {
            this.dstName = dstName;
        }

        @NonNull
        public ResolveConflicts getStrategy() {
            return strategy;
        }

        public void setStrategy(@NonNull ResolveConflicts strategy) {
            this.strategy = strategy;
        }


    }

    class StreamCommitRequest {
        /**
         * Held as a bare Long instead of through a SyncFileId; it is null unless set, since
         * neither constructor assigns it.
         */
        private Long expectedWriteOpTimestamp;
        @NonNull
        private FileId entryId;
        @NonNull
        private String revision;
        @NonNull
        private DataType type;

        public StreamCommitRequest() {
        }

        /**
         * Sets the entry id from s and a random UUID as the revision. type and
         * expectedWriteOpTimestamp stay null.
         */
        @SuppressWarnings("this-escape")
        public StreamCommitRequest(String s) {
            this.entryId = new FileId(s);
            this.revision = UUID.randomUUID().toString();
        }

        @NonNull
        public FileId getEntryId() {
            return entryId;
        }

        public Long getExpectedWriteOpTimestamp() {
            return expectedWriteOpTimestamp;
        }

        public void setExpectedWriteOpTimestamp(Long expectedWriteOpTimestamp) {
            this.expectedWriteOpTimestamp = expectedWriteOpTimestamp;
        }

        public void setEntryId(@NonNull FileId entryId) {
            this.entryId = entryId;
        }

        @NonNull
        public String getRevision() {
            return revision;
        }

        public void setRevision(@NonNull String revision) {
            this.revision = revision;
        }

        @NonNull
        public DataType getType() {
            return type;
        }

        public void setType(@NonNull DataType type) {
            this.type = type;
        }
    }

    /**
     * Only session and expectedWriteOpTimestamp are added to the inherited stream-create fields.
     */
    class StreamCreateSyncRequest extends StreamCreateRequest {
        private Long expectedWriteOpTimestamp;
        @Nullable
        private String session;

        public StreamCreateSyncRequest() {
        }

        /**
         * request must be non-null, because its getters are called directly and a null throws
         * NullPointerException. Only the properties copied below are carried over. If a
         * StreamCreateSyncRequest is passed, its own session and timestamp are replaced by the
         * arguments.
         */
        public static StreamCreateSyncRequest of(StreamCreateRequest request, String session, Long expectedWriteOpTimestamp) {
            StreamCreateSyncRequest r = new StreamCreateSyncRequest();
            r.setType(request.getType());
            r.setId(request.getId());
            r.setRevision(request.getRevision());
            r.setParent(request.getParent());

            r.setName(request.getName());
            r.setDescription(request.getDescription());
            r.setContentType(request.getContentType());
            r.setAllowIdxRename(request.isAllowIdxRename());
            r.setStrategy(request.getStrategy());
            r.setResetSharing(request.isResetSharing());
            r.setRevsGen(request.getRevsGen());
            r.setPublicShareAccess(request.getPublicShareAccess());
            r.setFileSize(request.getFileSize());

            // These two values come from the arguments, not from request, and either may be null.
            r.setSession(session);
            r.setExpectedWriteOpTimestamp(expectedWriteOpTimestamp);

            return r;
        }

        @SuppressWarnings("this-escape")
        public StreamCreateSyncRequest(String s) {
            super(s);
            // The one-String constructor gives the request a fresh random UUID session but leaves
            // expectedWriteOpTimestamp null.
            this.session = UUID.randomUUID().toString();
        }

        public Long getExpectedWriteOpTimestamp() {
            return expectedWriteOpTimestamp;
        }

        public void setExpectedWriteOpTimestamp(Long expectedWriteOpTimestamp) {
            this.expectedWriteOpTimestamp = expectedWriteOpTimestamp;
        }


        @Nullable
        public String getSession() {
            return session;
        }

        public void setSession(@Nullable String session) {
            this.session = session;
        }
    }

    class QuickFileRequest {
        @Nullable
        private FileId parent;
        @NonNull
        private String name;
        /**
         * Holds the whole file body as base64 text inside the request.
         */
        @NonNull
        private String base64content;
        @NonNull
        private String contentType;

        public QuickFileRequest() {
        }

        public QuickFileRequest(String s) {
            this.parent = new FileId(s);
            this.name = s;
        }

        @Nullable
        public FileId getParent() {
            return parent;
        }

        public void setParent(@Nullable FileId parent) {
            this.parent = parent;
        }

        @NonNull
        public String getName() {
            return name;
        }

        public void setName(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public String getBase64content() {
            return base64content;
        }

        public void setBase64content(@NonNull String base64content) {
            this.base64content = base64content;
        }

        @NonNull
        public String getContentType() {
            return contentType;
        }

        public void setContentType(@NonNull String contentType) {
            this.contentType = contentType;
        }
    }

    class RestoreRevisionRequest {
        @NonNull
        private SyncFileId id;
        @NonNull
        private String revision;

        public RestoreRevisionRequest() {
        }

        @SuppressWarnings("this-escape")
        public RestoreRevisionRequest(String s) {
            // The id is stamped with the current time and the revision is a fresh random UUID
            // string.
            this.id = new SyncFileId(s);
            this.revision = UUID.randomUUID().toString();
        }

        @NonNull
        public SyncFileId getId() {
            return id;
        }

        public void setId(@NonNull SyncFileId id) {
            this.id = id;
        }

        @NonNull
        public String getRevision() {
            return revision;
        }

        public void setRevision(@NonNull String revision) {
            this.revision = revision;
        }
    }
}
