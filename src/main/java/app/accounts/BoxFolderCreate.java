/*
 * Finds or creates a named subfolder in a Box folder and returns it as an account entry. Asking
 * twice for the same name yields the existing folder, not a second folder or an error.
 */
package app.accounts;

import android.net.Uri;

import com.fenlerel.box.BoxApiHelper;
import app.jalbevex.tasks.ClientOperation;

import accounts.UriPaths;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.office.AccountMethods;

import java.util.Objects;

public final class BoxFolderCreate implements ClientOperation {
    public final Uri parent;
    public final String name;

    public BoxFolderCreate(Uri uri, String str) {
        this.parent = uri;
        this.name = str;
    }

    @Override
    public final Object execute(Object obj) throws BoxException {
        Uri uri = this.parent;
        String str = this.name;
        BoxApiHelper boxApi = (BoxApiHelper) obj;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(boxApi);
        // The parent folder's id is the URI's name after its wildcard, or null when the URI has
        // none.
        String nameAfterWildcard = UriPaths.getNameAfterWildcard(uri);
        // "0" is the root folder
        if (nameAfterWildcard == null) {
            nameAfterWildcard = "0";
        }
        // Reuse an existing folder with the same name, create it otherwise
        BoxFolder boxFolder = boxApi.findItemByName(nameAfterWildcard, str, "folder", BoxFolder.class);
        if (boxFolder == null) {
            // The created folder is requested with the shared BoxApiHelper.REQUESTED_FIELDS set.
            boxFolder = boxApi.getFolderApi().getCreateRequest(nameAfterWildcard, str).setFields(BoxApiHelper.REQUESTED_FIELDS).send();
        }
        // The entry is tied to the parent URI passed in, whether the folder was found or newly
        // created.
        return new BoxAccountEntry(boxApi.account, uri, boxFolder);
    }
}
