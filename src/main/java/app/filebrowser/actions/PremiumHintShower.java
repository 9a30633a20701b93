/*
 * When the purchase API reports a result, this switches the dialog into its premium-hint state. It
 * sets the button text, shows the image and button, hides the layout, and wires both click
 * handlers. It then posts a shown-tracking runnable on the main handler.
 */
package app.filebrowser.actions;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import app.task2.PairRunnable;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DialogActionClickListener;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.registration2.InAppPurchaseApi;

public final class PremiumHintShower implements InAppPurchaseApi.IntResultCallback {
    public final View.OnClickListener listener;
    public final LinearLayout layout;
    public final ImageView image;
    public final int textRes;
    public final AppCompatDialog dialog;
    public final Button button;
    public final PremiumHintShown shown;

    public PremiumHintShower(Button button2, int textRes2, ImageView image2, LinearLayout layout2, AppCompatDialog dialog2, View.OnClickListener listener, PremiumHintShown shown2) {
        super();
        this.button = button2;
        this.textRes = textRes2;
        this.image = image2;
        this.layout = layout2;
        this.dialog = dialog2;
        this.listener = listener;
        this.shown = shown2;
    }

    @Override
    public final void onResult(int value) {
        this.button.setText(this.textRes);
        // 0 is View.VISIBLE and 8 is View.GONE, so the image and button appear while the layout no
        // longer takes space.
        this.image.setVisibility(0);
        this.button.setVisibility(0);
        this.layout.setVisibility(8);
        this.image.setOnClickListener(new DialogActionClickListener(this.dialog, 4));
        this.button.setOnClickListener(this.listener);
        // Posting queues the PairRunnable on the main handler, so it runs after this callback
        // returns rather than inside it.
        BaseApplication.mainHandler.post(new PairRunnable(this.dialog, this.shown, 5));
    }
}
