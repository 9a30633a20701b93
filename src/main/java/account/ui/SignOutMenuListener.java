/*
 * Toolbar menu handler. The signout item shows the logout dialog with a runnable bound to the
 * settings dialog and reports the click as handled. Any other item returns false.
 */
package account.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.soldatra.R;

public final class SignOutMenuListener implements Toolbar.OnMenuItemClickListener {

    public SignOutMenuListener(AccountSettingsDialog owner) {
        this.owner = owner;
    }

    public final AccountSettingsDialog owner;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.signout_button) {
            owner.connectClient.showLogoutDialog(new DismissDialogRunnable(owner));
            return true;
        } else {
            return false;
        }
    }
}
