package com.fenlerel.android;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Activity checks.
 */
public final class ActivityUtils {

    /** The activity a login hook runs for must be there. */
    @NonNull
    public static Activity requireSecureActivity(Activity activity) {
        return Objects.requireNonNull(activity, "activity");
    }
}
