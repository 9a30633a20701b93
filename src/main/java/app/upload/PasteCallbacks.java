package app.upload;

import com.fenlerel.connect.common.files.FileInfo;

import filesource.FileEntry;

/**
 * Progress of an upload (a paste into the cloud), reported to the screen that started it.
 */
public interface PasteCallbacks {
    void onStart();

    void onEntry(FileEntry fe);

    void onSuccess(String remoteUri, FileInfo info);

    void onUploaded(String remoteUri);

    void onError(Throwable t);

    void onDismiss();
}
