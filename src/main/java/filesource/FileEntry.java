/*
 * Defines one entry of a file listing, whether a real file, a folder or a named location, covering
 * its metadata, display, caching, transfer state, streams and deletion. The URI constants are
 * implicit public static final fields, made once when the interface is initialised, and several
 * alias names point to the very same Uri objects. Of the three default methods,
 * supportsDirectDelete and canDeleteNow read getUri, which implementations must return non-null as
 * annotated.
 */
package filesource;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Aside from the constants, static init helpers and three default methods, every member is
 * abstract and left to implementations.
 */
public interface FileEntry {
    Uri
            rootUri = Uri.parse("root://"),
            osHomeUri = Uri.parse("os_home://"),
            accountUri = Uri.parse("account://"),
            remoteFilesUri = Uri.parse("remotefiles://"),
            remoteResourcesPromptUri = Uri.parse("remote_resources_prompt://"),
            templatesUri = Uri.parse("templates://"),
            settingsUri = initSettingsUri(),

            helpFeedbackUri = Uri.parse("helpfeedback://"),

            rsharesUri = Uri.parse("rshares://"),
            smbUri = Uri.parse("smb://"),
            ftpUri = Uri.parse("ftp://"),

            libUri = Uri.parse("lib://"),
            mdDeepSearchUri = Uri.parse("md_deepsearch://"),
            chatsUri = initChatsUri(),
            loginUri = Uri.parse("login://"),
            versionsUri = Uri.parse("versions://"),
            backupUri = Uri.parse("backup://"),
            backupFoldersUri = Uri.parse("backup_folders://"),
            backupCardUri = Uri.parse("backup_card://"),
            backupDeviceDirUri = Uri.parse("backup_device_dir://"),
            inviteFriendsUri = initInviteFriendsUri(),
            offlineUri = initOfflineUri(),
            sharedTabUri = Uri.parse("shared-tab://"),
            mdbinUri = Uri.parse("mdbin://"),

            goPremiumUri = initGoPremiumUri(),
            osHomeModuleUri = initOsHomeModuleUri(),
            pendingUploadsUri = Uri.parse("pending_uploads://"),
            vaultUri = initVaultUri(),
            subKeyNotificationUri = initSubKeyNotificationUri(),
            voluntaryNotificationUri = Uri.parse("voluntary_notificaiton_win_back_customer://"),
            involuntaryRegularNotificationUri = Uri.parse("involuntary_regular_notificaiton_win_back_customer://"),
            involuntaryPromoNotificationUri = Uri.parse("involuntary_promo_notificaiton_win_back_customer://");

    /** The names that the callers of the older entry interfaces (FileEntry, FileEntry) use. */
    Uri
            ROOT_URI = rootUri,
            ROOT_FRAGMENT_URI = rootUri,
            HOME_URI = rootUri,
            DEFAULT_URI = rootUri,
            ACCOUNTS_URI = accountUri,
            REMOTE_FILES_URI = remoteFilesUri,
            ADD_CLOUD_URI = remoteFilesUri,
            ADD_ACCOUNT_URI = remoteFilesUri,
            MS_CLOUD_URI = Uri.parse("account://mscloud"),
            SETTINGS_URI = settingsUri,
            HELP_FEEDBACK_URI = helpFeedbackUri,
            INVITE_FRIENDS_URI = inviteFriendsUri,
            BIN_URI = mdbinUri,
            VAULT_URI = vaultUri,
            VERSIONS_URI = versionsUri,
            FTP_URI = ftpUri,
            SMB_URI = smbUri,
            LOCAL_NETWORK_URI = smbUri,
            ADD_NETWORK_URI = smbUri,
            REMOTE_SHARES_URI = rsharesUri,
            NEW_DOCUMENT_URI = templatesUri,
            SPECIAL_PARENT_URI = offlineUri,
            BACKUP_URI = backupUri,
            BACKUP_SETTINGS_URI = backupUri,
            BACKUPS_URI = backupFoldersUri,
            BACKUP_ROOT = backupFoldersUri,
            BACKUP_FOLDERS_URI = backupFoldersUri,
            CHATS_URI = chatsUri,
            FAVORITES_URI = Uri.parse("bookmarks://"),
            RECENTS_URI = Uri.parse("srf://");

    /**
     * Each init method below is called once while the constants are set up and returns the one URI
     * stored in its field.
     */
    static Uri initSettingsUri() {
        Uri myTemplatesUri = Uri.parse("mytemplates://");
        Uri sampleTemplatesUri = Uri.parse("sampletemplates://");
        Uri searchTemplatesUri = Uri.parse("search://");
        Uri bookmarks = Uri.parse("bookmarks://");
        Uri trash = Uri.parse("trash://");

        return Uri.parse("settings://");
    }

    static Uri initChatsUri() {
        Uri srf = Uri.parse("srf://");
        Uri browseUri = Uri.parse("browse://");
        Uri msgCenter = Uri.parse("message_center://");
        Uri extHttp = Uri.parse("external_http_server://");
        Uri zamzar = Uri.parse("zamzar://");
        Uri syncCloud = Uri.parse("sync_with_cloud://");

        return Uri.parse("chats://");
    }

    static Uri initInviteFriendsUri() {

        Uri androidHomeUri = Uri.parse("device://");
        return Uri.parse("invite_friends://");
    }

    static Uri initOfflineUri() {
        Uri scanUri = Uri.parse("scan_document://");
        return Uri.parse("offline://");
    }

    static Uri initGoPremiumUri() {
        Uri msCloudUri = Uri.parse("account://mscloud");
        return Uri.parse("gopremium://");
    }

    static Uri initOsHomeModuleUri() {
        Uri galdeRelUri = Uri.parse("our_apps://");
        return Uri.parse("os_home_module://");
    }

    static Uri initVaultUri() {
        Uri bottomTrialUri = Uri.parse("bottom_trial://");
        return Uri.parse("vault://");
    }

    static Uri initSubKeyNotificationUri() {
        Uri screenshotsUri = Uri.parse("screenshots://");
        return Uri.parse("sub_key_notificaiton_win_back_customer://");
    }

    /**
     * The members below are implemented per entry type; the annotations on each state the null
     * contract callers rely on.
     */
    String getItemId();

    String getFileName();

    String getHeadRevision();

    String getDeviceId();

    boolean isAvailableOffline();

    void setAvailableOffline(boolean availableOffline);

    boolean isHidden();

    boolean isEnabled();

    void setEnabled(boolean enable);

    /**
     * Callers may use the result without a null check; implementations must not return null.
     */
    @NonNull
    String getOwnerName();

    CharSequence getDescription();

    /**
     * Boxed Boolean, so besides true and false an implementation may return null.
     */
    @Nullable
    Boolean isRemoteEditable();

    boolean isMounted();

    boolean isVersioned();

    int getIcon();

    FileId getId();

    String getLocalPath();

    /**
     * Album, recent-file type, title and summary are all nullable, so list code must handle a
     * missing value.
     */
    @Nullable
    String getAlbum();

    @Nullable
    RecentFile.Type getRecentFileType();

    @NonNull
    FileEntry getChild(int index);

    @Nullable
    Bundle getArguments();

    /**
     * Arguments may be null, but extras are annotated non-null, so callers can read extras without
     * a check.
     */
    @NonNull
    Bundle getExtras();

    @NonNull
    String getExtension();

    /**
     * Returns a URI, possibly null, for a quota error, and may instead throw
     * DownloadQuotaExceededException.
     */
    @Nullable
    Uri getQuotaExceededUri(@Nullable Throwable error) throws DownloadQuotaExceededException;

    /**
     * May return null, so callers need a fallback image.
     */
    @Nullable
    Bitmap getThumbnail(int maxWidth, int maxHeight);

    @Nullable
    String getAvailableOfflineFilePath();

    @Nullable
    String getTitle();

    @Nullable
    String getSummary();

    String getMimeTypeName();

    void setPendingErrorStatus(String errorStatus);

    boolean isSelectable();

    void addRevision(String url, String type, long modTime);

    boolean isBackupsRoot();

    boolean isDirectory();

    void setWaitingForDownload(boolean waiting);

    int getFlags();

    /**
     * Nullable SharedType, so an entry may report no sharing type.
     */
    @Nullable
    SharedType getSharedType();

    void setDownloadingTaskId(int taskId);

    void setMimeType(String mimeType);

    boolean isChildOf(FileEntry folder);

    boolean isInBackups();

    boolean isEditable();

    void setExtras(Bundle extras);

    int getListViewType();

    String getParentPath();

    void ensureSetup();

    long getCreationTime();

    long getTimestamp();

    void setLastModified(long modTime);

    long getLastModified();

    long getLength();

    void setLength(long length);

    long getSize();

    boolean isSelected();

    void setSelected(boolean select);

    void clearAvailableOfflineRevision();

    boolean isDeletable();

    String getLabel(boolean extended);

    boolean isVisible();

    int getGridViewType(boolean force);

    int getCount();

    int getViewType();

    void setViewType(int viewType);

    /**
     * Fills the list or grid item of the entry.
     */
    void bindViewHolder(app.browser.vault.EntryViewHolder holder);

    boolean isLoaded();

    int getDownloadingTaskId();

    int getUploadingTaskId();

    void setUploadingTaskId(int taskId);

    boolean isNew();

    boolean isUploading();

    boolean isDeleted();

    /**
     * Whether deleting the entry first asks the user (PrivoViaManager.DeleteOp).
     */
    default boolean requiresDeleteConfirmation() {
        // Implementations that do not override this always ask first.
        return true;
    }

    /**
     * Whether the entry is removed for good rather than moved to a bin: entries outside the cloud
     * drive, whose deletes go to its bin.
     */
    default boolean supportsDirectDelete() {
        // Returns the negation of UriOps.isMsCloudUri on getUri, so any URI that check rejects
        // allows a direct delete.
        return !com.fenlerel.libfilemng.UriOps.isMsCloudUri(getUri());
    }

    /**
     * Whether a direct delete can run now: a local file needs a writable folder around it.
     */
    default boolean canDeleteNow() {
        Uri uri = getUri();
        // Any scheme other than file, such as content or smb, is allowed at once without a
        // filesystem check.
        if (!"file".equals(uri.getScheme()))
            return true;
        java.io.File parent = new java.io.File(uri.getPath()).getParentFile();
        // A path with no parent, such as the root /, counts as deletable.
        return parent == null || parent.canWrite();
    }

    void open();

    /**
     * Throws CanceledException or IOException; callers handle both.
     */
    void delete() throws CanceledException, IOException;

    boolean isCached();

    long getDownloadedBytes();

    boolean isFailed();

    long getDecryptedSize();

    boolean isWaitingForDownload();

    boolean isOffline();

    boolean isBookmark();

    void setBookmark(boolean bookmark);

    void clearCache();

    void reset();

    void moveToBin();

    boolean isPinned();

    void markPendingUpload();

    @Deprecated
    void updateLegacy();

    FileId getFileId();

    void reload();

    /**
     * Non-null, since supportsDirectDelete and canDeleteNow use it without a check.
     */
    @NonNull
    Uri getUri();

    @NonNull
    String getName();

    @Nullable
    String getMimeType();

    boolean isCloud();

    boolean isShareable();

    long getAccessTime();

    /**
     * Declared to throw Throwable, so every caller must catch Throwable or declare it.
     */
    void rename(String newName) throws Throwable;

    /**
     * May return null, unlike openRawInputStream, which carries no such annotation.
     */
    @Nullable
    InputStream openStream() throws IOException;

    @Nullable
    @WorkerThread
    ParcelFileDescriptor openFileDescriptor(@Nullable String mode, boolean quiet) throws IOException;

    Uri getContentUri();

    InputStream openRawInputStream() throws IOException;

    /**
     * Declares CanceledException as well as IOException, so a caller can tell a cancelled read
     * from a failed one.
     */
    InputStream readStream(@Nullable String mimeType, @Nullable StringBuilder result) throws IOException, CanceledException;

    /**
     * Takes an optional MIME type and may return null when no preview stream is given.
     */
    @Nullable
    InputStream openPreview(@Nullable String mimeType) throws IOException;

    void rescan();

    /**
     * Both filters are nullable Booleans, so each can be given as true, false or null.
     */
    boolean matchesFilter(@Nullable Boolean shared, @Nullable Boolean isFolder);

    /**
     * Takes an AvailableOfflineInfo as the listener, and null is allowed.
     */
    void setListener(@Nullable AvailableOfflineInfo listener);

    /* Declared here because the entry classes implement them for every FileEntry. */

    int getGridLayoutResId(boolean useFileLayout);

    String getNameLower();

    int getTypeNameRes();

    int getStatus();

    String getOwner();

    long getExpirationTime();

    Boolean isFavorite2();

    int getSelectedChildrenCount();

    int getPropertiesTitleRes();

    String getExternalRelativePath();

    String getRevision();

    String getDisplayPath(boolean full);

    boolean isPasswordable();

    void resetCredentials();

    void notSupported();

    String getResolvedMimeType();

    void cancelDownload();

    boolean isOwnAccount();

    @Nullable
    RecentFile.Type getRecentType();

    boolean isRemote();

    boolean isSpecialFolder();

    boolean hasThumbnail();
}
