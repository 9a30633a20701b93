/*
 * Handles taps on the vault checkbox row. If the dialog judges the typed password too short, the
 * hint view plays the given animation. Otherwise the tap is forwarded to the fingerprint checkbox
 * with performClick, which toggles it and fires its own listeners.
 */
package navigation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class VaultCheckboxClickListener
    implements
    View.OnClickListener {

    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final Animation animation;


    @Override
    public final void onClick(
    final View view) {

        if (!dialog.isPasswordLongEnough(input.getText().toString())) {
            dialog.hintView.startAnimation(animation);
        } else {
            dialog.fingerprintCheckBox.performClick();
        }
    }


    public VaultCheckboxClickListener(
    final VaultLoginFullScreenDialog dialog,
    final EditText input,
    final Animation animation) {

        this.dialog = dialog;
        this.input = input;
        this.animation = animation;
    }
}
