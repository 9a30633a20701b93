package com.fenlerel.files;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;
import filesource.FileEntry;

/**
 * Delete-dialog wording of this app, where deleting moves files to the bin. The wording switches
 * between deleting from and moving to the bin based only on whether the first entry is in the bin;
 * the entries must not be empty.
 */
public final class BinTaskController implements PrivoViaManager.TaskController {
    @Override
    public void onRefused() {
        // nothing is shown for entries that can't be deleted directly; the dialog follows
    }

    @Override
    public int getTitleRes(FileEntry[] entriesToDelete) {
        return CloudUris.isRecycledUri(entriesToDelete[0].getUri()) ? R.string.delete_from_bin_dialog_title : R.string.move_to_bin_dialog_title;
    }

    @Override
    public int getMessageRes(FileEntry[] entriesToDelete) {
        // For several entries only the first decides.
        if (entriesToDelete.length > 1) {
            return CloudUris.isRecycledUri(entriesToDelete[0].getUri()) ? R.string.delete_from_bin_dialog_msg_multiple : R.string.move_to_bin_dialog_msg_multiple;
        }
        return CloudUris.isRecycledUri(entriesToDelete[0].getUri()) ? R.string.delete_from_bin_dialog_msg : R.string.move_to_bin_dialog_msg;
    }

    @Override
    public int getFlags() {
        return -1;
    }
}
