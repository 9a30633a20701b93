/*
 * Starts a ResultTask asynchronously once a permission is granted; a denial does nothing. Both
 * result callbacks share one path.
 */
package navigation;

import app.concurrent.ResultTask;
import app.core.PermissionCallback;

public final class TaskTriggerCallback
    implements
    PermissionCallback {

    public final ResultTask task;


    @Override
    public final void onPermissionResult(
    final boolean isPermissionGranted) {

        if (!isPermissionGranted)
            return;

        task.executeAsync();
    }


    @Override
    public final void onRequestResult(
    final boolean isAllowed,
    final boolean isNeverAskAgain) {

        // isNeverAskAgain is ignored, so only whether access was allowed decides.
        onPermissionResult(isAllowed);
    }


    public TaskTriggerCallback(
    final ResultTask task) {

        this.task = task;
    }
}
