package revisions;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Uris that name one revision of a file: the file's uri with the revision as query parameter.
 */
public final class RevisionUris {
    public static final String REVISION_PARAM = "revision";

    private RevisionUris() {
    }

    @NonNull
    public static Uri getRevisionUri(@NonNull Uri fileUri, @NonNull String revision) {
        return fileUri.buildUpon().appendQueryParameter(REVISION_PARAM, revision).build();
    }
}
