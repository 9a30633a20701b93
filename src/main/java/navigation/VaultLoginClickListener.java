/*
 * Handles the vault dialog's continue button. For an existing vault, unless the password is being
 * changed, the typed password goes straight to the dialog's check. Otherwise it takes two presses.
 * The first stores the entry in dialog.enteredText and switches the hint, the checkbox row and its
 * listeners to a confirmation step. The second compares the new entry with the stored one and then
 * either submits, asks for the checkbox, or shows a mismatch error. The dialog's fields carry this
 * state between presses.
 */
package navigation;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;

public final class VaultLoginClickListener
    implements
    View.OnClickListener {

    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;


    @Override
    public final void onClick(
    final View view) {

        String password = input.getText().toString();

        // The button is disabled on every press; in the confirmation step, ticking the box with a
        // long enough password enables it again.
        dialog.continueButton.setEnabled(false);

        if (dialog.vaultExists && !dialog.changePassword) {
            dialog.checkPassword(password, true);
            return;
        }

        View sdCardLayout = dialog.rootView.findViewById(R.id.vaultsd_layout);

        // Empty stored text marks the first entry. A first entry shorter than 4 characters is
        // ignored, leaving the button disabled and the hint unchanged.
        if (TextUtils.isEmpty(dialog.enteredText)) {
            // First entry: remember it and ask for the confirmation
            if (password.length() >= 4) {
                dialog.errorHintView.setVisibility(View.INVISIBLE);
                dialog.enteredText = password;

                String hint = BaseApplication.get().getResources().getString(dialog.keyboardShown
                        ? R.string.fc_vault_pin_confirm_hint
                        : R.string.fc_vault_password_confirm_hint);
                if (dialog.changePassword) {
                    hint = BaseApplication.get().getResources().getString(dialog.keyboardShown
                            ? R.string.fc_vault_pin_change_hint_confirmation
                            : R.string.fc_vault_password_change_hint_confirmation);
                }

                dialog.hintView.setText(hint);
                // The field is cleared so the password has to be typed again as the confirmation.
                input.getText().clear();
                dialog.updateCheckboxLayout(true, false);

                // The SD-card row is hidden when there is no external vault directory or when only
                // the password is being changed.
                if (VaultUtils.getExternalDir() == null || dialog.changePassword) {
                    sdCardLayout.setVisibility(View.GONE);
                }
                sdCardLayout.setOnClickListener(new com.facebook.ClickActionListener(dialog, 3));

                View checkboxLayout = dialog.rootView.findViewById(R.id.fc_vault_checkbox_layout);
                // One loaded bounce animation is shared by the row listener and the box's own
                // click listener.
                Animation bounce = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.bounce_animation);
                checkboxLayout.setOnClickListener(new VaultCheckboxClickListener(dialog, input, bounce));
                // A tick on the box itself without a valid password is taken back, and the hint
                // bounces.
                dialog.fingerprintCheckBox.setOnClickListener(v -> {
                    if (!dialog.isPasswordLongEnough(input.getText().toString())) {
                        dialog.fingerprintCheckBox.setChecked(false);
                        dialog.hintView.startAnimation(bounce);
                    }
                });
                dialog.fingerprintCheckBox.setOnCheckedChangeListener(new VaultCheckedChangeListener(dialog, input));
            }
        } else if (!TextUtils.isEmpty(password) && password.equals(dialog.enteredText)) {
            // A matching non-empty confirmation clears the error state.
            dialog.errorHintView.setVisibility(View.INVISIBLE);
            dialog.setErrorState(false);

            if (dialog.fingerprintCheckBox.isChecked()) {
                // The second argument is true unless the password is being changed, matching the
                // true passed for an existing vault above.
                dialog.checkPassword(password, !dialog.changePassword);
            } else {
                // Without a tick the password is not submitted; after ticking, a further press
                // with the same entry reaches the branch above and submits.
                dialog.updateCheckboxLayout(true, true);

                if (VaultUtils.getExternalDir() == null || dialog.changePassword) {
                    sdCardLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // An empty or mismatched confirmation keeps enteredText, so the user retries the
            // confirmation without starting over.
            String error = BaseApplication.get().getResources().getString(dialog.keyboardShown
                    ? R.string.fc_vault_wrong_pin_confirm_hint
                    : R.string.fc_vault_wrong_password_confirm_hint);
            dialog.setErrorState(true);
            dialog.errorHintView.setText(error);
        }
    }


    public VaultLoginClickListener(
    final VaultLoginFullScreenDialog dialog,
    final EditText input) {

        this.dialog = dialog;
        this.input = input;
    }
}
