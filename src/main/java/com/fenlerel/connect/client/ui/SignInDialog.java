/*
 * Sign-in dialog built on AuthDialog, with provider buttons, an email sign-up path, a
 * forgot-password link, a header image and a legal notice with a policy link. Each provider button
 * disables itself and calls signInWithProvider, which runs a RequestConnectAction through
 * ActionRunner. The sign-up button goes through performNetworkAction to EmailSignInDialog.
 * welcomeMode picks the hint and the SignInAnimationType for the header; applyAnimation is
 * replayed 50 ms after the scroll view's bounds stop changing. The status bar color read in the
 * constructor is put back in onDismiss, and onAttachedToWindow resumes a verification step saved
 * in the "lastEnteredData" preferences.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.facebook.FacebookSdk;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.client.utils.TextureVideoView;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.login.ConverterLoginHelper;
import com.fenlerel.office.exceptions.ExceptionUtils;
import com.fenlerel.office.util.UiUtils;
import com.fenlerel.util.net.NetworkStatus;

import accountlistener.Runner;
import common.ActionRunner;
import common.Logger2;
import pickers.SharePickerHost;
import app.config.ProductConfig;
import app.connect.Result;
import app.connect.ResultCallback;
import settings.ConnectSettings;
import utils.DeviceInfo;
import utils.ViewUtils;

public class SignInDialog extends AuthDialog implements View.OnLayoutChangeListener {
    public final Button appleButton;
    public final String source;
    /**
     * Only allowed in file-commander style, which the constructor asserts; skipSignIn runs it, and
     * a back press with it set goes through skipSignIn.
     */
    @Nullable
    public final Runner callback;
    /**
     * Zero means nothing to restore; onDismiss restores any non-zero value once and then clears
     * it.
     */
    public int savedStatusBarColor;
    public final DialogDismissListener dismissListener;
    /**
     * When true, skipSignIn shows a notice instead of dismissing while online, a back press may
     * finish the login activity, and canBeClosed returns false.
     */
    public final boolean cancelable;
    public final Button facebookButton;
    public final Button emailButton;
    public final Button googleButton;
    /**
     * Last arguments given to applyAnimation, kept so layoutChangeRunnable can replay them after a
     * layout change.
     */
    public SignInAnimationType animationType;
    public boolean animated;
    /**
     * One shared instance, so onLayoutChange can cancel a pending run with removeCallbacks before
     * posting a new one.
     */
    public final Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public final void run() {
            applyAnimation(animationType, animated);
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.sign_in_content;
    }

    public SignInDialog(ConnectManager connectManager, boolean isFileCommanderStyle, int welcomeMode, boolean cancelable, String source, @Nullable Runner afterSkipCallback) {
        super(connectManager, "DialogSignIn", R.string.sign_in_title, false, null);
        if (afterSkipCallback != null)
            Debug.assrt(isFileCommanderStyle);
        this.cancelable = cancelable;
        this.source = source;
        this.callback = afterSkipCallback;

        // File-commander style turns the menu_sign_up view into a skip link that calls skipSignIn
        // and removes the toolbar's navigation icon. When the dialog is cancelable, it also adds a
        // DismissFinishListener through the overridden setOnDismissListener, so the dialog's own
        // onDismiss runs first.
        if (isFileCommanderStyle) {
            TextView skip = (TextView) findViewById(R.id.menu_sign_up);
            if (skip != null) {
                skip.setFocusable(true);
                skip.setText(R.string.skip_for_now);
                skip.setTextColor(connectManager.getLoginActivity().getResources().getColor(R.color.color_versions));
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        skipSignIn();
                    }
                });
            }
            if (toolbar != null)
                toolbar.setNavigationIcon(null);

            if (cancelable)
                setOnDismissListener(new DismissFinishListener(connectManager));
        }
        LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this.contentContainer);
        ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroll_view);
        scrollView.setScrollbarFadingEnabled(false);
        // Passed to EmailSignInDialog so the progress view hidden before opening it is shown again
        // when it closes.
        dismissListener = new DialogDismissListener(this);

        // Listeners:
        // - facebook
        facebookButton = (Button) findViewById(R.id.button_facebook);
        setButtonIcon(facebookButton, R.drawable.ic_facebook);
        // This reduces to hiding the button on a television unless the platform type is 3. A TV
        // with type 3 gives true && (false || false) and stays visible; any non-TV device fails
        // the first test and stays visible too.
        if (DeviceInfo.isTelevision() && (ProductConfig.api.getSettings().getPlatformType() != 3 || !DeviceInfo.isTelevision()))
            facebookButton.setVisibility(View.GONE);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is fully initialized before the request. The button disables itself
                // against repeat taps; signInWithProvider or StatusCallback.onResult enables it
                // again.
                FacebookSdk.fullyInitialize();
                facebookButton.setEnabled(false);
                signInWithProvider(SignInDialog.this, 2L);
            }
        });

        emailButton = (Button) findViewById(R.id.button_email);
        emailButton.setVisibility(View.GONE);
        setButtonIcon(emailButton, R.drawable.ic_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailButton.setEnabled(false);
                signInWithProvider(SignInDialog.this, 6L);
            }
        });

        // - google
        googleButton = (Button) findViewById(R.id.button_google);
        setButtonIcon(googleButton, R.drawable.ic_google);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleButton.setEnabled(false);
                signInWithProvider(SignInDialog.this, 3L);
            }
        });

        appleButton = (Button) findViewById(R.id.button_apple);
        setButtonIcon(appleButton, R.drawable.ic_apple);
        appleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appleButton.setEnabled(false);
                signInWithProvider(SignInDialog.this, 5L);
            }
        });


        Button signUp = (Button) findViewById(R.id.dialcoder_button);
        setButtonIcon(signUp, R.drawable.ic_cloud);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides progress before opening EmailSignInDialog; dismissListener shows it again on
                // dismiss.
                if (!(SignInDialog.this instanceof AnimatedDismissDialog) && NetworkStatus.isConnected()) {
                    View progress = findViewById(R.id.progress);
                    progress.setVisibility(View.GONE);
                }
                performNetworkAction(null);
            }
        });

        // - forgot password
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides progress the same way as the sign-up button, then runs
                // ContinueSignUpAction with false; the cast needs the connect activity to be a
                // ConverterLoginHelper.
                if (!(SignInDialog.this instanceof AnimatedDismissDialog) && NetworkStatus.isConnected()) {
                    View progress = findViewById(R.id.progress);
                    progress.setVisibility(View.GONE);
                }
                Activity activity = getConnectActivity();
                ActionRunner.execute((ConverterLoginHelper) activity, new ContinueSignUpAction(SignInDialog.this, false));
            }
        });

        TextView signupTv = (TextView) findViewById(R.id.forgot_password);
        // forgot_password is the same view that got the listener above; OR-ing adds the underline
        // and keeps its other paint flags.
        signupTv.setPaintFlags(signupTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);

        TextureVideoView video = (TextureVideoView) findViewById(R.id.videoview);
        if (video != null) {
            // Only tablets play the intro video, with a VideoLayoutListener attached; other
            // devices hide it, and layouts without the view skip both.
            if (isTablet) {
                video.setVideoSizeListener(new VideoLayoutListener(video));
                video.play();
            } else {
                video.setVisibility(View.GONE);
            }
        }

        TextView hint = (TextView) findViewById(R.id.phone_hint);
        TextView learnMore = (TextView) findViewById(R.id.learn_more);
        ConverterLoginHelper loginActivity = connection.getLoginActivity();
        learnMore.setOnClickListener(new LearnMoreClickListener(connectManager, loginActivity));

        // Captured for onDismiss; stays 0 when there is no connection, login activity or window,
        // so nothing is restored later.
        savedStatusBarColor = 0;
        if (connection != null) {
            Activity activity;
            if ((activity = this.connection.getLoginActivity()) != null) {
                Window window;
                if ((window = activity.getWindow()) != null) {
                    savedStatusBarColor = window.getStatusBarColor();
                }
            }
        }
        if (welcomeMode == 0) {
            hint.setText(BaseApplication.get().getSignInTitle());
            this.applyAnimation(SignInAnimationType.MD_DEVICES, isFileCommanderStyle);
        } else if (welcomeMode == 3) {
            hint.setText(BaseApplication.get().getSignInTitle());
            this.applyAnimation(SignInAnimationType.FC_DRIVE, isFileCommanderStyle);
        } else if (welcomeMode == 6) {
            hint.setText(2131958656);
            applyAnimation(SignInAnimationType.FC_DRIVE, isFileCommanderStyle);
        } else if (welcomeMode == 7) {
            applyAnimation(SignInAnimationType.SUBSCRIPTION_KEY, isFileCommanderStyle);
            TextView text = (TextView) findViewById(R.id.copyright);
            text.setText(R.string.requestSignInTextLicenseKey);
            ViewUtils.setVisible(text);
            hint.setText(R.string.got_it_license_key);
        } else if (welcomeMode == 8) {
            applyAnimation(SignInAnimationType.DRIVE, isFileCommanderStyle);
            hint.setText(R.string.wifi_only_hint_ms_connect);
        } else if (welcomeMode == 10) {
            hint.setText(R.string.backupSignInText);
            applyAnimation(SignInAnimationType.BACK_UP_MEDIA, isFileCommanderStyle);
        }
        // When isCodeValid reports false, the saved entered data is cleared here;
        // onAttachedToWindow makes the same check before resuming verification.
        if (!isCodeValid())
            clearEnteredData();

        TextView legalText = (TextView) findViewById(R.id.legal_text);
        String policyButton = BaseApplication.get().getString(R.string.privacy_policy_button_text);
        String link = BaseApplication.get().getString(R.string.legal_text_msc, "<a href=\"#\">" + policyButton + "<a/>");
        SpannableString spannedText = new SpannableString(Html.fromHtml(link));
        UrlClickableSpan clickableSpan;
        // Html.fromHtml turns the anchor into a URLSpan, which is a ClickableSpan. Each such span
        // is replaced by a UrlClickableSpan over the same start and end, so a tap is handled there
        // rather than by following the "#" href.
        for (ClickableSpan span : spannedText.getSpans(0, spannedText.length(), ClickableSpan.class)) {
            int start = spannedText.getSpanStart(span);
            int end = spannedText.getSpanEnd(span);
            spannedText.removeSpan(span);

            clickableSpan = new UrlClickableSpan(this, loginActivity);
            spannedText.setSpan(clickableSpan, start, end, 0);
        }
        legalText.setText(spannedText);
        // Without LinkMovementMethod the TextView would not pass taps to the spans.
        legalText.setMovementMethod(LinkMovementMethod.getInstance());

        scrollView.addOnLayoutChangeListener(this);

        Activity connectActivity = getConnectActivity();
        // -1 is passed to onSignInDialogShown; onDismiss sends the matching
        // onSignInDialogDismissed.
        if (connectActivity instanceof SharePickerHost)
            ((SharePickerHost) connectActivity).onSignInDialogShown(-1);
    }

    /**
     * Runs the provider request for the given type code through ActionRunner; the cast needs the
     * connect activity to be a ConverterLoginHelper. Offline, the three provider buttons are
     * enabled again at once; online they stay disabled here until StatusCallback.onResult enables
     * them.
     */
    public static void signInWithProvider(SignInDialog dialog, long type) {
        Activity activity = dialog.getConnectActivity();
        ActionRunner.execute((ConverterLoginHelper) activity, new RequestConnectAction(dialog, type));
        if (!NetworkStatus.isConnected()) {
            dialog.facebookButton.setEnabled(true);
            dialog.googleButton.setEnabled(true);
            dialog.appleButton.setEnabled(true);
        }
    }

    /**
     * Places the icon at the start edge at its intrinsic size; AppCompatResources also loads
     * vector drawables.
     */
    public static void setButtonIcon(Button button, @DrawableRes int iconRes) {
        Drawable icon = AppCompatResources.getDrawable(button.getContext(), iconRes);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * Layout that the constructor inflates into contentContainer; subclasses can override it to
     * supply other content.
     */
    public int getContentLayoutId() {
        return 2131558508;
    }

    /**
     * Always records its arguments for layoutChangeRunnable, even a null type, but changes views
     * only for a non-null type. It hides the logo, toolbar and dialog_icon, shows dialog_header,
     * and shows or hides learn_more as the type says. It also loads the type's drawable into
     * image_view when that view exists.
     */
    public final void applyAnimation(@Nullable SignInAnimationType animationType, boolean isFileCommanderStyle) {
        this.animationType = animationType;
        this.animated = isFileCommanderStyle;

        if (animationType != null) {
            ViewUtils.setGone((ImageView) findViewById(R.id.dialog_logo));
            ViewUtils.setGone(toolbar);
            ViewUtils.setVisible(findViewById(R.id.dialog_header));
            if (!animationType.isLearnMoreVisible())
                ViewUtils.setGone((TextView) findViewById(R.id.learn_more));
            else
                ViewUtils.setVisible((TextView) findViewById(R.id.learn_more));

            ViewUtils.setGone((ImageView) findViewById(R.id.dialog_icon));
            ImageView imageView = (ImageView) findViewById(R.id.image_view);
            if (imageView != null) {
                int drawableRes = animationType.getDrawableRes();
                Drawable drawable = AppCompatResources.getDrawable(imageView.getContext(), drawableRes);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Offline or not cancelable, the dialog just closes. Cancelable and online, it stays open
     * behind an attention dialog saying the user is not logged in. Either way the callback runs
     * and listeners get loginSkipped. Example: cancelable true with a connection shows the notice
     * and leaves this dialog showing.
     */
    public final void skipSignIn() {
        if (!cancelable || !NetworkStatus.isConnected())
            dismiss();
        else {
            Resources.Theme theme = getContext().getTheme();
            TypedValue resolvedAttribute = new TypedValue();
            // The alert uses the theme resource that msDialogBaseTheme resolves to in the current
            // theme, following references.
            theme.resolveAttribute(R.attr.msDialogBaseTheme, resolvedAttribute, true);
            int dialogTheme = resolvedAttribute.resourceId;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), dialogTheme);
            builder.setTitle(R.string.attention_title);
            builder.setMessage(getContext().getString(R.string.notic_not_logged_in, getContext().getString(R.string.name_connect)));
            builder.setNegativeButton(R.string.ok, null);
            UiUtils.showDialog(builder.create());
        }

        if (callback != null) {
            callback.run2();
        }

        connection.notifyListeners(ConnectEvent.Type.loginSkipped, null, null);
    }

    /**
     * Re-enables the three provider buttons after a sign-in result unless the ConnectSettings
     * activity is closing. A true value also dismisses the dialog if it is showing, while a null
     * or false value changes nothing else. The cast needs the dialog's activity to be a
     * ConnectSettings.
     */
    public final class StatusCallback implements ResultCallback<Boolean> {

        @Override
        public final boolean isSuccess() {
            return true;
        }

        @Override
        public final void onResult(Result<Boolean> result) {
            if (((ConnectSettings) ViewUtils.findActivity(getContext())).closing) {
                return;
            }
            Boolean success = result.value;
            if (success != null) {
                if (success) {
                    //If was signed in dismiss the dialog
                    if (isShowing())
                        dismiss();
                } else {
                    ApiException error = result.error;
                    if (error != null) {
                        error.getApiErrorCode();
                    }
                }
            }
            facebookButton.setEnabled(true);
            googleButton.setEnabled(true);
            appleButton.setEnabled(true);
        }
    }

    /**
     * Offline shows the no-internet error instead of EmailSignInDialog. Failures while opening it are
     * logged, not rethrown.
     */
    public final void performNetworkAction(String initialData) {
        Activity activity = getConnectActivity();
        if (!NetworkStatus.isConnected()) {
            ExceptionUtils.showNoInternetError(activity, null);
        } else {
            try {
                UiUtils.showDialog(new EmailSignInDialog(connection, this, source, initialData, dismissListener));
            } catch (Throwable e) {
                Logger2.log("error executing network action", e);
            }
        }
    }

    /**
     * With a valid code, the saved verificationType picks the step to resume: 1 runs
     * SendPhoneNumberAction, 2 runs ContinueSignUpAction with true, and 0 (the default when unset)
     * or any other value does nothing. Without a valid code, a friend invite id opens the sign-up
     * dialog, prefilled with the entered phone or, when no phone was entered, the email.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isCodeValid()) {
            int type = SharedPrefsUtils.getSharedPreferences("lastEnteredData").getInt("verificationType", 0);
            if (type == 1) {
                Activity activity = getConnectActivity();
                ActionRunner.execute((ConverterLoginHelper) activity, new SendPhoneNumberAction(this));
            } else if (type == 2) {
                Activity activity = getConnectActivity();
                ActionRunner.execute((ConverterLoginHelper) activity, new ContinueSignUpAction(this, true));
            }
        } else {
            if (!TextUtils.isEmpty(getFriendInviteId())) {
                String enteredData = getEnteredPhone();
                if (TextUtils.isEmpty(enteredData))
                    enteredData = getEnteredEmail();

                openSignUpDialog(this, enteredData, source);
            }
        }
    }

    /**
     * super runs first, and a set callback triggers skipSignIn. Listeners are then told
     * loginSkipped when the dialog is not cancelable or the user is logged in; otherwise the login
     * activity is finished and any exception from that is ignored.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        if (callback != null) {
            skipSignIn();
        }
        if (!cancelable || connection.isLoggedIn()) {
            connection.notifyListeners(ConnectEvent.Type.loginSkipped, null, null);
        } else {
            try {
                connection.getLoginActivity().finish();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restores the status bar color once: resetting it to 0 makes a second dismiss skip the
     * restore. Then a SharePickerHost activity is told the dialog went away.
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        Activity activity;
        if (this.savedStatusBarColor != 0) {
            if (this.connection != null
                    && (activity = this.connection.getLoginActivity()) != null) {

                Window window;
                if ((window = activity.getWindow()) != null) {
                    window.setStatusBarColor(this.savedStatusBarColor);
                }
            }
            this.savedStatusBarColor = 0;
        }
        activity = getConnectActivity();
        if (activity instanceof SharePickerHost) {
            ((SharePickerHost) activity).onSignInDialogDismissed();
        }
    }

    @Override
    public final void setOnDismissListener(@Nullable final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(final DialogInterface dialog) {
                SignInDialog.this.onDismiss(dialog);
                if (listener != null)
                    listener.onDismiss(dialog);

            }
        });
    }

    /**
     * Debounces layout changes: each change of bounds cancels the pending run and posts another 50
     * ms later. Changes at 0, 10 and 20 ms thus apply the animation once, at 70 ms. Unchanged
     * bounds post nothing.
     */
    @Override
    public final void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (top != oldTop || left != oldLeft ||
                right != oldRight || bottom != oldBottom) {
            Handler handler = BaseApplication.mainHandler;
            handler.removeCallbacks(layoutChangeRunnable);
            handler.postDelayed(layoutChangeRunnable, 50);
        }
    }

    @Override
    public final boolean canBeClosed() {
        // A cancelable dialog is never closable here; otherwise AuthDialog decides.
        return !cancelable && super.canBeClosed();
    }
}
