package feedback;

import android.content.SharedPreferences;

import app.connect.login.FeatureFlags;
import prefs.PrefsStore;

/**
 * The state of the user's feedback: "feedback_last_sent" holds when feedback was last sent (0:
 * never), which keeps the rate dialog away.
 */
public final class FeedbackManager {

    public static final SharedPreferences prefs = PrefsStore.getPrefs("feedback");

    private FeedbackManager() {
    }

    /**
     * The debug flag "forceRateDialog" shows the rate dialog whatever the counters say.
     */
    public static boolean shouldForceRateDialog() {
        return FeatureFlags.isSet("forceRateDialog");
    }
}
