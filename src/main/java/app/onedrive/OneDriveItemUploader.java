/*
 * Uploads to OneDrive through the older SDK and collects paged listings, with all calls blocking.
 * The client field must be set before requireClient, getItemByUri or uploadLargeFile is used; both
 * uploadLargeFile and requireClient throw IllegalStateException while it is null. uploadLargeFile
 * resolves the target folder, opens an upload session at folder:/name:/action.createUploadSession,
 * then sends the stream in slices of up to 5 MB, retrying each slice with a growing pause. The
 * loop stops on a completed item, a reported error, or the end of the stream. fetchAllItems merges
 * a first page with every following page obtained through a PageFetcher.
 */
package app.onedrive;

import ae.k_2;

import android.net.Uri;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.http.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import accounts.UriUtils;

import yd.f_2;
import yd.o_2;
import yd.p0_2;
import yd.s_2;
import yd.y_2;

import onedrive.model.d0_2;

// OneDriveSDK adapter; performs uploads
// synchronous
public final class OneDriveItemUploader
{
	public interface PageFetcher<TItem, TRequestBuilder extends k_2>
	{
		// synchronous
		@NonNull
		ae.i_2<TItem, TRequestBuilder> fetchPage(@NonNull TRequestBuilder next) throws
				ClientException;
	}

	@NonNull
	public final OneDriveAccount account;
	@Nullable
	public o_2 client = null;

	public OneDriveItemUploader(@NonNull OneDriveAccount account)
	{
		this.account = account;
	}

	// synchronous
	@Nullable
	public static <TItem, TRequestBuilder extends k_2>
	List<TItem> fetchAllItems(@NonNull
			                          ae.i_2<TItem, TRequestBuilder> page,
	                          @NonNull
			                          PageFetcher<TItem, TRequestBuilder> fetch) throws
			ClientException
	{
		// The result stays null until some page holds items, so a listing with no items returns
		// null rather than an empty list.
		List<TItem> result = null;

		// add items from the already fetched page
		List<TItem> items = ((ae.a_2) page).a;
		if (items != null && items.size() > 0)
			result = new ArrayList<>(items);

		// fetch and add all items from the rest of the pages
		for (k_2 next = ((ae.a_2) page).b;
		     next != null;
		     next = ((ae.i_2) page).a())
		{
			page = fetch.fetchPage((TRequestBuilder) next);
			List<TItem> nextItems = page.b();
			if (nextItems != null && nextItems.size() > 0)
			{
				if (result == null)
					result = new ArrayList<>(nextItems);
				else
					result.addAll(nextItems);
			}
		}

		return result;
	}

	// note: this builds item uri from the given folder uri; it does not check whether they are valid
	@NonNull
	public static Uri buildItemUri(@NonNull OneDriveAccount account, @Nullable Uri dirUri, @NonNull s_2 item)
	{
		// With no folder, the account's own Uri is returned as is and the item is ignored. An
		// account without a Uri throws IllegalStateException.
		if (dirUri == null)
		{
			dirUri = account.toUri();
			if (dirUri == null)
			{
				Debug.assertNow();
				throw new IllegalStateException();
			}
			return dirUri;
		}

		// The item's i and f values are joined with '*' into a single appended path segment.
		String name = item.i + "*" + item.f;
		Uri itemUri = dirUri.buildUpon().appendPath(name).build();
		return itemUri;
	}

	@NonNull
	public yd.h_2 requireClient()
	{
		if (client == null)
		{
			Debug.assertNow();
			throw new IllegalStateException();
		}

		return client.a();
	}

	@NonNull
	public y_2 getItemByUri(@NonNull Uri uri)
	{
		y_2 result;
		// A non-null value from getFileExtension is used as the item path for d(); otherwise a y_2
		// is built from c("root").
		String path = UriUtils.getFileExtension(uri);
		yd.h_2 requestBuilder = requireClient();
		if (path != null)
			result = requestBuilder.d(path);
		else
			result = new y_2(requestBuilder.c("root"), requestBuilder.a);

		return result;
	}

	// synchronous
	public @NonNull s_2 uploadLargeFile(@NonNull Uri dir, @NonNull String name,
	                                    @NonNull InputStream inputStream,
	                                    int size) throws ClientException, IOException
	{
		if (client == null)
		{
			Debug.assertNow();
			throw new IllegalStateException();
		}

		yd.d_2 props = new yd.d_2();
		List<ce.c_2> options = Collections.singletonList(
				new ce.c_2("@name.conflictBehavior", "replace"));

		final ConditionVariable inputs = new ConditionVariable();

		ae.e itemRequest = getItemByUri(dir);

		new ArrayList<>();

		String requestUrl = itemRequest.b + ":/" + name + ":" +
				"/action.createUploadSession";
		List options1 = Collections.unmodifiableList(new ArrayList<>());
		f_2 request = new f_2(requestUrl, itemRequest.a, options1, props);

		d0_2 response = (p0_2) request.a(HttpMethod.POST, request.g);
		Objects.requireNonNull(response);

		if (size <= 0)
			throw new InvalidParameterException("Stream size should larger than 0.");

		final int uploadChunkSize = 5 * 1024 * 1024; //5 MB
		int maxSliceSize = uploadChunkSize;

		String sessionUrl = response.a;

		wd.c_2 chunkUploadResult0 = new wd.c_2<>();
		byte[] buffer = new byte[maxSliceSize];
		Object uploadResult = null;
		int byteOffset = 0;
		int byteCount;
		ClientException error = null;

		// Each pass reads at most 5 MB, and byteOffset grows by what was actually read. For
		// example, a 12 MB stream whose reads fill the buffer goes out at offsets 0, 5 MB and 10
		// MB. A read returning -1 ends the loop early.
		for (byteOffset = 0;
		     byteOffset < size;
		     byteOffset += byteCount)
		{
			byteCount = inputStream.read(buffer);
			if (byteCount == -1)
				break;

			// synchronous
			wd.b_2 sr = new wd.b_2(sessionUrl,
					client,
					options,
					buffer,
					byteCount,
					3,
					byteOffset,
					size);

			yd.c_2 coreUploadResult = null;
			while (sr.d < sr.c)
			{
				try
				{
					// The pause grows with the square of the attempt counter d: d=1 waits 2 s and
					// d=2 waits 8 s. An interrupt is only logged and the attempt goes ahead.
					Thread.sleep(2000 * sr.d * sr.d);
				}
				catch (InterruptedException exception)
				{
					be.a_2 logger = (be.a_2) sr.b.c.getLogger();
					logger.b("Exception while waiting upload file retry", exception);
				}

				try
				{
					coreUploadResult = sr.b.c.getHttpProvider().a(sr.b,
							yd.c_2.class, sr.a, chunkUploadResult0);
				}
				catch (ClientException exception)
				{
					// A ClientException from one attempt counts as a failed attempt, not as an
					// error for the caller.
					coreUploadResult = null;
				}

				// A result carrying either a or b ends the retries for this slice; anything else
				// moves on to the next attempt.
				if (coreUploadResult != null &&
						(coreUploadResult.a != null || coreUploadResult.b != null))
					// Leave retry loop.
					break;

				sr.d++;
			}

			// all retries used up
			if (sr.d >= sr.c)
				coreUploadResult = new yd.c_2<>(new ClientException("Upload session failed to many times.",
						null, OneDriveErrorCodes.UploadSessionIncomplete));

			uploadResult = coreUploadResult.a;
			boolean completed = uploadResult != null;

			if (completed)
			{
				synchronized (inputs)
				{
					inputs.open();
				}
				break;
			}

			// With neither a completed item nor b set, the result's c is taken as the error, and a
			// non-null error ends the loop.
			if (coreUploadResult.b == null)
			{
				error = coreUploadResult.c;
				if (error != null)
				{
					synchronized (inputs)
					{
						inputs.open();
					}
					break;
				}
			}
		}

		synchronized (inputs)
		{
			// The variable is opened before block() is called, so block() returns at once.
			inputs.open();
			inputs.block();
		}

		if (error != null)
			throw error;

		s_2 result = (s_2) uploadResult;

		// Must be a completion code, so take the result.
		Objects.requireNonNull(result);

		return result;
	}

}
