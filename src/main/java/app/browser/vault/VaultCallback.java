/*
 * Receives the result of the vault access request. On success it shows the onboarding dialog when
 * that is still due, and otherwise the full-screen vault login. A failed result does nothing.
 */
package app.browser.vault;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import app.core.PermissionCallback;
import app.files.VaultOnboardingDialog;

public final class VaultCallback implements PermissionCallback {
    public final BrivaRia fragment;

    public VaultCallback(BrivaRia fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPermissionResult(boolean success) {
        BrivaRia fragment = this.fragment;
        if (success) {
            if (VaultOnboardingDialog.shouldShowOnboarding()) {
                new VaultOnboardingDialog(fragment.getActivity(), null,
                        null).show();
            } else {
                // The cast requires the fragment's activity to be an AppCompatActivity.
                new VaultLoginFullScreenDialog().showInActivity((AppCompatActivity) fragment.getActivity());
            }
        }
    }


    @Override
    public final void onRequestResult(boolean success, boolean someValue) {
        // The second flag is ignored, so both callbacks act the same way.
        this.onPermissionResult(success);
    }
}
