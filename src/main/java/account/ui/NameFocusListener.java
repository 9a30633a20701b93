/*
 * Focus handler for the account name field. On gaining focus it installs a pending action on the
 * settings dialog. The confirm step sends a rename request only when the text changed and then
 * updates the shown name. The cancel step restores the old name. The toolbar navigation turns into
 * a tinted check icon with a confirm listener and takes the pending action's title. On losing
 * focus, the field becomes unfocusable and confirmPendingCancel is called.
 */
package account.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.fenlerel.soldatra.R;

import app.connect.NetworkActions;

public final class NameFocusListener implements View.OnFocusChangeListener {

    public NameFocusListener(AccountSettingsDialog owner) {
        this.owner = owner;
    }

    public final AccountSettingsDialog owner;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AccountSettingsDialog dialog = owner;
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    String enteredName = owner.fullNameField.getText().toString();
                    // An empty name is ignored and focus stays in the field, so the confirm step
                    // does nothing.
                    if (!TextUtils.isEmpty(enteredName)) {
                        if (!owner.displayName.equals(enteredName)) {
                            NetworkActions.runNetworkAction(owner.getConnectActivity(), new UpdateNameRequest(owner, enteredName));
                        }
                        // The shown name updates at once, before the server answers.
                        owner.userNameView.setText(enteredName);
                        owner.fullNameField.clearFocus();
                    }
                }
            };
            Runnable cancel = new Runnable() {
                @Override
                public void run() {
                    // Cancel puts back the last known display name and drops focus.
                    owner.fullNameField.setText(owner.displayName);
                    owner.fullNameField.clearFocus();
                }

            };
            dialog.pendingAction = dialog.new PendingAction(action, cancel);
            dialog.toolbar.setNavigationOnClickListener(new ConfirmClickListener(dialog));
            Drawable leftDrawable = AppCompatResources.getDrawable(dialog.getContext(), R.drawable.ic_check_white);
            int color = ContextCompat.getColor(dialog.getContext(), R.color.ms_primaryColor);
            PorterDuff.Mode drawMode = PorterDuff.Mode.SRC_IN;
            // mutate keeps the tint from reaching other users of the same drawable.
            leftDrawable.mutate().setColorFilter(color, drawMode);
            dialog.toolbar.setNavigationIcon(leftDrawable);
            dialog.toolbar.setTitle(dialog.pendingAction.titleRes);
        } else {
            owner.fullNameField.setFocusable(false);
            owner.confirmPendingCancel();
        }
    }
}
