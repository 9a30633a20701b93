/*
 * Base dialog for entering a code sent by SMS; subclasses supply the verification type, the
 * submission, the autofill reaction and phone-number editing. Construction inflates the given
 * layout and wires the submit, resend and edit buttons. It then fills the code from a stored SMS
 * or registers with the SMS receiver for a later one, and starts a resend countdown measured from
 * the stored send time. A Timer thread drives the countdown and posts each view change back to the
 * views. Detaching from the window removes the dialog from the receiver's listener list.
 */
package account.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.config.CallbackAdapter;
import app.connect.ConnectLog;
import app.connect.NetworkActions;
import prefs.PrefsStore;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.SmsRetrieverReceiver;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.SmsContentUtil;
import com.fenlerel.soldatra.R;
import crashreport.ErrorDialogs;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SmsVerificationDialog extends ConnectDialog {
	public static final int INITIAL_VALUE = 0;
	/**
	 * Checked on resend clicks and cleared by onVerificationError; while true, a resend click
	 * issues no request.
	 */
	public volatile boolean sending;
	public String accountName;
	public String phoneNumber;
	public TextView timerView;

	public final String getCode() {
		return ((EditText) this.findViewById(R.id.code_field)).getText().toString();
	}

	public void bindButtons() {
		this.findViewById(R.id.send_sms_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final SmsVerificationDialog owner = SmsVerificationDialog.this;
				final Activity connectActivity = owner.getConnectActivity();
				// Without a network the click shows an error dialog and returns before any request
				// is made.
				if (!NetworkActions.isNetworkAvailable()) {
					BaseApplication.get().setupComponents();
					ErrorDialogs.show(connectActivity, null);
					return;
				}
				try {
					if (!owner.sending) {
						owner.connectClient.resendValidation(owner.phoneNumber, new CallbackAdapter(owner, 1), owner.getVerificationType());
					}
				} catch (Throwable t) {
					ConnectLog.log("error executing network action", t);
				}
			}
		});
		this.findViewById(R.id.edit_phone_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				SmsVerificationDialog.this.onEditPhoneNumber();
			}
		});
	}

	public abstract int getVerificationType();

	public abstract void onCodeAutofilled();

	@Override
	public final void onDetachedFromWindow() {
		// Receiver entries are weak references, and those pointing at this dialog are removed so
		// the list no longer refers to it once it leaves the window.
		for (int i = 0; i < SmsRetrieverReceiver.smsListeners.size(); ++i) {
			if (((WeakReference) SmsRetrieverReceiver.smsListeners.get(i)).get() == this) {
				SmsRetrieverReceiver.smsListeners.remove(i);
			}
		}
	}

	public abstract void onEditPhoneNumber();

	/**
	 * Four codes get their own message, two of them with a resend action. Any other non-null code
	 * goes to the generic display unless silent, and a null code only clears the sending flag.
	 */
	public void onVerificationError(final ApiErrorCode apiErrorCode, final boolean silent) {
		this.sending = false;
		if (apiErrorCode == ApiErrorCode.invalidAccountSecret) {
			this.showMessageRes(R.string.invalid_verification_code);
		} else if (apiErrorCode == ApiErrorCode.expiredAccountSecret) {
			this.showMessageWithAction(R.string.expired_verification_code, R.string.resend_sms, new androidx.core.widget.RefreshRunnable(this, 3));
		} else if (apiErrorCode == ApiErrorCode.resetPasswordTokenExpired) {
			this.showMessageWithAction(R.string.reset_code_expired, R.string.resend_sms, new androidx.core.widget.DismissRunnable(this, 2));
		} else if (apiErrorCode == ApiErrorCode.invalidResetPasswordToken) {
			this.showMessageRes(R.string.invalid_password_reset_code);
		} else if (apiErrorCode != null && !silent) {
			this.showApiError(apiErrorCode);
		}
	}

	public abstract void submitCode();

	public final void updateTimerText(final int n) {
		// Gives minutes and seconds within the hour: 125 gives 2 and 5, shown as 02:05, and 3725
		// also shows 02:05 because whole hours are dropped.
		final String s = String.format(Locale.getDefault(), "%02d:%02d", n % 3600 / 60, n % 60);
		// Posted because the countdown calls this from the Timer thread, while views are changed
		// on their own thread.
		this.timerView.post(() -> this.timerView.setText(s));
	}

	public SmsVerificationDialog(ConnectManager connectClient, String resId, int n, SignUpDialog parentScreen, String accountName, String phoneNumber, final int n2) {
		super(connectClient, parentScreen, resId, n, false);
		this.accountName = accountName;
		this.phoneNumber = phoneNumber;
		LayoutInflater.from(this.getContext()).inflate(n2, this.container);
		this.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final SmsVerificationDialog owner = SmsVerificationDialog.this;
				final Activity connectActivity = owner.getConnectActivity();
				if (!NetworkActions.isNetworkAvailable()) {
					BaseApplication.get().setupComponents();
					ErrorDialogs.show(connectActivity, null);
				} else {
					try {
						owner.submitCode();
					} catch (Throwable t) {
						ConnectLog.log("error executing network action", t);
					}
				}
			}
		});
		final CopyOnWriteArrayList listeners = SmsRetrieverReceiver.smsListeners;
		final String string = PrefsStore.getPreferences("lastReceivedSmsData").getString("lastSmsKey", "");
		// An empty stored SMS means none has arrived yet, so the dialog registers as a weak
		// listener. Otherwise the code is extracted into the field only if the field is empty, and
		// subclasses are told through onCodeAutofilled. A stored SMS with a non-empty field does
		// neither.
		if (TextUtils.isEmpty((CharSequence) string)) {
			SmsRetrieverReceiver.smsListeners.add(new WeakReference(this));
		} else if (TextUtils.isEmpty(this.getCode())) {
			((EditText) this.findViewById(R.id.code_field)).setText(SmsContentUtil.extractSecretFromContent(string));
			this.onCodeAutofilled();
		}
		this.bindButtons();
		this.timerView = (TextView) this.findViewById(R.id.timer);
		// Shows 00:00 until the first timer tick.
		this.updateTimerText(0);
		// Seconds left until another SMS may be requested, counted from the last send time
		final int n3 = 241 - (int) ((System.currentTimeMillis() - PrefsStore.getPreferences("lastEnteredData").getLong("sendSMSTimeId", 0L)) / 1000L);
		// If the last send was 100 seconds ago this gives 141. With no stored time the difference
		// is the full clock value, so the count is far below zero and the button is enabled at
		// once.
		this.startCountdown(n3);
	}

	/**
	 * A negative start enables the resend button right away, in bold with the theme's active
	 * colour. Zero or more keeps it disabled in the disabled colour until the timer runs out.
	 */
	public final void startCountdown(final int n) {
		final TextView textView = (TextView) this.findViewById(R.id.send_sms_again);
		final boolean b = n < 0;
		textView.setEnabled(b);
		textView.setTypeface(null, b ? 1 : 0);
		final TypedValue typedValue = new TypedValue();
		this.getContext().getTheme().resolveAttribute(R.attr.mscDialogTextBtnColor, typedValue, true);
		final int data = typedValue.data;
		final Context context = this.getContext();
		final TypedValue typedValue2 = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.msConnectDialogDisableBtnColor, typedValue2, true);
		final int data2 = typedValue2.data;
		final TextView textView2 = textView;
		int n2;
		if (n < 0) {
			n2 = data;
		} else {
			n2 = data2;
		}
		textView2.setTextColor(n2);
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			// Decremented before display, so a start of 141 shows 140 on the first tick, which
			// fires immediately. At zero or below, the display resets to 00:00, the timer is
			// cancelled and the button is enabled.
			int remaining = n;

			@Override
			public void run() {
				SmsVerificationDialog.this.updateTimerText(--this.remaining);
				if (this.remaining <= 0) {
					SmsVerificationDialog.this.updateTimerText(0);
					timer.cancel();
					// Posted to the button because this runs on the Timer thread.
					textView.post(new ResendButtonEnabler(textView, data));
				}
			}
		}, 0L, 1000L);
	}
}
