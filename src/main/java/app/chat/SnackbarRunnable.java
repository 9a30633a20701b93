/*
 * Shows a long snackbar with one action when run, created against the view that anchorId finds in
 * the given activity. When an anchor view is supplied, the snackbar's layout params are replaced
 * so it is anchored to the bottom navigation, to its top edge while the anchor view is visible and
 * to its bottom edge otherwise. All inputs are captured at construction, so the runnable can be
 * posted and run later.
 */
package app.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.soldatra.R;

public final class SnackbarRunnable implements Runnable {
    public final int duration;
    public final CharSequence message;
    public final CharSequence actionText;
    public final View.OnClickListener actionListener;
    public final Activity activity;
    public final View anchorView;
    public final int anchorId;

    public SnackbarRunnable(CharSequence message, CharSequence actionText, View.OnClickListener actionListener,
                            Activity activity, View anchorView, int anchorId) {
        this.duration = Snackbar.LENGTH_LONG;
        this.message = message;
        this.actionText = actionText;
        this.actionListener = actionListener;
        this.activity = activity;
        this.anchorView = anchorView;
        this.anchorId = anchorId;
    }

    @Override
    public void run() {
        // anchorId must resolve to a view in the activity's current layout, since Snackbar.make
        // searches upward from that view for a parent to attach to.
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(anchorId),
                            message, duration);
        if (anchorView != null) {
            final View snackbarLayout
                    = snackbar.getView();
            // CoordinatorLayout params only take effect when the snackbar's parent is a
            // CoordinatorLayout.
            CoordinatorLayout.LayoutParams params =
                    new CoordinatorLayout.LayoutParams(
                            CoordinatorLayout.LayoutParams.MATCH_PARENT,
                            CoordinatorLayout.LayoutParams.WRAP_CONTENT);
            // The anchor is always the bottom navigation; anchorView itself only decides the
            // anchor gravity.
            params.setAnchorId(R.id.bottom_navigation);
            params.gravity = Gravity.TOP;
            // Visibility is checked at run time, not when the runnable was built.
            if (anchorView.getVisibility() == View.VISIBLE)
                params.anchorGravity = Gravity.TOP;
            else
                params.anchorGravity = Gravity.BOTTOM;
            snackbarLayout.setLayoutParams(params);
        }
        snackbar.setAction(actionText, actionListener);
        com.android.billingclient.api.p_2.x(snackbar);
        com.android.billingclient.api.p_2.u(snackbar);
        snackbar.show();
    }
}
