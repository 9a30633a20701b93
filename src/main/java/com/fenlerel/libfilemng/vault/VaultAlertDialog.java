/*
 * Full-screen warning shown before a vault reset. The constructor builds the view, colours the
 * status bar and wires up the confirmation checkbox, the continue button (ResetClickListener) and
 * the cancel button. On phone-sized screens it also locks the host activity to portrait. dismiss
 * restores the status bar colour saved at construction and onStop releases the portrait lock, so
 * both must run for the host activity to get back its earlier colour and rotation.
 */
package com.fenlerel.libfilemng.vault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.InviteRateClickListener;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;

import java.util.concurrent.ExecutorService;

import app.util2.DialogUtils;
import com.fenlerel.threads.ThreadUtils;
import app.cloud.api.DispatchingClickListener;
import app.connect.ThemeUtils;

public final class VaultAlertDialog extends FullscreenDialog
{
    public static final int DEFAULT_FLAG = 0;
    /**
     * The activity whose window colour and orientation this dialog changes; ResetClickListener
     * also uses it as the BiometricPrompt host.
     */
    public Activity hostActivity;
    /**
     * Status bar colour from before the dialog opened. It is saved only on phones and stays 0 on
     * tablets, where setStatusBar never touches the bar.
     */
    public int savedStatusBarColor;

    public VaultAlertDialog(Activity activity, VaultLoginFullScreenDialog hostDialog)
    {
        super(activity, 0, R.layout.vault_alert_fullscreen_dialog_layout, false);
        Debug.checkAssert(true);

        hostActivity = activity;

        View view = getLayoutInflater().inflate(R.layout.vault_alert_fullscreen_dialog_layout, null);
        setContentView(view);

        if (!DialogUtils.isTablet(activity, false))
            savedStatusBarColor = activity.getWindow().getStatusBarColor();
        setStatusBar(activity, Color.WHITE);

        ImageView image = (ImageView)view.findViewById(R.id.vault_alert_dialog_image); //warning
        boolean isDarkTheme = ThemeUtils.isDarkTheme(activity);
        // A dark theme takes ic_warning_triangle and a light theme takes ic_warning_triangle_dark.
        image.setImageDrawable(DialogUtils.getDrawable(null,
                isDarkTheme ? R.drawable.ic_warning_triangle : R.drawable.ic_warning_triangle_dark));

        CheckBox checkBox = (CheckBox)view.findViewById(R.id.fc_vault_alert_checkbox);
        final TextView textView = (TextView)view.findViewById(R.id.fc_vault_alert_checkbox_text);
        View checkBoxLayout = view.findViewById(R.id.fc_vault_alert_checkbox_layout);
        checkBoxLayout.setOnClickListener(new DispatchingClickListener(checkBox, 5));

        TypedValue tv = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // Neutral label colour from the theme; ResetClickListener replaces it with the error
        // colour when Continue is pressed with the box unticked.
        theme.resolveAttribute(R.attr.vault_checkbox_alert, tv, true);
        textView.setTextColor(tv.data);

        Button button = (Button)view.findViewById(R.id.vault_dialog_continue);
        button.setOnClickListener(new ResetClickListener(this, checkBox, textView, activity, hostDialog));

        View cancelButton = view.findViewById(R.id.vault_dialog_cancel);
        cancelButton.setOnClickListener(new InviteRateClickListener(this, 2));

        if (!DialogUtils.isTablet(BaseApplication.get(), false))
        {
            ExecutorService executor = DialogUtils.EXECUTOR;
            // Force portrait on phone-sized screens.
            try
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            catch (Throwable ignored)
            {
            }
        }
        else
        { // on tablets the dialog can be cancelled by touching outside
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public final void dismiss()
    {
        // Once the host activity is destroyed, both the colour restore and the dismissal are
        // skipped.
        if(hostActivity.isDestroyed())
            return;
        setStatusBar(hostActivity, savedStatusBarColor);
        super.dismiss();
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        if (!DialogUtils.isTablet(BaseApplication.get(), false))
        {
            Activity activity = hostActivity;
            ExecutorService executor = DialogUtils.EXECUTOR;
            // Remove the temporary forced portrait on phone-sized screens.
            try
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void setStatusBar(Activity activity, int savedStatusBarColor)
    {
        // Tablets keep their status bar unchanged. Color.WHITE is read as a request for the
        // theme's premium_dialog_status_bar_color, so a saved colour that happens to be white is
        // also mapped to that theme colour.
        if(!DialogUtils.isTablet(activity, false)) {
            if (savedStatusBarColor == Color.WHITE) {
                TypedValue tv = new TypedValue();
                Resources.Theme theme = activity.getTheme();
                theme.resolveAttribute(R.attr.premium_dialog_status_bar_color, tv, true);
                int color = ContextCompat.getColor(activity, tv.resourceId);
                activity.getWindow().setStatusBarColor(color);
            } else
                activity.getWindow().setStatusBarColor(savedStatusBarColor);
        }
    }
}
