/*
 * Shows a rate-the-app prompt with rate and cancel buttons. It logs analytics events for its
 * display and for a rate tap, and updates the rate dialog counters. The dialog registers itself as
 * its own dismiss listener and keeps any outside listener in dismissListener. onDismiss can then
 * clear the image, notify dismissCallback and that listener, and reset stats unless the user chose
 * to rate. The static shown flag is set by show and cleared by dismissal.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.rate_dialog.CountedAction;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import prefs.PrefsStore;
import app.accounts.RateDialogManager;

public final class RateDialog5 extends AppCompatDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * This is static, so it is shared by every instance.
     */
    public static boolean shown;
    @Nullable
    public final CountedAction countedAction;
    public Activity activity;
    public RateDialogManager.Callback2 dismissCallback;
    public DialogInterface.OnDismissListener dismissListener;
    public ImageView ratingImage;
    /**
     * Only the rate button clears this, so cancel, back or any other dismissal calls
     * RateDialogManager.resetStats(true).
     */
    public boolean remindOnDismiss = true;

    public RateDialog5(Activity activity, @Nullable CountedAction countedAction) {
        super(activity, R.style.RateDialog5Theme);
        this.countedAction = countedAction;
        if (activity != null) {
            this.activity = activity;
            this.dismissCallback = null;
            // super is called because this class's own setOnDismissListener only stores an outside
            // listener. Self-registration happens only for a non-null activity.
            super.setOnDismissListener(this);
            setOwnerActivity(activity);
        }
    }

    public final void logEvent(String str) {
        AnalyticsEvent createEvent = Analytics.createEvent(str);
        // The source parameter is added only when counted actions are enabled and an action was
        // given.
        if (RateDialogManager.isCountedActionsEnabled()) {
            if (this.countedAction != null) {
                createEvent.putParam("source", this.countedAction.toString());
            } else {
                Debug.assertNot(false);
            }
        }
        createEvent.sendMsEvent();
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rateDialog5ButtonCancel) {
            dismiss();
        } else if (id == R.id.rateDialog5ButtonRate) {
            logEvent("rate_5_stars");
            // This is cleared before dismiss so onDismiss does not reset stats after a rating.
            this.remindOnDismiss = false;
            RateDialogManager.rateApp(this.activity);
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView.
        supportRequestWindowFeature(1);
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE.
        View inflate = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.rate_dialog_5_stars, null, false);
        Button button = (Button) inflate.findViewById(R.id.rateDialog5ButtonRate);
        Button button2 = (Button) inflate.findViewById(R.id.rateDialog5ButtonCancel);
        this.ratingImage = (ImageView) inflate.findViewById(R.id.rateDialog5Image);
        button.setOnClickListener(this);
        button2.setOnClickListener(this);
        setContentView(inflate);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.ratingImage != null) {
            this.ratingImage.setImageBitmap(null);
        }
        if (this.dismissCallback != null) {
            // dismissCallback runs before the outside listener, and both run before the stats
            // reset.
            this.dismissCallback.onResult();
        }
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }
        if (this.remindOnDismiss) {
            RateDialogManager.resetStats(true);
        }
        shown = false;
    }

    @Override
    public final void show() {
        // Any throwable from showing is caught, and the display is still logged and counted below.
        try {
            super.show();
        } catch (Throwable unused) {
        }
        logEvent("rate_dialog_displayed");
        RateDialogManager.incrementShowsCounter();
        // The displayed-once preference is written only the first time.
        if (!RateDialogManager.wasDisplayedOnce()) {
            PrefsStore.putBoolean(RateDialogManager.prefs, "rate_displayed_once", true);
        }
        shown = true;
    }

    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // The listener is stored rather than replacing the dialog's own, and onDismiss calls it
        // after dismissCallback.
        this.dismissListener = onDismissListener;
    }
}
