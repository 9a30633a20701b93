/*
 * Drives the crash dialog's button through three states. The first click shows the throwable's
 * class name and either hides the button when there is no temp dir or turns it into a send button.
 * The next click sends the report through ReportSender, or first asks whether to include the
 * opened document when there is one. The same instance listens to that yes/no dialog. Send
 * failures are printed and not rethrown.
 */
package crashreport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import java.io.File;

public final class ReportClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	private static final int STATE_SHOW_DETAILS = 0;

	private static final int STATE_SEND_REPORT = 1;

	private static final int STATE_OK = 2;

	/**
	 * onClick has no case for STATE_OK, so clicks in that state do nothing.
	 */
	public int state = STATE_SHOW_DETAILS;

	public final Context context;

	@NonNull
	public final CrashReportData reportData;

	public ReportClickListener(Context context, @NonNull CrashReportData reportData) {
		this.context = context;
		this.reportData = reportData;
	}

	public final void setupButton(Button button) {
		// The details view is found through the button's root view. The throwable must be non-null
		// here because its class name is read.
		final TextView detailsText = button.getRootView().findViewById(R.id.detailsText);
		detailsText.setText(reportData.getThrowable().getClass().getName());
		detailsText.setVisibility(View.VISIBLE);

		if (reportData.getTempDir() == null) {
			button.setVisibility(View.GONE);
			state = STATE_OK;
		} else {
			button.setText(R.string.send_report);
			state = STATE_SEND_REPORT;
		}
	}

	@Override
	public final void onClick(View v) {
		switch (state) {
			case STATE_SHOW_DETAILS:
				setupButton((Button)v);
				break;

			case STATE_SEND_REPORT:
				Activity activity = ViewUtils.findActivity(v.getContext());

				final File openedDoc = reportData.getOpenedDoc();
				if (openedDoc == null) {
					try {
						// saveCopy is false because there is no opened document to include.
						new ReportSender(reportData, false, context).send(activity);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					// The document's File is formatted into the question text.
					String message = activity.getString(R.string.include_opened_document, openedDoc);
					new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton(R.string.yes, this)
							.setNegativeButton(R.string.no, this)
							.show();
				}

				break;
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cast holds because this listener is only registered on the AlertDialog built above.
		Activity activity = ViewUtils.findActivity(((AlertDialog)dialog).getContext());
		// Any button other than positive, such as "no", gives false.
		final boolean saveCopy = which == DialogInterface.BUTTON_POSITIVE;

		try {
			new ReportSender(reportData, saveCopy, context).send(activity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
