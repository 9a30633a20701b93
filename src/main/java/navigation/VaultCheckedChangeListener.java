package navigation;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class VaultCheckedChangeListener
    implements
    CompoundButton.OnCheckedChangeListener {

    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;


    @Override
    public final void onCheckedChanged(
    final CompoundButton compoundButton,
    final boolean isChecked) {

        // VaultLoginClickListener reads the box's state and submits at once on confirmation when
        // it is ticked.
        // Unticking never disables the confirm button. Only ticking, with a valid password,
        // enables it.
        if (isChecked) {
            if (dialog.isPasswordLongEnough(input.getText()
                .toString())) {
                dialog.continueButton
                    .setEnabled(true);
            }
        }
    }


    public VaultCheckedChangeListener(
    final VaultLoginFullScreenDialog dialog,
    final EditText input) {

        this.dialog = dialog;
        this.input = input;
    }
}
