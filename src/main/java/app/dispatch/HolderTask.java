/*
 * A single-target adapter whose role is fixed by which interface method is called; the one stored
 * object is cast to the type that role expects. In the guard it loads client metrics, for the
 * accounts loader it publishes a list to LiveData, as a network action it opens the SMS
 * verification dialog, and as a task listener it finishes a queued service request.
 */
package app.dispatch;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import account.ui.AddPhoneNumberDialog;
import account.ui.PhoneVerificationSmsDialog;
import cloud.AccountsLoader;
import app.connect.NetworkActions;
import app.util2.DialogUtils;
import messaging.ServiceConstants;
import messaging.ServiceQueue;
import persistence.MetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import java.util.ArrayList;

public final class HolderTask implements SynchronizationGuard.CriticalSection, OnCompleteListener,
        NetworkActions.NetworkAction, AccountsLoader.Listener {
    public final Object target;

    public HolderTask(Object obj) {
        this.target = obj;
    }

    @Override
    public final Object execute() {
        // The loaded metrics become the critical section's return value, which the guard hands
        // back to its caller.
        return ((MetricsStore) this.target).loadClientMetrics();
    }

    @Override
    public final void onLoaded(ArrayList list) {
        ((MutableLiveData) this.target).setValue(list);
    }

    @Override
    public final void perform() {
        AddPhoneNumberDialog dialog = (AddPhoneNumberDialog) this.target;
        int typePhone = AddPhoneNumberDialog.TYPE_PHONE;
        // The new dialog gets the phone dialog itself along with its connection, the full number
        // and the initial number, so it can refer back to the dialog that opened it.
        DialogUtils.show(new PhoneVerificationSmsDialog(dialog.connect, dialog, dialog.getFullPhoneNumber(), dialog.initialPhone));
    }

    @Override
    public final void onComplete(Task task) {
        ServiceQueue.Request request = (ServiceQueue.Request) this.target;
        int flags = ServiceConstants.FLAGS;
        // The request is finished whatever the task's outcome, because the task is never checked
        // for success.
        request.finish();
    }
}
