/*
 * Passes every Box SDK authentication callback to BoxAccount.handleAuthResult, along with the
 * account and session captured at construction. Creation and refresh pass the auth info with a
 * null exception. Failure and logout pass null info with the exception, so the handler can tell
 * the outcomes apart by which argument is non-null.
 */
package com.fenlerel.office.jalbeVex.accounts;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenlerel.box.login.CommandeeredBoxSession;

public final class BoxAuthListener implements BoxAuthentication.AuthListener {
    public final BoxAccount account;
    public final CommandeeredBoxSession session;

    public BoxAuthListener(BoxAccount _account, CommandeeredBoxSession _session) {
        account = _account;
        session = _session;
    }

    @Override
    public final void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAccount.handleAuthResult(account, session, info, null);
    }

    @Override
    public final void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ae) {
        BoxAccount.handleAuthResult(account, session, null, ae);
    }

    @Override
    public final void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ae) {
        // Logout is reported the same way as a failure, and its info argument is dropped.
        BoxAccount.handleAuthResult(account, session, null, ae);
    }

    @Override
    public final void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAccount.handleAuthResult(account, session, info, null);
    }
}
