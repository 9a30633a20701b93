/*
 * Creates a Dropbox folder at a fixed path, using the client given at execute time, and returns
 * the createFolder result. A name clash is reported as a FileAlreadyExistsException.
 */
package app.accounts;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.jalbevex.tasks.ClientOperation;

public final class DropboxCreateFolder implements ClientOperation {
    public final String path;

    public DropboxCreateFolder(String str) {
        this.path = str;
    }

    @Override
    public final Object execute(Object obj) throws Throwable {
        DbxClientV2 dbxClientV2 = (DbxClientV2) obj;
        try {
            return dbxClientV2.files().createFolder(this.path);
        } catch (CreateFolderErrorException e2) {
            // A conflict is recognised only by that word in the exception text. The new exception
            // carries the path as its file name, and every other create error is rethrown
            // unchanged.
            if (e2.toString().contains("conflict")) {
                FileAlreadyExistsException fileAlreadyExistsException = new FileAlreadyExistsException(true, e2);
                fileAlreadyExistsException.setFileName(this.path);
                throw fileAlreadyExistsException;
            }
            throw e2;
        }
    }
}
