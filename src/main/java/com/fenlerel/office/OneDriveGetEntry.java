/*
 * Fetches one OneDrive item for uri through the client given to call. It wraps the item, with the
 * account and the converted item uri, in a OneDriveAccountEntry.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.fenlerel.onedrive.OneDriveAccountEntry;
import com.fenlerel.onedrive.OneDriveClient;
import com.fenlerel.office.jalbeVex.JalbeVexUtils;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import com.onedrive.sdk.extensions.Item;

public class OneDriveGetEntry implements AccountOperation
{
    public final Uri uri;

    public OneDriveGetEntry(AccountMethods ams, Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        OneDriveClient client = (OneDriveClient) api;
        Uri itemUri = JalbeVexUtils.toOneDriveUri(uri);
        // The request is built from the original uri; only the entry receives the converted one.
        Item item = client.getItemRequest(uri).buildRequest().get();
        return new OneDriveAccountEntry(client.account, itemUri, item);
    }
}
