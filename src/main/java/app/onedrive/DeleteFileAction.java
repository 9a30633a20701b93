/*
 * Client operation that turns the account entry's Uri into a drive path and deletes the item at
 * that path through the Graph client, returning null.
 */
package app.onedrive;

import android.net.Uri;

import com.fenlerel.onedrive.MsalGraphAccountEntry;

import app.jalbevex.tasks.ClientOperation;

public final class DeleteFileAction implements ClientOperation<Object, OneDriveGraphClient>
{
	public final MsalGraphAccountEntry account;

	public DeleteFileAction(MsalGraphAccountEntry account)
	{
		this.account = account;
	}

	@Override
	public Object execute(OneDriveGraphClient client)
	{
		Uri uri = account.getUri();
		String path = OneDriveGraphClient.uriToPath(uri);
		client.client.me().drive().root().itemWithPath(path).buildRequest().delete();
		return null;
	}

}
