/*
 * Click handler that forwards every click to AboutDialog's static onActionClicked, passing the
 * dialog it was built with.
 */
package app.accounts;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final AboutDialog host;

    public ActionClickListener(AboutDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        AboutDialog.onActionClicked(host);
    }
}
