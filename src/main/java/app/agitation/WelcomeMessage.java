/*
 * Immutable value that holds the welcome badge's title and body, with equality over both fields.
 * Companion.createMessage reads the display name and email from the login instance. It checks the
 * name once with AppUtils.isValidAccountName and passes that result to buildTitle, so title and
 * body agree on whether the name is used.
 */
package app.agitation;

import android.text.TextUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

import app.util2.AppUtils;

import java.util.Objects;

public final class WelcomeMessage {
    public static final Companion Companion = new Companion();
    public final String body;
    public final String title;

    public WelcomeMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public String toString() {
        return "WelcomeMessage(title=" + this.title + ", body=" + this.body + ")";
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once. Otherwise the other object must be a WelcomeMessage
        // whose title and body both match under Objects.equals, which treats two nulls as equal.
        if (this != o) {
            if (!(o instanceof WelcomeMessage)) { return false; } else {
                WelcomeMessage welcomeMessage = (WelcomeMessage) o;
                if (!Objects.equals(this.title, welcomeMessage.title)) { return false; }
                if (!Objects.equals(this.body, welcomeMessage.body)) { return false; } else
                    return true;
            }
        } else return true;
    }

    @Override
    public int hashCode() {
        // Combines as 31 times the title hash plus the body hash, so swapping title and body
        // usually changes the result; int overflow just wraps.
        int result = this.title.hashCode();
        result = result * 31 + this.body.hashCode();
        return result;
    }

    public static final class Companion {

        /**
         * The body uses the first that applies: a valid display name, then a non-empty email, then
         * the default text. The title comes from buildTitle.
         */
        public final WelcomeMessage createMessage() {
            String body;
            ILogin login = BaseApplication.getLoginInstance();
            String accountName = login.getDisplayName();
            login = BaseApplication.getLoginInstance();
            String email = login.getEmail();
            boolean isValidAccountName = AppUtils.isValidAccountName(accountName);
            String title = this.buildTitle(accountName, isValidAccountName);
            if (isValidAccountName) {
                body = BaseApplication.getStringWithArgs(R.string.welcome_badge_body, accountName);

            } else if (TextUtils.isEmpty(email)) {
                body = BaseApplication.getStringById(R.string.welcome_badge_body_default);
            } else {
                body = BaseApplication.getStringWithArgs(R.string.welcome_badge_body, email);
            }

            return new WelcomeMessage(title, body);
        }

        /**
         * The account name goes into the title only when isValidAccount is true and the name is
         * non-empty. Otherwise the app-name title is used.
         */
        public final String buildTitle(String accountName, boolean isValidAccount) {
            String result;
            // The emptiness check still applies when the caller passes true, so an empty name
            // never reaches the formatted title.
            if (isValidAccount && !TextUtils.isEmpty(accountName)) {
                result = BaseApplication.getStringWithArgs(R.string.welcome_badge_title, accountName);
            } else {
                // Generic title that names the app instead of the account
                String appName = BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name);
                // The app name comes from a different R class than the other strings here.
                result = BaseApplication.getStringWithArgs(R.string.welcome_badge_title_default, appName);
            }

            return result;
        }
    }
}
