/*
 * Shows a bottom sheet that offers to turn on backup, and tells a shared static callback what the
 * user chose when the sheet closes. The nested launcher decides whether the sheet is due. It is
 * due when backup is off and a remotely configured number of days has passed since the sheet last
 * resumed. The launcher attaches the sheet through a dialog handler resolved from the activity,
 * and it can also open a backup folder. showIfAllowed must store dismissListener before the sheet
 * is dismissed, because onDismiss reports either onPositiveClick (backup button) or onDismiss (any
 * other close). On small, non-tablet screens the sheet locks portrait while visible, and onDismiss
 * releases the orientation.
 */
package com.fenlerel.files.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import navigation.BrowserView;

import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.libfilemng.fragment.dialog.BottomSheetDialogFragment480dp;
import com.fenlerel.soldatra.R;

import firstflow.FirstFlowController;

import app.accounts.BackupSheetController;

import app.prefs.AppPreferences;

import prefs.PrefsStore;

import app.filebrowser.actions.Reloadable;

import app.convert.ConverterClickListener;

import app.util2.DialogUtils;

import app.tagmanager.TagManager;

import backup.ui.BackupCheckedListener;
import backup.ui.BackupBottomSheetDialog;

public final class BackupBottomSheet extends BottomSheetDialogFragment480dp implements Reloadable {

    /**
     * Single launcher instance with no fields of its own; the only state the flow shares is the
     * static dismissListener.
     */
    public static final BackupSheetLauncher Companion = new BackupSheetLauncher();
    /**
     * Static, so one callback serves every sheet instance; each showIfAllowed call replaces it,
     * and nothing here clears it after it fires.
     */
    public static FirstFlowController.ConfirmCallback dismissListener;
    /**
     * Set only by the backup button, and read then reset in onDismiss.
     */
    public boolean backupRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.backup_bottomsheet, container, false);

        // The portrait lock applies only when the screen is neither large nor a tablet, but
        // onDismiss resets the orientation to unspecified in every case.
        if (!DialogUtils.isLargeScreen(requireActivity(), false) && !DeviceUtils.isTablet()) {
            Activity activity = getActivity();
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
                // failing to lock the orientation is not fatal
            }
        }

        ImageView closeButton = root.findViewById(com.fenlerel.soldatra.R.id.close);
        // The null check lets the layout leave out the close button.
        if (closeButton != null) {
            closeButton.setOnClickListener(new ConverterClickListener(this, 2));
        }

        MaterialButton backupBtn = root.findViewById(com.fenlerel.soldatra.R.id.backup_btn);
        // The sheet closes with backupRequested set, so onDismiss reports the positive click.
        backupBtn.setOnClickListener(v -> {
            backupRequested = true;
            dismiss();
        });

        CheckBox wifiCheckBox = root.findViewById(com.fenlerel.soldatra.R.id.backup_on_wifi_only);
        // Every sheet shares the same singleton listener for the Wi-Fi-only box.
        wifiCheckBox.setOnCheckedChangeListener(BackupCheckedListener.INSTANCE);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (backupRequested) {
            FirstFlowController.ConfirmCallback aux = dismissListener;
            if (aux != null) {
                aux.onPositiveClick();
            }
            // Resetting the flag keeps a later dismiss of the same instance from reporting a
            // positive click a second time.
            backupRequested = false;
        } else {
            FirstFlowController.ConfirmCallback aux = dismissListener;
            if (aux != null) {
                aux.onDismiss();
            }
        }
        // getActivity() may be null after detach; the resulting exception is swallowed by the
        // catch below.
        Activity activity = getActivity();
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Throwable ignored) {
            // the activity may already be gone
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume overwrites this stamp, and shouldShow measures from it, so each showing
        // restarts the waiting period.
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences appPreferences = AppPreferences.getPreferences();
        PrefsStore.putLong(appPreferences, "backupLaunchedTimestamp", currentTimeMillis);
    }

    @Override
    public void update() {
    }

    @Override
    public int getTheme() {
        return R.style.CustomBottomSheetDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // The sheet uses its own dialog class rather than the base fragment's dialog.
        return new BackupBottomSheetDialog(context);
    }

    public static final class BackupSheetLauncher {
        /**
         * When the user is logged in, backup is switched on at once; otherwise backup stays off
         * and the login flag goes into the bundle. Navigation happens only for a live BrowserView
         * activity, so in other cases the method may switch backup on without opening anything.
         */
        public final void open(Activity activity, Uri folderUri) {
            Bundle bundle = new Bundle();
            boolean entered = BaseApplication.getLoginInstance().isLoggedIn();
            if (entered) {
                BackupController.INSTANCE.setBackUpOn(true);
            } else {
                bundle.putBoolean("open_ms_cloud_on_login_key_backup", true);
            }
            bundle.putBoolean("xargs-shortcut", true);

            if (!activity.isDestroyed() && !activity.isFinishing() && (activity instanceof BrowserView)) {
                BrowserView vt = (BrowserView) activity;
                vt.navigateTo(folderUri, null, bundle);
            }
        }

        /**
         * Returns false when backup is already on, or when the remote timer value is negative or
         * missing (default -1).
         */
        public final boolean shouldShow() {
            BackupController bc = BackupController.INSTANCE;
            boolean aux = BackupController.INSTANCE.isBackUpOn();
            if (aux) {
                return false;
            }

            float threshold = TagManager.getFloat("keepYourMemoriesWearOutTimer", -1f);
            if (threshold < 0) {
                return false;
            }
            SharedPreferences appPreferences = AppPreferences.getPreferences();
            // With no stamp stored, startTime is 0, so any non-negative timer makes the sheet due.
            long startTime = appPreferences.getLong("backupLaunchedTimestamp", 0);

            long currentTime = System.currentTimeMillis();
            long oneDay = 86400000L;
            // Days converted to milliseconds; for example, a value of 3 gives 259,200,000 ms, so
            // the sheet is due once more than three days have passed since the last resume; a
            // value of 0 makes it due as soon as any time has passed.
            float duration = TagManager.getFloat("keepYourMemoriesWearOutTimer", -1f) * oneDay;
            boolean shouldShow = (currentTime - startTime) > duration;
            return shouldShow;
        }


        public final void showIfAllowed(FragmentActivity act, FirstFlowController.ConfirmCallback afterDismissListener) {
            // If no handler is resolved, the callback gets onDismiss right away so the caller's
            // flow continues without the sheet.
            DialogDismissHandler ddh = DialogDismissHandler.DialogHandlerResolver.resolve(act);
            if (ddh == null) {
                if (afterDismissListener != null) {
                    afterDismissListener.onDismiss();
                }
                return;
            }

            // The callback has to be stored before attaching, because onDismiss reads it from this
            // static field.
            dismissListener = afterDismissListener;
            ddh.attachDialog(new BackupSheetController(new BackupBottomSheet()));
        }

    }
}
