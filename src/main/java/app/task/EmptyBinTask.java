/*
 * Runs as a PrivoVia background task. setCallback stores the TaskNotifier and starts execution on
 * DialogUtils.EXECUTOR, and runTask keeps any failure in error. Then onTaskComplete or onCancelled
 * reports to the PasteResultListener returned by finishTask, and nothing is reported when that
 * listener is null. A single TaskStatus titled with the empty-bin string is published before the
 * server call.
 */
package app.task;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.DummyMessageThrowable;
import com.fenlerel.updatemanager.DirUpdateManager;

import accounts.CloudUris;

import app.cloud.api.CloudCallTask;

import files.api.FilesApi;

import app.privovia.PrivoVia;
import app.privovia.BaseTaskHandle;
import app.privovia.PrivoViaService;
import app.privovia.TaskNotifier;
import app.privovia.TaskStatus;
import app.util2.DialogUtils;

/**
 * Empties the bin through the cloud api (its isFeatureEnabled call is the bin purge) and fails if
 * the server answers false. Otherwise it sends a directory update for CloudUris.collectionsUri.
 */
public final class EmptyBinTask
    extends PrivoVia {
  /**
   * Must be set by setCallback before execution, since every callback casts it.
   */
  public TaskNotifier connection;
  public Throwable error;
  public TaskStatus progress;

  @Override
  public final void onProgressUpdate(TaskStatus[] values_) {
    TaskStatus[] values = values_;
    TaskStatus status = values[0];
    if (status != null) {
      // connection must be a PrivoViaService.TaskHandle. A null first status is skipped.
      TaskNotifier taskNotifier = this.connection;
      ((PrivoViaService.TaskHandle) taskNotifier).updateProgress(status);
    }
  }

  @Override
  public final void setCallback(TaskNotifier connection_) {
    TaskNotifier connection = connection_;
    // Stored first, because the progress and completion callbacks read it.
    this.connection = connection;
    executeOnExecutor(DialogUtils.EXECUTOR, new Void[0]);
  }

  @Override
  public final void runTask() {
    try {
      // keeps the CanceledException handler below reachable for the compiler
      if (false) {
        throw (CanceledException) null;
      }
      TaskStatus status = new TaskStatus();
      this.progress = status;
      status.finished = true;
      status.title = BaseApplication.getStringById(R.string.empty_bin_progress);
      // The title is published before the server call, so progress shows while it runs.
      updateProgress();

      FilesApi api = BaseApplication.getLoginInstance().getFilesApi();
      // isFeatureEnabled is the bin purge. The call result is cast to Boolean. A false result
      // throws DummyMessageThrowable, which is stored as the error.
      if (!(Boolean) ((CloudCallTask) (Object) api.isFeatureEnabled()).execute()) {
        throw new DummyMessageThrowable();
      }
      // The update is sent only after the server reports true.
      DirUpdateManager.sendUpdate(CloudUris.collectionsUri);
    } catch (com.fenlerel.office.exceptions.CanceledException canceledException) {
      // Cancellation skips both the update and error, and onCancelled reports it.
      cancel(true);
    } catch (Throwable failure) {
      this.error = failure;
    }
  }

  @Override
  public final void onTaskComplete() {
    PrivoViaManager.OpType opType = PrivoViaManager.OpType.EmptyBin;
    TaskNotifier taskNotifier = this.connection;
    PasteResultListener pasteResultListener = (PasteResultListener) ((BaseTaskHandle) taskNotifier).finishTask();
    if (pasteResultListener == null) {
      return;
    }
    // Any stored failure, including DummyMessageThrowable for a false answer, is reported as
    // Failure. A null error means Success.
    if (this.error != null)
      pasteResultListener.onPasteFinished(opType, PrivoViaManager.OpResult.Failure, null, null, this.error);
    else
      pasteResultListener.onPasteFinished(opType, PrivoViaManager.OpResult.Success, null, null, null);
  }

  @Override
  public final void onCancelled() {
    TaskNotifier taskNotifier = this.connection;
    PasteResultListener pasteResultListener = (PasteResultListener) ((BaseTaskHandle) taskNotifier).finishTask();
    if (pasteResultListener == null) {
      return;
    }
    // Cancellation is reported under OpType.PermanentDelete, while completion uses
    // OpType.EmptyBin.
    pasteResultListener.onPasteFinished(PrivoViaManager.OpType.PermanentDelete, PrivoViaManager.OpResult.Cancelled, null, null, null);
  }

  @Override
  public final void update() {
    updateProgress();
  }

  public final void updateProgress() {
    publishProgress(new TaskStatus[] { this.progress });
  }

  @Override
  public final void cancel() {
    this.cancel(true);
  }

  @Override
  public final void getActivity() {
    updateProgress();
  }

  @Override
  public final String getTicker() {
    return BaseApplication.getStringById(R.string.empty_bin_progress);
  }
}
