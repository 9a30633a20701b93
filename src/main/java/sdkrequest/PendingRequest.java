package sdkrequest;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A OneDrive sign-in in progress: the screen it runs on, whether it may show no UI (silent), and,
 * once it succeeded, the access token it gave.
 */
public final class PendingRequest {
    @NonNull
    public final Activity activity;
    public final boolean silent;
    @Nullable
    public String accessToken;

    public PendingRequest(@NonNull Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }
}
