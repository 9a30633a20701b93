/*
 * Activity base that passes the options of every startActivities and startActivityForResult call
 * through DialogUtils.getActivityOptions. A start aimed at a class whose name contains the
 * GoPremium name is checked. When shouldBlockPremium is true and the extras hold no
 * premium_screen, this activity's own intent is logged to Crashlytics and an assert is reported.
 * The start still goes ahead either way.
 */
package com.fenlerel.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.core.BasePermissionActivity;
import app.util2.DialogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenlerel.android.ui.Debug;

public class PremiumGuardActivity extends BasePermissionActivity {

    @Override
    public final void startActivities(Intent[] intents, @Nullable Bundle options) {
        Bundle options2 = DialogUtils.getActivityOptions(this, options);
        super.startActivities(intents, options2);
    }

    @Override
    public final void startActivityForResult(@RequiresPermission Intent intent, int requestCode, @Nullable Bundle options) {
        Bundle options2 = DialogUtils.getActivityOptions(this, options);
        if (
            intent.getComponent() != null &&
                intent.getComponent().getClassName().contains("com.fenlerel.office.GoPremium") &&
                shouldBlockPremium()
        ) {
            Bundle args = intent.getExtras();
            if (args.getSerializable("premium_screen") == null) {
                String intentStr = getIntent().toString();

                try {
                    FirebaseCrashlytics fc = DialogUtils.getCrashlytics();
                    if (fc != null) {
                        fc.log(intentStr);
                    }
                } catch (Throwable eIgnore) {}
                Debug.reportAssert();
            }
        }
        super.startActivityForResult(intent, requestCode, options2);
    }

    /**
     * Always false here, so the check never fires unless a subclass overrides it.
     */
    public boolean shouldBlockPremium() {
        return false;
    }

}
