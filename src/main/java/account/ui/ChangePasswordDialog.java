/*
 * Dialog for changing the account password, with fields for the old, new and repeated password.
 * The button, or Enter or Done on the repeat field, calls submitPasswordChange. That method
 * requires all three fields, compares the new password with the repeat and then queues a
 * ChangePasswordAction. Both save success and save failure close the whole dialog chain and show
 * the same password-changed message.
 */
package account.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.soldatra.R;

import java.util.Objects;

import app.connect.NetworkActions;

public final class ChangePasswordDialog extends ConnectDialog {

	@Override
	public final void onSaveSucceeded() {
		dismissChain();
		showPasswordResetMessage(R.string.password_changed_v2);
	}

	@Override
	public final void onSaveFailed() {
		dismissChain();
		showPasswordResetMessage(R.string.password_changed_v2);
	}

	public ChangePasswordDialog(ConnectManager connectManager) {
		super(connectManager, null, "DialogChangePassword", R.string.change_password_dlg_title, true);
		applySecureFlag();
		LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_change_pass, this.container);
		findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				ChangePasswordDialog.submitPasswordChange(ChangePasswordDialog.this);
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				ChangePasswordDialog.this.dismiss();
			}
		});
		((EditText) findViewById(R.id.rePassword)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Key-up is ignored so one Enter press submits once.
				if (keyEvent != null) {
					if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
						return false;
					}
					// Enter on key-down submits and consumes the event.
					if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						ChangePasswordDialog.submitPasswordChange(ChangePasswordDialog.this);
						return true;
					}
				}
				// Any editor action other than Done is left to the default handling.
				if (actionId != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				ChangePasswordDialog.submitPasswordChange(ChangePasswordDialog.this);
				return true;
			}
		});
	}

	/**
	 * Static so the anonymous listeners can call it with the outer dialog. A mismatch between the
	 * new and repeated password shows a message and sends nothing; the old password is not checked
	 * locally.
	 */
	public static void submitPasswordChange(ChangePasswordDialog changePasswordDialog) {
		Objects.requireNonNull(changePasswordDialog);
		if (changePasswordDialog.checkFieldsNotEmpty(R.string.please_fill_your_credentials, R.id.oldPassword, R.id.newPassword, R.id.rePassword)) {
			String oldPassword = ((TextView) changePasswordDialog.findViewById(R.id.oldPassword)).getText().toString();
			String newPassword = ((TextView) changePasswordDialog.findViewById(R.id.newPassword)).getText().toString();
			if (!newPassword.equals(((TextView) changePasswordDialog.findViewById(R.id.rePassword)).getText().toString())) {
				changePasswordDialog.showMessageRes(R.string.passwords_do_not_match);
			} else {
				NetworkActions.runNetworkAction(changePasswordDialog.getConnectActivity(), new ChangePasswordAction(changePasswordDialog, oldPassword, newPassword));
			}
		}
	}

	@Override
	public final void show() {
		super.show();
		// Focus goes to the old password field once the dialog is shown; the null check covers a
		// layout without that view.
		View oldPasswordField = (EditText) findViewById(R.id.oldPassword);
		if (oldPasswordField != null) {
			oldPasswordField.requestFocus();
		}
	}
}
