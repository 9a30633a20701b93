/*
 * Fetches the OneDrive item at the stored uri with a request built from the uploader it is given.
 * It returns that item in a OneDriveAccountEntry together with the uploader's account and the
 * uri's parent.
 */
package app.accounts;

import android.net.Uri;

import accounts.UriUtils;

import app.onedrive.OneDriveItemUploader;
import app.jalbevex.tasks.ClientOperation;

import com.fenlerel.onedrive.OneDriveAccountEntry;

public final class OneDriveAccountFactory implements ClientOperation<OneDriveItemUploader, OneDriveAccountEntry> {
    public final Uri uri;

    public OneDriveAccountFactory(final Uri uri) {
        this.uri = uri;
    }

    @Override
    public final OneDriveAccountEntry execute(final OneDriveItemUploader oneDriveItemUploader) throws Throwable {
        final Uri uri = this.uri;
        // The parent uri is derived from the same uri, so the entry records the folder that holds
        // the item.
        final Uri parentUri = UriUtils.getParentUri(uri);
        return new OneDriveAccountEntry(oneDriveItemUploader.account, parentUri, oneDriveItemUploader.getItemByUri(uri).buildRequest().get());
    }
}
