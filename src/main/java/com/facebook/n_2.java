package com.facebook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chat.MemberRemoveCallback;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.imagecropper.CropImageActivity;
import com.fenlerel.libfilemng.imagecropper.CropImageView;
import com.fenlerel.office.chat.ChatManager;

import imaging.BitmapHolder;

import java.util.ArrayList;
import java.util.Objects;

import app.account.LogoutOnDismissListener;

import app.config.u_2;

import pe.j_2;

import app.util.FileUtils2;

/**
 * Runnable that performs one of several unrelated actions, selected by {@code kind},
 * on the two captured objects.
 */
public final class n_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public n_2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Only case 3 assigns this variable.
        String dotExtension;
        switch (this.kind) {
            case 0:
                GraphRequest.Companion.b((ArrayList) this.first, (GraphRequestBatch) this.second);
                return;
            case 1:
                u_2 deviceCache = (u_2) this.first;
                Context context = (Context) this.second;
                // The preferences are created at most once. With a null context they stay null.
                // Mode 0 is `Context.MODE_PRIVATE`.
                if (deviceCache.a == null && context != null) {
                    deviceCache.a = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                }
                return;
            case 2:
                AccountAuthenticatorActivity accountAuthenticatorActivity = (AccountAuthenticatorActivity) this.first;
                String str = (String) this.second;
                int i = AccountAuthenticatorActivity.NO_FLAGS;
                ze.g_2.f(accountAuthenticatorActivity, "this$0");
                View findViewById = accountAuthenticatorActivity.findViewById(R.id.progress_bar);
                ze.g_2.e(findViewById, "findViewById(R.id.progress_bar)");
                ((ProgressBar) findViewById).setVisibility(8);
                // The account dialog is tried when no user is logged in, or when one is logged in
                // but `showAccountSingletonDialog` returns false.
                if (!BaseApplication.getLoginInstance().isLoggedIn() || !accountAuthenticatorActivity.showAccountSingletonDialog()) {
                    j_2 unit = null;
                    Dialog dialog = BaseApplication.getLoginInstance().showAccountDialog(false, false, true);
                    if (dialog != null) {
                        // When the dialog is dismissed, the listener receives this activity and
                        // the captured string.
                        dialog.setOnDismissListener(new LogoutOnDismissListener(accountAuthenticatorActivity, str));
                        unit = j_2.a;
                    }
                    // No dialog could be shown, so the activity is closed right away
                    if (unit == null) {
                        accountAuthenticatorActivity.finish();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                NameDialogFragment nameDialogFragment = (NameDialogFragment) this.first;
                BaseBundle baseBundle = (Bundle) this.second;
                int defaultId = NameDialogFragment.DEFAULT_ID;
                Bundle arguments = nameDialogFragment.getArguments();
                boolean isFolder = arguments.getBoolean("is_folder");
                String string = arguments.getString("initial_name");
                NameDialogFragment.NameDlgType nameDlgType = (NameDialogFragment.NameDlgType) arguments.getSerializable("dlg-type");
                nameDialogFragment.parentUri = (Uri) arguments.getParcelable("uri");
                // When a bundle is passed, its "name" value replaces "initial_name".
                if (baseBundle != null) {
                    string = baseBundle.getString("name");
                }
                if (isFolder) {
                    // Folders get no extension, so their whole name is selected below.
                    dotExtension = "";
                } else {
                    dotExtension = FileUtils2.getDotExtension(string);
                }
                nameDialogFragment.originalExtension = dotExtension;
                nameDialogFragment.originalName = string;
                // The listener is attached before `setText`, so it also sees the initial name.
                nameDialogFragment.nameEditText.addTextChangedListener(nameDialogFragment);
                nameDialogFragment.nameEditText.setText(nameDialogFragment.originalName);
                // Select the name without its extension
                if (!nameDialogFragment.originalExtension.isEmpty()) {
                    try {
                        // The selection ends where the extension starts. For example, "report.pdf"
                        // with extension ".pdf" selects 0 to 10 − 4 = 6, which is "report".
                        nameDialogFragment.nameEditText.setSelection(0, nameDialogFragment.originalName.length() - nameDialogFragment.originalExtension.length());
                    } catch (Throwable th) {
                        // A failing selection is reported with the dialog's inputs instead of
                        // crashing, and the text stays unselected.
                        Debug.reportAssertCauseWith(th, isFolder + " █ " + string + " █ " + nameDlgType + " █ " + nameDialogFragment.originalName + " █ " + nameDialogFragment.nameEditText.getText());
                    }
                } else {
                    nameDialogFragment.nameEditText.selectAll();
                }
                if (isFolder) {
                    ((TextView) nameDialogFragment.contentView.findViewById(com.fenlerel.soldatra.R.id.new_name_label)).setText(com.fenlerel.soldatra.R.string.enter_new_folder_name_v2);
                }
                // This runs after the folder label is set, so the group-rename label wins if both
                // apply.
                if (nameDlgType == NameDialogFragment.NameDlgType.RenameGroupName) {
                    ((TextView) nameDialogFragment.contentView.findViewById(com.fenlerel.soldatra.R.id.new_name_label)).setText(com.fenlerel.soldatra.R.string.chat_group_name_change_subtitle);
                    return;
                }
                return;
            case 4:
                CropImageActivity.CropTask cropTask = (CropImageActivity.CropTask) this.first;
                Bitmap bitmap = (Bitmap) this.second;
                CropImageView imageView = cropTask.outer.imageView;
                Objects.requireNonNull(imageView);
                // The view gets an empty holder before the bitmap is recycled, so it no longer
                // points at the recycled bitmap.
                imageView.setBitmap(new BitmapHolder(null, 0), true);
                bitmap.recycle();
                return;
            default:
                MemberRemoveCallback memberRemoveCallback = (MemberRemoveCallback) this.first;
                ChatManager.handleApiError(memberRemoveCallback.fragment, (ApiException) this.second);
                return;
        }
    }
}
