package app.cloud.api;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fenlerel.connect.client.common.ConnectDrawerTopHeaderView;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.office.chat.MessagesListFragment;

import account.ui.SignUpDialog;
import account.ui.UserSettingsDialog2;
import app.imageload.ImageViewActivity;
import filesource.FileEntry;
import navigation.ShortcutNavigator;

/**
 * One click listener shared by several screens. kind selects how target is cast and handled, so
 * the two must match or the cast throws. Any kind outside 0 to 5 treats target as a
 * MessagesListFragment.
 */
public final class DispatchingClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DispatchingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                View headerView = (ConnectDrawerTopHeaderView) target;
                headerView.performClick();
                break;
            }

            case 1: {
                UserSettingsDialog2 dialog = (UserSettingsDialog2) target;
                SignUpDialog.clearEnteredData();
                dialog.startProfileLoad();
                break;
            }

            case 2:
                ((ImageViewActivity) target).finish();
                break;

            case 3:
                ((BrivaRia) target).handleClick(null);
                break;

            case 4: {
                DirectoryChooserFragment chooser = (DirectoryChooserFragment) target;
                // With no current fragment the selection is confirmed without the vault check.
                BasicBrivaRia fragment = chooser.getCurrentFragment();
                if (fragment != null) {
                    Uri uri = fragment.getCurrentUri();
                    // a folder inside the vault cannot be chosen, go back to the root instead
                    if (VaultUtils.isVaultUri(uri)) {
                        Bundle bundle = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("clearBackStack", true));
                        ShortcutNavigator.navigate(chooser, FileEntry.rootUri, null, bundle);
                        // Leaving here skips confirmSelection, so nothing is chosen on this click.
                        break;
                    }
                }
                chooser.confirmSelection();
                break;
            }

            case 5: {
                View checkBox = (CheckBox) target;
                checkBox.performClick();
                break;
            }

            default:
                ((MessagesListFragment) target).handleClick(false);
                break;
        }
    }

}
