/*
 * Shows a full-screen, untitled, transparent dialog with the please_wait layout and later
 * dismisses it. The holder tracks only the latest dialog in its field.
 */
package app.connect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import app.util2.DialogUtils;

import com.fenlerel.soldatra.R;

/**
 * Encapsulates a progress dialog.
 */
public class ProgressDialogHolder {
    public Context context;
    public AppCompatDialog dialog;

    public ProgressDialogHolder(Context context) {
        this.context = context;
    }

    /**
     * Can be called any number of times: a missing or hidden dialog is skipped, exceptions from
     * dismiss are swallowed, and the field is cleared in every case.
     */
    public final void dismissDialog() {
        try {
            Dialog dialog = this.dialog;
            if (dialog != null && dialog.isShowing())
                this.dialog.dismiss();
        } catch (Exception e) {
        } finally {
            this.dialog = null;
        }
    }

    public final void showDialog() {
        // Each call creates a new dialog and replaces the field, so dismissDialog can reach only
        // the most recent one.
        dialog = new AppCompatDialog(context);
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.please_wait, null);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        DialogUtils.showDialog(dialog);
    }
}
