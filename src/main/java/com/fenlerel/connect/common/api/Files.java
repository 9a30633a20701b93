/*
 * Declares the files command contract as one annotated interface. Each abstract method is a remote
 * command: its wire name comes from @Command, its argument names from @Param, its access level
 * from @Authorisation, and its documentation grouping from @SwaggerOp. The methods hold no logic.
 * Most of them exchange FileId values and result beans from the files package, and conflict
 * handling is passed in either as the DeduplicateStrategy enum declared at the end or as
 * ResolveConflicts. The nested classes are request and response beans, each with a no-argument
 * constructor and field accessors, plus example builders that produce sample Pager values for
 * @Example. No state is shared beyond constants: REVISIONID and the Categories strings that feed
 * each SwaggerOp category.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.AutoMetaAndThumbs;
import com.fenlerel.connect.common.files.BackupFileInfo;
import com.fenlerel.connect.common.files.ChangedListPager;
import com.fenlerel.connect.common.files.CopyJobAndSharedLink;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.DeltaResult;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FavoriteFileResult;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FilePath;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.FileRevisionResult;
import com.fenlerel.connect.common.files.FileUrl;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.files.FlatSearchRequest;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.ListFilesSortOptions;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.ListSharedFilesRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.PagerWithTimestamp;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.RepairedThumb;
import com.fenlerel.connect.common.files.ResolveConflicts;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.connect.common.files.ShareDetails;
import com.fenlerel.connect.common.files.SharedFileResult;
import com.fenlerel.connect.common.files.ShareeDetails;
import com.fenlerel.connect.common.files.StorageType;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.files.ThumbResult;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Tag;
import com.fenlerel.connect.common.io.Transactionless;
import com.fenlerel.connect.common.swagger.SwaggerOp;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Interface members are implicitly public. The String constant is public static final, every
 * command method is public abstract, and the nested classes, the nested interface and the enum are
 * implicitly static, so they are referenced as Files.UrlAndRevision and so on without an enclosing
 * instance. The type-level annotations place every command under the "files" path on the connect
 * server's "/api" resource. The type-level SwaggerOp names generateSwagger no, while many methods
 * below name generateSwagger yes on their own SwaggerOp.
 */
@Path("files")
@Server(value = Server.Type.connect, resource = "/api")
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Files {

    /**
     * An interface field, so it is public static final and a compile-time constant holding
     * "REVISION". Callers that read it get the value inlined at compile time, so a change here
     * only reaches code that is recompiled against the new value.
     */
    String REVISIONID = "REVISION";

    /**
     * Holds the category strings used by SwaggerOp. As interface fields they are compile-time
     * constants, which annotation element values require. Each of the fifteen constants is named
     * by at least one method below, so changing a value moves every such method to a different
     * documentation category.
     */
    interface Categories {
        String InternalMetaAndThumbs = "InternalMetaAndThumbs";
        String Operations = "Operations";
        String ListAndSearch = "ListAndSearch";
        String Info = "Info";
        String Meta = "Meta";
        String Sharing = "Sharing";
        String TestFiles = "TestFiles";
        String Thumbs = "Thumbs";
        String Streams = "Streams";
        String Revisions = "Revisions";
        String Bin = "Bin";
        String Recents = "Recents";
        String Favs = "Favs";
        String URls = "URls";
        String Backup = "Backup";
    }

    /**
     * Simplest of the four directory-creating commands: no metadata, no conflict strategy and no
     * timestamp. It overloads the three-argument mkdir further down; Java picks between them by
     * argument list, and the remote side tells them apart by the distinct command strings "mkdir"
     * and "mkdir-mod".
     */
    @Command("mkdir")
    @Description({
            "Create new directory inside 'parent' directory",
            "Parent id is represented by the account ID and parent directory key",
            "Parent id might be 'root' - root is represented by the account ID and null (or empty) parent directory key",
            "Name of the directory should end with '/', otherwise an error will be thrown",
            "Returns FileResult object containing the key of the new directory"
    })
    @Authorisation(Authorisation.Type.user)
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user
            , category = Categories.Operations
            , generateSwagger = SwaggerOp.GenSwagger.yes
    )
    @Tag("4")
    @NonNull
    FileResult mkdir(@Param("parent") @NonNull FileId parent, @Param("name") @Example("dir1/") @NonNull String name);

    /**
     * Extends mkdir with an optional String-to-String metadata map and an optional
     * DeduplicateStrategy; both may be null. The map's value type is String, so any structured
     * metadata must be flattened into strings by the caller before it is sent.
     */
    @Command("mkdir-meta")
    @Description({
            "Create new directory inside 'parent' directory",
            "Parent id is represented by the account ID and parent directory key",
            "Parent id might be 'root' - root is represented by the account ID and null (or empty) parent directory key",
            "Name of the directory should end with '/', otherwise an error will be thrown",
            "Returns FileResult object containing the key of the new directory"
    })
    @Authorisation(Authorisation.Type.user)
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user
            , category = Categories.Operations
    )
    @Tag("4")
    @NonNull
    FileResult mkdirAndMeta(
            @Param("parent") @NonNull FileId parent
            , @Param("name") @Example("dir1/") @NonNull String name
            , @Param("metadata") @Example("a:b") @Nullable Map<String, String> metadata
            , @Param("strategy") @Example("dir1/") @Nullable DeduplicateStrategy strategy);

    /**
     * Takes the same parent and name as mkdir plus a nullable DeduplicateStrategy. The example
     * value "fail" matches the lowercase fail constant of that enum, so example text and enum
     * constant names must be kept in step.
     */
    @Command("mkdir-adv")
    @Description({
            "Create new directory inside 'parent' directory",
            "Parent id is represented by the account ID and parent directory key",
            "Parent id might be 'root' - root is represented by the account ID and null (or empty) parent directory key",
            "Name of the directory should end with '/', otherwise an error will be thrown",
            "Returns FileResult object containing the key of the new directory"
    })
    @Authorisation(Authorisation.Type.user)
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user
            , category = Categories.Operations
            , generateSwagger = SwaggerOp.GenSwagger.yes
    )
    @Tag("4")
    @NonNull
    FileResult mkdirAdv(
            @Param("parent") @NonNull FileId parent
            , @Param("name") @Example("dir1/") @NonNull String name
            , @Param("strategy") @Example("fail") @Nullable DeduplicateStrategy strategy);

    /**
     * Java overload of mkdir, distinguished only by its trailing Date. That parameter carries
     * neither NonNull nor Nullable, so this declaration does not state how null is treated; the
     * description lines are the same as mkdir's apart from the forceModified note.
     */
    @Command("mkdir-mod")
    @Description({
            "Create new directory inside 'parent' directory",
            "Parent id is represented by the account ID and parent directory key",
            "Parent id might be 'root' - root is represented by the account ID and null (or empty) parent directory key",
            "Name of the directory should end with '/', otherwise an error will be thrown",
            "forceModified to set modified date to the created entry",
            "Returns FileResult object containing the key of the new directory"
    })
    @Authorisation(Authorisation.Type.user)
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user
            , category = Categories.Operations
    )
    @Tag("4")
    @NonNull
    FileResult mkdir(
            @Param("parent") @NonNull FileId parent
            , @Param("name") @Example("dir1/") @NonNull String name
            , @Param("force-modified") Date date);

    /**
     * The only copy command here that takes an explicit target name, and the only one that uses
     * ResolveConflicts rather than DeduplicateStrategy for conflicts. It answers with a Long
     * instead of the copied entry; progress, further down, is the command in this interface that
     * accepts a Long operation argument.
     */
    @Command("files-copy")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Long copy(@Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst, @Param("name") @NonNull String name, @Param("strategy") @Nullable ResolveConflicts strategy);

    /**
     * Overloads the four-argument copy. There is no name parameter, and conflicts are governed by
     * the nullable DeduplicateStrategy. Like files-copy, it answers with a Long rather than a
     * FileResult.
     */
    @Command("files-copy-adv")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Long copy(
            @Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst, @Param("strategy") @Nullable DeduplicateStrategy strategy);

    /**
     * Takes exactly the arguments of files-copy-adv, but its result type is FileResult instead of
     * Long. Callers switching between the two commands only need to change how they read the
     * result.
     */
    @Command("files-copy-now")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult copyNow(
            @Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst, @Param("strategy") @Nullable DeduplicateStrategy strategy);

    /**
     * Takes copyNow's src, dst and strategy plus a nullable share string and returns
     * CopyNowAndSharedLink. The copy and the share string travel in one command instead of two
     * separate calls.
     */
    @Command("files-copy-now-and-share")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    CopyNowAndSharedLink copyNowAndShare(@Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst,
                                         @Param("strategy") @Nullable DeduplicateStrategy strategy, @Param("share") @Nullable String share);

    /**
     * Counterpart of copyNowAndShare built on the files-copy-adv arguments. It has the same four
     * parameters, but the result type is CopyJobAndSharedLink rather than CopyNowAndSharedLink.
     */
    @Command("files-copy-adv-and-share")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    CopyJobAndSharedLink copyAndShare(@Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst, @Param("strategy") @Nullable DeduplicateStrategy strategy, @Param("share") @Nullable String share);

    /**
     * Its single Long argument has the type returned by both copy overloads and by
     * moveToAnotherOwner. It is one of the commands marked Transactionless, and its only
     * authorisation level is user.
     */
    @Command("files-op-progress")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Transactionless
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileOpProgress progress(@Param("operation") @NonNull Long operation);

    /**
     * Returns every revision of one entry as a plain List with no cursor. listRevisions below is
     * the paged form, which also takes ListOptions.
     */
    @Command(value = "revisions")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Revisions,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    List<Revision> revisions(@Param("id") @NonNull FileId id);

    /**
     * Paged form of revisions. Both the id and the ListOptions are required, and the Pager result
     * carries one page of Revision entries at a time.
     */
    @Command(value = "list-revisions")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Revisions,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<Revision> listRevisions(@Param("id") @NonNull FileId id, @Param("options") @NonNull ListOptions options);

    /**
     * The revision string is required here. The answer is the restored entry as a FileResult,
     * unlike fileRestore in the Bin category, which takes only an id and answers with a Boolean.
     */
    @Command(value = "restore-revision")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Revisions,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult restoreRevision(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision);

    /**
     * Both root and options are required, whereas listRecursive and search accept null
     * ListOptions. The Pager result carries one page of FileResult entries.
     */
    @Command(value = "list")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.ListAndSearch,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    Pager<FileResult> list(@Param("root") @NonNull FileId root, @Param("options") @NonNull ListOptions options);

    /**
     * Uses exactly the parameter types of list, so a caller can switch between the two commands
     * without changing its arguments; only the filtering of the result differs, as its description
     * states.
     */
    @Command(value = "list-dirs")
    @Description({
            "Used the same way as the method list with the same parameters",
            "Results contain only folders; Files are skipped"
    })
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.ListAndSearch,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<FileResult> listDirs(@Param("root") @NonNull FileId root, @Param("options") @NonNull ListOptions options);

    /**
     * Unlike list and listDirs, its ListOptions may be null. It is also marked Transactionless,
     * which list and listDirs are not.
     */
    @Command(value = "list-recursive")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.ListAndSearch,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    @Transactionless
    Pager<FileResult> listRecursive(@Param("root") @NonNull FileId root, @Param("options") @Nullable ListOptions options);

    /**
     * Takes ListFilesSortOptions instead of ListOptions and returns a whole List rather than a
     * Pager, so no cursor comes back for fetching further pages.
     */
    @Command(value = "list-sorted-files")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.ListAndSearch)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    List<FileResult> listSortedFiles(@Param("root") @NonNull FileId root, @Param("options") @NonNull ListFilesSortOptions options);

    /**
     * Only root is required. Both the FileFilter and the ListOptions may be null, so an
     * implementation must cope with an unfiltered and unpaged request.
     */
    @Command(value = "search")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.ListAndSearch,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<FileResult> search(
            @Description("The root folder ID of the search")
            @Param("root")
            @NonNull FileId root,

            @Description("Filter of the search")
            @Param("filter")
            @Nullable FileFilter filter,

            @Description("List options")
            @Param("options")
            @Nullable ListOptions options);

    /**
     * Packs the whole query into one required SearchRequest instead of the separate root, filter
     * and options arguments that search takes.
     */
    @Command(value = "search-adv")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.ListAndSearch,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<FileResult> searchAdv(@Param("request") @NonNull SearchRequest request);

    /**
     * Takes the same SearchRequest type as searchAdv, so one request object can be sent to both
     * commands to get a page and a total. The count comes back as a boxed Integer.
     */
    @Command(value = "count-adv")
    @Description("Count method to return the count of the would-be search-adv result")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.ListAndSearch,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Integer countAdv(@Param("request") @NonNull SearchRequest request);

    /**
     * Two-argument move with no conflict strategy. The three-argument overload below adds one and
     * is sent under the separate command "move-to-adv".
     */
    @Command(value = "move-to")
    @Tag("4")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations)
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult moveTo(@Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst);

    /**
     * Java overload of moveTo, told apart by its trailing nullable DeduplicateStrategy. It returns
     * the moved entry as a FileResult, just as the two-argument form does.
     */
    @Command(value = "move-to-adv")
    @Tag("4")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult moveTo(@Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst, @Param("strategy") @Nullable DeduplicateStrategy strategy);

    /**
     * Takes the same arguments as move-to-adv, but answers with a Long, like the copy commands,
     * instead of a FileResult.
     */
    @Command(value = "move-to-another-owner")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Long moveToAnotherOwner(@Param("src") @NonNull FileId src, @Param("dst") @NonNull FileId dst, @Param("strategy") @Nullable DeduplicateStrategy strategy);

    /**
     * The revision may be null; the id is required. The answer is a Boolean, as for the other
     * delete commands in the Bin category.
     */
    @Command(value = "delete")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Bin,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Example("Delete file or")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean fileDelete(@Param("id") @NonNull FileId id, @Param("revision") @Nullable String revision);

    /**
     * Same parameters and Boolean answer as delete. Its SwaggerOp is the only one in this
     * interface that sets http = SwaggerOp.Http.delete.
     */
    @Command(value = "delete-to-bin")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Bin,
            generateSwagger = SwaggerOp.GenSwagger.yes,
            http = SwaggerOp.Http.delete)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean fileDeleteToBin(@Param("id") @NonNull FileId id, @Param("revision") @Nullable String revision);

    /**
     * Takes only the id, with no revision parameter, unlike delete and delete-to-bin.
     */
    @Command(value = "delete-permanent")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Bin,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Example("Delete file or")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean filePermanentDelete(@Param("id") @NonNull FileId id);

    /**
     * Unlike searchAdv and the shared-file listings, the whole request object here may be null, so
     * an implementation must supply its own defaults for that case.
     */
    @Command(value = "list-bin")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Bin,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<FileResult> listBin(@Nullable @Param("request") ListBinsRequest request);

    /**
     * Takes no arguments and answers with a Boolean. Like the other Bin commands, it requires user
     * authorisation.
     */
    @Command(value = "bin-purge")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Bin,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Example("Delete file or")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean binPuge();

    /**
     * Restores by id alone. restoreRevision, in the Revisions category, is the command that also
     * takes a revision string.
     */
    @Command(value = "restore")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Bin,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Example("Restore file or")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean fileRestore(@Param("id") @NonNull FileId id);

    /**
     * First of four stream-create commands that all take a required StreamCreateRequest and return
     * a StreamCreateResponse. All four are marked Transactionless and declare anonymous
     * authorisation.
     */
    @Command(value = "stream-create")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Streams,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    StreamCreateResponse streamCreate(
            @Param("request") @NonNull StreamCreateRequest request);

    /**
     * Same signature and annotations as streamCreate; only the command string differs.
     */
    @Command(value = "stream-create-opt")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Streams,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    StreamCreateResponse streamCreateOpt(
            @Param("request") @NonNull StreamCreateRequest request);

    /**
     * Adds a nullable session string to the StreamCreateRequest of streamCreate. The result type
     * is the same StreamCreateResponse.
     */
    @Command(value = "stream-create-version")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Streams,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    StreamCreateResponse streamCreateVersion(
            @Param("request") @NonNull StreamCreateRequest request, @Param("session") @Nullable String session);

    /**
     * Same signature and annotations as streamCreateVersion, including the nullable session; only
     * the command string differs.
     */
    @Command(value = "stream-create-version-opt")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Streams,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    StreamCreateResponse streamCreateVersionOpt(
            @Param("request") @NonNull StreamCreateRequest request, @Param("session") @Nullable String session);

    /**
     * Takes an id and a required StreamStatus. Unlike the stream create and commit commands, it is
     * not marked Transactionless.
     */
    @Command(value = "stream-update-status")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Streams)
    @Tag("1")
    @NonNull
    @Authorisation(Authorisation.Type.anonymous)
    Void streamUpdateStatus(@Param("id") @NonNull FileId id, @Param("status") @NonNull StreamStatus status);

    /**
     * Requires an id, a revision string and a DataType, and returns the resulting FileResult. The
     * parameter is bound as "stream-type" on the wire.
     */
    @Command(value = "stream-commit")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Streams,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    FileResult streamCommit(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("stream-type") @NonNull DataType streamType);

    /**
     * Same signature and annotations as streamCommit; only the command string differs.
     */
    @Command(value = "stream-commit-opt")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Streams,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    FileResult streamCommitOpt(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("stream-type") @NonNull DataType streamType);

    /**
     * Filed under the Streams category but, unlike the other stream commands, it requires user
     * authorisation and takes no arguments.
     */
    @Command(value = "purge-old-uploads")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Streams)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void purgeOldUploads();

    /**
     * Returns only the URL as a String. urlAndRevision takes identical arguments and returns a
     * UrlAndRevision instead. Here expires is an absolute Date, whereas the -adv and -pretty
     * variants take a Long duration.
     */
    @Command(value = "url")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.URls,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    String url(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("type") @NonNull DataType type, @Param("expires") @NonNull Date expires);

    /**
     * Same four arguments as url, but the answer is wrapped in the UrlAndRevision bean declared
     * near the end of this interface.
     */
    @Command(value = "url-and-revision")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.URls,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    UrlAndRevision urlAndRevision(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("type") @NonNull DataType type, @Param("expires") @NonNull Date expires);

    /**
     * Replaces the Date expires of urlAndRevision with a required Long duration. The declaration
     * states no unit for that number.
     */
    @Command(value = "url-and-revision-adv")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.URls)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    UrlAndRevision urlAndRevisionAdv(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("type") @NonNull DataType type, @Param("duration") @NonNull Long duration);

    /**
     * Sent as "url-and-revision-pretty" although the Java method is named urlAndRevisionAdvPretty.
     * It takes the same four arguments as urlAndRevisionAdv and returns the same UrlAndRevision
     * type.
     */
    @Command(value = "url-and-revision-pretty")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.URls,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    UrlAndRevision urlAndRevisionAdvPretty(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("type") @NonNull DataType type, @Param("duration") @NonNull Long duration);

    /**
     * The revision may be null, while thumbType is a required free-form String rather than an
     * enum, so the set of accepted values is not fixed by this declaration.
     */
    @Command(value = "get-thumb")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Thumbs,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    ThumbResult getThumb(@Param("id") @NonNull FileId id, @Param("revision") @Nullable String revision, @Param("thumb-type") @NonNull String thumbType);

    /**
     * The result is marked Nullable, so callers must handle a null map as well as an empty one.
     */
    @Command(value = "meta-get")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Meta)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @Nullable
    Map<String, String> metaGet(@Param("id") @NonNull FileId id);

    /**
     * A Void return means an implementation can only ever return null. The meta map itself may
     * also be null.
     */
    @Command(value = "meta-set")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Meta)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @Nullable
    Void metaSet(@Param("id") @NonNull FileId id, @Param("meta") @Nullable Map<String, String> meta);

    /**
     * Marked deprecated through the project's own Deprecated annotation, which points to
     * share-privately-with-access. That replacement takes a list of accounts and a ShareAccess
     * instead of one account and a String access.
     */
    @Command(value = "share")
    @com.fenlerel.connect.common.io.Deprecated("use share-privately-with-access")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @Nullable
    Void share(@Param("id") @NonNull FileId id, @Param("account") @NonNull String account, @Param("access") @NonNull String access);

    /**
     * A null revision is allowed. The answer is a FileRevisionResult rather than the FileResult
     * that most info commands return.
     */
    @Command(value = "file-revision-result")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Info,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileRevisionResult fileRevisionResult(
            @Param("id") @NonNull FileId id
            , @Param("revision") @Nullable String revision
    );

    /**
     * Identifies the file by FileId, whereas autoMetaGenerated identifies it by a storage path
     * string. Both take the same required String-to-String map, and both are Transactionless.
     */
    @Command(value = "auto-meta-generated-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.InternalMetaAndThumbs)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void autoMetaGeneratedOpt(
            @Param("id") @NonNull FileId id
            , @Param("meta") @Example("{'a':'b'}") @NonNull Map<String, String> meta);

    /**
     * Bundles all its input into one required AutoMetaAndThumbs request object instead of separate
     * id and map arguments.
     */
    @Command(value = "auto-meta-and-thumbs-generated")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.InternalMetaAndThumbs,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void autoMetaAndThumbsGenerated(@Param("request") @NonNull AutoMetaAndThumbs autoMetaAndThumbs);

    /**
     * FileId-based form of assignSelfThumb, which takes a file path string instead.
     */
    @Command(value = "assign-self-thumb-opt")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymous,
            category = Categories.InternalMetaAndThumbs,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("1")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void assignSelfThumbOpt(@Param("id") @NonNull FileId id);

    /**
     * Identifies the file by a storage path string rather than a FileId; its Example gives the
     * expected layout of that path.
     */
    @Command(value = "assign-self-thumb")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymous,
            category = Categories.InternalMetaAndThumbs)
    @Description({
            "When image resolution is less that defined thumbnails resolution, ",
            "we do not need to generate thumbnails, the original image can be ",
            "assigned and returned as thumbnail instead"
    })
    @Tag("1")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void assignSelfThumb(@Param("file-path") @Example("gs://<bucket>/<drive>/<filekey>/<revision>/file") @NonNull String filePath);

    /**
     * Requires a revision as well as the id, unlike assignSelfThumbOpt, which takes the id alone.
     */
    @Command(value = "assign-no-thumb")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymous,
            category = Categories.InternalMetaAndThumbs,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description("Assign as a no thumbnail file")
    @Tag("1")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void assignAsNoThumb(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision);

    /**
     * Path-based counterpart of autoMetaGeneratedOpt. It takes the same map and is marked
     * Transactionless like that method.
     */
    @Command(value = "auto-meta-generated")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymous,
            category = Categories.InternalMetaAndThumbs)
    @Tag("1")
    @Transactionless
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void autoMetaGenerated(@Param("file-path") @Example("gs://<bucket>/<drive>/<filekey>/<revision>/file") @NonNull String filePath, @Param("meta") @Example("{'a':'b'}") @NonNull Map<String, String> meta);

    /**
     * Takes only a thumbnail path string. The -opt form below takes an id, a revision and a type
     * string instead.
     */
    @Command(value = "auto-thumb-generated")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymous,
            category = Categories.InternalMetaAndThumbs)
    @Tag("1")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void autoThumbGenerated(@Param("thumb-path") @Example("gs://<bucket>/<drive>/<filekey>/<revision>/<autothumb>") @NonNull String thumbPath);

    /**
     * All three arguments are required. The type is a free-form String, as in getThumb, not an
     * enum.
     */
    @Command(value = "auto-thumb-generated-opt")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymous,
            category = Categories.InternalMetaAndThumbs)
    @Tag("1")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void autoThumbGeneratedOpt(@Param("id") @NonNull FileId id, @Param("revision") @NonNull String revision, @Param("type") @NonNull String type);

    /**
     * Batch form that reports a whole list of RepairedThumb items in one call.
     */
    @Command(value = "auto-thumbs-repaired")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.InternalMetaAndThumbs)
    @Tag("1")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void autoThumbsRepaired(@Param("repaired-thumbs") @NonNull List<RepairedThumb> repairedThumbs);

    /**
     * The parent may be null here, unlike mkdir's. The content is sent inline as one String
     * together with its content type.
     */
    @Command(value = "quick-file")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.TestFiles,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult quickFile(@Param("parent") @Nullable FileId parent
            , @Param("name") @NonNull String name
            , @Param("content-type") @NonNull String contentType
            , @Param("content") @NonNull String content);

    /**
     * Returns the stored content as a String; the result is marked Nullable.
     */
    @Command(value = "quick-file-read")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.TestFiles)
    @Authorisation(Authorisation.Type.user)
    @Nullable
    String quickFileRead(@Param("id") @NonNull FileId id);

    /**
     * Looks an entry up by parent and name, rather than by key or by id.
     */
    @Command(value = "find")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Info)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult find(@Param("parent") @NonNull FileId parent, @Param("name") @NonNull String name);

    /**
     * Takes a bare key string instead of a FileId.
     */
    @Command(value = "find-by-key")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Info,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult findByKey(@Param("key") @NonNull String key);

    /**
     * The Java parameter is named fileId, but it is bound on the wire as "id".
     */
    @Command(value = "file-result")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.anonymousOrUser,
            category = Categories.Info,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult fileResult(
            @Param("id") @NonNull FileId fileId
    );

    /**
     * Marked Transactionless. It returns the same Details type that readSharedLink returns.
     */
    @Command(value = "details")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser
            , category = Categories.Info
            , generateSwagger = SwaggerOp.GenSwagger.yes
    )
    @Tag("4")
    @Transactionless
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Details details(@Param("id") @NonNull FileId id);

    /**
     * Takes no arguments and requires user authorisation; the answer is a FilesStorage.
     */
    @Command(value = "storage")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user
            , category = Categories.Info
            , generateSwagger = SwaggerOp.GenSwagger.yes
    )
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FilesStorage accountStorage();

    /**
     * Combines a rename with a metadata update in one command. The metadata map may be null, and
     * the answer is the resulting FileResult.
     */
    @Command(value = "rename-and-update-meta")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult fileRenameAndUpdateMeta(@Param("id") @NonNull FileId id, @Param("new-name") @NonNull String newName, @Example("a:b") @Param("metadata") @Nullable Map<String, String> metadata);

    /**
     * Same two arguments as fileRename, but it returns a FileResult instead of a Boolean.
     */
    @Command(value = "rename-with-result")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult fileRenameWithResult(
            @Param("id") @NonNull FileId id
            , @Param("new-name") @NonNull String newName
    );

    /**
     * Answers only with a Boolean. Use rename-with-result or rename-adv when the resulting entry
     * is needed.
     */
    @Command(value = "rename")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean fileRename(
            @Param("id") @NonNull FileId id
            , @Param("new-name") @NonNull String newName
    );

    /**
     * Adds a nullable DeduplicateStrategy to the rename. The example "fail" matches the lowercase
     * enum constant of the same name.
     */
    @Command(value = "rename-adv")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    FileResult fileRenameAdv(@Param("id") @NonNull FileId id, @Param("new-name") @NonNull String newName, @Example("fail") @Param("strategy") @Nullable DeduplicateStrategy strategy);

    /**
     * Instead of a single new name, it takes a required String-to-String map whose keys are not
     * constrained by this declaration. The answer is a Boolean.
     */
    @Command(value = "generic-rename")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Operations)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Boolean genericFileRename(@Param("id") @NonNull FileId id, @Param("map") @NonNull Map<String, String> map);

    /**
     * Has no nullness annotation on either its return or its date parameter, unlike most commands
     * here.
     */
    @Command(value = "force-modified")
    @SwaggerOp(
            auth = SwaggerOp.AuthType.user,
            category = Categories.Operations,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    FileResult forceModified(@Param("id") @NonNull FileId id, @Param("force-modified") Date date);

    /**
     * The link parameter has no nullness annotation. The answer is a Details, the type the details
     * command also returns.
     */
    @Command(value = "read-shared-link")
    @Description("Reads shareable link")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    Details readSharedLink(@Description("Shareable link") @Example("link") @Param("link") String link);

    /**
     * Its Example is produced by ListDirPathsExampleBuilder rather than a literal string. The
     * answer is a Pager of FilePath entries.
     */
    @Command(value = "list-dir-paths")
    @Description({
            "For the given directory the server will collect the immediate children of it and will return the the physical path to the files in the ms-connect buckets",
            "The ID should point to a directory.",
            "Maximum results to return - 128",
            "No specific order applies",
            "For all immediate children of the directory that are directories themselves - the server will return a result with an empty url - so the client application can drill down with recursion"
    })
    @Example(builder = ListDirPathsExampleBuilder.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.URls)
    @Authorisation(Authorisation.Type.user)
    Pager<FilePath> listDirPaths(
            @Description("")
            @Param("id") @NonNull FileId id, @Param("options") @NonNull ListOptions options);

    /**
     * Referenced by class literal from listDirPaths' Example annotation. It builds a fresh sample
     * value on each call.
     */
    class ListDirPathsExampleBuilder implements Example.Builder {
        @Override
        public Object build() {
            // Returns a Pager of two FilePath entries, each built from an empty string, with the
            // literal cursor "encodedCursorString". The diamond infers Pager<FilePath> from the
            // list argument; build's Object return type hides that.
            return new Pager<>(Arrays.asList(new FilePath(""), new FilePath("")), "encodedCursorString");
        }
    }

    /**
     * Takes a required list of FileIds and returns a plain List of FilePath with no cursor.
     */
    @Command(value = "list-files-path")
    @Description({
            "For the given collection of file ids the server will return the physical path to the files in the ms-connect buckets",
            "All the IDs should point to a file, not a directory. An errorParamParsing will be raised otherwise",
            "Maximum number of ids to pass - 128"
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.URls)
    @Authorisation(Authorisation.Type.user)
    List<FilePath> listFilesPath(@Description("Collection of file ids. No more than 20") @Example("3") @Param("ids") @NonNull List<FileId> ids);

    /**
     * Its Example comes from ListDirUrlsExampleBuilder. Unlike listDirPaths, it sets
     * generateSwagger to yes.
     */
    @Command(value = "list-dir-urls")
    @Description({
            "For the given directory the server will collect the immediate children of it and will compose and return the public cloud storage uris to the binary source of the files",
            "The ID should point to a directory.",
            "Maximum results to return - 128",
            "No specific order applies",
            "For all immediate children of the directory that are directories themselves - the server will return a result with an empty url - so the client application can drill down with recursion"
    })
    @Example(builder = ListDirUrlsExampleBuilder.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.URls,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    Pager<FileUrl> listDirUrls(
            @Description("")
            @Param("id") @NonNull FileId id, @Param("options") @NonNull ListOptions options);

    /**
     * Mirrors ListDirPathsExampleBuilder, but builds FileUrl entries instead of FilePath entries.
     */
    class ListDirUrlsExampleBuilder implements Example.Builder {
        @Override
        public Object build() {
            // Two FileUrl entries built from empty strings plus the fixed cursor
            // "encodedCursorString", wrapped in a Pager<FileUrl> inferred from the list.
            return new Pager<>(Arrays.asList(new FileUrl(""), new FileUrl("")), "encodedCursorString");
        }
    }

    /**
     * Takes a required list of FileIds and returns a plain List of FileUrl with no cursor.
     */
    @Command(value = "list-files-url")
    @Description({
            "For the given collection of file ids the server will compose and return the public cloud storage uris to the binary source of the file",
            "All the IDs should point to a file, not a directory. An errorParamParsing will be raised otherwise",
            "Maximum number of ids to pass - 128"
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.URls,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    List<FileUrl> listFilesUrl(@Description("Collection of file ids. No more than 20") @Param("ids") @NonNull List<FileId> ids);

    /**
     * Both Authorisation and SwaggerOp declare anonymous access here. The id is required.
     */
    @Command(value = "get-file-share-details")
    @Description({
            "Returns share details such as shareLinkUrl for provided file",
            "Throws faeNoWriteAccess if called doesn't have write permission for provided file."
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Sharing)
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    ShareDetails getFileShareDetails(
            @Example("ebde2408-bc7a-44f4-a788-eee394270248")
            @Param("id")
            @NonNull FileId id);

    /**
     * The parameter is bound under the wire name "fileId", whereas most commands here use "id", so
     * clients must send that exact name.
     */
    @Command(value = "get-open-document-link")
    @Description("Returns open-document link, suitable for OfficeSuite for Web")
    @Example("http://exp.docs.example/d/xxxxxxxxxx/edit")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Sharing)
    @Authorisation(Authorisation.Type.anonymous)
    @NonNull
    String getOpenDocumentLink(
            @Example("ebde2408-bc7a-44f4-a788-eee394270248")
            @Param("fileId")
            @NonNull FileId fileId);

    /**
     * Paging comes from separate nullable cursor and limit parameters rather than a ListOptions.
     * limit is a boxed Integer, so it can be omitted as null.
     */
    @Command(value = "list-sharee-details")
    @Description({
            "Returns next batch of accounts and associated share info, with which provided file have been shared to",
            "Throws faeNoWriteAccess if called doesn't have write permission for provided file."
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing)
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<ShareeDetails> listShareeDetails(
            @Example("ebde2408-bc7a-44f4-a788-eee394270248")
            @Param("id")
            @NonNull FileId id,
            @Param("cursor") @Nullable String cursor,
            @Example("1") @Param("limit") @Nullable Integer limit);

    /**
     * account is a List, so one call can name several recipients. The access value is a
     * ShareAccess rather than the raw String that the deprecated share command takes.
     */
    @Command(value = "share-privately-with-access")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description("Shares privately a file with given access")
    @Authorisation(Authorisation.Type.user)
    String sharePrivatelyWithAccess(
            @Description("Identifier of the file to be shared.")
            @Param("id") FileId id,
            @Description("Account id of the recipient")
            @Param("account") @Example("[bad4751a-14f6-4079-aac6-bbed88016e1e]") List<String> account,
            @Description("read/write/none") @Example("write") @Param("access") ShareAccess access);

    /**
     * share is a primitive boolean, so it can never be null, unlike the boxed Boolean favorite of
     * makeFavorite. The command is marked deprecated in favour of share-publicly-with-access.
     */
    @Command(value = "share-publicly")
    @com.fenlerel.connect.common.io.Deprecated("use share-publicly-with-access")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description("Shares publicly a file")
    @Authorisation(Authorisation.Type.user)
    String sharePublicly(
            @Description("Identifier of the file to be shared.")
            @Param("id") FileId id,
            @Description("Share/unshare")
            @Example("true")
            @Param("share") boolean share);

    /**
     * Replaces the boolean of share-publicly with a ShareAccess value; the answer is again a
     * String.
     */
    @Command(value = "share-publicly-with-access")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description("Shares publicly a file with given access")
    @Authorisation(Authorisation.Type.user)
    String sharePubliclyWithAccess(
            @Description("Identifier of the file to be shared.")
            @Param("id") FileId id,
            @Description("read/write/none") @Example("write") @Param("access") ShareAccess access);

    /**
     * emails is a list of address strings, and id names the file or folder. None of the three
     * parameters carries a nullness annotation.
     */
    @Command(value = "send-share-link-email")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    Void sendShareLinkEmail(
            @Description("list of strings")
            @Example("[test.email@mail.example,test.email.2@mail.example]")
            @Param("emails") List<String> emails,
            @Description("the id of the file/folder")
            @Param("id") FileId id,
            @Description("optional message string")
            @Example("Hey, there is the file/folder I talked about")
            @Param("message") String message);

    /**
     * Marked deprecated through the project's Deprecated annotation. group is a Long, and access
     * is a raw String rather than a ShareAccess.
     */
    @Command(value = "share-to-group")
    @com.fenlerel.connect.common.io.Deprecated("Groups not supported anymore")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing)
    @Description("Shares a file with a group")
    @Authorisation(Authorisation.Type.user)
    Void shareToGroup(
            @Description("Identifier of the file to be shared.")
            @Example("test")
            @Param("id") FileId id,
            @Description("Id of the group.")
            @Example("2")
            @Param("group") Long group,
            @Description("Either read, write or none")
            @Example("write")
            @Param("access") String access);

    /**
     * Counts using the same ListSharedFilesRequest type that listSharedByMe pages through, so one
     * request object can serve both commands.
     */
    @Command(value = "count-shared-by-me")
    @Description("Returns count of the flat list of files that I shared ")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Integer countSharedByMe(@Param("request") @NonNull ListSharedFilesRequest request);

    /**
     * Takes the same request type as listSharedWithMe and answers with a boxed Integer.
     */
    @Command(value = "count-shared-with-me")
    @Description("Returns the estimated count of the flat list of files that are shared with me")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Integer countSharedWithMe(@Param("request") @NonNull ListSharedFilesRequest request);

    /**
     * Recursive counterpart of count-shared-with-me. It uses the same request type and has the
     * same description.
     */
    @Command(value = "count-shared-with-me-recursive")
    @Description("Returns the estimated count of the flat list of files that are shared with me")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Integer countSharedWithMeRecursive(@Param("request") @NonNull ListSharedFilesRequest request);

    /**
     * Returns FileResult entries, whereas both shared-with-me listings return SharedFileResult.
     */
    @Command(value = "list-shared-by-me")
    @Description({
            "Returns a flat list of files that I shared ",
            "1. Publicly ",
            "2. Shared via chat files",
            "Request object contains: sort,filter,pagination options",
            "Sort : name,extension,created,modified,deleted,contentType,shared,size;'Shared' means when was addded to group or publicly shared",
            "Filter: name subsctring or a list of extensions",
            "Options: list size and pagination cursor"
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<FileResult> listSharedByMe(@Param("request") @NonNull ListSharedFilesRequest request);

    /**
     * Returns SharedFileResult entries in a Pager. The request type is the one the count commands
     * take.
     */
    @Command(value = "list-shared-with-me")
    @Description({
            "Returns a flat list of files that are shared with me",
            "1. Publicly shared files that I have opened at least once",
            "2. Shared via chat files",
            "Request object contains: sort,filter,pagination options",
            "Sort : name,extension,created,modified,deleted,contentType,shared,size;'Shared' means when file was opened in case 1, and when file is shared in case 2. ",
            "Filter: name subsctring or a list of extensions",
            "Options: list size and pagination cursor"
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<SharedFileResult> listSharedWithMe(@Param("request") @NonNull ListSharedFilesRequest request);

    /**
     * Recursive counterpart of list-shared-with-me. It has the same request and result types and
     * the same description lines.
     */
    @Command(value = "list-shared-with-me-recursive")
    @Description({
            "Returns a flat list of files that are shared with me",
            "1. Publicly shared files that I have opened at least once",
            "2. Shared via chat files",
            "Request object contains: sort,filter,pagination options",
            "Sort : name,extension,created,modified,deleted,contentType,shared,size;'Shared' means when file was opened in case 1, and when file is shared in case 2. ",
            "Filter: name subsctring or a list of extensions",
            "Options: list size and pagination cursor"
    })
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Sharing,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Pager<SharedFileResult> listSharedWithMeRecursive(@Param("request") @NonNull ListSharedFilesRequest request);

    /**
     * Mutable request bean for buildTempFile. It has a public no-argument constructor and a getter
     * and setter for each of its six fields, the shape that bean-style binders rely on.
     */
    class TemporaryFileRequest {
        private String account;
        private String serviceName;
        private String fileName;
        private String contentType;
        private String application;
        /**
         * Boxed Long, so it may be null. The class states no unit for it.
         */
        private Long expiration;

        public TemporaryFileRequest() {
        }

        /**
         * Fills every field with fixed sample values, except account, which gets a fresh random
         * UUID string on each call, so two example requests carry different accounts.
         */
        public TemporaryFileRequest(String example) {
            this.account = UUID.randomUUID().toString();
            this.serviceName = "zipservice";
            this.fileName = "name of the.zip";
            this.contentType = "application/zip";
            this.application = "com.example.web.drive";
            // The product 1000L * 60 * 60 is computed in long arithmetic because the first factor
            // is a long, and it yields 3,600,000.
            this.expiration = 1000L * 60 * 60;
        }

        /**
         * Stores each argument as given. None is checked, so any field may end up null.
         */
        public TemporaryFileRequest(String account, String serviceName, String fileName, String contentType, String application, Long expiration) {
            this.account = account;
            this.serviceName = serviceName;
            this.fileName = fileName;
            this.contentType = contentType;
            this.application = application;
            this.expiration = expiration;
        }

        public String getAccount() {
            return account;
        }

        public String getApplication() {
            return application;
        }

        public String getContentType() {
            return contentType;
        }

        public Long getExpiration() {
            return expiration;
        }

        public String getFileName() {
            return fileName;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setExpiration(Long expiration) {
            this.expiration = expiration;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        /**
         * Lists every field. String fields are wrapped in single quotes and expiration is left
         * bare, so a null account prints as account='null' while a null expiration prints as
         * expiration=null.
         */
        @Override
        public String toString() {
            return "TemporaryFileRequest{" +
                    "account='" + account + '\'' +
                    ", serviceName='" + serviceName + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", contentType='" + contentType + '\'' +
                    ", application='" + application + '\'' +
                    ", expiration=" + expiration +
                    '}';
        }
    }

    /**
     * Response bean returned by buildTempFile. It follows the same pattern as
     * TemporaryFileRequest: no-argument constructor, example constructor, full constructor, and an
     * accessor pair per field.
     */
    class TemporaryFile {
        @Description("bb or gs; currently not used by the service")
        private StorageType storageType;
        @Description("currently not used by the service")
        private String bucket;
        @Description("path to the object; currently not used by the service")
        private String path;
        @Description("public and signed url to upload data")
        private String uploadUrl;
        @Description("POST or PUT")
        private String uploadMethod;
        @Description("public and signed url. cloudflare parameters included")
        private String downloadUrl;

        public TemporaryFile() {
        }

        /**
         * Fixed sample values for every field, with storageType set to the bb constant of
         * StorageType.
         */
        public TemporaryFile(String example) {
            this.storageType = StorageType.bb;
            this.bucket = "name-of-the-bucket";
            this.path = "path/to/file";
            this.uploadUrl = "https://signed-url.com?some-params";
            this.uploadMethod = "PUT";
            this.downloadUrl = "https://signed-url.with-cloudflare.params";
        }

        /**
         * Stores each argument as given, without checks.
         */
        public TemporaryFile(StorageType storageType, String bucket, String path, String uploadUrl, String uploadMethod, String downloadUrl) {
            this.storageType = storageType;
            this.bucket = bucket;
            this.path = path;
            this.uploadUrl = uploadUrl;
            this.uploadMethod = uploadMethod;
            this.downloadUrl = downloadUrl;
        }

        public String getBucket() {
            return bucket;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPath() {
            return path;
        }

        public StorageType getStorageType() {
            return storageType;
        }

        public String getUploadMethod() {
            return uploadMethod;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setStorageType(StorageType storageType) {
            this.storageType = storageType;
        }

        public void setUploadMethod(String uploadMethod) {
            this.uploadMethod = uploadMethod;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        /**
         * storageType is printed unquoted through the enum's toString; the five String fields are
         * single-quoted, so null ones appear as 'null'.
         */
        @Override
        public String toString() {
            return "TemporaryFile{" +
                    "storageType=" + storageType +
                    ", bucket='" + bucket + '\'' +
                    ", path='" + path + '\'' +
                    ", uploadUrl='" + uploadUrl + '\'' +
                    ", uploadMethod='" + uploadMethod + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    '}';
        }
    }

    /**
     * Takes the TemporaryFileRequest bean and answers with the TemporaryFile bean, both declared
     * just above.
     */
    @Command(value = "build-temp-file")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.TestFiles,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    @NonNull
    TemporaryFile buildTempFile(@Param("request") @NonNull TemporaryFileRequest request);

    /**
     * Supplies sample data for the Example annotation of list-recents and
     * list-recents-by-categories.
     */
    class RecentsFileExampleBuilder implements Example.Builder {

        @Override
        public Object build() {
            // Builds a raw Pager, so no type argument is checked. Its two RecentFile entries are a
            // created entry with a null profile in "documents" and an opened entry with an
            // AccountProfile in "music". Each call stamps new Date() values and a fresh random
            // UUID cursor, so the sample changes from call to call.
            return new Pager(Arrays.asList(
                    new RecentFile(new FileResult("test"), null, "documents", new Date(), RecentFile.Type.created, new HashMap<String, String>() {{
                        // The double-brace form creates an anonymous HashMap subclass whose
                        // instance initializer puts position=1. The second entry below passes an
                        // anonymous subclass with no entries.
                        put("position", "1");
                    }}), new RecentFile(new FileResult("test"), new AccountProfile("test"), "music", new Date(),
                            RecentFile.Type.opened, new HashMap<String, String>() {
                    }))
                    , UUID.randomUUID().toString());
        }
    }

    /**
     * Takes a category string and ListOptions, neither marked for nullness. Its sample output
     * comes from RecentsFileExampleBuilder.
     */
    @Command(value = "list-recents")
    @Example(builder = RecentsFileExampleBuilder.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    Pager<RecentFile> listRecents(@Example("documents") @Param("category") String category, @Param("options") ListOptions options);

    /**
     * Adds a lastUpdate Date to listRecents and returns a ChangedListPager instead of a plain
     * Pager.
     */
    @Command(value = "list-recents-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    ChangedListPager<RecentFile> listRecentsOpt(@Param("last-update") Date lastUpdate, @Example("documents") @Param("category") String category, @Param("options") ListOptions options);

    /**
     * Takes a required list of categories instead of a single one. It shares
     * RecentsFileExampleBuilder with list-recents.
     */
    @Command(value = "list-recents-by-categories")
    @Example(builder = RecentsFileExampleBuilder.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents)
    @Authorisation(Authorisation.Type.user)
    Pager<RecentFile> listRecentsByCategories(@Param("categories") @NonNull List<String> categories, @Example("options") @Param("options") ListOptions options);

    /**
     * Combines the list of categories with a lastUpdate Date and returns a ChangedListPager, like
     * listRecentsOpt.
     */
    @Command(value = "list-recents-by-categories-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    ChangedListPager<RecentFile> listRecentsByCategoriesOpt(@Param("last-update") Date lastUpdate, @Param("categories") @NonNull List<String> categories, @Param("options") ListOptions options);

    /**
     * Item bean for make-recents and make-recents-opt: a FileId, an optional metadata map and an
     * optional timestamp.
     */
    class MakeRecentRequestItem {
        private FileId fileId;
        private Map<String, String> metadata;
        private Long timestamp;

        public MakeRecentRequestItem() {
        }

        /**
         * Leaves timestamp null. Only the three-argument constructor below assigns it.
         */
        public MakeRecentRequestItem(FileId fileId, Map<String, String> metadata) {
            this.fileId = fileId;
            this.metadata = metadata;
        }

        /**
         * Delegates to the two-argument constructor through this(...), so fileId and metadata are
         * assigned in one place, then sets timestamp.
         */
        public MakeRecentRequestItem(FileId id, Map<String, String> metadata, Long timestamp) {
            this(id, metadata);
            this.timestamp = timestamp;
        }

        public FileId getFileId() {
            return fileId;
        }

        public Map<String, String> getMetadata() {
            return metadata;
        }

        /**
         * Returns null unless the three-argument constructor set a value; among this class's
         * members, only that constructor assigns the field.
         */
        public Long getTimestamp() {
            return timestamp;
        }

        public void setFileId(FileId fileId) {
            this.fileId = fileId;
        }

        public void setMetadata(Map<String, String> metadata) {
            this.metadata = metadata;
        }
    }

    /**
     * Item bean for remove-recents-opt, pairing a FileId with the category string that
     * removeRecent takes as a separate argument.
     */
    class RemoveRecentRequestItem {
        private FileId fileId;
        private String category;

        public RemoveRecentRequestItem() {
        }

        public RemoveRecentRequestItem(FileId fileId, String category) {
            this.fileId = fileId;
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public FileId getFileId() {
            return fileId;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setFileId(FileId fileId) {
            this.fileId = fileId;
        }
    }

    /**
     * Takes one id and a metadata map with no nullness annotation. Its Void return means an
     * implementation can only return null.
     */
    @Command("make-recent")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    Void makeRecent(@Param("id") @NonNull FileId id, @Example("{position:1}") @Param("metadata") Map<String, String> metadata);

    /**
     * Batch form of make-recent. Unlike make-recent, it returns the affected RecentFile entries as
     * a List.
     */
    @Command("make-recents")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    List<RecentFile> makeRecents(@Param("items") @NonNull List<MakeRecentRequestItem> items);

    /**
     * The category has no nullness annotation. The Void return means an implementation can only
     * return null.
     */
    @Command("remove-recent")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    Void removeRecent(@Param("id") @NonNull FileId id, @Example("documents") @Param("category") String category);

    /**
     * Same inputs as make-recent, but the result is wrapped in a DeltaResult of RecentFile.
     */
    @Command("make-recent-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents)
    @Authorisation(Authorisation.Type.user)
    DeltaResult<RecentFile> makeRecentOpt(@Param("id") @NonNull FileId id, @Example("position") @Param("metadata") Map<String, String> metadata);

    /**
     * Batch form of make-recent-opt. The DeltaResult wraps a List of RecentFile.
     */
    @Command("make-recents-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    DeltaResult<List<RecentFile>> makeRecentsOpt(@Param("items") @NonNull List<MakeRecentRequestItem> items);

    /**
     * Same inputs as remove-recent, but it answers with a DeltaResult of Void.
     */
    @Command("remove-recent-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    DeltaResult<Void> removeRecentOpt(@Param("id") @NonNull FileId id, @Example("documents") @Param("category") String category);

    /**
     * Batch form of remove-recent-opt, taking RemoveRecentRequestItem beans that each pair a
     * FileId with a category.
     */
    @Command("remove-recents-opt")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Recents,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Authorisation(Authorisation.Type.user)
    DeltaResult<Void> removeRecentsOpt(@Param("items") @NonNull List<RemoveRecentRequestItem> items);

    /**
     * lastUpdate may be null while the FlatSearchRequest is required. The answer is a
     * ChangedListPager of FavoriteFileResult.
     */
    @Command(value = "list-favorites")
    @Description({})
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Favs,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    ChangedListPager<FavoriteFileResult> listFavorites(@Param("last-update") @Nullable Date lastUpdate
            , @Param("request") @NonNull FlatSearchRequest request);

    /**
     * favorite is a boxed Boolean marked NonNull, so true and false are the intended values; the
     * answer is a DeltaResult of Void.
     */
    @Command(value = "make-favorite")
    @Description({})
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Favs,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    DeltaResult<Void> makeFavorite(@Param("id") @NonNull FileId id, @Param("favorite") @NonNull Boolean favorite);

    /**
     * lastCheckup may be null, and its example is "0". The result is a PagerWithTimestamp rather
     * than a plain Pager.
     */
    @Command(value = "list-backup-infos")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Backup)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    PagerWithTimestamp<BackupFileInfo> listBackupInfo(@Param("last-checkup") @Example("0") @Nullable Date lastCheckup, @Param("options") @NonNull ListOptions options);


    /**
     * The description is built by concatenating string literals. The result is a constant
     * expression, as annotation values require, and the pre value of white-space keeps its newline
     * escapes as line breaks when shown as HTML.
     */
    @Command(value = "offer-backup")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Backup,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    @Description("<div style='white-space:pre'>There is a new method: Files#offerBackup with a single argument OfferBackupRequest and returns OfferBackupResponse.\n\n" +
            "\n" +
            "Currently OfferBackupRequest contains a single array of Items, and in the future we might add a map of \"renames\".\n" +
            "\n" +
            "Each item in the request contains local path and hash.\n" +
            "Sample request:\n" +
            "\n" +
            "{\n" +
            "  \"items\" : [ {\n" +
            "    \"localPath\" : \"/a/b/c/1.txt\",\n" +
            "    \"hash\" : \"thehash1\"\n" +
            "  }, {\n" +
            "    \"localPath\" : \"/a/b/c/2.txt\",\n" +
            "    \"hash\" : \"thehash2\"\n" +
            "  }, {\n" +
            "    \"localPath\" : \"/c/3.txt\",\n" +
            "    \"hash\" : \"thehash3\"\n" +
            "  }, {\n" +
            "    \"localPath\" : \"/b/c/4.txt\",\n" +
            "    \"hash\" : \"thehash4\"\n" +
            "  }, {\n" +
            "    \"localPath\" : \"/bb/5.txt\",\n" +
            "    \"hash\" : \"thehash5\"\n" +
            "  } ]\n" +
            "}\n" +
            "\n" +
            "\n" +
            "OfferBackupResponse contains array of results for each item. Each item contains\n" +
            "- localPath : never empty, matches one of the items passed with the request\n" +
            "- type: never empty, migh be SAMEHASH, NOTFOUND, DIFFHASH\n" +
            "- fileId : migh be empty, it contains value ONLY if type != NOTFOUND\n" +
            "- parentId: might be empty, it contains value ONLY if type ==  NOTFOUND\n" +
            "- hash: might be empty, it has value only if type != 'NOTFOUND'\n" +
            "\n" +
            "Sample response:\n" +
            "{\n" +
            "  \"items\" : [ {\n" +
            "    \"type\" : \"SAMEHASH\",\n" +
            "    \"fileId\" : {\n" +
            "      \"account\" : \"1044baee-fbe7-4dd1-bea6-76ed1a72c44a\",\n" +
            "      \"key\" : \"0d498fbb-afa6-4872-8085-848f0aa7c089\",\n" +
            "      \"parent\" : null,\n" +
            "      \"name\" : null\n" +
            "    },\n" +
            "    \"parentId\" : null,\n" +
            "    \"localPath\" : \"/a/b/c/1.txt\",\n" +
            "    \"hash\" : \"thehash1\"\n" +
            "  }, {\n" +
            "    \"type\" : \"DIFFHASH\",\n" +
            "    \"fileId\" : {\n" +
            "      \"account\" : \"1044baee-fbe7-4dd1-bea6-76ed1a72c44a\",\n" +
            "      \"key\" : \"fce03d3d-4074-4b7d-ab68-2dd60363f639\",\n" +
            "      \"parent\" : null,\n" +
            "      \"name\" : null\n" +
            "    },\n" +
            "    \"parentId\" : null,\n" +
            "    \"localPath\" : \"/a/b/c/2.txt\",\n" +
            "    \"hash\" : \"thehash222\"\n" +
            "  }, {\n" +
            "    \"type\" : \"NOTFOUND\",\n" +
            "    \"fileId\" : null,\n" +
            "    \"parentId\" : {\n" +
            "      \"account\" : \"1044baee-fbe7-4dd1-bea6-76ed1a72c44a\",\n" +
            "      \"key\" : \"51975759-863c-40c0-952f-e9ad3977e1f8\",\n" +
            "      \"parent\" : null,\n" +
            "      \"name\" : null\n" +
            "    },\n" +
            "    \"localPath\" : \"/c/3.txt\",\n" +
            "    \"hash\" : null\n" +
            "  }, {\n" +
            "    \"type\" : \"NOTFOUND\",\n" +
            "    \"fileId\" : null,\n" +
            "    \"parentId\" : {\n" +
            "      \"account\" : \"1044baee-fbe7-4dd1-bea6-76ed1a72c44a\",\n" +
            "      \"key\" : \"f55f7d3d-da69-41b8-9453-0b64c963d867\",\n" +
            "      \"parent\" : null,\n" +
            "      \"name\" : null\n" +
            "    },\n" +
            "    \"localPath\" : \"/b/c/4.txt\",\n" +
            "    \"hash\" : null\n" +
            "  }, {\n" +
            "    \"type\" : \"DIFFHASH\",\n" +
            "    \"fileId\" : {\n" +
            "      \"account\" : \"1044baee-fbe7-4dd1-bea6-76ed1a72c44a\",\n" +
            "      \"key\" : \"04826bd0-c034-4a37-b4d6-bbfa3bb7ae93\",\n" +
            "      \"parent\" : null,\n" +
            "      \"name\" : null\n" +
            "    },\n" +
            "    \"parentId\" : null,\n" +
            "    \"localPath\" : \"/bb/5.txt\",\n" +
            "    \"hash\" : \"thehash555\"\n" +
            "  } ]\n" +
            "}\n" +
            "</div>")
    OfferBackupResponse offerBackup(@Param("request") @NonNull OfferBackupRequest request);

    /**
     * device is a plain nullable String with the three forms its description lists, so callers
     * choose between null, the literal "*" and a device id.
     */
    @Command(value = "clear-backup")
    @Description("<div style='white-space:pre'>" +
            "FOR TESTS ONLY!\n" +
            "clear all backup data associated with all devices or specific device.\n" +
            "\n" +
            "device might be:\n" +
            " - null - delete the backup data associated with the current device\n" +
            " - \"*\" - delete backup data associated with every device that has backup data\n" +
            " - \"[specific device id]\" - delete the backup data associated with the specific device\n" +
            "\n" +
            "\n" +
            " Please note that this method is not much optimized since it will be used for testing only\n" +
            "</div>")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Backup)
    @Tag("4")
    @Authorisation(Authorisation.Type.user)
    @NonNull
    Void clearBackup(@Param("device") @Nullable @Example("0") String device);

    /**
     * Response bean for url-and-revision and its two variants, pairing the URL with the revision
     * it was built for.
     */
    class UrlAndRevision {
        private String url;
        private String revision;

        public UrlAndRevision() {
        }

        /**
         * Sets a fixed sample URL and a fresh random UUID string as revision, so each example
         * instance carries a different revision.
         */
        public UrlAndRevision(String example) {
            this.url = "https://path-to-binary";
            this.revision = UUID.randomUUID().toString();
        }

        /**
         * Stores both values as given, without checks.
         */
        public UrlAndRevision(String url, String revision) {
            this.url = url;
            this.revision = revision;
        }

        public String getRevision() {
            return revision;
        }

        public String getUrl() {
            return url;
        }

        public void setRevision(String revision) {
            this.revision = revision;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Constant names are lowercase, matching the "fail" examples on strategy parameters.
     * Enum.valueOf is case-sensitive, so renaming a constant changes the text that a name lookup
     * accepts, and reordering changes the ordinals (fail 0, override 1, duplicate 2).
     */
    enum DeduplicateStrategy {fail, override, duplicate}
}
