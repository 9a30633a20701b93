package com.facebook.internal;


import app.concurrent.BackgroundThread;
import app.dialogs.BaseBottomDialog;

import com.fenlerel.fc_common.converter.ConverterActivity.FileListLoader;
import com.fenlerel.files.MdFileSaver;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;


import java.util.Objects;

// Runs one of several UI actions on a single target, selected by kind.
public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionRunnable(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Each kind expects its own target type; a mismatch throws ClassCastException.
        switch (kind) {
            case 1:
                FileListLoader loader = (FileListLoader) target;
                Objects.requireNonNull(loader);
                // A null loader fails here, before the activity's list loader is started again on a
                // background thread.
                new BackgroundThread(loader.activity.listLoader).start();
                return;
            case 2:
                MdFileSaver mdFileSaver = (MdFileSaver) target;
                int requestNone = MdFileSaver.requestNone;
                Objects.requireNonNull(mdFileSaver);
                // Opening the account folder (TargetActionRunnable kind 3) happens only once the user
                // is logged in.
                mdFileSaver.runIfLoggedIn(new TargetActionRunnable(mdFileSaver, 3), null);
                return;
            case 3:
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) target;
                fileBrowserActivity.closeDrawer();
                return;
            case 7:
                BaseBottomDialog baseBottomDialog = (BaseBottomDialog) target;
                String tag = BaseBottomDialog.tag;
                baseBottomDialog.dismiss();
                return;
            default:
                ((ShareOptionsBottomPickerDialogFragment) target).dismiss();
                return;
        }
    }
}
