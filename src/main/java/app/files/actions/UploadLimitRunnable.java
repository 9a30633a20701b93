package app.files.actions;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitItem;

import java.util.ArrayList;
import java.util.Collections;

import app.util.FileUtils2;

import kotlin.jvm.internal.Intrinsics;

public final class UploadLimitRunnable implements Runnable {
    public final Activity activity;
    public final boolean allowDismiss;
    public final String fileName;

    public UploadLimitRunnable(String fileName, boolean allowDismiss, Activity activity) {
        this.fileName = fileName;
        this.allowDismiss = allowDismiss;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String fileName = this.fileName;
        Intrinsics.checkNotNullParameter(fileName, "$fileName");
        UploadLimitItem uploadLimitInfo = new UploadLimitItem(fileName, -2L, FileUtils2.getExtension(fileName), false);
        UploadLimitDialogFragment.Companion.show(this.allowDismiss, 1, CancelClickListener.INSTANCE, uploadLimitInfo.size, new ArrayList<>(Collections.singletonList(uploadLimitInfo)), (AppCompatActivity) this.activity);
    }
}
