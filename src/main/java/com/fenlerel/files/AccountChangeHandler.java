package com.fenlerel.files;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util.IntentReceiver;

import firstflow.FirstFlowController;

import app.log.DebugLog;

/**
 * Reacts to an account change by moving the browser to the drive tab, then either resuming a
 * pending intent or resetting the first flow for the new account.
 */
public final class AccountChangeHandler implements IntentReceiver {
    public final SoldaTraBrowser browser;
    public AccountChangeHandler(SoldaTraBrowser browser, int i){
        this.browser = browser;
    }

    @Override
    public void onReceive(@NonNull Intent intent) {

        browser.runIfLoggedIn(browser::showPromoIfEligible, new BrowserTaskRunnable(browser, 4));
        Bundle args = new Bundle();
        args.putBoolean("MD_BROWSER_TAB", true);
        browser.openLocation(TabUris.driveTabUri, null, args);

        // With no old account id, a saved pending intent is resolved and then cleared, so it runs
        // at most once.
        String oldAcc = intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID");
        if (oldAcc == null) {
            if (browser.pendingIntent != null) {
                browser.handleDynamicLinks(browser.pendingIntent, false, null);
                browser.pendingIntent = null;
            }
        } else {
            // The first flow starts over for the new account when it had run for the old one.
            if (FirstFlowController.reset()) {
                DebugLog.logLine(-1, "FirstFlowController", " -> reset()=true");
            }
        }
    }
}
