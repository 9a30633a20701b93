/*
 * Maps a lifecycle event to its counterpart, pairing create/destroy, start/stop and resume/pause
 * in both directions.
 */
package app.util;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.internal.Intrinsics;

public final class LifecycleUtils {

    public static final Lifecycle.Event getOppositeLifecycleEvent(final Lifecycle.Event lifecycleEvent) {
        // Fails at once on a null event.
        Intrinsics.checkNotNullParameter(lifecycleEvent, "<this>");
        return switch (lifecycleEvent) {
            case ON_CREATE -> Lifecycle.Event.ON_DESTROY;
            case ON_START -> Lifecycle.Event.ON_STOP;
            case ON_RESUME -> Lifecycle.Event.ON_PAUSE;
            case ON_PAUSE -> Lifecycle.Event.ON_RESUME;
            case ON_STOP -> Lifecycle.Event.ON_START;
            case ON_DESTROY -> Lifecycle.Event.ON_CREATE;
            // Only ON_ANY reaches here, and it maps to itself.
            default -> Lifecycle.Event.ON_ANY;
        } ;
    }
}
