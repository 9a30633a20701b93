/*
 * Handles a permission result before moving entries into the vault. A denial or a premium
 * requirement cancels the operation on the fragment; otherwise the uris are chosen and account
 * uris are checked for a connection. Then a dialog opens the vault with the uris in its arguments,
 * or, when the vault is already open, the uris are cut and pasted into the vault folder through
 * the fragment's task manager.
 */
package app.browser.vault;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.accounts.FileClipboard;
import app.core.PermissionCallback;
import app.files.VaultOnboardingDialog;
import app.network.NetworkUtils;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.soldatra.R;
import crashreport.ErrorDialogs;
import filesource.FileEntry;

public final class VaultPasteCallback implements PermissionCallback {

    public final BrivaRia fragment;
    public final int mode;
    public final boolean premiumCheck;
    public final boolean cut;
    @Nullable
    public final FileEntry entry;
    @Nullable
    public final String analyticsSource;

    /**
     * A non-null e is the single entry to move; otherwise the fragment's pending uri or selection
     * is used. A null analyticsSource is reported as "context_menu".
     */
    public VaultPasteCallback(final BrivaRia fragment, final int mode, boolean premiumCheck, @Nullable FileEntry e, @Nullable String analyticsSource) {
        this.fragment = fragment;
        this.mode = mode;
        this.premiumCheck = premiumCheck;
        this.cut = false;
        this.entry = e;
        this.analyticsSource = analyticsSource;
    }

    @Override
    public final void onRequestResult(boolean granted, boolean ignored) {
        // The second flag is unused here; both callbacks go through onPermissionResult.
        onPermissionResult(granted);
    }

	@Override
	public final void onPermissionResult(boolean granted) {
		if(!granted){
            fragment.onOperationCanceled();
        }
        else {
            FragmentActivity activity = fragment.getActivity();
            boolean needsPremium = Vault.needsPremium(activity, mode, premiumCheck, null);
            if (needsPremium) {
                fragment.onOperationCanceled();
                return;
            }
            Uri[] uris = null;
            // Source order: the explicit entry, then the fragment's pendingUri, then every uri in
            // its selection.
            if (entry != null) {
                uris = new Uri[]{entry.getUri()};
            } else {
                uris = fragment.pendingUri != null ? new Uri[]{fragment.pendingUri} : fragment.selection.getUris();
            }
            // One uri with the "account" scheme is enough to require a connection; when offline an
            // error dialog is shown and nothing is moved, without calling onOperationCanceled.
            for (Uri uri : uris) {
                if (uri.getScheme().equals("account")) // Check for network connection.
                {
                    if (!NetworkUtils.isNetworkOnline()) {
                        ErrorDialogs.showNoInternetError(activity, null);
                        return;
                    }
                }
            }
            String analyticsSource = VaultPasteCallback.this.analyticsSource == null ?
                    "context_menu" : VaultPasteCallback.this.analyticsSource;
            if (!Vault.isOpen()) {    // Vault is not open: show onboarding or the login dialog first.
                // With the vault closed, VAsyncKeygen.createInstance() runs before either dialog,
                // and the uris travel in the dialog's arguments under "vault_entries_to_be_moved"
                // together with the analytics source.
                VAsyncKeygen.createInstance();
                if (VaultOnboardingDialog.shouldShowOnboarding()) {
                    VaultOnboardingDialog onboardingDialog = new VaultOnboardingDialog(fragment.getActivity(), uris, analyticsSource);
                    onboardingDialog.show();
                } else {
                    VaultLoginFullScreenDialog dialog = new VaultLoginFullScreenDialog();
                    Bundle args = new Bundle();
                    args.putParcelableArray("vault_entries_to_be_moved", uris);
                    args.putString("vault_move_analytics_src", analyticsSource);
                    dialog.setArguments(args);
                    dialog.showInFragment(fragment);
                }
            } else {
                Uri targetFolderUri = Vault.getLocation();
                // With no vault location the callback returns without cancelling or updating the
                // UI.
                if (targetFolderUri == null)
                    return;
                if (cut) {
                    PrivoViaManager privoViaManager = fragment.container.getTaskManager();
                    Uri uriFolder = fragment.getFolderUri();
                    boolean hasDirInOp = fragment.operandIsDir;
                    privoViaManager.storeClipboard(false, R.plurals.number_cut_items, uris, uriFolder,
                            true, hasDirInOp);
                    PasteArgs pasteArgs = new PasteArgs();
                    pasteArgs.targetFolder.uri = targetFolderUri;
                    pasteArgs.vaultAddAnalyticsSource = analyticsSource;
                    privoViaManager.pasteFromClipboard(pasteArgs, fragment);
                    FileClipboard.clear();
                } else {
                    // The uris are cut from the current folder, then pasted from the clipboard
                    // into the vault folder, tagged with the analytics source.
                    fragment.container.getTaskManager().cut(uris, fragment.getFolderUri());
                    PasteArgs pasteArgs = new PasteArgs();
                    pasteArgs.targetFolder.uri = targetFolderUri;
                    pasteArgs.vaultAddAnalyticsSource = analyticsSource;
                    fragment.container.getTaskManager().pasteFromClipboard(pasteArgs, fragment);
                }
                // Runs only after a paste has been started, refreshing the menu and the selection
                // UI.
                fragment.onMenuShown();
                fragment.updateSelectionUi();
            }
        }
	}
}
