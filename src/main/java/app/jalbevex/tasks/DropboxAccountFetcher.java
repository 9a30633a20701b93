/*
 * Fetches the signed-in Dropbox user for an account and, when that works, stores the display name
 * on the account and registers it through AccountMethods. A DbxException posts an error toast to
 * the main handler and yields a null result. onPostExecute casts its argument to FullAccount, the
 * type compute returns, and does nothing for null.
 */
package app.jalbevex.tasks;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.FullAccount;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

import app.concurrent.ResultTask;

/**
 * Asynchronously adds a Dropbox account once its display name has been retrieved.
 */
public final class DropboxAccountFetcher extends ResultTask {
    //<editor-fold desc="Instance fields">
    public final DropBoxAcc2 account;
    //</editor-fold>

    //<editor-fold desc="ResultTask implementation">
    @Override
    public final Object compute() {
        FullAccount result;
        try {
            result = account.client.users().getCurrentAccount();
        } catch (DbxException dropboxException) {
            BaseApplication.mainHandler.post(new DropboxErrorToast());
            result = null;
        }
        return result;
    }

    @Override
    public final void onPostExecute(final Object result0) {
        FullAccount result = (FullAccount) result0;
        if (result != null) {
            account._name = result.getName().getDisplayName();
            AccountMethods.get().handleAddAccount(account);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public DropboxAccountFetcher(final DropBoxAcc2 account) {
        super();
        this.account = account;
    }
    //</editor-fold>
}
