/*
 * Creates a Dropbox folder at folderName through the client passed to call and returns the API
 * result. A name conflict becomes a FileAlreadyExistsException that carries the folder name.
 */
package com.fenlerel.office;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

public class DropboxCreateFolder implements AccountOperation
{
    public final String folderName;

    /**
     * The AccountMethods argument is not kept.
     */
    public DropboxCreateFolder(AccountMethods ams, String folderName)
    {
        this.folderName = folderName;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        DbxClientV2 client = (DbxClientV2) api;
        try
        {
            return client.files().createFolder(folderName);
        }
        catch (CreateFolderErrorException ex)
        {
            String error = ex.toString();
            // A conflict is detected from text in the exception's string form. Every other
            // creation error is rethrown unchanged.
            if (error.contains("conflict"))
            {
                FileAlreadyExistsException ee = new FileAlreadyExistsException(true, ex);
                ee.setFileName(folderName);
                throw ee;
            }
            throw ex;
        }
    }
}
