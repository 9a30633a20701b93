package app.accounts;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Told how an upload to the cloud drive ended (CloudUploadTask): completed with the uploaded
 * file's uri and revision, failed, or canceled.
 */
public interface AccountCallback {
    void onComplete(@Nullable Uri uri, @Nullable String revision);

    void onFailure(Throwable error);

    void cancelAll();
}
