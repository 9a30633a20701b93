package backup.ui;

import android.widget.CompoundButton;

import com.fenlerel.fc_common.backup.BackupController;

public final class BackupCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds no state, so one shared instance can serve every switch.
     */
    public static final BackupCheckedListener INSTANCE = new BackupCheckedListener();

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // The box is "back up on Wi-Fi only": checking it stops backup over mobile data, and
        // unchecking allows it again.
        BackupController.INSTANCE.setBackUpInMobileData(!isChecked);
    }
}
