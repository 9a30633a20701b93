/*
 * Builds, but does not show, a snackbar naming the logged-in account's email, placed in a
 * coordinator layout and optionally above an anchor view; it returns null when no email is known.
 */
package com.fenlerel.monetization;

import com.fenlerel.android.BaseApplication;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.consent.AdsConsentActivity;

public class SnackbarAccountActivity extends AdsConsentActivity
{
    @Nullable
    public Snackbar showAccountSnackbar(final @IdRes int coordinatorLayoutId,
                                        final @Nullable View anchorView)
    {
        final String accountMail = BaseApplication.getLoginInstance().getUserEmail();

        if (TextUtils.isEmpty(accountMail))
            return null;

        // Both texts come from string resources, and the message is formatted with the email and
        // then the action text.
        String action = BaseApplication.get().getString(2131951955);
        String msg = BaseApplication.get().getString(2131958769, accountMail, action);

        // Without an anchor the id is View.NO_ID and the height 0, so the snackbar sits at the
        // bottom with only the 8 dp margin.
        final @IdRes int anchorId = (anchorView != null) ? anchorView.getId() : View.NO_ID;
        final int anchorHeight = (anchorView != null) ? anchorView.getHeight() : 0;

        View coordinatorLayoutView = findViewById(coordinatorLayoutId);
        // Stays for 7000 ms once shown; coordinatorLayoutId is expected to resolve to a view in
        // this activity for Snackbar.make to find a parent.
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, msg, 7000);

        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setAnchorId(anchorId);     // the id of the view the Snackbar should be anchored to
        params.gravity = (anchorView != null) ? Gravity.TOP : Gravity.BOTTOM;    // snap Snackbar to the top of anchor view
        // Lifts the bar by the anchor's height plus 8 dp, e.g. a 100 px anchor gives 100 px plus 8
        // dp in pixels.
        params.bottomMargin = anchorHeight + app.util2.DimensionUtils.dpToPx(8.0F);
        params.leftMargin = params.rightMargin = app.util2.DimensionUtils.dpToPx(4.0F);
        // anchorGravity also checks that the anchor is visible when the snackbar is built, while
        // gravity only checks that an anchor was given.
        params.anchorGravity = (anchorView != null && anchorView.getVisibility() == View.VISIBLE) ?
                Gravity.TOP : Gravity.BOTTOM;
        snackbar.getView().setLayoutParams(params);
        return snackbar;
    }
}
