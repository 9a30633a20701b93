/*
 * Activity that shows modal progress for one task run by a bound service. onCreate reads the task
 * id and options, then binds to the service class named in the serviceClassName extra.
 * onServiceConnected registers this activity as listener on the binder and on the service's
 * PrivoViaService manager, and resumes the task. Progress for the matching id is posted to the UI
 * thread, and updateProgress keeps a single progress dialog unless an error dialog is showing.
 * Cancel asks the service to cancel the task and Hide detaches from it; both then finish, and
 * onDestroy removes the registrations and unbinds.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;

import app.dialog.MaterialProgressDialog;
import app.privovia.DeferredAction;
import app.privovia.PrivoViaService;
import app.privovia.TaskFinishListener;
import app.privovia.TaskStatus;
import app.tasks.TaskRunnable;
import app.util2.AppUtils;
import app.util2.DialogUtils;

public class PrivoViaProgressActivity extends AppCompatActivity implements
        TaskFinishListener, ServiceConnection, DialogInterface.OnClickListener,  TaskServiceBinder.TaskProgressListener{

	/**
	 * Intent action built from the app's package name and computed once, when the class loads.
	 */
	public static final String actionName = BaseApplication.get().getPackageName() + ".ACTION_MODAL_TASK_PROGRESS";
	
	public MaterialProgressDialog progressDialog;
	public AlertDialog errorDialog;
	public int taskId;

	public boolean bound;
	public Class serviceClass;

	public PrivoViaService privoVia;
	public TaskServiceBinder taskBinder;
	public PrivoViaService taskCallbacks;

	/**
	 * Set to false by the no-hide extra, which removes the Hide button from the progress dialog.
	 */
	public boolean hideEnabled = true;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean monetizationEnabled = MonetizationUtils.enabled;

		if (getIntent().hasExtra("no-hide")) {
			hideEnabled = false;
		}
		
		// Runs before binding, so taskId is already set when onServiceConnected uses it.
		handleIntent(getIntent());
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(view);
		
		try {
			String className = getIntent().getStringExtra("serviceClassName");
			if (className != null) {
				serviceClass = Class.forName(className);
				Intent taskService = new Intent(this, serviceClass);
				// BIND_AUTO_CREATE starts the service if needed. Without a class name the activity
				// stays unbound and shows only its initial dialog.
				bindService(taskService, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			}
		} catch (ClassNotFoundException e) {
		    // An unknown class name finishes the activity immediately.
		    Debug.assertCause(e);
		    finish();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		// Unregisters from the binder and the manager before unbinding, while those references are
		// still set.
		if (bound) {
			taskBinder.listenersByTask.remove(this);
		    privoVia.detachTask(taskId, this);
			unbindService(this);
			bound = false;
			privoVia = null;
			taskBinder = null;
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent may carry a different taskId, so the task is resumed under the updated
		// id.
		handleIntent(intent);
		if (privoVia != null) {
			privoVia.resumeTask(taskId, this);
		}
	}

	public final void handleIntent(Intent intent) {
		// A missing taskId reads as -1.
		taskId = intent.getIntExtra("taskId", -1);
		// Error mode replaces any open dialog with a non-cancelable alert. Cancel, and Hide when
		// show_hide_button is set, both go to onClick.
		if (intent.getBooleanExtra("show_error", false)) {
			if (progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (errorDialog != null && errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
			boolean showRetry = intent.getBooleanExtra("show_hide_button", false);
			String errMess = intent.getStringExtra("error_text");
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(AppUtils.getTintedDrawable(R.drawable.ic_warning, R.color.grey_757575));
			b.setTitle(getString(R.string.error_dialog_title));
			b.setCancelable(false);
			b.setNegativeButton(R.string.cancel, this);
			if (showRetry)
				b.setNeutralButton(R.string.hide, this);
			b.setMessage(errMess);
			errorDialog = b.create();
			DialogUtils.showDialog(errorDialog);
			return;
		}
		
		String defaultMessage = intent.getStringExtra("default_message");
		// Without an error, starts from a finished status, so updateProgress shows an
		// indeterminate dialog titled with default_message, or an empty title.
		TaskStatus initialStatus = new TaskStatus();
		initialStatus.finished = true;
		initialStatus.title = defaultMessage == null ? "" : defaultMessage;
		updateProgress(initialStatus);
	}

	@Override
	public final void onBackPressed() {
		if (Debug.checkAssert(!hideEnabled) && taskCallbacks != null) {
			taskCallbacks.cancelTask(taskId);
		}
		super.onBackPressed();
	}


	@Override
	public final synchronized void onTaskStarted() {
		if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;
		}
	}

	@Override
	public final void onTaskStarted(int id) {}

	@Override
	public final void onTaskProgress(int id, TaskStatus status) {
		// Updates for any other task id are ignored.
		if (id == taskId) {
			runOnUiThread(new TaskRunnable(this, status, 1));
		}
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		if (service instanceof TaskServiceBinder) {
			TaskServiceBinder binder = (TaskServiceBinder) service;
			this.taskBinder = binder;
			this.privoVia = binder.manager;
			if (privoVia.tasks.size() <= 0) {
				finish();
			}
			taskCallbacks = privoVia;
			// Manager callbacks and binder progress both route back to this activity.
			// registerListener may deliver the last stored status immediately.
			taskCallbacks.progressListener = this;
			privoVia.resumeTask(taskId, this);
			binder.registerListener(this, taskId);
			bound = true;
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
	    // Clears the references after a disconnect, so onDestroy skips unregistering and
	    // unbinding.
	    privoVia.detachTask(taskId, this);
        privoVia = null;
        taskBinder = null;
        bound = false;
	}

	@Override
	public final void onTaskClosed() {
		finish();
	}

	public final synchronized void updateProgress(TaskStatus status) {
		TaskStatus lastStatus = status;
		// keep an error dialog on screen unless the new status reports a failure
		if (errorDialog != null && errorDialog.isShowing() && !lastStatus.failed) {
			return;
		}
		if (progressDialog != null) {
			ProgressBar bar = progressDialog.progressBar;
			// An indeterminate dialog is rebuilt once real progress arrives; pendingIndeterminate
			// is checked when the bar does not exist yet. Example: the initial finished status
			// shows an indeterminate dialog, and the first unfinished status dismisses it and
			// creates a determinate horizontal one.
			if ((bar != null ? bar.isIndeterminate() : progressDialog.pendingIndeterminate) && !status.finished) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		if (progressDialog == null) {
			progressDialog = new MaterialProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);			
			// With hiding off, a DeferredAction is set as the cancel callback in place of the Hide
			// button.
			if (hideEnabled)
				progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.hide), this);
			else
				progressDialog.cancelCallback = new DeferredAction(this, 0);

			progressDialog.progressStyle = ProgressDialog.STYLE_HORIZONTAL;
			// The dialog is indeterminate only when created for a finished status, which shows the
			// title instead of counts.
			progressDialog.setIndeterminate(status.finished);
		}
		if (status.finished) {
			progressDialog.setMessage(status.title);
		} else {
			String message = status.message;
			if (message == null || message.isEmpty()) {
				// An empty or null message becomes a single space instead of clearing the text.
				message = " ";
			}
			progressDialog.setMessage(message);
			// Stores status.enabled as sizeFormat and picks the matching format: a string pair for
			// sizes, otherwise an integer pair.
			if (progressDialog.sizeFormat = status.enabled) {
				progressDialog.progressFormat = "%1s / %2s";
			} else {
				progressDialog.progressFormat = "%1d/%2d";
			}
			// endTime and startTime serve as the maximum and the current progress, narrowed to
			// int.
			progressDialog.setMax((int) status.endTime);
			progressDialog.setProgress((int) status.startTime);
		}
		if (!progressDialog.isShowing()) {
			DialogUtils.showDialog(progressDialog);
		}
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Before the service connects, taskCallbacks is null, so the buttons only close the dialog
		// and the activity.
		if (taskCallbacks != null) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				taskCallbacks.cancelTask(taskId);
			} else if (which == DialogInterface.BUTTON_NEUTRAL && privoVia != null) {
				privoVia.detachTask(taskId, this);
			}
		}
		// Synchronized like updateProgress, so a progress update cannot reuse a dialog while it is
		// being cleared.
		synchronized (this) {
			dialog.dismiss();
			progressDialog = null;
			errorDialog = null;
		}
		finish();
	}



}
