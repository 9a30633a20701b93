/*
 * Holds the agitation bar back during the first-run flow without showing a card of its own.
 * isValidForLannoVio is always false, and areConditionsReady returns false until the user is
 * signed in, FirstFlowController.isActive2() is false, and the popup queue is resolved and not
 * showing. init registers a login listener, the static first-flow finish slot and this object as a
 * dialog-dismiss listener. Those callbacks, and setOnConditionsReadyListener, call
 * notifyConditionsReady so the bar can ask areConditionsReady again. clean undoes the login and
 * finish-slot registration.
 */
package app.agitation;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.libfilemng.ShowableDialog;
import com.fenlerel.login.ILogin;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.office.monetization.MonetizationFeature.OnConditionsReadyListener;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

import app.tagmanager.TagManager;
import firstflow.FirstFlowController;

public final class FirstFlowFeature implements LannoVioFeature, ShowableDialog.DialogDismissListener {

    public static final Companion Companion = new Companion();
    /**
     * Resolved in init. Before init it is null, and while it is null areConditionsReady returns
     * false unless the tag switches the feature off.
     */
    public DialogDismissHandler fileLocation;
    public LannoVioData.Controller lannoVioController;

    public OnConditionsReadyListener conditionsReadyListener;

    /**
     * Only completed logins, logouts and expired sessions change the isLoggedIn term of
     * areConditionsReady, so only those three callbacks notify.
     */
    public final ILogin.LoginStateListener loginListener = new ILogin.LoginStateListener() {
        @Override public final void onLoginStart() { }

        @Override public final void onLoginFinish() { notifyConditionsReady(); }

        @Override public final void onLoginCancel() { }

        @Override public final void onLogout() { notifyConditionsReady(); }

        @Override public final void onSessionExpired() { notifyConditionsReady(); }

        @Override public final void onNameChanged(@Nullable String name) { }

        @Override public final void onTokenChanged(@Nullable String accountId) { }


    };


    @Override
    public boolean areConditionsReady() {
        // Every branch below overwrites this value. Example: tag on, signed in, first flow
        // inactive, queue resolved but a dialog showing gives false. Once that dialog is
        // dismissed, onDialogDismissed notifies and the same check gives true.
        boolean isConditionsReady = true;
        // A switched-off feature never holds the bar back
        if (!TagManager.getBoolean("enableFirstFlowFeature", true))
            isConditionsReady = true;
        else if (BaseApplication.getLoginInstance().isLoggedIn() &&
                !FirstFlowController.isActive2() &&
                (fileLocation != null && !fileLocation.isShowing()))
            isConditionsReady = true;
        else isConditionsReady = false;
        return isConditionsReady;
    }

    @Override
    public void clean() {
        BaseApplication.getLoginInstance().removeLoginListener(loginListener);
        // The slot is one static field, so this clears any listener stored there, not only this
        // instance's.
        FirstFlowController.finishListener = null;
    }

    @Override
    public boolean canShow() { return true; }

    @Override
    public void init() {
        BaseApplication.getLoginInstance().addLoginListener(this.loginListener);
        // Stores this instance's listener in the controller's single static slot and replaces
        // whatever was there before.
        FirstFlowController.finishListener = this.finishListener;
        // The popup queue of the bar's browser; null when no controller is set yet (a non-null
        // controller must be a LannoVio, or this cast throws) or the host has no queue.
        Object host = this.lannoVioController != null ? ((LannoVio) this.lannoVioController).activity : null;
        // A FileBrowserActivity host supplies its navigator directly. Any other host, including
        // null, goes to the resolver, and the check below allows a null result.
        this.fileLocation = host instanceof FileBrowserActivity ? ((FileBrowserActivity) host).navigator
                : DialogDismissHandler.DialogHandlerResolver.resolve(host);

        if (fileLocation != null) { fileLocation.registerListener(this);}
        // The line above can change the outcome of areConditionsReady, so readiness is announced
        // once init is done.
        notifyConditionsReady();
    }

    @Override
    public void onDismiss() {
        Debug.assertNow();
    }

    @Override public boolean isValidForLannoVio() { return false; }

    @Override public void refresh() { }

    @Override public boolean isRunningNow() { return false; }

    @Override public void featureShown(@Nullable LannoVioData lannoVio) { }

    @Override public String getActionButtonText() { return ""; }

    @Override public CharSequence getTitle() { return ""; }

    @Override public boolean useMessageForTitle() { return true; }

    @Override public CharSequence getMessage() { return ""; }

    @Override public void refreshFromUI() { }

    @Override
    public boolean onDialogDismissed(ShowableDialog dialog, boolean isCanceled) {
        // A dismissed dialog can flip the isShowing term of areConditionsReady, so readiness is
        // announced again.
        notifyConditionsReady();
        return false;
    }

    @Override
    public void setLannoVioController(LannoVioData.Controller controller) {
        lannoVioController = controller;
    }

    @Override
    public void onBindView(ViewGroup root) {
        Debug.assertNow();
    }

    @Override
    public void onClick() {
        Debug.assertNow();
    }

    @Override
    public void onShow() {
        Debug.assertNow();
    }

    @Override
    public void setOnConditionsReadyListener(OnConditionsReadyListener listener) {
        this.conditionsReadyListener = listener;
        // Notifies at once, so a listener set after init still hears the current state.
        this.notifyConditionsReady();
    }

    /**
     * As a field initializer it exists from construction, so it is already set when init stores it
     * in the static slot.
     */
    public final FirstFlowController.FinishListener finishListener = new FirstFlowController.FinishListener() {
        @Override
        public final void onFinish() {
            notifyConditionsReady();
        }
    };

    public final void notifyConditionsReady() {
        if (conditionsReadyListener != null) {
            conditionsReadyListener.onConditionsReady(this);
        }
    }

    public static final class Companion {
    }

}
