package app.onedrive;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.microsoft.graph.models.ThumbnailSet;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.graph.requests.ThumbnailSetCollectionPage;
import com.fenlerel.onedrive.MsalGraphAccountEntry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import accounts.UriUtils;
import app.jalbevex.tasks.ClientOperation;

/**
 * Fetches one thumbnail bitmap for the account entry's item at a custom size. It asks Graph for
 * the item's thumbnail sets, selecting only the size key, then reads that key's "url" from the
 * first set's extra data and downloads it.
 */
public final class ThumbnailUrlFetcher implements ClientOperation<Bitmap, OneDriveGraphClient>
{
	public final MsalGraphAccountEntry account;
	public final int width;
	public final int height;

	public ThumbnailUrlFetcher(MsalGraphAccountEntry account, int width, int height)
	{
		this.account = account;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap execute(OneDriveGraphClient client) throws IOException
	{
		Bitmap result = null;
		Uri uri = account.getUri();

		String itemPath = OneDriveGraphClient.uriToPath(uri);
		List<QueryOption> opts = new LinkedList<>();
		// The key encodes the size, e.g. width 96 and height 64 give "c96x64". It is both the
		// select option and the name read back from the additional data.
		String key = "c" + width + "x" + height;
		opts.add(new QueryOption("select", key));

		ThumbnailSetCollectionPage thCol = client.client.me().drive().root().itemWithPath(itemPath).thumbnails()
				.buildRequest(opts).get();
		if (thCol != null)
		{
			List<ThumbnailSet> list = thCol.getCurrentPage();
			ThumbnailSet firstItem = (list.size() > 0) ? list.get(0) : null;
			String url = null;

			try
			{
				// Any failure here, such as an empty page (firstItem null) or a missing key or
				// url, is swallowed and leaves url null before the download call.
				JsonObject jsonObject = (JsonObject) firstItem.additionalDataManager().get(key);

				url = jsonObject.get("url").getAsString();
			}
			catch (Throwable ignored)
			{
			}

			result = UriUtils.downloadBitmap(url);
		}

		return result;
	}
}
