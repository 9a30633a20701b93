/*
 * Hosts the promo list: sets the content layout, colors the status bar, then shows
 * GaldeRelFragment as a dialog under the tag "Our Apps".
 */
package com.fenlerel.monetization;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;
import app.core.BaseActivity;

public class GaldeRelActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_apps_activity);
        // Without a transparent status bar the window must draw its own bar background for the
        // translucent color to show; otherwise the bar is made fully transparent.
        if (!DialogUtils.hasTransparentStatusBar(this, false)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }

        new GaldeRelFragment().show(getSupportFragmentManager(), "Our Apps");
    }

}
