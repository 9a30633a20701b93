package com.fenlerel.fc_common.backup;

import app.async.ThreadUtils;
import cloud.CloudUris;
import app.dialogs2.VaultOnboardingDialog;
import app.filebrowser2.WriteStorageRequestPopup;
import app.imageviewer.ImageViewActivity;
import app.common.PermissionCallback;
import permissions.PermissionCallbacks;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.backup.BackupBottomSheet;
import com.fenlerel.files.backup.BackupOnboardingFeature;
import com.fenlerel.libfilemng.PermissionPopup;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.monetization.agitation.bar.LannoVioPresenter;

import java.util.Objects;

/**
 * Single PermissionCallback for several owners. Each constructor pairs a kind with one target
 * type, and onResult casts target by kind, so the pair must stay in step.
 */
public final class ResultDispatcher implements PermissionCallback {

    public final int kind;
    public final Object target;

    public ResultDispatcher(BackupPermissionHandler backupPermissionHandler) {
        this.kind = 0;
        this.target = backupPermissionHandler;
    }

    public ResultDispatcher(SoldaTraBrowser soldaTraBrowser) {
        this.kind = 2;
        this.target = soldaTraBrowser;
    }

    public ResultDispatcher(BackupOnboardingFeature backupOnboardingFeature) {
        this.kind = 3;
        this.target = backupOnboardingFeature;
    }

    public ResultDispatcher(LocalBrivaRia.LocalBrivaRiaCallback localBrivaRiaCallback) {
        this.kind = 6;
        this.target = localBrivaRiaCallback;
    }

    public ResultDispatcher(PermissionPopup permissionPopup) {
        this.kind = 5;
        this.target = permissionPopup;
    }

    public ResultDispatcher(WriteStorageRequestPopup writeStorageRequestPopup) {
        this.kind = 4;
        this.target = writeStorageRequestPopup;
    }

    public ResultDispatcher(ImageViewActivity imageViewActivity) {
        this.kind = 1;
        this.target = imageViewActivity;
    }

    @Override
    public final void onResult(boolean granted) {
        // Kind 6 has no case of its own and reaches default. Any kind not listed would also be
        // cast to LocalBrivaRiaCallback.
        switch (this.kind) {
            case 0:
                BackupPermissionHandler backupPermissionHandler = (BackupPermissionHandler) this.target;
                // The owner's callback is optional. It is told the result before the popup is
                // dismissed.
                PermissionCallback permissionCallback = backupPermissionHandler.resultCallback;
                if (permissionCallback != null) {
                    permissionCallback.onResult(granted);
                }
                backupPermissionHandler.dismiss();
                return;
            case 1:
                ImageViewActivity imageViewActivity = (ImageViewActivity) this.target;
                if (granted) {
                    imageViewActivity.refreshContent();
                    return;
                } else {
                    // A denied permission closes the viewer instead of leaving it without content.
                    imageViewActivity.finish();
                    return;
                }
            case 2:
                SoldaTraBrowser soldaTraBrowser = (SoldaTraBrowser) this.target;
                if (granted) {
                    // Key generation starts only while the vault is locked, and before either
                    // dialog is shown.
                    if (!Vault.isUnlocked()) {
                        VAsyncKeygen.start();
                    }
                    // Onboarding takes precedence over the login dialog.
                    if (VaultOnboardingDialog.shouldShowOnboarding()) {
                        new VaultOnboardingDialog(soldaTraBrowser, 0, R.layout.vault_onboarding_dialog_layout, null, null).show();
                        return;
                    } else {
                        new VaultLoginFullScreenDialog().showFromActivity(soldaTraBrowser);
                        return;
                    }
                }
                // A denial leaves the browser unchanged.
                return;
            case 3:
                BackupOnboardingFeature backupOnboardingFeature = (BackupOnboardingFeature) this.target;
                if (granted) {
                    // Throws NullPointerException if lannoVioController is null when
                    // permission is granted.
                    BackupBottomSheet.Companion.openBackupFolder(((LannoVioPresenter) Objects.requireNonNull(backupOnboardingFeature.lannoVioController)).activity, CloudUris.getAccountRootUri());
                    return;
                }
                return;
            case 4:
                WriteStorageRequestPopup writeStorageRequestPopup = (WriteStorageRequestPopup) this.target;
                PermissionCallback permissionCallback2 = writeStorageRequestPopup.requestHandler;
                if (permissionCallback2 != null) {
                    permissionCallback2.onResult(granted);
                }
                writeStorageRequestPopup.dismiss();
                return;
            case 5:
                ((PermissionPopup) this.target).dismiss();
                return;
            default:
                LocalBrivaRia.LocalBrivaRiaCallback localBrivaRiaCallback = (LocalBrivaRia.LocalBrivaRiaCallback) this.target;
                if (granted) {
                    // The pending action is posted to run later, not run inline.
                    ThreadUtils.post(localBrivaRiaCallback.fragment.pendingAction);
                    return;
                }
                return;
        }
    }

    @Override
    public void onDetailedResult(boolean granted, boolean permanentlyDenied) {
        PermissionCallbacks.dispatchDetailedResult(this, granted, permanentlyDenied);
    }
}
