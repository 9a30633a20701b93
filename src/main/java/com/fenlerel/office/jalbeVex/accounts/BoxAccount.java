package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.box.BoxApiHelper;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.jalbeVex.AccountType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.convert.DeferredActionRunnable;

/**
 * A Box account. Its operations run through a BoxApiHelper over the account's CommandeeredBoxSession;
 * the session's sign-in runs in AccountAuthActivity and ends in handleAuthResult.
 */
public class BoxAccount extends BaseTryOpAccount<BoxApiHelper> {
    private static final long serialVersionUID = 1L;

    /** Shows the errors of account operations to the user. */
    public interface ErrorHandler {
    }

    /** A sign-in that adds the account: set while the first sign-in of a new account runs. */
    public static final class PendingAuth {
        public final boolean addAccount;

        public PendingAuth(boolean addAccount) {
            this.addAccount = addAccount;
        }
    }

    @Nullable
    public transient CommandeeredBoxSession session;
    @Nullable
    public transient PendingAuth pendingAuth;
    @Nullable
    public transient Reference<AccountAuthActivity> activityRef;

    public BoxAccount(@Nullable String name) {
        super(AccountType.BoxNet, name);
    }

    @Nullable
    @Override
    protected BoxApiHelper createClient() {
        CommandeeredBoxSession s = session;
        if (s == null || s.getUser() == null)
            return null;
        BoxApiHelper api = new BoxApiHelper(this);
        api.session = s;
        return api;
    }

    @Override
    protected void startAuth() {
        AccountAuthActivity.setPendingAccount(this);
        AccountAuthActivity.startAuthActivity(toString(), AccountType.BoxNet, AccountAuthActivity.AccAuthMode.Login);
    }

    public synchronized void setAuthActivity(@Nullable AccountAuthActivity activity) {
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * The end of a Box sign-in of the session: info is set on success, error on failure. The
     * rest runs on the main thread (DeferredActionRunnable): it wakes the waiting operation, or
     * adds the account, or shows the error.
     */
    public static void handleAuthResult(@NonNull BoxAccount account, @NonNull CommandeeredBoxSession session,
            @Nullable BoxAuthentication.BoxAuthenticationInfo info, @Nullable Exception error) {
        boolean success = info != null && error == null;
        if (success) {
            synchronized (account) {
                account.session = session;
                account.client = null;
                // A new account takes the name of the Box user that signed in.
                if (account._name == null)
                    account._name = info.getUserLogin() != null ? info.getUserLogin() : info.getUserId();
            }
        }
        BaseApplication.mainHandler.post(new DeferredActionRunnable(account, success, error, 2));
    }
}
