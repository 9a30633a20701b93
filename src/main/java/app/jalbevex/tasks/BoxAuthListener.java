/*
 * Forwards each Box authentication event for one account and its session to
 * BoxAccount.handleAuthResult. Refresh and creation pass the authentication info with a null
 * error. Failure and logout pass null info with the exception, so the handler can tell the outcome
 * by which argument is set. The account and session are fixed at construction and shared by all
 * four callbacks.
 */
package app.jalbevex.tasks;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;

public final class BoxAuthListener implements BoxAuthentication.AuthListener {
    //<editor-fold desc="Instance fields">
    public final BoxAccount account;
    public final CommandeeredBoxSession session;
    //</editor-fold>

    //<editor-fold desc="BoxAuthentication.AuthListener implementation">
    @Override
    public void onRefreshed(final BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAccount.handleAuthResult(account, session, info, null);
    }

    @Override
    public void onAuthCreated(final BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAccount.handleAuthResult(account, session, info, null);
    }

    @Override
    public void onAuthFailure(final BoxAuthentication.BoxAuthenticationInfo info,
                              final Exception ex) {
        BoxAccount.handleAuthResult(account, session, null, ex);
    }

    @Override
    public void onLoggedOut(final BoxAuthentication.BoxAuthenticationInfo info,
                            final Exception ex) {
        BoxAccount.handleAuthResult(account, session, null, ex);
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public BoxAuthListener(final BoxAccount account,
                           final CommandeeredBoxSession session) {
        this.account = account;
        this.session = session;
    }
    //</editor-fold>
}
