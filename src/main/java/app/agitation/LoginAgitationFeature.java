package app.agitation;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.monetization.MonetizationFeature.OnConditionsReadyListener;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

/**
 * Bar feature of the account snackbar after a sign-in or sign-out. It is always ready and
 * refreshes the bar on every login or logout.
 */
public final class LoginAgitationFeature implements LannoVioFeature{

    public static final Companion Companion = new Companion();
    public OnConditionsReadyListener conditionsReadyListener;
    public LannoVioData.Controller lannoVioController;
    public final ILogin.LoginStateListener loginListener = new ILogin.LoginStateListener() {
        @Override public final void onLoginStart() {
        }

        @Override public final void onLoginFinish() {
            refreshBar();
        }

        @Override public final void onLoginCancel() {
        }

        @Override public final void onLogout() {
            refreshBar();
        }

        @Override public final void onSessionExpired() {
            refreshBar();
        }

        @Override public final void onNameChanged(@Nullable String name) {
        }

        @Override public final void onTokenChanged(@Nullable String accountId) {
        }

        private void refreshBar() {
            // A non-null controller must be an LannoVio, or this cast throws.
            LannoVio lannoVio = (LannoVio) lannoVioController;
            if (lannoVio != null) {
                lannoVio.refresh();
            }
        }
    };

    @Override
    public void clean() {
        // Must pair with init, since the login instance keeps the listener until it is removed.
        BaseApplication.getLoginInstance().removeLoginListener(this.loginListener);
    }

    @Override
    public void init() {
        BaseApplication.getLoginInstance().addLoginListener(this.loginListener);
        // Null-checked here because init may run before a listener is set.
        if (conditionsReadyListener != null)
            conditionsReadyListener.onConditionsReady(this);

    }

    @Override
    public boolean canShow() { return true; }

    @Override
    public boolean areConditionsReady() { return true; }

    /**
     * Valid while the account snackbar that onShow would show is pending: the welcome after a
     * sign-in, or the sign-in prompt after a sign-out (the flags the login sets, see p_2.F).
     */
    @Override
    public boolean isValidForLannoVio() {
        // Read on every call rather than cached.
        ILogin login = BaseApplication.getLoginInstance();
        return login.isLoggedIn() ? login.shouldShowSignInMessage() : login.shouldShowSignOutMessage();
    }

    @Override
    public void onShow() {

        LannoVio lannoVio = (LannoVio) lannoVioController;
        // The account snackbar is shown by the bar's browser (a PromoActionListener) instead of a
        // card; the bar then shows nothing more. Passes null when no controller is set.
        com.android.billingclient.api.p_2.F(lannoVio != null ? lannoVio.activity : null);
        if (lannoVio != null) {
            lannoVio.dismiss();
        }
    }

    @Override
    public void onClick() {}

    @Override
    public void onDismiss() {}

    @Override
    public void refresh() {

    }

    @Override
    public boolean isRunningNow() {
        return true;
    }

    @Override
    public void featureShown(@Nullable LannoVioData lannoVio) {}

    /**
     * Returns null, unlike the empty strings of the other features, so callers must accept null.
     */
    @Override
    public String getActionButtonText() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public boolean useMessageForTitle() {
        return true;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public void refreshFromUI() {}

    @Override public void setLannoVioController(LannoVioData.Controller lannoVioController) {
        this.lannoVioController = lannoVioController;
    }

    @Override
    public void onBindView(ViewGroup root) {
    }

    /**
     * The listener must be non-null. It is told at once, and areConditionsReady always agrees.
     */
    @Override public void setOnConditionsReadyListener(OnConditionsReadyListener listener) {
        this.conditionsReadyListener = listener;
        listener.onConditionsReady((LannoVioFeature) this);
    }

    public static final class Companion {
    }

}
