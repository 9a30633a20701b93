/*
 * A nav-drawer row without an intent that reads the current login state once, at construction. Its
 * URI is always FileEntry.loginUri. Binding invalidates the row view and hides the license-info
 * view inside it.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import app.prefs.LoginState;
import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;

import filesource.FileEntry;

/**
 * A {@link NoIntentEntry} representing the {@code Connect Login} entry (shown in the nav drawer).
 */
public class ConnectLoginNavEntry extends NoIntentEntry {
    private View signIn;
    private View userName;
    private View userEmail;
    private View licenseInfo;
    /**
     * The login state when the row was made.
     */
    private LoginState loginState;

    public ConnectLoginNavEntry(String name) {
        super(name, 0);
        // The login state is read only here; later changes reach the entry only through
        // setLoginState.
        setLoginState(BaseApplication.getLoginInstance().getLoginState());
    }

    public final void setLoginState(LoginState loginState) {
        this.loginState = loginState;
    }

    @Override
    public final void bindViewHolder(EntryViewHolder vh) {
        View v = vh.itemView;
        // Invalidating requests a redraw of the reused row view before its children are looked up.
        v.invalidate();

        licenseInfo = v.findViewById(R.id.drawer_header_license_info);
        ViewUtils.hideGone(licenseInfo);
    }

    @Override
    public final Uri getUri() {
        return FileEntry.loginUri;
    }
}
