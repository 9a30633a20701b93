/*
 * Reads crash details from the launching intent into a new CrashReportData and passes it to
 * ErrorDialogs to show the report dialog. It also answers ReportStateProvider queries with that
 * data's state string. Extras that are absent or of the wrong type leave their fields null.
 */
package crashreport;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;

import app.util2.AppUtils;

/**
 * A class that shows the Crash Report prompt
 */
public final class CrashReportActivity extends AppCompatActivity implements ErrorDialogs.ReportStateProvider {

	/**
	 * Null until onCreate runs, so getReportState must not be called before then.
	 */
	public CrashReportData reportData;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		reportData = new CrashReportData();
		final ExecutorService executor = AppUtils.executor;
		// The caller must put a Throwable under this key because the cast is unchecked; a missing
		// extra yields null.
		reportData.setThrowable(
				(Throwable)intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.throwable"));
		Serializable extra = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.temp_dir");
		// instanceof is false for null, so a missing extra keeps tempDir null, which
		// ReportClickListener.setupButton treats as nothing to send.
		if (extra instanceof File) {
			reportData.setTempDir((File)extra);
		}

		extra = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.opened_doc");
		if (extra instanceof File) {
			reportData.setOpenedDoc((File)extra);
		}

		extra = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.native_dump");
		if (extra instanceof File) {
			reportData.setNativeDump((File)extra);
		}

		extra = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.state");
		if (extra instanceof String) {
			reportData.setState((String)extra);
		}

		reportData.setFileId(intent.getStringExtra("com.fenlerel.office.exceptions.extra.soldatra.file.id.extra"));
		reportData.setFileOwner(intent.getStringExtra("com.fenlerel.office.exceptions.extra.soldatra.file.owner.extra"));
		// the opened document name is read but not kept
		intent.getStringExtra("com.fenlerel.office.exceptions.extra.opened_doc_name");
		// Runs last so the dialog receives the fully filled data object.
		ErrorDialogs.showReportDialog(this, new ErrorDialogs.ReportCallback(this), reportData);
	}

	@Override
	public final String getReportState() {
		return reportData.getState();
	}

}
