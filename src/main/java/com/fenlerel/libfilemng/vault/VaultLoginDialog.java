/*
 * Builds the warning dialog shown before a vault reset and wires its checkbox, continue and cancel
 * controls. While it is open, it takes over the host activity's status bar and orientation. On
 * phones it saves the activity's status bar color, applies the themed premium color and locks
 * portrait; dismiss restores the color and onStop releases the lock. On tablets both are left
 * alone and a touch outside cancels. Continue delegates to VaultContinueClickListener with no
 * continueAction, so it always goes through the reset authentication path.
 */
package com.fenlerel.libfilemng.vault;

import com.fenlerel.android.BaseApplication;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.OfficeDialog;

import java.util.concurrent.Executor;

import app.filebrowser2.ThemeHelper;

import device.DeviceUtils;

import device.ExecutorHolder;

public class VaultLoginDialog extends OfficeDialog {
	public static final int DEFAULT_FLAGS = 0;
	public int originalStatusBarColor;
	public Activity activity;

	public VaultLoginDialog(Activity parentActivity,  final VaultLoginFullScreenDialog fullScreenDialog, Runnable continueAction) {
		super(parentActivity, 0, R.layout.vault_alert_fullscreen_dialog_layout, false);
		Debug.assertTrue(!false);

		activity = parentActivity;
		View view = getLayoutInflater().inflate(R.layout.vault_alert_fullscreen_dialog_layout, null);
		setContentView(view);

		container = view.findViewById(R.id.container);
		// Saved only on phones; on tablets it stays 0, which never gets applied because
		// applyStatusBarColor returns early there.
		if (!DeviceUtils.isTablet(parentActivity, false)) {
			originalStatusBarColor = parentActivity.getWindow().getStatusBarColor();
		}

		// Color.WHITE (-1) selects the themed premium status bar color
		applyStatusBarColor(parentActivity, Color.WHITE);

		ImageView imageView = view.findViewById(R.id.vault_alert_dialog_image);
		Drawable drawable = DeviceUtils.getDrawable(ThemeHelper.isLightTheme(parentActivity)
				? R.drawable.ic_warning_triangle : R.drawable.ic_warning_triangle_dark);
		imageView.setImageDrawable(drawable);

		CheckBox checkBox=view.findViewById(R.id.fc_vault_alert_checkbox);
		TextView statusText=view.findViewById(R.id.fc_vault_alert_checkbox_text);
		view.findViewById(R.id.fc_vault_alert_checkbox_layout).setOnClickListener(new com.facebook.internal.k_2(checkBox));

		TypedValue typedValue = new TypedValue();
		parentActivity.getTheme().resolveAttribute(R.attr.vault_checkbox_alert,typedValue,true);
		// The starting color comes from the vault_checkbox_alert theme attribute, and
		// VaultContinueClickListener replaces it with the error color when continue is pressed
		// unchecked.
		statusText.setTextColor(typedValue.data);

		Button continueButton = (Button) view.findViewById(R.id.vault_dialog_continue);
		continueButton.setOnClickListener(new VaultContinueClickListener(this,checkBox,statusText,parentActivity,null,fullScreenDialog));

		view.findViewById(R.id.vault_dialog_cancel).setOnClickListener(new com.facebook.e_2(this));

		if(!DeviceUtils.isTablet(BaseApplication.get(), false)) {
			Executor executor = ExecutorHolder.executor;
			try {
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Throwable ignored) {
			}
		}
		else
			setCanceledOnTouchOutside(true); //only tablets
	}

	@Override
	public void dismiss() {
		// For a destroyed activity, the window is not touched and super.dismiss is not called.
		if (activity.isDestroyed()) {
			return;
		}

		applyStatusBarColor(activity, originalStatusBarColor);
		super.dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();

		if(!DeviceUtils.isTablet(BaseApplication.get(), false)) {
			Activity parentActivity = activity;
			Executor executor = ExecutorHolder.executor;
			try {
				// Undoes the portrait lock that the constructor set on phones.
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} catch (Throwable ignored) {
			}
		}
	}

	@TargetApi(21)
	public final void applyStatusBarColor(Activity activity, int statusBarColor) {
		if (DeviceUtils.isTablet(activity, false)) {
			return;
		}
		
		// Color.WHITE is read as a request for the theme's premium status bar color, so literal
		// white can never be applied through this method.
		if (statusBarColor == Color.WHITE) {
			TypedValue typedValue = new TypedValue();
			activity.getTheme().resolveAttribute(R.attr.premium_dialog_status_bar_color, typedValue, true);
			statusBarColor = ContextCompat.getColor(activity, typedValue.resourceId);
		}
		
		Window activityWindow = activity.getWindow();
		activityWindow.setStatusBarColor(statusBarColor);
	}
}
