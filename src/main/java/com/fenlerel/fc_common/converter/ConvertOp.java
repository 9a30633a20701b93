/*
 * Runs the conversion step after folder access has been requested through the SAF operation base.
 * It takes the destination folder from a ConverterActivity. When entries are processed, it either
 * starts a converter load task (auto conversion) or hands the source URI, folder and chosen format
 * to ConverterService. If the folder is read-only, it points the activity at the cloud root and
 * requests access again with a fresh operation. Each path can log a convert_file analytics event
 * whose source says whether the launch came from the video player.
 */
package com.fenlerel.fc_common.converter;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;
import androidx.core.widget.a_2;
import androidx.core.widget.d_2;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import accounts.CloudUris;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import app.convert.ConnectivityCheckRunnable;
import app.convert.ConverterLoadTask;
import app.filebrowser.actions.PendingOpFragment;
import app.network.NetworkUtils;
import app.util.FileUtils2;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class ConvertOp extends FolderAndEntriesSafOp
{
	/**
	 * Analytics source label, fixed at construction from the launching intent's video_player
	 * extra.
	 */
	private final String src;
	private final boolean sendEvent;

	public ConvertOp(ConverterActivity activity, final boolean sendEvent)
	{
		// The folder URI is seeded from the activity's parentDir, and processEntries writes it
		// back to the activity.
		this.folder.uri = activity.parentDir;
		this.src = activity.getIntent().getBooleanExtra("video_player", false) ? "video_player" : "convert_from_list";
		this.sendEvent = sendEvent;
	}

	@Override
	public void onPrepare(final PendingOpFragment fragment)
	{
		// The fragment is expected to be a ConverterActivity, and the cast throws
		// ClassCastException otherwise.
		final Activity activity = (ConverterActivity)fragment;
		try
		{
			// Exceptions thrown while finishing are swallowed, so preparation carries on.
			activity.finish();
		}
		catch (Exception ignored)
		{
			// failures while finishing are ignored
		}
	}

	@Override
	public void onReadOnly(final PendingOpFragment fragment)
	{
		Debug.assertNow();
		final ConverterActivity converterActivity = (ConverterActivity)fragment;
		// Read-only destination: the activity switches to the cloud root, and a new operation that
		// always logs requests access for it.
		converterActivity.parentDir = CloudUris.getRootUri();
		(new ConvertOp(converterActivity, true)).requestAccess(converterActivity);
	}

	@Override
	public void processEntries(final PendingOpFragment fragment)
	{
		final ConverterActivity converter = (ConverterActivity)fragment;
		converter.parentDir = this.folder.uri;
		// Auto conversion never starts the service. Offline, it shows a connectivity error with
		// retry and dismiss actions; otherwise it starts the load task. Either way it returns
		// before the service path below.
		if (converter.autoConversion)
		{
			if (!NetworkUtils.isNetworkOnline())
			{
				final d_2 doRetry = new d_2(converter, 8);
				final a_2 doDismiss = new a_2(converter, 3);
				ConnectivityCheckRunnable.Companion.showConnectivityError(converter, doRetry, doDismiss);
			}
			else
			{
				new ConverterLoadTask(converter).start();
			}
			if (this.sendEvent)
			{
				final String sourceType = converter.sourceType;
				final String targetType = converter.convertedFileTarget;
				// No size is read on this path, so -1 is logged, and the size range label is
				// derived from that -1 too.
				this.logConvertEvent(-1L, sourceType, targetType, true);
			}
			return;
		}
		final String targetExt = converter.formatAdapter.getSelectedFormat();
		final String inType = converter.sourceEntry.getMimeTypeName();
		// Manual path: the service gets the source URI as a string, the destination folder and the
		// selected format as extras.
		final Intent intent = new Intent(BaseApplication.get(), ConverterService.class);
		intent.putExtra("video_player", fragment.getIntent().getBooleanExtra("video_player", false));
		intent.putExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY, converter.sourceUri.toString());
		intent.putExtra("parentDir", converter.parentDir);
		intent.putExtra("converted_file_target", targetExt);
		converter.startService(intent);
		if (this.sendEvent)
		{
			// The source's decrypted size is what gets logged and bucketed.
			final long size = converter.sourceEntry.getDecryptedSize();
			this.logConvertEvent(size, inType, targetExt, false);
		}
	}

	/**
	 * Sends one convert_file event. file_size carries a range label derived from size, while
	 * input_size carries the raw number.
	 */
	public final void logConvertEvent(final long size, final String inputExt, final String outputExt, final boolean fromAutoConverter)
	{
		final AnalyticsEvent event = Analytics.createEvent("convert_file");
		event.putParam("file_size", FileUtils2.getSizeRangeLabel(size));
		event.putParam("input_size", size);
		event.putParam("input_ext", inputExt);
		event.putParam("output_ext", outputExt);
		event.putParam("source", this.src);
		event.putParam("loggedin", BaseApplication.getLoginInstance().isLoggedIn());
		event.putParam("is_from_auto_converter", fromAutoConverter);
		event.sendMsEvent();
	}
}
