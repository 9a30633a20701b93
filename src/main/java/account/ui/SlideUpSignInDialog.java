/*
 * Shows the sign-in dialog as a bottom sheet that flies in from the bottom on creation and flies
 * out before it closes. Tapping outside the content sends action 1 to the dialog. A
 * SheetStateCallback follows the sheet's state changes.
 */
package account.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.core.ActionClickListener;
import app.prefs.OnDoneListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.soldatra.R;

public final class SlideUpSignInDialog extends SignInDialog {
    public static final int defaultMode = 0;
    /**
     * When false, dismiss closes at once with no fly-out animation.
     */
    public boolean animateOnDismiss = true;
    public View contentView;
    public View wrapperView;

    public SlideUpSignInDialog(ConnectManager connectClient, boolean explicit, int flags, boolean signUpEnabled, String type, OnDoneListener listener) {
        super(connectClient, explicit, flags, signUpEnabled, type, listener);
        contentView = findViewById(R.id.view_group_layout);
        wrapperView = findViewById(R.id.view_group_wrapper);
        findViewById(R.id.out_content_view).setOnClickListener(new ActionClickListener(this, 1));
        // Setting a listener, even null, makes the view clickable, so taps on the content are
        // consumed and do not reach the outside view behind it.
        findViewById(R.id.in_content_view).setOnClickListener(null);

        BottomSheetBehavior.from(wrapperView).addBottomSheetCallback(new SheetStateCallback(this));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fly_in_bottom);
        contentView.startAnimation(animation);
    }

    @Override
    public final void dismiss() {
        if (animateOnDismiss) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fly_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The real dismiss runs only when the fly-out animation has finished.
                    SlideUpSignInDialog.super.dismiss();
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {

                }

                @Override
                public final void onAnimationStart(Animation animation) {

                }
            });
            contentView.startAnimation(animation);
        } else {
            super.dismiss();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.connect_dialog_wrapper_sign_in_bottom_sheet;
    }

    @Override
    public final int getSignInLayoutRes() {
        return R.layout.connect_dialog_signin_bottom_sheet;
    }
}
