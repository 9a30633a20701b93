/*
 * View click listener shared by several screens, with kind choosing both the target's type and the
 * action. Kind 0 drives a ConverterActivity's main button, kind 1 reports "back" through a
 * GoPremiumPopup's callback, and kind 2 dismisses a BackupBottomSheet. Any other kind forwards the
 * click and view to ViewOptionsEntry.onSortClick. The target is cast on each click, so a kind that
 * does not match its target fails with ClassCastException only when clicked.
 */
package app.convert;

import android.content.Context;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.files.backup.BackupBottomSheet;
import com.fenlerel.libfilemng.entry.ViewOptionsEntry;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import app.premium.GoPremiumPopup;

import kotlin.jvm.internal.Intrinsics;

public final class ConverterClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ConverterActivity self = (ConverterActivity) this.target;
                // When opened from the drawer, the user first picks a destination folder, unless
                // handleButtonClick has already dealt with the click; otherwise the conversion
                // starts at once.
                if (self.fromDrawer) {
                    if (!self.handleButtonClick()) {
                        // The picker only lets the user choose a folder in the cloud, starting at
                        // FileEntry.accountUri, with its subtitle and confirm label taken from
                        // string resources.
                        ChooserArgs args = new ChooserArgs();
                        args.isSoldaTraDownloadPicker = false;
                        args.onlyLocal = false;
                        args.setChooserMode(ChooserMode.PickFolder);
                        args.initialDir.uri = FileEntry.accountUri;
                        args.onlyMsCloud = true;
                        args.disableBackupToRootCross = true;
                        Context context = BaseApplication.get();
                        args.subtitle = context.getString(R.string.converter_subtitle_dest_picker);
                        Context context2 = BaseApplication.get();
                        args.confirmButtonText = context2.getString(R.string.soldatra_download_folder_chooser_confirm_button);
                        DirectoryChooserFragment.newInstance(args).showInActivity(self);
                    }
                } else {
                    self.startConversionTask();
                }
                return;

            case 1:
                GoPremiumPopup popup = (GoPremiumPopup) this.target;
                Intrinsics.checkNotNullParameter(popup, "this$0");
                popup.callback.showToast("back");
                return;
            case 2:
                BackupBottomSheet sheet = (BackupBottomSheet) this.target;
                BackupBottomSheet.BackupSheetLauncher launcher = BackupBottomSheet.Companion;
                Intrinsics.checkNotNullParameter(sheet, "this$0");

                sheet.dismiss();
                return;
            default:
                ViewOptionsEntry.onSortClick((ViewOptionsEntry) this.target, view);


        }
    }

    public ConverterClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
