package copypaste;

import com.fenlerel.connect.common.files.FileInfo;

import filesource.FileEntry;

/**
 * Progress of making a share link for a file (ShareLinkUtils.getShareLink), reported to the share
 * screen.
 */
public interface PasteCallbacks {
    void onStarted();

    void onEntryResolved(FileEntry fileEntry);

    void onLinkCreated(String link);

    void onError(Throwable e);

    void onLinkCreatedWithInfo(String url, FileInfo fileInfo);

    void onNetworkUnavailable();
}
