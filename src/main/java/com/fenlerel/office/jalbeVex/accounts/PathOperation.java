/*
 * ClientOperation whose integer code selects one of two jobs. With code 0, arg is treated as a Uri
 * and resolved to a folder Uri through a DriveFileClient. Any other code treats arg as an
 * MsalGraphAccountEntry and deletes that item through a OneDriveGraphClient, then returns null.
 * The client and arg types must match the code, or the casts throw ClassCastException.
 */
package com.fenlerel.office.jalbeVex.accounts;

import android.net.Uri;

import com.fenlerel.onedrive.MsalGraphAccountEntry;
import com.fenlerel.onedrive.OneDriveGraphClient;

import drive.DriveFileClient;
import app.utils3.FileUriUtils;

import java.io.IOException;
import java.util.List;

public final class PathOperation implements ClientOperation {

    public final Object arg;
    public final int operation;

    public PathOperation(Object arg, int operation) {
        this.operation = operation;
        this.arg = arg;
    }

    @Override
    public final Object execute(Object client) throws IOException {
        Object arg = this.arg;
        switch (operation) {
            case 0: {
                DriveFileClient driveClient = (DriveFileClient) client;
                Uri uri = (Uri) arg;
                List<String> pathSegments = uri.getPathSegments();
                // A Uri whose second path segment equals the shared-with-me marker is returned
                // unchanged. Any other Uri, including one with fewer than two segments, is
                // resolved from the wildcard part of its last segment.
                if (pathSegments.size() < 2 || !pathSegments.get(1).equals("Shared with me*shared_with_me")) {
                    return driveClient.resolveFolderUri(FileUriUtils.getWildcardSegment(FileUriUtils.getLastPathSegment(uri)));
                }
                return uri;
            }
            default: {
                OneDriveGraphClient odClient = (OneDriveGraphClient) client;
                int type = MsalGraphAccountEntry.DEFAULT_VALUE;
                Uri path = ((MsalGraphAccountEntry) arg).getUri();
                // Converts the entry's Uri to a path relative to the drive root, then sends a
                // delete request for the item at that path.
                final String odPath = OneDriveGraphClient.buildPath(path);
                odClient.graphClient.me().drive().root().itemWithPath(odPath).buildRequest().delete();
                return null;
            }
        }
    }
}
