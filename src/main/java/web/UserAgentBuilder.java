package web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The user agent of the sign-in pages: the WebView's own agent without its embedded-browser
 * marks ("; wv" and the "Version/.." token), so that the provider serves its normal login page.
 */
public final class UserAgentBuilder {

    @NonNull
    public String build(@Nullable String defaultUserAgent) {
        if (defaultUserAgent == null)
            return "";
        return defaultUserAgent.replace("; wv", "").replaceAll("Version/\\S+\\s", "");
    }
}
