/*
 * Builds activity, broadcast and service PendingIntents against the application context. Each
 * builder routes the caller's flags through addImmutableFlag, so every PendingIntent made here is
 * immutable on API 23 and later.
 */
package app.util2;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fenlerel.android.BaseApplication;

public final class PendingIntents {
    public static PendingIntent getActivityPendingIntent(final int requestCode,
                                                         final Intent intent,
                                                         final int flags) {
        return PendingIntent.getActivity(BaseApplication.get(),
                requestCode,
                intent,
                addImmutableFlag(flags));
    }

    /**
     * The request code is fixed at 0, so two broadcasts whose Intents are equal under
     * Intent.filterEquals resolve to the same PendingIntent. Flags such as FLAG_UPDATE_CURRENT
     * then act on that shared instance.
     */
    public static PendingIntent getBroadcastPendingIntent(final Intent broadcast,
                                                          final int flags) {
        return PendingIntent.getBroadcast(BaseApplication.get(),
                0,
                broadcast,
                addImmutableFlag(flags));
    }

    public static PendingIntent getServicePendingIntent(final int requestCode,
                                                        @NonNull final Intent intent,
                                                        final int flags) {
        return PendingIntent.getService(BaseApplication.get(),
                requestCode,
                intent,
                addImmutableFlag(flags));
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23 (M); below that the flags pass through unchanged.
     * Example: FLAG_UPDATE_CURRENT on API 31 becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
     */
    public static int addImmutableFlag(final int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return flags | PendingIntent.FLAG_IMMUTABLE;
        else
            return flags;
    }
}
