/*
 * Implements OneDriveItemUploader.PageFetcher by casting the next-page request to n_2 and
 * returning the result of its a() then b() calls.
 */
package app.onedrive;

import ae.k_2;

import androidx.annotation.NonNull;

import com.onedrive.sdk.core.ClientException;

import yd.n_2;

// adapter for OneDriveSDK pagination
public final class NextPageRequestAdapter implements OneDriveItemUploader.PageFetcher
{
	@Override
	@NonNull
	public final ae.i_2 fetchPage(@NonNull k_2 next) throws
			ClientException
	{
		n_2 op = (n_2) next;
		return op.a().b();
	}
}
