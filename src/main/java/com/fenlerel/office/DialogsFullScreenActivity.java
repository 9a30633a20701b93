/*
 * Hosts one dialog, chosen by the dialog_to_open intent extra, and closes when that dialog goes
 * away. On first creation it shows either a SubscriptionKeyDialog or an InternalAdDialog. For the
 * ad dialog it may first lock the screen to sensor portrait, and the dialog's close callback
 * finishes the activity. A missing or unknown extra leaves the empty layout showing.
 */
package com.fenlerel.office;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import app.filebrowser.actions.PendingOpFragment;
import app.util2.DialogUtils;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.fragment.InternalAdDialog;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

import java.io.Serializable;

public class DialogsFullScreenActivity extends PendingOpFragment implements DialogInterface.OnDismissListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialogs_full_screen_activity);

        if (savedInstanceState != null)
            return; // the dialog is only opened on the first creation

        String dialogToOpen = getIntent().getStringExtra("dialog_to_open");
        if ("subscription_key_fragment".equals(dialogToOpen)) {
            SubscriptionKeyDialog sd = new SubscriptionKeyDialog();
            sd.setArguments(new Bundle());
            sd.showInActivity(this);
        }
        else if ("internal_ad_dialog".equals(dialogToOpen)) {
            // Restrict to sensor portrait on smaller screens or depending on the aspect ratio check
            Configuration config = getResources().getConfiguration();
            // Example: a 360x640 dp screen has a larger side of 640, which is under 720, so it is
            // locked. For a 400x800 dp screen only the aspect-ratio check decides.
            if (Math.max(config.screenWidthDp, config.screenHeightDp) < 720 || ViewUtils.checkAspectRatio(getResources().getConfiguration(), 1.85)) {
                try {
                    // Any Throwable from the orientation request is swallowed, so the dialog is
                    // still shown.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } catch (Throwable ignored) {
                }
            }

            Serializable adType = getIntent().getSerializableExtra("ad_type_extra"); // InternalAdDialog.Type
            // A missing extra (null) or a value of another type shows nothing and leaves the
            // activity open.
            if (adType instanceof InternalAdDialog.Type)
                DialogUtils.showDialog(new InternalAdDialog(this, (InternalAdDialog.Type) adType, this::finish));
        }
    }

    /**
     * The screen only carries the dialog: it closes with it.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        finish();
    }
}
