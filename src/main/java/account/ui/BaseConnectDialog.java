/*
 * Builds the shared shell for the connect dialogs: the constructor inflates the wrapper layout,
 * wires the toolbar and keeps the window sized through applyLayout. A PendingAction turns the
 * toolbar into an edit mode. While one is set, back asks whether to discard the changes, and
 * confirm runs its onConfirm. resetToolbar ends that mode. buildAlert makes the yes/cancel alerts
 * used here and by subclasses. The layout-change listener goes on the activity's content view and
 * is taken off again in dismiss.
 */
package account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import app.connect.ThemeUtils;
import app.ui.WindowUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

public class BaseConnectDialog extends AppCompatDialog implements DialogInterface.OnDismissListener {
	public static final int INITIAL_STATE = 0;
	public final ViewGroup container;
	public float dimAmount;
	public PendingAction pendingAction;
	public Toolbar toolbar;
	public String title;
	public final View rootView;
	public final DialogLayoutChangeListener layoutListener;

	/**
	 * Same as buildAlert, except that the cancel label n3 is a string resource and is resolved
	 * here.
	 */
	@Nullable
	public static Dialog showAlert(final Context context, final int n, final String s, final int n2, final Runnable runnable, final int n3) {
		return buildAlert(context, n, s, n2, runnable, context.getString(n3));
	}

	/**
	 * Always adds a negative button (label s2, no listener, so it only closes the alert). A
	 * positive button is added only when n2 is non-zero and runnable is non-null. The title is set
	 * only when n is non-zero. Returns null if show() throws, so callers must accept null.
	 */
	@Nullable
	public static Dialog buildAlert(final Context context, final int n, final String s, final int n2, final Runnable runnable, final String s2) {
		CharSequence string;
		if (n2 == 0) {
			string = null;
		} else {
			string = context.getString(n2);
		}
		final int resolveAttributeId = ThemeUtils.resolveAttributeId(context, R.attr.mscAlertDialog);
		final AlertDialog.Builder title = new AlertDialog.Builder(context, resolveAttributeId);
		if (n != 0) {
			title.setTitle(n);
		}
		title.setMessage((CharSequence) s);
		title.setNegativeButton((CharSequence) s2, (DialogInterface.OnClickListener) null);
		if (string != null && runnable != null) {
			title.setPositiveButton(string, (DialogInterface.OnClickListener) new RunOnClickListener(runnable));
		}
		Dialog show;
		try {
			show = title.show();
		} catch (Throwable t) {
			show = null;
		}
		return show;
	}

	/**
	 * Empty here. The constructor registers the dialog as its own dismiss listener, so subclasses
	 * override this to release what they hold.
	 */
	@Override
	public void onDismiss(final DialogInterface dialogInterface) {
	}

	@Override
	public void dismiss() {
		// Must match the addOnLayoutChangeListener in the constructor. Otherwise the activity's
		// content view keeps a reference to this dialog after it closes.
		this.rootView.removeOnLayoutChangeListener(layoutListener);
		super.dismiss();
	}

	/**
	 * Precondition: pendingAction is non-null, or this throws a NullPointerException. onConfirm is
	 * read first because resetToolbar sets pendingAction to null.
	 */
	public void confirm() {
		final Runnable onConfirm = this.pendingAction.onConfirm;
		this.resetToolbar();
		onConfirm.run();
	}

	/**
	 * Large screens (at least 720dp wide) get a centered, dimmed window. In portrait it is
	 * 548x580dp; in landscape it is 548dp wide, and the height stays -1, which is MATCH_PARENT.
	 * With density 2.0, portrait gives 1096x1160 px. Smaller screens get full height and the width
	 * of the content view less the left and right insets, capped at the display width. Example:
	 * content 1080 px, insets 0 and 48 gives 1032.
	 */
	public final void applyLayout(final ViewGroup layout) {
		final Configuration configuration = this.getContext().getResources().getConfiguration();
		final float density = this.getContext().getResources().getDisplayMetrics().density;
		int systemWindowInsetRight = 0;
		int roundedHeight = -1;
		int roundedWidth;
		if (configuration.screenWidthDp >= 720) {
			// Large screens: centered dialog of fixed size
			this.getWindow().setGravity(Gravity.CENTER);
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				roundedWidth = Math.round(density * 548.0f);
			} else {
				roundedWidth = Math.round(548.0f * density);
				roundedHeight = Math.round(density * 580.0f);
			}
			this.getWindow().setLayout(roundedWidth, roundedHeight);
			this.getWindow().setDimAmount(this.dimAmount);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowUtils.styleWindow(this.getWindow());
		} else {
			// Small screens: full-height dialog filling the width left by the system insets
			this.getWindow().setGravity(Gravity.START);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (this.rootView.getWindowVisibility() & 0x800) == 2048) {
				final WindowInsets rootWindowInsets = this.rootView.getRootWindowInsets();
				if (rootWindowInsets != null) {
					systemWindowInsetRight = rootWindowInsets.getSystemWindowInsetRight() + 0 + rootWindowInsets.getSystemWindowInsetLeft();
				}
			}
			roundedWidth = Math.min(this.rootView.getWidth() - systemWindowInsetRight, layout.getContext().getResources().getDisplayMetrics().widthPixels);
			this.getWindow().setLayout(roundedWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			WindowUtils.styleWindow(this.getWindow());
			// On small screens, only a DimmedConnectDialog keeps the dim. All other dialogs clear
			// it.
			if (!(this instanceof DimmedConnectDialog)) {
				this.getWindow().setDimAmount(0.0f);
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				this.getWindow().setDimAmount(this.dimAmount);
			}
		}
		// The same size goes onto the layout's FrameLayout params, centered, so the content
		// matches the window.
		if (layout instanceof ConfigurationHandlingLinearLayout) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams(roundedWidth, roundedHeight);
			} else {
				layoutParams.width = roundedWidth;
				layoutParams.height = roundedHeight;
			}
			layoutParams.gravity = Gravity.CENTER;
			layout.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
		}
	}

	/**
	 * Leaves edit mode: back cancels the dialog again, the original title returns, pendingAction
	 * is cleared and the soft keyboard is hidden.
	 */
	public final void resetToolbar() {
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BaseConnectDialog.this.cancel();
			}
		});
		this.toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
		this.toolbar.setTitle((CharSequence) this.title);
		this.pendingAction = null;
		((InputMethodManager) this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.toolbar.getWindowToken(), 0);
	}

	/**
	 * Returns true when a discard prompt was shown. onBackPressed then keeps the dialog open until
	 * the user answers.
	 */
	public boolean confirmPendingCancel() {
		if (this.pendingAction != null) {
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Checks pendingAction again, because it may have been cleared while the alert
					// was open.
					if (BaseConnectDialog.this.pendingAction != null) {
						final Runnable cancellAction = BaseConnectDialog.this.pendingAction.onCancel;
						BaseConnectDialog.this.resetToolbar();
						cancellAction.run();
					}
				}
			};
			final Context context = this.getContext();
			final int messageRes = this.pendingAction.messageRes;
			final int positiveButtonRes = this.pendingAction.positiveButtonRes;
			final int cancel = R.string.cancel;
			showAlert(context, 0, context.getString(messageRes), positiveButtonRes, runnable, cancel);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!this.confirmPendingCancel()) {
			super.onBackPressed();
		}
	}

	/**
	 * Called from the constructor before any subclass fields are set, so overrides must return a
	 * constant.
	 */
	public int getLayoutId() {
		return R.layout.connect_dialog_wrapper;
	}

	/**
	 * context must be an Activity, because of the cast to reach its content view. b requests that
	 * the soft keyboard be visible.
	 */
	public BaseConnectDialog(final Context context, final int titleId, final boolean b) {
		super(context, ThemeUtils.resolveAttributeId(context, R.attr.mscDialog));
		final String string = context.getString(titleId);
		this.rootView = ((Activity) context).findViewById(android.R.id.content);
		this.title = string;
		this.setCanceledOnTouchOutside(false);
		final ViewGroup viewGroup = (ViewGroup) this.getLayoutInflater().inflate(this.getLayoutId(), null);
		super.setContentView((View) viewGroup);
		if (viewGroup instanceof ConfigurationHandlingLinearLayout) {
			((ConfigurationHandlingLinearLayout) viewGroup).setOnConfigurationChangedListener(new ConfigurationHandlingLinearLayout.ConfigurationChangeHandler(this.getContext(), new DialogLayoutRunnable(this, viewGroup)));
		}
		this.rootView.addOnLayoutChangeListener(this.layoutListener = new DialogLayoutChangeListener(this, viewGroup));
		this.toolbar = (Toolbar) viewGroup.findViewById(R.id.toolbar);
		if (this.toolbar != null) {
			this.toolbar.setNavigationOnClickListener((View.OnClickListener) new CancelClickListener(this));
			this.toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
			this.toolbar.setTitle((CharSequence) string);
		}
		this.container = (ViewGroup) viewGroup.findViewById(R.id.container);
		this.dimAmount = 0.6f;
		// Any Throwable from the first layout pass is caught and dropped, so construction still
		// finishes.
		try {
			this.applyLayout(viewGroup);
		} catch (Throwable t) {
		}
		if (b) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		this.setOnDismissListener((DialogInterface.OnDismissListener) this);
	}

	/**
	 * messageRes and positiveButtonRes feed the discard prompt in confirmPendingCancel. onConfirm
	 * runs from confirm and onCancel from the prompt's positive button.
	 */
	public final class PendingAction {
	    public int titleRes;
	    public Runnable onConfirm;
	    public Runnable onCancel;
	    public int messageRes;
	    public int positiveButtonRes;

	    public PendingAction(final Runnable onConfirm, final Runnable onCancel) {
	        this.titleRes = R.string.excel_edit_name;
	        this.onConfirm = onConfirm;
	        this.onCancel = onCancel;
	        this.messageRes = R.string.changes_will_be_discarded;
	        this.positiveButtonRes = R.string.save_dialog_discard_button;
	    }
	}
}
