/*
 * One permission callback serves four kinds of caller, chosen by which constructor is used. Each
 * constructor stores its argument as the target together with a kind code from 0 to 3.
 * onPermissionResult casts the target back according to that kind. Kind 0 finishes a file saver on
 * denial, kind 1 forwards the result to a popup's handler and dismisses the popup, kind 2 runs a
 * task on grant, and kind 3 opens vault onboarding or the vault login on grant.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.concurrent.ResultTask;
import app.common.PermissionCallback;
import app.dialogs2.VaultOnboardingDialog;
import app.filebrowser2.WriteStoragePermissionPopup;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

public final class PermissionResultCallback implements PermissionCallback {

    public final Object target;
    /**
     * Kind and target are set only together by the constructors, so each cast in
     * onPermissionResult matches the stored object.
     */
    public final int kind;

    @Override
    public final void onPermissionResult(boolean granted) {
        switch (kind) {

            case 0:
                FcFileSaver fileSaver = (FcFileSaver) target;
                if (!granted) {
                    // A denial shows a short toast before the saver is finished; a grant does
                    // nothing here.
                    Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
                    fileSaver.finish();
                }
                break;
            case 1:
                WriteStoragePermissionPopup popup = (WriteStoragePermissionPopup) target;
                PermissionCallback browserHandler = popup.browserHandler;
                if (browserHandler != null)
                    browserHandler.onPermissionResult(granted);
                // The popup is dismissed whether or not a handler is set and whatever the result
                // was.
                popup.dismiss();
                break;
            case 2:
                ResultTask task = (ResultTask) target;
                if (granted)
                    task.execute2();
                break;
            case 3:
                BrivaRia brivaRia = (BrivaRia) target;
                if (granted) {
                    // Onboarding takes precedence, and the login dialog opens only when
                    // shouldShowOnboarding returns false.
                    if (VaultOnboardingDialog.shouldShowOnboarding()) {
                        new VaultOnboardingDialog(brivaRia.getActivity(), 0, R.layout.vault_onboarding_dialog_layout, null, null).show();
                    } else {
                        new VaultLoginFullScreenDialog().showDialog((AppCompatActivity) brivaRia.getActivity());
                    }
                }

                break;
        }
    }

    public PermissionResultCallback(FcFileSaver fcFileSaver) {
        this.kind = 0;
        this.target = fcFileSaver;
    }

    public PermissionResultCallback(WriteStoragePermissionPopup popup) {
        this.kind = 1;
        this.target = popup;
    }

    public PermissionResultCallback(ResultTask task) {
        this.kind = 2;
        this.target = task;
    }

    public PermissionResultCallback(BrivaRia brivaRia) {
        this.kind = 3;
        this.target = brivaRia;
    }
}
