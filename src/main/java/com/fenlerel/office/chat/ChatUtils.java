package com.fenlerel.office.chat;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

import app.filebrowser.actions.PendingOpFragment;
import app.filebrowser.actions.PrivoViaHostActivity;
import filesource.FileEntry;
import share.ShareBuilder;

/**
 * Sharing files with people: the share sheet (as a link, to a chat or to an app) for the entries
 * of a ShareBuilder.
 */
public final class ChatUtils {

    private ChatUtils() {
    }

    /**
     * Opens the share sheet for the first entry of the builder (the others travel as additional
     * entries) on the builder's activity.
     */
    public static void share(ShareBuilder builder) {
        Activity activity = builder.activity;
        if (!(activity instanceof FragmentActivity) || builder.entries.isEmpty())
            return;
        FileEntry entry = builder.entries.get(0);
        Intent intent = ShareLinkUtils.createShareIntent(activity, UriOps.resolveUriOrSelf(entry.getUri(), true, false));
        intent.removeExtra("on_back_intent");
        intent.putExtra("args", new ShareArgs(entry, builder.entries.size() - 1));
        PrivoViaManager manager = activity instanceof PrivoViaHostActivity
                ? ((PrivoViaHostActivity) activity).getTaskManager()
                : activity instanceof PendingOpFragment ? PrivoViaManager.fromActivity((PendingOpFragment) activity) : null;
        new ShareOptionsBottomPickerDialogFragment(intent, manager)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "share_options_bottom_sheet_tag");
    }
}
