/*
 * Builds the fixed list of add-account entries offered when the user picks a new cloud account,
 * one entry per account type with its title string and icon. The entries are added in a fixed
 * order. Two of them depend on conditions: one is left out on restricted devices and one is added
 * only for premium users, so the list holds three to five entries.
 */
package accounts;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.files.OverlayController;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.filesList.AddAccountEntry;
import com.fenlerel.office.jalbeVex.AccountType;

import app.accounts.CloudHelper;
import app.features.FeatureFlags;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import filesource.FileEntry;

import java.util.ArrayList;

public final class AddAccountLoader extends DirectoryLoader {
    @Override
    public final DirLoadResult loadFromSource(final DirViewState dirViewState) {
        // A capacity of 10 is more than enough for the at most five entries added below.
        final ArrayList<FileEntry> fileEntries = new ArrayList<>(10);
        ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();

        fileEntries.add(new AddAccountEntry(R.string.google_drive_title, AccountType.Google, R.drawable.ic_google_drive_logo));
        if (!VersionCompatibilityUtils.isRestrictedDevice()) {
            fileEntries.add(new AddAccountEntry(R.string.dropbox_title, AccountType.DropBox, R.drawable.ic_nd_dropbox));
        }
        fileEntries.add(new AddAccountEntry(R.string.box_net_title, AccountType.BoxNet, R.drawable.ic_nd_box));
        fileEntries.add(new AddAccountEntry(R.string.onedrive_title, AccountType.SkyDrive, R.drawable.ic_nd_skysdrive));
        // This entry uses the same icon as the entry before it, but its account type and title
        // differ.
        if (CloudHelper.isPremium()) {
            fileEntries.add(new AddAccountEntry(R.string.onedrive_biz, AccountType.MsalGraph, R.drawable.ic_nd_skysdrive));
        }

        return new DirLoadResult(fileEntries);
    }
}
