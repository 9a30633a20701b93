/*
 * Fetches Dropbox metadata for one path or id through the client given to call and wraps it, with
 * the owning account, in a DropboxListEntry.
 */
package com.fenlerel.office;

import com.dropbox.core.v2.DbxClientV2;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

public class DropboxGetEntry implements AccountOperation
{
    public final DropBoxAcc2 account;
    public final String fileId;

    /**
     * The AccountMethods argument is ignored; only the id and the account are kept.
     */
    public DropboxGetEntry(AccountMethods ams, String fileId, DropBoxAcc2 account)
    {
        this.fileId = fileId;
        this.account = account;
    }

    @Override
    public Object call(Object api) throws Throwable
	{
	    DbxClientV2 client = (DbxClientV2) api;
        return new DropboxListEntry(client.files().getMetadata(fileId), account);
	}
}
