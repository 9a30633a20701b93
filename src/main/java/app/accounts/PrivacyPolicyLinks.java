/*
 * Privacy policy URL, fixed at class load from the configured web server.
 */
package app.accounts;

import app.connect.login.AppConfig;

public final class PrivacyPolicyLinks {

    public static final String PRIVACY_POLICY_URL = AppConfig.getWebServer() + "/account-privacy-policy";
}
