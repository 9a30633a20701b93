/*
 * Shows a one-time welcome badge card to signed-in users. isValidForLannoVio checks, in order, a
 * tag switch, a persisted shown flag, MonetizationUtils.enabled and the login state. onDismiss
 * sets that flag in the static prefs. init registers a login listener that calls refresh on the
 * bar controller on sign-in, sign-out or session expiry, and clean removes it. Title and body are
 * built by WelcomeMessage.Companion, and readiness follows FeatureFlags.isAgitateEnabled alone.
 */
package app.agitation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.monetization.MonetizationFeature.OnConditionsReadyListener;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

import app.features.FeatureFlags;
import prefs.PrefsStore;
import app.tagmanager.TagManager;
import app.util2.AppUtils;
import app.util2.DialogUtils;

public final class WelcomeBadgeFeature implements LannoVioFeature {

    public static final Companion Companion = new Companion();
    /**
     * Static, so one preferences object is shared by every instance and opened when the class
     * loads. In this code it holds only the welcome_badge_shown flag.
     */
    public static final SharedPreferences prefs = PrefsStore.getPrefs("auto_sign_in_prefs");
    /**
     * Used only by onBindView to read the badge background color.
     */
    public final Context context;
    public LannoVioData.Controller lannoVioController;
    public OnConditionsReadyListener conditionsReadyListener;
    public final ILogin.LoginStateListener loginListener;

    public WelcomeBadgeFeature(Context _context) {
        this.context = _context;
        // Callbacks read lannoVioController when they fire, so a controller set after
        // construction still gets the refresh.
        this.loginListener = new ILogin.LoginStateListener() {
            @Override public final void onLoginStart() { }

            @Override public final void onLoginFinish() {
                refreshBar();
            }

            @Override public final void onLoginCancel() { }

            @Override public final void onLogout() {
                refreshBar();
            }

            @Override public final void onSessionExpired() {
                refreshBar();
            }

            @Override public final void onNameChanged(@Nullable String name) { }

            @Override public final void onTokenChanged(@Nullable String accountId) { }

            private void refreshBar() {
                // The field is read once, so the null check and the refresh use the same
                // controller. A non-null controller that is not a LannoVio makes the cast throw.
                LannoVioData.Controller controller = lannoVioController;
                if (controller != null) {
                    ((LannoVio) controller).refresh();
                }
            }
        };
    }

    @Override
    public void setLannoVioController(LannoVioData.Controller _lannoVioController) {
        this.lannoVioController = _lannoVioController;
    }

    @Override
    public void clean() {
        BaseApplication.getLoginInstance().removeLoginListener(loginListener);
    }

    @Override
    public void init() {
        BaseApplication.getLoginInstance().addLoginListener(loginListener);
        // With no listener yet, nothing is announced here. setOnConditionsReadyListener announces
        // on its own, so either call order reports readiness once a listener exists.
        if (conditionsReadyListener != null)
            conditionsReadyListener.onConditionsReady(this);
    }

    @Override
    public boolean areConditionsReady() { return FeatureFlags.isAgitateEnabled(); }

    @Override
    public boolean canShow() { return true; }

    @Override
    public boolean isValidForLannoVio() {
        // Example: tag on, flag unset, monetization enabled but signed out gives false at the last
        // check. After a sign-in, the same path returns true.
        TagManager.syncTags(false);
        if (!TagManager.getBoolean("welcomeBadgeEnabled", true))
            return false;
        // The badge is shown only once
        if (prefs.getBoolean("welcome_badge_shown", false))
            return false;
        // A static switch read on every call, so a change to it applies at the next validity
        // check.
        if (!MonetizationUtils.enabled)
            return false;
        // Logged-out users never get the badge. A login change refreshes the bar, so validity is
        // asked again.
        return BaseApplication.getLoginInstance().isLoggedIn() ? true : false;
    }

    @Override
    public void refresh() { }

    @Override
    public boolean isRunningNow() { return false; }

    @Override
    public void featureShown(@Nullable LannoVioData lannoVio) { }

    @Override
    public String getActionButtonText() {
        return "";
    }

    @Override
    public CharSequence getTitle() {
        // Built from the current display name on each call, not cached. An invalid or empty name
        // falls back to the app-name title.
        String accountName = BaseApplication.getLoginInstance().getDisplayName();
        boolean isValidAccountName = AppUtils.isValidAccountName(accountName);
        return WelcomeMessage.Companion.buildTitle(accountName, isValidAccountName);
    }

    @Override
    public boolean useMessageForTitle() {
        return false;
    }

    @Override
    public CharSequence getMessage() {
        // createMessage also builds a title, but only the body is used here; the title is left to
        // getTitle.
        WelcomeMessage welcomeMessage = WelcomeMessage.Companion.createMessage();
        return welcomeMessage.body;
    }

    @Override
    public void onBindView(ViewGroup root) {
        int backgroundColor = context.getResources().getColor(R.color.ms_welcomeBadgeBackgroundColor);
        root.setBackgroundColor(backgroundColor);
        Drawable drawable = DialogUtils.loadDrawable(null, R.drawable.welcome_badge_background);
        root.setBackground(drawable);
    }

    @Override
    public void onClick() { }

    @Override
    public void refreshFromUI() { }

    /**
     * Persisted, so isValidForLannoVio rejects the badge from now on, including after
     * restarts.
     */
    @Override
    public void onDismiss() {
        boolean value = true;
        PrefsStore.putBoolean(prefs, "welcome_badge_shown", value);
    }

    @Override
    public void onShow() { }

    @Override
    public void setOnConditionsReadyListener(OnConditionsReadyListener _listener) {
        this.conditionsReadyListener = _listener;
        // The listener must be non-null because it is called right away; unlike init, there is no
        // null check here.
        _listener.onConditionsReady((LannoVioFeature)this);
    }

    public static final class Companion {
    }


}
