/*
 * Root dialog for the user settings screen. It has no parent, is titled with the my-account
 * string, is logged under its own tracking name, and passes false for the progress flag.
 */
package account.ui;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.soldatra.R;

public class UserSettingsDialog extends SignUpDialog {
    public UserSettingsDialog(ConnectManager connectClient) {
        super(connectClient, "DialogUserSettings", R.string.my_account, false, null);
    }
}
