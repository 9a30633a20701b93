/*
 * Uploads a stream into a Box folder and wraps the uploaded item as an account entry. The folder
 * id is read from the URI, and the client is passed in only when execute runs.
 */
package app.accounts;

import android.net.Uri;

import com.fenlerel.box.BoxApiHelper;
import app.jalbevex.tasks.ClientOperation;

import accounts.UriPaths;

import com.box.androidsdk.content.BoxException;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.office.AccountMethods;

import java.io.InputStream;
import java.util.Objects;

public final class BoxFileUpload implements ClientOperation {
    public final Uri uri;
    public final InputStream stream;
    public final String fileName;

    public BoxFileUpload(Uri uri2, InputStream inputStream, String str) {
        this.uri = uri2;
        this.stream = inputStream;
        this.fileName = str;
    }

    @Override
    public final Object execute(Object obj) throws BoxException {
        Uri uri2 = this.uri;
        InputStream inputStream = this.stream;
        String str = this.fileName;
        BoxApiHelper boxApi = (BoxApiHelper) obj;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(boxApi);
        // The destination folder id is the URI's name after its wildcard; a URI without a wildcard
        // yields null here.
        String nameAfterWildcard = UriPaths.getNameAfterWildcard(uri2);
        // "0" is the root folder
        if (nameAfterWildcard == null) {
            nameAfterWildcard = "0";
        }
        // The entry keeps the URI given to this operation, not one built from the uploaded item.
        return new BoxAccountEntry(boxApi.account, uri2, boxApi.uploadFile(nameAfterWildcard, str, inputStream));
    }
}
