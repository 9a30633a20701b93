package com.fenlerel.gdrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.client.http.GenericUrl;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;
import com.fenlerel.provider.ProviderHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.Callable;

import app.accounts.AccountListItem;
import driveapi.DriveService;
import drivemodel.DriveFileEntry;
import mime.MimeTypes;
import streams.StreamOpener;
import app.onedrive.ThumbnailLoader;

/**
 * List entry wrapping one Drive file of a Google account. Its URI is built from the parent URI and
 * the Drive entry, and is rebuilt after a rename.
 */
public class GDriveAccountEntry
    extends BaseLockableEntry
    implements AccountListItem {

    @NonNull
    private DriveFileEntry _driveEntry;
    private final GoogleAccount2 _account;
    private final long _fileSize;
    private final boolean _isDirectory;
    private final Uri _parentUri;

    private Uri _uri;
    private String _mimeType;

    public GDriveAccountEntry(GoogleAccount2 account, @NonNull DriveFileEntry driveEntry, Uri parentUri) {
        _account = account;
        _parentUri = parentUri;

        _driveEntry = driveEntry;
        _uri = DriveFileRepository.buildResourceUri(parentUri, driveEntry);
        // Folder status comes from the Drive folder MIME type, compared ignoring case. It is fixed
        // at construction.
        _isDirectory = "application/vnd.google-apps.folder".equalsIgnoreCase(_driveEntry.getMimeType());

        Long fileSize = _driveEntry.getFileSize();
        // A missing size is stored as -1, and getRawSize returns it unchanged.
        _fileSize = fileSize != null ? fileSize.longValue() : -1L;
    }

    public static Bitmap loadThumbnail(GDriveAccountEntry gDriveAccountEntry, int size, int maxSize, DriveFileRepository driveFileRepository) {
        try {
            DriveFileEntry entry = gDriveAccountEntry._driveEntry;
            // Requests the larger of the two sizes; for example, 96 and 256 ask for 256.
            int sizeNeeded = Math.max(size, maxSize);
            String thumbnailLink = entry.getContentLink();

            // The requested size is carried either in the "sz" query parameter or after the last '='
            Set<String> parameterNames = Uri.parse(thumbnailLink).getQueryParameterNames();
            String thumbUrl;
            if (parameterNames.size() > 0) {
                // Kept so original values can be read after the builder clears the query.
                Uri link = Uri.parse(thumbnailLink).buildUpon().build();

                Uri.Builder builder = Uri.parse(thumbnailLink).buildUpon().clearQuery();
                // Only the value of "sz" is replaced. Each other parameter is re-added with its
                // first value only, so repeated parameters collapse to one.
                for (String name : parameterNames) {
                    if (name.equals("sz")) {
                        builder.appendQueryParameter(name, ("s" + sizeNeeded));
                    } else {
                        builder.appendQueryParameter(name, link.getQueryParameter(name));
                    }
                }
                thumbUrl = builder.build().toString();
            } else {
                // Keeps the text through one character after the last '=' and appends the size;
                // for example, "...=s220" with size 512 becomes "...=s512". With no '=', only the
                // first character is kept.
                thumbUrl = "" + thumbnailLink.subSequence(0, thumbnailLink.lastIndexOf('=') + 2) + sizeNeeded;
            }

            // An empty URL yields null without making a request.
            if (thumbUrl.length() > 0) {
                return BitmapFactory.decodeStream(driveFileRepository
                    .driveService
                    .requestFactory
                    .buildRequest("GET", new GenericUrl(thumbUrl), null).execute().getContent());
            }
            return null;
        } catch (Throwable thrown) {
            // Checked exceptions leave this method without being declared; a null content link
            // ends here too.
            throw sneakyThrow(thrown);
        }
    }

    public static InputStream openDriveStream(GDriveAccountEntry gDriveAccountEntry, DriveFileRepository driveFileRepository) {
        try {
            InputStream inputStream = driveFileRepository.openDownloadStream(gDriveAccountEntry._driveEntry);
            return inputStream;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getRawSize() {
        return _fileSize;
    }

    @Override
    public boolean isDirectory() {
        return _isDirectory;
    }

    @Override
    public @NonNull
    Uri getUri() {
        return _uri;
    }

    @Override
    public boolean isReadOnly2() {
        return _driveEntry.getCapabilities().canEdit() && _driveEntry.isOwned();
    }

    @Override
    public String getFileName() {
        return _driveEntry.getName();
    }

    @Override
    public void deleteEntry() throws IOException {
        // Moves the file to the Drive trash
        AccountOperation operation = new AccountOperation() {
            @Override
            public Object execute(Object args) throws Throwable {
                DriveFileRepository driveFileRepository = (DriveFileRepository) args;
                DriveFileEntry driveEntry = GDriveAccountEntry.getDriveEntryOf(GDriveAccountEntry.this);
                // The update body carries only trashed = true.
                DriveFileEntry trashedEntry = new DriveFileEntry();
                trashedEntry.setTrashed(Boolean.TRUE);
                DriveService driveService = driveFileRepository.driveService;
                DriveService.Files.Update update = driveService.new Files().update(driveEntry.getId(), trashedEntry);
                DriveFileRepository.prepareRequest(driveEntry.getId(), driveEntry.getResourceKey(), update).execute();
                return null;
            }
        };

        _account.runWithAccount(true, operation);
    }

    @Override
    public Bitmap createThumbnail(final int size, final int maxSize) {
        try {
            return (Bitmap) _account.runWithAccount(true, new ThumbnailLoader(this, size, maxSize));
        } catch (IOException e) {
            getFileName();
        }
        return null;
    }

    @Override
    public InputStream openStream()
        throws IOException {
        return (InputStream) _account.runWithAccount(true, new StreamOpener(this));
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openDescriptor(@Nullable String optionalMimeType, boolean acceptsFilters) throws IOException {
        return openReadPipe(optionalMimeType, acceptsFilters);
    }

    @Override
    public BaseAccount getAccount() {
        return _account;
    }

    @Override
    public CharSequence getDescription() {
        String description = _driveEntry.getDescription();
        if (description != null) {
            description = description.trim();
            if (!description.isEmpty()) {
                return description;
            }
        }
        return super.getDescription();
    }

    @Override
    public String getMimeType() {
        // Folders never report a MIME type.
        if (_isDirectory)
            return null;

        // Computed once and cached. Native Drive types map through MIME_TYPE_MAP to an export
        // type; any other type falls back to the superclass.
        if (_mimeType == null) {
            String googleType = _driveEntry.getMimeType();
            String exportType = DriveFileRepository.MIME_TYPE_MAP.get(googleType);
            _mimeType = exportType != null ? exportType : super.getMimeType();
        }
        return _mimeType;
    }

    @Override
    public long getTimestamp() {
        // Requires a modified time; a missing one throws NullPointerException.
        return _driveEntry.getModifiedTime().getTime();
    }

    @Override
    public boolean isRestricted() {
        // Any non-folder with a content link counts as restricted; folders never do.
        return !_isDirectory && _driveEntry.getContentLink() != null;
    }

    @Override
    public String getFileId() {
        return _driveEntry.getId();
    }

    @Override
    public boolean canDelete() {
        // Missing capability data counts as not deletable and is reported through Debug.wtf.
        if (_driveEntry.getCapabilities() != null && _driveEntry.getCapabilities().canDelete() != null) {
            return _driveEntry.getCapabilities().canDelete();
        } else {
            Debug.wtf();
            return false;
        }

    }

    @Override
    public String getExtension() {
        // Order of choice: the export type's extension first, then the Drive type's own extension,
        // then the extension from the name. The Drive type is used only when it is set, is not
        // octet-stream, differs from the type of the name's extension, and the name's extension is
        // not "xapk".
        String mimeType = _driveEntry.getMimeType();
        String byMimeType = MimeTypes.getExtension(DriveFileRepository.MIME_TYPE_MAP.get(mimeType));
        if (!TextUtils.isEmpty(byMimeType))
            return byMimeType;

        String byFileName = super.getExtension();
        if (!TextUtils.isEmpty(mimeType) && !"application/octet-stream".equals(mimeType)) {
            if (!mimeType.equals(MimeTypes.getMimeType(byFileName)) && !"xapk".equals(byFileName)) {
                byMimeType = MimeTypes.getExtension(mimeType);
                if (!TextUtils.isEmpty(byMimeType))
                    return byMimeType;
            }
        }
        return byFileName;
    }

    @Override
    public void applyRename(String newName) throws Throwable {
        // Replaces the entry with the one returned by the operation, then rebuilds _uri because
        // the URI is derived from that entry.
        _driveEntry = ProviderHelper.runInProvider(new Callable<DriveFileEntry>() {
            @Override
            public DriveFileEntry call() throws Exception {
                NamedFileCreator operation = new NamedFileCreator(this);
                return (DriveFileEntry) GDriveAccountEntry.getAccountOf(GDriveAccountEntry.this).runWithAccount(true, operation);
            }
        });

        _uri = DriveFileRepository.buildResourceUri(_parentUri, _driveEntry);
    }

    /**
     * Static accessors used by the anonymous operation classes to reach private fields.
     */
    public static GoogleAccount2 getAccountOf(GDriveAccountEntry self) {
        return self._account;
    }

    public static DriveFileEntry getDriveEntryOf(GDriveAccountEntry self) {
        return self._driveEntry;
    }

    @Override
    public boolean supportsSharing() {
        return true;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown unchanged. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
