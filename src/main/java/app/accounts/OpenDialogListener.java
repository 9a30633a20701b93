/*
 * On each click, opens a new IapsDialog on the activity of the AboutDialog it was built with.
 */
package app.accounts;

import android.view.View;

import app.analytics.IapsDialog;

public final class OpenDialogListener implements View.OnClickListener {

    public final AboutDialog host;

    public OpenDialogListener(AboutDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        IapsDialog dialog = new IapsDialog(host.activity);
        dialog.show();
    }
}
