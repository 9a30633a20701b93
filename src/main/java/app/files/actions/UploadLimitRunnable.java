/*
 * Opens the upload limit dialog for a single file, named by fileName, and dismisses it through the
 * shared cancel listener. It is meant to be posted or run later.
 */
package app.files.actions;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitItem;

import java.util.ArrayList;
import java.util.Collections;

import app.util.FileUtils2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the upload limit dialog for one file that is too large; upgradeAvailable (the account
 * can go premium) makes it offer the upgrade.
 */
public final class UploadLimitRunnable implements Runnable {
    public final Activity activity;
    public final boolean upgradeAvailable;
    public final String fileName;

    public UploadLimitRunnable(String fileName, boolean upgradeAvailable, Activity activity) {
        this.fileName = fileName;
        this.upgradeAvailable = upgradeAvailable;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String fileName = this.fileName;
        // Fails with an exception before any dialog work when fileName is null.
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        // The item carries size -2 and a false flag; the dialog reads its size back from this same
        // item.
        UploadLimitItem uploadLimitInfo = new UploadLimitItem(fileName, -2L, FileUtils2.getExtension(fileName), false);
        // Throws ClassCastException when run with an Activity that is not an AppCompatActivity.
        // The count 1 matches the one-element mutable list.
        UploadLimitDialogFragment.create(this.upgradeAvailable, 1, CancelClickListener.INSTANCE, uploadLimitInfo.size, new ArrayList<>(Collections.singletonList(uploadLimitInfo)), (AppCompatActivity) this.activity);
    }
}
