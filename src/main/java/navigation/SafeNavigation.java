/*
 * Runs navigateLegacy without letting any throwable escape. An IllegalStateException mentioning
 * "after onSaveInstanceState" goes to Debug.assertCause; anything else goes to reportAssertCause.
 */
package navigation;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

public final class SafeNavigation {
    public static void safeNavigate(@NonNull FragmentNavigator navigator, @NonNull Uri currentUri, @Nullable Uri selectUri, @Nullable Bundle extras) {
        try {
            navigator.navigateLegacy(currentUri, selectUri, extras);
        } catch (IllegalStateException e) {
            // An exception with a null message goes to reportAssertCause.
            if (e.getMessage() != null && e.getMessage().contains("after onSaveInstanceState")) {
                Debug.assertCause(e);
            } else {
                Debug.reportAssertCause(e);
            }
        } catch (Throwable t) {
            Debug.reportAssertCause(t);
        }
    }
}
