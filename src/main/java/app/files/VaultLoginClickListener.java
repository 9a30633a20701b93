/*
 * Click handler of the vault onboarding button. It records that onboarding was shown and keeps the
 * screen orientation. It then opens the vault login screen, passing any URIs waiting to be moved,
 * restores the saved status bar color and later dismisses the onboarding dialog.
 */
package app.files;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class VaultLoginClickListener implements View.OnClickListener {
    public final VaultOnboardingDialog dialog;
    public final Uri[] uris;
    public final String analyticsSource;
    public final Activity activity;

    public VaultLoginClickListener(VaultOnboardingDialog vaultOnboardingDialog, Uri[] uriArr, String str, Activity activity) {
        this.dialog = vaultOnboardingDialog;
        this.uris = uriArr;
        this.analyticsSource = str;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        VaultOnboardingDialog vaultOnboardingDialog = this.dialog;
        Uri[] uriArr = this.uris;
        String str = this.analyticsSource;
        Activity activity = this.activity;
        // Makes the dialog's onStop leave the portrait lock in place while the login screen takes
        // over.
        vaultOnboardingDialog.keepOrientation = true;
        // commit writes synchronously, so shouldShowOnboarding returns false from now on.
        VaultOnboardingDialog.prefs.edit().putBoolean("vault_onboarding_dialog_shown_once", true).commit();
        VaultLoginFullScreenDialog vaultLoginFullScreenDialog = new VaultLoginFullScreenDialog();
        Bundle bundle = new Bundle();
        // Arguments are set only for a non-empty array; with null or no URIs the login screen gets
        // no arguments and the analytics source is dropped too.
        if (uriArr != null && uriArr.length > 0) {
            bundle.putParcelableArray("vault_entries_to_be_moved", uriArr);
            bundle.putString("vault_move_analytics_src", str);
            vaultLoginFullScreenDialog.setArguments(bundle);
        }
        // The status bar color saved before onboarding is put back before the login screen shows.
        vaultOnboardingDialog.applyStatusBarColor(activity, vaultOnboardingDialog.savedStatusBarColor);
        vaultLoginFullScreenDialog.showInActivity((AppCompatActivity) activity);
        // The onboarding dialog is dismissed 1000 ms later on the main handler, behind the login
        // screen.
        BaseApplication.mainHandler.postDelayed(vaultOnboardingDialog::dismiss, 1000);
    }
}
