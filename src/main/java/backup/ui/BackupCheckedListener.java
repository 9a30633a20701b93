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
        // The switch is inverted: checking it turns the prompt off, and unchecking turns it back
        // on.
        BackupController.INSTANCE.setPromptEnabled(!isChecked);
    }
}
