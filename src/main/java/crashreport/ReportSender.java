/*
 * Builds and launches a share intent for a crash report, with buildText supplying the message body
 * and send adding any report files that exist on disk as attachments. Each attached file goes
 * through SendFileUris.publishFile to get a uri. The chooser then lets the user pick the receiving
 * app.
 */
package crashreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;

import java.io.File;
import java.util.ArrayList;

import sendfile.SendFileUris;

/**
 * Sends a crash report with the app the user picks: the stack trace and state as text, the
 * report files (native dump, and the opened document when saveCopy) as attachments.
 */
public final class ReportSender {

	@NonNull
	public final CrashReportData reportData;

	public final boolean saveCopy;

	public final Context context;

	public ReportSender(@NonNull CrashReportData reportData, boolean saveCopy, Context context) {
		this.reportData = reportData;
		this.saveCopy = saveCopy;
		this.context = context;
	}

	public final String buildText() {
		StringBuilder sb = new StringBuilder();
		// A state stored in the report data takes priority; a context that implements
		// ErrorDialogs.ReportStateProvider supplies the state only when that is null.
		if (reportData.getState() != null) {
			sb.append("state: ").append(reportData.getState()).append('\n');
		} else if (context instanceof ErrorDialogs.ReportStateProvider) {
			sb.append("state: ").append(((ErrorDialogs.ReportStateProvider) context).getReportState()).append('\n');
		}
		if (reportData.getFileId() != null) {
			sb.append("file: ").append(reportData.getFileId()).append(" owner: ").append(reportData.getFileOwner()).append('\n');
		}
		if (reportData.getThrowable() != null) {
			sb.append(Log.getStackTraceString(reportData.getThrowable()));
		}
		return sb.toString();
	}

	public final void send(Activity activity) {
		ArrayList<Uri> files = new ArrayList<>();
		File dump = reportData.getNativeDump();
		// A dump that is recorded but no longer on disk is skipped rather than attached.
		if (dump != null && dump.exists()) {
			files.add(SendFileUris.publishFile(dump.getPath(), dump.getName()));
		}
		File doc = reportData.getOpenedDoc();
		if (saveCopy && doc != null && doc.exists()) {
			files.add(SendFileUris.publishFile(doc.getPath(), doc.getName()));
		}
		// With no files, ACTION_SEND carries only the subject and text; with one or more,
		// ACTION_SEND_MULTIPLE also carries them in EXTRA_STREAM.
		Intent intent = new Intent(files.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_report));
		intent.putExtra(Intent.EXTRA_TEXT, buildText());
		if (!files.isEmpty()) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			// The read grant lets the chosen app open the published uris.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_report)));
	}
}
