/*
 * Dialog dismiss listener that finishes the given activity. The only constructor sets
 * finishActivity to true, so every dismissal ends that activity.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityOnDismiss implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final boolean finishActivity;

    public FinishActivityOnDismiss(Activity activity) {
        this.finishActivity = true;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.finishActivity) {
            this.activity.finish();
        }
    }
}
