/*
 * Carries the state of one file-open attempt between steps: the target uri, optional file entry
 * and extras, the activity, and the name, extension and mime type derived from them. Constructors
 * fill what they can from a FileEntry or Bundle, and setUri and setName keep name and extension in
 * step afterwards.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.FileUtils2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import filesource.FileEntry;

/**
 * It is used to pass the necessary arguments between consecutive invocations of methods during the
 * path of opening or viewing a file.
 */
public final class ConversionRequest {
    public boolean autoConvert;
    public String extension;
    public Uri uri;
    public Uri previewUri;
    public Activity activity;
    public FileEntry fileEntry;
    public Uri entry;
    public String name;
    public boolean cached;
    public String storageName;
    public String mimeType;
    @Nullable
    public Bundle extras;
    public Uri parentUri;

    public ConversionRequest(@Nullable final Uri uri, @Nullable final FileEntry fileEntry,
            @NonNull final Activity activity) {
        this(uri, fileEntry, null, activity);
    }

    /**
     * With a file entry present only the uri changes, and the entry's name and extension are kept;
     * otherwise the name is re-derived from the uri, and the extension keeps its old value when no
     * name is found.
     */
    public final void setUri(final Uri uri) {
        this.uri = uri;
        if (fileEntry != null)
            return;
        this.name = UriOps.getFileName(uri);
        if (!TextUtils.isEmpty(this.name))
            this.extension = FileUtils2.getExtension(name);
    }

    /**
     * Sets the name; a name with an extension also sets the extension.
     */
    public final void setName(final String name) {
        // A name whose derived extension is empty leaves the earlier extension in place.
        this.name = name;
        if (!TextUtils.isEmpty(name)) {
            String ext = FileUtils2.getExtension(name);
            if (!TextUtils.isEmpty(ext))
                this.extension = ext;
        }
    }

    /**
     * No file entry is involved here, so extension, mime type and entry stay unset.
     */
    public ConversionRequest(final Uri uri, final Uri parentUri,
            final String name, final Activity activity) {
        this.uri = uri;
        this.parentUri = parentUri;
        this.name = name;
        this.activity = activity;
    }

    @Deprecated
    public ConversionRequest(final Uri uri) {
        this.uri = uri;
    }

    public ConversionRequest(@Nullable final Uri uri, @Nullable final FileEntry fileEntry,
            @Nullable final Bundle extras, @NonNull final Activity activity) {
        Uri first = null;
        // The given uri goes to entry, not to uri, and uri stays unset until setUri; with no uri
        // the file entry's own uri is used. A parent uri from extras under "UriParent" wins over
        // the entry's content uri.
        if (uri == null && Debug.checkAssert(fileEntry != null)) {
            first = fileEntry.getUri();
        } else {
            first = uri;
        }
        this.entry = first;
        this.fileEntry = fileEntry;
        this.extras = extras;
        this.activity = activity;
        this.storageName = "SoldaTra";
        if (extras != null)
            this.parentUri = extras.getParcelable("UriParent");
        if (fileEntry != null) {
            this.mimeType = fileEntry.getMimeType();
            this.extension = fileEntry.getMimeTypeName();
            if (this.parentUri == null)
                this.parentUri = fileEntry.getContentUri();
            this.name = fileEntry.getName();
            this.cached = fileEntry.isCached();
        }
    }
}
