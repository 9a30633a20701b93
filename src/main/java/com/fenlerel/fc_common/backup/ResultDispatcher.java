/*
 * Turns a permission result into vault navigation for the browser activity held as target. On a
 * grant it starts key generation if the vault is locked, then shows either onboarding or the login
 * dialog; a denial does nothing.
 */
package com.fenlerel.fc_common.backup;

import app.core.PermissionCallback;
import app.files.VaultOnboardingDialog;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.Vault;


/**
 * PermissionCallback of the vault access request made from SoldaTraBrowser.
 */
public final class ResultDispatcher implements PermissionCallback {

    /**
     * Both fields are set only by the constructor: kind is always 2, and target is the browser,
     * cast back on each result.
     */
    public final int kind;
    public final Object target;

    public ResultDispatcher(SoldaTraBrowser soldaTraBrowser) {
        this.kind = 2;
        this.target = soldaTraBrowser;
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        // Only the vault access request of SoldaTraBrowser (kind 2) uses this dispatcher.
        SoldaTraBrowser soldaTraBrowser = (SoldaTraBrowser) this.target;
        if (granted) {
            if (!Vault.isUnlocked()) {
                VAsyncKeygen.createInstance();
            }
            if (VaultOnboardingDialog.shouldShowOnboarding()) {
                new VaultOnboardingDialog(soldaTraBrowser, null, null).show();
            } else {
                new VaultLoginFullScreenDialog().showInActivity(soldaTraBrowser);
            }
        }
    }

    @Override
    public void onRequestResult(boolean granted, boolean permanentlyDenied) {
        // permanentlyDenied is ignored, so both callbacks handle the grant flag the same way.
        onPermissionResult(granted);
    }
}
