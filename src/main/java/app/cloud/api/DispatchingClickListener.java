package app.cloud.api;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fenlerel.connect.client.common.ConnectDrawerTopHeaderView;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.vault.VaultUtils;

import account.ui.SignUpDialog;
import account.ui.AccountSettingsDialog;
import app.imageload.ImageViewActivity;
import filesource.FileEntry;
import navigation.ShortcutNavigator;

/**
 * One click listener shared by several screens. kind selects how target is cast and handled, so
 * the two must match or the cast throws. Kinds 3 (a BrivaRia) and the default (a
 * MessagesListFragment) were of another version's classes; nothing in this build creates them,
 * so they are gone.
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
                AccountSettingsDialog dialog = (AccountSettingsDialog) target;
                SignUpDialog.clearEnteredData();
                dialog.startProfileLoad();
                break;
            }

            case 2:
                ((ImageViewActivity) target).finish();
                break;

            case 4: {
                // The chooser's toolbar navigation (back) button. With no current fragment, and
                // outside the vault, the chooser just goes back one step.
                DirectoryChooserFragment chooser = (DirectoryChooserFragment) target;
                BasicBrivaRia fragment = chooser.getCurrentFragment();
                if (fragment != null) {
                    Uri uri = fragment.getCurrentUri();
                    // leaving the vault restarts from the root, with the back stack cleared so
                    // that back does not return into the vault
                    if (VaultUtils.isVaultUri(uri)) {
                        Bundle bundle = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("clearBackStack", true));
                        ShortcutNavigator.openUri(chooser, FileEntry.rootUri, null, bundle);
                        break;
                    }
                }
                chooser.onBackPressed();
                break;
            }

            case 5: {
                View checkBox = (CheckBox) target;
                checkBox.performClick();
                break;
            }
        }
    }

}
