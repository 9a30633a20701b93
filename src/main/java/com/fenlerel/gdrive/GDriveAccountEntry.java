/*
 * Wraps one Google Drive file's metadata as an account-backed file entry, answering size, type,
 * name, permissions and timestamps from the stored Drive record. Network work (trash, thumbnail
 * fetch, content download, rename) runs inside the account's tryOperation, which hands a
 * DriveFileRepository to the lambda. The static helpers loadThumbnail and openDriveStream do the
 * actual requests, and sneakyThrow lets checked failures escape those lambdas unchanged. Renaming
 * replaces the stored Drive record and rebuilds the URI from it, so later calls see the new name.
 */
package com.fenlerel.gdrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import app.provider.BlockingTask;
import app.util2.MimeTypes;
import filesource.AccountFileEntry;

public class GDriveAccountEntry
    extends BaseLockableEntry
    implements AccountFileEntry {

    /** A rename to run: the entry and its new name (see NamedFileCreator). */
    public static final class RenameTask {
        @NonNull
        public final GDriveAccountEntry entry;
        @NonNull
        public final String name;

        public RenameTask(@NonNull GDriveAccountEntry entry, @NonNull String name) {
            this.entry = entry;
            this.name = name;
        }
    }

    /**
     * Not final because renameInSource swaps in the record the server returns.
     */
    @NonNull
    private File _driveEntry;
    private final GoogleAccount2 _account;
    private final long _fileSize;
    private final boolean _isDirectory;
    private final Uri _parentUri;

    /**
     * Rebuilt after a rename, since buildResourceUri derives it from the current Drive record.
     */
    private Uri _uri;
    /**
     * Cached on first getMimeType call for files; directories never fill it.
     */
    private String _mimeType;

    public GDriveAccountEntry(GoogleAccount2 account, @NonNull File driveEntry, Uri parentUri) {
        _account = account;
        _parentUri = parentUri;

        _driveEntry = driveEntry;
        _uri = DriveFileRepository.buildResourceUri(parentUri, driveEntry);
        // A null Drive mime type makes equalsIgnoreCase false, so such entries count as files.
        _isDirectory = "application/vnd.google-apps.folder".equalsIgnoreCase(_driveEntry.getMimeType());

        Long fileSize = _driveEntry.getSize();
        // A missing size is stored as -1, and getSize returns it unchanged.
        _fileSize = fileSize != null ? fileSize.longValue() : -1L;
    }

    public static Bitmap loadThumbnail(GDriveAccountEntry gDriveAccountEntry, int size, int maxSize, DriveFileRepository driveFileRepository) {
        try {
            File entry = gDriveAccountEntry._driveEntry;
            // The larger of the two sizes is requested, e.g. size 96 and maxSize 400 gives 400.
            int sizeNeeded = Math.max(size, maxSize);
            String thumbnailLink = entry.getThumbnailLink();

            // The requested size is carried either in the "sz" query parameter or after the last '='
            Set<String> parameterNames = Uri.parse(thumbnailLink).getQueryParameterNames();
            String thumbUrl;
            // With query parameters, the query is rebuilt in the same order, copying each value
            // except sz, which becomes "s" plus the size, e.g. sz=s220 becomes sz=s400.
            if (parameterNames.size() > 0) {
                Uri link = Uri.parse(thumbnailLink).buildUpon().build();

                Uri.Builder builder = Uri.parse(thumbnailLink).buildUpon().clearQuery();
                for (String name : parameterNames) {
                    if (name.equals("sz")) {
                        builder.appendQueryParameter(name, ("s" + sizeNeeded));
                    } else {
                        builder.appendQueryParameter(name, link.getQueryParameter(name));
                    }
                }
                thumbUrl = builder.build().toString();
            } else {
                // Without a query, the link is cut just after the character following the last '='
                // and the size appended, so a link ending "=s220" becomes "=s400".
                thumbUrl = "" + thumbnailLink.subSequence(0, thumbnailLink.lastIndexOf('=') + 2) + sizeNeeded;
            }

            // An empty URL skips the request and yields null.
            if (thumbUrl.length() > 0) {
                HttpResponse response = driveFileRepository
                    .driveService
                    .getRequestFactory()
                    .buildGetRequest(new GenericUrl(thumbUrl)).execute();
                try {
                    // BitmapFactory returns null for data it cannot decode; disconnect in finally
                    // runs only after decoding has consumed the stream.
                    return BitmapFactory.decodeStream(response.getContent());
                } finally {
                    response.disconnect();
                }
            }
            return null;
        } catch (Throwable thrown) {
            // Rethrows the original exception, checked or not, so the caller of tryOperation sees
            // it unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public static InputStream openDriveStream(GDriveAccountEntry gDriveAccountEntry, DriveFileRepository driveFileRepository) {
        try {
            return driveFileRepository.openDownloadStream(gDriveAccountEntry._driveEntry);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getSize() {
        return _fileSize;
    }

    @Override
    public boolean isDirectory() {
        // Folders answer true here (see BaseEntry).
        return _isDirectory;
    }

    @Override
    public @NonNull
    Uri getUri() {
        return _uri;
    }

    @Override
    public boolean isEditable() {
        // Editable only when Drive grants edit and the file is owned by this account; a null
        // ownership flag counts as not owned.
        return _driveEntry.getCapabilities().getCanEdit() && Boolean.TRUE.equals(_driveEntry.getOwnedByMe());
    }

    @Override
    public String getFileName() {
        return _driveEntry.getName();
    }

    /** Deletes the entry: moves the file to the Drive trash. */
    @Override
    public void performDelete() throws IOException {
        _account.tryOperation(true, driveFileRepository -> {
            // Read through the static accessor at call time, so a renamed entry trashes its
            // current record.
            File driveEntry = GDriveAccountEntry.getDriveEntryOf(GDriveAccountEntry.this);
            // Only the trashed flag is set on the patch object, so the update sends just that
            // field and leaves the file's other metadata alone.
            File trashedEntry = new File();
            trashedEntry.setTrashed(Boolean.TRUE);
            Drive driveService = driveFileRepository.driveService;
            Drive.Files.Update update = driveService.files().update(driveEntry.getId(), trashedEntry);
            DriveFileRepository.applyResourceKey(driveEntry.getId(), driveEntry.getResourceKey(), update).execute();
            return null;
        });
    }

    @Override
    public Bitmap loadThumbnail(final int size, final int maxSize) {
        try {
            // The repository comes from the account; an IOException here ends in a null bitmap
            // instead of propagating.
            return _account.tryOperation(true, repo -> loadThumbnail(this, size, maxSize, repo));
        } catch (IOException e) {
            getFileName();
        }
        return null;
    }

    @Override
    public InputStream openRawInputStream()
        throws IOException {
        return _account.tryOperation(true, repo -> openDriveStream(this, repo));
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFileDescriptor(@Nullable String optionalMimeType, boolean acceptsFilters) throws IOException {
        return openReadDescriptor(optionalMimeType, acceptsFilters);
    }

    @Override
    public BaseAccount getAccount() {
        return _account;
    }

    @Override
    public CharSequence getDescription() {
        String description = _driveEntry.getDescription();
        // A description that is null or only whitespace falls back to the base class, e.g. "  "
        // trims to empty.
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
        if (_isDirectory)
            return null;

        // Drive-native types are mapped to their export type through MIME_TYPE_MAP; anything
        // unmapped uses the base class's guess.
        if (_mimeType == null) {
            String googleType = _driveEntry.getMimeType();
            String exportType = DriveFileRepository.MIME_TYPE_MAP.get(googleType);
            _mimeType = exportType != null ? exportType : super.getMimeType();
        }
        return _mimeType;
    }

    @Override
    public long getTimestamp() {
        // The Drive DateTime value is milliseconds since the epoch.
        return _driveEntry.getModifiedTime().getValue();
    }

    @Override
    public boolean isVisible() {
        // Any non-folder with a thumbnail link has a preview; folders never do.
        return !_isDirectory && _driveEntry.getThumbnailLink() != null;
    }

    @Override
    public String getItemId() {
        return _driveEntry.getId();
    }

    @Override
    public boolean isDeletable() {
        // Whether the file can be deleted. Missing capability data counts as not deletable and is
        // reported through Debug.wtf.
        if (_driveEntry.getCapabilities() != null && _driveEntry.getCapabilities().getCanDelete() != null) {
            return _driveEntry.getCapabilities().getCanDelete();
        } else {
            Debug.wtf();
            return false;
        }

    }

    @Override
    public String getExtension() {
        String mimeType = _driveEntry.getMimeType();
        // First choice is the extension of the export type that a Drive-native mime type maps to.
        String byMimeType = MimeTypes.getExtensionForMimeType(DriveFileRepository.MIME_TYPE_MAP.get(mimeType));
        if (!TextUtils.isEmpty(byMimeType))
            return byMimeType;

        String byFileName = super.getExtension();
        // Otherwise the file name's extension is used unless Drive reports a specific type that
        // disagrees with it, e.g. "photo.txt" with type image/png takes the extension MimeTypes
        // gives for image/png; "xapk" names keep their own extension.
        if (!TextUtils.isEmpty(mimeType) && !"application/octet-stream".equals(mimeType)) {
            if (!mimeType.equals(MimeTypes.getMimeTypeForExtension(byFileName)) && !"xapk".equals(byFileName)) {
                byMimeType = MimeTypes.getExtensionForMimeType(mimeType);
                if (!TextUtils.isEmpty(byMimeType))
                    return byMimeType;
            }
        }
        return byFileName;
    }

    @Override
    public void renameInSource(String newName) throws Throwable {
        // The rename runs on the repository through tryOperation, and runAndWait blocks until the
        // updated Drive record comes back.
        NamedFileCreator operation = new NamedFileCreator(new RenameTask(GDriveAccountEntry.this, newName));
        _driveEntry = BlockingTask.runAndWait(() -> GDriveAccountEntry.getAccountOf(GDriveAccountEntry.this)
                .tryOperation(true, repo -> (File) operation.call(repo)));

        // Must follow the assignment above, because the URI is built from the new record.
        _uri = DriveFileRepository.buildResourceUri(_parentUri, _driveEntry);
    }

    /**
     * Static accessors let lambdas read the fields of a given entry at the moment they run.
     */
    public static GoogleAccount2 getAccountOf(GDriveAccountEntry self) {
        return self._account;
    }

    public static File getDriveEntryOf(GDriveAccountEntry self) {
        return self._driveEntry;
    }

    @Override
    public boolean isShareable() {
        return true;
    }

    @Override
    public boolean isVersioned() {
        // Whether the file can be downloaded; unknown capabilities count as yes.
        File.Capabilities caps = _driveEntry.getCapabilities();
        return caps == null || !Boolean.FALSE.equals(caps.getCanDownload());
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T makes the compiler treat any throwable as allowed; the declared
        // RuntimeException return lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
