/*
 * Builds the sign-in screen on top of SignUpDialog. The constructor inflates the sign-in layout
 * into the inherited container, wires each provider button to its listener, styles the screen from
 * an integer login style and makes the terms text clickable. setAnimation switches the header into
 * animated mode and stores its arguments, and refreshRunnable replays it; onLayoutChange
 * reschedules that replay whenever the scroll view's bounds change. Mandatory mode refuses plain
 * dismissal: skipSignIn may keep the dialog open, and back press finishes the login activity when
 * no user exists. The status bar color captured at construction is restored in onDismiss, which
 * the setOnDismissListener override runs before any caller listener.
 */
package account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.client.ui.SignInAnimationType;
import com.fenlerel.connect.client.utils.TextureVideoView;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;
import app.connect.ConnectLog;
import app.connect.NetworkActions;
import app.connect.ThemeUtils;
import crashreport.ErrorDialogs;
import app.network.NetworkUtils;
import app.popup.ToolbarThemed;
import app.prefs.OnDoneListener;
import app.remote.ApiResult;
import app.remote.ResultCallback;
import prefs.PrefsStore;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;

import java.util.Locale;

public class SignInDialog extends SignUpDialog implements View.OnLayoutChangeListener {

    /**
     * Kept as fields so restoreButtonsAfterDelay and LoginResultCallback can re-enable them after
     * a sign-in attempt; huaweiButton is hidden at construction.
     */
    public Button facebookButton;
    public Button huaweiButton;
    public Button googleButton;
    public Button appleButton;

    /**
     * Run by skipSignIn; a non-null listener requires skippable (asserted in the constructor) and
     * also makes onBackPressed go through skipSignIn.
     */
    public OnDoneListener doneListener;
    /**
     * When true, canDismiss returns false, skipSignIn keeps the dialog open while online, and back
     * press without a signed-in user finishes the login activity.
     */
    public boolean mandatory;

    public ContentRevealOnDismissListener bindingHelper;
    /**
     * Passed on to SignInCustomDialog and continueSignUp, and returned by
     * LoginResultCallback.getAccountId.
     */
    public String pendingAccount;
    /**
     * Captured at construction; zero means nothing to restore, and onDismiss resets it to zero
     * after restoring so the restore happens at most once per capture.
     */
    public int savedStatusBarColor;
    /**
     * The last arguments given to setAnimation, replayed unchanged by refreshRunnable after each
     * layout change.
     */
    public SignInAnimationType animationType;
    public boolean animationEnabled;

    public SignInDialog(ConnectManager connectClient, boolean skippable, int loginStyle, boolean mandatory,
                        String pendingAccount, OnDoneListener doneListener) {
        // The base receives false and null here; the sign-in content itself is inflated into the
        // base container further down.
        super(connectClient, "DialogSignIn", R.string.signin_title, false, null);
        if (doneListener != null) {
            Debug.checkAssert(skippable);
        }
        this.mandatory = mandatory;
        this.pendingAccount = pendingAccount;
        this.doneListener = doneListener;

        // make skippable
        if (skippable) {
            // The right-side toolbar action is turned into a Skip control handled by
            // DialogOkClickListener; it is made focusable so it can be reached without touch.
            TextView skipView = findViewById(R.id.right_side_action);
            if (skipView != null) {
                skipView.setFocusable(true);
                skipView.setText(R.string.btn_skip);
                skipView.setTextColor(connectClient.getLoginActivity().getResources().getColor(R.color.black));
                skipView.setOnClickListener(new DialogOkClickListener(this));
            }

            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                // Removing the navigation icon leaves the Skip action as the toolbar control for
                // this dialog.
                toolbar.setNavigationIcon(null);
            }

            if (mandatory) {
                // This listener passes through the setOnDismissListener override below, so the
                // status bar restore in onDismiss still runs before it.
                setOnDismissListener(new LogoutOnDismissListener(connectClient));
            }
        }

        // Must run before the findViewById calls below, since all of those views come from this
        // inflated layout.
        LayoutInflater.from(getContext())
                .inflate(getSignInLayoutRes(), container);

        ScrollView scrollView = findViewById(R.id.scroll_view);
        // Fading disabled keeps the scrollbar visible at all times.
        scrollView.setScrollbarFadingEnabled(false);

        // Created once here and handed to each SignInCustomDialog that startVerification opens.
        bindingHelper = new ContentRevealOnDismissListener(this);

        facebookButton = findViewById(R.id.signin_fb);
        setButtonIcon(facebookButton, R.drawable.ic_facebook_logo);
        // Hidden on restricted devices unless the build is unrestricted; the click listener is
        // attached either way.
        if (DeviceUtils.isRestrictedDevice() && !VersionCompatibilityUtils.isUnrestrictedBuild()) {
            facebookButton.setVisibility(View.GONE);
        }
        facebookButton.setOnClickListener(new FacebookInitClickListener(this));

        huaweiButton = findViewById(R.id.signin_huawei);
        // Hidden unconditionally, so its icon and listener only take effect if other code makes
        // the button visible.
        huaweiButton.setVisibility(View.GONE);
        setButtonIcon(huaweiButton, R.drawable.ic_huawei_logo);
        huaweiButton.setOnClickListener(new SendCodeClickListener(this));

        googleButton = findViewById(R.id.signin_gp);
        setButtonIcon(googleButton, R.drawable.ic_google_logo);
        googleButton.setOnClickListener(new ResendClickListener(this));

        appleButton = findViewById(R.id.signin_apple);
        setButtonIcon(appleButton, R.drawable.ic_apple_icon);
        appleButton.setOnClickListener(new SendSmsClickListener(this));

        Button privateCloudLogin = findViewById(R.id.signin_email_phone);
        setButtonIcon(privateCloudLogin, R.drawable.ic_envelope);
        privateCloudLogin.setOnClickListener(new CloseClickListener(this));

        this.findViewById(R.id.sign_up).setOnClickListener(new BackClickListener(this));
        TextView signUpView = (TextView) this.findViewById(R.id.sign_up);
        // Adds the underline flag to the existing paint flags instead of replacing them.
        signUpView.setPaintFlags(signUpView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Context context = getContext();
        // The video plays only when the resource boolean is true and the layout contains a video
        // view; with the boolean false the view is hidden.
        boolean shouldShowVideo = context.getResources().getBoolean(R.bool.show_sign_in_video);
        TextureVideoView videoView = findViewById(R.id.video);
        if (videoView != null) {
            if (shouldShowVideo) {
                videoView.setVideoSizeListener(new VideoViewListener(videoView));
                videoView.startPlayback();
            } else {
                videoView.setVisibility(View.GONE);
            }
        }

        TextView signInView = findViewById(R.id.signin_title);

        View lmTextView = getLearnMoreView();
        LoginActivity loginActivity = this.connectClient.getLoginActivity();
        lmTextView.setOnClickListener(new SignInHelpClickListener(loginActivity, connectClient));

        // Stays zero when the client, its login activity or the window is missing, which onDismiss
        // then treats as nothing to restore.
        int statusBarColor = 0;
        if (this.connectClient != null) {
            Activity activity = this.connectClient.getLoginActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    statusBarColor = window.getStatusBarColor();
                }
            }
        }
        this.savedStatusBarColor = statusBarColor;

        // Each known style sets the description text and an animation type; styles 0 and 3 both
        // show the application log tag. Styles not listed, such as 1, 2 or 5, change neither, so
        // animationType stays null and the later replay through refreshRunnable does nothing.
        if (loginStyle == 0) {
            signInView.setText(BaseApplication.get().getLogTag());
            setAnimation(SignInAnimationType.MD_DEVICES, skippable);
        } else if (loginStyle == 3) {
            signInView.setText(BaseApplication.get().getLogTag());
            setAnimation(SignInAnimationType.FC_DRIVE, skippable);
        } else if (loginStyle == 6) {
            signInView.setText(R.string.sign_in_description_mscloud_fc_v2);
            setAnimation(SignInAnimationType.FC_DRIVE, skippable);
        } else if (loginStyle == 4) {
            signInView.setText(R.string.sign_in_description_chat_fc);
            setAnimation(SignInAnimationType.FC_CHATS, skippable);
        } else if (loginStyle == 7) {
            setAnimation(SignInAnimationType.SUBSCRIPTION_KEY, skippable);
            TextView textView = findViewById(R.id.signin_header);
            textView.setText(R.string.subscr_login_title);
            ViewUtils.show(textView);
            signInView.setText(R.string.subscr_login_msg);
        } else if (loginStyle == 8) {
            setAnimation(SignInAnimationType.DRIVE, skippable);
            signInView.setText(R.string.sign_in_description_share_as_link_v2);
        } else if (loginStyle == 9) {
            // Style 9 clears the welcome-premium flag and passes false instead of skippable, so
            // the replay flag is false here; the animation view is then enlarged to 184 dp and
            // relaid out.
            MonetizationUtils.setShowWelcomePremium(false);

            setAnimation(SignInAnimationType.WELCOME_PREMIUM, false);
            getAnimationView().getLayoutParams().height = DimensionUtils.dpToPx(184f);
            getAnimationView().requestLayout();
            // hide the sign-in icon
            ViewUtils.hideGone((ImageView) findViewById(R.id.signin_icon));
            // add subtitle
            TextView subtitle = new TextView(getConnectActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, getAnimationView().getId());
            params.setMargins(DimensionUtils.dpToPx(16), DimensionUtils.dpToPx(8), DimensionUtils.dpToPx(16), DimensionUtils.dpToPx(18));
            subtitle.setLayoutParams(params);
            subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            subtitle.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            // Reads one theme attribute; 0 is the fallback color when the theme does not define
            // it, and the array is recycled right after.
            int textColorId = R.attr.mscSignInWelcomeTextColor;
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[] {textColorId});
            int textColor = typedArray.getColor(0, 0);
            typedArray.recycle();
            subtitle.setTextColor(textColor);
            subtitle.setText(R.string.welcome_trial_head_2);
            ((LinearLayout)findViewById(R.id.signin_animation_container)).addView(subtitle);
            // set message text size and margins
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DimensionUtils.dpToPx(25), DimensionUtils.dpToPx(14), DimensionUtils.dpToPx(25), 0);
            signInView.setLayoutParams(lp);
            signInView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            String link = "<a href=\"#\">" + BaseApplication.get().getString(R.string.sign_in_description_welcome_premium_link) + "<a/>";
            int gb;
            // Storage figure shown in the message: 15 for the pro license level, 50 otherwise,
            // formatted with the ENGLISH locale as the number, a space and the file_size_gb
            // string.
            if (LicenseLevel.pro == LicenseManager.getInstance().pricingPlan.licenseLevel)
                gb = 15;
            else
                gb = 50;
            String size = String.format(Locale.ENGLISH, "%s %s", String.valueOf(gb), BaseApplication.get().getString(R.string.file_size_gb));
            String text = BaseApplication.get().getString(R.string.sign_in_description_welcome_premium_v2, size, BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name), link);
            SpannableString ss = new SpannableString(Html.fromHtml(text));
            // Html.fromHtml turns the anchor into a clickable span; each such span is removed and
            // replaced over the same character range with HelpLinkSpan, so a tap runs that span
            // rather than following the "#" href.
            ClickableSpan[] urlSpans = ss.getSpans(0, ss.length(), ClickableSpan.class);
            for (ClickableSpan span : urlSpans) {
                int start = ss.getSpanStart(span);
                int end = ss.getSpanEnd(span);
                ss.removeSpan(span);
                ss.setSpan(new HelpLinkSpan(this, loginActivity), start, end, 0);
            }
            signInView.setText(ss);
            signInView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (loginStyle == 10) {
            signInView.setText(R.string.sign_in_backup_photos_v2);
            setAnimation(SignInAnimationType.BACK_UP_MEDIA, skippable);
        }

        // Saved entered data is cleared only when isCodeExpired returns false; when it returns
        // true the data is kept, and onAttachedToWindow uses it to resume verification.
        if (!SignUpDialog.isCodeExpired()) {
            SignUpDialog.clearEnteredData();
        }


        TextView eulaView = (TextView) findViewById(R.id.signin_eula);
        String link = "<a href=\"#\">" + BaseApplication.get().getString(R.string.gdpr_terms_conds_privacy_policy) + "<a/>";
        String text = BaseApplication.get().getString(R.string.gdpr_terms_conds_text, link);
        SpannableString ss = new SpannableString(Html.fromHtml(text));
        ClickableSpan[] urlSpans = ss.getSpans(0, ss.length(), ClickableSpan.class);
        // Same span swap as above for the terms text, with OpenUrlSpan handling the tap.
        for (ClickableSpan span : urlSpans) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            ss.removeSpan(span);
            ss.setSpan(new OpenUrlSpan(this, loginActivity), start, end, 0);
        }
        eulaView.setText(ss);
        eulaView.setMovementMethod(LinkMovementMethod.getInstance());

        // The listener watches later size changes, and the direct run applies the chosen animation
        // state right away instead of waiting for the first layout pass.
        scrollView.addOnLayoutChangeListener(this);
        refreshRunnable.run();
        @Nullable Activity activity = getConnectActivity();
        if (activity instanceof ToolbarThemed) {
            ((ToolbarThemed)activity).setTintColor(Color.WHITE);
        }
    }

    /**
     * Stores both arguments for refreshRunnable, then, for a non-null type, hides the icon,
     * toolbar and close image, shows the animation header, shows or hides learn-more according to
     * getShowLearnMore and sets the type's static drawable. A null type only updates the fields.
     */
    public final void setAnimation(@Nullable SignInAnimationType animationType, boolean skippable) {
        this.animationType = animationType;
        this.animationEnabled = skippable;

        if (animationType != null) {
            ViewUtils.hideGone((ImageView) findViewById(R.id.signin_icon));
            ViewUtils.hideGone(toolbar);

            ViewUtils.show(findViewById(R.id.signin_animation_header));

            if (animationType != null && animationType.getShowLearnMore()) {
                ViewUtils.show(getLearnMoreView());
            } else {
                ViewUtils.hideGone(getLearnMoreView());
            }

            ViewUtils.hideGone((ImageView) findViewById(R.id.signin_header_close));

            if (animationType != null) {
                ImageView animationView = getAnimationView();
                if (animationView != null) {
                    animationView.setImageDrawable(AppCompatResources.getDrawable(animationView.getContext(), animationType.getStaticAnimationDrawable()));
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.connect_dialog_wrapper_sign_in;
    }

    public final ImageView getAnimationView() {
        return findViewById(R.id.animation_view);
    }

    /**
     * The layout the constructor inflates into the container; overridable so subclasses can supply
     * their own sign-in body.
     */
    public int getSignInLayoutRes() {
        return R.layout.connect_dialog_signin;
    }

    public final TextView getLearnMoreView() {
        return findViewById(R.id.signin_learn_more);
    }


    /**
     * Places the drawable on the start side (left in left-to-right text, right in right-to-left)
     * and clears the other three sides.
     */
    public static void setButtonIcon(Button button, @DrawableRes int drawableRes) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(button.getContext(), drawableRes), null, null, null);

    }

    /**
     * A non-mandatory dialog, or a mandatory one while offline, is dismissed; a mandatory dialog
     * while online stays open and shows an alert built from the signin_mandatory strings. In every
     * branch doneListener then runs and loginSkipped is dispatched.
     */
    public final void skipSignIn() {
        if (mandatory) {
            if (NetworkUtils.isNetworkOnline()) {
                int alertDialogTheme = ThemeUtils.resolveAttributeId(getContext(), R.attr.mscAlertDialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), alertDialogTheme);

                builder.setTitle(R.string.signin_mandatory_title);
                String appName = getContext().getString(com.microsoft.onedrivesdk.R.string.app_name);
                String text = getContext().getString(R.string.signin_mandatory_text, appName);
                builder.setMessage(text);
                builder.setNegativeButton(R.string.close, null);
                DialogUtils.showDialog(builder.create());
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }

        if (doneListener != null) {
            doneListener.onDone();
        }
        connectClient.dispatchEvent(ConnectEvent.Type.loginSkipped, null, null);
    }

    /**
     * Without network, setupComponents runs and a no-network error is shown; otherwise a
     * SignInCustomDialog for the phone opens, and any throwable from creating or showing it is
     * logged rather than thrown.
     */
    public final void startVerification(String phone) {
        final Activity activity = getConnectActivity();
        if (!NetworkActions.isNetworkAvailable()) {
            BaseApplication.get().setupComponents();
            ErrorDialogs.showNoNetwork(activity, null);
        } else {
            try {
                DialogUtils.showDialog(new SignInCustomDialog(
                        this.connectClient, this, pendingAccount, phone, this.bindingHelper));
            } catch (Throwable t) {
                ConnectLog.log("error executing network action", t);
            }
        }
    }

    /**
     * Mandatory dialogs report that they cannot be dismissed; all others can.
     */
    public final boolean canDismiss() {
        // A mandatory dialog refuses dismissal.
        return !mandatory;
    }

    /**
     * The request is handed to runNetworkAction first; when the network is unavailable the
     * facebook, google and apple buttons are re-enabled here.
     */
    public static void restoreButtonsAfterDelay(final SignInDialog dialog, final long delay) {
        NetworkActions.runNetworkAction(dialog.getConnectActivity(), new RequestConnectAction(dialog, delay));
        if (!NetworkActions.isNetworkAvailable()) {
            dialog.facebookButton.setEnabled(true);
            dialog.googleButton.setEnabled(true);
            dialog.appleButton.setEnabled(true);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When isCodeExpired returns true, the stored verificationType picks the resume path: 1
        // resubmits with SubmitPhoneAction, 2 resends with SendVerificationAction, and 0 (the
        // default) or any other value does nothing.
        if (SignUpDialog.isCodeExpired()) {
            int type = PrefsStore.getLastEnteredPrefs("lastEnteredData").getInt("verificationType", 0);
            if (type == 1) {
                NetworkActions.runNetworkAction(getConnectActivity(), new SubmitPhoneAction(this));
            } else if (type == 2) {
                NetworkActions.runNetworkAction(getConnectActivity(), new SendVerificationAction(this, true));
            }
        } else {
            // With a saved friend invite id, sign-up continues using the saved phone, falling back
            // to the entered email when no phone is saved.
            String invitedGuid = SignUpDialog.getFriendInviteId();
            if (!TextUtils.isEmpty(invitedGuid)) {
                String email = SignUpDialog.getSavedPhone();
                if (TextUtils.isEmpty(email))
                    email = SignUpDialog.getEnteredEmail();
                SignUpDialog.continueSignUp(this, email, pendingAccount);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The base back handling runs first; the steps below then run whatever it did.
        super.onBackPressed();

        if (doneListener != null) {
            skipSignIn();
        }

        // Mandatory with no signed-in user closes the whole login activity, ignoring any exception
        // from doing so; otherwise loginSkipped is dispatched.
        if (mandatory && !connectClient.hasUser()) {
            try {
                connectClient.getLoginActivity().finish();
            } catch (Exception e) { /*ignore*/ }
        } else {
            connectClient.dispatchEvent(ConnectEvent.Type.loginSkipped, null, null);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Restores only when a nonzero color was captured, then clears it so a second dismissal
        // does not restore again.
        if (this.savedStatusBarColor != 0) {
            if (this.connectClient != null) {
                Activity activity = this.connectClient.getLoginActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.setStatusBarColor(this.savedStatusBarColor);
                    }
                }
            }
            this.savedStatusBarColor = 0;
        }

        Activity activity = getConnectActivity();
        // Themed activities are told through onPanelShown after every dismissal, whether or not a
        // color was restored.
        if (activity instanceof ToolbarThemed) {
            ((ToolbarThemed)activity).onPanelShown();
        }
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only real bound changes reschedule; removing the pending callback before posting
        // collapses a burst of changes into one replay 50 ms after the last one.
        if (top != oldTop || left != oldLeft || right != oldRight || bottom != oldBottom) {
            Handler handler = BaseApplication.mainHandler;
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 50L);
        }
    }

    /**
     * Field initializers run after the super constructor and before the constructor body, so this
     * runnable already exists when the constructor calls run.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setAnimation(animationType, animationEnabled);
        }
    };

    @Override
    public final void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Always installs a wrapper, even for a null listener, so onDismiss runs on every
        // dismissal and before the caller's listener.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                SignInDialog.this.onDismiss(dialog);
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * Handles the boolean outcome of a sign-in request for the enclosing dialog: a true value
     * dismisses it if it is showing. Unless the host activity is destroyed, the three provider
     * buttons are re-enabled afterwards for true, false and null values alike.
     */
    public final class LoginResultCallback implements ResultCallback<Boolean> {
        /**
         * The account the dialog was opened for (the tag of the sign-in it starts).
         */
        public final String getAccountId() {
            return pendingAccount;
        }

        @Override
        public void onResult(ApiResult<Boolean> result) {
            // The context's activity is cast to BaseSecureActivity; once it is destroyed the
            // result is dropped and the buttons keep their current state.
            if (((BaseSecureActivity) ViewUtils.findActivity(getContext())).isDestroyed()) {
                return;
            }

            Boolean hasUser = result.value;
            if (hasUser != null) {
                if (hasUser) {
                    if (isShowing()) {
                        dismiss();
                    }
                } else {
                    ApiException ex = result.error;
                    if (ex != null) {
                        ex.getApiErrorCode();
                    }
                }
            }
            facebookButton.setEnabled(true);
            googleButton.setEnabled(true);
            appleButton.setEnabled(true);
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }
}
