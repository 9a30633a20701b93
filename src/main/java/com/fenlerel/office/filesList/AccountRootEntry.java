package com.fenlerel.office.filesList;

import androidx.annotation.NonNull;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import app.filebrowser.actions.MenuEntryInfo;
import filesource.AccountFileEntry;

/**
 * The row of a signed-in cloud account (root list, drawer, library): its name, the provider's title
 * and icon (UriOps.getLocationTitle); tapping it opens the account's root folder.
 */
public class AccountRootEntry extends SpecialEntry implements AccountFileEntry {
    @NonNull
    public final BaseAccount account;

    public AccountRootEntry(@NonNull BaseAccount account, @NonNull MenuEntryInfo info) {
        super(account.getName() != null ? account.getName() : info.getTitle(), info.getIconRes(), account.toUri(),
                info.getTitle());
        this.account = account;
    }

    public AccountRootEntry(@NonNull BaseAccount account) {
        this(account, UriOps.getLocationTitle(account.toUri()));
    }

    @Override
    public BaseAccount getAccount() {
        return account;
    }
}
