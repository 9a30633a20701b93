/*
 * Turns a URI naming a Box item by id into the account's online URI extended with the item's
 * folder path. It loads the id as a file, or as a folder when the file lookup fails, then climbs
 * parent ids and records one "name*id" segment per step until an item reports no parent. The
 * segments are collected leaf first and appended root first. For file 7 named r.txt in folder 3
 * named Docs, whose own parent folder 1 has no parent id, the result is prefix/Docs*3/r.txt*7.
 */
package app.jalbevex.tasks;

import android.net.Uri;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.android.ui.Debug;

import java.util.ArrayDeque;

import accounts.UriPaths;

import com.fenlerel.box.BoxApiHelper;

public final class BoxUriResolver implements ClientOperation<Uri, BoxApiHelper> {
    //<editor-fold desc="Instance fields">
    public final Uri uri;
    //</editor-fold>

    //<editor-fold desc="ClientOperation implementation">
    @Override
    public Uri execute(final BoxApiHelper client) throws BoxException {
        Uri onlineUriPrefix = client.account.toUri();
        if (onlineUriPrefix == null) {
            Debug.assertNow();
            throw new IllegalStateException();
        }

        // A null URI, or one without a name after the wildcard, leaves the prefix unchanged.
        String fileId = uri != null ? UriPaths.getNameAfterWildcard(uri) : null;
        if (fileId != null) {
            ArrayDeque<String> parentNames = null;

            String parentId;
            BoxItem item;
            try {
                item = client.getFile(fileId);
            } catch (BoxException notFile) {
                // the id may belong to a folder
                item = client.getFolder(fileId);
            }
            parentId = BoxApiHelper.getParentId(item);

            while (parentId != null) {
                String parentName = item.getName() + '*' + fileId;
                if (parentNames == null)
                    parentNames = new ArrayDeque<String>();
                parentNames.addLast(parentName);

                fileId = parentId;
                item = client.getFolder(parentId);
                parentId = BoxApiHelper.getParentId(item);
            }
            if (parentNames != null) {
                Uri.Builder uriBuilder = onlineUriPrefix.buildUpon();
                while (!parentNames.isEmpty()) {
                    // pollLast takes the most recently added segment, which is the one nearest the
                    // root, so the path is built top down.
                    String parentName = parentNames.pollLast();
                    uriBuilder.appendPath(parentName);
                }
                onlineUriPrefix = uriBuilder.build();
            }
        }

        return onlineUriPrefix;
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public BoxUriResolver(final Uri uri) {
        this.uri = uri;
    }
    //</editor-fold>
}
