/*
 * Back presses go to the current fragment when it implements BackNavigable, and the activity's
 * default back handling never runs.
 */
package com.fenlerel.web;

import androidx.fragment.app.Fragment;

import app.core.web.BackNavigable;

public class WebIapActivity extends WebViewActivity {

    public static final int DEFAULT_RESULT_CODE = 0;

    @Override
    public void onBackPressed() {
        // With no BackNavigable fragment showing, back does nothing, because super.onBackPressed
        // is not called.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof BackNavigable) {
            ((BackNavigable) currentFragment).handleBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
