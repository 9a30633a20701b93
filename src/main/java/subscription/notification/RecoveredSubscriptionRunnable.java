/*
 * Tells a premium user on the given activity that their subscription payment was recovered. If the
 * activity is a CoordinatorHost with a coordinator layout, an indefinite snackbar with an OK
 * action is shown. Otherwise a yes/no checkbox dialog is attached through the activity's dialog
 * handler. Both paths clear the stored SUBSCRIPTION_RECOVERED notification and its data, and any
 * Throwable during the run is swallowed.
 */
package subscription.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.ui.CoordinatorHost;
import com.fenlerel.android.ui.DismissClickListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

import app.accounts.DialogAttachment;
import app.dialog.YesNoCheckboxDialog;
import com.fenlerel.libfilemng.DialogDismissHandler;

public final class RecoveredSubscriptionRunnable implements Runnable {
    public final Activity activity;

    /**
     * Dialog path: it clears the recovered notification in onCreate, so the clearing happens only
     * once the dialog is created.
     */
    public static final class RecoveredSubscriptionActivity extends YesNoCheckboxDialog {
        public RecoveredSubscriptionActivity(Context context) {
            super(context, 0, R.string.notification_payment_recovered2);
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SubscriptionNotifications.clearNotificationIfMatches("SUBSCRIPTION_RECOVERED", true);
        }
    }

    public RecoveredSubscriptionRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing is shown when the licence is no longer premium.
        if(!LicenseManager.getInstance().isPremium()) {
            return;
        }

        try {
            boolean showAlert = true;

            if ((activity instanceof CoordinatorHost)) {
                View coordinator = ((CoordinatorHost) activity).getCoordinatorLayout();

                if(coordinator != null) {
                    // This is set only once a coordinator exists, so a host whose layout is null
                    // still falls back to the dialog.
                    showAlert = false;

                    Snackbar snackbar = Snackbar.make(coordinator, coordinator.getResources().getText(R.string.notification_payment_recovered2), Snackbar.LENGTH_INDEFINITE);

                    SubscriptionNotifications.clearNotificationIfMatches("SUBSCRIPTION_RECOVERED", true);

                    View left_nav = ((CoordinatorHost) activity).getView();

                    // With a host view, the snackbar is anchored to it with top gravity. The
                    // anchor gravity is the top of a visible view and the bottom of a hidden one.
                    // Without a host view, the snackbar keeps its default placement.
                    if(left_nav != null) {
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.setAnchorId(left_nav.getId());
                        params.gravity = Gravity.TOP;

                        if(left_nav.getVisibility() == View.VISIBLE) {
                            params.anchorGravity = Gravity.TOP;
                        } else {
                            params.anchorGravity = Gravity.BOTTOM;
                        }

                        snackbar.getView().setLayoutParams(params);
                        snackbar.getView().requestLayout();
                    }

                    snackbar.setAction(R.string.ok, new DismissClickListener(snackbar, 2));
                    snackbar.show();
                }
            }

            if(showAlert) {
                DialogDismissHandler handler = DialogDismissHandler.DialogHandlerResolver.resolve(activity);
                RecoveredSubscriptionActivity dlg = new RecoveredSubscriptionActivity(activity);
                handler.attachDialog(new DialogAttachment(dlg));
            }
        } catch (Throwable t) {
            //ignored
        }
    }
}
