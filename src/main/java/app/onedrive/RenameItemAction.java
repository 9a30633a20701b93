package app.onedrive;

import android.net.Uri;

import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.http.GraphErrorResponse;
import com.microsoft.graph.http.GraphServiceException;
import com.microsoft.graph.models.DriveItem;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.onedrive.MsalGraphAccountEntry;

import app.jalbevex.tasks.ClientOperation;

/**
 * Client operation that renames the item at the account entry's path by patching a DriveItem that
 * carries only the new name. The service's name-already-exists error becomes a
 * FileAlreadyExistsException that records whether the entry is a directory and the name that was
 * tried. Every other service exception is rethrown unchanged.
 */
public final class RenameItemAction implements ClientOperation<DriveItem, OneDriveGraphClient>
{
	public final MsalGraphAccountEntry account;
	public final String name;

	public RenameItemAction(MsalGraphAccountEntry account, String name)
	{
		this.account = account;
		this.name = name;
	}

	@Override
	public DriveItem execute(OneDriveGraphClient client) throws FileAlreadyExistsException
	{
		try
		{
			Uri uri = account.getUri();
			String path = OneDriveGraphClient.uriToPath(uri);
			DriveItem driveItem = new DriveItem();
			driveItem.name = name;

			return client.client.me().drive().root().itemWithPath(path).buildRequest().patch(driveItem);
		}
		catch (GraphServiceException e)
		{
			GraphErrorResponse error = e.getError();
			// Each level of the error is null-checked, so a response without error details is
			// rethrown as the original exception.
			if (error != null && error.error != null && error.error.isError(GraphErrorCodes.NAME_ALREADY_EXISTS))
			{
				FileAlreadyExistsException alreadyExists = new FileAlreadyExistsException(account.isDirectory(), e);
				alreadyExists.setFileName(name);
				throw alreadyExists;
			}
			else
			{
				throw e;
			}
		}
	}
}
