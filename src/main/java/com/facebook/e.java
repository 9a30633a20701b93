package com.facebook;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.SortByBottomActivity;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;
import com.fenlerel.monetization.MonetizationUtils;

import app.util2.AppUtils;

import app.features.FeatureFlags;

import java.util.Objects;

import app.promo.PromoTracker;

import app.util.ActivityHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener that performs one of several unrelated actions, selected by {@code kind},
 * on the captured target.
 */
public final class e implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public e(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 1 to 3 have their own case. Any other value treats the target as an
        // `MdPromoDialog`.
        switch (this.kind) {
            case 1:
                SortByBottomActivity sortByBottomActivity = (SortByBottomActivity) this.target;
                Intrinsics.checkNotNullParameter(sortByBottomActivity, "this$0");
                sortByBottomActivity.close();
                return;
            case 2:
                UploadLimitDialogFragment uploadLimitDialogFragment = (UploadLimitDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(uploadLimitDialogFragment, "this$0");
                // The click is routed into the fragment's own two-argument `onClick`, with the
                // fragment as the first argument and -1 as the second.
                uploadLimitDialogFragment.onClick(uploadLimitDialogFragment, -1);
                return;
            case 3:
                VaultLoginFullScreenDialog vaultLoginFullScreenDialog = (VaultLoginFullScreenDialog) this.target;
                // `performClick` runs the view's normal click handling, as if the user had tapped
                // it.
                vaultLoginFullScreenDialog.vaultSdCheckBox.performClick();
                return;
            default:
                MdPromoDialog mdPromoDialog = (MdPromoDialog) this.target;
                Intrinsics.checkNotNullParameter(mdPromoDialog, "this$0");
                PromoTracker promoTracker = mdPromoDialog.promoTracker;
                // The dismissed flag and the "getApp" action are recorded before the dialog is
                // dismissed and the link opened.
                promoTracker.dismissed = true;
                promoTracker.sendAction("getApp");
                mdPromoDialog.dismiss();
                Context context = mdPromoDialog.getContext();
                // This throws NullPointerException when `FeatureFlags.host` is null, so the link
                // is never opened.
                Objects.requireNonNull(FeatureFlags.host);
                // The view intent is launched through `startContextSafe`. The URL gets UTM
                // parameters with "PromoDialogFC" as the source.
                ActivityHelper.startContextSafe(context, AppUtils.createViewIntent(Uri.parse(MonetizationUtils.addUtmParams(null, "PromoDialogFC"))));
                return;
        }
    }
}
