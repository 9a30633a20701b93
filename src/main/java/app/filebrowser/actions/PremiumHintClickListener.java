/*
 * When a premium hint is tapped, this records the tap event, builds a PremiumScreenShown from it,
 * opens the premium screen on the request's activity, and dismisses the dialog. The request's
 * activity is cast without a check, so it must be a FileBrowserActivity.
 */
package app.filebrowser.actions;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;

public final class PremiumHintClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final ConversionRequest info;
    public final PremiumHintTapped hintTapped;

    public PremiumHintClickListener(PremiumHintTapped hintTapped2, ConversionRequest info2, AppCompatDialog dialog2) {
        super();
        this.hintTapped = hintTapped2;
        this.info = info2;
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View v) {
        PremiumScreenShown shown;
        this.hintTapped.track();
        shown = new PremiumScreenShown(this.hintTapped);
        ((FileBrowserActivity)this.info.activity).showPremiumScreen(shown);
        this.dialog.dismiss();
    }
}
