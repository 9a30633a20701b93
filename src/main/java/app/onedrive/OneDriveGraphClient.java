/*
 * Wraps a Microsoft Graph service client authenticated with a fixed access token and works on the
 * signed-in user's drive. Every operation first maps the app's Uri to a root-relative item path
 * with uriToPath: segments after the first are joined with '/', and "/" stands for the root.
 * createFile posts an empty file item under a parent path. uploadFile opens an upload session for
 * parent/name and streams the data through Graph's LargeFileUploadTask.
 */
package app.onedrive;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.models.DriveItem;
import com.microsoft.graph.models.DriveItemCreateUploadSessionParameterSet;
import com.microsoft.graph.models.DriveItemUploadableProperties;
import com.microsoft.graph.models.File;
import com.microsoft.graph.models.UploadSession;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.tasks.LargeFileUploadTask;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@TargetApi(Build.VERSION_CODES.N)
public final class OneDriveGraphClient
{
	@NonNull
	public final GraphServiceClient<?> client;
	@NonNull
	public final MsalGraphAccount account;

	public OneDriveGraphClient(@NonNull String token, @NonNull MsalGraphAccount account)
	{
		this.account = account;
		IAuthenticationProvider authenticationProvider = new TokenAuthProvider(token);
		client = GraphServiceClient.builder()
		                           .authenticationProvider(authenticationProvider).buildClient();
		// The client is pointed at getServiceRoot(), which can be overridden through a system
		// property.
		client.setServiceRoot(getServiceRoot());
	}

	/** The address of Microsoft Graph (setting "graph.server.url"), e.g. https://graph.microsoft.com/v1.0. */
	@NonNull
	public static String getServiceRoot()
	{
		String url = System.getProperty("graph.server.url", "https://graph.microsoft.com/v1.0");
		// Only one trailing slash is removed, so a value ending in "//" still ends in "/".
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	@NonNull
	public static String uriToPath(@NonNull Uri uri)
	{
		String result = "";
		if (Debug.assertNot(AccountType.fromUri(uri) != AccountType.MsalGraph))
			return result;

		List<String> pathSegments = uri.getPathSegments();
		if (Debug.assertNot(pathSegments.isEmpty()))
			return result;

		// the first segment is the account, the rest form the item path
		List<String> pathParts = pathSegments.subList(1, pathSegments.size());
		for (String segment : pathParts)
		{
			// No leading slash is added, e.g. segments [account, "Docs", "a.txt"] give
			// "Docs/a.txt".
			result = TextUtils.isEmpty(result) ? result + segment : result + '/' + segment;
		}

		// A Uri with only the account segment maps to the drive root, written as "/".
		if (result.isEmpty())
			result = "/";

		return result;
	}

	@NonNull
	public DriveItem createFile(@NonNull Uri parentUri, @NonNull String name)
	{
		String path = uriToPath(parentUri);

		DriveItem di = new DriveItem();
		di.name = name;
		// Setting an empty File facet makes the new child a file rather than a folder.
		di.file = new File();

		return client.me().drive().root().itemWithPath(path).children().buildRequest().post(di);
	}

	@NonNull
	public DriveItem uploadFile(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream s, long size) throws IOException
	{
		final DriveItemCreateUploadSessionParameterSet params =
				DriveItemCreateUploadSessionParameterSet.newBuilder()
				                                        .withItem(new DriveItemUploadableProperties()).build();
		String path = uriToPath(parentUri);
		// Under the root the item path is just the name; otherwise the name is appended, e.g.
		// "Docs" and "a.txt" give "Docs/a.txt".
		path = "/".equals(path) ? name : path + '/' + name;

		final UploadSession uploadSession =
				client.me().drive().root().itemWithPath(path).createUploadSession(params).buildRequest().post();

		// The task reads size bytes from s into the session, and the uploaded item comes from the
		// response body.
		return new LargeFileUploadTask<>(
				uploadSession, client, s, size, DriveItem.class).upload().responseBody;
	}

}
