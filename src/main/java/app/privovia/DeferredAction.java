/*
 * Pairs one target object with an integer selector as a Runnable, so that run can later perform
 * one fixed call on that target. The calls are: pressing back on a progress activity, opening a
 * ConditionVariable, checking storage permission, running a retry loader, showing a promo, showing
 * a file-not-found toast, refreshing a fragment's browser view, restarting a search loader,
 * removing a file's offline availability, or showing a dialog built from a builder. The type that
 * target must have depends entirely on actionId, so the two must be chosen together when the
 * object is built.
 */
package app.privovia;

import android.app.Dialog;
import android.content.Context;
import android.os.ConditionVariable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.FcOfficeFiles;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import navigation.BrowserView;
import filesource.FileEntry;
import deepsearch.DeepSearchLoader;
import app.util2.DialogUtils;

/**
 * Runs one of several deferred actions on its target, chosen by the action id.
 */
public final class DeferredAction implements Runnable {

    /**
     * Selects the branch in run. Values 0 to 8 are named cases, and any other value, negative ones
     * included, falls to the dialog branch.
     */
    public final int actionId;

    public final Object target;

    public DeferredAction(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void run() {
        // Each branch casts target to the type it expects. A target of the wrong type therefore
        // fails with ClassCastException only when run executes, not at construction.
        switch (actionId) {
            case 0:
                ((PrivoViaProgressActivity) target).onBackPressed();
                break;
            case 1:
                ((ConditionVariable) target).open();
                break;
            case 2:
                ((ConverterActivity) target).checkStoragePermission();
                break;
            case 3:
                ((GoPremiumMD) target).retryLoader.run();
                break;
            case 4:
                ((SoldaTraBrowser) target).showPromoIfEligible();
                break;
            case 5:
                // FcOfficeFiles serves as the Context that both resolves the string resource and
                // hosts the toast.
                Context context = (FcOfficeFiles) target;
                Toast.makeText(context, String.format(context.getString(R.string.file_not_found), ""), Toast.LENGTH_LONG).show();
                break;
            case 6:
                // The fragment's browser view is refreshed.
                BrivaRia fragment = (BrivaRia) target;
                BrowserView browserView = fragment.container;
                browserView.refreshCurrentView();
                break;
            case 7:
                ((DeepSearchLoader) target).restart(true);
                break;
            case 8:
                FileEntry entry = (FileEntry) target;
                UriOps.accountApi.removeFileAvailableOffline(entry.getUri(), -1, null);
                break;
            default:
                Dialog dialog = ((AlertDialog.Builder) target).create();
                // Touches outside the dialog do not cancel it.
                dialog.setCanceledOnTouchOutside(false);
                DialogUtils.show(dialog);
                break;
        }
    }

}
