/*
 * Full-screen vault onboarding dialog. On phones it tints the status bar from the theme and locks
 * portrait; on tablets it fills the height and cancels on outside touch. The status bar color from
 * before the dialog is saved and put back on dismiss. Its button's VaultLoginClickListener sets
 * keepOrientation, so onStop then keeps the portrait lock. The listener also sets the shown-once
 * flag that shouldShowOnboarding reads.
 */
package app.files;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.DeferredTaskRunnable;
import com.fenlerel.android.UiTaskRunnable;
import com.fenlerel.android.ui.DismissClickListener;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;
import com.fenlerel.office.ui.FullscreenDialog;

import app.util2.DialogUtils;

import prefs.PrefsStore;

public final class VaultOnboardingDialog extends FullscreenDialog {
    /**
     * Holds the "vault_onboarding_dialog_shown_once" flag; shouldShowOnboarding opens the store
     * under the same name.
     */
    public static final SharedPreferences prefs = PrefsStore.getPreferences(VaultOnboardingDialog.class.getName());
    public Activity activity;
    /**
     * When true, onStop does not release the portrait lock.
     */
    public boolean keepOrientation = false;
    public ConfigurationHandlingLinearLayout.ConfigurationChangeHandler configurationListener;
    public View contentView;
    /**
     * The container of the dialog's content in its layout.
     */
    public ViewGroup containerView;
    /**
     * Captured only on phones; it stays 0 on tablets, where applyStatusBarColor does nothing
     * anyway.
     */
    public int savedStatusBarColor;

    public VaultOnboardingDialog(Activity activity, @Nullable Uri[] uriArr, @Nullable String str) {
        super(activity, 0, R.layout.vault_onboarding_dialog_layout, false);
        this.activity = activity;
        View inflate = getLayoutInflater().inflate(R.layout.vault_onboarding_dialog_layout, (ViewGroup) null);
        this.contentView = inflate;
        setContentView(inflate);
        ConfigurationHandlingLinearLayout.ConfigurationChangeHandler handler = new ConfigurationHandlingLinearLayout.ConfigurationChangeHandler(getContext(), new DeferredTaskRunnable(this, 3));
        this.configurationListener = handler;
        ((ConfigurationHandlingLinearLayout) this.contentView).setOnConfigurationChangedListener(handler);
        // Runs after setContentView, because it reads the content view's layout params.
        fitContentHeight();
        this.containerView = (ViewGroup) this.contentView.findViewById(R.id.container);
        if (!DialogUtils.isTablet(activity, false)) {
            // Saved before the next call overwrites the color, so dismiss can restore it.
            this.savedStatusBarColor = activity.getWindow().getStatusBarColor();
        }
        // -1 makes applyStatusBarColor resolve the theme's premium dialog status bar color.
        applyStatusBarColor(activity, -1);
        this.contentView.findViewById(R.id.vault_onboarding_btn).setOnClickListener(new VaultLoginClickListener(this, uriArr, str, activity));
        ImageView imageView = (ImageView) this.contentView.findViewById(R.id.fc_vault_onboarding_back_button);
        imageView.setColorFilter(ContextCompat.getColor(activity, R.color.color_484848_ffffff), PorterDuff.Mode.SRC_IN);
        imageView.setOnClickListener(new DismissClickListener(this, 1));
        LottieAnimationView lottieAnimationView = (LottieAnimationView) this.contentView.findViewById(R.id.fc_vault_onboarding_image);
        // A UI task on the animation view is posted 500 ms later on the main handler.
        BaseApplication.mainHandler.postDelayed(new UiTaskRunnable(lottieAnimationView, 3), 500L);
        if (!DialogUtils.isTablet(BaseApplication.get(), false)) {
            // Locked to portrait here; onStop releases the lock again
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }
        } else {
            // On tablets the dialog stays unlocked and is cancelled by a touch outside it.
            setCanceledOnTouchOutside(true);
        }
    }

    @TargetApi(21)
    public final void applyStatusBarColor(Activity activity, int i) {
        if (!DialogUtils.isTablet(activity, false)) {
            if (i == -1) {
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.premium_dialog_status_bar_color, typedValue, true);
                i = ContextCompat.getColor(activity, typedValue.resourceId);
            }
            activity.getWindow().setStatusBarColor(i);
        }
    }

    public final void fitContentHeight() {
        if (DialogUtils.isTablet(getContext(), false)) {
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            // This applies on tablets only.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.contentView.setLayoutParams(layoutParams);
        }
    }

    public static boolean shouldShowOnboarding() {
        // True until VaultLoginClickListener stores the shown-once flag; the default false means a
        // fresh install shows onboarding.
        return !PrefsStore.getPreferences(VaultOnboardingDialog.class.getName()).getBoolean("vault_onboarding_dialog_shown_once", false);
    }

    @Override
    public final void dismiss() {
        // The original status bar color is restored before the dialog closes.
        applyStatusBarColor(this.activity, this.savedStatusBarColor);
        super.dismiss();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Tablets never locked orientation; keepOrientation means the login screen still needs the
        // lock.
        if (DialogUtils.isTablet(BaseApplication.get(), false) || this.keepOrientation) {
            return;
        }
        try {
            // Unspecified hands orientation back to the system.
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Throwable unused) {
        }
    }
}
