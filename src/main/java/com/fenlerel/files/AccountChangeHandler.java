package com.fenlerel.files;

import android.content.Intent;
import android.os.Bundle;


import app.ui.util.ResultCallback;

import firstflow.FirstFlowController;
import firstflow.FirstFlowListener;

import app.log.DebugLog;

/**
 * Reacts to an account change by moving the browser to the drive tab, then either resuming a
 * pending intent or notifying first-flow listeners.
 */
public final class AccountChangeHandler implements ResultCallback {
    public final SoldaTraBrowser browser;
    public AccountChangeHandler(SoldaTraBrowser browser, int i){
        this.browser = browser;
    }

    @Override
    public void handleIntent(Intent intent) {

        browser.onAccountChanged(
                new BrowserDelayedTaskRunnable(browser, 3), new BrowserTaskRunnable(browser, 4));
        Bundle args = new Bundle();
        args.putBoolean("MD_BROWSER_TAB", true);
        browser.openLocation(NavigationUris.DRIVE_TAB_URI, null, args);

        // With no old account id, a saved pending intent is resolved and then cleared, so it runs
        // at most once.
        String oldAcc = intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID");
        if (oldAcc == null) {
            if (browser.pendingIntent != null) {
                browser.resolveDynamicLink(browser.pendingIntent, false, null);
                browser.pendingIntent = null;
            }
        } else {
            // Listeners hear false only when shouldReset() agrees; otherwise nothing is signalled.
            if (FirstFlowController.shouldReset()) {
                for (FirstFlowListener listener : FirstFlowController.listeners) {
                    listener.onFirstFlowStateChanged(false);
                }
                DebugLog.logLine(-1, "FirstFlowController", " -> reset()=true");
            }
        }
    }
}
