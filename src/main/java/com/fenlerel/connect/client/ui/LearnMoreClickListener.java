/*
 * On click, reads the page address from AppConfig under "learnMoreMSConnectLoginUri", with a
 * built-in address passed alongside. It then parses the address into an ACTION_VIEW intent and
 * hands that to ActivityLauncher together with the login activity given at construction.
 * SignInDialog attaches it to its learn_more view.
 */
package com.fenlerel.connect.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ConverterLoginHelper;

import config.AppConfig;
import app.support2.ActivityLauncher;

/**
 * Click listener that opens the "learn more" page of the sign in dialog in a browser
 */

public final class LearnMoreClickListener implements View.OnClickListener {

    public final ConnectManager connectManager;
    public final ConverterLoginHelper loginActivity;

    public LearnMoreClickListener(ConnectManager connectManager,
                                  ConverterLoginHelper loginActivity) {
        this.connectManager = connectManager;
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View v) {
        String learnMoreMSConnectLoginUri = AppConfig.getString("learnMoreMSConnectLoginUri",
                "https://support.example/hc/articles/manage-account");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreMSConnectLoginUri));
        ActivityLauncher.startFragmentActivityIntent(loginActivity, browserIntent);
    }
}
