package backup.ui;

import android.content.Context;

import com.fenlerel.soldatra.R;

public final class BackupBottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
    public BackupBottomSheetDialog(Context context) {
        // Builds the dialog with the app's CustomBottomSheetDialog style instead of the default
        // theme.
        super(context, R.style.CustomBottomSheetDialog);
        // Swiping down closes the sheet at once, with no collapsed state in between.
        getBehavior().setSkipCollapsed(true);
    }

    @Override
    public final void onStart() {
        // The base setup runs first, and the call below follows it.
        super.onStart();
        getBehavior().setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
    }
}
