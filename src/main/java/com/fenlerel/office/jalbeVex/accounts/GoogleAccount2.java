package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.jalbeVex.AccountType;

import java.io.IOException;

import com.fenlerel.gdrive.DriveFileRepository;

/**
 * A Google Drive account. Its authorization is the OAuth access/refresh token pair that the
 * Google sign-in flow (GoogleDriveAuth) delivers through applyCredentials.
 */
public class GoogleAccount2 extends BaseTryOpAccount<DriveFileRepository> {
    private static final long serialVersionUID = 1L;

    /** Shows the errors of account operations to the user. */
    public interface ErrorHandler {
    }

    @Nullable
    public String accessToken;
    @Nullable
    public String refreshToken;
    @Nullable
    public transient IOException tokenError;

    public GoogleAccount2(@Nullable String name) {
        super(AccountType.Google, name);
    }

    @Nullable
    @Override
    protected DriveFileRepository createClient() {
        if (accessToken == null)
            return null;
        DriveFileRepository c = new DriveFileRepository(this);
        c.initDriveService(accessToken);
        return c;
    }

    @Override
    protected void startAuth() {
        com.fenlerel.office.AccountAuthActivity.setPendingAccount(this);
        com.fenlerel.office.AccountAuthActivity.startAuthActivity(toString(), AccountType.Google,
                com.fenlerel.office.AccountAuthActivity.AccAuthMode.Login);
    }

    /**
     * Takes the tokens of a finished sign-in. The account name must match a known name (a new
     * account takes the one given); false when the sign-in was for another account.
     */
    public synchronized boolean applyCredentials(@Nullable String accountName, @Nullable String accessToken,
            @Nullable String refreshToken) {
        if (accountName == null || accessToken == null)
            return false;
        if (_name != null && !_name.equals(accountName))
            return false;
        _name = accountName;
        this.accessToken = accessToken;
        if (refreshToken != null)
            this.refreshToken = refreshToken;
        client = null;
        return true;
    }

    public void setTokenError(@Nullable IOException error) {
        tokenError = error;
    }

    /** The end of a sign-in: wakes the waiting operation; a first sign-in adds the account. */
    @MainThread
    public void notifyAccountSynced(boolean failed, @Nullable Exception error) {
        boolean added = !failed && !AccountMethods.get().accountExist(toUri());
        finishAuth(!failed);
        if (added)
            AccountMethods.get().handleAddAccount(this);
    }
}
